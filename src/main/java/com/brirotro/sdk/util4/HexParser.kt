/*
 * Reads an unsigned integer from a string's leading digits and renders bytes as lowercase hex. The
 * base is either given by the caller or, for base 0, picked from a C-style prefix. parseLong
 * appends a NUL so that parseUnsignedLong's digit scan and its look-ahead at the second and third
 * characters stop inside the array.
 */
package com.brirotro.sdk.util4

object HexParser {
    fun parseLong(
        str: String,
        fromBase: Int
    ): Long {
        // The trailing NUL terminates the digit scan
        val cbuf = (str + "\u0000").toCharArray()
        val value = parseUnsignedLong(cbuf, fromBase)
        return value
    }

    private fun parseUnsignedLong(
        cbuf: CharArray,
        fromBase: Int
    ): Long {
        var fromBase = fromBase
        var res: Long = 0
        var digit = 0
        var base: Long
        var startIdx = 0
        // With base 0, "0x" followed by a hex digit means hex from index 2, any other leading 0
        // means octal, and anything else means decimal; "0x1F" gives 31 and "0755" gives 493.
        if (fromBase == 0) {
            base = 10
            fromBase = base.toInt()
            if (cbuf[0] == '0') {
                base = 8
                startIdx = 1
                fromBase = base.toInt()
                if (Character.toLowerCase(cbuf[1]) == 'x') {
                    if (isHexDigit(cbuf[2])) {
                        base = 16
                        startIdx = 2
                        fromBase = base.toInt()
                    }
                }
            }
        } else if (fromBase == 16 && cbuf[0] == '0' && Character.toLowerCase(cbuf[1]) == 'x') {
            // An explicit base 16 also skips a "0x" prefix.
            startIdx = 2
        }

        // Accumulate digits until a non-hex character is reached
        while (isHexDigit(cbuf[startIdx])) {
            digit = if (isDecimalDigit(cbuf[startIdx])) {
                cbuf[startIdx] - '0'
            } else {
                Character.toLowerCase(cbuf[startIdx]) - 'a' + 10
            }

            // If the digit is above or equal to the requested base
            base = fromBase.toLong()
            // A hex digit that is too large for the base ends the number, so "089" with base 0
            // yields 0.
            if (digit >= base) {
                break
            }
            res = res * base + digit
            ++startIdx
        }
        // Input with no leading digits, such as "" or "-5", gives 0, and a result beyond Long
        // range wraps with no check.
        return res
    }

    private fun isHexDigit(cchar: Char): Boolean {
        return if (isDecimalDigit(cchar)) {
            true
        } else if (cchar in 'a'..'f') {
            true
        } else if (cchar in 'A'..'F') {
            true
        } else {
            false
        }
    }

    private fun isDecimalDigit(cchar: Char): Boolean {
        return cchar in '0'..'9'
    }

    fun toHexString(bArray: ByteArray?): String? {
        val sb = StringBuilder("")
        if (bArray != null && bArray.isNotEmpty()) {
            for (b in bArray) {
                // Masking maps negative bytes to 0..255, and one-digit results get a leading 0, so
                // -1 gives "ff" and 10 gives "0a"; null or empty input returns null.
                val hexString = Integer.toHexString(0x000000FF and b.toInt())
                if (hexString.length < 2) {
                    sb.append(0)
                }
                sb.append(hexString)
            }
            return sb.toString()
        }
        return null
    }
}
