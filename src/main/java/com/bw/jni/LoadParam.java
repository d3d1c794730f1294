package com.bw.jni;

import android.os.Environment;

import com.tormerix.define.Property;
import com.tormerix.utils.FileOperate;
import com.bw.jni.entity.AidKernel;
import com.bw.jni.entity.AidListKernel;
import com.bw.jni.entity.AmexParameter;
import com.bw.jni.entity.CapkKernel;
import com.bw.jni.entity.CapkListKernel;
import com.bw.jni.entity.ConfigKernel;
import com.bw.jni.entity.DiscoverParameter;
import com.bw.jni.entity.ExceptionFileKernel;
import com.bw.jni.entity.ExceptionFileListKernel;
import com.bw.jni.entity.MastrtParameter;
import com.bw.jni.entity.MirParameter;
import com.bw.jni.entity.QuicsParameter;
import com.bw.jni.entity.QvsdcDrlParam;
import com.bw.jni.entity.QvsdcParameter;
import com.bw.jni.entity.QvsdcRiskParam;
import com.bw.jni.entity.RevocationIPKKernel;
import com.bw.jni.entity.RevocationIPKListKernel;
import com.bw.jni.entity.RuPayParameter;
import com.bw.jni.entity.RuPayServicesParam;
import com.bw.jni.entity.TerminalInfoKernel;
import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.HexUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadParam implements ILoadParam{
	private static LoadParam loadParam;
	private List<String> mTerminalFile = new ArrayList<>();
	private List<String> mConfigFile = new ArrayList<>();
	private List<String> mAidFile = new ArrayList<>();
	private List<String> mCapkFile = new ArrayList<>();
	private List<String> mPkiRevoFile = new ArrayList<>();
	private List<String> mExpFile = new ArrayList<>();
	private List<String> mAmexFile = new ArrayList<>();
	private List<String> mQuicsFile = new ArrayList<>();
	private List<String> mQvsdcFile = new ArrayList<>();
	private List<String> mMastrtFile = new ArrayList<>();//Free PayPass
	private List<String> mDiscoverFile = new ArrayList<>();
	private List<String> mMirFile = new ArrayList<>();//mir
	private List<String> mRuPayFile = new ArrayList<>();//RU PAY
	
	
	/**
	 * Lazily creates one shared instance on first call; later calls return that same object.
	 */
	public static LoadParam getInstance(){
		if(loadParam == null){
			loadParam = new LoadParam();
		}
		return loadParam;
	}
	
	/**
	 * Each parameter file is read into its cache list when it exists, or created empty when it
	 * does not. An empty file leaves its list empty, and the matching getter then builds defaults.
	 */
	public LoadParam(){		
		if(RWIniFile.FileIsExit(QVSDC_FILE_PATH_NAME)){
			mQvsdcFile = RWIniFile.getFileData(QVSDC_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(QVSDC_FILE_PATH_NAME);
		}
		if(RWIniFile.FileIsExit(QUICS_FILE_PATH_NAME)){
			mQuicsFile = RWIniFile.getFileData(QUICS_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(QUICS_FILE_PATH_NAME);
		}
		if(RWIniFile.FileIsExit(AMEX_FILE_PATH_NAME)){
			mAmexFile = RWIniFile.getFileData(AMEX_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(AMEX_FILE_PATH_NAME);
		}
		if(RWIniFile.FileIsExit(MASTRT_FILE_PATH_NAME)){
			mMastrtFile = RWIniFile.getFileData(MASTRT_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(MASTRT_FILE_PATH_NAME);
		}
		if(RWIniFile.FileIsExit(DISCOVER_FILE_PATH_NAME)){
			mDiscoverFile = RWIniFile.getFileData(DISCOVER_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(DISCOVER_FILE_PATH_NAME);
		}
		if(RWIniFile.FileIsExit(MIR_FILE_PATH_NAME)){
			mMirFile = RWIniFile.getFileData(MIR_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(MIR_FILE_PATH_NAME);
		}
		if(RWIniFile.FileIsExit(RUPAY_FILE_PATH_NAME)){
			mRuPayFile = RWIniFile.getFileData(RUPAY_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(RUPAY_FILE_PATH_NAME);
		}
		if(RWIniFile.FileIsExit(TERMINAL_INFO_FILE_PATH_NAME)){
			mTerminalFile = RWIniFile.getFileData(TERMINAL_INFO_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(TERMINAL_INFO_FILE_PATH_NAME);
		}
		if(RWIniFile.FileIsExit(CONFIG_FILE_PATH_NAME)){
			mConfigFile = RWIniFile.getFileData(CONFIG_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(CONFIG_FILE_PATH_NAME);
		}				
		if(RWIniFile.FileIsExit(AID_FILE_PATH_NAME)){
			mAidFile = RWIniFile.getFileData(AID_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(AID_FILE_PATH_NAME);
		}		
		if(RWIniFile.FileIsExit(CAPK_FILE_PATH_NAME)){
			mCapkFile = RWIniFile.getFileData(CAPK_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(CAPK_FILE_PATH_NAME);
		}				
		if(RWIniFile.FileIsExit(PKI_REVO_FILE_PATH_NAME)){
			mPkiRevoFile = RWIniFile.getFileData(PKI_REVO_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(PKI_REVO_FILE_PATH_NAME);
		}
		if(RWIniFile.FileIsExit(EXP_FILE_FILE_PATH_NAME)){
			mExpFile = RWIniFile.getFileData(EXP_FILE_FILE_PATH_NAME);
		} else {
			RWIniFile.createFile(EXP_FILE_FILE_PATH_NAME);
		}
	}

	/**
	 * Runs only while the destination folder is absent. Once that folder exists, every later call
	 * returns at once.
	 */
	public static void MoveParaFile() 
	{
       Property mProp = Property.getInstance();
       String Path = mProp.getAppPath() + "/EmvParam/";
       String getPath = Environment.getExternalStorageDirectory()+"/EmvParam/";
       File mFile = new File(Path);
        if(mFile.exists())
        {
	   return;
        }
       // The destination is created before the source is checked. If no source folder exists, the
       // empty destination still remains, so later calls never move anything.
       mFile.mkdirs();
       File mGetFile = new File(getPath);
       if(!mGetFile.exists())
       {
	    return;
       }
       // A failed move is only printed. The destination folder stays in whatever state the move
       // left it.
       try{
	   FileOperate.MoveFolder(getPath,Path);
       }catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Two default revocation entries that share one RID and differ in index and serial number.
	 */
	private RevocationIPKListKernel initRevocationIPK(){
		RevocationIPKListKernel revListKernel = new RevocationIPKListKernel();
		RevocationIPKKernel kernel = new RevocationIPKKernel();
		kernel.setM_pRID(HexUtil.parseHex("A000000003"));
		kernel.setM_pCapkIndex(HexUtil.parseHex("F1"));
		kernel.setM_pSerialNo(HexUtil.parseHex("022644"));
		revListKernel.add(kernel);
		
		RevocationIPKKernel kernel2 = new RevocationIPKKernel();
		kernel2.setM_pRID(HexUtil.parseHex("A000000003"));
		kernel2.setM_pCapkIndex(HexUtil.parseHex("F2"));
		kernel2.setM_pSerialNo(HexUtil.parseHex("122644"));
		revListKernel.add(kernel2);
		return revListKernel;
	}
	
	/**
	 * One default exception-file entry.
	 */
	private ExceptionFileListKernel initExceptionFile(){
		ExceptionFileListKernel excListKernel = new ExceptionFileListKernel();
		ExceptionFileKernel kernel = new ExceptionFileKernel();
		kernel.setM_pPan(HexUtil.parseHex("373737345678904F"));
		kernel.setM_pSerialNo(HexUtil.parseHex("00"));
		excListKernel.add(kernel);
		return excListKernel;
	}
	
	/**
	 * Builds an AID entry with fixed DDOL/TDOL, all-zero TACs and fixed amount limits. Only the
	 * AID, the version and the match flag vary per call.
	 */
	private AidKernel initAidParam(byte[] AID,byte[] appVer,boolean flags){
		AidKernel aidKernel = new AidKernel();
		aidKernel.setM_pAID(AID);
		aidKernel.setM_pAppVer(appVer);
		aidKernel.setM_MatchFlag(flags);
		aidKernel.setM_Default_DDOL(BCDHelper.StrToBCD("9F3704"));
		aidKernel.setM_Default_TDOL(BCDHelper.StrToBCD("9F3704"));
		
		aidKernel.setM_TAC_Default(BCDHelper.StrToBCD("0000000000"));
		aidKernel.setM_TAC_Denial(BCDHelper.StrToBCD("0000000000"));
		aidKernel.setM_TAC_Online(BCDHelper.StrToBCD("0000000000"));
		aidKernel.setM_TerminalFloorLimit(15000);
		aidKernel.setM_TresholdValue(10000);
		aidKernel.setM_TargetPercentage(0);
		aidKernel.setM_MaxTargetPercentage(0);
		aidKernel.setM_EC_Trans_Limit(6000);
		aidKernel.setM_ContactlessMaxTransAmount(20000);
		aidKernel.setM_ContactlessFloorLimit(10000);
		aidKernel.setM_ContactlessCVMAmount(5000);
		return aidKernel;
	}
	@Override
	public int SaveMirParam(MirParameter param) {
		// The cache is cleared first so it mirrors the single line written to the file below.
		mMirFile.clear();
		byte[] dmtm = param.build();		
		RWIniFile.clearInfoForFile(MIR_FILE_PATH_NAME);//清理文件数据
		// The whole built array, from offset 0 to its length, is converted to one string and
		// stored as a single line.
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(dmtm,0,dmtm.length), MIR_FILE_PATH_NAME);
		mMirFile.add(BCDHelper.bcdToString(dmtm,0,dmtm.length));
		// Always returns 0; write failures are not reported here.
		return 0;
	}
	
	@Override
	public MirParameter getMirParameter() {
		MirParameter param = new MirParameter();
		// An empty cache falls through to the defaults below. A non-empty cache returns from
		// inside the else branch.
		if(mMirFile.size() == 0){
		}else {
			for(String strItem:mMirFile){
				// A line reading "null" makes the getter return null, and anything already parsed
				// is discarded. Callers must handle a null result.
				if(strItem.equals("null")){
					return null;
				}
				// Every cached line is parsed into the same object, so later lines are applied on
				// top of earlier ones.
				param.parser(strItem);
			}
			return param;
		}
		// Defaults are appended to the file and added to mMirFile.
		byte[] data = param.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), MIR_FILE_PATH_NAME);
		mMirFile.add(BCDHelper.bcdToString(data,0,data.length));
		return param;
	}

	@Override
	public int SaveRuPayParam(RuPayParameter param) {
		mRuPayFile.clear();
		byte[] dmtm = param.build();		
		RWIniFile.clearInfoForFile(RUPAY_FILE_PATH_NAME);//清理文件数据
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(dmtm,0,dmtm.length), RUPAY_FILE_PATH_NAME);
		mRuPayFile.add(BCDHelper.bcdToString(dmtm,0,dmtm.length));
		return 0;
	}
	
	@Override
	public RuPayParameter getRuPayParameter() {
		RuPayParameter param = new RuPayParameter();
		// Only reached when the file had no lines.
		if(mRuPayFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			for(String strItem:mRuPayFile){
				if(strItem.equals("null")){
					return null;
				}
				param.parser(strItem);
			}
			return param;
		}
		// The array has 20 slots, but only slot 0 is filled; the other 19 are passed to build() as
		// null.
		RuPayServicesParam[] paramList=new RuPayServicesParam[20];
		paramList[0]=new RuPayServicesParam();
		paramList[0].setM_Active(false);
		paramList[0].setM_ServiceID("FFFF");
		param.setM_RuPayServicesParams(paramList);
		param.setM_ActiveCFLCheck(true);
		param.setM_ActiveCTLCheck(true);
		param.setM_ActiveCVMCheck(true);
		// Defaults are passed as plain ints: a CVM limit of 800, and a floor limit and contactless
		// floor limit of 1000 each.
		param.setM_ContactlessCVMLimit(800);
		param.setM_ContactlessFloorLimit(1000);
		param.setM_FloorLimit(1000);
		param.setM_RecoveryTimelimit(30);
		// Written to the file and to mRuPayFile.
		byte[] data = param.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), RUPAY_FILE_PATH_NAME);
		mRuPayFile.add(BCDHelper.bcdToString(data,0,data.length));
		return param;
	}

	
	@Override
	public int SaveMastrtParam(MastrtParameter param) {
		mMastrtFile.clear();
		// build() runs before the file is cleared, so a failing build leaves the stored record
		// untouched. The cache is cleared first either way.
		byte[] dmtm = param.build();		
		RWIniFile.clearInfoForFile(MASTRT_FILE_PATH_NAME);//清理文件数据
		// After any Save the file holds exactly one line, and the cache list holds that same
		// string.
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(dmtm,0,dmtm.length), MASTRT_FILE_PATH_NAME);
		mMastrtFile.add(BCDHelper.bcdToString(dmtm,0,dmtm.length));
		return 0;
	}
	
	@Override
	public MastrtParameter getMastrtParameter() {
		MastrtParameter param = new MastrtParameter();
		if(mMastrtFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			for(String strItem:mMastrtFile){
				if(strItem.equals("null")){
					return null;
				}
				param.parser(strItem);
			}
			return param;
		}
		// No fields are set here, so the file receives whatever a freshly constructed
		// MastrtParameter builds to.
		byte[] data = param.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), MASTRT_FILE_PATH_NAME);
		mMastrtFile.add(BCDHelper.bcdToString(data,0,data.length));
		return param;
	}

	@Override
	public int SaveDiscoverParam(DiscoverParameter param) {
		mDiscoverFile.clear();
		byte[] dmtm = param.build();		
		RWIniFile.clearInfoForFile(DISCOVER_FILE_PATH_NAME);//清理文件数据
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(dmtm,0,dmtm.length), DISCOVER_FILE_PATH_NAME);
		mDiscoverFile.add(BCDHelper.bcdToString(dmtm,0,dmtm.length));
		return 0;
	}
	
	@Override
	public DiscoverParameter getDiscoverParameter() {
		DiscoverParameter param = new DiscoverParameter();
		if(mDiscoverFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			for(String strItem:mDiscoverFile){
				if(strItem.equals("null")){
					return null;
				}
				param.parser(strItem);
			}
			return param;
		}
		// The same risk values are used by the Qvsdc, Quics and Amex defaults: CVM limit 3000,
		// floor limits 1200 and transaction limit 4000. All checks are enabled.
		QvsdcRiskParam riskParamDefault = new QvsdcRiskParam();
		riskParamDefault.setM_ActiveCFLCheck(true);
		riskParamDefault.setM_ActiveCTLCheck(true);
		riskParamDefault.setM_ActiveCVMCheck(true);
		riskParamDefault.setM_ActiveStatusCheck(true);
		riskParamDefault.setM_ActiveZeroAmtCheck(true);
		riskParamDefault.setM_ContactlessCVMLimit(3000);
		riskParamDefault.setM_ContactlessFloorLimit(1200);
		riskParamDefault.setM_ContactlessFloorLimitExist(true);
		riskParamDefault.setM_ContactlessTransLimit(4000);
		riskParamDefault.setM_ZeroAmtPath(true);
		riskParamDefault.setM_FloorLimit(1200);		
		param.setM_RiskParam_Default(riskParamDefault);
		byte[] data = param.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), DISCOVER_FILE_PATH_NAME);
		mDiscoverFile.add(BCDHelper.bcdToString(data,0,data.length));
		return param;
	}
	@Override
	public int SaveQvsdcParam(QvsdcParameter param){
		mQvsdcFile.clear();
		byte[] dmtm = param.build();		
		RWIniFile.clearInfoForFile(QVSDC_FILE_PATH_NAME);//清理文件数据
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(dmtm,0,dmtm.length), QVSDC_FILE_PATH_NAME);
		mQvsdcFile.add(BCDHelper.bcdToString(dmtm,0,dmtm.length));
		return 0;
	}
	@Override
	public QvsdcParameter getQvsdcParameter(){
		QvsdcParameter param = new QvsdcParameter();
		if(mQvsdcFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			for(String strItem:mQvsdcFile){
				if(strItem.equals("null")){
					return null;
				}
				param.parser(strItem);
			}
			return param;
		}
		// Cash, cashback, default and purchase get identical values. Change all four together to
		// keep them equal.
		QvsdcRiskParam riskParamCash = new QvsdcRiskParam();
		QvsdcRiskParam riskParamCashback = new QvsdcRiskParam();
		QvsdcRiskParam riskParamDefault = new QvsdcRiskParam();
		QvsdcRiskParam riskParamPurchase = new QvsdcRiskParam();
		riskParamCash.setM_ActiveCFLCheck(true);
		riskParamCash.setM_ActiveCTLCheck(true);
		riskParamCash.setM_ActiveCVMCheck(true);
		riskParamCash.setM_ActiveStatusCheck(true);
		riskParamCash.setM_ActiveZeroAmtCheck(true);
		riskParamCash.setM_ContactlessCVMLimit(3000);
		riskParamCash.setM_ContactlessFloorLimit(1200);
		riskParamCash.setM_ContactlessFloorLimitExist(true);
		riskParamCash.setM_ContactlessTransLimit(4000);
		riskParamCash.setM_ZeroAmtPath(true);
		riskParamCash.setM_FloorLimit(1200);
		
		riskParamCashback.setM_ActiveCFLCheck(true);
		riskParamCashback.setM_ActiveCTLCheck(true);
		riskParamCashback.setM_ActiveCVMCheck(true);
		riskParamCashback.setM_ActiveStatusCheck(true);
		riskParamCashback.setM_ActiveZeroAmtCheck(true);
		riskParamCashback.setM_ContactlessCVMLimit(3000);
		riskParamCashback.setM_ContactlessFloorLimit(1200);
		riskParamCashback.setM_ContactlessFloorLimitExist(true);
		riskParamCashback.setM_ContactlessTransLimit(4000);
		riskParamCashback.setM_ZeroAmtPath(true);
		riskParamCashback.setM_FloorLimit(1200);
		
		riskParamDefault.setM_ActiveCFLCheck(true);
		riskParamDefault.setM_ActiveCTLCheck(true);
		riskParamDefault.setM_ActiveCVMCheck(true);
		riskParamDefault.setM_ActiveStatusCheck(true);
		riskParamDefault.setM_ActiveZeroAmtCheck(true);
		riskParamDefault.setM_ContactlessCVMLimit(3000);
		riskParamDefault.setM_ContactlessFloorLimit(1200);
		riskParamDefault.setM_ContactlessFloorLimitExist(true);
		riskParamDefault.setM_ContactlessTransLimit(4000);
		riskParamDefault.setM_ZeroAmtPath(true);
		riskParamDefault.setM_FloorLimit(1200);
		
		riskParamPurchase.setM_ActiveCFLCheck(true);
		riskParamPurchase.setM_ActiveCTLCheck(true);
		riskParamPurchase.setM_ActiveCVMCheck(true);
		riskParamPurchase.setM_ActiveStatusCheck(true);
		riskParamPurchase.setM_ActiveZeroAmtCheck(true);
		riskParamPurchase.setM_ContactlessCVMLimit(3000);
		riskParamPurchase.setM_ContactlessFloorLimit(1200);
		riskParamPurchase.setM_ContactlessFloorLimitExist(true);
		riskParamPurchase.setM_ContactlessTransLimit(4000);
		riskParamPurchase.setM_ZeroAmtPath(true);
		riskParamPurchase.setM_FloorLimit(1200);		
		param.setM_RiskParam_Cash(riskParamCash);
		param.setM_RiskParam_Cashback(riskParamCashback);
		param.setM_RiskParam_Default(riskParamDefault);
		param.setM_RiskParam_Purchase(riskParamPurchase);
		// Sixteen DRL entries, all inactive. Counting i from 1 to length and writing to i-1 fills
		// indices 0 through 15.
		QvsdcDrlParam drlParam[] = new QvsdcDrlParam[16];
		for(int i=1;i<=drlParam.length;i++){			
			drlParam[i-1] = new QvsdcDrlParam();
			drlParam[i-1].setM_Active(false);
			drlParam[i-1].setM_ContactlessCVMLimit(12000);
			drlParam[i-1].setM_ContactlessFloorLimit(10000);
			drlParam[i-1].setM_ContactlessTransLimit(20000);
		}
		param.setDrlParams(drlParam);
		byte[] data = param.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), QVSDC_FILE_PATH_NAME);
		mQvsdcFile.add(BCDHelper.bcdToString(data,0,data.length));
		return param;
	}
	@Override
	public int SaveQuicsParam(QuicsParameter param){
		mQuicsFile.clear();
		byte[] dmtm = param.build();		
		RWIniFile.clearInfoForFile(QUICS_FILE_PATH_NAME);//清理文件数据
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(dmtm,0,dmtm.length), QUICS_FILE_PATH_NAME);
		mQuicsFile.add(BCDHelper.bcdToString(dmtm,0,dmtm.length));
		return 0;
	}
	@Override
	public QuicsParameter getQuicsParameter(){
		QuicsParameter param = new QuicsParameter();
		if(mQuicsFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			for(String strItem:mQuicsFile){
				if(strItem.equals("null")){
					return null;
				}
				param.parser(strItem);
			}
			return param;
		}
		QvsdcRiskParam riskParamDefault = new QvsdcRiskParam();
		riskParamDefault.setM_ActiveCFLCheck(true);
		riskParamDefault.setM_ActiveCTLCheck(true);
		riskParamDefault.setM_ActiveCVMCheck(true);
		riskParamDefault.setM_ActiveStatusCheck(true);
		riskParamDefault.setM_ActiveZeroAmtCheck(true);
		riskParamDefault.setM_ContactlessCVMLimit(3000);
		riskParamDefault.setM_ContactlessFloorLimit(1200);
		riskParamDefault.setM_ContactlessFloorLimitExist(true);
		riskParamDefault.setM_ContactlessTransLimit(4000);
		riskParamDefault.setM_ZeroAmtPath(true);
		riskParamDefault.setM_FloorLimit(1200);		
		param.setM_RiskParam_Default(riskParamDefault);
		byte[] data = param.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), QUICS_FILE_PATH_NAME);
		mQuicsFile.add(BCDHelper.bcdToString(data,0,data.length));
		return param;
	}
	@Override
	public int SaveAmexParam(AmexParameter param){
		mAmexFile.clear();
		byte[] dmtm = param.build();
		RWIniFile.clearInfoForFile(AMEX_FILE_PATH_NAME);//清理文件数据
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(dmtm,0,dmtm.length), AMEX_FILE_PATH_NAME);
		mAmexFile.add(BCDHelper.bcdToString(dmtm,0,dmtm.length));
		return 0;
	}
	@Override
	public AmexParameter getAmexParameter(){
		AmexParameter param = new AmexParameter();
		// Empty cache: falls through to build and store the defaults.
		if(mAmexFile.size() == 0){
		}else {
			for(String strItem:mAmexFile){
				if(strItem.equals("null")){
					return null;
				}
				param.parser(strItem);
			}
			return param;
		}
		QvsdcRiskParam riskParamDefault = new QvsdcRiskParam();
		riskParamDefault.setM_ActiveCFLCheck(true);
		riskParamDefault.setM_ActiveCTLCheck(true);
		riskParamDefault.setM_ActiveCVMCheck(true);
		riskParamDefault.setM_ActiveStatusCheck(true);
		riskParamDefault.setM_ActiveZeroAmtCheck(true);
		riskParamDefault.setM_ContactlessCVMLimit(3000);
		riskParamDefault.setM_ContactlessFloorLimit(1200);
		riskParamDefault.setM_ContactlessFloorLimitExist(true);
		riskParamDefault.setM_ContactlessTransLimit(4000);
		riskParamDefault.setM_ZeroAmtPath(true);
		riskParamDefault.setM_FloorLimit(1200);		
		param.setM_RiskParam_Default(riskParamDefault);
		// Seventeen DRL entries, all active, unlike the sixteen inactive ones in the Qvsdc
		// default.
		QvsdcDrlParam drlParam[] = new QvsdcDrlParam[17];
		for(int i=1;i<=drlParam.length;i++){			
			drlParam[i-1] = new QvsdcDrlParam();
			drlParam[i-1].setM_Active(true);
			drlParam[i-1].setM_ContactlessCVMLimit(12000);
			drlParam[i-1].setM_ContactlessFloorLimit(10000);
			drlParam[i-1].setM_ContactlessTransLimit(20000);
		}
		// This setter is named setmDrlParams, not setDrlParams as on QvsdcParameter.
		param.setmDrlParams(drlParam);
		byte[] data = param.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), AMEX_FILE_PATH_NAME);
		mAmexFile.add(BCDHelper.bcdToString(data,0,data.length));
		return param;
	}
	@Override
	public AidListKernel getAidLoadParam() {
		AidListKernel aidListKernel = new AidListKernel();
		// Empty cache: a single default AID is built and stored.
		if(mAidFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			for(String strItem:mAidFile){
				// For list kernels a "null" line returns the list as parsed so far instead of
				// null. Earlier lines stay in it.
				if(strItem.equals("null")){
					return aidListKernel;
				}
				aidListKernel.parser(strItem);
			}
			return aidListKernel;
		}
		// This AID and version pair is the same one DeleteAidLoadParam restores, so the two must
		// be changed together.
		AidKernel kernelTest = initAidParam(BCDHelper.StrToBCD("B0000003330101"),BCDHelper.StrToBCD("0030"),true);
		aidListKernel.add(kernelTest);
		
		// Stored to the file and to mAidFile.
		byte[] data = aidListKernel.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), AID_FILE_PATH_NAME);
		mAidFile.add(BCDHelper.bcdToString(data,0,data.length));
		return aidListKernel;
	}

	/**
	 * Resets stored AIDs to the single default entry, then clears the AIDs held by BwKernel. The
	 * return value is always 0.
	 */
	@Override
	public int DeleteAidLoadParam() {
		AidListKernel aidListKernel = new AidListKernel();		
		AidKernel kernelTest = initAidParam(BCDHelper.StrToBCD("B0000003330101"),BCDHelper.StrToBCD("0030"),true);
		aidListKernel.add(kernelTest);
		// Saving comes before clearing the kernel, so the file already holds the default when the
		// kernel list is emptied.
		SaveAidLoadParam(aidListKernel);
		BwKernel.ClearAidFun();
		return 0;
	}
	
	@Override
	public int SaveAidLoadParam(AidListKernel listKernel) {
		mAidFile.clear();
		RWIniFile.clearInfoForFile(AID_FILE_PATH_NAME);//清理文件数据
		byte[] data = listKernel.build();		
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), AID_FILE_PATH_NAME);
		mAidFile.add(BCDHelper.bcdToString(data,0,data.length));
		return 0;
	}
	
	@Override
	public CapkListKernel getCapkLoadParam() {
		CapkListKernel capkListKernel = new CapkListKernel();
		// Empty cache: the default key list below is built and stored in one line.
		if(mCapkFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			for(String strItem:mCapkFile){
				if(strItem.equals("null")){
					return capkListKernel;
				}
				capkListKernel.parser(strItem);
			}
			return capkListKernel;
		}
		// Entries are added in this order, and build() receives them in that order. The first
		// entry is also the one DeleteCapkLoadParam keeps.
		CapkKernel capkKernel = new CapkKernel("A000000333","80",
				"CCDBA686E2EFB84CE2EA01209EEB53BEF21AB6D353274FF8391D7035D76E2156CAEDD07510E07DAFCACABB7CCB0950BA2F0A3CEC313C52EE6CD09EF00401A3D6CC5F68CA5FCD0AC6132141FAFD1CFA36A2692D02DDC27EDA4CD5BEA6FF21913B513CE78BF33E6877AA5B605BC69A534F3777CBED6376BA649C72516A7E16AF85",
				"010001",
				"A5E44BB0E1FA4F96A11709186670D0835057D35E");
		capkListKernel.add(capkKernel);

		capkKernel = new CapkKernel("A000000333","61",
				"834D2A387C5A5F176EF3E66CAAF83F194B15AAD2470C78C77D6EB38EDAE3A2F9BA1623F6A58C892CC925632DFF48CE954B21A53E1F1E4366BE403C279B90027CBC72605DB6C79049B8992CB4912EFA270BECAB3A7CEFE05BFA46E4C7BBCF7C7A173BD988D989B32CB79FAC8E35FBE1860E7EA9F238A92A3593552D03D1E38601",
				"03",
				"5CBB74A5926138A5E2CA0CDA5C45643581953FFF");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000333","62",
				"B5CDD1E5368819FC3EA65B80C68117BBC29F9096EBD217269B583B0745E0C16433D54B8EF387B1E6CDDAED4923C39E370E5CADFE041773023A6BC0A033B0031B0048F18AC159773CB6695EE99F551F414883FB05E52640E893F4816082241D7BFA3640960003AD7517895C50E184AA956367B7BFFC6D8616A7B57E2D447AB3E1",
				"010001",
				"AE65CF80C86DF61D0694E6B51575566F0348FE12");
		capkListKernel.add(capkKernel);	
		
		capkKernel = new CapkKernel("A000000333","64",
				"91123ECF0230E3CB245C88DDFA3EE57BC58ED00B367B3875FCB79548872680F601E8C839AC0721BAB3B89ED21607281C8919BF726266EAB848502AD874B5107A4E654EF6D37773343F461435C86E4A8F866FB18C7CBA497B426290C38D196E2AFF33C0906F9296F297E156DC602A5E653CA1168F1109261114BF7BE8127A3E8007191830134299395CE2B322228667B76E072EB7FD5D0FB3A83E8AD1D7F6FD81",
				"03",
				"FF9CA54E62BDF1A3A127AD8B02FD7964A58F02BA");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000333","C0",
				"C7CDB6F2A3FE80A8834CDDDD326E1082AA2288F47C464D57B34718193431711A44119148055044CFE3313708BED0C98E1C589B0F53CF6D7E829FCD906D21A90FD4CB6BAF13110C4685107C27E00981DB29DC0AC186E6D701577F23865626244E1F9B2CD1DDFCB9E899B41F5084D8CCC178A7C3F4546CF93187106FAB055A7AC67DF62E778CB88823BA58CF7546C2B09F",
				"010001",
				"8B094D260BDF8BFC8B9A88B0C177A43FE2FAE765");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000025","01",
				"A20DAAD5D5F62E40852521DC9D5AB9F87C610888A32367601E27311D6D3DFB5BB6142DB4004651A09C8B3ED229A97200B383689AFB2E55A3F0C16D033A60A1438C7C5D08E4967D2953301D32DFE07999039FFE12202491CEEFCC4D014AF2A385B3EAE2ADA0134A7642B513A7330879F46035E20F27578D233ECF35E6CE9B17D9",
				"03",
				"4C3681CD1D207B2BDC6E4DD5E33657F356496994");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000025","02",
				"94EA62F6D58320E354C022ADDCF0559D8CF206CD92E869564905CE21D720F971B7AEA374830EBE1757115A85E088D41C6B77CF5EC821F30B1D890417BF2FA31E5908DED5FA677F8C7B184AD09028FDDE96B6A6109850AA800175EABCDBBB684A96C2EB6379DFEA08D32FE2331FE103233AD58DCDB1E6E077CB9F24EAEC5C25AF",
				"010001",
				"AECCAD45A2E189E30CB3CAE8FFEEB3432C23D5AC");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000025","03",
				"9C6BE5ADB10B4BE3DCE2099B4B210672B89656EBA091204F613ECC623BEDC9C6D77B660E8BAEEA7F7CE30F1B153879A4E36459343D1FE47ACDBD41FCD710030C2BA1D9461597982C6E1BDD08554B726F5EFF7913CE59E79E357295C321E26D0B8BE270A9442345C753E2AA2ACFC9D30850602FE6CAC00C6DDF6B8D9D9B4879B2826B042A07F0E5AE526A3D3C4D22C72B9EAA52EED8893866F866387AC05A1399",
				"03",
				"5479CA9E9A89EB4815F348C487553C1F45AB7AC1");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000025","04",
				"A99A6D3E071889ED9E3A0C391C69B0B804FC160B2B4BDD570C92DD5A0F45F53E8621F7C96C40224266735E1EE1B3C06238AE35046320FD8E81F8CEB3F8B4C97B940930A3AC5E790086DAD41A6A4F5117BA1CE2438A51AC053EB002AED866D2C458FD73359021A12029A0C043045C11664FE0219EC63C10BF2155BB2784609A106421D45163799738C1C30909BB6C6FE52BBB76397B9740CE064A613FF8411185F08842A423EAD20EDFFBFF1CD6C3FE0C9821479199C26D8572CC8AFFF087A9C3",
				"03",
				"A8E8D35474958BB57CD9E0DCEEFF381F0B7E0AB3");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000025","05",
				"A25A6BD783A5EF6B8FB6F83055C260F5F99EA16678F3B9053E0F6498E82C3F5D1E8C38F13588017E2B12B3D8FF6F50167F46442910729E9E4D1B3739E5067C0AC7A1F4487E35F675BC16E233315165CB142BFDB25E301A632A54A3371EBAB6572DEEBAF370F337F057EE73B4AE46D1A8BC4DA853EC3CC12C8CBC2DA18322D68530C70B22BDAC351DD36068AE321E11ABF264F4D3569BB71214545005558DE26083C735DB776368172FE8C2F5C85E8B5B890CC682911D2DE71FA626B8817FCCC08922B703869F3BAEAC1459D77CD85376BC36182F4238314D6C4212FBDD7F23D3",
				"03",
				"B43A837DD523785CEA963195CA8A58D1FD70D32D");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000025","06",
				"A191CB87473F29349B5D60A88B3EAEE0973AA6F1A082F358D849FDDFF9C091F899EDA9792CAF09EF28F5D22404B88A2293EEBBC1949C43BEA4D60CFD879A1539544E09E0F09F60F065B2BF2A13ECC705F3D468B9D33AE77AD9D3F19CA40F23DCF5EB7C04DC8F69EBA565B1EBCB4686CD274785530FF6F6E9EE43AA43FDB02CE00DAEC15C7B8FD6A9B394BABA419D3F6DC85E16569BE8E76989688EFEA2DF22FF7D35C043338DEAA982A02B866DE5328519EBBCD6F03CDD686673847F84DB651AB86C28CF1462562C577B853564A290C8556D818531268D25CC98A4CC6A0BDFFFDA2DCCA3A94C998559E307FDDF915006D9A987B07DDAEB3B",
				"03",
				"5EDE89510DED5FCC1824A08438327066B519FCF3");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000025","07",
				"A20DAAD5D5F62E40852521DC9D5AB9F87C610888A32367601E27311D6D3DFB5BB6142DB4004651A09C8B3ED229A97200B383689AFB2E55A3F0C16D033A60A1438C7C5D08E4967D2953301D32DFE07999039FFE12202491CEEFCC4D014AF2A385B3EAE2ADA0134A7642B513A7330879F46035E20F27578D233ECF35E6CE9B",
				"03",
				"5DC21CFD0B4348E8F374ECD71406580DA62A4068");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000025","09",
				"A3834CB1D190545D22F0EBE2FFF75E5BE5755A169A7FE42D0A2EC166965A27B04378CEA5A3839A4327B5E68F23DD98E9497BC8DBADC04E7F86E8FF1C2313D70947BEB7AB7C9FC44FD6AF43272F29B90D658C0F77273A20E70CD857E7684596D5694CA7BA50DBAAF40CB4BB39FE0EA0C9441399D72A351F38801074866F37D48A4F156F9CAD6F10DD644649A20DBF5923743F578F146AF8C4BA2FBBD41FAA0486A559E07DF5D3A4BF85F55459986FC345",
				"03",
				"79896BD7B076C4F94AFF0B063A73861A593413F5");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000003","50",
				"D11197590057B84196C2F4D11A8F3C05408F422A35D702F90106EA5B019BB28AE607AA9CDEBCD0D81A38D48C7EBB0062D287369EC0C42124246AC30D80CD602AB7238D51084DED4698162C59D25EAC1E66255B4DB2352526EF0982C3B8AD3D1CCE85B01DB5788E75E09F44BE7361366DEF9D1E1317B05E5D0FF5290F88A0DB47",
				"010001",
				"B769775668CACB5D22A647D1D993141EDAB7237B");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000003","51",
				"DB5FA29D1FDA8C1634B04DCCFF148ABEE63C772035C79851D3512107586E02A917F7C7E885E7C4A7D529710A145334CE67DC412CB1597B77AA2543B98D19CF2CB80C522BDBEA0F1B113FA2C86216C8C610A2D58F29CF3355CEB1BD3EF410D1EDD1F7AE0F16897979DE28C6EF293E0A19282BD1D793F1331523FC71A228800468C01A3653D14C6B4851A5C029478E757F",
				"03",
				"B9D248075A3F23B522FE45573E04374DC4995D71");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000003","52",
				"AFF740F8DBE763F333A1013A43722055C8E22F41779E219B0E1C409D60AFD45C8789C57EECD71EA4A269A675916CC1C5E1A05A35BD745A79F94555CE29612AC9338769665B87C3CA8E1AC4957F9F61FA7BFFE4E17631E937837CABF43DD6183D6360A228A3EBC73A1D1CDC72BF09953C81203AB7E492148E4CB774CDDFAAC3544D0DD4F8C8A0E9C70B877EA79F2C22E4CE52C69F3EF376F61B0F43A540FE96C63F586310C3B6E39C78C4D647CADB5933",
				"03",
				"42D96E6E1217E5B59CC2079CE50C3D9F55B6FC1D");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000003","53",
				"BCD83721BE52CCCC4B6457321F22A7DC769F54EB8025913BE804D9EABBFA19B3D7C5D3CA658D768CAF57067EEC83C7E6E9F81D0586703ED9DDDADD20675D63424980B10EB364E81EB37DB40ED100344C928886FF4CCC37203EE6106D5B59D1AC102E2CD2D7AC17F4D96C398E5FD993ECB4FFDF79B17547FF9FA2AA8EEFD6CBDA124CBB17A0F8528146387135E226B005A474B9062FF264D2FF8EFA36814AA2950065B1B04C0A1AE9B2F69D4A4AA979D6CE95FEE9485ED0A03AEE9BD953E81CFD1EF6E814DFD3C2CE37AEFA38C1F9877371E91D6A5EB59FDEDF75D3325FA3CA66CDFBA0E57146CC789818FF06BE5FCC50ABD362AE4B80996D",
				"03",
				"AC213A2E0D2C0CA35AD0201323536D58097E4E57");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000003","54",
				"C6DDC0B7645F7F16286AB7E4116655F56DD0C944766040DC68664DD973BD3BFD4C525BCBB95272B6B3AD9BA8860303AD08D9E8CC344A4070F4CFB9EEAF29C8A3460850C264CDA39BBE3A7E7D08A69C31B5C8DD9F94DDBC9265758C0E7399ADCF4362CAEE458D414C52B498274881B196DACCA7273F687F2A65FAEB809D4B2AC1D3D1EFB4F6490322318BD296D153B307A3283AB4E5BE6EBD910359A8565EB9C4360D24BAACA3DBFE393F3D6C830D603C6FC1E83409DFCD80D3A33BA243813BBB4CEAF9CBAB6B74B00116F72AB278A88A011D70071E06CAB140646438D986D48281624B85B3B2EBB9A6AB3BF2178FCC3011E7CAF24897AE7D",
				"010001",
				"06960618791A86D387301EDD4A3BAF2D34FEF1B4");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000003","57",
				"942B7F2BA5EA307312B63DF77C5243618ACC2002BD7ECB74D821FE7BDC78BF28F49F74190AD9B23B9713B140FFEC1FB429D93F56BDC7ADE4AC075D75532C1E590B21874C7952F29B8C0F0C1CE3AEEDC8DA25343123E71DCF86C6998E15F756E3",
				"010001",
				"251A5F5DE61CF28B5C6E2B5807C0644A01D46FF5");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000003","58",
				"99552C4A1ECD68A0260157FC4151B5992837445D3FC57365CA5692C87BE358CDCDF2C92FB6837522842A48EB11CDFFE2FD91770C7221E4AF6207C2DE4004C7DEE1B6276DC62D52A87D2CD01FBF2DC4065DB52824D2A2167A06D19E6A0F781071CDB2DD314CB94441D8DC0E936317B77BF06F5177F6C5ABA3A3BC6AA30209C97260B7A1AD3A192C9B8CD1D153570AFCC87C3CD681D13E997FE33B3963A0A1C79772ACF991033E1B8397AD0341500E48A24770BC4CBE19D2CCF419504FDBF0389BC2F2FDCD4D44E61F",
				"010001",
				"753ED0AA23E4CD5ABD69EAE7904B684A34A57C22");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000003","96",
				"B74586D19A207BE6627C5B0AAFBC44A2ECF5A2942D3A26CE19C4FFAEEE920521868922E893E7838225A3947A2614796FB2C0628CE8C11E3825A56D3B1BBAEF783A5C6A81F36F8625395126FA983C5216D3166D48ACDE8A431212FF763A7F79D9EDB7FED76B485DE45BEB829A3D4730848A366D3324C3027032FF8D16A1E44D8D",
				"03",
				"7616E9AC8BE014AF88CA11A8FB17967B7394030E");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000009999","E1",
				"99C5B70AA61B4F4C51B6F90B0E3BFB7A3EE0E7DB41BC466888B3EC8E9977C762407EF1D79E0AFB2823100A020C3E8020593DB50E90DBEAC18B78D13F96BB2F57EEDDC30F256592417CDF739CA6804A10A29D2806E774BFA751F22CF3B65B38F37F91B4DAF8AEC9B803F7610E06AC9E6B",
				"03",
				"F8707B9BEDF031E58A9F843631B90C90D80ED695");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000009999","E2",
				"BD232E348B118EB3F6446EF4DA6C3BAC9B2AE510C5AD107D38343255D21C4BDF4952A42E92C633B1CE4BFEC39AFB6DFE147ECBB91D681DAC15FB0E198E9A7E4636BDCA107BCDA3384FCB28B06AFEF90F099E7084511F3CC010D4343503E1E5A67264B4367DAA9A3949499272E9B5022F",
				"03",
				"C1056ADCE9E6F76EA77C89CB832F5A4817907A1A");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000009999","E3",
				"BC01E12223E1A41E88BFFA801093C5F8CEC5CD05DBBDBB787CE87249E8808327C2D218991F97A1131E8A25B0122ED11E709C533E8886A1259ADDFDCBB396604D24E505A2D0B5DD0384FB0002A7A1EB39BC8A11339C7A9433A948337761BE73BC497B8E58736DA4636538AD282D3CD3DB",
				"010001",
				"1B795CBB0830E2C5231704FA57424D1C4E50F3E4");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000009999","E4",
				"CBF2E40F0836C9A5E390A37BE3B809BDF5D740CB1DA38CFC05D5F8D6B7745B5E9A3FA6961E55FF20412108525E66B970F902F7FF4305DD832CD0763E3AA8B8173F84777100B1047BD1D744509312A0932ED25FED52A959430768CCD902FD8C8AD9123E6ADDB3F34B92E7924D729CB6473533AE2B2B55BF0E44964FDEA8440117",
				"03",
				"AC8DA3E12324D719C1D5C9E6E8580157196EFEB9");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000009999","E5",
				"D4FDAE94DEDBECC6D20D38B01E91826DC6954338379917B2BB8A6B36B5D3B0C5EDA60B337448BAFFEBCC3ABDBA869E8DADEC6C870110C42F5AAB90A18F4F867F72E3386FFC7E67E7FF94EBA079E531B3CF329517E81C5DD9B3DC65DB5F9043190BE0BE897E5FE48ADF5D3BFA0585E076E554F26EC69814797F15669F4A255C13",
				"03",
				"ADA2349AFD118D55AF782D37B64651AF1CA61EE5");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000009999","E6",
				"EBF9FAECC3E5C315709694664775D3FBDA5A504D89344DD920C55696E891D9AB622598A9D6AB8FBF35E4599CAB7EB22F956992F8AB2E6535DECB6B576FA0675F97C23DD4C374A66E6AF419C9D204D0B9F93C08D789D63805660FBB629DF1B488CFA1D7A13E9B729437EEAFE718EFA859348BA0D76812A99F31CD364F2A4FD42F",
				"010001",
				"8AA4F4648F0DC62AB6AED92554AD1A831BAFC9E4");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000004","00",
				"9C6BE5ADB10B4BE3DCE2099B4B210672B89656EBA091204F613ECC623BEDC9C6D77B660E8BAEEA7F7CE30F1B153879A4E36459343D1FE47ACDBD41FCD710030C2BA1D9461597982C6E1BDD08554B726F5EFF7913CE59E79E357295C321E26D0B8BE270A9442345C753E2AA2ACFC9D30850602FE6CAC00C6DDF6B8D9D9B4879B2826B042A07F0E5AE526A3D3C4D22C72B9EAA52EED8893866F866387AC05A1399",
				"03",
				"EC0A59D35D19F031E9E8CBEC56DB80E22B1DE130");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000004","05",
				"A1F5E1C9BD8650BD43AB6EE56B891EF7459C0A24FA84F9127D1A6C79D4930F6DB1852E2510F18B61CD354DB83A356BD190B88AB8DF04284D02A4204A7B6CB7C5551977A9B36379CA3DE1A08E69F301C95CC1C20506959275F41723DD5D2925290579E5A95B0DF6323FC8E9273D6F849198C4996209166D9BFC973C361CC826E1",
				"03",
				"53D04903B496F59544A84309AF169251F2896874");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000004","F1",
				"A0DCF4BDE19C3546B4B6F0414D174DDE294AABBB828C5A834D73AAE27C99B0B053A90278007239B6459FF0BBCD7B4B9C6C50AC02CE91368DA1BD21AAEADBC65347337D89B68F5C99A09D05BE02DD1F8C5BA20E2F13FB2A27C41D3F85CAD5CF6668E75851EC66EDBF98851FD4E42C44C1D59F5984703B27D5B9F21B8FA0D93279FBBF69E090642909C9EA27F898959541AA6757F5F624104F6E1D3A9532F2A6E51515AEAD1B43B3D7835088A2FAFA7BE7",
				"03",
				"D8E68DA167AB5A85D8C3D55ECB9B0517A1A5B4BB");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000004","F5",
				"A6E6FB72179506F860CCCA8C27F99CECD94C7D4F3191D303BBEE37481C7AA15F233BA755E9E4376345A9A67E7994BDC1C680BB3522D8C93EB0CCC91AD31AD450DA30D337662D19AC03E2B4EF5F6EC18282D491E19767D7B24542DFDEFF6F62185503532069BBB369E3BB9FB19AC6F1C30B97D249EEE764E0BAC97F25C873D973953E5153A42064BBFABFD06A4BB486860BF6637406C9FC36813A4A75F75C31CCA9F69F8DE59ADECEF6BDE7E07800FCBE035D3176AF8473E23E9AA3DFEE221196D1148302677C720CFE2544A03DB553E7F1B8427BA1CC72B0F29B12DFEF4C081D076D353E71880AADFF386352AF0AB7B28ED49E1E672D11F9",
				"010001",
				"C2239804C8098170BE52D6D5D4159E81CE8466BF");
		capkListKernel.add(capkKernel);
		
		capkKernel = new CapkKernel("A000000004","F6",
				"A25A6BD783A5EF6B8FB6F83055C260F5F99EA16678F3B9053E0F6498E82C3F5D1E8C38F13588017E2B12B3D8FF6F50167F46442910729E9E4D1B3739E5067C0AC7A1F4487E35F675BC16E233315165CB142BFDB25E301A632A54A3371EBAB6572DEEBAF370F337F057EE73B4AE46D1A8BC4DA853EC3CC12C8CBC2DA18322D68530C70B22BDAC351DD36068AE321E11ABF264F4D3569BB71214545005558DE26083C735DB776368172FE8C2F5C85E8B5B890CC682911D2DE71FA626B8817FCCC08922B703869F3BAEAC1459D77CD85376BC36182F4238314D6C4212FBDD7F23D3",
				"03",
				"502909ED545E3C8DBD00EA582D0617FEE9F6F684");
		capkListKernel.add(capkKernel);
		capkKernel = new CapkKernel("B012345678","00",
		"9C6BE5ADB10B4BE3DCE2099B4B210672B89656EBA091204F613ECC623BEDC9C6D77B660E8BAEEA7F7CE30F1B153879A4E36459343D1FE47ACDBD41FCD710030C2BA1D9461597982C6E1BDD08554B726F5EFF7913CE59E79E357295C321E26D0B8BE270A9442345C753E2AA2ACFC9D30850602FE6CAC00C6DDF6B8D9D9B4879B2826B042A07F0E5AE526A3D3C4D22C72B9EAA52EED8893866F866387AC05A1399",
		"03",
		"5D2970E64675727E60460765A8DB75342AE14783");
		capkListKernel.add(capkKernel);
		capkKernel = new CapkKernel("B012345678","02",
		"A99A6D3E071889ED9E3A0C391C69B0B804FC160B2B4BDD570C92DD5A0F45F53E8621F7C96C40224266735E1EE1B3C06238AE35046320FD8E81F8CEB3F8B4C97B940930A3AC5E790086DAD41A6A4F5117BA1CE2438A51AC053EB002AED866D2C458FD73359021A12029A0C043045C11664FE0219EC63C10BF2155BB2784609A106421D45163799738C1C30909BB6C6FE52BBB76397B9740CE064A613FF8411185F08842A423EAD20EDFFBFF1CD6C3FE0C9821479199C26D8572CC8AFFF087A9C3",
		"03",
		"294BE20239AB15245A63BEA46CC6C175A25562D1");
		capkListKernel.add(capkKernel);
		capkKernel = new CapkKernel("B012345678","05",
		"A1F5E1C9BD8650BD43AB6EE56B891EF7459C0A24FA84F9127D1A6C79D4930F6DB1852E2510F18B61CD354DB83A356BD190B88AB8DF04284D02A4204A7B6CB7C5551977A9B36379CA3DE1A08E69F301C95CC1C20506959275F41723DD5D2925290579E5A95B0DF6323FC8E9273D6F849198C4996209166D9BFC973C361CC826E1",
		"03",
		"B9A1D65CAFE06B054EDD7EA82597AB85F130E663");
		capkListKernel.add(capkKernel);
		
		// Written to the file and to mCapkFile.
		byte[] data = capkListKernel.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), CAPK_FILE_PATH_NAME);
		mCapkFile.add(BCDHelper.bcdToString(data,0,data.length));
		return capkListKernel;
	}

	/**
	 * Replaces the stored keys with only the first default entry, then clears the keys held by
	 * BwKernel.
	 */
	@Override
	public int DeleteCapkLoadParam() {
		CapkListKernel capkListKernel = new CapkListKernel();
		// Must match the first entry in getCapkLoadParam's defaults.
		CapkKernel capkKernel = new CapkKernel("A000000333","80",
				"CCDBA686E2EFB84CE2EA01209EEB53BEF21AB6D353274FF8391D7035D76E2156CAEDD07510E07DAFCACABB7CCB0950BA2F0A3CEC313C52EE6CD09EF00401A3D6CC5F68CA5FCD0AC6132141FAFD1CFA36A2692D02DDC27EDA4CD5BEA6FF21913B513CE78BF33E6877AA5B605BC69A534F3777CBED6376BA649C72516A7E16AF85",
				"010001",
				"A5E44BB0E1FA4F96A11709186670D0835057D35E");
		capkListKernel.add(capkKernel);
		SaveCapkLoadParam(capkListKernel);
		BwKernel.ClearCapkFun();
		return 0;
	}
	
	@Override
	public int SaveCapkLoadParam(CapkListKernel listKernel) {
		// Cache and file are both emptied before the new single line is written.
		mCapkFile.clear();
		RWIniFile.clearInfoForFile(CAPK_FILE_PATH_NAME);//清理文件数据
		byte[] data = listKernel.build();		
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), CAPK_FILE_PATH_NAME);
		mCapkFile.add(BCDHelper.bcdToString(data,0,data.length));
		return 0;
	}
	
	@Override
	public ExceptionFileListKernel getExceptionFileLoadParam() {
		ExceptionFileListKernel exceptionFileListKernel = new ExceptionFileListKernel();
		if(mExpFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			for(String strItem:mExpFile){
				if(strItem.equals("null")){
					return exceptionFileListKernel;
				}
				exceptionFileListKernel.parser(strItem);
			}
			return exceptionFileListKernel;
		}
				
		// This replaces the empty list created above with the default one.
		exceptionFileListKernel = initExceptionFile();
		byte[] data = exceptionFileListKernel.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), EXP_FILE_FILE_PATH_NAME);
		mExpFile.add(BCDHelper.bcdToString(data,0,data.length));
		return exceptionFileListKernel;
	}

	/**
	 * The file and mExpFile are both emptied.
	 */
	@Override
	public int DeleteExceptionFileParam() {
		mExpFile.clear();
		RWIniFile.clearInfoForFile(EXP_FILE_FILE_PATH_NAME);//清理文件数据
		return 0;
	}
	
	@Override
	public int SaveExceptionFileLoadParam(ExceptionFileListKernel listKernel) {
		mExpFile.clear();
		RWIniFile.clearInfoForFile(EXP_FILE_FILE_PATH_NAME);//清理文件数据
		byte[] data = listKernel.build();		
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), EXP_FILE_FILE_PATH_NAME);
		mExpFile.add(BCDHelper.bcdToString(data,0,data.length));
		return 0;
	}
	
	@Override
	public RevocationIPKListKernel getRevocationIPKLoadParam() {
		RevocationIPKListKernel revocationIPKListKernel = new RevocationIPKListKernel();
		if(mPkiRevoFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			for(String strItem:mPkiRevoFile){
				if(strItem.equals("null")){
					return revocationIPKListKernel;
				}
				revocationIPKListKernel.parser(strItem);
			}
			return revocationIPKListKernel;
		}
		
		// This replaces the empty list with the two default entries.
		revocationIPKListKernel = initRevocationIPK();

		byte[] data = revocationIPKListKernel.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), PKI_REVO_FILE_PATH_NAME);
		mPkiRevoFile.add(BCDHelper.bcdToString(data,0,data.length));
		return revocationIPKListKernel;
	}

	/**
	 * The file and mPkiRevoFile are both emptied.
	 */
	@Override
	public int DeleteRevocationIPKLoadParam() {
		mPkiRevoFile.clear();
		RWIniFile.clearInfoForFile(PKI_REVO_FILE_PATH_NAME);//清理文件数据
		return 0;
	}
	
	@Override
	public int SaveRevocationIPKLoadParam(RevocationIPKListKernel listKernel) {
		mPkiRevoFile.clear();
		RWIniFile.clearInfoForFile(PKI_REVO_FILE_PATH_NAME);//清理文件数据
		byte[] data = listKernel.build();		
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), PKI_REVO_FILE_PATH_NAME);
		mPkiRevoFile.add(BCDHelper.bcdToString(data,0,data.length));
		return 0;
	}

	@Override
	public int SaveConfigKernel(ConfigKernel kernel) {
		// Cleared before build(). If build() throws, the cache is empty but the file still holds
		// the old line.
		mConfigFile.clear();
		
		byte[] data = kernel.build();	
		RWIniFile.clearInfoForFile(CONFIG_FILE_PATH_NAME);//清理文件数据
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), CONFIG_FILE_PATH_NAME);
		mConfigFile.add(BCDHelper.bcdToString(data,0,data.length));
		return 0;
	}

	@Override
	public ConfigKernel getConfigKernel() {
		ConfigKernel configKernel = new ConfigKernel();
		// Empty cache: an untouched ConfigKernel is stored and returned.
		if(mConfigFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			for(String strItem:mConfigFile){
				if(strItem.equals("null")){
					return configKernel;
				}
				configKernel.parser(strItem);
			}
			return configKernel;
		}
				
		// No fields are set, so the stored line is a freshly constructed ConfigKernel's build().
		byte[] data = configKernel.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), CONFIG_FILE_PATH_NAME);
		mConfigFile.add(BCDHelper.bcdToString(data,0,data.length));
		return configKernel;
	}

	@Override
	public int SaveTerminalInfo(TerminalInfoKernel kernel) {
		mTerminalFile.clear();
		
		// build() runs before the file is cleared, so a failed build keeps the previous file
		// contents.
		byte[] data = kernel.build();	
		RWIniFile.clearInfoForFile(TERMINAL_INFO_FILE_PATH_NAME);//清理文件数据
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), TERMINAL_INFO_FILE_PATH_NAME);
		mTerminalFile.add(BCDHelper.bcdToString(data,0,data.length));
		return 0;
	}

	@Override
	public TerminalInfoKernel getTerminalInfo() {
		TerminalInfoKernel kernel = new TerminalInfoKernel();
		// Empty cache: the defaults below are used.
		if(mTerminalFile.size() == 0){//文件无数据时初始化默认参数
		}else {
			// Unlike the other getters, a "null" line is not treated specially here; it is handed
			// to parser() like any other line.
			for(String strItem:mTerminalFile){
				kernel.parser(strItem);
			}
			return kernel;
		}
		// Each field is stored as the bytes of its string in the platform default charset. "0840"
		// becomes four bytes, not two BCD bytes.
		kernel.setM_TerminalID("Terminal".getBytes());
		kernel.setM_TerminalCountryCode("0840".getBytes());
		kernel.setM_TerminalEntryMode("07".getBytes());
		
		
		kernel.setM_Merchant_ID("000000000000000".getBytes());
		kernel.setM_Merchant_Category_Code("4112".getBytes());
		kernel.setM_Merchant_Location("Railway Operator".getBytes());
		
		// The currency code and the reference currency code get the same value, and both exponents
		// are "02".
		kernel.setM_Trans_Currency_Code("0840".getBytes());
		kernel.setM_Trans_Currency_Exp("02".getBytes());
		
		kernel.setM_Trans_Ref_Currency_Code("0840".getBytes());
		kernel.setM_Trans_Ref_Currency_Exp("02".getBytes());
				
		// Appended to the file and to mTerminalFile.
		byte[] data = kernel.build();
		RWIniFile.AddItemToFile(BCDHelper.bcdToString(data,0,data.length), TERMINAL_INFO_FILE_PATH_NAME);
		mTerminalFile.add(BCDHelper.bcdToString(data,0,data.length));
		return kernel;
	}

}
