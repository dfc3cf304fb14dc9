/*
 * Callback interface that is handed the View that was dismissed.
 */
package com.brirotro.sdk.dismiss;

import android.view.View;

public interface DismissListener {
    void onDismiss(View view);
}
