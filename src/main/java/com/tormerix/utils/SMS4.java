/*
 * Decrypts block by block: each full 16-byte block is processed on its own, and the bytes of any
 * trailing partial block stay zero in the output.
 */
package com.tormerix.utils;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 (SMS4) in ECB mode without padding, through Bouncy Castle's SM4 engine.
 */
public class SMS4 {

    /** Decrypts data (a multiple of 16 bytes) with the 16-byte key. */
    public static byte[] decodeSMS4(byte[] data, byte[] key) {
        SM4Engine engine = new SM4Engine();
        engine.init(false, new KeyParameter(key));
        byte[] out = new byte[data.length];
        for (int off = 0; off + 16 <= data.length; off += 16) {
            engine.processBlock(data, off, out, off);
        }
        return out;
    }
}
