/*
 * Bridges a web page to an external location service. The constructor starts that service, and
 * startGPS stores a callback, registers a receiver and broadcasts a start request. Each location
 * broadcast is loaded into one reused GpsSource and passed to the stored callback, and closeGPS
 * unregisters the receiver and broadcasts a stop request.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.aidl.OnGpsCallBack;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.GpsSource;
import com.tormerix.log.LogUtil;

public class GPSBinder extends BaseService {

    /**
     * Created on the first location broadcast and refilled by every later one, so the callback
     * receives the same object each time.
     */
    private GpsSource gps = null;

    /**
     * Cleared only when starting the service throws.
     */
    private boolean ifCanGpsWork = true;

    public GPSBinder(@NonNull Context context) {
        LogUtil.si(GPSBinder.class, "创建GPS句柄");
        LogUtil.si(GPSBinder.class, "Create a GPS handle");
        super.a = context;
        // Runs inside the constructor, so a failure to start the service surfaces as an exception
        // from new GPSBinder.
        initGPS();
    }

    @JavascriptInterface
    private void initGPS() {
        LogUtil.si(GPSBinder.class, "初始化GPS服务");
        LogUtil.si(GPSBinder.class, "Initialize the GPS service");
        try {
            Intent intent = new Intent();
            intent.setAction("com.mdm.location.service");
            intent.setPackage("com.mdm.location");
            a.startService(intent);
        } catch (Exception e) {
            ifCanGpsWork = false;
            throw sneakyThrow(new Exception("Please ensure that the GPS service apk exists in the system!"));
        }
    }

    @JavascriptInterface
    public void startGPS(@NonNull final OnGpsCallBack gpsCallBack) {
        LogUtil.si(GPSBinder.class, "启动GPS服务请求");
        LogUtil.si(GPSBinder.class, "Start the GPS service request");
        if (!ifCanGpsWork) {
            gpsCallBack.onError("GPS service is not installed，unable to provide service");
        }
        // Stored before registering, so a broadcast that arrives right after registration already
        // finds the callback.
        this.gpsCallBack = gpsCallBack;
        IntentFilter filter = new IntentFilter();
        filter.addAction("bd.request.location");
        a.registerReceiver(mReceiver, filter);
        Intent intent = new Intent();
        intent.setAction("bd.start.location");
        a.sendBroadcast(intent);

    }

    @JavascriptInterface
    public void closeGPS() {
        LogUtil.si(GPSBinder.class, "关闭GPS服务");
        LogUtil.si(GPSBinder.class, "Close the GPS service");
        try {
            // Throws IllegalArgumentException when the receiver is not registered, such as on a
            // second closeGPS or one before startGPS; that case is only logged and the stop
            // broadcast still goes out.
            a.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            LogUtil.si(GPSBinder.class, "GPS receiver not registered");
        }
        Intent intent = new Intent();
        intent.setAction("bd.stop.location");
        a.sendBroadcast(intent);
    }

    /**
     * APP需要监听MDM定位广播回调
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtil.si(this.getClass(), "获取GPS定位广播");
                LogUtil.si(this.getClass(), "Get GPS location broadcasts");
                if (action.equals("bd.request.location")) {
                    String latitude = intent.getStringExtra("latitude");
                    LogUtil.si(this.getClass(), latitude);
                    String longitude = intent.getStringExtra("lontitude");
                    LogUtil.si(this.getClass(), longitude);
                    String time = intent.getStringExtra("time");
                    LogUtil.si(this.getClass(), time);
                    String radius = intent.getStringExtra("radius");
                    LogUtil.si(this.getClass(), radius);
                    String msg = intent.getStringExtra("msg");
                    LogUtil.si(this.getClass(), msg);

                    if (gps == null) {
                        gps = new GpsSource();
                    }

                    // initGps receives the whole intent, and the extras above are read only for
                    // logging.
                    gps.initGps(intent);
                    if (gpsCallBack != null) {
                        gpsCallBack.onGetGps(gps);
                    }
                }
            }
        }
    };

    /**
     * Set by startGPS and left in place by closeGPS; while it is null, broadcasts only update gps.
     */
    private OnGpsCallBack gpsCallBack = null;

}
