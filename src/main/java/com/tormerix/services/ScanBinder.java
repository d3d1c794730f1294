/*
 * Exposes barcode scanning to JavaScript and to Java callers that hold a Context. Each start
 * method first stores the caller's callback and puts the timeout in the shared GlobalTransData
 * singleton. It then registers a BarcodeBroadcastReceiver for the current ScanBroadCast action,
 * and only after that launches a scan. System properties choose one of three launch paths: a
 * SPECIAL_SCAN broadcast, a ZXING_SCAN broadcast, or starting the local MipcaActivityCapture
 * activity, which is given the same action name. setScanBroadCast and setContinueScanTimeout only
 * change fields that later start calls read, so they must be called before the start they should
 * affect.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.aidl.OnBarcodeCallBack;
import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.verify.DataVerify;
import com.tormerix.zbar.ZbarScanActivity;
import com.tormerix.zxing.MipcaActivityCapture;

/**
 * Thin bridge class: it keeps no scan state of its own beyond the latest callback, receiver,
 * result action and continuous-scan timeout, and it delegates the actual scanning to broadcasts or
 * activities.
 */
public class ScanBinder extends BaseService {

    /**
     * Holds the callback from the most recent start call. Every start method overwrites it before
     * building the receiver.
     */
    private OnBarcodeCallBack barcode_callback = null;
    /**
     * Refers only to the receiver built by the latest start call. Each start builds a fresh one
     * and replaces this reference.
     */
    private BarcodeBroadcastReceiver receiver = null;
    /**
     * Result action name, "BarcodeResultAction" until setScanBroadCast changes it. Every start
     * reads it twice: once for the IntentFilter and once for the EXTRA_ACTION extra handed to the
     * local activity.
     */
    private String ScanBroadCast = "BarcodeResultAction";
    /**
     * Stays 0 until setContinueScanTimeout is called. Only the two uninterrupted start methods
     * send it, as the "continueTimeout" extra.
     */
    private int continueTimeout = 0;

    public ScanBinder(@NonNull Context context) {
        LogUtil.si(ScanBinder.class, "创建扫码句柄");
        LogUtil.si(ScanBinder.class, "Create the scan handle");
        // Stored in the inherited mContext, which every method later uses to register receivers,
        // send broadcasts and start activities.
        this.mContext = context;
    }

