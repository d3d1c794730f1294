/*
 * Signs request parameters by concatenating them in key order between two copies of a secret,
 * hashing the result with MD5, and rendering the digest as lowercase hex. It also has an HMAC-MD5
 * helper and a method that pulls a single string value from a request parameter object.
 */
package com.tormerix.utils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 参数验签
 */
public class ParamUtil {

    private ParamUtil() {

    }

    /**
     * 签名请求参数
     *
     * @param paramsMap Map 请求参数名和请求参数值
     * @param secretkey String 签名密钥
     * @return 签名结果
     */
    public static String signRequestParam(Map<String, String> paramsMap, String secretkey) {
        // For example, {"b":"2","a":"1"} with secret "s" hashes "sa1b2s" and returns 32 lowercase
        // hex characters. Any failure, including a null map, comes out as a ParamException.
        try {
            String[] keyArray = paramsMap.keySet().toArray(new String[0]);// 获取paramsMap中的key值
            // Sorting makes the signature independent of the map's iteration order.
            Arrays.sort(keyArray);// 对keyArray排序
            StringBuilder builder = new StringBuilder();
            builder.append(secretkey);//拼接签名密钥
            for (String key : keyArray) {
                String value = paramsMap.get(key);//暂存有效的请求参数值
                // Pairs that StringUtils.areNotEmpty rejects are left out entirely, so they do not
                // affect the signature.
                if (StringUtils.areNotEmpty(key, value)) {
                    builder.append(key).append(value);
                }
            }
            // 拼接签名密钥
            builder.append(secretkey);
            return byte2hex(encryptMD5(builder.toString()));
        } catch (Exception e) {
            throw new ParamException(e);
        }
    }

    /**
     * 调用md5算法
     *
     * @param text String 明文
     * @return byte[] 摘要
     * @throws IOException
     */
    private static byte[] encryptMD5(String text) throws IOException {
        try {
            MessageDigest md;
            //获取MD5算法
            md = MessageDigest.getInstance("MD5");
            return md.digest(text.getBytes("UTF-8"));
        } catch (GeneralSecurityException gse) {
            throw new IOException(gse.getMessage());
        }
    }

    /**
     * 调用HMACMD5算法
     *
     * @param text String 明文
     * @param key  String 密钥
     * @return byte[] 密文
     * @throws IOException
     */
    private static byte[] encryptHMAC(String text, String key) throws IOException {
        try {
            // The key's UTF-8 bytes are the HMAC secret, and the Mac is created from the spec's
            // own algorithm name, so the two always agree.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            return mac.doFinal(text.getBytes("UTF-8"));
        } catch (GeneralSecurityException gse) {
            throw new IOException(gse.getMessage());
        }
    }

    /**
     * 将加密后的字节数组转换成字符串
     *
     * @param bytes byte[] 字节数组
     * @return 字符串
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        String tempStr;
        for (byte aByte : bytes) {
            // Each byte becomes exactly two lowercase hex characters; a single digit such as "a"
            // is padded to "0a".
            tempStr = (Integer.toHexString(aByte & 0xFF));
            if (tempStr.length() == 1)
                sign.append("0");
            sign.append(tempStr.toLowerCase());
        }
        return sign.toString();
    }

    /**
     * 获取请求的参数值
     *
     * @param obj Object
     * @return paramValue
     */
    public static String getRequestParam(Object obj) {
        String paramValue;
        if (obj instanceof String[]) {
            // Only the first element of an array is used; an empty array throws
            // ArrayIndexOutOfBoundsException, and any other type, or null, returns null.
            paramValue = ((String[]) obj)[0];
        } else if (obj instanceof String) {
            paramValue = (String) obj;
        } else {
            return null;
        }
        return paramValue;
    }
}
