/*
 * Keeps one shared ServiceManager that holds the terminal's hardware binders (beeper, device info,
 * LED, PIN pad, printer, PBOC, scanner, GPS, serial port, battery) and hands them out to callers.
 * One of the init methods must run first: it stores the application context, logs accessory and
 * app version data into GlobalTransData, prepares helper singletons, builds the binders and then
 * sets the initialized flag. Each binder getter checks that flag and throws AidlServiceException
 * while it is unset; otherwise it returns the cached binder or builds one from the stored context.
 * forceinit rebuilds the common binders unconditionally and reports through a listener, while
 * initForNoSP builds a smaller set. Most public methods carry @JavascriptInterface so a WebView
 * bridge can call them.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.base.application.BaseService;
import com.tormerix.battery.BatteryBind;
import com.tormerix.define.Property;
import com.tormerix.exception.AidlServiceException;
import com.tormerix.interfaces.OnInitListener;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.bw.jni.LoadParam;
import com.pos.sdk.accessory.PosAccessoryManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Binder fields start null and are filled by init, initForNoSP, forceinit or the first getter call
 * after initialization; they are replaced only by forceinit, or for the printer also by
 * releasePrinter.
 */
public class ServiceManager extends BaseService {
    private static final String TAG = "ServiceManager";

    /**
     * Holds the accessory SDK version string read during init or initForNoSP; it stays empty until
     * then, and also stays empty if an earlier version query in that block throws.
     */
    public String SDK_VERSION = "";

    /**
     * Private so that getInstence is the only way to obtain the instance.
     */
    private ServiceManager(){}

    /**
     * Created lazily by getInstence and reused for the lifetime of the process, so binder state
     * and the initialized flag are shared by all callers.
     */
    private static ServiceManager instence;

    /**
     * Creates the instance on the first call and returns the same object on every later call; the
     * null check is not synchronized.
     */
    @JavascriptInterface
    public static ServiceManager getInstence(){
        if(instence == null){
            instence = new ServiceManager();
        }
        return instence;
    }

    /**
     * Returns true, so each getter and releasePrinter always moves on to the initialization check
     * and the version-error branch in them is not reached.
     */
    private boolean ifVersionPerfect(){
        return true;
    }