    /**
     * Single-shot scan with no target: validate, store, register the receiver, then choose the
     * external-service or local path.
     */
    @JavascriptInterface
    public void startScan(long timeout, @NonNull OnBarcodeCallBack barcode_callback) {
        LogUtil.si(ScanBinder.class, "跳转到扫码界面");
        LogUtil.si(ScanBinder.class, "Jump to the scan interface");
        // Passes 0 as the lower bound to the base-class check. Both checks run before any field or
        // the global singleton is written.
        validateMinNumber(timeout, "timeout", 0L);
        validateNull(barcode_callback, "barcodeCallBack");
        this.barcode_callback = barcode_callback;
        // The timeout goes into the shared singleton rather than a field. The extras below read it
        // back from there, so the most recent start call's value is the one sent.
        GlobalTransData.getInstance().ScanTimeout = timeout;
        receiver = new BarcodeBroadcastReceiver(this.barcode_callback, mContext);
        IntentFilter intentFilter = new IntentFilter(ScanBroadCast);
        if(null == receiver){
            LogUtil.si(ScanBinder.class, "receiver为空");
            LogUtil.si(ScanBinder.class, "receiver is empty");
        }
        if(null == mContext){
            LogUtil.si(ScanBinder.class, "mContext为空");
            LogUtil.si(ScanBinder.class, "mContext is empty");
        }
        LogUtil.si(ScanBinder.class, "GlobalTransData.getInstance().ScanTimeout：" + GlobalTransData.getInstance().ScanTimeout);
        // Registration comes before any launch so that the listener is already in place when a
        // result broadcast arrives.
        mContext.registerReceiver(receiver, intentFilter);

        // Only the exact string "true" selects the external service. A null or any other value
        // falls through to the local activity.
        String property = AppUtil.getProp("ro.scan.ifscanservicesupport", null);
        if (property != null && property.equals("true")) {
            LogUtil.si(ScanBinder.class, "存在扫码服务，不使用本地资源");
            LogUtil.si(ScanBinder.class, "There is a scan service，do not use local resources");
            // Read order: the ro. property is used if present, and persist.sys.usespecialscan is
            // used only when it returns null. Example: ro unset and persist "true" means the
            // SPECIAL_SCAN branch is taken.
            property = AppUtil.getProp("ro.scan.ifusespecialscan", null);
            if (property == null) {
                property = AppUtil.getProp("persist.sys.usespecialscan", null);
            }
            if (property != null && property.equals("true")) {
                LogUtil.si(ScanBinder.class, "系统配置使用特殊扫码！");
                LogUtil.si(ScanBinder.class, "Special scan code for system configuration!");
                // Called with default "1". The persist.sys fallback below is reached only if this
                // call still returns null.
                property = AppUtil.getProp("ro.scan.specialscantype", "1");
                if (property == null) {
                    property = AppUtil.getProp("persist.sys.specialscantype", null);
                }
                LogUtil.si(ScanBinder.class, "扫码编码" + property);
                LogUtil.si(ScanBinder.class, "Sweep code coding " + property);
                // The special-scan broadcast carries the type string read above, under the same
                // key as the property name, plus the timeout.
                Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
                intent.putExtra("ro.scan.specialscantype", property);
                // The long timeout is narrowed to an int extra. For example, 30000 is sent
                // unchanged, while values above Integer.MAX_VALUE wrap under Java's narrowing
                // cast.
                intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
                mContext.sendBroadcast(intent);
                return;
            } else {
                // External service present but special scan not configured, so the generic
                // ZXING_SCAN action is sent with only the timeout.
                Intent intent = new Intent("android.intent.action.ZXING_SCAN");
                intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
                mContext.sendBroadcast(intent);
                return ;
            }
        }

        // The verification step runs only on the local-activity path. Both broadcast branches
        // return before reaching it.
        DataVerify.getInstance().verifyScan();
        Intent intent = new Intent();
        // NEW_TASK is needed because mContext need not be an Activity, and Android refuses to
        // start an activity from a non-Activity context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, MipcaActivityCapture.class);
        // Hands the activity the same action the receiver was registered for, so the result it
        // sends matches the filter.
        intent.putExtra(MipcaActivityCapture.EXTRA_ACTION, ScanBroadCast);

        mContext.startActivity(intent);
    }

