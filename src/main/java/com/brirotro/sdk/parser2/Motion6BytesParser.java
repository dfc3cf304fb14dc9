package com.brirotro.sdk.parser2;

import com.brirotro.sdk.model.Motion;

/**
 * Accelerometer samples of three 14-bit two's-complement values (x, y, z), each in two bytes with
 * the high byte first, as a Motion[].
 */
public class Motion6BytesParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // Trailing bytes past a multiple of six are dropped: 13 bytes give 2 samples.
        Motion[] motions = new Motion[bytes.length / 6];
        for (int i = 0; i < motions.length; i++) {
            int[] axis = new int[3];
            for (int j = 0; j < 3; j++) {
                int k = 6 * i + 2 * j;
                // High byte first: bytes 0x3F, 0xFF give 0x3FFF, which toSigned14 turns into -1.
                axis[j] = toSigned14(((bytes[k] & 0xFF) << 8) | (bytes[k + 1] & 0xFF));
            }
            motions[i] = new Motion(axis[0], axis[1], axis[2]);
        }
        return motions;
    }

    /**
     * 0x2000 and above are negative: 0x3FFF gives -1 and 0x2000 gives -8192.
     */
    public static int toSigned14(int value) {
        return value >= 0x2000 ? value - 0x4000 : value;
    }
}
