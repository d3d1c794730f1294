/*
 * Gathers what the POS SDK and device in use support into one shared object, so other code can
 * branch on flags instead of probing each time. The constructor reads the ro.nopci system
 * property. Init then probes SDK classes, methods and fields by reflection, loads a native kernel
 * library, reads the secure processor count and records the app's external files path, logging
 * each result. Flags that init does not probe keep their field defaults until a setter changes
 * them. Callers get the object through getInstance and call init with a Context before reading the
 * probed flags, which hold their defaults until then.
 */
package com.tormerix.define;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppTools;
import com.tormerix.utils.AppUtil;
import com.pos.sdk.security.PedRsaPinKey;
import com.pos.sdk.servicemanager.PosServiceManager;

public class Property {
    /**
     * Created lazily by getInstance, or by init when still unset; every caller of getInstance gets
     * this same object.
     */
    private static Property instance;
    private boolean isLibExist = false;
    private boolean isPrintLibExist = false;
    private boolean isCardReaderExist = false;
    private boolean isPersistApiExist = false;
    private boolean ifGetSpNumApiExist = false;
    /**
     * Starts true, but init overwrites it with the result of loading the native kernel library.
     */
    private boolean ifSupportOverseaCards = true;
    public boolean ifEmvParamSetBySdk = true;
    public boolean ifSupportEncPinVerify = false;	// 是否支持离线加密PIN校验
    public boolean ifSupportCardType = false;			// 是否支持CardType
    public boolean ifSupportSetAidCapability = false;	// 是否支持Set Capability
    public boolean ifSupportSetAidExCapability = false;	//是否支持Set ExCapability
    public boolean ifSupportSetContactlessAmtNULL = false;
    /**
     * Secure processor count; it stays 1 unless init's getNumberOfSp call succeeds, and any
     * failure resets it to 1.
     */
    public int spNum = 1;
    private static final String NO_PCI = "ro.nopci";
    public boolean nopci = false;
    /**
     * Static, so the instance setters setBeepFreq and setBeepTime change one value shared by all
     * code that reads Property.BeepFreq or BeepTime.
     */
    public static int BeepFreq = 2000;
    public static int BeepTime = 100;
    public boolean ifForceSupportPinByPass = true;		// 强制支持PIN bypass模式
    public boolean eDataMode = false;
    private String appPath = "";
    private int contatctlessLedDisplay = 0;	// 闪灯类型
    private boolean ifSupportPrintOptimization = false;			// 是否支持打印优化
    private boolean ifSupportPinPadCancleMode = false;
    private boolean ifSupportSetEmvTlv = false;
    private Property() {
        // Only the exact string "true" sets nopci; an unset property falls back to "false", and
        // other text such as "1" or "TRUE" also leaves it false.
        nopci = AppUtil.getProp(NO_PCI, "false").equals("true");
    }

    /**
     * Builds the object on the first call and returns the same one afterwards; it does not run
     * init.
     */
    public static Property getInstance() {
        if (instance == null) {
            instance = new Property();
        }
        return instance;
    }

    public void setBeepFreq(int freq){
        BeepFreq = freq;
    }

    public void setBeepTime(int time){
        BeepTime = time;
    }

