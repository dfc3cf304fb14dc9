package com.brirotro.sdk.parser2;

/**
 * The millisecond part of the packet time: the device's sample counter (unsigned, most significant
 * byte first) modulo 1000, as an Integer.
 */
public class RemainderParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // Example: a counter of 12345 gives 345 milliseconds.
        return UnsignedBytesParser.toUnsigned(bytes) % 1000;
    }
}
