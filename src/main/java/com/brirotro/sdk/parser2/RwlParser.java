package com.brirotro.sdk.parser2;

/**
 * One unsigned value per byte as an int[]; 0xFF marks an invalid value and becomes -1.
 */
public class RwlParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            // Only 0xFF maps to -1; 0xFE stays 254, so valid values are 0 to 254.
            values[i] = value == 0xFF ? -1 : value;
        }
        return values;
    }
}
