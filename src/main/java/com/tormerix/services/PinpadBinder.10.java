package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.pboc.PbocAppActivity;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.security.PosSecurityManager;

public class PinpadBinder extends BaseService {
    private byte[] randomKeys = null;
    private int SpButtonNum = 0;
    private boolean ListenerLock = false;
    private boolean isDukptKey = false;
    private OnPinInputListener pinpad_listener = null;
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private PinEventListener pinEventListener = new PinEventListener();
    private int keyBoardMode = 1;


    private class PinEventListener implements PosSecurityManager.EventListener {


        @Override
        public void onPedVerifyPin(PosSecurityManager posSecurityManager, int i, byte[] bytes) {
            try {
                short sw = 0;
                LogUtil.si(getClass(), "onPedVerifyPin:" + i);

                if (null != bytes) {
                    LogUtil.si(getClass(), "onPedVerifyPin:" + BCDHelper.hex2DebugHexString(bytes, bytes.length));
                }
                // Folds the two status bytes into one value for the log and for onError, e.g.
                // 0x63, 0xC2 gives 0x63C2 = 25538. Adding 256 to a negative byte and then masking
                // with 0xFF gives the same result as masking alone.
                if (bytes[1] < 0) {
                    sw |= ((bytes[1] + 256) & 0x00FF) << 8;
                } else {
                    sw |= (bytes[1] & 0x00FF) << 8;
                }
                if (bytes[2] < 0) {
                    sw |= (bytes[2] + 256) & 0x00FF;
                } else {
                    sw |= bytes[2] & 0x00FF;
                }
                LogUtil.si(getClass(), "errorcode:" + sw);
                // A status of 90 00 counts as a passed offline PIN check. getPinVerifyType() == 1
                // decides whether the encrypted-PIN or the plain-PIN kernel result is set. The
                // same choice is made in every branch below.
                if (bytes[1] == (byte) 0x90 && bytes[2] == (byte) 0x00)  //判断验证成功
                {
                    LogUtil.si(getClass(), "脱机密文验证成功!设置内核验证结果标志为0");
                    if (GlobalTransData.getInstance().getPinVerifyType() == 1) {

                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(0);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(0);
                    }
                    pinpad_listener.onConfirm(null, true);
                } else if (bytes[1] == 0x63 && (bytes[2] & (byte) 0xC0) == (byte) 0xC0) //还有(bytes[2] & 0x3F)次机会
                {
                    LogUtil.si(getClass(), "脱机密文验证失败!" + "还有" + (byte) (bytes[2] - (byte) 0xC0) + "次机会!");
                    if (bytes[2] == (byte) 0xC0) {
                        LogUtil.si(getClass(), "设置-22验证码");
                        if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                            PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-22);
                        } else {
                            PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-22);
                        }
                    } else {         //密文验证，取密文随机数错误。
                        if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                            int ret = PbocAppActivity.getInstance().EmvGetEncPinRandom();
                            if(ret != 0) {
                                LogUtil.se(getClass(), "脱机密文随机码获取失败");
                                sw = 0x6985;
                            }
                        }
                    }
                    pinpad_listener.onError(sw);
                } else if (bytes[1] == 0x69 && (bytes[2] == (byte) 0x83 || bytes[2] == (byte) 0x84)) {
                    LogUtil.se(getClass(), "脱机密文验证失败!69或83错误,设置-22验证码");
                    if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-22);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-22);
                    }
                    pinpad_listener.onError(sw);
                } else {
                    LogUtil.se(getClass(), "脱机密文验证失败!设置-4验证码");
                    if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-4);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-4);
                    }
                    pinpad_listener.onError(sw);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPedPinBlockRet(PosSecurityManager posSecurityManager, int i, byte[] bytes) {
            try {
                LogUtil.si(getClass(), "onPedPinBlockRet: length = " + bytes.length);
                // For a non-DUKPT key, bytes[0] is the length of the BCD PIN block that follows.
                // For example, bytes[0] = 8 yields 8 bytes, which become a 16-digit string. For a
                // DUKPT key the raw array is passed through unchanged.
                if (!isDukptKey) {
                    byte[] pin_des = new byte[bytes[0]];
                    System.arraycopy(bytes, 1, pin_des, 0, pin_des.length);
                    String pin = BCDHelper.bcdToString(pin_des, 0, pin_des.length);
                    // The listener is unregistered before the kernel and caller are notified, so
                    // no further PED events reach this session.
                    mPosSecManager.unregisterListener(pinEventListener);
                    AppUtil.TransEnd();
                    PinBeepStart();
                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                    pinpad_listener.onConfirm(pin.getBytes(), false);
                } else {
                    mPosSecManager.unregisterListener(pinEventListener);
                    AppUtil.TransEnd();
                    PinBeepStart();
                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                    pinpad_listener.onConfirm(bytes, false);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onKeyboardShow(PosSecurityManager posSecurityManager, byte[] bytes, int i) {
            String temp = "onKeyboardShow: length = " + bytes.length + " data = " + BCDHelper.hex2DebugHexString(bytes, bytes.length);
            LogUtil.si(PinEventListener.class, temp);
            temp = "onKeyboardShow: timeout = " + i;
            LogUtil.si(PinEventListener.class, temp);
            // Only the first keyboard layout is handled while ListenerLock is false. Later calls
            // are only logged until something clears the lock.
            if (!ListenerLock) {
                try {
                    ListenerLock = true;
                    SpButtonNum = bytes.length;
                    // In mode 0 the device's shuffled layout is kept in randomKeys. The caller is
                    // shown a copy in which slots 0-8 hold ASCII '1'-'9' and slot 10 holds '0'.
                    // Slot 9 and any slots past 10 keep the device values. bytes needs at least 11
                    // entries, otherwise the index throws and the layout is silently not shown.
                    if (keyBoardMode == 0) {
                        byte[] spButton = new byte[bytes.length];
                        randomKeys = new byte[bytes.length];
                        System.arraycopy(bytes, 0, randomKeys, 0, bytes.length);
                        System.arraycopy(bytes, 0, spButton, 0, bytes.length);
                        spButton[0] = 0x31;
                        spButton[1] = 0x32;
                        spButton[2] = 0x33;
                        spButton[3] = 0x34;
                        spButton[4] = 0x35;
                        spButton[5] = 0x36;
                        spButton[6] = 0x37;
                        spButton[7] = 0x38;
                        spButton[8] = 0x39;
                        spButton[10] = 0x30;
                        temp = "onKeyboardShow: 乱序按键 " + BCDHelper.hex2DebugHexString(randomKeys, randomKeys.length);
                        LogUtil.si(getClass(), temp);

                        LogUtil.si(getClass(), "onKeyboardShow: Random button " + BCDHelper.hex2DebugHexString(randomKeys, randomKeys.length));
                        temp = "onKeyboardShow: 顺序按键" + BCDHelper.hex2DebugHexString(spButton, spButton.length);
                        LogUtil.si(getClass(), temp);

                        LogUtil.si(getClass(), "onKeyboardShow: Sequence button " + BCDHelper.hex2DebugHexString(spButton, spButton.length));
                        pinpad_listener.onPinpadShow(spButton);
                    } else {
                        pinpad_listener.onPinpadShow(bytes);
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onKeyboardInput(PosSecurityManager posSecurityManager, int i) {
            String temp = "onKeyboardInput:" + i;
            LogUtil.si(PinEventListener.class, temp);
            // Only key events 0..36 beep and are forwarded. Other values are only logged.
            if (i >= 0 && i <= 36) {
                PinBeepStart();
                try {
                    pinpad_listener.onInput(i, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onInfo(PosSecurityManager posSecurityManager, int i, int i1) {
            String temp = "onKeyboardonInfo:" + i + " " + i1;
            LogUtil.si(PinEventListener.class, temp);
        }

        @Override
        public void onError(PosSecurityManager posSecurityManager, int i, int i1) {
            String temp = "onError:" + i + " " + i1;
            LogUtil.si(PinEventListener.class, temp);
            // Every error or finish code ends the session first: the listener is unregistered and
            // the transaction ended before the code is examined.
            mPosSecManager.unregisterListener(pinEventListener);
            AppUtil.TransEnd();
            // i1 is the result code. The log text treats i == 131 as online PIN and i == 134 or
            // 135 as offline PIN. Kernel results are set only for those sources, while the
            // listener callback runs either way.
            switch (i1) {
                // Code 2 is reported to the caller as a confirm. The kernel gets 0 only for online
                // PIN. For offline PIN the result is expected to come from onPedVerifyPin.
                case 2:
                    try {
                        PinBeepStart();
                        if (i == 131) {
                            LogUtil.si(getClass(), "联机密码输入完成，验证码0");
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                        }
                        pinpad_listener.onConfirm(null, true);
                    } catch (Exception e) {

                    }
                    break;
                case 65531://ped_err_cancel
                case 65533://ped_err_no_pin_input
                case 64524://密码键盘取消
                    try {
                        PinBeepStart();
                        // In event-data mode the result is chosen by getPinVerifyType() rather
                        // than by i. Forced PIN bypass turns a cancel into a confirm: offline gets
                        // -14 and online gets 0. Without bypass all types get -7 and the caller
                        // sees onCancel. A verify type other than 0, 1 or 2 sets no kernel result.
                        if (Property.getInstance().getPinPadEDataMode()) {//当前密码键盘事件数据模式为true
                            LogUtil.si(getClass(), "Pinpad input Cancel E-Data Mode, pin verify type--" + GlobalTransData.getInstance().getPinVerifyType());
                            LogUtil.si(getClass(), "Pinpad input Cancel E-Data Mode, is support pin by pass--" + Property.getInstance().isIfForceSupportPinByPass());

                            if (Property.getInstance().isIfForceSupportPinByPass()) {//如果强制支持pin by pass 就返回成功
                                if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                                    LogUtil.si(getClass(), "脱机密文pin直接确认输入,强制pin by pass，验证码 -14");
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                                } else if (GlobalTransData.getInstance().getPinVerifyType() == 0) {
                                    LogUtil.si(getClass(), "脱机明文pin直接确认输入,强制pin by pass，验证码 -14");
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                                } else if (GlobalTransData.getInstance().getPinVerifyType() == 2) {
                                    LogUtil.si(getClass(), "联机pin直接确认输入,强制pin by pass，验证码 0");
                                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                                }
                                pinpad_listener.onConfirm(null, true);
                            } else {//不支持pin by pass就将pin验证结果设置为取消，同时响应onCancel事件
                                if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
                                    LogUtil.si(getClass(), "脱机密文pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-7);
                                } else if (GlobalTransData.getInstance().getPinVerifyType() == 0) {
                                    LogUtil.si(getClass(), "脱机明文pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-7);
                                } else if (GlobalTransData.getInstance().getPinVerifyType() == 2) {
                                    LogUtil.si(getClass(), "联机pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                                }
                                pinpad_listener.onCancel();
                            }
                        } else {//事件数据模式未开启时，用kernel api设置pin结果
                            LogUtil.si(getClass(), "Pinpad input Cancel common Mode");
                            // In common mode the source i picks the kernel call. A cancel from any
                            // other source only reaches onCancel.
                            if (i == 131) {
                                LogUtil.si(getClass(), "联机密码用户取消,验证码-7");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                            } else if (i == 134 || i == 135) {
                                LogUtil.si(getClass(), "脱机密码用户取消,验证码-7");
                                if (GlobalTransData.getInstance().getPinVerifyType() == 1)
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-7);
                                else
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-7);
                            }
                            pinpad_listener.onCancel();
                        }
                    } catch (Exception e) {

                    }
                    break;
                // In this and the following cases, if setting the kernel result throws, the method
                // returns at once and the caller gets no callback.
                case 65230:
                    if (i == 131) {
                        try {
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        pinpad_listener.onError(i1);
                    } catch (Exception e) {

                    }
                    break;
                case 64522:
                case 64520:
                case 64519:
                    if (i == 134 || i == 135) {
                        try {
                            if (GlobalTransData.getInstance().getPinVerifyType() == 1)
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-2);
                            else
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-2);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        pinpad_listener.onError(i1);
                    } catch (Exception e) {

                    }
                    break;
                // The log text calls this a timeout, so the kernel is given -14. Only i == 134 is
                // handled on the offline side; 135 sets nothing here.
                case 65535:
                    if (i == 131) {
                        try {
                            LogUtil.se(getClass(), "联机密码输入超时,验证码-14");
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                        } catch (Exception e) {
                            return;
                        }
                    } else if (i == 134) {
                        try {
                            LogUtil.se(getClass(), "脱机密码输入超时,验证码-14");
                            if (GlobalTransData.getInstance().getPinVerifyType() == 1)
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                            else
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        pinpad_listener.onError(i1);
                    } catch (Exception e) {

                    }
                    break;
                // Confirming with no PIN entered on online PIN gives 0 with forced bypass and -14
                // without it. The caller always gets onConfirm with no data.
                case 65532:
                    try {
                        PinBeepStart();
                        if (i == 131) {
                            if (Property.getInstance().ifForceSupportPinByPass) {
                                LogUtil.si(getClass(), "联机密码直接确认输入,强制pin by pass，验证码 0");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                            } else {
                                LogUtil.si(getClass(), "联机密码直接确认输入,验证码-14");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                            }
                        }
                        pinpad_listener.onConfirm(null, true);
                    } catch (Exception e) {

                    }
                    break;
                // Unlike 65532, this case also sets -14 for offline PIN, and it does not beep.
                case 65231: //直接确认
                    if (i == 131) {
                        try {
                            if (Property.getInstance().ifForceSupportPinByPass) {
                                LogUtil.si(getClass(), "联机密码直接确认输入,强制pin by pass，验证码 0");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                            } else {
                                LogUtil.si(getClass(), "联机密码直接确认输入,验证码-14");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                            }
                        } catch (Exception e) {
                            return;
                        }
                    } else if (i == 134 || i == 135) {//脱机密码，直接用kernel api返回 -14验证码
                        try {
                            LogUtil.si(getClass(), "脱机密码直接确认，验证码-14");
                            if (GlobalTransData.getInstance().getPinVerifyType() == 1)
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                            else
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        pinpad_listener.onConfirm(null, true);
                    } catch (Exception e) {

                    }
                    break;
                case 65229:
                    try {
                        pinpad_listener.onError(i1);
                    } catch (Exception e) {

                    }
                    break;
                // Any unlisted code gives online PIN a kernel result of -13 and is passed to
                // onError unchanged.
                default:
                    if (i == 131) {
                        try {
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        pinpad_listener.onError(i1);
                    } catch (Exception e) {

                    }
            }
        }

        @Override
        public void onHwSelfCheckRet(PosSecurityManager posSecurityManager, int i, int i1) {
            String temp = "onHwSelfCheckRet:" + i;
            LogUtil.si(PinEventListener.class, temp);
        }

        @Override
        public void onHwSensorTriggered(PosSecurityManager posSecurityManager, int i, byte[] bytes,
                                        byte[] bytes1) {
            String temp = "onHwSensorTriggered:" + i;
            LogUtil.si(PinEventListener.class, temp);
        }

        @Override
        public void onPedKeyManageRet(PosSecurityManager posSecurityManager, int i) {
            String temp = "onPedKeyManageRet:" + i;
            LogUtil.si(PinEventListener.class, temp);
        }
    }

    /**
     * Reacts to a sensor broadcast. Only an int extra "state" equal to 1 acts; a missing extra
     * reads as -1 and is ignored.
     */
    public class sensorBroadcastReceiver extends BroadcastReceiver {

        public sensorBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.si(sensorBroadcastReceiver.class, "进入sensorBroadcastReceiver");
            LogUtil.si(sensorBroadcastReceiver.class, "Enter the sensorBroadcastReceiver");
            if (intent.getIntExtra("state", -1) == 1) {//传感器状态为1时清除本地密钥文件
                try {
                    // The write-key result is reported to the PED only when a key string exists.
                    // The local key files are deleted in either case.
                    if (KeyTools.GetKeyString(1, 16) != null) {
                        validateSdkVersion("2.1.26_20170608");
                        mPosSecManager.PedSetWriteKeyResult(1, 0);
                    }
                    KeyTools.deleteAllPersistFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