    /**
     * Each probe below stands alone: a missing SDK class, method or field only clears its own flag
     * and is logged, and the later probes still run.
     */
    public void init(@NonNull Context context) {
        if (instance == null) {
            instance = new Property();
        }
        try{
            // The raw Class type and getMethod only test that PedSetKeyEntry(String, byte[])
            // exists; nothing is invoked.
            Class clazz = Class.forName("com.pos.sdk.security.PosSecurityManager");
            clazz.getMethod("PedSetKeyEntry", String.class, byte[].class);
            LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "存在persist安全类接口");
            LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "persist security class interface exist");
            isPersistApiExist = true;
        }catch (ClassNotFoundException e){
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "不存在PosSecurityManager类");
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no PosSecurityManager class");
            isPersistApiExist = false;
        }catch (NoSuchMethodException e) {
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "不存在PedSetKeyEntry方法");
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no PedSetKeyEntry method");
            isPersistApiExist = false;
        } catch (SecurityException e) {
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "Trigger a SecurityException");
            isPersistApiExist = false;
        }

        try {
            Class.forName("com.pos.sdk.cardreader.PosCardReaderManager");
            LogUtil.si(getClass(), LogUtil.LOG_INIT, "存在PosCardReaderManager类");
            LogUtil.si(getClass(), LogUtil.LOG_INIT, "PosCardReaderManager exist");
            // The flag is set before the version check, so if validateSdkVersion or
            // validateSdkVersionL throws an Exception, the catch below puts it back to false.
            isCardReaderExist = true;
            // API level 22 decides the path: below 22 uses validateSdkVersion with one version
            // string, and 22 or higher uses validateSdkVersionL with another.
            if(Build.VERSION.SDK_INT < 22){
            	LogUtil.si(getClass(), LogUtil.LOG_INIT, "Build.VERSION.SDK_INT < 22");
            	AppTools.validateSdkVersion("2.0.38_20171204");
            }else{
            	LogUtil.si(getClass(), LogUtil.LOG_INIT, "Build.VERSION.SDK_INT >= 22");
            	AppTools.validateSdkVersionL("2.1.36_20171110");
            }
        } catch (Exception e) {
            isCardReaderExist = false;
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "不存在PosCardReaderManager类");
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no PosCardReaderManager class");
        }

        // Records only whether getNumOfSpCount exists; spNum is filled later from a separate
        // getNumberOfSp probe and does not depend on this flag.
        try{
            Class clazz = Class.forName("com.pos.sdk.servicemanager.PosServiceManager");
            clazz.getMethod("getNumOfSpCount");
            LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "getNumOfSpCount interface exist");
            ifGetSpNumApiExist = true;
        }catch (ClassNotFoundException e){
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no PosServiceManager class");
            ifGetSpNumApiExist = false;
        }catch (NoSuchMethodException e) {
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no getNumOfSpCount method");
            ifGetSpNumApiExist = false;
        } catch (SecurityException e) {
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "Trigger a SecurityException");
            ifGetSpNumApiExist = false;
        }

        // Both branches write the same version value, so the system property is set whether or not
        // the setProperty probe succeeds.
        try {
            Class clazz = Class.forName("com.pos.sdk.accessory.PosAccessoryManager");
            clazz.getMethod("setProperty", String.class, String.class);
            LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "存在setProperty安全类接口");
            LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "There is a setProperty security class interface");
            AppUtil.setProp("sys.pos.main_sdk_version", "2.0.37.20200529");
        } catch (Exception e) {
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "不存在setProperty安全接口");
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no setProperty security interface");
            AppUtil.setProp("sys.pos.main_sdk_version", "2.0.37.20200529");
        }
        
        try{
            // Throwable is caught because a missing or unloadable native library raises
            // UnsatisfiedLinkError, an Error that a catch of Exception would not handle.
            System.loadLibrary("BW_POS_Kernel_v1.0");
            LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "存在BW_POS_Kernel_v1.0");
            ifSupportOverseaCards =true;
        }catch(Throwable e)
        {
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "不存在BW_POS_Kernel_v1.0");
            ifSupportOverseaCards = false;
        }
        try {
            Class clazz = Class.forName("com.pos.sdk.servicemanager.PosServiceManager");
            clazz.getMethod("getNumberOfSp");
            LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "存在getNumberOfSp安全类接口");
            LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "There is a getNumberOfSp class interface");
            // The call runs only after reflection confirms getNumberOfSp exists; any exception
            // from the lookup or the call leaves spNum at 1.
            spNum = PosServiceManager.getDefault().getNumberOfSp();
        } catch (Exception e) {
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "不存在getNumberOfSp安全接口");
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no getNumberOfSp interface");
            spNum = 1;
        }

        try {
            Class clazz = Class.forName("com.pos.sdk.emvcore.PosEmvCoreManager");
            // Catching Throwable means an Error raised during this lookup, and not only an
            // Exception, also leaves ifSupportEncPinVerify false.
            clazz.getMethod("EmvGetIccRsaPinKey", PedRsaPinKey.class);
            LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "存在EmvGetIccRsaPinKey脱机密文PIN接口");
            LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "There is a EmvGetIccRsaPinKey class interface");
            ifSupportEncPinVerify = true;
        } catch (Throwable e) {
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "不存在EmvGetIccRsaPinKey脱机密文PIN接口");
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no EmvGetIccRsaPinKey interface");
            ifSupportEncPinVerify = false;
        }
        
        try {
			Class clazz = Class.forName("com.pos.sdk.emvcore.PosEmvAppList");
        	// getField finds only public fields, so a non-public Capability field also counts as
        	// unsupported.
        	clazz.getField("Capability");
        	LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "There is a field Capability");
        	ifSupportSetAidCapability = true;
        	
        }catch (Exception e) {
        	LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no field Capability");
        	ifSupportSetAidCapability = false;
        }
        
        try {
			Class clazz = Class.forName("com.pos.sdk.emvcore.PosEmvAppList");
        	clazz.getField("ExCapability");
        	LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "There is a field ExCapability");
        	ifSupportSetAidExCapability = true;
        	
        }catch (Exception e) {
        	LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no field ExCapability");
        	ifSupportSetAidExCapability = false;
        } 
        
        try {
        	Class clazz = Class.forName("com.pos.sdk.security.PosSecurityManager");
        	// The exact parameter list (byte[], int, boolean) must match; an overload with other
        	// parameter types does not count.
        	clazz.getMethod("PedSetKeyLayoutEx", byte[].class, int.class, boolean.class);
        	LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "There is a PedSetKeyLayoutEx class interface");
            ifSupportPinPadCancleMode = true;
        }catch (Exception e) {
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no PedSetKeyLayoutEx interface");
            ifSupportPinPadCancleMode = false;
        }
        
        try {
        	Class clazz = Class.forName("com.pos.sdk.emvcore.PosEmvCoreManager");
        	clazz.getMethod("EmvSetTlvData", int.class, byte[].class,  int.class);
        	LogUtil.si(this.getClass(), LogUtil.LOG_INIT, "There is a EmvSetTlvData class interface");
            ifSupportSetEmvTlv = true;
        }catch (Exception e) {
            LogUtil.si(Property.class, LogUtil.LOG_INIT, "There is no EmvSetTlvData interface");
            ifSupportSetEmvTlv = false;
        }
        
        // Computed after all probes; the path of the app-specific external files directory becomes
        // the value getAppPath returns.
        appPath = context.getExternalFilesDir("").getPath();
        // isLibExist and isPrintLibExist are not probed here; the log shows whatever their setters
        // last stored, or false.
        LogUtil.si(Property.class, "isLibExist:" + isLibExist);
        LogUtil.si(Property.class, "isPrintLibExist:" + isPrintLibExist);
        LogUtil.si(Property.class, "isCardReaderExist:" + isCardReaderExist);
        LogUtil.si(Property.class, "isPersistApiExist:" + isPersistApiExist);
        LogUtil.si(Property.class, "ifGetSpNumApiExist:" + ifGetSpNumApiExist);
        LogUtil.si(Property.class, "ifSupportOverseaCards:" + ifSupportOverseaCards);
        LogUtil.si(Property.class, "ifEmvParamSetBySdk:" + ifEmvParamSetBySdk);
        LogUtil.si(Property.class, "ifSupportEncPinVerify:" + ifSupportEncPinVerify);
        LogUtil.si(Property.class, "spNum:" + spNum);
        LogUtil.si(Property.class, "nopci:" + nopci);
        LogUtil.si(Property.class, "ifSupportCardType:" + ifSupportCardType);
        LogUtil.si(Property.class, "ifSupportSetAidCapability:" + ifSupportSetAidCapability);
        LogUtil.si(Property.class, "ifSupportSetAidExCapability:" + ifSupportSetAidExCapability);
        LogUtil.si(Property.class, "appPath:" + appPath);
        LogUtil.si(Property.class, "ifSupportPinPadCancleMode:" + ifSupportPinPadCancleMode);
        LogUtil.si(Property.class, "ifSupportSetEmvTlv:" + ifSupportSetEmvTlv);
    }

    /**
     * Set only by callers; init reads it only for logging.
     */
    public void setIsLibExist(boolean isLibExist) {
        this.isLibExist = isLibExist;
    }

    public boolean getIsLibExist() {
        return isLibExist;
    }

    public boolean isPrintLibExist() {
        return isPrintLibExist;
    }

    public void setPrintLibExist(boolean isPrintLibExist) {
        this.isPrintLibExist = isPrintLibExist;
    }

    public boolean isCardReaderExist() {
        return isCardReaderExist;
    }

    public void setCardReaderExist(boolean isCardReaderExist) {
        this.isCardReaderExist = isCardReaderExist;
    }

    public boolean isPersistApiExist() {
        return isPersistApiExist;
    }

    public void setPersistApiExist(boolean persistApiExist) {
        isPersistApiExist = persistApiExist;
    }

    /**
     * Reports the getNumOfSpCount probe, not whether spNum came from the SDK.
     */
    public boolean isGetSpNumApiExist() {
        return ifGetSpNumApiExist;
    }

    public void setGetSpNumApiExist(boolean getSpNumApiExist) {
        ifGetSpNumApiExist = getSpNumApiExist;
    }

    public boolean isIfSupportOverseaCards() {
        return ifSupportOverseaCards;
    }

    public void setIfSupportOverseaCards(boolean ifSupportOverseaCards) {
        this.ifSupportOverseaCards = ifSupportOverseaCards;
    }
    
    public boolean ifSupportSetAidCapability(){
        return ifSupportSetAidCapability;
    }
    
    public boolean ifSupportSetAidExCapability(){
        return ifSupportSetAidExCapability;
    }
    
    /**
     * Defaults to true and changes only through its setter or direct access to the public field.
     */
    public boolean isIfForceSupportPinByPass() {
        return ifForceSupportPinByPass;
    }

    public void setIfForceSupportPinByPass(boolean ifForceSupportPinByPass) {
        this.ifForceSupportPinByPass = ifForceSupportPinByPass;
    }

    /**
     * The eDataMode field is public as well, so code can also change it directly without this
     * setter.
     */
    public void setPinPadEDataMode(boolean isSupport){
        eDataMode = isSupport;
    }

    public boolean getPinPadEDataMode(){
        return eDataMode;
    }

    public void setIfSupportSetContactlessAmtNULL(boolean isSupport){
        ifSupportSetContactlessAmtNULL = isSupport;
    }

    public String getAppPath() {
        return appPath;
    }

    /**
     * Stores any int without checking it; the field starts at 0.
     */
    public void setContatctlessLedDisplayType(int type){
        contatctlessLedDisplay = type;
    }
    public int getContatctlessLedDisplayType(){
        return contatctlessLedDisplay;
    }

    /**
     * Nothing in this class assigns this flag after its false initial value, and init does not
     * probe it.
     */
    public boolean ifSupportPrintOptimization(){
        return ifSupportPrintOptimization;
    }


    /**
     * Result of the PedSetKeyLayoutEx probe in init; false before init runs.
     */
    public boolean ifSupportPinPadCancleMode(){
        return ifSupportPinPadCancleMode;
    }
    
    /**
     * Result of the EmvSetTlvData(int, byte[], int) probe in init; false before init runs.
     */
    public boolean ifSupportSetEmvTlv(){
        return ifSupportSetEmvTlv;
    }
   
}
