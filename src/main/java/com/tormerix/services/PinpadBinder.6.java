package com.tormerix.services;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.MacUtil;
import com.tormerix.utils.SpFunctions;

public class PinpadBinder extends BaseService {

    private SpFunctions spdev = new SpFunctions();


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
        if (OwnerPermission(area, mkId, keyType)) {
            byte[] bcdData;
            bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = BCDHelper.stringToBcd(data, data.length());

            // 算法与模式设置： SM4算法
            String str = "bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
            LogUtil.si(PinpadBinder.class, str);
            byte[] outdata = new byte[bcdData.length];
            switch (keyType) {
                case 1:
                    if (LoadTpkSM4OfArea(area, mkId)) {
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
            String str2 = "加密后的数据:" + BCDHelper.hex2DebugHexString(outdata, outdata.length);
            LogUtil.si(PinpadBinder.class, str2);
            String str3 = "Encrypted data:" + BCDHelper.hex2DebugHexString(outdata, outdata.length);
            LogUtil.si(PinpadBinder.class, str3);
            return BCDHelper.bcdToString(outdata, 0, outdata.length);
        } else {
            String str = "用户非法，请添加owner列表";
            LogUtil.se(PinpadBinder.class, str);
            String str1 = "Users of illegal，please add the owner list";
            LogUtil.se(PinpadBinder.class, str1);
            throw new Exception(str1);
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
        if (OwnerPermission(area, mkId, keyType)) {
            byte[] bcdData;
            bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = BCDHelper.stringToBcd(data, data.length());

            // 算法与模式设置： 解密模式：ECB
            String str = "bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
            LogUtil.si(PinpadBinder.class, str);
            byte[] outdata = new byte[bcdData.length];

            switch (keyType) {
                case 2:
                    if (LoadTekOfArea(area, mkId)) {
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
            String str2 = "解密后的数据:" + new String(outdata);
            LogUtil.si(PinpadBinder.class, str2);
            String str3 = "Decryption data:" + new String(outdata);
            LogUtil.si(PinpadBinder.class, str3);
            String str4 = BCDHelper.hex2DebugHexString(outdata, outdata.length);
            LogUtil.si(PinpadBinder.class, str4);

            return BCDHelper.bcdToString(outdata, 0, outdata.length);
        } else {
            String str = "用户非法，请添加owner列表";
            LogUtil.se(PinpadBinder.class, str);
            String str1 = "Users of illegal，please add the owner list";
            LogUtil.se(PinpadBinder.class, str1);
            throw new Exception(str1);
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
        validateEqual(iv.length(), "iv", 16);
        validateMinNumber(data.length(), "data", 16);

        if (OwnerPermission(area, mkId, keyType)) {
            byte[] bcdData;
            bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = BCDHelper.stringToBcd(data, data.length());

            // 算法与模式设置： 解密模式：CBC
            String str = "bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
            LogUtil.si(PinpadBinder.class, str);
            byte[] outdata = new byte[bcdData.length];
            switch (keyType) {
                case 2:
                    if (LoadTekOfArea(area, mkId)) {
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
            outdata = result;
            String str2 = "解密后的数据:" + new String(outdata);
            LogUtil.si(PinpadBinder.class, str2);
            String str3 = "Decryption data:" + new String(outdata);
            LogUtil.si(PinpadBinder.class, str3);
            String str4 = BCDHelper.hex2DebugHexString(outdata, outdata.length);
            LogUtil.si(PinpadBinder.class, str4);

            return BCDHelper.bcdToString(outdata, 0, outdata.length);
        } else {
            String str = "用户非法，请添加owner列表";
            LogUtil.se(PinpadBinder.class, str);
            String str1 = "Users of illegal，please add the owner list";
            LogUtil.se(PinpadBinder.class, str1);
            throw new Exception(str1);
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
        if (OwnerPermission(area, mkId, keyType)) {
            byte[] bcdData;
            bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = BCDHelper.stringToBcd(data, data.length());

            String str = "bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
            LogUtil.si(PinpadBinder.class, str);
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
            String str2 = "解密后的数据:" + new String(outdata);
            LogUtil.si(PinpadBinder.class, str2);
            String str3 = "Decryption data:" + new String(outdata);
            LogUtil.si(PinpadBinder.class, str3);
            String str4 = BCDHelper.hex2DebugHexString(outdata, outdata.length);
            LogUtil.si(PinpadBinder.class, str4);
            return BCDHelper.bcdToString(outdata, 0, outdata.length);
        } else {
            String str = "用户非法，请添加owner列表";
            LogUtil.se(PinpadBinder.class, str);
            String str1 = "Users of illegal，please add the owner list";
            LogUtil.se(PinpadBinder.class, str1);
            throw new Exception(str1);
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

        if (mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 4) {
            if (OwnerPermission(area, mkId, 4)) {

                if (LoadTakOfArea(area, mkId)) {

                    if (mode == 3) {
                        try {
                            byte[] macBcd = mac(data, 0x3f);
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
                    String str = "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(macData, macData.length);
                    LogUtil.si(PinpadBinder.class, str);
                    String str1 = "Calculate the data after the MAC：" + BCDHelper.hex2DebugHexString(macData, macData.length);
                    LogUtil.si(PinpadBinder.class, str1);
                    return BCDHelper.bcdToString(macData, 0, macData.length);
                } else {
                    throw new Exception("Failed to load TAK");
                }
            } else {
                String str = "用户非法，请添加owner列表";
                LogUtil.se(PinpadBinder.class, str);
                String str1 = "Users of illegal，please add the owner list";
                LogUtil.se(PinpadBinder.class, str1);
                throw new Exception(str1);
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
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);

        if (mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 4) {
            if (OwnerPermission(area, mkId, 4)) {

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
                    String str = "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(macData, macData.length);
                    LogUtil.si(PinpadBinder.class, str);
                    String str1 = "Calculate the data after the MAC：" + BCDHelper.hex2DebugHexString(macData, macData.length);
                    LogUtil.si(PinpadBinder.class, str1);
                    return BCDHelper.bcdToString(macData, 0, macData.length);
                } else {
                    throw new Exception("Failed to load TAK");
                }
            } else {
                String str = "用户非法，请添加owner列表";
                LogUtil.se(PinpadBinder.class, str);
                String str1 = "Users of illegal，please add the owner list";
                LogUtil.se(PinpadBinder.class, str1);
                throw new Exception(str1);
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
        if (OwnerPermission(area, mkId, 6)) {
            if (!LoadTekOfArea(area, mkId)) {
                throw new Exception("Failed to load TEK");
            }

            String str = "TrackValue = " + new String(data);
            LogUtil.si(PinpadBinder.class, str);

            SpFunctions spdev = new SpFunctions();

            // 设置待加密内容
            String srcData = data.replace('=', 'D');
            String str2 = "等号替换为D以后的数据srcData" + srcData;
            LogUtil.si(PinpadBinder.class, str2);
            String str1 = "The equal sign is replaced by the data srcData after D " + srcData;
            LogUtil.si(PinpadBinder.class, str1);
            int len = srcData.length();
            // 长度超过50时左补0到4位，作为前缀
            if (len > 50) {
                srcData = AppUtil.fillZeroLeft(len + "", 4) + srcData;
            } else {
                srcData = len + srcData;
            }

            String str3 = "len:" + len;
            LogUtil.si(PinpadBinder.class, str3);
            String str4 = "加长度以后的数据srcData" + srcData;
            LogUtil.si(PinpadBinder.class, str4);
            String str5 = "Add length to the data srcData " + srcData;
            LogUtil.si(PinpadBinder.class, str5);

            String str6 = "0000000000000000";
            if (srcData.length() % 16 != 0) {
                srcData += str6.substring(0, 16 - srcData.length() % 16);
            }
            String str7 = "补0以后的数据srcData" + srcData;
            LogUtil.si(PinpadBinder.class, str7);
            String str8 = "Data srcData after 0 " + srcData;
            LogUtil.si(PinpadBinder.class, str8);
            // 转成字节
            byte[] srcData1 = srcData.getBytes();
            byte[] bcdData = new byte[srcData.length() / 2 + srcData.length() % 2];
            bcdData = BCDHelper.stringToBcd(srcData, srcData.length());
            String str9 = "bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
            LogUtil.si(PinpadBinder.class, str9);
            byte[] outdata = new byte[bcdData.length];

            spdev.PedDes(0x3F, bcdData.length, bcdData, outdata, 1);
            String str10 = "磁道加密后的数据:" + new String(outdata);
            LogUtil.si(PinpadBinder.class, str10);
            String str11 = "Data after the magnetic track is encrypted:" + new String(outdata);
            LogUtil.si(PinpadBinder.class, str11);
            String str12 = BCDHelper.hex2DebugHexString(outdata, outdata.length);
            LogUtil.si(PinpadBinder.class, str12);
            return BCDHelper.bcdToString(outdata, 0, outdata.length);
        } else {
            String str = "用户非法，请添加owner列表";
            LogUtil.se(PinpadBinder.class, str);
            String str1 = "Users of illegal，please add the owner list";
            LogUtil.se(PinpadBinder.class, str1);
            throw new Exception(str1);
        }
    }

}
