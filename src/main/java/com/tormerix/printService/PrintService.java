/*
 * Streams print jobs to a printer accessory through PosAccessoryManager raw commands and reports
 * the outcome to an OnPrinterListener. Text and bitmaps are queued in a PrintPrepareService, each
 * with its own copy of the print parameters. print() runs doWork() and starts a sender thread that
 * pulls row chunks from the PrintStack singleton and transmits each one with a rising sequence
 * number. The sender thread, a timeout watcher thread and the PrintEventListener callback share
 * sentCount, callbackCount, hasError, lastDataQueued and finished to decide when to call onFinish
 * or onError. A tracked job goes cleanCache(), then the add methods, then print(); printText and
 * printBmp send at once instead.
 */
package com.tormerix.printService;

import android.graphics.Bitmap;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.print.DataCollecter;
import com.tormerix.utils.BCDHelper;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.printer.PosPrinterInfo;
import com.pos.sdk.utils.PosByteArray;

public class PrintService {
    public static final int NORMALPRINTER = 0x01;  //普通打印
    public static final int DOCPRINTER = 0x04;

    private static PrintService instance;
    /**
     * Every command goes through this manager, and only while PrintEventListener is registered on
     * it are responses counted as callbacks.
     */
    PosAccessoryManager mPosAccessoryManager = PosAccessoryManager.getDefault();
    private PrintEventListener printEventListener = new PrintEventListener();
    private PosPrinterInfo posPrinterInfo = new PosPrinterInfo();

    /**
     * Building the singleton already talks to the device: default parameters are set and a gray
     * level of 1500 is sent, which also leaves the event listener unregistered until cleanCache or
     * print registers it again.
     */
    private PrintService() {
        service = new PrintPrepareService();
        printParams = new PrintParams(NORMALPRINTER, 0, 10);
        this.setPrintGray(1500);
    }

    /**
     * Created on the first call and reused afterwards, so every caller shares one set of job
     * state.
     */
    public static PrintService getInstance() {
        if (instance == null) {
            instance = new PrintService();
        }
        return instance;
    }

    /**
     * Set by an error event or a failing response; the sender thread checks it before each poll
     * and stops. Only cleanCache clears it.
     */
    boolean hasError = false;
    private PrintPrepareService service = null;
    private PrintParams printParams = null;
    OnPrinterListener listener = null;
    int printIndex = 0;
    /**
     * Set once the sender thread has seen the final status; the response handler finishes only
     * after this, so counts that happen to match mid-job do not end it early.
     */
    boolean lastDataQueued = false;
    /**
     * Each reporting path checks that this is false and then sets it, so responses arriving after
     * a result was given are ignored.
     */
    boolean finished = false;

    /**
     * Chunks transmitted by print(); a job is complete when callbackCount catches up with it.
     * printRowData does not count here.
     */
    int sentCount = 0;
    int callbackCount = 0;
    /**
     * Cuts data into chunks of ONETIME rows of 48 bytes and sends them straight away, numbered
     * from 1. With chunk size C and data of 2C+10 bytes, cnt is 3 and the chunks hold C, C and 10
     * bytes.
     */
    private void printRowData(byte[] data) {
        sequenceNo = 1;
        // always one chunk more than full chunks; the last one may be empty
        int cnt = data.length/(DataCollecter.ONETIME * 48) + 1;
        for (int i = 0; i < cnt; i++) {
            byte[] retData;
            if (i==cnt-1) {
                // The last chunk takes whatever remains after the full ones.
                retData = new byte[data.length - (DataCollecter.ONETIME * 48) * (cnt - 1)];
            }else {
                retData = new byte[DataCollecter.ONETIME * 48];
            }
            System.arraycopy(data, (DataCollecter.ONETIME * 48) * i, retData, 0, retData.length);
            // When the property reports that the serial port number API exists, the command goes
            // to port spNum-1 through transmitRawCmdEx; otherwise the plain transmitRawCmd is
            // used.
            if (Property.getInstance().isGetSpNumApiExist()) {
                mPosAccessoryManager.transmitRawCmdEx(Property.getInstance().spNum-1, false, PrintCmd.getCmd((byte) 0x32, retData, sequenceNo), new PosByteArray());
            }else {
                mPosAccessoryManager.transmitRawCmd(false, PrintCmd.getCmd((byte) 0x32, retData, sequenceNo), new PosByteArray());
            }
            sequenceNo++;
        }
    }

