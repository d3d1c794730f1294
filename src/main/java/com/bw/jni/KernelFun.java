/*
 * Bridges a native contactless payment kernel and the app: the kernel calls CallbackProcessKernel
 * with a command byte and ASCII-hex data, and each reply goes back as hex text, mostly BER-TLV
 * items. Card I/O goes to the POS PICC reader and random numbers come from SpFunctions. Outcome
 * reports are parsed from kernel TLVs into an OutputQPBOCResult intent and posted through
 * PbocCallbackHandler with a numeric result code. Static state is shared by all instances:
 * mKernelCommand holds the kernel type and restart flags, two bounded queues carry the app's
 * online answer and second-tap timeout to a waiting callback, and TransRestart lets the app end
 * the online wait. The instance field f55Info is filled by setF55_BILL and read right after by the
 * callers that need field 55.
 */
package com.bw.jni;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.tormerix.define.FieldInfo;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.OutputQPBOCResult;
import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.pboc.PbocCallbackHandler;
import com.tormerix.pboc.QPbocActivity;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.DoCardInfoHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.SpFunctions;
import com.tormerix.utils.StringUtil;
import com.bw.jni.entity.KernelType;
import com.bw.jni.entity.StartKernel;
import com.bw.jni.message.KernelDataRecord;
import com.bw.jni.message.OutcomeParameterSet;
import com.bw.jni.message.UserInterfaceRequestData;
import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;
import com.bw.jni.util.tlv.HexUtil;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PosPiccCardReader;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class KernelFun implements IKernelFun {
    /**
     * Holds the kernel type chosen by the 0xE3 callback and the restart, restart-transaction and
     * detect-run flags that KernelStart, KernelClear, TransmitApduKernel and DisplayTransReport
     * read and write.
     */
    public volatile static KernelCommand mKernelCommand = new KernelCommand();
    private static final String TAG = "KernelFun";

    /**
     * Called by the app with the host's answer. The intent is wrapped in InputPBOCOnlineData and
     * queued for the Rupay wait loop in TransactionAuthRequset, which polls this queue once a
     * second.
     */
    public static void setContactlessOnlineResult(Intent intent) {//接收app上送的联机数据
        InputPBOCOnlineData inputData = new InputPBOCOnlineData(intent);
        // add() throws IllegalStateException once ten online results are waiting unread. A result
        // left over from one transaction is discarded by the next call to TransactionAuthRequset.
        InpHandleQueue.add(inputData);
    }

    /**
     * Capacity 10. Its only consumer is TransactionAuthRequset.
     */
    private static BlockingQueue<InputPBOCOnlineData> InpHandleQueue = new LinkedBlockingQueue<>(10);
    /**
     * Set by stopContactlessTrans on the app side and read once per empty poll by
     * TransactionAuthRequset; volatile so the polling thread sees the write. The loop sets it back
     * to false before waiting and again after acting on it.
     */
    private static volatile boolean TransRestart = false;

    /**
     * Interrupts nothing directly. The Rupay online wait sees the flag after its current
     * one-second poll and answers the kernel with DF0B value 30 35, the same bytes it sends for a
     * non-00 response code.
     */
    public static void stopContactlessTrans() {//停止联机操作
        TransRestart = true;
    }

    /**
     * Carries the second-tap search timeout, as decimal text in seconds, from the app to
     * SecondTapCard. Capacity 10.
     */
    private static BlockingQueue<String> tapCardQueue = new LinkedBlockingQueue<>(10);

    /**
     * add() throws IllegalStateException if ten values are already queued. SecondTapCard takes one
     * value per call.
     */
    public static void setSecondTapCardTimeOut(String value) {//二次寻卡超时
        tapCardQueue.add(value);
    }

    /**
     * Waits up to mTimeout seconds for a contactless card. The reader is closed and then opened
     * before polling. Returns null when there is no reader, open() returns nonzero, or time runs
     * out. On detection it returns the one-byte TLV DF08 = 01 as hex text, which SecondTapCard
     * hands back to the kernel.
     */
    private String detectRFCard(int mTimeout) {
        long oldMillis = System.currentTimeMillis();

        PosCardReaderManager posCardReaderManager = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext);
        PosPiccCardReader piccCardReader = posCardReaderManager.getPiccCardReader();
        if (piccCardReader == null) {
            return null;
        }
        piccCardReader.close();
        LogUtil.si(KernelFun.class, "open() ");
        if (piccCardReader.open() != 0) {
            return null;
        }

        LogUtil.si(KernelFun.class, "detect() ");
        while (true) {
            // 检测超时
            long newMills = System.currentTimeMillis();
            // Elapsed wall-clock time against the limit: with mTimeout 5 the limit is 5000 ms, and
            // at one attempt per 50 ms that allows at most about a hundred detect() calls.
            if (newMills - oldMillis > mTimeout * 1000) {
                LogUtil.si(KernelFun.class, "detect() timeout");
                return null;
            }

            if (piccCardReader.detect() == 0) {
                LogUtil.si(KernelFun.class, "detect() success");
                LogUtil.si(KernelFun.class, "return:");
                return "DF080101";
            }

            // Pauses 50 ms between attempts so the loop does not drive the reader continuously.
            PosUtils.delayms(50);
        }
    }

    /**
     * Handles UI message 4, and messages 26/27 whose outcome Status is 0x30. mData is the raw
     * value of tag 9F71. It is parsed into a fresh KernelDataRecord that also becomes KernelApp's
     * current PICC data. Track 2 (tag 57) supplies PAN, masked PAN, track and expiry, and 5F34 the
     * sequence number. Field 55 is built by setF55_BILL and sent as both the 55 field and IC data.
     * After a beep the result is posted with code 518 for the Rupay kernel or 64257 otherwise.
     * Always returns 0.
     */
    private int OutcomeParameterFun(OutcomeParameterSet cReader, byte[] mData) {
        LogUtil.si(KernelFun.class, "OutcomeParameterFun:" + BCDHelper.bcdToString(mData, 0, mData.length));

        String tr2_ = null;
        KernelDataRecord record = new KernelDataRecord();
        KernelDataRecord piccData = record;
        // Each handler builds a new result intent, so nothing from an earlier outcome carries
        // over.
        OutputQPBOCResult result = new OutputQPBOCResult(new Intent());
        // The second argument is null here; DisplayTransReport passes the whole report in that
        // slot when it parses the same bytes.
        record.setPiccDataRecord(mData, null);
        KernelApp kernelApp = KernelApp.getKernelApp();
        kernelApp.setPiccData(piccData);
        tr2_ = record.getDataTlv("57");
        tr2_ = AppUtil.removeTailF(tr2_);
        LogUtil.si(KernelFun.class, "tr2_ = " + tr2_);
        if (tr2_ != null) {
            String mTrack2 = tr2_;
            // The PAN is the text before the first D separator: in 1234567890123456D2512 the index
            // is 16, so the PAN is 1234567890123456.
            int index = mTrack2.indexOf("D");
            String mCardNo = mTrack2.substring(0, index);
            result.setPAN(mCardNo);
            result.setMaskedPAN(DoCardInfoHelper.formatCardNum(mCardNo, true));
            result.setTrack(mTrack2);
            result.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(mTrack2.getBytes()));
        }
        // Read outside the track 2 check, so the sequence number is set whether or not tag 57 was
        // found.
        String mCardSN = record.getDataTlv("5F34");
        result.setCardSeqNum(mCardSN);
        // Kernel data goes into the result twice: as raw bytes and as the hex TC data string.
        result.setKernelData(mData);
        String tcdata = BCDHelper.bcdToString(mData, 0, mData.length);
        result.setTCData(tcdata);
        LogUtil.si(KernelFun.class, "OutcomeParameterFun>>>>" + cReader.CVM);
        result.setCvmCode(cReader.CVM);
        // setF55_BILL leaves its output in f55Info, which the next lines read. The call must come
        // first, because f55Info is null until setF55_BILL has run once on this instance.
        setF55_BILL(piccData);
        byte[] bill_55 = f55Info.content;
        String billStr = BCDHelper.bcdToString(bill_55, 0, f55Info.contentLen);
        result.set55Field(billStr);
        byte[] ic = f55Info.content;
        String icStr = BCDHelper.bcdToString(ic, 0, f55Info.contentLen);
        result.setICData(icStr);
        //调用蜂鸣
        PosAccessoryManager an = PosAccessoryManager.getDefault();
        an.setBeep(true, Property.BeepFreq, Property.BeepTime);

        // The kernel type was stored by the 0xE3 configuration callback, and here it picks the
        // result code sent to the app.
        if (mKernelCommand.getKernelType().equals(KernelType.RupayKernel)) {
            PbocCallbackHandler.getInstence().notifyResult(8, 518, result.getIntent());
        } else {
            PbocCallbackHandler.getInstence().notifyResult(8, 64257, result.getIntent());
        }

        ContactlessLedDisplay.EventNameCardReadSuccessfully();
        LogUtil.si(KernelFun.class, "Status>>>>" + cReader.Status);
        return 0;
    }

    /**
     * Handles UI message 3, and messages 26/27 whose outcome Status is not 0x30. It extracts the
     * same card data as OutcomeParameterFun but builds no field 55 or TC data. It posts code 513,
     * then beeps and shows the success LED. Always returns 0.
     */
    private int OutcomeParameterFunOffline(OutcomeParameterSet cReader, byte[] mData) {
        LogUtil.si(KernelFun.class, "OutcomeParameterFunOffline:" + BCDHelper.bcdToString(mData, 0, mData.length));

        String tr2_ = null;
        KernelDataRecord record = new KernelDataRecord();
        KernelDataRecord piccData = record;
        OutputQPBOCResult result = new OutputQPBOCResult(new Intent());
        record.setPiccDataRecord(mData, null);
        KernelApp kernelApp = KernelApp.getKernelApp();
        kernelApp.setPiccData(piccData);

        tr2_ = record.getDataTlv("57");
        tr2_ = AppUtil.removeTailF(tr2_);
        LogUtil.si(KernelFun.class, "tr2_ = " + tr2_);
        if (tr2_ != null) {
            String mTrack2 = tr2_;
            int index = mTrack2.indexOf("D");
            String mCardNo = mTrack2.substring(0, index);
            result.setPAN(mCardNo);
            result.setMaskedPAN(DoCardInfoHelper.formatCardNum(mCardNo, true));
            result.setTrack(mTrack2);
            result.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(mTrack2.getBytes()));
        }
        String mCardSN = record.getDataTlv("5F34");
        result.setCardSeqNum(mCardSN);
        LogUtil.si(KernelFun.class, "Card SN:" + result.getCardSN());
        result.setKernelData(mData);

        LogUtil.si(KernelFun.class, "OutcomeParameterFun>>>>" + cReader.CVM);
        result.setCvmCode(cReader.CVM);

        //调用蜂鸣
        PosAccessoryManager an = PosAccessoryManager.getDefault();
        an.setBeep(true, Property.BeepFreq, Property.BeepTime);

        PbocCallbackHandler.getInstence().notifyResult(8, 513, result.getIntent());
        LogUtil.si(KernelFun.class, "Status>>>>" + cReader.Status);

        ContactlessLedDisplay.EventNameCardReadSuccessfully();
        return 0;
    }

    /**
     * Handles UI messages 5, 6 and 7. It extracts the same card data, posts code 514 and shows the
     * processing-error LED, with no beep. Always returns 0.
     */
    private int OutcomeParameterFunDeclined(OutcomeParameterSet cReader, byte[] mData) {

        String tr2_ = null;
        KernelDataRecord record = new KernelDataRecord();
        KernelDataRecord piccData = record;
        OutputQPBOCResult result = new OutputQPBOCResult(new Intent());
        record.setPiccDataRecord(mData, null);
        KernelApp kernelApp = KernelApp.getKernelApp();
        kernelApp.setPiccData(piccData);

        tr2_ = record.getDataTlv("57");
        tr2_ = AppUtil.removeTailF(tr2_);
        LogUtil.si(KernelFun.class, "tr2_ = " + tr2_);
        if (tr2_ != null) {
            String mTrack2 = tr2_;
            int index = mTrack2.indexOf("D");
            String mCardNo = mTrack2.substring(0, index);
            result.setPAN(mCardNo);
            result.setMaskedPAN(DoCardInfoHelper.formatCardNum(mCardNo, true));
            result.setTrack(mTrack2);
            result.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(mTrack2.getBytes()));
        }
        String mCardSN = record.getDataTlv("5F34");
        result.setCardSeqNum(mCardSN);
        result.setKernelData(mData);

        LogUtil.si(KernelFun.class, "OutcomeParameterFun>>>>" + cReader.CVM);
        result.setCvmCode(cReader.CVM);

        PbocCallbackHandler.getInstence().notifyResult(8, 514, result.getIntent());
        LogUtil.si(KernelFun.class, "Status>>>>" + cReader.Status);

        ContactlessLedDisplay.EventNameProcessingError();
        return 0;
    }


    /**
     * Runs the native kernel on the start data and the per-card structure. A return of 108 makes
     * the app show UI message 32 through code 516. If the kernel-restart flag is set
     * (TransmitApduKernel sets it when an APDU exchange fails), the flag is cleared, the thread
     * sleeps 100 ms and restart-transaction is raised for the caller. Detect-run is cleared at the
     * end of every run.
     */
    @Override
    public void KernelStart(byte[] sample_start2, byte[] c_card_rc_start_struct) {
        // Cleared before the run so that a restart-transaction value from an earlier transaction
        // does not carry into this one.
        mKernelCommand.setRestartTransact(false);
        byte[] pkernel = c_card_rc_start_struct;

        // StartKernel receives the start data with its length and the card structure. Its int
        // return is checked only for 108.
        int ret_start = BwKernel.StartKernel(sample_start2.length, sample_start2, pkernel);
        if (ret_start == 108) {
            UserInterfaceRequestData u_req = new UserInterfaceRequestData();
            u_req.MessageIdentifier = 32;

            Intent intent = new Intent();
            intent.putExtra("state", "PBOC");
            intent.putExtra("ui_code", u_req.MessageIdentifier);
            PbocCallbackHandler.getInstence().notifyResult(8, 516, intent);
        }

        if (mKernelCommand.isKernelRestart()) {
            mKernelCommand.setKernelRestart(false);
            UserInterfaceRequestData u_req = new UserInterfaceRequestData();
            u_req.MessageIdentifier = 28;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only this method sets restart-transaction to true; KernelClear and the next
            // KernelStart reset it.
            mKernelCommand.setRestartTransact(true);
        }
        mKernelCommand.setDetectRun(false);
    }

    @Override
    public void KernelClear() {
        mKernelCommand.setDetectRun(false);
        mKernelCommand.setRestartTransact(false);

    }

    @Override
    public void setKernelView(IKernelView mKernelView) {

    }

    @Override
    public void setKernelTrans(StartKernel mStartKernel) {

    }

    public void ShowView(byte value) {//显示
        UserInterfaceRequestData u_req = new UserInterfaceRequestData();
        u_req.MessageIdentifier = value;
    }


    /**
     * Handles the kernel's second-tap request (0xD7). It posts notification 15, then blocks with
     * no upper bound until the app supplies a timeout through setSecondTapCardTimeOut. The seconds
     * value goes to detectRFCard, whose DF08 TLV or null becomes the reply. An interrupt while
     * waiting returns null.
     */
    public String SecondTapCard() {//二次寻卡
        PbocCallbackHandler.getInstence().notifyResult(15);
        try {
            String str_timeout = null;
            do {
                // Each one-second poll that finds the queue empty logs null and loops again.
                str_timeout = tapCardQueue.poll(1, TimeUnit.SECONDS);
                LogUtil.si(getClass(), "str_timeout = " + str_timeout);
            } while (str_timeout == null);
            // Integer.parseInt throws NumberFormatException for text that is not a decimal
            // integer; only InterruptedException is caught here.
            int timeout = Integer.parseInt(str_timeout);
            LogUtil.si(getClass(), "timeout = " + timeout);
            return detectRFCard(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }


    @SuppressLint("UseValueOf")
    @Override
    public String CallbackProcessKernel(int command, byte[] mData, int mData_length) {
        String result = null;
        BerTlvs tlvs;
        BerTlvParser tlvParser = new BerTlvParser();
        BerTlv tlv;
        // byteValue() keeps only the low 8 bits: 214 (0xD6) becomes -42, which is why the case
        // labels are negative, and 0x1D6 would land on the same case.
        switch (new Integer(command).byteValue()) {

            case -42: { //0xD6 交易授权请求 联机处理
                String request = new String(BCDHelper.StrToBCD(new String(mData)));
                LogUtil.si(KernelFun.class, "CMD_TRANSACTION_FINACIAL_REQUEST " + request);
                // For the Rupay kernel this blocks until the app answers or stops the online step;
                // other kernel types get the preset DF0B reply at once.
                result = TransactionAuthRequset(BCDHelper.StrToBCD(new String(mData)));
                break;
            }
            case -31: {
                result = null;
                break;
            }

            // 0xD1: the kernel gives the number of random bytes in tag DF03. The reply is that
            // many bytes as plain hex, with no TLV wrapper.
            case -47: {// 随机数生成，内核框架需要UN
                LogUtil.si(KernelFun.class, new String(mData));
                tlvs = tlvParser.parse(BCDHelper.StrToBCD(new String(mData)));
                result = RequestUnpredicatableNumber(tlvs.find(new BerTag("DF03")).getIntValue());
                break;
            }

            // 0xD2: every request gets the same TLV, DF04 = 82, and mData is not read.
            case -46: { //PIN密码服务子功能
                BerTlvBuilder builder = new BerTlvBuilder();
                builder.addBytes(new BerTag("DF04"), HexUtil.parseHex("82"));
                byte[] ss = builder.buildArray();
                return BCDHelper.bcdToString(ss, 0, ss.length);
            }
            case -45: { //向内核发送EMV命令子功能
                result = null;
                break;
            }

            // 0xD4: the outcome report's TLV bytes go to DisplayTransReport, and the kernel
            // receives null.
            case -44: { //内核向应用发送交易结果数据子功能
                String hexText = new String(mData);
                LogUtil.si(KernelFun.class, "CMD_DISPLAY_TRANS_REPORT: " + hexText);
                DisplayTransReport(BCDHelper.StrToBCD(hexText));
                break;
            }

            case -41: {
                result = SecondTapCard();
                break;
            }
            // 0xD8 passes the DF09 text value to CvmOnlinePin; tag DF09 must be present for
            // getTextValue() to be reached.
            case -40: {//cvm is onlin pin
                tlvs = tlvParser.parse(BCDHelper.StrToBCD(new String(mData)));
                tlv = tlvs.find(new BerTag("DF09"));
                result = CvmOnlinePin(tlv.getTextValue());
                break;
            }

            // 0xE2: tag DF01 carries the command APDU, and TransmitApduKernel builds the reply
            // TLVs.
            case -30: { //数据交换 内核框架使用
                tlvs = tlvParser.parse(BCDHelper.StrToBCD(new String(mData)));
                tlv = tlvs.find(new BerTag("DF01"));
                result = TransmitApduKernel(tlv.getBytesValue());
                break;
            }
            // 0xE3 selects the kernel: DF0F values 1 through 8 map to the kernel types below, and
            // any other value leaves QuicsKernel. The app receives the raw mode in notification 13
            // before the type is stored in mKernelCommand.
            case -29: {//config kernel
                tlvs = tlvParser.parse(BCDHelper.StrToBCD(new String(mData)));
                tlv = tlvs.find(new BerTag("DF0F"));
                int kernelmode = tlv.getIntValue();
                KernelType kernel_type = KernelType.QuicsKernel;
                LogUtil.si(KernelFun.class, LogUtil.LOG_PBOC, "kernelmode" + kernelmode);
                switch (kernelmode) {
                    case 1: {
                        kernel_type = KernelType.QuicsKernel;
                        break;
                    }
                    case 2: {
                        kernel_type = KernelType.QvsdcKernel;
                        break;
                    }
                    case 3: {
                        kernel_type = KernelType.MastrtKernel;
                        break;
                    }
                    case 4: {
                        kernel_type = KernelType.DiscoveKernel;
                        break;
                    }
                    case 5: {
                        kernel_type = KernelType.AmexKernel;
                        break;
                    }
                    case 6: {
                        kernel_type = KernelType.JCBKernel;
                        break;
                    }
                    case 7: {
                        kernel_type = KernelType.MirKernel;
                        break;
                    }
                    case 8: {
                        kernel_type = KernelType.RupayKernel;
                        break;
                    }
                    default:
                        break;
                }
                PbocCallbackHandler.getInstence().notifyResult(13, kernelmode);
                mKernelCommand.setKernelType(kernel_type);
                break;
            }

            default: {
                result = null;
                break;
            }
        }
        return result;
    }

    /**
     * Turns the kernel's outcome report into app notifications. If the kernel-restart flag is set,
     * the report is ignored and the app gets code -4. Otherwise 9F72 gives the outcome parameter
     * set and 9F73 the user-interface request, and the UI message identifier picks a handler.
     * Every branch needs tag 9F71, the card data record; without it the app gets code 516 with an
     * empty intent.
     */
    public void DisplayTransReport(byte[] data) {

        LogUtil.si(KernelFun.class, "DisplayTransReport>>>>1");
        //1.获取result 2. 做展示
        if (mKernelCommand.isKernelRestart()) {//当开启重启功能时,将
            Intent intent = new Intent();
            intent.putExtra("state", "PBOC");
            intent.putExtra("code", -4);
            //发现数据异常
            PbocCallbackHandler.getInstence().notifyResult(0, intent);
            return;
        }

        BerTlvs tlvs;
        BerTlvParser tlvParser = new BerTlvParser();
        // data is already raw bytes, because CallbackProcessKernel converted the ASCII hex, so it
        // is parsed directly.
        tlvs = tlvParser.parse(data);
        OutcomeParameterSet cReader = null;
        UserInterfaceRequestData u_req = null;
        BerTlv bertlv;
        bertlv = tlvs.find(new BerTag("9F72"));
        if (bertlv != null) {
            cReader = new OutcomeParameterSet(bertlv.getBytesValue());
        } else {
            // A missing 9F72 is replaced by an outcome set parsed from eight zero bytes.
            cReader = new OutcomeParameterSet(new byte[8]);
        }

        KernelDataRecord record = new KernelDataRecord();
        record.setOutcomeParamRecord(cReader);

        bertlv = tlvs.find(new BerTag("9F73"));
        if (bertlv != null) {
            u_req = new UserInterfaceRequestData(bertlv.getBytesValue());

            LogUtil.si(KernelFun.class, "mInterfaceRequestData.MessageIdentifier : " + u_req.MessageIdentifier);
            LogUtil.si(KernelFun.class, "mInterfaceRequestData.Status : " + u_req.Status);
        } else {
            LogUtil.si(KernelFun.class, "mInterfaceRequestData -- default");
            // With no 9F73 the request is built from 22 zero bytes and given message 0x1D (29) and
            // status 5. No case label matches 29, so such a report takes the default branch and is
            // reported as an error.
            u_req = new UserInterfaceRequestData(new byte[22]);
            u_req.MessageIdentifier = 0x1D;
            u_req.Status = 0x05;
        }

        switch (u_req.MessageIdentifier) {
            // Message 3 goes to OutcomeParameterFunOffline, result code 513.
            case 3: {
                LogUtil.si(KernelFun.class, "DisplayTransReport>>>>8");
                BerTlv pErrlv = tlvs.find(new BerTag("9F71"));
                if (pErrlv == null) {
                    PbocCallbackHandler.getInstence().notifyResult(8, 516, new Intent());
                    return;
                }
                record.setPiccDataRecord(pErrlv.getBytesValue(), data);

                LogUtil.si(KernelFun.class, "DisplayTransReport>>>>9");
                OutcomeParameterFunOffline(cReader, pErrlv.getBytesValue());
                return;
            }
            // Messages 5, 6 and 7 go to OutcomeParameterFunDeclined (code 514). Here a missing
            // 9F71 also lights the error LED, which cases 3 and 4 do not do.
            case 5:
            case 6:
            case 7: {
                BerTlv pErrlv = tlvs.find(new BerTag("9F71"));
                if (pErrlv == null) {
                    PbocCallbackHandler.getInstence().notifyResult(8, 516, new Intent());
                    ContactlessLedDisplay.EventNameProcessingError();
                    return;
                }
                record.setPiccDataRecord(pErrlv.getBytesValue(), data);

                LogUtil.si(KernelFun.class, "DisplayTransReport>>>>9");
                OutcomeParameterFunDeclined(cReader, pErrlv.getBytesValue());
                return;
            }
            // Message 4 goes to OutcomeParameterFun, which builds field 55 and posts 518 or 64257
            // depending on the kernel type.
            case 4: {

                LogUtil.si(KernelFun.class, "DisplayTransReport>>>>2");
                BerTlv pErrlv = tlvs.find(new BerTag("9F71"));
                if (pErrlv == null) {
                    PbocCallbackHandler.getInstence().notifyResult(8, 516, new Intent());
                    return;
                }
                record.setPiccDataRecord(pErrlv.getBytesValue(), data);

                LogUtil.si(KernelFun.class, "DisplayTransReport>>>>3");
                OutcomeParameterFun(cReader, pErrlv.getBytesValue());
                return;
            }

            case 26:
            case 27: {
                // For messages 26 and 27 the outcome Status decides: 0x30 takes the
                // OutcomeParameterFun path, and any other status takes the
                // OutcomeParameterFunOffline path with code 513.
                if (cReader.Status == 0x30) {//0x30
                    LogUtil.si(KernelFun.class, "DisplayTransReport>>>>4");
                    BerTlv pErrlv = tlvs.find(new BerTag("9F71"));

                    if (pErrlv == null) {
                        PbocCallbackHandler.getInstence().notifyResult(8, 516, new Intent());
                        return;
                    }
                    record.setPiccDataRecord(pErrlv.getBytesValue(), data);
                    LogUtil.si(KernelFun.class, "DisplayTransReport>>>>5");
                    int retValue = OutcomeParameterFun(cReader, pErrlv.getBytesValue());
                    if (retValue == -1) {
                        return;
                    }

                } else {
                    LogUtil.si(KernelFun.class, "DisplayTransReport>>>>6");

                    BerTlv pErrlv = tlvs.find(new BerTag("9F71"));
                    if (pErrlv == null) {
                        PbocCallbackHandler.getInstence().notifyResult(8, 516, new Intent());
                        return;
                    }
                    record.setPiccDataRecord(pErrlv.getBytesValue(), data);

                    LogUtil.si(KernelFun.class, "DisplayTransReport>>>>7");
                    OutcomeParameterFunOffline(cReader, pErrlv.getBytesValue());

                }
                return;
            }
            // Any other message, including the default 29, stores the card data and reports 516
            // with ui_code set to the message identifier.
            default: {
                BerTlv pErrlv = tlvs.find(new BerTag("9F71"));

                KernelDataRecord record_ = new KernelDataRecord();
                // A missing 9F71 is reported with the same code as the other branches.
                if (pErrlv == null) {
                    ContactlessLedDisplay.EventNameProcessingError();
                    PbocCallbackHandler.getInstence().notifyResult(8, 516, new Intent());
                    return;
                }
                record_.setPiccDataRecord(pErrlv.getBytesValue(), null);
                KernelApp kernelApp = KernelApp.getKernelApp();
                // This branch stores the card data in KernelApp itself, because no outcome handler
                // runs here.
                kernelApp.setPiccData(record_);

                Intent intent = new Intent();
                intent.putExtra("state", "PBOC");
                intent.putExtra("ui_code", u_req.MessageIdentifier);
                ContactlessLedDisplay.EventNameProcessingError();
                PbocCallbackHandler.getInstence().notifyResult(8, 516, intent);
            }

        }

    }

    /**
     * Returns number random bytes from SpFunctions as hex text; for number 4 the reply is eight
     * hex digits.
     */
    public String RequestUnpredicatableNumber(int number) {
        SpFunctions functions = new SpFunctions();
        PosByteArray dRandom = functions.getRandom(number);
        String random5 = BCDHelper.bcdToString(dRandom.buffer, 0, dRandom.len);

        return random5;
    }

    /**
     * Reply to the online-PIN callback: a DF0A TLV holding eight zero bytes, as hex text. The
     * value does not depend on the argument, which is written to the log.
     */
    public String CvmOnlinePin(String pin) {
        LogUtil.si(KernelFun.class, "Card" + pin);

        byte data[] = new byte[8];
        BerTlvBuilder builder = new BerTlvBuilder();
        builder.addBytes(new BerTag("DF0A"), data);
        byte[] ss = builder.buildArray();
        return BCDHelper.bcdToString(ss, 0, ss.length);
    }

    /**
     * Sends one APDU to the contactless card and encodes the outcome for the kernel. A thrown
     * exception, or a return of -1 or 62531 (0xF443), sets the kernel-restart flag, which
     * KernelStart and DisplayTransReport act on, and the reply is DF05 = 01 alone. Otherwise DF06
     * carries the response data and DF07 the status word.
     */
    public String TransmitApduKernel(byte[] data) {
        int ret = -1;
        PosByteArray dataBuf = new PosByteArray();
        PosByteArray swBuf = new PosByteArray();
        BerTlvBuilder builder = new BerTlvBuilder();
        try {
            // The reader comes from the same manager that detectRFCard opens; this method does not
            // open it.
            PosCardReaderManager posCardReaderManager = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext);
            PosPiccCardReader piccCardReader = posCardReaderManager.getPiccCardReader();
            ret = piccCardReader.transmitApdu(data, dataBuf, swBuf);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        if (ret == -1 || ret == 62531) {//当通信异常时：
            mKernelCommand.setKernelRestart(true);
            builder.addHex(new BerTag("DF05"), "01");
            byte[] ss = builder.buildArray();
            return BCDHelper.bcdToString(ss, 0, ss.length);
        }
        if (ret >= 0) {
            if (dataBuf.len > 0) {
                builder.addBytes(new BerTag("DF06"), dataBuf.buffer);
            }
        }
        // A status word that does not start with 0x90 or 0x00 gets an extra DF06 of two zero
        // bytes. For example, 6A 82 gives DF07 with the status bytes followed by DF06 0000.
        if (swBuf.len > 0) {
            builder.addBytes(new BerTag("DF07"), swBuf.buffer);
            if (swBuf.buffer[0] == (byte) 0x90 || swBuf.buffer[0] == 0x00) {

            } else {
                builder.addBytes(new BerTag("DF06"), new byte[2]);
            }
        }
        byte[] ss = builder.buildArray();
        return BCDHelper.bcdToString(ss, 0, ss.length);

    }

    public void DisplayUirdMsg(BerTlvs tlvs) {
        BerTlv mTLV;
        UserInterfaceRequestData IRD = null;
        mTLV = tlvs.find(new BerTag("9F73"));
        if (mTLV != null) {
            IRD = new UserInterfaceRequestData(mTLV.getBytesValue());
        }

    }


    /**
     * Handles the online authorisation callback (0xD6). Only the Rupay kernel waits for the host.
     * It parses the raw TLVs, where 9F72 must be present, fills the result as OutcomeParameterFun
     * does including field 55, empties the answer queue, posts notification 7 and then polls once
     * a second. Other kernel types get DF0B 30 30 at once.
     */
    public String TransactionAuthRequset(byte[] data) {

        // Preset reply: tag DF0B, length 02, value 30 30, the same bytes the loop builds for
        // response code 00.
        String kernelRetCode = "DF0B023030";
        if (mKernelCommand.getKernelType().equals(KernelType.RupayKernel)) {

            KernelDataRecord record = new KernelDataRecord();
            KernelDataRecord piccData = record;
            OutputQPBOCResult result = new OutputQPBOCResult(new Intent());

            // data was already turned from ASCII hex into raw bytes by CallbackProcessKernel.
            record.setPiccDataRecord(data, null);

            BerTlvParser tlvParser = new BerTlvParser();
            BerTlvs tlvs = tlvParser.parse(data);
            LogUtil.i(KernelFun.class, "data length:" + data.length);
            LogUtil.i(KernelFun.class, "data:" + BCDHelper.bcdToString(data, 0, data.length));
            OutcomeParameterSet outcomeParameter = new OutcomeParameterSet(tlvs.find(new BerTag("9F72")).getBytesValue());
            LogUtil.si(KernelFun.class, "OutcomeParameterSet:" + outcomeParameter.toString());

            KernelApp kernelApp = KernelApp.getKernelApp();
            kernelApp.setPiccData(piccData);

            String trc = record.getDataTlv("57");
            trc = AppUtil.removeTailF(trc);
            String tr2_Ss = trc;
            LogUtil.si(KernelFun.class, "tr2_ = " + tr2_Ss);
            if (tr2_Ss != null) {
                int index = tr2_Ss.indexOf("D");
                String value = tr2_Ss.substring(0, index);
                result.setPAN(value);
                result.setMaskedPAN(DoCardInfoHelper.formatCardNum(value, true));
                result.setTrack(tr2_Ss);
                result.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(tr2_Ss.getBytes()));
            }
            LogUtil.si(KernelFun.class, "OutcomeParameterFun>>>>" + outcomeParameter.CVM);
            result.setCvmCode(outcomeParameter.CVM);
            String mCardSN = record.getDataTlv("5F34");
            result.setCardSeqNum(mCardSN);
            result.setKernelData(data);

            int bResult = setF55_BILL(piccData);
            String bill_55 = BCDHelper.bcdToString(f55Info.content, 0, f55Info.contentLen);
            result.set55Field(bill_55);
            // The clear comes before notification 7, so the app's answer to this request cannot be
            // cleared along with older entries.
            InpHandleQueue.clear();
            PbocCallbackHandler.getInstence().notifyResult(7, result.getIntent());
            TransRestart = false;
            try {
                do {
                    // Waits at most one second per pass, so both the app's answer and a stop
                    // request are picked up within about a second.
                    InputPBOCOnlineData inData = InpHandleQueue.poll(1, TimeUnit.SECONDS);
                    if (inData != null) {
                        LogUtil.si(getClass(), "Get Rupay contactless Online Data");
                        LogUtil.si(getClass(), "ResponseCode:" + inData.getResponseCode());
                        LogUtil.si(getClass(), "AuthCode:" + inData.getAuthCode());
                        LogUtil.si(getClass(), "ICData:" + inData.getICData());

                        BerTlvBuilder builder = new BerTlvBuilder();
                        // Response code 00 maps to DF0B 3030, and any other code, or none, to DF0B
                        // 3035. Auth code and IC data are hex strings converted to bytes for DF0C
                        // and DF0E, and left out when null.
                        if (inData.getResponseCode() != null) {
                            if (inData.getResponseCode().equals("00")) {
                                builder.addBerTlv(new BerTlv(new BerTag("DF0B"), BCDHelper.StrToBCD("3030")));
                            } else {
                                builder.addBerTlv(new BerTlv(new BerTag("DF0B"), BCDHelper.StrToBCD("3035")));
                            }
                        } else {
                            builder.addBerTlv(new BerTlv(new BerTag("DF0B"), BCDHelper.StrToBCD("3035")));
                        }
                        if (inData.getAuthCode() != null) {
                            builder.addBerTlv(new BerTlv(new BerTag("DF0C"), BCDHelper.StrToBCD(inData.getAuthCode())));
                        }
                        if (inData.getICData() != null) {
                            builder.addBerTlv(new BerTlv(new BerTag("DF0E"), BCDHelper.StrToBCD(inData.getICData())));
                        }
                        byte[] TransactionRet = builder.buildArray();
                        LogUtil.si(getClass(), "TransactionAuthRequset return:" + BCDHelper.bcdToString(TransactionRet, 0, TransactionRet.length));
                        kernelRetCode = BCDHelper.bcdToString(TransactionRet, 0, TransactionRet.length);
                        return kernelRetCode;
                    }

                    // Checked only after an empty poll. Resetting the flag here uses up the stop
                    // request.
                    if (TransRestart) {//停止联机交易
                        TransRestart = false;
                        kernelRetCode = "DF0B023035";
                        return kernelRetCode;
                    }
                } while (true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return kernelRetCode;
    }

    /**
     * Field 55 from the last setF55_BILL call on this instance, null until then.
     * OutcomeParameterFun and TransactionAuthRequset read it right after calling setF55_BILL.
     */
    FieldInfo f55Info = null;

    /**
     * Builds field 55 from the card data record in a fixed tag order: 9F26, 9F10, 9F27, 9F37,
     * 9F36, 95, 9A, 9C, 9F02, 5F2A, 82, 9F1A, 9F03 and 9F33, then a group chosen by
     * GlobalTransData's isbEcBusiness flag. Tags the record lacks are skipped, except 9F03, 9F27
     * when an IAD exists, and the group defaults for 8A and 9F34. The bytes are logged through
     * parseF55 and stored in f55Info, and the return value is always 0.
     */
    public int setF55_BILL(KernelDataRecord record) {

        LogUtil.si(KernelFun.class, "setF55_BILL...");

        // Each of the 27 listed tags reserves 16 bytes for its header and any fixed or default
        // value, plus its own length if present. With only 9F26 (8 bytes) and 9F10 (18 bytes)
        // present the buffer is 27*16+26 = 458 bytes.
        byte[] bill_55 = new byte[field55Capacity(record,
                "9F26", "9F10", "9F27", "9F37", "9F36", "95", "9A", "9C", "9F02", "5F2A", "82", "9F1A",
                "9F03", "9F33", "9F1E", "84", "9F09", "9F41", "9F34", "9F35", "9F74", "9F63", "8A",
                "91", "71", "72", "DF31")];
        int compentLen = 0;
        int bRet = 0;

        byte[] Tag_0x9F26;
        if ((Tag_0x9F26 = record.EmvGetTlvData("9F26")) != null) {
            LogUtil.si(KernelFun.class, "0x9F26[appCryp]:" + BCDHelper.hex2DebugHexString(Tag_0x9F26, Tag_0x9F26.length));
            // TLVAppend returns the offset after what it wrote, so compentLen is both the next
            // write position and, at the end, the length of field 55.
            compentLen = AppUtil.TLVAppend((short) 0x9F26, Tag_0x9F26, 0, bill_55, compentLen, 0x08);
        }
        byte[] TAG_0x9F10;
        if ((TAG_0x9F10 = record.EmvGetTlvData("9F10")) != null) {
            LogUtil.si(KernelFun.class, "0x9F10[IAD]:" + BCDHelper.bcdToString(TAG_0x9F10, 0, TAG_0x9F10.length));
            compentLen = AppUtil.TLVAppend((short) 0x9F10, TAG_0x9F10, 0, bill_55, compentLen, TAG_0x9F10.length);
        }
        //CID
        byte[] TAG_0x9F27 = null;
        if ((TAG_0x9F27 = record.EmvGetTlvData("9F27")) != null) {
            LogUtil.si(KernelFun.class, "1>>>>0x9F27[CID]:" + BCDHelper.bcdToString(TAG_0x9F27, 0, TAG_0x9F27.length));
            compentLen = AppUtil.TLVAppend((short) 0x9F27, TAG_0x9F27, 0, bill_55, compentLen, 0x01);
        } else if (TAG_0x9F10 != null) {//IAD
            //提取CID
            byte CID = TAG_0x9F10[4];
            CID = transCID(CID);
            byte[] temp_cid = new byte[1];
            temp_cid[0] = CID;
            LogUtil.si(KernelFun.class, "2>>>>0x9F27[CID]:" + BCDHelper.bcdToString(temp_cid, 0, temp_cid.length));
            compentLen = AppUtil.TLVAppend((short) 0x9F27, temp_cid, 0, bill_55, compentLen, 0x01);
        }


        byte[] TAG_0x9F37;
        if ((TAG_0x9F37 = record.EmvGetTlvData("9F37")) != null) {
            LogUtil.si(KernelFun.class, "0x9F37[unpredNum]:" + BCDHelper.bcdToString(TAG_0x9F37, 0, TAG_0x9F37.length));
            compentLen = AppUtil.TLVAppend((short) 0x9F37, TAG_0x9F37, 0, bill_55, compentLen, 0x04);
        }

        byte[] TAG_0x9F36;
        if ((TAG_0x9F36 = record.EmvGetTlvData("9F36")) != null) {
            LogUtil.si(KernelFun.class, "0x9F36[ATC]:" + BCDHelper.bcdToString(TAG_0x9F36, 0, TAG_0x9F36.length));
            compentLen = AppUtil.TLVAppend((short) 0x9F36, TAG_0x9F36, 0, bill_55, compentLen, 0x02);
        }


        byte[] TAG_0x95;
        if ((TAG_0x95 = record.EmvGetTlvData("95")) != null) {
            LogUtil.si(KernelFun.class, "0x95[TVR]:" + BCDHelper.bcdToString(TAG_0x95, 0, TAG_0x95.length));
            compentLen = AppUtil.TLVAppend((short) 0x95, TAG_0x95, 0, bill_55, compentLen, 0x05);
        }

        byte[] TAG_0X9A;
        if ((TAG_0X9A = record.EmvGetTlvData("9A")) != null) {
            LogUtil.si(KernelFun.class, "0x9A[transDate]: " + BCDHelper.hex2DebugHexString(TAG_0X9A, TAG_0X9A.length));
            compentLen = AppUtil.TLVAppend((short) 0x9A, TAG_0X9A, 0, bill_55, compentLen, 0x03);
        }

        byte[] TAG_0X9C;
        if ((TAG_0X9C = record.EmvGetTlvData("9C")) != null) {
            LogUtil.si(KernelFun.class, "0x9C[transType]:" + BCDHelper.bcdToString(TAG_0X9C, 0, TAG_0X9C.length));
            compentLen = AppUtil.TLVAppend((short) 0x9C, TAG_0X9C, 0, bill_55, compentLen, 0x01);
        }
        byte[] TAG_0X9F02 = null;
        if ((TAG_0X9F02 = record.EmvGetTlvData("9F02")) != null) {
            LogUtil.si(KernelFun.class, "0x9F02[transAmount]:" + BCDHelper.bcdToString(TAG_0X9F02, 0, TAG_0X9F02.length));
            compentLen = AppUtil.TLVAppend((short) 0x9F02, TAG_0X9F02, 0, bill_55, compentLen, 0x06);
        } else {
            LogUtil.si(KernelFun.class, "0x9F02 is null");
            TAG_0X9F02 = "000000".getBytes();
        }

        byte[] TAG_0X5F2A;
        if ((TAG_0X5F2A = record.EmvGetTlvData("5F2A")) != null) {
            LogUtil.si(KernelFun.class, "0x5F2A[currencyCode]:" + BCDHelper.bcdToString(TAG_0X5F2A, 0, TAG_0X5F2A.length));
            compentLen = AppUtil.TLVAppend((short) 0x5F2A, TAG_0X5F2A, 0, bill_55, compentLen, 0x02);
        }

        byte[] TAG_0X82;
        if ((TAG_0X82 = record.EmvGetTlvData("82")) != null) {
            LogUtil.si(KernelFun.class, "0x82[appInter]:" + BCDHelper.bcdToString(TAG_0X82, 0, TAG_0X82.length));
            compentLen = AppUtil.TLVAppend((short) 0x82, TAG_0X82, 0, bill_55, compentLen, 0x02);
        }

        byte[] TAG_0X9F1A;
        if ((TAG_0X9F1A = record.EmvGetTlvData("9F1A")) != null) {
            LogUtil.si(KernelFun.class, "0x9F1A[terCounCode]:" + BCDHelper.bcdToString(TAG_0X9F1A, 0, TAG_0X9F1A.length));
            compentLen = AppUtil.TLVAppend((short) 0x9F1A, TAG_0X9F1A, 0, bill_55, compentLen, 0x02);
        }

        // 9F03 is always appended; all zeros when the card has none
        byte[] TAG_0X9F03;
        if ((TAG_0X9F03 = record.EmvGetTlvData("9F03")) == null) {
            TAG_0X9F03 = new byte[6];
        }
        LogUtil.si(KernelFun.class, "0x9F03[amountOther]:" + BCDHelper.bcdToString(TAG_0X9F03, 0, TAG_0X9F03.length));
        compentLen = AppUtil.TLVAppend((short) 0x9F03, TAG_0X9F03, 0, bill_55, compentLen, 0x06);

        byte[] TAG_0X9F33;
        if ((TAG_0X9F33 = record.EmvGetTlvData("9F33")) != null) {
            LogUtil.si(KernelFun.class, "0x9F33[terCapab]:" + BCDHelper.bcdToString(TAG_0X9F33, 0, TAG_0X9F33.length));
            compentLen = AppUtil.TLVAppend((short) 0x9F33, TAG_0X9F33, 0, bill_55, compentLen, 0x03);
        }
        // Two tag groups follow: with isbEcBusiness set, 9F1E, 84, 9F09, 9F41, 9F34, 9F35, 9F74,
        // 9F63 and 8A; otherwise 9F34, 9F35, 9F1E, 84, 9F09, 9F41, 91, 71, 72, DF31 and 9F63.
        if (GlobalTransData.getInstance().mCurrTran.isbEcBusiness()) {
            LogUtil.si(KernelFun.class, "获取电子现金快速支付TAG");
            byte[] dataout_ex;
            //获取电子现金快速支付TAG
            LogUtil.si(KernelFun.class, "Get the electronic cash to quickly pay the TAG");
            if ((dataout_ex = record.EmvGetTlvData("9F1E")) != null) {
                LogUtil.si(KernelFun.class, "0x9F1E[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F1E, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }

            if ((dataout_ex = record.EmvGetTlvData("84")) != null) {
                LogUtil.si(KernelFun.class, "0x84[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x84, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
            if ((dataout_ex = record.EmvGetTlvData("9F09")) != null) {
                LogUtil.si(KernelFun.class, "0x9F09[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F09, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
            if ((dataout_ex = record.EmvGetTlvData("9F41")) != null) {
                LogUtil.si(KernelFun.class, "0x9F41[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F41, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
            if ((dataout_ex = record.EmvGetTlvData("9F34")) != null) {
                LogUtil.si(KernelFun.class, "0x9F34[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F34, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }

            if ((dataout_ex = record.EmvGetTlvData("9F35")) != null) {
                LogUtil.si(KernelFun.class, "0x9F35[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F35, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }

            if ((dataout_ex = record.EmvGetTlvData("9F74")) != null) {
                LogUtil.si(KernelFun.class, "0x9F74[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F74, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
            if ((dataout_ex = record.EmvGetTlvData("9F63")) != null) {
                LogUtil.si(KernelFun.class, "0x9F63[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F63, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }


            // In this group 8A is always written; when the record lacks it, the two ASCII bytes of
            // Y1 are written instead.
            if ((dataout_ex = record.EmvGetTlvData("8A")) != null) {
                LogUtil.si(KernelFun.class, "0x8A[authResCode]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x8A, dataout_ex, 0, bill_55, compentLen, 0x02);
            } else {
                String responseCode = "Y1";
                compentLen = AppUtil.TLVAppend((short) 0x8A, responseCode.getBytes(), 0, bill_55, compentLen, 0x02);
            }

        } else {
            byte[] dataout_ex;
            if ((dataout_ex = record.EmvGetTlvData("9F34")) != null) {
                LogUtil.si(KernelFun.class, "0x9F34[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F34, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            } else {
                // Outside the electronic-cash group 9F34 is always written, as three zero bytes
                // when absent.
                byte[] t9F34 = new byte[3];
                compentLen = AppUtil.TLVAppend((short) 0x9F34, t9F34, 0, bill_55, compentLen, t9F34.length);

            }

            if ((dataout_ex = record.EmvGetTlvData("9F35")) != null) {
                LogUtil.si(KernelFun.class, "0x9F35[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F35, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }


            if ((dataout_ex = record.EmvGetTlvData("9F1E")) != null) {
                LogUtil.si(KernelFun.class, "0x9F1E[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F1E, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }

            if ((dataout_ex = record.EmvGetTlvData("84")) != null) {
                LogUtil.si(KernelFun.class, "0x84[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x84, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
            if ((dataout_ex = record.EmvGetTlvData("9F09")) != null) {
                LogUtil.si(KernelFun.class, "0x9F09[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F09, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
            if ((dataout_ex = record.EmvGetTlvData("9F41")) != null) {
                LogUtil.si(KernelFun.class, "0x9F41[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F41, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
            if ((dataout_ex = record.EmvGetTlvData("91")) != null) {
                LogUtil.si(KernelFun.class, "0x91[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x91, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
            if ((dataout_ex = record.EmvGetTlvData("71")) != null) {
                LogUtil.si(KernelFun.class, "0x71[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x71, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
            if ((dataout_ex = record.EmvGetTlvData("72")) != null) {
                LogUtil.si(KernelFun.class, "0x72[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x72, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
            if ((dataout_ex = record.EmvGetTlvData("DF31")) != null) {
                LogUtil.si(KernelFun.class, "0xDF31[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0xDF31, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }

            if ((dataout_ex = record.EmvGetTlvData("9F63")) != null) {
                LogUtil.si(KernelFun.class, "0x9F63[DataOut]:" + BCDHelper.bcdToString(dataout_ex, 0, dataout_ex.length));
                compentLen = AppUtil.TLVAppend((short) 0x9F63, dataout_ex, 0, bill_55, compentLen, dataout_ex.length);
            }
        }
        // Copies only the written prefix, so f55Info.content is exactly compentLen bytes long and
        // contentLen equals that length.
        byte[] TcData = new byte[compentLen];
        System.arraycopy(bill_55, 0, TcData, 0, TcData.length);
        LogUtil.si(KernelFun.class, "Field55: " + BCDHelper.hex2DebugHexString(TcData, TcData.length));

        parseF55(TcData);

        f55Info = new FieldInfo();
        f55Info.isSet = true;
        f55Info.content = TcData;
        f55Info.contentLen = TcData.length;
        return bRet;

    }


    /**
     * Sums, over the given tags, 16 bytes of room plus the value length found in the record. It
     * never returns less than 256.
     */
    private static int field55Capacity(KernelDataRecord record, String... tags) {
        int size = 0;
        for (String tag : tags) {
            byte[] value = record.EmvGetTlvData(tag);
            size += 16 + (value != null ? value.length : 0);
        }
        return Math.max(256, size);
    }

    /**
     * Walks field 55 only to log each element, and returns 0 whatever the content. TLVParse yields
     * tag, value offset and value length at the given position. The loop stops at the first result
     * that is missing, negative, runs past the array or fails to move past count, which also rules
     * out an endless loop. Example: for 9F 36 02 00 05, a result of {0x9F36, 3, 2} logs value 0005
     * and sets count to 5, which ends the walk.
     */
    public int parseF55(byte[] data) {
        LogUtil.si(KernelFun.class, "parseF55 ..");
        LogUtil.si(KernelFun.class, "F55 len = " + data.length);
        int count = 0;
        while (count < data.length) {
            short[] tlv = AppUtil.TLVParse(data, count);
            if (tlv != null && tlv.length == 3 && tlv[1] >= 0 && tlv[2] >= 0
                    && data.length >= tlv[1] + tlv[2] && tlv[1] + tlv[2] > count) {
                byte[] value = new byte[tlv[2]];
                System.arraycopy(data, tlv[1], value, 0, tlv[2]);
                LogUtil.si(QPbocActivity.class, "TLVParse [" + StringUtil.toHexString(AppUtil.shortToByte2(tlv[0]), false) + "]" + "[" + tlv[2] + "][" + StringUtil.toHexString(value) + "]");
                count = tlv[1] + tlv[2];
            } else {
                break;
            }

        }
        return 0;
    }


    /**
     * Maps bits 5 and 4 (mask 0x30) of an IAD byte to a CID: 00 gives 0x00, 01 gives 0x40, 10
     * gives 0x80 and 11 gives 0x20. Example: 0x25 & 0x30 = 0x20, shifted right by 4 gives 2, so
     * the result is 0x80. The two-bit field always hits one of the four cases.
     */
    public byte transCID(byte CID) {
        byte RetCID = 0x00;
        byte CID1 = (byte) ((CID & 0x30) >> 4);
        switch (CID1) {
            case 0x00:
                RetCID = 0x00;
                break;
            case 0x01:
                RetCID = (byte) 0x40;
                break;
            case 0x02:
                RetCID = (byte) 0x80;
                break;
            case 0x03:
                RetCID = (byte) 0x20;
                break;
        }
        return RetCID;
    }

}
