/*
 * Every reader turns the bytes into a string with text and finds the separator the same way, then
 * cuts fixed-width pieces relative to it: the PAN before it, the expiry at separator+1 to +5, and
 * the service code at +5 to +8.
 */
package com.tormerix.utils;

/**
 * Reads track-2 data given as ASCII bytes: PAN, then the separator ('=' from a swipe, 'D' from a
 * chip), then expiry YYMM and the three-digit service code. A leading ';' start sentinel is
 * skipped.
 */
public class DoCardInfoHelper {

    private static String text(byte[] track2, int len) {
        // The length is capped at the array size, so an oversize len reads only the bytes that
        // exist.
        String s = new String(track2, 0, Math.min(len, track2.length));
        return s.startsWith(";") ? s.substring(1) : s;
    }

    private static int separator(String track) {
        for (int i = 0; i < track.length(); i++) {
            char c = track.charAt(i);
            // The first match wins, and PAN digits are never D. For ";1234567890123456=2512101"
            // the ';' is dropped, the separator is index 16, the expiry is "2512" and the service
            // code is "101".
            if (c == '=' || c == 'D' || c == 'd') {
                return i;
            }
        }
        return -1;
    }

    /** The PAN: the characters before the separator, or the whole track when it has none. */
    public static String GetCardNumber(byte[] track2, int len) {
        String track = text(track2, len);
        int sep = separator(track);
        return sep < 0 ? track : track.substring(0, sep);
    }

    /** Expiry YYMM, the four characters after the separator; null when the track is too short. */
    public static String getMagCardExtDate(byte[] track2) {
        String track = text(track2, track2.length);
        int sep = separator(track);
        if (sep < 0 || track.length() < sep + 5) {
            return null;
        }
        return track.substring(sep + 1, sep + 5);
    }

    /** Service code, the three characters after the expiry; null when the track is too short. */
    public static String getMagCardServerCode(byte[] track2) {
        String track = text(track2, track2.length);
        int sep = separator(track);
        if (sep < 0 || track.length() < sep + 8) {
            return null;
        }
        return track.substring(sep + 5, sep + 8);
    }

    /** With mask, the PAN with all but its first six and last four digits shown as '*'. */
    public static String formatCardNum(String pan, boolean mask) {
        // A PAN of ten digits or fewer is returned unchanged, since the six and four shown digits
        // would leave nothing to mask; a 16-digit PAN shows 6 digits, then 6 '*', then 4 digits.
        if (pan == null || !mask || pan.length() <= 10) {
            return pan;
        }
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }
}
