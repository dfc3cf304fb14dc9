/*
 * Binds data type 0x70 to the parsing inherited from FrameParser3 and supplies only its code and
 * name "0x70". Unlike 0xF0, which has the same parent, it keeps the inherited flash-time check.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parser.FrameParser3;

public class ProtocolHandler16 extends FrameParser3 {
    public static final int[] TYPES = new int[]{0x70};
    public static final String TYPE_NAME = "0x70";

    public ProtocolHandler16(Device device,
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


}
