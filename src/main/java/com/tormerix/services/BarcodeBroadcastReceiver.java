/*
 * Relays a barcode scan result that arrives by broadcast to an OnBarcodeCallBack. onReceive reads
 * the "code" string and "resultCode" int extras, and passes a zero result code to onScanResult and
 * any other code, with the string, to onFinish. Unless it was built with ifNeedcontinue true, the
 * receiver unregisters itself from the stored Context on its first broadcast, so it must have been
 * registered on that same Context.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerix.aidl.OnBarcodeCallBack;
import com.tormerix.log.LogUtil;

public class BarcodeBroadcastReceiver extends BroadcastReceiver {
    private Context mContext;
    private OnBarcodeCallBack barcode_callback = null;
    /**
     * When false, the first broadcast unregisters this receiver, so it handles only one scan; the
     * two-argument constructor always leaves it false.
     */
    private boolean ifNeedcontinue = false;

    public BarcodeBroadcastReceiver(OnBarcodeCallBack barcode_callback, Context mContext) {
        this.barcode_callback = barcode_callback;
        this.mContext = mContext;
        ifNeedcontinue = false;
    }

    public BarcodeBroadcastReceiver(OnBarcodeCallBack barcode_callback, Context mContext, boolean ifNeedcontinue) {
        this.barcode_callback = barcode_callback;
        this.mContext = mContext;
        this.ifNeedcontinue = ifNeedcontinue;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.si(BarcodeBroadcastReceiver.class, "进入BarcodeBroadcastReceiver");
        LogUtil.si(BarcodeBroadcastReceiver.class,"Enter the BarcodeBroadcastReceiver");
        LogUtil.si(BarcodeBroadcastReceiver.class, "接收广播BarcodeResultAction");
        LogUtil.si(BarcodeBroadcastReceiver.class,"Receive broadcast BarcodeResultAction");
        String resultString = intent.getStringExtra("code");
        // Defaults to 1 when the extra is absent, so a broadcast without a resultCode is sent to
        // onFinish rather than onScanResult.
        int code = intent.getIntExtra("resultCode", 1);
        LogUtil.si(BarcodeBroadcastReceiver.class, "resultString = " + resultString);
        LogUtil.si(BarcodeBroadcastReceiver.class, "code = " + code);
        // Uses mContext, not the context argument; Android throws IllegalArgumentException if the
        // receiver was not registered on mContext.
        if (ifNeedcontinue == false)
            mContext.unregisterReceiver(this);
        // Any exception from either callback, such as a RemoteException from the AIDL interface,
        // is printed here so onReceive still returns normally.
        try {
            if (code != 0) {

                LogUtil.si(this.getClass(), "onFinish");
                barcode_callback.onFinish(code, resultString);
            } else {
                LogUtil.si(this.getClass(), "回调扫描结果给上层");
                LogUtil.si(this.getClass(),"The callback results are given to the upper class");
                barcode_callback.onScanResult(resultString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
