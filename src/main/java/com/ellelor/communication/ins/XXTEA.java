package com.ellelor.communication.ins;

/**
 * XXTEA block cipher (Wheeler and Needham's corrected block TEA) on whole blocks: the data length
 * must be a multiple of 4 and at least 8, the key is 16 bytes. Words are packed little-endian.
 * No length is added and no padding is done, so a 16-byte block stays 16 bytes.
 */
class XXTEA {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] data, byte[] key) {
        int[] v = toInts(data);
        int[] k = toInts(key);
        int n = v.length;
        // Fewer words get more rounds. A 2-word (8-byte) block runs 6 + 26 = 32 rounds, and a
        // 4-word (16-byte) block runs 6 + 13 = 19.
        int rounds = 6 + 52 / n;
        int sum = 0;
        int z = v[n - 1];
        while (rounds-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            for (int p = 0; p < n; p++) {
                int y = v[(p + 1) % n];
                // Each word is changed in place and becomes z for the next word, so the words must
                // be updated in this order.
                z = v[p] += mx(sum, y, z, p, e, k);
            }
        }
        return toBytes(v);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        int[] v = toInts(data);
        int[] k = toInts(key);
        int n = v.length;
        int rounds = 6 + 52 / n;
        // Decryption starts from the sum that encryption ended with and undoes the steps in
        // reverse. It stops when sum is back at 0, because int overflow wraps the same way in both
        // directions.
        int sum = rounds * DELTA;
        int y = v[0];
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            for (int p = n - 1; p >= 0; p--) {
                int z = v[(p + n - 1) % n];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            sum -= DELTA;
        }
        return toBytes(v);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] toInts(byte[] b) {
        int[] out = new int[b.length / 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = (b[i * 4] & 0xFF) | (b[i * 4 + 1] & 0xFF) << 8 | (b[i * 4 + 2] & 0xFF) << 16
                    | (b[i * 4 + 3] & 0xFF) << 24;
        }
        return out;
    }

    private static byte[] toBytes(int[] v) {
        byte[] out = new byte[v.length * 4];
        for (int i = 0; i < v.length; i++) {
            out[i * 4] = (byte) v[i];
            out[i * 4 + 1] = (byte) (v[i] >>> 8);
            out[i * 4 + 2] = (byte) (v[i] >>> 16);
            out[i * 4 + 3] = (byte) (v[i] >>> 24);
        }
        return out;
    }
}
