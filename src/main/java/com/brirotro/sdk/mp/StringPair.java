/*
 * Holds two strings, either of which may be null, and compares pairs by value. Two pairs are equal
 * only when both positions match in order, and the hash weights the second part so that swapped
 * pairs usually hash differently.
 */
package com.brirotro.sdk.mp;

public class StringPair {
    private String first;
    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    private int hashPart(String value) {
        // A null part hashes as 1 instead of throwing.
        return value == null ? 1 : value.hashCode();
    }

    private boolean equalParts(String p1, String p2) {
        if (p1 == p2) {
            return true;
        }
        if (p1 == null || p2 == null) {
            return false;
        }
        return p1.equals(p2);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof StringPair)) {
            return false;
        }
        StringPair pair = (StringPair) object;
        if (pair == this) {
            return true;
        }
        if (equalParts(first, pair.first) && equalParts(second, pair.second)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, ("a", null) hashes to "a".hashCode() + 31, while (null, "a") gives 1 + 31 *
        // "a".hashCode().
        return (hashPart(first) + (hashPart(second) * 31));
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
