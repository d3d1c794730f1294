package com.tormerix.services;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.GlobalDef;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import java.util.ArrayList;
import java.util.List;

public class PinpadBinder extends BaseService {

    private OnPinInputListener pinpad_listener = null;
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private GlobalTransData mPosApp = GlobalTransData.getInstance();
    private PinEventListener pinEventListener = new PinEventListener();
    private PinpadBroadcastReceiver pinpadBroadcastReceiver = null;
    private boolean beep = true;
    private boolean ListenerLock = false;
    private boolean isDukptKey = false;

    @JavascriptInterface
    public String encryptMagTrackSM4ByArea(int area, int mkid, @NonNull String trackValue) throws Exception {
        String ret = "";
        validateNull(trackValue, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);

        if (OwnerPermission(area, mkid, 6)) {
            if (LoadTekSM4OfArea(area, mkid)) {
                String trackLog = "TrackValue = " + new String(trackValue);
                LogUtil.si(PinpadBinder.class, trackLog);
                SpFunctions spFunctions = new SpFunctions();
                String srcData = trackValue.replace('=', 'D');
                String srcLogCn = "\u7b49\u53f7\u66ff\u6362\u4e3aD\u4ee5\u540e\u7684\u6570\u636esrcData" + srcData;
                LogUtil.si(PinpadBinder.class, srcLogCn);
                String srcLogEn = "The equal sign is replaced by the data srcData after D" + srcData;
                LogUtil.si(PinpadBinder.class, srcLogEn);
                int len = srcData.length();
                if (len % 2 != 0) {
                    srcData = srcData + "0";
                    len++;
                }
                String lenLog = "len:" + len;
                LogUtil.si(PinpadBinder.class, lenLog);
                String srcLog = "\u88650\u4ee5\u540e\u7684\u6570\u636esrcData" + srcData;
                LogUtil.si(PinpadBinder.class, srcLog);
                String srcLogEn2 = "Data srcData after 0" + srcData;
                LogUtil.si(PinpadBinder.class, srcLogEn2);
                byte[] bcd_srcData = BCDHelper.stringToBcd(srcData, srcData.length());
                String tmpLog = "bcdData[" + bcd_srcData.length + "] :" + BCDHelper.hex2DebugHexString(bcd_srcData, bcd_srcData.length);
                LogUtil.si(PinpadBinder.class, tmpLog);
                byte[] desInputData = new byte[16];
                BCDHelper.memset(desInputData, (byte) 0xff, 16);
                if (bcd_srcData.length >= 17) {
                    System.arraycopy(bcd_srcData, (bcd_srcData.length - 17), desInputData, 0, 16);
                } else {
                    System.arraycopy(bcd_srcData, 0, desInputData, 0, bcd_srcData.length - 1);
                }
                byte[] desOutData = new byte[16];

                String s1 = "enctrack " + BCDHelper.bcdToString(desInputData, 0, desInputData.length);
                LogUtil.si(PinpadBinder.class, s1);

                spFunctions.PedDes(63, len, desInputData, desOutData, 1);

                String s2 = "enCodeTrack " + BCDHelper.bcdToString(desOutData, 0, desOutData.length);
                LogUtil.si(PinpadBinder.class, s2);
                ret = BCDHelper.bcdToString(desOutData, 0, desOutData.length);

            } else {
                throw new Exception("Failed to load TEK");
            }
        } else {
            LogUtil.se(PinpadBinder.class, "\u7528\u6237\u975e\u6cd5\uff0c\u8bf7\u6dfb\u52a0owner\u5217\u8868");
            LogUtil.se(PinpadBinder.class, "Users of illegal\uff0cplease add the owner list");
            throw new Exception("Users of illegal\uff0cplease add the owner list");
        }

        return ret;
    }

    @JavascriptInterface
    public String getProtectKeyKcvStringByArea(int area) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        String result = null;
        int ret = -1;
        try {
            LoadTlkOfArea(area);
            ret = mPosSecManager.PedGetKcv(2, 61, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
        }
        return result;
    }

