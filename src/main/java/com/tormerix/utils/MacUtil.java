/*
 * The output has the length of a; n must not exceed either array's length, and the bytes of a past
 * n are copied unchanged.
 */
package com.tormerix.utils;

/**
 * MAC helpers.
 */
public class MacUtil {

    /** A copy of a with its first n bytes XORed with b (an IV into the first block). */
    public static byte[] XorBcd(byte[] a, byte[] b, int n) {
        byte[] out = a.clone();
        for (int i = 0; i < n; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }
}