    private byte[] getVersionCodes(@NonNull String version){
        byte[] resultCode = new byte[3];
        LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getVersionCodes:"+version);
        LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getVersionCodes:version.split().length"+version.split("\\.").length);
        String[] versionArrayStrings=version.split("\\.");
        LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getVersionCodes:versionArrayStrings.length"+versionArrayStrings.length);

        // Fewer than three parts, such as "1.2" or a string with no dots, is rejected here before
        // any parsing.
        if(versionArrayStrings.length < 3){
            throw new AidlServiceException("Version number is abnormal");
        }

        for(int i=0;i<versionArrayStrings.length;i++){
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"获取版本号字符串数组"+i+": "+versionArrayStrings[i]);
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"Gets an array of version number strings"+i+": "+versionArrayStrings[i]);
        }

        // Byte.parseByte accepts only -128 to 127, so a part like "200" or a non-numeric part like
        // "2a" throws NumberFormatException instead of AidlServiceException.
        resultCode[0] = Byte.parseByte(versionArrayStrings[0]);
        resultCode[1] = Byte.parseByte(versionArrayStrings[1]);
        resultCode[2] = Byte.parseByte(versionArrayStrings[2]);
        for(int i=0;i<resultCode.length;i++){
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"获取版本号byte数组"+i+": "+resultCode[i]);
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"Gets the version number byte array"+i+": "+resultCode[i]);
        }
        return resultCode;
    }

    /**
     * Compares the SP clock with the Android system clock to the minute and writes the system time
     * back to the SP when they differ; deviceinfo must already be built by an init method or this
     * call throws.
     */
    private void synchSpTime(){
        LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"获取SP时间");
        LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"Acquisition of SP time");
        // The returned buffer is compared and, on mismatch, edited in place and sent back, so it
        // must hold at least five bytes.
        byte[] spTimeByte = deviceinfo.getSpTime();
        LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"获取SP时间:"+ com.tormerix.utils.BCDHelper.hex2DebugHexString(spTimeByte,spTimeByte.length));
        LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"Acquisition of SP time:"+com.tormerix.utils.BCDHelper.hex2DebugHexString(spTimeByte,spTimeByte.length));
        // The 14-digit pattern yields seven BCD bytes when packed two digits per byte; the
        // comparison below skips byte 0 (the century digits) and byte 6 (the seconds), so drift of
        // under a minute is not corrected.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = df.format(new Date());
        LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"获取系统时间:"+time);
        LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"Acquisition system time:"+time);
        // Packing uses the string length of 14 digits, so the timeByte layout depends on the
        // pattern above staying fixed.
        byte[] timeByte = BCDHelper.stringToBcd(time,time.length());

        // SP holds 5 BCD bytes matching bytes 1..5 of the system time (yyMMddHHmm)
        if(!BCDHelper.memcmp(spTimeByte,0,timeByte,1,5)){
            //同步sp时间
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"sp时间与系统时间不匹配，同步！");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"Sp time does not match system time，synchronizing！");
            // Only the first five bytes of the SP buffer are overwritten, so any bytes after them
            // are sent back unchanged.
            System.arraycopy(timeByte,1,spTimeByte,0,5);
            deviceinfo.setSpTime(spTimeByte);
        }
    }

    /**
     * Full initialization; it must run before any binder getter, typically once from the
     * Application, and calling it again keeps every binder that already exists because each
     * creation is guarded by a null check.
     */
    @JavascriptInterface
    public void init(@NonNull Context context)
    {
        // Stored first because every binder and helper initialized below, and every later lazy
        // getter, is built from this context.
        this.appContext = context;

        LanguageUtils.getInstanse().init(appContext);
        // Logging opened here is closed again at the end of this method, so log output from the
        // version and package steps is captured.
        LogUtil.openAllLog();
        // If any accessory version query throws, the rest of this block is skipped and ignored, so
        // SDK_VERSION and apVersion may keep their earlier values while initialization continues.
        try {
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_SP版本："+ PosAccessoryManager.getDefault().getVersion(1));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_SP version："+ PosAccessoryManager.getDefault().getVersion(1));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_AP版本："+PosAccessoryManager.getDefault().getVersion(3));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_AP version："+PosAccessoryManager.getDefault().getVersion(3));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_DSN版本："+PosAccessoryManager.getDefault().getVersion(7));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_DSN version："+PosAccessoryManager.getDefault().getVersion(7));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_DSN2版本："+PosAccessoryManager.getDefault().getVersion(8));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_DSN2 version："+PosAccessoryManager.getDefault().getVersion(8));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_HW版本："+PosAccessoryManager.getDefault().getVersion(4));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_HW version："+PosAccessoryManager.getDefault().getVersion(4));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_KERNEL版本："+PosAccessoryManager.getDefault().getVersion(9));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_KERNEL version："+PosAccessoryManager.getDefault().getVersion(9));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_MP版本："+PosAccessoryManager.getDefault().getVersion(2));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_MP version："+PosAccessoryManager.getDefault().getVersion(2));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_PSN版本："+PosAccessoryManager.getDefault().getVersion(6));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_PSN version："+PosAccessoryManager.getDefault().getVersion(6));
            // The value read here is reused as SDK_VERSION and again appended to the value read
            // just above to form apVersion.
            SDK_VERSION = PosAccessoryManager.getDefault().getVersion(5);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_SDK版本："+ SDK_VERSION);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_SDK version："+ SDK_VERSION);
            // apVersion is the plain concatenation of two version strings with no separator
            // between them.
            com.tormerix.utils.GlobalTransData.getInstance().apVersion = PosAccessoryManager.getDefault().getVersion(3) + PosAccessoryManager.getDefault().getVersion(5);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"SDK版本：2.0.37.20200529");
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"SDK version：2.0.37.20200529");
        } catch (Exception e) {
        }
        // Set outside the try block so GlobalTransData always receives this fixed string even when
        // the accessory queries fail.
        com.tormerix.utils.GlobalTransData.getInstance().sdkVersion = "2.0.37.20200529";

        // Reads the app version name, label and package name of the calling app; if the package
        // lookup fails the three GlobalTransData fields keep their previous values and
        // initialization continues.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            com.tormerix.utils.GlobalTransData.getInstance().appVersion = pi.versionName;
            com.tormerix.utils.GlobalTransData.getInstance().appName = pi.applicationInfo.loadLabel(pm).toString();
            com.tormerix.utils.GlobalTransData.getInstance().appPackageName = pi.packageName;
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App版本："+ com.tormerix.utils.GlobalTransData.getInstance().appVersion);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App version："+ com.tormerix.utils.GlobalTransData.getInstance().appVersion);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App名称："+ com.tormerix.utils.GlobalTransData.getInstance().appName);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App name："+ com.tormerix.utils.GlobalTransData.getInstance().appName);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App包名："+ com.tormerix.utils.GlobalTransData.getInstance().appPackageName);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App package name："+ com.tormerix.utils.GlobalTransData.getInstance().appPackageName);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Property is initialized before the binders and before bInitDevice is set, since getPboc
        // and getPinpad read its nopci flag.
        Property.getInstance().init(this.appContext);
        com.tormerix.verify.DataVerify.getInstance().init();
        com.tormerix.print.DataCollecter.init();
        GlobalTransData.getInstance().init(appContext);

        // Each binder is created only when its field is still null, so a second call to init keeps
        // the existing instances built with the earlier context.
        if(beep == null){
            beep = new BeeperBinder(appContext);
        }
        if(deviceinfo == null){
            deviceinfo = new DeviceInfoBinder(appContext);
        }

        if(led == null){
            led = new LEDBinder(appContext);
        }
        if(pinpad == null){
            pinpad = new PinpadBinder(appContext);
        }
        if(printer == null){
            printer = new PrinterBinder(appContext);
        }
        if(pboc == null){
            pboc = new PBOCBinder(appContext);
        }
        if(scan == null){
            scan = new ScanBinder(appContext);
        }
        // GPS creation is allowed to fail: the exception is logged, gps stays null and getGPS will
        // try to build it again on its first call.
        if(gps == null){
            try {
                gps = new GPSBinder(appContext);
            }catch (Exception ex){
                ex.printStackTrace();
                LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,ex.getMessage());
            }
        }
        if (serialPort == null) {
            serialPort = new SerialPortBinder(appContext);
        }
        LogUtil.si(ServiceManager.class,"Build.MODEL:"+ Build.MODEL);
        // The battery binder is built here only when the device model name contains "P8000"; on
        // other models getBattery still creates it on first request.
        if(Build.MODEL.contains("P8000")){
            if (battery == null) {
                battery = new BatteryBind(appContext);
            }
        }

        // Set only after all binders above are in place, so getters called from another thread
        // cannot pass the check before the fields are filled.
        bInitDevice = true;

        // Runs after the flag is set; an exception thrown here propagates to the caller even
        // though bInitDevice is already true.
        LoadParam.MoveParaFile();
        LogUtil.closeLog();
    }

    /**
     * Shorter initialization: same version and package logging as init, but it opens logs with
     * openLog instead of openAllLog and does not initialize Property, does not build the PIN pad,
     * printer, PBOC or battery binders, and does not call LoadParam.
     */
    @JavascriptInterface
    public void initForNoSP(@NonNull Context context)
    {
        this.appContext = context;

        LanguageUtils.getInstanse().init(appContext);
        LogUtil.openLog();

        try {
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_SP版本："+ PosAccessoryManager.getDefault().getVersion(1));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_SP version："+ PosAccessoryManager.getDefault().getVersion(1));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_AP版本："+PosAccessoryManager.getDefault().getVersion(3));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_AP version："+PosAccessoryManager.getDefault().getVersion(3));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_DSN版本："+PosAccessoryManager.getDefault().getVersion(7));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_DSN version："+PosAccessoryManager.getDefault().getVersion(7));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_DSN2版本："+PosAccessoryManager.getDefault().getVersion(8));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_DSN2 version："+PosAccessoryManager.getDefault().getVersion(8));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_HW版本："+PosAccessoryManager.getDefault().getVersion(4));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_HW version："+PosAccessoryManager.getDefault().getVersion(4));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_KERNEL版本："+PosAccessoryManager.getDefault().getVersion(9));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_KERNEL version："+PosAccessoryManager.getDefault().getVersion(9));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_MP版本："+PosAccessoryManager.getDefault().getVersion(2));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_MP version："+PosAccessoryManager.getDefault().getVersion(2));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_PSN版本："+PosAccessoryManager.getDefault().getVersion(6));
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_PSN version："+PosAccessoryManager.getDefault().getVersion(6));
            SDK_VERSION = PosAccessoryManager.getDefault().getVersion(5);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_SDK版本："+ SDK_VERSION);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"VERSION_TYPE_SDK version："+ SDK_VERSION);
            com.tormerix.utils.GlobalTransData.getInstance().apVersion = PosAccessoryManager.getDefault().getVersion(3) + PosAccessoryManager.getDefault().getVersion(5);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"SDK版本：2.0.37.20200529");
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"SDK version：2.0.37.20200529");
        } catch (Exception e) {
        }
        com.tormerix.utils.GlobalTransData.getInstance().sdkVersion = "2.0.37.20200529";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            com.tormerix.utils.GlobalTransData.getInstance().appVersion = pi.versionName;
            com.tormerix.utils.GlobalTransData.getInstance().appName = pi.applicationInfo.loadLabel(pm).toString();
            com.tormerix.utils.GlobalTransData.getInstance().appPackageName = pi.packageName;
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App版本："+ com.tormerix.utils.GlobalTransData.getInstance().appVersion);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App version："+ com.tormerix.utils.GlobalTransData.getInstance().appVersion);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App名称："+ com.tormerix.utils.GlobalTransData.getInstance().appName);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App name："+ com.tormerix.utils.GlobalTransData.getInstance().appName);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App包名："+ com.tormerix.utils.GlobalTransData.getInstance().appPackageName);
            LogUtil.si(getClass(),LogUtil.LOG_INIT,"App package name："+ com.tormerix.utils.GlobalTransData.getInstance().appPackageName);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Property.init is not called on this path, so getPboc and getPinpad see whatever state
        // Property holds from elsewhere.
        com.tormerix.verify.DataVerify.getInstance().init();
        com.tormerix.print.DataCollecter.init();
        GlobalTransData.getInstance().init(appContext);

        // Binders left out here are still reachable: once bInitDevice is true, their getters build
        // them lazily on first request.
        if(beep == null){
            beep = new BeeperBinder(appContext);
        }
        if(deviceinfo == null){
            deviceinfo = new DeviceInfoBinder(appContext);
        }

        if(led == null){
            led = new LEDBinder(appContext);
        }
        if(scan == null){
            scan = new ScanBinder(appContext);
        }
        if(gps == null){
            try {
                gps = new GPSBinder(appContext);
            }catch (Exception ex){
                ex.printStackTrace();
                LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,ex.getMessage());
            }
        }
        if (serialPort == null) {
            serialPort = new SerialPortBinder(appContext);
        }

        // From here on every binder getter succeeds, including those for binders this method did
        // not create.
        bInitDevice = true;

        LogUtil.closeLog();
    }

    /**
     * Gate checked by every binder getter and by releasePrinter; set to true by init, initForNoSP
     * and forceinit, and never set back to false.
     */
    private boolean bInitDevice = false;
    /**
     * Accepts only 0 or 1 through setVerifyFlag and starts at 0.
     */
    private int VerifyFlag = 0;

    /**
     * Returns the shared beeper binder, building it from the stored context if it is still null;
     * throws AidlServiceException before initialization.
     */
    @JavascriptInterface
    public BeeperBinder getBeeper() {
        if(ifVersionPerfect()){
            // The flag is checked before the null test, so calling this before any init method
            // throws even if a binder instance could be built.
            if(bInitDevice) {
                if (beep != null) {
                    return beep;
                } else {
                    beep = new BeeperBinder(appContext);
                    return beep;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"getBeeper 版本异常");
            LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"getBeeper version is abnormal");
            throw new AidlServiceException("service version is abnormal，Please confirm the system version!");
        }
    }

    /**
     * Shared beeper binder, reused across calls until forceinit replaces it.
     */
    private BeeperBinder beep = null;

    /**
     * Returns the shared device info binder, which synchSpTime also uses; built lazily after
     * initialization when still null.
     */
    @JavascriptInterface
    public DeviceInfoBinder getDeviceinfo() {
        if(ifVersionPerfect()){
            if(bInitDevice) {
                if (deviceinfo != null) {
                    return deviceinfo;
                } else {
                    deviceinfo = new DeviceInfoBinder(appContext);
                    return deviceinfo;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getDeviceinfo 版本异常");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getDeviceinfo version is abnormal");
            throw new AidlServiceException("service version is abnormal，Please confirm the system version!");
        }
    }

    private DeviceInfoBinder deviceinfo = null;

    /**
     * Returns the shared LED binder, built lazily from the stored context when init did not create
     * it.
     */
    @JavascriptInterface
    public LEDBinder getLed() {
        if(ifVersionPerfect()){
            if(bInitDevice) {
                if (led != null) {
                    return led;
                } else {
                    led = new LEDBinder(appContext);
                    return led;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getLed 版本异常");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getLed version is abnormal");
            throw new AidlServiceException("service version is abnormal，Please confirm the system version!");
        }
    }

    private LEDBinder led = null;

    /**
     * Returns the shared PBOC binder, but only on devices where Property reports a PCI build.
     */
    @JavascriptInterface
    public PBOCBinder getPboc() {
        if(ifVersionPerfect()){
            if(bInitDevice) {
                // This check runs before the cached instance is returned, so a PBOC binder already
                // built by init or forceinit is still refused when nopci is set.
                if (Property.getInstance().nopci) {
                    throw new AidlServiceException("this is no pci device,can not use this function!");
                }
                if (pboc != null) {
                    return pboc;
                } else {
                    pboc = new PBOCBinder(appContext);
                    return pboc;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getPboc 版本异常");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getPboc version is abnormal");
            throw new AidlServiceException("service version is abnormal，please confirm the system version!");
        }
    }

    private PBOCBinder pboc = null;

    /**
     * Returns the shared PIN pad binder under the same PCI rule as getPboc; initForNoSP leaves it
     * null, so the first call after that path builds it here.
     */
    @JavascriptInterface
    public PinpadBinder getPinpad() {
        if(ifVersionPerfect()){
            if(bInitDevice) {
                if (Property.getInstance().nopci) {
                    throw new AidlServiceException("this is no pci device,can not use this function!");
                }
                if (pinpad != null) {
                    return pinpad;
                } else {
                    pinpad = new PinpadBinder(appContext);
                    return pinpad;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getPinpad 版本异常");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getPinpad version is abnormal");
            throw new AidlServiceException("service version is abnormal，please confirm the system version!");
        }
    }

    private PinpadBinder pinpad = null;

    /**
     * Returns the shared printer binder; after releasePrinter the next call here builds a fresh
     * one.
     */
    @JavascriptInterface
    public PrinterBinder getPrinter() {
        if(ifVersionPerfect()) {
            if(bInitDevice) {
                if (printer != null) {
                    return printer;
                } else {
                    printer = new PrinterBinder(appContext);
                    return printer;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getPrinter 版本异常");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getPrinter version is abnormal");
            throw new AidlServiceException("service version is abnormal，please confirm the system version!");
        }
    }

    private PrinterBinder printer = null;

    /**
     * Releases the printer binder and clears the field so the next getPrinter creates a new
     * instance; calling it when no printer exists does nothing, but it still throws before
     * initialization.
     */
    public void releasePrinter(){
        if(ifVersionPerfect()) {
            if(bInitDevice) {
                if (printer != null) {
                    printer.release();
                    // Clearing the field after release ensures a released binder is never handed
                    // out again by getPrinter.
                    printer = null;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getPrinter 版本异常");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getPrinter version is abnormal");
            throw new AidlServiceException("service version is abnormal，please confirm the system version!");
        }
    }

    /**
     * Returns the shared scanner binder, built lazily when still null.
     */
    @JavascriptInterface
    public ScanBinder getScan() {
        if(ifVersionPerfect()) {
            if(bInitDevice) {
                if (scan != null) {
                    return scan;
                } else {
                    scan = new ScanBinder(appContext);
                    return scan;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getScan 版本异常");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getScan version is abnormal");
            throw new AidlServiceException("service version is abnormal，please confirm the system version!");
        }
    }

    private ScanBinder scan = null;

    /**
     * Returns the shared GPS binder; unlike init and forceinit, the lazy creation here is not
     * wrapped, so a constructor exception reaches the caller and gps stays null for the next
     * attempt.
     */
    @JavascriptInterface
    public GPSBinder getGPS() {
        if(ifVersionPerfect()) {
            if(bInitDevice) {
                if (gps != null) {
                    return gps;
                } else {
                    gps = new GPSBinder(appContext);
                    return gps;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getGPS 版本异常");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getGPS version is abnormal");
            throw new AidlServiceException("service version is abnormal，please confirm the system version!");
        }
    }
    private GPSBinder gps = null;

    public BatteryBind getBattery(){
        LogUtil.si(ServiceManager.class,"getBattery");
        if(ifVersionPerfect()){
            if(bInitDevice) {
                if (battery != null) {
                    return battery;
                } else {
                    battery = new BatteryBind(appContext);
                    return battery;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getBattery 版本异常");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getBattery version is abnormal");
            throw new AidlServiceException("service version is abnormal，please confirm the system version!");
        }
    }

    private BatteryBind battery = null;

    /**
     * Returns the shared serial port binder, built lazily when still null.
     */
    @JavascriptInterface
    public SerialPortBinder getSerialPort(){
        if(ifVersionPerfect()){
            if(bInitDevice) {
                if (serialPort != null) {
                    return serialPort;
                } else {
                    serialPort = new SerialPortBinder(appContext);
                    return serialPort;
                }
            }else{
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager未初始化!");
                LogUtil.se(ServiceManager.class,LogUtil.LOG_INIT,"ServiceManager is not initialized!");
                throw new AidlServiceException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!");
            }
        }else{
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getSerialPort 版本异常");
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,"getSerialPort version is abnormal");
            throw new AidlServiceException("service version is abnormal，please confirm the system version!");
        }
    }

    private SerialPortBinder serialPort = null;

    /**
     * Rebuilds the beeper, device info, LED, PIN pad, printer, PBOC, scanner, GPS and serial port
     * binders even if they already exist, marks the manager initialized and then calls onSucc on
     * the caller's thread.
     */
    @JavascriptInterface
    public void forceinit(@NonNull Context context, @NonNull OnInitListener onInitListener){
        this.appContext = context;
        // Earlier binder instances are dropped without being released, and callers that kept
        // references to them keep using the old objects.
        beep = new BeeperBinder(appContext);
        deviceinfo = new DeviceInfoBinder(appContext);
        led = new LEDBinder(appContext);
        pinpad = new PinpadBinder(appContext);
        printer = new PrinterBinder(appContext);
        pboc = new PBOCBinder(appContext);
        scan = new ScanBinder(appContext);
        // A GPS failure is only logged; gps may keep its previous instance or stay null, and
        // onSucc is still called below.
        try {
            gps = new GPSBinder(context);
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.si(ServiceManager.class,LogUtil.LOG_INIT,ex.getMessage());
        }
        serialPort = new SerialPortBinder(appContext);
        // Property, GlobalTransData, logging and the battery binder are not touched here, so they
        // keep whatever state an earlier init left.
        bInitDevice = true;
        onInitListener.onSucc();
    }


    /**
     * Returns 0 until setVerifyFlag stores 1.
     */
    public int getVerifyFlag() {
        return VerifyFlag;
    }

    /**
     * Values other than 0 and 1 are ignored without an error, leaving the current flag unchanged.
     */
    public void setVerifyFlag(int verifyFlag) {
        if(verifyFlag==0||verifyFlag==1)
        {
            VerifyFlag = verifyFlag;
        }
    }

    /**
     * Takes a path string and returns without doing anything; verifyData and verifyPrint below
     * behave the same way.
     */
    public void verifySelf(String pathsSorce){
    }

    public void verifyData(String pathsSorce){
    }

    public void verifyPrint(String pathsSorce){
    }
}
