/*
 * Callback through which an ETEOperation delivers each updated result.
 */
package com.brirotro.sdk.vital.ete;

public interface ETEDataReceiveListener {

    void onETEResultUpdated(ETEResult result);
}
