/*
 * Runs a contactless qPBOC card transaction on the EMV kernel held in the static mPosEmv and
 * reports the outcome to PbocCallbackHandler as Intents. DoQPbocSimpleFlow and
 * DoQPbocFlowWithoutHandler first call DoPreProc to configure the kernel and the amount. They then
 * call DoQpbocTrans to build the application list and select an application, and after that step
 * through terminal processing, the qPBOC transaction, CVM, record reading and fDDA. At decision
 * points they store a step and a return code in the shared transaction object mApp.mCurrTran. The
 * main-looper Handler QpbocGo reads that code and routes by message number to chip or stripe
 * fallback, balance or log queries, online preparation, post-online processing, or the
 * release-and-beep end in message 1. setF55_BILL and setReverseF55 build TLV blocks from kernel
 * tags for the online request and the reversal data.
 */
package com.tormerix.pboc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormerix.define.ConstParam;
import com.tormerix.define.FieldInfo;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputECBalance;
import com.tormerix.define.OutputOfflineRecord;
import com.tormerix.define.OutputPBOCAAData;
import com.tormerix.define.OutputPBOCResult;
import com.tormerix.define.OutputQPBOCResult;
import com.tormerix.define.Property;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DoCardInfoHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.SpFunctions;
import com.tormerix.utils.StringUtil;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Used as a process-wide singleton through getInstance. Most state lives in static fields shared
 * across calls: the kernel, the result objects, readlog and gpo. The per-transaction values pass
 * through mApp.mCurrTran, which both the flow methods and the handler read and write.
 */
public class QPbocActivity {
	
	/**
	 * Card data gathered by the no-argument DoQPbocSimpleFlow. That method replaces this object on
	 * every call, so a caller must read it before the next run.
	 */
	public static OutputCardInfoData outputCardInfoData;
	public static OutputQPBOCResult out;
	/**
	 * Holds the last TLV block built by setF55_BILL. It stays null until the first successful
	 * build, and a later call with a transaction type outside setF55_BILL's list leaves the
	 * earlier block in place. TOREADYTOONLINE, the ARQC case and DoQPbocFlowWithoutHandler read
	 * content and contentLen from it right after calling setF55_BILL.
	 */
	FieldInfo field55Info = null;
	private static GlobalTransData mApp;
	/**
	 * Set to 1 only for transaction type 281 and to 0 at the start of every flow. DoQpbocTrans
	 * passes it to EmvCreateAppList, and it makes DoQpbocTrans select the application with
	 * EmvSelectAppForLog instead of the GPO or no-GPO selection.
	 */
	private static int readlog = 0;
	/**
	 * Reset to 0 with readlog for type 281 and printed in TOQUERYBUSIDETAIL.
	 * getLastTenDetailInquiryInfo starts from record 1 regardless of this value.
	 */
	private int iLogIndex = 0;  // 读明细的开始位置
	/**
	 * Created and initialised once with EmvEnvInit in getInstance. The query branches repeat that
	 * initialisation when the field is still null. Every step in this class goes through this one
	 * kernel object.
	 */
	public static PosEmvCoreManager mPosEmv;
	private static QPbocActivity instance;
	/**
	 * When false, DoQpbocTrans selects with PiccSelectAppNoGPO instead of EmvSelectApp. Only the
	 * no-argument flow methods change it: false for types 280 and 281, true for every other type.
	 * The Activity overloads leave the previous value in place.
	 */
	private static boolean gpo = true;//是否GPO选应用
	/**
	 * 判断pos实例是否为null
	 * */
	public static boolean bExistQpboc()
	{
		if( null == instance )
			return false;
		return true;
	}
	
	/**
	 * Lazily fills the three statics on first use and leaves them alone after that. On the first
	 * call the new instance's field initialisers create both Handlers from GlobalTransData's
	 * mContext, so that context must already be set. EmvEnvInit runs only when mPosEmv is still
	 * null, so repeated calls do not reinitialise the kernel.
	 */
	static public QPbocActivity getInstance() {
		
		if(mApp == null) {
			mApp = GlobalTransData.getInstance();
	    }
		if( null == instance )
		{
			LogUtil.si(QPbocActivity.class, "实例化QPbocActivity");
			LogUtil.si(QPbocActivity.class, "Instantiation QPbocActivity");
			instance = new QPbocActivity();
		}
		if(mPosEmv == null){
			LogUtil.si(QPbocActivity.class, "初始化emv内核");
			LogUtil.si(QPbocActivity.class, "Initialize the emv kernel");
			mPosEmv = PosEmvCoreManager.getDefault();
			mPosEmv.EmvEnvInit();//初始化emv内核
		}
		return instance;
	}
	
	
	/**
	 * Message numbers for the QpbocGo handler, which the flow methods also store as the qPBOC
	 * step. The handler additionally uses the literal numbers 0 (route a stored return code), 1
	 * (release and finish) and 12 (decide whether a failed offline path goes online).
	 */
	private final int TOREADYTOONLINE = 21;//交易信息发送后台
	private final int TODOQPBOCTRANS = 9;//交易检查
	private final int TODOTERMPROCES = 4;//终端脱机验证
	private final int TOSENDCONFIRM = 6;//脱机交易已经完成
	private final int TOSELECTOTHERCHANNEL = 11;
	private final int TOSENDFINALREQ = 8;//后处理返回之后
	private final int TODOCVM = 7;
	private final int TODOFDDA = 5;
	private final int TOREADCARDLOG = 13;//脱机明细查询
	private final int TOQUERYBALANCE = 20;//余额查询
	private final int TOQUERYBUSIDETAIL = 22;//明细查询
	private final  int TOCREATEAPPLIST = 2;//创建应用列表
	private final  int TOSELECTAPP = 3;//选择应用
	private final int TODOICCTRANS = 14;//插卡交易
	private final int TODOMAGTRANS = 15;//刷卡交易
	private final int TODOSTDPBOCTRANS = 10;//标准有界流程
	
	
	public boolean bNeedOnlinePin = false;
    /**
     * Used only to post ledOffTask 750 ms later on the main thread.
     */
    Handler mainHandler = new Handler(GlobalTransData.getInstance().mContext.getMainLooper());
	private PbocAppActivity pboc = null;
	/**
	 * Counts the -70001 retries in DoQPbocFlowWithoutHandler. DoPreProc sets it back to 0 on each
	 * call.
	 */
	int retryCnt = 0;
	
