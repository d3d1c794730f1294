package com.tormerix.services;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DES;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SMS4;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

public class PinpadBinder extends BaseService{

    private PosSecurityManager mPosSecManager = null;

    {
        mPosSecManager = PosSecurityManager.getDefault();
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
        LogUtil.si(PinpadBinder.class, "loadMainKeyWithKcvByArea");
        validateNull(key, "key");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "tmkid", 1);
        validateMaxNumber(index, "tmkid", 1000);
        
        LoadTlkOfArea(area);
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
            LogUtil.si(PinpadBinder.class, "AIDL main key KCV byte is:" + BCDHelper.bcdToString(mKCV, 0, mKCV.length));
        }
        //用传入的kcv装载
        if (mKCV != null) {
            LogUtil.si(PinpadBinder.class, "kcv不为null");
            LogUtil.si(PinpadBinder.class, "KCV not null");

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
        validateEqual(key.length(), "key.length()", 32);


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

        byte[] mMainkey = BCDHelper.stringToBcd(key, key.length());

        LogUtil.si(PinpadBinder.class, "AIDL主密钥索引为:" + index);
        LogUtil.si(PinpadBinder.class, "AIDL master key index is:" + index);

        //用0装载主密钥
        if (LoadKey(0, 0, 2, 62, mMainkey.length,
                mMainkey, 0, new byte[5])) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
                //ignore
            }
            //将主密钥交给keytools去保存并记录算法
            if (KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, key)) {

                KeyTools.SaveUploadKeyFile(3, 2, area, index, key, 1);

                sTlk();
                return true;
            } else {
                return false;
            }
        } else {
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
        LogUtil.si(PinpadBinder.class, "UpdateMainKeyByArea");
        validateNull(key, "key");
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
            byte[] decryKey = SMS4.decodeSMS4(BCDHelper.stringToBcd(key, key.length()),
                    BCDHelper.stringToBcd(originalKey, originalKey.length()));
            return loadMainKeySM4ByArea(area, index, BCDHelper.bcdToString(decryKey, 0, decryKey.length));
        }

    }
}
