/*
 * Binds data type 0x69 to the parsing inherited from FrameParser18 and supplies only its code and
 * name. Unlike Protocol0xe9Handler, which has the same parent, it keeps the inherited flash-time
 * check.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parser.FrameParser18;

public class ProtocolHandler14 extends FrameParser18 {

    public static final int[] TYPES = new int[]{0x69};
    public static final String TYPE_NAME = "0x69";

    public ProtocolHandler14(Device device,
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
