package com.tormerix.define;

import android.content.Intent;

import com.tormerix.log.LogUtil;

/**
 * Every value lives as an extra in the wrapped Intent, and each setter returns this so calls can
 * be chained. A missing extra falls back to the default passed to each getter.
 */
public class InputPBOCInitData extends BaseDecoration {
    /** 交易金额标识     AMOUNT_FLAG = "amount"*/
    public static final String AMOUNT_FLAG = "amount";
    /** 其他金额标识    OTHERAMOUNT_FLAG = "otheramount"*/
    public static final String OTHERAMOUNT_FLAG = "otheramount";
    /** 交易时间标识    TRANSACTION_TIME_FLAG = "transactionTime"*/
    public static final String TRANSACTION_TIME_FLAG = "transactionTime";
    /**指定设备支持标识    USE_DEVICE_FLAG = "use_device"*/
    public static final String USE_DEVICE_FLAG = "use_device";
    /** 指定IC卡设备标识   USE_IC_DEVICE_FLAG = "use_IC_device"*/
    public static final String USE_IC_DEVICE_FLAG = "use_IC_device";
    /** IS_SUPPERT_EC_FLAG = "isSupportEC"*/
    public static final String IS_SUPPERT_EC_FLAG = "isSupportEC";
    /** 是否复合交易优先，默认为true */
    public static final String IS_SUPPERT_PBOC_FIRST = "isSupportPBOCFirst";
    /**是否使用快速PBOC，默认为true*/
    public static final String IS_QPBOC_SUPPORT_FLAG = "isSupportQ";
    /** 是否为debug模式标识   IS_DEBUG_FLAG = "IsDebug"*/
    public static final String IS_DEBUG_FLAG = "IsDebug";
    /** 是否为强制联机*/
    public static final String IS_PBOC_FORCE_ONLINE = "is PBOC force online";
    /** 是否为强制联机 IS_QPBOC_FORCE_ONLINE = "is QPBOC force online"*/
    public static final String IS_QPBOC_FORCE_ONLINE = "is QPBOC force online";
    /**EMV_LOAD_SPEC标识，默认false*/
    public static final String ifEMV_LOAD_SPEC = "ifEMV_LOAD_SPEC";
    /**EMV_LOAD_UNSPEC标识，默认false*/
    public static final String ifEMV_LOAD_UNSPEC = "ifEMV_LOAD_UNSPEC";
    /** 超时时间标识   TIMEOUT = "timeout"*/
    public static final String TIMEOUT = "timeout";
    /**刷卡*/
    public static final int USE_MAG_CARD = 0x01;
    /**插卡*/
    public static final int USE_IC_CARD = 0x02;
    /**射频卡*/
    public static final int USE_RF_CARD = 0x04;
    /**M1卡*/
    public static final int USE_M1_CARD = 0x08;
    /** 普通IC卡设备 常量值 */
    public static final String NORMAL_IC_DEVICE = "USERCARD";
    /** 其他IC卡设备 常量值 */
    public static final String OTHER_IC_DEVICE = "MASTERCARD";

    public InputPBOCInitData() {
        super(new Intent());
    }

    public InputPBOCInitData(Intent intent) {
        super(intent);
    }

    /**
     * 获取是否支持电子现金
     *
     * @return Is EC support?
     */
    public boolean isECSupport() {
        return intent.getBooleanExtra(IS_SUPPERT_EC_FLAG, false);
    }

