/*
 * Each test starts from a formatted PIN pad holding TMK in area 1 and a PIN key delivered
 * encrypted under it. The pad's outputs are checked against values computed independently with the
 * JCE, using double-length 3DES in ECB mode. The static helpers at the end are package-visible so
 * MainKeyUpdateTest can reuse them.
 */
package com.tormerix.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Key loading, data encryption, key owners, PIN entry and DUKPT through the PIN pad service. */
@RunWith(RobolectricTestRunner.class)
public class PinpadBinderTest {
    private static final String TMK = "0123456789ABCDEFFEDCBA9876543210";
    private static final String PIN_KEY = "11223344556677888877665544332211";

    private PinpadBinder pinpad;

    @Before
    public void setUp() throws Exception {
        ServiceManagerTest.freshServices();
        pinpad = ServiceManager.getInstence().getPinpad();
        pinpad.format();
        assertTrue(pinpad.loadMainKeyByArea(1, 1, TMK));
        // The PIN key is loaded as ciphertext under TMK, so a wrong unwrap would show up as a
        // mismatch in every test below.
        assertTrue(pinpad.loadPinKeyByArea(1, 1, hex(des3(TMK, PIN_KEY, true)), null));
    }

    @Test
    public void pinKeyEncryptsAs3Des() throws Exception {
        String out = pinpad.encryptDataByArea(1, 1, 1, "1234567890ABCDEF");
        assertEquals(hex(des3(PIN_KEY, "1234567890ABCDEF", true)), out.toUpperCase());
    }

    @Test
    public void workKeyKcvIsTheWorkKeys() throws Exception {
        String macKey = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
        assertTrue(pinpad.loadMacKeyByArea(1, 1, hex(des3(TMK, macKey, true)), null));
        // The check value here is the full eight-byte 3DES encryption of a zero block under the
        // work key, with no truncation; key type 1 gives the PIN key and type 3 the MAC key loaded
        // just above.
        assertEquals(hex(des3(PIN_KEY, "0000000000000000", true)), pinpad.calcKcvForWorkKeyByArea(1, 1, 1).toUpperCase());
        assertEquals(hex(des3(macKey, "0000000000000000", true)), pinpad.calcKcvForWorkKeyByArea(1, 1, 3).toUpperCase());
    }

