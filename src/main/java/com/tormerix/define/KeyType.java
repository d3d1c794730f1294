package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The type of the key.
 */
@IntDef({KeyType.PIN_KEY, KeyType.TRACK_KEY, KeyType.MAC_KEY, KeyType.PROTECT_KEY, KeyType.TMP_KEY,
        KeyType.PED_TLK, KeyType.PED_TMK, KeyType.PED_TPK, KeyType.PED_TAK, KeyType.PED_TDK, KeyType.PED_TEK,
        KeyType.PED_TTK, KeyType.PED_SNKEY,
        KeyType.RSA_KEY_PUB, KeyType.RSA_KEY_PRI, KeyType.CERTS,
        KeyType.DUKPT_MAC, KeyType.DUKPT_DES
})
@Retention(RetentionPolicy.SOURCE)
public @interface KeyType {
    /**
     * pin输入密钥,3des
     **/
    int PIN_KEY = 1;
    /**
     * 磁道加密密钥,3des
     **/
    int TRACK_KEY = 2;
    /**
     * 报文校验密钥,3des
     **/
    int MAC_KEY = 3;
    /**
     * 导入密钥时保护密钥,3des
     **/
    int PROTECT_KEY = 4;
    /**
     * 临时密钥
     **/
    int TMP_KEY = 5;


    /**
     * aes主密钥
     **/
    int PED_TLK = 1;
    /** 
     * 数据保护密钥
     * */
    int PED_TMK = 2;
    /**
     * 数据加密密钥,it also can be used in RSA
     **/
    int PED_TPK = 3;
    /**
     * 报文校验密钥,3des
     **/
    int PED_TAK = 4;
    /**
     * 敏感数据解密密钥,3des，PBOC_TYPE_3 used,decrpt sensitive data
     **/
    int PED_TDK = 5;
    /**
     * 敏感数据加密密钥,3des，PBOC_TYPE_4 used,encrpt sensitive data
     **/
    int PED_TEK = 6;
    /**
     * 磁道加密密钥,3des
     **/
    int PED_TTK = 9;
    /**
     * 完整性校验密钥
     * **/
    int PED_SNKEY = 16;

    /**
     * rsa公钥
     **/
    int RSA_KEY_PUB = 17;
    /**
     * rsa私钥
     **/
    int RSA_KEY_PRI = 18;
    /**
     * 数字证书
     */
    int CERTS = 19;

    /**
     * DUKPT的MAC密钥
     **/
    int DUKPT_MAC = 0;
    /**
     * DUKPT的数据加密密钥
     **/
    int DUKPT_DES = 1;
}