    /**
     * 设置是否支持电子现金
     *
     * @param isSuppertEC true is support EC; false is not support
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setSuppertEC(boolean isSuppertEC) {
        intent.putExtra(IS_SUPPERT_EC_FLAG, isSuppertEC);
        return this;
    }

    /**
     * 设置交易金额
     *
     * @param money the amount of transaction
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setAmount(long money) {
        // A long and an int stored under the same key are different extra types. getAmount has to
        // cope with either one.
        intent.putExtra(AMOUNT_FLAG, money);
        return this;
    }

    public InputPBOCInitData setAmount(int money) {
        intent.putExtra(AMOUNT_FLAG, money);
        return this;
    }

    /**
     * 设置其他金额
     *
     * @param money the other amount
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setOtherAmount(long money) {
        intent.putExtra(OTHERAMOUNT_FLAG, money);
        return this;
    }

    public InputPBOCInitData setOtherAmount(int money) {
        intent.putExtra(OTHERAMOUNT_FLAG, money);
        return this;
    }

    // 金额可能以int或long存入，int取不到时再按long读取
    public long getAmount() {
        try {
            // getIntExtra returns 0 when the stored value is a long, so 0 triggers a second read
            // as long. For example, setAmount(500L) gives 0 from the int read and then 500 from
            // the long read. An int amount that is really 0 also ends up at the long read, which
            // returns 0 as well.
            int n = intent.getIntExtra(AMOUNT_FLAG, 0) ;
            if(n==0)
                return intent.getLongExtra(AMOUNT_FLAG, 0) ;

            return n;
        } catch (Exception e) {
            return intent.getLongExtra(AMOUNT_FLAG, 0) ;
        }
    }

    public long getOtherAmount() {
        try {
            int n = intent.getIntExtra(OTHERAMOUNT_FLAG, 0) ;
            if(n==0)
                return intent.getLongExtra(OTHERAMOUNT_FLAG, 0) ;

            return n;
        } catch (Exception e) {
            return intent.getLongExtra(OTHERAMOUNT_FLAG, 0) ;
        }
    }
    /**
     * 设置交易时间，含义与接口名相同
     *
     * @param time transaction time
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setTransactionTime(String time) {
        intent.putExtra(TRANSACTION_TIME_FLAG, time);
        return this;
    }

    public int getTimeout(){
        // With no timeout set, this returns 60, in seconds as setTimeout describes.
        return intent.getIntExtra(TIMEOUT, 60);
    }

    /**
     * 设置超时时间，单位（秒）
     *
     * @param timeout the timeout of operation. unit:second
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setTimeout(int timeout) {
        intent.putExtra(TIMEOUT, timeout);
        return this;
    }

    /**
     * 获取交易时间
     *
     * @return transcation time
     */
    public String getTransactionTime() {
        return intent.getStringExtra(TRANSACTION_TIME_FLAG);
    }

    /**
     * 是否支持快速PBOC
     *
     * @return Is QPBOC support?
     */
    public boolean isQPBOCSupport() {
        // Quick PBOC is on unless it is turned off explicitly.
        return intent.getBooleanExtra(IS_QPBOC_SUPPORT_FLAG, true);
    }

    /**
     * PBOC是否强制联机
     *
     * @return is PBOC force online?
     */
    public  boolean isPBOCForceOnline(){
        // This defaults to true, and this class offers no setter for IS_PBOC_FORCE_ONLINE. It
        // changes only when the key is put into the Intent directly.
        return  intent.getBooleanExtra(IS_PBOC_FORCE_ONLINE, true);
    }
    /**
     * 设置是否支持快速PBOC
     *
     * @param isSuppertQPBOC true is support QPBOC; false is not support
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setSuppertQPBOC(boolean isSuppertQPBOC) {
        intent.putExtra(IS_QPBOC_SUPPORT_FLAG, isSuppertQPBOC);
        return this;
    }

    /**
     * 是否支持复合交易，优先复合
     *
     * @return is PBOC first supported?
     */
    public boolean isPBOCSupportFirst() {
        return intent.getBooleanExtra(IS_SUPPERT_PBOC_FIRST, true);
    }

    /**
     * 设置是否支持复合交易，优先复合
     *
     * @param isSuppertPBOCFirst true is support PBOC first; false is not support.
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setSuppertPBOCFirst(boolean isSuppertPBOCFirst) {
        intent.putExtra(IS_SUPPERT_PBOC_FIRST, isSuppertPBOCFirst);
        return this;
    }

    /**
     * 设置指定的IC卡设备
     *
     * @param icDevice the type of IC device.
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setICDevice(String icDevice) {
        intent.putExtra(USE_IC_DEVICE_FLAG, icDevice);
        return this;
    }

    /**
     * 获取指定外设
     *
     * @return IC device
     */
    public String getICDevice() {
        return intent.getStringExtra(USE_IC_DEVICE_FLAG);
    }

