/*
 * Binds data type 0xEB to the parsing inherited from FrameParser17, the same parent as 0x6B, with
 * the name "0xeb".
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parser.FrameParser17;

public class ProtocolHandler13 extends FrameParser17 {
    public static final int[] TYPES = new int[]{0xEB};
    public static final String TYPE_NAME = "0xeb";

    public ProtocolHandler13(Device device,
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
     * Returns false for every timestamp, while ProtocolHandler12 can return true for newer
     * firmware.
     */
    @Override
    public boolean isFlashTimeValid(Long timestamp) {
        return false;
    }
}
