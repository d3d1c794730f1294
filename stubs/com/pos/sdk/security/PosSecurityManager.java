/*
 * Stands in for the terminal's SDK (com.pos.sdk.security.PosSecurityManager): the PED. It keeps
 * the keys written into it (by type and index, plain or unwrapped under a key it holds), encrypts
 * and MACs with them (DES/3DES via javax.crypto, SM4 via Bouncy Castle), runs DUKPT, the SM2/SM3
 * functions, the key-entry store, and PIN entry. A run types the PIN with inputPin.
 */
package com.pos.sdk.security;

import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.SimCard;
import com.pos.sdk.utils.PosByteArray;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PosSecurityManager {
    public static final int PED_ERR_NO_KEY = -3;
    public static final int PED_ERR_KCV = -4;
    public static final int PED_ERR_PARAM = -1;
    public static final int PED_ERR_NO_GM = -2;
    public static final int PED_ERR_CANCEL = 65531;

    public interface EventListener {
        void onPedVerifyPin(PosSecurityManager manager, int result, byte[] rsp);

        void onPedPinBlockRet(PosSecurityManager manager, int result, byte[] pinBlock);

        void onKeyboardShow(PosSecurityManager manager, byte[] layout, int timeout);

        void onKeyboardInput(PosSecurityManager manager, int count);

        void onInfo(PosSecurityManager manager, int what, int extra);

        void onError(PosSecurityManager manager, int what, int extra);

        void onHwSelfCheckRet(PosSecurityManager manager, int item, int result);

        void onHwSensorTriggered(PosSecurityManager manager, int state, byte[] a, byte[] b);

        void onPedKeyManageRet(PosSecurityManager manager, int result);
    }

    private static final PosSecurityManager INSTANCE = new PosSecurityManager();

    private static final class Key {
        final byte[] value;
        final int alg;

        Key(byte[] value, int alg) {
            this.value = value;
            this.alg = alg;
        }
    }

    private static final class Dukpt {
        byte[] ipek;
        byte[] ksn;
    }

    private final Map<Long, Key> keys = new HashMap<>();
    private final Map<Integer, Dukpt> dukpt = new HashMap<>();
    private final Map<String, byte[]> entries = new TreeMap<>();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** What the PED was told about key writing (writeKeyResult, sysWriteKeyResult) and its key layout. */
    public final List<int[]> writeKeyResults = new ArrayList<>();
    public byte[] keyLayout;
    private int[] intervalTime = {0, 0};

    /** The PIN request waiting for the holder: 131 online, 134 offline plain, 135 offline enciphered. */
    private int pendingPin;
    private int pendingType, pendingIdx, pendingFormat;
    private byte[] pendingPan;

    public static PosSecurityManager getDefault() {
        return INSTANCE;
    }

    public void registerListener(EventListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void unregisterListener(EventListener l) {
        listeners.remove(l);
    }

    private static long slot(int type, int idx) {
        return ((long) type << 32) | (idx & 0xFFFFFFFFL);
    }

    private Key key(int type, int idx) {
        synchronized (keys) {
            return keys.get(slot(type, idx));
        }
    }

    /** A key the PED holds at this index, whatever its type (data/work keys are looked up by index). */
    private Key anyKey(int idx, int... types) {
        for (int t : types) {
            Key k = key(t, idx);
            if (k != null) {
                return k;
            }
        }
        return null;
    }

    private static byte[] checkBytes(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return new byte[0];
        }
        int n = buf[0] & 0xFF;
        if (n > 0 && n == buf.length - 1) {
            return Arrays.copyOfRange(buf, 1, buf.length);
        }
        return buf;
    }

    private static byte[] kcvOf(Key k, byte[] data) {
        return PedCrypto.ecb(k.alg, k.value, PedCrypto.pad(data, PedCrypto.blockSize(k.alg)), true);
    }

    // ---- key writing ----
    public int PedWriteKey(PedKeyInfo info, PedKcvInfo kcv) {
        if (info == null || info.keyData == null) {
            return PED_ERR_PARAM;
        }
        int len = info.keyLen > 0 && info.keyLen <= info.keyData.length ? info.keyLen : info.keyData.length;
        byte[] data = Arrays.copyOf(info.keyData, len);
        int alg = info.algorithm == PedCrypto.ALG_SM4 ? PedCrypto.ALG_SM4 : 0;
        byte[] plain;
        if (info.srcKeyType == 0) {
            plain = data;
        } else {
            Key src = key(info.srcKeyType, info.srcKeyIdx);
            if (src == null) {
                return PED_ERR_NO_KEY;
            }
            plain = PedCrypto.ecb(src.alg, src.value, PedCrypto.pad(data, PedCrypto.blockSize(src.alg)), false);
            plain = Arrays.copyOf(plain, data.length);
        }
        if (plain.length != 8 && plain.length != 16 && plain.length != 24) {
            return PED_ERR_PARAM;
        }
        Key k = new Key(plain, alg);
        if (kcv != null && kcv.checkMode == 1) {
            byte[] want = checkBytes(kcv.checkBuf);
            byte[] have = kcvOf(k, new byte[PedCrypto.blockSize(alg)]);
            if (want.length == 0 || want.length > have.length || !Arrays.equals(want, Arrays.copyOf(have, want.length))) {
                return PED_ERR_KCV;
            }
        }
        synchronized (keys) {
            keys.put(slot(info.dstKeyType, info.dstKeyIdx), k);
        }
        return 0;
    }

    /** Writes a plain key of the given type at index 0 (variable keys). */
    public int PedWriteKeyVar(int keyType, int keyIdx, byte[] data) {
        return PedWriteKey(new PedKeyInfo(0, 0, keyType, keyIdx, 0, data.length, data), null);
    }

    public int PedGetKcv(int keyType, int keyIdx, PedKcvInfo info, PosByteArray out) {
        Key k = key(keyType, keyIdx);
        if (k == null) {
            return PED_ERR_NO_KEY;
        }
        byte[] data = info == null ? new byte[0] : checkBytes(info.checkBuf);
        if (data.length == 0) {
            data = new byte[PedCrypto.blockSize(k.alg)];
        }
        out.set(kcvOf(k, data));
        return 0;
    }

    public int PedErase() {
        synchronized (keys) {
            keys.clear();
        }
        dukpt.clear();
        return 0;
    }

    public int PedSetWriteKeyResult(int what, int result) {
        writeKeyResults.add(new int[]{what, result});
        return 0;
    }

    public int SysSetWriteKeyResult(int result) {
        writeKeyResults.add(new int[]{-1, result});
        return 0;
    }

    public int PedSetIntervalTime(int a, int b) {
        intervalTime = new int[]{a, b};
        return 0;
    }

    public int SysHwSelfCheck(int item) {
        for (EventListener l : listeners) {
            l.onHwSelfCheckRet(this, item, 0);
        }
        return 0;
    }

    // ---- crypto with held keys ----
    /** Data encryption with the data key (TDK) at keyIdx: mode 0/1 ECB de/encrypt, 2/3 CBC de/encrypt. */
    public int PedCalDes(int keyIdx, int mode, byte[] in, PosByteArray out) {
        Key k = anyKey(keyIdx, 5, 6, 9);
        if (k == null || in == null) {
            return PED_ERR_NO_KEY;
        }
        if (in.length == 0 || in.length % PedCrypto.blockSize(k.alg) != 0) {
            return PED_ERR_PARAM;
        }
        out.set(PedCrypto.crypt(k.alg, k.value, mode, in, null));
        return 0;
    }

    /** Encryption with a key given in clear (mode as PedCalDes). */
    public int PedCalcDesEx(int mode, byte[] key, byte[] data, byte[] iv, PosByteArray out) {
        if (key == null || data == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            return PED_ERR_PARAM;
        }
        out.set(PedCrypto.crypt(0, key, mode, data, iv));
        return 0;
    }

    /** MAC with the MAC key (TAK) at keyIdx; modes as PedCrypto.mac. */
    public int PedGetMac(int keyIdx, int mode, byte[] data, PosByteArray out) {
        Key k = anyKey(keyIdx, 4, 5);
        if (k == null || data == null) {
            return PED_ERR_NO_KEY;
        }
        out.set(PedCrypto.mac(k.alg, k.value, mode, data));
        return 0;
    }

    public int PedGetRandom(int len, PosByteArray out) {
        byte[] r = new byte[len];
        random.nextBytes(r);
        out.set(r);
        return 0;
    }

    // ---- DUKPT ----
    /** Loads an initial key (plain when keyIdx is 0, else wrapped by the DUKPT TLK) and its KSN. */
    public int PedWriteTIK(int group, int keyIdx, int keyLen, byte[] key, byte[] ksn, PedKcvInfo kcv) {
        if (key == null || ksn == null || ksn.length != 10) {
            return PED_ERR_PARAM;
        }
        byte[] ik = Arrays.copyOf(key, keyLen > 0 && keyLen <= key.length ? keyLen : key.length);
        if (keyIdx != 0) {
            Key tlk = key(1, keyIdx);
            if (tlk == null) {
                return PED_ERR_NO_KEY;
            }
            ik = PedCrypto.ecb(tlk.alg, tlk.value, ik, false);
        }
        if (ik.length == 8) {
            ik = PedCrypto.concat(ik, ik);
        }
        if (kcv != null && kcv.checkMode == 1) {
            byte[] want = checkBytes(kcv.checkBuf);
            byte[] have = PedCrypto.ecb(0, ik, new byte[8], true);
            if (want.length == 0 || want.length > 8 || !Arrays.equals(want, Arrays.copyOf(have, want.length))) {
                return PED_ERR_KCV;
            }
        }
        Dukpt d = new Dukpt();
        d.ipek = ik;
        d.ksn = ksn.clone();
        dukpt.put(group, d);
        return 0;
    }

    /** Derives the IPEK from a clear BDK and KSN into the group, as a TIK load would. */
    public static byte[] dukptIpek(byte[] bdk, byte[] ksn) {
        return PedCrypto.ipek(bdk, ksn);
    }

    private byte[] dukptKey(int group, byte[] variant) {
        Dukpt d = dukpt.get(group);
        if (d == null) {
            return null;
        }
        return PedCrypto.xor(PedCrypto.derive(d.ipek, d.ksn), variant);
    }

    public int PedGetDukptKsn(int group, PosByteArray out) {
        Dukpt d = dukpt.get(group);
        if (d == null) {
            return PED_ERR_NO_KEY;
        }
        out.set(d.ksn);
        return 0;
    }

    public int PedDukptIncreaseKsn(int group) {
        Dukpt d = dukpt.get(group);
        if (d == null) {
            return PED_ERR_NO_KEY;
        }
        for (int i = 9; i >= 7; i--) {
            if (++d.ksn[i] != 0) {
                break;
            }
        }
        return 0;
    }

    public int PedGetMacDukpt(int group, int mode, byte[] data, PosByteArray mac, PosByteArray ksn) {
        byte[] k = dukptKey(group, PedCrypto.MAC_VARIANT);
        if (k == null || data == null) {
            return PED_ERR_NO_KEY;
        }
        mac.set(PedCrypto.mac(0, k, mode, data));
        ksn.set(dukpt.get(group).ksn);
        return 0;
    }

    /** Data encryption with the DUKPT data key: mode as PedCalDes, iv of ivLen bytes for CBC. */
    public int PedDukptDes(int group, int mode, byte[] iv, int ivLen, byte[] data, PosByteArray ksn, PosByteArray out) {
        byte[] k = dukptKey(group, PedCrypto.DATA_VARIANT);
        if (k == null || data == null) {
            return PED_ERR_NO_KEY;
        }
        byte[] dk = PedCrypto.concat(PedCrypto.ecb(0, k, Arrays.copyOf(k, 8), true),
                PedCrypto.ecb(0, k, Arrays.copyOfRange(k, 8, 16), true));
        byte[] v = iv == null ? null : Arrays.copyOf(iv, Math.min(Math.max(ivLen, 0), iv.length));
        out.set(PedCrypto.crypt(0, dk, mode, data, v));
        ksn.set(dukpt.get(group).ksn);
        return 0;
    }

    // ---- key entries (the PED's small persistent store) ----
    public int PedSetKeyEntry(String name, byte[] data) {
        if (name == null || data == null) {
            return PED_ERR_PARAM;
        }
        synchronized (entries) {
            entries.put(name, data.clone());
        }
        return 0;
    }

    public int PedGetKeyEntry(String name, PosByteArray out) {
        byte[] d;
        synchronized (entries) {
            d = entries.get(name);
        }
        if (d == null) {
            return PED_ERR_NO_KEY;
        }
        out.set(d);
        return 0;
    }

    public int PedDeleteKeyEntry(String name) {
        synchronized (entries) {
            return entries.remove(name) != null ? 0 : PED_ERR_NO_KEY;
        }
    }

    /** Names of the entries starting with prefix ("" lists all). */
    public String[] PedListKeyEntry(String prefix) {
        List<String> out = new ArrayList<>();
        synchronized (entries) {
            for (String n : entries.keySet()) {
                if (prefix == null || n.startsWith(prefix)) {
                    out.add(n);
                }
            }
        }
        return out.toArray(new String[0]);
    }

    // ---- PIN entry ----
    public int PedSetKeyLayout(byte[] layout, int mode) {
        keyLayout = layout == null ? null : layout.clone();
        return 0;
    }

    public int PedSetKeyLayoutEx(byte[] layout, int mode, boolean cancel) {
        return PedSetKeyLayout(layout, mode);
    }

    private void showKeyboard(int timeout) {
        byte[] layout = keyLayout != null ? keyLayout : "123456789\u001b0\r".getBytes();
        for (EventListener l : listeners) {
            l.onKeyboardShow(this, layout, timeout);
        }
    }

    /**
     * Online PIN: keyType 1 = the PIN key (TPK) at keyIdx, 2 = DUKPT group keyIdx; format 0 = ISO 9564
     * format 0. pan holds the 16 ASCII digits of the PAN block. The block comes with inputPin.
     */
    public int PedGetPinBlock(int keyType, int keyIdx, int format, int timeoutMs, byte[] pan, String lenLimit) {
        if (keyType == 1 ? key(3, keyIdx) == null : dukpt.get(keyIdx) == null) {
            return PED_ERR_NO_KEY;
        }
        pendingPin = 131;
        pendingType = keyType;
        pendingIdx = keyIdx;
        pendingFormat = format;
        pendingPan = pan == null ? new byte[16] : Arrays.copyOf(pan, 16);
        showKeyboard(timeoutMs);
        return 0;
    }

    public int PedVerifyPlainPin(int slot, int mode, int timeoutMs, String lenLimit) {
        pendingPin = 134;
        showKeyboard(timeoutMs);
        return 0;
    }

    public int PedVerifyCipherPin(int slot, int mode, int timeoutMs, String lenLimit, PedRsaPinKey key) {
        pendingPin = 135;
        showKeyboard(timeoutMs);
        return 0;
    }

    public int PedCancelPinBlock() {
        int p = pendingPin;
        pendingPin = 0;
        if (p != 0) {
            for (EventListener l : listeners) {
                l.onError(this, p, PED_ERR_CANCEL);
            }
        }
        return 0;
    }

    /**
     * The holder types a PIN on the pad (digits; null cancels). Online: the encrypted PIN block
     * ([8, block] for a TPK, [8, block, 10, KSN] with the KSN it was made under for DUKPT) goes to
     * onPedPinBlockRet. Offline: the PIN goes to the card in front of the reader (VERIFY) and its
     * answer ([0, SW1, SW2]) to onPedVerifyPin.
     */
    public static void inputPin(String digits) {
        INSTANCE.typed(digits);
    }

    private void typed(String digits) {
        int p = pendingPin;
        if (p == 0) {
            return;
        }
        if (digits == null) {
            PedCancelPinBlock();
            return;
        }
        pendingPin = 0;
        for (int i = 1; i <= digits.length(); i++) {
            for (EventListener l : listeners) {
                l.onKeyboardInput(this, i);
            }
        }
        if (digits.isEmpty()) {
            for (EventListener l : listeners) {
                l.onError(this, p, 2);
            }
            return;
        }
        StringBuilder f = new StringBuilder();
        f.append(p == 131 ? '0' : '2').append(Integer.toHexString(digits.length()).toUpperCase()).append(digits);
        while (f.length() < 16) {
            f.append('F');
        }
        byte[] pinField = PedCrypto.hexBytes(f.toString());
        if (p == 131) {
            byte[] panField = PedCrypto.hexBytes(new String(pendingPan).replaceAll("[^0-9A-Fa-f]", "0"));
            byte[] block = pendingFormat == 0 ? PedCrypto.xor(pinField, panField) : pinField;
            byte[] out;
            if (pendingType == 1) {
                Key k = key(3, pendingIdx);
                byte[] enc = PedCrypto.ecb(k.alg, k.value, PedCrypto.pad(block, PedCrypto.blockSize(k.alg)), true);
                out = new byte[enc.length + 1];
                out[0] = (byte) enc.length;
                System.arraycopy(enc, 0, out, 1, enc.length);
            } else {
                byte[] enc = PedCrypto.ecb(0, dukptKey(pendingIdx, PedCrypto.PIN_VARIANT), block, true);
                byte[] ksn = dukpt.get(pendingIdx).ksn;
                out = PedCrypto.concat(PedCrypto.concat(new byte[]{(byte) enc.length}, enc),
                        PedCrypto.concat(new byte[]{(byte) ksn.length}, ksn));
            }
            for (EventListener l : listeners) {
                l.onPedPinBlockRet(this, 0, out);
            }
        } else {
            byte[] sw = new byte[2];
            SimCard card = PosCardReaderManager.presentedCard();
            if (card == null) {
                sw = new byte[]{0x6F, 0x00};
            } else {
                byte[] apdu = PedCrypto.concat(new byte[]{0x00, 0x20, 0x00, (byte) 0x80, 0x08}, pinField);
                card.process(apdu, sw);
            }
            for (EventListener l : listeners) {
                l.onPedVerifyPin(this, 0, new byte[]{0, sw[0], sw[1]});
            }
        }
    }

    // ---- GM (SM2 / SM3) ----
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());

    private static ECPublicKeyParameters pub(byte[] k) {
        byte[] p = k.length == 64 ? PedCrypto.concat(new byte[]{4}, k) : k;
        return new ECPublicKeyParameters(SM2.getCurve().decodePoint(p), DOMAIN);
    }

    private static ECPrivateKeyParameters priv(byte[] k) {
        return new ECPrivateKeyParameters(new BigInteger(1, k), DOMAIN);
    }

    /** No separate GM chip answers raw commands in this terminal. */
    public int GmTransmitData(byte[] in, PosByteArray out) {
        return PED_ERR_NO_GM;
    }

    public int GmSM2Encrypt(byte[] in, byte[] pubKey, PosByteArray out) {
        try {
            SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
            e.init(true, new ParametersWithRandom(pub(pubKey), random));
            out.set(e.processBlock(in, 0, in.length));
            return 0;
        } catch (Exception ex) {
            return PED_ERR_PARAM;
        }
    }

    public int GmSM2Decrypt(byte[] in, byte[] privKey, PosByteArray out) {
        try {
            SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
            e.init(false, priv(privKey));
            out.set(e.processBlock(in, 0, in.length));
            return 0;
        } catch (Exception ex) {
            return PED_ERR_PARAM;
        }
    }

    public int GmSM2Sign(byte[] in, byte[] privKey, PosByteArray out) {
        try {
            SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
            s.init(true, new ParametersWithRandom(priv(privKey), random));
            s.update(in, 0, in.length);
            out.set(s.generateSignature());
            return 0;
        } catch (Exception ex) {
            return PED_ERR_PARAM;
        }
    }

    public int GmSM2Verify(byte[] in, byte[] pubKey, byte[] signature) {
        try {
            SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
            s.init(false, pub(pubKey));
            s.update(in, 0, in.length);
            return s.verifySignature(signature) ? 0 : PED_ERR_KCV;
        } catch (Exception ex) {
            return PED_ERR_PARAM;
        }
    }

    /** SM3(Z || M), Z from the signer's ID and public key (GM/T 0003). */
    public int GmSM2Digest(byte[] in, byte[] pubKey, byte[] signerId, PosByteArray out) {
        try {
            ECPublicKeyParameters p = pub(pubKey);
            SM3Digest d = new SM3Digest();
            int bits = signerId.length * 8;
            d.update((byte) (bits >> 8));
            d.update((byte) bits);
            d.update(signerId, 0, signerId.length);
            for (BigInteger v : new BigInteger[]{SM2.getCurve().getA().toBigInteger(), SM2.getCurve().getB().toBigInteger(),
                    SM2.getG().getAffineXCoord().toBigInteger(), SM2.getG().getAffineYCoord().toBigInteger(),
                    p.getQ().getAffineXCoord().toBigInteger(), p.getQ().getAffineYCoord().toBigInteger()}) {
                byte[] b = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(32, v);
                d.update(b, 0, b.length);
            }
            byte[] z = new byte[32];
            d.doFinal(z, 0);
            d.update(z, 0, z.length);
            d.update(in, 0, in.length);
            byte[] e = new byte[32];
            d.doFinal(e, 0);
            out.set(e);
            return 0;
        } catch (Exception ex) {
            return PED_ERR_PARAM;
        }
    }

    public int GmSM3Digest(byte[] in, PosByteArray out) {
        SM3Digest d = new SM3Digest();
        d.update(in, 0, in.length);
        byte[] e = new byte[32];
        d.doFinal(e, 0);
        out.set(e);
        return 0;
    }
}
