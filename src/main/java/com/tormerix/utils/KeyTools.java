/*
 * Stores, reads and deletes key material and key-owner data as named entries in the terminal's
 * secure key store, using the PosSecurityManager entry calls. Every entry name is built from a key
 * index and a numeric key type by getFileName or getOwnerFileName, so save, get and delete calls
 * only meet when they pass the same index and type. Key bytes go through encyptKey before storage
 * and through decyptKey after retrieval; owner bytes are stored as given. createEncFile stores a
 * 16-byte random ENCKEY entry, but only while no key entries exist, and deleteAllPersistFiles
 * removes every entry that ifNeedDelete recognises.
 */
package com.tormerix.utils;

import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 密钥工具类
 *
 */
public class KeyTools {
    /**
     * Suffixes are appended to a key index (or to "owner" plus the index) to form entry names, and
     * ifNeedDelete matches them as substrings, so changing one orphans entries already stored
     * under the old name.
     */
    private static final String TLKFILESUFFIX = "TLK.key";
    private static final String TMKFILESUFFIX = "TMK.key";
    private static final String TAKFILESUFFIX = "TAK.key";
    private static final String TPKFILESUFFIX = "TPK.key";
    private static final String TDKFILESUFFIX = "TDK.key";
    private static final String TEKFILESUFFIX = "TEK.key";
    private static final String SNKFILESUFFIX = "SNK.key";
    /**
     * Appended to a timestamp by SaveUploadKeyFile rather than to a key index.
     */
    private static final String UPLOADFILESUFFIX = ".UPLOAD";
    private static final String RSAPUBFILESUFFIX = "RSAPUB.key";
    private static final String RSAPRIFILESUFFIX = "RSAPRI.key";
    private static final String CERTSFILESUFFIX = "CERTS.key";
    /**
     * A complete entry name rather than a suffix; ifNeedDelete never matches it, so
     * deleteAllPersistFiles leaves it in place.
     */
    private static final String ENCKEY = "ENCKEY.key";

    /**
     * Used here only by createEncKey to obtain random bytes.
     */
    private static SpFunctions spdev = new SpFunctions();

    /**
     * A single manager obtained when the class loads and shared by every static method.
     */
    private static PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();

