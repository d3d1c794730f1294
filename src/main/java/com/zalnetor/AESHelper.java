package com.zalnetor;

import android.content.Context;
import android.util.Base64;

import com.tormerix.utils.KeyTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the reward API's "msg" with the public key shipped in assets/keys/reward_public.key
 * (Base64 of X.509 DER) and decrypts its "Status" with the private key the terminal holds in its
 * PED (RSA private key slot REWARD_KEY_INDEX, PKCS#8 DER), loaded when the terminal is delivered.
 * Text longer than one RSA block is cut into blocks; the result is Base64 of the blocks put together.
 */
public class AESHelper {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** The PED's RSA key index of the reward private key (key type 18, RSA private). */
    public static final int REWARD_KEY_INDEX = 0;

    private final Context context;

    public AESHelper(Context context) {
        this.context = context;
    }

    public String encryptRSA(String plain) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(readKey("keys/reward_public.key")));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(blocks(cipher, plain.getBytes(StandardCharsets.UTF_8), 245), Base64.NO_WRAP);
    }

    public String decryptRSA(String encrypted) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(KeyTools.GetKeyBytes(REWARD_KEY_INDEX, 18)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(blocks(cipher, Base64.decode(encrypted.trim(), Base64.DEFAULT), 256), StandardCharsets.UTF_8);
    }

    private static byte[] blocks(Cipher cipher, byte[] in, int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += size) {
            out.write(cipher.doFinal(in, i, Math.min(size, in.length - i)));
        }
        return out.toByteArray();
    }

    private byte[] readKey(String asset) throws Exception {
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            for (int n; (n = in.read(buf)) != -1; ) {
                text.write(buf, 0, n);
            }
            return Base64.decode(text.toString("UTF-8").trim(), Base64.DEFAULT);
        }
    }
}
