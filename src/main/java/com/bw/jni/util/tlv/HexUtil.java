/*
 * Keeps hex conversion in one place: each method passes its arguments straight to BCDHelper. The
 * one- and two-argument toHexString forms start at offset 0, and the one-argument form covers the
 * whole array.
 */
package com.bw.jni.util.tlv;

import com.tormerix.utils.BCDHelper;

/**
 * Hex text to bytes and back, through the shared BCDHelper: upper case out, odd-length text read
 * with a leading '0'.
 */
public class HexUtil {

    public static byte[] parseHex(String hex) {
        return BCDHelper.StrToBCD(hex);
    }

    public static String toHexString(byte[] bytes) {
        return BCDHelper.bcdToString(bytes, 0, bytes.length);
    }

    public static String toHexString(byte[] bytes, int len) {
        return BCDHelper.bcdToString(bytes, 0, len);
    }

    public static String toHexString(byte[] bytes, int off, int len) {
        return BCDHelper.bcdToString(bytes, off, len);
    }
}
