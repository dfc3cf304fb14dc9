package com.ellelor.communication.utils;

import java.util.Locale;

/**
 * Reads the fields of a Bluetooth SIG / Continua (IEEE 11073-20601) characteristic value in
 * order: each read moves past the field. Multi-byte values are little-endian. SFLOAT is a 4-bit
 * exponent and a 12-bit mantissa, FLOAT an 8-bit exponent and a 24-bit mantissa, both signed,
 * value = mantissa * 10^exponent. A date is year (2 bytes), month, day, hours, minutes, seconds.
 */
public class ContinuaDataAnalysis {
    private final byte[] data;
    private final int length;
    private int offset = 0;

    public ContinuaDataAnalysis(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    private int u8() {
        // The check is against length, not data.length, so bytes past length are never read.
        if (offset >= length) {
            throw new IndexOutOfBoundsException("read past the end: " + offset + " of " + length);
        }
        return data[offset++] & 0xFF;
    }

    public byte read8ByteValue() {
        return (byte) u8();
    }

    public int readUInt8Value() {
        return u8();
    }

    public int read16ByteValue() {
        return u8() | u8() << 8;
    }

    public int read24ByteValue() {
        return u8() | u8() << 8 | u8() << 16;
    }

    public float readSFloatValue() {
        int raw = read16ByteValue();
        int mantissa = raw & 0x0FFF;
        // raw is 0..0xFFFF, so this shift gives an exponent of 0..15 before its sign is fixed.
        int exponent = raw >> 12;
        // Example: raw 0xF072 gives mantissa 0x072 = 114 and exponent 0xF, which becomes -1, so
        // the value is 11.4.
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        if (exponent >= 0x8) {
            exponent -= 0x10;
        }
        return (float) (mantissa * Math.pow(10, exponent));
    }

    public float readFloatValue() {
        int mantissa = read24ByteValue();
        // The (byte) cast makes the exponent signed directly, in the range -128..127.
        int exponent = (byte) u8();
        if (mantissa >= 0x800000) {
            mantissa -= 0x1000000;
        }
        return (float) (mantissa * Math.pow(10, exponent));
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String readDateValue() {
        int year = read16ByteValue();
        int month = u8();
        int day = u8();
        int hour = u8();
        int minute = u8();
        int second = u8();
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }
}
