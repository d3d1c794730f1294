/*
 * Runs an EMV card transaction on the kernel in mPosEmv as a chain of Handler messages. ProcIcc
 * configures the kernel and builds the application list. Each stage in handleMessage then posts
 * the next one: application selection, amount, GPO, record reading, card authentication,
 * cardholder verification, risk management and online processing, ending in TRANSACTION_RESULT.
 * Stages that hand data to PbocCallbackHandler.notifyResult post nothing further, so the flow
 * resumes only when the next message code is sent through getHandler(), for example CREATE_APP
 * after setIUserSel or PROCESS_AFTER_ONLINE after setRespData. Stages share state through fields
 * of the single instance and the static kernel and transaction data. setF55_BILL and setReverseF55
 * pack kernel tags into TLV buffers, and ProcErr turns kernel codes into the texts that
 * TRANSACTION_RESULT matches to pick its report code.
 */
package com.tormerix.pboc;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormerix.define.FieldInfo;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputECBalance;
import com.tormerix.define.OutputOfflineRecord;
import com.tormerix.define.OutputPBOCAAData;
import com.tormerix.define.OutputPBOCResult;
import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DoCardInfoHelper;
import com.tormerix.utils.EncodeUtil;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.StringUtil;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.pos.sdk.security.PedRsaPinKey;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PbocAppActivity {
	/**
	 * Message codes for handler1. handleMessage matches msg.what against each of these in one
	 * if-chain, and messages sent through getHandler() are routed by the same numbers. All values
	 * here and in the stage codes below must therefore stay distinct, and changing one changes the
	 * number a caller has to send.
	 */
	private final int PBOC_INIT = 1;
	private final int SELECT_APP = 102;//选择应用
	private final int CREATE_APP = 2;
	private final int REQUEST_AMT = 100;//金额输入
	private final int GPO = 3;//GPO处理
	private final int READ_APP_DATA = 51;
	private final int CARD_AUTH = 5;
	private final int CVM_AUTH = 6;
	private final int HOLDER_VERIFY = 11;
	private final int RISK_MANAGER = 12;
	private final int PROCESS_AFTER_ONLINE = 9000;
	private final int CALL_BACK = 9998;
	private final int QUERY_BALANCE = 2000;
	private final int QUERY_DETAILS = 3000;
	private final int TRANSACTION_RESULT = 9999;
	// pboc callback stages
	private final int BEFORE_GPO = 21; 
	/**
	 * Stage codes, together with BEFORE_GPO above. When callBackLevel is 0 the handler passes
	 * straight through them. Otherwise it stops and reports 16, 17, 18 or 19 to the callback, and
	 * the flow waits for the next message from outside.
	 */
	private final int BEFORE_READ_RECORD = 22; 
	private final int BEFORE_GAC1 = 23; 
	private final int BEFORE_GAC2 = 24; 
	
	/**
	 * Index into the kernel's ready application list. setIUserSel writes it and CREATE_APP uses it
	 * both to select the application and to read applists[iUseSel] for the AID it reports.
	 */
	private int iUseSel;/* 选择的应用 */
	/**
	 * Read by ProcIcc. Values 2, 3 and 4 are passed to EmvSetCardType as they are and any other
	 * value becomes 1. Transaction type 260 also uses value 2 to choose its kernel transaction
	 * type.
	 */
	public static int cardType = 0;/* 卡片类型 */
	/**
	 * Up to 32 application names filled by doAppSel. getAppList and getAppList2 stop counting at
	 * the first null, so names must be packed from index 0. doAppSel nulls all 32 slots first so
	 * names from an earlier, longer list cannot survive past the new end.
	 */
	private String[] provinces = new String[32];/* emv应用列表 */
	/**
	 * Cursor into pCvmType. CARD_AUTH resets it to 0, and every CVM_AUTH pass reads the entry at
	 * the cursor and then moves it forward by one.
	 */
	private int NowType = 0;
	/**
	 * CVM codes filled by EmvGetCvmList in the CARD_AUTH stage. CVM_AUTH switches on one byte of
	 * this array per pass.
	 */
	private byte[] pCvmType = new byte[32];
	private int TryFlag = 0;
	/**
	 * Shared by all instances. 0 lets the handler run through every BEFORE_* stage. Any other
	 * value makes each of those stages report to PbocCallbackHandler and wait.
	 */
	public static int callBackLevel = 0; 
	
	public static String TransCash = null;
	public static String BackCash = null;
	public static int transtypeselect;
	/**
	 * Single instance handed out by getInstance.
	 */
	private static PbocAppActivity instance = null;/* PbocApp对象 */
	/* 交易数据类 */
	private static GlobalTransData mApp = null;
	/**
	 * Kernel shared by every stage. getInstance and setEmvInstance fill it and run EmvEnvInit when
	 * they create it.
	 */
	public static PosEmvCoreManager mPosEmv = null;/* emv核心管理类 */

	private int cnt;
	/**
	 * Result of checking the host response code: 0 for the accepted codes listed in BEFORE_GAC2
	 * and PROCESS_AFTER_ONLINE, 3 for anything else. PROCESS_AFTER_ONLINE passes it to
	 * EmvOnlineTrans, and a value of 3 makes the final IcResultRsp -99.
	 */
	private int onlineResult = 0;
	/**
	 * Reset to 0 by ProcIcc for type 281 and written to the log by QUERY_DETAILS.
	 */
	private int iLogIndex = 0;
	/**
	 * Terminal info cached from the kernel. ProcIcc fetches it only while it is null and edits it,
	 * GPO edits it again, and setTransType replaces it with a fresh copy from the kernel.
	 */
	PosTermInfo termInfo = null;
	/**
	 * Set to 9000 by RISK_MANAGER when EmvTransProc returns 6.
	 */
	public int pintype = 0; 

	/**
	 * 1 only for transaction type 281, otherwise 0. It is passed to EmvCreateAppList, and where it
	 * is 1 application selection uses EmvSelectAppForLog instead of EmvSelectApp.
	 */
	private int readlog = 0;

	/**
	 * TLV data built by setF55_BILL. RISK_MANAGER reads content and contentLen right after calling
	 * it, to fill the IC data and reversal data of the online request.
	 */
	FieldInfo field55 = null;
	/**
	 * Host response set by setRespData. It must be set before BEFORE_GAC2 (with a non-zero
	 * callBackLevel) or PROCESS_AFTER_ONLINE runs, because both build InputPBOCOnlineData from it.
	 */
	private Intent respData = null;
	
	/**
	 * True after ProcIcc. With a one-entry list, doAppSel selects automatically only while this is
	 * true. CREATE_APP clears it after a failed selection, so the retry lists the applications
	 * instead of auto-selecting the same one again.
	 */
	private boolean firstSel;
	
	/**
	 * Returns true when the kernel holds any value for tag DF07 and false when EmvGetTlvData
	 * returns null. It works through the default kernel, not through mPosEmv.
	 */
	private boolean isExitDF07() {
		byte[] log = PosEmvCoreManager.getDefault().EmvGetTlvData(0xDF07);
		if (log == null) {
			return false;
		}
		return true;
	}

	/**
	 * Creates the statics lazily, in this order: transaction data, instance, then kernel, which
	 * gets EmvEnvInit once. Constructing the instance builds handler1 on the main looper of
	 * GlobalTransData's context, so that context must be set before the first call.
	 */
	public static PbocAppActivity getInstance() {
		if (mApp == null) {
			LogUtil.si(PbocAppActivity.class, "获取posapplication");
			LogUtil.si(PbocAppActivity.class, "Get the posapplication");
			mApp = GlobalTransData.getInstance();
		}
		if (instance == null) {
			LogUtil.si(PbocAppActivity.class, "实例化PbocAppActivity");
			LogUtil.si(PbocAppActivity.class, "Instantiation PbocAppActivity");
			instance = new PbocAppActivity();
		}
		if (mPosEmv == null) {
			LogUtil.si(PbocAppActivity.class, "初始化emv内核");
			LogUtil.si(PbocAppActivity.class, "Initialize the emv kernel");
			mPosEmv = PosEmvCoreManager.getDefault();
			mPosEmv.EmvEnvInit();
		}
		return instance;
	}
	
	/**
	 * Reads card log records 1 to 10 from the kernel and stops at the first record that comes back
	 * null. Example: records 1 to 3 exist and record 4 reads null, so the list holds 3 entries. A
	 * thrown exception is logged and the loop goes on.
	 */
	private List<String> getLastTenDetailInquiryInfo() {
		LogUtil.si(PbocAppActivity.class, "getLastTenDetailInquiryInfo() >>>>>");
		List<String> strs = new ArrayList<String>();
		String log = null;
		for (int i = 1; i < 11; i++) {
			try {
				log = mPosEmv.EmvReadCardLog(i);
			} catch (Exception e) {
				LogUtil.si(PbocAppActivity.class, "读取日志出现异常 = "
						+ e.getMessage());
				LogUtil.si(PbocAppActivity.class, "The read log appears an exception = "
						+ e.getMessage());
			}
			LogUtil.si(PbocAppActivity.class, "%%%5pboc读取数据:" + log);
			LogUtil.si(PbocAppActivity.class, "%%%5pboc Reading data:" + log);
			if (log == null) {
				LogUtil.si(PbocAppActivity.class, "log is null ....");
				break;
			}
			strs.add(log);
		}
		LogUtil.si(PbocAppActivity.class, "end getLastTenDetailInquiryInfo()");
		return strs;
	}

	/**
	 * A non-null kernel is stored only when none is set yet, so an existing one is kept. A null
	 * argument always replaces the static with the default kernel and runs EmvEnvInit again, even
	 * when a kernel was already set.
	 */
	public void setEmvInstance(PosEmvCoreManager mPosEmv) {
		if (PbocAppActivity.mPosEmv == null)
			PbocAppActivity.mPosEmv = mPosEmv;
		if (mPosEmv == null) {
			PbocAppActivity.mPosEmv = PosEmvCoreManager.getDefault();
			PbocAppActivity.mPosEmv.EmvEnvInit();
		}
	}
	
	/**
	 * The Intent is kept and read later by BEFORE_GAC2 and PROCESS_AFTER_ONLINE. It should be set
	 * before either message is sent.
	 */
	public void setRespData(Intent intent) {
		respData = intent;
	}
	
	/**
	 * Negative input becomes 0, and there is no upper bound check. The value is used when a
	 * CREATE_APP message is handled.
	 */
	public void setIUserSel(int sel) {
		if (sel >= 0) {
			iUseSel = sel;
		} else {
			iUseSel = 0;
		}
	}
	
	/**
	 * Entry stage, run for PBOC_INIT. It sets the card type and channel, fills terminal info and
	 * kernel parameters, preprocesses the amount and builds the application list. It ends by
	 * posting SELECT_APP, or CALL_BACK or TRANSACTION_RESULT on error.
	 */
	public void ProcIcc() {
		
		LogUtil.si(PbocAppActivity.class, "cardType :" + cardType);
		if(Property.getInstance().ifSupportCardType){
			// Only runs when the property allows it. Example: cardType 0 or 5 both end up as
			// EmvSetCardType(1).
			if (4 == cardType) {
				mPosEmv.EmvSetCardType(4);
			} else if (3 == cardType) {
				mPosEmv.EmvSetCardType(3);
			} else if (2 == cardType){
				mPosEmv.EmvSetCardType(2);
			} else {
				mPosEmv.EmvSetCardType(1);
			}
		}
		// 配置交易通道
		mPosEmv.EmvSetTransChannel(1); 
		// 配置终端参数
		if (termInfo == null) {
			// Fetched only while the field is null, so later runs reuse and overwrite the same
			// object. setTransType may already have replaced it with a fresh kernel copy.
			termInfo = mPosEmv.EmvGetTermInfo();
		}
		// Forced online and electronic cash support are copied from the current transaction on
		// every run, so the last transaction's flags do not linger.
		if (mApp.mCurrTran.isbForceOnline()) {
			termInfo.bForcedOnline = 1;
		} else {
			termInfo.bForcedOnline = 0;

		}
		if (mApp.mCurrTran.isbSupportEc()) {
			termInfo.bTermEcSpt = 1;
		} else {
			termInfo.bTermEcSpt = 0;
		}
		
		termInfo.bSurportPSESel = 1; 
		termInfo.bBypassPIN = 1;
		// 交易类型
		if (Long.parseLong(mApp.mCurrTran.getOtherAmt()) <= 0) {
			LogUtil.si(PbocAppActivity.class, "交易类型 EMV_GOODS");
			termInfo.bTransType = 2;
		} else {
			LogUtil.si(PbocAppActivity.class, "交易类型 EMV_CASHBACK");
			termInfo.bTransType = 8;
		}
		// The goods/cash-back value above is the default; the EMV-load flags, the switch and the
		// type checks below override it for the types they name.
		if (GlobalTransData.getInstance().ifEMV_LOAD_SPEC) {
			termInfo.bTransType = -109;
		} else if (GlobalTransData.getInstance().ifEMV_LOAD_UNSPEC) {
			termInfo.bTransType = -108;
		}

		termInfo.bHolderConfirm = 1;
		// Worked case: type 283 with other amount 500 starts at 8, becomes 16 in this switch, and
		// the check below sets 16 again. Type 288 gets -109 even when neither load flag is set.
		switch (mApp.mCurrTran.getType()) {
		case 261:
			termInfo.bTransType = -110;
			break;
		case 283:
			termInfo.bTransType = 16;
			break;
		case 287:
		case 290:
			termInfo.bTransType = -111;
			break;
		case 288:
			termInfo.bTransType = -109;
			break;
		case 289:
			termInfo.bTransType = -108;
			break;
		default:
			break;
		}

		// These type checks run last, so they win over the values above. Type 260 picks its
		// value from cardType.
		if (260 == mApp.mCurrTran.getType()) {
			// Example: type 260 with cardType 2 gives -107, and with cardType 3 gives -106.
			if (cardType == 2) {
				termInfo.bTransType = -107;
			} else {
				termInfo.bTransType = -106;
			}
		} else if (291 == mApp.mCurrTran.getType()) {
			termInfo.bTransType = 1;
		} else if (283 == mApp.mCurrTran.getType() || 293 == mApp.mCurrTran.getType()) {
			termInfo.bTransType = 16;
		} else if (294 == mApp.mCurrTran.getType()) {
			termInfo.bTransType = -80;
		} else if (295 == mApp.mCurrTran.getType()) {
			termInfo.bTransType = 8;
		} else if (296 == mApp.mCurrTran.getType()) {
			termInfo.bTransType = -79;
		} else if (297 == mApp.mCurrTran.getType()) {
			termInfo.bTransType = -78;
		}

		LogUtil.si(PbocAppActivity.class, "设置到EMV内核的termInfo1:"
				+ termInfo.toString());
		LogUtil.si(PbocAppActivity.class, "Set to termInfo1 in the EMV kernel:"
				+ termInfo.toString());
		// With SDK parameter setting, the whole edited termInfo goes to the kernel. Otherwise
		// setTransType fetches a fresh copy, sets only bTransType on it and pushes that copy. The
		// forced-online and electronic cash flags set above are then not sent, and the field now
		// holds the fresh copy.
		if (Property.getInstance().ifEmvParamSetBySdk) {
			mPosEmv.EmvSetTermInfo(termInfo);
		} else {
			setTransType(termInfo.bTransType);
		}
		LogUtil.si(PbocAppActivity.class, "termInfo1.bTransType:" + termInfo.bTransType);
		LogUtil.si(PbocAppActivity.class, "终端参数1:" + mPosEmv.EmvGetTermInfo().toString());
		LogUtil.si(PbocAppActivity.class, "The terminal parameters1:"
				+ mPosEmv.EmvGetTermInfo().toString());
		
		//get Terminal parameters
		PosEmvParam pEmvParam = mPosEmv.EmvGetTermPara();
		
		// 内核参数的重新设置
		pEmvParam.ExCapability[3] = (byte) (pEmvParam.ExCapability[3] | 0x40);

		//	 交易属性特殊处理
		pEmvParam.Capability[0] = (byte)0xE0;
		if (Property.getInstance().ifSupportEncPinVerify) {
			pEmvParam.Capability[1] = (byte)0xF9;
		} else {
			pEmvParam.Capability[1] = (byte)0xE9;
		}
		pEmvParam.Capability[2] = (byte)(0x80|0x40|0x08);
		
		String merchantNameStr = mApp.mTerm.getMerchantName();
		byte[] merchantName;
		try {
			// The name is encoded as GB2312 and copied after MerchName is zeroed. A name longer
			// than MerchName is cut to the length of MerchName.
			merchantName = merchantNameStr.getBytes("gb2312");
			Arrays.fill(pEmvParam.MerchName, (byte) 0);
			System.arraycopy(merchantName, 0, pEmvParam.MerchName, 0,
					Math.min(merchantName.length, pEmvParam.MerchName.length));
			// The edited parameters reach the kernel only with SDK parameter setting. Otherwise
			// they stay in the local pEmvParam object. An encoding failure skips this push as
			// well.
			if (Property.getInstance().ifEmvParamSetBySdk) {
				mPosEmv.EmvSetTermPara(pEmvParam);
			}
			LogUtil.si(getClass(),"emv内核参数:" + mPosEmv.EmvGetTermPara().toString());	
			LogUtil.si(getClass(),"Emv kernel parameters:" + mPosEmv.EmvGetTermPara().toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		LogUtil.si(PbocAppActivity.class, " 111 交易金额 mApp.mCurrTran.getAmt() : " + mApp.mCurrTran.getAmt());
		LogUtil.si(PbocAppActivity.class, " 111 transaction amount  mApp.mCurrTran.getAmt()  : " + mApp.mCurrTran.getAmt());
		// The amount is reformatted by transAmtFormat2 before preprocessing. The return code of
		// EmvPreProc is only recorded as the last error, and the flow continues whatever it is.
		String amtAfterProc = AppUtil.transAmtFormat2(mApp.mCurrTran.getAmt());
		LogUtil.si(PbocAppActivity.class, "amtAfterProc : " + amtAfterProc);
		int iiret = mPosEmv.EmvPreProc(amtAfterProc); // 进行emv预处理,传入交易金额
		LogUtil.si(PbocAppActivity.class, "iiret  :" + iiret);
		try {
			// Wrapped in its own try so that a failure to reach the service never stops the
			// transaction. TRANSACTION_RESULT reads this last error code back for codes 514, 516
			// and 519.
			ServiceManager.getInstence().getPboc().setLastErrCode(iiret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reset on every run, so a type 281 run does not leave log mode on for the next
		// transaction.
		readlog = 0;
		if (mApp.mCurrTran.getType() == 281) {
			readlog = 1; // 1要读取已处理的交易信息记录
			iLogIndex = 0;
		}
		LogUtil.si(PbocAppActivity.class, "readlog = " + readlog);
		LogUtil.si(PbocAppActivity.class, "EmvGetAppListNum() = " + mPosEmv.EmvGetAppListNum());
		int ret = mPosEmv.EmvCreateAppList(readlog);
		LogUtil.si(PbocAppActivity.class, "mPosEmv.EmvCreateAppList() >>>> ret :" + ret);
		
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Codes -1, -2, -4 and -6 store their ProcErr text and go to CALL_BACK, which reports code
		// -70001. Other negative codes go to TRANSACTION_RESULT. Example: -6 stores the text that
		// asks for a magnetic stripe card and goes to CALL_BACK.
		if (ret < 0) {
			if (ret == -1 || ret == -2
					|| ret == -6 || ret == -4) {
				LogUtil.si(PbocAppActivity.class, "pls use the magcard");
				mApp.mCurrTran.setIcResult(ProcErr(ret));
				mApp.mCurrTran.setIcResultRsp(ret);
				handler1.sendEmptyMessage(CALL_BACK);
				return;
			}
			mApp.mCurrTran.setIcResult(ProcErr(ret));
			mApp.mCurrTran.setIcResultRsp(ret);
			handler1.sendEmptyMessage(TRANSACTION_RESULT);
			return;
		}
		
		// A fresh run allows doAppSel to auto-select when the list has exactly one entry.
		firstSel = true;
		handler1.sendEmptyMessage(SELECT_APP);
	}
	
	/**
	 * Runs for SELECT_APP. With no applications it reports code -6. With one application on the
	 * first try it selects it, reports the AID with code 14 and posts REQUEST_AMT. Otherwise it
	 * fills the name list and reports it with code 3, and the flow waits for a CREATE_APP message.
	 */
	public void doAppSel() {
		try {
			int appnum = mPosEmv.EmvGetAppListNum();
			LogUtil.si(getClass(), "appnum = " + appnum);

			byte[] appNameBuf = new byte[100];
			if (appnum == 0) {
				LogUtil.se(getClass(), "no app in Applist");
				mApp.mCurrTran.setIcResult("The application list does not exist");
				Intent err = new Intent();
				err.putExtra("state", "PBOC");
				err.putExtra("code", -6);
				PbocCallbackHandler.getInstence().notifyResult(0, err, null);
				return;
			}

			int ret;
			// The auto-select path uses the log selection call when readlog is 1. Any non-zero
			// result, including -4 and -5, is reported with that result as the code, and the flow
			// stops.
			if (appnum == 1 && firstSel) {
				ret = (readlog == 0) ? mPosEmv.EmvSelectApp(0, 0)
						: mPosEmv.EmvSelectAppForLog(0, 1, 0);
				try {
					ServiceManager.getInstence().getPboc().setLastErrCode(ret);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (ret == -4) {
					Intent err = new Intent();
					err.putExtra("state", "PBOC");
					err.putExtra("code", -4);
					PbocCallbackHandler.getInstence().notifyResult(0, err, null);
					return;
				}
				if (ret == -5) {
					Intent err = new Intent();
					err.putExtra("state", "PBOC");
					err.putExtra("code", -5);
					PbocCallbackHandler.getInstence().notifyResult(0, err, null);
					return;
				}
				if (ret != 0) {
					Intent err = new Intent();
					err.putExtra("state", "PBOC");
					err.putExtra("code", ret);
					PbocCallbackHandler.getInstence().notifyResult(0, err, null);
					return;
				}
				
				// The AID is read as AidLen BCD bytes of the first ready entry and converted to
				// hex. It is reported before the amount stage runs.
				PosEmvAppList[] applists = mPosEmv.EmvGetReadyAppList();
				PbocCallbackHandler.getInstence().notifyResultSynchronized(14, BCDHelper.bcdToString(applists[0].AID, 0, applists[0].AidLen));
				handler1.sendEmptyMessage(REQUEST_AMT);
				return;
			}
			// This loop only logs the indices whose first 5 AID bytes, converted to hex, equal the
			// prefix string. It changes no state.
			PosEmvAppList[] listsdebug = mPosEmv.EmvGetReadyAppList();
			if (listsdebug != null) {
				LogUtil.si(getClass(), "EMV_APPLIST" + "-------" + "1");
				String TW_APPPREFIX_STR = "A000000333";
				for (int j = 0; j < listsdebug.length; j++) {
					if (TW_APPPREFIX_STR.equals(BCDHelper.bcdToString(
							listsdebug[j].AID, 0, 5))) {
						LogUtil.si(getClass(),
								"EMV_APPLIST(i = " + j + ")"
										);
					}

				}

			}
			// Every slot is cleared so that the first null marks the end of this list.
			for (int i = 0; i < 32; i++) {
				provinces[i] = null;
			}
			// Example: entry 2 with a null name is listed as "Default setting:application 2".
			for (int i = 0; i < appnum; i++) {
				Arrays.fill(appNameBuf, (byte) 0);
				String name = mPosEmv.EmvGetAppName(i);
				LogUtil.si(getClass(), "EmvGetAppName(i = " + i + ")"
						+ " name:" + name);
				if (name == null) {
					provinces[i] = "Default setting:application "
							+ Integer.toString(i);
				} else {
					provinces[i] = name;
				}
			}
			PbocCallbackHandler.getInstence().notifyResult(3, getAppList2());
		} catch (Exception e) {
			String err_msg = "PBOC流程出错" + e.getMessage();
			LogUtil.se(PbocAppActivity.class, err_msg);
			Intent err = new Intent();
			err.putExtra("state", "PBOC");
			err.putExtra("code", 170);
			PbocCallbackHandler.getInstence().notifyResult(0, err);
		}
	}
	
	
	
	/**
	 * Fills the given Intent only when the IC result text is "approval". It sets result 0, TC data
	 * from the first 8 bytes of tag 9F26, the issuer script as hex, and reversal data from
	 * setReverseF55 turned into ASCII hex.
	 */
	public void retResults(Intent Results) {
		
		String TVR = BCDHelper.bcdToString(mPosEmv.EmvGetTlvData(149), 0, 5);
		String TSI = BCDHelper.bcdToString(mPosEmv.EmvGetTlvData(155), 0, 2);
		LogUtil.si(PbocAppActivity.class, "  ### ROWAN ###   mApp.mCurrTran.getIcResult() :"
				+ mApp.mCurrTran.getIcResult());
		if (mApp.mCurrTran.getIcResult().equals("approval")) {
			OutputPBOCResult result = new OutputPBOCResult(Results);
			result.setResult(0);
			result.setTCData(BCDHelper.bcdToString(
					mPosEmv.EmvGetTlvData(0x9f26), 0, 8));
			result.setScriptData(BCDHelper.bcdToString(
					mApp.mCurrTran.getIssuerScript(), 0,
					mApp.mCurrTran.getIssuerScript().length));
			byte[] revers55 = setReverseF55();
			// Each byte becomes two ASCII hex characters. Example: 3 reversal bytes give 6
			// characters.
			byte[] ASCIIrevers55 = new byte[revers55.length * 2];
			BCDASCII.fromBCDToASCII(revers55, 0, ASCIIrevers55, 0,
					ASCIIrevers55.length, true);
			result.setReversalData(new String(ASCIIrevers55, 0,
					ASCIIrevers55.length));
		}
		return;
		
	}

	/**
	 * Callers send the next stage's message code through this handler to resume the flow after a
	 * notifyResult pause.
	 */
	public Handler getHandler() {
		return handler1;
	}
	
	/**
	 * Bound to the main looper of the GlobalTransData context. Every stage therefore runs on that
	 * thread one message at a time, and each kernel call runs there too.
	 */
	private Handler handler1 =new Handler(GlobalTransData.getInstance().mContext.getMainLooper()){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.si(getClass(), "msg.what = " + msg.what);
			// One try covers every stage, so an exception anywhere ends the flow with code 170
			// from the catch at the bottom.
			try {
				int ret = 0;
				if (msg.what == PBOC_INIT) {
					LogUtil.si(getClass(), "Begin Icc");
					LogUtil.si(getClass(), " >>22mApp.mCurrTran.setAmt: " + mApp.mCurrTran.getAmt());
					ProcIcc();
				} else if (msg.what == SELECT_APP) {
					doAppSel();
				} else if (msg.what == CREATE_APP) {
					LogUtil.si(getClass(), "选择的应用为 = " + iUseSel);
					LogUtil.si(getClass(), "Select the application is = " + iUseSel);
					// Index chosen through setIUserSel. If the selection call throws, the
					// transaction ends with -5 and the text for an IC interaction exception.
					try {
						ret = (readlog == 0) ? mPosEmv.EmvSelectApp(iUseSel, 0)
								: mPosEmv.EmvSelectAppForLog(iUseSel, 1, 0);
					} catch (Exception e1) {
						mApp.mCurrTran.setIcResult("IC card interaction exception");
						mApp.mCurrTran.setIcResultRsp(-5);
						handler1.sendEmptyMessage(TRANSACTION_RESULT);
						return;
					}
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(ret);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// A failed selection clears firstSel and returns to SELECT_APP, which reports
					// the list again instead of auto-selecting.
					if (ret != 0) {
						firstSel = false;
						handler1.sendEmptyMessage(SELECT_APP);
						return;
					}
					PosEmvAppList[] applists = mPosEmv.EmvGetReadyAppList();
					// Reports the selected AID with code 14, using the same index, then goes on to
					// the amount stage.
					PbocCallbackHandler.getInstence().notifyResultSynchronized(14, BCDHelper.bcdToString(applists[iUseSel].AID, 0, applists[iUseSel].AidLen));
					handler1.sendEmptyMessage(REQUEST_AMT);
				}  else if (REQUEST_AMT == msg.what) { // 输入金额栏
					LogUtil.si(getClass(), "mApp.mCurrTran.isbNeedAmt(): " +mApp.mCurrTran.isbNeedAmt());
					// Type 281 reads the card log, type 280 reads the balance, and every other
					// type needs a positive amount. Types 283, 293 and 296 may go on without one.
					// Example: amount "0" with type 258 reports code 9 and waits, while type 283
					// goes to BEFORE_GPO.
					if (mApp.mCurrTran.getType() == 281) { // 读取历史交易操作
						handler1.sendEmptyMessage(QUERY_DETAILS);
					} else if (mApp.mCurrTran.getType() == 280) {
						handler1.sendEmptyMessage(QUERY_BALANCE);
					} else {
						if ((mApp.mCurrTran.getAmt() == null || Long.parseLong(mApp.mCurrTran.getAmt()) <= 0) && mApp.mCurrTran.getType() != 283 && mApp.mCurrTran.getType() != 293 && mApp.mCurrTran.getType() != 296) {
							PbocCallbackHandler.getInstence().notifyResult(9);
						} else {
							handler1.sendEmptyMessage(BEFORE_GPO);
						}
					}
				} else if (msg.what == BEFORE_GPO) {
					LogUtil.si(getClass(), "BEFOREGPO");
					LogUtil.si(getClass(), "callBackLevel:"+callBackLevel);
					if (callBackLevel == 0) {
						handler1.sendEmptyMessage(GPO);
					} else {
						PbocCallbackHandler.getInstence().notifyResult(16);
					}
				} else if (msg.what == GPO) { // GPO处理
					// aidstr stays empty when the transaction supports electronic cash, because
					// tag 4F is read only in the else branch. The AID checks and credit codes
					// below then never match for such transactions.
					String aidstr = "";
					// Cleared first, so the flag is 1 only for transactions that support
					// electronic cash or for an AID starting with the prefix checked below.
					termInfo.bTermEcSpt = 0;
					if (mApp.mCurrTran.isbSupportEc()) {
						LogUtil.si(getClass(), "设置支持电子现金为1");
						LogUtil.si(getClass(), "Set the support for electronic cash as 1");
						termInfo.bTermEcSpt = 1;
					} else {
						byte[] aid = mPosEmv.EmvGetTlvData(0x4f);
						if (aid != null) {
							aidstr = BCDHelper.bcdToString(aid, 0, aid.length);
							if (aidstr.startsWith("A000000333010106")) {
								LogUtil.si(getClass(), "Only Ec Business");
								termInfo.bTermEcSpt = 1;
							}
						}
					}

					if (Property.getInstance().ifEmvParamSetBySdk) {
						mPosEmv.EmvSetTermInfo(termInfo);		
					}
					
					LogUtil.si(getClass(), "终端参数:"
							+ mPosEmv.EmvGetTermInfo().toString());
					LogUtil.si(getClass(), "The terminal parameters:"
							+ mPosEmv.EmvGetTermInfo().toString());

					// An exact match on this AID rejects every type except 258, 279 and 278, and
					// every non-transfer transaction. Those end with -5 and "The application is
					// not supported".
					if ("A000000333010106".equals(aidstr)) {
						if (mApp.mCurrTran.getType() != 258
								&& mApp.mCurrTran.getType() != 279
								&& mApp.mCurrTran.getType() != 278
								&& !mApp.mCurrTran.isbTransfer()) {
							mApp.mCurrTran
									.setIcResult("The application is not supported");
							mApp.mCurrTran.setIcResultRsp(-5);
							handler1.sendEmptyMessage(TRANSACTION_RESULT);
							return;
						}
					}

					// The five prefixes differ, so at most one of these independent checks sets a
					// credit code.
					if (aidstr.startsWith("A000000003")) {//VISA
						mApp.mCurrTran.setCreditCode("VIS");
					}
					if (aidstr.startsWith("A000000004")) {//MASTER 
						mApp.mCurrTran.setCreditCode("MCC");
					}
					if (aidstr.startsWith("A000000005")) {//MAESTRO 
						mApp.mCurrTran.setCreditCode("MAE");
					}
					if (aidstr.startsWith("A000000065")) {//JCB 
						mApp.mCurrTran.setCreditCode("JCB");
					}
					if (aidstr.startsWith("A000000333")) {// 银联
						mApp.mCurrTran.setCreditCode("CUP");
					}
					
					LogUtil.si(getClass(), "设置到EMV内核的金额为:" + AppUtil.transAmtFormat2(mApp.mCurrTran.getAmt()));
					LogUtil.si(getClass(), "设置到EMV内核的其他金额为:" + AppUtil.transAmtFormat2(mApp.mCurrTran.getOtherAmt()));
					LogUtil.si(getClass(), "Set the amount to EMV kernel:" + AppUtil.transAmtFormat2(mApp.mCurrTran.getAmt()));
					// Both amounts go to the kernel and are then cleared on the transaction. A new
					// transaction must therefore set both again before ProcIcc, which parses the
					// other amount.
					mPosEmv.EmvInputAmt(AppUtil.transAmtFormat2(mApp.mCurrTran.getAmt()),
							AppUtil.transAmtFormat2(mApp.mCurrTran.getOtherAmt()));
					mApp.mCurrTran.setAmt(null);
					mApp.mCurrTran.setOtherAmt(null);

					LogUtil.si(getClass(), "终端参数3:"
							+ mPosEmv.EmvGetTermInfo().toString());
					LogUtil.si(getClass(), "The terminal parameters3:"
							+ mPosEmv.EmvGetTermInfo().toString());
					int ret2;
					// ProcessOption
					ret2 = mPosEmv.EmvGetProcOpt();
					LogUtil.si(getClass(), "EmvGetProcOpt() >>>>   ret : " + ret2);
					// Only -5 with a non-empty list re-posts SELECT_APP (and stops this chain);
					// other non-zero results fall through to reading records.
					if (ret2 != 0) {
						if (ret2 == -5) {
							PosEmvAppList[] lists = mPosEmv.EmvGetReadyAppList();
							if (lists == null || lists.length == 0) {
								mApp.mCurrTran.setIcResult(ProcErr(ret2));
								mApp.mCurrTran.setIcResultRsp(ret2);
								handler1.sendEmptyMessage(TRANSACTION_RESULT);
								return;
							} else {
								handler1.sendEmptyMessage(SELECT_APP);
								return;
							}
						}
					}
					LogUtil.si(getClass(), "终端参数4:"
							+ mPosEmv.EmvGetTermInfo().toString());
					LogUtil.si(getClass(), "The terminal parameters4:"
							+ mPosEmv.EmvGetTermInfo().toString());

					handler1.sendEmptyMessage(BEFORE_READ_RECORD);
				} else if (msg.what == BEFORE_READ_RECORD) {
					LogUtil.si(getClass(), "BEFOREREADRECORD");
					LogUtil.si(getClass(), "callBackLevel:"+callBackLevel);
					if (callBackLevel == 0) {
						// Runs only after BEFORE_READ_RECORD, or when a caller sends it. A
						// negative result from reading the records ends the transaction. The card
						// data below is read from the kernel only after the read succeeds.
						handler1.sendEmptyMessage(READ_APP_DATA);
					} else {
						PbocCallbackHandler.getInstence().notifyResult(17);
					}
				} else if (msg.what == READ_APP_DATA) {

					LogUtil.si(getClass(), "goto PbocIccReadAppData ");
					ret = mPosEmv.EmvReadRecordData();
					LogUtil.si(getClass(), " mPosEmv.EmvReadRecordData()  >>>> ret : " + ret);

					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(ret);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (ret < 0) {
						LogUtil.se(getClass(), "readRecordAppData error:"
								+ ret);
						mApp.mCurrTran.setIcResult(ProcErr(ret));
						mApp.mCurrTran.setIcResultRsp(ret);
						handler1.sendEmptyMessage(TRANSACTION_RESULT);
						return;
					}
					// 先取出主账号保存到当前交易

					byte[] accountdata = null;
					OutputCardInfoData cardInfoResult = new OutputCardInfoData(new Intent());
					accountdata = mPosEmv.EmvGetTlvData(0x5a);

					// Trailing F padding is removed from the PAN before it is stored. If tag 5A is
					// missing, the length access throws and the handler reports code 170.
					String Pan = AppUtil.removeTailF(BCDHelper.bcdToString(
							accountdata, 0, accountdata.length));

					String MaskedPan = Pan;
					String CardNO = Pan;
					mApp.mCurrTran.setCardNumber(CardNO);
					cardInfoResult.setPAN(CardNO);
					MaskedPan = DoCardInfoHelper.formatCardNum(MaskedPan, true);
					cardInfoResult.setMaskedPAN(MaskedPan);

					// Tag 9F74 decides electronic cash mode and may swap the transaction type.
					// Example: type 258 with the tag becomes 279, and type 279 without it becomes
					// 258.
					if (mPosEmv.EmvGetTlvData(0x9f74) != null) {
						LogUtil.si(getClass(), "有电子现金发卡行授权码");
						LogUtil.si(getClass(), "Electronic cash issuing bank authorization code");
						mApp.mCurrTran.setbEcBusiness(true);
						if (mApp.mCurrTran.getType() == 258) {
							mApp.mCurrTran.setType(279);
						}
					} else {
						LogUtil.si(getClass(), "没有电子现金发卡行授权码");
						LogUtil.si(getClass(), "No electronic cash issuing bank authorization code");
						mApp.mCurrTran.setbEcBusiness(false);
						if (mApp.mCurrTran.getType() == 279) {
							mApp.mCurrTran.setType(258);
						}
					}

					if (mApp.mCurrTran.isbEcBusiness()) {
						LogUtil.si(getClass(), "电子现金检查异常文件");
						LogUtil.si(getClass(), "Electronic cash check exception file");
						// 设置电子现金检查异常文件
						PosTermInfo termInfo = mPosEmv.EmvGetTermInfo();
						termInfo.bExceptionFile = 0x01;
						LogUtil.si(getClass(), "Set to termInfo3 of the EMV kernel:"+ termInfo.toString());

						ret = mPosEmv.EmvCheckException();
						LogUtil.si(getClass(), "电子现金检查异常文件ret = " + ret);
						LogUtil.si(getClass(), "Electronic cash check exception file ret = " + ret);
						try {
							ServiceManager.getInstence().getPboc().setLastErrCode(ret);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (ret != 0) {
							LogUtil.se(getClass(), "readRecordAppData error:" + ret);
							mApp.mCurrTran.setIcResult(ProcErr(ret));
							mApp.mCurrTran.setIcResultRsp(ret);
							handler1.sendEmptyMessage(TRANSACTION_RESULT);
							return;
						}

					}

					byte[] exp_date = mPosEmv.EmvGetTlvData(0x5f24);
					byte[] revers_exp;
					// The first two expiry bytes are swapped before conversion. Example: bytes
					// 0x25 0x12 give "1225". A missing or shorter value reports a null date.
					if (exp_date != null && exp_date.length >= 2){
						LogUtil.si(getClass(), " "+BCDHelper.bcdToString(exp_date, 0, exp_date.length));
						revers_exp = new byte[2];
						revers_exp[0] = exp_date[1];
						revers_exp[1] = exp_date[0];
						cardInfoResult.setExpiredDate(BCDHelper.bcdToString(revers_exp, 0, revers_exp.length));
					}
					else
						cardInfoResult.setExpiredDate(null);
					
					// The card sequence number from tag 5F34 is stored on the transaction and in
					// the card info, or null in both when it is absent.
					byte[] serialdata =  mPosEmv.EmvGetTlvData(0x5f34); // 读取卡序列号 
					if (serialdata != null){
						LogUtil.si(getClass(), "  "+BCDHelper.bcdToString(serialdata, 0, serialdata.length));
						mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(serialdata, 0, serialdata.length));
						cardInfoResult.setCardSN(BCDHelper.bcdToString(serialdata, 0, serialdata.length));
					}
					else{
						mApp.mCurrTran.setCardSeqNo(null);
						cardInfoResult.setCardSN(null);
					}
					
					// 从二磁道数据中去掉末尾的F
					byte [] track2Data =  mPosEmv.EmvGetTlvData(0x57);
					if (track2Data != null)
					{
						String tmpData = BCDHelper.bcdToString(track2Data, 0, track2Data.length);
						int tmpLen = 0;
						tmpLen = tmpData.length();
						// Trailing F characters are removed from the hex string. Example:
						// "12D34FF" becomes "12D34", and a string of only F becomes empty. The
						// same text is set as both track and track hex string.
						while (tmpLen > 0)
						{
							if (tmpData.charAt(tmpLen -1) == 'F')
								tmpLen--;
							else
								break;
				        }
						String track = tmpData.substring(0, tmpLen);
						LogUtil.si(getClass(), "磁道数据长度为:" + track.length());
						LogUtil.si(getClass(), "Magnetic track data length is:" + track.length());
						cardInfoResult.setTrack(track);
						cardInfoResult.setTrackHexString(track);
					}

					// Card data is reported with code 5, and no message is posted here. The flow
					// continues only when a CARD_AUTH message arrives.
					PbocCallbackHandler.getInstence().notifyResult(
							5,
							cardInfoResult.getIntent());
				} else if (msg.what == CARD_AUTH) {
					LogUtil.si(getClass(), "goto PbocIccCardAuth ");

					// Any non-zero card authentication result ends the transaction. For
					// EmvProcRestric below only negative results end it, so positive codes let the
					// flow continue.
					int iResult = mPosEmv.EmvCardAuth();
					LogUtil.si(getClass(), " mPosEmv.EmvCardAuth()  >>>> ret : " + iResult);
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(iResult);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (iResult != 0) {
						if (iResult == -11) {
							LogUtil.se(getClass(), "交易拒绝:" + ProcErr(iResult));
							LogUtil.se(getClass(), "Transaction rejection:" + ProcErr(iResult));
						}
						mApp.mCurrTran.setIcResult(ProcErr(iResult));
						mApp.mCurrTran.setIcResultRsp(iResult);
						handler1.sendEmptyMessage(TRANSACTION_RESULT);
						return;
					}
					iResult = mPosEmv.EmvProcRestric();

					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(iResult);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (iResult < 0) {
						if (iResult == -11) {
							LogUtil.se(getClass(), "交易拒绝:" + ProcErr(iResult));
							LogUtil.se(getClass(), "Transaction rejection:" + ProcErr(iResult));
						}
						mApp.mCurrTran.setIcResult(ProcErr(iResult));
						mApp.mCurrTran.setIcResultRsp(iResult);
						handler1.sendEmptyMessage(TRANSACTION_RESULT);
						return;
					}

					// 检查限制并取CVM表
					NowType = 0;
					iResult = mPosEmv.EmvGetCvmList(pCvmType);

					handler1.sendEmptyMessage(CVM_AUTH);
				} else if (msg.what == CVM_AUTH) {
					LogUtil.si(getClass(), "bigin to PbocHolderVerifyInitial");
					LogUtil.si(getClass(), "NowType:" + NowType);
					LogUtil.si(getClass(), "pCvmType[NowType]:" + pCvmType[NowType]);
					// Each pass handles one CVM entry. Branches that wait for a PIN, signature or
					// certificate return after notifyResult. The others move on to HOLDER_VERIFY
					// or the next entry.
					TryFlag = 0;
					if (LogUtil.LOG_PBOC) {
						byte[] tvr;
						byte[] tsi;

						tvr = mPosEmv.EmvGetTlvData(0x95);
						if (tvr != null) {
							LogUtil.si(getClass(), "CVM时tvr值为"
									+ BCDHelper.bcdToString(tvr, 0, tvr.length));
							LogUtil.si(getClass(), "按位解析为 " + EncodeUtil.binary(tvr));
						}

						tsi = mPosEmv.EmvGetTlvData(0x9b);
						if (tsi != null) {
							LogUtil.si(getClass(), "CVM时tsi值为"
									+ BCDHelper.bcdToString(tsi, 0, tsi.length));
							LogUtil.si(getClass(), "按位解析为 " + EncodeUtil.binary(tsi));
						}
					}
					LogUtil.addIcData("cvmlist:"
							+ BCDHelper.bcdToString(pCvmType, 0, pCvmType.length));
					// 依次处理CVM表中的每一项
					switch (pCvmType[NowType++]) {
					case 0:
					case 31: {

						break;
					}

					case 1: { // 脱机明文PIN

						// Types 287 and 290, and type 289 with readcount 1, are passed without
						// prompting. Otherwise the result is preset to -4 and the PIN try count is
						// checked. A negative count sets -9, and exactly one remaining try sets
						// -22; both go to HOLDER_VERIFY. Example: count 3 reports code 6 offering
						// 2 tries.
						if (mApp.mCurrTran.getType() == 287) {
							mPosEmv.EmvSetPlainVerifyResult(0);
						} else if (mApp.mCurrTran.getType() == 290) {
							mPosEmv.EmvSetPlainVerifyResult(0);
						} else {
							if (mApp.mCurrTran.getType() == 289
									&& mApp.mCurrTran.getReadcount() == 1) {
								mPosEmv.EmvSetPlainVerifyResult(0);
							} else {
								LogUtil.si(getClass(), "need plainverify!");
								mPosEmv.EmvSetPlainVerifyResult(-4);
								cnt = mPosEmv.EmvCheckPinCnt();
								if (cnt < 0) {
									mPosEmv.EmvSetPlainVerifyResult(-9);
									handler1.sendEmptyMessage(HOLDER_VERIFY);
									return;
								}
								if (cnt - 1 == 0) {
									mPosEmv.EmvSetPlainVerifyResult(-22);
									handler1.sendEmptyMessage(HOLDER_VERIFY);
									return;

								}
								GlobalTransData.getInstance().setPinVerifyType(0);

								PosAccessoryManager.getDefault().setBeep(true,	Property.BeepFreq,Property.BeepTime);
								PbocCallbackHandler.getInstence().notifyResult(6, false,cnt - 1);
								return;
							}

						}
						break;
					}

					// The same types skip online PIN with result 0. Otherwise the verify type is 2
					// and code 6 is reported with the online flag true and a fixed 3.
					case 2: { // 联机PIN
						if (mApp.mCurrTran.getType() == 287) {
							mPosEmv.EmvSetOnlinePinResult(0);
						} else if (mApp.mCurrTran.getType() == 290) {
							mPosEmv.EmvSetOnlinePinResult(0);
						} else {
							if (mApp.mCurrTran.getType() == 289
									&& mApp.mCurrTran.getReadcount() == 1) {
								mPosEmv.EmvSetOnlinePinResult(0);
							} else {
								LogUtil.si(getClass(), "need online pin verify!");
								GlobalTransData.getInstance().setPinVerifyType(2);
								PosAccessoryManager.getDefault().setBeep(true, Property.BeepFreq, Property.BeepTime);
								PbocCallbackHandler.getInstence().notifyResult(6, true, 3);
								return;
							}
						}
						break;
					}

					case 4: { // 脱机密文PIN
						LogUtil.si(getClass(), "需要脱机密文PIN!");
						LogUtil.si(getClass(), "Need to offline cipher PIN!");
						// Runs only when encrypted PIN verification is supported. It applies the
						// same try-count rules as plain PIN, then loads the card RSA PIN key into
						// GlobalTransData.pinKey, and a failure there sets -9. Without support the
						// case falls through to HOLDER_VERIFY with nothing set.
						if(Property.getInstance().ifSupportEncPinVerify) {
							LogUtil.si(getClass(), "system support enc pin!");
							mPosEmv.EmvSetEncryPinResult(-4);
	
								cnt = mPosEmv.EmvCheckPinCnt();
								if (cnt < 0) {
									mPosEmv.EmvSetEncryPinResult(-9);
									handler1.sendEmptyMessage(HOLDER_VERIFY);
									return;
								}
	
								if (cnt - 1 == 0) {
									mPosEmv.EmvSetEncryPinResult(-22);
									handler1.sendEmptyMessage(HOLDER_VERIFY);
									return;
								}
	
								GlobalTransData.getInstance().pinKey = new PedRsaPinKey();
								int ret_temp = mPosEmv.EmvGetIccRsaPinKey(GlobalTransData.getInstance().pinKey);
								if (ret_temp != 0) {
									mPosEmv.EmvSetEncryPinResult(-9);
									handler1.sendEmptyMessage(HOLDER_VERIFY);
									return;
								}
	
								GlobalTransData.getInstance().setPinVerifyType(1);
								PosAccessoryManager.getDefault().setBeep(true,Property.BeepFreq,Property.BeepTime);
								PbocCallbackHandler.getInstence().notifyResult(6, false,cnt - 1);
	
								return;
						} else {
							LogUtil.se(getClass(), "system not support!");
						}
						break;
					}

					// Signature beeps, reports code 12 and waits.
					case 30: { // 签名
						LogUtil.si(getClass(), "need sinature verify!");
						PosAccessoryManager.getDefault().setBeep(true, Property.BeepFreq, Property.BeepTime);
						PbocCallbackHandler.getInstence().notifyResult(12);
						return;
					}
					case 32: { // 持卡人证件
						// Tags 9F62 and 9F61 must both exist, or the result is -1 and the flow
						// goes to HOLDER_VERIFY. The kind is read from the BCD digits of 9F62.
						// Example: byte 0x02 gives "02", then 2, then "Passport:". A non-digit
						// nibble makes parseInt throw and leads to code 170.
						byte[] CertKindType = mPosEmv.EmvGetTlvData(0x9F62);
						if (null == CertKindType) {
							mPosEmv.EmvSetCertVerifyResult(-1);
							handler1.sendEmptyMessage(HOLDER_VERIFY);
							return;
						}
						int CertKind = Integer.parseInt(BCDHelper.bcdToString(
								CertKindType, 0, CertKindType.length));

						byte[] CertNo = mPosEmv.EmvGetTlvData(0x9F61);
						if (null == CertNo) {
							mPosEmv.EmvSetCertVerifyResult(-1);
							handler1.sendEmptyMessage(HOLDER_VERIFY);
							return;
						}
						// The certificate number is decoded with the platform default charset.
						String CertNo_str = new String(CertNo, 0, CertNo.length);

						String titleValue = "Please check the documents, ";
						// Kinds outside 0 to 5 keep only the "Please check the documents, "
						// prefix.
						switch (CertKind) {
						case 0:
							titleValue += "Identification card:";/* 身份证 */
							break;
						case 1:
							titleValue += "Certificate of officers:";/* 军官证 */
							break;
						case 2:
							titleValue += "Passport:";/* 护照 */
							break;
						case 3:
							titleValue += "The entry card:";/* 入境证 */
							break;
						case 4:
							titleValue += "Temporary identity card:";/* 临时身份证 */
							break;
						case 5:
							titleValue += "Other documents:";/* 其他证件 */
							break;
						default:
							break;
						}
						PbocCallbackHandler.getInstence()
								.notifyResult(
										4,
										titleValue, CertNo_str);
						return;

					}
					
					// Unknown codes go straight to the next entry and skip HOLDER_VERIFY.
					default: {
						// 未知的CVM，继续处理下一项
						handler1.sendEmptyMessage(CVM_AUTH);
						return;
					}
					}
					// Codes 0 and 31, bypassed PINs and unsupported encrypted PIN reach this
					// point.
					handler1.sendEmptyMessage(HOLDER_VERIFY);
				} else if (msg.what == HOLDER_VERIFY) { // 持卡人验证
					LogUtil.si(getClass(), "begin to PbocHolderVerify");
					// -99 returns to CVM_AUTH for the next list entry. Other negative results end
					// the transaction. Any non-negative result goes on to BEFORE_GAC1.
					int iResult = mPosEmv.EmvDoHolderVerify();
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(iResult);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (iResult == -99) {
						handler1.sendEmptyMessage(CVM_AUTH);
						return;
					}
					if (iResult < 0) {
						if (iResult == -11) {
							LogUtil.se(getClass(), "交易拒绝:" + ProcErr(iResult));
						}
						mApp.mCurrTran.setIcResult(ProcErr(iResult));
						mApp.mCurrTran.setIcResultRsp(iResult);
						handler1.sendEmptyMessage(TRANSACTION_RESULT);
						return;
					}
					if (LogUtil.LOG_PBOC) {
						byte[] tvr;
						byte[] tsi;

						tvr = mPosEmv.EmvGetTlvData(0x95);
						if (tvr != null) {
							LogUtil.si(getClass(), "持卡人认证后tvr值为"
									+ BCDHelper.bcdToString(tvr, 0, tvr.length));
							LogUtil.si(getClass(), "按位解析为 " + EncodeUtil.binary(tvr));
						}

						tsi = mPosEmv.EmvGetTlvData(0x9b);
						if (tsi != null) {
							LogUtil.si(getClass(), "持卡人认证后tsi值为"
									+ BCDHelper.bcdToString(tsi, 0, tsi.length));
							LogUtil.si(getClass(), "按位解析为 " + EncodeUtil.binary(tsi));
						}
					}
					LogUtil.si(getClass(), " PbocHolderVerify ok");
					handler1.sendEmptyMessage(BEFORE_GAC1);
				} else if (msg.what == BEFORE_GAC1) {
					LogUtil.si(getClass(), "BEFORE_GAC1");
					LogUtil.si(getClass(), "callBackLevel:"+callBackLevel);
					if (callBackLevel == 0) {
						handler1.sendEmptyMessage(RISK_MANAGER);
					} else {
						PbocCallbackHandler.getInstence().notifyResult(18);
					}
				} else if (msg.what == RISK_MANAGER) { // 风险管理
					int iResult = mPosEmv.EmvRiskManagement();
					
					LogUtil.si(getClass(), "Emv Trans Proc");
					// The EmvTransProc result decides the path: 6, 0 (approved offline), -31 (go
					// online), -11 (rejected), or any other value, which is treated as an
					// exception.
					iResult = mPosEmv.EmvTransProc();
					LogUtil.si(getClass(), "Emv Trans Proc:ret = "+iResult);
					
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(iResult);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Result 6 sets pintype to 9000 and ends the flow with a transaction result.
					if (iResult == 6) {
						pintype = 9000;
						mApp.mCurrTran.setIcResult(ProcErr(iResult));
						mApp.mCurrTran.setIcResultRsp(iResult);
						handler1.sendEmptyMessage(TRANSACTION_RESULT);
						return;
					} else if (iResult == 0) {	//脱机批准
						LogUtil.si(getClass(), "交易结束:" + ProcErr(iResult));
						LogUtil.si(getClass(), "End of trade:" + ProcErr(iResult));
						// Offline approval beeps and sets the F39 code to "00". ProcErr(0) gives
						// "approval", which TRANSACTION_RESULT reports as 513.
						ServiceManager.getInstence().getBeeper().beep(500, 1500, 1);
						mApp.mCurrTran.setF39RetCode("00");
						mApp.mCurrTran.setIcResult(ProcErr(iResult));
						mApp.mCurrTran.setIcResultRsp(iResult);
						handler1.sendEmptyMessage(TRANSACTION_RESULT);
						return;
					} else if (iResult == -31){//联机
						OutputPBOCAAData aaresult = new OutputPBOCAAData(new Intent());
						LogUtil.si(getClass(), "Get ready for online!");
						
						byte[] AID;
						
						AID = mPosEmv.EmvGetTlvData(0x4f);
						
						// setF55_BILL must run before field55 is read below. For types it does not
						// list it returns -1 and field55 keeps its previous value.
						setF55_BILL();
						byte[] tmp = null;
						tmp = mPosEmv.EmvGetTlvData(0x9f26);

						if (tmp != null) {
							aaresult.setTCData(BCDHelper.bcdToString(tmp,0,tmp.length));
						}
						tmp = mPosEmv.EmvGetTlvData(0xdf31);
						if (tmp != null)
						{
							LogUtil.si(getClass(), "[0xDF31]: " + BCDHelper.bcdToString(tmp,0,tmp.length));
							// Only the first byte of tag DF31 is passed as the AA result.
							aaresult.setAAResult(tmp[0]);
						}
						tmp = mPosEmv.EmvGetTlvData(0x5f34);
						if (tmp != null){
							aaresult.setCardSeqNum(BCDHelper.bcdToString(tmp,0,tmp.length));
						}
						
						aaresult.setICData(BCDHelper.bcdToString(field55.content, 0, field55.contentLen));

						tmp = mPosEmv.EmvGetTlvData(0x5a);
						if (tmp != null) {
							// The hex of tag 5A is passed as the kernel returned it, with no
							// trailing F removal or card number formatting.
							aaresult.setMaskedPAN(BCDHelper.bcdToString(tmp, 0, tmp.length));
						}
						
						tmp = mPosEmv.EmvGetScriptResult();
						if (tmp != null) {
							// field55.content is raw bytes, which are turned into a hex string
							// before the hex script result is appended.
							aaresult.setReversalData(BCDHelper.bcdToString(field55.content, 0, field55.contentLen) + BCDHelper.bcdToString(tmp, 0, tmp.length));
						}
						
						// This check runs after aaresult is built, so a rejected non-transfer
						// transaction ends with -1 and never reports code 7.
						if (AID != null) {
							// Only the first 8 bytes of the AID are compared.
							if (AID.length >= 8 && "A000000333010106".equals(BCDHelper.bcdToString(AID, 0,8))) {
								if (!mApp.mCurrTran.isbTransfer()) {//非转账业务不支持
									mApp.mCurrTran.setIcResult("Transaction rejection");
									mApp.mCurrTran.setIcResultRsp(-1);
									handler1.sendEmptyMessage(TRANSACTION_RESULT);
									return;
								}
							}
						}
						// Electronic cash mode is dropped before going online, and the type is
						// forced to 258.
						if(mApp.mCurrTran.isbEcBusiness()){
							mApp.mCurrTran.setType(258);
							mApp.mCurrTran.setbEcBusiness(false);
						}
						
						if (LogUtil.LOG_PBOC) {
							byte[] tvr;
							byte[] tsi;

							tvr = mPosEmv.EmvGetTlvData(0x95);
							if (tvr != null) {
								LogUtil.si(getClass(), "联机前tvr值为"
										+ BCDHelper.bcdToString(tvr, 0, tvr.length));
								LogUtil.si(getClass(), "按位解析为 " + EncodeUtil.binary(tvr));
							}

							tsi = mPosEmv.EmvGetTlvData(0x9b);
							if (tsi != null) {
								LogUtil.si(getClass(), "联机前tsi值为"
										+ BCDHelper.bcdToString(tsi, 0, tsi.length));
								LogUtil.si(getClass(), "按位解析为 " + EncodeUtil.binary(tsi));
							}
						}
						// The online request data is reported with code 7. The flow continues when
						// BEFORE_GAC2 or PROCESS_AFTER_ONLINE arrives with respData already set.
						PbocCallbackHandler.getInstence().notifyResult(
								7,
								aaresult.getIntent());
						return;
					} else if (iResult == -11) {
						LogUtil.se(getClass(), "交易拒绝:" + ProcErr(iResult));
						LogUtil.se(getClass(), "Transaction rejection:" + ProcErr(iResult));
						mApp.mCurrTran.setIcResult(ProcErr(iResult));
						mApp.mCurrTran.setIcResultRsp(iResult);
						handler1.sendEmptyMessage(TRANSACTION_RESULT);
						return;
					} else {
						LogUtil.se(getClass(), "交易异常:" + ProcErr(iResult));
						LogUtil.se(getClass(), "Trade exception:" + ProcErr(iResult));
						mApp.mCurrTran.setIcResult(ProcErr(iResult));
						mApp.mCurrTran.setIcResultRsp(iResult);
						handler1.sendEmptyMessage(TRANSACTION_RESULT);
						return;
					}
				} else if (msg.what == BEFORE_GAC2) {
					LogUtil.si(getClass(), "BEFORE_GAC2");
					LogUtil.si(getClass(), "callBackLevel:"+callBackLevel);
					// With callBackLevel 0 this goes straight to online processing. Otherwise it
					// maps the response code to onlineResult, passes that to EmvGetP1OfGac2 and
					// reports code 19. Example: "05" or null gives 3, and "Y3" gives 0.
					if (callBackLevel == 0) {
						handler1.sendEmptyMessage(PROCESS_AFTER_ONLINE);
					} else {
						InputPBOCOnlineData onlineData = new InputPBOCOnlineData(respData);
						LogUtil.si(getClass(), "mApp.mCurrTran.getF39RetCode(): " +mApp.mCurrTran.getF39RetCode());
						String RspCode = onlineData.getResponseCode(); 
						LogUtil.si(getClass(), "RspCode = " + RspCode);
						if ("01".equals(RspCode)) {
							mPosEmv.EmvGetTlvData(0x5a);
							onlineResult = 0;
							
						} else if ("00".equals(RspCode) || "10".equals(RspCode) ||	"11".equals(RspCode)) {
							onlineResult = 0;
							
						} else if ("A2".equals(RspCode)
								|| "A4".equals(RspCode)
								|| "A5".equals(RspCode)
								|| "A6".equals(RspCode)) {
							onlineResult = 0;
						} else if ("Y3".equals(RspCode)) {
							onlineResult = 0;
								
						} else {
							if (RspCode != null) {
								RspCode.length();
							}
							onlineResult = 3;
						}
						mPosEmv.EmvGetP1OfGac2(onlineResult);
						PbocCallbackHandler.getInstence().notifyResult(19);
					}
				} else if (msg.what == PROCESS_AFTER_ONLINE) { // 联机后处理
					InputPBOCOnlineData onlineData = new InputPBOCOnlineData(
							respData);
					LogUtil.si(getClass(), "mApp.mCurrTran.getF39RetCode(): " +mApp.mCurrTran.getF39RetCode());
					String RspCode = onlineData.getResponseCode(); // 在这获取响应值
					LogUtil.si(getClass(), "RspCode = " + RspCode);
					LogUtil.si(getClass(), "联机后处理---1");
					LogUtil.si(getClass(), "Online post-processing---1");
					// Accepted codes give onlineResult 0. Codes 00, 10, 11 and A2 to A6 are also
					// rewritten to "00". Other codes give 3, and one not two characters long is
					// dropped. Example: "A4" becomes "00", "123" becomes null, and "05" stays "05"
					// with result 3.
					if ("01".equals(RspCode)) {
						mPosEmv.EmvGetTlvData(0x5a);
						onlineResult = 0;
						
					} else if ("00".equals(RspCode) || "10".equals(RspCode) ||	"11".equals(RspCode)) {
						RspCode = "00";
						onlineResult = 0;
						
					} else if ("A2".equals(RspCode)
							|| "A4".equals(RspCode)
							|| "A5".equals(RspCode)
							|| "A6".equals(RspCode)) {
						RspCode = "00";
						onlineResult = 0;
					} else if ("Y3".equals(RspCode)) {
						onlineResult = 0;
							
					} else {
						if (RspCode != null) {
							int leng = RspCode.length();
							if (leng != 2) {
								RspCode = null;
							}
						}
						onlineResult = 3;
					}
					LogUtil.si(getClass(), "联机后处理---2");
					String authCode;
					authCode = onlineData.getAuthCode();
					byte[] byteAuthCode = null;
					if (authCode != null) {
						LogUtil.si(getClass(), "压缩ARPC "+ onlineData.getAuthCode());
						LogUtil.si(getClass(), "Compression ARPC "+ onlineData.getAuthCode());
						// The auth code hex string is packed into BCD using its full length, and
						// authCodelen carries the packed byte count to the kernel.
						byteAuthCode = BCDHelper.stringToBcd(
								onlineData.getAuthCode(), onlineData
										.getAuthCode().length());
					}

					String Script = null;
					Script = onlineData.getICData();
					byte[] byteScript = null;
					if (Script != null) {
						LogUtil.si(getClass(), "压缩脚本数据 "+ onlineData.getICData());
						LogUtil.si(getClass(), "Compressed script data  "+ onlineData.getICData());
						// The host IC data hex string is packed into BCD and passed to the kernel
						// as the issuer script.
						byteScript = BCDHelper.stringToBcd(Script, Script
								.length());
					}
					LogUtil.si(getClass(), "联机后处理---3");	
					LogUtil.si(getClass(), "Online post-processing---3");
					int authCodelen = 0;
					int scriptlen = 0;
					if (byteAuthCode != null) {
						LogUtil.si(getClass(), "ARPC:" + BCDHelper.bcdToString(byteAuthCode, 0, byteAuthCode.length));
						authCodelen = byteAuthCode.length;
					}
					if (byteScript != null) {
						LogUtil.si(getClass(),"Script:" +BCDHelper.hex2DebugHexString(byteScript, byteScript.length));
						scriptlen = byteScript.length;
						// This check only writes to the log. The script is passed on whether or
						// not a 0x71 or 0x72 byte is found.
						if (!BCDHelper.ifContain(byteScript, (byte) 0x71) && !BCDHelper.ifContain(byteScript,(byte) 0x72)) {
							LogUtil.si(getClass(), "Script数据不包含脚本数据，请核实！");
							LogUtil.si(getClass(), "Script data does not contain Script data, please check!");
						}
						LogUtil.si(getClass(),"Script包含脚本数据，onTransactionResult回调之后，请调用ServiceManager.getInstence().getPboc().getScriptResult()获取脚本执行结果！");
						LogUtil.si(getClass(),"Script contains Script data，After the onTransactionResult callback，Please call ServiceManager.getInstence().getPboc().getScriptResult() gets the script execution result！");
					}
					byte[] bytes = null;
					if (RspCode != null) {
						// The response code goes to the kernel as its character bytes. Example:
						// "00" becomes 0x30 0x30. A null code passes null.
						bytes = RspCode.getBytes();
						LogUtil.si(getClass(), "rspCode = "
								+ BCDHelper.hex2DebugHexString(bytes,
										bytes.length));
					} else {
						LogUtil.si(getClass(), "rspCode = " + "null");
					}

					LogUtil.si(getClass(), "联机后处理---4");
					LogUtil.si(getClass(), "Online post-processing---4");
					LogUtil.si(getClass(), "onlineResult = "+onlineResult);
					if (byteAuthCode != null) {
						LogUtil.si(getClass(), "authCode = "
								+ BCDHelper.bcdToString(byteAuthCode, 0,
										byteAuthCode.length));
					} else {
						LogUtil.si(getClass(), "authCode = " + "null");
					}
					LogUtil.si(getClass(), "authCodelen = " + authCodelen);
					if (byteScript != null) {
						LogUtil.si(getClass(), "script = "
								+ BCDHelper.bcdToString(byteScript, 0,
										byteScript.length));
					} else {
						LogUtil.si(getClass(), "script = " + "null");
					}
					LogUtil.si(getClass(), "scriptlen = " + scriptlen);

					// Arguments are onlineResult, the response code bytes, an empty byte array
					// with length 0, the ARPC with its length and the script with its length.
					int iResult = mPosEmv.EmvOnlineTrans(onlineResult,
							bytes,"".getBytes(), 0, byteAuthCode,
							authCodelen, byteScript, scriptlen);
					LogUtil.si(getClass()," mPosEmv.EmvOnlineTrans() >>>>> ret :"+ iResult);
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(iResult);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					byte[] aa = mPosEmv.EmvGetTlvData(0x95);
					byte[] tmp = mPosEmv.EmvGetScriptResult();
					if (tmp != null) {
						LogUtil.si(getClass(), "scriptresult: "+ BCDHelper.bcdToString(tmp, 0, tmp.length));

					} else {
						LogUtil.si(getClass(), "criptresult  is null... ");
					}
					
					
					// The script result is wrapped as TLV tag DF31 in a 256-byte buffer; only the
					// filled part becomes the issuer script.
					byte [] script = new byte [256];
					int scriptEnd = 0;
					if (tmp != null) {
						scriptEnd = AppUtil.TLVAppend((short) 0xdf31, tmp, 0, script, 0, tmp.length);
					}
					
					// When the kernel returns no script result, the issuer script is not replaced,
					// so any earlier value on the transaction stays.
					if(tmp!=null)	mApp.mCurrTran.setIssuerScript(Arrays.copyOf(script, scriptEnd));
					
					//是否是转账业务
					boolean isTrans = mApp.mCurrTran.isbTransfer();
					// For transfers, bit 0x20 or 0x10 in the fifth TVR byte ends the transaction
					// with -1. Example: 0x30 fails, and 0x40 continues.
					if (isTrans) {

						byte[] tvr = mPosEmv.EmvGetTlvData(0x95);
						if (tvr != null) {
							if (((tvr[4] & (byte)0x20) == 0x20)|| ((tvr[4] & (byte)0x10) == 0x10)) {
								mPosEmv.EmvGetTlvData(0x9f36);
								mApp.mCurrTran.setIcResult("Transaction failure");
								mApp.mCurrTran.setIcResultRsp(-1);
								handler1.sendEmptyMessage(TRANSACTION_RESULT);
								return;
							}
						}
					}
					
					LogUtil.si(getClass(),"  ret :"+ iResult);
					if (iResult == 0) {
						byte[] tmp9F26 = mPosEmv.EmvGetTlvData(0x9F26);
						String temp = "";
						if (tmp9F26 != null) {
							temp =  temp +  "9F2608" + BCDHelper.bcdToString(tmp9F26,0,tmp9F26.length);
						}
						byte[] tmp9F27 = mPosEmv.EmvGetTlvData(0x9F27);
						// Tag 9F27 is added only when the kernel returns it. The string built in
						// this block is never used.
						if (tmp9F27 != null) temp +=  "9F2701" + BCDHelper.bcdToString(tmp9F27,0,tmp9F27.length);
						byte[] tvr = mPosEmv.EmvGetTlvData(0x95);
						if (tvr != null) {
							byte tvrByte5 = tvr[4];
						}
					} else if (iResult == -11)
					{
						// 交易拒绝
						if (onlineResult == 0) {
							if (byteAuthCode == null) {
								mApp.mCurrTran.setIcResult("If the transaction fails, please contact the issuing bank");
								mApp.mCurrTran.setIcResultRsp(-1);
								handler1.sendEmptyMessage(TRANSACTION_RESULT);
								return;
							}
							aa = mPosEmv.EmvGetTlvData(0x95);
							if (aa != null) {
								if ((aa[4] & (byte)0x40) == 0x40) {	//发卡行认证失败
									mApp.mCurrTran.setIcResult("If the transaction fails, please contact the issuing bank");
									mApp.mCurrTran.setIcResultRsp(-1);
									handler1.sendEmptyMessage(TRANSACTION_RESULT);
									return;
								}
							}
						}
					}
					// The text comes from the kernel result, but a declined host response forces
					// code -99. Example: response "05" and kernel result -11 give "Transaction
					// rejection" with -99.
					mApp.mCurrTran.setIcResult(ProcErr(iResult));
					if (onlineResult == 3) {
						mApp.mCurrTran.setIcResultRsp(-99);
					} else {
						mApp.mCurrTran.setIcResultRsp(iResult);
					}
					handler1.sendEmptyMessage(TRANSACTION_RESULT);
				} else if (msg.what == CALL_BACK) {
					// Reached from ProcIcc for list errors -1, -2, -4 and -6, after the IC result
					// text has been stored.
					Intent err = new Intent();
					err.putExtra("state", "PBOC");
					err.putExtra("code", -70001);
					PbocCallbackHandler.getInstence().notifyResult(0, err);
				} else if (msg.what == QUERY_BALANCE) { // 查询余额
					// A negative balance is reported as the error code. Otherwise the currency
					// code comes from tag 9F51, read through the card reader when one exists. When
					// the tag is missing, "0156" is passed with the balance, and the result is
					// reported with code 10.
					int balance = mPosEmv.EmvReadEcBalance();
					LogUtil.si(getClass(), "balance:" + balance);
					if (balance < 0) {
						Intent err = new Intent();
						err.putExtra("state", "PBOC");
						err.putExtra("code", balance);
						PbocCallbackHandler.getInstence().notifyResult(0, err);
						return;
					}
					LogUtil.si(getClass(), "获取电子现金货币代码及第二货币信息");
					LogUtil.si(getClass(), "Obtain electronic cash currency code and second currency information");
					OutputECBalance balanceResult = new OutputECBalance(new Intent());
					// 支持第二货币功能获取金额
					byte[] tagbytes = null;
					if(Property.getInstance().isCardReaderExist()) {
						comService.getInstance();
						tagbytes = comService.cardReader.EmvGetDataIcc(0x9f51);
					} else {
						tagbytes = comService.getInstance().EmvGetData(0x9f51);
					}
					if (tagbytes != null) {
						LogUtil.si(getClass(), "9F51tagbytes:"
								+ BCDHelper.hex2DebugHexString(tagbytes,
										tagbytes.length));
						balanceResult.setECBalance(BCDHelper.bcdToString(tagbytes, 0, tagbytes.length), balance);
					} else {
						LogUtil.si(getClass(), "9F51获取为null");
						LogUtil.si(getClass(), "9F51 gets null");
						balanceResult.setECBalance("0156", balance);
					}

					PbocCallbackHandler.getInstence().notifyResult(
							10,
							balanceResult.getIntent());
				} else if (msg.what == QUERY_DETAILS) { // 获取最新10条记录
					OutputOfflineRecord record = new OutputOfflineRecord(new Intent());
					LogUtil.si(getClass(), "开始读取交易明细数据");
					LogUtil.si(getClass(), "Start reading the trading details");
					LogUtil.si(getClass(), "iLogIndex :"+iLogIndex);
					// Records are added in read order with their list index, the size is set to
					// the number read, and the result is reported with code 11.
					List<String> offlineLog = getLastTenDetailInquiryInfo();
					for (int i = 0; i < offlineLog.size(); i++) {
						record.addRecord(i, offlineLog.get(i));
					}
					record.setRecordSize(offlineLog.size());
					PbocCallbackHandler.getInstence().notifyResult(
							11,
							record.getIntent());
				} else if (msg.what == TRANSACTION_RESULT) {
					// Every tag is converted to hex, or left null when absent. The application
					// label and preferred name are decoded as GBK.
					byte[] tlvData = mPosEmv.EmvGetTlvData(0x95);
					String TVR = null;
					if (tlvData != null) {
						TVR = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}
					tlvData = mPosEmv.EmvGetTlvData(0x9B);
					String TSI = null;
					if (tlvData != null) {
						TSI = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}
					tlvData = mPosEmv.EmvGetTlvData(0x9f26);
					String TC = null;
					if (tlvData != null) {
						TC = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}
					tlvData = mPosEmv.EmvGetTlvData(0x84);
					String AID = null;
					if (tlvData != null) {
						AID = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}
					tlvData = mPosEmv.EmvGetTlvData(0x9F36);
					String ATC = null;
					if (tlvData != null) {
						ATC = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}
									
					String APP_LABEL;
					byte[] app_label = mPosEmv.EmvGetTlvData(0x50);
					if (app_label == null){
						APP_LABEL = null;
					} else
					{
						try {
							APP_LABEL = new String (app_label, "GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							APP_LABEL = null;
						}
					}
					
					String APN;
					byte[] app_pref_name = mPosEmv.EmvGetTlvData(0xff21);
					if (app_pref_name == null){
						APN = null;
					} else
					{
						try {
							APN = new String (app_pref_name, "GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							APN = null;
						}
					}
					tlvData = mPosEmv.EmvGetTlvData(0x9F10);
					String IAD = null;
					if (tlvData != null) {
						IAD = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}
					tlvData = mPosEmv.EmvGetTlvData(0x82);
					String AIP = null;
					if (tlvData != null) {
						AIP = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}
					tlvData = mPosEmv.EmvGetTlvData(0x5F34);
					String CSN = null;
					if (tlvData != null) {
						CSN = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}
					tlvData = mPosEmv.EmvGetTlvData(0x9F37);
					String Unpr_num = null;
					if (tlvData != null) {
						Unpr_num = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}
					tlvData = mPosEmv.EmvGetTlvData(0x9F34);
					String CVMR = null;
					if (tlvData != null) {
						CVMR = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}
					tlvData = mPosEmv.EmvGetTlvData(0x9F33);
					String Term_Cap = null;
					if (tlvData != null) {
						Term_Cap = BCDHelper.bcdToString(tlvData, 0, tlvData.length);
					}

					LogUtil.si(getClass(),	"  ### ROWAN ###   mApp.mCurrTran.getIcResult() :"
									+ mApp.mCurrTran.getIcResult());
					
					// The exact ProcErr text picks the report: "approval" gives 513 with full
					// data, "refund denial" 519, "Transaction rejection" 514 and all others 516.
					// Example: -36 gives 519, and -8 gives 516.
					if (mApp.mCurrTran.getIcResult().equals("approval")) {
						Intent Results = new Intent();
						Results.putExtra("TC", TC);
						Results.putExtra("TVR", TVR);
						Results.putExtra("AID", AID);
						Results.putExtra("ATC", ATC);
						Results.putExtra("TSI", TSI);
						LogUtil.si(getClass(), "APP_LABEL = " + APP_LABEL);
						Results.putExtra("APP_LABEL", APP_LABEL);
						Results.putExtra("APN", APN);
						Results.putExtra("IAD", IAD);
						Results.putExtra("AIP", AIP);
						Results.putExtra("CSN", CSN);
						
						Results.putExtra("Unpr Num", Unpr_num);
						Results.putExtra("CVMR", CVMR);
						Results.putExtra("Term Cap", Term_Cap);

						OutputPBOCResult result = new OutputPBOCResult(Results);
						result.setResult(0);//success
						
						// 获取TC值
						byte[] tmp9F26 = mPosEmv.EmvGetTlvData(0x9F26);
						if (tmp9F26 != null) {
							LogUtil.si(getClass(), "0x9F26[outdata]:"+tmp9F26);
							// Only the first 8 bytes of tag 9F26 are used as TC data.
							result.setTCData(BCDHelper.bcdToString(tmp9F26, 0, 8));
						}
						
						LogUtil.si(getClass(), "[getIssuerScript]:" + mApp.mCurrTran.getIssuerScript());
						if (mApp.mCurrTran.getIssuerScript() != null){
							result.setScriptData(BCDHelper.bcdToString(mApp.mCurrTran
								.getIssuerScript(), 0, mApp.mCurrTran
								.getIssuerScript().length));
						}
						
						LogUtil.si(getClass(), "onTransactionResult----11");
						
						byte[] revers55 = setReverseF55();
						// Here the reversal data is plain hex from bcdToString, while retResults
						// goes through the ASCII conversion.
						result.setReversalData(BCDHelper.bcdToString(revers55, 0, revers55.length));
						
						PbocCallbackHandler.getInstence().notifyResult(
								8, 513,
								result.getIntent());
					} else if (mApp.mCurrTran.getIcResult()
							.equals("refund denial")) {
						PbocCallbackHandler.getInstence()
						.notifyResult(
								8, 519,
								new Intent().putExtra(
										"code",
										ServiceManager.getInstence()
												.getPboc()
												.getLastErrorCode()));
					} else if (mApp.mCurrTran.getIcResult().equals("Transaction rejection")) {
						PbocCallbackHandler.getInstence()
						.notifyResult(
								8, 514,
								new Intent().putExtra(
										"code",
										ServiceManager.getInstence()
												.getPboc()
												.getLastErrorCode()));
					} else {
						PbocCallbackHandler.getInstence()
						.notifyResult(
								8, 516,
								new Intent().putExtra(
										"code",
										ServiceManager.getInstence()
												.getPboc()
												.getLastErrorCode()));
					}
				}
			} catch (Exception e) {
				// The error is logged in both languages, and code 170 is reported with state
				// "PBOC".
				String err_msg = "PBOC流程出错" + e.getMessage();
				LogUtil.se(getClass(), err_msg);
				String err_msg_eng = "PBOC process error" + e.getMessage();
				LogUtil.se(getClass(), err_msg_eng);
				Intent err = new Intent();
				err.putExtra("state", "PBOC");
				err.putExtra("code", 170);
				PbocCallbackHandler.getInstence().notifyResult(0, err);
			}
		}
	};
	
	
	/**
	 * Builds one entry per ready application: the AID is taken from AidLen BCD bytes and the label
	 * from the trimmed AppName bytes in the default charset. A null kernel list gives an empty
	 * result.
	 */
	public List<PaymentApplication> getPaymentApplication(){
		PosEmvAppList[] lists = mPosEmv.EmvGetReadyAppList();
		
		List<PaymentApplication> retList = new ArrayList<PaymentApplication>();
		
		if (lists != null) {
			for (int j = 0; j < lists.length; j++) {
				PaymentApplication pa = new PaymentApplication();
				pa.AID = BCDHelper.bcdToString(lists[j].AID, 0, lists[j].AidLen);
				pa.label = new String(BCDHelper.trim(lists[j].AppName));
				LogUtil.si(PbocAppActivity.class, "getPaymentApplication-------" + "AID:" +  pa.AID);
				LogUtil.si(PbocAppActivity.class, "getPaymentApplication-------" + "label:" +  pa.label);
				retList.add(pa);
			}
		}
		
		return retList;
	}

	/**
	 * 得到list
	 * 
	 * @return
	 */
	public String[] getAppList() {
		// Counts names up to the first null and copies only those. Example: names at 0 and 1 with
		// null at 2 give an array of 2.
		int count = 0;
		for (int i = 0; i < provinces.length; i++) {
			if (provinces[i] == null)
				break;
			else
				count++;
		}
		String[] str = new String[count];
		for (int j = 0; j < count; j++) {
			str[j] = provinces[j];
		}
		return str;
	}

	/**
	 * Same count rule as getAppList, returned as a List. doAppSel sends this list with code 3.
	 */
	public List<String> getAppList2() {
		LogUtil.si(PbocAppActivity.class, "准备传递Applist---21");
		LogUtil.si(PbocAppActivity.class, "Prepare to pass the Applist---21");
		List<String> strs = new ArrayList<String>();
		int count = 0;
		for (int i = 0; i < provinces.length; i++) {
			if (provinces[i] == null)
				break;
			else
				count++;
		}
		LogUtil.si(PbocAppActivity.class, "准备传递Applist---22 i = " + count);
		LogUtil.si(PbocAppActivity.class, "Prepare to pass the Applist---22" + "  i = " + count);
		for (int i = 0; i < count; i++) {
			LogUtil.si(PbocAppActivity.class, "provinces[i] = " + provinces[i]);
			strs.add(provinces[i]);
		}
		LogUtil.si(PbocAppActivity.class, "准备传递Applist---23");
		LogUtil.si(PbocAppActivity.class, "Prepare to pass the Applist---23");
		return strs;
	}

	/**
	 * 错误处理消息
	 * 
	 * @param ret
	 * @return
	 */
	public String ProcErr(int ret) {
		LogUtil.si(PbocAppActivity.class, "in ProcErr,ret=" + ret);
		// Codes 0 and 5 both give "approval". TRANSACTION_RESULT and retResults compare these
		// exact texts, so changing a text changes which report code is sent.
		if(ret == 0 || ret == 5) {
			return "approval";
		}
		String errmsg = null;
		switch (ret) {
		case -11 :
			errmsg = "Transaction rejection";  
			break;
			
		case -70004 :
			errmsg = "The card was blacklisted";
			break;
		case -70022 :
			errmsg = "The balance was insufficient and the transaction failed";
			break;
			
		case -20 :  
			errmsg = "The record file does not exist";
			break;
		case -19:
			errmsg = "No transaction log";
			break;
		case -10:
			errmsg = "Trading is not acceptable";
			break;
		// Example: -9, -4 and -29 share one text, and an unlisted code such as -99 gives "Trading
		// terminates".
		case -9:
		case -4:
		case -29:
				LogUtil.si(PbocAppActivity.class, " %%%% 发生错误，交易终止");
				LogUtil.si(PbocAppActivity.class, " %%%% An error occurred and the transaction terminated");
			errmsg = "An error occurred and the transaction terminated";
			break;
		case -8://超时
			errmsg = "Timeout, trade terminates";
			break;
		case -7:
			errmsg = "The transaction was cancelled and the transaction terminated";
			break;
		case -6:
			errmsg = "No application is found, please use the magnetic stripe card for operation";
			break;
		case -5:
			errmsg = "Application locked";
			break;
		case -3:
			errmsg = "The IC card has been locked and the transaction terminated";
			break;
		case -2:
			errmsg = "IC card command error, transaction terminated";
			break;
		case -1:
			errmsg = "Read card error, please use the magnetic stripe card to operate";
			break;
		case -36:
			errmsg = "refund denial";
			break;
		default:	
			errmsg = "Trading terminates";
			break;
		}
		
		return errmsg;
	}

	public String i2hexStr(int i) {
		// Pads with zeros and keeps the last two hex digits. Example: 10 gives "0a", 255 gives
		// "ff", 256 gives "00" and -1 gives "ff".
		String str = "00" + Integer.toHexString(i);
		return str.substring(str.length() - 2);
	}

	/**
	 * 设置55域
	 */
	public int setF55_BILL() {
		LogUtil.si(PbocAppActivity.class, "setF55_BILL...");
		int ret = 0;
		byte[] bufbyte = null;
		byte[] tmpbyte = null;
		byte[] IAD = null;
		
		int bufIndex = 0;
		byte[] buf = new byte[256];
		
		int funType;
		funType = mApp.mCurrTran.getType();
		LogUtil.si(PbocAppActivity.class, "funType = " + funType);
		// Only the listed transaction types build field 55. Any other type returns -1 before
		// anything is read, and field55 is left unchanged.
		switch (mApp.mCurrTran.getType()) {
		case 258:
		case 259:
		case 260:
		case 261:
		case 270:
		case 274:
		case 275:
		case 276:
		case 278:
		case 279:
		case 283:
		case 287:
		case 288:
		case 289:
		case 290:
		case 291:
		case 292:
		case 293:
		case 294:
		case 295:
		case 296:
		case 297:
		{

			break;
		}
		default: {
		return -1;
			
		}
		}
		
			LogUtil.si(PbocAppActivity.class, " %%%%     mPosEmv : "+ mPosEmv);
			bufbyte = mPosEmv.EmvGetTlvData(0x9f26);
			
			if (bufbyte != null) {
				LogUtil.siicdata(PbocAppActivity.class, "0x9F26[appCryp]:"
						+ BCDHelper.hex2DebugHexString(bufbyte, bufbyte.length));
				// Standard tags are appended with fixed lengths: 9F26 8, 9F37 4, 9F36 2, 95 5, 9A
				// 3, 9C 1, 9F02 6, 5F2A 2, 82 2, 9F1A 2, 9F03 6 and 9F33 3. bufIndex returns the
				// next free offset in the 256-byte buffer.
				bufIndex = AppUtil.TLVAppend((short)0x9f26, bufbyte, 0, buf, bufIndex, 8);
			}

			IAD = mPosEmv.EmvGetTlvData(0x9f10);
			if (IAD != null) {
				LogUtil.siicdata(PbocAppActivity.class, "0x9F10[IAD]:"
						+ BCDHelper.bcdToString(IAD, 0, IAD.length));
				bufIndex = AppUtil.TLVAppend((short)0x9f10, IAD, 0, buf, bufIndex, IAD.length);
				
			}
			
			 bufbyte = mPosEmv.EmvGetTlvData(0x9f27);
			
			if (bufbyte != null) {
				LogUtil.siicdata(PbocAppActivity.class, "1>>>>0x9F27[CID]:"
						+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short)0x9f27, bufbyte, 0, buf, bufIndex, 1);
			} else if(IAD != null) {//由IAD取得
				bufbyte = new byte[1];
				bufbyte[0] = transCID(IAD[4]);
				LogUtil.siicdata(PbocAppActivity.class, "2>>>>0x9F27[CID]:"
						+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short)0x9f27, bufbyte, 0, buf, bufIndex, 1);
			}
			
			bufbyte = mPosEmv.EmvGetTlvData(0x9f37);
			
			if (bufbyte != null) {
				LogUtil.siicdata(PbocAppActivity.class, "0x9F37[unpredNum]:"
						+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short)0x9f37, bufbyte, 0, buf, bufIndex, 4);
			}
			
			bufbyte = mPosEmv.EmvGetTlvData(0x9f36);
			
			if (bufbyte != null) {
				LogUtil.siicdata(PbocAppActivity.class, "0x9F36[ATC]:"
						+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short)0x9f36, bufbyte, 0, buf, bufIndex, 2);
			}
			
			bufbyte = mPosEmv.EmvGetTlvData(0x95);
			
			if (bufbyte != null) {
				LogUtil.siicdata(PbocAppActivity.class, "0x95[TVR]:"
						+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short) 0x95, bufbyte, 0, buf, bufIndex, 5);
			}
			
			bufbyte = mPosEmv.EmvGetTlvData(0x9a);
			
			if (bufbyte != null) {
				LogUtil.siicdata(PbocAppActivity.class, "0x9A[transDate]: "
						+ BCDHelper.hex2DebugHexString(bufbyte, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short) 0x9a, bufbyte, 0, buf, bufIndex, 3);
			}
			
			bufbyte = mPosEmv.EmvGetTlvData(0x9c);
			
			
			if (bufbyte != null)
			{
				LogUtil.siicdata(PbocAppActivity.class, "0x9C[transType]:"
						+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short) 0x9c, bufbyte, 0, buf, bufIndex, 1);
			}
			
			bufbyte = mPosEmv.EmvGetTlvData(0x9f02);
			
			// When tag 9F02 is missing, it is left out of field 55.
			if (bufbyte == null) {
				LogUtil.siicdata(PbocAppActivity.class, "0x9F02 is null");
				bufbyte = new String("000000").getBytes();
			} else {
				LogUtil.siicdata(PbocAppActivity.class, "0x9F02[transAmount]:"
						+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short) 0x9f02, bufbyte, 0, buf, bufIndex, 6);
			}

			bufbyte = mPosEmv.EmvGetTlvData(0x5f2a);
			
			if (bufbyte != null) {
				LogUtil.siicdata(PbocAppActivity.class, "0x5F2A[currencyCode]:"
						+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short) 0x5f2a, bufbyte, 0, buf, bufIndex, 2);
			}
			
			bufbyte = mPosEmv.EmvGetTlvData(0x82);
			if (bufbyte != null) {
				LogUtil.siicdata(PbocAppActivity.class, "0x82[appInter]:"
						+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short) 0x82, bufbyte, 0, buf, bufIndex, 2);
			}
			
			bufbyte = mPosEmv.EmvGetTlvData(0x9f1a);
			if (bufbyte != null) {
				LogUtil.siicdata(PbocAppActivity.class, "0x9F1A[terCounCode]:"
						+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				bufIndex = AppUtil.TLVAppend((short) 0x9f1a, bufbyte, 0, buf, bufIndex, 2);
			}
			
			bufbyte = mPosEmv.EmvGetTlvData(0x9f03);
			// Tag 9F03 is always appended, as six zero bytes when the kernel has none.
			if (bufbyte == null) {
				bufbyte = new byte[6];
			}
			LogUtil.siicdata(PbocAppActivity.class, "0x9F03[amountOther]:"
					+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
			bufIndex = AppUtil.TLVAppend((short) 0x9f03, bufbyte, 0, buf, bufIndex, 6);

			bufbyte = mPosEmv.EmvGetTlvData(0x9f33);
			LogUtil.siicdata(PbocAppActivity.class, "0x9F33[terCapab]:"
					+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
			bufIndex = AppUtil.TLVAppend((short)0x9f33, bufbyte, 0, buf, bufIndex, 3);
			
			// This block only writes to the log and adds nothing to the buffer.
			if (LogUtil.ifShowLog) {
				bufbyte = mPosEmv.EmvGetTlvData(0x57);
				if (bufbyte !=  null) {
					LogUtil.siicdata(PbocAppActivity.class, "0x57 length:"+ bufbyte.length);
				}
				bufbyte = mPosEmv.EmvGetTlvData(0x8a);
				if (bufbyte !=  null) {
					LogUtil.siicdata(PbocAppActivity.class, "0x8A:"+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
				}
				tmpbyte = mPosEmv.EmvGetTlvData(0x9b);
				String tsi = null;
				if(tmpbyte !=null){
					tsi = BCDHelper.bcdToString(tmpbyte, 0, tmpbyte.length);
				}
				LogUtil.siicdata(PbocAppActivity.class, "tsi:" + tsi);
				
				tmpbyte =mPosEmv.EmvGetTlvData(0x9F26);
				String tc= null;
				if(tmpbyte !=null ){
					tc =BCDHelper.bcdToString(tmpbyte, 0, tmpbyte.length);
				}
				LogUtil.siicdata(PbocAppActivity.class, "tc:" + tc);	
				
				tmpbyte = mPosEmv.EmvGetTlvData(0x84);
				String aid = null;
				if(tmpbyte !=null)
					aid = BCDHelper.bcdToString(tmpbyte, 0, tmpbyte.length);
				LogUtil.siicdata(PbocAppActivity.class, "aid:" + aid);
							
				tmpbyte  = mPosEmv.EmvGetTlvData(0x9f36);
				String atc = null;
				if(tmpbyte != null)
					atc =BCDHelper.bcdToString(tmpbyte, 0, tmpbyte.length);
				LogUtil.siicdata(PbocAppActivity.class, "atc:" + atc);

				tmpbyte =mPosEmv.EmvGetTlvData(0x50);
				String applabel = null;
				if(tmpbyte !=null ){
					try {
						applabel = new String (tmpbyte, "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				LogUtil.siicdata(PbocAppActivity.class, "applabel:" + applabel);
				
				tmpbyte =mPosEmv.EmvGetTlvData(0xff21);
				String apn = null;
				if(tmpbyte !=null ){
					try {
						apn = new String (tmpbyte, "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				LogUtil.siicdata(PbocAppActivity.class, "apn:" + apn);

				tmpbyte = mPosEmv.EmvGetTlvData(0x9f10);
				String iad = null;
				if(tmpbyte != null)
					iad = BCDHelper.bcdToString(tmpbyte, 0, tmpbyte.length);
				LogUtil.siicdata(PbocAppActivity.class, "iad:" + iad);
				
				tmpbyte = mPosEmv.EmvGetTlvData(0x82);
				String aip = null;
				if(tmpbyte != null)
					aip = BCDHelper.bcdToString(tmpbyte, 0, tmpbyte.length);
				LogUtil.siicdata(PbocAppActivity.class, "aip:" + aip);
				
				tmpbyte = mPosEmv.EmvGetTlvData(0x5f34);
				String csn = null;
				if(tmpbyte != null)
					csn = BCDHelper.bcdToString(tmpbyte, 0, tmpbyte.length);
				LogUtil.siicdata(PbocAppActivity.class, "csn:" + csn);
				
				tmpbyte = mPosEmv.EmvGetTlvData(0x9F37);
				String unprnum = null;
				if(tmpbyte != null)
					unprnum = BCDHelper.bcdToString(tmpbyte, 0, tmpbyte.length);
				LogUtil.siicdata(PbocAppActivity.class, "unprnum:" + unprnum);
				
				tmpbyte = mPosEmv.EmvGetTlvData(0x9F34);
				String cvmr = null;
				if(tmpbyte != null)
					cvmr = BCDHelper.bcdToString(tmpbyte, 0, tmpbyte.length);
				LogUtil.siicdata(PbocAppActivity.class, "cvmr:" + cvmr);
				
				tmpbyte = mPosEmv.EmvGetTlvData(0x9F33);
				String termcap = null;
				if(tmpbyte != null)
					termcap = BCDHelper.bcdToString(tmpbyte, 0, tmpbyte.length);
				LogUtil.siicdata(PbocAppActivity.class, "termcap:" + termcap);
			}
			
			
			
			// Electronic cash data gets its own tag set and order. 8A comes from the kernel, or
			// else the two bytes of "Y1". The other branch fills 9F34 with three zero bytes when
			// absent and adds 91, 71, 72 and DF31 when present.
			if (mApp.mCurrTran.isbEcBusiness()) {
				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f1e);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x9F1E[DataOut]:"+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f1e, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x84);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x84[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x84, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f09);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x9F09[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f09, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f41);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class,	"0x9F41[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f41, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f34);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x9F34[DataOut]:"+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f34, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f35);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x9F35[DataOut]:"+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f35, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f74);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x9F74[DataOut]:"+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f74, bufbyte, 0, buf, bufIndex,bufbyte.length);
				}
				bufbyte = mPosEmv.EmvGetTlvData(0x9f63);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class,
							"0x9F63[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f63, bufbyte, 0, buf, bufIndex,	bufbyte.length);
				}

				bufbyte = mPosEmv.EmvGetTlvData(0x8a);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x8A[authResCode]:"+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x8A, bufbyte, 0, buf, bufIndex, 2);
				}else{
					bufIndex = AppUtil.TLVAppend((short)0x8A, "Y1".getBytes(), 0, buf, bufIndex, 2);
				}
				
				
			} else {
				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f34);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x9F34[DataOut]:"+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f34, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				else
				{
					bufIndex = AppUtil.TLVAppend((short)0x9f34, new byte[3], 0, buf, bufIndex, 3);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f35);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x9F35[DataOut]:"+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f35, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}

				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f1e);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x9F1E[DataOut]:"+ BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f1e, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x84);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x84[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x84, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f09);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x9F09[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f09, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x9f41);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class,	"0x9F41[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f41, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				
				bufbyte = mPosEmv.EmvGetTlvData(0x91);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x91[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x91, bufbyte, 0, buf, bufIndex,	bufbyte.length);
				}
				bufbyte = mPosEmv.EmvGetTlvData(0x71);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class,	"0x71[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x71, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				bufbyte = mPosEmv.EmvGetTlvData(0x72);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0x72[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x72, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				bufbyte = mPosEmv.EmvGetTlvData(0xdf31);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class, "0xDF31[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0xdf31, bufbyte, 0, buf, bufIndex, bufbyte.length);
				}
				bufbyte = mPosEmv.EmvGetTlvData(0x9f63);
				if (null != bufbyte) {
					LogUtil.siicdata(PbocAppActivity.class,
							"0x9F63[DataOut]:" + BCDHelper.bcdToString(bufbyte, 0, bufbyte.length));
					bufIndex = AppUtil.TLVAppend((short)0x9f63, bufbyte, 0, buf, bufIndex,	bufbyte.length);
				}
			}

			// Only the bufIndex bytes actually used are copied out of the 256-byte buffer.
			byte[] revers55 = new byte[bufIndex];
			System.arraycopy(buf, 0, revers55, 0, revers55.length);
			LogUtil.si(PbocAppActivity.class,"Field55: "+ BCDHelper.hex2DebugHexString(revers55, revers55.length));

			parseF55(revers55);

		// field55 is replaced only on this path, so a -1 return leaves the previous value, or null
		// before the first build.
		field55 = new FieldInfo();
		field55.isSet = true;
		field55.content = revers55;
		field55.contentLen = revers55.length;
		return ret;
	}
	/**
	 * Walks the TLV list for logging only and always returns 0. TLVParse gives {tag, value offset,
	 * value length}, and index jumps to the end of each value.
	 */
	public int parseF55(byte[] field55) {
		LogUtil.si(PbocAppActivity.class, "parseF55 ..");
		LogUtil.si(PbocAppActivity.class, "F55 len = " + field55.length);
		int index = 0;
		while (index < field55.length) {
			short[] tlvStruc = AppUtil.TLVParse(field55, index);
			if (tlvStruc != null && tlvStruc.length == 3) {
				if (field55.length >= (tlvStruc[1] + tlvStruc[2])) {
					byte[] tlvValue = new byte[tlvStruc[2]];
					System.arraycopy(field55, tlvStruc[1], tlvValue, 0,
							tlvValue.length);
					LogUtil.si(PbocAppActivity.class, "TLVParse " + "[" 
							+ StringUtil.toHexString(AppUtil.shortToByte2(tlvStruc[0]), false)+ "]" 
							+ "[" + tlvStruc[2] + "]" + "[" 
							+ StringUtil.toHexString(tlvValue) + "]");
					index = tlvStruc[1] + tlvStruc[2];
				}
			}
		}

		return 0;
	}

	public byte transCID(byte iad) {
		int tmpCID;
		byte realCID;

		// Bits 0x30 of the byte give 0 to 3, which map to 0x00, 0x40, 0x80 and 0x20. Example: 0x25
		// gives 2, then 0x80. The default case cannot be reached from these bits.
		tmpCID = (iad & 0x30) >> 4;

		// 由IAD中的位转换为CID
		switch (tmpCID) {
		case 0:
			realCID = 0x00;
			break;

		case 1:
			realCID = 0x40;
			break;

		case 2:
			realCID = (byte) 0x80;
			break;

		case 3:
			realCID = 0x20;
			break;

		default:
			realCID = 0x00;
			break;

		}
		return realCID;
	}

	/**
	 * Reports the last value set by the online stages or by setOnlineResult.
	 */
	public int getOnlineResult() {
		return onlineResult;
	}

	public void setOnlineResult(int onlineResult) {
		this.onlineResult = onlineResult;
	}

	/**
	 * Builds the reversal TLV: TVR with 5 bytes, then 9F1E and 9F10 when present, trimmed to the
	 * bytes used. The approval paths of TRANSACTION_RESULT and retResults call it.
	 */
	public byte[] setReverseF55() {
		LogUtil.si(PbocAppActivity.class, "setReverseF55 ....");
		int bufIndex = 0;
		byte[] bufbyte = null;
		byte[] buf = new byte[256];
		bufbyte = mPosEmv.EmvGetTlvData(0x95);
		bufIndex = AppUtil.TLVAppend((short) 0x95, bufbyte, 0, buf, bufIndex, 5);
		bufbyte = mPosEmv.EmvGetTlvData(0x9f1e);
		if (null != bufbyte) {
			bufIndex = AppUtil.TLVAppend((short)0x9f1e, bufbyte, 0, buf, bufIndex, bufbyte.length);
		}
		bufbyte = mPosEmv.EmvGetTlvData(0x9f10);
		if (null != bufbyte) {
			bufIndex = AppUtil.TLVAppend((short)0x9f10, bufbyte, 0, buf, bufIndex, bufbyte.length);
		}
		byte[] revers55 = new byte[bufIndex];
		System.arraycopy(buf, 0, revers55, 0, revers55.length);
		LogUtil.si(PbocAppActivity.class,
				"revers55 = " + BCDHelper.hex2DebugHexString(revers55, revers55.length));
		return revers55;
	}
	
	/**
	 * Fetches fresh terminal info from the kernel, replaces the cached termInfo field with it,
	 * changes only the transaction type and pushes it back.
	 */
	public void setTransType(byte type){
		termInfo = mPosEmv.EmvGetTermInfo();
		LogUtil.si(PbocAppActivity.class, "setTransType:"+type);
		termInfo.bTransType = type;
		mPosEmv.EmvSetTermInfo(termInfo);
	}
	
	/**
	 * Replaces GlobalTransData.pinKey with a newly loaded card RSA PIN key. On failure it sets the
	 * encrypted PIN result to -9 and returns -1, otherwise it returns 0.
	 */
	public int EmvGetEncPinRandom(){
		GlobalTransData.getInstance().pinKey = new PedRsaPinKey();
		int ret_temp = mPosEmv.EmvGetIccRsaPinKey(GlobalTransData.getInstance().pinKey);
		if (ret_temp != 0) {//get rsa pinkey
			mPosEmv.EmvSetEncryPinResult(-9);
			return -1;
		}
		return 0;
	}
}
