/*
 * Static helpers with no shared state: a network check handed to MvisaUtilsCommonMethods, a
 * response code lookup, a BER-TLV splitter, and amount formatting and padding.
 * formatAmountAsDecimal is the base of FormatAmntForS1, so an unreadable amount there ends up as
 * twelve zeros.
 */
package com.belrivio.functions;

import android.content.Context;

import com.zalnetor.MvisaUtilsCommonMethods;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shared helpers of the payment screens: network state, host response texts, amounts, TLV tags.
 */
public class BasicFunctions {

    public static boolean isInternetAvailable(Context context) {
        return MvisaUtilsCommonMethods.isConnectingToInternet(context);
    }

    /**
     * Text for an ISO 8583 response code. A value that is no known code (a host message) is
     * returned as it is.
     */
    public static String getResponseString(Context context, String code) {
        // A null code gives an empty string. Other values are trimmed for the lookup, but an
        // unknown one is returned untrimmed.
        if (code == null) {
            return "";
        }
        switch (code.trim()) {
            case "00": return "Approved or completed successfully";
            case "01": return "Refer to card issuer";
            case "03": return "Invalid merchant";
            case "04": return "Pick-up card";
            case "05": return "Do not honour";
            case "06": return "Error";
            case "12": return "Invalid transaction";
            case "13": return "Invalid amount";
            case "14": return "Invalid card number";
            case "15": return "No such issuer";
            case "22": return "Suspected malfunction";
            case "30": return "Format error";
            case "41": return "Lost card";
            case "43": return "Stolen card";
            case "51": return "Insufficient funds";
            case "54": return "Expired card";
            case "55": return "Incorrect PIN";
            case "57": return "Transaction not permitted to cardholder";
            case "58": return "Transaction not permitted to terminal";
            case "61": return "Exceeds withdrawal amount limit";
            case "62": return "Restricted card";
            case "65": return "Exceeds withdrawal frequency limit";
            case "75": return "Allowable number of PIN tries exceeded";
            case "91": return "Issuer or switch inoperative";
            case "94": return "Duplicate transmission";
            case "96": return "System malfunction";
            // Codes 98 and 99 share one text.
            case "98":
            case "99": return "No Record Found";
            default: return code;
        }
    }

    /**
     * Splits hex BER-TLV data into tag → that whole TLV as hex (tag, length and value), e.g. "91",
     * "71", "72" of an issuer reply: the kernel takes the scripts as whole templates.
     */
    public static HashMap<String, String> getTags(String hex) {
        HashMap<String, String> tags = new HashMap<>();
        if (hex == null) {
            return tags;
        }
        // Removing spaces and upper-casing means map keys are always upper-case hex, such as
        // "9F26".
        String data = hex.replace(" ", "").toUpperCase();
        int i = 0;
        try {
            // The loop needs at least a one-byte tag and one length byte still left. Trailing data
            // shorter than four hex characters is ignored.
            while (i + 4 <= data.length()) {
                int first = Integer.parseInt(data.substring(i, i + 2), 16);
                int tagLen = 2;
                // Low five bits all set mean the tag continues, and each following byte with bit
                // 0x80 set adds one more byte. For example, 9F then 26 gives the two-byte tag
                // 9F26, because 0x26 has bit 0x80 clear.
                if ((first & 0x1F) == 0x1F) {
                    tagLen = 4;
                    while ((Integer.parseInt(data.substring(i + tagLen - 2, i + tagLen), 16) & 0x80) != 0) {
                        tagLen += 2;
                    }
                }
                int start = i;
                String tag = data.substring(i, i + tagLen);
                i += tagLen;
                // The short form length is one byte. With bit 0x80 set, the low seven bits count
                // the length bytes that follow; for example, 81 90 means 0x90 = 144 value bytes.
                int len = Integer.parseInt(data.substring(i, i + 2), 16);
                i += 2;
                if ((len & 0x80) != 0) {
                    int n = len & 0x7F;
                    len = Integer.parseInt(data.substring(i, i + 2 * n), 16);
                    i += 2 * n;
                }
                // The stored string runs from the tag start to the end of the value, so each entry
                // is a whole TLV. A repeated tag overwrites the earlier entry.
                tags.put(tag, data.substring(start, i + 2 * len));
                i += 2 * len;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return tags;
    }

    public static String hexToString(String hex) {
        StringBuilder text = new StringBuilder();
        // Each pair of hex digits becomes one char. An odd last digit is dropped, and a null
        // string throws.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return text.toString();
    }

    /** "12.5" → "12.50"; empty or unreadable → "0.00". */
    public static String formatAmountAsDecimal(String amount) {
        try {
            // BigDecimal keeps the value exact, and the US symbols force '.' as the separator
            // whatever the device locale. DecimalFormat rounds half-even, so "1.005" gives "1.00".
            return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(amount.trim()));
        } catch (Exception e) {
            // Null, empty and non-numeric input all end up here.
            return "0.00";
        }
    }

    /** A sale amount: digits with at most two decimals, above zero. */
    public static boolean validateamntSale(String amount) {
        // The pattern allows only digits with an optional fraction of one or two digits, so "12.",
        // ".5", "-1" and "1.234" fail. "0.00" passes the pattern but fails the sign check.
        if (amount == null || !amount.trim().matches("\\d+(\\.\\d{1,2})?")) {
            return false;
        }
        return new BigDecimal(amount.trim()).signum() > 0;
    }

    public static String PaddString(String value, String pad, int length, boolean left) {
        StringBuilder padded = new StringBuilder(value == null ? "" : value);
        // Input already at or past length is returned as it is. A pad longer than one character
        // can overshoot length, and pad must be non-empty for the loop to end.
        while (padded.length() < length) {
            if (left) {
                padded.insert(0, pad);
            } else {
                padded.append(pad);
            }
        }
        return padded.toString();
    }

    /** Amount as 12 digits of minor units, e.g. "12.50" → "000000001250". */
    public static String FormatAmntForS1(String amount) {
        // "12.5" becomes 12.50, then 1250 minor units, then is padded on the left with zeros to 12
        // digits.
        long minor = new BigDecimal(formatAmountAsDecimal(amount)).movePointRight(2).longValue();
        return PaddString(String.valueOf(minor), "0", 12, true);
    }

    public static String getRoundOffValue(String amount) {
        try {
            // Unlike formatAmountAsDecimal, this rounds half-up. On unreadable input, including
            // null, it returns the input unchanged.
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return amount;
        }
    }
}
