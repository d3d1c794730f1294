/*
 * Turns text into its ASCII bytes, then into hex through BCDHelper.
 */
package com.belrivio.utils;

import java.nio.charset.StandardCharsets;

/**
 * Text to hex for the card screen's track encryption.
 */
public class HexString {

    /** The ASCII bytes of the text as upper-case hex ("A1" gives "4131"). */
    public static String stringToHex(String text) {
        // Characters outside ASCII become '?', that is 3F, before the hex conversion.
        return BCDHelper.bcdToString(text.getBytes(StandardCharsets.US_ASCII));
    }
}
