/*
 * Exposes a tty serial device to JavaScript through a WebView bridge. open picks a device path
 * from the Android API level and opens it. init then configures it either as USB or with baud rate
 * and framing, sendData writes to it, and readData polls for a reply until a timeout. All methods
 * share the one TtyDevice held in mTtyDevice, so open must run before init, readData, sendData or
 * close. Failures are reported by throwing after a log line; every boolean method returns only
 * true.
 */
package com.tormerix.services;

import android.content.Context;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.odm.tty.TtyDevice;

import lombok.SneakyThrows;

public class SerialPortBinder extends BaseService {


    /**
     * Device path used by open on API level 22 and above; TTY_DEV is used below 22.
     */
    private static final String TTY_DEV_P2000L = "/dev/ttyGS0";
    private static final String TTY_DEV = "/dev/ttyGS1";
    /**
     * Assigned only by open; the other bridge methods call it directly, so they need open to have
     * run first.
     */
    private TtyDevice mTtyDevice;
    /**
     * Upper bound of a single readData result: one ttyRead fills at most this many bytes, and the
     * copy is trimmed to the count returned.
     */
    private static final int READ_BUF_LENGTH = 1024; //存放返回的串口数据
    public SerialPortBinder(@NonNull Context context) {
        this.context = context;

        LogUtil.si(SerialPortBinder.class,"安卓sdk版本 "+ android.os.Build.VERSION.SDK_INT);
        LogUtil.si(SerialPortBinder.class,"android sdk version "+ android.os.Build.VERSION.SDK_INT);
    }


    /**
     * Adds 20 ms of slack to the limit: with timeout 100 it reports true only once more than 120
     * ms have passed since beginTime. A negative timeout never expires.
     */
    private boolean isTimeout(long beginTime, int timeout) {
        LogUtil.si(SerialPortBinder.class, "isTimeout: beginTime = " + beginTime + " timeout = " + timeout);
        boolean flag = false;
        if (timeout < 0)
            return flag;

        long diif = System.currentTimeMillis() - beginTime;
        long timeoutMillis = timeout + 20;
        if (diif > timeoutMillis)
            flag = true;
        return flag;
    }


    @JavascriptInterface
    @SneakyThrows
    public boolean close() {
        LogUtil.si(SerialPortBinder.class, "close");
        if (mTtyDevice.isOpened()) {
            int ret = mTtyDevice.ttyClose();
            if (ret != 0) {
                LogUtil.si(SerialPortBinder.class, "init error: " + ret);
                throw new Exception("Serial port closure failed");
            }
            return true;
        }
        LogUtil.si(SerialPortBinder.class, "not opened");
        throw new Exception("Unopened serial port");
    }

    @JavascriptInterface
    @SneakyThrows
    public boolean init(int baudrate, byte databit, byte checkbit, byte stopbit, boolean isUsb) {
        LogUtil.si(SerialPortBinder.class, "init");
        // Configuration requires an opened port; the USB branch ignores baudrate and the three
        // framing bytes.
        if (mTtyDevice.isOpened()) {
            if (isUsb) {
                int ret = mTtyDevice.ttyUsbInit(true);
                if (ret != 0) {
                    LogUtil.si(SerialPortBinder.class, "open2 error: " + ret);
                    throw new Exception("ttyUsbInit failed " + ret);
                }
            } else {
                // The argument order differs from this method's own: stopbit is passed before
                // checkbit.
                int ret = mTtyDevice.ttyInit(baudrate, databit, stopbit, checkbit);
                if (ret != 0) {
                    LogUtil.si(SerialPortBinder.class, "init error: " + ret);
                    throw new Exception("ttyInit failed " + ret);
                }
            }
        return true;
        }
        LogUtil.si(SerialPortBinder.class, "init error, not opened");
        throw new Exception("Init failed,Unopened serial port");
    }

