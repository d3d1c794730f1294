/*
 * Runs card payment transactions for callers, including through methods annotated with
 * @JavascriptInterface for an Android WebView bridge. It detects cards, starts and stops chip and
 * contactless transactions, and moves the kernel flow forward by posting numbered messages to the
 * PbocAppActivity handler. startTransfer or startEmvProcess copy the caller's Intent into the
 * shared GlobalTransData singleton and register the OnPBOCListener with PbocCallbackHandler; calls
 * such as selectApplication, confirmCardInfo, inputOnlineProcessResult and setAmount then resume
 * that flow. checkCards runs a separate detection through CardReader, reports to an
 * OnCheckCardListener and records mApp.CardType, which many later methods check before acting. The
 * other methods load or delete AIDs and CAPKs, read or write TLV data and terminal parameters, and
 * store merchant and terminal fields.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.aidl.OnCheckCardListener;
import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.CardType;
import com.tormerix.define.ConstParam;
import com.tormerix.define.InputPBOCInitData;
import com.tormerix.define.OutputMagCardInfo;
import com.tormerix.define.OutputRFCardPassInfo;
import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.pboc.PaymentApplication;
import com.tormerix.pboc.PbocAppActivity;
import com.tormerix.pboc.PbocCallbackHandler;
import com.tormerix.pboc.QPbocActivity;
import com.tormerix.pboc.comService;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DoCardInfoHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.LoadParamManage;
import com.tormerix.verify.DataVerify;
import com.bw.jni.ContactlessLedDisplay;
import com.bw.jni.KernelApp;
import com.bw.jni.KernelFun;
import com.bw.jni.LoadParam;
import com.bw.jni.PiccParam;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;

import java.util.List;

import lombok.SneakyThrows;

public class PBOCBinder extends BaseService {

	
	/**
	 * Singletons are fetched once when this object is built, so every method here works on the
	 * same shared transaction state as the rest of the service.
	 */
	private PbocAppActivity pboc = PbocAppActivity.getInstance();
	private QPbocActivity qpboc = QPbocActivity.getInstance();
	private comService comServiceHandle = comService.getInstance();
	private GlobalTransData mApp = GlobalTransData.getInstance();

	/**
	 * Holds the listener from the most recent checkCards call. The detection callbacks read this
	 * field when they fire, so a later checkCards call also redirects events from a detection that
	 * is already running.
	 */
	private OnCheckCardListener listener = null;

	/**
	 * 构造方法
	 * 
	 */
	public PBOCBinder(@NonNull Context context) {
		super();
		LogUtil.si(PBOCBinder.class, "获取一次PBOC_SERVICE！！！");
		LogUtil.si(PBOCBinder.class, "Get a PBOC_SERVICE!!!");
		// Stores the context in the field inherited from BaseService; this class declares no
		// context field of its own.
		this.context = context;
	}

	/**
	 * Packs the hex AID string into BCD bytes and passes them to LoadAIDParam. It returns true
	 * only when the loader returns 0, and false for any other code.
	 */
	private boolean writeAid(int aidIndex, @NonNull String value, byte[] tlvs, byte[] capability) {
		LogUtil.si(PBOCBinder.class, "writeAid() >> ");
		LoadParamManage ayLoadParamManage = null;
		ayLoadParamManage = LoadParamManage.getInstance();

		// Output length is the character count divided by two, rounded up. For example, 16 hex
		// characters give 8 bytes and 5 characters give 3 bytes, so an odd-length string still
		// fits.
		byte[] bytesIn = new byte[value.length() / 2 + value.length() % 2];
		

		BCDASCII.fromASCIIToBCD(value.getBytes(), 0,// 要转换的数据
				value.length(), bytesIn, 0, false);
		LogUtil.si(PBOCBinder.class, "AID[" + Integer.toString((0)) + "]"
				+ BCDASCII.bytesToHexString(bytesIn, bytesIn.length));

		// A return value of 0 from the loader counts as success. Any other code makes this method
		// return false without any logging.
		if (0 == ayLoadParamManage.LoadAIDParam(bytesIn, bytesIn.length, tlvs, tlvs, capability)) {
			return true;
		}

		return false;
	}

	/**
	 * Converts the AID the same way as writeAid and sends it only to the contactless AID table
	 * through LoadContactlessAIDParam.
	 */
	private boolean writeContactlessAid(int aidIndex, @NonNull String value, byte[] tlvs) {
		LogUtil.si(PBOCBinder.class, "writeAid() >> ");
		LoadParamManage ayLoadParamManage = null;

		ayLoadParamManage = LoadParamManage.getInstance();

		byte[] bytesIn = new byte[value.length() / 2 + value.length() % 2];

		BCDASCII.fromASCIIToBCD(value.getBytes(), 0,// 要转换的数据
				value.length(), bytesIn, 0, false);
		LogUtil.si(PBOCBinder.class, "AID[" + Integer.toString((0)) + "]"
				+ BCDASCII.bytesToHexString(bytesIn, bytesIn.length));

		if (0 == ayLoadParamManage.LoadContactlessAIDParam(bytesIn, bytesIn.length, tlvs)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Converts the AID the same way and sends it to the contact AID table, with deList as the
	 * extra data block for LoadContactAIDParam.
	 */
	private boolean writeContactAid(int aidIndex, @NonNull String value, byte[] tlvs, byte[] deList) {
		LogUtil.si(PBOCBinder.class, "writeAid() >> ");
		LoadParamManage ayLoadParamManage = null;

		ayLoadParamManage = LoadParamManage.getInstance();

		byte[] bytesIn = new byte[value.length() / 2 + value.length() % 2];

		BCDASCII.fromASCIIToBCD(value.getBytes(), 0,// 要转换的数据
				value.length(), bytesIn, 0, false);
		LogUtil.si(PBOCBinder.class, "AID[" + Integer.toString((0)) + "]"
				+ BCDASCII.bytesToHexString(bytesIn, bytesIn.length));

		if (0 == ayLoadParamManage.LoadContactAIDParam(bytesIn, bytesIn.length, tlvs, deList)) {
			return true;
		}

		return false;
	}

	/**
	 * This five-argument form is used by updateAID with four arguments and by both
	 * updateAIDWithCapability overloads. It passes its last three arrays to the five-parameter
	 * LoadAIDParam in the order they are received.
	 */
	private boolean writeAid(int aidIndex, @NonNull String value, byte[] tlvs, byte[] deList, byte[] qPBOC) {
		LogUtil.si(PBOCBinder.class, "writeAid() >> ");

		LoadParamManage ayLoadParamManage = null;

		ayLoadParamManage = LoadParamManage.getInstance();

		byte[] bytesIn = new byte[value.length() / 2 + value.length() % 2];

		BCDASCII.fromASCIIToBCD(value.getBytes(), 0,// 要转换的数据
				value.length(), bytesIn, 0, false);
		LogUtil.si(PBOCBinder.class, "AID[" + Integer.toString((0)) + "]"
				+ BCDASCII.bytesToHexString(bytesIn, bytesIn.length));

		if (0 == ayLoadParamManage.LoadAIDParam(bytesIn, bytesIn.length, tlvs, deList, qPBOC)) {
			return true;
		}

		return false;
	}

	/**
	 * Packs the hex CAPK string into BCD, using the same rounded-up length rule as the AID
	 * writers, and loads it with LoadCAPKParam. It succeeds only when the result is 0.
	 */
	private boolean writeCapk(int capkIndex, @NonNull String value) {
		LogUtil.si(PBOCBinder.class, "writeCapk() >> ");

		LoadParamManage ayLoadParamManage = null;

		ayLoadParamManage = LoadParamManage.getInstance();

		byte[] bytesIn = new byte[value.length() / 2 + value.length() % 2];

		BCDASCII.fromASCIIToBCD(value.getBytes(), 0,// 要转换的数据
				value.length(), bytesIn, 0, false);
		LogUtil.si(PBOCBinder.class, "CAPK[" + Integer.toString((0)) + "]"
				+ BCDASCII.bytesToHexString(bytesIn, bytesIn.length));

		if (0 == ayLoadParamManage.LoadCAPKParam(bytesIn, bytesIn.length)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Same conversion as writeCapk, but the key is sent to LoadSm4CAPKParam instead of the
	 * standard CAPK loader.
	 */
	private boolean writeSmCapk(int capkIndex, @NonNull String value) {
		LogUtil.si(PBOCBinder.class, "writeCapk() >> ");

		LoadParamManage ayLoadParamManage = null;

		ayLoadParamManage = LoadParamManage.getInstance();

		byte[] bytesIn = new byte[value.length() / 2 + value.length() % 2];

		BCDASCII.fromASCIIToBCD(value.getBytes(), 0,// 要转换的数据
				value.length(), bytesIn, 0, false);
		LogUtil.si(PBOCBinder.class, "CAPK[" + Integer.toString((0)) + "]"
				+ BCDASCII.bytesToHexString(bytesIn, bytesIn.length));

		if (0 == ayLoadParamManage.LoadSm4CAPKParam(bytesIn, bytesIn.length)) {
			return true;
		}

		return false;
	}

	/**
	 * Set by startTransfer and startEmvProcess when the starting amount is missing or not
	 * positive. When it is true, setAmount posts handler message 21 after storing the new amount.
	 */
	private boolean NeedGoTo = false;

	/**
	 * Starts at -1 and, within this class, changes only through setLastErrCode.
	 */
	public int lastErrCode = -1;

	private int cardtype;

	/**
	 * 开始PBOC交易
	 * 
	 * @param type
	 * @param intent
	 * @param listener
	 */
	@JavascriptInterface
	@SuppressLint("NewApi") 
	public void startTransfer(int type, @NonNull Intent intent, @NonNull OnPBOCListener listener) {
		// Both arguments are validated before any shared state changes, so a null argument leaves
		// the previous transaction's data untouched.
		validateNull(intent, "intent");
        validateNull(listener, "listener");
       
		AppUtil.TransStart();
	
		LogUtil.clearIcData();
		// Ends any contactless transaction still running in the kernel before the new
		// transaction's settings are written.
		KernelFun.stopContactlessTrans();

		final InputPBOCInitData initData = new InputPBOCInitData(intent);

		LogUtil.si(PBOCBinder.class, ">>PBOC开始金额为 " + initData.getAmount());
		LogUtil.si(PBOCBinder.class, ">>The PBOC started the amount is " + initData.getAmount());
		LogUtil.si(PBOCBinder.class, ">>pbocType:"+type);
		
		// These flags are written to the singleton, not to this object. They persist after the
		// call returns and are replaced on the next start.
		GlobalTransData.getInstance().SearchCardTimeout = initData.getTimeout();
		GlobalTransData.getInstance().ifQSupport = initData.isQPBOCSupport();
		GlobalTransData.getInstance().ifEMV_LOAD_SPEC = initData.isEMV_LOAD_SPEC();
		GlobalTransData.getInstance().ifEMV_LOAD_UNSPEC = initData.isEMV_LOAD_UNSPEC();
		
		LogUtil.si(PBOCBinder.class, ">>寻卡超时时间为 " + GlobalTransData.getInstance().SearchCardTimeout);
		LogUtil.si(PBOCBinder.class, ">>The finder time timeout is " + GlobalTransData.getInstance().SearchCardTimeout);
		LogUtil.si(PBOCBinder.class, ">>是否支持QPBOC为 " + GlobalTransData.getInstance().ifQSupport);
		LogUtil.si(PBOCBinder.class, ">>Whether or not the QPBOC is supported " + GlobalTransData.getInstance().ifQSupport);
		LogUtil.si(PBOCBinder.class, ">>是否为指定账户圈存交易 " + GlobalTransData.getInstance().ifEMV_LOAD_SPEC);
		LogUtil.si(PBOCBinder.class, ">>Whether to trade for the specified account ring " + GlobalTransData.getInstance().ifEMV_LOAD_SPEC);
		LogUtil.si(PBOCBinder.class, ">>是否为非指定账户圈存交易 " + GlobalTransData.getInstance().ifEMV_LOAD_UNSPEC);
		LogUtil.si(PBOCBinder.class, ">>Whether to store transactions for non-specified accounts " + GlobalTransData.getInstance().ifEMV_LOAD_UNSPEC);
		
		// Engine callbacks for this transaction go to this listener. refreshListener can swap it
		// later without restarting the transaction.
		PbocCallbackHandler.getInstence().initCallBack(listener);
		mApp.mCurrTran.setType(type);
		mApp.mCurrTran.setAmt(String.valueOf(initData.getAmount()));
		mApp.mCurrTran.setOtherAmt(String.valueOf(initData.getOtherAmount()));
		mApp.mCurrTran.setCardDevice(initData);
		mApp.mCurrTran.setbSupportEc(initData.isECSupport());
		mApp.mCurrTran.setbEcBusiness(initData.isECSupport());
		mApp.mCurrTran.setbForceOnline(initData.isPBOCForceOnline());

		LogUtil.si(PBOCBinder.class, ">>setbForceOnline " + initData.isPBOCForceOnline());

		// The force-online flag is set on PiccParam first, and synchronParams is called after it,
		// so the new value is in place before the sync.
		PiccParam.getInstance().setM_Force_Online(initData.isPBOCForceOnline());
		PiccParam.getInstance().synchronParams();
		
		LogUtil.si(PBOCBinder.class, ">>是否支持EC交易 " + initData.isECSupport());
		LogUtil.si(PBOCBinder.class, ">>Whether to support EC transaction " + initData.isECSupport());
		
		LogUtil.si(PBOCBinder.class, "PBOC开始金额为 " + mApp.mCurrTran.getAmt());
		LogUtil.si(PBOCBinder.class, "PBOC开始其他金额为 " + mApp.mCurrTran.getOtherAmt());

		LogUtil.si(PBOCBinder.class, "The PBOC started the amount " + mApp.mCurrTran.getAmt());

		// The null check must run before isEmpty and parseLong, and short-circuit evaluation
		// guarantees that order. For example, an amount of "0" gives 0 <= 0, so NeedGoTo becomes
		// true; "1000" makes it false.
		if (mApp.mCurrTran.getAmt() == null || mApp.mCurrTran.getAmt().isEmpty() 
				|| Long.parseLong(mApp.mCurrTran.getAmt()) <= 0) {
			NeedGoTo = true;
		} else {
			NeedGoTo = false;
		}
		
		// The static lock on comService is cleared for each new transaction, so a lock left over
		// from an earlier run does not carry into this one.
		comService.ListenerLock = false;
		
		// Any open card session is closed and the LEDs are set to their not-ready state. Only then
		// does control pass to comService through SendMagCardInitCmd.
		PosCardManager.getDefault().close();
		ContactlessLedDisplay.EventNameNoReady();
		
		comServiceHandle.SendMagCardInitCmd();
	}

	/**
	 * Replaces only the transaction callback. No card, amount or kernel state is changed.
	 */
	@JavascriptInterface
	public void refreshListener(@NonNull OnPBOCListener listener) {
		PbocCallbackHandler.getInstence().initCallBack(listener);
	}

	@JavascriptInterface
	public void stopTransfer() {
		// Teardown order: close the card manager, raise the static stop flag, release devices,
		// mark the transaction ended, stop the contactless kernel, then turn off all LEDs.
		LogUtil.si(PBOCBinder.class, "stopTransfer");
		PosCardManager.getDefault().close();
		
		// The static stop flag is raised before releaseDev runs, so it is already set while the
		// devices are released.
		comService.isStop = true;
		comServiceHandle.releaseDev();
		AppUtil.TransEnd();

		KernelFun.stopContactlessTrans();
		
		ContactlessLedDisplay.closeAll();
	}

	@JavascriptInterface
	public void checkCards(boolean mag, boolean icc, boolean picc, boolean m1, int timeout, @NonNull OnCheckCardListener listener) {
		
		// The timeout is checked against a minimum of 0 and the listener against null before the
		// reader is created or changed.
		validateMinNumber(timeout, "timeout", 0);
        validateNull(listener, "callback");
		
        // The CardReader is built on the first call and reused afterwards. Later calls only update
        // its four enable flags and its timeout.
        if (reader == null) {
            reader = new CardReader(mag, icc, picc, m1, timeout);
        } else {
            reader.setMag(mag);
            reader.setIcc(icc);
            reader.setPicc(picc);
            reader.setM1(m1);
            reader.setTimeout(timeout);
        }
        this.listener = listener;
        
        // Detection results arrive asynchronously through this listener. Each branch records
        // mApp.CardType first, and later calls such as startEmvProcess and confirmCardInfo depend
        // on that value.
        reader.detect_new(new PosEmvCoreManager.EventListener(){

			@Override
			public void onCardDetected(PosEmvCoreManager emvCoreManager, int cardMode) {
				LogUtil.si(getClass(), "onCardDetected = " + cardMode);
				
				// Modes are mapped as 1 to contact IC, 4 to magnetic stripe, 8 to M1 and 2 to
				// contactless. Any other mode matches no case, so no card callback is sent.
				switch (cardMode) {
                case 1:
                    DataVerify.getInstance().verifyIcc();
                	mApp.CardType = CardType.IC_CARD;
                    mApp.mCurrTran.setMedia(ConstParam.BUSI_ICC);
                    LogUtil.si(getClass(), "icc");
                    PBOCBinder.this.listener.onFindingCard(CardType.IC_CARD, null);
                    // Unlike the other branches, the chip branch returns instead of breaking, so
                    // the unregisterListener log line after the switch is never written for chip
                    // cards.
                    return;
                case 4:
                    LogUtil.si(getClass(), "检测到磁条卡");
                    LogUtil.si(getClass(), "Detect the magnetic stripe card");
                    DataVerify.getInstance().verifyMag();
                    mApp.CardType = CardType.MAG_CARD;
                    
                    // Index 0, 1 and 2 of hasTracks and trackDatas stand for tracks 1, 2 and 3. A
                    // track that reads as null keeps false in hasTracks and null in trackDatas.
                    boolean[] hasTracks = new boolean[]{false, false, false};
                    Intent intent = new Intent();
                    OutputMagCardInfo info = new OutputMagCardInfo(intent);
                    String[] trackDatas = new String[3];

                    // 磁道1
                    LogUtil.si(getClass(), "处理一磁道数据");
                    LogUtil.si(getClass(), "Processing track1 data");
                    byte[] track1 = reader.getMagData(1);
                    if (track1 != null) {
                    	trackDatas[0] = new String(track1);
                        hasTracks[0] = true;
                        LogUtil.si(getClass(), "一磁道数据长度为：" + track1.length);
                        LogUtil.si(getClass(), "Track1 data length is：" + track1.length);
                    }


                    LogUtil.si(getClass(), "处理二磁道数据");
                    LogUtil.si(getClass(), "Processing track2 data");
                    // Only track 2 is parsed. It supplies the service code, the expiry date, the
                    // full PAN and the masked PAN, and the PAN is also saved on the current
                    // transaction.
                    byte[] track2 = reader.getMagData(2);
                    if (track2 != null) {
                    	trackDatas[1] = new String(track2);
                        LogUtil.si(getClass(), "获取的二磁道数据长度为:" + track2.length);
                        LogUtil.si(getClass(), "The obtained magnetic track2 data length is:" + track2.length);
                        info.setTrack2HexString(new String(track2));
                        info.setServiceCode(DoCardInfoHelper.getMagCardServerCode(track2));
                        info.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(track2));
                        hasTracks[1] = true;
                        LogUtil.si(getClass(), "Comservice::track2 length = " + track2.length);
                        //设置卡号
                        info.setPAN(DoCardInfoHelper.GetCardNumber(track2, track2.length));
                        LogUtil.si(getClass(), "磁条卡maskcardno = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                        LogUtil.si(getClass(), "Magnetic stripe card maskcardno = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                        //设置脱敏卡号
                        info.setMaskedPAN(DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track2, track2.length), true));
                        mApp.mCurrTran.setCardNumber(DoCardInfoHelper.GetCardNumber(track2, track2.length));
                    } else {
                        hasTracks[1] = false;
                    }

                    // 磁道3
                    byte[] track3 = reader.getMagData(3);
                    if (track3 != null) {
                        info.setTrack3HexString(new String(track3));
                        hasTracks[2] = true;
                        trackDatas[2] = new String(track3);
                    } else {
                        hasTracks[2] = false;
                    }

                    info.setHasTracks(hasTracks);
                    info.setTracks(trackDatas);
                    // The beep sounds only on the magnetic stripe path, just before the card data
                    // is handed to the listener.
                    PosAccessoryManager.getDefault().setBeep(true, Property.BeepFreq,
                            Property.BeepTime);
                    PBOCBinder.this.listener.onFindingCard(CardType.MAG_CARD, info.getIntent());
                    break;
                case 8:
                    mApp.CardType = CardType.M1_CARD;
                    LogUtil.si(getClass(), "已检测到 M1 ");
                    LogUtil.si(getClass(), "M1 has been detected ");
                    OutputRFCardPassInfo outputRFCardPassInfo = new OutputRFCardPassInfo(new Intent());
                    outputRFCardPassInfo.setRFCardType(CardType.M1_CARD);
                    // The M1 result carries only the serial number from the reader's M1 card info.
                    // No track or PAN data is attached.
                    outputRFCardPassInfo.setSERIALNO(reader.getM1cardinfo().mSerialNum);
                    PBOCBinder.this.listener.onFindingCard(CardType.M1_CARD, outputRFCardPassInfo.getIntent());
                    break;
                case 2:
                	// The contactless path verifies the card, sets the media to contactless and
                	// reports a result that holds only the card type.
                	DataVerify.getInstance().verifyPicc();
                      mApp.CardType = CardType.RF_CARD;
                      mApp.mCurrTran.setMedia(ConstParam.BUSI_PICC);
                      LogUtil.si(getClass(), "已检测到 PICC ");
                      LogUtil.si(getClass(), "PICC has been detected ");
                      OutputRFCardPassInfo outputRFCardPassInfo2 = new OutputRFCardPassInfo(new Intent());
                      outputRFCardPassInfo2.setRFCardType(CardType.RF_CARD);
                      PBOCBinder.this.listener.onFindingCard(CardType.RF_CARD, outputRFCardPassInfo2.getIntent());
                      break;
                }
				LogUtil.si(getClass(), "unregisterListener");
			}

			@Override
			public void onError(PosEmvCoreManager emvCoreManager, int errorCode, int eventHappenPoint) {
				LogUtil.se(getClass(), "onError = " + errorCode);
				Intent intent = new Intent();
                // Both branches reset the card type to unknown and report state "card_search".
                // Error code 1 is reported as code -8, and every other error code is reported as
                // 170.
                switch (errorCode) {
                    case 1:
                    	mApp.CardType = CardType.CARD_TYPE_UNKNOWN;
                        intent.putExtra("state", "card_search");
                        intent.putExtra("code", -8);
                        LogUtil.se(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                        break;
                    default:
                    	mApp.CardType = CardType.CARD_TYPE_UNKNOWN;
                        intent.putExtra("state", "card_search");
                        intent.putExtra("code", 170);
                        LogUtil.se(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                        break;
                }
				PBOCBinder.this.listener.onError(intent);
			}

			// Info events are logged only; they change no state and send no callback.
			public void onInfo(PosEmvCoreManager emvCoreManager, int infoId, int happenTime) {
				LogUtil.si(getClass(), "onInfo");
			}
			
		});
	}
	
	/**
	 * Stays null until the first checkCards call, so both StopCheckCards overloads do nothing
	 * before then.
	 */
	private CardReader reader = null;
	
	@JavascriptInterface
    public void StopCheckCards() {
        if (reader != null) {
            // Stops detection of every card type at once; the overload below stops only one type.
            reader.stopDetect();
        }
    }
	
	@JavascriptInterface
    public void StopCheckCards(int cardType) {
        if (reader != null) {
            // Only the four listed card types are handled. Any other value matches no case and
            // nothing is stopped.
            switch (cardType){
                case CardType.M1_CARD:
                    reader.stopM1();
                    break;
                case CardType.RF_CARD:
                    reader.stopPicc();
                    break;
                case CardType.MAG_CARD:
                    reader.stopMag();
                    break;
                case CardType.IC_CARD:
                    reader.stopIcc();
                    break;
            }
        }
    }

	/**
	 * Must follow a checkCards call that found a contact or contactless card; otherwise
	 * validateInclude rejects the stored card type. Unlike startTransfer, it does not set the
	 * search timeout, stop the contactless kernel or push the force-online flag to PiccParam.
	 */
	@JavascriptInterface
	public void startEmvProcess(int pbocType, @NonNull Intent intent, @NonNull OnPBOCListener listener) {
		int cardType = mApp.CardType;
		
		validateInclude(cardType, "cardType", new int[]{CardType.IC_CARD, CardType.RF_CARD});
		
		LogUtil.clearIcData();
		final InputPBOCInitData initData = new InputPBOCInitData(intent);
		LogUtil.si(PBOCBinder.class, ">>PBOC开始金额为 " + initData.getAmount());
		LogUtil.si(PBOCBinder.class, ">>The PBOC started the amount is " + initData.getAmount());
		
		GlobalTransData.getInstance().ifQSupport = initData.isQPBOCSupport();
		GlobalTransData.getInstance().ifEMV_LOAD_SPEC = initData.isEMV_LOAD_SPEC();
		GlobalTransData.getInstance().ifEMV_LOAD_UNSPEC = initData.isEMV_LOAD_UNSPEC();
		
		LogUtil.si(PBOCBinder.class, ">>是否支持QPBOC为 " + GlobalTransData.getInstance().ifQSupport);
		LogUtil.si(PBOCBinder.class, ">>Whether or not the QPBOC is supported " + GlobalTransData.getInstance().ifQSupport);
		LogUtil.si(PBOCBinder.class, ">>是否为指定账户圈存交易 " + GlobalTransData.getInstance().ifEMV_LOAD_SPEC);
		LogUtil.si(PBOCBinder.class, ">>Whether to trade for the specified account ring " + GlobalTransData.getInstance().ifEMV_LOAD_SPEC);
		LogUtil.si(PBOCBinder.class, ">>是否为非指定账户圈存交易 " + GlobalTransData.getInstance().ifEMV_LOAD_UNSPEC);
		LogUtil.si(PBOCBinder.class, ">>Whether to store transactions for non-specified accounts " + GlobalTransData.getInstance().ifEMV_LOAD_UNSPEC);
		
		PbocCallbackHandler.getInstence().initCallBack(listener);
		mApp.mCurrTran.setType(pbocType);
		mApp.mCurrTran.setAmt(String.valueOf(initData.getAmount()));
		mApp.mCurrTran.setOtherAmt(String.valueOf(initData.getOtherAmount()));
		mApp.mCurrTran.setCardDevice(initData);
		mApp.mCurrTran.setbSupportEc(initData.isECSupport());
		mApp.mCurrTran.setbEcBusiness(initData.isECSupport());
		mApp.mCurrTran.setbForceOnline(initData.isPBOCForceOnline());

		LogUtil.si(PBOCBinder.class, ">>是否支持EC交易 " + initData.isECSupport());
		LogUtil.si(PBOCBinder.class, ">>Whether to support EC transaction " + initData.isECSupport());
		
		LogUtil.si(PBOCBinder.class, "PBOC开始金额为 " + mApp.mCurrTran.getAmt());
		LogUtil.si(PBOCBinder.class, "PBOC开始其他金额为 " + mApp.mCurrTran.getOtherAmt());
		LogUtil.si(PBOCBinder.class, "The PBOC started the amount " + mApp.mCurrTran.getAmt());
		
		// Same amount rule as startTransfer: a missing, empty or non-positive amount sets
		// NeedGoTo, so a later setAmount posts handler message 21.
		if (mApp.mCurrTran.getAmt() == null || mApp.mCurrTran.getAmt().isEmpty() 
				|| Long.parseLong(mApp.mCurrTran.getAmt()) <= 0) {
			NeedGoTo = true;
		} else {
			NeedGoTo = false;
		}
		
		// Uses the card type recorded by detection, not one given by the caller.
		comServiceHandle.beginEmvProcess(mApp.CardType);
	}
	
	/**
	 * 选择应用消息
	 * 
	 * @param selectApp
	 *            选中的应用，从1位始
	 */
	@JavascriptInterface
	@SneakyThrows
	public void selectApplication(int selectApp) {
		// Rejected only for magnetic stripe cards; every other stored card type, including
		// unknown, goes ahead. @SneakyThrows lets the checked Exception escape even though the
		// method has no throws clause.
		if (mApp.CardType != CardType.MAG_CARD){
			LogUtil.si(PBOCBinder.class, "selectApplication " + selectApp);
			// Callers count from 1 and the handler counts from 0, so selectApp 1 becomes index 0
			// and selectApp 3 becomes index 2.
			pboc.setIUserSel(selectApp - 1);
			pboc.getHandler().sendEmptyMessage(2);
		}else{
			throw new Exception(
					"The magnetic stripe card process does not need to take the selectApplication interface directly，please go online");
		}
	}

	/**
	 * 取消pinpad
	 */
	@JavascriptInterface
	public void cancelPinpad() throws Exception {
		// Always throws, whatever the current transaction state.
		throw new Exception("This interface is not supported,please use the pinpad module method");
	}

	/**
	 * 确认密码输入
	 */
	@JavascriptInterface
	@SneakyThrows
	public void comfirmPinpad(byte[] pinData) {
		LogUtil.si(PBOCBinder.class, "进入comfirmPinpad");
		LogUtil.si(PBOCBinder.class, "Enter the comfirmPinpad");

		int cardType = mApp.CardType;
		// Accepted only for contact or contactless cards. It posts handler message 11 after a 100
		// ms delay.
		if(cardType == CardType.IC_CARD || cardType == CardType.RF_CARD){
			pboc.getHandler().sendEmptyMessageDelayed(11, 100);
		}else{
			throw new Exception(
					"Non-chip card can not go to comfirmPinpad interface");

		}
	}

	@JavascriptInterface
	@SneakyThrows
	public void comfirmSinature() {
		int cardType = mApp.CardType;
		LogUtil.si(PBOCBinder.class, "Enter the comfirmSinature");
 		// Posts the same message 11 with the same 100 ms delay as comfirmPinpad, and has the same
 		// card type check.
 		if(cardType == CardType.IC_CARD || cardType == CardType.RF_CARD){
			pboc.getHandler().sendEmptyMessageDelayed(11, 100);
		}else{
			throw new Exception(
					"Non-chip card can not go to comfirmPinpad interface");
		}	
	}

	/**
	 * 确认卡片信息
	 */
	@JavascriptInterface
	@SneakyThrows
	public void confirmCardInfo() {
		LogUtil.si(PBOCBinder.class, "confirmCardInfo");
		int cardType = mApp.CardType;
		// Posts handler message 5 at once, but only for contact or contactless cards.
		if(cardType == CardType.IC_CARD || cardType == CardType.RF_CARD){
			pboc.getHandler().sendEmptyMessage(5);
		}else{
			throw new Exception(
					"The non-chip card cannot walk the confirmCardInfo interface");
		}	
	}
	
	/**
	 * 证书核对结果通知
	 */
	@JavascriptInterface
	@SneakyThrows
	public void confirmCerInfo(){
		int cardType = mApp.CardType;
		if(cardType == CardType.IC_CARD || cardType == CardType.RF_CARD){
			// The certificate check result is written to the shared mPosEmv before message 11 is
			// posted, so the value is already stored when the message is handled.
			PbocAppActivity.mPosEmv.EmvSetCertVerifyResult(0);
			pboc.getHandler().sendEmptyMessage(11);
		}else{
			throw new Exception("Non-chip card cannot walk the confirmCerInfo interface");
		}
	}

	/**
	 * 联网结果输入
	 * 
	 * @param intent
	 *            联网结果数据
	 */
	@JavascriptInterface
	@SneakyThrows
	public void inputOnlineProcessResult(@NonNull Intent intent) {
		LogUtil.si(PBOCBinder.class, "inputOnlineProcessResult");
		int cardType = mApp.CardType;
		if(cardType == CardType.IC_CARD || cardType == CardType.RF_CARD){
			// The response Intent is stored on PbocAppActivity before message 24 is posted, so it
			// is available when that message is handled.
			pboc.setRespData(intent);
			pboc.getHandler().sendEmptyMessage(24);
		}else{
			throw new Exception(
					"The non-chip card cannot go to the inputOnlineProcessResult interface");

		}
	}
	
	@JavascriptInterface
    public void inputContactlessOnlineProcessResult(@NonNull Intent intent) throws Exception {
        LogUtil.si(PBOCBinder.class, "inputContactlessOnlineProcessResult");

        int cardType = mApp.CardType;
        // Only contactless cards are accepted. The result goes straight to KernelFun and is not
        // posted to the handler, and a checked Exception is declared instead of using
        // @SneakyThrows.
        if(cardType == CardType.RF_CARD){
        	KernelFun.setContactlessOnlineResult(intent);
        }else{
            throw new Exception(
                    "The no contactless card cannot go to the inputContactlessOnlineProcessResult interface");

        }
    }
	
	public void setRupayContactlessSecondTapTimeout(int timeout) {
		// Zero or negative values fall back to 60. The value is sent as a decimal string, so 30
		// becomes "30" and -5 becomes "60".
		if (timeout <= 0) {
			timeout = 60;
		}
        KernelFun.setSecondTapCardTimeOut(Integer.toString(timeout));
    }
	
	/**
	 * 更新AID
	 * 
	 * @param aidIndex
	 *            AID索引
	 * @param value
	 *            AID
	 * 
	 * @return 成功返回true
	 */
	@JavascriptInterface
	public boolean updateAID(int aidIndex, @NonNull String value) {
		// Passes null for both the TLV data and the capability flags.
		return writeAid(aidIndex, value, null, null);
	}

	/**
	 * 更新AID
	 * 
	 * @param aidIndex
	 *            AID索引
	 * @param value
	 *            AID
	 * @param tlvs
	 *            AID 对应的 TLV
	 * 
	 * @return 成功返回true
	 */
	@JavascriptInterface
	public boolean updateAID(int aidIndex, @NonNull String value, byte[] tlvs) {
		return writeAid(aidIndex, value, tlvs, null);
	}

	/**
	 * 更新AID
	 * 
	 * @param aidIndex
	 *            AID索引
	 * @param value
	 *            AID
	 * @param tlvs
	 *            AID 对应的 TLV
	 * 
	 * @return 成功返回true
	 */
	public boolean updateAID(int aidIndex, @NonNull String value, byte[] tlvs, byte[] qPBOC) {
		// Goes through the five-argument writeAid with null as the last argument.
		return writeAid(aidIndex, value, tlvs, qPBOC, null);
	}
	
	/**
	 * 更新AID
	 * 
	 * @param aidIndex
	 *            AID索引
	 * @param value
	 *            AID
	 * @param tlvs
	 *            AID 对应的 TLV
	 * @param capability
	 *            AID 对应的 业务能力标志位，可参阅Property.APP_CAPABILITY定义
	 * @return 成功返回true
	 */
	public boolean updateAIDWithCapability(int aidIndex, @NonNull String value, byte[] tlvs, byte[] qPBOC,byte[] capability) {
		return writeAid(aidIndex, value, tlvs, qPBOC, capability);
	}
	
	/**
	 * 更新AID
	 * 
	 * @param aidIndex
	 *            AID索引
	 * @param value
	 *            AID
	 * @param tlvs
	 *            AID 对应的 TLV
	 * @param capability
	 *            AID 对应的 业务能力标志位，可参阅Property.APP_CAPABILITY定义
	 * @return 成功返回true
	 */
	public boolean updateAIDWithCapability(int aidIndex, @NonNull String value, byte[] tlvs, byte[] capability) {
		// Goes through the five-argument writeAid with tlvs passed in both data positions.
		return writeAid(aidIndex, value, tlvs, tlvs, capability);
	}
	
	/**
	 * 更新AID
	 * @param aid
	 * @return 成功返回true
	 */
	@JavascriptInterface
	public boolean updateAID(@NonNull PosEmvAppList aid) {
		// Takes a structured AID object instead of a hex string, so no BCD conversion is done;
		// success again means a loader result of 0.
		LoadParamManage load = LoadParamManage.getInstance();
		if( 0 == load.LoadAIDParam(aid)){
			return true;
		}
		return false;
	}
	/**
	 * 更新非接AID
	 * 
	 * @param aidIndex
	 *            AID索引
	 * @param value
	 *            AID
	 * @param tlvs
	 *            AID 对应的 TLV
	 * 
	 * @return 成功返回true
	 */
	@JavascriptInterface
	public boolean updateContactlessAID(int aidIndex, @NonNull String value, byte[] tlvs) {
		// Loads the AID into the contactless table only; the contact table is not changed.
		return writeContactlessAid(aidIndex, value, tlvs);
	}
	
	/**
	 * 更新接触AID
	 * 
	 * @param aidIndex
	 *            AID索引
	 * @param value
	 *            AID
	 * @param tlvs
	 *            AID 对应的 TLV
	 * @param capability
	 *            AID 对应的 业务能力标志位，可参阅Property.APP_CAPABILITY定义
	 * @return 成功返回true
	 */
	@JavascriptInterface
	public boolean updateContactAID(int aidIndex, @NonNull String value, byte[] tlvs, byte[] capability) {
		// Loads the AID into the contact table only, with capability passed as the extra data
		// block.
		return writeContactAid(aidIndex, value, tlvs, capability);
	}
	
	/**
	 * 更新非接AID
	 * 
	 * @param aidIndex
	 *            AID索引
	 * @param value
	 *            AID
	 * @return 成功返回true
	 */
	@JavascriptInterface
	public boolean updateContactlessAID(int aidIndex, @NonNull String value) {
		return writeContactlessAid(aidIndex, value, null);
	}
	
	/**
	 * 更新接触AID
	 * 
	 * @param aidIndex
	 *            AID索引
	 * @param value
	 *            AID
	 * @return 成功返回true
	 */
	
	@JavascriptInterface
	public boolean updateContactAID(int aidIndex, @NonNull String value) {
		return writeContactAid(aidIndex, value, null, null);
	}	

	/**
	 * 更新RID
	 * 
	 * @param capkIndex
	 *            CAPK索引
	 * @param value
	 *            CAPK
	 * @return 成功返回true
	 */
	@JavascriptInterface
	public boolean updateRID(int capkIndex, @NonNull String value) {
		// The CAPK index is not passed on; only the hex value is packed and loaded.
		return writeCapk(capkIndex, value);
	}
	
	/**
	 * 更新RID
	 * @return 成功返回true
	 */
	@JavascriptInterface
	public boolean updateRID(@NonNull PosEmvCapk capk) {
		LoadParamManage load = LoadParamManage.getInstance();
		// Structured CAPK form; it returns true only when LoadCAPKParam returns 0.
		if( 0 == load.LoadCAPKParam(capk)){
			return true;
		}
		return false;
	}

	/***
	 * 设置金额
	 * 
	 * @param amount
	 *            金额
	 */
	@JavascriptInterface
	public void setAmount(final int amount) {
		// Formats the amount as plain decimal digits, so 1234 becomes "1234", and replaces the
		// transaction amount. Message 21 is posted only when the transaction started without a
		// positive amount.
		String sAmt = String.format("%d", amount);

		LogUtil.si(PBOCBinder.class, "设置进入的金额为 " + sAmt);
		LogUtil.si(PBOCBinder.class, "Set the amount to enter " + sAmt);

		mApp.mCurrTran.setAmt(sAmt);

		if (NeedGoTo == true) {
			pboc.getHandler().sendEmptyMessage(21);
		}
	}
	


	/***
	 * 设置长整型金额
	 */
	@JavascriptInterface
	public void setAmount(final long amount) {
		// Long overload for amounts above the int range. For example, 5000000000L is stored as
		// "5000000000", and the NeedGoTo rule is the same.
		String sAmt = String.format("%d", amount);

		LogUtil.si(PBOCBinder.class, "设置进入的金额为 " + sAmt);
		LogUtil.si(PBOCBinder.class, "Set the amount to enter " + sAmt);

		mApp.mCurrTran.setAmt(sAmt);

		if (NeedGoTo == true) {
			pboc.getHandler().sendEmptyMessage(21);
		}
	}

	@JavascriptInterface
	public void setMerchantName(@NonNull String merchantName) {
		// Merchant and terminal fields are stored on the shared terminal object in
		// GlobalTransData, so they last beyond the current transaction.
		mApp.mTerm.setMerchantName(merchantName);
	}

	@JavascriptInterface
	public void setMerchantId(@NonNull String merchantId) {
		mApp.mTerm.setMerchantId(merchantId);
	}

	@JavascriptInterface
	public void setTerminalId(@NonNull String terminalId) {
		mApp.mTerm.setTermId(terminalId);
	}
	

	@JavascriptInterface
	public byte[] getEmvTlvData(int tag) {

		// Contact IC cards always read from the EMV core. Other card types read from KernelApp
		// when overseas card support is on, and from the EMV core otherwise.
		if (mApp.CardType == CardType.IC_CARD){
		    return PosEmvCoreManager.getDefault().EmvGetTlvData(tag);
		}else if(Property.getInstance().isIfSupportOverseaCards()){
		    return KernelApp.getKernelApp().getTlvDataByte(tag);
		}else{
		    return PosEmvCoreManager.getDefault().EmvGetTlvData(tag);
		}
	}
	

	@JavascriptInterface
	public int readEcBalance() {
		int iRet = 0;
		// Same source choice as getEmvTlvData. On the KernelApp path, tag 0x9F79 is read as a
		// string and parsed as a decimal int, and parseInt throws NumberFormatException if it is
		// not a decimal integer.
		if(mApp.CardType == CardType.IC_CARD || !Property.getInstance().isIfSupportOverseaCards()){
			iRet  = PosEmvCoreManager.getDefault().EmvReadEcBalance();
		}else{
			iRet  = Integer.parseInt(KernelApp.getKernelApp().getTlvData(0x9f79));
		}
		
		LogUtil.si(PBOCBinder.class, "读取电子现金余额:" + iRet);
		LogUtil.si(PBOCBinder.class, "Reading electronic cash balance:" + iRet);

		return iRet;
	}

	@JavascriptInterface
	public byte[] getScriptResult() {
		// Returns whatever byte array the EMV core gives, without checking the card type.
		return PosEmvCoreManager.getDefault().EmvGetScriptResult();
	}

	@JavascriptInterface
	public @NonNull PosTermInfo getPosTermInfo(){
		return PosEmvCoreManager.getDefault().EmvGetTermInfo();
	}
	
	@JavascriptInterface
	public void setPosTermInfo(@NonNull PosTermInfo mInfo) {
		PosEmvCoreManager.getDefault().EmvSetTermInfo(mInfo);
	}

	/**
	 * 获取终端参数
	 * @return
	 */
	@JavascriptInterface
	public @NonNull PosEmvParam getPosTermPara() {
		return PosEmvCoreManager.getDefault().EmvGetTermPara();
	}

	/**
	 * 设置终端参数
	 */
	@JavascriptInterface
	public void setPosTermPara(@NonNull PosEmvParam terminalParam) {
		LogUtil.si(PBOCBinder.class, "setPosTermPara = " + terminalParam.toString());
		// Always updates the EMV core. The same parameters are also copied to PiccParam when
		// overseas card support is on, so both kernels share the values.
		PosEmvCoreManager.getDefault().EmvSetTermPara(terminalParam);
		
		if(Property.getInstance().isIfSupportOverseaCards()){
			PiccParam.getInstance().PiccEmvParamHandle(terminalParam);
		}
	}
	
	/**
	 * 删除aid
	 */
	@JavascriptInterface
	public void DelAid() {
		
		// Always clears the EMV core's application list, and also clears the LoadParam AID store
		// when overseas card support is on.
		PosEmvCoreManager.getDefault().EmvDelAllTermSptApp();
		
		if(Property.getInstance().isIfSupportOverseaCards()){
			LogUtil.si(PBOCBinder.class, "DelAid>>>");
			LoadParam.getInstance().DeleteAidLoadParam();
		}		
	}

	/**
	 * 删除接触aid
	 */
	public void DelContactAid() {

		// Clears only the EMV core's application list; the LoadParam store is left as it is.
		PosEmvCoreManager.getDefault().EmvDelAllTermSptApp();
	}

	/**
	 * 删除非接aid
	 */
	public void DelContactlessAid() {

		// Does nothing unless overseas card support is on, in which case only the LoadParam AID
		// store is cleared.
		if(Property.getInstance().isIfSupportOverseaCards()){
			LogUtil.si(PBOCBinder.class, "DelAid>>>");
			LoadParam.getInstance().DeleteAidLoadParam();
		}		
	}
	
	/**
	 * 删除capk
	 */
	@JavascriptInterface
	public void DelCapk() {
		
		// Clears EMV core CAPKs, and also the LoadParam CAPK store when overseas card support is
		// on.
		PosEmvCoreManager.getDefault().EmvDelAllCapk();
		
		if(Property.getInstance().isIfSupportOverseaCards()){
			LogUtil.si(PBOCBinder.class, "DelCapk>>>");
			LoadParam.getInstance().DeleteCapkLoadParam();
		}	
	}


	@JavascriptInterface
	public int getLastErrorCode() {

		return lastErrCode;
	}

	@JavascriptInterface
	public void setLastErrCode(int lastErr) {
		lastErrCode = lastErr;
	}
	
	/**
	 * 把jpg图片压缩后输出到指定路径
	 * @param inPath                输入，jpg文件路径
	 * @param outPath             输出，压缩后jpg文件路径
	 */
	@JavascriptInterface
	public int compressJpg(@NonNull String inPath, @NonNull String outPath) {

		// Returns the EMV core's result code unchanged.
		return PosEmvCoreManager.getDefault().EmvCompressToJbg(inPath, outPath);
	}

    @JavascriptInterface
    public void setGM_Support(boolean gm_Support){
        PosEmvCoreManager.getDefault().EmvSetGmSupport(gm_Support);
    }
    
    @JavascriptInterface
    public void setEmvParamSetBySdk(boolean isSet){
    	// The flag is stored on the Property singleton, so it applies to every later transaction,
    	// not just the current one.
    	Property.getInstance().ifEmvParamSetBySdk = isSet;
    }
    
    public void setIfSupportSetContactlessAmtNULL(boolean isSet){
    	Property.getInstance().ifSupportSetContactlessAmtNULL = isSet;
    }

    /**
     * 设置主密钥形式的内置trmd值 
     * 
     */
    @JavascriptInterface
    public void setMasterTMRD(@NonNull String strTMRD) {
    	// A null string is ignored; otherwise the hex text is turned into BCD bytes and stored as
    	// the master TRMD value on PiccParam.
    	if (strTMRD != null) {
    		PiccParam.getInstance().UpdateTRMD_Master(BCDHelper.StrToBCD(strTMRD)); 
    	}
    }
    
    @JavascriptInterface
	public void setCardtype(int value) {
		// Writes the static card type on PbocAppActivity, which is a different field from
		// mApp.CardType used by the checks in this class.
		PbocAppActivity.cardType = value;
	}
    
    @JavascriptInterface
	public List<PaymentApplication> getPaymentApplication() {
		return PbocAppActivity.getInstance().getPaymentApplication();
	}
	
	/**
	 * 获取Field55域数据
	 * @param tag
	 * @return
	 */
	public String getF55Filed(int tag[])
	{
		// Builds one TLV string for field 55 from the given tags, skipping any tag with no data.
		// It returns null for a null or empty tag array, or when no tag produced data.
		String Field55 = "";
		byte[] packetOut = new byte[512];
		int nSize = 0;
		if(tag == null || tag.length == 0)
			return null;
		for (int i = 0; i < tag.length; i++) { 
			// Each tag goes through getEmvTlvData, so the data source follows the same card type
			// and overseas support rules.
			byte[] DataOut = getEmvTlvData(tag[i]);
			
			LogUtil.si(PBOCBinder.class, "tag:" + Integer.toHexString(tag[i]));
			
			if(DataOut != null) {
				
				LogUtil.si(PBOCBinder.class, "DataOut:" + BCDHelper.bcdToString(DataOut,0,DataOut.length));
				 // TLVAppend returns the new end offset, and nSize carries it into the next
				 // append. The tag is cast to short, and the total must fit in the 512-byte
				 // packetOut buffer.
				 nSize = AppUtil.TLVAppend((short)tag[i],DataOut, 0,packetOut, nSize,  DataOut.length); 
			}		
		}
		if (nSize > 0) {
			  byte[] field55 = new byte[nSize];
			  // Only the filled part of the buffer is copied out before it is turned into a hex
			  // string.
			  System.arraycopy(packetOut, 0, field55, 0, field55.length);
			  LogUtil.si(PBOCBinder.class, "Field55: " + BCDHelper.hex2DebugHexString(field55, field55.length));
			  
			  Field55 = BCDHelper.bcdToString(field55,0, field55.length);
			  return Field55;
		}else
			return null;
	}

	/**
	 *Rupay 开始GPO
	 */
	@SneakyThrows
	public void startGPO(){
		LogUtil.si(PBOCBinder.class, "startGPO");
		// Allowed for contact IC cards, or for any card when the static callback level is 0. It
		// posts handler message 3.
		if(mApp.CardType == CardType.IC_CARD || PbocAppActivity.callBackLevel == 0 ) {
			pboc.getHandler().sendEmptyMessage(3);
		}else{
			throw new Exception("Not Rupay contact card");
		}
		
	}
	
	/**
	 *Rupay 开始读记录
	 */
	@SneakyThrows
	public void startReadRecord(){
		LogUtil.si(PBOCBinder.class, "startReadRecord");
		// Same card type and callback level check as startGPO; posts handler message 51.
		if(mApp.CardType == CardType.IC_CARD || PbocAppActivity.callBackLevel == 0 ) {
			pboc.getHandler().sendEmptyMessage(51);
		}else{
			throw new Exception("Not Rupay contact card");
		}
		
	}
	
	/**
	 *Rupay 开始GAC1
	 */
	@SneakyThrows
	public void startGAC1(){
		LogUtil.si(PBOCBinder.class, "startGAC1");
		// Same check as startGPO; posts handler message 12.
		if(mApp.CardType == CardType.IC_CARD || PbocAppActivity.callBackLevel == 0 ) {
			pboc.getHandler().sendEmptyMessage(12);
		}else{
			throw new Exception("Not Rupay contact card");
		}
		
	}
	
	/**
	 *Rupay 开始GAC2
	 */
	@SneakyThrows
	public void startGAC2(){
		LogUtil.si(PBOCBinder.class, "startGAC2");
		// Same check as startGPO; posts handler message 9000.
		if(mApp.CardType == CardType.IC_CARD || PbocAppActivity.callBackLevel == 0 ) {
			pboc.getHandler().sendEmptyMessage(9000);
		}else{
			throw new Exception("Not Rupay contact card");
		}
		
	}
	
	/**
	 * 设置tag对应的TLV数据
	 * @param tag tag标签
	 * @param tlvsData 对应的TLV数据
	 * @param tlvsDataLen 需要设置数据长度
	 */
	@SneakyThrows
	public void setEmvTlvData(int tag, byte[] tlvsData, int tlvsDataLen){
		// Needs a contact IC card, a non-null data array and Property support for setting TLV
		// data. The length is passed separately from the array, and only the first tlvsDataLen
		// bytes are logged.
		if (mApp.CardType == CardType.IC_CARD && tlvsData != null && Property.getInstance().ifSupportSetEmvTlv()) {
			LogUtil.si(PBOCBinder.class, "setEmvTlvData tag:" + tag);
			LogUtil.si(PBOCBinder.class, "setEmvTlvData len:" + tlvsDataLen);
			LogUtil.si(PBOCBinder.class, "setEmvTlvData data:" + BCDHelper.bcdToString(tlvsData,0,tlvsDataLen));
			PosEmvCoreManager.getDefault().EmvSetTlvData(tag, tlvsData, tlvsDataLen);
		}else{
			throw new Exception("Card type error or not support this function");
		}
	}
	
	/**
	 * 设置强制CDA
	 */
	@SneakyThrows
	public void setEmvForceCDA(){
		// Same card type and Property checks as setEmvTlvData; it turns forced CDA on in the EMV
		// core.
		if (mApp.CardType == CardType.IC_CARD && Property.getInstance().ifSupportSetEmvTlv()) {
			LogUtil.si(PBOCBinder.class, "EmvSetForceCDA");
			PosEmvCoreManager.getDefault().EmvSetForceCDA(true);
		}else{
			throw new Exception("Card type error or not support this function");
		}
	}
	
	public void setEmvCallBackLevel(int level){
		// Writes the static level read by startGPO, startReadRecord, startGAC1 and startGAC2. A
		// value of 0 lets those calls run for card types other than contact IC.
		PbocAppActivity.callBackLevel = level;
	}
}