    /**
     * Resets the prepare service, the shared queue and all job flags and counters, then registers
     * the event listener again. Call it before adding content, since counts left from a previous
     * job would otherwise skew completion.
     */
    public void cleanCache() {
        service.clean();
        PrintStack.getInstance().clear();
        this.sentCount = 0;
        this.callbackCount = 0;
        this.hasError = false;
        this.lastDataQueued = false;
        this.finished = false;
        mPosAccessoryManager.registerListener(printEventListener);
    }

    /**
     * The payload is 0x41, 0x02, then gray as a big-endian 16-bit value: 1500 gives 1500/256 = 5
     * and 1500%256 = 220, so bytes 0x05 and 0xDC. Values above 65535 lose their upper bits through
     * the byte casts.
     */
    public void setPrintGray(int gray) {
        byte[] data = new byte[4];
        data[0] = 0x41;		 //灰度
        data[1] = 0x02;		 //级别等级
        data[2] = (byte) (gray / 256);      //数值高位
        data[3] = (byte) (gray % 256);		 //数值低位
        // The listener is unregistered first, so this command's response is not counted as a print
        // callback.
        mPosAccessoryManager.unregisterListener(printEventListener);
        if (Property.getInstance().isGetSpNumApiExist()) {
            mPosAccessoryManager.transmitRawCmdEx(Property.getInstance().spNum-1, true, PrintCmd.getCmdGray((byte) 0x31, data, (byte)0x01), new PosByteArray());
        }else {
            mPosAccessoryManager.transmitRawCmd(true, PrintCmd.getCmdGray((byte) 0x31, data, (byte)0x01), new PosByteArray());
        }
    }

    /**
     * Stored by reference and used by the one-argument add methods; each add clones it, so later
     * changes to the object affect only items added afterwards.
     */
    public void setPrintParams(PrintParams printParamsTemp) {
        this.printParams = printParamsTemp;
    }

    public void addTextToCurCache(String text) {
        // The clone fixes the parameters for this item even if printParams is replaced or changed
        // later.
        service.addText(text, printParams.DeepClone());
    }

    public void addBmpToCurCache(Bitmap bitmap) {
        service.addBitmap(bitmap, printParams.DeepClone());
    }

    public void addTextToCurCache(String text, PrintParams printParams) {
        service.addText(text, printParams.DeepClone());
    }

    public void addBmpToCurCache(Bitmap bitmap, PrintParams printParams) {
        service.addBitmap(bitmap, printParams.DeepClone());
    }

    /**
     * Calls onStart, runs service.doWork(), then starts a sender thread that loops on
     * PrintStack.getPrintData(): status 1 sends a full chunk, status 0 polls again at once, and
     * status 2 handles the final chunk and ends the thread.
     */
    public void print(OnPrinterListener listener) {
        this.listener = listener;
        this.listener.onStart();
        service.doWork();
        mPosAccessoryManager.registerListener(printEventListener);
        // Sequence numbering restarts at 1 for each job.
        sequenceNo = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                printIndex = 0;
                while (true) {
                    if (hasError) {
                        return;
                    }
                    PrintStatusBean printStatusBean = PrintStack.getInstance().getPrintData();
                    LogUtil.si(getClass(), LogUtil.LOG_PRINT, "获取打印队列状态  " + printStatusBean.getStatus());
                    if (printStatusBean.getStatus() == 1) {
                        sentCount++;
                        if (Property.getInstance().isGetSpNumApiExist()) {
                            mPosAccessoryManager.transmitRawCmdEx(Property.getInstance().spNum-1, false, PrintCmd.getCmd((byte) 0x32, printStatusBean.getData(), sequenceNo), new PosByteArray());
                        }else{
                            mPosAccessoryManager.transmitRawCmd(false, PrintCmd.getCmd((byte) 0x32, printStatusBean.getData(), sequenceNo), new PosByteArray());
                        }
                        sequenceNo++;
                    } else if (printStatusBean.getStatus() == 0) {
                        continue;
                    } else if (printStatusBean.getStatus() == 2) {
                        // Any non-null data, including an empty array when the row count was a
                        // multiple of ONETIME, is sent as the last chunk and counted.
                        if (null != printStatusBean.getData()) {
                            sentCount++;
                            lastDataQueued = true;
                            // reports finish once callbacks stop arriving before all were received
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every 500 ms the watcher stops if all responses are in or a
                                    // result was already reported; if no new response arrived
                                    // during the last interval it calls onFinish anyway. For
                                    // example, with sentCount 5 and callbackCount stuck at 4 for
                                    // one interval, the job is reported finished.
                                    int tempCallbackTime = callbackCount;
                                    while (true) {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (callbackCount == sentCount || finished) {
                                            break;
                                        }
                                        if (callbackCount == tempCallbackTime) {
                                            finished = true;
                                            mPosAccessoryManager.getSpVersion();
                                            PrintService.this.listener.onFinish();
                                            break;
                                        }
                                        tempCallbackTime = callbackCount;
                                    }
                                }
                            }).start();
                            if (Property.getInstance().isGetSpNumApiExist()) {
                                mPosAccessoryManager.transmitRawCmdEx(Property.getInstance().spNum-1, false, PrintCmd.getCmd((byte) 0x32, printStatusBean.getData(), sequenceNo), new PosByteArray());
                            }else {
                                mPosAccessoryManager.transmitRawCmd(false, PrintCmd.getCmd((byte) 0x32, printStatusBean.getData(), sequenceNo), new PosByteArray());
                            }
                            sequenceNo++;
                        } else {
                            lastDataQueued = true;
                            if (callbackCount == sentCount && !finished) {
                                finished = true;
                                mPosAccessoryManager.getSpVersion();
                                PrintService.this.listener.onFinish();
                            }
                        }
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Bypasses the queue: the data is built and sent immediately by printRowData, without touching
     * sentCount or lastDataQueued.
     */
    public void printText(String text, PrintParams printParams) {
        printRowData(DataCollecter.getTextPrintData(text, printParams));
    }

