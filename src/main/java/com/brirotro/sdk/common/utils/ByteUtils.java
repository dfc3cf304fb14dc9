/*
 * Converts between byte arrays, integers, hex text and UTF-8 characters for the SDK's byte-level
 * data. The byte order differs by method: fromShort, fromInt, fromLong and long2Dword write the
 * low byte first, while int2Byte, short2Byte, intToFourByte and intToTwoByte write the high byte
 * first. Several decoders call reverse before reading, so they treat their input as high byte
 * first. The cut, trim and fill helpers return either the shared EMPTY_BYTES, the unchanged input
 * or a new copy, depending on the case.
 */
package com.brirotro.sdk.common.utils;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import no.nordicsemi.android.ble.data.Data;

/**
 * Byte array util class.
 */
public class ByteUtils {

    /**
     * Shared zero-length array returned by cutAfterBytes, cutBeforeBytes and getNonEmptyByte, so
     * callers may receive this same instance.
     */
    public static final byte[] EMPTY_BYTES = {};

    public static final int BYTE_MAX = 0xFF;

    /**
     * Indexed by a 4-bit nibble (0 to 15) in parse to produce upper-case hex digits.
     */
    public static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static char[] byte2Char(byte[] bytes) {
        char[] cc = new char[bytes.length];
        for (int i = 0; i < cc.length; i++) {
            cc[i] = (char) bytes[i];
        }
        return cc;
    }

