package com.brirotro.sdk.parser2;

import com.brirotro.sdk.model.Motion;

/**
 * Accelerometer samples of three signed bytes (x, y, z) as a Motion[].
 */
public class Motion3BytesParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // Trailing bytes past a multiple of three are dropped: 7 bytes give 2 samples.
        Motion[] motions = new Motion[bytes.length / 3];
        for (int i = 0; i < motions.length; i++) {
            motions[i] = new Motion(bytes[3 * i], bytes[3 * i + 1], bytes[3 * i + 2]);
        }
        return motions;
    }
}
