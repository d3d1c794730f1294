/*
 * Static byte and hex helpers built on one DIGITS table. bcdToString and hex2DebugHexString render
 * bytes as text, stringToBcd packs text into bytes, and memcmp, memset, ifContain and trim do
 * small C-style array tasks.
 */
package com.tormerix.utils;

/**
 * Packed BCD / hex helpers. Hex out is upper case; hex text of odd length is read with a leading
 * '0', so "15000" packs to 01 50 00.
 */
public class BCDHelper {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** len bytes from off as upper-case hex; a len below 1 gives "". */
    public static String bcdToString(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder(Math.max(len, 0) * 2);
        // Each byte gives two characters, high nibble first, so 0x5A gives "5A"; the loop starts
        // at off, not at 0.
        for (int i = off; i < off + len; i++) {
            sb.append(DIGITS[(b[i] >> 4) & 0x0F]).append(DIGITS[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static String bcdToString(byte[] b) {
        return bcdToString(b, 0, b.length);
    }

    /** Hex text packed two digits a byte. */
    public static byte[] StrToBCD(String hex) {
        return stringToBcd(hex, hex.length());
    }

    /** The first nChars characters of hex packed two digits a byte. */
    public static byte[] stringToBcd(String hex, int nChars) {
        if (nChars % 2 != 0) {
            // Padding goes on the left so the number keeps its value: "15000" with nChars 5
            // becomes "015000", 6 characters, 3 bytes.
            hex = "0" + hex;
            nChars++;
        }
        byte[] out = new byte[nChars / 2];
        for (int i = 0; i < out.length; i++) {
            // Characters past nChars are ignored; a string shorter than nChars makes charAt throw
            // StringIndexOutOfBoundsException.
            out[i] = (byte) ((nibble(hex.charAt(2 * i)) << 4) | nibble(hex.charAt(2 * i + 1)));
        }
        return out;
    }

    private static int nibble(char c) {
        int d = Character.digit(c, 16);
        // Characters that are not hex are not rejected: their low four bits are used, so 'G'
        // (0x47) packs as 7.
        return d >= 0 ? d : (c & 0x0F);
    }

    /** len bytes as upper-case hex with a space between bytes, for logs. */
    public static String hex2DebugHexString(byte[] b, int len) {
        StringBuilder sb = new StringBuilder(Math.max(len, 0) * 3);
        for (int i = 0; i < len; i++) {
            // A space goes before every byte except the first, so three bytes give "01 50 00" with
            // no trailing space.
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(DIGITS[(b[i] >> 4) & 0x0F]).append(DIGITS[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static boolean ifContain(byte[] a, byte v) {
        for (byte x : a) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    /** True when len bytes of a from aOff equal those of b from bOff. */
    public static boolean memcmp(byte[] a, int aOff, byte[] b, int bOff, int len) {
        for (int i = 0; i < len; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return false;
            }
        }
        return true;
    }

    public static void memset(byte[] a, byte v, int len) {
        for (int i = 0; i < len; i++) {
            // Fills from index 0 only; a len larger than a.length throws.
            a[i] = v;
        }
    }

    /** The array without its trailing 0x00 bytes. */
    public static byte[] trim(byte[] a) {
        int n = a.length;
        // Only trailing zeros are removed; inner zeros stay, and an all-zero array gives an empty
        // array.
        while (n > 0 && a[n - 1] == 0) {
            n--;
        }
        byte[] out = new byte[n];
        System.arraycopy(a, 0, out, 0, n);
        return out;
    }
}
