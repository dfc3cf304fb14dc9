/*
 * Binds data type 0xF0 to the parsing inherited from FrameParser3, supplying its code, its name
 * "0xf0" and a flash-time check that never passes.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parser.FrameParser3;

public class Protocol0xf0Handler extends FrameParser3 {

    public static final int[] TYPES = new int[]{0xF0};
    public static final String TYPE_NAME = "0xf0";

    public Protocol0xf0Handler(Device device,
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
     * Rejects every timestamp, while ProtocolHandler16, which has the same parent, keeps the
     * inherited check.
     */
    @Override
    public boolean isFlashTimeValid(Long timestamp) {
        return false;
    }

}