    @JavascriptInterface
    public byte[] getProtectKeyKcvBytesByArea(int area) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        byte[] result = null;
        int ret = -1;
        try {
            LoadTlkOfArea(area);
            ret = mPosSecManager.PedGetKcv(2, 61, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = kcv.buffer;
        }
        return result;
    }

    @JavascriptInterface
    public String getMainKeyKcvStringByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        String result = null;
        int ret = -1;
        try {
            LoadTmkOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(2, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
        }
        return result;
    }

    @JavascriptInterface
    public byte[] getMainKeyKcvBytesByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        byte[] result = null;
        int ret = -1;
        try {
            LoadTmkOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(2, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = kcv.buffer;
        }
        return result;
    }

    @JavascriptInterface
    public String getMacKeyKcvStringByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        String result = null;
        int ret = -1;
        try {
            LoadTakOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(4, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
        }
        return result;
    }

    @JavascriptInterface
    public byte[] getMacKeyKcvBytesByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        byte[] result = null;
        int ret = -1;
        try {
            LoadTakOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(4, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = kcv.buffer;
        }
        return result;
    }

    @JavascriptInterface
    public String getPinKeyKcvStringByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        String result = null;
        int ret = -1;
        try {
            LoadTpkOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(3, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
        }
        return result;
    }

    @JavascriptInterface
    public byte[] getPinKeyKcvBytesByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        byte[] result = null;
        int ret = -1;
        try {
            LoadTpkOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(3, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = kcv.buffer;
        }
        return result;
    }

    @JavascriptInterface
    public String getTDKeyKcvStringByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        String result = null;
        int ret = -1;
        try {
            LoadTekOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(6, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
        }
        return result;
    }


