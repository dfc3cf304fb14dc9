package com.ellelor.communication.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Byte and time helpers shared by the instruction sets. Times ("TS") are seconds since the epoch,
 * and date strings use the "yyyy-MM-dd HH:mm:ss" form in the phone's time zone.
 */
public class ByteBufferUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Upper-case hex, two digits a byte, no separators. */
    public static String Bytes2HexString(byte[] b) {
        // null gives an empty string instead of an exception.
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02X", x & 0xFF));
        }
        return sb.toString();
    }

    /** Parses hex digits two at a time; an odd last digit is dropped. */
    public static byte[] hexStringToByte(String hex) {
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each pair is read as 0..255 and then cast, so "FF" becomes -1. A pair that is not
            // hex throws NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    /** length bytes of data starting at start. */
    public static byte[] bufferCut(byte[] data, int start, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, start, out, 0, length);
        return out;
    }

    /** The bytes from start to end, both included. */
    public static byte[] bytesCutt(int start, int end, byte[] data) {
        // The end is inclusive: bytesCutt(2, 5, d) copies 4 bytes, d[2] to d[5].
        byte[] out = new byte[end - start + 1];
        System.arraycopy(data, start, out, 0, out.length);
        return out;
    }

    /**
     * The payload of a received product-protocol frame: from start up to, not including, the
     * trailing checksum byte.
     */
    public static byte[] bytesCuttForProductProtocol(int start, byte[] data) {
        // Example: 10 bytes with start 3 give 6 bytes, d[3] to d[8], leaving out the checksum
        // d[9]. A start at or past the checksum gives an empty array.
        int length = data.length - 1 - start;
        if (length <= 0) {
            return new byte[0];
        }
        byte[] out = new byte[length];
        System.arraycopy(data, start, out, 0, length);
        return out;
    }

    /** a followed by b. */
    public static byte[] BufferMerger(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The low 16 bits of value, high byte first. */
    public static byte[] intToBytes2(int value) {
        // Example: 0x1234 gives {0x12, 0x34}. Bits above 16 are dropped, so 0x10000 gives {0, 0}.
        return new byte[]{(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }

    /** Now, in seconds since the epoch. */
    public static long getTs() {
        return System.currentTimeMillis() / 1000;
    }

    /** Seconds since the epoch for a "yyyy-MM-dd HH:mm:ss" local time; 0 if it can't be read. */
    public static long String2TS(String time) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        try {
            // Only the start of the string has to match the pattern; any trailing text is ignored.
            Date date = sdf.parse(time);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            // 0 is also the value of the epoch itself, so callers cannot tell a failed read from
            // that time.
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" local time for seconds since the epoch. */
    public static String TS2String(long ts) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(ts * 1000));
    }

    /** The phone's current offset from UTC in hours. */
    public static float getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // The offset includes daylight saving in effect at this moment. Example: 19800000 ms gives
        // 5.5.
        return tz.getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /** Record id of a reading: MD5 of mac, value and time. */
    public static String getDataID(String mac, String value, long ts) {
        return MD5.md5String(mac + value + ts);
    }

    /** Record id of a blood-glucose reading: MD5 of mac, value and time. */
    public static String getBgDataId(String mac, long ts, int value) {
        // The key order matches getDataID (mac, value, ts), so the same value and time give the
        // same id from either method.
        return MD5.md5String(mac + value + ts);
    }

    /** Plain key of a blood-pressure reading (mac, value, time); callers hash it with MD5. */
    public static String getBPDataID(String mac, String value, long ts) {
        return mac + value + ts;
    }
}
