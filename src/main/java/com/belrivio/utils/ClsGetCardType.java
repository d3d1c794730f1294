/*
 * Maps a card number prefix to a scheme name by numeric ranges. The RuPay ranges are checked
 * first, so they win over the broader rules below.
 */
package com.belrivio.utils;

import android.content.Context;

/**
 * Card scheme from the first six digits of the card number (BIN).
 */
public class ClsGetCardType {

    public static String getCardType(Context context, String bin) {
        long b;
        try {
            // Only the first six characters are used, and the ranges assume six digits: "4" parses
            // to 4 and matches nothing. Non-digit input gives an empty string.
            b = Long.parseLong(bin.trim().length() > 6 ? bin.trim().substring(0, 6) : bin.trim());
        } catch (Exception e) {
            return "";
        }
        if ((b >= 508500 && b <= 508999) || (b >= 606985 && b <= 607984) || (b >= 608001 && b <= 608500)
                || (b >= 652150 && b <= 653149) || (b >= 817200 && b <= 820199)) {
            return "RUPAY";
        }
        // For 522134, two is 52 and four is 5221, which falls in 51 to 55 and gives MASTER.
        int two = (int) (b / 10000);
        int four = (int) (b / 100);
        if (b / 100000 == 4) {
            return "VISA";
        }
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MASTER";
        }
        if (two == 34 || two == 37) {
            return "amex";
        }
        if (two == 36 || (four >= 3000 && four <= 3059) || two == 38) {
            return "DINERS";
        }
        if (four >= 3528 && four <= 3589) {
            return "JCB";
        }
        if (two == 62 || two == 81) {
            return "UNIONPAY";
        }
        if (four == 6011 || two == 65) {
            return "DISCOVER";
        }
        // This is checked last, so 62 and 65 have already gone to UNIONPAY and DISCOVER.
        if (two == 50 || (two >= 56 && two <= 69)) {
            return "MAESTRO";
        }
        return "";
    }
}
