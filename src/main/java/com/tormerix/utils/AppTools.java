/*
 * Static helpers used by the services: converting between Bitmap and PNG bytes, an elapsed-time
 * timeout check, and checks that gate an operation on ServiceManager's SDK_VERSION. It also has a
 * guard that the device is opened and rewrites one serial-number prefix. The validators signal
 * failure by throwing. The ones without a throws clause route any Throwable through sneakyThrow,
 * so checked exceptions pass unchanged without being declared.
 */
package com.tormerix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AppTools {
    /**
     * Compresses to PNG and then recycles the bitmap, so the caller's Bitmap must not be drawn or
     * reused afterwards. Closing a ByteArrayOutputStream has no effect, so the IOException branch
     * only logs.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        LogUtil.si(AppTools.class,"Convert from bitmap to byte array");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();

        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.si(AppTools.class,"Convert from bitmap to byte array over");
        return result;
    }
    /**
     * Null input yields null; BitmapFactory also returns null when the bytes cannot be decoded.
     */
    public static Bitmap getBitmap(byte[] bytes) {
        Bitmap bitmapRet = null;
        if (bytes != null) {
            bitmapRet = BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length);
        }
        return bitmapRet;
    }
    /**
     * Unlike SerialPortBinder's check there is no slack: with timeoutMs 100, only more than 100 ms
     * elapsed counts; a negative timeoutMs never times out.
     */
    public static boolean isTimeout(long startTime, int timeoutMs) {
        if (timeoutMs >= 0) {
            if (System.currentTimeMillis() - startTime > timeoutMs) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    public static void validateSdkVersion(String minVersion) {
        try {
            LogUtil.si(KeyTools.class, "validateSdkVersion");

            // A minVersion that is null, or lacks either a '.' or a '_', disables the check and
            // returns without error.
            if ((minVersion == null) ||
                    (!minVersion.contains("."))
                    || (!minVersion.contains("_")))
                return;
            // When a usable minVersion is given, an SDK_VERSION missing either separator is
            // treated as too old.
            if ((ServiceManager.getInstence().SDK_VERSION == null)
                    || (!ServiceManager.getInstence().SDK_VERSION.contains("."))
                    || (!ServiceManager.getInstence().SDK_VERSION.contains("_")))
                throw new Exception("It is not allowed to perform this operation on a lower than " + minVersion + " version.");
            // Compares only the integer between the first and second '_'. A non-numeric part
            // raises NumberFormatException, which the catch rethrows.
            int i = Integer.parseInt(minVersion.split("_")[1]);
            int j = Integer.parseInt(ServiceManager.getInstence().SDK_VERSION.split("_")[1]);
            // Only strictly greater passes: minVersion a.b_5 against SDK_VERSION a.b_5 throws
            // here, whereas validateSdkVersionL accepts equal values.
            if (j > i)
                return;
            throw new Exception("It is not allowed to perform this operation on a lower than " + minVersion + " version");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    public static void validateSdkVersionL(String minVersion) throws Exception {
        LogUtil.si(KeyTools.class, "validateSdkVersionL");
        if ((minVersion == null) ||
                (!minVersion.contains("."))
                || (!minVersion.contains("_"))) {
            return;
        }
        if ((ServiceManager.getInstence().SDK_VERSION == null)
                || (!ServiceManager.getInstence().SDK_VERSION.contains("."))
                || (!ServiceManager.getInstence().SDK_VERSION.contains("_")))
            throw new Exception("It's not allowed to be below " + minVersion + " this operation is performed on the version");

        int i = Integer.parseInt(minVersion.split("_")[1]);
        int j = Integer.parseInt(ServiceManager.getInstence().SDK_VERSION.split("_")[1]);
        // Equal counts as sufficient here: a.b_5 against a.b_5 returns. Unlike validateSdkVersion,
        // exceptions propagate through the declared throws clause.
        if (j >= i)
            return;
        throw new Exception("It's not allowed to be below " + minVersion + " this operation is performed on the version");
    }



    /**
     * Throws when apiExists is false; the catch only rethrows that same exception unchecked.
     */
    public static void validateApiIsExist(boolean apiExists) {
        try {
            if (!apiExists) {
                throw new Exception("The device has not been opened，wrong operation!");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * sn must be non-null, since startsWith is called on it. When it starts with the 16-character
     * string, String.replace swaps every occurrence for the 8-character one, so the prefix shrinks
     * by 8 characters and the rest is kept.
     */
    public static String getFixedDeviceSn(String sn) {
        LogUtil.si(AppTools.class,"getFixedDeviceSn = " + sn);
        String fixedSn = sn;
        String originalDeviceSn = "0000150400001504";
        String fixedDeviceSn = "00001504";
        if (fixedSn.startsWith(originalDeviceSn)) {
            LogUtil.se(AppTools.class, "You need to process the serial number!");
            fixedSn = fixedSn.replace(originalDeviceSn,fixedDeviceSn);
        }

        LogUtil.si(AppTools.class, "fixedSn = " + fixedSn);
        return fixedSn;
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
