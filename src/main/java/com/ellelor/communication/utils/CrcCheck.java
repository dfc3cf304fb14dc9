package com.ellelor.communication.utils;

/**
 * 16-bit CRC of a block of unsigned byte values (each int 0..255): CRC-16/CCITT, polynomial
 * 0x1021, initial value 0xFFFF, no reflection, no final xor.
 */
public class CrcCheck {
    private final int[] data;

    public CrcCheck(int[] data) {
        this.data = data;
    }

    public int getCRCValue() {
        int crc = 0xFFFF;
        for (int value : data) {
            crc ^= (value & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
                crc &= 0xFFFF;
            }
        }
        return crc;
    }
}
