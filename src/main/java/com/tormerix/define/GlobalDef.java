package com.tormerix.define;

/**
 * Values shared by the device services.
 */
public class GlobalDef {
    /**
     * Key types the PIN pad accepts: 0 (a plain key, no wrapping key) and the KeyType.PED_* types:
     * TLK, TMK, TPK, TAK, TDK, TEK, TTK, SN key, RSA public/private key, certificate.
     */
    public static int[] keyTypes = {0, KeyType.PED_TLK, KeyType.PED_TMK, KeyType.PED_TPK, KeyType.PED_TAK,
            KeyType.PED_TDK, KeyType.PED_TEK, KeyType.PED_TTK, KeyType.PED_SNKEY, KeyType.RSA_KEY_PUB,
            KeyType.RSA_KEY_PRI, KeyType.CERTS};
}
