/*
 * Stands in for the terminal's SDK (com.pos.sdk.utils.PosUtils): small helpers.
 */
package com.pos.sdk.utils;

/**
 * Uppercase hex for bytes; millisecond sleep that keeps interrupts.
 */
public class PosUtils {
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static void delayms(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
