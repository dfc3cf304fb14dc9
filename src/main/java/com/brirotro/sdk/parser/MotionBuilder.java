package com.brirotro.sdk.parser;

import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.parser2.Motion6BytesParser;

/**
 * Builds the Motion samples of a packet whose handler collects the acc bytes itself (0x35, 0x40/0x41,
 * 0x42, 0x43): the acc bytes are 6-byte x/y/z samples, and the i-th offset byte (unsigned) is the
 * offset of the i-th sample. The 2-byte acc start field is passed along by the handlers; nothing in
 * the project says how it changes the samples, so it is not applied.
 */
public final class MotionBuilder {

    private MotionBuilder() {
    }

    /**
     * Null when there are no acc bytes.
     */
    public static Motion[] build(byte[] acc, byte[] accStart, byte[] accOffset) {
        if (acc == null) {
            return null;
        }
        Motion[] motions = (Motion[]) new Motion6BytesParser().parse(acc);
        if (accOffset != null) {
            // Extra offset bytes are ignored, and samples beyond them get no offset set.
            int count = Math.min(motions.length, accOffset.length);
            for (int i = 0; i < count; i++) {
                // Read unsigned: 0xF0 gives 240, not -16.
                motions[i].setOffset(accOffset[i] & 0xFF);
            }
        }
        return motions;
    }
}
