/*
 * Delegates to parseHex, so odd lengths or bad digits behave as that method does.
 */
package com.lantavel.loyaltyapp.loyalty_utils;

/**
 * Hex text to bytes, through the shared {@link com.bw.jni.util.tlv.HexUtil}.
 */
public class HexUtil {

    public static byte[] hexStringToByteArray(String hex) {
        return com.bw.jni.util.tlv.HexUtil.parseHex(hex);
    }
}
