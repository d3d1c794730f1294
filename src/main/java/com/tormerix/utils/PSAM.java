/*
 * Small byte helpers: XOR of two arrays, conversion between hex strings and bytes, and slicing an
 * array by index range.
 */
package com.tormerix.utils;

import android.annotation.SuppressLint;

import java.util.Arrays;

/**
 * PBOC PSAM卡的一些常用函数
 */
public class PSAM {

    /**
     * 异或函数，源数据和密钥，一般是等长的数据
     * 此方法是计算两个数据的异或值，假定两个数据长度一致
     * @param srcData 源数据
     * @param key 密钥
     * @return 返回异或值
     */
    public static byte[] XOR(byte[] srcData, byte[] key) {
        // The output length follows srcData, so a key shorter than srcData throws
        // ArrayIndexOutOfBoundsException and a longer key's extra bytes are ignored. For example,
        // {0x0F, 0xF0} XOR {0xFF, 0xFF} gives {0xF0, 0x0F}.
        byte [] out = new byte[srcData.length];
        int i = 0;
        for (byte b : out) {
            out[i] = (byte) (srcData[i] ^ key[i]);
            i++;
        }
        return out;
    }

    /**
     * 把16进制字符串转换成字节数组<br>
     * 一个字符表示一个16进制数字
     * @param hexString 16进制字符串
     * @return byte[]
     */
    public static byte[] hexString2Bytes(String hexString) {
        hexString = hexString.toUpperCase();
        // Each pair of characters makes one byte, with the first as the high nibble: "1a" becomes
        // "1A" and then 0x1A. An odd trailing character is dropped.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (charToByte(hexString.charAt(2 * i)) << 4 | charToByte(hexString.charAt(2 * i + 1)));
        }
        return bytes;
    }

    public static final String CHAR_SYMBOL_STRING = "0123456789ABCDEF";

    private static byte charToByte(char c) {
        // Returns -1 for a character outside 0-9A-F, which sets the high bits of the combined
        // value and corrupts that byte.
        return (byte) CHAR_SYMBOL_STRING.indexOf(c);
    }

    /**
     * 字节数组转换成16进制字符串
     * @param b 字节数组
     * @return 大写的16进制字符串
     */
    public static String bytes2HexString(byte[] b) {
        StringBuilder ret = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF stops negative bytes from expanding to eight hex digits; for
            // example, {0x0A, (byte) 0xFF} gives "0AFF".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() < 2) { //不足两位时补0
                ret.append(0);
            }
            ret.append(hex.toUpperCase());
        }
        return ret.toString();
    }

    /**
     * 截取子数组
     * @param SourceData 源数据
     * @param start 起始位置(包含)
     * @param end 结束位置(不包含)
     * @return 截取的数据
     */
    @SuppressLint("NewApi")
    public static byte[] subByte(byte[] SourceData, int start, int end) {
        byte[] desData;
        // If end is past the array, copyOfRange pads the result with zero bytes. A start beyond
        // the length, or a start greater than end, throws an exception.
        desData = Arrays.copyOfRange(SourceData, start, end);
        return desData;
    }

}
