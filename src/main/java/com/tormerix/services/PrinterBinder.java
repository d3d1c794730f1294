/*
 * Sends print jobs from service callers and WebView JavaScript to a POS printer SDK. It uses one
 * of three typesetting paths chosen by printType: 0 writes lines straight into the device cache, 1
 * lays out through PrintService, and 2 renders a PrinterLayout view to a bitmap and sends it as
 * raw data. The expected call order is cleanCache, then addPrintLine once per line, then
 * beginPrint; print and printNoFeed instead parse a whole JSON job in one call. The open
 * PosPrinter handle, the caller's listener, the batch list, the image index and printType are
 * instance state shared by these steps. Device events come in through printEventListener and go to
 * the caller via printerListener, which restores key-stroke step mode once a job finishes or
 * fails.
 */
package com.tormerix.services;

import static com.tormerix.log.LogUtil.LOG_PRINT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.PrinterInfo;
import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.models.AIDLPrintModel;
import com.tormerix.models.AIDLPrintTaskManager;
import com.tormerix.models.BitmapPrintLine;
import com.tormerix.models.PrintLine;
import com.tormerix.models.TextPrintLine;
import com.tormerix.printService.PrintJsonFactory;
import com.tormerix.printService.PrintParams;
import com.tormerix.printService.PrintService;
import com.tormerix.utils.FileOperate;
import com.tormerix.utils.SaveBitmap;
import com.tormerix.verify.DataVerify;
import com.tormerix.widgets.PrinterLayout;
import com.pos.sdk.printer.PosPrintStateInfo;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinterInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one open PosPrinter handle at a time. The Context given to the constructor is used to
 * register the reconnect receiver and to build PrinterLayout instances whenever one is needed.
 */
public class PrinterBinder extends BaseService {
    private static String TAG = "AIDLPrinterService";
    /**
     * Static, so all instances share it. PrintModel and addPrintLine rebuild it for each image
     * they queue, so the initial value only matters until the first image is added.
     */
    private static String jpg_url = "/sdcard/com.android.cuppos_aidl/sign/sign/sign/sign/jpg.bmp";
    /**
     * Listener of the current caller. print, printNoFeed, beginPrint and refreshCallBack set it,
     * and printerListener reads it afresh on every event, so replacing it redirects the remaining
     * events of a running job.
     */
    private OnPrinterListener printer_callback = null;
    /**
     * Cached description of the selected printer. getPrinterInfoForNow fills it lazily and
     * selectPosPrinter rewrites it in place.
     */
    private PrinterInfo mPrinterInfo = null;
    /**
     * Format, alignment and line-space state for mode 1. setParameters, setLineSpace,
     * setPrintFontForCppTypesetting and addPrintLine change this single object, and it is handed
     * to PrintService with every line, so a setting stays in force until it is changed again.
     */
    private PrintParams printParams = new PrintParams(1,0,10);
    private SaveBitmap bitmapSaver = null;
    /**
     * Position of the next Bitmap to take from the bitmaps array in PrintModel. It advances once
     * per image consumed. It is reset to 0 when a JSON job ends or fails to parse, and by
     * cleanCache in mode 0. In mode 0, addPrintLine only uses it to name the saved file.
     */
    private int index = 0;
    /**
     * Number of extra line feeds added after the three fixed ones at the end of print().
     * printNoFeed does not read it.
     */
    private int feedlineNum = 0;
    /**
     * Root object of the most recently parsed JSON job; only its "spos" array is read.
     */
    private JSONObject Jpaser = null;
    /**
     * Rebuilt from scratch on each print() run, so its value from a previous job is not carried
     * over.
     */
    private String feedline = "";
    /**
     * Open device handle. It stays null when no printer was reported at construction. Most public
     * methods dereference it without a check, so a printer must have been opened before they are
     * called.
     */
    private PosPrinter mPosPrinter = null;
    /**
     * Printer count stored by the constructor and by getPrinterInfo. selectPosPrinter checks its
     * index against this stored value, not against a fresh count, and getPrinterNum does not
     * update it.
     */
    private int printerNum = 0;
    /**
     * Height in pixels of the last layout bitmap sent in mode 2. beginPrint sets it and cleanCache
     * sets it back to 0.
     */
    private int printPixelheight = 0;
    /**
     * Layout that collects mode 2 lines. Several setters recreate it when it is null, so it can be
     * used before or after switching to mode 2.
     */
    private PrinterLayout printerLayout;
    /**
     * Filled by addPrintLine in mode 0 when print optimization is supported. beginPrint hands the
     * whole list to the device in one addBatchDataToCache call, and only cleanCache in mode 0
     * empties it.
     */
    private List<PosPrinter.PrintData> list_printData = new ArrayList<>(); // 批量打印数据

    // 0 cocos排版, 1 SDK排版, 2 PrinterLayout排版
    private int printType = 2;

    /**
     * Internal event sink with the same three events as OnPrinterListener. Job code can report
     * events through it without first checking whether a caller listener is set.
     */
    private interface PrinterListener {
        public void onStart();
        public void onFinish();
        public void onError(int errorCode,String errorMsg);

    }

    /**
     * Error codes passed to OnPrinterListener.onError. printEventListener maps device error kinds
     * onto them, and beginPrint uses the low-battery code for its own battery check.
     */
    public static final int PRINTER_ERROR_NO_PAPER = -40002;
    public static final int PRINTER_ERROR_OVER_HEAT = -40003;
    public static final int PRINTER_ERROR_OTHER = -40005;
    public static final int PRINTER_ERROR_LOW_BATTERY = -40006;
    /**
     * 打印监听
     */
    private PrinterListener printerListener = new PrinterListener() {
        // Each event is forwarded only if printer_callback is non-null at that moment; with no
        // listener set, the event is dropped with nothing but a log line.
        @Override
        public void onStart() {
            if(printer_callback != null){
                if (LOG_PRINT) LogUtil.si(getClass(),"printerListener.onStart");
                printer_callback.onStart();
            }
        }
        // Reached from printEventListener.onInfo once the device reports state 1, before step mode
        // is switched back on.
        @Override
        public void onFinish() {
            if(printer_callback != null){
                if (LOG_PRINT) LogUtil.si(getClass(),"printerListener.onFinish");
                printer_callback.onFinish();
            }
        }
        // Reached from printEventListener.onError, from a JSON parse failure in print and
        // printNoFeed, and from a failed layout render in beginPrint.
        @Override
        public void onError(int errorCode, String errorMsg) {
            if(printer_callback != null){
                if (LOG_PRINT) LogUtil.si(getClass(),"printerListener.onError:" + errorCode + ":" + errorMsg);
                printer_callback.onError(errorCode,errorMsg);
            }
        }
    };

    /**
     * Opens printer 0 if the SDK reports any printer, then registers for the reconnect broadcast.
     * When no printer is found, mPosPrinter stays null and printerNum stays 0.
     */
    public PrinterBinder(@NonNull Context context){
        this.context = context;

        // Field initializers run before this body, so mPosPrinter is still null here and this
        // branch is always entered.
        if(mPosPrinter == null) {
            printerNum = PosPrinter.getNumberOfPrinters();
            if (printerNum > 0) {
                if (LOG_PRINT) {
                    LogUtil.si(PrinterBinder.class,"打印机数量为:"+ printerNum);
                    LogUtil.si(PrinterBinder.class,"The number of printers is:"+ printerNum);
                }

                // The info read here only feeds the log lines; opening the printer below does not
                // depend on it.
                PosPrinterInfo printerInfo = new PosPrinterInfo();
                PosPrinter.getPrinterInfo(0, printerInfo);
                if (printerInfo.mPixelX != 1048575 && LOG_PRINT) {
                    LogUtil.si(PrinterBinder.class,"获取打印机X轴像素点长度为" +
                            printerInfo.mPixelX);
                    LogUtil.si(PrinterBinder.class,"Get the printer X axis pixel point length "
                            +printerInfo.mPixelX);
                }
                // Always opens index 0; a different printer can be chosen later with
                // selectPosPrinter.
                mPosPrinter = PosPrinter.open(0);
            } else {
                if (LOG_PRINT) {
                    LogUtil.se(PrinterBinder.class,"无打印机！请检查设备！");
                    LogUtil.se(PrinterBinder.class,"No printer!Please check the equipment!");
                }
            }
        }
        //底层service异常通知
        IntentFilter filter = new IntentFilter();
        // myReceiver is a field initializer, so it already exists by the time it is registered
        // here.
        filter.addAction("com.pos.action.RECONNECT_POS_SERVICE");
        context.registerReceiver(myReceiver, filter);
        // Created up front so that mode 2, the default, has a layout ready without a null check.
        printerLayout = new PrinterLayout(context);
    }

