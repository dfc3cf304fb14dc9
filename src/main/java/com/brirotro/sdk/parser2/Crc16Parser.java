package com.brirotro.sdk.parser2;

import com.brirotro.sdk.common.utils.CRC16;

/**
 * The CRC16 the SDK computes over the packet bytes the device's CRC covers, as an Integer; the
 * protocol compares it with the device's value (UnsignedShortParser).
 */
public class Crc16Parser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // Only the bytes the device's CRC covers may be passed, or the comparison fails.
        return CRC16.crc16(bytes);
    }
}
