/*
 * Runs one card-search round and sends the detected card (contact IC, contactless, M1 or magnetic
 * stripe) down the matching processing path, reporting every outcome through PbocCallbackHandler.
 * SendMagCardInitCmd resets the EMV core, registers mEmvEventListener and starts detection, either
 * through a CardReader when Property reports one or through PosEmvCoreManager with a device bit
 * mask. Detections then arrive in onCardDetected, or, for an M1 search without a reader, in the
 * polling thread that searchCardM1 starts. Contact cards go to the PbocAppActivity handler,
 * contactless cards go through dealWithPiccEvent into the kernel or the QPbocActivity flows, and
 * magnetic and M1 data are packed straight into result intents. The shared transaction in mApp,
 * the manager mPosEmv, the ListenerLock and isStop flags and the mask devMode are all shared
 * state. SendMagCardInitCmd must therefore run before the callbacks or the M1 thread can use them.
 */
package com.tormerix.pboc;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.define.ApduResult;
import com.tormerix.define.CardType;
import com.tormerix.define.ConstParam;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputMagCardInfo;
import com.tormerix.define.OutputRFCardPassInfo;
import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.services.CardReader;
import com.tormerix.utils.AppTools;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DoCardInfoHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.verify.DataVerify;
import com.bw.jni.ContactlessLedDisplay;
import com.bw.jni.KernelApp;
import com.bw.jni.entity.StartKernel;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.cardreader.PosCardReaderInfo;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.utils.PosByteArray;

import org.json.JSONException;
import org.json.JSONObject;

public class comService {

    /**
     * Lazily created singleton; getInstance assigns it together with mApp, so every static path
     * that reads mApp relies on getInstance having been called first.
     */
    private static comService instance;
    /**
     * Shared transaction holder; the callbacks write the detected card type into it and read the
     * current transaction's amount, type and enabled card devices from mCurrTran.
     */
    private static GlobalTransData mApp;
    /**
     * EMV core manager used by the path without a card reader; releaseDev nulls it, and
     * SendMagCardInitCmd, initBeforeEmv and the M1 thread fetch it again before use, so magnetic
     * reads in the callback need one of those to have run.
     */
    private static PosEmvCoreManager mPosEmv;
    /**
     * Both activity singletons are fetched once, when the class loads, and are reused for every
     * transaction.
     */
    private static PbocAppActivity pboc = PbocAppActivity.getInstance();
    private static QPbocActivity qpboc = QPbocActivity.getInstance();
    /**
     * Set true by the first detection onCardDetected handles; while it is true, later detections
     * skip all card handling and only turn off the contactless LEDs and log.
     */
    public static boolean ListenerLock = false;
    /**
     * Polling stop flag for the searchCardM1 thread; SendMagCardInitCmd clears it before a search,
     * and the thread ends quietly, without sending a result, once it sees true.
     */
    public static boolean isStop = false;
    /**
     * Non-null only after the constructor ran with a card reader present; every branch that
     * touches it first checks Property.isCardReaderExist().
     */
    public  static CardReader cardReader=null;

    /**
     * Returns the single instance, building it on first use in a fixed order: mApp is set first so
     * it can be passed to QPbocActivity, then the instance is constructed, then the kernel is
     * started once; later calls only log and return the same object.
     */
    public static comService getInstance() {
        if (instance == null) {
            LogUtil.si(comService.class, "实例化comService");
            LogUtil.si(comService.class, "Instantiation comService");
            mApp = GlobalTransData.getInstance();
            instance = new comService();
            //设置上下文
            qpboc.setPosApplication(mApp);
            KernelApp.getKernelApp().start();
            LogUtil.si(comService.class, "获取comService");
            LogUtil.si(comService.class, "Get the comService");
        }
        LogUtil.si(comService.class, "初始化comService完成");
        LogUtil.si(comService.class, "Initial comService completion");
        return instance;
    }

    /**
     * Picks the detection route for the whole class: with a card reader present it creates the
     * static CardReader used by the new single-card flow, otherwise cardReader stays null and all
     * detection goes through PosEmvCoreManager.
     */
    public comService() {
        if (Property.getInstance().isCardReaderExist()) {
            LogUtil.si(comService.class, "进入设备检测----走新的单卡流程");
            LogUtil.si(comService.class, "Entering device detection----New single-card process");
            cardReader = new CardReader();
        }
    }