    /**
     * Requires at least 16 characters, then encodes them as GBK and delegates to the byte[]
     * overload, which checks again for at least 16 bytes; for ASCII hex text both counts are
     * equal.
     */
    public static boolean SaveKey(int keyIndex, int keyType, String keyStr) {
        if (keyStr == null || keyStr.length() < 16) {
            LogUtil.si(KeyTools.class, "SaveKey[key data exception，null or not a multiple of 8]");
            return false;
        }
        try {
            return SaveKey(keyIndex, keyType, keyStr.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a comma-separated record and stores it under a new timestamped ".UPLOAD" entry. For
     * example, version 2, keyType 1, mgetkeyindex 5, mputkeyindex 0 and method 1 give
     * "V2,TLK,5,,<checkvalue>,3DES". A checkvalue under 16 characters returns false, while an
     * unsupported version, keyType or method raises an exception rather than returning false.
     */
    public static boolean SaveUploadKeyFile(int version, int keyType, int mgetkeyindex, int mputkeyindex, String checkvalue, int method) {

        if (checkvalue == null || checkvalue.length() < 16) {
            LogUtil.si(KeyTools.class, "SaveKey[key data exception，null or not a multiple of 8]");
            return false;

        }
        try {
            // The name depends only on Timestamp.GetTimesTamp, so no key index or type appears in
            // it.
            String keyFileName = Timestamp.GetTimesTamp() + UPLOADFILESUFFIX;
            String keyFileContent = "";

            switch (version) {
                case 1:
                    keyFileContent += "V1,";
                    break;
                case 2:
                    keyFileContent += "V2,";
                    break;
                case 3:
                    keyFileContent += "V3,";
                    break;
                default:
                    throw new Exception("version not support!");
            }
            switch (keyType) {
                case 1:
                    keyFileContent += "TLK,";
                    break;
                case 2:
                    keyFileContent += "TMK,";
                    break;
                default:
                    throw new Exception("keytype not support!");
            }
            // An index of zero or less leaves the field empty, so the record always has six
            // comma-separated fields.
            if (mgetkeyindex > 0) {
                keyFileContent += mgetkeyindex + ",";
            } else {
                keyFileContent += ",";
            }
            if (mputkeyindex > 0) {
                keyFileContent += mputkeyindex + ",";
            } else {
                keyFileContent += ",";
            }
            keyFileContent += checkvalue + ",";
            switch (method) {
                case 1:
                    keyFileContent += "3DES";
                    break;
                case 2:
                    keyFileContent += "SM4";
                    break;
                default:
                    throw new Exception("alg not support!");
            }
            // The record is stored as UTF-8 text and does not pass through encyptKey.
            if (mPosSecManager.PedSetKeyEntry(keyFileName, keyFileContent.getBytes("UTF-8")) != 0) {
                return false;

            }
            return true;
        } catch (Throwable t) {
            // The checked Exception thrown for an unsupported value leaves the method unchanged,
            // even though the signature does not declare it.
            throw sneakyThrow(t);
        }
    }

    /**
     * 保存密钥
     *
     * @param keyIndex 密钥编号
     * @param keyType  密钥类型
     * @param key      密钥值(MK/SK明文形式)
     * @return 是否保存成功
     */
    public static boolean SaveKey(int keyIndex, int keyType, byte[] key) {
        // Every public method that touches the store runs these two AppTools checks first.
        AppTools.validateSdkVersion("2.0.17_20161222");//API版本安检
        AppTools.validateApiIsExist(Property.getInstance().isPersistApiExist());//API存在安检
        LogUtil.si(KeyTools.class, "SaveKey>>>>>>>");
        // The entry name is computed before the length check, so the name is logged even when the
        // key is rejected.
        String keyName = getFileName(keyIndex, keyType);
        LogUtil.si(KeyTools.class, key == null ? "SaveKey[key == null]" : "SaveKey[key.length] " + key.length);
        LogUtil.si(KeyTools.class, "key ");
        if (key == null || key.length < 16) {
            LogUtil.si(KeyTools.class, "SaveKey[key data exception，null or less than 16]");
            return false;
        }
        // The bytes stored are whatever encyptKey returns, and GetKeyBytes feeds them back through
        // decyptKey, so the two methods must stay inverses of each other.
        LogUtil.si(KeyTools.class, "SaveKey[prepare encrypted data]");
        //这里可以对key进行加密,由需要存储key的app设置和保存密钥一样的加密和解密方式,key加密使用的密钥不能时保护密钥
        if (mPosSecManager.PedSetKeyEntry(keyName, encyptKey(key)) != 0) {
            return false;
        }
        return true;
    }

    /**
     * 删除密钥
     *
     * @param keyIndex 密钥编号
     * @param keyType  密钥类型
     * @return 是否删除成功
     */
    public static boolean DeleteKey(int keyIndex, int keyType) {
        AppTools.validateSdkVersion("2.0.17_20161222");//API版本安检
        AppTools.validateApiIsExist(Property.getInstance().isPersistApiExist());//API存在安检
        LogUtil.si(KeyTools.class, "SaveKey>>>>>>>");

        String keyName = getFileName(keyIndex, keyType);
        LogUtil.si(KeyTools.class, "DeleteKey");
        // Any nonzero status from the store is reported only as false.
        if (mPosSecManager.PedDeleteKeyEntry(keyName) != 0) {
            return false;
        }
        return true;
    }

    /**
     * 根据KeyId获取存储的密钥
     *
     * @param keyIndex 密钥编号
     * @param keyType  密钥类型
     * @return 密钥字符串，获取失败时返回null
     */
    public static String GetKeyString(int keyIndex, int keyType) {
        byte[] data = GetKeyBytes(keyIndex, keyType);
        try {
            // GBK is the same charset that SaveKey(String) encodes with, so text saved there comes
            // back unchanged.
            return data == null ? null : new String(data, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据KeyId获取存储的密钥
     *
     * @param keyIndex 密钥编号
     * @param keyType  密钥类型
     * @return 密钥数据，获取失败时返回null
     */
    public static byte[] GetKeyBytes(int keyIndex, int keyType) {
        AppTools.validateSdkVersion("2.0.17_20161222");//API版本安检
        AppTools.validateApiIsExist(Property.getInstance().isPersistApiExist());//API存在安检

        String name = getFileName(keyIndex, keyType);
        PosByteArray data = new PosByteArray();

        // The store fills data only on success; any nonzero res is reported to the caller as null.
        int res = mPosSecManager.PedGetKeyEntry(name, data);
        LogUtil.si(KeyTools.class, "get key successful");
        if (res != 0) {
            return null;
        } else {
            // Returns the bytes as decyptKey transforms them, mirroring the encyptKey call made
            // when saving.
            return decyptKey(data.buffer);
        }
    }

    /**
     * 保存密钥所有者信息
     *
     * @param keyIndex      密钥编号
     * @param keyType       密钥类型
     * @param keyOwnerMaped 密钥所有者信息
     * @return 是否保存成功
     */
    public static boolean SaveKeyOwner(int keyIndex, int keyType, List<String> keyOwnerMaped) {
        //为空判断钥匙所有者数据是否为空
        if (keyOwnerMaped == null) {
            // A null list is refused here, before it reaches the conversion.
            LogUtil.si(KeyTools.class, "SaveKeyOwner[Key owner data exception，is null]");
            return false;
        }
        LogUtil.si(KeyTools.class, "The owner list is " + keyOwnerMaped.toString());
        // The list is flattened by StringListConvert.ListToString; GetKeyOwnerStringList reverses
        // this with StringToList.
        return SaveKeyOwner(keyIndex, keyType, StringListConvert.ListToString(keyOwnerMaped));
    }

    /**
     * 保存密钥所有者字符串
     *
     * @param keyIndex        密钥编号
     * @param keyType         密钥类型
     * @param keyOwnerMapText 密钥所有者字符串
     * @return 是否保存成功
     */
    public static boolean SaveKeyOwner(int keyIndex, int keyType, String keyOwnerMapText) {
        //为空判断钥匙所有者数据是否为空
        if (keyOwnerMapText == null) {
            LogUtil.si(KeyTools.class, "SaveKeyOwner[key owner data exception，is null]");
            return false;
        }
        try {
            return SaveKeyOwner(keyIndex, keyType, keyOwnerMapText.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存密钥所有者byte们
     *
     * @param keyIndex         密钥编号
     * @param keyType          密钥类型
     * @param keyOwnerMapBytes 密钥所有者bytes们
     * @return 是否保存成功
     */
    public static boolean SaveKeyOwner(int keyIndex, int keyType, byte[] keyOwnerMapBytes) {
        AppTools.validateSdkVersion("2.0.17_20161222");//API版本安检
        AppTools.validateApiIsExist(Property.getInstance().isPersistApiExist());//API存在安检

        // Owner data uses the "owner"-prefixed name and is written as given, without encyptKey.
        String keyOwnerName = getOwnerFileName(keyIndex, keyType);
        //为空判断钥匙所有者数据是否为空
        if (keyOwnerMapBytes == null) {
            LogUtil.si(KeyTools.class, "SaveKeyOwner[key owner data exception，is null]");
            return false;
        }
        if (mPosSecManager.PedSetKeyEntry(keyOwnerName, keyOwnerMapBytes) != 0) {
            return false;
        }
        return true;
    }

    /**
     * 根据KeyId获取存储的密钥所有者信息
     *
     * @param keyIndex 密钥编号
     * @param keyType  密钥类型
     * @return 密钥所有者信息列表，获取失败时返回null
     */
    public static List<String> GetKeyOwnerStringList(int keyIndex, int keyType) {
        String keyOwnerString = GetKeyOwnerString(keyIndex, keyType);//为下面打印信息

        LogUtil.si(KeyTools.class, "data list is " + keyOwnerString);

        // A failed read stays null instead of becoming an empty list.
        return keyOwnerString == null ? null : StringListConvert.StringToList(keyOwnerString);
    }

    /**
     * 根据KeyId获取存储的密钥所有者字符串
     *
     * @param keyIndex 密钥编号
     * @param keyType  密钥类型
     * @return 密钥所有者字符串，获取失败时返回null
     */
    public static String GetKeyOwnerString(int keyIndex, int keyType) {
        byte[] data = GetKeyOwnerBytes(keyIndex, keyType);
        try {
            return data == null ? null : new String(data, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据KeyId获取存储的密钥所有者bytes
     *
     * @param keyIndex 密钥编号
     * @param keyType  密钥类型
     * @return 密钥所有者数据，获取失败时返回null
     */
    public static byte[] GetKeyOwnerBytes(int keyIndex, int keyType) {
        AppTools.validateSdkVersion("2.0.17_20161222");//API版本安检
        AppTools.validateApiIsExist(Property.getInstance().isPersistApiExist());//API存在安检

        String keyOwnerName = getOwnerFileName(keyIndex, keyType);
        PosByteArray pkOwnerData = new PosByteArray();
        int Status;
        // Status 0 means found; in that case the buffer is returned as is, with no decyptKey step.
        Status = mPosSecManager.PedGetKeyEntry(keyOwnerName, pkOwnerData);
        if (Status == 0) {
            byte[] keyOwnerBytes = pkOwnerData.buffer;
            return keyOwnerBytes;
        }
        return null;
    }

    /**
     * Entry name is the decimal index followed by the type suffix. For example, index 3 and type 2
     * give "3TMK.key", and type 16 gives "3SNK.key".
     */
    public static String getFileName(int keyIndex, int keyType) {
        String keyTypeStr = String.valueOf(keyIndex);
        switch (keyType) {
            case 2:
                keyTypeStr += TMKFILESUFFIX;
                break;
            case 3:
                keyTypeStr += TPKFILESUFFIX;
                break;
            case 4:
                keyTypeStr += TAKFILESUFFIX;
                break;
            case 5:
                keyTypeStr += TDKFILESUFFIX;
                break;
            case 6:
                keyTypeStr += TEKFILESUFFIX;
                break;
            case 16:
                keyTypeStr += SNKFILESUFFIX;
                break;
            case 1:
                keyTypeStr += TLKFILESUFFIX;
                break;
            case 17:
                keyTypeStr += RSAPUBFILESUFFIX;
                break;
            case 18:
                keyTypeStr += RSAPRIFILESUFFIX;
                break;
            case 19:
                keyTypeStr += CERTSFILESUFFIX;
                break;
            // An unknown type still gets a name ("3.key" for index 3), so all unknown types for
            // one index share a single entry.
            default:
                LogUtil.si(KeyTools.class, "getFileName[Pass in the exception KeyType]");
                keyTypeStr += ".key";

                break;

        }
        LogUtil.si(KeyTools.class, "getFileName >>>>>" + keyTypeStr);
        return keyTypeStr;
    }

    /**
     * Same mapping as getFileName with an "owner" prefix, so index 3 and type 2 give
     * "owner3TMK.key".
     */
    public static String getOwnerFileName(int keyIndex, int keyType) {
        String keyTypeStrs = "owner" + keyIndex;
        switch (keyType) {
            case 2:
                keyTypeStrs += TMKFILESUFFIX;
                break;
            case 3:
                keyTypeStrs += TPKFILESUFFIX;
                break;
            case 4:
                keyTypeStrs += TAKFILESUFFIX;
                break;
            case 5:
                keyTypeStrs += TDKFILESUFFIX;
                break;
            case 6:
                keyTypeStrs += TEKFILESUFFIX;
                break;
            case 16:
                keyTypeStrs += SNKFILESUFFIX;
                break;
            case 1:
                keyTypeStrs += TLKFILESUFFIX;
                break;
            case 17:
                keyTypeStrs += RSAPUBFILESUFFIX;
                break;
            case 18:
                keyTypeStrs += RSAPRIFILESUFFIX;
                break;
            case 19:
                keyTypeStrs += CERTSFILESUFFIX;
                break;
            default:
                LogUtil.si(KeyTools.class, "getOwnerFileName[Pass in the exception KeyType]");
                keyTypeStrs += ".key";
                break;

        }
        LogUtil.si(KeyTools.class, "getOwnerFileName >>>>>" + keyTypeStrs);
        return keyTypeStrs;
    }

    /**
     * 删除所有密钥相关文件
     */
    public static void deleteAllPersistFiles() {
        AppTools.validateSdkVersion("2.0.17_20161222");//API版本安检
        AppTools.validateApiIsExist(Property.getInstance().isPersistApiExist());//API存在安检

        LogUtil.si(KeyTools.class, "----deleteAllPersistFiles----");
        // An empty prefix lists every entry; a null result means nothing is deleted.
        String[] doesSaveFiles = mPosSecManager.PedListKeyEntry("");
        if (doesSaveFiles != null) {
            LogUtil.si(KeyTools.class, "needDeleteFiles.length" + doesSaveFiles.length);
            for (String str : doesSaveFiles) {
                LogUtil.si(KeyTools.class, "deleteAllPersistFiles[" + str + "]");
                // Entries ending in SNK.key or ENCKEY.key, or plain ".key" names from unknown
                // types, do not match and survive.
                if (ifNeedDelete(str)) {
                    LogUtil.si(KeyTools.class, "Execute delete");
                    mPosSecManager.PedDeleteKeyEntry(str);
                }
            }
        } else {
            LogUtil.si(KeyTools.class, "needDeleteFiles为null");
        }

    }

    /**
     * Uses substring matching, so owner entries such as "owner3TMK.key" and timestamped ".UPLOAD"
     * records also match.
     */
    private static boolean ifNeedDelete(String str) {
        if (str.contains(TLKFILESUFFIX)) {
            return true;
        } else if (str.contains(TMKFILESUFFIX)) {
            return true;
        } else if (str.contains(TAKFILESUFFIX)) {
            return true;
        } else if (str.contains(TDKFILESUFFIX)) {
            return true;
        } else if (str.contains(TEKFILESUFFIX)) {
            return true;
        } else if (str.contains(TPKFILESUFFIX)) {
            return true;
        } else if (str.contains(UPLOADFILESUFFIX)) {
            return true;
        } else if (str.contains(RSAPUBFILESUFFIX)) {
            return true;
        } else if (str.contains(RSAPRIFILESUFFIX)) {
            return true;
        } else if (str.contains(CERTSFILESUFFIX)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 补充：这里对钥匙进行加密，应该放在保存钥匙的过程里面，涉及到算法和传参，
     * 由保存钥匙的II进行定义，这里直接返回自己应用层加密解密
     */
    private static byte[] encyptKey(byte[] key) {
        // The array is passed straight through, so stored bytes equal the caller's bytes.
        return key;
    }

    private static byte[] decyptKey(byte[] key) {
        return key;
    }


    /**
     * Does nothing if a 16-byte ENCKEY entry can be read. Otherwise it creates one only when no
     * entry matches ifNeedDelete, so it must run before any keys are saved.
     */
    public static void createEncFile() {
        LogUtil.si(KeyTools.class, "createEncFile");
        AppTools.validateSdkVersion("2.0.17_20161222");//API版本安检
        AppTools.validateApiIsExist(Property.getInstance().isPersistApiExist());//API存在安检

        int status;
        boolean ifCreateEnckey = true;
        PosByteArray pkData = new PosByteArray();
        status = mPosSecManager.PedGetKeyEntry(ENCKEY, pkData);
        // An entry of any other length is treated as absent and may be overwritten.
        if (status == 0 && pkData.len == 16) {
            LogUtil.si(KeyTools.class, "ENCKEY files already exist");
            return;
        }
        String[] allFiles = mPosSecManager.PedListKeyEntry("");
        if (allFiles != null) {
            LogUtil.si(KeyTools.class, "allFiles.length" + allFiles.length);
            for (String str : allFiles) {
                LogUtil.si(KeyTools.class, "deleteAllPersistFiles[" + str + "]");
                // A single match is enough to block creation; the loop keeps going only to log the
                // remaining entries.
                if (ifNeedDelete(str)) {
                    LogUtil.si(KeyTools.class, "There are key files in use,the terminal does not create a security key before the format");
                    ifCreateEnckey = false;
                }
            }

        }
        if (ifCreateEnckey) {
            createEncKey();
        }
    }

    /**
     * Gets 16 random bytes from spdev and stores them as ENCKEY. A generation or store failure is
     * logged and then raised as an exception.
     */
    private static void createEncKey() {
        try {
            AppTools.validateSdkVersion("2.0.17_20161222");//API版本安检
            AppTools.validateApiIsExist(Property.getInstance().isPersistApiExist());//API存在安检

            LogUtil.si(KeyTools.class, "createEncKey");
            int status;
            PosByteArray protect_key = spdev.getRandom(16);
            LogUtil.si(KeyTools.class, "The protection key is successfully generated");
            if (protect_key != null && protect_key.len == 16) {
                status = mPosSecManager.PedSetKeyEntry(ENCKEY, protect_key.buffer);
                if (status == 0) {
                    LogUtil.si(KeyTools.class, "Protect the key load successfully!!!");
                } else {
                    LogUtil.si(KeyTools.class, "Failed to protect key load");
                    throw new Exception("Failed to protect key load");
                }
            } else {
                LogUtil.si(KeyTools.class, "Failed to protect key generation");
                throw new Exception("Failed to protect key generation");
            }
        } catch (Throwable t) {
            // Failures leave the method as unchecked throws, so createEncFile callers see the
            // exception rather than a status value.
            throw sneakyThrow(t);
        }


    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so the cast does nothing and the original throwable is thrown
        // unwrapped; the declared return value exists only so callers can write "throw
        // sneakyThrow(t)".
        throw (T) thrown;
    }

}
