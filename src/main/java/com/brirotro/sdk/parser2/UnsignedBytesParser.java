package com.brirotro.sdk.parser2;

/**
 * An unsigned number spread over the bytes, most significant first, as an Integer.
 */
public class UnsignedBytesParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        return toUnsigned(bytes);
    }

    public static int toUnsigned(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Example: 0x01, 0x00 gives 256; a four-byte value starting at 0x80 or more comes out
            // negative.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