    @JavascriptInterface
    @SneakyThrows
    public boolean open() {
        String ttydevName = null;
     // API level below 22 selects TTY_DEV, otherwise TTY_DEV_P2000L; each call builds a new
     // TtyDevice and replaces the field.
     if (android.os.Build.VERSION.SDK_INT<22){
         LogUtil.si(SerialPortBinder.class, TTY_DEV+"串口");
         LogUtil.si(SerialPortBinder.class, TTY_DEV+" port");
         ttydevName = TTY_DEV;
         mTtyDevice = new TtyDevice(ttydevName);
     }else {
         LogUtil.si(SerialPortBinder.class, TTY_DEV_P2000L+"串口");
         LogUtil.si(SerialPortBinder.class, TTY_DEV_P2000L+" port");
         ttydevName = TTY_DEV_P2000L;
         mTtyDevice = new TtyDevice(ttydevName);
     }


        // The flag word is passed through as is; any non-negative return counts as opened, and
        // negative codes are thrown.
        int ret = mTtyDevice.ttyOpen(0x0002 | 0x0400);
        if (ret >= 0) {
            return true;
        }
        LogUtil.si(SerialPortBinder.class, "open1 error: " + ret);
        throw new Exception("ttyOpen failed " + ret);
    }


    @JavascriptInterface
    @SneakyThrows
    public byte[] readData(int timeout) {
        int buf_size = 0;
        LogUtil.si(SerialPortBinder.class, "readData ");
        validateMinNumber(timeout, "timeout", 0);
        if (mTtyDevice.isOpened()) {
            LogUtil.si(SerialPortBinder.class, "timeout:" + timeout);
            long beginTime = System.currentTimeMillis();

            byte[] readBuf = new byte[READ_BUF_LENGTH];

            // Polls without sleeping. The timeout is checked before every read; a result of 0, or
            // a negative other than -1, just repeats the loop, a positive count returns, and -1
            // aborts.
            while (true) {
                if (isTimeout(beginTime, timeout)) {
                    throw new Exception("A serial port timeout");
                }
                buf_size = mTtyDevice.ttyRead(readBuf);
                LogUtil.si(SerialPortBinder.class, "readRet:" + buf_size);
                if (buf_size > 0) {
                    LogUtil.si(SerialPortBinder.class, "read ok:" + buf_size);
                    // Returns only the bytes of this single read, trimmed to buf_size. With 5
                    // bytes read the result has length 5, and any later bytes are left for the
                    // next call.
                    byte[] readRetBuf = new byte[buf_size];
                    System.arraycopy(readBuf, 0, readRetBuf, 0, buf_size);
                    return readRetBuf;
                } else if (buf_size == -1) {
                    throw new Exception("ttyReadBlock error " + buf_size);
                }
            }
        }
        LogUtil.si(SerialPortBinder.class, "readData error, not opened");
        throw new Exception("readData error,Unopened serial port");
    }


    @JavascriptInterface
    @SneakyThrows
    public boolean sendData(byte[] data) {
        LogUtil.si(SerialPortBinder.class, "sendData");
        validateNull(data, "data");
        if (mTtyDevice.isOpened()) {
            if (mTtyDevice.isOpened() && data != null) {
                int ret = mTtyDevice.ttyWrite(data);
                // Only a full write counts: writing 10 bytes with a return of 7 throws, as does
                // any negative return.
                if (ret == data.length) {
                    LogUtil.si(SerialPortBinder.class, "sendData:" + BCDHelper.bcdToString(data, 0, data.length));
                    return true;
                }
                LogUtil.si(SerialPortBinder.class, "sendData error:" + ret);
                throw new Exception("The serial port sends the data exception " + ret);
            }
            LogUtil.si(SerialPortBinder.class, "not opened or data null");
            throw new Exception("The serial port sends the data exception not opened or data null");
        }
        LogUtil.si(SerialPortBinder.class, "readData error, not opened");
        throw new Exception("readData error,Unopened serial port");
    }


}