	/**
	 * State machine for the transaction, run on the main looper. Each case reads the return code
	 * stored in mApp.mCurrTran or calls the kernel, and then either sends the next message number
	 * to itself or reports to PbocCallbackHandler. Any exception thrown inside a case is caught at
	 * the end and reported as state PBOC with code 0xaa.
	 */
	private Handler QpbocGo = new Handler(GlobalTransData.getInstance().mContext.getMainLooper()) {
		 @SuppressLint("HandlerLeak")
		@Override
		 public void handleMessage(Message select) {
			 // Accessory manager used in several cases for the LED and beeper.
			 PosAccessoryManager posAcc = PosAccessoryManager.getDefault();
			 Intent data = null;
			 try{	
				 byte[] ispi = null;
				 byte[] dataOut = null;
				 
				 switch(select.what)
				 {
				 case 0:
				 {
					 int ret = mApp.mCurrTran.getQpbocRet();
	    			 if(ret==-2)//模式错误
	    			 {
	    				 QpbocGo.sendEmptyMessage(TODOICCTRANS);
	    				 return;
	    			 }
	    			 if (ret==-3) {
	    				 QpbocGo.sendEmptyMessage(TODOMAGTRANS);
	    				 return;
					 }
	    			 if(ret==-5){ // 电子现金余额不足，转联机
	    				// When the code is -5, the first 8 bytes of the AID in tag 4F are compared
	    				// with one fixed AID. That AID ends the transaction as under-balance, and
	    				// every other AID is switched to the online path.
	    				if("A000000333010106".equals(BCDHelper.bcdToString(mPosEmv.EmvGetTlvData(0x4f), 0, 8))){	
	    					mApp.mCurrTran.setIcResult("underbalance");
		    				mApp.mCurrTran.setIcResultRsp(-1);
		    				QpbocGo.sendEmptyMessage(1);
		    				return;
		    			 }
	    				 QpbocGo.sendEmptyMessage(TODOQPBOCTRANS);
	    				 mApp.mCurrTran.setQpbocRet(2); //转联机
	    			     bNeedOnlinePin = true;
	    			     return;
	    			 }
	    			 if(ret==-6){
	    				 mApp.mCurrTran.setIcResult("The card was blacklisted");
	    				 mApp.mCurrTran.setIcResultRsp(-1);
	    				 QpbocGo.sendEmptyMessage(1);
	    				 return;
	    			 }
	    			 if (ret != 0) {
	    				 mApp.mCurrTran.setIcResult("Please select other interfaces");
	    				 mApp.mCurrTran.setIcResultRsp(-1);
	    				 QpbocGo.sendEmptyMessage(1);
	    				 return;
	    			 }
					 return;
				 }
					
				 // 释放内核并结束交易
				 case 1:
				 {
					 mPosEmv.EmvDevRelease();
					 posAcc.setLed(240, false);
					 if(mApp.mCurrTran.getIcResultRsp() < 0) {
						 posAcc.setBeep(true, 1500, 500);
						 try {
							 Thread.currentThread();
							 Thread.sleep(200);
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
						 posAcc.setBeep(true, 1500, 500);
					 }
					 return;
				 }
					
					//询问EC余额
					case TOQUERYBALANCE:
					{
						// 从Tag 9F79取出电子现金余额
							if(Property.getInstance().isCardReaderExist())
							{
								comService.getInstance();
								ispi = comService.cardReader.EmvGetDataPicc(0x9f79);
							}
							else
							{
								ispi = comService.getInstance().EmvGetData(0x9f79);
							}
								
							if(ispi != null)
								LogUtil.si(getClass(), "9F79为:" + BCDHelper.hex2DebugHexString(ispi, ispi.length));
							
							// The BCD bytes become a decimal string, which is parsed as an int.
							// For example, bytes 00 00 00 01 23 45 give "000000012345" and then
							// 12345. A value larger than Integer.MAX_VALUE makes parseInt throw,
							// and the handler's catch then reports code 0xaa.
							int balance = -1;
							if(ispi!= null)
								balance = Integer.parseInt(BCDHelper.bcdToString(ispi, 0, ispi.length));
							
							
							LogUtil.si(getClass(), "查询余额为:" + balance);
							LogUtil.si(getClass(), "Query the balance for:" + balance);
							
							// A missing 9F79 leaves balance at -1 and is reported with state PBOC
							// and that value as code.
							if(balance < 0)
							{
								data = new Intent();
								data.putExtra("state", "PBOC");
								data.putExtra("code", balance);
								PbocCallbackHandler.getInstence().notifyResult(0,data);
								return;
							}
							
							// The LED-off task is scheduled only when a balance was read.
							mainHandler.postDelayed(ledOffTask, 750);
							// 从Tag 9F51取出电子现金币种
							byte[] value = null;
							OutputECBalance ecBalance=new OutputECBalance(new Intent());
							if(Property.getInstance().isCardReaderExist())
							{
								comService.getInstance();
								value = comService.cardReader.EmvGetDataPicc(0x9f51);
							}
							else
							{
								value = comService.getInstance().EmvGetData(0x9f51);
							}
								
							
							if(value != null)
							{
								LogUtil.si(getClass(), "9F51tagbytes:" + BCDHelper.hex2DebugHexString(value, value.length));
								ecBalance.setECBalance(BCDHelper.bcdToString(value, 0, value.length), balance);
								
							}
							else
							{
								LogUtil.si(getClass(), "9F51获取为null");
								LogUtil.si(getClass(), "9F51 gets null");
								ecBalance.setECBalance("0156", balance);
							}
							
							// 返回
							PbocCallbackHandler.getInstence().notifyResult(10, ecBalance.getIntent());
							return;
					}
				 
						//明细查询
					case TOQUERYBUSIDETAIL:
					{
						// Builds the record list from getLastTenDetailInquiryInfo, keeping the
						// card's read order. Index i in the result holds card record i+1, and the
						// record size equals the number of strings read before the first null.
						OutputOfflineRecord ret7 = new OutputOfflineRecord(new Intent());
						LogUtil.si(getClass(), "开始读取交易明细数据");
						LogUtil.si(getClass(), "Start reading the trading details");
						
						LogUtil.si(getClass(), "iLogIndex :" + iLogIndex );
						
						List<String> detailLogs = getLastTenDetailInquiryInfo();
						
						for (int index= 0; index < detailLogs.size(); index++) {
							ret7.addRecord(index, detailLogs.get(index));
						}
						ret7.setRecordSize(detailLogs.size());
						PbocCallbackHandler.getInstence().notifyResult(11, ret7.getIntent());
						return;
					}
					
					//芯片交易
					case TODOICCTRANS:
					{
						// Hands the transaction over to PbocAppActivity for the contact-chip path.
						// The transaction channel is set to 0x0001, where DoPreProc used 0x0004.
						// The same kernel instance is passed on before message 1 is sent to that
						// activity's handler.
						if(pboc==null)
							pboc = PbocAppActivity.getInstance();
						mPosEmv.EmvSetTransChannel(0x0001);
						pboc.setEmvInstance(mPosEmv);
						mApp.mCurrTran.setMedia(ConstParam.BUSI_ICC);
						pboc.getHandler().sendEmptyMessage(1);
						return;
					}
					
					case TODOMAGTRANS:
					{
						// Stores the stripe prompt as IcResult and passes control to
						// PbocAppActivity with message 9998, without changing the transaction
						// channel.
						if(pboc==null)
							pboc = PbocAppActivity.getInstance();
						mApp.mCurrTran.setIcResult("Please use a magnetic stripe for trading if you are interrupted by a magnetic stripe");
						pboc.setEmvInstance(mPosEmv);
						pboc.getHandler().sendEmptyMessage(9998);
						return;
					}
					
					case TODOSTDPBOCTRANS:
					{
						if(pboc == null)
							pboc = PbocAppActivity.getInstance();
						pboc.setEmvInstance(mPosEmv);
						pboc.getHandler().sendEmptyMessage(51);
						return;
					}
					
					
				 case TOREADYTOONLINE:
				 {
					 // Prepares online data. The AID from tag 4F picks the credit code by prefix,
					 // for example "A000000333..." sets "CUP". The prefix checks are independent,
					 // so an AID that matches none of them leaves the earlier credit code
					 // unchanged. An absent tag leaves aid empty.
					 String aid = "";
					 OutputPBOCAAData data2 = new OutputPBOCAAData(new Intent());
					 byte[]  stdisp = mPosEmv.EmvGetTlvData(0x4f);
						if(stdisp != null)
						{
							aid = BCDHelper.bcdToString(stdisp, 0, stdisp.length);
							
						}
						
						if(aid.startsWith("A000000003"))//Visa
						{
							mApp.mCurrTran.setCreditCode("VIS");
						}

						if (aid.startsWith("A000000004")) {
							mApp.mCurrTran.setCreditCode("MCC");
						}

						if (aid.startsWith("A000000005")) {
							mApp.mCurrTran.setCreditCode("MAE");
						}

						if (aid.startsWith("A000000065")) {
							mApp.mCurrTran.setCreditCode("JCB");
						}

						if (aid.startsWith("A000000333")) {
							mApp.mCurrTran.setCreditCode("CUP");
						}
						
						
						LogUtil.si(getClass(), "准备联机!");
						LogUtil.si(getClass(), "Get ready for online!");
						posAcc.setLedFlash(32, 500, 500);
						// field55Info has to be built here before setICData and setReversalData
						// read it below. If the transaction type is outside setF55_BILL's list,
						// field55Info can still be null, and reading it throws into the handler's
						// catch.
						setF55_BILL();
						
						LogUtil.si(getClass(), "准备数据1");
						LogUtil.si(getClass(), "Preparing data1");
						byte[]  upliudata9 = mPosEmv.EmvGetTlvData(-24794);
						if(upliudata9 != null)
						{
							data2.setTCData(BCDHelper.bcdToString(upliudata9, 0, upliudata9.length));
						}
						
						LogUtil.si(getClass(), "准备数据2");
						LogUtil.si(getClass(), "Preparing data2");
						// Only the first byte of this tag goes into the AA result.
						byte[]  upliudata = mPosEmv.EmvGetTlvData(-8399);
						if(upliudata != null)
						{
							data2.setAAResult(upliudata[0]);
						}
						
						LogUtil.si(getClass(), "准备数据3");
						LogUtil.si(getClass(), "Preparing data3");
						upliudata9 = mPosEmv.EmvGetTlvData(0x5f34);
						if(upliudata9 != null)
						{
							data2.setCardSeqNum(BCDHelper.bcdToString(upliudata9, 0, upliudata9.length));
						}

						LogUtil.si(getClass(), "准备数据4");
						LogUtil.si(getClass(), "Preparing data4");
						
						upliudata9 = mPosEmv.EmvGetTlvData(0x5a);
						if(upliudata9 != null)
						{
							data2.setMaskedPAN(BCDHelper.bcdToString(upliudata9, 0, upliudata9.length));
						}
						LogUtil.si(getClass(), "准备数据5");
						LogUtil.si(getClass(), "Preparing data5");
						data2.setICData((BCDHelper.bcdToString(field55Info.content, 0, field55Info.contentLen)));
						
						
						LogUtil.si(getClass(), "准备数据6");
						LogUtil.si(getClass(), "Preparing data6");
						
						upliudata9 = mPosEmv.EmvGetScriptResult();
						if(upliudata9 != null)
						{
							// The reversal string joins the hex of field 55 with the hex of
							// the script results.
							data2.setReversalData((BCDHelper.bcdToString(field55Info.content, 0, field55Info.contentLen) + BCDHelper.bcdToString(upliudata9, 0, upliudata9.length)));	
						}
					
						// Callback code 7 carries the online preparation data.
						PbocCallbackHandler.getInstence().notifyResult(7, data2.getIntent());
						return;
				 }
				 
				 case TODOFDDA:
				 {
					LogUtil.si(getClass(), "TODOFDDA");
					int iRC = mApp.mCurrTran.getQpbocRet();
					LogUtil.si(getClass(), "QPbocFdda return: "+iRC);
			
					if (iRC == 0) {//成功，获取电子现金余额
						mPosEmv.QPbocGetAvailableOffSpdAmt();
						byte[] pstData = mPosEmv.EmvGetTlvData(-24716);
						if (pstData != null) {
							mApp.mCurrTran.setbEcBusiness(true);
						} else {
							mApp.mCurrTran.setbEcBusiness(false);
						}

						mApp.mCurrTran.setIcResult("Trade success");
						mApp.mCurrTran.setIcResultRsp(0);

						QpbocGo.sendEmptyMessageDelayed(1, 0);
						return;
					}
					QpbocGo.sendEmptyMessageDelayed(12, 0);
					return;
				 }
					
				 // Routes the result of QPbocTerminalProcess, which was also stored as
				 // IcResultRsp. -70009 goes to the standard flow, -70008 goes to the qPBOC
				 // decision, and any other value releases the kernel and ends as a failure.
				 case TODOTERMPROCES:
				 {
					LogUtil.si(getClass(), "TODOTERMPROCES");
					int iRet = mApp.mCurrTran.getQpbocRet();
					mApp.mCurrTran.setIcResultRsp(iRet);
					if (iRet == -70009)
					{
						QpbocGo.sendEmptyMessage(TODOSTDPBOCTRANS);
					} else if (iRet == -70008) {
						QpbocGo.sendEmptyMessage(TODOQPBOCTRANS);
					} else {//交易失败
						mApp.mCurrTran.setIcResult("Transaction failure");
						mPosEmv.EmvDevRelease();
						QpbocGo.sendEmptyMessageDelayed(1, 10);
					}
					return;
				 }
				 
				 // Post-online processing. respData must have been passed to setRespData before
				 // this message runs, because the response code is read from it.
				 case TOSENDFINALREQ:
				 {
					LogUtil.si(getClass(), "TOSENDFINALREQ");
					
					InputPBOCOnlineData onlineData=new InputPBOCOnlineData(respData);
					String PosRspCode = onlineData.getResponseCode();
					LogUtil.si(getClass(), "PosRspCode = " + PosRspCode);
					
					LogUtil.si(getClass(), "联机后处理---1");
					LogUtil.si(getClass(), "Online post-processing---1");
					
					// The codes "00", "10", "11", "A2", "A4", "A5" and "A6" are all rewritten to
					// "00". Only a code that ends up as "00" produces the 0x201 result below, and
					// every other code produces 0x204 with no data.
					if("01".equals(PosRspCode))
					{
						dataOut = mPosEmv.EmvGetTlvData(0x5a);
						new String(dataOut, 0, dataOut.length);
					}
					else if("00".equals(PosRspCode)||
							"10".equals(PosRspCode)||
							"11".equals(PosRspCode)||
							"A2".equals(PosRspCode)||
							"A4".equals(PosRspCode)||
							"A5".equals(PosRspCode)||
							"A6".equals(PosRspCode))//交易成功
					{
						PosRspCode = "00";
					}
					
					// The available offline amount is in minor units and is divided by 100. For
					// example, 12345 is shown as "123.45yuan". A return of -1 marks the step as
					// failed through IcResultRsp -1.
					long aval = mPosEmv.QPbocGetAvailableOffSpdAmt();
					if(aval!= -1){
						mApp.mCurrTran.setIcResult("Online post-processing:" + (aval / 100.0) + "yuan");
						mApp.mCurrTran.setIcResultRsp(0);
					}else{
						mApp.mCurrTran.setIcResult("Obtain the available offline cancellation balance failed");
						mApp.mCurrTran.setIcResultRsp(-1);
					}
					if(PosRspCode == "00")
					{
						// Collects display tags from the kernel. A missing tag leaves its Intent
						// extra null and does not stop the result.
						byte []  reterrcode = mPosEmv.EmvGetTlvData(0x95);
						String resTVR = null;
						if(reterrcode != null)
						{
							resTVR = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						
						reterrcode = mPosEmv.EmvGetTlvData(0x9b);
						String resTSI = null;
						if(reterrcode != null)
						{
							resTSI = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						
						reterrcode = mPosEmv.EmvGetTlvData(-24794);
						String tc = null;
						if(reterrcode != null)
						{
							tc = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						
						reterrcode = mPosEmv.EmvGetTlvData(0x84);
						String resAid = null;
						if(reterrcode != null)
						{
							resAid = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						
						reterrcode = mPosEmv.EmvGetTlvData(-24778);
						String resATC = null;
						if(reterrcode != null)
						{
							resATC = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						byte [] revID = mPosEmv.EmvGetTlvData(0x50);
						String appID = null;
						if(revID != null)
						{
							try {
								// The application label (tag 50) is decoded as GBK text, while the
								// other tags are shown as hex.
								appID = new String(revID, "GBK");
								
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						
						
						byte [] responseMsg = mPosEmv.EmvGetTlvData(-223);
						String resSSN = null;
						if(responseMsg != null)
						{
							try {
								resSSN = new String(responseMsg, "GBK");
							}catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						
						reterrcode = mPosEmv.EmvGetTlvData(-24816);
						String resIAD = null;
						if(reterrcode !=  null)
						{
							resIAD = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						
						reterrcode = mPosEmv.EmvGetTlvData(0x82);
						String resAIP = null;
						if(reterrcode != null)
						{
							resAIP = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						
						reterrcode = mPosEmv.EmvGetTlvData(0x5f34);
						String resCSN = null;
						if(reterrcode != null)
						{
							resCSN = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						
						reterrcode = mPosEmv.EmvGetTlvData(-24777);
						String resUnpredNum = null;
						if(reterrcode != null)
						{
							resUnpredNum = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						reterrcode = mPosEmv.EmvGetTlvData(-24780);
						String resCVMResult = null;
						if(reterrcode != null)
						{
							resCVMResult = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						
						reterrcode = mPosEmv.EmvGetTlvData(-24781);
						String resTermCabability = null;
						if(reterrcode != null)
						{
							resTermCabability = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
						}
						Intent intent = new Intent();
						intent.putExtra("TC", tc);
						intent.putExtra("TVR",resTVR);
						intent.putExtra("AID",resAid);
						intent.putExtra("ATC",resATC);
						intent.putExtra("TSI",resTSI);
						intent.putExtra("APP_LABEL",appID);
						intent.putExtra("APN",resSSN);
						intent.putExtra("IAD",resIAD);
						intent.putExtra("AIP",resAIP);
						intent.putExtra("CSN",resCSN);
						intent.putExtra("Unpr Num",resUnpredNum);
						intent.putExtra("CVMR", resCVMResult);
						intent.putExtra("Term Cap",resTermCabability);
						
						// This local OutputPBOCResult hides the PbocAppActivity field of the same
						// name inside this block.
						OutputPBOCResult pboc = new OutputPBOCResult(intent);
						pboc.setResult(0);
						dataOut = mPosEmv.EmvGetTlvData(-24794);
						if(dataOut != null){
							LogUtil.si(getClass(), "0x9F26[outdata]:" + dataOut);
							// Only the first 8 bytes of the cryptogram tag are converted to the TC
							// string.
							pboc.setTCData(BCDHelper.bcdToString(dataOut, 0, 8));
						}
						
						LogUtil.si(getClass(), "[getIssuerScript]:" + mApp.mCurrTran.getIssuerScript());
						if(mApp.mCurrTran.getIssuerScript() != null)
						{
							pboc.setScriptData(BCDHelper.bcdToString(mApp.mCurrTran.getIssuerScript(),
									0, mApp.mCurrTran.getIssuerScript().length));
						}
						
						LogUtil.si(getClass(), "onTransactionResult----11");
						LogUtil.si(getClass(), "onTransactionResult----22");
						// The reversal data is the setReverseF55 TLV block written as hex.
						byte[] Field55 = setReverseF55();
						LogUtil.si(getClass(), "onTransactionResult----33");
						pboc.setReversalData(BCDHelper.bcdToString(Field55, 0, Field55.length));

						LogUtil.si(getClass(), "onTransactionResult----44");

						// 0x201 goes with the result Intent for an approved code. The release
						// through message 1 follows on every path of this case.
						PbocCallbackHandler.getInstence().notifyResult(8, 0x201,
								pboc.getIntent());

					}
					else{
						PbocCallbackHandler.getInstence().notifyResult(8, 0x204, null);
					}
					QpbocGo.sendEmptyMessageDelayed(1, 10);
					return;
				 }
				 // Offline completion: the kernel is released and success is recorded. The
				 // available-amount call's return value is not kept, and message 1 then runs with
				 // a non-negative IcResultRsp, so there is no error beep.
				 case TOSENDCONFIRM:
				 {
					 	mPosEmv.EmvDevRelease();
						mApp.mCurrTran.setIcResult("Trade success");
						mApp.mCurrTran.setIcResultRsp(0);
						mPosEmv.QPbocGetAvailableOffSpdAmt();
						QpbocGo.sendEmptyMessageDelayed(1, 10);
						return;
				 }
				
				// Types 280 and 281 go to the balance and card-log cases before the stored code is
				// looked at. For any other type the stored code chooses the outcome: 0 rejects, 1
				// goes on to CVM and record reading, 2 goes online, 80 or 81 falls back to chip or
				// stripe, and anything else asks for another interface.
				case TODOQPBOCTRANS:
				{
                    LogUtil.si(getClass(), "TODOQPBOCTRANS");
					int iRetCode = mApp.mCurrTran.getQpbocRet();
	    			

					if (mApp.mCurrTran.getType() == 280)
		    		{
		    			QpbocGo.sendEmptyMessage(TOQUERYBALANCE);
		    			return;
		    		}
					
					if (mApp.mCurrTran.getType() == 281)
		    		{
		    			QpbocGo.sendEmptyMessage(TOQUERYBUSIDETAIL);
		    			return;
		    		}
					
	    			switch ( iRetCode)
	    			{
	    	    			// Code 0 releases the kernel and ends as a rejection. The available
	    	    			// offline amount is only logged.
	    	    			case 0://交易拒绝
	    	    			{
	    	    				mPosEmv.EmvDevRelease();
	    	    				LogUtil.si(getClass(), "trans denil");
	    	    				long ecBalance = mPosEmv.QPbocGetAvailableOffSpdAmt();
	    	    				if(ecBalance!= -1){
	    	    					LogUtil.si(QPbocActivity.class,"可用脱机消余额: "+ecBalance);
	    	    					
	    	    				}
	    	    				LogUtil.si(QPbocActivity.class,"The unbalance can be used offline: "+ecBalance);
	    	    				mApp.mCurrTran.setIcResult("Transaction rejection");
	    	    				mApp.mCurrTran.setIcResultRsp(-1);
	    	    				QpbocGo.sendEmptyMessageDelayed(1, 10);
	    	    				return;
	    	    			}
	    	    			case 1:
	    	    			{
	    	    				LogUtil.si(getClass(), "AC_TC");
	    	    				mPosEmv.QPbocDoCvm();
	    	    				int iret = mPosEmv.QPbocReadRecordData();
	    	    				mPosEmv.EmvDevRelease();
	    	    				LogUtil.si(getClass(), "QPbocReadRecordData return :" + iret);
	    	    				try {
	    	    					ServiceManager.getInstence().getPboc().setLastErrCode(iret);
	    	    				} catch (Exception e1) {
	    	    					e1.printStackTrace();
	    	    				}
	    	    				switch(iret)
	    	    				{
	    	    					case 0:
	    	    						posAcc.setBeep(true, 1500, 500);
	    	    						LogUtil.si(getClass(), "请移卡 TC");
	    	    						LogUtil.si(getClass(), "Please move the card TC");
	    	    						QpbocGo.sendEmptyMessageDelayed(TODOFDDA, 10);
	    	    						return;
	    	    					case 80:
	    	    						QpbocGo.sendEmptyMessageDelayed(TODOICCTRANS, 10);
	    	    						return;
	    	    					case 81:
	    	    						QpbocGo.sendEmptyMessageDelayed(TODOMAGTRANS, 10);
	    	    						return;
	    	    					default:
	    	    						mApp.mCurrTran.setIcResult("Transaction failure");
	    	    						// This language-dependent text replaces the English
	    	    						// IcResult set on the line above.
	    	    						mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易失败", "Transaction failure"));
	    	    						mApp.mCurrTran.setIcResultRsp(-1);
	    	    						QpbocGo.sendEmptyMessageDelayed(1, 10);
	    	    						return;
	    	    				}
	    	    			}
	    	    	
	    	    			// ARQC: the card asks for online authorisation. Field 55 is built
	    	    			// first, and then each display tag is read by its plain hex tag
	    	    			// number. An absent tag leaves its extra null.
	    	    			case 2://请移卡 ARQC-----联机
	    	    			{
		    					LogUtil.si(getClass(), "请移卡 ARQC");
		    					LogUtil.si(getClass(), "Please move the card ARQC");
		    					setF55_BILL();

		    						byte[] pzData = mPosEmv.EmvGetTlvData(0x95);
		    						String pstrTVR = null;
		    						if (pzData != null) {
		    							pstrTVR = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x9b);
		    						String pstrTSI = null;
		    						if (pzData != null) {
		    							pstrTSI = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x9f26);
		    						String pstrTC = null;
		    						if (pzData != null) {
		    							pstrTC = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x84);
		    						String pstrAid = null;
		    						if (pzData != null) {
		    							pstrAid = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x9f36);
		    						String pstrATC = null;
		    						if (pzData != null) {
		    							pstrATC = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x50);
		    						String applab = null;
		    						if (pzData != null) {
		    							try {
		    								applab = new String(pzData, "GBK");

		    							} catch (UnsupportedEncodingException e) {
		    								e.printStackTrace();
		    							}
		    						}

		    						// This value is decoded as GBK text for the APN extra, the
		    						// same way the label is.
		    						pzData = mPosEmv.EmvGetTlvData(0xff21);
		    						String apn = null;
		    						if (pzData != null) {
		    							try {
		    								apn = new String(pzData, "GBK");
		    							} catch (UnsupportedEncodingException e) {
		    								e.printStackTrace();
		    							}
		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x9f10);
		    						String pstrIAD = null;
		    						if (pzData != null) {
		    							pstrIAD = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x82);
		    						String pstrAIP = null;
		    						if (pzData != null) {
		    							pstrAIP = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x5f34);
		    						String pstrCSN = null;
		    						if (pzData != null) {
		    							pstrCSN = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x9f37);
		    						String pstrUnp = null;
		    						if (pzData != null) {
		    							pstrUnp = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}
		    						pzData = mPosEmv.EmvGetTlvData(0x9f34);
		    						String pstrCVMR = null;
		    						if (pzData != null) {
		    							pstrCVMR = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x9f33);
		    						String pstrTermCap = null;
		    						if (pzData != null) {
		    							pstrTermCap = BCDHelper.bcdToString(pzData, 0, pzData.length);

		    						}
		    						Intent intent = new Intent();
		    						intent.putExtra("TC", pstrTC);
		    						intent.putExtra("TVR", pstrTVR);
		    						intent.putExtra("AID", pstrAid);
		    						intent.putExtra("ATC", pstrATC);
		    						intent.putExtra("TSI", pstrTSI);
		    						LogUtil.si(getClass(), "APP_LABEL = " + applab);
		    						intent.putExtra("APP_LABEL", applab);
		    						intent.putExtra("APN", apn);
		    						intent.putExtra("IAD", pstrIAD);
		    						intent.putExtra("AIP", pstrAIP);
		    						intent.putExtra("CSN", pstrCSN);
		    						intent.putExtra("Unpr Num", pstrUnp);
		    						intent.putExtra("CVMR", pstrCVMR);
		    						intent.putExtra("Term Cap", pstrTermCap);

		    						// The result is kept in the static out and carries field 55 as
		    						// hex. The EC flag is cleared and online PIN is marked as
		    						// needed.
		    						out = new OutputQPBOCResult(intent);
		    						out.set55Field(
		    								BCDHelper.bcdToString(field55Info.content, 0, field55Info.contentLen));
		    						mApp.mCurrTran.setbEcBusiness(false);
		    						bNeedOnlinePin = true;
		    						pzData = mPosEmv.EmvGetTlvData(0x57);
		    						// Tag 57 is BCD, so its ASCII form has twice as many
		    						// characters as the tag has bytes. The PAN, the masked PAN,
		    						// the track with trailing F removed, and the expiry date are
		    						// all taken from that string.
		    						byte[] strac2 = BCDASCII.fromBCDToASCII(pzData, 0, pzData.length * 2, false);
		    						if (strac2 != null) {
		    							LogUtil.si(getClass(), "0x57[strac2]:" + new String(strac2) + " length = " + strac2.length);

		    							out.setPAN(DoCardInfoHelper.GetCardNumber(strac2, strac2.length));
		    							mApp.mCurrTran.setCardNumber(DoCardInfoHelper.GetCardNumber(strac2, strac2.length));
		    							out.setMaskedPAN(
		    									DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(strac2, strac2.length), true));
		    							String track = (StringUtil.trimF(new String(strac2)));
		    							out.setTrack(track);
		    							out.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(strac2));
		    							LogUtil.si(QPbocActivity.class, "pan = " + out.getPAN());
		    							LogUtil.si(QPbocActivity.class, "maskedpan = " + out.getMaskedPan());
		    							LogUtil.si(QPbocActivity.class, "expireddate = " + out.getExpiredDate());
		    						} else {
		    							mApp.mCurrTran.setCardNumber(null);

		    						}

		    						pzData = mPosEmv.EmvGetTlvData(0x5f34);
		    						if (pzData != null) {
		    							LogUtil.si(getClass(),
		    									"0x5F34[cardseqno]:" + BCDHelper.bcdToString(pzData, 0, pzData.length));
		    							out.setCardSeqNum(BCDHelper.bcdToString(pzData, 0, pzData.length));
		    						}

		    						// The CVM code passed to the caller is fixed at 0x20 in this
		    						// branch.
		    						out.setCvmCode((byte) 0x20);

		    						PosAccessoryManager.getDefault().setBeep(true, Property.BeepFreq, Property.BeepTime);
		    						// 0xfb01 tells the callback that online processing is needed.
		    						// The kernel is not released here, because the later online
		    						// steps still read its tags.
		    						PbocCallbackHandler.getInstence().notifyResult(8, 0xfb01,
		    								out.getIntent());
		    						return;
	    	    			}
								
	    	    			// Chip or stripe fallback releases the kernel first, 10 ms before the
	    	    			// fallback message.
	    	    			case 80:
	    	    				mPosEmv.EmvDevRelease();
	    	    				QpbocGo.sendEmptyMessageDelayed(TODOICCTRANS, 10);
	    	    				return;
	    	    			case 81:
	    	    				mPosEmv.EmvDevRelease();
	    	    				QpbocGo.sendEmptyMessageDelayed(TODOMAGTRANS, 10);
	    	    				return;
	    	    			// Any other result asks for another channel through
	    	    			// TOSELECTOTHERCHANNEL, which ends the transaction.
	    	    			default:
	    	    				QpbocGo.sendEmptyMessage(TOSELECTOTHERCHANNEL);
	    	    				return;
	    			}
				}
          
				 // Runs qPBOC CVM and records its result. If the result is not -70005 and no
				 // online PIN is needed, the flow goes to TOREADYTOONLINE. Otherwise a negative
				 // result is reported as a PBOC error, and a non-negative one sends callback 6
				 // with true and 3. For example, 0 with bNeedOnlinePin true gives callback 6, and
				 // -70005 is reported as error code -70005.
				 case TODOCVM:
				 {
						int cvmRet = mPosEmv.QPbocDoCvm();
						LogUtil.si(getClass(), "TODOCVM");
						LogUtil.si(getClass(), "ret = " + cvmRet);
						
						try {
							ServiceManager.getInstence().getPboc().setLastErrCode(cvmRet);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						if (cvmRet != -70005) {
							if (!bNeedOnlinePin) {
								QpbocGo.sendEmptyMessage(TOREADYTOONLINE);
								return;
								
							}
						}
						if(cvmRet < 0)
						{
							LogUtil.se(getClass(), "输入联机pin失败");
							LogUtil.se(getClass(), "Enter the online pin failed");
							
							//保存交易信息
							data = new Intent();
							data.putExtra("state", "PBOC");
							data.putExtra("code", cvmRet);
							PbocCallbackHandler.getInstence().notifyResult(0, data);
							return;
						}
						PbocCallbackHandler.getInstence().notifyResult(6, true, 3);
						return;
				 }
				 
				 // 脱机处理失败后判断是否转联机
				 case 12:
				 {
					 int ret = mPosEmv.QPbocIfOffToOnline();
					 if (ret == -70010) {
                                    LogUtil.si(getClass(), "脱机交易失败,转联机");
                                    LogUtil.si(getClass(), "Offline transaction failed, go online");
                                    mApp.mCurrTran.setType(258);
                                    mApp.mCurrTran.setbEcBusiness(false);
                                    
                                    byte[] pzData = mPosEmv.EmvGetTlvData(0x5a);
                                    if(pzData != null)
                                    {
                                    	// The PAN from tag 5A is set first and then replaced by
                                    	// the digits of tag 57 before the first 'D'. When tag 57
                                    	// is absent, the card number ends as null even if tag 5A
                                    	// was read. A tag 57 string with no 'D' makes substring
                                    	// throw into the catch.
                                    	String track2=AppUtil.removeTailF(BCDHelper.bcdToString(pzData, 0, pzData.length));
                                    	mApp.mCurrTran.setCardNumber(track2);
                                    }

                                    pzData = mPosEmv.EmvGetTlvData(0x57);
                                    if(pzData != null)
                                    {
                                        String stTrack2 = BCDHelper.bcdToString(pzData, 0, pzData.length);
                                        String cardNum_track2=stTrack2.substring(0, stTrack2.indexOf("D"));
                                        mApp.mCurrTran.setCardNumber(cardNum_track2);
                                    }
                                    else
                                    {
                                        mApp.mCurrTran.setCardNumber(null);
                                    }
                                    

                                    pzData = mPosEmv.EmvGetTlvData(0x5f34);
                                    if(pzData != null)
                                    {
                                    	LogUtil.si(getClass(), " " + BCDHelper.bcdToString(pzData, 0, pzData.length)); 
                                    	mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(pzData, 0,pzData.length));
                                    }
                                    else
                                    {
                                    	mApp.mCurrTran.setCardSeqNo(null);
                                    }
                                    // CUP is used as the credit code only when none was set
                                    // earlier, for example by TOREADYTOONLINE.
                                    if (mApp.mCurrTran.getCreditCode() == null) {
                                        mApp.mCurrTran.setCreditCode("CUP");
                                    }
                                    
                                    pzData = mPosEmv.EmvGetTlvData(0x5f24);
                                    if(pzData != null)
                                    {
                                    	LogUtil.si(getClass(), " " + BCDHelper.bcdToString(pzData, 0, pzData.length));
                                    }
                                    
                                    bNeedOnlinePin = true;
                                    mApp.mCurrTran.setQpbocRet(2); //转联机
                                    QpbocGo.sendEmptyMessage(TODOQPBOCTRANS);
                                    return;
					 }
					 if (ret == -70001) {
						 QpbocGo.sendEmptyMessage(TOSELECTOTHERCHANNEL);
						 return;
					 }
					 LogUtil.se(getClass(), "交易拒绝");
					 LogUtil.se(getClass(), "Transaction rejection");
					 LogUtil.se(getClass(), "trans denil");
					 mPosEmv.EmvDevRelease();
					 mPosEmv.QPbocGetAvailableOffSpdAmt();
					 mApp.mCurrTran.setIcResult("Transaction rejection");
					 mApp.mCurrTran.setIcResultRsp(-1);
					 QpbocGo.sendEmptyMessageDelayed(1, 10);
					 return;
				 }

				 // Records the failure and queues message 1 to release the kernel. It also reports
				 // state PBOC with code -70001 right away, before message 1 runs.
				 case TOSELECTOTHERCHANNEL:
				 {
					 mApp.mCurrTran.setIcResult("Please select other interfaces");
					 mApp.mCurrTran.setIcResultRsp(-1);
					 QpbocGo.sendEmptyMessage(1);
					 data = new Intent();
					 data.putExtra("state", "PBOC");
					 data.putExtra("code", -70001);
					 PbocCallbackHandler.getInstence().notifyResult(0, data);
					 return;
				 }

				 default:
					 return;
				}

		     }
				 catch(Exception e)
				 {
					// Any exception in a case reaches here and is reported as state PBOC with code
					// 0xaa. The kernel is not released on this path.
					data = new Intent();
					data.putExtra("state", "PBOC");
					data.putExtra("code", 0xaa);
					PbocCallbackHandler.getInstence().notifyResult(0, data);
				 }
			 
			 
		 }
	 };
	 
	 /**
	  * Set through setRespData and read only by TOSENDFINALREQ.
	  */
	 private Intent respData = null;

	 /**
	  * Turns off the LED with mask 112. It is posted 750 ms after a balance read or an fDDA step.
	  */
	 Runnable ledOffTask = new Runnable() {

		@Override
		public void run() {
			PosAccessoryManager.getDefault().setLed(112, false);
		}
	 };

		public void setRespData(Intent respData) {
			this.respData = respData;
		}
	 

	/**
	 * Replaces the static mApp that getInstance set, for every user of the class.
	 */
	public void setPosApplication(GlobalTransData posApplication) {
		QPbocActivity.mApp = posApplication;
	}
	   /**
	    * Maps bits 5 and 4 of the given byte to a one-byte value. For example, 0x90 has bits 0x10,
	    * which gives 1 and then 0x40, and 0xA0 has 0x20, which gives 2 and then 0x80. setF55_BILL
	    * uses the result for tag 9F27 when the card did not return it.
	    */
	   public byte transCID(byte btCID)
	   {
           byte btTemp = 0x00;
           switch((btCID&0x30)>>4)
           {
               //AAC
           case 0:
               btTemp = 0x00;
               break;
           case 1:
               btTemp = 0x40;
               break;
           case 2:
               btTemp = (byte) 0x80;
               break;
           case 3:
               btTemp = 0x20;
               break;
           }
           
           return (btTemp); 
	   }
	
	/**
	 * Configures the kernel for one contactless transaction and starts pre-processing with the
	 * given amount string. It returns 0 on success and -1 when EmvPreProc returns non-zero.
	 * Terminal info and parameters are written back only when Property.ifEmvParamSetBySdk is set,
	 * but the amount and pre-processing always run.
	 */
	public int DoPreProc(String strAmt) {
		LogUtil.si(QPbocActivity.class, "DoPreProc>>>>>>  strAmt :" + strAmt);
		mPosEmv.EmvSetTransChannel(0x0004);
		retryCnt = 0;
		// Terminal function 0x0004 is used while ifQSupport is set and 0x0006 otherwise.
		// DoQPbocFlowWithoutHandler clears ifQSupport before it retries.
		if(GlobalTransData.getInstance().ifQSupport)
		{
			mPosEmv.EmvSetTermFunc(0x0004);
		}
		else
		{
			mPosEmv.EmvSetTermFunc(0x0006);
		}
		
		LogUtil.si(QPbocActivity.class, "mApp.mCurrTran.getType() = " + mApp.mCurrTran.getType());
		
		if(mApp.mCurrTran.getType() == 258)
		{
			// For type 258 with EC support, bit 0x80 of the second attribute byte is cleared, for
			// example 0xC0 becomes 0x40, and the terminal function becomes 5. Without EC support,
			// bits 0x20, 0x10, 0x04 and 0x02 are set in the first byte, so 0x00 becomes 0x36, and
			// bit 0x80 is set in the second byte.
			if(mApp.mCurrTran.isbSupportEc())
			{
				LogUtil.si(QPbocActivity.class, "不强制联机");
				LogUtil.si(QPbocActivity.class, "Unforced online");
				
				byte[] pTermTransAttr = mPosEmv.QPbocGetTerminalTransAttr();
				pTermTransAttr[1] = (byte)(pTermTransAttr[1] & ~0x80);
				mPosEmv.QPbocSetTerminalTransAttr(pTermTransAttr);

				mPosEmv.EmvSetTermFunc(5);
			}
			else
			{
				LogUtil.si(QPbocActivity.class, "强制联机");
				LogUtil.si(QPbocActivity.class, "Mandatory online");
				LogUtil.si(QPbocActivity.class, "mPosEmv.QPbocGetTerminalTransAttr() " + BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length));
				mApp.mCurrTran.setType(258);
				
				byte[] pTermTransAttr = mPosEmv.QPbocGetTerminalTransAttr();								
				pTermTransAttr[0] = (byte) (pTermTransAttr[0] | (0x01 << 5) | (0x01 << 4) | (0x01 << 2) | (0x01 << 1));
				pTermTransAttr[1] = (byte) (pTermTransAttr[1] | 0x80);
				mPosEmv.QPbocSetTerminalTransAttr(pTermTransAttr);
			}
		}
		
		PosTermInfo termInfo = mPosEmv.EmvGetTermInfo();
		termInfo.bTransType = 0x2;
		if(Property.getInstance().ifEmvParamSetBySdk)
		{
			mPosEmv.EmvSetTermInfo(termInfo);
		}

		//设置商户信息
		PosEmvParam posEmvParam = mPosEmv.EmvGetTermPara();
		// Without EC support, bit 0x40 is set in the fourth extended capability byte and the
		// second capability byte is set to 0xE9. OR-ing in 0x20 leaves it at 0xE9, because that
		// bit is already part of 0xE9.
		if(!mApp.mCurrTran.isbSupportEc())
		{
			posEmvParam.ExCapability[3] |= 0x40;
			posEmvParam.Capability[1] = (byte) 0xe9;
			posEmvParam.Capability[1] |= (0x20);
		}

		String strMName = mApp.mTerm.getMerchantName();

		try {
			// The merchant name is encoded in GB2312 into a zero-filled field. A name longer than
			// MerchName is cut to the length of MerchName; a null name throws before the copy.
			byte[] merchantNameByte = strMName.getBytes("gb2312");
			Arrays.fill(posEmvParam.MerchName, (byte) 0x00);
			System.arraycopy(merchantNameByte, 0, posEmvParam.MerchName, 0, Math.min(merchantNameByte.length, posEmvParam.MerchName.length));
			LogUtil.si(getClass(), "设置商户信息  name:" + strMName);
			LogUtil.si(getClass(), "Setting up merchant information  name:" + strMName);
			
			if(Property.getInstance().ifEmvParamSetBySdk)
			{
				mPosEmv.EmvSetTermPara(posEmvParam);
			}

			LogUtil.si(getClass(), "emv内核参数:" + mPosEmv.EmvGetTermPara().toString());
			LogUtil.si(getClass(), "Emv kernel parameters:" + mPosEmv.EmvGetTermPara().toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The amount is passed to the kernel before pre-processing, and both calls use the same
		// string.
		mPosEmv.EmvInputAmt(strAmt, null);
		int iret = mPosEmv.EmvPreProc(strAmt);
		if(iret!=0)
		{
			LogUtil.si(QPbocActivity.class, "mPosEmv.EmvPreProc(strAmt) 失败");
			LogUtil.si(QPbocActivity.class, "mPosEmv.EmvPreProc(strAmt) fail");
			
			return -1;
		}
		LogUtil.si(QPbocActivity.class, "mPosEmv.QPbocGetTerminalTransAttr() " + BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length));
		return 0;
	}


	public int DoQPbocSimpleFlow() {
		int iret;

		outputCardInfoData = new OutputCardInfoData(new Intent());
		
		readlog = 0;
		DoPreProc("0");

		// Query types turn off GPO selection, and type 281 also switches application selection to
		// the log mode.
		if( mApp.mCurrTran.getType() != 280 
				&& mApp.mCurrTran.getType() != 281) {
			gpo = true;
		} else {
			LogUtil.si(QPbocActivity.class, "简易流程查询余额或者明细");
			LogUtil.si(QPbocActivity.class, "Simple process query balance or detail");
			gpo = false;
			if(mPosEmv == null){
				mPosEmv = PosEmvCoreManager.getDefault();
				mPosEmv.EmvEnvInit();//初始化emv内核
			}
			DoPreProc("0");
			if (mApp.mCurrTran.getType() == 281) {
				readlog = 1;
				iLogIndex = 0;

			}
		}
		
		iret = DoQpbocTrans();
		if (iret != 0) {
			return iret;
		}
			
		if (mApp.mCurrTran.getType() == 280 || mApp.mCurrTran.getType() == 281) {
			// For queries, the step and the stored code 0 are recorded and then posted, so the
			// handler goes on to the balance or log case.
			mApp.mCurrTran.setQpbocStep(TODOQPBOCTRANS);
			mApp.mCurrTran.setQpbocRet(iret);
			int step = mApp.mCurrTran.getQpbocStep();
			getHandler().sendEmptyMessage(step);
			return 0;
		}

		iret = mPosEmv.QPbocTerminalProcess();
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(iret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(iret != -70008)
		{
			return -1;
		}
					
		iret = mPosEmv.QPbocTrans();
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(iret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only -70001 and -9 stop the flow here. Every other result, including a rejection, still
		// goes on to read the PAN.
		switch(iret)
		{
			case -70001:
				return -1;
			case -9:
				return -1;
		}	

		iret = mPosEmv.QPbocReadPanByReadRecord();
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(iret);
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] field5A = mPosEmv.EmvGetTlvData(0x5a);
		if(field5A != null)
		{
			String tmp = AppUtil.removeTailF(BCDHelper.bcdToString(field5A, 0, field5A.length));
			mApp.mCurrTran.setCardNumber(tmp);
			outputCardInfoData.setPAN(tmp);
			outputCardInfoData.setMaskedPAN(DoCardInfoHelper.formatCardNum(tmp, true));
		}
		
		// A tag 57 track overwrites the card number taken from tag 5A with the digits before 'D'.
		// For example, "1234567890123456D2512" gives "1234567890123456". When tag 57 is absent,
		// the card number is reset to null.
		byte[] field57 = mPosEmv.EmvGetTlvData(0x57);
		String field57S = null;
		if(field57 != null)
		{
			field57S = BCDHelper.bcdToString(field57, 0, field57.length);
			outputCardInfoData.setTrack(BCDHelper.bcdToString(field57, 0, field57.length));
			String cardNum=field57S.substring(0, field57S.indexOf("D"));
			mApp.mCurrTran.setCardNumber(cardNum);
		}
		else
		{
			mApp.mCurrTran.setCardNumber(null);
		}
		
		byte[] field5F34 = mPosEmv.EmvGetTlvData(0x5f34);
		if(field5F34 != null)
		{
			LogUtil.si(QPbocActivity.class, " " + BCDHelper.bcdToString(field5F34, 0, field5F34.length)); 
			mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(field5F34, 0,field5F34.length));
			outputCardInfoData.setCardSN(BCDHelper.bcdToString(field5F34, 0,field5F34.length));
		}
		else
		{
			mApp.mCurrTran.setCardSeqNo(null);
			outputCardInfoData.setCardSN(null);
		}
		
		if (mApp.mCurrTran.getCreditCode() == null) {
            mApp.mCurrTran.setCreditCode("CUP");
        }
		
		byte[] field5F24 = mPosEmv.EmvGetTlvData(0x5f24);
		if(field5F24 != null)
		{
			LogUtil.si(QPbocActivity.class, " " + BCDHelper.bcdToString(field5F24, 0, field5F24.length));
			outputCardInfoData.setExpiredDate(BCDHelper.bcdToString(field5F24, 0, field5F24.length));
			
		}
		
		return 0;
	}
	
	
	/**
	 * Same card-data read as the no-argument version, but it fills only mApp.mCurrTran. It has no
	 * separate query branch and leaves gpo as the last run set it.
	 */
	public int DoQPbocSimpleFlow(final Activity activity) {
		int iret;
		
		readlog = 0;
		DoPreProc("0");
		iret = DoQpbocTrans();
		if (iret != 0) {
			return iret;
		}
			
			iret = mPosEmv.QPbocTerminalProcess();
			try {
				ServiceManager.getInstence().getPboc().setLastErrCode(iret);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(iret != -70008)
			{
				return -1;
			}
			iret = mPosEmv.QPbocTrans();
			try {
				ServiceManager.getInstence().getPboc().setLastErrCode(iret);
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch(iret)
			{
				case -70001:
					return -1;
				case -9:
					return -1;
			}	

			iret = mPosEmv.QPbocReadPanByReadRecord();
			try {
				ServiceManager.getInstence().getPboc().setLastErrCode(iret);
			} catch (Exception e) {
				e.printStackTrace();
			}

			byte[] field5A = mPosEmv.EmvGetTlvData(0x5a);
			if(field5A != null)
			{
				String tmp = AppUtil.removeTailF(BCDHelper.bcdToString(field5A, 0, field5A.length));
				mApp.mCurrTran.setCardNumber(tmp);
			}
			
			byte[] field57 = mPosEmv.EmvGetTlvData(0x57);
			String field57S = null;
			if(field57 != null)
			{
				field57S = BCDHelper.bcdToString(field57, 0, field57.length);
				String cardNum=field57S.substring(0, field57S.indexOf("D"));
				mApp.mCurrTran.setCardNumber(cardNum);
			}
			else
			{
				mApp.mCurrTran.setCardNumber(null);
			}
			
			byte[] field5F34 = mPosEmv.EmvGetTlvData(0x5f34);
			if(field5F34 != null)
			{
				LogUtil.si(QPbocActivity.class, " " + BCDHelper.bcdToString(field5F34, 0, field5F34.length)); 
				mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(field5F34, 0,field5F34.length));
			}
			else
			{
				mApp.mCurrTran.setCardSeqNo(null);
			}
			
			if (mApp.mCurrTran.getCreditCode() == null) {
                mApp.mCurrTran.setCreditCode("CUP");
            }
			
			byte[] field5F24 = mPosEmv.EmvGetTlvData(0x5f24);
			if(field5F24 != null)
			{
				LogUtil.si(QPbocActivity.class, " " + BCDHelper.bcdToString(field5F24, 0, field5F24.length));
				
			}
			
			return 0;
	}
	
	
	
	//应用选择
	public int doAppSel(){

		int appnum = mPosEmv.EmvGetAppListNum();
		
		LogUtil.si(QPbocActivity.class, "appnum = " + appnum);
		
		if(appnum == 0)
		{
			LogUtil.si(QPbocActivity.class, "no app in Applist");
			mApp.mCurrTran.setIcResult("The application list does not exist");
			return -1;
		}
		PosEmvAppList[] eal = mPosEmv.EmvGetReadyAppList();
		int index = -1;
		if(eal != null)
		{
			
			LogUtil.si(QPbocActivity.class, "EMV_APPLIST-------1");
			
			for (int i = 0; i < eal.length; i++) {

				String strAid = BCDHelper.bcdToString(eal[i].AID, 0, 5);
				
				LogUtil.si(QPbocActivity.class, "strAid = " + strAid);
				
				if ("A000000333".equals(strAid)) 
				{
					LogUtil.si(QPbocActivity.class, "EMV_APPLIST(i = " + i + ")");
					index = i;
				}
			}
			
			if(index == -1)
			{
				LogUtil.si(QPbocActivity.class, "外卡");
				LogUtil.si(QPbocActivity.class, "External card");
				return -9;
			}
		}
		return 0;
		
	}
	
	/**
	 * Builds the application list, checks it with doAppSel, selects an application, and maps
	 * kernel results to the codes the handler's case 0 understands. For example, a selection
	 * result of 80 returns -2 for chip, 81 returns -3 for stripe, -70022 returns -5, -70004
	 * returns -6, and -70001 returns -7. -70001 from list creation is returned unchanged, and an
	 * unknown code becomes -4.
	 */
	public int DoQpbocTrans() {
		int iret;

		LogUtil.si(QPbocActivity.class, "DoQpbocTrans>>>>>");
		iret = mPosEmv.EmvCreateAppList(readlog);
		LogUtil.si(QPbocActivity.class, "EmvCreateAppList[ret]: "+iret);
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(iret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (iret) {
			case 0: {//创建应用列表成功
				int appno = doAppSel();
				if (appno == -9)
				{
					LogUtil.se(QPbocActivity.class, "外卡");
					LogUtil.se(QPbocActivity.class, "External card");
					return -9;
				}
				if(appno == -1)
				{
					LogUtil.se(QPbocActivity.class, "选择应用出错");
					LogUtil.se(QPbocActivity.class, "Choose application error");
					return -4;//交易失败
				}
				
				LogUtil.si(QPbocActivity.class, "goto EmvSelect App");
				LogUtil.si(QPbocActivity.class, "EmvCreateAppList   QPbocGetTerminalTransAttr() " + BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length));
		
				try {
					// Picks the selection call: log selection when readlog is 1, no-GPO selection
					// for queries, and EmvSelectApp for payments.
					if(readlog == 0){
						if(!gpo){
							LogUtil.si(getClass(), "无读取log无GPO选择应用");
							LogUtil.si(getClass(), "No GPO selection application for unread log");
							iret = mPosEmv.PiccSelectAppNoGPO(0);
						}else {
							LogUtil.si(getClass(), "无读取log有GPO选择应用");
							LogUtil.si(getClass(), "No read log has GPO selection application");
							iret = mPosEmv.EmvSelectApp(0, 0);
						}
					}else {
						LogUtil.si(getClass(), "有读取log有GPO选择应用");
						LogUtil.si(getClass(), "There is read log with GPO selection application");
						iret = mPosEmv.EmvSelectAppForLog(0,1,0);
					}


				}catch (Exception e){
			        // An exception from selection is reported at once with code -70013 and then
			        // returned as -9. DoQPbocFlowWithoutHandler turns that -9 into another report
			        // with code 1001.
			        Intent data = new Intent();
		      			  data.putExtra("state", "PBOC");
		      			  data.putExtra("code", -70013);
		      			  PbocCallbackHandler.getInstence().notifyResult(0, data);
						return -9;
				}
			
				try {
					ServiceManager.getInstence().getPboc().setLastErrCode(iret);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.si(QPbocActivity.class, "EmvSelectApp   QPbocGetTerminalTransAttr() " + BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length));
				
				LogUtil.si(QPbocActivity.class, "EmvSelect App[ret]:" + iret);
				
				//9F68
				byte[] stdisp = null;
				try{
					if(Property.getInstance().isCardReaderExist())
					{
						comService.getInstance();
						stdisp = comService.cardReader.EmvGetDataPicc(0x9f68);
					}
					else
					{
						stdisp = comService.getInstance().EmvGetData(0x9f68);
					}
					
					
						if(stdisp != null){
							LogUtil.si(getClass(), "[9f68]:" + BCDHelper.hex2DebugHexString(stdisp, stdisp.length));

						}else{
							LogUtil.se(getClass(), "[9f68]:" + "null");

						}
					
				}catch (Exception e){
					e.printStackTrace();
				}

				switch(iret)
				{
					case 80:
						return -2;
					case 81:
						return -3;
					case -70022:
						return -5;
					case -70004://黑名单卡
						return -6;
					case -70001:
						return -7;
					case 0:
						return 0;
					default:
						return -4;//交易失败
				}
				
			}
			case -70001:
				return -70001;

			case 80:
				return -2;
			case 81:
				return -3;

			default:
				return -4;//交易失败
		}
	}
	
	/**
	 * Walks a TLV block and logs each element, returning 0. It relies on TLVParse returning tag,
	 * value offset and value length, and moves to offset plus length for the next element. The
	 * block itself is not changed.
	 */
	public int parseF55(byte[] field55) {
		LogUtil.si(QPbocActivity.class, "parseF55 ..");
		int iIndex = 0;
		
		LogUtil.si(QPbocActivity.class, "F55 len = " + field55.length);
		while (iIndex < field55.length) {
			short[] tid = AppUtil.TLVParse(field55, iIndex);
			if (tid != null && tid.length == 3
					&& field55.length >= (tid[1] + tid[2])) {
				byte[] bodyData = new byte[tid[2]];
				System.arraycopy(field55, tid[1], bodyData, 0, tid[2]);
				
				LogUtil.si(QPbocActivity.class,"TLVParse [" + StringUtil.toHexString(AppUtil.shortToByte2(tid[0]), false) + "]" + "["
						+ tid[2] + "]" + "[" + StringUtil.toHexString(bodyData) + "]");
				
				iIndex = tid[1] + tid[2];
			}
		}

		return 0;
	}
	
	/**
	 * Builds field 55 for online use in a 256-byte buffer. Each append returns the next write
	 * offset, which at the end gives the length of the block. For the listed transaction types the
	 * result is stored in field55Info and 0 is returned. For any other type the method returns -1
	 * and field55Info is left as it was.
	 */
	public int setF55_BILL() {
		LogUtil.si(QPbocActivity.class, "setF55_BILL...");
		byte[] field55 = new byte[256];
		byte[] dataOut = null;
		int org_index = 0;
		int index = 0;
		int funType = mApp.mCurrTran.getType();
		LogUtil.si(QPbocActivity.class, "funType = " + funType);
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

			LogUtil.si(QPbocActivity.class, " %%%%     mPosEmv : " + mPosEmv);
			
			// 0x9f26
			dataOut = mPosEmv.EmvGetTlvData(-24794);
			if (dataOut != null) {
				LogUtil.si(QPbocActivity.class, "0x9F26[appCryp]:" + BCDHelper.hex2DebugHexString(dataOut, dataOut.length));
				// The cryptogram is written with a fixed length of 8, and the IAD with its own
				// length.
				index = AppUtil.TLVAppend((short) -24794, dataOut, 0, field55, index,  8);
			}

			// 0x9f10
			byte[] iad = mPosEmv.EmvGetTlvData(-24816);
			if (iad != null) {
				LogUtil.si(QPbocActivity.class, "0x9F10[IAD]:" + BCDHelper.bcdToString(iad, 0, iad.length));
				index = AppUtil.TLVAppend((short) -24816, iad, 0, field55, index,  iad.length);
			}

			// 0x9f27，卡片未返回时由0x9F10推出
			dataOut = mPosEmv.EmvGetTlvData(-24793);
			if (dataOut != null) {
				LogUtil.si(QPbocActivity.class, "1>>>>0x9F27[CID]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
				index = AppUtil.TLVAppend((short) -24793, dataOut, 0, field55, index, 1);
			} else if (iad != null) {
				byte[] tmc = new byte[1];
				tmc[0] = transCID(iad[4]);
				LogUtil.si(QPbocActivity.class, "2>>>>0x9F27[CID]:" + BCDHelper.bcdToString(tmc, 0, tmc.length));
				index = AppUtil.TLVAppend((short) -24793, tmc, 0, field55, index, 1);
			}
				
			// 0x9f37
			dataOut = mPosEmv.EmvGetTlvData(-24777);
			if (dataOut != null) {
				LogUtil.si(QPbocActivity.class, "0x9F37[unpredNum]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
				index = AppUtil.TLVAppend((short) -24777, dataOut, 0, field55, index,  4);
			}
			// 0x9f36
			dataOut = mPosEmv.EmvGetTlvData(-24778);
			if (dataOut != null) {
				LogUtil.si(QPbocActivity.class, "0x9F36[ATC]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
				index = AppUtil.TLVAppend((short) -24778,dataOut, 0, field55, index, 2);
			}
			//0x95								TVR
			dataOut = mPosEmv.EmvGetTlvData(0x95);
			if (dataOut != null) {
				LogUtil.si(QPbocActivity.class, "0x95[TVR]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
				index = AppUtil.TLVAppend((short)0x95, dataOut, 0, field55, index,  5);
			}
			// 0x9a
			dataOut = mPosEmv.EmvGetTlvData(0x9a);
			if (dataOut != null) {
				LogUtil.si(QPbocActivity.class, "0x9A[transDate]: " + BCDHelper.hex2DebugHexString(dataOut, dataOut.length));
				index = AppUtil.TLVAppend((short)0x9a, dataOut, 0, field55, index, 3);
			}
			// 0x9c
			dataOut = mPosEmv.EmvGetTlvData(0x9c);
			if (dataOut != null) {
				LogUtil.si(QPbocActivity.class, "0x9C[transType]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
				index = AppUtil.TLVAppend((short)0x9c, dataOut, 0, field55, index, 1);
			}
			// 0x9f02
			dataOut = mPosEmv.EmvGetTlvData(-24830);
			// An absent amount tag is left out of the block.
			if (dataOut == null) 
			{
				LogUtil.si(QPbocActivity.class, "0x9F02 is null");
				"000000".getBytes();
			}else{
				LogUtil.si(QPbocActivity.class, "0x9F02[transAmount]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
				index = AppUtil.TLVAppend((short) -24830, dataOut, 0, field55, index, 6);
			}
			
			// 0x5f2a
			dataOut = mPosEmv.EmvGetTlvData(0x5f2a);
			if (dataOut != null) {
				LogUtil.si(QPbocActivity.class, "0x5F2A[currencyCode]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
				index = AppUtil.TLVAppend((short)0x5f2a, dataOut, 0, field55, index, 2);
			}
			// 0x82
			dataOut = mPosEmv.EmvGetTlvData(0x82);
			if (dataOut != null) {
				LogUtil.si(QPbocActivity.class, "0x82[appInter]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
				index = AppUtil.TLVAppend((short)0x82, dataOut, 0, field55, index,  2);
			}
			// 0x9f1a
			dataOut = mPosEmv.EmvGetTlvData(-24806);
			if (dataOut != null) {
				LogUtil.si(QPbocActivity.class, "0x9F1A[terCounCode]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
				index = AppUtil.TLVAppend((short) -24806, dataOut, 0, field55, index,  2);
			}
			// 0x9f03
			dataOut = mPosEmv.EmvGetTlvData(-24829);
			// An absent other-amount tag is still written, as 6 zero bytes.
			if (dataOut == null) {
				dataOut = new byte[6];
			}
			LogUtil.si(QPbocActivity.class, "0x9F03[amountOther]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
			index = AppUtil.TLVAppend((short) -24829, dataOut, 0, field55, index, 6);
			// 0x9f33
			dataOut = mPosEmv.EmvGetTlvData(-24781);
			LogUtil.si(QPbocActivity.class, "0x9F33[terCapab]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
			index = AppUtil.TLVAppend((short) -24781, dataOut, 0, field55, index, 3);

			//判断是否为电子现金交易，若是添加电子现金相关字段
			if(mApp.mCurrTran.isbEcBusiness()){
				LogUtil.si(QPbocActivity.class, "获取电子现金快速支付TAG");
				LogUtil.si(QPbocActivity.class, "Get the electronic cash to quickly pay the TAG");
				//0x9f1e
				dataOut = mPosEmv.EmvGetTlvData(-24802);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F1E[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24802, dataOut, 0, field55, index, dataOut.length);
				}
				//0x84
				dataOut = mPosEmv.EmvGetTlvData(0x84);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x84[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short)0x84, dataOut, 0, field55, index, dataOut.length);
				}
				//0x9f09
				dataOut = mPosEmv.EmvGetTlvData(-24823);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F09[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24823, dataOut, 0, field55, index, dataOut.length);
				}
				//0x9f41
				dataOut = mPosEmv.EmvGetTlvData(-24767);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F41[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24767, dataOut, 0, field55, index, dataOut.length);
				}
				//0x9f34
				dataOut = mPosEmv.EmvGetTlvData(-24780);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F34[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24780, dataOut, 0, field55, index, dataOut.length);
				}
				//0x9f35
				dataOut = mPosEmv.EmvGetTlvData(-24779);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F35[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24779, dataOut, 0, field55, index, dataOut.length);
				}
				//0x9f74
				dataOut = mPosEmv.EmvGetTlvData(-24716);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F74[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24716, dataOut, 0, field55, index, dataOut.length);
				}
				//0x9f63
				dataOut = mPosEmv.EmvGetTlvData(-24733);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F63[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24733, dataOut, 0, field55, index, dataOut.length);
				}
				//0x8a
				dataOut = mPosEmv.EmvGetTlvData(0x8a);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x8A[authResCode]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short)0x8a, dataOut, 0, field55, index, 2);
				} else {
					index = AppUtil.TLVAppend((short)0x8a, "Y1".getBytes(), 0, field55, index, 2);
				}
			}
			else{
				//0x9f34
				dataOut = mPosEmv.EmvGetTlvData(-24780);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F34[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24780, dataOut, 0, field55, index, dataOut.length);
				} else {
					index = AppUtil.TLVAppend((short) -24780, new byte[3], 0, field55, index, 3);
				}
				//0x9f35
				dataOut = mPosEmv.EmvGetTlvData(-24779);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F35[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24779, dataOut, 0, field55, index, dataOut.length);
				}
				//0x9f1e
				dataOut = mPosEmv.EmvGetTlvData(-24802);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F1E[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24802, dataOut, 0, field55, index, dataOut.length);
				}
				//0x84
				dataOut = mPosEmv.EmvGetTlvData(0x84);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x84[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short)0x84, dataOut, 0, field55, index, dataOut.length);
				}
				//0x9f09
				dataOut = mPosEmv.EmvGetTlvData(-24823);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F09[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24823, dataOut, 0, field55, index, dataOut.length);
				}
				//0x9f41
				dataOut = mPosEmv.EmvGetTlvData(-24767);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F41[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24767, dataOut, 0, field55, index, dataOut.length);
				}
				//0x91
				dataOut = mPosEmv.EmvGetTlvData(0x91);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x91[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short)0x91, dataOut, 0, field55, index, dataOut.length);
				}
				//0x71
				dataOut = mPosEmv.EmvGetTlvData(0x71);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x71[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short)0x71, dataOut, 0, field55, index, dataOut.length);
				}
				//0x72
				dataOut = mPosEmv.EmvGetTlvData(0x72);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x72[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short)0x72, dataOut, 0, field55, index,dataOut.length);
				}
				//0xdf31
				dataOut = mPosEmv.EmvGetTlvData(-8399);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0xDF31[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -8399, dataOut, 0, field55, index, dataOut.length);
				}
				//0x9f63
				dataOut = mPosEmv.EmvGetTlvData(-24733);
				if (dataOut != null) {
					LogUtil.si(QPbocActivity.class, "0x9F63[DataOut]:" + BCDHelper.bcdToString(dataOut, 0, dataOut.length));
					index = AppUtil.TLVAppend((short) -24733, dataOut, 0, field55, index, dataOut.length);
				}
				
			}
			
			// Only the used bytes are copied. For example, with index 120 the block is 120 bytes
			// and contentLen is 120.
			byte[] tmpdata = new byte[index];
			System.arraycopy(field55, 0, tmpdata, 0, tmpdata.length);
			LogUtil.si(QPbocActivity.class, "Field55: " + BCDHelper.hex2DebugHexString(tmpdata, tmpdata.length));

			parseF55(tmpdata);// 先解析F55返回
			field55Info = new FieldInfo();
			field55Info.isSet = true;
			field55Info.content = tmpdata;
			field55Info.contentLen = tmpdata.length;

			break;
		default:
			return -1;
		}
		// org_index is never changed, so success returns 0.
		return org_index;
	}
	
	
	/**
	 * Full payment flow on the calling thread. Results that need a decision are stored in
	 * mApp.mCurrTran and posted to QpbocGo. An approved offline transaction is reported straight
	 * to the callback with code 0x201 and its result Intent. Failures either report state PBOC
	 * with a code or go through the handler.
	 */
	public void DoQPbocFlowWithoutHandler() {
		int iret;
		
		LogUtil.si(QPbocActivity.class, "DoQPbocFlowWithoutHandler");
		PosAccessoryManager posAcc = PosAccessoryManager.getDefault();
		readlog = 0;
		if(mApp.mCurrTran.getType() != 280 
				&& mApp.mCurrTran.getType() != 281){
			gpo = true;
		}
		else
		{
			LogUtil.si(QPbocActivity.class, "查询余额或者明细");
			LogUtil.si(QPbocActivity.class, "Check the balance or details");
			gpo = false;
			if(mPosEmv == null){
				mPosEmv = PosEmvCoreManager.getDefault();
				mPosEmv.EmvEnvInit();//初始化emv内核
			}
			DoPreProc("0");
			if (mApp.mCurrTran.getType() == 281) {
				readlog = 1;
				iLogIndex = 0;
			}
		}
		iret = DoQpbocTrans();
		LogUtil.si(QPbocActivity.class, "DoQpbocTrans() >>>>>  iret : " + iret);
		LogUtil.si(QPbocActivity.class, "DoQpbocTrans   QPbocGetTerminalTransAttr() " + BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length));

		if(iret!=0)
		{
			// Retries once with debit/credit support off when selection returns -70001. ifQSupport
			// is cleared before the retry, and DoPreProc resets retryCnt, so the retried call
			// cannot meet this condition again.
			if (iret == -70001 && GlobalTransData.getInstance().ifQSupport && retryCnt++ <= 3)
			{
				LogUtil.si(QPbocActivity.class, "支持借贷记，重新走流程");
				LogUtil.si(QPbocActivity.class, "Support debit and credit, re-flow");
				GlobalTransData.getInstance().ifQSupport = false;
    			DoPreProc(mApp.mCurrTran.getAmt());
    			DoQPbocFlowWithoutHandler();
    			return;
			}

			Intent data = new Intent();
			// -9 (no matching AID, or selection threw) is reported as code 1001. Other codes are
			// passed on unchanged, and the card is then ejected and the contactless field closed.
			if(iret == -9){
				LogUtil.si(QPbocActivity.class, "外卡，请刷卡支付");
				LogUtil.si(QPbocActivity.class, "External card,please pay by credit card");
				data.putExtra("state", "PBOC");
				data.putExtra("code", 1001);
			}else{
				data.putExtra("state", "PBOC");
				data.putExtra("code", iret);
			}
	
			PbocCallbackHandler.getInstence().notifyResult(0, data);
			SpFunctions func = new SpFunctions();
			func.IccEject();
			func.PiccClose();
			return;
		}

		if(mApp.mCurrTran.getType() == 280 
				|| mApp.mCurrTran.getType() == 281)
		{
			mApp.mCurrTran.setQpbocStep(TODOQPBOCTRANS);
			mApp.mCurrTran.setQpbocRet(iret);
			int step = mApp.mCurrTran.getQpbocStep();
			getHandler().sendEmptyMessage(step);
			return;
		}

		iret = mPosEmv.QPbocTerminalProcess();
		LogUtil.si(QPbocActivity.class, "DoQpbocTrans   QPbocGetTerminalTransAttr() " + BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length));
		LogUtil.si(QPbocActivity.class, "QPbocTerminalProcess() >>>>>  iret : " + iret);
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(iret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(iret != -70008)
		{
			mApp.mCurrTran.setQpbocStep(TODOTERMPROCES);
			mApp.mCurrTran.setQpbocRet(iret);
			int step = mApp.mCurrTran.getQpbocStep();
			getHandler().sendEmptyMessage(step);
			return;
		}

		iret = mPosEmv.QPbocTrans();
		LogUtil.si(QPbocActivity.class, "QPbocTrans   QPbocGetTerminalTransAttr() " + BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length));
		LogUtil.si(QPbocActivity.class, "QPbocTrans() >>>>>  iret : " + iret);
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(iret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(iret != 1)
		{
			LogUtil.si(QPbocActivity.class, "QPbocTrans() >>>>>  Msg.AC_TC");
			mApp.mCurrTran.setQpbocStep(TODOQPBOCTRANS);
			mApp.mCurrTran.setQpbocRet(iret);
			int step = mApp.mCurrTran.getQpbocStep();
			getHandler().sendEmptyMessage(step);
			return;
		}

		LogUtil.si(QPbocActivity.class, "准备终端认证QPbocDoCvm");
		LogUtil.si(QPbocActivity.class, "Prepare the terminal to certify QPbocDoCvm");
		// If the kernel's CVM call throws, the transaction ends with IcResultRsp -9 and code 0xaa.
		try {
			mPosEmv.QPbocDoCvm();
		} catch (Exception e) {
			LogUtil.si(QPbocActivity.class, "QPbocDoCvm() >>>>>  出错");
			LogUtil.si(QPbocActivity.class, "QPbocDoCvm() >>>>>  error");
			mApp.mCurrTran.setIcResult("Go wrong,Trading terminates");
			mApp.mCurrTran.setIcResultRsp(-9);
			Intent data = new Intent();
			data.putExtra("state", "PBOC");
			data.putExtra("code", 0xaa);
			PbocCallbackHandler.getInstence().notifyResult(0, data);
			return;
		}

		iret = mPosEmv.QPbocReadRecordData();
		LogUtil.si(QPbocActivity.class, "QPbocReadRecordData() >>>>>  iret : " + iret);
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(iret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Record-reading results: 80 and 81 become -2 and -3. -70004 is reported as a blacklisted
		// card. -33 is reported as a flash-card error but still goes through case 0. Any other
		// non-zero value ends as a failure after a double beep.
		if(iret != 0)
		{
			if(iret == 80)
			{
				iret = -2;
			}
			else if(iret == 81)
			{
				iret = -3;
			}
			else
			{
				if(iret == -70004)//黑名单卡
				{
					posAcc.setBeep(true, 1500, 500);
					try {
						Thread.currentThread();
						Thread.sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					posAcc.setBeep(true, 1500, 500);
					mApp.mCurrTran.setIcResult("The card was blacklisted");
					mApp.mCurrTran.setIcResultRsp(-1);
					Intent data = new Intent();
					data.putExtra("state", "PBOC");
					data.putExtra("code", iret);
					PbocCallbackHandler.getInstence().notifyResult(0, data);
					SpFunctions func = new SpFunctions();
					func.IccEject();
					func.PiccClose();
					return;
				}
				if(iret != -33)
				{
					mApp.mCurrTran.setIcResult("Transaction failure");
					mApp.mCurrTran.setIcResultRsp(-1);
					posAcc.setBeep(true, 1500, 500);
					try {
						Thread.currentThread();
						Thread.sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					posAcc.setBeep(true, 1500, 500);
					SpFunctions func = new SpFunctions();
					func.IccEject();
					func.PiccClose();
					Intent data = new Intent();
					data.putExtra("state", "PBOC");
					data.putExtra("code", iret);
					PbocCallbackHandler.getInstence().notifyResult(0, data);
					return;
				}
				//闪卡（手机卡）
				LogUtil.si(QPbocActivity.class, "QPbocReadRecordData() >>>>>闪卡错误返回");
				LogUtil.si(QPbocActivity.class, "QPbocReadRecordData() >>>>>Flashcard error returned");
				Intent data = new Intent();
				data.putExtra("state", "PBOC");
				data.putExtra("code", iret);
				PbocCallbackHandler.getInstence().notifyResult(0, data);
			}
			// Reached for 80/81, mapped to -2/-3, and for -33. Case 0 of the handler then chooses
			// ICC or magnetic stripe from the stored value.
			mApp.mCurrTran.setQpbocRet(iret);
			mApp.mCurrTran.setQpbocStep(0);
			SpFunctions func = new SpFunctions();
			func.IccEject();
			func.PiccClose();
			getHandler().sendEmptyMessage(mApp.mCurrTran.getQpbocStep());
			return;
		}

		// The exception file is checked only when tag 9F74 is present. The terminal info is
		// updated to enable that check first, and -70004 ends the transaction as blacklisted.
		if(mPosEmv.EmvGetTlvData(-24716) != null)
		{
			PosTermInfo termInfo = mPosEmv.EmvGetTermInfo();
			termInfo.bExceptionFile = 1;
			mPosEmv.EmvSetTermInfo(termInfo);
			int rc = mPosEmv.EmvCheckException();
			if(rc == -70004)
			{
				posAcc.setBeep(true, 1500, 500);
				try {
					Thread.currentThread();
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				posAcc.setBeep(true, 1500, 500);
				mApp.mCurrTran.setIcResult("The card was blacklisted");
				mApp.mCurrTran.setIcResultRsp(-1);
				SpFunctions func = new SpFunctions();
				func.IccEject();
				func.PiccClose();
				Intent data = new Intent();
				data.putExtra("state", "PBOC");
				data.putExtra("code", rc);
				PbocCallbackHandler.getInstence().notifyResult(0, data);
				return;
			}
		}

		posAcc.setBeep(true, 1500, 500);
		int fdda = mPosEmv.QPbocFdda();
		LogUtil.si(QPbocActivity.class, "QPbocFdda() >>>>>  iret : " + fdda);
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(fdda);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed fDDA reports 0xfb05 with no data. The kernel stays open and the LED task is not
		// posted.
		if(fdda != 0)
		{
			PbocCallbackHandler.getInstence().notifyResult(8, 0xfb05, null);
			return;
		}

		mainHandler.postDelayed(ledOffTask, 750);
		long avlBalance = mPosEmv.QPbocGetAvailableOffSpdAmt();
		LogUtil.si(QPbocActivity.class, "QPbocGetAvailableOffSpdAmt() >>>>>  " + avlBalance);
		if (mPosEmv.EmvGetTlvData(-24716) != null) {
			mApp.mCurrTran.setbEcBusiness(true);
		} else {
			mApp.mCurrTran.setbEcBusiness(false);
		}

		byte[] resultData = mPosEmv.EmvGetTlvData(0x5a);
		if(resultData != null)
		{
			String cardNum = AppUtil.removeTailF(BCDHelper.bcdToString(resultData, 0, resultData.length));
			mApp.mCurrTran.setCardNumber(cardNum);
		}
		else
		{
			mApp.mCurrTran.setCardNumber(null);
		}
		resultData = mPosEmv.EmvGetTlvData(0x5f34);
		if(resultData != null)
		{
			LogUtil.si(QPbocActivity.class, " " + BCDHelper.bcdToString(resultData, 0,resultData.length));
			mApp.mCurrTran.setCardSeqNo(
					BCDHelper.bcdToString(resultData, 0,resultData.length));
		}
		else
		{
			mApp.mCurrTran.setCardSeqNo(null);
		}
		resultData = mPosEmv.EmvGetTlvData(0x5f24);
		if(resultData != null)
		{
			LogUtil.si(QPbocActivity.class, " " + BCDHelper.bcdToString(resultData, 0,resultData.length));
		}
		if (mApp.mCurrTran.getCreditCode() == null) {
			mApp.mCurrTran.setCreditCode("CUP");
		}
		// From here the approved offline result is recorded in mApp.mCurrTran, and the display
		// tags are collected the same way as in TOSENDFINALREQ.
		mApp.mCurrTran.setQpbocRet(0);
		mApp.mCurrTran.setIcResult("Trade success");
		mApp.mCurrTran.setIcResultRsp(0);

		byte []  reterrcode = mPosEmv.EmvGetTlvData(0x95);
		String resTVR = null;
		if(reterrcode != null)
		{
			resTVR = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		reterrcode = mPosEmv.EmvGetTlvData(0x9b);
		String resTSI = null;
		if(reterrcode != null)
		{
			resTSI = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		reterrcode = mPosEmv.EmvGetTlvData(-24794);
		String tc = null;
		if(reterrcode != null)
		{
			tc = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		reterrcode = mPosEmv.EmvGetTlvData(0x84);
		String resAid = null;
		if(reterrcode != null)
		{
			resAid = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		reterrcode = mPosEmv.EmvGetTlvData(-24778);
		String resATC = null;
		if(reterrcode != null)
		{
			resATC = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		byte [] revID = mPosEmv.EmvGetTlvData(0x50);
		String appID = null;
		if(revID != null)
		{
			try {
				appID = new String(revID, "GBK");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		byte [] responseMsg = mPosEmv.EmvGetTlvData(-223);
		String resSSN = null;
		if(responseMsg != null)
		{
			try {
				resSSN = new String(responseMsg, "GBK");
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		reterrcode = mPosEmv.EmvGetTlvData(-24816);
		String resIAD = null;
		if(reterrcode !=  null)
		{
			resIAD = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		reterrcode = mPosEmv.EmvGetTlvData(0x82);
		String resAIP = null;
		if(reterrcode != null)
		{
			resAIP = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		reterrcode = mPosEmv.EmvGetTlvData(0x5f34);
		String resCSN = null;
		if(reterrcode != null)
		{
			resCSN = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		reterrcode = mPosEmv.EmvGetTlvData(-24777);
		String resUnpredNum = null;
		if(reterrcode != null)
		{
			resUnpredNum = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		reterrcode = mPosEmv.EmvGetTlvData(-24780);
		String resCVMResult = null;
		if(reterrcode != null)
		{
			resCVMResult = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		
		reterrcode = mPosEmv.EmvGetTlvData(-24781);
		String resTermCabability = null;
		if(reterrcode != null)
		{
			resTermCabability = BCDHelper.bcdToString(reterrcode, 0, reterrcode.length);
		}
		Intent intent = new Intent();
		intent.putExtra("TC", tc);
		intent.putExtra("TVR", resTVR);
		intent.putExtra("AID", resAid);
		intent.putExtra("ATC", resATC);
		intent.putExtra("TSI", resTSI);
		intent.putExtra("APP_LABEL", appID);
		intent.putExtra("APN",resSSN);
		intent.putExtra("IAD", resIAD);
		intent.putExtra("AIP", resAIP);
		intent.putExtra("CSN", resCSN);
		intent.putExtra("Unpr Num", resUnpredNum);
		intent.putExtra("CVMR", resCVMResult);
		intent.putExtra("Term Cap", resTermCabability);
		
		String logstr = "TC"+tc;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "TVR"+resTVR;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "AID"+resAid;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "ATC"+resATC;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "TSI"+resTSI;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "APP_LABEL"+appID;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "APN"+ resSSN;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "IAD"+resIAD;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "AIP"+resAIP;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "CSN"+resCSN;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "Unpr Num"+resUnpredNum;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "CVMR"+resCVMResult;
		LogUtil.si(QPbocActivity.class, logstr);
		logstr = "Term Cap"+resTermCabability;
		LogUtil.si(QPbocActivity.class, logstr);
		
		// field55Info must be rebuilt here, because the script data below is taken from it.
		setF55_BILL();//设置f55
		OutputPBOCResult pboc = new OutputPBOCResult(intent);
		LogUtil.si(QPbocActivity.class, "电子现金交易成功");
		LogUtil.si(QPbocActivity.class, "Electronic cash transactions are successful");
		pboc.setScriptData(BCDHelper.bcdToString(field55Info.content, 0,
				field55Info.contentLen));
		pboc.setResult(0);
		LogUtil.si(QPbocActivity.class, "setResult(0)");
		
		// The first 8 bytes of the cryptogram become the TC. An absent tag would throw here, since
		// this call has no null check.
		pboc.setTCData(BCDHelper.bcdToString(mPosEmv.EmvGetTlvData(-24794), 0, 8));
		
		byte[] Field55 = setReverseF55();
		// The reversal bytes become ASCII hex of twice the length. For example, bytes 95 05 give
		// "9505".
		byte[] outDatatemp = new byte[Field55.length * 2];
		BCDASCII.fromBCDToASCII(Field55, 0, outDatatemp, 0,
				outDatatemp.length, true);
		pboc.setReversalData(new String(outDatatemp,0,outDatatemp.length));
		LogUtil.si(QPbocActivity.class, "setReversalData");
		PbocCallbackHandler.getInstence().notifyResult(8, 0x201,
				pboc.getIntent());
	}
	
	
	/**
	 * Same payment steps as the other overload, but nothing is posted to the handler. Each outcome
	 * only sets the step and return code in mApp.mCurrTran, so the caller has to read them and
	 * dispatch. Type 283 ends with step TOREADYTOONLINE instead of success.
	 */
	public void DoQPbocFlowWithoutHandler(final Activity activity) {
		int iret;
		
		 PosAccessoryManager posAcc = PosAccessoryManager.getDefault();
		readlog = 0;
		if(mApp.mCurrTran.getType() == 280 
				|| mApp.mCurrTran.getType() == 281){
			//初始化emv
			if(mPosEmv == null){
				mPosEmv = PosEmvCoreManager.getDefault();
				mPosEmv.EmvEnvInit();//初始化emv内核
			}
			DoPreProc("0");
			if (mApp.mCurrTran.getType() == 281) {
				readlog = 1;
				iLogIndex = 0;
			}
		}
		iret = DoQpbocTrans();
		LogUtil.si(QPbocActivity.class, "DoQpbocTrans() >>>>>  iret : " + iret);

		if(iret!=0)
		{
			// -4 stores only the code: the step is not changed and the card is not ejected.
			if (iret == -4)
			{
				mApp.mCurrTran.setQpbocRet(-4);
				return;
			}
			mApp.mCurrTran.setQpbocRet(iret);
			mApp.mCurrTran.setQpbocStep(0);
			SpFunctions func = new SpFunctions();
			func.IccEject();
			func.PiccClose();
			return;
		}

		if(mApp.mCurrTran.getType() == 280 
				|| mApp.mCurrTran.getType() == 281)
		{
			mApp.mCurrTran.setQpbocStep(TODOQPBOCTRANS);
			mApp.mCurrTran.setQpbocRet(iret);
			return;
		}

		iret = mPosEmv.QPbocTerminalProcess();
		LogUtil.si(QPbocActivity.class, "QPbocTerminalProcess() >>>>>  iret : " + iret);
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(iret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(iret != -70008)
		{
			mApp.mCurrTran.setQpbocStep(TODOTERMPROCES);
			mApp.mCurrTran.setQpbocRet(iret);
			return;
		}

		iret = mPosEmv.QPbocTrans();
		LogUtil.si(QPbocActivity.class, "QPbocTrans() >>>>>  iret : " + iret);
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(iret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(iret != 1)
		{
			mApp.mCurrTran.setQpbocStep(TODOQPBOCTRANS);
			mApp.mCurrTran.setQpbocRet(iret);
			return;
		}

		try {
			mPosEmv.QPbocDoCvm();
		} catch (Exception e) {
			mApp.mCurrTran.setIcResult("Go wrong,Trading terminates");
			mApp.mCurrTran.setIcResultRsp(-9);
			Intent data = new Intent();
			data.putExtra("state", "PBOC");
			data.putExtra("code", 0xaa);
			PbocCallbackHandler.getInstence().notifyResult(0, data);
			return;
		}

		iret = mPosEmv.QPbocReadRecordData();
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(iret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 80 and 81 become -2 and -3 with step 0, for case 0's fallback routing. Blacklist and
		// other failures set step 1, the release-and-finish message.
		if(iret != 0)
		{
			int qpbocRet;
			if(iret == 80)
			{
				qpbocRet = -2;
			}
			else if(iret == 81)
			{
				qpbocRet = -3;
			}
			else
			{
				if(iret == -70004)//黑名单卡
				{
					posAcc.setBeep(true, 1500, 500);
					try {
						Thread.currentThread();
						Thread.sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					posAcc.setBeep(true, 1500, 500);
					mApp.mCurrTran.setIcResult("The card was blacklisted");
					mApp.mCurrTran.setIcResultRsp(-1);
					mApp.mCurrTran.setQpbocRet(iret);
					mApp.mCurrTran.setQpbocStep(1);
					SpFunctions func = new SpFunctions();
					func.IccEject();
					func.PiccClose();
					return;
				}
				mApp.mCurrTran.setIcResult("Transaction failure");
				mApp.mCurrTran.setIcResultRsp(-1);
				mApp.mCurrTran.setQpbocRet(iret);
				mApp.mCurrTran.setQpbocStep(1);
				posAcc.setBeep(true, 1500, 500);
				try {
					Thread.currentThread();
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				posAcc.setBeep(true, 1500, 500);
				SpFunctions func = new SpFunctions();
				func.IccEject();
				func.PiccClose();
				return;
			}
			mApp.mCurrTran.setQpbocRet(qpbocRet);
			mApp.mCurrTran.setQpbocStep(0);
			SpFunctions func = new SpFunctions();
			func.IccEject();
			func.PiccClose();
			return;
		}

		if(mPosEmv.EmvGetTlvData(-24716) != null)
		{
			PosTermInfo termInfo = mPosEmv.EmvGetTermInfo();
			termInfo.bExceptionFile = 1;
			mPosEmv.EmvSetTermInfo(termInfo);
			if(mPosEmv.EmvCheckException() == -70004)
			{
				posAcc.setBeep(true, 1500, 500);
				try {
					Thread.currentThread();
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				posAcc.setBeep(true, 1500, 500);
				mApp.mCurrTran.setIcResult("The card was blacklisted");
				mApp.mCurrTran.setIcResultRsp(-1);
				mApp.mCurrTran.setQpbocRet(-70004);
				mApp.mCurrTran.setQpbocStep(1);
				SpFunctions func = new SpFunctions();
				func.IccEject();
				func.PiccClose();
				return;
			}
		}

		posAcc.setBeep(true, 1500, 500);
		int fdda = mPosEmv.QPbocFdda();
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(fdda);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(fdda != 0)
		{
			mainHandler.postDelayed(ledOffTask, 750);
			mApp.mCurrTran.setQpbocStep(TODOFDDA);
			mApp.mCurrTran.setQpbocRet(fdda);
			SpFunctions func = new SpFunctions();
			func.IccEject();
			func.PiccClose();
			return;
		}

		mainHandler.postDelayed(ledOffTask, 750);
		mPosEmv.QPbocGetAvailableOffSpdAmt();
		if (mPosEmv.EmvGetTlvData(-24716) != null) {
			mApp.mCurrTran.setbEcBusiness(true);
		} else {
			mApp.mCurrTran.setbEcBusiness(false);
		}

		byte[] resultData = mPosEmv.EmvGetTlvData(0x5a);
		if(resultData != null)
		{
			String cardNum = AppUtil.removeTailF(BCDHelper.bcdToString(resultData, 0, resultData.length));
			mApp.mCurrTran.setCardNumber(cardNum);
		}
		else
		{
			mApp.mCurrTran.setCardNumber(null);
		}
		resultData = mPosEmv.EmvGetTlvData(0x5f34);
		if(resultData != null)
		{
			LogUtil.si(QPbocActivity.class, " " + BCDHelper.bcdToString(resultData, 0,resultData.length));
			mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(resultData, 0,resultData.length));
		}
		else
		{
			mApp.mCurrTran.setCardSeqNo(null);
		}
		resultData = mPosEmv.EmvGetTlvData(0x5f24);
		if(resultData != null)
		{
			LogUtil.si(QPbocActivity.class, " " + BCDHelper.bcdToString(resultData, 0,resultData.length));
		}
		if (mApp.mCurrTran.getCreditCode() == null) {
			mApp.mCurrTran.setCreditCode("CUP");
		}

		// Type 283 is sent to online preparation even after an approved offline read.
		if(mApp.mCurrTran.getType() == 283)
		{
			mApp.mCurrTran.setQpbocStep(TOREADYTOONLINE);
			mApp.mCurrTran.setQpbocRet(0);
			SpFunctions func = new SpFunctions();
			func.IccEject();
			func.PiccClose();
			return;
		}

		mApp.mCurrTran.setQpbocRet(0);
		mApp.mCurrTran.setIcResult("Trade success");
		mApp.mCurrTran.setIcResultRsp(0);
		SpFunctions func = new SpFunctions();
		func.IccEject();
		func.PiccClose();
	}

	/**
	 * Gives access to QpbocGo so that callers can post a stored step to it.
	 */
	public Handler getHandler() {
		return QpbocGo;
	}
	
	/**
	 * Builds the reversal TLV block: TVR (tag 95) is always appended with length 5, then tags 9F1E
	 * and 9F10 when the kernel has them. The result is trimmed to the bytes written.
	 */
	public byte[] setReverseF55()
	{
		LogUtil.si(QPbocActivity.class, "setReverseF55 ....");
		byte[] revers55 = new byte[256];
		int index = 0;
		byte[] dataOut = null;
		byte[] outdata = null;
		// 0x95
		dataOut = mPosEmv.EmvGetTlvData(0x95);
		index = AppUtil.TLVAppend((short)0x95, dataOut, 0, revers55, index, 5);

		// 0x9f1e
		outdata = mPosEmv.EmvGetTlvData(-24802);
		if(outdata != null)
		{
			index = AppUtil.TLVAppend((short) -24802, outdata, 0, revers55, index, outdata.length);		
		}
		// 0x9f10
		outdata = mPosEmv.EmvGetTlvData(-24816);
		if(outdata != null)
		{
			index = AppUtil.TLVAppend((short) -24816, outdata, 0, revers55, index, outdata.length);		
		}
		
		
		byte[] tmp = new byte[index];
		System.arraycopy(revers55, 0, tmp, 0, tmp.length);
		LogUtil.si(QPbocActivity.class, "revers55 = "+ BCDHelper.hex2DebugHexString(tmp, tmp.length));

		return tmp;
	}
	
	/**
	 * Reads card log records from 1 up to 99 in order and stops at the first null. If the first
	 * read throws, detailLog is still null and the list comes back empty.
	 */
	private List<String> getLastTenDetailInquiryInfo() {
		String detailLog = null;
		LogUtil.si(QPbocActivity.class, "getLastTenDetailInquiryInfo() >>>>>");
		List<String> logList = new ArrayList<String>();
		int i;
		
		for (i = 1; i < 100; i++) {
			LogUtil.si(QPbocActivity.class, "读取第" + i + "条记录");
			LogUtil.si(QPbocActivity.class, "Reading the " + i + " records");
			try {
				detailLog = mPosEmv.EmvReadCardLog(i);
			} catch (Exception e) {
				LogUtil.si(QPbocActivity.class, "读取日志出现异常 = " + e.getMessage());
				LogUtil.si(QPbocActivity.class, "Reading log exception = " + e.getMessage());
			}
			LogUtil.si(QPbocActivity.class, "detailLog = " + detailLog);
			if (detailLog == null) {
				LogUtil.si(QPbocActivity.class, "log is null ....");
				break;
			}

			logList.add(detailLog);
		}
		LogUtil.si(QPbocActivity.class, "end getLastTenDetailInquiryInfo()");
		return logList;
	}
	
	/**
	 * Post-online processing without the handler. It records the available offline amount in yuan,
	 * for example 500 gives "5.0 yuan", or marks failure when the kernel returns -1. It builds the
	 * result into an OutputPBOCResult that wraps respData, with the EC balance string (-1 when
	 * unavailable), the TC, the script data and the hex reversal block. Finally it releases the
	 * kernel, turns the LED off and beeps twice when the result is negative.
	 */
	public void doAfterOnlineProcess(Intent respData) {
			long lBalance = -1;
			//进行联机后处理
			LogUtil.si(QPbocActivity.class, "TOSENDFINALREQ");
			lBalance = mPosEmv.QPbocGetAvailableOffSpdAmt();
			if(lBalance!= -1){
				mApp.mCurrTran.setIcResult("The unbalance can be used offline:" + (lBalance / 100.0) + " yuan");
				mApp.mCurrTran.setIcResultRsp(0);	
			}else{
				mApp.mCurrTran.setIcResult("Obtain the available offline cancellation balance failed");
				mApp.mCurrTran.setIcResultRsp(-1);
			}
			
			OutputPBOCResult output = null;
			output = new OutputPBOCResult(respData);
			
			
			output.setResult(0);
			output.setECBalance("156", Long.toString(lBalance));
			byte[] dataOut = mPosEmv.EmvGetTlvData(-24794);
			if(dataOut != null){
				output.setTCData(BCDHelper.bcdToString(dataOut, 0, 8));
			}
			if(mApp.mCurrTran.getIssuerScript() != null){
				output.setScriptData(BCDHelper.bcdToString(mApp.mCurrTran.getIssuerScript(),0, 
						mApp.mCurrTran.getIssuerScript().length));
			}
			
			byte[] Field55 = setReverseF55();
			byte[] outDatatemp = new byte[Field55.length * 2];
			BCDASCII.fromBCDToASCII(Field55, 0, outDatatemp, 0,
							  outDatatemp.length, true);
			
			output.setReversalData(new String(outDatatemp,0,outDatatemp.length));//设置冲正数据域
			mPosEmv.EmvDevRelease(); // 释放内核
			PosAccessoryManager.getDefault().setLed(240, false);
			if(mApp.mCurrTran.getIcResultRsp() < 0) {
				PosAccessoryManager posAcc = PosAccessoryManager.getDefault();
				posAcc.setBeep(true, 1500, 500);
				try {
					Thread.currentThread();
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				posAcc.setBeep(true, 1500, 500);
			}
	}
	
}