    public static char[] byte2CharOriginal(byte[] bytes) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        bb.flip();
        CharBuffer cb = cs.decode(bb);
        // The decoded buffer's backing array can be longer than its content, so the copy is cut at
        // limit.
        return Arrays.copyOf(cb.array(), cb.limit());
    }

    /**
     * Needs at least four bytes and reads only the last four, high byte first:
     * {0x00,0x00,0x01,0x02} gives 258; fewer bytes throw ArrayIndexOutOfBoundsException.
     */
    public static int byte2Int2(byte[] res) {
        byte[] reverseRes = ByteUtils.reverse(res);
        // The shift-left-24 then unsigned-shift-right-8 keeps only bits 16 to 23, so the third
        // byte does not sign-extend into the top byte.
        return (reverseRes[0] & 0xff) | ((reverseRes[1] << 8) & 0xff00) | ((reverseRes[2] << 24) >>> 8) | (reverseRes[3] << 24);
    }

    /**
     * Returns only the last byte of en as 0 to 255, because reverse moves it to the front and read
     * consumes one byte; an empty array gives -1.
     */
    public static int byte2IntByStream(byte[] en) throws IOException {
        ByteArrayInputStream stream = new ByteArrayInputStream(reverse(en));
        int result = stream.read();
        stream.close();
        return result;
    }

    /**
     * The offset counts from the end of the original array because buf is reversed first:
     * {0x00,0x00,0x01,0x02} with offset 0 reads 0x02,0x01,0x00,0x00 low byte first and gives 258;
     * the mask keeps the result unsigned 32-bit.
     */
    public static long byte2Long(byte[] buf, int offset) {
        byte[] reverseBuf = reverse(buf);
        return (long) ((reverseBuf[offset] & 0xFF)
                | (reverseBuf[offset + 1] & 0xFF) << 8
                | (reverseBuf[offset + 2] & 0xFF) << 16
                | ((long) (reverseBuf[offset + 3] & 0xFF) << 24)) & 0xFFFFFFFFL;
    }

    /**
     * Needs at least two bytes and reads the last two, high byte first: {0x12,0x34} gives 0x1234.
     */
    public static short byte2Short(byte[] b) {
        // high position as low position
        b = ByteUtils.reverse(b);
        short byte1 = (short) (b[0] & 0xff);
        short byte2 = (short) (b[1] & 0xff);
        return (short) ((byte2 << 8) | byte1);
    }

    /**
     * Accepts one to four bytes, high byte first; an empty array throws on bytes[0], and more than
     * four makes the arraycopy offset negative.
     */
    public static int byte2SignedInt(byte... bytes) {
        byte[] src = {0x00, 0x00, 0x00, 0x00};
        // A set sign bit in the first byte selects 0xFF padding, e.g. {0x81,0x00} gives
        // 0xFFFF8100.
        if ((bytes[0] & 0x80) != 0) {
            src = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        }
        // Right-aligns the input so that its last byte lands in src[3], the low byte of the
        // big-endian value.
        System.arraycopy(bytes, 0, src, 4 - bytes.length, bytes.length);
        Data data = new Data(src);
        // 292: signed 32-bit big-endian format
        return data.getIntValue(292, 0);
    }

    /**
     * The result is an int, so four bytes at 0x80 or above come out negative, and a null input's
     * -1 equals the decoding of {0xFF,0xFF,0xFF,0xFF}; an empty array gives 0.
     */
    public static int byte2UnsignedInt(byte... bytes) {
        if (bytes == null) {
            return -1;
        }
        byte[] tmp = {0x00, 0x00, 0x00, 0x00};
        // Right-aligns up to four bytes after zero padding; more than four makes the offset
        // negative and throws.
        System.arraycopy(bytes, 0, tmp, 4 - bytes.length, bytes.length);
        return tmp[0] << 24 & 0xff000000      // no way to represent unsigned byte in const
                | tmp[1] << 16 & 0x00ff0000
                | tmp[2] << 8 & 0x0000ff00
                | tmp[3] & 0x000000ff;
    }

    /**
     * byte array to hex string
     *
     * @param bytes bytes
     * @return string
     */
    public static String byteArrayToHexString(byte... bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (byte b : bytes) {
            // Lower-case hex with no separators, so {0x0A,(byte)0xFF} gives "0aff"; byteToString
            // is the upper-case variant.
            buffer.append(String.format("%02x", b & 0xFF));
        }
        return buffer.toString();
    }

    public static boolean byteEquals(byte[] lbytes, byte[] rbytes) {
        // Two nulls count as equal and a single null as unequal; otherwise length and every byte
        // must match.
        if (lbytes == null && rbytes == null) {
            return true;
        }
        if (lbytes == null || rbytes == null) {
            return false;
        }
        if (lbytes.length != rbytes.length) {
            return false;
        }
        for (int i = 0; i < lbytes.length; i++) {
            if (lbytes[i] != rbytes[i]) {
                return false;
            }
        }
        return true;
    }

    public static String byteToString(byte... bytes) {
        if (isEmpty(bytes)) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            buffer.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return buffer.toString();
    }

    public static byte[] char2Byte(char[] cc) {
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = CharBuffer.allocate(cc.length);
        cb.put(cc);
        cb.flip();
        ByteBuffer bb = cs.encode(cb);
        // UTF-8 may need more than one byte per char, so the output is trimmed to the encoded
        // limit rather than sized from cc.length.
        return Arrays.copyOf(bb.array(), bb.limit());
    }

    public static byte char2Byte(char c) {
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = CharBuffer.allocate(1);
        cb.put(c);
        cb.flip();
        ByteBuffer bb = cs.encode(cb);
        // Only the first encoded byte is returned, so characters above 0x7F, which take two or
        // three UTF-8 bytes, yield just their lead byte.
        return bb.array()[0];
    }

    /**
     * @param lstart start index of target
     * @param rstart start index of source
     */
    public static void copy(byte[] lbytes, byte[] rbytes, int lstart, int rstart) {
        // Copies until either array runs out, so a short source or a short target silently
        // truncates; only lstart is range-checked, and a negative rstart throws.
        if (lbytes == null || rbytes == null || lstart < 0) {
            return;
        }
        while (rstart < rbytes.length && lstart < lbytes.length) {
            lbytes[lstart] = rbytes[rstart];
            lstart++;
            rstart++;
        }
    }

    public static byte[] cutAfterBytes(byte[] bytes, byte take) {
        if (isEmpty(bytes)) {
            return bytes;
        }
        int len = bytes.length - 1;
        // Scans back over trailing take bytes: {1,0,0} with take 0 stops at index 0, and ++len
        // turns that index into a copy length of 1.
        for (; len >= 0 && bytes[len] == take; len--) {
        }
        if (len < 0) {
            return EMPTY_BYTES;
        }
        return Arrays.copyOfRange(bytes, 0, ++len);
    }

    /**
     * Mirrors cutAfterBytes from the front: {0,0,5} with cut 0 gives {5}, and an array made only
     * of cut bytes gives EMPTY_BYTES.
     */
    public static byte[] cutBeforeBytes(byte[] bytes, byte cut) {
        if (isEmpty(bytes)) {
            return bytes;
        }
        int len = 0;
        for (; len < bytes.length && bytes[len] == cut; len++) {
        }
        if (len >= bytes.length) {
            return EMPTY_BYTES;
        }
        return Arrays.copyOfRange(bytes, len, bytes.length);
    }

    public static boolean equals(byte[] array1, byte[] array2) {
        // Compares only the common prefix, so {1,2} and {1,2,3} are equal; a null argument throws
        // here before the three-argument overload can check it.
        return equals(array1, array2, Math.min(array1.length, array2.length));
    }

    public static boolean equals(byte[] array1, byte[] array2, int len) {
        // The same reference, including both null, is equal without looking at len.
        if (array1 == array2) {
            return true;
        } else if (array1 == null || array2 == null || array1.length < len || array2.length < len) {
            return false;
        } else {
            for (int i = 0; i < len; i++) {
                if (array1[i] != array2[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Left-pads to len by copying from the back: {1,2} with len 4 and fill 0 gives {0,0,1,2};
     * input already at least len long is returned as the same instance, and null with len of zero
     * or less returns null.
     */
    public static byte[] fillBeforeBytes(byte[] b, int len, byte fillByte) {
        int limit = b != null ? b.length : 0;
        if (limit >= len) {
            return b;
        }
        byte[] target = new byte[len];
        int totalIndex = len - 1;
        int srcIndex = 0 + limit - 1;
        while (totalIndex >= 0) {
            if (srcIndex >= 0) {
                target[totalIndex] = b[srcIndex];
            } else {
                target[totalIndex] = fillByte;
            }
            totalIndex--;
            srcIndex--;
        }
        return target;
    }

    /**
     * Low byte first: 0x01020304 gives {0x04,0x03,0x02,0x01}.
     */
    public static byte[] fromInt(int n) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (n >>> (i * 8));
        }
        return b;
    }

    public static byte[] fromLong(long n) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (n >>> (i * 8));
        }
        return b;
    }

    public static byte[] fromShort(short n) {
        return new byte[]{(byte) n, (byte) (n >>> 8)};
    }

    /**
     * Copies the tail of srcData from offset to the end.
     */
    public static byte[] get(byte[] srcData, int offset) {
        return get(srcData, offset, srcData.length - offset);
    }

    public static byte getByte(char ch) {
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = CharBuffer.allocate(1);
        cb.put(ch);
        cb.flip();
        ByteBuffer bb = cs.encode(cb);
        return bb.array()[0];
    }

    /**
     * Both indexes are inclusive: start 1 and end 2 give a two-byte copy; any index outside the
     * array or start after end gives null.
     */
    public static byte[] getBytes(byte[] data, int start, int end) {
        if (data == null) {
            return null;
        }

        if (start < 0
                || start >= data.length
                || end < 0
                || end >= data.length) {
            return null;
        }

        if (start > end) {
            return null;
        }

        byte[] result = new byte[end - start + 1];
        for (int i = start; i <= end; i++) {
            result[i - start] = data[i];
        }
        return result;
    }

    public static char getChar(byte bt) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(1);
        bb.put(bt);
        bb.flip();
        CharBuffer cb = cs.decode(bb);
        // A single byte of 0x80 or above is not valid UTF-8 on its own, so Charset.decode replaces
        // it with U+FFFD.
        return cb.array()[0];
    }

    public static char[] getChars(byte[] bytes) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        bb.flip();
        CharBuffer cb = cs.decode(bb);
        return Arrays.copyOf(cb.array(), cb.limit());
    }

    public static byte[] getNonEmptyByte(byte[] data) {
        if (data == null) {
            //avoid npe
            data = EMPTY_BYTES;
        }
        return data;
    }

    /**
     * byte array to hex string with '-' between bytes
     *
     * @param btValues bytes
     * @return string, "null" for null input
     */
    public static String getRawData(byte[] btValues) {
        // Separated lower-case hex: {0x0A,(byte)0xFF} gives "0a-ff" and an empty array gives "".
        if (btValues == null) {
            return "null";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < btValues.length; i++) {
            buffer.append(String.format("%02x", btValues[i] & 0xFF));
            if (i != btValues.length - 1) {
                buffer.append("-");
            }
        }
        return buffer.toString();
    }

    /**
     * long2Dword keeps the low four bytes, reverse and byte2Long undo each other's ordering, so
     * the result is the low 32 bits as unsigned: -1 gives 4294967295.
     */
    public static long getUnSignedLong(long l) {
        return byte2Long(reverse(long2Dword(l)), 0);
    }

    /**
     * System.arraycopy throws if offset plus len runs past srcData.
     */
    public static byte[] get(byte[] srcData, int offset, int len) {
        byte[] result = new byte[len];
        System.arraycopy(srcData, offset, result, 0, len);
        return result;

    }

    public static byte[] getBytes(char[] chars) {
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = CharBuffer.allocate(chars.length);
        cb.put(chars);
        cb.flip();
        ByteBuffer bb = cs.encode(cb);
        return Arrays.copyOf(bb.array(), bb.limit());
    }

    /**
     * parse byte array data to hex for logging
     *
     * @param data data
     * @return hex value
     */
    public static String parse(@Nullable final byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        // Three characters per byte minus one, since the last byte has no trailing dash:
        // {0x0A,(byte)0xFF} gives "(0x) 0A-FF".
        final char[] out = new char[data.length * 3 - 1];
        for (int i = 0; i < data.length; i++) {
            final int v = data[i] & 0xFF;
            out[i * 3] = HEX_ARRAY[v >>> 4];
            out[i * 3 + 1] = HEX_ARRAY[v & 0x0F];
            if (i != data.length - 1) {
                out[i * 3 + 2] = '-';
            }
        }
        return "(0x) " + new String(out);
    }

    /**
     * Reverse order
     *
     * @param b 1、c8 24 00 00
     *          2、new byte[]{c8, 24, 00, 00}
     * @return 1、00 00 24 c8
     * 2、new byte[]{00, 00, 24, c8}
     */
    public static byte[] reverse(byte[] b) {
        int x = b.length;
        // Always returns a new array and leaves b untouched; null input throws.
        byte[] r = new byte[x];
        for (int i = 0; i < x; i++) {
            r[i] = b[x - i - 1];
        }
        return r;
    }

    public static byte[] short2Byte(short number) {
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            // Integer turn byte
            b[i] = new Integer(temp & 0xff).byteValue();
            // Sliding 8 bits, enter the next iteration
            temp = temp >> 8;
        }
        // The loop fills low byte first, so reversing makes the result high byte first: 0x1234
        // gives {0x12,0x34}.
        return reverse(b);
    }

    public static byte[] stringToBytes(String hexString) {
        int len = hexString.length();

        // Rounds up so an odd-length string still gets a slot for its last digit: "ABC" gives
        // {0xAB,0x0C}, the lone digit parsed on its own; a non-hex character throws
        // NumberFormatException.
        byte[] value = new byte[(len + 1) / 2];
        for (int i = 0; i < len; i += 2) {
            String str = hexString.substring(i, Math.min(2, len - i) + i);
            value[i / 2] = (byte) Integer.parseInt(str, 16);
        }
        return value;
    }

    public static byte[] trimLast(byte[] src) {
        int len = src.length - 1;
        // Strips trailing zero bytes only; an all-zero array gives a zero-length copy and null
        // throws.
        while (len >= 0 && src[len] == 0) {
            len--;
        }
        return Arrays.copyOfRange(src, 0, len + 1);
    }

    public static int twoByteToUnsignedInt(byte b1, byte b0) {
        // Both bytes are masked, so the result is always 0 to 65535.
        return (((b1 << 8) & 0xff00) | (b0 & 0xff));
    }

    /**
     * High byte first
     *
     * @param b1 high byte
     * @param b0 low byte
     * @return signed number
     */
    public static int twoByteToSignedInt(byte b1, byte b0) {
        // b1 is not masked and keeps its sign: 0xFF and 0xFE give -2.
        return (b1 << 8 | (b0 & 0xff));
    }

    public static byte[] int2Byte(int res) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (res & 0xff);
        targets[1] = (byte) (res >> 8 & 0xff);
        targets[2] = (byte) (res >> 16 & 0xff);
        targets[3] = (byte) (res >>> 24);
        // Reversing the low-first array gives high byte first, the same layout as intToFourByte.
        return ByteUtils.reverse(targets);
    }

    public static byte[] intArray2ByteArray(int[] array) {
        // Keeps only the low eight bits of each int by round-tripping through two hex digits
        // apiece: {0x1FF,0x02} gives {0xFF,0x02}.
        String hexString = intArray2HexString(array);
        return stringToBytes(hexString);
    }

    public static int getUnsignedByte(byte data) {
        return data & 0xFF;
    }

    public static String intArray2HexString(int[] array) {
        StringBuilder buffer = new StringBuilder();
        for (int a : array) {
            buffer.append(String.format("%02X", a & 0xFF));
        }
        return buffer.toString();
    }

    public static long getUnsignedInt(int data) {
        return data & 0xFFFFFFFFL;
    }

    public static int getUnsignedShort(short data) {
        return data & 0xFFFF;
    }

    public static boolean isAllFF(byte[] b) {
        // Starts true so that null and empty arrays both count as all 0xFF.
        boolean result = true;
        int len = b != null ? b.length : 0;
        for (int i = 0; i < len; i++) {
            if (ByteUtils.ubyteToInt(b[i]) != 0xFF) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isEmpty(byte[] bytes) {
        return (null == bytes || bytes.length == 0);
    }

    public static byte[] long2Dword(long number) {
        long temp = number;
        // Only the low four bytes of number are kept, low byte first; the upper 32 bits are
        // dropped.
        byte[] dword = new byte[4];
        for (int i = 0; i < dword.length; i++) {
            // Convert the last byte of number to byte
            dword[i] = new Long(temp).byteValue();
            // Right shift 8 bits, then remove the last bit into to shift
            temp = temp >> 8;
        }
        return dword;
    }

    public static byte[] intToFourByte(int n) {
        byte[] t = new byte[4];
        t[0] = (byte) ((n & 0xFF000000) >> 24);
        t[1] = (byte) ((n & 0x00FF0000) >> 16);
        t[2] = (byte) ((n & 0x0000FF00) >> 8);
        t[3] = (byte) (n & 0x000000FF);
        return t;
    }

    public static byte[] intToTwoByte(int n) {
        byte[] t = new byte[2];
        // Accepts only the signed 16-bit range and returns null outside it; -1 gives {0xFF,0xFF},
        // high byte first.
        if (n < -32768 || n > 32767) {
            return null;
        }
        t[0] = (byte) ((n & 0xFF00) >> 8);
        t[1] = (byte) (n & 0xFF);
        return t;
    }

    /**
     * Convert a byte of a signed 8-bit number to unsigned
     */
    public static int toUnsignedInt(byte value) {
        return value & 0xff;
    }

    /**
     * Convert a byte of a signed 8-bit number to unsigned
     */
    public static long toUnsignedLong(byte value) {
        return value & 0xffL;
    }

    public static int ubyteToInt(byte b) {
        return b & 0xFF;
    }
}
