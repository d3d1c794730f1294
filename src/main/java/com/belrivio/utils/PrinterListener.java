/*
 * Print callback that logs each stage. When built with an activity, it shows a toast on error and,
 * if asked, finishes the activity when printing ends. The no-argument form only logs.
 */
package com.belrivio.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.tormerix.aidl.OnPrinterListener;
import com.zalnetor.R;

/**
 * Print job callbacks for slips printed outside the receipt screen: errors are shown on the given
 * activity (or only logged without one); with finishActivity the activity closes once the slip is out.
 */
public class PrinterListener implements OnPrinterListener {
    private static final String TAG = "PrinterListener";
    private Activity activity;
    private boolean finishActivity;

    public PrinterListener() {
        this(null, false);
    }

    public PrinterListener(Activity activity, boolean finishActivity) {
        this.activity = activity;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "print started");
    }

    @Override
    public void onFinish() {
        Log.i(TAG, "print finished");
        // finishActivity has no effect without an activity, and an error never finishes the
        // activity, so it stays open after a failed print.
        if (activity != null && finishActivity) {
            activity.finish();
        }
    }

    @Override
    public void onError(int errorCode, String detail) {
        Log.e(TAG, "print error " + errorCode + ": " + detail);
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.error_while_printing), Toast.LENGTH_SHORT).show();
        }
    }
}