    /**
     * Same flow as the two-argument startScan. The only difference is that ifNeedSwitch is sent on
     * the SPECIAL_SCAN broadcast; the ZXING_SCAN and local paths never see it.
     */
    @JavascriptInterface
    public void startScan(long timeout, boolean ifNeedSwitch, @NonNull OnBarcodeCallBack barcode_callback) {
        LogUtil.si(ScanBinder.class, "跳转到扫码界面");
        LogUtil.si(ScanBinder.class, "Jump to the scan interface");
        validateMinNumber(timeout, "timeout", 0L);
        validateNull(barcode_callback, "barcodeCallBack");
        this.barcode_callback = barcode_callback;
        GlobalTransData.getInstance().ScanTimeout = timeout;
        receiver = new BarcodeBroadcastReceiver(this.barcode_callback, mContext);
        IntentFilter intentFilter = new IntentFilter(ScanBroadCast);
        if(null == receiver){
            LogUtil.si(ScanBinder.class, "receiver为空");
            LogUtil.si(ScanBinder.class, "receiver is empty");
        }
        if(null == mContext){
            LogUtil.si(ScanBinder.class, "mContext为空");
            LogUtil.si(ScanBinder.class, "mContext is empty");
        }
        LogUtil.si(ScanBinder.class, "GlobalTransData.getInstance().ScanTimeout：" + GlobalTransData.getInstance().ScanTimeout);
        mContext.registerReceiver(receiver, intentFilter);

        String property = AppUtil.getProp("ro.scan.ifscanservicesupport", null);
        if (property != null && property.equals("true")) {
            LogUtil.si(ScanBinder.class, "存在扫码服务，不使用本地资源");
            LogUtil.si(ScanBinder.class, "There is a scan service，do not use local resources");
            property = AppUtil.getProp("ro.scan.ifusespecialscan", null);
            if (property == null) {
                property = AppUtil.getProp("persist.sys.usespecialscan", null);
            }
            if (property != null && property.equals("true")) {
                LogUtil.si(ScanBinder.class, "系统配置使用特殊扫码！");
                LogUtil.si(ScanBinder.class, "Special scan code for system configuration!");
                property = AppUtil.getProp("ro.scan.specialscantype", "1");
                if (property == null) {
                    property = AppUtil.getProp("persist.sys.specialscantype", null);
                }
                LogUtil.si(ScanBinder.class, "扫码编码" + property);
                LogUtil.si(ScanBinder.class, "Sweep code coding " + property);
                Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
                intent.putExtra("ro.scan.specialscantype", property);
                // Boolean extra "ifneedswitch", added only in this branch.
                intent.putExtra("ifneedswitch", ifNeedSwitch);
                intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
                mContext.sendBroadcast(intent);
                return;
            } else {
                Intent intent = new Intent("android.intent.action.ZXING_SCAN");
                intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
                mContext.sendBroadcast(intent);
                return ;
            }
        }

        DataVerify.getInstance().verifyScan();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, MipcaActivityCapture.class);
        intent.putExtra(MipcaActivityCapture.EXTRA_ACTION, ScanBroadCast);

