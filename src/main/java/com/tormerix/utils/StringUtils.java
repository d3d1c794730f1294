/*
 * Null-aware emptiness checks, zero padding, and a hex formatter that hands the bytes to BCDHelper
 * in one of two forms.
 */
package com.tormerix.utils;

/**
 * Text helpers for logs, amounts and request parameters.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        // Unlike isEmpty, trim() drops spaces and control characters first, so "  " counts as
        // blank.
        return s == null || s.trim().length() == 0;
    }

    /** True when every argument is non-null and non-empty. */
    public static boolean areNotEmpty(String... values) {
        // A null array and any empty element both give false; calling with no arguments at all
        // gives true.
        if (values == null) {
            return false;
        }
        for (String v : values) {
            if (isEmpty(v)) {
                return false;
            }
        }
        return true;
    }

    /** s left-padded with '0' to len characters; a longer s is left as it is. */
    public static String fillZero(String s, int len) {
        StringBuilder sb = new StringBuilder();
        // Prepends len minus the current length in zeros: fillZero("42", 6) gives "000042"; a null
        // s throws.
        for (int i = s.length(); i < len; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /** Upper-case hex; with separate, a space between bytes. */
    public static String toHexString(byte[] b, boolean separate) {
        // Both branches read b.length, so b must not be null.
        return separate ? BCDHelper.hex2DebugHexString(b, b.length) : BCDHelper.bcdToString(b, 0, b.length);
    }
}
