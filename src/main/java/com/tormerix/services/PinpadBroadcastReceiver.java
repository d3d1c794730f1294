/*
 * Turns one PIN entry result broadcast into a single listener call (confirm, cancel or error),
 * chosen by its resultCode extra. It unregisters itself from the stored context on the first
 * broadcast, so it must be registered on that same context.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.log.LogUtil;

public class PinpadBroadcastReceiver extends BroadcastReceiver {

    private OnPinInputListener pinpad_callback = null;
    private Context mContext;

    public PinpadBroadcastReceiver(OnPinInputListener pinpad_callback, Context mContext) {
        this.pinpad_callback = pinpad_callback;
        this.mContext = mContext;
    }

    public void onReceive(Context context, Intent intent) {
        byte[] pinBlock = null;
        LogUtil.si(PinpadBroadcastReceiver.class, "进入PinpadBroadcastReceiver");
        LogUtil.si(PinpadBroadcastReceiver.class, "Enter the PinpadBroadcastReceiver");
        LogUtil.si(PinpadBroadcastReceiver.class, "接收广播recvpinblock");
        LogUtil.si(PinpadBroadcastReceiver.class, "Receiving broadcast recvpinblock");

        // A missing resultCode defaults to -1 and is handled as a cancel.
        int resultCode = intent.getIntExtra("resultCode", -1);
        LogUtil.si(PinpadBroadcastReceiver.class, "resultCode = " + resultCode);
        // Unregistering before dispatch keeps the receiver single-use even when the listener
        // throws.
        mContext.unregisterReceiver(this);
        if (resultCode == 0) {
            try {
                LogUtil.si(this.getClass(), "onFinish");
                pinBlock = intent.getByteArrayExtra("resultData");
                // onConfirm gets false with a non-null block and true with null.
                if (pinBlock != null) {
                    LogUtil.si(this.getClass(), "存在data数据");
                    LogUtil.si(this.getClass(), "Existing data data");
                    pinpad_callback.onConfirm(pinBlock, false);
                } else {
                    LogUtil.si(this.getClass(), "直接确认");
                    LogUtil.si(this.getClass(), "Directly to confirm");
                    pinpad_callback.onConfirm(pinBlock, true);
                }
            } catch (Exception e) {

            }
        } else if (resultCode == -1) {
            try {
                pinpad_callback.onCancel();
            } catch (Exception e) {

            }

        } else {
            try {
                // Any other code, such as 2, goes to onError unchanged, and listener exceptions
                // are swallowed in every branch.
                pinpad_callback.onError(resultCode);
            } catch (Exception e) {

            }

        }
    }
}
