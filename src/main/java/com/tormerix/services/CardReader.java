/*
 * Polls the terminal's magnetic, contact (ICC), contactless (PICC) and M1 readers for a card, then
 * exchanges APDUs or reads data from the reader that found one. Type flags choose the readers.
 * detect or detect_new opens each chosen reader and starts a thread that polls them in the fixed
 * order mag, ICC, PICC, M1. On the first hit it closes the other readers and reports the card
 * through the EventListener with type 4, 1, 2 or 8. The timeout, in seconds, ends polling with
 * onError(null, 1, 1). stopDetect or remove sets ifStop, and the loop exits on its next pass.
 * After detection, EmvGetDataIcc and EmvGetDataPicc send GET DATA commands built from a tag.
 */
package com.tormerix.services;

import androidx.annotation.NonNull;

import com.tormerix.define.ApduResult;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.bw.jni.ContactlessLedDisplay;
import com.pos.sdk.cardreader.PosCardReaderInfo;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PosIccCardReader;
import com.pos.sdk.cardreader.PosMagCardReader;
import com.pos.sdk.cardreader.PosMifareCardReader;
import com.pos.sdk.cardreader.PosPiccCardReader;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.utils.PosByteArray;

/*
检测卡逻辑：磁条卡 接触式芯片卡 非接触式芯片卡 M1卡中的一种或者多种
未设置任何卡类型时，默认检测磁条卡、接触式芯片卡、非接触式芯片卡
*/
public class CardReader {
    /**
     * Chooses the readers to open, poll and close. If all four are false when detection starts,
     * mag, ICC and PICC (not M1) are switched on and stay on for later calls.
     */
    private boolean ifMagCard = false;
    private boolean ifIccCard = false;
    private boolean ifPiccCard = false;
    private boolean ifM1Card = false;
    /**
     * Start time in milliseconds of the current detection, set by detect and detect_new and
     * compared in isTimeout.
     */
    private long beginTime = 0;
    //单位为s
    private int timeout = 60;

    // 磁条卡阅读器
    private PosMagCardReader magCardReader = null;
    // IccCard读卡器，提供操作IccCard的底层API
    private PosIccCardReader iccCardReader = null;
    // 非接触式卡读卡器
    private PosPiccCardReader piccCardReader = null;
    // M1卡读卡器，提供操作M1卡的底层API
    private PosMifareCardReader mifareCardReader = null;
    // 内核事件监听
    private PosEmvCoreManager.EventListener listener = null;
    /**
     * Set by stopDetect and remove and cleared at the start of each detection; the poll loop reads
     * it only after its reader and timeout checks.
     */
    private boolean ifStop = false;


    /**
     * Leaves every type flag false, so the first detection uses the default mag, ICC and PICC set.
     * Readers come from the Context held in GlobalTransData, which must be set before
     * construction.
     */
    public CardReader() {
        ifStop = false;
        magCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getMagCardReader();
        iccCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getIccCardReader();
        piccCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getPiccCardReader();
        mifareCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getMifareCardReader();
    }

    /**
     * Sets the types as given; the timeout stays at its 60-second default.
     */
    public CardReader(boolean ifMagCard, boolean ifIccCard, boolean ifPiccCard, boolean ifM1Card) {
        this.ifMagCard = ifMagCard;
        this.ifIccCard = ifIccCard;
        this.ifPiccCard = ifPiccCard;
        this.ifM1Card = ifM1Card;
        ifStop = false;
        magCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getMagCardReader();
        iccCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getIccCardReader();
        piccCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getPiccCardReader();
        mifareCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getMifareCardReader();
    }

    /**
     * The timeout is in seconds. With 0, detect never times out, while detect_new reports an error
     * after a single pass with no card.
     */
    public CardReader(boolean ifMagCard, boolean ifIccCard, boolean ifPiccCard, boolean ifM1Card, int timeout) {
        this.ifMagCard = ifMagCard;
        this.ifIccCard = ifIccCard;
        this.ifPiccCard = ifPiccCard;
        this.ifM1Card = ifM1Card;
        this.timeout = timeout;
        ifStop = false;
        magCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getMagCardReader();
        iccCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getIccCardReader();
        piccCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getPiccCardReader();
        mifareCardReader = PosCardReaderManager.getDefault(GlobalTransData.getInstance().mContext).getMifareCardReader();
    }

