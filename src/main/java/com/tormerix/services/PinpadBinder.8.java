package com.tormerix.services;
import android.os.RemoteException;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.GlobalDef;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.FileOperate;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import java.io.File;
import java.util.List;

public class PinpadBinder extends BaseService {
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();

    private PinEventListener pinEventListener = new PinEventListener();

    private boolean beep = true;//是否需要蜂鸣(用于外部设置)

    private boolean ListenerLock = false;//监听互斥

    private boolean isDukptKey = false;

    /**
     * 删除某个key指定的owner
     */
    @JavascriptInterface
    public boolean deleteKeyOwner(int area, int mkid, int keyType, @NonNull String ownerPackName) {
        validateNull(ownerPackName, "ownerPackName");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", GlobalDef.keyTypes);
        List<String> owners = KeyTools.GetKeyOwnerStringList(getKeyIndex(area,keyType,mkid),keyType);
        if (owners != null) {
            LogUtil.si(PinpadBinder.class, "删除之前的owner " + owners.toString());
            LogUtil.si(PinpadBinder.class, "Delete the previous owner " + owners.toString());
            owners.remove(ownerPackName);
            LogUtil.si(PinpadBinder.class, "删除之后的owner " + owners.toString());
            LogUtil.si(PinpadBinder.class, "The owner after the deletion " + owners.toString());
        }
        return true;
    }

    /**
     * 是否具有key的当前操作权限, 即appPackageName是否存在于owner链条中
     */
    @JavascriptInterface
    public boolean OwnerPermission(int area, int mkid, int keyType) {
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", GlobalDef.keyTypes);
        List<String> owners = KeyTools.GetKeyOwnerStringList(getKeyIndex(area,keyType,mkid),keyType);
        if (owners != null && owners.size() > 0) {
            if (!owners.contains(GlobalTransData.getInstance().appPackageName)) {
                LogUtil.si(PinpadBinder.class, "[area] " + area + " [mkid] " + mkid + " [keyType] " + keyType + "密钥owner设置，不包含" + GlobalTransData.getInstance().appPackageName);
                LogUtil.si(PinpadBinder.class, "[area] " + area + " [mkid] " + mkid + " [keyType] " + keyType + "Key owner setup，exclude" + GlobalTransData.getInstance().appPackageName);
                return false;
            }
        }
        return true;
    }