    /**
     * 设置是否是debug模式
     *
     * @param isDebug true is debug;false is not debug
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setDebug(boolean isDebug) {
        intent.putExtra(IS_DEBUG_FLAG, isDebug);
        return this;
    }

    /**
     * 是否是debug模式
     *
     * @return is debug mode
     */
    public boolean isDebug() {
        return intent.getBooleanExtra(IS_DEBUG_FLAG, false);
    }

    /**
     * 指定操作的设备，默认为刷卡、插卡和射频卡
     *
     * @param flag use device, see {@link #USE_MAG_CARD}, {@link #USE_IC_CARD}, {@link #USE_RF_CARD}, {@link #USE_M1_CARD}
     * @return InputPBOCInitData
     */
    public InputPBOCInitData selectDevice(int flag) {
        // The flag is a bitmask of USE_* values. For example, USE_IC_CARD|USE_RF_CARD = 0x06
        // enables chip and contactless but not magstripe.
        intent.putExtra(USE_DEVICE_FLAG, flag);
        return this;
    }

    public boolean isMagCardUsed()
    {
        // With no flag set, the default 0x07 enables magstripe, chip and RF. M1 is therefore off
        // unless it is selected.
        int flag = intent.getIntExtra(USE_DEVICE_FLAG, USE_MAG_CARD|USE_IC_CARD|USE_RF_CARD);
        LogUtil.si(InputPBOCInitData.class, "flag = "+flag);
        if((flag&USE_MAG_CARD)>0)
        {
            return true;
        }
        return false;
    }
    public boolean isICCardUsed()
    {
        int flag = intent.getIntExtra(USE_DEVICE_FLAG, USE_MAG_CARD|USE_IC_CARD|USE_RF_CARD);
        LogUtil.si(InputPBOCInitData.class, "flag = "+flag);
        if((flag&USE_IC_CARD)>0)
        {
            return true;
        }
        return false;
    }
    public boolean isRFCardUsed()
    {
        int flag = intent.getIntExtra(USE_DEVICE_FLAG, USE_MAG_CARD|USE_IC_CARD|USE_RF_CARD);
        LogUtil.si(InputPBOCInitData.class, "flag = "+flag);
        if((flag&USE_RF_CARD)>0)
        {
            return true;
        }
        return false;
    }
    public boolean isM1CardUsed()
    {
        // The M1 bit 0x08 is not in the 0x07 default, so this returns false until selectDevice
        // includes USE_M1_CARD.
        int flag = intent.getIntExtra(USE_DEVICE_FLAG, USE_MAG_CARD|USE_IC_CARD|USE_RF_CARD);
        LogUtil.si(InputPBOCInitData.class, "flag = "+flag);
        if((flag&USE_M1_CARD)>0)
        {
            return true;
        }
        return false;
    }


    /**
     * QPBOC是否强制联机
     *
     * @return is QPBOC force online?
     */
    public  boolean isQPBOCForceOnline(){
        return  intent.getBooleanExtra(IS_QPBOC_FORCE_ONLINE, true);
    }
    /**
     * 设置QPBOC是否强制联机
     *
     * @param b true is force online, which is default; false is not force online
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setQPBOCForceOnline(boolean b){
        intent.putExtra(IS_QPBOC_FORCE_ONLINE, b);
        return this;
    }

    /**
     * 设置EMV_LOAD_SPEC
     *
     * @param b IF EMV_LOAD_SPEC enabled?
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setEMV_LOAD_SPEC(boolean b){
        intent.putExtra(ifEMV_LOAD_SPEC, b);
        return this;
    }
    public boolean isEMV_LOAD_SPEC(){
        return  intent.getBooleanExtra(ifEMV_LOAD_SPEC, false);
    }

    /**
     * 设置EMV_LOAD_UNSPEC
     *
     * @param b IF EMV_LOAD_UNSPEC enabled?
     * @return InputPBOCInitData
     */
    public InputPBOCInitData setEMV_LOAD_UNSPEC(boolean b){
        intent.putExtra(ifEMV_LOAD_UNSPEC, b);
        return this;
    }
    public boolean isEMV_LOAD_UNSPEC(){
        return  intent.getBooleanExtra(ifEMV_LOAD_UNSPEC, false);
    }
}