    @Test
    public void removedOwnerLosesTheKey() throws Exception {
        String app = GlobalTransData.getInstance().appPackageName;
        // Adding another owner and then deleting this package leaves the PIN key owned only by the
        // other app, so using it must throw a message that mentions owner; re-adding the package
        // restores access.
        assertTrue(pinpad.addKeyOwner(1, 1, 3, "com.other.app"));
        assertTrue(pinpad.deleteKeyOwner(1, 1, 3, app));
        try {
            pinpad.encryptDataByArea(1, 1, 1, "1234567890ABCDEF");
            fail("a package off the PIN key's owner list used the key");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("owner"));
        }
        assertTrue(pinpad.addKeyOwner(1, 1, 3, app));
        assertNotNull(pinpad.encryptDataByArea(1, 1, 1, "1234567890ABCDEF"));
    }

    @Test
    public void onlinePinGivesTheIsoBlockUnderThePinKey() throws Exception {
        // A one-element array lets the anonymous listener store its result; the assert reads it
        // right after inputPin returns, so the callback must already have run by then.
        final String[] got = new String[1];
        pinpad.setOnPinInputListener(new OnPinInputListener() {
            public void onInput(int len, int key) {
            }

            public void onError(int code) {
                got[0] = "error " + code;
            }

            public void onConfirm(byte[] pinBlock, boolean isNonePin) {
                // The PIN block arrives as the bytes of a hex string, hence new String and the
                // upper-casing before comparison.
                got[0] = new String(pinBlock);
            }

            public void onCancel() {
                got[0] = "cancel";
            }

            public void onPinpadShow(byte[] layout) {
            }
        });
        pinpad.inputOnlinePinByArea(1, 1, "4761739001010119", new byte[]{4, 5, 6});
        PosSecurityManager.inputPin("1234");
        // ISO 9564 format 0: 041234FFFFFFFFFF xor 0000 + the 12 PAN digits before the check digit
        byte[] block = xor(bytes("041234FFFFFFFFFF"), bytes("0000173900101011"));
        assertEquals(hex(des3(PIN_KEY, hex(block), true)), got[0].toUpperCase());
    }

    @Test
    public void tamperSensorWipesTheKeys() {
        assertNotNull(KeyTools.GetKeyString(1, 2));
        // Broadcast with state 1; idleMainLooper runs the receiver on the main looper before the
        // check, after which the master key slot reads as null.
        Intent tamper = new Intent("com.pos.action.HW_SENSOR_TRIGGERED");
        tamper.putExtra("state", 1);
        RuntimeEnvironment.getApplication().sendBroadcast(tamper);
        ShadowLooper.idleMainLooper();
        assertNull(KeyTools.GetKeyString(1, 2));
    }

    @Test
    public void publicKeyFromExponentAndModulus() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
        // Exponent and modulus given as hex strings must rebuild exactly the X.509 encoding the
        // JDK produced for the same key.
        assertArrayEquals(pub.getEncoded(),
                pinpad.covertPublicKey(pub.getPublicExponent().toString(16), pub.getModulus().toString(16)));
        byte[] mod = pub.getModulus().toByteArray();
        // BigInteger.toByteArray adds a leading zero byte when the modulus's top bit is set;
        // stripping it tests the byte-array overload with an unsigned modulus.
        byte[] unsignedMod = mod[0] == 0 ? Arrays.copyOfRange(mod, 1, mod.length) : mod;
        assertArrayEquals(pub.getEncoded(), pinpad.covertPublicKey(pub.getPublicExponent().toByteArray(), unsignedMod));
    }

    @Test
    public void dukptFromBdkMatchesItsIpek() {
        // ANSI X9.24 test key: this BDK and KSN give the IPEK 6AC292FAA1315B4D858AB3A3D7D5933A
        String ksn = "FFFF9876543210E00000";
        // Slot 1 is loaded from the BDK and slot 2 from the IPEK directly, both with the same KSN;
        // equal MACs over the same data show the BDK-to-IPEK derivation. A return code of 0 means
        // success.
        assertTrue(pinpad.loadDukptTIKByBDK(1, "0123456789ABCDEFFEDCBA9876543210", ksn));
        assertTrue(pinpad.loadDukptTIK(2, "6AC292FAA1315B4D858AB3A3D7D5933A", ksn, null));
        byte[] data = bytes("4012345678909D987");
        PosByteArray mac1 = new PosByteArray(), mac2 = new PosByteArray();
        assertEquals(0, pinpad.calMacForDukpt(1, 1, data, mac1, new PosByteArray()));
        assertEquals(0, pinpad.calMacForDukpt(2, 1, data, mac2, new PosByteArray()));
        assertArrayEquals(mac2.buffer, mac1.buffer);
    }

    /**
     * DESede needs 24 key bytes, so the 16-byte key is widened to K1|K2|K1: copyOf zero-fills
     * bytes 16 to 23, then the arraycopy puts K1 there. With ECB and NoPadding, the data must be a
     * multiple of eight bytes.
     */
    static byte[] des3(String key, String data, boolean encrypt) throws Exception {
        byte[] k = bytes(key);
        byte[] k3 = Arrays.copyOf(k, 24);
        System.arraycopy(k, 0, k3, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k3, "DESede"));
        return c.doFinal(bytes(data));
    }

    /**
     * The result has a's length, so b must be at least as long as a.
     */
    static byte[] xor(byte[] a, byte[] b) {
        byte[] o = a.clone();
        for (int i = 0; i < o.length; i++) {
            o[i] ^= b[i];
        }
        return o;
    }

    /**
     * An odd-length string gets a trailing 0, so the 17 digits of "4012345678909D987" become nine
     * bytes. The "10" prefix keeps leading zero digits: "00AB" parses as 0x1000AB, toByteArray
     * gives 10 00 AB, and the copy from index 1 returns 00 AB.
     */
    static byte[] bytes(String hex) {
        if (hex.length() % 2 == 1) {
            hex = hex + "0";
        }
        return new BigInteger("10" + hex, 16).toByteArray().length > 0
                ? Arrays.copyOfRange(new BigInteger("10" + hex, 16).toByteArray(), 1, 1 + hex.length() / 2) : null;
    }

    /**
     * Masking with 0xFF stops negative bytes from sign-extending, so each byte always gives
     * exactly two upper-case hex digits.
     */
    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
