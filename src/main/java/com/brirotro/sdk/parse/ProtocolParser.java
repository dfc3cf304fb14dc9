package com.brirotro.sdk.parse;

import com.brirotro.sdk.model.SampleData;

/**
 * Holds only the Callback interface the protocol handlers report to.
 */
public class ProtocolParser {

    /**
     * Receives what the protocol handlers parse: onStart when a packet begins, onHandle with the
     * samples built from it, onError when it cannot be parsed.
     */
    public interface Callback {
        void onStart();

        boolean onHandle(SampleData... data);

        void onError(int code, String msg);
    }
}
