package com.brirotro.sdk.testresult;

import junit.framework.Assert;

/**
 * A helper class that creates a compact representation of two strings that differ. The differing
 * part is put between the delta start and end tokens, and the common prefix and suffix are cut
 * to the context length, marked with an ellipsis (...).
 */
public class ComparisonCompactor {
    private static final String ELLIPSIS = "...";
    private static final String DELTA_END = "]";
    private static final String DELTA_START = "[";
    private int prefixLength;
    private int suffixLength;
    private String expected;
    private String actual;
    /**
     * The number of common characters kept before and after the difference.
     */
    private int contextLength;

    /**
     * @param contextLength             the number of common characters kept before and after the difference
     * @param expected                  the expected string
     * @param actual                    the actual string
     */
    public ComparisonCompactor(int contextLength, String expected, String actual) {
        this.contextLength = contextLength;
        this.expected = expected;
        this.actual = actual;
    }

    /**
     * Formats the message of a comparison failure. It distinguishes the expected and
     * actual string by marking the differences (per letter) with the delta start and end
     * tokens. Additionally, context around the actual differences is shown.
     *
     * @param message the message prefix of the comparison failure
     * @return the formatted message
     */
    public String formatMessage(String message) {
        // Null or equal strings are formatted unmarked. The prefix and suffix scans would throw on
        // null.
        if (expected == null || actual == null || expectedEqualsActual())
            return  Assert.format(message, expected, actual);

        // The prefix must be found first, because the suffix scan stops at prefixLength so the two
        // never overlap.
        findCommonPrefix();
        findCommonSuffix();
        String compactedExpected = compactString(expected);
        String compactedActual = compactString(actual);
        return  Assert.format(message, compactedExpected, compactedActual);
    }

    private boolean expectedEqualsActual() {
        return expected.equals(actual);
    }

    private String compactString(String source) {
        // suffixLength is one more than the shared tail, hence the +1. Example: "abcXdef" against
        // "abcYdef" gives prefix 3 and suffix 4, so the middle is substring(3, 4) = "X" and the
        // result is "abc[X]def".
        String result = DELTA_START + source.substring(prefixLength, source.length() - suffixLength + 1) + DELTA_END;
        if (prefixLength > 0)
            result = startContext() + result;
        // suffixLength is always at least 1, so endContext always runs. It yields an empty string
        // when no tail is shared.
        if (suffixLength > 0)
            result = result + endContext();
        return result;
    }

    /**
     * Keeps at most contextLength prefix characters and puts an ellipsis before them only when
     * some were cut. Reading from expected is enough because the prefix is shared.
     */
    private String startContext() {
        int start = 0;
        if (prefixLength > contextLength)
            start = prefixLength - contextLength;
        String end = ELLIPSIS;
        if (prefixLength <= contextLength)
            end = "";
        return end + expected.substring(start, prefixLength);
    }

    /**
     * Reads the shared tail from expected, capped at contextLength characters, with a trailing
     * ellipsis only when cut.
     */
    private String endContext() {
        int end = expected.length();
        if (expected.length() - suffixLength + 1 + contextLength < expected.length())
            end = expected.length() - suffixLength + 1 + contextLength;
        String start = ELLIPSIS;
        if (expected.length() - suffixLength + 1 >= expected.length() - contextLength)
            start = "";
        return expected.substring(expected.length() - suffixLength + 1, end) + start;
    }

    private void findCommonPrefix() {
        prefixLength = 0;
        int end = Math.min(expected.length(), actual.length());
        while (prefixLength < end) {
            if (expected.charAt(prefixLength) != actual.charAt(prefixLength))
                break;
            prefixLength++;
        }
    }

    private void findCommonSuffix() {
        int expectedSuffix = expected.length() - 1;
        int actualSuffix = actual.length() - 1;
        // Stopping at prefixLength keeps a character from being counted in both prefix and suffix.
        // For example, "ab" against "abb" leaves "[]" and "[b]".
        for (; (actualSuffix >= prefixLength) && (expectedSuffix >= prefixLength); actualSuffix--, expectedSuffix--) {
            if (expected.charAt(expectedSuffix) != actual.charAt(actualSuffix))
                break;
        }
        suffixLength = expected.length() - expectedSuffix;
    }
}