    @JavascriptInterface
    public byte[] getTDKeyKcvBytesByArea(int area, int mkid) {
        byte[] data = new byte[9];
        data[0] = (byte) (data.length - 1);
        PedKcvInfo pkvInfo = new PedKcvInfo(0, data);
        PosByteArray kcv = new PosByteArray();
        byte[] result = null;
        int ret = -1;
        try {
            LoadTekOfArea(area, mkid);
            ret = mPosSecManager.PedGetKcv(6, 62, pkvInfo, kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            result = kcv.buffer;
        }
        return result;
    }


    /**
     * 手输pin
     */
    @JavascriptInterface
    public void inputOnlinePinByArea(int area, int mkid, @NonNull String Ptan, @NonNull byte[] pinLimit) {
        inputOnlinePinByArea(area, mkid, 60000, Ptan, pinLimit);
    }

    public void inputOnlinePinByArea(int area, int mkid, int timeOut, @NonNull String Ptan, @NonNull byte[] pinLimit) {
        try {
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            if (timeOut <= 0) {
                timeOut = 60000;
            } else if (timeOut < 1000) {
                timeOut *= 1000;
            }

            if (OwnerPermission(area, mkid, 3)) {
                if (LoadTpkOfArea(area, mkid)) {
                    LogUtil.si(PinpadBinder.class, "\u8fdb\u5165inputOnlinePin");
                    String Ptanlog = "panBlock\u4e3a " + Ptan;
                    LogUtil.si(PinpadBinder.class, Ptanlog);
                    String taniLog = "timeout: " + timeOut;
                    LogUtil.si(PinpadBinder.class, taniLog);

                    String len = "";
                    for (int i = 0; i < pinLimit.length; i++) {
                        len += pinLimit[i];
                        if (i < pinLimit.length - 1) {
                            len += ",";
                        }
                    }

                    if (AppUtil.getProp("ro.scan.ifpinpadservicesupport", "false").equals("true")) {
                        LogUtil.si(PinpadBinder.class, "\u5b58\u5728\u7cfb\u7edfpinpad\u670d\u52a1\uff01\uff01\u4f7f\u7528\u7cfb\u7edf\u670d\u52a1");
                        LogUtil.si(PinpadBinder.class, "Exist pinpad system service!Use system services");
                        pinpadBroadcastReceiver = new PinpadBroadcastReceiver(pinpad_listener, context);
                        context.registerReceiver(pinpadBroadcastReceiver, new IntentFilter("recvpinblock"));
                        Intent intent = new Intent("startgetpinblock");
                        intent.putExtra("amount", GlobalTransData.getInstance().mCurrTran.getAmt());
                        intent.putExtra("panblock", Ptan);
                        intent.putExtra("timeout", "60000");
                        intent.putExtra("tpkindex", String.valueOf(63));
                        intent.putExtra("lenlimit", len);
                        intent.putExtra("format", "0");
                        intent.putExtra("beep", beep);
                        context.sendBroadcast(intent);
                    } else {
                        ListenerLock = false;
                        isDukptKey = false;
                        mPosSecManager.registerListener(pinEventListener);
                        String log1 = "\u8bbe\u7f6e\u957f\u5ea6\u4e3a " + len;
                        LogUtil.si(PinpadBinder.class, log1);
                        String log1E = "Set length to " + len;
                        LogUtil.si(PinpadBinder.class, log1E);
                        String log2 = "\u8bbe\u7f6e\u5361\u53f7\u4e3a " + mPosApp.mCurrTran.getCardNumber();
                        LogUtil.si(PinpadBinder.class, log2);
                        String log2E = "Set the card number as " + mPosApp.mCurrTran.getCardNumber();
                        LogUtil.si(PinpadBinder.class, log2E);

                        String str_pin = Ptan;

                        if (str_pin == null) {
                            str_pin = "0000000000000000";
                        } else if (Ptan.length() < 13) {
                            str_pin = String.format(String.format("%%0%dd", 16 - Ptan.length()), 0) + str_pin;
                        }

                        // 取去掉最后一位的右12位，左补0到16位
                        Ptan = str_pin.substring(str_pin.length() - 13, str_pin.length() - 1);
                        byte[] pbOnPinBlock = new byte[24];
                        int backata = 16 - Ptan.length();
                        for (int i = 0; i < backata; i++) {
                            Ptan = "0" + Ptan;
                        }
                        System.arraycopy(Ptan.getBytes(), 0, pbOnPinBlock, 0, 16);
                        System.arraycopy(new byte[8], 0, pbOnPinBlock, 16, 8);

                        String s = "pinkeyindex = " + 62;
                        LogUtil.si(PinpadBinder.class, s);
                        int ret = mPosSecManager.PedGetPinBlock(1, 62, 0, timeOut, pbOnPinBlock, len);
                        String s2 = "setPinLengthLimit iRet = " + ret;
                        LogUtil.si(PinpadBinder.class, s2);
                    }

                } else {
                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
                    throw new Exception("Load TPK failure");
                }
            } else {
                LogUtil.se(PinpadBinder.class, "\u7528\u6237\u975e\u6cd5\uff0c\u8bf7\u6dfb\u52a0owner\u5217\u8868");
                LogUtil.se(PinpadBinder.class, "Users of illegal\uff0cplease add the owner list");
                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
                throw new Exception("Users of illegal\uff0cplease add the owner list");
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * 手输pin,国密
     */
    @JavascriptInterface
    public void inputOnlinePinSM4ByArea(int area, int mkid, @NonNull String Ptan, @NonNull byte[] pinLimit) {
        inputOnlinePinSM4ByArea(area, mkid, 60000, Ptan, pinLimit);
    }

    public void inputOnlinePinSM4ByArea(int area, int mkid, int timeOut, @NonNull String Ptan, @NonNull byte[] pinLimit) {
        try {
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            if (timeOut < 0) {
                timeOut = 60000;
            } else if (timeOut < 1000) {
                timeOut *= 1000;
            }
            if (OwnerPermission(area, mkid, 3)) {
                if (LoadTpkSM4OfArea(area, mkid)) {
                    LogUtil.si(PinpadBinder.class, "\u8fdb\u5165inputOnlinePinSM4ByArea");
                    LogUtil.si(PinpadBinder.class, "Enter the inputOnlinePinSM4ByArea");

                    String Ptanlog = "panBlock\u4e3a " + Ptan;
                    LogUtil.si(PinpadBinder.class, Ptanlog);
                    String PtanlogEn = "panBlock is " + Ptan;
                    LogUtil.si(PinpadBinder.class, PtanlogEn);
                    String taniLog = "timeout: " + timeOut;
                    LogUtil.si(PinpadBinder.class, taniLog);

                    ListenerLock = false;
                    isDukptKey = false;

                    mPosSecManager.registerListener(pinEventListener);

                    String len = "";
                    for (int i = 0; i < pinLimit.length; i++) {
                        len += pinLimit[i];
                        if (i < pinLimit.length - 1) {
                            len += ",";
                        }
                    }
                    String log1 = "\u8bbe\u7f6e\u957f\u5ea6\u4e3a " + len;
                    LogUtil.si(PinpadBinder.class, log1);
                    String log1E = "Set length to " + len;
                    LogUtil.si(PinpadBinder.class, log1E);

                    String log2 = "\u8bbe\u7f6e\u5361\u53f7\u4e3a " + mPosApp.mCurrTran.getCardNumber();
                    LogUtil.si(PinpadBinder.class, log2);
                    String log2E = "Set the card number as " + mPosApp.mCurrTran.getCardNumber();
                    LogUtil.si(PinpadBinder.class, log2E);

                    String str_pin = Ptan;
                    if (str_pin == null) {
                        str_pin = "0000000000000000";
                    } else if (Ptan.length() < 13) {
                        str_pin = String.format(String.format("%%0%dd", 16 - Ptan.length()), 0) + str_pin;
                    }

                    // 取去掉最后一位的右12位，左补0到16位
                    Ptan = str_pin.substring(str_pin.length() - 13, str_pin.length() - 1);
                    byte[] pbOnPinBlock = new byte[24];
                    int backata = 16 - Ptan.length();
                    for (int i = 0; i < backata; i++) {
                        Ptan = "0" + Ptan;
                    }
                    System.arraycopy(Ptan.getBytes(), 0, pbOnPinBlock, 0, 16);
                    System.arraycopy(new byte[8], 0, pbOnPinBlock, 16, 8);

                    String s = "pinkeyindex = " + 62;
                    LogUtil.si(PinpadBinder.class, s);
                    int ret = mPosSecManager.PedGetPinBlock(1, 62, 0, timeOut, pbOnPinBlock, len);
                    String s2 = "setPinLengthLimit iRet = " + ret;
                    LogUtil.si(PinpadBinder.class, s2);
                } else {
                    throw new Exception("Load TPK failure");
                }
            } else {
                LogUtil.se(PinpadBinder.class, "\u7528\u6237\u975e\u6cd5\uff0c\u8bf7\u6dfb\u52a0owner\u5217\u8868");
                LogUtil.se(PinpadBinder.class, "Users of illegal\uff0cplease add the owner list");
                throw new Exception("Users of illegal\uff0cplease add the owner list");
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @JavascriptInterface
    public boolean addKeyOwner(int area, int mkid, int keyType, @NonNull String ownerPackName) {
        validateNull(ownerPackName, "ownerPackName");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", GlobalDef.keyTypes);
        List<String> ownerList = KeyTools.GetKeyOwnerStringList(getKeyIndex(area, keyType, mkid), keyType);
        if (ownerList != null) {
            if (!ownerList.contains(ownerPackName)) {
                ownerList.add(ownerPackName);
            }
        } else {
            ownerList = new ArrayList<>();
            ownerList.add(ownerPackName);
        }
        return KeyTools.SaveKeyOwner(getKeyIndex(area, keyType, mkid), keyType, ownerList);
    }
}