    /**
     * On a reconnect broadcast, mPosPrinter is replaced by a fresh handle to printer 0, even if
     * selectPosPrinter had picked another index, and mPrinterInfo is left as it was. If no printer
     * is reported, the old handle is kept.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LOG_PRINT) {
                LogUtil.se(getClass(),"底层service出现异常，重新初始化打印机实例");
                LogUtil.se(getClass(),"The underlying service has an exception，reinitializes the printer instance");
            }

            int nPrinterNum = PosPrinter.getNumberOfPrinters();
            if (nPrinterNum > 0) {
                PosPrinterInfo posPrinterInfo = new PosPrinterInfo();
                PosPrinter.getPrinterInfo(0, posPrinterInfo);
                if (posPrinterInfo.mPixelX != 1048575 && LOG_PRINT) {
                    LogUtil.si(getClass(),"获取打印机X轴像素点长度为" +
                            posPrinterInfo.mPixelX);
                    LogUtil.si(getClass(),"Get the printer X axis pixel point length "
                            +posPrinterInfo.mPixelX);
                }
                mPosPrinter = PosPrinter.open(0);
            }
        }
    };

    /**
     * 打印数据初始化函数
     */
    private void PrintModel(@NonNull AIDLPrintModel Model,Bitmap[] bitmaps){

        // Turns one parsed JSON model into device cache entries. Content type 1 is text, 2 is an
        // image taken from bitmaps, and 3 and 4 are bitmap files whose path is the content. Before
        // each add, the device parameters are read, edited and written back, so every entry
        // carries its own font and alignment. An unknown content type adds nothing but the final
        // log.
        PosPrinter.Parameters param=mPosPrinter.getParameters();
        PosPrintStateInfo Info = new PosPrintStateInfo();
        switch (Model.getContentType()){
            case 1:
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------增加文本打印数据------");
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------Add text print data------");
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------设置字体大小:" + Model.getSize());
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------Set font size:" + Model.getSize());
                param.setFontSize(Model.getSize());
                // Pixel height handed to DataVerify for this font size: size 24 gives 24*4/3 = 32,
                // and size 16 gives 21 because of integer division.
                int pixel = Model.getSize()*4/3;
                DataVerify.getInstance().verifyPrint(pixel);
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------增加文本打印数据1------");
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------Add text print data1------");
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "加粗 = " + Model.getBold());
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "bold = " + Model.getBold());
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "斜体 = " + Model.getItalic());
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "italics= " + Model.getItalic());
                // Effect codes: bold 1, italic 2, both 3, neither 0.
                if(Model.getBold() && Model.getItalic()){
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "加粗斜体 ");
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "Bold italic ");
                    param.setFontEffet(3);
                }else if(Model.getBold() && !Model.getItalic()){
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "加粗");
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "bold");
                    param.setFontEffet(1);
                } else if (Model.getItalic() && !Model.getBold()) {
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "斜体");
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "italic");
                    param.setFontEffet(2);
                }else {
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "正常");
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "normal");
                    param.setFontEffet(0);
                }
                // For text, positions 6 and 7 mean center and right; any other value, 5 included,
                // is printed left aligned.
                switch ( Model.getPosition()){
                    case 6:
                        param.setPrintAlign(1);
                        mPosPrinter.setParameters(param);
                        mPosPrinter.addTextToCurCache(Model.getContent());
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "center");
                        break;
                    case 7:
                        param.setPrintAlign(2);
                        mPosPrinter.setParameters(param);
                        mPosPrinter.addTextToCurCache(Model.getContent());
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "right");
                        break;
                    default:
                        param.setPrintAlign(0);
                        mPosPrinter.setParameters(param);
                        mPosPrinter.addTextToCurCache(Model.getContent());
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "left");
                        break;
                }
                break;
            case 2:
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------增加JPG图片数据------");
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------Add JPG image data------");
                // Images are taken in order from bitmaps using the shared index. If the array is
                // null or used up, or holds null at that slot, this model adds nothing and index
                // does not advance.
                if(bitmaps != null && index < bitmaps.length && bitmaps[index]!= null ) {
                    // index is incremented before the file name is built, so the first image of a
                    // job is saved as jpg1.bmp and the second as jpg2.bmp.
                    Bitmap bitmap = bitmaps[index++];
                    bitmap = getFixedBitmap(bitmap);
                    int widthfixed = bitmap.getWidth();
                    // Uses the height after fixing; a fixed image 300 pixels tall passes 400 to
                    // verifyPrint.
                    DataVerify.getInstance().verifyPrint(bitmap.getHeight()*4/3);
                    SaveBitmap saveBitmap = new SaveBitmap();
                    // The image is written out as a bmp file and queued by path, so jpg_url must
                    // be built from the same name as the one saved here.
                    saveBitmap.saveBmp(bitmap, "jpg" + index + ".bmp");
                    jpg_url = "/sdcard/com.android.cuppos_aidl/sign/sign/" +
                            "jpg" + index + ".bmp";
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "路径:" + jpg_url + " 宽度为" +
                            ":" + widthfixed);
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "path:" + jpg_url + " width is:" +
                            widthfixed);
                    // getFixedBitmap normally returns a width that is a multiple of 8; if it does
                    // not, the image is not queued. Positions other than 5, 6 and 7 also queue
                    // nothing, unlike text, which falls back to left.
                    if(widthfixed % 8 == 0){
                        switch (Model.getPosition()){
                            case 5:
                                param.setPrintAlign(0);
                                mPosPrinter.setParameters(param);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                            case 6:
                                param.setPrintAlign(1);
                                mPosPrinter.setParameters(param);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                            case 7:
                                param.setPrintAlign(2);
                                mPosPrinter.setParameters(param);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                        }
                    }
                }
                break;
            case 3:
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------增加一维码图片数据------");
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------Add one-dimensional image data------");
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "路径:" + Model.getContent() + " 宽度为" +
                        ":" +Model.getSize());
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "path:" + Model.getContent() +
                        " width is:" +Model.getSize());
                // For one-dimensional codes the height drives the check and getSize is used as the
                // width: height 60 gives 80.
                pixel = Model.getHeight()*4/3;
                DataVerify.getInstance().verifyPrint(pixel);
                // The content is a file path passed straight to the device. A width that is not
                // divisible by 8, such as 100, skips the entry without an error callback.
                if (Model.getSize() % 8 == 0) {
                    switch (Model.getPosition()){
                        case 5:
                            param.setPrintAlign(0);
                            mPosPrinter.setParameters(param);
                            mPosPrinter.addBmpToCurCache(Model.getContent());
                            break;
                        case 6:
                            param.setPrintAlign(1);
                            mPosPrinter.setParameters(param);
                            mPosPrinter.addBmpToCurCache(Model.getContent());
                            break;
                        case 7:
                            param.setPrintAlign(2);
                            mPosPrinter.setParameters(param);
                            mPosPrinter.addBmpToCurCache(Model.getContent());
                            break;
                    }
                }
                break;
            case 4:
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------增加二维码图片数据------");
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------Add two-dimensional image data------");
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "路径:" + Model.getContent() + " 宽度为" +
                        ":" +Model.getSize());
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "path:" + Model.getContent() +
                        " width is:" +Model.getSize());
                // For two-dimensional codes the size serves as both the height check and the width
                // test: size 240 gives 320 and passes the multiple-of-8 test.
                pixel = Model.getSize()*4/3;
                DataVerify.getInstance().verifyPrint(pixel);
                if (Model.getSize() % 8 == 0) {
                    switch (Model.getPosition()){
                        case 5:
                            param.setPrintAlign(0);
                            mPosPrinter.setParameters(param);
                            mPosPrinter.addBmpToCurCache(Model.getContent());
                            break;
                        case 6:
                            param.setPrintAlign(1);
                            mPosPrinter.setParameters(param);
                            mPosPrinter.addBmpToCurCache(Model.getContent());
                            break;
                        case 7:
                            param.setPrintAlign(2);
                            mPosPrinter.setParameters(param);
                            mPosPrinter.addBmpToCurCache(Model.getContent());
                            break;
                    }
                }
                break;
        }
        LogUtil.si(PrinterBinder.class, LOG_PRINT, "添加数据成功");
        LogUtil.si(PrinterBinder.class, LOG_PRINT, "Add data success");
    }

    /**
     * 修正bitmap，宽度限制为384并调整为8的倍数
     */
    private Bitmap getFixedBitmap(@NonNull Bitmap bitmap){
        // Returns a bitmap whose width is a multiple of 8 and at most 384. Widths above 8 are
        // rounded down, and the height drops by the same amount: 300x200 becomes 296x196, since
        // width % 8 = 4. Widths under 8 are rounded up, and the height grows by the same amount:
        // 5x10 becomes 8x13.
        LogUtil.si(PrinterBinder.class, LOG_PRINT, "getFixedBitmap");
        int width= bitmap.getWidth();
        int height= bitmap.getHeight();
        LogUtil.si(PrinterBinder.class, LOG_PRINT, "原来width = " + width +
                " 原来height = " + height);
        LogUtil.si(PrinterBinder.class, LOG_PRINT, "The original width = " + width +
                " The original height = " + height);
        // The width is capped first, with the height scaled to match, so a 390 wide image lands on
        // 384, which is already a multiple of 8.
        if(width > 384) {
            // Integer math: 390x100 gives 100*384/390 = 98 pixels high. Math.max keeps a very flat
            // image at least 1 pixel tall.
            height = Math.max(1, height * 384 / width);
            width = 384;
        }
        if(width % 8 != 0){
            int fix = width % 8;
            // Here width is known not to be a multiple of 8, so this branch covers 9 and up, and
            // the else branch covers widths 1 to 7.
            if(width > 8) {
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "宽度大于8 缩放fix = " + fix);
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "The width is greater than 8 to scale fix = " + fix);
                width -= fix;
                height -= fix;
            } else {
                LogUtil.se(PrinterBinder.class, LOG_PRINT, "图片宽度小于8，请确认图片是否存在异常");
                LogUtil.se(PrinterBinder.class, LOG_PRINT, "The image width is less than 8，please confirm whether the picture is abnormal");
                int expand = 8 - fix;
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "宽度小于8 扩大fix = " + expand);
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "Width less than 8 expands fix = " + expand);
                width += expand;
                height += expand;
            }
            LogUtil.si(PrinterBinder.class, LOG_PRINT, "width = " + width);
            LogUtil.si(PrinterBinder.class, LOG_PRINT, "height = " + height);
            // A new bitmap is created when the width was off a multiple of 8 or was capped.
            // Otherwise the caller gets the same instance back.
            bitmap = Bitmap.createScaledBitmap(bitmap,width,height,true);
        }
        // Handles the capped case: 384 is already a multiple of 8, so the block above did not
        // rescale, yet the width still differs from the source, so one scaled copy is made here.
        if (width != bitmap.getWidth()) {
            bitmap = Bitmap.createScaledBitmap(bitmap,width,height,true);
        }

        return bitmap;
    }

    /**
     * 设置打印时单步控制
     * @param flag true步骤打印 false 快速打印
     */
    private void setPrintStepEnable(boolean flag){
        // Reads the device parameters, sets step-by-key-stroke to 1 or 0 and writes them back.
        // print and printNoFeed switch it off before a job, and printEventListener switches it on
        // again after a finish or an error.
        PosPrinter.Parameters parameters = mPosPrinter.getParameters();
        if(flag)
            parameters.setPrintStepByKeyStroke(1);
        else
            parameters.setPrintStepByKeyStroke(0);
        mPosPrinter.setParameters(parameters);
    }


    /**
     * 获取当前打印机信息
     * @return PrinterInfo
     */
    public PrinterInfo getPrinterInfoForNow(){
        // Reads printer 0 only on the first call. After that the same object is returned, and
        // selectPosPrinter rewrites it when it switches printers.
        if(mPrinterInfo == null) {
            mPrinterInfo = new PrinterInfo();
            PosPrinterInfo info = new PosPrinterInfo();
            PosPrinter.getPrinterInfo(0,info);
            mPrinterInfo.setType(info.mType);
            mPrinterInfo.setName(info.mName);
            mPrinterInfo.setMac(info.mAddress);
            mPrinterInfo.setId(0);
        }
        return  mPrinterInfo;
    }

	public int getPrinterNum() {
        // Asks the SDK on every call and, unlike getPrinterInfo, leaves printerNum unchanged.
        int numOfPrinter = PosPrinter.getNumberOfPrinters();
        return numOfPrinter;
    }

    /**
     * 获取打印信息
     */
    public List<PrinterInfo> getPrinterInfo(){
        // Returns null, not an empty list, when no printer is reported. Otherwise it returns one
        // entry per printer with the id set to its index, and it refreshes printerNum for
        // selectPosPrinter.
        List<PrinterInfo> printerInfos = new ArrayList<>();
        int nPrinterNum = PosPrinter.getNumberOfPrinters();
        printerNum = nPrinterNum;
        if (nPrinterNum > 0) {
            LogUtil.si(PrinterBinder.class, LOG_PRINT, "getNumberOfPrinters numOfPrinter= " + nPrinterNum);
            for (int i = 0; i < nPrinterNum; i++) {
                PosPrinterInfo printerInfo = new PosPrinterInfo();
                PrinterInfo mPrinterInfo_0 = new PrinterInfo();
                PosPrinter.getPrinterInfo(i, printerInfo);
                LogUtil.si(PrinterBinder.class, LOG_PRINT, "i = " + i + ", info= " + printerInfo.toString());
                mPrinterInfo_0.setType(printerInfo.mType);
                mPrinterInfo_0.setName(printerInfo.mName);
                mPrinterInfo_0.setMac(printerInfo.mAddress);
                mPrinterInfo_0.setId(i);
                printerInfos.add(mPrinterInfo_0);
            }
        } else {
            return null;
        }
        return printerInfos;
    }

    public boolean selectPosPrinter(int index){
        // Compared against printerNum - 1: with 2 printers, index 2 returns false before the
        // current handle is touched.
        if (index > (printerNum - 1)) {
            LogUtil.se(PrinterBinder.class, LOG_PRINT, "选择打印机索引溢出，设备打印机数目为" +  printerNum + "选择索引不能大于"
                    + (printerNum - 1) + "选择索引" + this.index);
            LogUtil.se(PrinterBinder.class, LOG_PRINT, "Select printer index overflow，the number of equipment printers is " +
                    printerNum + "select the index cannot be greater than " + (printerNum - 1) + "choose the index " + this.index);
            return false;
        }

        // The current handle is released before the new one is opened, so mPosPrinter is null
        // between these steps.
        if (mPosPrinter != null) {
            LogUtil.si(PrinterBinder.class, LOG_PRINT, "release PosPrinter!");
            mPosPrinter.release();
            mPosPrinter = null;
        }

        LogUtil.si(PrinterBinder.class, LOG_PRINT, "selectPosPrinter [" + index + "]");
        mPosPrinter = PosPrinter.open(index);
        PosPrinterInfo info = new PosPrinterInfo();
        if (mPrinterInfo == null) {
            mPrinterInfo = new PrinterInfo();
        }
        // On success, mPrinterInfo now describes the chosen index, and getPrinterInfoForNow
        // returns that description.
        if (null != mPosPrinter) {
            PosPrinter.getPrinterInfo(index,info);
            mPrinterInfo.setType(info.mType);
            mPrinterInfo.setName(info.mName);
            mPrinterInfo.setMac(info.mAddress);
            mPrinterInfo.setId(index);
            return true;
        } else {
            // If the chosen printer fails to open, printer 0 is reopened and mPrinterInfo
            // describes it, but the method still returns false because the requested switch did
            // not happen.
            mPosPrinter = PosPrinter.open(0);
            PosPrinter.getPrinterInfo(0,info);
            mPrinterInfo.setType(info.mType);
            mPrinterInfo.setName(info.mName);
            mPrinterInfo.setMac(info.mAddress);
            mPrinterInfo.setId(0);
            return false;
        }
    }

    /**
     * Prints a JSON job whose "spos" array holds one entry per line, followed by three fixed line
     * feeds plus feedlineNum more. In mode 1 the whole job goes to PrintJsonFactory and
     * PrintService instead. The caller's listener receives onStart, onFinish and error events.
     */
    @JavascriptInterface
    @Deprecated
    public void print(@NonNull final String json, final Bitmap[] bitmap,
                      @NonNull final OnPrinterListener listener) {
        // The work runs on a new thread, so the caller returns before parsing starts. A
        // JSONException is logged, queued tasks are dropped, step mode is turned back on and the
        // listener gets an error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Step mode is switched off before anything else, the mode-1 branch included. It
                // comes back on through printEventListener or the parse-error path.
                setPrintStepEnable(false);
                // Stored before parsing so that printerListener can reach the caller for onStart,
                // onFinish or an error.
                printer_callback = listener;
                try {
                    // Mode 1 returns early: printParams formats the job and PrintService prints
                    // it, and none of the state below (task list, index, feedline) is used.
                    if (printType == 1) {
                        PrintJsonFactory printJsonFactory = new PrintJsonFactory(json,bitmap);
                        printJsonFactory.AddToPrintService(printParams);
                        PrintService.getInstance().print(printer_callback);
                        return;
                    }
                    Jpaser = new JSONObject(json);
                    LogUtil.si(getClass(), LOG_PRINT, "-------获取打印单元数据------");
                    LogUtil.si(getClass(), LOG_PRINT, "-------Gets the print cell data------");
                    AIDLPrintModel model;
                    JSONArray posJsonArray = Jpaser.getJSONArray("spos");
                    for (int i = 0; i < posJsonArray.length() ; i++) {
                        LogUtil.si(getClass(), LOG_PRINT, "获取第" + (i + 1) + "JSON数据");
                        LogUtil.si(getClass(), LOG_PRINT, "Get the " + (i + 1) + " JSON data");
                        model = new AIDLPrintModel((JSONObject) posJsonArray.opt(i),i);
                        // Tasks build up in the static AIDLPrintTaskManager, so the whole array is
                        // parsed before anything reaches the device; a JSONException while parsing
                        // leaves the device cache untouched.
                        AIDLPrintTaskManager.addTask(model);
                    }
                    LogUtil.si(getClass(), LOG_PRINT, "-------开始打印数据------");
                    LogUtil.si(getClass(), LOG_PRINT, "-------Start printing data------");
                    //先清理打印队列
                    mPosPrinter.cleanCache();
                    //注册监听
                    mPosPrinter.setOnEventListener(printEventListener);
                    // Models are converted in task order. PrintModel advances index once per
                    // image, so the bitmaps array must follow the order of the image entries in
                    // spos.
                    for (int i = 0; i < AIDLPrintTaskManager.getTaskSize(); i++) {
                        LogUtil.si(getClass(), LOG_PRINT, "组织第" + (i+1) + "条打印数据");
                        LogUtil.si(getClass(), LOG_PRINT, "Organizing the " + (i+1) + " print data");
                        PrintModel(AIDLPrintTaskManager.getTask(i),bitmap);
                    }
                    // The tasks and the image index are reset right after conversion, so the next
                    // job starts from task 0 and bitmaps[0].
                    AIDLPrintTaskManager.clearTask();
                    index = 0;
                    LogUtil.si(getClass(), LOG_PRINT, "-------onStart()------");
                    // onStart is sent before the device begins; onFinish comes later from
                    // printEventListener.
                    printerListener.onStart();
                    LogUtil.si(getClass(), LOG_PRINT, "-------组织feedline------");
                    LogUtil.si(getClass(), LOG_PRINT, "-------Organization feedline------");
                    // With feedlineNum 2 this gives five newlines, which feed the paper after the
                    // content.
                    feedline = "\n\n\n";
                    for (int i = 0; i < feedlineNum; i++) {
                        feedline += "\n";
                    }
                    //组织完成后，添加进打印机
                    mPosPrinter.addTextToCurCache(feedline); // 底部走纸行数
                    LogUtil.si(getClass(), LOG_PRINT, "-------Print()------");
                    // Printing runs on this worker thread, and its progress is reported back
                    // through printEventListener.
                    mPosPrinter.print();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AIDLPrintTaskManager.clearTask();
                    index = 0;
                    setPrintStepEnable(true);
                    printerListener.onError(PRINTER_ERROR_OTHER, "Print data parse error");
                }

            }
        }).start();
    }

    /**
     * 不带走纸 支持多组数据
     */
    @JavascriptInterface
    @Deprecated
    public void printNoFeed(@NonNull final String json, final Bitmap[] bitmap, @NonNull final OnPrinterListener listener) {
        // Follows the same flow as print, including the mode-1 shortcut and the parse-error
        // handling, but adds no trailing line feeds, so feedlineNum has no effect.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setPrintStepEnable(false);
                printer_callback = listener;
                try {
                    if (printType == 1) {
                        PrintJsonFactory printJsonFactory = new PrintJsonFactory(json,bitmap);
                        printJsonFactory.AddToPrintService(printParams);
                        PrintService.getInstance().print(printer_callback);
                        return;
                    }
                    // A new parse replaces the job parsed by any earlier print or printNoFeed
                    // call.
                    Jpaser = new JSONObject(json);
                    LogUtil.si(getClass(), LOG_PRINT, "-------获取打印单元数据------");
                    LogUtil.si(getClass(), LOG_PRINT, "-------Gets the print cell data------");
                    AIDLPrintModel model;
                    JSONArray posJsonArray = Jpaser.getJSONArray("spos");
                    for (int i = 0; i < posJsonArray.length() ; i++) {
                        LogUtil.si(getClass(), LOG_PRINT, "获取第" + (i + 1) + "JSON数据");
                        LogUtil.si(getClass(), LOG_PRINT, "Get the " + (i + 1) + " JSON data");
                        model = new AIDLPrintModel((JSONObject) posJsonArray.opt(i),i);
                        AIDLPrintTaskManager.addTask(model);
                    }
                    LogUtil.si(getClass(), LOG_PRINT, "-------开始打印数据------");
                    LogUtil.si(getClass(), LOG_PRINT, "-------Start printing data------");
                    //先清理打印队列
                    mPosPrinter.cleanCache();
                    //注册监听
                    mPosPrinter.setOnEventListener(printEventListener);
                    for (int i = 0; i < AIDLPrintTaskManager.getTaskSize(); i++) {
                        LogUtil.si(getClass(), LOG_PRINT, "组织第" + (i+1) + "条打印数据");
                        LogUtil.si(getClass(), LOG_PRINT, "Organizing the " + (i+1) + " print data");
                        PrintModel(AIDLPrintTaskManager.getTask(i),bitmap);
                    }
                    AIDLPrintTaskManager.clearTask();
                    index = 0;
                    LogUtil.si(getClass(), LOG_PRINT, "-------onStart()------");
                    printerListener.onStart();
                    LogUtil.si(getClass(), LOG_PRINT, "-------Print()------");
                    mPosPrinter.print();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AIDLPrintTaskManager.clearTask();
                    index = 0;
                    setPrintStepEnable(true);
                    printerListener.onError(PRINTER_ERROR_OTHER, "Print data parse error");
                }

            }
        }).start();
    }


    @JavascriptInterface
    @Deprecated
    public void printBottomFeedLine(int feedlineNum) {
        // Has the same effect as setBottomFeedLine: it stores the count that print() reads on its
        // next run.
        this.feedlineNum = feedlineNum;
    }

    /**
     * 设置底部走纸行数
     * @param feedlineNum 走纸行数
     */
    @JavascriptInterface
    @Deprecated
    public void setBottomFeedLine(int feedlineNum) {
        // A value of zero or less adds no extra lines, because the loop in print runs feedlineNum
        // times; the three fixed feeds are always added.
        this.feedlineNum = feedlineNum;
    }

    /**
     * set结构体中的成员fontsize
     */
    @JavascriptInterface
    @Deprecated
    public void setFontSize(int fontsize){
        // Writes to the device parameters whatever printType is. addPrintLine and PrintModel still
        // set their own size for each text line they add.
        PosPrinter.Parameters parameters = mPosPrinter.getParameters();
        parameters.setFontSize(fontsize);
        mPosPrinter.setParameters(parameters);
    }

    @JavascriptInterface
    public void setPrintFont(String fontName) {
        // Font files are looked up by name under /system/fonts. Mode 0 sets the font on the
        // device, mode 2 sets it on the layout, and mode 1 changes nothing.
        validateInclude(printType, "print typesetting type",0,2);
        if (printType == 0) {
            PosPrinter.Parameters param=mPosPrinter.getParameters();
            param.setFontName("/system/fonts/"+fontName);
            mPosPrinter.setParameters(param);
        } else if (printType == 2) {
            if (printerLayout != null) {
                printerLayout.setFontPath("/system/fonts/"+fontName);
            } else {
                printerLayout = new PrinterLayout(context);
                printerLayout.setFontPath("/system/fonts/"+fontName);
            }
        }
    }

    /**
     * Applies to PrinterLayout whatever printType is, so the font can be set before switching to
     * mode 2.
     */
    public void setPrintFontForLayout(String fontName) {
        if (printerLayout != null) {
            printerLayout.setFontPath("/system/fonts/"+fontName);
        } else {
            printerLayout = new PrinterLayout(context);
            printerLayout.setFontPath("/system/fonts/"+fontName);
        }
    }

    /**
     * 设置字体类型
     */
    @Deprecated
    @JavascriptInterface
    public void setPrintFontForCppTypesetting(int type) {
        // Only mode 1 stores the type in printParams; other modes change nothing beyond what the
        // validate calls do.
        validateEqual(printType, "print typesetting type", 1);
        validateInclude(type,"font type",0,1,2);
        if (printType == 1) {
            printParams.setFontType(type);
        }
    }


    /**
     * 从assets复制字库并设置为打印字体
     * @param fontName 字库文件名称
     */
    @JavascriptInterface
    public void setPrintFontByAsserts(@NonNull String fontName) {
        // The asset is first copied to /sdcard/fonts so the device or the layout can load it by
        // path; the copy is repeated on every call.
        validateInclude(printType, "print typesetting type",0,2);
        if (printType == 0) {
            FileOperate.copyFileToSD(context, fontName, "/sdcard/fonts/", fontName);
            PosPrinter.Parameters param=mPosPrinter.getParameters();
            param.setFontName("/sdcard/fonts/"+fontName);
            mPosPrinter.setParameters(param);
        } else if (printType == 2) {
            FileOperate.copyFileToSD(context, fontName, "/sdcard/fonts/", fontName);
            if (printerLayout == null) {
                printerLayout = new PrinterLayout(context);
            }
            printerLayout.setFontPath("/sdcard/fonts/"+fontName);
        }
    }


    /**
     * 设置打印浓度
     * @param gray 浓度
     */
    @JavascriptInterface
    public void setPrintGray(int gray) {
        // Modes 0 and 2 both print on the device, so the density is set there; mode 1 sets it
        // through PrintService.
        if (printType == 0 || printType == 2) {
            PosPrinter.Parameters param=mPosPrinter.getParameters();
            param.setPrintGray(gray);
            mPosPrinter.setParameters(param);
        } else {
            PrintService.getInstance().setPrintGray(gray);
        }
    }

    /**
     * 设置行距
     */
    @JavascriptInterface
    public void setLineSpace(int linespace) {
        // Line space goes to the device in mode 0, to printParams in mode 1, and to the layout in
        // mode 2. It is not shared between modes, so switching modes needs it set again.
        if (printType == 0) {
            PosPrinter.Parameters param = mPosPrinter.getParameters();
            param.setLineSpace(linespace);
            mPosPrinter.setParameters(param);
        } else if (printType == 1) {
            printParams.setLinespace(linespace);
        } else {
            if (printerLayout != null) {
                printerLayout.setLineSpace(linespace);
            } else {
                printerLayout = new PrinterLayout(context);
                printerLayout.setLineSpace(linespace);
            }
        }
    }


    @JavascriptInterface
    @Deprecated
    public void setParameters(@NonNull PosPrinter.Parameters param){
        // Modes 0 and 2 pass the struct to the device unchanged. Mode 1 folds size and effect into
        // a format code: size 24 or more gives 2, 18 to 23 gives 1, and below 18 gives 0, plus 10
        // when the effect is bold (1 or 3). Size 20 with effect 3 gives 11.
        if (printType == 0 || printType == 2) {
            //  设置结构体
            mPosPrinter.setParameters(param);
        } else {
            if (param.getFontSize() >= 24){
                if (param.getFontEffet() == 3 || param.getFontEffet() == 1) {
                    printParams.setFormat(12);
                } else {
                    printParams.setFormat(2);
                }
            } else if (param.getFontSize() >= 18 ) {
                if (param.getFontEffet() == 3 || param.getFontEffet() == 1) {
                    printParams.setFormat(11);
                } else {
                    printParams.setFormat(1);
                }
            } else {
                if (param.getFontEffet() == 3 || param.getFontEffet() == 1) {
                    printParams.setFormat(10);
                } else {
                    printParams.setFormat(0);
                }
            }
            // Align values outside 0 to 2 keep the previous printParams alignment.
            switch (param.getPrintAlign()) {
                case 0:
                    printParams.setAlign(0);
                    break;
                case 1:
                    printParams.setAlign(1);
                    break;
                case 2:
                    printParams.setAlign(2);
                    break;
            }
            // The line space is copied as is, so it replaces any value set earlier with
            // setLineSpace in mode 1.
            printParams.setLinespace(param.getLineSpace());
        }
    }

    @JavascriptInterface
    @Deprecated
    public PosPrinter.Parameters getParameters(){
        // In mode 1 this starts from the device struct and overwrites size, effect, align and line
        // space from printParams, the reverse of setParameters: format 11 becomes size 18 with
        // effect 1. Formats keep only three sizes and a bold flag, so size 20 italic set through
        // setParameters reads back as size 18, effect 0.
        if (printType == 0 || printType == 2) {
            return mPosPrinter.getParameters();
        } else {
            PosPrinter.Parameters param = mPosPrinter.getParameters();
            switch (printParams.getFormat()) {
                case 0:
                    param.setFontSize(12);
                    param.setFontEffet(0);
                    break;
                case 1:
                    param.setFontSize(18);
                    param.setFontEffet(0);
                    break;
                case 2:
                    param.setFontSize(24);
                    param.setFontEffet(0);
                    break;
                case 10:
                    param.setFontSize(12);
                    param.setFontEffet(1);
                    break;
                case 11:
                    param.setFontSize(18);
                    param.setFontEffet(1);
                    break;
                case 12:
                    param.setFontSize(24);
                    param.setFontEffet(1);
                    break;
                // Unknown format codes read back as size 18, plain.
                default:
                    param.setFontSize(18);
                    param.setFontEffet(0);
                    break;
            }
            switch (printParams.getAlign()) {
                case 0:
                    param.setPrintAlign(0);
                    break;
                case 1:
                    param.setPrintAlign(1);
                    break;
                case 2:
                    param.setPrintAlign(2);
                    break;
                default:
                    param.setPrintAlign(0);
            }
            param.setLineSpace(printParams.getLinespace());
            return param;
        }
    }

    /**
     * 设置打印排版方式
     * 0 传统cocos模式 支持字库切换
     * 1 走cpp bitmap打印（需打印库存在，否则使用2）
     * 2 pos&android 排版模式 支持切换字库
     * @param type 排版方式
     */
    @JavascriptInterface
    public void setPrintTypesettingType(int type){
        // Mode 1 is granted only when the print library is present. Otherwise a request for 1,
        // like any value other than 0 and 1, leaves printType at 2.
        validateInclude(type,"print type",0,1,2);
        if (type == 1 && Property.getInstance().isPrintLibExist()) {
            printType = 1;
        } else if (type == 0) {
            printType = 0;
        } else {
            printType = 2;
        }
    }


    /**
     * 获取当前打印方式
     * @return 0, 1 或 2
     */
    @JavascriptInterface
    public int getPrintTypesettingType(){
        // Reflects any fallback, so it returns 2 after a request for 1 made without the print
        // library.
        return printType;
    }

    @JavascriptInterface
    public void cleanCache(){
        // Should run before the lines of a new job are added. Mode 0 drops the device cache, the
        // batch list and the image index. Mode 2 empties the layout, resets its line and bottom
        // spacing to 0 and drops the device cache. Mode 1 clears only PrintService. list_printData
        // is emptied only in mode 0.
        printPixelheight = 0;
        if (printType == 0) {
            mPosPrinter.cleanCache();
            list_printData.clear();
            index = 0;
        } else if (printType == 2) {
            if (printerLayout != null) {
                printerLayout.removeAllViews();
                printerLayout.setLineSpace(0);
                printerLayout.setBottomSpace(0);
            }
            mPosPrinter.cleanCache();
        } else {
            PrintService.getInstance().cleanCache();
        }

    }

    public void release(){
        // Frees the device handle but keeps the field set; a new handle comes only from
        // selectPosPrinter or the reconnect receiver.
        if (null != mPosPrinter) {
            mPosPrinter.release();
        }
    }

    /**
     * 添加一条打印数据
     */
    @JavascriptInterface
    public void addPrintLine(@NonNull PrintLine model) {
        // Queues one line for the next beginPrint. Type 0 is text and type 1 a bitmap; position 0,
        // 1 or 2 is left, center or right. The model is cast according to its type, so it must be
        // the matching TextPrintLine or BitmapPrintLine.
        validateNull(model, "print model");
        validateInclude(model.getType(), "print type", 0, 1);
        validateInclude(model.getPosition(), "print align", 0, 1, 2);
        if (printType == 0) {
            // Without print optimization, each line goes straight into the device cache with its
            // own parameters. With it, lines collect in list_printData and reach the device in one
            // batch from beginPrint.
            if (!Property.getInstance().ifSupportPrintOptimization()) {
                PosPrinter.Parameters param=mPosPrinter.getParameters();
                switch (model.getType()){
                    case 0:
                        TextPrintLine textModel = (TextPrintLine)model;
                        validateNull(textModel.getContent(),"print text");
                        validateMinNumber(textModel.getSize(),"text size",0);
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------text size >>" + textModel.getSize());
                        param.setFontSize(textModel.getSize());
                        // Text size 18 gives 24 pixels for verifyPrint.
                        int pixel = textModel.getSize()*4/3;
                        DataVerify.getInstance().verifyPrint(pixel);
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "bold = " + textModel.isBold());
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "italics= " + textModel.isItalic());
                        if(textModel.isBold() && textModel.isItalic()){
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "加粗斜体 ");
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "Bold italic ");
                            param.setFontEffet(3);
                        }else if(textModel.isBold() && !textModel.isItalic()){
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "加粗");
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "bold");
                            param.setFontEffet(1);
                        } else if (textModel.isItalic() && !textModel.isBold()) {
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "斜体");
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "italic");
                            param.setFontEffet(2);
                        }else {
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "正常");
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "normal");
                            param.setFontEffet(0);
                        }
                        // Positions outside 0 to 2 fall back to left for text, while an image with
                        // such a position is not queued.
                        switch (model.getPosition()) {
                            case 1:
                                param.setPrintAlign(1);
                                mPosPrinter.setParameters(param);
                                mPosPrinter.addTextToCurCache(textModel.getContent());
                                LogUtil.si(PrinterBinder.class, LOG_PRINT, "center");
                                break;
                            case 2:
                                param.setPrintAlign(2);
                                mPosPrinter.setParameters(param);
                                mPosPrinter.addTextToCurCache(textModel.getContent());
                                LogUtil.si(PrinterBinder.class, LOG_PRINT, "right");
                                break;
                            default:
                                param.setPrintAlign(0);
                                mPosPrinter.setParameters(param);
                                mPosPrinter.addTextToCurCache(textModel.getContent());
                                LogUtil.si(PrinterBinder.class, LOG_PRINT, "left");
                                break;
                        }
                        break;
                    case 1:
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------Add JPG image data------");
                        BitmapPrintLine bitmapModel = (BitmapPrintLine)model;
                        validateNull(bitmapModel.getBitmap(),"print bitmap");
                        Bitmap bitmap = bitmapModel.getBitmap();
                        // The image is made 8-aligned and at most 384 wide before it is saved to a
                        // file and queued by path.
                        bitmap = getFixedBitmap(bitmap);
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());
                        int pixel2 = bitmap.getHeight()*4/3;
                        DataVerify.getInstance().verifyPrint(pixel2);
                        if (bitmapSaver == null) {
                            bitmapSaver = new SaveBitmap();
                        }
                        // The file name uses the shared index, which this method does not advance;
                        // cleanCache in mode 0 resets it to 0.
                        SaveBitmap.saveBmp(bitmap, "jpg" + index + ".bmp");
                        jpg_url = "/sdcard/com.android.cuppos_aidl/sign/sign/" +
                                "jpg" + index + ".bmp";
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "path:" + jpg_url);
                        switch (model.getPosition()){
                            case 0:
                                param.setPrintAlign(0);
                                mPosPrinter.setParameters(param);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                            case 1:
                                param.setPrintAlign(1);
                                mPosPrinter.setParameters(param);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                            case 2:
                                param.setPrintAlign(2);
                                mPosPrinter.setParameters(param);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                        }
                        break;
                }
            } else {
                PosPrinter.Parameters param=mPosPrinter.getParameters();
                switch (model.getType()){
                    case 0:
                        TextPrintLine textModel = (TextPrintLine)model;
                        validateNull(textModel.getContent(),"print text");
                        validateMinNumber(textModel.getSize(),"text size",0);
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------text size >>" + textModel.getSize());
                        param.setFontSize(textModel.getSize());
                        int pixel = textModel.getSize()*4/3;
                        DataVerify.getInstance().verifyPrint(pixel);
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "bold = " + textModel.isBold());
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "italics= " + textModel.isItalic());
                        if(textModel.isBold() && textModel.isItalic()){
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "加粗斜体 ");
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "Bold italic ");
                            param.setFontEffet(3);
                        }else if(textModel.isBold() && !textModel.isItalic()){
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "加粗");
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "bold");
                            param.setFontEffet(1);
                        } else if (textModel.isItalic() && !textModel.isBold()) {
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "斜体");
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "italic");
                            param.setFontEffet(2);
                        }else {
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "正常");
                            LogUtil.si(PrinterBinder.class, LOG_PRINT, "normal");
                            param.setFontEffet(0);
                        }
                        // Each PrintData is built from the current param and the text; nothing
                        // reaches the device until beginPrint sends the batch.
                        switch (model.getPosition()) {
                            case 0:
                                param.setPrintAlign(0);
                                LogUtil.si(PrinterBinder.class, LOG_PRINT, "left");
                                list_printData.add(mPosPrinter.new PrintData(param,true,textModel.getContent()));
                                break;
                            case 1:
                                param.setPrintAlign(1);
                                LogUtil.si(PrinterBinder.class, LOG_PRINT, "center");
                                list_printData.add(mPosPrinter.new PrintData(param,true,textModel.getContent()));
                                break;
                            case 2:
                                param.setPrintAlign(2);
                                LogUtil.si(PrinterBinder.class, LOG_PRINT, "right");
                                list_printData.add(mPosPrinter.new PrintData(param,true,textModel.getContent()));
                                break;
                            default:
                                param.setPrintAlign(0);
                                LogUtil.si(PrinterBinder.class, LOG_PRINT, "left");
                                list_printData.add(mPosPrinter.new PrintData(param,true,textModel.getContent()));
                                break;
                        }
                        break;
                    case 1:
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------Add JPG image data------");
                        BitmapPrintLine bitmapModel = (BitmapPrintLine)model;
                        validateNull(bitmapModel.getBitmap(),"print bitmap");
                        Bitmap bitmap = bitmapModel.getBitmap();
                        bitmap = getFixedBitmap(bitmap);
                        LogUtil.si(PrinterBinder.class, LOG_PRINT, "width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());
                        int pixel2 = bitmap.getHeight()*4/3;
                        DataVerify.getInstance().verifyPrint(pixel2);
                        if (bitmapSaver == null) {
                            bitmapSaver = new SaveBitmap();
                        }
                        switch (model.getPosition()){
                            case 0:
                                param.setPrintAlign(0);
                                // In the batch path the fixed bitmap itself is stored, so no file
                                // is written.
                                list_printData.add(mPosPrinter.new PrintData(param,bitmap));
                                break;
                            case 1:
                                param.setPrintAlign(1);
                                list_printData.add(mPosPrinter.new PrintData(param,bitmap));
                                break;
                            case 2:
                                param.setPrintAlign(2);
                                list_printData.add(mPosPrinter.new PrintData(param,bitmap));
                                break;
                        }
                        break;
                }
            }
        } else if (printType == 1) {	//	SDK排版&打印方式
            switch (model.getType()){
                case 0:
                    TextPrintLine textModel = (TextPrintLine) model;
                    validateNull(textModel.getContent(), "print text");
                    validateMinNumber(textModel.getSize(), "text size", 0);
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------text size >>" + textModel.getSize());
                    int pixel = textModel.getSize() * 4 / 3;
                    DataVerify.getInstance().verifyPrint(pixel);
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "bold = " + textModel.isBold());
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "italics= " + textModel.isItalic());
                    // Mode 1 folds size and bold into one format code and ignores italic: size 16
                    // bold gives 10, size 24 plain gives 2.
                    if (textModel.getSize() >= 24) {
                        if (textModel.isBold())
                            printParams.setFormat(12);
                        else
                            printParams.setFormat(2);
                    } else if (textModel.getSize() >= 18) {
                        if (textModel.isBold())
                            printParams.setFormat(11);
                        else
                            printParams.setFormat(1);
                    } else {
                        if (textModel.isBold())
                            printParams.setFormat(10);
                        else
                            printParams.setFormat(0);
                    }

                    switch (model.getPosition()) {
                        case 0:
                            printParams.setAlign(0);
                            break;
                        case 1:
                            printParams.setAlign(1);
                            break;
                        case 2:
                            printParams.setAlign(2);
                            break;
                    }

                    // printParams is shared, so its format and alignment stay in force for later
                    // lines until changed.
                    PrintService.getInstance().addTextToCurCache(textModel.getContent(), printParams);
                    break;
                case 1:
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------增加JPG图片数据------");
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "-------Add JPG image data------");
                    BitmapPrintLine bitmapModel = (BitmapPrintLine) model;
                    validateNull(bitmapModel.getBitmap(),"print bitmap");
                    Bitmap bitmap = bitmapModel.getBitmap();
                    // fixedBitmap only feeds the height check below. PrintService receives the
                    // original bitmap, whose own height is also passed to verifyPrint.
                    Bitmap fixedBitmap = getFixedBitmap(bitmap);
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "图片宽:" + fixedBitmap.getWidth() + " 图片高:" + fixedBitmap.getHeight());
                    LogUtil.si(PrinterBinder.class, LOG_PRINT, "width:" + fixedBitmap.getWidth() + " height:" + fixedBitmap.getHeight());
                    int pixel2 = fixedBitmap.getHeight() * 4 / 3;
                    DataVerify.getInstance().verifyPrint(pixel2);
                    switch (model.getPosition()) {
                        case 0:
                            printParams.setAlign(0);
                            break;
                        case 1:
                            printParams.setAlign(1);
                            break;
                        case 2:
                            printParams.setAlign(2);
                            break;
                    }
                    int bitmapHeight = bitmap.getHeight();
                    DataVerify.getInstance().verifyPrint(bitmapHeight);
                    PrintService.getInstance().addBmpToCurCache(bitmap, printParams);
                    break;
            }
        } else {
            // Mode 2 passes the models to PrinterLayout unchanged, and nothing reaches the device
            // until beginPrint renders the layout.
            if (printerLayout == null) {
                printerLayout = new PrinterLayout(context);
            }
            switch (model.getType()){
                case 0:
                    TextPrintLine textModel = (TextPrintLine)model;
                    printerLayout.addText(textModel);
                    break;
                case 1:
                    BitmapPrintLine bitmapModel = (BitmapPrintLine)model;
                    printerLayout.addBitmap(bitmapModel);
                    break;
            }
        }
    }

    /**
     * 开始打印
     * @param printer_callback 打印回调监听
     */
    @JavascriptInterface
    public void beginPrint(@NonNull OnPrinterListener printer_callback) {
        // Starts the job queued since the last cleanCache. Mode 0 prints the device cache, plus
        // the batch list when optimization is on. Mode 1 delegates to PrintService. Mode 2 renders
        // the layout to a bitmap and sends it as raw data.
        LogUtil.si(PrinterBinder.class,"printType:" + printType);

        try {
            // The battery is checked only on models whose name contains P8000. Below 15 percent
            // the listener gets the low-battery error and nothing prints. Any exception during the
            // check is logged and printing goes ahead.
            if (Build.MODEL.contains("P8000") && ServiceManager.getInstence().getBattery()!= null) {
                int percent = ServiceManager.getInstence().getBattery().getBatteryLevel();
                LogUtil.si(getClass(),"BatteryInfo:" + ServiceManager.getInstence().getBattery().toString());
                if (percent < 15) {
                    // Called on the argument directly, because this.printer_callback is assigned
                    // only after the check.
                    printer_callback.onError(PRINTER_ERROR_LOW_BATTERY,null);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // From here on, every printerListener event reaches this listener until refreshCallBack or
        // a later job replaces it.
        this.printer_callback = printer_callback;
        if (printType == 0) {
            printerListener.onStart();
            //注册监听
            mPosPrinter.setOnEventListener(printEventListener);
            LogUtil.si(PrinterBinder.class,"list_printData size" + list_printData.size());
            LogUtil.si(PrinterBinder.class,"Property.getInstance().ifSupportPrintOptimization()：" + Property.getInstance().ifSupportPrintOptimization());
            // list_printData is not cleared after it is sent, so with optimization on, cleanCache
            // must run between jobs or the earlier lines are sent again.
            if ((Property.getInstance().ifSupportPrintOptimization()) && (list_printData != null) && (list_printData.size() > 0)) {
                mPosPrinter.addBatchDataToCache(list_printData);
            }
            mPosPrinter.print();
        } else if (printType == 1) {
            PrintService.getInstance().print(printer_callback);
        } else {
            // The render result comes back through the listener. onStart fires only once a
            // non-null bitmap has been turned into bytes, so a failed render produces onError
            // without onStart.
            printerLayout.viewToBitmap(new PrinterLayout.ViewToBitmapListener() {
                @Override
                public void success(Bitmap bitmap) {
                    if (null == bitmap) {
                        failure();
                        return;
                    }
                    // Stored for getPrintPixelHeight: a 600-pixel-tall render makes it return 600
                    // until cleanCache runs.
                    printPixelheight = bitmap.getHeight();
                    LogUtil.se(getClass(),"printPixelheight:" + printPixelheight);
                    byte[] printData = SaveBitmap.bitmapToByteArray(bitmap, false);
                    if (null != printData) {
                        printerListener.onStart();
                        //注册监听
                        mPosPrinter.setOnEventListener(printEventListener);
                        mPosPrinter.addRawDataToCache(printData);
                        mPosPrinter.print();
                    } else {
                        failure();
                    }
                }

                @Override
                public void failure() {
                    printerListener.onError(PRINTER_ERROR_OTHER, "PrinterLayout get bitmap error!");
                }
            });
        }
    }

    @Deprecated
    @JavascriptInterface
    public void printText(@NonNull String text){
        // Goes to the device whatever printType is; no printerListener event is raised here.
        mPosPrinter.printText(text);
    }

    public int getPrintPixelHeight() {
        // Only meaningful in mode 2: it returns -1 in other modes, 0 after cleanCache, and
        // otherwise the height of the last rendered layout.
        if (printType == 2) {
            return printPixelheight;
        }
        return -1;
    }
    /**
     * 设置打印走纸控制
     * @param height 高度
     */
    @JavascriptInterface
    public void PrintStep(int height) {
        // The result of the feed call is dropped; PrintStepI returns it instead.
        mPosPrinter.setPrintCtrlFeed(height);
    }

    /**
     * 设置打印走纸控制，黑标控制请使用 {@link #PrintStepByBlackTag(int, int)}
     * @param offset 偏移量
     * @return 底层返回值
     */
    @Deprecated
    @JavascriptInterface
    public int  PrintStepI(int offset) {
        return mPosPrinter.setPrintCtrlFeed(offset);
    }

    /**
     * 按黑标控制走纸
     * @return 底层返回值
     */
    @Deprecated
    @JavascriptInterface
    public int  PrintStepByBlackTag(int offset, int buflen) {
        // The two- and three-argument forms call the matching setPrintCtrlFeed overloads and
        // return their results unchanged.
        return mPosPrinter.setPrintCtrlFeed(offset,buflen);
    }

    @Deprecated
    @JavascriptInterface
    public int  PrintStepByBlackTagMax(int offset,int buflen, int HeightMax) {
        return mPosPrinter.setPrintCtrlFeed(offset,buflen,HeightMax);
    }

    public Bitmap getPrintBitmap() throws Exception {
        // Mode 2 renders the current layout synchronously, unlike the listener form in beginPrint.
        // It returns null if no layout exists, and other modes throw.
        if (printType == 2) {
            if (printerLayout != null) {
                return printerLayout.viewToBitmap();
            }
        } else {
            throw new Exception("Not PRINTERLAYOUT_TYPESETTING, Do not support get Bitmap");
        }
        return null;
    }

    /**
     * 查询是否有纸
     * @return true 有纸张 false 无纸
     */

    @JavascriptInterface
    public boolean queryIfHavePaper(){
        // Always queries printer 0, whatever selectPosPrinter chose; any positive mHavePaper
        // counts as paper present.
        PosPrinterInfo info = new PosPrinterInfo();
        PosPrinter.getPrinterInfo(0,info);
        return info.mHavePaper > 0;
    }

    @JavascriptInterface
    public void refreshCallBack(OnPrinterListener printer_callback){
        // Replaces the listener for the rest of a running job, since printerListener reads
        // printer_callback on every event; passing null silences further events.
        this.printer_callback = printer_callback;
    }

    /**
     * Registered on the device by print, printNoFeed and beginPrint before printing starts. It
     * turns device events into printerListener calls and restores step mode when a job ends or
     * fails.
     */
    PosPrinter.EventListener printEventListener = new PosPrinter.EventListener() {
        @Override
        public void onInfo(PosPrinter posPrinter, int nWhat, int nExtra) {
            PosPrintStateInfo posPrintStateInfo = new PosPrintStateInfo();
            mPosPrinter.getPrintStateInfo(posPrintStateInfo);
            // nWhat and nExtra are only logged; completion is judged from the state read back from
            // the device, and any state other than 1 produces no callback.
            int status = posPrintStateInfo.mState;
            LogUtil.si(getClass(), LOG_PRINT, "打印onInfo返回 status = " + status +
                    " what = " + nWhat + " extra = " + nExtra);
            LogUtil.si(getClass(), LOG_PRINT, "Print onInfo to return status = " + status +
                    " what = " + nWhat + " extra = " + nExtra);
            // 状态1表示打印结束
            if(status == 1){
                printerListener.onFinish();
                setPrintStepEnable(true);
            }
        }

        @Override
        public void onError(PosPrinter posPrinter, int nWhat, int nExtra) {
            LogUtil.si(getClass(), LOG_PRINT, "打印onError返回 status = " + nWhat +
                    " extra = " + nExtra);
            LogUtil.si(getClass(), LOG_PRINT, "Print onError to return status = " + nWhat + " extra = " + nExtra);
            // Error kinds map to codes: 1 overheat, 2 no paper, 6 and 8 low battery. Kind 4 gives
            // low battery only when nExtra is 8 and no callback otherwise. Any other kind gives
            // PRINTER_ERROR_OTHER.
            switch(nWhat){
                case 1:
                    printerListener.onError(PRINTER_ERROR_OVER_HEAT,"Printer overheat");
                    break;
                case 2:
                    printerListener.onError(PRINTER_ERROR_NO_PAPER,"Printer needs paper");
                    break;
                case 4:
                    if(nExtra == 8){
                        printerListener.onError(PRINTER_ERROR_LOW_BATTERY,"The battery doesn't exist");
                    }
                    break;
                case 6:
                case 8:
                    printerListener.onError(PRINTER_ERROR_LOW_BATTERY,"The battery doesn't exist");
                    break;
                default:
                    printerListener.onError(PRINTER_ERROR_OTHER,"Other errors");
                    break;
            }
            LogUtil.si(getClass(), LOG_PRINT, "finishBroadcast---");
            LogUtil.si(getClass(), LOG_PRINT, "unregister");
            // Step mode comes back after every error, including kind 4 errors that sent no
            // callback.
            setPrintStepEnable(true);
        }

        // Cursor updates are not used.
        @Override
        public void onCursorChanged(PosPrinter posPrinter, int x, int y, int width, int height) {

        }
    } ;


}
