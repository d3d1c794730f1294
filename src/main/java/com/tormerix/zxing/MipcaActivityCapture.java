/*
 * Hosts the scanner fragment and ends the screen in one of three ways: a broadcast on the result
 * action, the timeout, or Back. The receiver and the timeout are set up in onCreate and removed in
 * onDestroy. The finished flag makes sure at most one end broadcast leaves this screen.
 */
package com.tormerix.zxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.GlobalTransData;

/**
 * The camera scan screen ScanBinder starts: hosts MipcaFragmentCaptrue and closes when the
 * fragment has broadcast a code. When GlobalTransData.ScanTimeout seconds pass first it
 * broadcasts resultCode 1 (timeout); leaving with Back broadcasts resultCode 2 (cancelled).
 */
public class MipcaActivityCapture extends FragmentActivity {
    public static final String ACTION_RESULT = "BarcodeResultAction";
    /** The result action ScanBinder keeps (setScanBroadCast); ACTION_RESULT when absent. */
    public static final String EXTRA_ACTION = "scanBroadCast";
    public static final int RESULT_TIMEOUT = 1;
    public static final int RESULT_CANCEL = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the receiver and by sendEnd, so a timeout or Back that comes after a result sends
     * nothing.
     */
    private boolean finished = false;
    String action = ACTION_RESULT;

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on the action counts, whatever its resultCode.
            finished = true;
            finish();
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            LogUtil.si(MipcaActivityCapture.class, "Scan timeout");
            sendEnd(RESULT_TIMEOUT);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action is read before registerReceiver, so the filter listens on the same action
        // that the end broadcasts use.
        if (getIntent().getStringExtra(EXTRA_ACTION) != null) action = getIntent().getStringExtra(EXTRA_ACTION);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(root.getId(), new MipcaFragmentCaptrue()).commitNow();
        }
        registerReceiver(resultReceiver, new IntentFilter(action));
        long seconds = GlobalTransData.getInstance().ScanTimeout;
        if (seconds > 0) {
            // Long arithmetic: 30 seconds posts the timeout 30000 ms later; zero or a negative
            // value sets no timeout.
            handler.postDelayed(timeout, seconds * 1000L);
        }
    }

    private void sendEnd(int resultCode) {
        if (finished) {
            return;
        }
        finished = true;
        Intent intent = new Intent(action);
        intent.putExtra("resultCode", resultCode);
        // Limits delivery to this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called; sendEnd finishes the screen, or does nothing when the screen has
        // already ended.
        sendEnd(RESULT_CANCEL);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback keeps a pending timeout from broadcasting after the screen is
        // gone.
        handler.removeCallbacks(timeout);
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }
}
