/*
 * Debug output that is produced only while LogUtil.ifShowLog is true. d forwards to Android's
 * Log.d, and dumpHex prints a byte array to System.out as hex, 16 bytes per row, with each row
 * prefixed by its zero-padded eight-digit hex offset.
 */
package com.tormerix.commu.tools;

import android.util.Log;

import com.tormerix.log.LogUtil;

public final class DebugHelper
{
    /***
     * @param tag 标示
     * @param msg 信息
     */
    public static void d(String tag, String msg)
    {
        if (LogUtil.ifShowLog)
            Log.d(tag, msg);
    }


    /*****
     * 打印16进制代码
     * @param data 传入字节数组
     */
    public static void dumpHex(byte[] data)
    {
        if (LogUtil.ifShowLog)
            dumpHex(null, data);
    }

    /**
     * 打印16进制代码
     *
     * @param desc 说明
     * @param data 需要打印的字符串字节流
     */
    public static void dumpHex(String desc, byte[] data)
    {
        if (!LogUtil.ifShowLog)
            return;
        // A null array throws NullPointerException here.
        int j = data.length;
        if (desc == null)
            desc = "";
        System.out.printf("-------------------------- " + desc + "(len:%d) --------------------------\n", j);
        for (int i = 0; i < data.length; i++) {
            // Each row starts with its offset; for example, 20 bytes give the rows 0x00000000
            // (bytes 0 to 15) and 0x00000010 (bytes 16 to 19).
            if (i % 16 == 0) {
                if (i != 0) {
                    System.out.println();
                }
                System.out.printf("0x%08X    ", i);
            }
            System.out.printf("%02X ", data[i]);
        }
        System.out.println("");
    }

}
