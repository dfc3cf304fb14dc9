package com.brirotro.sdk.protocol;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parse.ProtocolParser;

/**
 * Handler for data type 0x52, which ProtocolManager registers. The project holds no layout of its
 * own for 0x52: it is one of the composed packets (DataParser decrypts 0x51 to 0x53 with the same
 * key, EcgUnit reads the firmware-error flag for the same three), so its frames are collected and
 * parsed as the 0x50 packets are, in a ComposePacket; only its codes and name are its own.
 */
public class ProtocolHandler23 extends Protocol0x50Handler {

    public static final String typeName = "0x52";
    /**
     * getProtocolCodes returns this same array, not a copy, so writing into it changes the
     * handler's codes.
     */
    public static final int[] frameTypes = new int[]{0x52};

    public ProtocolHandler23(Device device, AckHandler ackHandler, ProtocolParser.Callback sampleReceiver) {
        super(device, ackHandler, sampleReceiver);
    }

    @Override
    public int[] getProtocolCodes() {
        return frameTypes;
    }

    @Override
    public String getProtocolName() {
        return typeName;
    }
}
