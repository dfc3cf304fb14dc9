/*
 * Binds data type 0xEC to the parsing inherited from TemperatureFrameParser17, adding its code,
 * its name "0xec" and a flash-time check that never passes.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parser.TemperatureFrameParser17;

/**
 * Handler for the data type ID 0xEC.
 */
public class Protocol0xecHandler extends TemperatureFrameParser17 {
    /**
     * getProtocolCodes hands out this same public array on every call, so any change to it is seen
     * by all callers.
     */
    public static final int[] TYPES = new int[]{0xEC};
    public static final String TYPE_NAME = "0xec";

    public Protocol0xecHandler(Device device,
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
     * Rejects every timestamp, while ProtocolHandler15, which has the same parent, keeps the
     * inherited check.
     */
    @Override
    public boolean isFlashTimeValid(Long timestamp) {
        return false;
    }


}
