/*
 * Computes a 16-bit checksum over a byte array, one byte and eight shifts at a time.
 */
package com.brirotro.sdk.common.utils;

/**
 * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR).
 */
public class CRC16 {

    public static int crc16(byte[] bytes) {
        int crc = 0xFFFF;
        // A null array yields 0xFFFF, the same as an empty one.
        if (bytes == null) {
            return crc;
        }
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
        }
        // The left shifts carry bits past bit 15 in the int, so only the low 16 bits are returned.
        return crc & 0xFFFF;
    }
}
