package com.brirotro.sdk.parser2;

/**
 * An unsigned integer of up to four bytes, most significant first, as an Integer.
 */
public class UnsignedIntParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // Same as UnsignedBytesParser; four bytes from 0x80000000 up read negative.
        return UnsignedBytesParser.toUnsigned(bytes);
    }
}
