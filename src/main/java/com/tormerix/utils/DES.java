/*
 * Converts the hex key and data to bytes, widens the key to the 24 bytes DESede takes, runs one
 * doFinal and returns the result as hex.
 */
package com.tormerix.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES in ECB mode without padding over hex text.
 */
public class DES {

    /**
     * @param data hex text, a multiple of 8 bytes
     * @param key  hex text of a 16-byte (K1K2, used as K1K2K1) or 24-byte key
     * @param mode 1 decrypts, anything else encrypts
     * @return the result as upper-case hex
     */
    public static String DES_3_ECB(String data, String key, int mode) {
        try {
            byte[] k = BCDHelper.StrToBCD(key);
            byte[] k24 = new byte[24];
            System.arraycopy(k, 0, k24, 0, Math.min(k.length, 24));
            // A 16-byte key K1K2 copies K1 into the last third; an 8-byte key fills all three
            // thirds, which reduces the cipher to single DES.
            if (k.length == 16) {
                System.arraycopy(k, 0, k24, 16, 8);
            } else if (k.length == 8) {
                System.arraycopy(k, 0, k24, 8, 8);
                System.arraycopy(k, 0, k24, 16, 8);
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode == 1 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            byte[] out = cipher.doFinal(BCDHelper.StrToBCD(data));
            return BCDHelper.bcdToString(out, 0, out.length);
        } catch (Exception e) {
            // Every failure, such as data that is not a multiple of 8 bytes, is raised as
            // IllegalArgumentException with the original cause kept.
            throw new IllegalArgumentException("3DES failed: " + e.getMessage(), e);
        }
    }
}
