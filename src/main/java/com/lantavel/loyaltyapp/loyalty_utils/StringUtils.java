/*
 * Turns the pad char into a one-character String, because PaddString takes the pad as text
 * together with the length and false.
 */
package com.lantavel.loyaltyapp.loyalty_utils;

import com.belrivio.functions.BasicFunctions;

/**
 * Padding for fixed-width fields, through {@link BasicFunctions#PaddString}.
 */
public class StringUtils {

    /** s followed by pad up to length characters; a longer s is left as it is. */
    public static String padRight(String s, int length, char pad) {
        return BasicFunctions.PaddString(s, String.valueOf(pad), length, false);
    }
}
