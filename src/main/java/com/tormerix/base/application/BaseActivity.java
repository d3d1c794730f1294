/*
 * Base activity that finishes itself after a period without user interaction. onResume, touches,
 * key releases and activity results restart one delayed MSG_TIME_OUT message on timeoutHandler.
 * Pausing, leaving, saving state or destroying removes that message, so no timeout fires while the
 * activity is off screen. Subclasses change the delay with setTimeoutSec or replace the action by
 * overriding onTimeout.
 */
package com.tormerix.base.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.GlobalTransData;

public class BaseActivity extends Activity {

    /**
     * The what code for the timeout message. removeMessages matches on it, so only this message is
     * cleared.
     */
    private static final int MSG_TIME_OUT = 30;

    /**
     * Seconds, turned into milliseconds in resetTimeOut, so 60 becomes 60000 ms. It stays 0 when
     * mTerm is null, and a 0 delay makes the message due at once, so onTimeout runs on the next
     * loop pass unless setTimeoutSec is called first.
     */
    private long mTimeoutSec = 0;
    protected GlobalTransData globalTransData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalTransData = GlobalTransData.getInstance();
        if (globalTransData.mTerm != null) {
            mTimeoutSec = 60;
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @Override
    protected void onDestroy() {
        LogUtil.si(this.getClass(), "onDestroy");
        timeoutHandler.removeMessages(MSG_TIME_OUT);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogUtil.si(BaseActivity.class, "onPause");
        timeoutHandler.removeMessages(MSG_TIME_OUT);
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.si(this.getClass(), "onResume");
        resetTimeOut();
        super.onResume();
    }

    /**
     * Removing before sending keeps at most one pending timeout, so each interaction moves the
     * deadline later instead of adding a second one.
     */
    public void resetTimeOut() {
        timeoutHandler.removeMessages(MSG_TIME_OUT);
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, mTimeoutSec * 1000);
    }

    protected void onTimeout() {
        finish();
    }

    /**
     * A Handler built with no Looper binds to the current thread's looper. Activities are built on
     * the main thread, so onTimeout and finish run there.
     */
    protected Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_OUT)
                onTimeout();
        }

    };

    /**
     * The new value takes effect at once, because the pending message is rescheduled with it.
     */
    public void setTimeoutSec(long timeoutSec) {
        mTimeoutSec = timeoutSec;
        LogUtil.si(this.getClass(), "setTimeoutSec" + timeoutSec);
        resetTimeOut();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.si(this.getClass(), "onSaveInstanceState");
        timeoutHandler.removeMessages(MSG_TIME_OUT);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onUserLeaveHint() {
        LogUtil.si(this.getClass(), "onUserLeaveHint");
        timeoutHandler.removeMessages(MSG_TIME_OUT);
        super.onUserLeaveHint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.si(this.getClass(), "onTouchEvent");
        resetTimeOut();
        return super.onTouchEvent(event);
    }

    /**
     * Every touch passes through here, even one a child view consumes, whereas onTouchEvent sees
     * only touches that no view handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        resetTimeOut();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.si(this.getClass(), "onKeyUp" + keyCode);
        resetTimeOut();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        resetTimeOut();
        super.onActivityResult(requestCode, resultCode, data);
    }


    public Handler getHandler() {
        return timeoutHandler;
    }
}
