package com.brirotro.sdk.command.checkmeo2.utils;

/**
 * CRC-8 (polynomial 0x07, initial value 0x00, no reflection, no final XOR), the plain CRC-8 that
 * ends each Checkme O2 frame; the tree names no other parameters.
 */
public class CRC8 {

    public static int crc8(byte[] bytes) {
        int crc = 0;
        // Null returns 0, the same value as an empty array.
        if (bytes == null) {
            return crc;
        }
        for (byte b : bytes) {
            // The mask stops a negative Java byte from sign-extending into the upper bits.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x80) != 0) {
                    // The shift can set bit 8, which the mask clears. For example, {0x01} gives
                    // 0x07, and "123456789" gives 0xF4.
                    crc = ((crc << 1) ^ 0x07) & 0xFF;
                } else {
                    crc = (crc << 1) & 0xFF;
                }
            }
        }
        return crc;
    }
}
