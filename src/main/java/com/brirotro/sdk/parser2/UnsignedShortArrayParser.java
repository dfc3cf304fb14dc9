package com.brirotro.sdk.parser2;

/**
 * Consecutive unsigned 16-bit values, high byte first, as an int[] (RR intervals).
 */
public class UnsignedShortArrayParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        int[] values = new int[bytes.length / 2];
        for (int i = 0; i < values.length; i++) {
            // An odd last byte is dropped; 0x03, 0xE8 gives 1000.
            values[i] = ((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF);
        }
        return values;
    }
}
