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

public class PinpadBinder extends BaseService {
    
    public static final int MODE_FIXED = 0;
    public static final int MODE_RANDOM = 1;

    public static final int ONLINE_PIN = 131;
    public static final int OFFLINE_PIN = 134;
	public static final int OFFLINE_EN_PIN = 135;

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private GlobalTransData mPosApp = GlobalTransData.getInstance();
    private PinEventListener pinEventListener = new PinEventListener();
    
    private int keyBoardMode = MODE_RANDOM;
    private byte[] randomKeys = null;

    private SpFunctions spdev = new SpFunctions();
    private PinpadBroadcastReceiver pinpadBroadcastReceiver = null;

    private boolean beep = true;
    private int SpButtonNum = 0;
    private boolean ListenerLock = false;
    private boolean isDukptKey = false;
    private sensorBroadcastReceiver receiver = null;
    private boolean ifDebufSN = false;

    private String AlgPaddingMode = "RSA/ECB/PKCS1Padding";

    private int ONEROW = 6;
    private int MAXINDEX = 64;
    private int MAXROWS = MAXINDEX/ONEROW;

    private static final String TAG = "AIDLPinpad";
    private OnPinInputListener pinpad_listener = null;



    public PinpadBinder(@NonNull Context context) {
        super();
        this.context = context;
        spdev.PedSetIntervaltime(10);
        LogUtil.si(PinpadBinder.class, "\u83b7\u53d6PinpadBinder");
        LogUtil.si(PinpadBinder.class, "Get the PinpadBinder");
        //获取键盘模式
        keyBoardMode = GlobalTransData.getInstance().getPinpadMode();
        try {
            KeyTools.createEncFile();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.si(PinpadBinder.class, "\u521b\u5efaEnc\u6587\u4ef6\u5931\u8d25 " + e.getMessage());
            LogUtil.si(PinpadBinder.class, "Failed to create Enc file " + e.getMessage());
        }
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
            int KeyState = intent.getIntExtra("state",-1);
            if (KeyState == 1){
                try {
                    String key1_tmp = KeyTools.GetKeyString(1,0x10);
                    if (key1_tmp != null) {
                        validateSdkVersion("2.1.26_20170608");
                        mPosSecManager.PedSetWriteKeyResult(1, 0);
                    }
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
        LogUtil.si(PinpadBinder.class, "switchFixToRandomBytes");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("random>>>").append(BCDHelper.hex2DebugHexString(random, random.length));
        LogUtil.si(PinpadBinder.class, stringBuilder.toString());
        System.arraycopy(src, 0, keys, 0, src.length);
        stringBuilder.setLength(0);
        stringBuilder.append("step1>>>").append(BCDHelper.hex2DebugHexString(keys, keys.length));
        LogUtil.si(PinpadBinder.class, stringBuilder.toString());
        for (int i=0;i<random.length;i++) {
            if (i == 9) continue;
            if(i>10) break;
            int pos = 0;
            LogUtil.si(PinpadBinder.class, "i = " + i + " random[i] = " + random[i]);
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
        LogUtil.si(PinpadBinder.class, "getKeyIndex");
        validateInclude(keyType,"keyType",GlobalDef.keyTypes);
        validateMinNumber(area,"area",1);
        validateMaxNumber(area,"area",60);
        validateMinNumber(mkid,"mkid",1);
        validateMaxNumber(mkid,"mkid",1000);
        int keyid = keyType == 1 ? area : (area - 1) * 1000 + mkid;
        String str = "keyid:" + keyid;
        LogUtil.si(PinpadBinder.class,str);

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
        LogUtil.si(PinpadBinder.class, "\u552f\u4e00\u6807\u8bc6\u8ba1\u7b97\u6570\u636ebytes "
                + BCDHelper.bcdToString(tM1_EDate,0,tM1_EDate.length));
        LogUtil.si(PinpadBinder.class, "The unique identification of the calculated data bytes  "
                + BCDHelper.bcdToString(tM1_EDate,0,tM1_EDate.length));
        byte[] tM1;
        byte[] tM2 = null;
        int i = 0;
        int pos = 0;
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
            if(i != 0)
                tM1 = PSAM.XOR(tM2, tM1);
            tM2 = tM1;
        }
        String str = "TM2--edate:" + PSAM.bytes2HexString(tM2);
        LogUtil.si(PinpadBinder.class,str);
        byte[] TM3 = PSAM.bytes2HexString(PSAM.subByte(tM2,0,16)).getBytes();
        str = "TM2:" + PSAM.bytes2HexString(TM3);
        LogUtil.si(PinpadBinder.class,str);
        String TM4_edate = PSAM.bytes2HexString(PSAM.subByte(TM3,0,16));
        str = "TM3:" + TM4_edate;
        LogUtil.si(PinpadBinder.class,str);
        String TM4_das = encryptDataBySnKey(TM4_edate);
        str = "TM4--das:" + TM4_das;
        LogUtil.si(PinpadBinder.class,str);
        byte[] TM4 = PSAM.hexString2Bytes(TM4_das);
        str = "TM4:" + PSAM.bytes2HexString(TM4);
        LogUtil.si(PinpadBinder.class,str);
        String TM5_edate = PSAM.bytes2HexString(PSAM.XOR(TM4, PSAM.subByte(TM3, 16, 32)));
        String TM5 = encryptDataBySnKey(TM5_edate);
        str = "TM5:" + TM5;
        LogUtil.si(PinpadBinder.class,str);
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
        String str = "LoadTlkOfArea [area] = " + area;
        LogUtil.si(PinpadBinder.class,str);
        if (area == 0) return false;
        validateMinNumber(area,"area",1);
        validateMaxNumber(area,"area",60);
        String keytext = KeyTools.GetKeyString(area, 1);
        str = area + "\u533a\u57dfTLK = " + (keytext == null ? null : "***");
        LogUtil.si(PinpadBinder.class,str);
        str =  area + "Regional TLK = " + (keytext == null ? null : "***");
        LogUtil.si(PinpadBinder.class,str);
        if (keytext != null){
            byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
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
        String str = "LoadTlkOfArea [area] = " + area;
        LogUtil.si(PinpadBinder.class,str);
        validateMinNumber(area,"area",1);
        validateMaxNumber(area,"area",60);
        String keytext = KeyTools.GetKeyString(area, 1);
        str = area + "\u533a\u57dfTLK = " + (keytext == null ? null : "***");
        LogUtil.si(PinpadBinder.class,str);
        str =  area + "Regional TLK = " + (keytext == null ? null : "***");
        LogUtil.si(PinpadBinder.class,str);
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
        String str = "LoadTmkOfArea [area] = " + area + " [mkid] = " + mkid;
        LogUtil.si(PinpadBinder.class,str);
        if (area == 0) return false;
        validateMinNumber(area,"area",1);
        validateMaxNumber(area,"area",60);
        validateMinNumber(mkid,"mkid",1);
        validateMaxNumber(mkid,"mkid",1000);
        String keytext = KeyTools.GetKeyString(getKeyIndex(area,2, mkid), 2);
        str = area + "\u533a\u57dfTMK = " + (keytext == null ? null : "***");
        LogUtil.si(PinpadBinder.class,str);
        str = area + "Regional TMK = " + (keytext == null ? null : "***");
        LogUtil.si(PinpadBinder.class,str);
        if (keytext == null) {
            return false;
        } else if (keytext.startsWith("havetlk")) {
            LoadTlkOfArea(area);
            String[] tmklist = keytext.split("&");
            str = "tmklist.length = " + tmklist.length;
            LogUtil.si(PinpadBinder.class,str);
            str = "tmklist.toString = " + tmklist.toString();
            LogUtil.si(PinpadBinder.class,str);
            if (tmklist.length == 3) {
                str = "tmklist[0] = " + tmklist[0];
                LogUtil.si(PinpadBinder.class,str);
                str = "tmklist[1] = ***";
                LogUtil.si(PinpadBinder.class,str);
                str = "tmklist[2] = ***";
                LogUtil.si(PinpadBinder.class,str);
                byte[] plainKey = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
                byte[] checkKey = BCDHelper.stringToBcd(tmklist[2], tmklist[2].length());
                if (LoadKey(2, 61, 2,
                        62,
                        plainKey.length,
                        plainKey, 1, checkKey)) {
                    return true;
                }
            } else if (tmklist.length == 2) {
                str = "tmklist[0] = " + tmklist[0];
                LogUtil.si(PinpadBinder.class,str);
                str = "tmklist[1] = ***";
                LogUtil.si(PinpadBinder.class,str);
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
        String str = "LoadTmkSM4OfArea [area] = " + area + " [mkid] = " + mkid;
        LogUtil.si(PinpadBinder.class,str);
        validateMinNumber(area,"area",1);
        validateMaxNumber(area,"area",60);
        validateMinNumber(mkid,"mkid",1);
        validateMaxNumber(mkid,"mkid",1000);
        String keytext = KeyTools.GetKeyString(getKeyIndex(area,2, mkid), 2);
        str = area + "\u533a\u57dfTMK = " + (keytext == null ? null : "***");
        LogUtil.si(PinpadBinder.class,str);
        str = area + "Regional TMK = " + (keytext == null ? null : "***");
        LogUtil.si(PinpadBinder.class,str);
        if (keytext == null) {
            return false;
        } else if (keytext.startsWith("havetlk")) {
            LoadTlkSM4OfArea(area);
            String[] tmklist = keytext.split("&");
            str = "tmklist.length = " + tmklist.length;
            LogUtil.si(PinpadBinder.class,str);
            str = "tmklist.toString = " + tmklist.toString();
            LogUtil.si(PinpadBinder.class,str);
            if (tmklist.length == 3) {
                str = "tmklist[0] = " + tmklist[0];
                LogUtil.si(PinpadBinder.class,str);
                str = "tmklist[1] = ***";
                LogUtil.si(PinpadBinder.class,str);
                str = "tmklist[2] = ***";
                LogUtil.si(PinpadBinder.class,str);
                byte[] plainKey = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
                byte[] checkKey = BCDHelper.stringToBcd(tmklist[2], tmklist[2].length());
                if (LoadKeySM4(2, 61, 2,
                        62,
                        plainKey.length,
                        plainKey, 1, checkKey)) {
                    return true;
                }
            } else if (tmklist.length == 2) {
                str = "tmklist[0] = " + tmklist[0];
                LogUtil.si(PinpadBinder.class,str);
                str = "tmklist[1] = ***";
                LogUtil.si(PinpadBinder.class,str);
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
        String str = "LoadTakOfArea [area] = " + area + " [mkid] = " + mkid;
        LogUtil.si(PinpadBinder.class,str);
        if (area == 0) return false;
        if (LoadTmkOfArea(area,mkid)) {
            LogUtil.si(PinpadBinder.class, "\u8f7d\u5165TMK\u6210\u529f");
            LogUtil.si(PinpadBinder.class, "Load TMK success");
            String keytext = KeyTools.GetKeyString(getKeyIndex(area,4, mkid), 4);
            byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
            str = "TAK = ***";
            LogUtil.si(PinpadBinder.class,str);
            LoadKey(2, 62, 5,
                    63,
                    plainKey.length,
                    plainKey, 0, new byte[5]);
            boolean ret = LoadKey(2, 62, 4,
                    62,
                    plainKey.length,
                    plainKey, 0, new byte[5]);
            str = "ret = " + ret;
            LogUtil.si(PinpadBinder.class,str);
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
        String str = "LoadTakOfArea [area] = " + area + " [mkid] = " + mkid;
        LogUtil.si(PinpadBinder.class,str);
        if (LoadTmkSM4OfArea(area,mkid)) {
            LogUtil.si(PinpadBinder.class, "\u8f7d\u5165TMK\u6210\u529f");
            LogUtil.si(PinpadBinder.class, "Load TMK success");
            String keytext = KeyTools.GetKeyString(getKeyIndex(area,4, mkid), 4);
            byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
            str = "TAK = ***";
            LogUtil.si(PinpadBinder.class,str);
            LoadKeySM4(2, 62, 5,
                    63,
                    plainKey.length,
                    plainKey, 0, new byte[5]);
            boolean ret = LoadKeySM4(2, 62, 4,
                    62,
                    plainKey.length,
                    plainKey, 0, new byte[5]);
            str = "ret = " + ret;
            LogUtil.si(PinpadBinder.class,str);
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
        try {
            String str = "LoadTpkOfArea [area] = " + area + " [mkid] = " + mkid;
            LogUtil.si(PinpadBinder.class,str);
            if (area == 0) return false;
            if (LoadTmkOfArea(area,mkid)) {
                LogUtil.si(PinpadBinder.class, "\u8f7d\u5165TMK\u6210\u529f");
                LogUtil.si(PinpadBinder.class, "Load TMK success");
                String keytext = KeyTools.GetKeyString(getKeyIndex(area,3, mkid), 3);
                byte[] plainKey = BCDHelper.stringToBcd(keytext, keytext.length());
                str = "TPK = ***";
                LogUtil.si(PinpadBinder.class,str);
                LoadKey(2, 62, 5,
                        63,
                        plainKey.length,
                        plainKey, 0, new byte[5]);
                boolean ret = LoadKey(2, 62, 3,
                        62,
                        plainKey.length,
                        plainKey, 0, new byte[5]);
                str = "ret = " + ret;
                LogUtil.si(PinpadBinder.class,str);
                if (ret) {
                    return true;
                }
                return false;
            } else {
                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
                throw new Exception("Failed to load TMK");
            }
        } catch (Throwable thrown) {
            // 受检异常不经声明直接重新抛出
            throw sneakyThrow(thrown);
        }
    }
}