        mContext.startActivity(intent);
    }

    /**
     * Sends only the STOP_SCAN broadcast. It changes no field and does not unregister the receiver
     * registered by the start methods.
     */
    @JavascriptInterface
    public void stopScan() {
        LogUtil.si(ScanBinder.class, "准备关闭扫码");
        Intent intent = new Intent("android.intent.action.STOP_SCAN");
        mContext.sendBroadcast(intent);
    }

    /**
     * Continuous variant of startScan. The receiver gets a third constructor argument of true, and
     * both broadcasts add ifContinue and continueTimeout.
     */
    @JavascriptInterface
    public void startScanUninterrupt(long timeout, @NonNull OnBarcodeCallBack barcode_callback) {
        LogUtil.si(ScanBinder.class, "跳转到扫码界面");
        LogUtil.si(ScanBinder.class, "Jump to the scan interface");
        validateMinNumber(timeout, "timeout", 0L);
        validateNull(barcode_callback, "barcodeCallBack");
        this.barcode_callback = barcode_callback;
        GlobalTransData.getInstance().ScanTimeout = timeout;
        // The single-shot methods use the two-argument constructor; the two uninterrupted methods
        // pass true here.
        receiver = new BarcodeBroadcastReceiver(this.barcode_callback, mContext, true);
        IntentFilter intentFilter = new IntentFilter(ScanBroadCast);

        if(null == receiver){
            LogUtil.si(ScanBinder.class, "receiver为空");
            LogUtil.si(ScanBinder.class, "receiver is empty");
        }

        if(null == mContext){
            LogUtil.si(ScanBinder.class, "mContext is empty");
        }

        mContext.registerReceiver(receiver, intentFilter);

        String property = AppUtil.getProp("ro.scan.ifscanservicesupport", null);
        if (property != null && property.equals("true")) {
            LogUtil.si(ScanBinder.class, "存在扫码服务，不使用本地资源");
            LogUtil.si(ScanBinder.class, "There is a scan service，do not use local resources");
            property = AppUtil.getProp("ro.scan.ifusespecialscan", null);
            if (property == null) {
                property = AppUtil.getProp("persist.sys.usespecialscan", null);
            }
            if (property != null && property.equals("true")) {
                LogUtil.si(ScanBinder.class, "系统配置使用特殊扫码！");
                LogUtil.si(ScanBinder.class, "Special scan code for system configuration!");
                property = AppUtil.getProp("ro.scan.specialscantype", "1");
                if (property == null) {
                    property = AppUtil.getProp("persist.sys.specialscantype", null);
                }
                LogUtil.si(ScanBinder.class, "扫码编码" + property);
                LogUtil.si(ScanBinder.class, "Sweep code coding " + property);
                Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
                intent.putExtra("ro.scan.specialscantype", property);
                // ifContinue is always true here, and continueTimeout is whatever
                // setContinueScanTimeout last stored (0 if it was never called).
                intent.putExtra("ifContinue", true);
                intent.putExtra("continueTimeout", continueTimeout);
                intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
                mContext.sendBroadcast(intent);
                return;
            } else {
                Intent intent = new Intent("android.intent.action.ZXING_SCAN");
                intent.putExtra("ifContinue", true);
                intent.putExtra("continueTimeout", continueTimeout);
                intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
                mContext.sendBroadcast(intent);
                return ;
            }
        }

        // The local path sends no ifContinue or continueTimeout, so the activity intent is the
        // same as for a single-shot scan.
        DataVerify.getInstance().verifyScan();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, MipcaActivityCapture.class);
        intent.putExtra(MipcaActivityCapture.EXTRA_ACTION, ScanBroadCast);

        mContext.startActivity(intent);
    }

    /**
     * Combines the target extra with the continuous-scan extras. The receiver is constructed as in
     * startScanUninterrupt.
     */
    @JavascriptInterface
    public void startTargetScanUninterrupt(int target, long timeout, @NonNull OnBarcodeCallBack barcode_callback) {
        LogUtil.si(ScanBinder.class, "跳转到扫码界面");
        LogUtil.si(ScanBinder.class, "Jump to the scan interface");
        validateMinNumber(timeout, "timeout", 0L);
        validateNull(barcode_callback, "barcodeCallBack");
        this.barcode_callback = barcode_callback;
        GlobalTransData.getInstance().ScanTimeout = timeout;
        receiver = new BarcodeBroadcastReceiver(this.barcode_callback, mContext, true);
        IntentFilter intentFilter = new IntentFilter(ScanBroadCast);
        if(null == receiver){
            LogUtil.si(ScanBinder.class, "receiver为空");
            LogUtil.si(ScanBinder.class, "receiver is empty");
        }
        if(null == mContext){
            LogUtil.si(ScanBinder.class, "mContext为空");
            LogUtil.si(ScanBinder.class, "mContext is empty");
        }
        mContext.registerReceiver(receiver, intentFilter);

        String property = AppUtil.getProp("ro.scan.ifscanservicesupport", null);
        if (property != null && property.equals("true")) {
            LogUtil.si(ScanBinder.class, "存在扫码服务，不使用本地资源");
            LogUtil.si(ScanBinder.class, "There is a scan service，do not use local resources");
            property = AppUtil.getProp("ro.scan.ifusespecialscan", null);
            if (property == null) {
                property = AppUtil.getProp("persist.sys.usespecialscan", null);
            }
            if (property != null && property.equals("true")) {
                LogUtil.si(ScanBinder.class, "系统配置使用特殊扫码！");
                LogUtil.si(ScanBinder.class, "Special scan code for system configuration!");
                property = AppUtil.getProp("ro.scan.specialscantype", "1");
                if (property == null) {
                    property = AppUtil.getProp("persist.sys.specialscantype", null);
                }
                LogUtil.si(ScanBinder.class, "扫码编码" + property);
                LogUtil.si(ScanBinder.class, "Sweep code coding " + property);
                Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
                intent.putExtra("ro.scan.specialscantype", property);
                // The target int is sent on both broadcast paths. Extra order does not matter,
                // since extras are looked up by key.
                intent.putExtra("target", target);
                intent.putExtra("ifContinue", true);
                intent.putExtra("continueTimeout", continueTimeout);
                intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
                mContext.sendBroadcast(intent);
                return;
            } else {
                Intent intent = new Intent("android.intent.action.ZXING_SCAN");
                intent.putExtra("ifContinue", true);
                intent.putExtra("target", target);
                intent.putExtra("continueTimeout", continueTimeout);
                intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
                mContext.sendBroadcast(intent);
                return ;
            }
        }

        // The target is not passed to the local activity; only the result action is.
        DataVerify.getInstance().verifyScan();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, MipcaActivityCapture.class);
        intent.putExtra(MipcaActivityCapture.EXTRA_ACTION, ScanBroadCast);

        mContext.startActivity(intent);
    }

    /**
     * Single-shot counterpart of startTargetScanUninterrupt. It uses the two-argument receiver and
     * sends the target without any continuous-scan extras.
     */
    @JavascriptInterface
    public void startTargetScan(int target, long timeout, @NonNull OnBarcodeCallBack barcode_callback) {
        LogUtil.si(ScanBinder.class, "跳转到扫码界面");
        LogUtil.si(ScanBinder.class, "Jump to the scan interface");
        validateMinNumber(timeout, "timeout", 0L);
        validateNull(barcode_callback, "barcodeCallBack");
        this.barcode_callback = barcode_callback;
        GlobalTransData.getInstance().ScanTimeout = timeout;
        receiver = new BarcodeBroadcastReceiver(this.barcode_callback, mContext);
        IntentFilter intentFilter = new IntentFilter(ScanBroadCast);
        if(null == receiver){
            LogUtil.si(ScanBinder.class, "receiver为空");
            LogUtil.si(ScanBinder.class, "receiver is empty");
        }
        if(null == mContext){
            LogUtil.si(ScanBinder.class, "mContext为空");
            LogUtil.si(ScanBinder.class, "mContext is empty");
        }
        mContext.registerReceiver(receiver, intentFilter);

        String property = AppUtil.getProp("ro.scan.ifscanservicesupport", null);
        if (property != null && property.equals("true")) {
            LogUtil.si(ScanBinder.class, "存在扫码服务，不使用本地资源");
            LogUtil.si(ScanBinder.class, "There is a scan service，do not use local resources");
            property = AppUtil.getProp("ro.scan.ifusespecialscan", null);
            if (property == null) {
                property = AppUtil.getProp("persist.sys.usespecialscan", null);
            }
            if (property != null && property.equals("true")) {
                LogUtil.si(ScanBinder.class, "系统配置使用特殊扫码！");
                LogUtil.si(ScanBinder.class, "Special scan code for system configuration!");
                property = AppUtil.getProp("ro.scan.specialscantype", "1");
                if (property == null) {
                    property = AppUtil.getProp("persist.sys.specialscantype", null);
                }
                LogUtil.si(ScanBinder.class, "扫码编码" + property);
                LogUtil.si(ScanBinder.class, "Sweep code coding " + property);
                Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
                intent.putExtra("ro.scan.specialscantype", property);
                intent.putExtra("target", target);
                intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
                mContext.sendBroadcast(intent);
                return;
            } else {
                Intent intent = new Intent("android.intent.action.ZXING_SCAN");
                // The ZXING_SCAN branch gets the target too, so either external service receives
                // it.
                intent.putExtra("target", target);
                intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
                mContext.sendBroadcast(intent);
                return ;
            }
        }

        DataVerify.getInstance().verifyScan();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, MipcaActivityCapture.class);
        intent.putExtra(MipcaActivityCapture.EXTRA_ACTION, ScanBroadCast);

        mContext.startActivity(intent);
    }

    /**
     * 使用zbar扫码
     * @param timeout 扫码超时等结束时间
     * @param barcode_callback 扫码结果通知
     */
    @Deprecated
    @JavascriptInterface
    public void startScanZbar(long timeout, @NonNull OnBarcodeCallBack barcode_callback) {
        // Unlike the other start methods, this one skips the special-scan properties, the
        // null-check logging and the verification step.
        LogUtil.si(ScanBinder.class, "跳转到扫码界面");
        LogUtil.si(ScanBinder.class, "Jump to the scan interface");
        validateMinNumber(timeout, "timeout", 0L);
        validateNull(barcode_callback, "barcodeCallBack");
        this.barcode_callback = barcode_callback;
        GlobalTransData.getInstance().ScanTimeout = timeout;
        receiver = new BarcodeBroadcastReceiver(this.barcode_callback, mContext);
        IntentFilter intentFilter = new IntentFilter(ScanBroadCast);
        // Registered before launch for the same reason as in the other start methods: the listener
        // must exist before a result can arrive.
        mContext.registerReceiver(receiver, intentFilter);

        String property = AppUtil.getProp("ro.scan.ifscanservicesupport", null);
        if (property != null && property.equals("true")) {
            LogUtil.si(ScanBinder.class, "存在扫码服务，不使用本地资源");
            LogUtil.si(ScanBinder.class, "There is a scan service，do not use local resources");
            // With an external service present, this always sends ZXING_SCAN, even when the
            // special-scan properties are set to "true".
            Intent intent = new Intent("android.intent.action.ZXING_SCAN");
            intent.putExtra("timeout", (int)(GlobalTransData.getInstance().ScanTimeout));
            mContext.sendBroadcast(intent);
            return ;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The local path starts ZbarScanActivity instead of MipcaActivityCapture.
        intent.setClass(mContext, ZbarScanActivity.class);
        // The extra key is still taken from MipcaActivityCapture.EXTRA_ACTION, so both activities
        // read the result action under the same key.
        intent.putExtra(MipcaActivityCapture.EXTRA_ACTION, ScanBroadCast);

        mContext.startActivity(intent);
    }

    /**
     * 设置扫码广播
     * @param broadCast 扫码广播
     */
    @JavascriptInterface
    public void setScanBroadCast(String broadCast) {
        // Takes effect at the next start call. A receiver already registered keeps the action it
        // was registered with.
        this.ScanBroadCast = broadCast;
    }

    /**
     * 设置持续扫码超时时间
     * @param continueTimeout 持续扫码超时
     */
    @JavascriptInterface
    public void setContinueScanTimeout(int continueTimeout) {
        // Read only by startScanUninterrupt and startTargetScanUninterrupt when they build their
        // broadcasts.
        this.continueTimeout = continueTimeout;
    }

    /**
     * 设置二维码是否需要反色
     * @param ifNeedInvert 是否需要反色
     */
    @JavascriptInterface
    public void setIfneedInvert(boolean ifNeedInvert) {
        // Writes the literal string "true" or "false" under the key "ifneedinvert". Nothing in
        // this class reads that key back.
        if (ifNeedInvert) {
            AppUtil.setProp("ifneedinvert", "true");
        } else {
            AppUtil.setProp("ifneedinvert", "false");
        }
    }

    /**
     * 当外接扫码服务时调用
     */
    @JavascriptInterface
    public void initForScanService() {
        // Writes exactly the values the start methods test for. If later reads return them,
        // startScan and its variants take the SPECIAL_SCAN branch with type "1".
        AppUtil.setProp("ro.scan.ifscanservicesupport", "true");
        AppUtil.setProp("ro.scan.ifusespecialscan", "true");
        AppUtil.setProp("ro.scan.specialscantype", "1");
    }
}
