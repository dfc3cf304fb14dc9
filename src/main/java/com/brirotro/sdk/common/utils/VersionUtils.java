package com.brirotro.sdk.common.utils;

/**
 * Compares dotted version strings such as "2.2.0" and "1.2.1.0027" part by part as numbers;
 * a missing part counts as 0, so "2.2.0" equals "2.2.0.0000".
 */
public class VersionUtils {

    /**
     * @return a negative number, zero or a positive number as v1 is lower than, equal to or
     * higher than v2
     */
    public static int compareVersion(String v1, String v2) {
        // A null version has no parts, so it compares equal to "0". Surrounding spaces are trimmed
        // before splitting.
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            long x = i < a.length ? parsePart(a[i]) : 0;
            long y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                // Only the sign is meant. For example, "1.10" is higher than "1.9", because 10 > 9
                // as numbers.
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parsePart(String part) {
        // Only the leading digits count, so "0027-beta" reads as 27.
        long value = 0;
        // A part that does not start with a digit, such as "rc1", reads as 0.
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }
}
