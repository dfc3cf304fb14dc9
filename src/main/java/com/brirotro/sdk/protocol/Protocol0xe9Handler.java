/*
 * Binds data type 0xE9 to the parsing inherited from FrameParser18; the class only supplies its
 * code, its name "0xe9" and its own flash-time check.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parser.FrameParser18;

public class Protocol0xe9Handler extends FrameParser18 {

    public static final int[] TYPES = new int[]{0xE9};
    public static final String TYPE_NAME = "0xe9";

    public Protocol0xe9Handler(Device device,
                               AckHandler ackHandler,
                               ProtocolParser.Callback protocolCallback) {
        super(device, ackHandler, protocolCallback);
    }

    @Override
    public int[] getProtocolCodes() {
        return TYPES;
    }

    @Override
    public String getProtocolName() {
        return TYPE_NAME;
    }

    /**
     * Returns false for every timestamp, including null, so no flash time passes this check for
     * 0xE9.
     */
    @Override
    public boolean isFlashTimeValid(Long timestamp) {
        return false;
    }

}