    /**
     * 功能：判断是否计时超时：
     *
     * @param dwTime：参照时间
     * @param dwTimeout：超时时间，单位为毫秒(ms)，0为永不超时
     * @return 是否超时
     */
    private boolean isTimeout(long dwTime, int dwTimeout) {
        // The dwTimeout is in milliseconds. Example: a start time of 1000 with 60000 gives true
        // only once the clock passes 61000, because the comparison is strict.
        if (0 == dwTimeout) {
            return false;
        }
        if (System.currentTimeMillis() - dwTime > dwTimeout) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @param timeout the timeout to set
     */
    public void setTimeout(int timeout) {
        // The value is in seconds; the poll loop multiplies it by 1000 before calling isTimeout.
        this.timeout = timeout;
    }

    /**
     * 清除所有支持的卡类型
     */
    public void resetCards(){
        // With every flag false, the next detection falls back to the default set instead of
        // detecting nothing. Call stopDetect before this, because stopDetect closes only readers
        // whose flag is still set.
        LogUtil.si(CardReader.class, "resetCards>>>");
        ifIccCard = false;
        ifM1Card = false;
        ifMagCard = false;
        ifPiccCard = false;
    }

    /**
     * 设置支持的磁条卡
     *
     * @param ifMagCard 是否支持
     */
    public void setMag(boolean ifMagCard) {
        LogUtil.si(CardReader.class, "设置支持磁条卡");
        LogUtil.si(CardReader.class,"Set up the support magnetic stripe card");
        // The flag is also read by the poll loop and the stop methods, so it should match the
        // readers that were actually opened.
        this.ifMagCard = ifMagCard;
    }

    /**
     * 设置支持的接触式卡
     *
     * @param ifIccCard 是否支持
     */
    public void setIcc(boolean ifIccCard) {
        LogUtil.si(CardReader.class, "设置支持IC卡");
        LogUtil.si(CardReader.class,"Set up the support IC card");
        this.ifIccCard = ifIccCard;
    }

    /**
     * 设置支持的非接触式卡
     *
     * @param ifPiccCard 是否支持
     */
    public void setPicc(boolean ifPiccCard) {
        LogUtil.si(CardReader.class, "设置支持PICC卡");
        LogUtil.si(CardReader.class,"Set up support for PICC card");
        this.ifPiccCard = ifPiccCard;
    }

    /**
     * 设置支持的M1卡
     *
     * @param ifM1Card 是否支持
     */
    public void setM1(boolean ifM1Card) {
        LogUtil.si(CardReader.class, "设置支持M1卡");
        LogUtil.si(CardReader.class,"Set up the M1 card");
        this.ifM1Card = ifM1Card;
    }

    /**
     * 检测卡
     *
     * @param listener 返回结果回调监听
     * @return 返回成功。非检测到卡的结果都走错误回调中
     */

    public int detect(@NonNull final PosEmvCoreManager.EventListener listener) {
        // Kept in a field that the poll thread reads through CardReader.this, so a later detect
        // call also redirects reports from a thread that is still running.
        this.listener = listener;
        if (false == ifMagCard && false == ifIccCard && false == ifPiccCard && false == ifM1Card) {
            LogUtil.si(CardReader.class, "没有需要寻的卡，使用默认选项");
            LogUtil.si(CardReader.class,"There is no need to find the card，using default options");
            ifMagCard = true;
            ifIccCard = true;
            ifPiccCard = true;
        }
        ifStop = false;
        // The clock starts before the readers are opened, so time spent opening them counts
        // against the timeout.
        beginTime = System.currentTimeMillis();
        if (ifMagCard) {
            LogUtil.si(CardReader.class, "打开mag");
            LogUtil.si(CardReader.class,"Open the mag");
            magCardReader.open();
        }
        if (ifIccCard) {
            LogUtil.si(CardReader.class, "打开icc");
            LogUtil.si(CardReader.class,"Open the ICC");
            iccCardReader.open();
        }
        if (ifPiccCard) {
            LogUtil.si(CardReader.class, "打开picc");
            LogUtil.si(CardReader.class,"Open the picc");
            // Signals the contactless LED display before the PICC reader opens; closeAll is called
            // only when the timeout branch ends the loop.
            ContactlessLedDisplay.EventNameReadyRead();
            piccCardReader.open();
        }
        if (ifM1Card) {
            LogUtil.si(CardReader.class, "打开m1");
            LogUtil.si(CardReader.class,"Open the m1");
            mifareCardReader.open();
        }
        // The thread polls with no pause between passes, and detect has already returned 0 by the
        // time any result arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // The order of the checks sets priority: if mag and ICC both report a card in
                    // the same pass, only the mag card is reported.
                    if (ifMagCard && (0 == magCardReader.detect())) {
                        LogUtil.si(getClass(), "检测到磁条卡");
                        LogUtil.si(getClass(),"Detect the magnetic stripe card");
                        // The other readers are closed before the callback so that only the
                        // detecting reader stays open; each stop helper skips a type whose flag is
                        // off.
                        stopIcc();
                        stopM1();
                        stopPicc();
                        // The first argument is always null; the second gives the card type: 4 for
                        // mag, 1 for ICC, 2 for PICC, 8 for M1.
                        CardReader.this.listener.onCardDetected(null, 4);
                        break;
                    }
                    if (ifIccCard && (0 == iccCardReader.detect())) {
                        LogUtil.si(getClass(), "检测到ICC卡");
                        LogUtil.si(getClass(),"Detect the ICC card");
                        stopMag();
                        stopM1();
                        stopPicc();
                        CardReader.this.listener.onCardDetected(null, 1);
                        break;
                    }
                    if (ifPiccCard && (0 == piccCardReader.detect())) {
                        LogUtil.si(getClass(), "检测到PICC卡");
                        LogUtil.si(getClass(),"The PICC card is detected");
                        stopMag();
                        stopIcc();
                        stopM1();
                        CardReader.this.listener.onCardDetected(null, 2);
                        break;
                    }
                    if (ifM1Card && (0 == mifareCardReader.detect())) {
                        LogUtil.si(getClass(), "检测到M1卡");
                        LogUtil.si(getClass(),"The M1 card is detected");
                        stopMag();
                        stopIcc();
                        stopPicc();
                        CardReader.this.listener.onCardDetected(null, 8);
                        break;
                    }
                    // Seconds become milliseconds here, so 60 gives 60000. With 0, isTimeout
                    // returns false and the loop runs until a card is found or stop is requested.
                    if (isTimeout(beginTime, timeout * 1000)) {
                        // The readers are not closed on this path; closing them is left to
                        // stopDetect.
                        CardReader.this.listener.onError(null, 1, 1);
                        ContactlessLedDisplay.closeAll();
                        break;
                    }
                    // Because stop is checked last, a card detected in the same pass as a stop
                    // request is still reported.
                    if (ifStop) {
                        break;
                    }
                }
            }
        }).start();
        return 0;
    }

    /**
     * 检测卡，timeout为0时不等待，直接走错误回调
     *
     * @param listener 返回结果回调监听
     * @return 返回成功。非检测到卡的结果都走错误回调中
     */

    public int detect_new(@NonNull final PosEmvCoreManager.EventListener listener) {
        // Same flow as detect except that a timeout of 0 fails fast instead of waiting forever.
        this.listener = listener;
        if (false == ifMagCard && false == ifIccCard && false == ifPiccCard && false == ifM1Card) {
            LogUtil.si(CardReader.class, "没有需要寻的卡，使用默认选项");
            LogUtil.si(CardReader.class,"There is no need to find the card，using default options");
            ifMagCard = true;
            ifIccCard = true;
            ifPiccCard = true;
        }
        ifStop = false;
        beginTime = System.currentTimeMillis();
        if (ifMagCard) {
            LogUtil.si(CardReader.class, "打开mag");
            LogUtil.si(CardReader.class,"Open the mag");
            magCardReader.open();
        }
        if (ifIccCard) {
            LogUtil.si(CardReader.class, "打开icc");
            LogUtil.si(CardReader.class,"Open the ICC");
            iccCardReader.open();
        }
        if (ifPiccCard) {
            LogUtil.si(CardReader.class, "打开picc");
            LogUtil.si(CardReader.class,"Open the picc");
            ContactlessLedDisplay.EventNameReadyRead();
            piccCardReader.open();
        }
        if (ifM1Card) {
            LogUtil.si(CardReader.class, "打开m1");
            LogUtil.si(CardReader.class,"Open the m1");
            mifareCardReader.open();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (ifMagCard && (0 == magCardReader.detect())) {
                        LogUtil.si(getClass(), "检测到磁条卡");
                        LogUtil.si(getClass(),"Detect the magnetic stripe card");
                        stopIcc();
                        stopM1();
                        stopPicc();
                        CardReader.this.listener.onCardDetected(null, 4);
                        break;
                    }
                    if (ifIccCard && (0 == iccCardReader.detect())) {
                        LogUtil.si(getClass(), "检测到ICC卡");
                        LogUtil.si(getClass(),"Detect the ICC card");
                        stopMag();
                        stopM1();
                        stopPicc();
                        CardReader.this.listener.onCardDetected(null, 1);
                        break;
                    }
                    if (ifPiccCard && (0 == piccCardReader.detect())) {
                        LogUtil.si(getClass(), "检测到PICC卡");
                        LogUtil.si(getClass(),"The PICC card is detected");
                        stopMag();
                        stopIcc();
                        stopM1();
                        CardReader.this.listener.onCardDetected(null, 2);
                        break;
                    }
                    if (ifM1Card && (0 == mifareCardReader.detect())) {
                        LogUtil.si(getClass(), "检测到M1卡");
                        LogUtil.si(getClass(),"The M1 card is detected");
                        stopMag();
                        stopIcc();
                        stopPicc();
                        CardReader.this.listener.onCardDetected(null, 8);
                        break;
                    }
                    // With a timeout of 0, each chosen reader is checked once. If none has a card,
                    // onError(null, 1, 1) is sent at once, and the LED display is not closed on
                    // this path.
                    if (timeout == 0) {
                        CardReader.this.listener.onError(null, 1, 1);
                        break;
                    }
                    // Example: a timeout of 30 ends polling 30000 ms after beginTime, with the
                    // same error codes as the zero case.
                    if (isTimeout(beginTime, timeout * 1000)) {
                        CardReader.this.listener.onError(null, 1, 1);
                        ContactlessLedDisplay.closeAll();
                        break;
                    }
                    if (ifStop) {
                        break;
                    }
                }
            }
        }).start();
        return 0;
    }


    /**
     * 结束寻卡
     */
    public void stopDetect() {
        // The flag is set first so the poll thread exits on its next pass; each reader whose flag
        // is on is then closed, and the flags themselves are left unchanged.
        ifStop = true;
        if (ifMagCard) {
            LogUtil.si(CardReader.class, "关闭mag");
            LogUtil.si(CardReader.class,"Close the mag");
            magCardReader.close();
        }
        if (ifIccCard) {
            LogUtil.si(CardReader.class, "关闭icc");
            LogUtil.si(CardReader.class,"Close the icc");
            iccCardReader.close();
        }
        if (ifPiccCard) {
            LogUtil.si(CardReader.class, "关闭picc");
            LogUtil.si(CardReader.class,"Close the picc");
            // For PICC, removeCard is called before close, the same as in stopPicc.
            piccCardReader.removeCard();
            piccCardReader.close();
        }
        if (ifM1Card) {
            LogUtil.si(CardReader.class, "关闭m1");
            LogUtil.si(CardReader.class,"Close the m1");
            mifareCardReader.close();
        }
    }

    /**
     * 关闭磁条卡
     */
    public void stopMag() {
        // Does nothing when magnetic cards were not chosen. The poll thread also calls this after
        // another reader detects a card.
        if (ifMagCard) {
            LogUtil.si(CardReader.class, "关闭mag");
            LogUtil.si(CardReader.class,"Close the mag");
            magCardReader.close();
        }
    }

    /**
     * 关闭接触式IC卡
     */
    public void stopIcc() {
        if (ifIccCard) {
            LogUtil.si(CardReader.class, "关闭icc");
            LogUtil.si(CardReader.class,"Close the icc");
            iccCardReader.close();
        }
    }

    /**
     * 关闭非接触式IC卡
     */
    public void stopPicc() {
        if (ifPiccCard) {
            LogUtil.si(CardReader.class, "关闭picc");
            LogUtil.si(CardReader.class,"Close the picc");
            piccCardReader.removeCard();
            piccCardReader.close();
        }
    }

    /**
     * 关闭M1卡
     */
    public void stopM1() {
        if (ifM1Card) {
            LogUtil.si(CardReader.class, "关闭m1");
            LogUtil.si(CardReader.class,"Close the m1");
            mifareCardReader.close();
        }
    }
    /************** 以上是寻卡 以下是卡操作***********************/



    /**
     * 根据tag，取内核数据
     * 读取接触式IC卡交易流程中的数据
     *
     * @param iTag 需要获取的内核数据的Tag
     * @return 内核数据
     */
    public byte[] EmvGetDataIcc(int iTag) {
        // Builds the 4-byte GET DATA command 80 CA with P1 and P2 as the high and low bytes of the
        // tag, so 0x9F36 gives 80 CA 9F 36; only the low 16 bits of iTag are used.
        byte[] cmdbuf = new byte[4];
        cmdbuf[0] = (byte) 0x80;
        cmdbuf[1] = (byte) 0xCA;
        cmdbuf[2] = (byte) (iTag >> 8);
        cmdbuf[3] = (byte) (iTag);
        LogUtil.si(CardReader.class, "[EmvGetData]:cmdbuf " + BCDHelper.hex2DebugHexString(cmdbuf, cmdbuf.length));
        // Needs a powered contact card; a non-zero reader return code yields null here.
        ApduResult transresult = transmitApduToIcc(cmdbuf);// 在上电成功后根据cmdbuf执行
        // transmit 操作
        if (transresult != null) {
            LogUtil.si(CardReader.class, "[EmvGetData]:apduResult " + BCDHelper.hex2DebugHexString(transresult.getRep().buffer, transresult.getRep().len));
            // Returns only the value, with the tag and length header removed.
            return extractGetDataValue(transresult.getRep());
        } else {
            return null;
        }
    }

    /**
     * 根据tag，取内核数据
     *
     * @param iTag 需要获取的内核数据的Tag
     * @return 内核数据
     */
    public byte[] EmvGetDataPicc(int iTag) {
        // Same command layout as EmvGetDataIcc, sent through the contactless reader instead.
        byte[] cmdbuf = new byte[4];
        cmdbuf[0] = (byte) 0x80;
        cmdbuf[1] = (byte) 0xCA;
        cmdbuf[2] = (byte) (iTag >> 8);
        cmdbuf[3] = (byte) (iTag);
        LogUtil.si(CardReader.class, "[EmvGetData]:cmdbuf " + BCDHelper.hex2DebugHexString(cmdbuf, cmdbuf.length));
        ApduResult transresult = transmitApduToPicc(cmdbuf);// 在上电成功后根据cmdbuf执行
        // transmit 操作
        if (transresult != null) {
            LogUtil.si(CardReader.class, "[EmvGetData]:apduResult " + BCDHelper.hex2DebugHexString(transresult.getRep().buffer, transresult.getRep().len));
            return extractGetDataValue(transresult.getRep());
        } else {
            return null;
        }
    }

    /**
     * Expects a two-byte tag, one length byte, then the value. Example: 9F 36 02 00 1A with len 5
     * gives 00 1A. Returns null for a null response, fewer than 3 bytes, or a length byte larger
     * than the bytes that follow. The min of len and buffer length keeps reads inside the array.
     */
    private static byte[] extractGetDataValue(PosByteArray rep) {
        if (rep == null || rep.buffer == null) {
            return null;
        }
        int available = Math.min(rep.len, rep.buffer.length);
        if (available < 3) {
            return null;
        }
        int valueLen = rep.buffer[2] & 0xFF;
        if (valueLen > available - 3) {
            return null;
        }
        byte[] bRet = new byte[valueLen];
        System.arraycopy(rep.buffer, 3, bRet, 0, valueLen);
        return bRet;
    }

    /**
     * 读取接触式IC卡交易流程中的数据
     *
     * @param command 待发送给卡片的命令
     * @return 卡片返回的应答
     */
    public ApduResult transmitApduToIcc(@NonNull byte[] command) {
        // Returns null only when the reader returns non-zero; the card's status word is put in the
        // result in sw12Buf and is not examined here.
        ApduResult apduResult = null;
        PosByteArray dataBuf = new PosByteArray();
        PosByteArray sw12Buf = new PosByteArray();
        int retCode = iccCardReader.transmitApdu(command, dataBuf, sw12Buf);
        LogUtil.i(CardReader.class, "transmitApduToCard = " + retCode);
        if (retCode == 0) {
            apduResult = new ApduResult(dataBuf, sw12Buf);
        }
        return apduResult;
    }

    /**
     * 读取非接触式IC卡交易流程中的数据
     *
     * @param command 待发送给卡片的命令
     * @return 卡片返回的应答
     */
    public ApduResult transmitApduToPicc(@NonNull byte[] command) {
        // Same as transmitApduToIcc, but through the contactless reader.
        ApduResult apduResult = null;
        PosByteArray dataBuf = new PosByteArray();
        PosByteArray sw12Buf = new PosByteArray();
        int retCode = piccCardReader.transmitApdu(command, dataBuf, sw12Buf);
        LogUtil.i(CardReader.class, "transmitApduToCard = " + retCode);
        if (retCode == 0) {
            apduResult = new ApduResult(dataBuf, sw12Buf);
        }
        return apduResult;
    }

    /**
     * 读取磁条卡数据
     *
     * @param track 轨道索引
     * @return 卡片数据（注：不是返回的字符串）
     */
    public byte[] getMagData(int track) {
        // Passes the track index straight to getTraceData and returns its raw bytes unchanged.
        return magCardReader.getTraceData(track);
    }

    /**
     * 获取M1卡读卡器信息
     *
     * @return 读卡器信息
     */
    public PosCardReaderInfo getM1cardinfo() {
        // Returns details about the M1 reader, not data read from the card.
        return mifareCardReader.getCardReaderInfo();
    }

    public void remove() {
       // Only stops the poll loop on its next pass; unlike stopDetect it closes no readers.
       ifStop = true;
    }
}
