package com.brirotro.sdk.parser2;

/**
 * Bit 1 of the first byte as a Boolean (activity).
 */
public class BitTwoFlagParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // Other bits are ignored: 0x03 gives true, 0x01 false.
        return (bytes[0] & 0x02) == 0x02;
    }
}
