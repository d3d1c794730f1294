/*
 * Delivers PBOC transaction events to one registered OnPBOCListener, each event named by an int
 * code from 0 to 19. Callers first register the listener with initCallBack on the shared instance
 * from getInstence, then report events through notifyResult, which calls the listener on a new
 * thread, or notifyResultSynchronized, which calls it on the caller's thread. Both paths log the
 * code, drop the event if no listener is set or the code is out of range, and then go through
 * dispatch. Dispatch casts the two optional arguments to the types that event's listener method
 * takes. For error, finding-card and transaction-result events it calls AppUtil.TransEnd first.
 */
package com.tormerix.pboc;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;

import java.util.List;

public class PbocCallbackHandler {
    /**
     * 处理回调结果的对象
     */
    private OnPBOCListener pboc_callback = null;


    /**
     * 各个回调函数的事件类型索引常量
     */

    // 交易错误
    public static final int onError = 0;

    // 寻卡
    public static final int onFindingCard = 1;

    // 初始化内核
    public static final int onStartPBOC = 2;

    // 选择应用
    public static final int onSelectApplication = 3;

    // 确认证书信息
    public static final int onConfirmCertInfo = 4;

    // 确认卡信息
    public static final int onConfirmCardInfo = 5;

    // 请求输入密码
    public static final int onRequestInputPIN = 6;

    // 请求联机处理
    public static final int onAARequestOnlineProcess = 7;

    // 返回交易结果
    public static final int onTransactionResult = 8;

    // 请求金额输入
    public static final int onRequestAmount = 9;

    // 获取电子现金余额
    public static final int onReadECBalance = 10;

    // 读取卡脱机记录
    public static final int onReadCardOfflineRecord = 11;

    // 通知开启键盘，请输入电子签名
    public static final int onRequestSinature = 12;

    // 输出非接触卡类型
    public static final int onContactlessCardType = 13;

    // 搜索选中的应用
    public static final int onFindSelectAid = 14;

    // 检测到RUPAY二次点卡
    public static final int onRuPayContactlessTapCard = 15;

    // 接触卡 GPO 前事件
    public static final int onContactBeforeGPO = 16;

    // 接触卡读记录前事件
    public static final int onContactBeforeReadRecord = 17;

    // 接触卡发 GAC1 前事件
    public static final int onContactBeforeGAC1 = 18;

    // 接触卡发 GAC2 前事件
    public static final int onContactBeforeGAC2 = 19;


    /**
     * 单例模式
     */
    private static PbocCallbackHandler instence = null;

    /**
     * Builds the single instance on the first call and returns that same object afterwards, so
     * every caller shares the one listener stored in it.
     */
    public static PbocCallbackHandler getInstence() {
        if (instence == null) {
            instence = new PbocCallbackHandler();
        }
        return instence;
    }

    /**
     * 回调函数注册
     *
     * @param callback 回调句柄
     */
    public void initCallBack(@NonNull OnPBOCListener callback) {
        // Replaces any listener registered earlier, so only the most recent registration receives
        // events.
        this.pboc_callback = callback;
    }


    /**
     * Overloads with fewer arguments pass null for the missing ones, for events whose listener
     * method needs no argument or only one.
     */
    public void notifyResult(int type) {
        notifyResult(type, null);
    }

    public void notifyResult(int type, Object obj1) {
        notifyResult(type, obj1, null);
    }

    public void notifyResultSynchronized(int type) {
        notifyResultSynchronized(type, null);
    }

    public void notifyResultSynchronized(int type, Object obj1) {
        notifyResultSynchronized(type, obj1, null);
    }

    /**
     * 统一处理回调结果
     *
     * @param type 结果类型
     * @param obj1 回调参数1
     * @param obj2 回调参数2
     */
    public void notifyResult(final int type, final Object obj1, final Object obj2) {

        LogUtil.si(PbocCallbackHandler.class, "notifyResult:type = " + type);

        if (pboc_callback == null) {
            LogUtil.se(PbocCallbackHandler.class, new Exception("notifyResult 回调监听为空，报错"));
            LogUtil.se(PbocCallbackHandler.class, new Exception("notifyResult callback listener is null，an error"));
            return;
        } else if (type > onContactBeforeGAC2 || type < onError) {
            LogUtil.se(PbocCallbackHandler.class, new Exception("notifyResult the type error，an error"));
            return;
        }

        // Every call starts its own thread, so notifyResult returns before the listener runs, and
        // the listener calls of two quick notifyResult calls may run in either order or at the
        // same time.
        new Thread(new Runnable() {

            @Override
            public void run() {
                dispatch(type, obj1, obj2);
            }
        }).start();

    }