    public void printBmp(Bitmap bitmap, PrintParams printParams) {
        printRowData(DataCollecter.getBmpPrintData(bitmap, printParams));
    }

    /**
     * Byte-sized counter shared by print() and printRowData; each sent chunk increments it, and
     * past 127 it wraps to -128 as a Java byte.
     */
    byte sequenceNo = 1;
    /**
     * An inner class, so it reads and updates the service's job fields directly.
     */
    public class PrintEventListener implements PosAccessoryManager.EventListener {
        @Override
        public void onError(PosAccessoryManager manager, int errNo, int flag) {
            LogUtil.si(PrintEventListener.class, LogUtil.LOG_PRINT, "onError " + errNo + " " + flag);
            // Only stops the sender thread; the listener gets no onError from this event.
            hasError = true;
        }

        @Override
        public void onInfo(PosAccessoryManager manager, int errNo, int flag) {
            LogUtil.si(PrintEventListener.class, LogUtil.LOG_PRINT, "onInfo " + errNo + " " + flag);
        }

        @Override
        public void onTransmitRawCmdRet(PosAccessoryManager manager, byte[] cmdResp) {
            LogUtil.si(PrintEventListener.class, LogUtil.LOG_PRINT, "onTransmitRawCmdRet " + BCDHelper.hex2DebugHexString(cmdResp, cmdResp.length));
            if (cmdResp.length > 1) {
                callbackCount++;
                LogUtil.si(PrintEventListener.class, LogUtil.LOG_PRINT, "printTime " + sentCount);
                LogUtil.si(PrintEventListener.class, LogUtil.LOG_PRINT, "callbacktime " + callbackCount);
                // Success ends the job only when this was the last outstanding response and the
                // final chunk has been queued.
                if (cmdResp[5] == 0x00 && cmdResp[6] == 0x00) {
                    if (callbackCount == sentCount && lastDataQueued && !finished) {
                        finished = true;
                        mPosAccessoryManager.getSpVersion();
                        listener.onFinish();
                    }
                } else if (cmdResp[5] == (byte) 0xFD && cmdResp[6] == (byte) 0xA7 && !finished) {
                    LogUtil.si(PrintEventListener.class, LogUtil.LOG_PRINT, "缺纸");
                    LogUtil.si(PrintEventListener.class, LogUtil.LOG_PRINT, "Paper deficiency");
                    hasError = true;
                    finished = true;
                    listener.onError(-40002, "Printer needs paper");
                } else if (cmdResp[5] == (byte) 0xFD && cmdResp[6] == (byte) 0xA6 && !finished) {
                    LogUtil.si(PrintEventListener.class, LogUtil.LOG_PRINT, "过热");
                    LogUtil.si(PrintEventListener.class, LogUtil.LOG_PRINT, "overheating");
                    hasError = true;
                    finished = true;
                    listener.onError(-40003, "The printer is overheating");
                } else {
                    if (!finished) {
                        hasError = true;
                        finished = true;
                        listener.onError(-40005, "Other errors");
                    }
                }
            }
        }
    }
}
