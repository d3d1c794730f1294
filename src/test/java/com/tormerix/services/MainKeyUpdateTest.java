/*
 * Loads a master key and then sends a new master key encrypted under it, expecting the slot to
 * hold the decrypted new key afterwards. Expected ciphertexts are made outside the code under
 * test, with PinpadBinderTest's des3/hex helpers and BouncyCastle's SM4. format() in setUp wipes
 * keys left by earlier tests, so each test starts with empty slots.
 */
package com.tormerix.services;

import static com.tormerix.services.PinpadBinderTest.des3;
import static com.tormerix.services.PinpadBinderTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.KeyTools;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new master key sent encrypted under the old one (3DES and SM4) replaces it. */
@RunWith(RobolectricTestRunner.class)
public class MainKeyUpdateTest {
    private static final String OLD_TMK = "0123456789ABCDEFFEDCBA9876543210";
    private static final String NEW_TMK = "00112233445566778899AABBCCDDEEFF";
    private static final String PIN_KEY = "11223344556677888877665544332211";

    private PinpadBinder pinpad;

    @Before
    public void setUp() throws Exception {
        ServiceManagerTest.freshServices();
        pinpad = ServiceManager.getInstence().getPinpad();
        pinpad.format();
    }

    @Test
    public void tripleDesMasterKeyUpdateLoadsTheDecryptedKey() throws Exception {
        assertTrue(pinpad.loadMainKeyByArea(1, 1, OLD_TMK));
        assertTrue(pinpad.UpdateMainKeyByArea(1, 1, hex(des3(OLD_TMK, NEW_TMK, true))));
        // The slot is read back as upper-case hex and must equal the plaintext NEW_TMK, not the
        // ciphertext that was sent.
        assertEquals(NEW_TMK, KeyTools.GetKeyString(1, 2));
        // a PIN key sent under the new master key works
        assertTrue(pinpad.loadPinKeyByArea(1, 1, hex(des3(NEW_TMK, PIN_KEY, true)), null));
        // This block matches 3DES under PIN_KEY only if the PIN key was unwrapped with the new
        // master key, which shows the update took effect for later key loads.
        assertEquals(hex(des3(PIN_KEY, "1234567890ABCDEF", true)),
                pinpad.encryptDataByArea(1, 1, 1, "1234567890ABCDEF").toUpperCase());
    }

    @Test
    public void sm4MasterKeyUpdateLoadsTheDecryptedKey() throws Exception {
        assertTrue(pinpad.loadMainKeySM4ByArea(1, 2, OLD_TMK));
        SM4Engine sm4 = new SM4Engine();
        // The SM4 key is the 16 bytes of OLD_TMK, and a single 16-byte block covers the whole new
        // key, so no padding or chaining mode is involved.
        sm4.init(true, new KeyParameter(BCDHelper.StrToBCD(OLD_TMK)));
        byte[] sent = new byte[16];
        sm4.processBlock(BCDHelper.StrToBCD(NEW_TMK), 0, sent, 0);
        assertTrue(pinpad.UpdateMainKeySM4ByArea(1, 2, hex(sent)));
        assertEquals(NEW_TMK, KeyTools.GetKeyString(2, 2));
    }
}
