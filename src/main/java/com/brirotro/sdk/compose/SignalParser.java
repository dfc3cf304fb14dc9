/*
 * Static helpers that turn byte slices into samples. Motion bytes are widened to unsigned ints,
 * decompressed, converted from signed 14-bit values and grouped three values per Motion. ECG bytes
 * are decompressed and clamped.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.core.compress.AccCompression;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.parser2.EcgParser;
import com.brirotro.sdk.parser2.Motion6BytesParser;

/**
 * 处理自定义算法的工具类
 */
public class SignalParser {
    /**
     * 1. 解压缩
     * 2. 转换为有符号数
     *
     * @param data 压缩的加速度数据
     * @return 运动结果
     * @see com.brirotro.sdk.parser2.Motion6BytesParser
     */
    public static Motion[] parseMotions(byte[] data) {
        int[] t = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            t[i] = ByteUtils.getUnsignedByte(data[i]);
        }
        int[] bits = AccCompression.decompression_ACC_data(t);
        int[] s = new int[bits.length];
        for (int i = 0; i < bits.length; i++) {
            s[i] = Motion6BytesParser.toSigned14(bits[i]);
        }
        // Integer division drops any trailing values, so 8 decompressed values make 2 motions.
        Motion[] motions = new Motion[s.length / 3];
        for (int i = 0; i < motions.length; i++) {
            motions[i] = new Motion(s[3 * i], s[3 * i + 1], s[3 * i + 2]);
        }
        return motions;
    }

    /**
     * 将uint8转换为Int[]
     *
     * @param data 字节数组
     * @return 将其转换为的UInt8
     */
    public static int[] toUnsignedInts(byte[] data) {
        int[] s = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            // Masking keeps each byte unsigned, so -1 becomes 255.
            s[i] = data[i] & 0xFF;
        }
        return s;
    }

    /**
     * 从压缩数据总解析心电数据
     *
     * @param data 压缩的心电数据
     * @return 心电数据
     */
    public static int[] parseEcgInts(byte[] data) {
        int[] ints = EcgParser.decompress(data);
        for (int i = 0; i < ints.length; i++) {
            // Clamping overwrites the decompressed array in place.
            ints[i] = EcgParser.clamp(ints[i]);
        }
        return ints;
    }
}
