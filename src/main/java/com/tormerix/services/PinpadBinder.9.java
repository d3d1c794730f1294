package com.tormerix.services;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.FileOperate;
import com.tormerix.utils.KeyTools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

public class PinpadBinder  extends BaseService {

    //公钥加密私钥解密算法 填充模式
    private String AlgPaddingMode = "RSA/ECB/PKCS1Padding";


    /**
     * 设置click声音路径
     * @param file_path wav音频文件SD卡路径 比如/sdcard/1233333.wav
     */
    @JavascriptInterface
    public  void setPinpadVoiceAssert(@NonNull String file_path)
    {
        FileOperate.copyFileToSD(context, file_path, "/sdcard/pinpadService/raw/", "voice.wav");
        LogUtil.si(PinpadBinder.class, "Click文件是否存在" + new File("/sdcard/pinpadService/raw/voice.wav").exists());
        LogUtil.si(PinpadBinder.class, "Is it The Click file exists " + new File("/sdcard/pinpadService/raw/voice.wav").exists());
    }


    //生成公私钥 rsa
    @JavascriptInterface
    public  void GenerateRsaKeyPair(int rsaIndex)throws NoSuchAlgorithmException
    {
        validateMinNumber(rsaIndex,"rsa index",0);
        validateMaxNumber(rsaIndex,"rsa index",20);
        /** RSA算法 */
        final String kRSA = "RSA";
        final  int RSA_NUMBIT = 2048;
        byte[] publikey = null;
        byte[] privatekey = null;
        KeyPairGenerator generator = KeyPairGenerator.getInstance(kRSA);
        SecureRandom random= new SecureRandom();
        generator.initialize(RSA_NUMBIT,random);
        KeyPair pair = generator.genKeyPair();
        publikey = pair.getPublic().getEncoded();
        privatekey = pair.getPrivate().getEncoded();

        LogUtil.si(PinpadBinder.class, "rsa publickey format:"+pair.getPublic().getFormat() + " alg:"+pair.getPublic().getAlgorithm());
        LogUtil.si(PinpadBinder.class, "rsa privatekey format:"+pair.getPrivate().getFormat() + " alg:"+pair.getPrivate().getAlgorithm());
        LogUtil.si(PinpadBinder.class, "generate rsa publickey:"+BCDHelper.bcdToString(publikey, 0, publikey.length));
        LogUtil.si(PinpadBinder.class, "generate rsa privatekey length:"+privatekey.length);
        KeyTools.SaveKey(rsaIndex,18,privatekey);
        KeyTools.SaveKey(rsaIndex,17,publikey);
    }



    @JavascriptInterface
    public  void removeRSAKey(int rsaIndex ) {
        validateMinNumber(rsaIndex,"rsa index",0);
        validateMaxNumber(rsaIndex,"rsa index",20);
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
        validateMinNumber(rsaIndex,"rsa index",0);
        validateMinNumber(area,"area",0);
        validateNull(encryptedKey,"encryptedData");
        byte[] decData = decryptByRsaPri(rsaIndex,encryptedKey);
        validateNull(decData,"decryptByRsaPri data");
        LogUtil.si(PinpadBinder.class,"decData length=" + decData.length);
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
        validateMinNumber(decryptedIndexEnd,"decryptedIndexEnd",decryptedIndexStart);
        byte[] decData = new byte[decryptedIndexEnd-decryptedIndexStart];
        byte[] tmp = decryptByRsaPri(rsaIndex,encryptedKey);
        validateNull(tmp,"decryptByRsaPri data");
        LogUtil.si(PinpadBinder.class, "tmp length=" + tmp.length);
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
        String data = null;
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
            return KeyTools.SaveKey(rsaIndex, 17, data);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }




    public byte[] covertPublicKey(String strExpand,  String strModulus )
    {
        try {
            BigInteger mod = new BigInteger(strExpand, 16);
            BigInteger exp = new BigInteger(strModulus, 16);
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


    public byte[] covertPublicKey(byte[] _strExpand,  byte[] _strModulus )
    {
        try {
            BigInteger mod = new BigInteger(_strExpand);
            BigInteger exp = new BigInteger(_strModulus);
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

}
