package com.brirotro.sdk.codec;

import com.brirotro.sdk.common.utils.ByteUtils;

/**
 * Base of the hex writers (util2.HexUtils): the digit table they write with, the upper-case one of
 * ByteUtils.
 */
public class HexCodecBase {

    /**
     * The same array as ByteUtils.HEX_ARRAY, not a copy, so a change to its elements shows in
     * both.
     */
    protected static final char[] HEX_DIGITS = ByteUtils.HEX_ARRAY;
}
