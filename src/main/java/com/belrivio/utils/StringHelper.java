/*
 * Thin wrapper over BasicFunctions.formatAmountAsDecimal, so an empty or unreadable amount gives
 * "0.00" here as well.
 */
package com.belrivio.utils;

import com.belrivio.functions.BasicFunctions;

/**
 * Amount text helpers of the card screen.
 */
public class StringHelper {

    /** The amount with exactly two decimals ("12.5" gives "12.50"), as BasicFunctions formats it. */
    public static String changeAmout(String amount) {
        return BasicFunctions.formatAmountAsDecimal(amount);
    }
}
