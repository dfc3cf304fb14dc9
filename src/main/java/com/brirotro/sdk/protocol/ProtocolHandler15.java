/*
 * Binds data type 0x6C to the parsing inherited from TemperatureFrameParser17 and supplies only
 * its code and name "0x6c". Unlike 0xEC, which has the same parent, it leaves the inherited
 * flash-time check in place.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parser.TemperatureFrameParser17;

public class ProtocolHandler15 extends TemperatureFrameParser17 {
    public static final int[] TYPES = new int[]{0x6C};
    public static final String TYPE_NAME = "0x6c";

    public ProtocolHandler15(Device device,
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