    @JavascriptInterface
    public boolean loadDukptTLK(@NonNull String tlk) {
        LogUtil.si(PinpadBinder.class, "loadDukptTLK");
        int ret;
        validateNull(tlk, "tlk");
        byte[] tlkData = BCDHelper.stringToBcd(tlk, tlk.length());
        ret = LoadKeyI(0, 0, 1,
                1, tlkData.length, tlkData, 0, new byte[5]);
        LogUtil.si(PinpadBinder.class, "loadDukptTLK [ret] = " + ret);
        if (ret == 0) {
            return true;
        } else if (ret == 65223) {
            LogUtil.si(PinpadBinder.class, "原来设备存在TLK，准备执行format操作");
            LogUtil.si(PinpadBinder.class, "The original device has TLK，prepare to perform the format operation");
            try {
                format();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return loadDukptTLK(tlk);
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean loadDukptTLK(@NonNull byte[] tlk) {
        LogUtil.si(PinpadBinder.class, "loadDukptTLK");
        int ret;
        validateNull(tlk, "tlk");
        byte[] tlkData = tlk;
        ret = LoadKeyI(0, 0, 1,
                1, tlkData.length, tlkData, 0, new byte[5]);
        LogUtil.si(PinpadBinder.class, "loadDukptTLK [ret] = " + ret);
        if (ret == 0) {
            return true;
        } else if (ret == 65223) {
            LogUtil.si(PinpadBinder.class, "原来设备存在TLK，准备执行format操作");
            LogUtil.si(PinpadBinder.class, "The original device has TLK，prepare to perform the format operation");
            try {
                format();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return loadDukptTLK(tlk);
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean loadDukptEncTIK(int groupId, @NonNull String tikValue, @NonNull String tikKSN, String tikKCV) {
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIK");
            int ret;
            validateNull(tikValue, "tik");
            validateNull(tikKSN, "ksn");
            byte[] tik = BCDHelper.stringToBcd(tikValue, tikValue.length());
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }
            byte[] ksn = BCDHelper.stringToBcd(tikKSN, tikKSN.length());
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            if (tikKCV == null) {
                LogUtil.si(PinpadBinder.class, "不校验kcv");
                LogUtil.si(PinpadBinder.class, "Don't check KCV");
                ret = mPosSecManager.PedWriteTIK(groupId, 1,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);

            } else {
                LogUtil.si(PinpadBinder.class, "校验kcv");
                LogUtil.si(PinpadBinder.class, "Check KCV");
                info.checkMode = 1;

                byte[] kcv = BCDHelper.stringToBcd(tikKCV, tikKCV.length());
                info.checkBuf = new byte[kcv.length + 1];
                info.checkBuf[0] = (byte) (kcv.length);
                System.arraycopy(kcv, 0, info.checkBuf, 1, kcv.length);
                ret = mPosSecManager.PedWriteTIK(groupId, 1,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            }
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @JavascriptInterface
    public boolean loadDukptEncTIK(int groupId, @NonNull byte[] tikValue, @NonNull byte[] tikKSN, byte[] tikKCV) {
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIK");
            int ret;
            validateNull(tikValue, "tik");
            validateNull(tikKSN, "ksn");

            byte[] tik = tikValue;
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }

            byte[] ksn = tikKSN;
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            if (tikKCV == null) {
                LogUtil.si(PinpadBinder.class, "不校验kcv");
                LogUtil.si(PinpadBinder.class, "Don't check KCV");
                ret = mPosSecManager.PedWriteTIK(groupId, 1,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);

            } else {
                LogUtil.si(PinpadBinder.class, "校验kcv");
                LogUtil.si(PinpadBinder.class, "Check KCV");
                info.checkMode = 1;

                byte[] kcv = tikKCV;
                info.checkBuf = new byte[kcv.length + 1];
                info.checkBuf[0] = (byte) (kcv.length);
                System.arraycopy(kcv, 0, info.checkBuf, 1, kcv.length);
                ret = mPosSecManager.PedWriteTIK(groupId, 1,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            }
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    //明文
    @JavascriptInterface
    public boolean loadDukptTIK(int groupId, @NonNull String tikValue, @NonNull String tikKSN, String tikKCV) {
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIK");
            int ret;
            validateNull(tikValue, "tik");
            validateNull(tikKSN, "ksn");
            byte[] tik = BCDHelper.stringToBcd(tikValue, tikValue.length());
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }

            byte[] ksn = BCDHelper.stringToBcd(tikKSN, tikKSN.length());
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            if (tikKCV == null) {
                LogUtil.si(PinpadBinder.class, "不校验kcv");
                LogUtil.si(PinpadBinder.class, "Don't check KCV");
                ret = mPosSecManager.PedWriteTIK(groupId, 0,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            } else {
                LogUtil.si(PinpadBinder.class, "校验kcv");
                LogUtil.si(PinpadBinder.class, "Check KCV");
                info.checkMode = 1;
                byte[] kcv = BCDHelper.stringToBcd(tikKCV, tikKCV.length());
                info.checkBuf = new byte[kcv.length + 1];
                info.checkBuf[0] = (byte) (kcv.length);
                System.arraycopy(kcv, 0, info.checkBuf, 1, kcv.length);
                ret = mPosSecManager.PedWriteTIK(groupId, 0,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            }
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    //明文
    @JavascriptInterface
    public boolean loadDukptTIK(int groupId, @NonNull byte[] tikValue, @NonNull byte[] tikKSN, byte[] tikKCV) {
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIK");
            int ret;
            validateNull(tikValue, "tik");
            validateNull(tikKSN, "ksn");

            byte[] tik = tikValue;
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }

            byte[] ksn = tikKSN;
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            if (tikKCV == null) {
                LogUtil.si(PinpadBinder.class, "不校验kcv");
                LogUtil.si(PinpadBinder.class, "Don't check KCV");
                ret = mPosSecManager.PedWriteTIK(groupId, 0,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            } else {
                LogUtil.si(PinpadBinder.class, "校验kcv");
                LogUtil.si(PinpadBinder.class, "Check KCV");
                info.checkMode = 1;

                byte[] kcv = tikKCV;
                info.checkBuf = new byte[kcv.length + 1];
                info.checkBuf[0] = (byte) (kcv.length);
                System.arraycopy(kcv, 0, info.checkBuf, 1, kcv.length);
                ret = mPosSecManager.PedWriteTIK(groupId, 0,
                        tik.length, tik, ksn, info);
                LogUtil.si(PinpadBinder.class, "ret = " + ret);
            }
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public boolean loadDukptTIKByBDK(int groupId, @NonNull byte[] keyData, @NonNull byte[] keyKsn) {
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIKByBDK byte[]");
            int ret;
            validateNull(keyData, "tik");
            validateNull(keyKsn, "ksn");

            byte[] tik = keyData;
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }

            byte[] ksn = keyKsn;
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            byte[] src = DukptBDK2IPEK(tik, ksn);
            if (src == null) {
                return false;
            }
            LogUtil.si(PinpadBinder.class, "Don't check KCV");
            ret = mPosSecManager.PedWriteTIK(groupId, 0, src.length, src, ksn, info);
            LogUtil.si(PinpadBinder.class, "ret = " + ret);
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    //明文
    @JavascriptInterface
    public boolean loadDukptTIKByBDK(int groupId, @NonNull String keyData, @NonNull String keyKsn) {
        try {
            LogUtil.si(PinpadBinder.class, "loadDukptTIKByBDK str");
            int ret;
            validateNull(keyData, "tik");
            validateNull(keyKsn, "ksn");

            byte[] tik = BCDHelper.stringToBcd(keyData, keyData.length());
            if (tik.length != 8 && tik.length != 16) {
                throw new Exception("tikvalue length error，must be 8 or 16");
            }

            byte[] ksn = BCDHelper.stringToBcd(keyKsn, keyKsn.length());
            PedKcvInfo info = null;
            info = new PedKcvInfo();
            info.checkMode = 0;
            info.checkBuf = new byte[5];
            byte[] ipek = DukptBDK2IPEK(tik, ksn);
            if (ipek == null) {
                return false;
            }
            LogUtil.si(PinpadBinder.class, "Don't check KCV");
            ret = mPosSecManager.PedWriteTIK(groupId, 0, ipek.length, ipek, ksn, info);
            LogUtil.si(PinpadBinder.class, "ret = " + ret);
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @JavascriptInterface
    public void inputOnlinePinDukpt(int groupId, int Format, int timeoutSec, @NonNull String CardNo, @NonNull byte[] inputLimite) {
        LogUtil.si(PinpadBinder.class, "进入inputOnlinePinDukpt");
        LogUtil.si(PinpadBinder.class, "grpid " + groupId);
        LogUtil.si(PinpadBinder.class, "fmt " + Format);
        LogUtil.si(PinpadBinder.class, "timeout " + timeoutSec);
        LogUtil.si(PinpadBinder.class, "panBlock " + CardNo);
        validateNull(inputLimite, "lenLimit");
        ListenerLock = false;
        isDukptKey = true;
        String lenLimit = "";
        for (int i = 0; i < inputLimite.length; i++) {
            lenLimit += inputLimite[i];
            if (i < inputLimite.length - 1) {
                lenLimit += ',';
            }
        }
        LogUtil.si(PinpadBinder.class, "lenLimit " + BCDHelper.bcdToString(inputLimite, 0, inputLimite.length));
        mPosSecManager.registerListener(pinEventListener);
        int iRet = 0;
        String panBlock = CardNo;
        byte[] pinblock = new byte[24];
        if (null == CardNo) {
            panBlock = "0000000000000000";
        } else if (CardNo.length() < 13) {
            panBlock = String.format(String.format("%%0%dd", 16 - panBlock.length()), 0) + CardNo;
        }

        panBlock = panBlock.substring(panBlock.length() - 13, panBlock.length() - 1);

        // left-pad the 12 PAN digits with zeros to 16 characters
        int padCount = 16 - panBlock.length();
        for (int i = 0; i < padCount; i++) {
            panBlock = '0' + panBlock;
        }

        System.arraycopy(panBlock.getBytes(), 0, pinblock, 0, 16);
        byte[] dummy = new byte[8];
        System.arraycopy(dummy, 0, pinblock, 16, 8);
        iRet = mPosSecManager.PedGetPinBlock(2, groupId, Format, timeoutSec * 1000, pinblock, lenLimit);
        LogUtil.si(PinpadBinder.class, "PedGetPinBlock iRet = " + iRet);
    }

    @JavascriptInterface
    public int calMacForDukpt(int groupId, int mode, byte[] indata, PosByteArray outdata, PosByteArray macKsn) {
        LogUtil.si(PinpadBinder.class, "进入calMacForDukpt:" + BCDHelper.bcdToString(indata, 0, indata.length));
        return mPosSecManager.PedGetMacDukpt(groupId, mode, indata, outdata, macKsn);
    }

    @JavascriptInterface
    public int calDesForDukpt(int groupId, int mode, byte[] iv, int ivLen, @NonNull byte[] indata, PosByteArray outdata, PosByteArray ksn) {
        LogUtil.si(PinpadBinder.class, "进入calDesForDukpt:" + BCDHelper.bcdToString(indata, 0, indata.length));
        byte[] buffer = iv;
        if (buffer == null) {
            buffer = new byte[16];
        }
        return mPosSecManager.PedDukptDes(groupId, mode, buffer, ivLen, indata, ksn, outdata);
    }

    @JavascriptInterface
    public int getKsnForNextTime(int groupId, PosByteArray ksn) {
        LogUtil.si(PinpadBinder.class, "进入getKsnForNextTime");
        return mPosSecManager.PedGetDukptKsn(groupId, ksn);
    }

    @JavascriptInterface
    public int IncreaseKsn(int groupId) {
        LogUtil.si(PinpadBinder.class, "进入IncreaseKsn");
        return mPosSecManager.PedDukptIncreaseKsn(groupId);
    }

    @JavascriptInterface
    public void setPinpadBeep(boolean needBeep) {
        this.beep = needBeep;
    }

    @JavascriptInterface
    public void setPinpadClickBeepAssert(@NonNull String file) {
        FileOperate.copyFileToSD(context, file, "/sdcard/pinpadService/raw/", "beep.wav");
        LogUtil.si(PinpadBinder.class, "Click文件是否存在" + new File("/sdcard/pinpadService/raw/beep.wav").exists());
        LogUtil.si(PinpadBinder.class, "Is it The Click file exists " + new File("/sdcard/pinpadService/raw/beep.wav").exists());
    }

}
