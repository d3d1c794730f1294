/*
 * Exposes device identity, version and clock queries to web pages as JavaScript bridge methods.
 * Most of them forward straight to the default PosAccessoryManager and return its values
 * unchanged, and the class holds no state beyond the constructor's context.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.pos.sdk.accessory.PosAccessoryManager;

public class DeviceInfoBinder extends BaseService {

    /**
     * Stores the context in the inherited field a, and no method here reads it again.
     */
    public DeviceInfoBinder(@NonNull Context context) {
        super.a = context;
    }

    /**
     * 获取sn号
     */
    @SuppressLint("NewApi")
    @JavascriptInterface
    public String getSN() {
        // The version query runs twice, once for the log line and once for the result.
        LogUtil.si(DeviceInfoBinder.class, "getSN :" + PosAccessoryManager.getDefault().getVersion(7));
        return PosAccessoryManager.getDefault().getVersion(7);
    }

    /**
     * 获取VID号
     */
    @Deprecated
    @JavascriptInterface
    public String getVID() {
        // Always returns null.
        return null;
    }

    /**
     * 获取VendorName
     */
    @JavascriptInterface
    public String getVName() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取KSN
     */
    @JavascriptInterface
    public String getKSN() {
        return PosAccessoryManager.getDefault().getVersion(8);
    }

    /**
     * 获取接口版本号
     */
    @JavascriptInterface
    public String getSDKVersion() {
        return "2.0.37.20200529";
    }

    /**
     * 获取设备型号
     */
    public String getDeviceType() {
        // Without @JavascriptInterface, pages cannot call this on Android 4.2 and later, so only
        // Java callers can.
        return Build.MODEL;
    }

    /**
     * 设置设备的时间
     */
    @JavascriptInterface
    public void setSpTime(@NonNull byte[] data) {
        PosAccessoryManager.getDefault().setDateTime(data);
    }

    /**
     * 获取设备的时间
     */
    @JavascriptInterface
    public byte[] getSpTime() {
        return PosAccessoryManager.getDefault().getDateTime();
    }

    /**
     * 获取系统版本号
     */
    @JavascriptInterface
    public String getSystemVersion() {
        return PosAccessoryManager.getDefault().getVersion(3);
    }

    //获取系统基础版本
    @JavascriptInterface
    public String getSystemSpVersion() {
        // Reads the same version index as getSpVersion, so both return the same string.
        return PosAccessoryManager.getDefault().getVersion(1);
    }

    //获取基础版本
    @JavascriptInterface
    public String getSpVersion() {
        return PosAccessoryManager.getDefault().getVersion(1);
    }
}
