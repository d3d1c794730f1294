/*
 * Tells whether text is made only of ASCII digits.
 */
package com.tormerix.utils;

/**
 * Small checks on text.
 */
public class SimpleUtil {

    /** True when s is non-empty and all decimal digits. */
    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Signs, points and spaces fail, so "-1" and "1.5" give false; length is unlimited, so
            // true doesn't mean the value fits an int.
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
