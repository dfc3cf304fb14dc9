/*
 * Decodes device byte payloads: a trailing two-byte checksum, signed 16-bit samples and a six-byte
 * timestamp. verifyChecksum combines readChecksum (the big-endian value of the last two bytes)
 * with sumBytes (the unsigned sum of every earlier byte) and logs the raw data on a mismatch.
 */
package com.brirotro.sdk.codec;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.Date;

public class ByteConverter {

    /**
     * 校验数据有效性校验
     */
    public static boolean verifyChecksum(byte[] btValues) {
        // Null or empty input fails at once, so readChecksum never indexes an empty array.
        if (btValues == null || btValues.length == 0) {
            return false;
        }

        int checkSum = readChecksum(btValues);
        int dataSum = sumBytes(btValues);

        if (dataSum != checkSum) {
            LogUtils.e("checksum validate error, checkSum = " + checkSum + ", dataSum = " + dataSum + ", raw data = " + ByteUtils.getRawData(btValues));
            return false;
        }

        return true;
    }

    public static int readChecksum(byte[] btUserData) {
        // For example, {0x01, 0x02, 0x00, 0x03} reads 3 as the checksum, and sumBytes gives 1 + 2
        // = 3, so it passes.
        return ((btUserData[btUserData.length - 2] & 0xFF) << 8) | (btUserData[btUserData.length - 1] & 0xFF);
    }

    public static int sumBytes(byte[] btUserData) {
        int nSum = 0;
        // The loop stops two bytes short so the checksum bytes are not counted. The & 0xFF makes
        // each byte count as 0..255.
        for (int i = 0; i < btUserData.length - 2; i++) {
            nSum += btUserData[i] & 0xFF;
        }
        return nSum;
    }

    /**
     * Two bytes, high byte first, read as a signed 16-bit value.
     */
    public static int combineBytes(byte higher, byte lower) {
        return toShort(higher, lower);
    }

    /**
     * bytes2Int, toInt, bytesToValue and toEcgValue all delegate to toShort and return the same
     * value.
     */
    public static int bytes2Int(byte higher, byte lower) {
        return toShort(higher, lower);
    }

    public static int toInt(byte higher, byte lower) {
        return toShort(higher, lower);
    }

    public static int bytesToValue(byte higher, byte lower) {
        return toShort(higher, lower);
    }

    public static int toEcgValue(byte higher, byte lower) {
        return toShort(higher, lower);
    }

    public static boolean isContinuous(byte[] payload) {
        return payload != null && payload.length > 0;
    }

    public static int toShort(byte higher, byte lower) {
        int i = 0;
        i = higher & 0xFF;
        i <<= 8;
        i |= lower & 0xFF;
        // Values above 32767 wrap to negatives, giving two's complement. For example, 0xFF, 0xFE
        // gives 65534 and then -2.
        if (i > 32767) {
            i = i - 65536;
        }
        return i;
    }

    /**
     * 时间戳格式：UTC 时间戳（4 byte （单位：秒））+ offset （2 byte）
     * offset: 单位：ms
     */
    public static Date parseDate(byte[] utcWithOffSet) {
        // Any length other than six returns null. A null array throws NullPointerException
        // instead.
        if (utcWithOffSet.length != 6) {
            return null;
        }
        long seconds = TimeUtils.bytes2Time(utcWithOffSet[0], utcWithOffSet[1], utcWithOffSet[2], utcWithOffSet[3]);
        // The modulo keeps the millisecond part under one second. For example, 1500 gives 500.
        long offSet = ByteUtils.byte2UnsignedInt(utcWithOffSet[4], utcWithOffSet[5]) % 1000;
        Date date = new Date(seconds * 1000 + offSet);
        return date;
    }


}
