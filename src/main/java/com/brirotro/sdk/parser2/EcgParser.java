package com.brirotro.sdk.parser2;

import com.brirotro.sdk.core.compress.EcgCompression;

/**
 * Compressed ECG: the bytes are unpacked by the native EcgCompression and each sample is limited
 * to the signed 16-bit range; the result is an int[].
 */
public class EcgParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        int[] ints = decompress(bytes);
        for (int i = 0; i < ints.length; i++) {
            ints[i] = clamp(ints[i]);
        }
        return ints;
    }

    public static int[] decompress(byte[] data) {
        int[] raw = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            // Each byte is passed unsigned, 0 to 255: 0x80 gives 128.
            raw[i] = data[i] & 0xFF;
        }
        return EcgCompression.decompression_data(raw);
    }

    public static int clamp(int value) {
        // Limits to -32768..32767: 40000 becomes 32767, -40000 becomes -32768.
        return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }
}
