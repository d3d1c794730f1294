/*
 * Static encoders the packer combines. Numeric lengths become zero-padded BCD or ASCII digits
 * through addBlankLeft, bytes become hex or bit strings, and binary(String) reverses
 * binary(byte[]).
 */
package com.tormerix.utils;

/**
 * Encodings used by the ISO 8583 packer: BCD and ASCII length prefixes, hex and bit strings, and
 * padding.
 */
public class EncodeUtil {

    /** value as decimal digits, zero-padded to 2 * nBytes and packed: bcd(19, 1) gives 0x19. */
    public static byte[] bcd(int value, int nBytes) {
        // Digits beyond 2 * nBytes are not cut: bcd(123, 1) adds no padding, StrToBCD then adds a
        // leading 0, and the result is 01 23, two bytes.
        return BCDHelper.StrToBCD(addBlankLeft(String.valueOf(value), nBytes * 2 - String.valueOf(value).length(), "0"));
    }

    /** value as nDigits zero-padded ASCII digits: ascii(7, 2) gives "07". */
    public static byte[] ascii(int value, int nDigits) {
        // In the same way, ascii(123, 2) keeps all three digits and gives "123".
        return addBlankLeft(String.valueOf(value), nDigits - String.valueOf(value).length(), "0").getBytes();
    }

    /** Upper-case hex with no separators; null gives "". */
    public static String hex(byte[] b) {
        if (b == null) {
            return "";
        }
        return BCDHelper.bcdToString(b, 0, b.length);
    }

    /** Eight '0'/'1' characters a byte, high bit first. */
    public static String binary(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 8);
        for (byte x : b) {
            for (int bit = 7; bit >= 0; bit--) {
                // High bit first, so 0xA0 gives "10100000".
                sb.append(((x >> bit) & 1) == 1 ? '1' : '0');
            }
        }
        return sb.toString();
    }

    /** A '0'/'1' string back to bytes; a last group shorter than eight is filled with 0 bits. */
    public static byte[] binary(String bits) {
        byte[] out = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                // Bit i goes into byte i / 8, counted from the top bit, so "101" becomes 0xA0; any
                // character other than '1' counts as 0.
                out[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return out;
    }

    /** fill repeated count times in front of s; a count of 0 or less leaves s as it is. */
    public static String addBlankLeft(String s, int count, String fill) {
        StringBuilder sb = new StringBuilder();
        // fill may be several characters long; it is appended count times whatever its length.
        for (int i = 0; i < count; i++) {
            sb.append(fill);
        }
        return sb.append(s).toString();
    }

    /** fill repeated count times after s; a count of 0 or less leaves s as it is. */
    public static String addBlankRight(String s, int count, String fill) {
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < count; i++) {
            sb.append(fill);
        }
        return sb.toString();
    }
}