    public void notifyResultSynchronized(final int type, final Object obj1, final Object obj2) {

        LogUtil.si(PbocCallbackHandler.class, "notifyResult:type = " + type);

        if (pboc_callback == null) {
            LogUtil.se(PbocCallbackHandler.class, new Exception("notifyResult 回调监听为空，报错"));
            LogUtil.se(PbocCallbackHandler.class, new Exception("notifyResult callback listener is null，an error"));
            return;
        } else if (type > onContactBeforeGAC2 || type < onError) {
            LogUtil.se(PbocCallbackHandler.class, new Exception("notifyResult the type error，an error"));
            return;
        }

        // The listener has finished by the time this returns, because dispatch runs on the
        // caller's thread.
        dispatch(type, obj1, obj2);
    }

    /**
     * Calls the listener method for the event type; shared by notifyResult (on a fresh thread)
     * and notifyResultSynchronized (on the calling thread).
     */
    private void dispatch(final int type, final Object obj1, final Object obj2) {
        // The casts below must match the event type: a wrongly typed obj1 or obj2 throws
        // ClassCastException. It, and any exception from the listener, is swallowed here, so the
        // caller cannot tell whether the event was delivered.
        try {
            // No default is needed, because the range check before every dispatch call leaves only
            // codes 0 to 19, and each has a case.
            switch (type) {

                // 交易错误
                case onError:
                    // AppUtil.TransEnd runs before the listener is told, and only for onError,
                    // onFindingCard and onTransactionResult.
                    AppUtil.TransEnd();
                    pboc_callback.onError((Intent) obj1);
                    break;

                // 寻卡
                case onFindingCard:
                    AppUtil.TransEnd();
                    // obj1 must be an Integer and obj2 an Intent.
                    pboc_callback.onFindingCard((Integer) obj1, (Intent) obj2);
                    break;

                // 初始化内核
                case onStartPBOC:
                    pboc_callback.onStartPBOC();
                    break;

                // 选择应用
                case onSelectApplication:
                    // A raw List is passed through; the listener decides its element type.
                    pboc_callback.onSelectApplication((List) obj1);
                    break;

                // 确认证书信息
                case onConfirmCertInfo:
                    pboc_callback.onConfirmCertInfo((String) obj1, (String) obj2);
                    break;

                // 确认卡信息
                case onConfirmCardInfo:
                    pboc_callback.onConfirmCardInfo((Intent) obj1);
                    break;

                // 请求输入密码
                case onRequestInputPIN:
                    // obj1 is a Boolean and obj2 an Integer, in that order.
                    pboc_callback.onRequestInputPIN((Boolean) obj1, (Integer) obj2);
                    break;

                // 请求联机处理
                case onAARequestOnlineProcess:
                    pboc_callback.onAARequestOnlineProcess((Intent) obj1);
                    break;

                // 返回交易结果
                case onTransactionResult:
                    AppUtil.TransEnd();
                    pboc_callback.onTransactionResult((Integer) obj1, (Intent) obj2);
                    break;

                // 请求金额输入
                case onRequestAmount:
                    pboc_callback.onRequestAmount();
                    break;

                // 获取电子现金余额
                case onReadECBalance:
                    pboc_callback.onReadECBalance((Intent) obj1);
                    break;

                // 读取卡脱机记录
                case onReadCardOfflineRecord:
                    pboc_callback.onReadCardOfflineRecord((Intent) obj1);
                    break;

                // 通知开启键盘，请输入电子签名
                case onRequestSinature:
                    pboc_callback.onRequestSinature();
                    break;

                // 输出非接触卡类型
                case onContactlessCardType:
                    pboc_callback.onContactlessCardType((Integer) obj1);
                    break;

                // 搜索选中的应用
                case onFindSelectAid:
                    pboc_callback.onFindSelectAid((String) obj1);
                    break;

                // 检测到RUPAY二次点卡
                case onRuPayContactlessTapCard:
                    // Code 15 is delivered to onRupayContactlessSecondTapCard, whose name differs
                    // from the constant's name.
                    pboc_callback.onRupayContactlessSecondTapCard();
                    break;

                // 接触卡 GPO 前事件
                case onContactBeforeGPO:
                    pboc_callback.onContactBeforeGPO();
                    break;

                // 接触卡读记录前事件
                case onContactBeforeReadRecord:
                    pboc_callback.onContactBeforeReadRecord();
                    break;

                // 接触卡发 GAC1 前事件
                case onContactBeforeGAC1:
                    pboc_callback.onContactBeforeGAC1();
                    break;

                // 接触卡发 GAC2 前事件
                case onContactBeforeGAC2:
                    pboc_callback.onContactBeforeGAC2();
                    break;
            }
        } catch (Exception e) {
            // 回调中的异常被忽略
        }
    }

}