    //检测回调监听
    private static PosEmvCoreManager.EventListener mEmvEventListener = new PosEmvCoreManager.EventListener() {
        // Callback set registered with PosEmvCoreManager or handed to CardReader.detect; each
        // handled outcome unregisters it so one search produces one result. onInfo only logs.
        public void onInfo(PosEmvCoreManager manager, int func, int reason) {
            LogUtil.si(this.getClass(), "onInfo");
        }

        // Receives the detected card type: 1 contact IC, 2 contactless, 8 M1, 4 magnetic stripe.
        // The LEDs are closed on every call, and only the first call while ListenerLock is false
        // is processed. An unlisted type still takes the lock but neither unregisters the listener
        // nor sends a result.
        @Override
        public void onCardDetected(PosEmvCoreManager manager, int cardType) {
            LogUtil.si(this.getClass(), "onCardDetected = " + cardType);
            ContactlessLedDisplay.closeAll();
            // Check-then-set lock, so a second detection arriving after the first does not start a
            // second transaction flow.
            if (!ListenerLock) {
                ListenerLock = true;
                switch (cardType) {
                    // The card type (result 1) and then result 2 are reported before the
                    // PbocAppActivity handler gets message 1 to run the contact flow; the return
                    // skips the trailing unregister log.
                    case 1://CPU卡
                        //验证
                        DataVerify.getInstance().verifyIcc();
                        mApp.CardType = CardType.IC_CARD;
                        mApp.mCurrTran.setMedia(ConstParam.BUSI_ICC);
                        LogUtil.si(this.getClass(), "icc");
                        PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                        PbocCallbackHandler.getInstence().notifyResult(1, CardType.IC_CARD, null);
                        PbocCallbackHandler.getInstence().notifyResult(2);
                        pboc.getHandler().sendEmptyMessage(1);
                        return;
                    case 2://非接
                        ContactlessLedDisplay.EventNameProcessing();
                        DataVerify.getInstance().verifyPicc();
                        mApp.CardType = CardType.RF_CARD;
                        mApp.mCurrTran.setMedia(ConstParam.BUSI_PICC);
                        LogUtil.si(this.getClass(), "已检测到 PICC ");
                        LogUtil.si(this.getClass(), "PICC has been detected ");
                        //取卡片信息
                        OutputRFCardPassInfo niu = new OutputRFCardPassInfo(new Intent());
                        niu.setRFCardType(CardType.RF_CARD);
                        PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                        // told at once, before the kernel runs, so the card type is set when its result comes
                        PbocCallbackHandler.getInstence().notifyResultSynchronized(1, CardType.RF_CARD, niu.getIntent());
                        // Any exception from the contactless flow, including a non-numeric amount
                        // in Long.parseLong, becomes a result 0 with state PBOC and code 170 and
                        // the LED error display.
                        try {
                            //走PBOC标准流程
                            dealWithPiccEvent();
                        } catch (Exception e) {
                            e.printStackTrace();

                            LogUtil.si(this.getClass(), "dealWithPiccEvent检测到异常 ");
                            LogUtil.si(this.getClass(), e.getMessage());
                            LogUtil.si(this.getClass(), "DealWithPiccEvent detected an exception ");

                            Intent intent = new Intent();
                            intent.putExtra("state",
                                    "PBOC");
                            intent.putExtra("code", 170);
                            ContactlessLedDisplay.EventNameProcessingError();
                            PbocCallbackHandler.getInstence().notifyResult(0, intent, null);
                        }
                        break;
                    // M1 serial number comes from the CardReader when one exists, otherwise from
                    // PosCardManager.getCardInfo with argument 2; both branches then report result
                    // 1 with card type M1_CARD and the serial.
                    case 8://非接M1
                        PosCardInfo posCardInfo = new PosCardInfo();
                        PosCardReaderInfo m1cardinfo = new PosCardReaderInfo();
                        if (Property.getInstance().isCardReaderExist()) {
                            m1cardinfo = cardReader.getM1cardinfo();
                            LogUtil.si(this.getClass(), "posCardInfo.mCardType = " + m1cardinfo.mCardType);
                            mApp.CardType = CardType.M1_CARD;
                            LogUtil.si(this.getClass(), "已检测到 M1 ");
                            LogUtil.si(this.getClass(), "M1 has been detected ");
                            OutputRFCardPassInfo m1Info = new OutputRFCardPassInfo(new Intent());
                            m1Info.setRFCardType(CardType.M1_CARD);
                            m1Info.setSERIALNO(m1cardinfo.mSerialNum);
                            PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                            PbocCallbackHandler.getInstence().notifyResult(1, CardType.M1_CARD, m1Info.getIntent());
                        } else {
                            PosCardManager.getDefault().getCardInfo(2, posCardInfo);
                            LogUtil.si(this.getClass(), "posCardInfo.mCardType = " + posCardInfo.mCardType);
                            mApp.CardType = CardType.M1_CARD;
                            LogUtil.si(this.getClass(), "已检测到 M1 ");
                            LogUtil.si(this.getClass(), "M1 has been detected ");
                            OutputRFCardPassInfo m1Info = new OutputRFCardPassInfo(new Intent());
                            m1Info.setRFCardType(CardType.M1_CARD);
                            m1Info.setSERIALNO(posCardInfo.mSerialNum);
                            PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                            PbocCallbackHandler.getInstence().notifyResult(1, CardType.M1_CARD, m1Info.getIntent());
                        }

                        break;
                    // Reads all three tracks from the CardReader or from mPosEmv; a null track
                    // leaves its slot in strTracks null and its flag false.
                    case 4://磁条卡
                        LogUtil.si(this.getClass(), "检测到磁条卡");
                        LogUtil.si(this.getClass(), "Detect the magnetic stripe card");
                        //验证
                        DataVerify.getInstance().verifyMag();
                        mApp.CardType = CardType.MAG_CARD;
                        // Track 1 is only kept as text in strTracks; it feeds no card fields.
                        byte[] track1 = null;

                        boolean trackstate[] = {false, false, false};
                        Intent intent2 = new Intent();
                        OutputMagCardInfo magInfo = new OutputMagCardInfo(intent2);
                        String strTracks[] = new String[3];
                        LogUtil.si(this.getClass(), "处理一磁道数据");
                        LogUtil.si(this.getClass(), "Processing track1 data");
                        if (Property.getInstance().isCardReaderExist()) {
                            track1 = cardReader.getMagData(1);
                        } else {
                            track1 = mPosEmv.EmvReadMagData(1);
                        }
                        if (track1 != null) {
                            strTracks[0] = new String(track1);
                            trackstate[0] = true;
                            LogUtil.si(this.getClass(), "一磁道数据长度为：" + track1.length);
                            LogUtil.si(this.getClass(), "Track1 data length is：" + track1.length);
                        }
                        LogUtil.si(this.getClass(), "处理二磁道数据");
                        LogUtil.si(this.getClass(), "Processing track2 data");
                        byte[] track2 = null;
                        if (Property.getInstance().isCardReaderExist()) {
                            track2 = cardReader.getMagData(2);
                        } else {
                            track2 = mPosEmv.EmvReadMagData(2);
                        }
                        // Track 2 is the only source for the PAN, masked PAN, service code, expiry
                        // date and the transaction's card number; without it the result is still
                        // sent, with those fields unset.
                        if (track2 != null) {
                            strTracks[1] = new String(track2);

                            LogUtil.si(this.getClass(), "获取的二磁道数据 磁道数据长度为:" + track2.length);
                            LogUtil.si(this.getClass(), "The obtained magnetic track2 data, Magnetic track data length is:" + track2.length);
                            magInfo.setTrack2HexString(new String(track2));
                            magInfo.setServiceCode(DoCardInfoHelper.getMagCardServerCode(track2));//获取服务码
                            magInfo.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(track2));//有效期
                            trackstate[1] = true;//标志二磁是否存在的标志
                            LogUtil.si(this.getClass(), "Comservice::track2value length = " + track2.length);
                            // GetCardNumber is called again for each field and log line rather
                            // than once; each call reads the same track2 bytes and length.
                            magInfo.setPAN(DoCardInfoHelper.GetCardNumber(track2, track2.length));
                            LogUtil.si(this.getClass(), "磁条卡cardno" + " = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                            LogUtil.si(this.getClass(), "Magnetic stripe card cardno" + " = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));

                            LogUtil.si(this.getClass(), "磁条卡maskcardno" + " = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                            LogUtil.si(this.getClass(), "Magnetic stripe card maskcardno" + " = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                            magInfo.setMaskedPAN(DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                            mApp.mCurrTran.setCardNumber(DoCardInfoHelper.GetCardNumber(track2, track2.length));
                        } else {
                            trackstate[1] = false;//没取到二磁道的值
                        }
                        byte[] track3 = null;
                        if (Property.getInstance().isCardReaderExist()) {
                            track3 = cardReader.getMagData(3);
                        } else {
                            track3 = mPosEmv.EmvReadMagData(3);
                        }
                        if (track3 != null) {
                            magInfo.setTrack3HexString(new String(track3));
                            trackstate[2] = true;//标志三磁是否存在的标志
                            strTracks[2] = new String(track3);
                        } else {
                            trackstate[2] = false;//没取到三磁道的值
                        }
                        magInfo.setHasTracks(trackstate);
                        magInfo.setTracks(strTracks);
                        PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                        // Beep with the configured frequency and time after the tracks are read,
                        // then result 1 carries the OutputMagCardInfo intent.
                        PosAccessoryManager.getDefault().setBeep(true, Property.BeepFreq, Property.BeepTime);
                        PbocCallbackHandler.getInstence().notifyResult(1, CardType.MAG_CARD, magInfo.getIntent());
                        break;
                    default:
                        break;
                }
            }
            LogUtil.si(this.getClass(), "unregisterListener");
        }

        // Ends the search on any reported error: unregisters the listener, resets the card type to
        // unknown and sends result 0 with state card_search. errCode 1 maps to code -8, the same
        // code searchCardM1 sends when its deadline passes; every other errCode maps to 170.
        @Override
        public void onError(PosEmvCoreManager manager, int errCode, int errInfo) {
            LogUtil.se(this.getClass(), "onError = " + errCode);
            Intent intent = new Intent();
            if (errCode != 1) {
                PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                mApp.CardType = CardType.CARD_TYPE_UNKNOWN;
                intent.putExtra("state", "card_search");
                intent.putExtra("code", 170);
                LogUtil.se(this.getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                PbocCallbackHandler.getInstence().notifyResult(0, intent);

            } else {
                PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                mApp.CardType = CardType.CARD_TYPE_UNKNOWN;
                intent.putExtra("state", "card_search");
                intent.putExtra("code", -8);
                LogUtil.se(this.getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                PbocCallbackHandler.getInstence()
                        .notifyResult(0, intent);
            }
            LogUtil.si(this.getClass(), "unregisterListener");
        }
    };

    /**
     * Last return of EmvDevDetectExt in the M1 polling thread; only written and logged there.
     */
    int detectResult = 0;
    /**
     * Bit mask of card devices for the old detection interface, rebuilt by SendMagCardInitCmd: 4
     * magnetic, 1 IC, 2 contactless. For example, with all three enabled it is 4 | 1 | 2 = 7. It
     * stays 0 when a card reader exists.
     */
    int devMode = 0;

    //处理picc回调事件
    public static void dealWithPiccEvent() {
        // Starts the contactless transaction for the current transaction. It needs either an
        // amount above zero or ifSupportSetContactlessAmtNULL. For example, with amount "0" and
        // the flag off, 0 > 0 fails and result 0 is sent with code -15. A non-numeric amount makes
        // Long.parseLong throw, which only the callers with a try block turn into a result.
        LogUtil.si(comService.class, "dealWithPiccEvent");
        // 处理非接事件
        if ((mApp.mCurrTran.getAmt() != null && Long.parseLong(mApp.mCurrTran.getAmt()) > 0)
                || Property.getInstance().ifSupportSetContactlessAmtNULL) {
            // Overseas-card path: counts the contactless attempt, maps the transaction type to the
            // kernel's transaction type and lets the kernel run the transaction. For example, type
            // 293 sets 15. A type not in the switch keeps whatever type the StartKernel already
            // holds.
            if (Property.getInstance().isIfSupportOverseaCards()) {
                GlobalTransData.getInstance()
                        .addRfCount();


                LogUtil.si(comService.class, "mApp.mCurrTran.getType()：" + mApp.mCurrTran.getType());
                switch (mApp.mCurrTran.getType()) {
                    case 260:
                        KernelApp.getKernelApp().getStartKernel().setTransType(1);
                        break;
                    case 293:
                        KernelApp.getKernelApp().getStartKernel().setTransType(15);
                        break;
                    case 292:
                        KernelApp.getKernelApp().getStartKernel().setTransType(16);
                        break;
                    case 295:
                        KernelApp.getKernelApp().getStartKernel().setTransType(7);
                        break;
                    case 296:
                        KernelApp.getKernelApp().getStartKernel().setTransType(19);
                        break;
                    case 291:
                        KernelApp.getKernelApp().getStartKernel().setTransType(6);
                        break;
                    case 294:
                        KernelApp.getKernelApp().getStartKernel().setTransType(14);
                        break;
                    case 283:
                        KernelApp.getKernelApp().getStartKernel().setTransType(9);
                        break;
                }
                KernelApp.getKernelApp().startTrans();
            } else {

                // Types 259, 260, 282 and 272 use the simple QPboc flow, which returns a code.
                // Code 0 sends result 5 with QPbocActivity's output card data. Any other code is
                // sent as err_code, with state PBOC and code 170.
                if (mApp.mCurrTran.getType() == 259 || mApp.mCurrTran.getType() == 260
                        || mApp.mCurrTran.getType() == 282
                        || mApp.mCurrTran.getType() == 272) {
                    LogUtil.si(comService.class, "走简易流程");
                    LogUtil.si(comService.class, "Simple and easy process");
                    int rturn = qpboc.DoQPbocSimpleFlow();
                    if (rturn == 0) {
                        OutputCardInfoData outInfo = QPbocActivity.outputCardInfoData;
                        PbocCallbackHandler.getInstence().notifyResult(5, outInfo.getIntent());
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("state", "PBOC");
                        intent.putExtra("code", 170);
                        intent.putExtra("err_code", rturn);
                        PbocCallbackHandler.getInstence().notifyResult(0, intent);
                    }
                } else {
                    LogUtil.si(comService.class, "不走简易流程");
                    LogUtil.si(comService.class, "Don't walk simple process");
                    // A null amount can only get here when ifSupportSetContactlessAmtNULL passed
                    // the check above; it is replaced by "0" so DoPreProc gets a numeric string.
                    if (mApp.mCurrTran.getAmt() == null) {
                        mApp.mCurrTran.setAmt("0");
                    }
                    qpboc.DoPreProc(mApp.mCurrTran.getAmt());
                    qpboc.DoQPbocFlowWithoutHandler();
                }
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("state", "PBOC");
            intent.putExtra("code", -15);
            intent.putExtra("err_code", -15);
            ContactlessLedDisplay.EventNameProcessingError();
            PbocCallbackHandler.getInstence().notifyResult(0, intent);
        }
    }

    /**
     * Releases both detection routes: the EMV device, whose manager is then nulled so the next
     * user must fetch it again, and, when a reader exists, the reader's detection.
     */
    public void releaseDev() {
        if (mPosEmv != null) {
            mPosEmv.EmvDevRelease();
            mPosEmv = null;
        }
        if (Property.getInstance().isCardReaderExist() && cardReader != null) {
            cardReader.stopDetect();
        }
    }

    /**
     * 初始化并开始寻卡
     */
    public int SendMagCardInitCmd() {
        // Starts one card search and returns the detection call's result; the card itself arrives
        // later through mEmvEventListener. The EMV core is released and re-initialised first. The
        // kernel parameters are loaded from the current amounts when overseas cards are supported.
        // The listener is registered before detection begins so no detection is missed.
        LogUtil.si(this.getClass(), "SendMagCardInitCmd>>>");
        releaseDev();
        if (mPosEmv == null) {
            mPosEmv = PosEmvCoreManager.getDefault();
        }
        mPosEmv.EmvEnvInit();
        if (Property.getInstance().isIfSupportOverseaCards()) {
            LogUtil.si(this.getClass(), "initparams>>>");
            StartKernel startKernel = new StartKernel(mApp.mCurrTran.getAmt(), mApp.mCurrTran.getOtherAmt());
            startKernel.openLog(LogUtil.ifShowLog);
            KernelApp.getKernelApp().initParams(startKernel);
        }
        LogUtil.si(this.getClass(), "registerListener");
        PosEmvCoreManager.getDefault().registerListener(mEmvEventListener);
        LogUtil.si(this.getClass(), "进入设备检测----寻卡");
        LogUtil.si(this.getClass(), "Entering device detection----Find card");
        // Reset so bits from an earlier search do not carry over; each enabled device below either
        // switches on its reader channel or adds its bit.
        devMode = 0;
        if (Property.getInstance().isCardReaderExist()) {
            cardReader.resetCards();

        }
        if (mApp.mCurrTran.getCardDevice().isMagCardUsed()) {
            LogUtil.si(this.getClass(), "isMagCardUsed");
            if (Property.getInstance().isCardReaderExist()) {
                //打开寻卡
                cardReader.setMag(true);
            } else {
                devMode |= 4;
            }
        }
        if (mApp.mCurrTran.getCardDevice().isICCardUsed()) {
            LogUtil.si(this.getClass(), "isICCardUsed");
            if (Property.getInstance().isCardReaderExist()) {
                //打开寻卡
                cardReader.setIcc(true);
            } else {
                devMode |= 1;
            }
        }
        if (mApp.mCurrTran.getCardDevice().isRFCardUsed()) {
            LogUtil.si(this.getClass(), "isRFCardUsed");
            if (Property.getInstance().isCardReaderExist()) {
                //打开寻卡
                cardReader.setPicc(true);
            } else {
                devMode |= 2;
            }
        }
        // The same SearchCardTimeout setting is passed in milliseconds to the old interface and
        // the M1 thread but unconverted to the CardReader. For example, a setting of 30 gives
        // 30000 for the old interface and 30 for setTimeout.
        int timeout = GlobalTransData.getInstance().SearchCardTimeout * 1000;
        if (Property.getInstance().isCardReaderExist()) {
            cardReader.setTimeout(GlobalTransData.getInstance().SearchCardTimeout);
        }
        // Cleared before any M1 polling thread starts, so a stop request from an earlier search
        // does not end the new one at once.
        isStop = false;

        // Without a card reader an M1 search replaces the normal detection: the polling thread
        // takes over and 0 is returned at once, whatever the thread later finds.
        if (mApp.mCurrTran.getCardDevice().isM1CardUsed()) {
            if (Property.getInstance().isCardReaderExist()) {
                //打开寻卡
                cardReader.setM1(true);
            } else {
                searchCardM1(timeout);
                return 0;
            }
        }
        int ret = 0;
        if (Property.getInstance().isCardReaderExist()) {
            LogUtil.si(this.getClass(), "走新寻卡接口");
            LogUtil.si(this.getClass(), "The new find card interface");
            ret = cardReader.detect(mEmvEventListener);
        } else {
            LogUtil.si(this.getClass(), "走老寻卡接口 DevMode = " + devMode);
            LogUtil.si(this.getClass(), "Old find card interface DevMode = " + devMode);
            // Blocking detection with the device mask; a non-zero return means no callback is
            // expected for this search, so the listener is removed here.
            ret = mPosEmv.EmvDevDetect(devMode, timeout);
            if (ret != 0) {
                PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
            }
        }
        LogUtil.si(this.getClass(), "EmvDevDetect>>>() >>>> ret :" + ret);
        return ret;
    }

    /**
     * Brings the EMV core and kernel into a fresh state before a flow started by beginEmvProcess:
     * the device is always released and the manager fetched again, then the kernel parameters are
     * rebuilt from the current amount and other amount. Unlike SendMagCardInitCmd it neither stops
     * a CardReader nor checks the overseas-card setting.
     */
    public void initBeforeEmv() {
        if (mPosEmv != null) {
            mPosEmv.EmvDevRelease();
            mPosEmv = null;
        }
        if (mPosEmv == null) {
            mPosEmv = PosEmvCoreManager.getDefault();
        }
        mPosEmv.EmvEnvInit();
        LogUtil.si(this.getClass(), "initparams>>>");
        StartKernel startKernel = new StartKernel(mApp.mCurrTran.getAmt(), mApp.mCurrTran.getOtherAmt());
        startKernel.openLog(LogUtil.ifShowLog);
        KernelApp.getKernelApp().initParams(startKernel);
    }

    /**
     * Starts processing for a card type already known to the caller after re-initialising through
     * initBeforeEmv. IC goes to the PbocAppActivity handler with message 1; RF calls
     * dealWithPiccEvent directly, without reporting the card type first and without catching its
     * exceptions. Any other type stops after initialisation.
     */
    public void beginEmvProcess(int cardType) {
        initBeforeEmv();
        switch (cardType) {
            case CardType.IC_CARD:

                pboc.getHandler().sendEmptyMessage(1);
                break;
            case CardType.RF_CARD:
                dealWithPiccEvent();


                break;
            default:
                break;
        }
    }

    /**
     * Runs the contactless branch of onCardDetected without a detection event: it sets card type
     * and media, removes the listener and reports the card type synchronously before
     * dealWithPiccEvent. Unlike that branch it skips the verify step and the LED calls.
     */
    public void doPicc() {
        mApp.CardType = CardType.RF_CARD;
        mApp.mCurrTran.setMedia(ConstParam.BUSI_PICC);
        LogUtil.si(this.getClass(), "已检测到 PICC ");
        LogUtil.si(this.getClass(), "PICC has been detected ");
        //取卡片信息
        OutputRFCardPassInfo niu = new OutputRFCardPassInfo(new Intent());
        niu.setRFCardType(CardType.RF_CARD);
        PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
        // told at once, before the kernel runs, so the card type is set when its result comes
        PbocCallbackHandler.getInstence().notifyResultSynchronized(1, CardType.RF_CARD, niu.getIntent());
        try {
            //走PBOC标准流程
            dealWithPiccEvent();
        } catch (Exception e) {
            LogUtil.si(this.getClass(), "dealWithPiccEvent检测到异常 ");
            LogUtil.si(this.getClass(), "DealWithPiccEvent detected an exception ");

            Intent intent = new Intent();
            intent.putExtra("state",
                    "PBOC");
            intent.putExtra("code", 170);
            PbocCallbackHandler.getInstence().notifyResult(0, intent, null);
        }
    }

    /**
     * Detection parameters for the M1 search; searchCardM1 rewrites the same picccard-mode key
     * each call, so the JSON always holds that single entry.
     */
    JSONObject searchParams = new JSONObject();

    /**
     * Polls for a card on a new thread until a card is found, the timeout in milliseconds from
     * begin passes, or isStop is set; the caller returns before any card is found. The deadline is
     * only checked at the top of each pass, so a pass that has started runs to its end.
     */
    public void searchCardM1(final int timeout) {
        try {
            LogUtil.si(this.getClass(), "寻M1卡");
            LogUtil.si(this.getClass(), "Find the M1 card");
            searchParams.put("picccard-mode", "a,b,m");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final long begin = System.currentTimeMillis();

        new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    LogUtil.si(this.getClass(), "searchCard brgin :");
                    // On the deadline the listener is removed, the card type reset to unknown and
                    // result 0 sent with state card_search and code -8.
                    if (AppTools.isTimeout(begin, timeout)) {
                        LogUtil.si(this.getClass(), "searchCard brgin timeout:");
                        //超时处理
                        PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                        mApp.CardType = CardType.CARD_TYPE_UNKNOWN;
                        Intent intent = new Intent();
                        intent.putExtra("state",
                                "card_search");
                        intent.putExtra("code", -8);
                        LogUtil.se(this.getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                        PbocCallbackHandler.getInstence().notifyResult(0, intent);
                        return;
                    } else if (isStop) {
                        LogUtil.si(this.getClass(), "退出寻卡");
                        LogUtil.si(this.getClass(), "Exit for card");
                        return;
                    }
                    LogUtil.si(this.getClass(), "EmvDevDetectExt() >>>> begin :");
                    // Detection with picccard-mode a,b,m; the return value chooses the case below,
                    // and any unlisted value starts the next pass at once, without a pause.
                    detectResult = mPosEmv.EmvDevDetectExt(devMode, 0, searchParams.toString());
                    LogUtil.si(this.getClass(), "EmvDevDetectExt() >>>> ret :" + detectResult);
                    switch (detectResult) {
                        // A return of 2 is resolved by re-powering and detecting twice. First the
                        // device is released and detected again with an empty parameter string; a
                        // 2 there is handled as a contactless card through dealWithPiccEvent.
                        // Otherwise the device is re-powered and detected with the M1 parameters;
                        // a 2 there is reported as an M1 card with its serial. If both fail, the
                        // thread waits 100 ms and polls again.
                        case 2: {
                            LogUtil.si(this.getClass(), "寻到M卡，准备下电寻A卡 :");
                            LogUtil.si(this.getClass(), "Find an M card and prepare to find A card :");
                            // releaseDev nulls mPosEmv, so it must be fetched again and
                            // re-initialised before the next detection call.
                            releaseDev();
                            if (mPosEmv == null) {
                                mPosEmv = PosEmvCoreManager.getDefault();
                            }
                            mPosEmv.EmvEnvInit();
                            detectResult = mPosEmv.EmvDevDetectExt(devMode, 0, "");
                            LogUtil.si(this.getClass(), "EmvDevDetect() >>>> ret :" + detectResult);
                            if (detectResult == 2) {
                                LogUtil.si(this.getClass(), "寻A卡成功 :");
                                LogUtil.si(this.getClass(), "Find A card successful :");
                                //寻卡成功
                                mApp.CardType = CardType.RF_CARD;
                                mApp.mCurrTran.setMedia(ConstParam.BUSI_PICC);
                                LogUtil.si(this.getClass(), "已检测到 PICC ");
                                LogUtil.si(this.getClass(), "PICC has been detected ");
                                //取卡片信息
                                OutputRFCardPassInfo niu = new OutputRFCardPassInfo(new Intent());
                                niu.setRFCardType(CardType.RF_CARD);
                                PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                                // told at once, before the kernel runs, so the card type is set when its result comes
                                PbocCallbackHandler.getInstence().notifyResultSynchronized(1, CardType.RF_CARD, niu.getIntent());
                                try {
                                    //走PBOC标准流程
                                    dealWithPiccEvent();
                                } catch (Exception e) {

                                    LogUtil.si(this.getClass(), "dealWithPiccEvent检测到异常 ");
                                    LogUtil.si(this.getClass(), e.getMessage());
                                    LogUtil.si(this.getClass(), "DealWithPiccEvent detected an exception ");

                                    Intent intent2 = new Intent();
                                    intent2.putExtra("state",
                                            "PBOC");
                                    intent2.putExtra("code", 170);
                                    PbocCallbackHandler.getInstence().notifyResult(0, intent2, null);
                                }
                                return;

                            } else {
                                LogUtil.si(this.getClass(), "寻A卡失败 ，再寻M卡:");
                                LogUtil.si(this.getClass(), "Find A card to fail, then look for M:");
                            }
                            releaseDev();
                            if (mPosEmv == null) {
                                mPosEmv = PosEmvCoreManager.getDefault();
                            }
                            mPosEmv.EmvEnvInit();
                            LogUtil.si(this.getClass(), "EmvDevDetectExt() >>>> begin :");
                            detectResult = mPosEmv.EmvDevDetectExt(devMode, 0, searchParams.toString());
                            LogUtil.si(this.getClass(), "EmvDevDetectExt() >>>> ret :" + detectResult);
                            if (detectResult == 2) {
                                LogUtil.si(this.getClass(), "寻M卡成功:");
                                LogUtil.si(this.getClass(), "Find M card successfully:");
                                //寻卡成功
                                PosCardInfo posCardInfo = new PosCardInfo();
                                // A failing getCardInfo is only printed, so the result may carry
                                // an empty serial from the fresh PosCardInfo.
                                try {
                                    PosCardManager.getDefault().getCardInfo(2, posCardInfo);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                LogUtil.si(this.getClass(), "posCardInfo.mCardType = " + posCardInfo.mCardType);
                                mApp.CardType = CardType.M1_CARD;
                                LogUtil.si(this.getClass(), "已检测到 M1 ");
                                LogUtil.si(this.getClass(), "M1 has been detected ");
                                OutputRFCardPassInfo niu1 = new OutputRFCardPassInfo(new Intent());
                                niu1.setRFCardType(CardType.M1_CARD);
                                niu1.setSERIALNO(posCardInfo.mSerialNum);
                                PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                                PbocCallbackHandler.getInstence().notifyResult(1, CardType.M1_CARD, niu1.getIntent());
                                return;
                            } else {
                                LogUtil.si(this.getClass(), "寻M卡失败，重新寻卡:");
                                LogUtil.si(this.getClass(), "Failed to search for M card, find card again:");
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        }
                        // Same contact IC handling as onCardDetected, except the verify step is
                        // not called.
                        case 1:
                            //走PBOC标准流程
                            mApp.CardType = CardType.IC_CARD;
                            mApp.mCurrTran.setMedia(ConstParam.BUSI_ICC);
                            LogUtil.si(this.getClass(), "icc");
                            PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                            PbocCallbackHandler.getInstence().notifyResult(1, CardType.IC_CARD, null);
                            PbocCallbackHandler.getInstence().notifyResult(2);
                            pboc.getHandler().sendEmptyMessage(1);
                            return;
                        // Magnetic stripe handling differs from onCardDetected: tracks are read
                        // only from mPosEmv, and without track 2 the device is released and result
                        // 1 is sent at once with all three track flags false and no track text.
                        case 4:
                            LogUtil.si(this.getClass(), "检测到磁条卡");
                            LogUtil.si(this.getClass(), "Detect the magnetic stripe card");
                            mApp.CardType = CardType.MAG_CARD;
                            byte[] track1 = null;
                            boolean trackstate[] = {false, false, false};
                            Intent intent3 = new Intent();
                            OutputMagCardInfo niu = new OutputMagCardInfo(intent3);
                            String strTracks[] = new String[3];
                            LogUtil.si(this.getClass(), "处理一磁道数据");
                            LogUtil.si(this.getClass(), "Processing track1 data");
                            if ((track1 = mPosEmv.EmvReadMagData(1)) != null) {
                                strTracks[0] = new String(track1);
                                trackstate[0] = true;
                                LogUtil.si(this.getClass(), "一磁道数据长度为：" + track1.length);
                                LogUtil.si(this.getClass(), "Track1 data length is：" + track1.length);
                            }
                            LogUtil.si(this.getClass(), "处理二磁道数据");
                            LogUtil.si(this.getClass(), "Processing track2 data");
                            byte[] track2 = null;
                            if ((track2 = mPosEmv.EmvReadMagData(2)) != null) {
                                strTracks[1] = new String(track2);

                                LogUtil.si(this.getClass(), "获取的二磁道数据 磁道数据长度为:" + track2.length);
                                LogUtil.si(this.getClass(), "The obtained magnetic track2 data, Magnetic track data length is:" + track2.length);
                                niu.setTrack2HexString(new String(track2));
                                niu.setServiceCode(DoCardInfoHelper.getMagCardServerCode(track2));//获取服务码
                                niu.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(track2));//有效期
                                trackstate[1] = true;//标志二磁是否存在的标志
                                LogUtil.si(this.getClass(), "Comservice::track2value length = " + track2.length);
                            } else {
                                /**
                                 * 取值失败
                                 */
                                mPosEmv.EmvDevRelease();
                                trackstate[0] = false;
                                trackstate[1] = false;
                                trackstate[2] = false;
                                niu.setHasTracks(trackstate);
                                PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                                PbocCallbackHandler.getInstence().notifyResult(1, CardType.MAG_CARD, niu.getIntent());
                                return;
                            }
                            byte[] track3 = null;
                            if ((track3 = mPosEmv.EmvReadMagData(3)) != null) {
                                niu.setTrack3HexString(new String(track3));
                                trackstate[2] = true;//标志三磁是否存在的标志
                                strTracks[2] = new String(track3);
                            } else {
                                trackstate[2] = false;//没取到三磁道的值
                            }
                            niu.setHasTracks(trackstate);
                            // Reached only with track2 non-null, so the card number fields below
                            // always have data to parse.
                            LogUtil.si(this.getClass(), "磁条卡cardno" + " = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                            LogUtil.si(this.getClass(), "Magnetic stripe card cardno" + " = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                            niu.setPAN(DoCardInfoHelper.GetCardNumber(track2, track2.length));

                            LogUtil.si(this.getClass(), "磁条卡maskcardno" + " = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                            LogUtil.si(this.getClass(), "Magnetic stripe card maskcardno" + " = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                            niu.setMaskedPAN(DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                            mApp.mCurrTran.setCardNumber(DoCardInfoHelper.GetCardNumber(track2, track2.length));
                            niu.setHasTracks(trackstate);
                            niu.setTracks(strTracks);
                            PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                            PbocCallbackHandler.getInstence().notifyResult(1, CardType.MAG_CARD, niu.getIntent());
                            return;

                        default:
                            break;
                    }
                }
            }
        }).start();
    }

    /**
     * Builds a four-byte command: class 0x80, instruction 0xCA and the tag's high and low bytes.
     * For example, tag 0x9F36 gives 80 CA 9F 36. The reply is read as a length at offset 2
     * followed by that many data bytes. The method returns null when the send fails or the reply
     * is too short.
     */
    public byte[] EmvGetData(int tag){
        byte[] data = null;
        byte[] cmdbuf = new byte[]{(byte)0x80,(byte)0xCA,(byte)(tag >> 8),(byte)tag};

        LogUtil.si(this.getClass(), "[EmvGetData]:cmdbuf " + BCDHelper.hex2DebugHexString(cmdbuf, cmdbuf.length));
        ApduResult result = transmitApduToCard(cmdbuf);
        if (result != null){
            LogUtil.si(this.getClass(), "[EmvGetData]:apduResult " + BCDHelper.hex2DebugHexString(result.getRep().buffer, result.getRep().len));
            byte[] buffer = result.getRep().buffer;
            // avail is the smaller of the reported length and the buffer size, so a length larger
            // than the array cannot cause a read past its end.
            int avail = buffer == null ? 0 : Math.min(result.getRep().len, buffer.length);
            if (avail >= 3) {
                int dataLen = buffer[2] & 0xFF;
                // For example, avail 7 with a length byte of 4 copies bytes 3 to 6; a length byte
                // of 5 needs 8 bytes, more than 7, so data stays null.
                if (3 + dataLen <= avail) {
                    data = new byte[dataLen];
                    System.arraycopy(buffer,3,data,0,dataLen);
                }
            }
        }

        return data;
    }


    /**
     * Sends one raw APDU to the card in the field and wraps the response data and status word in
     * an ApduResult; any non-zero return from PosCardManager gives null instead. The annotation
     * makes the method callable from JavaScript when this object is registered on a WebView.
     */
    @JavascriptInterface
    public ApduResult transmitApduToCard(
            /* 要发送的apdu指令 */
            @NonNull byte[] apdu) {
        PosByteArray apduResultData = new PosByteArray();
        PosByteArray apduResultSw = new PosByteArray();
        ApduResult apduResult = null;

         int result = PosCardManager.getDefault().transmitApduToCard(apdu, apdu.length, apduResultData, apduResultSw);
        LogUtil.si(this.getClass(), "transmitApduToCard = " + result);
        if (result == 0) {
            apduResult = new ApduResult(apduResultData, apduResultSw);
        }
        return apduResult;
    }
}
