package com.brirotro.sdk.parser2;

/**
 * Seconds since the epoch: four bytes, most significant first, as a Long.
 */
public class TimeParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // A long so values from 2^31 on stay positive: 0x80000000 gives 2147483648.
        long seconds = 0;
        for (byte b : bytes) {
            seconds = (seconds << 8) | (b & 0xFF);
        }
        return seconds;
    }
}
