package com.brirotro.sdk.parser2;

/**
 * Bit 0 of the first byte as a Boolean (lead on).
 */
public class BitOneFlagParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // Other bits are ignored: 0x03 gives true, 0x02 false.
        return (bytes[0] & 0x01) == 0x01;
    }
}
