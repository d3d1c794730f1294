/*
 * Formats bytes as hex through StringUtils and strips the padding from track text.
 */
package com.tormerix.utils;

/**
 * Hex and track text helpers of the EMV screens.
 */
public class StringUtil {

    /** Upper-case hex with a space between bytes. */
    public static String toHexString(byte[] b) {
        return toHexString(b, true);
    }

    public static String toHexString(byte[] b, boolean separate) {
        return StringUtils.toHexString(b, separate);
    }

    /** s without the trailing 'F' padding of a track. */
    public static String trimF(String s) {
        int n = s.length();
        // Strips from the end only, in either case: "1234Ff" gives "1234", "FFFF" gives "", and
        // F's inside the text stay.
        while (n > 0 && (s.charAt(n - 1) == 'F' || s.charAt(n - 1) == 'f')) {
            n--;
        }
        return s.substring(0, n);
    }
}
