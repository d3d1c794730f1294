/*
 * Delivers either a GpsSource with the location or an error text.
 */
package com.tormerix.aidl;

import com.tormerix.define.GpsSource;

/**
 * Location results from GPSBinder.
 */
public interface OnGpsCallBack {
    void onError(String msg);

    void onGetGps(GpsSource source);
}
