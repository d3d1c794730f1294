/*
 * Stands in for the terminal's SDK (com.pos.sdk.security.PedRsaPinKey): the card's RSA key for
 * an enciphered offline PIN and the card's challenge.
 */
package com.pos.sdk.security;

public class PedRsaPinKey {
    public byte[] modulus;
    public byte[] exponent;
    public byte[] iccRandom;

    public PedRsaPinKey() {
    }

    public PedRsaPinKey(byte[] modulus, byte[] exponent, byte[] iccRandom) {
        this.modulus = modulus;
        this.exponent = exponent;
        this.iccRandom = iccRandom;
    }
}
