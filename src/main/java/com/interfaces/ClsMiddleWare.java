/*
 * Sends a transaction outcome back to the activity last passed to the constructor, which is held
 * in a static field. Each reply first asks the service manager to stop the card transfer and
 * ignores any exception from that call. It then calls OnError or OnSuccess on that activity, which
 * must implement the listener interface or the cast throws ClassCastException. With no activity
 * set, the reply is only logged and dropped.
 */
package com.interfaces;

import android.app.Activity;

import com.tormerix.services.ServiceManager;

public class ClsMiddleWare {

    public static Activity activity;

    public ClsMiddleWare(Activity activity) {
        ClsMiddleWare.activity = activity;
    }


    public static void sendReplyError(String errorco) {
        if (activity != null) {
            OnSamrtPeakPOSTransactionListerner activity_listener = (OnSamrtPeakPOSTransactionListerner) activity;
            try {
                ServiceManager.getInstence().getPboc().stopTransfer();
            } catch (Exception ex) {

            }
            activity_listener.OnError(errorco);
        } else {
            android.util.Log.d("NullCheck", "Referecne is null");
        }
    }

    public static void sendReplySuccess(String arg_objects) {
        if (activity != null) {
            OnSamrtPeakPOSTransactionListerner activity_listener = (OnSamrtPeakPOSTransactionListerner) activity;
            try {
                ServiceManager.getInstence().getPboc().stopTransfer();
            } catch (Exception ex) {

            }
            activity_listener.OnSuccess(arg_objects);
        } else {
            android.util.Log.d("NullCheck", "Referecne is null");
        }
    }
}
