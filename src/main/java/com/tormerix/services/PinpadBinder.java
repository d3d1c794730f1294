/*
 * Exposes a device PIN pad to script and service callers. It covers loading a chain of keys into
 * the hardware through SpFunctions and PosSecurityManager, encryption, decryption, MACs and KCVs
 * with those keys, PIN entry, DUKPT operations, and RSA and SM2/SM3 helpers. Key values are also
 * kept in KeyTools storage by area and master-key id, and every operation replays that chain into
 * the fixed device slots 61 to 64 before use. PIN entry registers the inner PinEventListener,
 * whose callbacks set EMV kernel results and call the OnPinInputListener held in pinpad_listener,
 * so that listener must be set first.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.GlobalDef;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.PSAM;
import com.tormerix.utils.PinpadBeepManager;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosUtils;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.Cipher;
import lombok.SneakyThrows;
import android.webkit.JavascriptInterface;
import com.tormerix.define.Property;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.DES;
import com.tormerix.utils.SMS4;
import com.tormerix.utils.AppTools;
import com.tormerix.utils.MacUtil;
import com.tormerix.utils.BCDASCII;
import com.pos.sdk.security.PedKcvInfo;
import java.util.ArrayList;
import java.util.List;
import com.tormerix.utils.FileOperate;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import com.tormerix.pboc.PbocAppActivity;

/**
 * Slots 61, 62, 63 and 64 hold only what the most recent load wrote into them. Each area operation
 * therefore reloads the keys it needs instead of relying on an earlier call. Two operations on
 * different areas must not interleave between a reload and the use of the slot it filled.
 */
public class PinpadBinder extends BaseService {
    
    /**
     * Values accepted by setPinpadMode. The layout and keyboard code compares keyBoardMode with
     * the literal 0, not with these names.
     */
    public static final int MODE_FIXED = 1;
    public static final int MODE_RANDOM = 0;

    /**
     * Source codes that PinEventListener.onError compares with the literals 131, 134 and 135 to
     * decide which kernel result call to make.
     */
    public static final int ONLINE_PIN = 131;
    public static final int OFFLINE_PIN = 134;
	public static final int OFFLINE_EN_PIN = 135;

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * The platform security manager. It handles PIN verification, PIN block requests, KCV reads,
     * DUKPT calls and registration of pinEventListener.
     */
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    /**
     * The shared transaction singleton. spVersion chooses layout buffer sizes, and mCurrTran
     * supplies the card number and amount during online PIN entry.
     */
    private GlobalTransData mPosApp = GlobalTransData.getInstance();
    /**
     * One listener instance is reused for every PIN session. It is registered before each entry
     * call and unregistered by the first PIN block or error callback.
     */
    private PinEventListener pinEventListener = new PinEventListener();
    
    /**
     * Holds 1 for a fixed keyboard and 0 for a shuffled one. The constructor overwrites the
     * initial value with the stored mode, and setPinpadMode keeps the field and the stored value
     * in step.
     */
    private int keyBoardMode = MODE_RANDOM;
    /**
     * Stays null until onKeyboardShow runs in mode 0. setPinpadLayout in mode 0 reads
     * random.length from it, so a shuffled layout can only be set after the device has reported
     * its keyboard.
     */
    private byte[] randomKeys = null;

    /**
     * Device helper used for key writes, DES and SM4 blocks, MACs and KCVs. Its interval time is
     * set once in the constructor.
     */
    private SpFunctions spdev = new SpFunctions();
    /**
     * Assigned only on the path that hands PIN entry to a system pinpad service through
     * broadcasts.
     */
    private PinpadBroadcastReceiver pinpadBroadcastReceiver = null;

    /**
     * Read only by the system-service PIN path, where it is sent as the beep extra. Key presses on
     * the local path always beep through PinBeepStart.
     */
    private boolean beep = true;
    /**
     * Holds the number of entries onKeyboardShow last reported, and 0 before any keyboard has been
     * shown. setPinpadLayout uses it to choose a 96-byte or a 104-byte layout buffer.
     */
    private int SpButtonNum = 0;
    /**
     * Each PIN entry method clears it, and the first onKeyboardShow sets it. Only one keyboard
     * layout per session is therefore processed and forwarded.
     */
    private boolean ListenerLock = false;
    /**
     * Tells onPedPinBlockRet whether to unpack a length-prefixed PIN block or pass the raw result
     * through. Only inputOnlinePinDukpt sets it to true.
     */
    private boolean isDukptKey = false;
    /**
     * Listens for the hardware sensor action registered in the constructor. On a trigger it clears
     * persisted key files.
     */
    private sensorBroadcastReceiver receiver = null;
    /**
     * This field is never assigned after initialisation, so LoadKeySM4 always takes the branch
     * that passes 32 as the fifth write argument.
     */
    private boolean ifDebufSN = false;

    /**
     * Cipher transformation used by encryptByRSA and decryptByRSA. setRsaAlgPaddingMode can
     * replace it at run time, which changes every later RSA call.
     */
    private String AlgPaddingMode = "RSA/ECB/PKCS1Padding";

    /**
     * Integer division makes MAXROWS 64 / 6 = 10.
     */
    private int ONEROW = 6;
    private int MAXINDEX = 64;
    private int MAXROWS = MAXINDEX/ONEROW;

    private static final String TAG = "AIDLPinpad";
    /**
     * The PIN callbacks call this listener without a null check, and each callback swallows
     * exceptions. If it is unset, results reach the kernel but never reach the caller.
     */
    private OnPinInputListener pinpad_listener = null;



    /**
     * Reads the stored keyboard mode and creates the encrypted key file, then registers the sensor
     * receiver and prepares beep audio. A failure while creating the file is logged, and
     * construction continues.
     */
    public PinpadBinder(@NonNull Context context) {
        super();
        this.context = context;
        spdev.PedSetIntervaltime(10);
        LogUtil.si(PinpadBinder.class, "\u83b7\u53d6PinpadBinder");
        LogUtil.si(PinpadBinder.class, "Get the PinpadBinder");
        //获取键盘模式
        keyBoardMode = GlobalTransData.getInstance().getPinpadMode();
        try {
            // If this throws, the binder is still built, and later KeyTools reads and writes
            // depend on whatever state the file is in.
            KeyTools.createEncFile();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.si(PinpadBinder.class, "\u521b\u5efaEnc\u6587\u4ef6\u5931\u8d25 " + e.getMessage());
            LogUtil.si(PinpadBinder.class, "Failed to create Enc file " + e.getMessage());
        }
        // The receiver is registered on the supplied context, so sensor events are handled for as
        // long as that registration lasts.
        receiver = new sensorBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.pos.action.HW_SENSOR_TRIGGERED");
        this.context.registerReceiver(receiver, filter);
        PinpadBeepManager.getInstance().InitRadio();
    }

