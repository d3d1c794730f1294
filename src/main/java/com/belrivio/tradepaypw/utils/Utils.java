/*
 * Formats the leading bytes of an array as upper-case hex.
 */
package com.belrivio.tradepaypw.utils;

/**
 * Byte helpers of the card screen.
 */
public class Utils {

    /** The first len bytes as hex digits; null gives "null". */
    public static String bcd2Str(byte[] bytes, int len) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder hex = new StringBuilder();
        // A len past the array's end is clamped, and a len of 0 or less gives an empty string. For
        // example, {0x0A, 0xFF} gives "0AFF".
        for (int i = 0; i < len && i < bytes.length; i++) {
            hex.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return hex.toString();
    }
}
