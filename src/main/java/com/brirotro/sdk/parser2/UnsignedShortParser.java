package com.brirotro.sdk.parser2;

/**
 * One unsigned 16-bit value, high byte first, as an Integer (the device's CRC16 of a packet).
 */
public class UnsignedShortParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // Keeps the low 16 bits: three bytes 0x01, 0x12, 0x34 give 0x1234.
        return UnsignedBytesParser.toUnsigned(bytes) & 0xFFFF;
    }
}