    public class sensorBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.si(sensorBroadcastReceiver.class, "\u8fdb\u5165sensorBroadcastReceiver");
            LogUtil.si(sensorBroadcastReceiver.class, "Enter the sensorBroadcastReceiver");
            // A missing "state" extra yields -1, so only an explicit state of 1 triggers the
            // cleanup.
            int KeyState = intent.getIntExtra("state",-1);
            if (KeyState == 1){
                try {
                    String key1_tmp = KeyTools.GetKeyString(1,0x10);
                    // Uses the stored key at index 1, type 0x10 (16), the same entry that
                    // loadSnKey saves and loadSnk reads. The write result is reported only when a
                    // serial-number key was stored.
                    if (key1_tmp != null) {
                        validateSdkVersion("2.1.26_20170608");
                        mPosSecManager.PedSetWriteKeyResult(1, 0);
                    }
                    // Runs whether or not that key existed. Any exception, including one from the
                    // version check, is printed and otherwise ignored.
                    KeyTools.deleteAllPersistFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @Method switchFixToRandomBytes
     * @ClassName PinpadBinder
     * @Description 处理键盘顺序
     * @param keys 用来接收处理后顺序的数组
     * @param src 原始顺序数组
     * @param random 随机数据
     */
    private void switchFixToRandomBytes(byte[] keys,byte[] src, byte[] random) {
        // Builds a shuffled layout from a fixed one. It copies src whole, then replaces 8-byte
        // blocks for positions 0 to 8 and 10 with the block chosen by the ASCII digit in random.
        // keys and src must hold at least 88 bytes, and the 96-byte and 104-byte layout buffers
        // both meet that.
        LogUtil.si(PinpadBinder.class, "switchFixToRandomBytes");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("random>>>").append(BCDHelper.hex2DebugHexString(random, random.length));
        LogUtil.si(PinpadBinder.class, stringBuilder.toString());
        // The full copy comes first so that position 9 and positions past 10, which the loop never
        // writes, keep their fixed-layout bytes.
        System.arraycopy(src, 0, keys, 0, src.length);
        stringBuilder.setLength(0);
        stringBuilder.append("step1>>>").append(BCDHelper.hex2DebugHexString(keys, keys.length));
        LogUtil.si(PinpadBinder.class, stringBuilder.toString());
        for (int i=0;i<random.length;i++) {
            // Position 9 is skipped, matching onKeyboardShow, which leaves index 9 of the shown
            // keyboard unchanged.
            if (i == 9) continue;
            if(i>10) break;
            int pos = 0;
            LogUtil.si(PinpadBinder.class, "i = " + i + " random[i] = " + random[i]);
            // Digit d selects source block d - 1, and digit '0' selects block 10. For example,
            // random[2] = '7' (0x37) gives pos = 6 * 8 = 48, so bytes 48 to 55 of src become bytes
            // 16 to 23 of keys. random[4] = '0' copies bytes 80 to 87.
            if ((random[i]-0x30) != 0) {
                pos = ((random[i]-0x30)-1) * 8;
            } else {
                pos = 10 * 8;
            }
            LogUtil.si(PinpadBinder.class, "pos = " + ((random[i]-0x30)-1) * 8);
            System.arraycopy(src, pos, keys, i * 8, 8);
        }
    }

    /**
     * @Method getKeyIndex
     * @ClassName PinpadBinder
     * @Description 获取索引
     * @param area 区域
     * @param keyType 密钥类型
     * @param mkid 主密钥索引
     */
    private int getKeyIndex(int area, int keyType, int mkid) {
        // Turns an area and master-key id into the single index KeyTools uses. Both are
        // range-checked first, and an unknown key type throws.
        LogUtil.si(PinpadBinder.class, "getKeyIndex");
        validateInclude(keyType,"keyType",GlobalDef.keyTypes);
        validateMinNumber(area,"area",1);
        validateMaxNumber(area,"area",60);
        validateMinNumber(mkid,"mkid",1);
        validateMaxNumber(mkid,"mkid",1000);
        // Type 1 keys are indexed by area alone. All other types use (area - 1) * 1000 + mkid, so
        // area 3 with mkid 25 gives 2025, and the largest index is 59 * 1000 + 1000 = 60000.
        int keyid = keyType == 1 ? area : (area - 1) * 1000 + mkid;
        LogUtil.si(PinpadBinder.class,"keyid:" + keyid);

        return keyid;
    }

    /**   国密
     * @Method macSM4
     * @ClassName PinpadBinder
     * @Description mac 计算工具
     * @param data 被计算mac数据源
     */
    private byte[] macSM4(String data) {
        LogUtil.si(PinpadBinder.class, "\u552f\u4e00\u6807\u8bc6\u8ba1\u7b97\u6570\u636e " + data);
        LogUtil.si(PinpadBinder.class, "Unique identification of calculated data  " + data);
        // Unlike the hex-string MAC paths, the text is converted with getBytes, so its characters
        // are MACed as raw bytes and are not packed as BCD.
        return macSM4(data.getBytes());
    }

    /**   国密
     *
     * @Method macSM4
     * @ClassName  PinpadBinder
     * @Description mac 计算工具
     * @param tM1_EDate 被计算mac数据源
     */
    private byte[] macSM4(byte[] tM1_EDate) {
        // MACs data with the serial-number key in slot 64 through encryptDataBySnKey. The input is
        // folded into one 16-byte block, turned into ASCII hex, and two encryptions are chained
        // over the two halves.
        LogUtil.si(PinpadBinder.class, "\u552f\u4e00\u6807\u8bc6\u8ba1\u7b97\u6570\u636ebytes "
                + BCDHelper.bcdToString(tM1_EDate,0,tM1_EDate.length));
        LogUtil.si(PinpadBinder.class, "The unique identification of the calculated data bytes  "
                + BCDHelper.bcdToString(tM1_EDate,0,tM1_EDate.length));
        byte[] tM1;
        byte[] tM2 = null;
        int i = 0;
        int pos = 0;
        // Rounds up to whole 16-byte blocks. 20 bytes gives 2 blocks, the second holding 4 data
        // bytes and 12 zeros. Empty input gives 0 blocks and leaves tM2 null, so the hex
        // conversion that follows fails.
        int len = (tM1_EDate.length+15)/16;
        // 按16字节分组依次异或
        for (i = 0; i < len; i++) {
            tM1 = new byte[16];
            if (i!=(len-1))
            {
                System.arraycopy(tM1_EDate, pos, tM1, 0, 16);
                pos +=16;
            }
            else
            {
                System.arraycopy(tM1_EDate, pos, tM1, 0, tM1_EDate.length-pos);
            }
            // The first block seeds tM2, and each later block is XORed into the running value.
            if(i != 0)
                tM1 = PSAM.XOR(tM2, tM1);
            tM2 = tM1;
        }
        LogUtil.si(PinpadBinder.class,"TM2--edate:" + PSAM.bytes2HexString(tM2));
        // The 16-byte XOR result becomes 32 ASCII hex characters. The first 16 characters feed the
        // first encryption, and characters 16 to 31 are XORed with its output.
        byte[] TM3 = PSAM.bytes2HexString(PSAM.subByte(tM2,0,16)).getBytes();
        LogUtil.si(PinpadBinder.class,"TM2:" + PSAM.bytes2HexString(TM3));
        String TM4_edate = PSAM.bytes2HexString(PSAM.subByte(TM3,0,16));
        LogUtil.si(PinpadBinder.class,"TM3:" + TM4_edate);
        // encryptDataBySnKey packs this 32-character hex string into 16 bytes and encrypts them
        // with slot 64, so loadSnk must have loaded that slot first.
        String TM4_das = encryptDataBySnKey(TM4_edate);
        LogUtil.si(PinpadBinder.class,"TM4--das:" + TM4_das);
        byte[] TM4 = PSAM.hexString2Bytes(TM4_das);
        LogUtil.si(PinpadBinder.class,"TM4:" + PSAM.bytes2HexString(TM4));
        // Takes the 16-byte cipher output and XORs it with the second half of the ASCII hex block.
        // The result goes through a second encryption with the same key.
        String TM5_edate = PSAM.bytes2HexString(PSAM.XOR(TM4, PSAM.subByte(TM3, 16, 32)));
        String TM5 = encryptDataBySnKey(TM5_edate);
        LogUtil.si(PinpadBinder.class,"TM5:" + TM5);
        // Returns the first 8 characters of the final hex string as ASCII bytes.
        // getEncryptedUniqueCode turns them back into an 8-character string.
        return PSAM.subByte(TM5.getBytes(), 0, 8);
    }

    /**
     *
     * @Method LoadTlkOfArea
     * @ClassName PinpadBinder
     * @Description 载入区域获取区域TLK
     * @param area 区域
     */
    private boolean LoadTlkOfArea(int area) {
        // Replays the stored type-1 key of an area into slot 61. The TMK loaders then write area
        // master keys under it.
        LogUtil.si(PinpadBinder.class,"LoadTlkOfArea [area] = " + area);
        // Area 0 is refused before validation. Any other value outside 1 to 60 throws from the
        // validators.
        if (area == 0) return false;
        validateMinNumber(area,"area",1);
        validateMaxNumber(area,"area",60);
        // A null result means no key was saved for this area, and the method returns false without
        // touching slot 61.
        String keytext = KeyTools.GetKeyString(area, 1);
        LogUtil.si(PinpadBinder.class,area + "\u533a\u57dfTLK = " + (keytext == null ? null : "***"));
        LogUtil.si(PinpadBinder.class,area + "Regional TLK = " + (keytext == null ? null : "***"));
        if (keytext != null){
            byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
            // Writes the packed key as plain data from source 0 into slot 61 with destination type
            // 2. The byte length goes in the fifth position and check mode 0 in the seventh, with
            // an unused 5-byte check buffer.
            if (LoadKey(0, 0, 2,
                    61,
                    plainKey.length,
                    plainKey, 0, new byte[5])) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**   国密
     *
     * @Method LoadTlkSM4OfArea
     * @ClassName PinpadBinder
     * @Description 载入区域获取区域TLK
     * @param area 区域
     */
    private boolean LoadTlkSM4OfArea(int area) {
        // Same replay as LoadTlkOfArea through the SM4 writer, without the early return for area
        // 0, so area 0 throws from validation here.
        LogUtil.si(PinpadBinder.class,"LoadTlkOfArea [area] = " + area);
        validateMinNumber(area,"area",1);
        validateMaxNumber(area,"area",60);
        String keytext = KeyTools.GetKeyString(area, 1);
        LogUtil.si(PinpadBinder.class,area + "\u533a\u57dfTLK = " + (keytext == null ? null : "***"));
        LogUtil.si(PinpadBinder.class,area + "Regional TLK = " + (keytext == null ? null : "***"));
        if (keytext != null){
            byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
            if (LoadKeySM4(0, 0, 2,
                    61,
                    plainKey.length,
                    plainKey, 0, new byte[5])) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     *
     * @Method LoadTmkOfArea
     * @ClassName PinpadBinder
     * @Description 载入Tmk
     * @param area 区域
     * @param mkid 主密钥索引
     */
    private boolean LoadTmkOfArea(int area, int mkid) {
        // Replays the stored master key of an area and mkid into slot 62. It recognises the three
        // formats written by the loaders: "havetlk&key&kcv", "havetlk&key", and a plain key
        // string.
        LogUtil.si(PinpadBinder.class,"LoadTmkOfArea [area] = " + area + " [mkid] = " + mkid);
        if (area == 0) return false;
        validateMinNumber(area,"area",1);
        validateMaxNumber(area,"area",60);
        validateMinNumber(mkid,"mkid",1);
        validateMaxNumber(mkid,"mkid",1000);
        // The lookup goes through getKeyIndex with type 2, so the same mkid in different areas
        // reads different entries.
        String keytext = KeyTools.GetKeyString(getKeyIndex(area,2, mkid), 2);
        LogUtil.si(PinpadBinder.class,area + "\u533a\u57dfTMK = " + (keytext == null ? null : "***"));
        LogUtil.si(PinpadBinder.class,area + "Regional TMK = " + (keytext == null ? null : "***"));
        if (keytext == null) {
            return false;
        } else if (keytext.startsWith("havetlk")) {
            LoadTlkOfArea(area);
            // For example, "havetlk&<key>&<kcv>" splits into 3 parts and "havetlk&<key>" into 2.
            // Any other count returns false with slot 62 unchanged.
            String[] tmklist = keytext.split("&");
            LogUtil.si(PinpadBinder.class,"tmklist.length = " + tmklist.length);
            LogUtil.si(PinpadBinder.class,"tmklist.toString = " + tmklist.toString());
            if (tmklist.length == 3) {
                LogUtil.si(PinpadBinder.class,"tmklist[0] = " + tmklist[0]);
                LogUtil.si(PinpadBinder.class,"tmklist[1] = ***");
                LogUtil.si(PinpadBinder.class,"tmklist[2] = ***");
                byte[] plainKey = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
                byte[] checkKey = BCDHelper.stringToBcd(tmklist[2], tmklist[2].length());
                // Sources from type 2, slot 61, so the device decrypts the stored ciphertext under
                // slot 61. Check mode 1 makes the write verify the saved KCV.
                if (LoadKey(2, 61, 2,
                        62,
                        plainKey.length,
                        plainKey, 1, checkKey)) {
                    return true;
                }
            } else if (tmklist.length == 2) {
                LogUtil.si(PinpadBinder.class,"tmklist[0] = " + tmklist[0]);
                LogUtil.si(PinpadBinder.class,"tmklist[1] = ***");
                byte[] plainKey = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
                if (LoadKey(2, 61, 2,
                        62,
                        plainKey.length,
                        plainKey, 0, new byte[5])) {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
            // A plain stored key is written from source 0, so no slot 61 is needed.
            if (LoadKey(0, 0, 2,
                    62,
                    plainKey.length,
                    plainKey, 0, new byte[5])) {
                return true;
            }
        }
        return false;
    }

    /**   国密
     *
     * @Method LoadTmkSM4OfArea
     * @ClassName PinpadBinder
     * @Description 载入Tmk
     * @param area 区域
     * @param mkid 主密钥索引
     */
    private boolean LoadTmkSM4OfArea(int area, int mkid) {
        // SM4 counterpart of LoadTmkOfArea. It parses the same formats but sends every write
        // through LoadKeySM4 and reloads slot 61 with LoadTlkSM4OfArea.
        LogUtil.si(PinpadBinder.class,"LoadTmkSM4OfArea [area] = " + area + " [mkid] = " + mkid);
        validateMinNumber(area,"area",1);
        validateMaxNumber(area,"area",60);
        validateMinNumber(mkid,"mkid",1);
        validateMaxNumber(mkid,"mkid",1000);
        String keytext = KeyTools.GetKeyString(getKeyIndex(area,2, mkid), 2);
        LogUtil.si(PinpadBinder.class,area + "\u533a\u57dfTMK = " + (keytext == null ? null : "***"));
        LogUtil.si(PinpadBinder.class,area + "Regional TMK = " + (keytext == null ? null : "***"));
        if (keytext == null) {
            return false;
        } else if (keytext.startsWith("havetlk")) {
            LoadTlkSM4OfArea(area);
            String[] tmklist = keytext.split("&");
            LogUtil.si(PinpadBinder.class,"tmklist.length = " + tmklist.length);
            LogUtil.si(PinpadBinder.class,"tmklist.toString = " + tmklist.toString());
            if (tmklist.length == 3) {
                LogUtil.si(PinpadBinder.class,"tmklist[0] = " + tmklist[0]);
                LogUtil.si(PinpadBinder.class,"tmklist[1] = ***");
                LogUtil.si(PinpadBinder.class,"tmklist[2] = ***");
                byte[] plainKey = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
                byte[] checkKey = BCDHelper.stringToBcd(tmklist[2], tmklist[2].length());
                if (LoadKeySM4(2, 61, 2,
                        62,
                        plainKey.length,
                        plainKey, 1, checkKey)) {
                    return true;
                }
            } else if (tmklist.length == 2) {
                LogUtil.si(PinpadBinder.class,"tmklist[0] = " + tmklist[0]);
                LogUtil.si(PinpadBinder.class,"tmklist[1] = ***");
                byte[] plainKey = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
                if (LoadKeySM4(2, 61, 2,
                        62,
                        plainKey.length,
                        plainKey, 0, new byte[5])) {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
            if (LoadKeySM4(0, 0, 2,
                    62,
                    plainKey.length,
                    plainKey, 0, new byte[5])) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @Method LoadTakOfArea
     * @ClassName PinpadBinder
     * @Description 载入Tak
     * @param area 区域
     * @param mkid 主密钥索引
     */
    private boolean LoadTakOfArea(int area, int mkid) throws Exception {
        // Loads the area master key into slot 62, then writes the stored type-4 key under it
        // twice. A type-5 copy goes to slot 63, which encryptDataByArea and the 0x3f MAC path use.
        // A type-4 copy goes to slot 62, which PedGetMac and the KCV readers use.
        LogUtil.si(PinpadBinder.class,"LoadTakOfArea [area] = " + area + " [mkid] = " + mkid);
        // Area 0 returns false without throwing, while a failed master-key load throws, so callers
        // see two different failures.
        if (area == 0) return false;
        if (LoadTmkOfArea(area,mkid)) {
            LogUtil.si(PinpadBinder.class, "\u8f7d\u5165TMK\u6210\u529f");
            LogUtil.si(PinpadBinder.class, "Load TMK success");
            // If no type-4 key was saved, keytext is null and the length call that follows throws
            // NullPointerException.
            String keytext = KeyTools.GetKeyString(getKeyIndex(area,4, mkid), 4);
            byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
            LogUtil.si(PinpadBinder.class,"TAK = ***");
            // The result of the slot-63 write is ignored, so a failed copy there shows up only
            // when a later operation uses slot 63.
            LoadKey(2, 62, 5,
                    63,
                    plainKey.length,
                    plainKey, 0, new byte[5]);
            boolean ret = LoadKey(2, 62, 4,
                    62,
                    plainKey.length,
                    plainKey, 0, new byte[5]);
            LogUtil.si(PinpadBinder.class,"ret = " + ret);
            if (ret) {
                return true;
            }
            return false;
        } else {
            throw new Exception("Failed to load TMK");
        }
    }

    /**   国密
     *
     * @Method LoadTakSM4OfArea
     * @ClassName PinpadBinder
     * @Description 载入Tak
     * @param area 区域
     * @param mkid 主密钥索引
     */
    private boolean LoadTakSM4OfArea(int area, int mkid) throws Exception {
        // SM4 form of LoadTakOfArea. It has no area-0 guard, so area 0 throws from validation
        // inside LoadTmkSM4OfArea.
        LogUtil.si(PinpadBinder.class,"LoadTakOfArea [area] = " + area + " [mkid] = " + mkid);
        if (LoadTmkSM4OfArea(area,mkid)) {
            LogUtil.si(PinpadBinder.class, "\u8f7d\u5165TMK\u6210\u529f");
            LogUtil.si(PinpadBinder.class, "Load TMK success");
            String keytext = KeyTools.GetKeyString(getKeyIndex(area,4, mkid), 4);
            byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
            LogUtil.si(PinpadBinder.class,"TAK = ***");
            LoadKeySM4(2, 62, 5,
                    63,
                    plainKey.length,
                    plainKey, 0, new byte[5]);
            boolean ret = LoadKeySM4(2, 62, 4,
                    62,
                    plainKey.length,
                    plainKey, 0, new byte[5]);
            LogUtil.si(PinpadBinder.class,"ret = " + ret);
            if (ret) {
                return true;
            }
            return false;
        } else {
            throw new Exception("Failed to load TMK");
        }
    }

    /**
     *
     * @Method LoadTpkOfArea
     * @ClassName PinpadBinder
     * @Description 载入Tpk
     * @param area 区域
     * @param mkid 主密钥索引
     */
    private boolean LoadTpkOfArea(int area, int mkid) {
        // Same two-write pattern as LoadTakOfArea for the stored type-3 key. The whole body sits
        // in a catch that rethrows any Throwable unchecked, so the "Failed to load TMK" exception
        // escapes without a throws clause.
        try {
            LogUtil.si(PinpadBinder.class,"LoadTpkOfArea [area] = " + area + " [mkid] = " + mkid);
            // Area 0 returns false here, and inputOnlinePinByArea then sets kernel result -13
            // before throwing.
            if (area == 0) return false;
            if (LoadTmkOfArea(area,mkid)) {
                LogUtil.si(PinpadBinder.class, "\u8f7d\u5165TMK\u6210\u529f");
                LogUtil.si(PinpadBinder.class, "Load TMK success");
                String keytext = KeyTools.GetKeyString(getKeyIndex(area,3, mkid), 3);
                byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
                LogUtil.si(PinpadBinder.class,"TPK = ***");
                LoadKey(2, 62, 5,
                        63,
                        plainKey.length,
                        plainKey, 0, new byte[5]);
                boolean ret = LoadKey(2, 62, 3,
                        62,
                        plainKey.length,
                        plainKey, 0, new byte[5]);
                LogUtil.si(PinpadBinder.class,"ret = " + ret);
                if (ret) {
                    return true;
                }
                return false;
            } else {
                // The online PIN result is set to -13 before the exception, so the EMV kernel is
                // told about the failure even if the caller swallows the exception.
                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
                throw new Exception("Failed to load TMK");
            }
        } catch (Throwable thrown) {
            // 受检异常不经声明直接重新抛出
            throw sneakyThrow(thrown);
        }
    }

	/**
	 * No area-0 guard and no kernel result on failure. Callers get the exception thrown when the
	 * master key is missing.
	 */
	private boolean LoadTpkSM4OfArea(int area, int mkid) throws Exception {
		LogUtil.si(PinpadBinder.class, "LoadTpkSM4OfArea [area] = " + area + " [mkid] = " + mkid);
		// SM4下载
		boolean ret2 = LoadTmkSM4OfArea(area, mkid);
		if (ret2) {
			LogUtil.si(PinpadBinder.class, "载入TMK成功");
			LogUtil.si(PinpadBinder.class, "Load TMK success");
		} else {
			//没有主密钥抛出异常
			throw new Exception("Failed to load TMK");
		}
		// The stored key string is hex; BCD packing halves it, so a 32-char key gives a 16-byte
		// bTPK.
		String tpk = KeyTools.GetKeyString(getKeyIndex(area, 3, mkid), 3);
		byte[] bTPK = BCDHelper.stringToBcd(tpk, tpk.length());
		LogUtil.si(PinpadBinder.class, "TPK length = " + tpk.length());

		// An extra load of the same key data into slot 63 with type 5 comes before the real load;
		// its result is ignored, and only the second call decides the return value.
		LoadKeySM4(2, 62, 5, 63,
				bTPK.length, bTPK, 0, new byte[5]);
		boolean ret = LoadKeySM4(
				2,
				62,
				3,
				62,
				bTPK.length,//keyLen
				bTPK,//pInData
				0,
				new byte[5]
		);
		LogUtil.si(PinpadBinder.class, "ret = " + ret);
		if (!ret) {
			return false;
		}
		return true;
	}

	private boolean LoadTekOfArea(int area, int mkid) throws Exception {
		LogUtil.si(PinpadBinder.class, "LoadTekOfArea [area] = " + area + " [mkid] = " + mkid);
		// Area 0 is refused here before any TMK load; the SM4 variants have no such check.
		if (area == 0) {
			return false;
		}
		// A master key that cannot be replayed throws instead of returning false, so callers that
		// expect false, such as decryptDataByArea, propagate the exception.
		boolean ret2 = LoadTmkOfArea(area, mkid);
		if (ret2) {
			LogUtil.si(PinpadBinder.class, "载入TMK成功");
			LogUtil.si(PinpadBinder.class, "Load TMK success");
		} else {
			//没有主密钥抛出异常
			throw new Exception("Failed to load TMK");
		}
		// Reads the stored type-6 key. If none was saved, the length call that follows throws
		// NullPointerException.
		String tpk = KeyTools.GetKeyString(getKeyIndex(area, 6, mkid), 6);
		byte[] bTPK = BCDHelper.stringToBcd(tpk, tpk.length());
		LogUtil.si(PinpadBinder.class, "TEK length = " + tpk.length());

		// The first LoadKey call's result is ignored, and only the type-6 load into slot 62
		// decides success.
		LoadKey(2, 62, 5, 63,
				bTPK.length, bTPK, 0, new byte[5]);
		boolean ret = LoadKey(
				2,
				62,
				6,
				62,
				bTPK.length,//keyLen
				bTPK,//pInData
				0,
				new byte[5]
		);
		LogUtil.si(PinpadBinder.class, "ret = " + ret);
		if (!ret) {
			return false;
		}
		return true;
	}

	private boolean LoadTekSM4OfArea(int area, int mkid) throws Exception {
		LogUtil.si(PinpadBinder.class, "LoadTekOfArea [area] = " + area + " [mkid] = " + mkid);
		// LoadTmkSM4OfArea validates area and mkid, so out-of-range values throw there before any
		// slot is written.
		boolean ret2 = LoadTmkSM4OfArea(area, mkid);
		if (ret2) {
			LogUtil.si(PinpadBinder.class, "载入TMK成功");
			LogUtil.si(PinpadBinder.class, "Load TMK success");
		} else {
			//没有主密钥抛出异常
			throw new Exception("Failed to load TMK");
		}
		String tpk = KeyTools.GetKeyString(getKeyIndex(area, 6, mkid), 6);
		byte[] bTPK = BCDHelper.stringToBcd(tpk, tpk.length());
		LogUtil.si(PinpadBinder.class, "TEK length = " + tpk.length());

		// The first LoadKeySM4 call's result is ignored, and only the type-6 load into slot 62
		// decides success.
		LoadKeySM4(2, 62, 5, 63,
				bTPK.length, bTPK, 0, new byte[5]);
		boolean ret = LoadKeySM4(
				2,
				62,
				6,
				62,
				bTPK.length,//keyLen
				bTPK,//pInData
				0,
				new byte[5]
		);
		LogUtil.si(PinpadBinder.class, "ret = " + ret);
		if (!ret) {
			return false;
		}
		return true;
	}
	/**
	 * 灌TLK主密钥
	 * 
	 * @param index
	 *            对应的密钥索引
	 * @param key
	 *            密钥值
	 */
	private boolean loadTlk(int index, @NonNull String key) {
		LogUtil.si(PinpadBinder.class, "loadTlk");
		// The null test runs before validateNull, so a null key returns false quietly instead of
		// going through the validator.
		if (key == null) {
			return false;
		}
		validateNull(key, "key");
		// Packs the hex text two characters per byte, so a 32-character key becomes 16 bytes. The
		// unpacked text is what is saved and uploaded.
		byte keyByte[] = BCDHelper.stringToBcd(key, key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlk索引为:" + index);
		LogUtil.si(PinpadBinder.class, "AIDLtlk index is:" + index);
		LogUtil.si(PinpadBinder.class, "AIDLtlk长度为:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlk length is:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlkbyte长度为:" + keyByte.length);
		LogUtil.si(PinpadBinder.class, "AIDLtlkbyte length is:" + keyByte.length);
		// Writes the TLK into key slot 61. A nonzero return reports write result 2 and skips
		// saving the key locally.
		int ret = spdev.PedWriteTMK(keyByte,//main key data
				61,
				keyByte.length);//masterKeyLen
		if (ret != 0) {
			LogUtil.si(PinpadBinder.class, "载入主密钥失败 " + ret);
			LogUtil.si(PinpadBinder.class, "Failed to load the main key " + ret);
			try {
				mPosSecManager.SysSetWriteKeyResult(2);
			}catch (Exception e){
			}
			return false;
		}
		// Saving locally, reporting success, recording the upload entry and broadcasting all
		// happen only after the device write succeeds, in that order.
		KeyTools.SaveKey(index, 1, key);
		try {
			mPosSecManager.SysSetWriteKeyResult(0);
		}catch (Exception e){
		}
		// Records the key for backup upload. The second argument is 1 here and 2 in the master-key
		// loaders, matching the storage type each one saves. The last argument is 1 on this path
		// and 2 on the SM4 paths.
		KeyTools.SaveUploadKeyFile(
				3,
				1,
				index,
				0,
				key,
				1);
		// sTlk runs last, so receivers are only notified after the key has been written to the
		// device, saved locally and recorded for upload.
		sTlk();
		return true;
	}

	/**
	 * 灌TLK主密钥（SM4）
	 *
	 * @param index
	 *            对应的密钥索引
	 * @param key
	 *            密钥值
	 */
	private boolean loadTlkSM4(int index, @NonNull String key) {
		// SM4 form of loadTlk. The caller loadProtectKeySM4ByArea has already required 32 hex
		// characters, so keyByte is 16 bytes.
		LogUtil.si(PinpadBinder.class, "loadTlkSM4");
		if (key == null) {
			return false;
		}
		validateNull(key, "key");
		byte keyByte[] = BCDHelper.stringToBcd(key, key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlk索引为:" + index);
		LogUtil.si(PinpadBinder.class, "AIDLtlk index is:" + index);
		LogUtil.si(PinpadBinder.class, "AIDLtlk长度为:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlk length is:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlkbyte长度为:" + keyByte.length);
		LogUtil.si(PinpadBinder.class, "AIDLtlkbyte length is:" + keyByte.length);
		// Same sequence as loadTlk, but uses the SM4 write into slot 61 and records type 2 for
		// upload.
		int ret = spdev.PedWriteTMKSM4(keyByte,//main key data
				61,
				keyByte.length);//masterKeyLen
		if (ret != 0) {
			LogUtil.si(PinpadBinder.class, "载入主密钥失败 " + ret);
			LogUtil.si(PinpadBinder.class, "Failed to load the main key " + ret);
			try {
				mPosSecManager.SysSetWriteKeyResult(2);
			}catch (Exception e){
			}
			return false;
		}
		KeyTools.SaveKey(index, 1, key);
		try {
			mPosSecManager.SysSetWriteKeyResult(0);
		}catch (Exception e){
		}
		KeyTools.SaveUploadKeyFile(
				3,
				1,
				index,
				0,
				key,
				2);
		sTlk();
		return true;
	}

	/**
	 * Broadcasts the backup-upload action. Despite the name, loadMainKeyByArea and
	 * loadMainKeySM4ByArea also send it after saving a plain master key.
	 */
	private void sTlk() {
		LogUtil.si(PinpadBinder.class, "sTlk");
		Intent intent = new Intent("com.pos.action.instrance.backup.upload.tlk");
		// Notifies receivers of the backup-upload action that a new TLK was written; it is only
		// sent after a successful load.
		context.sendBroadcast(intent);
	}

	/**
	 * 进行序列号密钥的灌装
	 */
	private boolean loadSnk(){
		LogUtil.si(PinpadBinder.class, "loadSnk");
		// The serial number key is read from stored key slot 1, type 16, and loaded by SM4 into
		// slot 64 with type 6.
		String key = KeyTools.GetKeyString(1, 16);
		// Throws through the validator if loadSnKey has never saved the serial-number key.
		// getEncryptedUniqueCode lets that exception reach its caller.
		validateNull(key, "key");
		byte keyByte[] = BCDHelper.stringToBcd(key, key.length());
		LogUtil.si(PinpadBinder.class, "AIDLsnk长度为:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLsnk length is:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLsnkbyte长度为:" + keyByte.length);
		LogUtil.si(PinpadBinder.class, "AIDLsnkbyte length is:" + keyByte.length);
			// The stored key is written as plain data from source 0 with check mode 0 and an
			// unused 5-byte check buffer, just as loadSnKey first wrote it.
			boolean ret = LoadKeySM4(
					0x00,
					0x00,
					6,
					64,
					keyByte.length,//keyLen
					keyByte,//pbEncKeyVal
					0x00,
					new byte[5]
			);
			if(ret){
				LogUtil.si(PinpadBinder.class, "序列号密钥载入成功！");
				LogUtil.si(PinpadBinder.class, "Serial number key loaded successfully!");
				/**设置写密钥的结果**/
				try {
					// The write result is reported only if the SDK version check passes; any
					// exception here is swallowed and the load still counts as successful.
					validateSdkVersion("2.1.26_20170608");
					mPosSecManager.PedSetWriteKeyResult(0x01,0);
				}catch (Exception e){}
		}else{
			LogUtil.se(PinpadBinder.class, "序列号密钥载入失败！");
			LogUtil.se(PinpadBinder.class, "Serial number key load failed!");
			return false;
		}
		return true;
	}

	@SneakyThrows
	private byte[] DukptBDK2IPEK(@NonNull byte[] bdk, @NonNull byte[] ksn)
	{
		byte[] mkey = BCDHelper.StrToBCD("C0C0C0C000000000C0C0C0C000000000");
		byte[] akey = BCDHelper.StrToBCD("FFFFFFFFFFFFFFE0");
		byte[] iv= BCDHelper.StrToBCD("0000000000000000");
		byte[] outData;
		// Separate holders keep the two device results apart, because the halves are copied out
		// only after both calls succeed.
		PosByteArray posOutData1=new PosByteArray();
		PosByteArray posOutData2=new PosByteArray();
		int ret;

		// The IPEK is always 16 bytes, even when the BDK is 8 bytes long.
		outData = new byte[16];
		byte[] tempKsn;
		byte[] tempBdk;

		// The KSN needs at least 8 bytes because the first 8 are masked; the BDK must be 8 or 16
		// bytes, otherwise an exception is thrown through @SneakyThrows.
		if (ksn.length >= 8) {
			if (bdk.length == 8 || bdk.length == 16)	// Single | Double length key

			{
				tempKsn = new byte[16];
				for (int i = 0; i < 8; ++i) {
					// ANDs the first 8 KSN bytes with the mask FF..E0, clearing the low 5 bits of
					// the last byte; bytes 8..15 of tempKsn stay zero.
					tempKsn[i] = (byte) (akey[i] & ksn[i]);
				}

				LogUtil.si(PinpadBinder.class, "tempKsn:"+BCDHelper.bcdToString(tempKsn,0,tempKsn.length));

				tempBdk = new byte[16];
				for (int i = 0; i < bdk.length; ++i) {
					// XORs the BDK with the C0C0C0C0 variant mask so the second derivation uses a
					// different key; for an 8-byte BDK, bytes 8..15 of tempBdk stay zero.
					tempBdk[i] = (byte) (bdk[i] ^ mkey[i]);
				}

				LogUtil.si(PinpadBinder.class, "tempBdk length:"+tempBdk.length);

				// The left IPEK half comes from the plain BDK, and the right half below from the
				// masked BDK; both use the same masked KSN and a zero IV.
				ret = mPosSecManager.PedCalcDesEx(3,
						bdk, tempKsn, iv,posOutData1);
				// Any nonzero device result returns null at once. loadDukptTIKByBDK then returns
				// false without writing a key.
				LogUtil.si(PinpadBinder.class, "ret:"+ret);
				if (ret!=0)
				{
					return null;
				}
				LogUtil.si(PinpadBinder.class, "ipek1 length:"+posOutData1.len);

				ret = mPosSecManager.PedCalcDesEx(3,
						tempBdk, tempKsn, iv,posOutData2);
				LogUtil.si(PinpadBinder.class, "ret:"+ret);
				if (ret!=0)
				{
					return null;
				}
				LogUtil.si(PinpadBinder.class, "ipek2 length:"+posOutData2.len);

			}
			else {
				throw new Exception("tikvalue length error，must be 8 or 16");
			}

		}
		else {
			throw new Exception("ksn length error，must > 8");
		}

		// Joins the first 8 bytes of each result into a 16-byte IPEK, left half then right.
		// Returns null if either output is shorter than 8 bytes.
		if (posOutData2.len>=8 && posOutData1.len>=8)
		{
			System.arraycopy(posOutData1.buffer,0,outData,0,8);
			System.arraycopy(posOutData2.buffer,0,outData,8,8);
			LogUtil.si(PinpadBinder.class, "outData length:"+outData.length);
		}
		else
		{
			return null;
		}

		return outData;
	}

	/**
	 * Turns the bytes stored under RSA type 17 into a PublicKey. GenerateRsaKeyPair stores
	 * getEncoded() output, which for an RSA public key is the X.509 form this spec reads.
	 */
	private PublicKey getPublicKey(@NonNull byte[] key)
	{
		// Expects an X.509 SubjectPublicKeyInfo encoding; a bad spec or a missing RSA provider
		// returns null.
		X509EncodedKeySpec x509pub = new X509EncodedKeySpec(key);
		KeyFactory pubKeyFac = null;
		try
		{
			pubKeyFac = KeyFactory.getInstance("RSA");
			return pubKeyFac.generatePublic(x509pub);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeySpecException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the bytes stored under RSA type 18, which GenerateRsaKeyPair saves in PKCS#8 form.
	 */
	private PrivateKey getPrivateKey(@NonNull byte[] key)
	{
		// Expects PKCS#8 encoding; a failure returns null instead of throwing.
		PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(key);

		KeyFactory keyFac = null;
		try
		{
			keyFac = KeyFactory.getInstance("RSA");
			return keyFac.generatePrivate(pkcs8);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeySpecException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Encrypts with whichever key it is given, so the same method serves both public-key and
	 * private-key encryption. The transformation comes from AlgPaddingMode when the call runs.
	 */
	private byte[] encryptByRSA(@NonNull Key key, @NonNull byte[] plainBytes)
	{
		byte[] encryptBytes = null;
		// A null key arrives here when getPublicKey or getPrivateKey failed. It is only logged,
		// and null is returned.
		if (null != key && null != plainBytes)
		{
			try
			{
				Cipher cipher = Cipher.getInstance(AlgPaddingMode);
				cipher.init(Cipher.ENCRYPT_MODE, key);
				// With PKCS#1 v1.5 padding, the plaintext must be at least 11 bytes shorter than
				// the modulus. On any error the exception is printed and null is returned.
				encryptBytes = cipher.doFinal(plainBytes, 0, plainBytes.length);

				LogUtil.si(PinpadBinder.class,
						"encryptByRSA:plainBytes length: " + plainBytes.length
						+ "\n encryptByRSA: encryptBytes: " + PosUtils.bytesToHexString(encryptBytes));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			LogUtil.se(PinpadBinder.class, "encryptByRSA:: invalid parameters!");
		}
		return encryptBytes;
	}

	/**
	 * Mirror of encryptByRSA in DECRYPT_MODE, using the same AlgPaddingMode. Data encrypted under
	 * one padding setting must be decrypted under the same setting.
	 */
	private byte[] decryptByRSA(@NonNull Key key, @NonNull byte[] encryptBytes)
	{
		byte[] plainBytes = null;
		if (null != key && null != encryptBytes)
		{
			try
			{
				Cipher cipher = Cipher.getInstance(AlgPaddingMode);
				cipher.init(Cipher.DECRYPT_MODE, key);
				// Returns null when decryption or padding checks fail.
				plainBytes = cipher.doFinal(encryptBytes, 0, encryptBytes.length);

				LogUtil.si(PinpadBinder.class,
						"decryptByRSA: encryptBytes: " + PosUtils.bytesToHexString(encryptBytes)
						+ "\n decryptByRSA: plainBytes length: " + (plainBytes == null ? 0 : plainBytes.length));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			LogUtil.se(PinpadBinder.class, "encryptByRSA:: invalid parameters!");
		}
		return plainBytes;
	}

	/**
	 * 计算MAC
	 *
	 */
	private byte[] mac(@NonNull String data,int index) throws Exception {
		// An odd-length hex string gets a trailing '0' so BCD packing yields whole bytes; "ABC"
		// becomes "ABC0", giving 2 bytes.
		if(data.length()%2!=0){
			LogUtil.si(PinpadBinder.class,"传入计算mac的数据长度为 "+data.length()+"非整数，需要补齐");
			LogUtil.si(PinpadBinder.class,"The data length of the incoming calculation of MAC is "+data.length()+"noninteger，need to be complemented");
			data+='0';
		}
		return mac(BCDHelper.stringToBcd(data, data.length()),index);
	}

	/**
	 * MACs BCD data with the key at the given index. The data is folded into one 8-byte XOR block,
	 * its ASCII hex is split into two 8-character halves, and two encryptions are chained.
	 * calcMACByArea calls it with index 0x3f, which LoadTakOfArea has just filled.
	 */
	private byte[] mac(@NonNull byte[] data,int index) throws Exception {
		// Splits data into 8-byte blocks, zero-padding the last, and XORs them together; e.g. 20
		// bytes gives num = (20+7)/8 = 3 blocks, the last holding 4 data bytes and 4 zeros. Empty
		// data gives num = 0, leaving tmNum null, so the next step fails.
		int num = (data.length+7)/8;
		//分成8字节的tm[num]，最后一个tm可能会小于8字节，逐块异或
		byte[] tmNum = null;
		// Every block is 8 bytes, so tmNum is always 8 bytes long after the loop, and the later
		// offset tmNum.length - 8 is 0.
		for (int i = 0; i < num; i++) {
			byte[]	tm = new byte[8];
			if(i!=num-1){
				System.arraycopy(data,i*8,tm,0,8);
			}else{
				System.arraycopy(data,i*8,tm,0,data.length-i*8);
			}
			if (i == 0) {
				tmNum = tm;
			}else{
				tmNum = PSAM.XOR(tmNum,tm);
			}
		}
		String TM2 = "TM2--edate:"+PSAM.bytes2HexString(tmNum);
		LogUtil.si(PinpadBinder.class, TM2);
		//TM2的最后8个字节转成十六进制字符串后的字节
		byte[] b =  PSAM.bytes2HexString(PSAM.subByte(tmNum ,tmNum.length - 8, tmNum.length)).getBytes();

		// b holds the 16 ASCII characters of the 8-byte XOR block. Its first 8 characters are
		// encrypted first, and its last 8 are XORed with that result.
		String TM3 = "TM2:"+PSAM.bytes2HexString(b);
		LogUtil.si(PinpadBinder.class, TM3);
		//TM3只取前8个字节 转成String
		String TM4 = PSAM.bytes2HexString(PSAM.subByte(b, 0, 8));

		// TM4 is the hex of 8 ASCII characters, i.e. 16 hex digits, so encryptDataByindex encrypts
		// exactly 8 bytes.
		String TM5 = "TM3:"+TM4;
		LogUtil.si(PinpadBinder.class, TM5);
		//TM3加密
		String TM6 = "encryptDataByindex:[index] = " + index + " [data] = " + TM4;
		LogUtil.si(PinpadBinder.class, TM6);
		// Any exception from the device path propagates, and calcMACByArea turns it into a null
		// result.
		String TM7 = encryptDataByindex(index, TM4);

		String TM8 = "TM4--das:"+TM7;
		LogUtil.si(PinpadBinder.class, TM8);
		// The hex result is unpacked back to 8 bytes so it can be XORed byte for byte with the
		// second half of b.
		byte[] tmpTM7 = PSAM.hexString2Bytes(TM7);
		String TM9 =  "TM4:"+PSAM.bytes2HexString(tmpTM7);
		LogUtil.si(PinpadBinder.class, TM9);
		//TM4和b的后8个字节异或
		byte[] tmpB2b = PSAM.XOR( tmpTM7,
				PSAM.subByte(b, 8, 16));

		//异或结果再加密
		String mac = encryptDataByindex(index, PSAM.bytes2HexString(tmpB2b));
		// The second encryption result is also hex text. Only its first 8 characters are kept.
		String TMA =  "TM5:"+mac;
		LogUtil.si(PinpadBinder.class, TMA);
		// The result is the first 8 characters of the hex string from encryptDataByindex, as ASCII
		// bytes, not 8 raw cipher bytes.
		byte[] mac_left =  PSAM.subByte(mac.getBytes(), 0, 8);

		return mac_left;
	}

	/**
	 * 计算MACSM4
	 *
	 */
	private byte[] macSM4(@NonNull String data, int index) throws Exception {
		// Same padding rule as mac(String, int): an odd-length hex string gets a trailing '0'
		// before BCD packing.
		if (data.length()%2!=0){
			LogUtil.si(PinpadBinder.class,"传入计算macSM4的数据长度为 "+data.length()+"非整数，需要补齐");
			LogUtil.si(PinpadBinder.class,"The data length of the incoming calculation of macSM4 is "+data.length()+"noninteger，need to be complemented");
			data += '0';
		}
		return macSM4(BCDHelper.stringToBcd(data,data.length()),index);
	}

	/**
	 * 用指定索引的密钥加密数据
	 *
	 * @param dataBuf
	 *            输入字符串
	 *
	 * @return 加密后的字符串
	 * */

	private String encryptDataByindex(int keyIndex, @NonNull final String dataBuf) throws Exception {
		// Encrypts hex text with the device key at keyIndex and returns hex text. A null input
		// throws before any device call.
		if (dataBuf == null)
			throw new Exception("Data should not be null");

		byte[] das;
		{// 加密数据(输入字符串)
			// This allocation is immediately replaced by the packed result, so the buffer size
			// comes from stringToBcd.
			byte[] bcdData = new byte[dataBuf.length() / 2 + dataBuf.length() % 2];
			bcdData = BCDHelper.stringToBcd(dataBuf, dataBuf.length());
			LogUtil.si(PinpadBinder.class,
					"bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length));
			// The output buffer matches the input length, because the block call writes the same
			// number of bytes it reads.
			das = new byte[bcdData.length];

			// Mode 1 is the mode every encrypt path in this class passes, while the decrypt paths
			// pass 0 or 2. The device return code is not checked, so the hex of das is returned
			// either way.
			spdev.PedDes(keyIndex, bcdData.length, bcdData, das, 1);

			LogUtil.si(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(das, das.length));
			LogUtil.si(PinpadBinder.class, "Encrypted data:" + BCDHelper.hex2DebugHexString(das, das.length));

		}
		return BCDHelper.bcdToString(das, 0, das.length);
	}
	/**
	 * Same two-stage fold as macSM4(byte[]), but both encryptions use the key at the given index
	 * through encryptDataByindex instead of the serial-number slot. The parameter named keyType is
	 * used as that index, and calcMACSM4ByArea passes 0x3f.
	 */
	private byte[] macSM4(@NonNull byte[] data, int keyType)throws Exception{
		byte[] tm1=null;
		LogUtil.si(PinpadBinder.class,"唯一标识计算数据bytes "+ BCDHelper.bcdToString(data, 0, data.length));
		LogUtil.si(PinpadBinder.class,"The unique identification of the calculated data bytes  "+BCDHelper.bcdToString(data, 0, data.length));
		int len=data.length;
		// Rounds up to 16-byte blocks. For example, 33 bytes gives m = 3, and the last block holds
		// 1 data byte and 15 zeros.
		int m=(len+15)/16;
		int tm0Len=0;
		for(int i=0;i<m;i++){
			byte[] arrayTembuffer=new byte[16];
			if(i != m-1){
				System.arraycopy(data, tm0Len, arrayTembuffer, 0, 16);
				tm0Len += 16;
			}else{
				System.arraycopy(data, tm0Len, arrayTembuffer, 0, data.length-tm0Len);
			}
			if(i==0){
				tm1 = arrayTembuffer;
			}else{
				tm1 = PSAM.XOR(tm1, arrayTembuffer);
			}
		}
		LogUtil.si(PinpadBinder.class, "TM2--edate:"+PSAM.bytes2HexString(tm1));
		// The 16-byte XOR result becomes 32 ASCII hex characters. The first 16 are encrypted, and
		// characters 16 to 31 are XORed with that output.
		byte[] tm2 = PSAM.bytes2HexString(PSAM.subByte(tm1, 0, 16)).getBytes();
		LogUtil.si(PinpadBinder.class, "TM2:"+PSAM.bytes2HexString(tm2));
		String tm3 = PSAM.bytes2HexString(PSAM.subByte(tm2, 0, 16));
		LogUtil.si(PinpadBinder.class, "TM3:"+tm3);
		
		String TM4das=PinpadBinder.this.encryptDataByindex(keyType, tm3);
		LogUtil.si(PinpadBinder.class, "TM4--das:"+TM4das);
		byte[] tm4 = PSAM.hexString2Bytes(TM4das);
		LogUtil.si(PinpadBinder.class, "TM4:"+PSAM.bytes2HexString(tm4));
		byte[] tm5 = PSAM.XOR(tm4, PSAM.subByte(tm2, 16, 32));
		TM4das=PinpadBinder.this.encryptDataByindex(keyType, PSAM.bytes2HexString(tm5));
		LogUtil.si(PinpadBinder.class, "TM5:"+TM4das);
		
		// Returns the first 8 characters of the final hex string as ASCII bytes, matching the
		// shape of mac().
		return PSAM.subByte(TM4das.getBytes(), 0, 8);
	}
	@JavascriptInterface
	public void PinBeepStart() {
		PinpadBeepManager.getInstance().beep();
	}

	/**
	 * 改变当前键盘模式
	 * @param mode 要改变的键盘状态   必须是0或1  ; 0--乱序模式  1--固定模式  default-1
	 * 
	 */
	@JavascriptInterface
	public void setPinpadMode(int mode) throws Exception {
		// Only 0 (shuffled) and 1 (fixed) are accepted. The value is stored in GlobalTransData so
		// a new binder starts in the same mode, and it is also copied to the field this instance
		// reads.
		if (mode != 0 && mode != 1) {
			throw new Exception("The pinpad mode went wrong");
		}
		GlobalTransData.getInstance().setPinpadMode(mode);
		PinpadBinder.this.keyBoardMode = mode;
	}

	/**
	 * 注册验证密码的事件监听
	 * 
	 * @param listener
	 *            事件监听入口
	 */
	@JavascriptInterface
	public void setOnPinInputListener(@NonNull OnPinInputListener listener) throws Exception {
		// Both branches assign the new listener, so a later call always replaces the earlier one.
		// A null listener throws and keeps the previous one.
		LogUtil.si(PinpadBinder.class, "setOnPinInputListener---0");
		if (listener != null) {
			if (pinpad_listener == null) {
				LogUtil.si(PinpadBinder.class, "pinpad_listener为空");
				LogUtil.si(PinpadBinder.class,"Pinpad_listener is empty");
				pinpad_listener = listener;
			} else {
				LogUtil.si(PinpadBinder.class, "pinpad_listener不为空");
				LogUtil.si(PinpadBinder.class, "Pinpad_listener isn't empty");
				pinpad_listener = listener;
			}
		} else {
			throw new Exception("The OnPinInputListener cannot be null");
		}
	}

	/**
	 * Starts an offline PIN check on the device. The result arrives later through
	 * PinEventListener.onPedVerifyPin or onError.
	 */
	@JavascriptInterface
	public void inputOfflinePin(@NonNull byte[] pan, int timeOut) {

		// Registration comes before the verify call so the first device event cannot be missed.
		mPosSecManager.registerListener(pinEventListener);

		// Resets the session flags. Without this, onKeyboardShow would ignore the new keyboard,
		// and onPedPinBlockRet might treat the result as DUKPT data.
		ListenerLock = false;
		isDukptKey=false;
		String plainPin = "";

		int i;
		// The bytes are joined as decimal numbers separated by commas. For example, {4, 6, 12}
		// becomes "4,6,12". The log labels this string as the length setting, and it is passed
		// where the verify calls expect it.
		for (i = 0; i < pan.length; i++) {
			plainPin += pan[i];
			if (i < pan.length - 1) {
				plainPin += ',';
			}
		}
		LogUtil.si(PinpadBinder.class, "设置长度为 " + plainPin);
		LogUtil.si(PinpadBinder.class, "Set length to  " + plainPin);

		LogUtil.si(PinpadBinder.class, "卡槽为 1");
		LogUtil.si(PinpadBinder.class, "The slot for 1");

		int iRet;
		LogUtil.si(PinpadBinder.class, "timeout " + timeOut);
		// A negative timeout means 5 * 60 * 1000 = 300000 ms. getPinVerifyType() == 1 picks the
		// cipher verify call, which also needs GlobalTransData.pinKey.
		if (timeOut < 0) {
			if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
				iRet = mPosSecManager.PedVerifyCipherPin(0, 0, 5 * 60 * 1000, plainPin,
						GlobalTransData.getInstance().pinKey);
			} else {
				iRet = mPosSecManager.PedVerifyPlainPin(0, 0, 5 * 60 * 1000, plainPin);
			}
		} else {
			// 不大于1000的超时按秒计算
			if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
				// Values up to 1000 are scaled by 1000, so 30 becomes 30000 ms and 1000 becomes
				// 1000000 ms. Values above 1000 pass through unchanged, so 1500 stays 1500 ms.
				iRet = mPosSecManager.PedVerifyCipherPin(0, 0,
						(timeOut > 1000 ? timeOut : timeOut * 1000), plainPin,
						GlobalTransData.getInstance().pinKey);
			} else {
				iRet = mPosSecManager.PedVerifyPlainPin(0, 0, (timeOut > 1000 ? timeOut : timeOut * 1000), plainPin);
			}
		}
		// The return code is only logged. The caller learns the outcome from the listener
		// callbacks.
		LogUtil.si(PinpadBinder.class, "PedVerifyPlainPin iRet = " + iRet);

	}

	@JavascriptInterface
	public boolean format() {
		// Erases the device keys first. The steps that follow clean up local state whatever the
		// erase returned.
		int iRet = spdev.PedErase();
		// The stored serial-number key is read from KeyTools, not from the device, so it still
		// exists at this point. It is deleted only by deleteAllPersistFiles in the next step.
		if (KeyTools.GetKeyString(1, 16) != null) {
			try {
				validateSdkVersion("2.1.26_20170608");
				mPosSecManager.PedSetWriteKeyResult(1, 0);
			} catch (Exception e) {
			}
		}
		// Deletes every persisted key file, including area keys, owner lists and RSA entries, even
		// when the erase failed. Exceptions are swallowed.
		try {
			KeyTools.deleteAllPersistFiles();
		} catch (Exception e) {
		}
		// The result reflects only the device erase. A failure to delete local files does not
		// change it.
		if (iRet == 0) {
			LogUtil.si(PinpadBinder.class, "format() sucess");

			return true;
		}
		return false;
	}
	/**设置键盘布局包括取消按钮
	 *
	 * @param dataBuf
	 *            需要更改的键盘位置   长度必须是96或者104个字节，
	 * */
	public void setPinpadLayout(@NonNull byte[] dataBuf) {

		// Cancel key handling defaults to off. A 96-byte layout also forces it off in the
		// two-argument form.
		setPinpadLayout(dataBuf, false);
	}
	/**
	 *设置键盘布局包括取消按钮
	 * @param dataBuf
	 *            需要更改的键盘位置 @param cancleMode
	 *            =false不使用取消键，或=true使用取消键
	 * */
	@JavascriptInterface
	public void setPinpadLayout(@NonNull byte[] dataBuf,  boolean cancleMode) {
		// Sends a key layout to the device. Each key takes 8 bytes, so 96 bytes describe 12 keys
		// and 104 bytes describe 13, the extra key being the cancel key.
		try {
			byte[] dataBuffer;
			int iRet = -1;

			// SpButtonNum is 0 until a keyboard has been shown, so the SP version decides the
			// buffer size. Afterwards the reported key count decides it: 12 keys need 96 bytes and
			// 13 keys allow 104.
			if (SpButtonNum == 0) {
				if (AppUtil.ifSpVersionDown356(mPosApp.spVersion)) {
					dataBuffer = new byte[96];
					if (dataBuf.length != 96) {
						throw new Exception("SetPinpadLayout error of key-value length");
					}
				} else {
					dataBuffer = new byte[104];
					if (dataBuf.length != 104 && dataBuf.length != 96) {
						throw new Exception("SetPinpadLayout error of key-value length");
					}
				}

			} else if (SpButtonNum == 12) {
				// A 12-key keyboard accepts only a 96-byte layout.
				dataBuffer = new byte[96];
				if (dataBuf.length != 96) {
					throw new Exception("SetPinpadLayout error of key-value length");
				}
			} else if (SpButtonNum == 13) {
				// A 13-key keyboard accepts 96 or 104 bytes. A 96-byte input fills the first 96
				// bytes and leaves the last 8 bytes of the 104-byte buffer zero.
				dataBuffer = new byte[104];
				if (dataBuf.length != 104 && dataBuf.length != 96) {
					throw new Exception("SetPinpadLayout error of key-value length");
				}
			} else if (AppUtil.ifSpVersionDown356(mPosApp.spVersion)) {
				dataBuffer = new byte[96];
				if (dataBuf.length != 96) {
					throw new Exception("SetPinpadLayout error of key-value length");
				}
			} else {
				dataBuffer = new byte[104];
				if (dataBuf.length != 104 && dataBuf.length != 96) {
					throw new Exception("SetPinpadLayout error of key-value length");
				}
			}
			LogUtil.si(PinpadBinder.class, "layout.length:" + dataBuf.length);
			// Without the 13th key's 8 bytes there is no cancel key to place, so cancelMode is
			// forced off.
			if (dataBuf.length == 96) {
				cancleMode = false;
			}
			LogUtil.si(PinpadBinder.class, "cancleMode:" + cancleMode);
			LogUtil.si(PinpadBinder.class, "ifSupportPinPadCancleMode():"
					+ Property.getInstance().ifSupportPinPadCancleMode());
			System.arraycopy(dataBuf, 0, dataBuffer, 0, dataBuf.length);
			// 键盘模式
			if (keyBoardMode == 0) {
				// The shuffled copy has the same size as the buffer sent to the device.
				byte[] randomBuffer = new byte[dataBuffer.length];
				// randomKeys must already hold the device's shuffled order from onKeyboardShow.
				// Otherwise this call fails on a null array and the failure is rethrown.
				switchFixToRandomBytes(randomBuffer,dataBuffer, randomKeys);
				LogUtil.si(PinpadBinder.class,"inputOnlinePin:转换完成的乱序按键位置为 = "+BCDHelper.hex2DebugHexString(randomBuffer, randomBuffer.length));
				LogUtil.si(PinpadBinder.class,"InputOnlinePin: the switch completes the chaotic sequence key position = "+BCDHelper.hex2DebugHexString(randomBuffer, randomBuffer.length));
				// Devices that support the cancel mode get the extended call with cancelMode.
				// Others get the plain call, and cancelMode is dropped.
				if (Property.getInstance().ifSupportPinPadCancleMode()) {
					iRet = mPosSecManager.PedSetKeyLayoutEx(randomBuffer, 0,cancleMode);
				} else {
					iRet = mPosSecManager.PedSetKeyLayout(randomBuffer, 0);
				}
			} else {
				if (Property.getInstance().ifSupportPinPadCancleMode()) {
					iRet = mPosSecManager.PedSetKeyLayoutEx(dataBuffer, 0,cancleMode);
				} else {
					iRet = mPosSecManager.PedSetKeyLayout(dataBuffer, 0);
				}
			}
			// The device return code is only logged. A rejected layout does not throw.
			LogUtil.si(PinpadBinder.class, "inputOnlinePin:PedSetKeyLayout iret = " + iRet);
		} catch (Throwable thrown) {
			// Wraps every failure, including the length checks, into an unchecked rethrow, so the
			// method has no throws clause.
			throw rethrow$(thrown);
		}
	}

	/**
	 *
	 * 产生随机数
	 *
	 * @param uiLength
	 *            产生长度的位数
	 * @return 产生的随机数
	 */
	@JavascriptInterface
	public String getRandom(int uiLength) {
		// Asks the device for uiLength random bytes and returns them as hex text, so 8 bytes give
		// 16 hex characters. The log prints the whole buffer, but the result covers only the first
		// uiLength bytes.
		PosByteArray random_u = spdev.getRandom(uiLength);
		LogUtil.si(PinpadBinder.class, "获取随机数byte为："+ BCDHelper.bcdToString(random_u.buffer, 0, random_u.buffer.length));
		LogUtil.si(PinpadBinder.class, "Get the random number byte is："+ BCDHelper.bcdToString(random_u.buffer, 0, random_u.buffer.length));
		return BCDHelper.bcdToString(random_u.buffer, 0, uiLength);

	}

	/**
	 * 取消密码输入
	 */
	@JavascriptInterface
	public void ClosePinpad() {
		// Asks the device to stop PIN entry. The session then ends through the listener's error
		// path with a cancel code.
		mPosSecManager.PedCancelPinBlock();
	}

	/**
	 * Writes one key through PedWriteKey and reports true only for result 0. The arguments are
	 * passed in the order given, with 0 inserted fifth. The log labels the fifth parameter
	 * dstKeyLen and the seventh mode, and every caller passes the key byte length fifth and check
	 * mode 0 or 1 seventh.
	 */
	@JavascriptInterface
	public boolean LoadKey(int wKeySrc, int ucSrcKeyIdx, int wKeyDst, int ucDstKeyIdx,
			int pKCV, @NonNull byte[] bufIn, int dataLen,
			byte[] checkBuf) {
		byte[] aucCheckBufIn = null;
		// The check buffer sent to the device carries a leading length byte, so it is one byte
		// longer than checkBuf. A null checkBuf gives a single zero byte.
		aucCheckBufIn = new byte[(checkBuf == null ? 0 : checkBuf.length) + 1];

		LogUtil.si(PinpadBinder.class, "LoadKey:");
		LogUtil.si(PinpadBinder.class, "srcKeyType:"+wKeySrc+" srcKeyIdx:"+ucSrcKeyIdx+" dstKeyType:"+wKeyDst+" dstKeyIdx:"+ucDstKeyIdx+" dstKeyLen:"+pKCV+" bufIn length:"+bufIn.length);
		LogUtil.si(PinpadBinder.class, "mode:" + dataLen);

		// Both key types must be in GlobalDef.keyTypes, otherwise the validator throws before any
		// device call.
		validateInclude(wKeySrc, "srcKeyType", GlobalDef.keyTypes);
		validateInclude(wKeyDst, "dstKeyType", GlobalDef.keyTypes);

		if (checkBuf != null) {
			LogUtil.si(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkBuf, checkBuf.length));
			// For example, checkBuf {A1, B2, C3, D4} becomes {04, A1, B2, C3, D4}.
			aucCheckBufIn[0] = (byte) checkBuf.length;
			System.arraycopy(checkBuf, 0, aucCheckBufIn, 1, checkBuf.length);
		}
		int ret = spdev.PedWriteKey(wKeySrc, ucSrcKeyIdx, wKeyDst, ucDstKeyIdx,
				0, pKCV, bufIn, dataLen, aucCheckBufIn);
		if (ret == 0) {
			LogUtil.si(PinpadBinder.class, "LoadKey:true");

			return true;
		}
		LogUtil.si(PinpadBinder.class, "LoadKey:false "+ret);

		return false;
	}
	/**
	 * Same as LoadKey but returns the device code itself. loadDukptTLK needs that code to tell a
	 * plain failure from result 65223.
	 */
	@JavascriptInterface
	public int LoadKeyI(int wKeySrc, int ucSrcKeyIdx, int wKeyDst,
			int ucDstKeyIdx, int pKCV, @NonNull byte[] bufIn, int dataLen,
			byte[] checkBuf) {
		byte[] aucCheckBufIn = null;
		aucCheckBufIn = new byte[(checkBuf == null ? 0 : checkBuf.length) + 1];

		LogUtil.si(PinpadBinder.class, "LoadKey:");
		LogUtil.si(PinpadBinder.class, "srcKeyType:"+wKeySrc+" srcKeyIdx:"+ucSrcKeyIdx+" dstKeyType:"+wKeyDst+" dstKeyIdx:"+ucDstKeyIdx+" dstKeyLen:"+pKCV+" bufIn length:"+bufIn.length);
		LogUtil.si(PinpadBinder.class, "mode:" + dataLen);
		validateInclude(wKeySrc, "srcKeyType", GlobalDef.keyTypes);
		validateInclude(wKeyDst, "dstKeyType", GlobalDef.keyTypes);

		if (checkBuf != null) {
			LogUtil.si(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkBuf, checkBuf.length));
			aucCheckBufIn[0] = (byte) checkBuf.length;
			System.arraycopy(checkBuf, 0, aucCheckBufIn, 1, checkBuf.length);
		}
		return spdev.PedWriteKey(wKeySrc, ucSrcKeyIdx, wKeyDst, ucDstKeyIdx,
				0, pKCV, bufIn, dataLen, aucCheckBufIn);
	}
	/***
	 * 加载国密SM4密钥
	 *
	 * @return true成功,false失败
	 */
	@JavascriptInterface
	public boolean LoadKeySM4(int wKeySrc, int ucSrcKeyIdx, int wKeyDst, int ucDstKeyIdx,
							  int pKCV, @NonNull byte[] bufIn, int dataLen,
							  byte[] checkBuf) {
		// Same argument layout as LoadKey. Only the fifth PedWriteKey argument differs: 32 here,
		// and 0 in LoadKey.
		byte[] aucCheckBufIn = null;
		aucCheckBufIn = new byte[(checkBuf == null ? 0 : checkBuf.length) + 1];

		LogUtil.si(PinpadBinder.class, "LoadKey:");
		LogUtil.si(PinpadBinder.class, "srcKeyType:"+wKeySrc+" srcKeyIdx:"+ucSrcKeyIdx+" dstKeyType:"+wKeyDst+" dstKeyIdx:"+ucDstKeyIdx+" dstKeyLen:"+pKCV+" bufIn length:"+bufIn.length);
		LogUtil.si(PinpadBinder.class, "mode:" + dataLen);

		validateInclude(wKeySrc, "srcKeyType", GlobalDef.keyTypes);
		validateInclude(wKeyDst, "dstKeyType",GlobalDef.keyTypes);

		if (checkBuf != null) {
			LogUtil.si(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkBuf, checkBuf.length));
			aucCheckBufIn[0] = (byte) checkBuf.length;
			System.arraycopy(checkBuf, 0, aucCheckBufIn, 1, checkBuf.length);
		}
		int ret;
		// ifDebufSN is never set to true, so every SM4 write takes the else branch with 32.
		if (ifDebufSN) {
			ret = spdev.PedWriteKey(wKeySrc, ucSrcKeyIdx, wKeyDst, ucDstKeyIdx, 0, pKCV, bufIn, dataLen, aucCheckBufIn);
		} else {
			ret = spdev.PedWriteKey(wKeySrc, ucSrcKeyIdx, wKeyDst, ucDstKeyIdx, 32, pKCV, bufIn, dataLen, aucCheckBufIn);
		}
		if (ret == 0) {
			LogUtil.si(PinpadBinder.class, "LoadKey:true");

			return true;
		}
		LogUtil.si(PinpadBinder.class, "LoadKey:false "+ret);

		return false;
	}
	@JavascriptInterface
	public PosByteArray GM_RAW(@NonNull byte[] indata) {
		PosByteArray timepinOut = new PosByteArray();
		int ret = -1;
		try {
			// On a device without the SM chip this call throws. ret stays -1, and the method
			// returns null rather than an exception. Every GM_ method below follows this pattern.
			ret = mPosSecManager.GmTransmitData(indata, timepinOut);
		} catch (Exception e) {
			LogUtil.se(PinpadBinder.class, "GM_RAW接口不支持或不存在，请确认设备是否有国密芯片");
			LogUtil.se(PinpadBinder.class, "GM_RAW interface does not support or exist，Please confirm whether the device has a state chip");
		}
		// The output holder is returned only when the device returns 0. Callers must treat null as
		// "unsupported or failed".
		if (ret == 0) {
			return timepinOut;
		}
		return null;
	}
	@JavascriptInterface
	public PosByteArray GM_SM2_Encrypt(@NonNull byte[] indata, @NonNull byte[] modul) {
		PosByteArray timepinOut = new PosByteArray();
		int ret = -1;
		try {
			ret = mPosSecManager.GmSM2Encrypt(indata,modul,timepinOut);
		} catch (Exception e) {
			LogUtil.se(PinpadBinder.class, "GM_SM2_Encrypt接口不支持或不存在，请确认设备是否有国密芯片");
			LogUtil.se(PinpadBinder.class, "The GM_SM2_Encrypt interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (ret == 0) {
			return timepinOut;
		}
		return null;
	}
	@JavascriptInterface
	public PosByteArray GM_SM2_Decrypt(@NonNull byte[] indata, @NonNull byte[] modul) {
		PosByteArray timepinOut = new PosByteArray();
		int ret = -1;
		try {
			ret = mPosSecManager.GmSM2Decrypt(indata,modul,timepinOut);
		} catch (Exception e) {
			LogUtil.se(PinpadBinder.class, "GM_SM2_Decrypt接口不支持或不存在，请确认设备是否有国密芯片");
			LogUtil.se(PinpadBinder.class, "GM_SM2_Decrypt interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (ret == 0) {
			return timepinOut;
		}
		return null;
	}

    @JavascriptInterface
    public PosByteArray GM_SM2_Sign(@NonNull byte[] DataIn, @NonNull byte[] Pre) {
        PosByteArray mPosByteArray = new PosByteArray();
        int retValue = -1;
        try {
            retValue = mPosSecManager.GmSM2Sign(DataIn, Pre, mPosByteArray);
        } catch (Exception e) {
            LogUtil.se(PinpadBinder.class, "GM_SM2_Sign接口不支持或不存在，请确认设备是否有国密芯片");
            LogUtil.se(PinpadBinder.class, "The GM_SM2_Sign interface does not support or does not exist，Please confirm whether the device has a state chip");
        }
        if (retValue != 0) {
            return null;
        }

        return mPosByteArray;
    }

    @JavascriptInterface
    public boolean GM_SM2_Verify(@NonNull byte[] DataIn, @NonNull byte[] Pre, @NonNull byte[] DataOut) {
        int retValue = -1;
        try {
            // Both a thrown exception and a nonzero code give false, so a false result does not
            // separate a bad signature from a missing chip.
            retValue = mPosSecManager.GmSM2Verify(DataIn, Pre, DataOut);
        } catch (Exception e) {
            LogUtil.se(PinpadBinder.class, "GM_SM2_Verify接口不支持或不存在，请确认设备是否有国密芯片");
            LogUtil.se(PinpadBinder.class, "The GM_SM2_Verify interface does not support or does not exist，Please confirm whether the device has a state chip");
        }
        if (retValue != 0) {
            return false;
        }

        return true;
    }

    @JavascriptInterface
    public PosByteArray GM_SM2_Digest(@NonNull byte[] DataIn,@NonNull byte[] Key,@NonNull byte[] signerId) {
        PosByteArray mPosByteArray = new PosByteArray();
        int retValue = -1;
        try {
            retValue = mPosSecManager.GmSM2Digest(DataIn, Key, signerId, mPosByteArray);
        } catch (Exception e) {
            LogUtil.se(PinpadBinder.class, "GM_SM2_Digest接口不支持或不存在，请确认设备是否有国密芯片");
            LogUtil.se(PinpadBinder.class, "The GM_SM2_Digest interface does not support or exist，Please confirm whether the device has a state chip");
        }
        if (retValue != 0) {
            return null;
        }

        return mPosByteArray;
    }

    @JavascriptInterface
    public PosByteArray GM_SM3_Digest(@NonNull byte[] DataIn) {
        PosByteArray mPosByteArray = new PosByteArray();
        int retValue = -1;
        try {
            retValue = mPosSecManager.GmSM3Digest(DataIn, mPosByteArray);
        } catch (Exception e) {
            LogUtil.se(PinpadBinder.class, "GM_SM3_Digest接口不支持或不存在，请确认设备是否有国密芯片");
            LogUtil.se(PinpadBinder.class, "GM_SM3_Digest interface does not support or exist，Please confirm whether the device has a state chip");
        }
        if (retValue != 0) {
            return null;
        }

        return mPosByteArray;
    }
    
    /**
     * 区域装载TLK
     * @param area TLK区域
     * @param keyValue tlk的密钥值
     */
    @JavascriptInterface
    public boolean loadProtectKeyByArea(int area, @NonNull String keyValue) {
        // Area bounds are checked here, and the area is then used directly as the key index in
        // loadTlk.
        LogUtil.si(PinpadBinder.class, "loadProtectKeyByArea");
        validateNull(keyValue, "keyValue");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        return loadTlk(area, keyValue);
    }

    /**
     * 区域装载SM4 TLK
     * @param area TLK区域
     * @param keyValue tlk的密钥值
     */
    @JavascriptInterface
    public boolean loadProtectKeySM4ByArea(int area,@NonNull String keyValue) {
        LogUtil.si(PinpadBinder.class, "loadProtectKeyByArea");
        validateNull(keyValue, "keyValue");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        // An SM4 key here must be exactly 32 hex characters, i.e. 16 bytes. The DES form accepts
        // any length.
        validateEqual(keyValue.length(), "The length of the keyValue ", 32);
        return loadTlkSM4(area, keyValue);
    }

    /**
     * 区域装载TMK
     * <p>此接口定义了区域,tmk张在上面区域</p>
     * @param area TMK装在的区域
     * @param index TMK装载的序号
     * @param key key的密文
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvByArea(int area,int index,@NonNull String key,String kcv){
        // Loads an encrypted master key under slot 61 and saves it in the "havetlk" form that
        // LoadTmkOfArea replays. The stored string keeps the ciphertext, and the optional KCV, not
        // a plain key.
        LogUtil.si(PinpadBinder.class, "loadMainKeyWithKcvByArea");
        validateNull(key, "key");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "tmkid", 1);
        validateMaxNumber(index, "tmkid", 1000);
        
        // The area key is replayed into slot 61 first. Its result is ignored, and if slot 61 is
        // empty the write under slot 61 that follows fails on its own.
        LoadTlkOfArea(area);
        byte[] mMainKey = new byte[(key.length() / 2) + (key.length() % 2)];
        byte[] mKCV = null;
        // tempKCV is built but not passed on. LoadKey adds the length prefix to mKCV itself.
        if (kcv != null) {
            mKCV = BCDHelper.stringToBcd(kcv, kcv.length());
            byte[] tempKCV = new byte[mKCV.length + 1];
            tempKCV[0] = (byte) mKCV.length;
            System.arraycopy(mKCV, 0, tempKCV, 1, mKCV.length);
        }

        // The packed key replaces the buffer allocated above, so its size comes from stringToBcd.
        mMainKey = BCDHelper.stringToBcd(key, key.length());

        LogUtil.si(PinpadBinder.class, "AIDL主密钥索引为:" + index);
        LogUtil.si(PinpadBinder.class, "AIDL master key index is:" + index);
        LogUtil.si(PinpadBinder.class, "AIDL主密钥为:" + key);
        LogUtil.si(PinpadBinder.class, "AIDL master key is:" + key);
        LogUtil.si(PinpadBinder.class, "AIDL主密钥byte为:" + BCDHelper.bcdToString(mMainKey, 0, mMainKey.length));
        LogUtil.si(PinpadBinder.class, "AIDL master key byte is:" + BCDHelper.bcdToString(mMainKey, 0, mMainKey.length));
        LogUtil.si(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
        LogUtil.si(PinpadBinder.class, "AIDL master key KCV is:" + kcv);
        if (mKCV != null) {
            LogUtil.si(PinpadBinder.class, "AIDL主密钥kcv byte为:" + BCDHelper.bcdToString(mKCV, 0, mKCV.length));
            LogUtil.si(PinpadBinder.class, "AIDL main key KCV byte is:" + BCDHelper.bcdToString(mKCV, 0, mKCV.length));
        }
        //用传入的kcv装载
        if (mKCV != null) {
            LogUtil.si(PinpadBinder.class, "kcv不为null");
            LogUtil.si(PinpadBinder.class, "KCV not null");

            // Writes from type 2, slot 61 into slot 62 with check mode 1, so the device decrypts
            // under slot 61 and checks the KCV. Storage happens only after the device accepts the
            // key.
            if (LoadKey(2, 61, 2, 62,
                    mMainKey.length, mMainKey, 1, mKCV)) {
                //将主密钥交给keytools去保存并记录算法
                return KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, "havetlk" + "&" + key+ "&" +kcv);
            } else {
                return false;
            }
        } else {
            LogUtil.si(PinpadBinder.class, "kcv为null");
            LogUtil.si(PinpadBinder.class, "KCV is null");
            byte[] tempKCV = new byte[5];
            // With no KCV the write uses check mode 0, and the stored string has only two "&"
            // parts, which LoadTmkOfArea handles as the two-part form.
            if (LoadKey(2, 61, 2, 62,
                    mMainKey.length, mMainKey, 0, tempKCV)) {
                //将主密钥交给keytools去保存并记录算法
                return KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, "havetlk"+"&"+key);
            } else {
                return false;
            }
        }
    }

    /**
     * 区域装载SM4 TMK
     * <p>此接口定义了区域,tmk张在上面区域</p>
     * @param area TMK装在的区域
     * @param index TMK装载的序号
     * @param key key的密文
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvSM4ByArea(int area,int index,@NonNull String key,String kcv){
        LogUtil.si(PinpadBinder.class, "loadMainKeyWithKcvByArea");
        validateNull(key, "key");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "tmkid", 1);
        validateMaxNumber(index, "tmkid", 1000);
        // The ciphertext must be 32 hex characters.
        validateEqual(key.length(), "key.length()", 32);


        // Unlike loadMainKeyWithKcvByArea, the slot-61 replay and both writes go through the SM4
        // helpers, so a DES key in the area does not serve here.
        LoadTlkSM4OfArea(area);
        byte[] mMainKey = new byte[(key.length() / 2) + (key.length() % 2)];
        byte[] mKCV = null;
        if (kcv != null) {
            mKCV = BCDHelper.stringToBcd(kcv, kcv.length());
            byte[] tempKCV = new byte[mKCV.length + 1];
            tempKCV[0] = (byte) mKCV.length;
            System.arraycopy(mKCV, 0, tempKCV, 1, mKCV.length);
        }

        mMainKey = BCDHelper.stringToBcd(key, key.length());
        LogUtil.si(PinpadBinder.class, "AIDL主密钥索引为:" + index);
        LogUtil.si(PinpadBinder.class, "AIDL master key index is:" + index);
        LogUtil.si(PinpadBinder.class, "AIDL主密钥为:" + key);
        LogUtil.si(PinpadBinder.class, "AIDL master key is:" + key);
        LogUtil.si(PinpadBinder.class, "AIDL主密钥byte为:" + BCDHelper.bcdToString(mMainKey, 0, mMainKey.length));
        LogUtil.si(PinpadBinder.class, "AIDL master key byte is:" + BCDHelper.bcdToString(mMainKey, 0, mMainKey.length));
        LogUtil.si(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
        LogUtil.si(PinpadBinder.class, "AIDL master key KCV is:" + kcv);
        if (mKCV != null) {
            LogUtil.si(PinpadBinder.class, "AIDL主密钥kcv byte为:" + BCDHelper.bcdToString(mKCV, 0, mKCV.length));
            LogUtil.si(PinpadBinder.class, "AIDL master key KCV byte is:" + BCDHelper.bcdToString(mKCV, 0, mKCV.length));
        }
        //用传入的kcv装载
        if (mKCV != null) {
            LogUtil.si(PinpadBinder.class, "kcv不为null");
            LogUtil.si(PinpadBinder.class, "KCV not null");

            if (LoadKeySM4(2, 61, 2, 62,
                    mMainKey.length, mMainKey, 1, mKCV)) {
                //将主密钥交给keytools去保存并记录算法
                return KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, "havetlk" + "&" + key+ "&" +kcv);
            } else {
                return false;
            }
        } else {
            LogUtil.si(PinpadBinder.class, "kcv为null");
            LogUtil.si(PinpadBinder.class, "kcv is null");
            byte[] tempKCV = new byte[5];
            if (LoadKeySM4(2, 61, 2, 62,
                    mMainKey.length, mMainKey, 0, tempKCV)) {
                //将主密钥交给keytools去保存并记录算法
                return KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, "havetlk"+"&"+key);
            } else {
                return false;
            }
        }
    }

    /**
     * 区域装载TMK
     * <p>注意index是1到1000</p>
     * @param area 区域，起始是1
     * @param index 索引 始于1
     * @param key key的值 BCD码
     */
    @JavascriptInterface
    public boolean loadMainKeyByArea(int area, int index, @NonNull String key) {
        LogUtil.si(PinpadBinder.class, "loadMainKeyByArea");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);

        // The key is plain and is saved unchanged. LoadTmkOfArea later replays it from source 0
        // without slot 61.
        byte[] mMainkey = BCDHelper.stringToBcd(key, key.length());

        LogUtil.si(PinpadBinder.class, "AIDL主密钥索引为:" + index);
        LogUtil.si(PinpadBinder.class, "AIDL master key index is:" + index);

        //用0装载主密钥
        if (LoadKey(0, 0, 2, 62, mMainkey.length,
                mMainkey, 0, new byte[5])) {
            // A successful device write is reported as result 0 before local storage is attempted.
            // A failed SaveKey therefore still leaves the device reported as written.
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
                //ignore
            }
            //将主密钥交给keytools去保存并记录算法
            if (KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, key)) {

                // Records area and index, with the final 1 marking the DES path, and sTlk then
                // notifies the backup receivers.
                KeyTools.SaveUploadKeyFile(3, 2, area, index, key, 1);

                sTlk();
                return true;
            } else {
                return false;
            }
        } else {
            // A rejected write reports result 2 and leaves storage untouched.
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
                //ignore
            }
            return false;
        }
    }

    /**
     * 区域装载SM4 TMK
     * <p>注意index是1到1000</p>
     * @param area 区域，起始是1
     * @param index 索引 起始是1
     * @param key key的值 BCD码
     */
    @JavascriptInterface
    public boolean loadMainKeySM4ByArea(int area, int index, @NonNull String key) {
        LogUtil.si(PinpadBinder.class, "loadMainKeySM4ByArea");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);
        // The plain SM4 key must be exactly 32 hex characters.
        validateEqual(key.length(), "key.length()", 32);

        byte[] mMainkey = BCDHelper.stringToBcd(key, key.length());

        LogUtil.si(PinpadBinder.class, "AIDL主密钥索引为:" + index);
        LogUtil.si(PinpadBinder.class, "AIDL master key index is:" + index);

        //用0装载主密钥
        if (LoadKeySM4(0, 0, 2, 62, mMainkey.length,
                mMainkey, 0, new byte[5])) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
                //ignore
            }
            //将主密钥交给keytools去保存并记录算法
            if (KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, key)) {

                KeyTools.SaveUploadKeyFile(3, 2, area, index, key, 2);

                sTlk();
                return true;
            } else {
                return false;
            }
        } else {
            // Unlike loadMainKeyByArea, a rejected SM4 write returns false without reporting a
            // write result.
            return false;
        }
    }

    /**
     * 更新TMK
     * <p>注意index是1到1000</p>
     * @param area 区域
     * @param index 索引
     * @param key key的密文
     */
    @JavascriptInterface
    public boolean UpdateMainKeyByArea(int area, int index, @NonNull String key) throws Exception {
        // Replaces a plain master key with a new one sent encrypted under the old one. The
        // decrypted value is then loaded through loadMainKeyByArea, which saves and uploads it.
        LogUtil.si(PinpadBinder.class, "UpdateMainKeyByArea");
        validateNull(key, "key");
        //用原来的key解密
        String originalKey = KeyTools.GetKeyString(getKeyIndex(area, 2, index), 2);
        // A master key must already be stored. getKeyIndex has already checked area and index, so
        // an out-of-range value throws before this test.
        if (originalKey == null) {
            throw new Exception("The main key is not loaded,unable to update,use the loadMainKeyByArea interface for the first time");
        }
        LogUtil.si(PinpadBinder.class, "待更新key为 " + key);
        LogUtil.si(PinpadBinder.class, "To update key for  " + key);
        // Keys stored with the "havetlk" prefix are ciphertext under slot 61 and cannot serve as a
        // decryption key here, so they are refused.
        if (originalKey.startsWith("havetlk")) {
            throw new Exception("This interface cannot support TMK updates with top-level TLK");
        } else {
            // The stored plain key text and the new key text are handed to DES.DES_3_ECB. Its
            // output goes to loadMainKeyByArea as the plain key.
            String decryKey = DES.DES_3_ECB(key, originalKey, 1);
            return loadMainKeyByArea(area, index, decryKey);
        }

    }

    /**
     * 更新SM4 TMK
     * <p>注意index是1到1000</p>
     * @param area 区域
     * @param index 索引
     * @param key key的密文
     */
    @JavascriptInterface
    public boolean UpdateMainKeySM4ByArea(int area, int index, @NonNull String key) throws Exception {
        LogUtil.si(PinpadBinder.class, "UpdateMainKeySM4ByArea");
        validateNull(key, "key");
        validateEqual(key.length(), "key.length()", 32);
        //用原来的key解密
        String originalKey = KeyTools.GetKeyString(getKeyIndex(area, 2, index), 2);
        if (originalKey == null) {
            throw new Exception("The main key is not loaded,unable to update,use the loadMainKeyByArea interface for the first time");
        }
        LogUtil.si(PinpadBinder.class, "待更新key为 " + key);
        LogUtil.si(PinpadBinder.class, "To update key for  " + key);
        if (originalKey.startsWith("havetlk")) {
            throw new Exception("This interface cannot support TMK updates with top-level TLK");
        } else {
            // Both strings are packed into bytes for SMS4.decodeSMS4. The result is turned back
            // into hex, and loadMainKeySM4ByArea checks that it has 32 characters.
            byte[] decryKey = SMS4.decodeSMS4(BCDHelper.stringToBcd(key, key.length()),
                    BCDHelper.stringToBcd(originalKey, originalKey.length()));
            return loadMainKeySM4ByArea(area, index, BCDHelper.bcdToString(decryKey, 0, decryKey.length));
        }

    }

	/**
	 * Load the MAC working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 * */
	@JavascriptInterface
	public boolean loadMacKeyByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		LogUtil.si(PinpadBinder.class, "loadWorkKey");
		validateNull(keyValue,"keyValue");
		// Odd-length hex is refused before any device access, because it cannot be packed into
		// whole bytes.
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		// Replays the master key into slot 62 first. If none is stored, the method returns false
		// without writing anything.
		if (LoadTmkOfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				// Writes from type 2, slot 62 into type 4, slot 62 with check mode 1. The KCV hex
				// is packed, and LoadKey adds the length byte, so "A1B2C3D4" is sent as {04, A1,
				// B2, C3, D4}.
				if (!LoadKey(2, 62, 4, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				// The calling package becomes an owner before the key is saved, so later
				// OwnerPermission checks admit it. This owner entry stays even if SaveKey returns
				// false.
				addKeyOwner(area, mkid, 4, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,4,mkid),4,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				// Without a KCV the write uses check mode 0 and a 5-byte buffer that carries no
				// check value.
				if (!LoadKey(2, 62, 4, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}

				addKeyOwner(area, mkid, 4, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,4,mkid),4,keyValue);
			}
		}
		return false;
	}

	/**
	 * Load the MAC SM4 working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 * */
	@JavascriptInterface
	public boolean loadMacKeySM4ByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		// SM4 form of loadMacKeyByArea. It replays the master key and writes the type-4 key
		// through the SM4 helpers, then records the owner and saves the key the same way.
		LogUtil.si(PinpadBinder.class, "loadWorkKey");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkSM4OfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKeySM4(2, 62, 4, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 4, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,4,mkid),4,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKeySM4(2, 62, 4, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}

				addKeyOwner(area, mkid, 4, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,4,mkid),4,keyValue);
			}
		}
		return false;
	}
	/**
	 * Load the PIN working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 * */
	@JavascriptInterface
	public boolean loadPinKeyByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		// Same flow as loadMacKeyByArea, with destination type 3. calcKcvForWorkKeyByArea and
		// inputOnlinePinByArea later read this stored entry.
		LogUtil.si(PinpadBinder.class, "loadPinKeyByArea");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkOfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKey(2, 62, 3, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,3,mkid),3,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKey(2, 62, 3, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}

				addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,3,mkid),3,keyValue);
			}
		}
		return false;
	}
	/**
	 * Load the PIN SM4 working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 * */
	@JavascriptInterface
	public boolean loadPinKeySM4ByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		// SM4 form of loadPinKeyByArea. It also writes type 3 into slot 62 under the replayed
		// master key.
		LogUtil.si(PinpadBinder.class, "loadPinKeyByArea");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkSM4OfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKeySM4(2, 62, 3, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,3,mkid),3,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKeySM4(2, 62, 3, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}
				addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,3,mkid),3,keyValue);
			}
		}
		return false;
	}
	/**
	 * Load the TD working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 * */
	@JavascriptInterface
	public boolean loadTDKeyByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		// Same flow with type 6. LoadTekOfArea reads this entry back for encryption, decryption
		// and track encryption.
		LogUtil.si(PinpadBinder.class, "loadTDKeyByArea");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkOfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKey(2, 62, 6, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 6, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,6,mkid),6,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKey(2, 62, 6, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}
				addKeyOwner(area, mkid, 6, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,6,mkid),6,keyValue);
			}
		}
		return false;
	}
	/**
	 * Load the TD SM4 working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 **/

	@JavascriptInterface
	public boolean loadTDKeySM4ByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		// SM4 form of loadTDKeyByArea, writing type 6 under a master key replayed by
		// LoadTmkSM4OfArea.
		LogUtil.si(PinpadBinder.class, "loadTDKeyByArea");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkSM4OfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKeySM4(2, 62, 6, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 6, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,6,mkid),6,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKeySM4(2, 62, 6, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}
				addKeyOwner(area, mkid, 6, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,6,mkid),6,keyValue);
			}
		}
		return false;
	}

	/**
	 * Load the serial number key (SM4).
	 * @param
	 *  keyValue: key data (hex), length a multiple of 16
	 * @return
	 *   result
	 * */
	public boolean loadSnKey(@NonNull String keyValue){
		try {
			// The length must be a multiple of 16 hex characters, so 32 characters pack into 16
			// bytes. A null or badly sized value throws, and the outer catch rethrows it
			// unchecked.
			if (keyValue == null || keyValue.length()%16 != 0) {
				LogUtil.se(PinpadBinder.class, "序列号密钥格式错误！");
				LogUtil.se(PinpadBinder.class, "Key format error of serial number!");
				throw new Exception("Key format error of serial number!");
			}
			byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
			// Writes the plain key into slot 64 with type 6. encryptDataBySnKey and the
			// single-argument macSM4 use that slot.
			if (LoadKeySM4(0, 0, 6, 64, keyData.length, keyData, 0, new byte[5])) {
				LogUtil.si(PinpadBinder.class, "序列号密钥载入成功！");
				LogUtil.si(PinpadBinder.class, "Serial number key loaded successfully!");
				try{
					validateSdkVersion("2.1.26_20170608");
					mPosSecManager.PedSetWriteKeyResult(1,0);
				}catch (Exception e){
					// failures here are ignored
				}
				// Saved under index 1, type 16, where loadSnk and the sensor receiver look for it.
				KeyTools.SaveKey(1,16,keyValue);
				return true;
			}else {
				LogUtil.se(PinpadBinder.class, "序列号密钥载入失败！");
				LogUtil.se(PinpadBinder.class, "Serial number key load failed!");
			}
			return false;
		} catch (Throwable thrown) {
			// rethrows checked exceptions without declaring them
			throw rethrow$(thrown);
		}
	}
	/**
	 * Calculate the SM4 MAC of the fixed device serial number followed by data, using the serial number key
	 * @param
	 *  deviceSn: serial number
	 *  data: data appended to the serial number
	 * @return
	 *   MAC result as a string, null when the MAC calculation fails
	 * */
	public String getEncryptedUniqueCode(@NonNull String deviceSn,@NonNull String data) throws Exception{
		if(deviceSn == null || data == null){
			LogUtil.se(PinpadBinder.class, "getEncryptedUniqueCode数据不对");
			LogUtil.se(PinpadBinder.class, "getEncryptedUniqueCode data is not correct");
			throw new Exception("getEncryptedUniqueCode data is not correct");
		}
		// loadSnk replays slot 64 from storage first. A missing key makes it throw, and a failed
		// write makes it return false, which becomes the exception below.
		if (loadSnk()) {
			// The serial number is normalised by AppTools.getFixedDeviceSn before the data is
			// appended. The MAC covers the normalised text followed by data.
			deviceSn = AppTools.getFixedDeviceSn(deviceSn);
			try {
				// macSM4(String) MACs the raw text bytes with slot 64, so identical serial number
				// and data always give the same 8 characters.
				byte[] result = macSM4(deviceSn+data);
				LogUtil.si(getClass(), "计算MAC后的数据："+BCDHelper.hex2DebugHexString(result, result.length));
				LogUtil.si(getClass(), "Calculate the data after the MAC："+BCDHelper.hex2DebugHexString(result, result.length));
				return new String(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure inside the MAC calculation is printed, and null is returned instead of
			// an exception.
			return null;
		}else {
			throw new Exception("Load the sn key error");
		}
	}
	/**
	 * Encrypt the given data using the serial number key
	 * @param
	 *  data: data to encrypt (hex)
	 * @return
	 *   Ciphertext data (hex)
	 * */
	public String encryptDataBySnKey(@NonNull String data){
		// Encrypts hex text with slot 64 using mode 1 and returns hex of the same byte length. The
		// device result code is only logged.
		byte[] outData = new byte[data.length()/2+data.length() % 2];
		byte[] dataBytes = BCDHelper.stringToBcd(data, data.length());

		LogUtil.si(PinpadBinder.class, "bcdData[" + dataBytes.length + "] :" + BCDHelper.hex2DebugHexString(dataBytes, dataBytes.length));

		outData = new byte[dataBytes.length];
		int result = spdev.PedDes(64, dataBytes.length, dataBytes, outData, 1);
		LogUtil.si(PinpadBinder.class, "加密返回值为 " + result);
		LogUtil.si(PinpadBinder.class, "The encrypted return value is " + result);

		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	/**
	 * Calculate the KCV of the protection key
	 * @param
	 *  area: storage area
	 * @return
	 *   checkData:kcv
	 * */
	@JavascriptInterface
	public String calcKcvForProtectKeyByArea(int area) throws Exception{
		// The KCV request buffer is a length byte 8 followed by 8 zero bytes. LoadKey builds its
		// check buffers the same way.
		byte[] clearIV = new byte[9];
		clearIV[0] = 8;
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		if (LoadTlkOfArea(area)) {
			// The KCV is read from slot 61 only after this area's key has been replayed there, so
			// it describes this area even if another area used the slot earlier.
			return spdev.PedGetKcv(2, 61, 0, clearIV);
		}else{
			throw new Exception("Failed to load TLK");
		}
	}
	/**
	 * Calculate the KCV of the main key
	 * @param
	 *  area: storage area
	 *  mainkeyid: the master key number
	 * @return
	 *   checkData:kcv
	 * */
	@JavascriptInterface
	public String calcKcvForMainKeyByArea(int area,int mainkeyid) throws Exception {
		byte[] clearIV = new byte[9];
		clearIV[0] = 8;
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mainkeyid,"mkid",1);
		validateMaxNumber(mainkeyid,"mkid",1000);
		if (LoadTmkOfArea(area,mainkeyid)) {
			// Reads the KCV of slot 62 right after this area and mkid's master key has been
			// replayed into it.
			return spdev.PedGetKcv(2, 62, 0, clearIV);
		}else{
			throw new Exception("Failed to load TMK");
		}
	}
	/**
	 * Calculate the KCV of the working key
	 * @param
	 *  area: storage area
	 *  mkid: the master key number referenced by the working key
	 *  keyType: key type
	 * @return
	 *   checkData:kcv
	 * */
	@JavascriptInterface
	public String calcKcvForWorkKeyByArea(int area, int mkid,int keyType) throws Exception {
		byte[] clearIV = new byte[9];
		clearIV[0] = 8;
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);
		// Maps the API key type to a storage type for the owner check: 1 to PED_TPK, 2 to PED_TEK,
		// and anything else to PED_TAK. An unknown keyType therefore passes the check as if it
		// were a MAC key and then throws in the default branch.
		if (!OwnerPermission(area,mkid,keyType == 1 ? SpFunctions.PED_TPK : keyType == 2 ? SpFunctions.PED_TEK : SpFunctions.PED_TAK)) {
			LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
			LogUtil.se(PinpadBinder.class, "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		// The API numbering is 1 for the PIN key, 2 for the TD key and 3 for the MAC key. It
		// differs from the storage types that the loaders use.
		switch (keyType) {
			case 3://TAK
				if (LoadTakOfArea(area, mkid)) {
					// Reads the KCV of the type-4 copy in slot 62. The type-5 copy that
					// LoadTakOfArea writes into slot 63 is not checked.
					return spdev.PedGetKcv(SpFunctions.PED_TAK, 62, 0, clearIV);
				}
				break;
			case 1://TPK
				if (LoadTpkOfArea(area, mkid)) {
					return spdev.PedGetKcv(SpFunctions.PED_TPK, 62, 0, clearIV);
				}
				break;
			case 2://TEK
				if (LoadTekOfArea(area, mkid)) {
					return spdev.PedGetKcv(SpFunctions.PED_TEK, 62, 0, clearIV);
				}
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		// Reached when a load returns false, for example when no work key is saved. Null then
		// means no KCV.
		return null;
	}


	/**
	 * Encrypt data with the working key
	 * @param
	 *  area: storage area
	 *  index: master key number
	 *  keyType: key type
	 *  data: data to encrypt (in hexadecimal)
	 * @return
	 *   Ciphertext data
	 * */
	@JavascriptInterface
	public String encryptDataByArea(int area, int index,int keyType,@NonNull String data) throws Exception {
		validateNull(data,"data");
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(index,"mkid",1);
		validateMaxNumber(index,"mkid",1000);
		// The owner check comes before any key is loaded, so a package that is not listed never
		// causes a slot to be reloaded.
		if (!OwnerPermission(area,index,keyType == 1 ? SpFunctions.PED_TPK : keyType == 2 ? SpFunctions.PED_TEK : SpFunctions.PED_TAK)) {
			LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
			LogUtil.se(PinpadBinder.class, "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		// Replaced by a buffer sized from the packed input, so the output length always equals the
		// packed input length.
		byte[] outData = new byte[data.length()/2+data.length() % 2];
		byte[] dataBytes = BCDHelper.stringToBcd(data, data.length());

		LogUtil.si(PinpadBinder.class, "bcdData[" + dataBytes.length + "] :" + BCDHelper.hex2DebugHexString(dataBytes, dataBytes.length));

		outData = new byte[dataBytes.length];
		switch (keyType) {
			case 3://TAK
				if (LoadTakOfArea(area, index)) {
					// Encrypts with the type-5 copy that the load has just placed in slot 63,
					// using mode 1. All three key types end up in that same slot.
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 1);
				}else {
					return null;
				}
				break;
			case 1://TPK
				if (LoadTpkOfArea(area, index)) {
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 1);
				}else {
					return null;
				}
				break;
			case 2://TEK
				if (LoadTekOfArea(area, index)) {
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 1);
				}else {
					return null;
				}
				break;
			default:
				throw new Exception("KeyType does not exist");
		}

		LogUtil.si(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(outData, outData.length));
		LogUtil.si(PinpadBinder.class, "Encrypted data:" + BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}
	/**
	 * Encrypt data with the working key in CBC mode
	 * @param
	 *  area: storage area
	 *  index: master key number
	 *  keyType: key type
	 *  data: data to encrypt (in hexadecimal), at least 16 characters
	 *  iv: initial vector (in hexadecimal), 16 characters
	 * @return
	 *   Ciphertext data
	 * */
	public String encryptDataCBCByArea(int area, int index,int keyType,@NonNull String data,@NonNull String iv) throws Exception {
		validateNull(data,"data");
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(index,"mkid",1);
		validateMaxNumber(index,"mkid",1000);
		// The IV must be 16 hex characters, i.e. 8 bytes, and the data must be at least 16
		// characters, so the first 8-byte block exists for the XOR.
		validateEqual(iv.length(),"iv",16);
		validateMinNumber(data.length(),"data",16);
		if (!OwnerPermission(area,index,keyType == 1 ? SpFunctions.PED_TPK : keyType == 2 ? SpFunctions.PED_TEK : SpFunctions.PED_TAK)) {
			LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
			LogUtil.se(PinpadBinder.class, "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] outData = new byte[data.length()/2+data.length() % 2];
		byte[] tmpBuff = BCDHelper.stringToBcd(data, data.length());
		byte[] ivbuff = BCDHelper.stringToBcd(iv, iv.length());
		// The IV is XORed into the packed data by MacUtil.XorBcd before the device call, with
		// length 8. decryptDataCBCByArea applies the same IV after its own device call.
		byte[] dataBytes = MacUtil.XorBcd(tmpBuff, ivbuff,8);

		LogUtil.si(PinpadBinder.class, "bcdData[" + dataBytes.length + "] :" + BCDHelper.hex2DebugHexString(dataBytes, dataBytes.length));

		outData = new byte[dataBytes.length];
		switch (keyType) {
			case 3://TAK
				if (LoadTakOfArea(area, index)) {
					// Mode 3 is used here, where encryptDataByArea uses mode 1.
					// decryptDataCBCByArea pairs this with mode 2.
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 3);
				}else {
					return null;
				}
				break;
			case 1://TPK
				if (LoadTpkOfArea(area, index)) {
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 3);
				}else {
					return null;
				}
				break;
			case 2://TEK
				if (LoadTekOfArea(area, index)) {
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 3);
				}else {
					return null;
				}
				break;
			default:
				throw new Exception("KeyType does not exist");
		}

		LogUtil.si(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(outData, outData.length));
		LogUtil.si(PinpadBinder.class, "Encrypted data:" + BCDHelper.hex2DebugHexString(outData, outData.length));

		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

    /**
     * SM4加密数据
     *
     * @param area    区域（1~60）
     * @param mkId    主密钥ID（1~1000）
     * @param keyType 1 PIN密钥、2 数据密钥、3 MAC密钥
     * @param data    非空
     * @return 加密后的数据
     */
    @JavascriptInterface
    public String encryptDataSM4ByArea(int area, int mkId, int keyType, @NonNull String data) throws Exception {
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);
        // Unlike the DES encrypt path, a key that cannot be loaded throws "Failed to load" instead
        // of returning null.
        if (OwnerPermission(area, mkId, keyType == 1 ? SpFunctions.PED_TPK : keyType == 2 ? SpFunctions.PED_TEK : SpFunctions.PED_TAK)) {
            byte[] bcdData;
            bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = BCDHelper.stringToBcd(data, data.length());

            // 算法与模式设置： SM4算法
            LogUtil.si(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length));
            byte[] outdata = new byte[bcdData.length];
            switch (keyType) {
                case 1:
                    if (LoadTpkSM4OfArea(area, mkId)) {
                        // 0x3F is slot 63, where the SM4 loaders place the type-5 copy.
                        spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 1);
                        break;
                    } else {
                        throw new Exception("Failed to load tpk");
                    }
                case 2:
                    if (LoadTekSM4OfArea(area, mkId)) {
                        spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 1);
                        break;
                    } else {
                        throw new Exception("Failed to load tek");
                    }
                case 3:
                    if (LoadTakSM4OfArea(area, mkId)) {
                        spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 1);
                        break;
                    } else {
                        throw new Exception("Failed to load tak");
                    }
                default:
                    throw new Exception("KeyType does not exist");
            }
            LogUtil.si(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(outdata, outdata.length));
            LogUtil.si(PinpadBinder.class, "Encrypted data:" + BCDHelper.hex2DebugHexString(outdata, outdata.length));
            return BCDHelper.bcdToString(outdata, 0, outdata.length);
        } else {
            LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
            String error = "Users of illegal，please add the owner list";
            LogUtil.se(PinpadBinder.class, error);
            throw new Exception(error);
        }
    }

    /**
     * 区域获取密钥解密数据，解密模式：ECB
     *
     * @param area    区域（1~60）
     * @param mkId    主密钥ID（1~1000）
     * @param keyType 解密密钥：2 数据密钥、3 MAC密钥
     * @param data    非空
     * @return 解密后的数据，密钥加载失败时为null
     */
    @JavascriptInterface
    public String decryptDataByArea(int area, int mkId, int keyType, @NonNull String data) throws Exception {
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);
        // The owner check runs before the key type is examined, so keyType 1 is refused only after
        // the check, by the exception below.
        if (OwnerPermission(area, mkId, keyType == 1 ? SpFunctions.PED_TPK : keyType == 2 ? SpFunctions.PED_TEK : SpFunctions.PED_TAK)) {
            byte[] bcdData;
            bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = BCDHelper.stringToBcd(data, data.length());

            // 算法与模式设置： 解密模式：ECB
            LogUtil.si(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length));
            byte[] outdata = new byte[bcdData.length];

            switch (keyType) {
                case 2:
                    if (LoadTekOfArea(area, mkId)) {
                        // Mode 0 decrypts with the slot-63 copy of the TD key. A failed load
                        // returns null rather than throwing.
                        spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 0);
                    } else {
                        return null;
                    }
                    break;
                case 1:
                    throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
                case 3:
                    if (LoadTakOfArea(area, mkId)) {
                        spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 0);
                    } else {
                        return null;
                    }
                    break;
                default:
                    throw new Exception("KeyType does not exist");

            }
            // The decrypted bytes are also logged as text, but the returned value is always hex of
            // the raw bytes.
            LogUtil.si(PinpadBinder.class, "解密后的数据:" + new String(outdata));
            LogUtil.si(PinpadBinder.class, "Decryption data:" + new String(outdata));
            LogUtil.si(PinpadBinder.class, BCDHelper.hex2DebugHexString(outdata, outdata.length));

            return BCDHelper.bcdToString(outdata, 0, outdata.length);
        } else {
            LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
            String error = "Users of illegal，please add the owner list";
            LogUtil.se(PinpadBinder.class, error);
            throw new Exception(error);
        }
    }

    /**
     * 区域获取密钥解密数据，解密模式：CBC
     *
     * @param area    区域（1~60）
     * @param mkId    主密钥ID（1~1000）
     * @param keyType 解密密钥：2 数据密钥、3 MAC密钥
     * @param data    非空，至少16位
     * @param iv      初始向量，16位十六进制字符（8字节）
     * @return 解密后的数据，密钥加载失败时为null
     */
    public String decryptDataCBCByArea(int area, int mkId, int keyType, @NonNull String data, @NonNull String iv) throws Exception {
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);
        // The IV must be 16 hex characters and the data at least 16 characters, the same rules as
        // encryptDataCBCByArea.
        validateEqual(iv.length(), "iv", 16);
        validateMinNumber(data.length(), "data", 16);

        if (OwnerPermission(area, mkId, keyType == 1 ? SpFunctions.PED_TPK : keyType == 2 ? SpFunctions.PED_TEK : SpFunctions.PED_TAK)) {
            byte[] bcdData;
            bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = BCDHelper.stringToBcd(data, data.length());

            // 算法与模式设置： 解密模式：CBC
            LogUtil.si(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length));
            byte[] outdata = new byte[bcdData.length];
            switch (keyType) {
                case 2:
                    if (LoadTekOfArea(area, mkId)) {
                        // Mode 2 is the decrypt counterpart of mode 3 in encryptDataCBCByArea. The
                        // IV is applied in the next step, after the device call.
                        spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 2);

                    } else {
                        return null;
                    }
                    break;
                case 1:
                    throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
                case 3:
                    if (LoadTakOfArea(area, mkId)) {
                        spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 2);

                    } else {
                        return null;
                    }
                    break;
                default:
                    throw new Exception("KeyType does not exist");
            }
            // 首个分组与初始向量异或
            byte[] result = MacUtil.XorBcd(outdata, BCDHelper.stringToBcd(iv, iv.length()), 8);
            // The XOR with the IV covers 8 bytes, which is the step that undoes the XOR
            // encryptDataCBCByArea made before encrypting.
            outdata = result;
            LogUtil.si(PinpadBinder.class, "解密后的数据:" + new String(outdata));
            LogUtil.si(PinpadBinder.class, "Decryption data:" + new String(outdata));
            LogUtil.si(PinpadBinder.class, BCDHelper.hex2DebugHexString(outdata, outdata.length));

            return BCDHelper.bcdToString(outdata, 0, outdata.length);
        } else {
            LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
            String error = "Users of illegal，please add the owner list";
            LogUtil.se(PinpadBinder.class, error);
            throw new Exception(error);
        }
    }

    /**
     * SM4解密数据
     *
     * @param area    区域（1~60）
     * @param mkId    主密钥ID（1~1000）
     * @param keyType 解密密钥：2 数据密钥、3 MAC密钥
     * @param data    非空
     * @return 解密后的数据
     */
    @JavascriptInterface
    public String decryptDataSM4ByArea(int area, int mkId, int keyType, @NonNull String data) throws Exception {
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);
        // Same owner mapping and key-type rules as decryptDataByArea, but a failed SM4 load throws
        // instead of returning null.
        if (OwnerPermission(area, mkId, keyType == 1 ? SpFunctions.PED_TPK : keyType == 2 ? SpFunctions.PED_TEK : SpFunctions.PED_TAK)) {
            byte[] bcdData;
            bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = BCDHelper.stringToBcd(data, data.length());

            LogUtil.si(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length));
            byte[] outdata = new byte[bcdData.length];
            switch (keyType) {
                case 2:
                    if (LoadTekSM4OfArea(area, mkId)) {
                        spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 0);
                        break;
                    } else {
                        throw new Exception("Failed to load tek");
                    }
                case 1:
                    throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
                case 3:
                    if (LoadTakSM4OfArea(area, mkId)) {
                        spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 0);
                        break;
                    } else {
                        throw new Exception("Failed to load tak");
                    }
                default:
                    throw new Exception("KeyType does not exist");

            }
            LogUtil.si(PinpadBinder.class, "解密后的数据:" + new String(outdata));
            LogUtil.si(PinpadBinder.class, "Decryption data:" + new String(outdata));
            LogUtil.si(PinpadBinder.class, BCDHelper.hex2DebugHexString(outdata, outdata.length));
            return BCDHelper.bcdToString(outdata, 0, outdata.length);
        } else {
            LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
            String error = "Users of illegal，please add the owner list";
            LogUtil.se(PinpadBinder.class, error);
            throw new Exception(error);
        }
    }

    /**
     * 使用区域的TAK计算MAC
     *
     * @param area 区域（1~60）
     * @param mkId 主密钥ID（1~1000）
     * @param data 非空
     * @param mode 0~4；3 由mac计算，4 按模式3传给PedGetMac
     * @return String
     */
    @JavascriptInterface
    public String calcMACByArea(int area, int mkId, @NonNull String data, int mode) throws Exception {
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);

        // Modes 0 to 4 are accepted. 3 uses the software chain in mac() with slot 63, 4 becomes
        // device mode 3, and 0 to 2 go to the device unchanged.
        if (mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 4) {
            // MAC keys are always checked as PED_TAK, whatever keyType meaning other callers use.
            if (OwnerPermission(area, mkId, SpFunctions.PED_TAK)) {

                if (LoadTakOfArea(area, mkId)) {

                    if (mode == 3) {
                        try {
                            // mac() pads odd-length hex with '0'. For example, "ABC" is treated as
                            // "ABC0", and the result is hex of the 8 ASCII characters that mac()
                            // returns.
                            byte[] macBcd = mac(data, 0x3f);
                            return BCDHelper.bcdToString(macBcd, 0, macBcd.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    // Mode 4 skips the software chain and asks the device for its own mode 3.
                    if (mode == 4) {
                        mode = 3;
                    }
                    byte[] macBuff = new byte[16];
                    byte[] macData = new byte[8];
                    byte[] srcData = new byte[data.length() / 2 + data.length() % 2];
                    byte[] asciiData = data.toString().getBytes();
                    // The ASCII hex text is converted to BCD by BCDASCII.fromASCIIToBCD. The
                    // device sees packed bytes, not characters.
                    byte[] srcData2 = BCDASCII.fromASCIIToBCD(asciiData, 0, asciiData.length, false);

                    // 0x3e is slot 62, which holds the type-4 copy of the MAC key. The mode 3 path
                    // above uses slot 63 instead.
                    spdev.PedGetMac(0x3e, srcData2.length, srcData2, macBuff, mode);
                    // Only the first 8 bytes of the 16-byte buffer are returned, so the result is
                    // always 16 hex characters.
                    System.arraycopy(macBuff, 0, macData, 0, 8);
                    LogUtil.si(PinpadBinder.class, "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(macData, macData.length));
                    LogUtil.si(PinpadBinder.class, "Calculate the data after the MAC：" + BCDHelper.hex2DebugHexString(macData, macData.length));
                    return BCDHelper.bcdToString(macData, 0, macData.length);
                } else {
                    throw new Exception("Failed to load TAK");
                }
            } else {
                LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
                String error = "Users of illegal，please add the owner list";
                LogUtil.se(PinpadBinder.class, error);
                throw new Exception(error);
            }
        } else {
            Exception e = new Exception("MAC加密模式错误");
            LogUtil.se(PinpadBinder.class, e);
            Exception e2 = new Exception("MAC encryption mode error");
            LogUtil.se(PinpadBinder.class, e2);
            throw new Exception("MAC encryption mode error");
        }
    }


    /**
     * 使用区域的SM4 TAK计算MAC
     *
     * @param area 区域（1~60）
     * @param mkId 主密钥ID（1~1000）
     * @param data 非空
     * @param mode 0~4；3 由macSM4计算，4 按模式3传给PedGetMac
     * @return String
     */
    @JavascriptInterface
    public String calcMACSM4ByArea(int area, int mkId, @NonNull String data, int mode) throws Exception {
        // SM4 form of calcMACByArea. Mode 3 runs macSM4 with slot 0x3f, and the other modes go to
        // PedGetMac on slot 0x3e after the SM4 key load.
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);

        if (mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 4) {
            if (OwnerPermission(area, mkId, SpFunctions.PED_TAK)) {

                // A failed SM4 load throws "Failed to load TAK". A missing master key throws from
                // inside the load with its own message.
                if (LoadTakSM4OfArea(area, mkId)) {
                    if (mode == 3) {
                        try {
                            byte[] macBcd = macSM4(data, 0x3f);
                            return BCDHelper.bcdToString(macBcd, 0, macBcd.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    if (mode == 4) {
                        mode = 3;
                    }
                    byte[] macBuff = new byte[16];
                    byte[] macData = new byte[8];
                    byte[] srcData = new byte[data.length() / 2 + data.length() % 2];
                    byte[] asciiData = data.toString().getBytes();
                    byte[] srcData2 = BCDASCII.fromASCIIToBCD(asciiData, 0, asciiData.length, false);

                    spdev.PedGetMac(0x3e, srcData2.length, srcData2, macBuff, mode);
                    System.arraycopy(macBuff, 0, macData, 0, 8);
                    LogUtil.si(PinpadBinder.class, "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(macData, macData.length));
                    LogUtil.si(PinpadBinder.class, "Calculate the data after the MAC：" + BCDHelper.hex2DebugHexString(macData, macData.length));
                    return BCDHelper.bcdToString(macData, 0, macData.length);
                } else {
                    throw new Exception("Failed to load TAK");
                }
            } else {
                LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
                String error = "Users of illegal，please add the owner list";
                LogUtil.se(PinpadBinder.class, error);
                throw new Exception(error);
            }
        } else {
            Exception e = new Exception("MAC加密模式错误");
            LogUtil.se(PinpadBinder.class, e);
            Exception e2 = new Exception("MAC encryption mode error");
            LogUtil.se(PinpadBinder.class, e2);
            throw new Exception("MAC encryption mode error");
        }

    }


    /**
     * 磁道加密，使用区域的TEK
     *
     * @param area 区域（1~60）
     * @param mkId 主密钥ID（1~1000）
     * @param data 非空
     * @return 加密后的数据
     */
    @JavascriptInterface
    public String encryptMagTrackByArea(int area, int mkId, @NonNull String data) throws Exception {
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);
        if (OwnerPermission(area, mkId, SpFunctions.PED_TEK)) {
            // A failed load throws here. Encryption always uses the type-5 copy in slot 63.
            if (!LoadTekOfArea(area, mkId)) {
                throw new Exception("Failed to load TEK");
            }

            LogUtil.si(PinpadBinder.class, "TrackValue = " + new String(data));

            // A new SpFunctions instance is created for this call and shadows the field. The
            // field's interval setting is not applied to it.
            SpFunctions spdev = new SpFunctions();

            // 设置待加密内容
            String srcData = data.replace('=', 'D');
            LogUtil.si(PinpadBinder.class, "等号替换为D以后的数据srcData" + srcData);
            LogUtil.si(PinpadBinder.class, "The equal sign is replaced by the data srcData after D " + srcData);
            // The length is counted after '=' has become 'D', so a 37-character track gets the
            // prefix "37".
            int len = srcData.length();
            // 长度超过50时左补0到4位，作为前缀
            if (len > 50) {
                // Lengths over 50 get a 4-digit prefix, so 60 becomes "0060". Shorter lengths are
                // written as they are, so a 9-character track gets the single digit "9".
                srcData = AppUtil.fillZeroLeft(len + "", 4) + srcData;
            } else {
                srcData = len + srcData;
            }

            LogUtil.si(PinpadBinder.class, "len:" + len);
            LogUtil.si(PinpadBinder.class, "加长度以后的数据srcData" + srcData);
            LogUtil.si(PinpadBinder.class, "Add length to the data srcData " + srcData);

            String zeros = "0000000000000000";
            // Pads with '0' to a multiple of 16 characters, i.e. 8 bytes. For example, "37" plus
            // 37 characters is 39, so 9 zeros are added to reach 48 characters, or 24 bytes.
            if (srcData.length() % 16 != 0) {
                srcData += zeros.substring(0, 16 - srcData.length() % 16);
            }
            LogUtil.si(PinpadBinder.class, "补0以后的数据srcData" + srcData);
            LogUtil.si(PinpadBinder.class, "Data srcData after 0 " + srcData);
            // 转成字节
            byte[] srcData1 = srcData.getBytes();
            // The padded text is even in length, so the packed buffer is exactly half its length.
            byte[] bcdData = new byte[srcData.length() / 2 + srcData.length() % 2];
            bcdData = BCDHelper.stringToBcd(srcData, srcData.length());
            LogUtil.si(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length));
            byte[] outdata = new byte[bcdData.length];

            // Encrypts with the slot-63 copy in mode 1 and returns the hex of the whole padded
            // block.
            spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 1);
            LogUtil.si(PinpadBinder.class, "磁道加密后的数据:" + new String(outdata));
            LogUtil.si(PinpadBinder.class, "Data after the magnetic track is encrypted:" + new String(outdata));
            LogUtil.si(PinpadBinder.class, BCDHelper.hex2DebugHexString(outdata, outdata.length));
            return BCDHelper.bcdToString(outdata, 0, outdata.length);
        } else {
            LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
            String error = "Users of illegal，please add the owner list";
            LogUtil.se(PinpadBinder.class, error);
            throw new Exception(error);
        }
    }

    @JavascriptInterface
    public String encryptMagTrackSM4ByArea(int area, int mkid, @NonNull String trackValue) throws Exception {
        // Stays empty only if no branch sets it. Every failure branch throws, so a returned value
        // always comes from a completed encryption.
        String ret = "";
        validateNull(trackValue, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);

        if (OwnerPermission(area, mkid, SpFunctions.PED_TEK)) {
            if (LoadTekSM4OfArea(area, mkid)) {
                LogUtil.si(PinpadBinder.class, "TrackValue = " + new String(trackValue));
                SpFunctions spFunctions = new SpFunctions();
                // '=' becomes 'D' as in the DES form, but no length prefix is added. Odd text gets
                // one trailing '0' before packing.
                String srcData = trackValue.replace('=', 'D');
                LogUtil.si(PinpadBinder.class, "\u7b49\u53f7\u66ff\u6362\u4e3aD\u4ee5\u540e\u7684\u6570\u636esrcData" + srcData);
                LogUtil.si(PinpadBinder.class, "The equal sign is replaced by the data srcData after D" + srcData);
                int len = srcData.length();
                if (len % 2 != 0) {
                    srcData = srcData + "0";
                    len++;
                }
                LogUtil.si(PinpadBinder.class, "len:" + len);
                LogUtil.si(PinpadBinder.class, "\u88650\u4ee5\u540e\u7684\u6570\u636esrcData" + srcData);
                LogUtil.si(PinpadBinder.class, "Data srcData after 0" + srcData);
                byte[] bcd_srcData = BCDHelper.stringToBcd(srcData, srcData.length());
                LogUtil.si(PinpadBinder.class, "bcdData[" + bcd_srcData.length + "] :" + BCDHelper.hex2DebugHexString(bcd_srcData, bcd_srcData.length));
                byte[] desInputData = new byte[16];
                // The 16-byte input starts as all 0xFF, so input shorter than 17 bytes leaves 0xFF
                // filling the rest.
                BCDHelper.memset(desInputData, (byte) 0xff, 16);
                if (bcd_srcData.length >= 17) {
                    // With 17 or more bytes, the 16 bytes that end just before the last byte are
                    // taken. For example, 20 bytes copy indexes 3 to 18 and skip index 19.
                    System.arraycopy(bcd_srcData, (bcd_srcData.length - 17), desInputData, 0, 16);
                } else {
                    // Shorter input copies all but its last byte. A 10-byte track therefore fills
                    // indexes 0 to 8 and leaves indexes 9 to 15 at 0xFF.
                    System.arraycopy(bcd_srcData, 0, desInputData, 0, bcd_srcData.length - 1);
                }
                byte[] desOutData = new byte[16];

                LogUtil.si(PinpadBinder.class, "enctrack " + BCDHelper.bcdToString(desInputData, 0, desInputData.length));

                spFunctions.PedDes(63, len, desInputData, desOutData, 1);

                LogUtil.si(PinpadBinder.class, "enCodeTrack " + BCDHelper.bcdToString(desOutData, 0, desOutData.length));
                // The result is always 32 hex characters, the size of the 16-byte output buffer.
                ret = BCDHelper.bcdToString(desOutData, 0, desOutData.length);

            } else {
                throw new Exception("Failed to load TEK");
            }
        } else {
            LogUtil.se(PinpadBinder.class, "\u7528\u6237\u975e\u6cd5\uff0c\u8bf7\u6dfb\u52a0owner\u5217\u8868");
            LogUtil.se(PinpadBinder.class, "Users of illegal\uff0cplease add the owner list");
            throw new Exception("Users of illegal\uff0cplease add the owner list");
        }

        return ret;
    }

    @JavascriptInterface
    public String getProtectKeyKcvStringByArea(int area) {
        // The KCV request is a length byte 8 followed by 8 zero bytes, checked with mode 0. Every
        // KCV getter below builds this same request.
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        String result = null;
        int ret = -1;
        try {
            // The area key is replayed into slot 61 first and its result is ignored. If nothing is
            // stored, the KCV describes whatever slot 61 last held.
            LoadTlkOfArea(area);
            ret = mPosSecManager.PedGetKcv(2, 61, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Device code 0 gives the hex of kcv.len bytes. Any other code, or an exception, gives
        // null.
        if (ret == 0) {
            result = BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
        }
        return result;
    }

    @JavascriptInterface
    public byte[] getProtectKeyKcvBytesByArea(int area) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        byte[] result = null;
        int ret = -1;
        try {
            LoadTlkOfArea(area);
            ret = mPosSecManager.PedGetKcv(2, 61, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            // Unlike the string form, the whole buffer object is returned, not a copy cut to
            // kcv.len bytes.
            result = kcv.buffer;
        }
        return result;
    }

    @JavascriptInterface
    public String getMainKeyKcvStringByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        String result = null;
        int ret = -1;
        try {
            // The master-key replay result is ignored in the same way, so slot 62 may still hold
            // an earlier key.
            LoadTmkOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(2, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
        }
        return result;
    }

    @JavascriptInterface
    public byte[] getMainKeyKcvBytesByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        byte[] result = null;
        int ret = -1;
        try {
            LoadTmkOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(2, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = kcv.buffer;
        }
        return result;
    }

    @JavascriptInterface
    public String getMacKeyKcvStringByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        String result = null;
        int ret = -1;
        try {
            // LoadTakOfArea throws when the master key is missing. The catch turns that into a
            // null result because ret stays -1.
            LoadTakOfArea(area, mkid);
            // Reads the type-4 copy in slot 62, the same key PedGetMac uses.
            ret = mPosSecManager.PedGetKcv(SpFunctions.PED_TAK, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
        }
        return result;
    }

    @JavascriptInterface
    public byte[] getMacKeyKcvBytesByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        byte[] result = null;
        int ret = -1;
        try {
            LoadTakOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(SpFunctions.PED_TAK, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = kcv.buffer;
        }
        return result;
    }

    @JavascriptInterface
    public String getPinKeyKcvStringByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        String result = null;
        int ret = -1;
        try {
            // Reads the PIN key copy in slot 62 after LoadTpkOfArea. A failed master-key load
            // throws, which the catch turns into a null result.
            LoadTpkOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(SpFunctions.PED_TPK, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
        }
        return result;
    }

    @JavascriptInterface
    public byte[] getPinKeyKcvBytesByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        byte[] result = null;
        int ret = -1;
        try {
            LoadTpkOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(SpFunctions.PED_TPK, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = kcv.buffer;
        }
        return result;
    }

    @JavascriptInterface
    public String getTDKeyKcvStringByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        String result = null;
        int ret = -1;
        try {
            // Area 0 makes LoadTekOfArea return false, and the KCV is then read from whatever slot
            // 62 already holds.
            LoadTekOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(SpFunctions.PED_TEK, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
        }
        return result;
    }


    @JavascriptInterface
    public byte[] getTDKeyKcvBytesByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        byte[] result = null;
        int ret = -1;
        try {
            LoadTekOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(SpFunctions.PED_TEK, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = kcv.buffer;
        }
        return result;
    }


    /**
     * 手输pin
     */
    @JavascriptInterface
    public void inputOnlinePinByArea(int area, int mkid, @NonNull String Ptan, @NonNull byte[] pinLimit) {
        // Uses a 60000 ms timeout.
        inputOnlinePinByArea(area, mkid, 60000, Ptan, pinLimit);
    }

    /**
     * Collects an online PIN under the area's PIN key. It either hands the request to a system
     * pinpad service or asks the device for a PIN block on slot 62. The result arrives later
     * through a broadcast receiver or PinEventListener.
     */
    public void inputOnlinePinByArea(int area, int mkid, int timeOut, @NonNull String Ptan, @NonNull byte[] pinLimit) {
        try {
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            // Zero or negative means 60000 ms. Values under 1000 are seconds, so 30 becomes 30000.
            // 1000 and above are milliseconds. inputOfflinePin instead treats exactly 1000 as
            // seconds.
            if (timeOut <= 0) {
                timeOut = 60000;
            } else if (timeOut < 1000) {
                timeOut *= 1000;
            }

            // Only packages on the PIN key's owner list may continue, or any package if the list
            // is empty.
            if (OwnerPermission(area, mkid, SpFunctions.PED_TPK)) {
                if (LoadTpkOfArea(area, mkid)) {
                    LogUtil.si(PinpadBinder.class, "\u8fdb\u5165inputOnlinePin");
                    LogUtil.si(PinpadBinder.class, "panBlock\u4e3a " + Ptan);
                    LogUtil.si(PinpadBinder.class, "timeout: " + timeOut);

                    String len = "";
                    // The limit bytes become a comma list of decimal values. For example, {4, 6}
                    // becomes "4,6".
                    for (int i = 0; i < pinLimit.length; i++) {
                        len += pinLimit[i];
                        if (i < pinLimit.length - 1) {
                            len += ",";
                        }
                    }

                    // The system property decides the path. When it reads "true", the device PIN
                    // call and pinEventListener are not used.
                    if (AppUtil.getProp("ro.scan.ifpinpadservicesupport", "false").equals("true")) {
                        LogUtil.si(PinpadBinder.class, "\u5b58\u5728\u7cfb\u7edfpinpad\u670d\u52a1\uff01\uff01\u4f7f\u7528\u7cfb\u7edf\u670d\u52a1");
                        LogUtil.si(PinpadBinder.class, "Exist pinpad system service!Use system services");
                        // A new receiver is created and registered on every call on this path, so
                        // each call adds one more registration for "recvpinblock".
                        pinpadBroadcastReceiver = new PinpadBroadcastReceiver(pinpad_listener, context);
                        context.registerReceiver(pinpadBroadcastReceiver, new IntentFilter("recvpinblock"));
                        Intent intent = new Intent("startgetpinblock");
                        intent.putExtra("amount", GlobalTransData.getInstance().mCurrTran.getAmt());
                        intent.putExtra("panblock", Ptan);
                        intent.putExtra("timeout", String.valueOf(timeOut));
                        // The service is told to use index 63 for the PIN key, while the local
                        // path below asks for slot 62.
                        intent.putExtra("tpkindex", String.valueOf(63));
                        intent.putExtra("lenlimit", len);
                        intent.putExtra("format", "0");
                        intent.putExtra("beep", beep);
                        context.sendBroadcast(intent);
                    } else {
                        // The session flags are reset before registration so that the keyboard
                        // callback and the PIN block callback treat this as a new non-DUKPT
                        // session.
                        ListenerLock = false;
                        isDukptKey = false;
                        mPosSecManager.registerListener(pinEventListener);
                        LogUtil.si(PinpadBinder.class, "\u8bbe\u7f6e\u957f\u5ea6\u4e3a " + len);
                        LogUtil.si(PinpadBinder.class, "Set length to " + len);
                        LogUtil.si(PinpadBinder.class, "\u8bbe\u7f6e\u5361\u53f7\u4e3a " + mPosApp.mCurrTran.getCardNumber());
                        LogUtil.si(PinpadBinder.class, "Set the card number as " + mPosApp.mCurrTran.getCardNumber());

                        String str_pin = Ptan;

                        // A null card number becomes 16 zeros. Fewer than 13 digits are
                        // left-padded to 16, so "12345" becomes 11 zeros followed by "12345".
                        if (str_pin == null) {
                            str_pin = "0000000000000000";
                        } else if (Ptan.length() < 13) {
                            str_pin = String.format(String.format("%%0%dd", 16 - Ptan.length()), 0) + str_pin;
                        }

                        // 取去掉最后一位的右12位，左补0到16位
                        Ptan = str_pin.substring(str_pin.length() - 13, str_pin.length() - 1);
                        // The request buffer holds the 16 ASCII characters of the PAN field
                        // followed by 8 zero bytes, 24 bytes in all.
                        byte[] pbOnPinBlock = new byte[24];
                        // After the substring step the field has 12 digits, so four '0's are
                        // added. For example, "1234567890123456" gives "456789012345", which
                        // becomes "0000456789012345".
                        int backata = 16 - Ptan.length();
                        for (int i = 0; i < backata; i++) {
                            Ptan = "0" + Ptan;
                        }
                        System.arraycopy(Ptan.getBytes(), 0, pbOnPinBlock, 0, 16);
                        System.arraycopy(new byte[8], 0, pbOnPinBlock, 16, 8);

                        LogUtil.si(PinpadBinder.class, "pinkeyindex = " + 62);
                        // Asks the device for a PIN block with the key in slot 62 and the
                        // comma-separated limit. The return code is only logged.
                        int ret = mPosSecManager.PedGetPinBlock(1, 62, 0, timeOut, pbOnPinBlock, len);
                        LogUtil.si(PinpadBinder.class, "setPinLengthLimit iRet = " + ret);
                    }

                } else {
                    // A failed PIN key load sets kernel result -13 before throwing, as
                    // LoadTpkOfArea does for a missing master key.
                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
                    throw new Exception("Load TPK failure");
                }
            } else {
                LogUtil.se(PinpadBinder.class, "\u7528\u6237\u975e\u6cd5\uff0c\u8bf7\u6dfb\u52a0owner\u5217\u8868");
                LogUtil.se(PinpadBinder.class, "Users of illegal\uff0cplease add the owner list");
                // A refused owner also sets -13 for the kernel before the exception.
                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
                throw new Exception("Users of illegal\uff0cplease add the owner list");
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * 手输pin,国密
     */
    @JavascriptInterface
    public void inputOnlinePinSM4ByArea(int area, int mkid, @NonNull String Ptan, @NonNull byte[] pinLimit) {
        inputOnlinePinSM4ByArea(area, mkid, 60000, Ptan, pinLimit);
    }

    /**
     * SM4 counterpart of inputOnlinePinByArea with the same timeout and PAN rules. It has no
     * system-service path and sets no kernel result on failure.
     */
    public void inputOnlinePinSM4ByArea(int area, int mkid, int timeOut, @NonNull String Ptan, @NonNull byte[] pinLimit) {
        try {
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            if (timeOut <= 0) {
                timeOut = 60000;
            } else if (timeOut < 1000) {
                timeOut *= 1000;
            }
            if (OwnerPermission(area, mkid, SpFunctions.PED_TPK)) {
                if (LoadTpkSM4OfArea(area, mkid)) {
                    LogUtil.si(PinpadBinder.class, "\u8fdb\u5165inputOnlinePinSM4ByArea");
                    LogUtil.si(PinpadBinder.class, "Enter the inputOnlinePinSM4ByArea");

                    LogUtil.si(PinpadBinder.class, "panBlock\u4e3a " + Ptan);
                    LogUtil.si(PinpadBinder.class, "panBlock is " + Ptan);
                    LogUtil.si(PinpadBinder.class, "timeout: " + timeOut);

                    ListenerLock = false;
                    isDukptKey = false;

                    // The listener is registered before the PIN request so the keyboard and result
                    // events of this session are received.
                    mPosSecManager.registerListener(pinEventListener);

                    String len = "";
                    for (int i = 0; i < pinLimit.length; i++) {
                        len += pinLimit[i];
                        if (i < pinLimit.length - 1) {
                            len += ",";
                        }
                    }
                    LogUtil.si(PinpadBinder.class, "\u8bbe\u7f6e\u957f\u5ea6\u4e3a " + len);
                    LogUtil.si(PinpadBinder.class, "Set length to " + len);

                    LogUtil.si(PinpadBinder.class, "\u8bbe\u7f6e\u5361\u53f7\u4e3a " + mPosApp.mCurrTran.getCardNumber());
                    LogUtil.si(PinpadBinder.class, "Set the card number as " + mPosApp.mCurrTran.getCardNumber());

                    String str_pin = Ptan;
                    if (str_pin == null) {
                        str_pin = "0000000000000000";
                    } else if (Ptan.length() < 13) {
                        str_pin = String.format(String.format("%%0%dd", 16 - Ptan.length()), 0) + str_pin;
                    }

                    // 取去掉最后一位的右12位，左补0到16位
                    Ptan = str_pin.substring(str_pin.length() - 13, str_pin.length() - 1);
                    byte[] pbOnPinBlock = new byte[24];
                    int backata = 16 - Ptan.length();
                    for (int i = 0; i < backata; i++) {
                        Ptan = "0" + Ptan;
                    }
                    System.arraycopy(Ptan.getBytes(), 0, pbOnPinBlock, 0, 16);
                    System.arraycopy(new byte[8], 0, pbOnPinBlock, 16, 8);

                    LogUtil.si(PinpadBinder.class, "pinkeyindex = " + 62);
                    // Requests the PIN block on slot 62, which LoadTpkSM4OfArea has just filled
                    // with type 3.
                    int ret = mPosSecManager.PedGetPinBlock(1, 62, 0, timeOut, pbOnPinBlock, len);
                    LogUtil.si(PinpadBinder.class, "setPinLengthLimit iRet = " + ret);
                } else {
                    throw new Exception("Load TPK failure");
                }
            } else {
                LogUtil.se(PinpadBinder.class, "\u7528\u6237\u975e\u6cd5\uff0c\u8bf7\u6dfb\u52a0owner\u5217\u8868");
                LogUtil.se(PinpadBinder.class, "Users of illegal\uff0cplease add the owner list");
                throw new Exception("Users of illegal\uff0cplease add the owner list");
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @JavascriptInterface
    public boolean addKeyOwner(int area, int mkid, int keyType, @NonNull String ownerPackName) {
        validateNull(ownerPackName, "ownerPackName");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", GlobalDef.keyTypes);
        List<String> ownerList = KeyTools.GetKeyOwnerStringList(getKeyIndex(area, keyType, mkid), keyType);
        if (ownerList != null) {
            if (!ownerList.contains(ownerPackName)) {
                ownerList.add(ownerPackName);
            }
        } else {
            ownerList = new ArrayList<>();
            ownerList.add(ownerPackName);
        }
        // The list is looked up and saved under the same getKeyIndex value, so area, mkid and
        // keyType must match the later OwnerPermission call.
        return KeyTools.SaveKeyOwner(getKeyIndex(area, keyType, mkid), keyType, ownerList);
    }

    /**
     * 删除某个key指定的owner
     */
    @JavascriptInterface
    public boolean deleteKeyOwner(int area, int mkid, int keyType, @NonNull String ownerPackName) {
        // Removes a package from a key's owner list. Removing the last owner leaves an empty list,
        // which OwnerPermission treats as open to every package.
        validateNull(ownerPackName, "ownerPackName");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", GlobalDef.keyTypes);
        List<String> owners = KeyTools.GetKeyOwnerStringList(getKeyIndex(area,keyType,mkid),keyType);
        if (owners != null) {
            LogUtil.si(PinpadBinder.class, "删除之前的owner " + owners.toString());
            LogUtil.si(PinpadBinder.class, "Delete the previous owner " + owners.toString());
            owners.remove(ownerPackName);
            LogUtil.si(PinpadBinder.class, "删除之后的owner " + owners.toString());
            LogUtil.si(PinpadBinder.class, "The owner after the deletion " + owners.toString());
            return KeyTools.SaveKeyOwner(getKeyIndex(area,keyType,mkid),keyType,owners);
        }
        // No saved list means nothing to remove, and that counts as success.
        return true;
    }

    /**
     * 是否具有key的当前操作权限, 即appPackageName是否存在于owner链条中
     * keyType is the key's storage type (TPK 3, TAK 4, TEK 6, ...); callers holding an API key type
     * (1 PIN, 2 TD, 3 MAC) pass the storage type it stands for.
     */
    @JavascriptInterface
    public boolean OwnerPermission(int area, int mkid, int keyType) {
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", GlobalDef.keyTypes);
        // Owner lists are looked up by the same index scheme as keys, so type 1 ignores mkid after
        // validation.
        List<String> owners = KeyTools.GetKeyOwnerStringList(getKeyIndex(area,keyType,mkid),keyType);
        // A missing or empty list grants access to every package. Only a non-empty list that lacks
        // the caller's package refuses it.
        if (owners != null && owners.size() > 0) {
            if (!owners.contains(GlobalTransData.getInstance().appPackageName)) {
                LogUtil.si(PinpadBinder.class, "[area] " + area + " [mkid] " + mkid + " [keyType] " + keyType + "密钥owner设置，不包含" + GlobalTransData.getInstance().appPackageName);
                LogUtil.si(PinpadBinder.class, "[area] " + area + " [mkid] " + mkid + " [keyType] " + keyType + "Key owner setup，exclude" + GlobalTransData.getInstance().appPackageName);
                return false;
            }
        }
        return true;
    }

    @JavascriptInterface
    public boolean loadDukptTLK(@NonNull String tlk) {
        // Writes a plain key from source 0 into slot 1 with type 1 and keeps the raw device code.
        // Only 0 counts as success.
        LogUtil.si(PinpadBinder.class, "loadDukptTLK");
        int ret;
        validateNull(tlk, "tlk");
        byte[] tlkData = BCDHelper.stringToBcd(tlk, tlk.length());
        ret = LoadKeyI(0, 0, 1,
                1, tlkData.length, tlkData, 0, new byte[5]);
        LogUtil.si(PinpadBinder.class, "loadDukptTLK [ret] = " + ret);
        if (ret == 0) {
            return true;
        } else if (ret == 65223) {
            // The log text says 65223 means a key is already present. format() then erases the
            // device and local key files before one more attempt, so every area key is lost as
            // well.
            LogUtil.si(PinpadBinder.class, "原来设备存在TLK，准备执行format操作");
            LogUtil.si(PinpadBinder.class, "The original device has TLK，prepare to perform the format operation");
            try {
                format();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The retry repeats the whole method, including the format step if the same code comes
            // back.
            return loadDukptTLK(tlk);
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean loadDukptTLK(@NonNull byte[] tlk) {
        LogUtil.si(PinpadBinder.class, "loadDukptTLK");
        int ret;
        validateNull(tlk, "tlk");
        // The byte form writes the array as given, without hex packing.
        byte[] tlkData = tlk;
        ret = LoadKeyI(0, 0, 1,
                1, tlkData.length, tlkData, 0, new byte[5]);
        LogUtil.si(PinpadBinder.class, "loadDukptTLK [ret] = " + ret);
        if (ret == 0) {
            return true;
        } else if (ret == 65223) {
            LogUtil.si(PinpadBinder.class, "原来设备存在TLK，准备执行format操作");
            LogUtil.si(PinpadBinder.class, "The original device has TLK，prepare to perform the format operation");
            try {
                format();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loadDukptTLK(tlk);
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean loadDukptEncTIK(int groupId, @NonNull String tikValue, @NonNull String tikKSN, String tikKCV) {
        // Writes an encrypted initial DUKPT key into a group. The second argument 1 distinguishes
        // it from the plain loaders, which pass 0.
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIK");
            int ret;
            validateNull(tikValue, "tik");
            validateNull(tikKSN, "ksn");
            byte[] tik = BCDHelper.stringToBcd(tikValue, tikValue.length());
            // The key must pack to 8 or 16 bytes, i.e. 16 or 32 hex characters, otherwise the
            // method throws before the write.
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }
            byte[] ksn = BCDHelper.stringToBcd(tikKSN, tikKSN.length());
            PedKcvInfo info = null;
            // The default check is mode 0 with a 5-byte buffer. A supplied KCV switches to mode 1
            // with a length-prefixed buffer.
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            if (tikKCV == null) {
                LogUtil.si(PinpadBinder.class, "不校验kcv");
                LogUtil.si(PinpadBinder.class, "Don't check KCV");
                ret = mPosSecManager.PedWriteTIK(groupId, 1,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);

            } else {
                LogUtil.si(PinpadBinder.class, "校验kcv");
                LogUtil.si(PinpadBinder.class, "Check KCV");
                info.checkMode = 1;

                byte[] kcv = BCDHelper.stringToBcd(tikKCV, tikKCV.length());
                info.checkBuf = new byte[kcv.length + 1];
                // For example, KCV "A1B2C3" becomes {03, A1, B2, C3}.
                info.checkBuf[0] = (byte) (kcv.length);
                System.arraycopy(kcv, 0, info.checkBuf, 1, kcv.length);
                ret = mPosSecManager.PedWriteTIK(groupId, 1,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            }
            // Any nonzero device code gives false. Validation failures are thrown and rethrown
            // unchecked by the outer catch.
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @JavascriptInterface
    public boolean loadDukptEncTIK(int groupId, @NonNull byte[] tikValue, @NonNull byte[] tikKSN, byte[] tikKCV) {
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIK");
            int ret;
            validateNull(tikValue, "tik");
            validateNull(tikKSN, "ksn");

            byte[] tik = tikValue;
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }

            byte[] ksn = tikKSN;
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            if (tikKCV == null) {
                LogUtil.si(PinpadBinder.class, "不校验kcv");
                LogUtil.si(PinpadBinder.class, "Don't check KCV");
                ret = mPosSecManager.PedWriteTIK(groupId, 1,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);

            } else {
                LogUtil.si(PinpadBinder.class, "校验kcv");
                LogUtil.si(PinpadBinder.class, "Check KCV");
                info.checkMode = 1;

                byte[] kcv = tikKCV;
                info.checkBuf = new byte[kcv.length + 1];
                info.checkBuf[0] = (byte) (kcv.length);
                System.arraycopy(kcv, 0, info.checkBuf, 1, kcv.length);
                ret = mPosSecManager.PedWriteTIK(groupId, 1,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            }
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    //明文
    @JavascriptInterface
    public boolean loadDukptTIK(int groupId, @NonNull String tikValue, @NonNull String tikKSN, String tikKCV) {
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIK");
            int ret;
            validateNull(tikValue, "tik");
            validateNull(tikKSN, "ksn");
            byte[] tik = BCDHelper.stringToBcd(tikValue, tikValue.length());
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }

            byte[] ksn = BCDHelper.stringToBcd(tikKSN, tikKSN.length());
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            if (tikKCV == null) {
                LogUtil.si(PinpadBinder.class, "不校验kcv");
                LogUtil.si(PinpadBinder.class, "Don't check KCV");
                ret = mPosSecManager.PedWriteTIK(groupId, 0,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            } else {
                LogUtil.si(PinpadBinder.class, "校验kcv");
                LogUtil.si(PinpadBinder.class, "Check KCV");
                info.checkMode = 1;
                byte[] kcv = BCDHelper.stringToBcd(tikKCV, tikKCV.length());
                info.checkBuf = new byte[kcv.length + 1];
                info.checkBuf[0] = (byte) (kcv.length);
                System.arraycopy(kcv, 0, info.checkBuf, 1, kcv.length);
                ret = mPosSecManager.PedWriteTIK(groupId, 0,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            }
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    //明文
    @JavascriptInterface
    public boolean loadDukptTIK(int groupId, @NonNull byte[] tikValue, @NonNull byte[] tikKSN, byte[] tikKCV) {
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIK");
            int ret;
            validateNull(tikValue, "tik");
            validateNull(tikKSN, "ksn");

            byte[] tik = tikValue;
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }

            byte[] ksn = tikKSN;
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            if (tikKCV == null) {
                LogUtil.si(PinpadBinder.class, "不校验kcv");
                LogUtil.si(PinpadBinder.class, "Don't check KCV");
                ret = mPosSecManager.PedWriteTIK(groupId, 0,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            } else {
                LogUtil.si(PinpadBinder.class, "校验kcv");
                LogUtil.si(PinpadBinder.class, "Check KCV");
                info.checkMode = 1;

                byte[] kcv = tikKCV;
                info.checkBuf = new byte[kcv.length + 1];
                info.checkBuf[0] = (byte) (kcv.length);
                System.arraycopy(kcv, 0, info.checkBuf, 1, kcv.length);
                ret = mPosSecManager.PedWriteTIK(groupId, 0,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            }
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Derives a 16-byte IPEK from the BDK and KSN, then writes it as a plain initial key with no
     * KCV check. A null derivation returns false.
     */
    public boolean loadDukptTIKByBDK(int groupId, @NonNull byte[] keyData, @NonNull byte[] keyKsn) {
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIKByBDK byte[]");
            int ret;
            validateNull(keyData, "tik");
            validateNull(keyKsn, "ksn");

            byte[] tik = keyData;
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }

            byte[] ksn = keyKsn;
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            // DukptBDK2IPEK throws for a KSN shorter than 8 bytes, and the outer catch rethrows
            // that unchecked.
            byte[] src = DukptBDK2IPEK(tik, ksn);
            if (src == null) {
                return false;
            }
            LogUtil.si(PinpadBinder.class, "Don't check KCV");
            // The written key is always the 16-byte IPEK, even when the BDK was 8 bytes.
            ret = mPosSecManager.PedWriteTIK(groupId, 0, src.length, src, ksn, info);
            LogUtil.si(PinpadBinder.class, "ret = " + ret);
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    //明文
    @JavascriptInterface
    public boolean loadDukptTIKByBDK(int groupId, @NonNull String keyData, @NonNull String keyKsn) {
        // Hex form of loadDukptTIKByBDK. Both strings are packed first, so a 20-character KSN
        // becomes 10 bytes.
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIKByBDK str");
            int ret;
            validateNull(keyData, "tik");
            validateNull(keyKsn, "ksn");

            byte[] tik = BCDHelper.stringToBcd(keyData, keyData.length());
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }

            byte[] ksn = BCDHelper.stringToBcd(keyKsn, keyKsn.length());
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            byte[] ipek = DukptBDK2IPEK(tik, ksn);
            if (ipek == null) {
                return false;
            }
            LogUtil.si(PinpadBinder.class, "Don't check KCV");
            ret = mPosSecManager.PedWriteTIK(groupId, 0, ipek.length, ipek, ksn, info);
            LogUtil.si(PinpadBinder.class, "ret = " + ret);
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Collects an online PIN with a DUKPT group instead of an area key. No key is reloaded, and
     * the PIN block result is passed through unchanged because isDukptKey is set.
     */
    @JavascriptInterface
    public void inputOnlinePinDukpt(int groupId, int Format, int timeoutSec, @NonNull String CardNo, @NonNull byte[] inputLimite) {
        LogUtil.si(PinpadBinder.class, "进入inputOnlinePinDukpt");
        LogUtil.si(PinpadBinder.class, "grpid " + groupId);
        LogUtil.si(PinpadBinder.class, "fmt " + Format);
        LogUtil.si(PinpadBinder.class, "timeout " + timeoutSec);
        LogUtil.si(PinpadBinder.class, "panBlock " + CardNo);
        validateNull(inputLimite, "lenLimit");
        ListenerLock = false;
        // Tells onPedPinBlockRet to forward the raw result instead of unpacking a length-prefixed
        // block.
        isDukptKey = true;
        String lenLimit = "";
        for (int i = 0; i < inputLimite.length; i++) {
            lenLimit += inputLimite[i];
            if (i < inputLimite.length - 1) {
                lenLimit += ',';
            }
        }
        LogUtil.si(PinpadBinder.class, "lenLimit " + BCDHelper.bcdToString(inputLimite, 0, inputLimite.length));
        // Registered after the flags are reset and before the device request, as in the other PIN
        // entry methods.
        mPosSecManager.registerListener(pinEventListener);
        int iRet = 0;
        String panBlock = CardNo;
        byte[] pinblock = new byte[24];
        // Same PAN rule as the area PIN entry: null becomes 16 zeros, and fewer than 13 digits are
        // left-padded to 16 before the 12-digit window is taken.
        if (null == CardNo) {
            panBlock = "0000000000000000";
        } else if (CardNo.length() < 13) {
            panBlock = String.format(String.format("%%0%dd", 16 - panBlock.length()), 0) + CardNo;
        }

        panBlock = panBlock.substring(panBlock.length() - 13, panBlock.length() - 1);

        // left-pad the 12 PAN digits with zeros to 16 characters
        int padCount = 16 - panBlock.length();
        for (int i = 0; i < padCount; i++) {
            panBlock = '0' + panBlock;
        }

        // The 16-character PAN field is followed by 8 zero bytes, making a 24-byte request.
        System.arraycopy(panBlock.getBytes(), 0, pinblock, 0, 16);
        byte[] dummy = new byte[8];
        System.arraycopy(dummy, 0, pinblock, 16, 8);
        // timeoutSec is always multiplied by 1000, so 60 becomes 60000 ms. Unlike the area entry,
        // 0 or negative values are not replaced.
        iRet = mPosSecManager.PedGetPinBlock(2, groupId, Format, timeoutSec * 1000, pinblock, lenLimit);
        LogUtil.si(PinpadBinder.class, "PedGetPinBlock iRet = " + iRet);
    }

    @JavascriptInterface
    public int calMacForDukpt(int groupId, int mode, byte[] indata, PosByteArray outdata, PosByteArray macKsn) {
        LogUtil.si(PinpadBinder.class, "进入calMacForDukpt:" + BCDHelper.bcdToString(indata, 0, indata.length));
        // Passes the request straight to the device. The MAC and the KSN used come back in the two
        // holders.
        return mPosSecManager.PedGetMacDukpt(groupId, mode, indata, outdata, macKsn);
    }

    @JavascriptInterface
    public int calDesForDukpt(int groupId, int mode, byte[] iv, int ivLen, @NonNull byte[] indata, PosByteArray outdata, PosByteArray ksn) {
        LogUtil.si(PinpadBinder.class, "进入calDesForDukpt:" + BCDHelper.bcdToString(indata, 0, indata.length));
        byte[] buffer = iv;
        // A null IV becomes 16 zero bytes. ivLen is passed unchanged, so the caller decides how
        // many of them the device reads.
        if (buffer == null) {
            buffer = new byte[16];
        }
        return mPosSecManager.PedDukptDes(groupId, mode, buffer, ivLen, indata, ksn, outdata);
    }

    @JavascriptInterface
    public int getKsnForNextTime(int groupId, PosByteArray ksn) {
        LogUtil.si(PinpadBinder.class, "进入getKsnForNextTime");
        // Fills ksn with the group's current KSN without advancing it. IncreaseKsn is the separate
        // call that advances it.
        return mPosSecManager.PedGetDukptKsn(groupId, ksn);
    }

    @JavascriptInterface
    public int IncreaseKsn(int groupId) {
        LogUtil.si(PinpadBinder.class, "进入IncreaseKsn");
        return mPosSecManager.PedDukptIncreaseKsn(groupId);
    }

    @JavascriptInterface
    public void setPinpadBeep(boolean needBeep) {
        // Only the system-service PIN path sends this flag. Key-press beeps on the local path do
        // not read it.
        this.beep = needBeep;
    }

    @JavascriptInterface
    public void setPinpadClickBeepAssert(@NonNull String file) {
        // Copies the chosen file under a fixed name into the service's sound folder. The existence
        // check that follows is only logged.
        FileOperate.copyFileToSD(context, file, "/sdcard/pinpadService/raw/", "beep.wav");
        LogUtil.si(PinpadBinder.class, "Click文件是否存在" + new File("/sdcard/pinpadService/raw/beep.wav").exists());
        LogUtil.si(PinpadBinder.class, "Is it The Click file exists " + new File("/sdcard/pinpadService/raw/beep.wav").exists());
    }

    //公钥加密私钥解密算法 填充模式


    /**
     * 设置click声音路径
     * @param file_path wav音频文件SD卡路径 比如/sdcard/1233333.wav
     */
    @JavascriptInterface
    public  void setPinpadVoiceAssert(@NonNull String file_path)
    {
        // Same copy as setPinpadClickBeepAssert but under the voice file name, so the two sounds
        // do not overwrite each other.
        FileOperate.copyFileToSD(context, file_path, "/sdcard/pinpadService/raw/", "voice.wav");
        LogUtil.si(PinpadBinder.class, "Click文件是否存在" + new File("/sdcard/pinpadService/raw/voice.wav").exists());
        LogUtil.si(PinpadBinder.class, "Is it The Click file exists " + new File("/sdcard/pinpadService/raw/voice.wav").exists());
    }


    //生成公私钥 rsa
    @JavascriptInterface
    public  void GenerateRsaKeyPair(int rsaIndex)throws NoSuchAlgorithmException
    {
        // RSA indexes run from 0 to 20 in every RSA and certificate method of this class.
        validateMinNumber(rsaIndex,"rsa index",0);
        validateMaxNumber(rsaIndex,"rsa index",20);
        /** RSA算法 */
        final String kRSA = "RSA";
        final  int RSA_NUMBIT = 2048;
        byte[] publikey = null;
        byte[] privatekey = null;
        KeyPairGenerator generator = KeyPairGenerator.getInstance(kRSA);
        SecureRandom random= new SecureRandom();
        // Each key is 2048 bits, so the modulus is 256 bytes. With PKCS#1 padding at most 256 - 11
        // = 245 bytes can be encrypted, and NoPadding blocks are exactly 256 bytes.
        generator.initialize(RSA_NUMBIT,random);
        KeyPair pair = generator.genKeyPair();
        publikey = pair.getPublic().getEncoded();
        privatekey = pair.getPrivate().getEncoded();

        LogUtil.si(PinpadBinder.class, "rsa publickey format:"+pair.getPublic().getFormat() + " alg:"+pair.getPublic().getAlgorithm());
        LogUtil.si(PinpadBinder.class, "rsa privatekey format:"+pair.getPrivate().getFormat() + " alg:"+pair.getPrivate().getAlgorithm());
        LogUtil.si(PinpadBinder.class, "generate rsa publickey:"+BCDHelper.bcdToString(publikey, 0, publikey.length));
        LogUtil.si(PinpadBinder.class, "generate rsa privatekey length:"+privatekey.length);
        // The private key is saved in PKCS#8 form under type 18 and the public key in X.509 form
        // under type 17, the forms getPrivateKey and getPublicKey read back. A new pair overwrites
        // both entries.
        KeyTools.SaveKey(rsaIndex,18,privatekey);
        KeyTools.SaveKey(rsaIndex,17,publikey);
    }



    @JavascriptInterface
    public  void removeRSAKey(int rsaIndex ) {
        validateMinNumber(rsaIndex,"rsa index",0);
        validateMaxNumber(rsaIndex,"rsa index",20);
        // Both halves of the pair are deleted together. A certificate under type 19 with the same
        // index is left alone.
        KeyTools.DeleteKey(rsaIndex,18);
        KeyTools.DeleteKey(rsaIndex,17);
    }


    /**
     * 保存证书
     * @param certIndex 证书索引
     * @param certData 证书数据
     */
    @JavascriptInterface
    public boolean storeCertificate(int certIndex, @NonNull byte[] certData){
        validateMinNumber(certIndex,"certIndex",0);
        validateMaxNumber(certIndex,"certIndex",20);
        validateNull(certData,"certData");
        // Certificates are saved under type 19 with the same 0 to 20 index range as RSA keys, but
        // in a separate type.
        return  KeyTools.SaveKey(certIndex,19,certData);
    }


    /**
     * 获取证书
     * @param certIndex 证书索引
     */
    @JavascriptInterface
    public byte[] getCertificate(int certIndex){
        validateMinNumber(certIndex,"certIndex",0);
        validateMaxNumber(certIndex,"certIndex",20);
        return KeyTools.GetKeyBytes(certIndex,19);
    }



    /**
     * 获取rsa公钥
     * @param rsaIndex 非对称密钥索引
     */
    @JavascriptInterface
    public byte[]getRsaPublicKey(int rsaIndex)  {

        try {
            validateMinNumber(rsaIndex, "rsa index", 0);
            validateMaxNumber(rsaIndex, "rsa index", 20);
            // Returns the X.509 bytes saved under type 17, or null when validation fails or
            // nothing is saved.
            return KeyTools.GetKeyBytes(rsaIndex, 17);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }




    /**
     * 设置公钥加解密私钥解密算法填充模式
     * @param AlgPadd   "RSA/ECB/PKCS1Padding" or "RSA/ECB/NoPadding"
     */
    @JavascriptInterface
    public void setRsaAlgPaddingMode(@NonNull String AlgPadd)
    {
        validateNull(AlgPadd,"alg and padding mode");
        // Any non-null text is accepted. An unknown transformation fails inside encryptByRSA and
        // decryptByRSA, which then return null.
        AlgPaddingMode = AlgPadd;
    }






    /**
     * 公钥加密
     * 注意：公钥模长和加密的数据长度有关系，最大可加密的数据长度等于公钥模长-11。
     * 比如公钥模长2048bit 也即256字节，则最大可加密数据长度为245个字节
     * @param rsaIndex 非对称密钥索引
     * @param message  待加密原文
     * @return 加密结果
     */
    @JavascriptInterface
    public byte[]encrypByRsaPub(int rsaIndex, @NonNull byte[] message)  {
        try {
            validateMinNumber(rsaIndex, "rsa index", 0);
            validateMaxNumber(rsaIndex, "rsa index", 20);
            // A missing public key makes the spec or key creation fail. That shows up as a null
            // key and a null result, not an exception.
            Key key = getPublicKey(KeyTools.GetKeyBytes(rsaIndex, 17));
            return encryptByRSA(key, message);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }



    /**
     * 私钥加密
     * @param rsaIndex 非对称密钥索引
     * @param message  待加密原文
     * @return 加密结果
     */
    @JavascriptInterface
    public byte[]encrypByRsaPri(int rsaIndex, @NonNull byte[] message)  {
        try {
            validateMinNumber(rsaIndex, "rsa index", 0);
            validateMaxNumber(rsaIndex, "rsa index", 20);
            // Encrypts with the private key through Cipher in ENCRYPT_MODE. decryptByRsaPub
            // reverses this with the public key of the same index.
            Key key = getPrivateKey(KeyTools.GetKeyBytes(rsaIndex, 18));
            return encryptByRSA(key, message);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }



    /**
     * 公钥解密
     * @param rsaIndex 非对称密钥索引
     * @param message  加密原文
     * @return 解密结果
     */
    @JavascriptInterface
    public byte[]decryptByRsaPub(int rsaIndex, @NonNull byte[] message)  {
        try {
            validateMinNumber(rsaIndex, "rsa index", 0);
            validateMaxNumber(rsaIndex, "rsa index", 20);
            // Decrypts with the public key, so it pairs with encrypByRsaPri.
            Key key = getPublicKey(KeyTools.GetKeyBytes(rsaIndex, 17));
            return decryptByRSA(key, message);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }





    /**
     * 私钥密解密
     * @param rsaIndex 非对称密钥索引
     * @param message  加密的密文
     */
    @JavascriptInterface
    public byte[]decryptByRsaPri(int rsaIndex, @NonNull byte[] message)
    {
        try {
            validateMinNumber(rsaIndex, "rsa index", 0);
            validateMaxNumber(rsaIndex, "rsa index", 20);
            // Decrypts with the private key, so it pairs with encrypByRsaPub.
            // decryptByRsaPriAndLoadProtectKeyByArea uses it to unwrap a protect key.
            Key key = getPrivateKey(KeyTools.GetKeyBytes(rsaIndex, 18));
            return decryptByRSA(key, message);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 私钥解密 并 加载密钥到指定区域(解密后的数据就是密钥)
     * @param rsaIndex 非对称密钥索引
     * @param encryptedKey  加密的密文（也即密钥密文）
     * @param area 区域
     * */
    @JavascriptInterface
    public boolean decryptByRsaPriAndLoadProtectKeyByArea(int rsaIndex, byte[] encryptedKey,int area)
    {
        LogUtil.si(PinpadBinder.class,"decryptByRsaPriAndLoadProtectKeyByArea");
        LogUtil.si(PinpadBinder.class,"rsaIndex=" + rsaIndex + " encryptedData=" + BCDHelper.bcdToString(encryptedKey,0,encryptedKey.length) + " area=" + area);
        // Only the lower bounds are checked here. decryptByRsaPri enforces the upper RSA index
        // bound, and loadProtectKeyByArea requires an area of 1 to 60.
        validateMinNumber(rsaIndex,"rsa index",0);
        validateMinNumber(area,"area",0);
        validateNull(encryptedKey,"encryptedData");
        byte[] decData = decryptByRsaPri(rsaIndex,encryptedKey);
        // A failed decryption gives null, which this validation turns into an exception instead of
        // a false result.
        validateNull(decData,"decryptByRsaPri data");
        LogUtil.si(PinpadBinder.class,"decData length=" + decData.length);
        // The decrypted bytes become hex, so a 16-byte plaintext is loaded as a 32-character key
        // into the area.
        return loadProtectKeyByArea(area,BCDHelper.bcdToString(decData,0,decData.length));
    }




    /**
     * 私钥解密 并 加载密钥到指定区域(解密后的数据就是密钥)
     * @param rsaIndex 非对称密钥索引
     * @param encryptedKey  加密的密文
     * @param area 区域
     * @param decryptedIndexStart 解密结果截取开始索引 包含这个索引
     * @param decryptedIndexEnd 解密结果截取结束索引 不包含这个索引
     * */
    @JavascriptInterface
    public boolean decryptByRsaPriAndLoadProtectKeyByArea(int rsaIndex, byte[] encryptedKey,int area,int decryptedIndexStart, int decryptedIndexEnd)
    {
        LogUtil.si(PinpadBinder.class, "decryptByRsaPriAndLoadProtectKeyByArea");
        LogUtil.si(PinpadBinder.class,"rsaIndex=" + rsaIndex + " encryptedData=" + BCDHelper.bcdToString(encryptedKey,0,encryptedKey.length) + " area=" + area+" decryptedIndexStart="+decryptedIndexStart+" decryptedIndexEnd="+decryptedIndexEnd);
        validateMinNumber(rsaIndex,"rsa index",0);
        validateMinNumber(area,"area",0);
        validateNull(encryptedKey,"encryptedData");
        validateMinNumber(decryptedIndexStart,"decryptedIndexStart",0);
        validateMinNumber(decryptedIndexEnd,"decryptedIndexEnd",0);
        // The end must not be before the start. For example, start 0 and end 16 cut 16 bytes from
        // a 256-byte NoPadding result.
        validateMinNumber(decryptedIndexEnd,"decryptedIndexEnd",decryptedIndexStart);
        byte[] decData = new byte[decryptedIndexEnd-decryptedIndexStart];
        byte[] tmp = decryptByRsaPri(rsaIndex,encryptedKey);
        validateNull(tmp,"decryptByRsaPri data");
        LogUtil.si(PinpadBinder.class, "tmp length=" + tmp.length);
        // An end beyond the decrypted length makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(tmp,decryptedIndexStart,decData,0,decData.length);
        LogUtil.si(PinpadBinder.class, "decData length=" + decData.length);
        return loadProtectKeyByArea(area,BCDHelper.bcdToString(decData, 0, decData.length));
    }



    /**
     * 利用RSA的私钥签名算法对数据进行签名
     *
     * @param  rsaIndex 私钥的索引
     * @param  data  需要进行签名的数据
     * @return 返回数据签名
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     */
    public byte[]signBySha256WithRsa(int rsaIndex, String data) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        final String SHA256withRSA = "SHA256withRSA";
        validateMinNumber(rsaIndex, "rsa index", 0);
        validateMaxNumber(rsaIndex, "rsa index", 20);
        Signature signature = Signature.getInstance(SHA256withRSA);
        signature.initSign(getPrivateKey(KeyTools.GetKeyBytes(rsaIndex, 18)));
        // The text is signed as its UTF-8 bytes, so verification must use the same text.
        signature.update(data.getBytes("UTF-8"));
        byte[] sinBytes = signature.sign();
        return sinBytes;
    }



    /**
     * 利用RSA的公钥签名算法对数据进行验签
     *
     * @param rsaIndex 公钥索引
     * @param sinBytes 数据签名
     * @param data 数据源
     * @return boolean 验证是否合法 true 合法 false 非法
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     */
    public boolean verifySignBySha256WithRsa(int rsaIndex, byte[] sinBytes, String data) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        final String SHA256withRSA = "SHA256withRSA";
        validateMinNumber(rsaIndex, "rsa index", 0);
        validateMaxNumber(rsaIndex, "rsa index", 20);
        Signature signature = Signature.getInstance(SHA256withRSA);
        // Verifies against the public key saved under type 17 for the same index.
        signature.initVerify(getPublicKey(KeyTools.GetKeyBytes(rsaIndex, 17)));
        signature.update(data.getBytes("UTF-8"));
        return signature.verify(sinBytes);
    }




    /**
     * 检查密钥是否存在
     * @param  index      密钥索引（主密钥索引 从0开始）(当KeyArea为非主密钥时，index表示主密钥索引，区分主密钥下的非主密钥)
     * @param  subIndex   子密钥索引 从 0 开始）（当KeyType为TLK时，index表示TLK索引，调用非对称秘钥时，index为非对称秘钥索引）
     * @param type        密钥类型
     */
    public boolean KeyExists(int index, int subIndex, int type) {
        // Reports whether KeyTools holds a value for a key. Types 3, 4, 5, 6 and 9 use
        // getKeyIndex, type 2 does too, and type 1 uses index alone.
        String data = null;
        // Validation failures inside getKeyIndex are caught. subIndex 0, for example, fails the
        // mkid minimum of 1 and gives false.
        try {
            switch (type) {
                case 1:
                    data = KeyTools.GetKeyString(index, 1);
                    break;
                case 2:
                    data = KeyTools.GetKeyString(getKeyIndex(index, 2, subIndex), 2);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 9:
                    data = KeyTools.GetKeyString(getKeyIndex(index, type, subIndex), type);
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(data != null)
            return true;
        return false;
    }



    /**
     * 检测安全区域是是否存在TLK密钥
     *
     * @return boolean 
     */
    public boolean KeyTlkExists(int tlkIndex) {
        // Checks type 1 by index only. subIndex 0 is never validated on this path.
        return KeyExists(tlkIndex, 0, 1);
    }


    /**
     * 装载RSA公钥到安全区
     *
     * @param  data 通过其他 API得到的公钥byte[]
     * @return boolean
     */
    public boolean loadRsaPublicKey(int rsaIndex,byte[] data)
    {
        validateMinNumber(rsaIndex,"rsa index",0);
        validateMaxNumber(rsaIndex,"rsa index",20);
        try {
            // Saves the bytes as given under type 17. getPublicKey expects X.509 encoding, which
            // covertPublicKey produces.
            return KeyTools.SaveKey(rsaIndex, 17, data);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }




    public byte[] covertPublicKey(String strExpand,  String strModulus )
    {
        try {
            // Both values are parsed as hex. Exponent "010001" is 65537. Malformed hex throws
            // NumberFormatException, which these catches do not cover.
            BigInteger mod = new BigInteger(strModulus, 16);
            BigInteger exp = new BigInteger(strExpand, 16);
            RSAPublicKey key = (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(mod, exp));
            // Returns the X.509 encoding of the key, which loadRsaPublicKey stores for later use.
            return key.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
    }


    public byte[] covertPublicKey(byte[] _strExpand,  byte[] _strModulus )
    {
        try {
            // Signum 1 reads the bytes as an unsigned big-endian value, so a modulus with its top
            // bit set stays positive. {01, 00, 01} is 65537.
            BigInteger mod = new BigInteger(1, _strModulus);
            BigInteger exp = new BigInteger(1, _strExpand);
            RSAPublicKey key = (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(mod, exp));
            return key.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Receives device callbacks for one PIN session and translates them into kernel results and
     * OnPinInputListener calls. The PIN block and error callbacks unregister it, which ends the
     * session.
     */
    private class PinEventListener implements PosSecurityManager.EventListener {


        /**
         * Handles the offline PIN result. bytes[1] and bytes[2] are the status bytes, and a null
         * array throws inside the try and is ignored.
         */
        @Override
        public void onPedVerifyPin(PosSecurityManager posSecurityManager, int i, byte[] bytes) {
            try {
                short sw = 0;
                LogUtil.si(getClass(), "onPedVerifyPin:" + i);

                if (null != bytes) {
                    LogUtil.si(getClass(), "onPedVerifyPin:" + BCDHelper.hex2DebugHexString(bytes, bytes.length));
                }
                // Folds the two status bytes into one value for the log and for onError, e.g.
                // 0x63, 0xC2 gives 0x63C2 = 25538. Adding 256 to a negative byte and then masking
                // with 0xFF gives the same result as masking alone.
                if (bytes[1] < 0) {
                    sw |= ((bytes[1] + 256) & 0x00FF) << 8;
                } else {
                    sw |= (bytes[1] & 0x00FF) << 8;
                }
                if (bytes[2] < 0) {
                    sw |= (bytes[2] + 256) & 0x00FF;
                } else {
                    sw |= bytes[2] & 0x00FF;
                }
                LogUtil.si(getClass(), "errorcode:" + sw);
                // A status of 90 00 counts as a passed offline PIN check. getPinVerifyType() == 1
                // decides whether the encrypted-PIN or the plain-PIN kernel result is set. The
                // same choice is made in every branch below.
                if (bytes[1] == (byte) 0x90 && bytes[2] == (byte) 0x00)  //判断验证成功
                {
                    LogUtil.si(getClass(), "脱机密文验证成功!设置内核验证结果标志为0");
                    if (GlobalTransData.getInstance().getPinVerifyType() == 1) {

                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(0);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(0);
                    }
                    pinpad_listener.onConfirm(null, true);
                } else if (bytes[1] == 0x63 && (bytes[2] & (byte) 0xC0) == (byte) 0xC0) //还有(bytes[2] & 0x3F)次机会
                {
                    // The low six bits give the tries left. For example, 63 C2 means 2 tries. C0
                    // means none left and sets -22.
                    LogUtil.si(getClass(), "脱机密文验证失败!" + "还有" + (byte) (bytes[2] - (byte) 0xC0) + "次机会!");
                    if (bytes[2] == (byte) 0xC0) {
                        LogUtil.si(getClass(), "设置-22验证码");
                        if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                            PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-22);
                        } else {
                            PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-22);
                        }
                    } else {         //密文验证，取密文随机数错误。
                        // With tries left under cipher verification, a new card random is fetched
                        // for the next try. If that fails, the code sent to onError is replaced
                        // with 0x6985.
                        if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                            int ret = PbocAppActivity.getInstance().EmvGetEncPinRandom();
                            if(ret != 0) {
                                LogUtil.se(getClass(), "脱机密文随机码获取失败");
                                sw = 0x6985;
                            }
                        }
                    }
                    pinpad_listener.onError(sw);
                } else if (bytes[1] == 0x69 && (bytes[2] == (byte) 0x83 || bytes[2] == (byte) 0x84)) {
                    // Status 69 83 or 69 84 sets -22 for the chosen verify type and then reports
                    // the raw status word.
                    LogUtil.se(getClass(), "脱机密文验证失败!69或83错误,设置-22验证码");
                    if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-22);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-22);
                    }
                    pinpad_listener.onError(sw);
                } else {
                    // Any other status sets -4 and reports the raw status word through onError.
                    LogUtil.se(getClass(), "脱机密文验证失败!设置-4验证码");
                    if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-4);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-4);
                    }
                    pinpad_listener.onError(sw);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Delivers the PIN block. Only this callback and onError end a session.
         */
        @Override
        public void onPedPinBlockRet(PosSecurityManager posSecurityManager, int i, byte[] bytes) {
            try {
                LogUtil.si(getClass(), "onPedPinBlockRet: length = " + bytes.length);
                // For a non-DUKPT key, bytes[0] is the length of the BCD PIN block that follows.
                // For example, bytes[0] = 8 yields 8 bytes, which become a 16-digit string. For a
                // DUKPT key the raw array is passed through unchanged.
                if (!isDukptKey) {
                    byte[] pin_des = new byte[bytes[0]];
                    System.arraycopy(bytes, 1, pin_des, 0, pin_des.length);
                    String pin = BCDHelper.bcdToString(pin_des, 0, pin_des.length);
                    // The listener is unregistered before the kernel and caller are notified, so
                    // no further PED events reach this session.
                    mPosSecManager.unregisterListener(pinEventListener);
                    // The transaction is ended and the confirmation beep sounds before the kernel
                    // gets result 0.
                    AppUtil.TransEnd();
                    PinBeepStart();
                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                    pinpad_listener.onConfirm(pin.getBytes(), false);
                } else {
                    mPosSecManager.unregisterListener(pinEventListener);
                    AppUtil.TransEnd();
                    PinBeepStart();
                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                    pinpad_listener.onConfirm(bytes, false);
                }
            } catch (Exception e) {

            }
        }

        /**
         * Receives the device keyboard layout. In shuffled mode it keeps the real order for
         * setPinpadLayout and shows the caller an ordered digit pad.
         */
        @Override
        public void onKeyboardShow(PosSecurityManager posSecurityManager, byte[] bytes, int i) {
            LogUtil.si(PinEventListener.class, "onKeyboardShow: length = " + bytes.length + " data = " + BCDHelper.hex2DebugHexString(bytes, bytes.length));
            LogUtil.si(PinEventListener.class, "onKeyboardShow: timeout = " + i);
            // Only the first keyboard layout is handled while ListenerLock is false. Later calls
            // are only logged until something clears the lock.
            if (!ListenerLock) {
                try {
                    ListenerLock = true;
                    SpButtonNum = bytes.length;
                    // In mode 0 the device's shuffled layout is kept in randomKeys. The caller is
                    // shown a copy in which slots 0-8 hold ASCII '1'-'9' and slot 10 holds '0'.
                    // Slot 9 and any slots past 10 keep the device values. bytes needs at least 11
                    // entries, otherwise the index throws and the layout is silently not shown.
                    if (keyBoardMode == 0) {
                        byte[] spButton = new byte[bytes.length];
                        randomKeys = new byte[bytes.length];
                        System.arraycopy(bytes, 0, randomKeys, 0, bytes.length);
                        System.arraycopy(bytes, 0, spButton, 0, bytes.length);
                        spButton[0] = 0x31;
                        spButton[1] = 0x32;
                        spButton[2] = 0x33;
                        spButton[3] = 0x34;
                        spButton[4] = 0x35;
                        spButton[5] = 0x36;
                        spButton[6] = 0x37;
                        spButton[7] = 0x38;
                        spButton[8] = 0x39;
                        spButton[10] = 0x30;
                        LogUtil.si(getClass(), "onKeyboardShow: 乱序按键 " + BCDHelper.hex2DebugHexString(randomKeys, randomKeys.length));

                        LogUtil.si(getClass(), "onKeyboardShow: Random button " + BCDHelper.hex2DebugHexString(randomKeys, randomKeys.length));
                        LogUtil.si(getClass(), "onKeyboardShow: 顺序按键" + BCDHelper.hex2DebugHexString(spButton, spButton.length));

                        LogUtil.si(getClass(), "onKeyboardShow: Sequence button " + BCDHelper.hex2DebugHexString(spButton, spButton.length));
                        pinpad_listener.onPinpadShow(spButton);
                    } else {
                        pinpad_listener.onPinpadShow(bytes);
                    }
                } catch (Exception e) {

                }
            }
        }

        /**
         * Forwards one key event. The listener's second argument is always 0.
         */
        @Override
        public void onKeyboardInput(PosSecurityManager posSecurityManager, int i) {
            LogUtil.si(PinEventListener.class, "onKeyboardInput:" + i);
            // Only key events 0..36 beep and are forwarded. Other values are only logged.
            if (i >= 0 && i <= 36) {
                PinBeepStart();
                try {
                    pinpad_listener.onInput(i, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Information events are only logged and do not change the session.
         */
        @Override
        public void onInfo(PosSecurityManager posSecurityManager, int i, int i1) {
            LogUtil.si(PinEventListener.class, "onKeyboardonInfo:" + i + " " + i1);
        }

        /**
         * Receives error and finish codes for both online and offline entry. i names the PIN
         * source, and i1 is the code the cases below examine.
         */
        @Override
        public void onError(PosSecurityManager posSecurityManager, int i, int i1) {
            LogUtil.si(PinEventListener.class, "onError:" + i + " " + i1);
            // Every error or finish code ends the session first: the listener is unregistered and
            // the transaction ended before the code is examined.
            mPosSecManager.unregisterListener(pinEventListener);
            AppUtil.TransEnd();
            // i1 is the result code. The log text treats i == 131 as online PIN and i == 134 or
            // 135 as offline PIN. Kernel results are set only for those sources, while the
            // listener callback runs either way.
            switch (i1) {
                // Code 2 is reported to the caller as a confirm. The kernel gets 0 only for online
                // PIN. For offline PIN the result is expected to come from onPedVerifyPin.
                case 2:
                    try {
                        PinBeepStart();
                        if (i == 131) {
                            LogUtil.si(getClass(), "联机密码输入完成，验证码0");
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                        }
                        pinpad_listener.onConfirm(null, true);
                    } catch (Exception e) {

                    }
                    break;
                case 65531://ped_err_cancel
                case 65533://ped_err_no_pin_input
                case 64524://密码键盘取消
                    try {
                        PinBeepStart();
                        // In event-data mode the result is chosen by getPinVerifyType() rather
                        // than by i. Forced PIN bypass turns a cancel into a confirm: offline gets
                        // -14 and online gets 0. Without bypass all types get -7 and the caller
                        // sees onCancel. A verify type other than 0, 1 or 2 sets no kernel result.
                        if (Property.getInstance().getPinPadEDataMode()) {//当前密码键盘事件数据模式为true
                            LogUtil.si(getClass(), "Pinpad input Cancel E-Data Mode, pin verify type--" + GlobalTransData.getInstance().getPinVerifyType());
                            LogUtil.si(getClass(), "Pinpad input Cancel E-Data Mode, is support pin by pass--" + Property.getInstance().isIfForceSupportPinByPass());

                            if (Property.getInstance().isIfForceSupportPinByPass()) {//如果强制支持pin by pass 就返回成功
                                if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                                    LogUtil.si(getClass(), "脱机密文pin直接确认输入,强制pin by pass，验证码 -14");
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                                } else if (GlobalTransData.getInstance().getPinVerifyType() == 0) {
                                    LogUtil.si(getClass(), "脱机明文pin直接确认输入,强制pin by pass，验证码 -14");
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                                } else if (GlobalTransData.getInstance().getPinVerifyType() == 2) {
                                    LogUtil.si(getClass(), "联机pin直接确认输入,强制pin by pass，验证码 0");
                                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                                }
                                pinpad_listener.onConfirm(null, true);
                            } else {//不支持pin by pass就将pin验证结果设置为取消，同时响应onCancel事件
                                if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                                    LogUtil.si(getClass(), "脱机密文pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-7);
                                } else if (GlobalTransData.getInstance().getPinVerifyType() == 0) {
                                    LogUtil.si(getClass(), "脱机明文pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-7);
                                } else if (GlobalTransData.getInstance().getPinVerifyType() == 2) {
                                    LogUtil.si(getClass(), "联机pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                                }
                                pinpad_listener.onCancel();
                            }
                        } else {//事件数据模式未开启时，用kernel api设置pin结果
                            LogUtil.si(getClass(), "Pinpad input Cancel common Mode");
                            // In common mode the source i picks the kernel call. A cancel from any
                            // other source only reaches onCancel.
                            if (i == 131) {
                                LogUtil.si(getClass(), "联机密码用户取消,验证码-7");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                            } else if (i == 134 || i == 135) {
                                LogUtil.si(getClass(), "脱机密码用户取消,验证码-7");
                                if (GlobalTransData.getInstance().getPinVerifyType() == 1)
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-7);
                                else
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-7);
                            }
                            pinpad_listener.onCancel();
                        }
                    } catch (Exception e) {

                    }
                    break;
                // In this and the following cases, if setting the kernel result throws, the method
                // returns at once and the caller gets no callback.
                case 65230:
                    // Code 65230 sets -7 for online PIN only, the same value as a cancel, but the
                    // caller gets onError with the code instead of onCancel.
                    if (i == 131) {
                        try {
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        pinpad_listener.onError(i1);
                    } catch (Exception e) {

                    }
                    break;
                // Codes 64522, 64520 and 64519 give offline sources -2, using the verify type to
                // pick the call. Online sources set nothing. All three reach onError with the raw
                // code.
                case 64522:
                case 64520:
                case 64519:
                    if (i == 134 || i == 135) {
                        try {
                            if (GlobalTransData.getInstance().getPinVerifyType() == 1)
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-2);
                            else
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-2);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        pinpad_listener.onError(i1);
                    } catch (Exception e) {

                    }
                    break;
                // The log text calls this a timeout, so the kernel is given -14. Only i == 134 is
                // handled on the offline side; 135 sets nothing here.
                case 65535:
                    if (i == 131) {
                        try {
                            LogUtil.se(getClass(), "联机密码输入超时,验证码-14");
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                        } catch (Exception e) {
                            return;
                        }
                    } else if (i == 134) {
                        try {
                            LogUtil.se(getClass(), "脱机密码输入超时,验证码-14");
                            if (GlobalTransData.getInstance().getPinVerifyType() == 1)
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                            else
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        pinpad_listener.onError(i1);
                    } catch (Exception e) {

                    }
                    break;
                // Confirming with no PIN entered on online PIN gives 0 with forced bypass and -14
                // without it. The caller always gets onConfirm with no data.
                case 65532:
                    try {
                        PinBeepStart();
                        if (i == 131) {
                            if (Property.getInstance().ifForceSupportPinByPass) {
                                LogUtil.si(getClass(), "联机密码直接确认输入,强制pin by pass，验证码 0");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                            } else {
                                LogUtil.si(getClass(), "联机密码直接确认输入,验证码-14");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                            }
                        }
                        pinpad_listener.onConfirm(null, true);
                    } catch (Exception e) {

                    }
                    break;
                // Unlike 65532, this case also sets -14 for offline PIN, and it does not beep.
                case 65231: //直接确认
                    if (i == 131) {
                        try {
                            if (Property.getInstance().ifForceSupportPinByPass) {
                                LogUtil.si(getClass(), "联机密码直接确认输入,强制pin by pass，验证码 0");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                            } else {
                                LogUtil.si(getClass(), "联机密码直接确认输入,验证码-14");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                            }
                        } catch (Exception e) {
                            return;
                        }
                    } else if (i == 134 || i == 135) {//脱机密码，直接用kernel api返回 -14验证码
                        try {
                            LogUtil.si(getClass(), "脱机密码直接确认，验证码-14");
                            if (GlobalTransData.getInstance().getPinVerifyType() == 1)
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                            else
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        pinpad_listener.onConfirm(null, true);
                    } catch (Exception e) {

                    }
                    break;
                // 65229 sets no kernel result and does not beep. Only the caller's onError sees
                // it.
                case 65229:
                    try {
                        pinpad_listener.onError(i1);
                    } catch (Exception e) {

                    }
                    break;
                // Any unlisted code gives online PIN a kernel result of -13 and is passed to
                // onError unchanged.
                default:
                    if (i == 131) {
                        try {
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        pinpad_listener.onError(i1);
                    } catch (Exception e) {

                    }
            }
        }

        @Override
        public void onHwSelfCheckRet(PosSecurityManager posSecurityManager, int i, int i1) {
            // Self-check, sensor and key-management callbacks are only logged. Sensor handling is
            // done by sensorBroadcastReceiver instead.
            LogUtil.si(PinEventListener.class, "onHwSelfCheckRet:" + i);
        }

        @Override
        public void onHwSensorTriggered(PosSecurityManager posSecurityManager, int i, byte[] bytes,
                                        byte[] bytes1) {
            LogUtil.si(PinEventListener.class, "onHwSensorTriggered:" + i);
        }

        @Override
        public void onPedKeyManageRet(PosSecurityManager posSecurityManager, int i) {
            LogUtil.si(PinEventListener.class, "onPedKeyManageRet:" + i);
        }
    }
}
