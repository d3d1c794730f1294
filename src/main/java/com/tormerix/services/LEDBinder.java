/*
 * Lets JavaScript switch or flash LEDs through PosAccessoryManager after checking the index
 * against ledTypes. Java callers can also toggle the scanner light when Property reports that the
 * API exists.
 */
package com.tormerix.services;

import android.content.Context;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.base.application.BaseService;
import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.pos.sdk.accessory.PosAccessoryManager;

public class LEDBinder extends BaseService {

    private PosAccessoryManager mPosAccessoryManager;

    //允许的LED类型
    private static final int ledTypes[] = {
            16,
            32,
            128,
            64,
    };

    public LEDBinder(@NonNull Context context) {
        this.a = context;
        mPosAccessoryManager = PosAccessoryManager.getDefault();
    }

    @JavascriptInterface
    public boolean enableLedIndex(int idx, boolean on) {
        LogUtil.si(LEDBinder.class, "led");
        // Both overloads check idx against ledTypes before touching the manager.
        validateInclude(idx, "idx", ledTypes);
        mPosAccessoryManager.setLed(idx, on);
        // Always true once the check and the manager call return without throwing.
        return true;
    }

    @JavascriptInterface
    public boolean enableLedIndex(int idx, int lightCycle, int extinctionCycle) {
        LogUtil.si(LEDBinder.class, "led");
        validateInclude(idx, "idx", ledTypes);
        mPosAccessoryManager.setLedFlash(idx, lightCycle, extinctionCycle);
        return true;
    }

    /**
     * 扫码时开灯
     */
    public void openScannerLed() {

        // Passes spNum minus one as the scanner index, and does nothing when the API check fails.
        if (Property.getInstance().isGetSpNumApiExist()) {
            //调用新接口将摄像头闪光灯打开
            PosAccessoryManager.getDefault().setScannerLed(Property.getInstance().spNum - 1, true);
        }


    }

    /**
     * 扫码时关灯
     */
    public void closeScannerLed() {
        //调用新接口将摄像头闪光灯关闭
        if (Property.getInstance().isGetSpNumApiExist()) {
            // Uses the same guard and index as openScannerLed, with false to switch the light off.
            PosAccessoryManager.getDefault().setScannerLed(Property.getInstance().spNum - 1, false);
        }
    }


}
