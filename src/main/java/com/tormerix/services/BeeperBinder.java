/*
 * Drives the terminal beeper through PosAccessoryManager and keeps default success-beep settings.
 * The constructor caches the default PosAccessoryManager and stores its SP version in
 * GlobalTransData for other code to read. The three-argument beep is exposed to WebView JavaScript
 * and sounds one tone. The five-argument overload plays a timed series of tones on a new
 * background thread and returns at once. setSuccBeep only records values in Property and makes no
 * sound.
 */
package com.tormerix.services;

import android.content.Context;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.base.application.BaseService;
import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.GlobalTransData;
import com.pos.sdk.accessory.PosAccessoryManager;

/**
 * 蜂鸣模块
 *
 */
public class BeeperBinder extends  BaseService{
    private PosAccessoryManager mPosAccessoryManager;
    public BeeperBinder(@NonNull Context context) {
        LogUtil.si(BeeperBinder.class, "获取BeeperBinder");
        LogUtil.si(BeeperBinder.class,"Get BeeperBinder");
        a = context;
        mPosAccessoryManager  = PosAccessoryManager.getDefault();
        // The SP version is read once when the binder is built, so GlobalTransData holds it from
        // then on.
        GlobalTransData.getInstance().spVersion = PosAccessoryManager.getDefault().getSpVersion();
        LogUtil.si(BeeperBinder.class, "spVersion = " + GlobalTransData.getInstance().spVersion);
    }


    /**
     * api蜂鸣，蜂鸣成功，调用此方法使用默认值;
     *
     * @param time 播放的时间
     * @param hz 频率
     */
    public void setSuccBeep(int time, int hz) {
        // Only stored in the Property singleton; code that plays the success beep reads it later.
        Property.getInstance().setBeepFreq(hz);
        Property.getInstance().setBeepTime(time);
    }

    /**
     * 蜂鸣器
     * @param nTime 蜂鸣时间
     * @param nFreq 频率
     * @param volume 音量暂时没用
     */
    @JavascriptInterface
    public void beep(int nTime, int nFreq, int volume) {
        LogUtil.si(BeeperBinder.class, "beep");
        // Each argument is checked by validateMinNumber against a minimum of 0 before the hardware
        // is called.
        validateMinNumber(nTime, "time", 0);
        validateMinNumber(nFreq, "frequency", 0);
        validateMinNumber(volume, "voice", 0);
        // setBeep takes the enable flag, then frequency, then duration, the reverse of this
        // method's time-then-frequency order.
        mPosAccessoryManager.setBeep(true, nFreq, nTime);
    }

    /**
     * 蜂鸣器
     * @param onTimeMs 每次蜂鸣长度，以ms为单位
     * @param offTimeMs 关闭蜂鸣长度，ms为单位
     * @param count 蜂鸣次数
     * @param frequenceHz 频率
     * @param volume 音量暂时没用
     */
    public void beep(final int onTimeMs, final int offTimeMs, final int count, final int frequenceHz, int volume) {
        LogUtil.si(BeeperBinder.class, "beep");
        validateMinNumber(onTimeMs, "ontime", 0);
        validateMinNumber(offTimeMs, "offtime", 0);
        validateMinNumber(count, "number", 0);
        validateMinNumber(frequenceHz, "frequency", 0);
        validateMinNumber(volume, "voice", 0);
        // A separate thread keeps the sleeps between tones off the caller's thread; any exception
        // inside, including an interrupt during sleep, ends the series and is only printed.
        new Thread(){
            public void run(){
                super.run();
                try {
                    for(int i = 0 ; i<count; i++){
                            // setBeep returns before the tone ends, so the wait below covers the
                            // tone itself plus offTimeMs.
                            mPosAccessoryManager.setBeep(true,  frequenceHz ,onTimeMs);
                        // No wait follows the last tone. For example, count 3, on 200 and off 100
                        // start tones at 0, 300 and 600 ms, and the thread ends right after the
                        // third call; count 0 plays nothing.
                        if(i<count-1) {
                            // The cast to long makes the sum long, so two large int durations
                            // cannot wrap to a negative sleep.
                            Thread.sleep((long) onTimeMs + offTimeMs);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
