/*
 * Copies the POS SDK's EMV terminal settings, AID records and CA public keys into the kernel's
 * parameter objects, and applies CVM and risk options passed in Android Bundles. Every method
 * follows the same cycle: fetch an object from the LoadParam store, change it, and hand it back to
 * the matching Save method. PiccEmvParamHandle fills the terminal configuration, derives the
 * static online-PIN and signature flags from the capability bytes, and ends by applying the
 * forced-online choice through UpdateIsForkOnline. PiccAidList then merges each AID's contactless
 * limits into the scheme object chosen by the AID's RID, and the Mastrt CVM bytes it writes come
 * from those static flags, so it should run after PiccEmvParamHandle. The remaining methods let
 * callers override single options, add AIDs, CAPKs, RuPay services and DRL entries one at a time.
 */
package com.bw.jni;

import android.os.Bundle;

import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.bw.jni.entity.AidKernel;
import com.bw.jni.entity.AidListKernel;
import com.bw.jni.entity.AmexParameter;
import com.bw.jni.entity.CapkKernel;
import com.bw.jni.entity.CapkListKernel;
import com.bw.jni.entity.ConfigKernel;
import com.bw.jni.entity.DiscoverParameter;
import com.bw.jni.entity.MastrtParameter;
import com.bw.jni.entity.MirParameter;
import com.bw.jni.entity.PiccAid;
import com.bw.jni.entity.QuicsParameter;
import com.bw.jni.entity.QvsdcDrlParam;
import com.bw.jni.entity.QvsdcParameter;
import com.bw.jni.entity.QvsdcRiskParam;
import com.bw.jni.entity.RuPayPRMacqParam;
import com.bw.jni.entity.RuPayParameter;
import com.bw.jni.entity.RuPayServicesParam;
import com.bw.jni.entity.TerminalInfoKernel;
import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;
import com.bw.jni.util.tlv.HexUtil;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;

import java.util.Iterator;
import java.util.List;

/**
 * A single, lazily created instance; its instance fields are in-memory switches, while every
 * change meant to be kept is passed through mLoadParam.
 */
public class PiccParam {
	/**
	 * Source of all scheme, terminal, AID and CAPK parameter objects; each method fetches what it
	 * needs here, edits it and calls the matching Save method before returning.
	 */
	private ILoadParam mLoadParam = LoadParam.getInstance();
	/**
	 * Set by the first getInstance call and reused afterwards.
	 */
	private static PiccParam instance = null;

	/**
	 * Boolean Bundle keys read by the UpdateCvmCvp_* methods and UpdateParam_Discover.
	 */
	public static final String FLAG_ONLINE_PIN = "m_Support_Online_PIN";
	public static final String FLAG_SIGNATURE = "m_Support_Signature";
	public static final String FLAG_CDCVM = "m_Support_CDCVM";
	public static final String FLAG_RRP = "m_Support_RRP";

	public static final String FLAG_OFFLINE_ONLY = "m_Offline_Only";

	/**
	 * Discover risk-flag keys; UpdateParam_Discover writes each into the default risk set only
	 * when its key is present.
	 */
	public static final String FLAG_ACTIVE_STATUS_CHECK = "m_Active_Status_Check";
	public static final String FLAG_ACTIVE_ZERO_AMOUNT_CHECK = "m_Active_Zero_Amount_Check";
	public static final String FLAG_ZERO_AMOUNT_PATH = "m_Zero_Amount_Path";

	public static final String FLAG_ALTERNATIVE_INTERFACE = "m_Alternative_Interface";
	/**
	 * Read by UpdateParam_Discover but stored in ConfigKernel rather than in a scheme object.
	 */
	public static final String FLAG_SUPPORT_BYPASS_PIN = "m_Support_Bypass_PIN";

	/**
	 * Byte-valued keys read with Bundle.getByte by UpdateCvmCvp_All_Mastrt; each replaces one
	 * single-byte Mastrt capability field.
	 */
	public static final String CVMCAP_CVM_REQ = "m_CvmCapCvmReq";
	public static final String CVMCAP_NO_CVM_REQ ="m_CvmCapNoCvmReq";
	public static final String MS_CVMCAP_CVM_REQ = "m_MS_CvmCapCvmReq";
	public static final String MS_CVMCAP_NO_CVM_REQ = "m_MS_CvmCapNoCvmReq";
	public static final String CARD_DATA_INPUT_CAP = "m_CardDataInputCap";
	public static final String SECURITY_CAP = "m_SecurityCap";


	/**
	 * Keys for the RuPay methods: the miss key, service data, qualifier and PRMacq are hex strings
	 * packed into bytes with BCDHelper.StrToBCD, the service ID stays a String, and
	 * RUPAY_SERVICE_CTEATION holds a boolean.
	 */
	public static final String RUPAY_PRMISSKEY = "RUPAY_PRMISSKEY";
	public static final String RUPAY_SERVICE_DATA ="RUPAY_SERVICE_DATA";
	public static final String RUPAY_SERVICE_ID = "RUPAY_SERVICE_ID";
	public static final String RUPAY_SERVICE_QUALIFIER = "RUPAY_SERVICE_QUALIFIER";
	public static final String RUPAY_SERVICE_PRMACQ = "RUPAY_SERVICE_PRMACQ";
	public static final String RUPAY_SERVICE_CTEATION = "RUPAY_SERVICE_CTEATION";

	/**
	 * Boolean keys for UpdateParam_Mir; each is applied only when present.
	 */
	public static final String TPM_SUPPORT_CONTACTLESS = "TPM_SUPPORT_CONTACTLESS";
	public static final String TPM_OFFLINE_ONLY = "TPM_OFFLINE_ONLY";
	public static final String TPM_SUPPORT_ONLINE_PIN = "TPM_SUPPORT_ONLINE_PIN";
	public static final String TPM_SUPPORT_SIGNATURE = "TPM_SUPPORT_SIGNATURE";
	public static final String TPM_SUPPORT_CDCVM = "TPM_SUPPORT_CDCVM";
	public static final String TPM_DELAYED_AUTHORIZATION = "TPM_DELAYED_AUTHORIZATION";
	public static final String TPM_UBABLE_ONLINE = "TPM_UBABLE_ONLINE";

	/**
	 * MIR_ACTIVE_CTLCHECK is a boolean, while the two limit keys are read with getInt and must be
	 * stored as ints.
	 */
	public static final String MIR_ACTIVE_CTLCHECK = "MIR_ACTIVE_CTLCHECK";
	public static final String MIR_CONTACTLESSTRANSLIMIT_NOCDCVM = "MIR_CONTACTLESSTRANSLIMIT_NOCDCVM";
	public static final String MIR_CONTACTLESSTRANSLIMIT_CDCVM = "MIR_CONTACTLESSTRANSLIMIT_CDCVM";

	/**
	 * QCSDC_OFFLINE_ONLY is read by UpdateParam_Qvsdc and DISCOVER_STATUS_CHECK by
	 * UpdateParam_Discover.
	 */
	public static final String QCSDC_OFFLINE_ONLY = "qcsdc_Offline_Only";
	public static final String DISCOVER_STATUS_CHECK = "discover_status_check";
	public static final String DISCOVER_ACTIVE_STATUS_CHECK = "discover_ActiveStatusCheck";

	/**
	 * Key of a hex string holding the TLV list that AddDRL_VISA splits into DRL entries.
	 */
	public static final String VISA_DRL = "VISA_DRL";

	/**
	 * Five-byte RIDs in hex; PiccAidHandle compares them with the hex form of the first five AID
	 * bytes, so a new RID needs both a constant here and a case label, spelled in the letter case
	 * HexUtil.toHexString produces.
	 */
	private static final String VISA_AID_0 = "A000000003";
	private static final String VISA_AID_1 = "A000000099";
	private static final String VISA_AID_2 = "A000009999";
	private static final String VISA_AID_3 = "A000000399";
	private static final String MASTER_AID_0 = "A000000004";
	private static final String MASTER_AID_1 = "B012345678";
	private static final String QUICS_AID_0 = "A000000333";
	private static final String EXPRESS_AID_0 = "A000000025";
	private static final String DISCOVER_AID_0 = "A000000324";
	private static final String DISCOVER_AID_1 = "B000000324";
	private static final String DISCOVER_AID_2 = "A000000152";
	private static final String DISCOVER_AID_3 = "B000000123";
	private static final String DISCOVER_AID_4 = "B000000152";
	private static final String MIR_AID_0 = "A000000658";
	private static final String RUPAY_AID = "A000000524";


	private boolean m_Support_Contactless = true; // 是否支持非接触式交易
	private boolean m_Offline_Only = false; // 是否只支持离线交易
	private boolean m_Online_Only = false; // 是否只支持联机交易
    /**
     * Read only by UpdateIsForkOnline and its getter; changing it through setM_Force_Online
     * affects stored parameters only once UpdateIsForkOnline runs.
     */
    private boolean m_Force_Online = true; // 是否强制联机
	private boolean m_Support_Magstripe_Mode = true; // 是否支持磁条模式
	private boolean m_Support_Emv_Mode = true; // 是否支持EMV模式
	/**
	 * Static, unlike its neighbours: PiccEmvParamHandle overwrites this flag and the signature
	 * flag from the terminal capability bytes, and PiccAidHandle reads both to build the Mastrt
	 * CVM capability bytes.
	 */
	private static boolean m_Support_Online_PIN = true; // 是否支持联机密码验证
	private static boolean m_Support_Signature = true; // 是否支持签名验证
	private static boolean m_Support_CDCVM = true; // 是否支持设备验证持卡人

	private boolean m_Support_DRL = false; // 是否支持DRL功能
	private boolean m_Support_IssuerScriptUpdate = false; // 是否支持脚本更新功能
	private boolean m_Support_ExceptionFile = false; // 是否支持异常文件功能
	private boolean m_Support_AMEX_Online_ODA = false;
	private boolean m_Support_VISA_Online_ODA = false;
	private boolean m_Support_QUICS_Online_ODA = false;
	private boolean m_Support_QUICS_PBOC = false;
	private boolean m_Support_QUICS_SM = false;

	private boolean m_Support_RUPAY_ServiceCreation = false;



    /**
     * Returns the shared instance, creating it on the first call; mLoadParam is bound at that
     * moment and kept for the instance's life.
     */
    public static PiccParam getInstance() {
        if (instance == null) {
            instance = new PiccParam();
        }
        return instance;
    }


    private PiccParam() {
    }
	/**
	 * Merges the limits of every AID in list into the parameter object of the group whose RID the
	 * AID starts with, saving that object once per matching AID. All six scheme objects are
	 * fetched before the loop and reused, so a second AID of the same group sees the first one's
	 * changes. AIDs whose RID matches no case are skipped without error.
	 */
	private void PiccAidHandle(AidListKernel list) {
		AidKernel mAidKernel;
		AmexParameter mAmexParameter = mLoadParam.getAmexParameter();
		DiscoverParameter mDiscoverParameter = mLoadParam.getDiscoverParameter();
		MastrtParameter mMastrtParameter = mLoadParam.getMastrtParameter();
		QuicsParameter mQuicsParameter = mLoadParam.getQuicsParameter();
		QvsdcParameter mQvsdcParameter = mLoadParam.getQvsdcParameter();
		MirParameter mMirParameter = mLoadParam.getMirParameter();

		for(Iterator<AidKernel> i = list.all().iterator(); i.hasNext(); ) {
			mAidKernel = i.next();
			// 按AID前5字节(RID)区分卡组织
			switch (HexUtil.toHexString(mAidKernel.getM_pAID(),0,5)) {
				case VISA_AID_0:
				case VISA_AID_1:
				case VISA_AID_2:
				case VISA_AID_3:
					LogUtil.si(PiccParam.class,"VISA_AID \n" +
							"mAidKernel.getM_ContactlessCVMAmount():"+ mAidKernel.getM_ContactlessCVMAmount() + "\n" +
							"mAidKernel.getM_ContactlessFloorLimit():"+mAidKernel.getM_ContactlessFloorLimit()+"\n" +
							"mAidKernel.getM_ContactlessMaxTransAmount():"+mAidKernel.getM_ContactlessMaxTransAmount()+"\n");

					// Contactless limits only rise: each is replaced only when the AID's value is
					// larger. E.g. stored CVM limit 5000 with AID amount 3000 keeps 5000, while
					// 8000 replaces it, so after several VISA AIDs each limit is the largest seen.
					// The terminal floor limit is copied unconditionally, so the last AID's value
					// stays. These values go to the purchase risk set, not the default set that
					// UpdateIsForkOnline changes.
					QvsdcRiskParam mVisaRiskParam_Purchase = mQvsdcParameter.getM_RiskParam_Purchase();
					if(mVisaRiskParam_Purchase.getM_ContactlessCVMLimit() < mAidKernel.getM_ContactlessCVMAmount())
						mVisaRiskParam_Purchase.setM_ContactlessCVMLimit(mAidKernel.getM_ContactlessCVMAmount());
					if(mVisaRiskParam_Purchase.getM_ContactlessFloorLimit() < mAidKernel.getM_ContactlessFloorLimit())
						mVisaRiskParam_Purchase.setM_ContactlessFloorLimit(mAidKernel.getM_ContactlessFloorLimit());
					if(mVisaRiskParam_Purchase.getM_ContactlessTransLimit() < mAidKernel.getM_ContactlessMaxTransAmount())
						mVisaRiskParam_Purchase.setM_ContactlessTransLimit(mAidKernel.getM_ContactlessMaxTransAmount());
					mVisaRiskParam_Purchase.setM_FloorLimit(mAidKernel.getM_TerminalFloorLimit());
					mQvsdcParameter.setM_RiskParam_Purchase(mVisaRiskParam_Purchase);
					mLoadParam.SaveQvsdcParam(mQvsdcParameter);
					break;
				case MASTER_AID_0:
				case MASTER_AID_1:
					LogUtil.si(PiccParam.class,"MASTER_AID\n" +
							"mAidKernel.getM_ContactlessCVMAmount():"+ mAidKernel.getM_ContactlessCVMAmount() + "\n" +
							"mAidKernel.getM_ContactlessFloorLimit():"+mAidKernel.getM_ContactlessFloorLimit()+"\n" +
							"mAidKernel.getM_ContactlessMaxTransAmount():"+mAidKernel.getM_ContactlessMaxTransAmount()+"\n");
					// Unlike the other groups, the Mastrt limits are overwritten rather than
					// raised, and both transaction limits take the same AID maximum, so the last
					// MASTER AID in the list decides them.
					mMastrtParameter.setM_ContactlessFloorLimit(mAidKernel.getM_ContactlessFloorLimit());
					mMastrtParameter.setM_ContactlessCVMLimit(mAidKernel.getM_ContactlessCVMAmount());
					mMastrtParameter.setM_ContactlessTransLimitNoODCvm(mAidKernel.getM_ContactlessMaxTransAmount());
					mMastrtParameter.setM_ContactlessTransLimitOdCvm(mAidKernel.getM_ContactlessMaxTransAmount());

					// Fixed capability bytes; StrToBCD packs each pair of hex digits into one
					// byte, so "20" becomes the single byte 0x20.
					mMastrtParameter.setM_CardDataInputCap(BCDHelper.StrToBCD("20"));
					mMastrtParameter.setM_SecurityCap(BCDHelper.StrToBCD("08"));

					// Built from the static flags: online PIN adds 0x40 and signature 0x20, so
					// both on gives 0x60, PIN only gives 0x40 and neither gives 0x00.
					byte[] bCvmCapCvmReq = new byte[1];
					if(m_Support_Online_PIN)
						bCvmCapCvmReq[0] |= 0x40;
					if(m_Support_Signature)
						bCvmCapCvmReq[0] |= 0x20;
					mMastrtParameter.setM_CvmCapCvmReq(bCvmCapCvmReq);
					mMastrtParameter.setM_CvmCapNoCvmReq(BCDHelper.StrToBCD("08"));

					// The magstripe variant uses the next bits down: 0x20 for PIN and 0x10 for
					// signature, so both on gives 0x30.
					byte[] bMsCvmCapCvmReq = new byte[1];
					if(m_Support_Online_PIN)
						bMsCvmCapCvmReq[0] |= 0x20;
					if(m_Support_Signature)
						bMsCvmCapCvmReq[0] |= 0x10;
					mMastrtParameter.setM_MS_CvmCapCvmReq(bMsCvmCapCvmReq);
					mMastrtParameter.setM_MS_CvmCapNoCvmReq(BCDHelper.StrToBCD("00"));

					mLoadParam.SaveMastrtParam(mMastrtParameter);
					break;
				case QUICS_AID_0:
					// Same raise-only merge as the VISA group, here on the default risk set; the
					// EXPRESS and DISCOVER cases below repeat it for their objects.
					QvsdcRiskParam mQuicsRiskParam_Default = mQuicsParameter.getM_RiskParam_Default();
					if(mQuicsRiskParam_Default.getM_ContactlessCVMLimit() < mAidKernel.getM_ContactlessCVMAmount())
						mQuicsRiskParam_Default.setM_ContactlessCVMLimit(mAidKernel.getM_ContactlessCVMAmount());
					if(mQuicsRiskParam_Default.getM_ContactlessFloorLimit() < mAidKernel.getM_ContactlessFloorLimit())
						mQuicsRiskParam_Default.setM_ContactlessFloorLimit(mAidKernel.getM_ContactlessFloorLimit());
					if(mQuicsRiskParam_Default.getM_ContactlessTransLimit() < mAidKernel.getM_ContactlessMaxTransAmount())
						mQuicsRiskParam_Default.setM_ContactlessTransLimit(mAidKernel.getM_ContactlessMaxTransAmount());
					mQuicsRiskParam_Default.setM_FloorLimit(mAidKernel.getM_TerminalFloorLimit());
					mQuicsParameter.setM_RiskParam_Default(mQuicsRiskParam_Default);
					mLoadParam.SaveQuicsParam(mQuicsParameter);
					break;
				case EXPRESS_AID_0:
					QvsdcRiskParam mAmexRiskParam_Default = mAmexParameter.getM_RiskParam_Default();
					if(mAmexRiskParam_Default.getM_ContactlessCVMLimit() < mAidKernel.getM_ContactlessCVMAmount())
						mAmexRiskParam_Default.setM_ContactlessCVMLimit(mAidKernel.getM_ContactlessCVMAmount());
					if(mAmexRiskParam_Default.getM_ContactlessFloorLimit() < mAidKernel.getM_ContactlessFloorLimit())
						mAmexRiskParam_Default.setM_ContactlessFloorLimit(mAidKernel.getM_ContactlessFloorLimit());
					if(mAmexRiskParam_Default.getM_ContactlessTransLimit() < mAidKernel.getM_ContactlessMaxTransAmount())
						mAmexRiskParam_Default.setM_ContactlessTransLimit(mAidKernel.getM_ContactlessMaxTransAmount());
					mAmexRiskParam_Default.setM_FloorLimit(mAidKernel.getM_TerminalFloorLimit());
					mAmexParameter.setM_RiskParam_Default(mAmexRiskParam_Default);
					mLoadParam.SaveAmexParam(mAmexParameter);
					break;
				case MIR_AID_0:
					// The Mir CVM transaction limit is copied only together with the no-CVM limit,
					// when the no-CVM value is the smaller one; if that limit is not raised, the
					// CVM limit keeps what it held.
					if(mMirParameter.getM_ContactlessCVMLimit() < mAidKernel.getM_ContactlessCVMAmount())
						mMirParameter.setM_ContactlessCVMLimit(mAidKernel.getM_ContactlessCVMAmount());
					if(mMirParameter.getM_ContactlessFloorLimit() < mAidKernel.getM_ContactlessFloorLimit())
						mMirParameter.setM_ContactlessFloorLimit(mAidKernel.getM_ContactlessFloorLimit());
					if(mMirParameter.getM_ContactlessTransLimit_NoCvm() < mAidKernel.getM_ContactlessMaxTransAmount()) {
						mMirParameter.setM_ContactlessTransLimit_NoCvm(mAidKernel.getM_ContactlessMaxTransAmount());
						mMirParameter.setM_ContactlessTransLimit_Cvm(mAidKernel.getM_ContactlessMaxTransAmount());
					}
					mMirParameter.setM_FloorLimit(mAidKernel.getM_TerminalFloorLimit());
					// Setting both checks on here replaces the floor-limit check value
					// UpdateIsForkOnline wrote, so after PiccAidList the Mir floor-limit check is
					// on even when online is forced.
					mMirParameter.setM_ActiveCFLCheck(true);
					mMirParameter.setM_ActiveCVMCheck(true);
					mLoadParam.SaveMirParam(mMirParameter);
					break;
				case DISCOVER_AID_0:
				case DISCOVER_AID_1:
				case DISCOVER_AID_2:
				case DISCOVER_AID_3:
				case DISCOVER_AID_4:
					// All five DISCOVER RIDs share the one default risk set.
					QvsdcRiskParam mDiscoverRiskParam_Purchase = mDiscoverParameter.getM_RiskParam_Default();
					if(mDiscoverRiskParam_Purchase.getM_ContactlessCVMLimit() < mAidKernel.getM_ContactlessCVMAmount())
						mDiscoverRiskParam_Purchase.setM_ContactlessCVMLimit(mAidKernel.getM_ContactlessCVMAmount());
					if(mDiscoverRiskParam_Purchase.getM_ContactlessFloorLimit() < mAidKernel.getM_ContactlessFloorLimit())
						mDiscoverRiskParam_Purchase.setM_ContactlessFloorLimit(mAidKernel.getM_ContactlessFloorLimit());
					if(mDiscoverRiskParam_Purchase.getM_ContactlessTransLimit() < mAidKernel.getM_ContactlessMaxTransAmount())
						mDiscoverRiskParam_Purchase.setM_ContactlessTransLimit(mAidKernel.getM_ContactlessMaxTransAmount());
					mDiscoverRiskParam_Purchase.setM_FloorLimit(mAidKernel.getM_TerminalFloorLimit());
					mDiscoverParameter.setM_RiskParam_Default(mDiscoverRiskParam_Purchase);
					mLoadParam.SaveDiscoverParam(mDiscoverParameter);
					break;
			}
		}
	}

	/**
	 * Copies the SDK terminal parameters into ConfigKernel and TerminalInfoKernel, saves both,
	 * then derives the static PIN and signature flags and reapplies the forced-online setting.
	 * Since those flags feed PiccAidHandle, run this before PiccAidList when the Mastrt CVM bytes
	 * must match the terminal capabilities.
	 */
	public void PiccEmvParamHandle(PosEmvParam gPosEmvParam) {
		ConfigKernel mConfigKernel = mLoadParam.getConfigKernel();
		// Each raw value is turned into hex text and packed back with StrToBCD, so the stored
		// bytes equal the source; e.g. TerminalType 0x22 becomes "22" and then 0x22.
		mConfigKernel.setM_TerminalType(BCDHelper.StrToBCD(HexUtil.toHexString(new byte[]{gPosEmvParam.TerminalType})));
		mConfigKernel.setM_TerminalCapabilities(BCDHelper.StrToBCD(HexUtil.toHexString(gPosEmvParam.Capability)));
		mConfigKernel.setM_AddtionalTerminalCapabilities(BCDHelper.StrToBCD(HexUtil.toHexString(gPosEmvParam.ExCapability)));

		TerminalInfoKernel mTerminalInfoKernel = mLoadParam.getTerminalInfo();

		mTerminalInfoKernel.setM_TerminalID(gPosEmvParam.TermId);//终端标识符
		// Unlike the config fields, these terminal-info codes are stored as the ASCII text of
		// their hex digits: country code bytes 0x08 0x40 become "0840" and then the four
		// characters '0','8','4','0'.
		mTerminalInfoKernel.setM_TerminalCountryCode(HexUtil.toHexString(gPosEmvParam.CountryCode).getBytes());//国家代码
		mTerminalInfoKernel.setM_TerminalEntryMode("07".getBytes());//终端输入模式
		mTerminalInfoKernel.setM_Merchant_ID(gPosEmvParam.MerchId);//商户ID
		mTerminalInfoKernel.setM_Merchant_Category_Code(HexUtil.toHexString(gPosEmvParam.MerchCateCode).getBytes());  //商户类型
		// The merchant name is cut at its first zero byte; a zero in the first byte stores an
		// empty value, and a name with no zero byte leaves the stored merchant location unchanged.
		byte[] tmp = gPosEmvParam.MerchName; //商户名
		for(int ii = 0; ii<tmp.length; ii++)
		{
			if(tmp[ii]==0)
			{
				mTerminalInfoKernel.setM_Merchant_Location(new String(gPosEmvParam.MerchName, 0, ii).getBytes());
				break;
			}
		}
		mTerminalInfoKernel.setM_Trans_Currency_Code(HexUtil.toHexString(gPosEmvParam.TransCurrCode).getBytes());  //交易货币代码
		mTerminalInfoKernel.setM_Trans_Currency_Exp(HexUtil.toHexString(new byte[]{gPosEmvParam.TransCurrExp}).getBytes());//交易货币指数
		// The reference currency code comes from String concatenation of the field, not through
		// HexUtil as the other codes.
		mTerminalInfoKernel.setM_Trans_Ref_Currency_Code((gPosEmvParam.ReferCurrCon +"").getBytes());  //参考货币代码
		mTerminalInfoKernel.setM_Trans_Ref_Currency_Exp(HexUtil.toHexString(new byte[]{gPosEmvParam.ReferCurrExp}).getBytes());//参考货币指数

		mLoadParam.SaveConfigKernel(mConfigKernel);
		mLoadParam.SaveTerminalInfo(mTerminalInfoKernel);

		// Reads the capabilities back from the config just saved; index 1 must exist, and its 0x40
		// and 0x20 bits set the online-PIN and signature flags, e.g. 0x60 sets both and 0x40 only
		// the PIN flag.
		byte[] TerminalCapabilities = mConfigKernel.getM_TerminalCapabilities();
		if((TerminalCapabilities[1]&(0x40)) != 0) m_Support_Online_PIN = true;
		else m_Support_Online_PIN = false;
		if((TerminalCapabilities[1]&(0x20)) != 0) m_Support_Signature = true;
		else m_Support_Signature = false;

		// Pushes m_Force_Online into ConfigKernel and into each scheme's floor-limit checks.
		UpdateIsForkOnline();
	}

	/**
	 * Converts the SDK AID records into AidKernel entries and hands them only to PiccAidHandle;
	 * the list is never saved, so this updates scheme limits and Mastrt CVM bytes but not the
	 * stored AID list, which PiccAddAid maintains. Null records are skipped.
	 */
	public void PiccAidList(List<PosEmvAppList> aidPos) {

		AidListKernel aidList = new AidListKernel();
		PosEmvAppList mAidPos;
		for (Iterator<PosEmvAppList> it = aidPos.iterator(); it.hasNext(); ) {
			mAidPos = it.next();
			if(mAidPos == null) continue;

			AidKernel mAidKernel = new AidKernel();

			// Only the first AidLen bytes of the AID buffer are used; the version takes the whole
			// Version array here, while PiccAddAid takes its first two bytes.
			mAidKernel.setM_pAID(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.AID,mAidPos.AidLen)));
			mAidKernel.setM_pAppVer(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.Version)));
			mAidKernel.setM_MatchFlag(mAidPos.SelFlag == 1? true : false);
			// Each DOL buffer holds a length byte followed by the DOL; unlike PiccAddAid, no
			// default DOL is chosen when that length is zero.
			byte[] ddol = mAidPos.dDOL;
			mAidKernel.setM_Default_DDOL(BCDHelper.StrToBCD(HexUtil.toHexString(ddol,1,ddol[0])));
			byte[] tdol = mAidPos.tDOL;
			mAidKernel.setM_Default_TDOL(BCDHelper.StrToBCD(HexUtil.toHexString(tdol,1,tdol[0])));
			mAidKernel.setM_TAC_Default(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.TACDefault)));
			mAidKernel.setM_TAC_Denial(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.TACDenial)));
			mAidKernel.setM_TAC_Online(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.TACOnline)));

			mAidKernel.setM_TresholdValue(mAidPos.Threshold);
			mAidKernel.setM_TargetPercentage(mAidPos.TargetPer);
			mAidKernel.setM_MaxTargetPercentage(mAidPos.MaxTargetPer);
			mAidKernel.setM_TerminalFloorLimit(mAidPos.FloorLimit);

			mAidKernel.setM_EC_Trans_Limit(mAidPos.TermLeastTransLimit);
			mAidKernel.setM_ContactlessMaxTransAmount(mAidPos.ContactlessTransMoneyLimit);
			mAidKernel.setM_ContactlessFloorLimit(mAidPos.ContactlessOfflineTransMoneyLimit);
			mAidKernel.setM_ContactlessCVMAmount(mAidPos.TermDoCvmMoneyLimit);

			// Per-AID capabilities are copied only when the device property allows it; otherwise
			// neither field is set here.
			if(Property.getInstance().ifSupportSetAidCapability()) {
				mAidKernel.setM_useTC(mAidPos.useTC==1?true:false);
				mAidKernel.setM_TerminalCapabilities(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.Capability)));
			}

			aidList.add(mAidKernel);
		}

		PiccAidHandle(aidList);
		return;

	}

	/**
	 * Builds a new CAPK list from the SDK keys, each field as hex text cut to its stated length,
	 * and saves it only when it holds at least one key, so an empty input leaves the stored CAPKs
	 * as they were. Unlike PiccAddCapk it does not start from the stored list.
	 */
	public void PiccCapkList(List<PosEmvCapk> caKeysPos)
	{
		CapkListKernel capkList = new CapkListKernel();

		PosEmvCapk mCakeyPos;
		for(Iterator<PosEmvCapk> i = caKeysPos.iterator();i.hasNext();)
		{
			mCakeyPos = i.next();
			// KeyID is one byte, wrapped in an array so it becomes two hex digits.
			CapkKernel newCapkKernel = new CapkKernel(HexUtil.toHexString(mCakeyPos.RID),HexUtil.toHexString(new byte[]{mCakeyPos.KeyID}),HexUtil.toHexString(mCakeyPos.Modul,mCakeyPos.ModulLen),HexUtil.toHexString(mCakeyPos.Exponent,mCakeyPos.ExponentLen),HexUtil.toHexString(mCakeyPos.CheckSum));
			capkList.add(newCapkKernel);
		}

		if(capkList.all().size()!=0)
			mLoadParam.SaveCapkLoadParam(capkList);
		return;
	}

	/**
	 * Applies one Bundle to six schemes in turn; RuPay is not included. Absent keys leave five of
	 * them unchanged, but UpdateCvmCvp_Mastrt falls back to its defaults and always rewrites the
	 * Mastrt CVM bytes.
	 */
	public void UpdateCvmCvp_All(Bundle keyData) {
		this.UpdateCvmCvp_Amex(keyData);
		this.UpdateCvmCvp_Discoer(keyData);
		this.UpdateCvmCvp_Quics(keyData);
		this.UpdateCvmCvp_Qvsdc(keyData);
		this.UpdateCvmCvp_Mastrt(keyData);
		this.UpdateCvmCvp_Mir(keyData);
		return;
	}

	/**
	 * Only keys present in the Bundle are applied, with FLAG_CDCVM mapped to the Amex mobile-CVM
	 * switch; the object is saved even when no key matched.
	 */
	public void UpdateCvmCvp_Amex(Bundle keyData) {
		AmexParameter mAmexParameter = mLoadParam.getAmexParameter();
		if(keyData.containsKey(FLAG_ONLINE_PIN))
			mAmexParameter.setM_Support_Online_PIN(keyData.getBoolean(FLAG_ONLINE_PIN));
		if(keyData.containsKey(FLAG_SIGNATURE))
			mAmexParameter.setM_Support_Signature(keyData.getBoolean(FLAG_SIGNATURE));
		if(keyData.containsKey(FLAG_CDCVM))
			mAmexParameter.setM_Support_Mobile_Cvm(keyData.getBoolean(FLAG_CDCVM));

		mLoadParam.SaveAmexParam(mAmexParameter);
		return;
	}

	/**
	 * Same key handling as the Amex variant, with FLAG_CDCVM mapped to the Discover CDCVM switch.
	 */
	public void UpdateCvmCvp_Discoer(Bundle keyData) {
		DiscoverParameter mDiscoverParameter = mLoadParam.getDiscoverParameter();
		if(keyData.containsKey(FLAG_ONLINE_PIN))
			mDiscoverParameter.setM_Support_Online_PIN(keyData.getBoolean(FLAG_ONLINE_PIN));
		if(keyData.containsKey(FLAG_SIGNATURE))
			mDiscoverParameter.setM_Support_Signature(keyData.getBoolean(FLAG_SIGNATURE));
		if(keyData.containsKey(FLAG_CDCVM))
			mDiscoverParameter.setM_Support_CDCVM(keyData.getBoolean(FLAG_CDCVM));

		mLoadParam.SaveDiscoverParam(mDiscoverParameter);
		return;
	}

	/**
	 * Each option is applied only when its key is present, so the getBoolean defaults matter only
	 * when a key maps to a non-boolean value, for which Bundle.getBoolean returns the default.
	 */
	public void UpdateParam_Discover(Bundle keyData) {
		DiscoverParameter mDiscoverParameter = mLoadParam.getDiscoverParameter();
		if(keyData.containsKey(DISCOVER_STATUS_CHECK))
			mDiscoverParameter.setM_Support_Status_Check(keyData.getBoolean(DISCOVER_STATUS_CHECK,true));
		// Each risk flag fetches the default risk set, changes one field and writes the set back
		// into the Discover object before the single save below.
		if(keyData.containsKey(FLAG_ACTIVE_STATUS_CHECK)) {
			boolean b = keyData.getBoolean(FLAG_ACTIVE_STATUS_CHECK,true);
			QvsdcRiskParam mRiskParam_Default = mDiscoverParameter.getM_RiskParam_Default();
			LogUtil.si(PiccParam.class, "FLAG_ACTIVE_STATUS_CHECK:" + b);
			mRiskParam_Default.setM_ActiveStatusCheck(b);
			mDiscoverParameter.setM_RiskParam_Default(mRiskParam_Default);
		}
		if(keyData.containsKey(FLAG_ACTIVE_ZERO_AMOUNT_CHECK)) {
			boolean b = keyData.getBoolean(FLAG_ACTIVE_ZERO_AMOUNT_CHECK,true);
			QvsdcRiskParam mRiskParam_Default = mDiscoverParameter.getM_RiskParam_Default();
			mRiskParam_Default.setM_ActiveZeroAmtCheck(b);
			mDiscoverParameter.setM_RiskParam_Default(mRiskParam_Default);
		}
		if(keyData.containsKey(FLAG_ZERO_AMOUNT_PATH)) {
			boolean b = keyData.getBoolean(FLAG_ZERO_AMOUNT_PATH,true);
			QvsdcRiskParam mRiskParam_Default = mDiscoverParameter.getM_RiskParam_Default();
			mRiskParam_Default.setM_ZeroAmtPath(b);
			mDiscoverParameter.setM_RiskParam_Default(mRiskParam_Default);
		}
		if(keyData.containsKey(FLAG_OFFLINE_ONLY))
			mDiscoverParameter.setM_Offline_Only(keyData.getBoolean(FLAG_OFFLINE_ONLY,false));
		if(keyData.containsKey(FLAG_ONLINE_PIN))
			mDiscoverParameter.setM_Support_Online_PIN(keyData.getBoolean(FLAG_ONLINE_PIN,true));
		if(keyData.containsKey(FLAG_SIGNATURE))
			mDiscoverParameter.setM_Support_Signature(keyData.getBoolean(FLAG_SIGNATURE,true));

		mLoadParam.SaveDiscoverParam(mDiscoverParameter);

		// The bypass-PIN switch lives in ConfigKernel, which is saved only when that key is
		// present.
		ConfigKernel mConfigKernel = mLoadParam.getConfigKernel();
		if(keyData.containsKey(FLAG_SUPPORT_BYPASS_PIN)) {
			mConfigKernel.setM_Bypass_PIN_Entry(keyData.getBoolean(FLAG_SUPPORT_BYPASS_PIN,true));
			mLoadParam.SaveConfigKernel(mConfigKernel);
		}
		return;
	}

	/**
	 * Same present-keys-only pattern as UpdateCvmCvp_Discoer, applied to the Quics object.
	 */
	public void UpdateCvmCvp_Quics(Bundle keyData) {
		QuicsParameter mQuicsParameter = mLoadParam.getQuicsParameter();
		if(keyData.containsKey(FLAG_ONLINE_PIN))
			mQuicsParameter.setM_Support_Online_PIN(keyData.getBoolean(FLAG_ONLINE_PIN));
		if(keyData.containsKey(FLAG_SIGNATURE))
			mQuicsParameter.setM_Support_Signature(keyData.getBoolean(FLAG_SIGNATURE));
		if(keyData.containsKey(FLAG_CDCVM))
			mQuicsParameter.setM_Support_CDCVM(keyData.getBoolean(FLAG_CDCVM));

		mLoadParam.SaveQuicsParam(mQuicsParameter);
		return;
	}

	/**
	 * Same present-keys-only pattern for the Qvsdc object.
	 */
	public void UpdateCvmCvp_Qvsdc(Bundle keyData) {
		QvsdcParameter mQvsdcParameter = mLoadParam.getQvsdcParameter();
		if(keyData.containsKey(FLAG_ONLINE_PIN))
			mQvsdcParameter.setM_Support_Online_PIN(keyData.getBoolean(FLAG_ONLINE_PIN));
		if(keyData.containsKey(FLAG_SIGNATURE))
			mQvsdcParameter.setM_Support_Signature(keyData.getBoolean(FLAG_SIGNATURE));
		if(keyData.containsKey(FLAG_CDCVM))
			mQvsdcParameter.setM_Support_CDCVM(keyData.getBoolean(FLAG_CDCVM));

		mLoadParam.SaveQvsdcParam(mQvsdcParameter);
		return;
	}

	/**
	 * Only QCSDC_OFFLINE_ONLY is read; the Qvsdc object is saved even without it.
	 */
	public void UpdateParam_Qvsdc(Bundle keyData) {
		QvsdcParameter mQvsdcParameter = mLoadParam.getQvsdcParameter();
		if(keyData.containsKey(QCSDC_OFFLINE_ONLY)) {
			mQvsdcParameter.setM_Offline_Only(keyData.getBoolean(QCSDC_OFFLINE_ONLY,false));
		}
		mLoadParam.SaveQvsdcParam(mQvsdcParameter);
		return;
	}

	public void UpdateCvmCvp_Mastrt(Bundle keyData) {
		MastrtParameter mMastrtParameter = mLoadParam.getMastrtParameter();

		// Missing bundle keys default to online PIN and signature enabled and RRP disabled, so
		// every call rewrites both CVM capability bytes and the kernel configuration: 0x30 with
		// RRP, 0x20 without.
		boolean b1 = keyData.getBoolean(FLAG_ONLINE_PIN,true);
		boolean b2 = keyData.getBoolean(FLAG_SIGNATURE,true);
		boolean b3 = keyData.getBoolean(FLAG_RRP,false);

		// Same bit layout as in PiccAidHandle, but driven by the Bundle instead of the static
		// flags, so whichever of the two runs last decides the stored bytes; the no-CVM-required
		// bytes are not touched here.
		byte[] bCvmCapCvmReq = new byte[1];
		if(b1) bCvmCapCvmReq[0] |= 0x40;
		if(b2) bCvmCapCvmReq[0] |= 0x20;

		mMastrtParameter.setM_CvmCapCvmReq(bCvmCapCvmReq);

		byte[] bMsCvmCapCvmReq = new byte[1];
		if(b1) bMsCvmCapCvmReq[0] |= 0x20;
		if(b2) bMsCvmCapCvmReq[0] |= 0x10;

		mMastrtParameter.setM_MS_CvmCapCvmReq(bMsCvmCapCvmReq);

		byte[] KernelConfig = new byte[1];
		KernelConfig[0] |= 0x20;
		if(b3) {
			KernelConfig[0] |= 0x10;
		}
		mMastrtParameter.setM_KernelConfig(KernelConfig);
		mLoadParam.SaveMastrtParam(mMastrtParameter);
		return;
	}

	/**
	 * Overwrites single-byte Mastrt capability fields from Bundle byte values; each field changes
	 * only when its key is present, and a key holding a non-byte value yields the listed default,
	 * e.g. CVMCAP_CVM_REQ falls back to 0x60.
	 */
	public void UpdateCvmCvp_All_Mastrt(Bundle keyData) {
		MastrtParameter mMastrtParameter = mLoadParam.getMastrtParameter();

		byte[] SecurityCap = BCDHelper.StrToBCD("08");
		byte[] CardDataInputCap = BCDHelper.StrToBCD("00");
		byte[] CvmCapCvmReq = BCDHelper.StrToBCD("60");
		byte[] CvmCapNoCvmReq = BCDHelper.StrToBCD("08");
		byte[] MS_CvmCapCvmReq = BCDHelper.StrToBCD("10");
		byte[] MS_CvmCapNoCvmReq = BCDHelper.StrToBCD("00");
		if(keyData.containsKey(SECURITY_CAP)) {
			byte b1 = keyData.getByte(SECURITY_CAP, (byte) 0x08);
			SecurityCap[0] = b1;
			mMastrtParameter.setM_SecurityCap(SecurityCap);
		}
		if(keyData.containsKey(CARD_DATA_INPUT_CAP)) {
			byte b1 = keyData.getByte(CARD_DATA_INPUT_CAP, (byte) 0x00);
			CardDataInputCap[0] = b1;
			mMastrtParameter.setM_CardDataInputCap(CardDataInputCap);
		}
		if(keyData.containsKey(CVMCAP_CVM_REQ)) {
			byte b1 = keyData.getByte(CVMCAP_CVM_REQ, (byte) 0x60);
			CvmCapCvmReq[0] = b1;
			mMastrtParameter.setM_CvmCapCvmReq(CvmCapCvmReq);
		}
		if(keyData.containsKey(CVMCAP_NO_CVM_REQ)) {
			byte b1 = keyData.getByte(CVMCAP_NO_CVM_REQ, (byte) 0x08);
			CvmCapNoCvmReq[0] = b1;
			mMastrtParameter.setM_CvmCapNoCvmReq(CvmCapNoCvmReq);
		}
		if(keyData.containsKey(MS_CVMCAP_CVM_REQ)) {
			byte b1 = keyData.getByte(MS_CVMCAP_CVM_REQ, (byte) 0x10);
			MS_CvmCapCvmReq[0] = b1;
			mMastrtParameter.setM_MS_CvmCapCvmReq(MS_CvmCapCvmReq);
		}
		if(keyData.containsKey(MS_CVMCAP_NO_CVM_REQ)) {
			byte b1 = keyData.getByte(MS_CVMCAP_NO_CVM_REQ, (byte) 0x00);
			MS_CvmCapNoCvmReq[0] = b1;
			mMastrtParameter.setM_MS_CvmCapNoCvmReq(MS_CvmCapNoCvmReq);
		}

		mLoadParam.SaveMastrtParam(mMastrtParameter);
		return;
	}

	/**
	 * Stores the given bytes as the Mastrt TRMD with no length check; null is passed on as is.
	 */
	public void UpdateTRMD_Master(byte[] data) {
		MastrtParameter mMastrtParameter = mLoadParam.getMastrtParameter();
		mMastrtParameter.setM_TRMD(data);
		mLoadParam.SaveMastrtParam(mMastrtParameter);
	}

	/**
	 * Stores the given bytes as the Mastrt default UDOL, with the same lack of checks as
	 * UpdateTRMD_Master.
	 */
	public void UpdateDefaultUdol_Master(byte[] data) {
		MastrtParameter mMastrtParameter = mLoadParam.getMastrtParameter();
		mMastrtParameter.setM_DefaultUdol(data);
		mLoadParam.SaveMastrtParam(mMastrtParameter);
	}

	/**
	 * Same present-keys-only pattern as the other UpdateCvmCvp_* methods, for the Mir object.
	 */
	public void UpdateCvmCvp_Mir(Bundle keyData) {
		MirParameter mMirParameter = mLoadParam.getMirParameter();
		if(keyData.containsKey(FLAG_ONLINE_PIN))
			mMirParameter.setM_Support_Online_PIN(keyData.getBoolean(FLAG_ONLINE_PIN));
		if(keyData.containsKey(FLAG_SIGNATURE))
			mMirParameter.setM_Support_Signature(keyData.getBoolean(FLAG_SIGNATURE));
		if(keyData.containsKey(FLAG_CDCVM))
			mMirParameter.setM_Support_CDCVM(keyData.getBoolean(FLAG_CDCVM));

		mLoadParam.SaveMirParam(mMirParameter);
		return;
	}

	/**
	 * Applies each TPM and MIR key only when present; the two limits are read with getInt, so a
	 * present key holding another type sets the limit to 0.
	 */
	public void UpdateParam_Mir(Bundle keyData) {
		MirParameter mMirParameter = mLoadParam.getMirParameter();

		if(keyData.containsKey(TPM_SUPPORT_CONTACTLESS))
			mMirParameter.setM_Support_Contactless(keyData.getBoolean(TPM_SUPPORT_CONTACTLESS,false));
		if(keyData.containsKey(TPM_OFFLINE_ONLY))
			mMirParameter.setM_Offline_Only(keyData.getBoolean(TPM_OFFLINE_ONLY,false));
		if(keyData.containsKey(TPM_SUPPORT_ONLINE_PIN))
			mMirParameter.setM_Support_Online_PIN(keyData.getBoolean(TPM_SUPPORT_ONLINE_PIN,true));
		if(keyData.containsKey(TPM_SUPPORT_SIGNATURE))
			mMirParameter.setM_Support_Signature(keyData.getBoolean(TPM_SUPPORT_SIGNATURE,true));
		if(keyData.containsKey(TPM_SUPPORT_CDCVM))
			mMirParameter.setM_Support_CDCVM(keyData.getBoolean(TPM_SUPPORT_CDCVM,true));
		if(keyData.containsKey(TPM_DELAYED_AUTHORIZATION))
			mMirParameter.setM_Delayed_Authorization(keyData.getBoolean(TPM_DELAYED_AUTHORIZATION,false));
		if(keyData.containsKey(TPM_UBABLE_ONLINE))
			mMirParameter.setM_Unable_Online(keyData.getBoolean(TPM_UBABLE_ONLINE,false));

		if(keyData.containsKey(MIR_ACTIVE_CTLCHECK))
			mMirParameter.setM_ActiveCTLCheck(keyData.getBoolean(MIR_ACTIVE_CTLCHECK,false));
		if(keyData.containsKey(MIR_CONTACTLESSTRANSLIMIT_NOCDCVM))
			mMirParameter.setM_ContactlessTransLimit_NoCvm(keyData.getInt(MIR_CONTACTLESSTRANSLIMIT_NOCDCVM,0));
		if(keyData.containsKey(MIR_CONTACTLESSTRANSLIMIT_CDCVM))
			mMirParameter.setM_ContactlessTransLimit_Cvm(keyData.getInt(MIR_CONTACTLESSTRANSLIMIT_CDCVM,0));

		mLoadParam.SaveMirParam(mMirParameter);

		return;
	}

	/**
	 * A missing key or a null string sets the miss key to null; otherwise the hex string is packed
	 * into bytes.
	 */
	public void UpdateServicePRMissKey_Rupay(Bundle keyData) {
		RuPayParameter mRuPayParameter = mLoadParam.getRuPayParameter();
		String s = keyData.getString(RUPAY_PRMISSKEY);
		if(s == null)
			mRuPayParameter.setM_PRMissKey(null);
		else
			mRuPayParameter.setM_PRMissKey(BCDHelper.StrToBCD(s));
		mLoadParam.SaveRuPayParam(mRuPayParameter);
		return;
	}

	/**
	 * Replaces the service table with 20 empty slots; AddServices_Rupay treats a null slot as
	 * free, so this makes room for up to 20 services.
	 */
	public void ClearServices_Rupay() {
		RuPayParameter mRuPayParameter = mLoadParam.getRuPayParameter();
		mRuPayParameter.setM_RuPayServicesParams(new RuPayServicesParam[20]);
		mLoadParam.SaveRuPayParam(mRuPayParameter);
		return;
	}

	/**
	 * Always writes the creation switch; a missing key sets it to false.
	 */
	public void UpdateParam_Rupay(Bundle keyData) {
		RuPayParameter mRuPayParameter = mLoadParam.getRuPayParameter();
		boolean b1 = keyData.getBoolean(RUPAY_SERVICE_CTEATION,false);
		LogUtil.si(PiccParam.class,"ServiceCreation ="+b1);

		mRuPayParameter.setM_Support_ServiceCreation(b1);
		mLoadParam.SaveRuPayParam(mRuPayParameter);
	}

	/**
	 * Builds an active service entry from the Bundle strings and stores it in the first slot that
	 * is empty or has the same service ID, then saves and returns true; when every slot holds
	 * another ID nothing is saved and false is returned.
	 */
	public boolean AddServices_Rupay(Bundle keyData) {

		boolean b = false;
		RuPayParameter mRuPayParameter = mLoadParam.getRuPayParameter();
		String ServiceData = keyData.getString(RUPAY_SERVICE_DATA);
		String ServiceID = keyData.getString(RUPAY_SERVICE_ID);
		String ServiceQualifier = keyData.getString(RUPAY_SERVICE_QUALIFIER);
		String ServicePrmacq = keyData.getString(RUPAY_SERVICE_PRMACQ);
		LogUtil.si(PiccParam.class,"ServiceData ="+ServiceData );
		LogUtil.si(PiccParam.class,"ServiceID ="+ServiceID );
		LogUtil.si(PiccParam.class,"ServiceQualifier ="+ServiceQualifier );
		LogUtil.si(PiccParam.class,"ServicePrmacq length ="+(ServicePrmacq == null ? 0 : ServicePrmacq.length()) );

		RuPayServicesParam mRuPayServicesParam = new RuPayServicesParam();
		mRuPayServicesParam.setM_Active(true);

		if(ServiceData != null)
			mRuPayServicesParam.setM_ServiceData(BCDHelper.StrToBCD(ServiceData));
		if(ServiceID != null)
			mRuPayServicesParam.setM_ServiceID(ServiceID);
		if(ServiceQualifier != null)
			mRuPayServicesParam.setM_ServiceQualifier(BCDHelper.StrToBCD(ServiceQualifier));

		// PRMacq is a hex TLV string; tags 0x5F01 to 0x5F0A fill slots 0 to 9 of the entry's
		// PRMacq array, and a missing tag leaves a fresh empty RuPayPRMacqParam in its slot. The
		// entry's array must have at least ten slots.
		if(ServicePrmacq != null) {
			BerTlvParser parser = new BerTlvParser();
			BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(ServicePrmacq));
			// 依次查找标签 5F01..5F0A
			for(int i=1; i<=10; i++) {
				BerTlv tlv = tlvs.find(new BerTag(new byte[]{0x5F,(byte)i}));
				mRuPayServicesParam.getM_RuPayPRMacqParams()[i-1] = new RuPayPRMacqParam();
				if(tlv != null)
					mRuPayServicesParam.getM_RuPayPRMacqParams()[i-1].parser(tlv.getHexValue());
			}
		}
		RuPayServicesParam[] mRuPayServicesParams = mRuPayParameter.getM_RuPayServicesParams();

		LogUtil.si(PiccParam.class,"list.length ="+mRuPayServicesParams.length);

		// Slots are checked in order and the first free or same-ID slot wins; a null new ServiceID
		// never equals a stored one, so it can only take a free slot. E.g. with slots 0 and 1
		// holding other IDs and slot 2 null, the new entry lands in slot 2.
		for(int i=0; i<mRuPayServicesParams.length; i++) {
			LogUtil.si(PiccParam.class,"list["+i+"]=");
			if(mRuPayServicesParams[i] == null || mRuPayServicesParams[i].getM_ServiceID() == null) {
				LogUtil.si(PiccParam.class,"list["+i+"]="+ " NULL");
				mRuPayServicesParams[i] = mRuPayServicesParam;
				b = true;
				mRuPayParameter.setM_RuPayServicesParams(mRuPayServicesParams);
				mLoadParam.SaveRuPayParam(mRuPayParameter);
				break;
			}
			else if(mRuPayServicesParams[i].getM_ServiceID().equals(mRuPayServicesParam.getM_ServiceID())) {
				LogUtil.si(PiccParam.class,"list["+i+"]="+ " NULL");
				mRuPayServicesParams[i] = mRuPayServicesParam;
				b = true;
				mRuPayParameter.setM_RuPayServicesParams(mRuPayServicesParams);
				mLoadParam.SaveRuPayParam(mRuPayParameter);
				break;
			}
		}

		return b;
	}

	/**
	 * Rebuilds all 16 DRL entries from one hex TLV string: tag 0x5F01 goes to entry 0 through
	 * 0x5F10 to entry 15, and a tag absent from the string leaves its entry inactive. Without the
	 * key nothing is changed or saved and false is returned; the DRL array must have at least 16
	 * slots.
	 */
	public boolean AddDRL_VISA(Bundle keyData) {

		boolean b = false;
		QvsdcParameter mVisaParameter = mLoadParam.getQvsdcParameter();
		String drl = keyData.getString(VISA_DRL);
		LogUtil.si(PiccParam.class,"drl ="+drl );
		if(drl != null) {
			BerTlvParser parser = new BerTlvParser();
			BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(drl));
			// 依次查找标签 5F01..5F10
			for(int i=1; i<=16; i++) {
				BerTlv tlv = tlvs.find(new BerTag(new byte[]{0x5F,(byte)i}));
				mVisaParameter.getDrlParams()[i-1] = new QvsdcDrlParam();
				if(tlv != null)
					mVisaParameter.getDrlParams()[i-1].parser(tlv.getHexValue());
				else
					mVisaParameter.getDrlParams()[i-1].setM_Active(false);
			}

			b = true;
			mLoadParam.SaveQvsdcParam(mVisaParameter);
		}

		return b;
	}

	/**
	 * Writes m_Force_Online into ConfigKernel, then switches the contactless floor-limit check and
	 * floor-limit presence off when online is forced, or on otherwise, in the Amex, Discover,
	 * Quics, Qvsdc, Mir and RuPay objects. MastrtParameter is not touched, and the Qvsdc change
	 * goes to the default risk set, not the purchase set PiccAidHandle fills.
	 */
	public void UpdateIsForkOnline() {
		AmexParameter mAmexParameter = mLoadParam.getAmexParameter();
		DiscoverParameter mDiscoverParameter = mLoadParam.getDiscoverParameter();
		QuicsParameter mQuicsParameter = mLoadParam.getQuicsParameter();
		QvsdcParameter mQvsdcParameter = mLoadParam.getQvsdcParameter();
		MirParameter mMirParameter = mLoadParam.getMirParameter();
		RuPayParameter mRuPayParameter = mLoadParam.getRuPayParameter();

		ConfigKernel mConfigKernel = mLoadParam.getConfigKernel();
		mConfigKernel.setM_ForcedOnline(m_Force_Online);
		mLoadParam.SaveConfigKernel(mConfigKernel);

		if(m_Force_Online) {
			LogUtil.si(PiccParam.class,"UpdateIsForkOnline m_Force_Online true!!!!");

			QvsdcRiskParam mAmexRiskParam_Default = mAmexParameter.getM_RiskParam_Default();
			mAmexRiskParam_Default.setM_ActiveCFLCheck(false);
			mAmexRiskParam_Default.setM_ContactlessFloorLimitExist(false);

			QvsdcRiskParam mDiscoverRiskParam_Default = mDiscoverParameter.getM_RiskParam_Default();
			mDiscoverRiskParam_Default.setM_ActiveCFLCheck(false);
			mDiscoverRiskParam_Default.setM_ContactlessFloorLimitExist(false);

			QvsdcRiskParam mQuicsRiskParam_Default = mQuicsParameter.getM_RiskParam_Default();
			mQuicsRiskParam_Default.setM_ActiveCFLCheck(false);
			mQuicsRiskParam_Default.setM_ContactlessFloorLimitExist(false);

			QvsdcRiskParam mQvsdcRiskParam_Default = mQvsdcParameter.getM_RiskParam_Default();
			mQvsdcRiskParam_Default.setM_ActiveCFLCheck(false);
			mQvsdcRiskParam_Default.setM_ContactlessFloorLimitExist(false);

			mMirParameter.setM_ActiveCFLCheck(false);
			mMirParameter.setM_ContactlessFloorLimitExist(false);

			mRuPayParameter.setM_ActiveCFLCheck(false);
			mRuPayParameter.setM_ContactlessFloorLimitExist(false);
		} else {
			LogUtil.si(PiccParam.class,"UpdateIsForkOnline m_Force_Online false!!!!");

			QvsdcRiskParam mAmexRiskParam_Default = mAmexParameter.getM_RiskParam_Default();
			mAmexRiskParam_Default.setM_ActiveCFLCheck(true);
			mAmexRiskParam_Default.setM_ContactlessFloorLimitExist(true);

			QvsdcRiskParam mDiscoverRiskParam_Default = mDiscoverParameter.getM_RiskParam_Default();
			mDiscoverRiskParam_Default.setM_ActiveCFLCheck(true);
			mDiscoverRiskParam_Default.setM_ContactlessFloorLimitExist(true);

			QvsdcRiskParam mQuicsRiskParam_Default = mQuicsParameter.getM_RiskParam_Default();
			mQuicsRiskParam_Default.setM_ActiveCFLCheck(true);
			mQuicsRiskParam_Default.setM_ContactlessFloorLimitExist(true);

			QvsdcRiskParam mQvsdcRiskParam_Default = mQvsdcParameter.getM_RiskParam_Default();
			mQvsdcRiskParam_Default.setM_ActiveCFLCheck(true);
			mQvsdcRiskParam_Default.setM_ContactlessFloorLimitExist(true);

			mMirParameter.setM_ActiveCFLCheck(true);
			mMirParameter.setM_ContactlessFloorLimitExist(true);

			mRuPayParameter.setM_ActiveCFLCheck(true);
			mRuPayParameter.setM_ContactlessFloorLimitExist(true);
		}

		// The Mir CVM check is enabled in both branches.
		mMirParameter.setM_ActiveCVMCheck(true);
		mLoadParam.SaveMirParam(mMirParameter);

		// Each object is saved once here, after whichever branch ran has edited it.
		mLoadParam.SaveAmexParam(mAmexParameter);
		mLoadParam.SaveDiscoverParam(mDiscoverParameter);
		mLoadParam.SaveQuicsParam(mQuicsParameter);
		mLoadParam.SaveQvsdcParam(mQvsdcParameter);

		mLoadParam.SaveRuPayParam(mRuPayParameter);
	}

	/**
	 * Converts one SDK AID record and merges it into the stored AID list: updata is tried first, a
	 * result of -1 makes the entry be appended, and the whole list is then saved.
	 */
	public void PiccAddAid(PosEmvAppList posEmvAppList) {
		AidListKernel mAidLoadKernel = mLoadParam.getAidLoadParam();
		AidKernel mAidKernel = new AidKernel();
		PosEmvAppList mAidPos = posEmvAppList;
		mAidKernel.setM_pAID(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.AID,mAidPos.AidLen)));
		mAidKernel.setM_pAppVer(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.Version,0,2)));
		mAidKernel.setM_MatchFlag(mAidPos.SelFlag == 1? true : false);

		// A length byte of zero or less selects the default DDOL 9F3704. The byte is signed, so
		// lengths of 128 and above, e.g. 0x85 read as -123, also take the default.
		byte[] ddol = mAidPos.dDOL;
		if (ddol[0] <= 0) {
			mAidKernel.setM_Default_DDOL(BCDHelper.StrToBCD("9F3704"));
		} else {
			mAidKernel.setM_Default_DDOL(BCDHelper.StrToBCD(HexUtil.toHexString(ddol,1,ddol[0])));
		}
		byte[] tdol = mAidPos.tDOL;
		// Same rule for the TDOL, with its own default string.
		if(tdol[0] <=0){
			mAidKernel.setM_Default_TDOL(BCDHelper.StrToBCD("9F02065F2A029A039C0195059F3704"));
		}else{
			mAidKernel.setM_Default_TDOL(BCDHelper.StrToBCD(HexUtil.toHexString(tdol,1,tdol[0])));
		}
		// Only the first five bytes of each TAC buffer are used.
		mAidKernel.setM_TAC_Default(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.TACDefault,0,5)));
		mAidKernel.setM_TAC_Denial(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.TACDenial,0,5)));
		mAidKernel.setM_TAC_Online(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.TACOnline,0,5)));

		mAidKernel.setM_TresholdValue(mAidPos.Threshold);
		mAidKernel.setM_TargetPercentage(mAidPos.TargetPer);
		mAidKernel.setM_MaxTargetPercentage(mAidPos.MaxTargetPer);
		mAidKernel.setM_TerminalFloorLimit(mAidPos.FloorLimit);

		mAidKernel.setM_EC_Trans_Limit(mAidPos.TermLeastTransLimit);
		mAidKernel.setM_ContactlessMaxTransAmount(mAidPos.ContactlessTransMoneyLimit);
		mAidKernel.setM_ContactlessFloorLimit(mAidPos.ContactlessOfflineTransMoneyLimit);
		mAidKernel.setM_ContactlessCVMAmount(mAidPos.TermDoCvmMoneyLimit);

		// With the property on, useTC equal to 1 copies the capabilities and any other value
		// clears useTC without setting them; with it off neither is touched.
		if(Property.getInstance().ifSupportSetAidCapability()) {
			if(mAidPos.useTC==1) {
				mAidKernel.setM_useTC(true);
				mAidKernel.setM_TerminalCapabilities(BCDHelper.StrToBCD(HexUtil.toHexString(mAidPos.Capability)));
			}else{
				mAidKernel.setM_useTC(false);

			}
		}

		if (mAidLoadKernel.updata(mAidKernel) == -1)
			mAidLoadKernel.add(mAidKernel);

		mLoadParam.SaveAidLoadParam(mAidLoadKernel);
	}

	/**
	 * Same conversion and merge as the PosEmvAppList overload, plus the TTQ, no-CVM, DF8B02 and
	 * TMRD options, each applied only when its use flag equals 1.
	 */
	public void PiccAddAid(PiccAid mAid) {
		AidListKernel mAidLoadKernel = mLoadParam.getAidLoadParam();
		AidKernel mAidKernel = new AidKernel();

		mAidKernel.setM_pAID(BCDHelper.StrToBCD(HexUtil.toHexString(mAid.AID,mAid.AidLen)));
		mAidKernel.setM_pAppVer(BCDHelper.StrToBCD(HexUtil.toHexString(mAid.Version,0,2)));
		mAidKernel.setM_MatchFlag(mAid.SelFlag == 1? true : false);
		byte[] ddol = mAid.dDOL;
		if (ddol[0] <= 0) {
			mAidKernel.setM_Default_DDOL(BCDHelper.StrToBCD("9F3704"));
		} else {
			mAidKernel.setM_Default_DDOL(BCDHelper.StrToBCD(HexUtil.toHexString(ddol,1,ddol[0])));
		}
		byte[] tdol = mAid.tDOL;
		if(tdol[0] <= 0){
			mAidKernel.setM_Default_TDOL(BCDHelper.StrToBCD("9F02065F2A029A039C0195059F3704"));
		}else{
			mAidKernel.setM_Default_TDOL(BCDHelper.StrToBCD(HexUtil.toHexString(tdol,1,tdol[0])));
		}
		mAidKernel.setM_TAC_Default(BCDHelper.StrToBCD(HexUtil.toHexString(mAid.TACDefault,0,5)));
		mAidKernel.setM_TAC_Denial(BCDHelper.StrToBCD(HexUtil.toHexString(mAid.TACDenial,0,5)));
		mAidKernel.setM_TAC_Online(BCDHelper.StrToBCD(HexUtil.toHexString(mAid.TACOnline,0,5)));

		mAidKernel.setM_TresholdValue(mAid.Threshold);
		mAidKernel.setM_TargetPercentage(mAid.TargetPer);
		mAidKernel.setM_MaxTargetPercentage(mAid.MaxTargetPer);
		mAidKernel.setM_TerminalFloorLimit(mAid.FloorLimit);

		mAidKernel.setM_EC_Trans_Limit(mAid.TermLeastTransLimit);
		mAidKernel.setM_ContactlessMaxTransAmount(mAid.ContactlessTransMoneyLimit);
		mAidKernel.setM_ContactlessFloorLimit(mAid.ContactlessOfflineTransMoneyLimit);
		mAidKernel.setM_ContactlessCVMAmount(mAid.TermDoCvmMoneyLimit);

		if(Property.getInstance().ifSupportSetAidCapability()) {
			if(mAid.useTC == 1){
				mAidKernel.setM_useTC(true);
				mAidKernel.setM_TerminalCapabilities(BCDHelper.StrToBCD(HexUtil.toHexString(mAid.Capability)));
			}else{
				mAidKernel.setM_useTC(false);
			}
		}

		if(mAid.useTTQ == 1) {
			LogUtil.si(PiccParam.class,"mAid.TTQ:" + mAid.TTQ);
			mAidKernel.setM_useVisaTTQ(true);
			mAidKernel.setM_VisaTTQ(mAid.TTQ);
		} else {
			mAidKernel.setM_useVisaTTQ(false);
		}

		if(mAid.useNoCVM == 1) {
			LogUtil.si(PiccParam.class,"mAid.NoCVM:" + mAid.NoCVM);
			mAidKernel.setM_useMasterNoCvm(true);
			mAidKernel.setM_MasterNoCvm(mAid.NoCVM);
		} else {
			mAidKernel.setM_useMasterNoCvm(false);
		}

		// Bits of DF8B02[0]: 0x02 sets the active status check, 0x04 the zero-amount check and
		// 0x80 the zero-amount path. E.g. 0x86 turns all three on and 0x02 only the status check;
		// other bits are ignored.
		if(mAid.useDF8B02 == 1) {
			LogUtil.si(PiccParam.class,"tagDF8B02[0]:" + mAid.DF8B02[0]);
			mAidKernel.setM_useActiveStatusCheck(true);
			mAidKernel.setM_useZeroAmountCheck(true);
			if((mAid.DF8B02[0]&0x02) == 0x02)
				mAidKernel.setM_ActiveStatusCheck(true);
			else
				mAidKernel.setM_ActiveStatusCheck(false);
			if((mAid.DF8B02[0]&0x04) == 0x04)
				mAidKernel.setM_ActiveZeroAmtCheck(true);
			else
				mAidKernel.setM_ActiveZeroAmtCheck(false);
			if((mAid.DF8B02[0]&0x80) == 0x80)
				mAidKernel.setM_ZeroAmtPath(true);
			else
				mAidKernel.setM_ZeroAmtPath(false);
		} else {
			// With the flag off only the two use switches are cleared; the three check values keep
			// the new AidKernel's initial state.
			mAidKernel.setM_useActiveStatusCheck(false);
			mAidKernel.setM_useZeroAmountCheck(false);
		}

		// With useTMRD other than 1 the risk management data is left unset.
		if(mAid.useTMRD == 1) {
			mAidKernel.setM_TerminalRiskManagementData(mAid.TMRD);
		}

		LogUtil.si(PiccParam.class,"mAidKernel:" + mAidKernel.toString());

		if (mAidLoadKernel.updata(mAidKernel) == -1)
			mAidLoadKernel.add(mAidKernel);

		mLoadParam.SaveAidLoadParam(mAidLoadKernel);
	}

	/**
	 * Merges one CAPK into the stored list with the same updata-then-add rule as PiccAddAid, then
	 * saves the list.
	 */
	public void PiccAddCapk(PosEmvCapk posEmvCapk)
	{
		CapkListKernel mCapkLoadKernel = mLoadParam.getCapkLoadParam();
		CapkKernel mCapkKernel = new CapkKernel(HexUtil.toHexString(posEmvCapk.RID),HexUtil.toHexString(new byte[]{posEmvCapk.KeyID}),HexUtil.toHexString(posEmvCapk.Modul,posEmvCapk.ModulLen),HexUtil.toHexString(posEmvCapk.Exponent,posEmvCapk.ExponentLen),HexUtil.toHexString(posEmvCapk.CheckSum));
		if (mCapkLoadKernel.updata(mCapkKernel) == -1)
			mCapkLoadKernel.add(mCapkKernel);

		mLoadParam.SaveCapkLoadParam(mCapkLoadKernel);
	}

	public boolean isM_Support_Contactless() {
		return m_Support_Contactless;
	}
	public void setM_Support_Contactless(boolean m_Support_Contactless) {
		this.m_Support_Contactless = m_Support_Contactless;
	}
	public boolean isM_Offline_Only() {
		return m_Offline_Only;
	}
	public void setM_Offline_Only(boolean m_Offline_Only) {
		this.m_Offline_Only = m_Offline_Only;
	}
	public boolean isM_Online_Only() {
		return m_Online_Only;
	}
	public void setM_Online_Only(boolean m_Online_Only) {
		this.m_Online_Only = m_Online_Only;
	}
	public boolean isM_Support_Magstripe_Mode() {
		return m_Support_Magstripe_Mode;
	}
	public void setM_Support_Magstripe_Mode(boolean m_Support_Magstripe_Mode) {
		this.m_Support_Magstripe_Mode = m_Support_Magstripe_Mode;
	}
	public boolean isM_Support_Emv_Mode() {
		return m_Support_Emv_Mode;
	}
	public void setM_Support_Emv_Mode(boolean m_Support_Emv_Mode) {
		this.m_Support_Emv_Mode = m_Support_Emv_Mode;
	}
	/**
	 * Reads the shared static flag that PiccEmvParamHandle last derived or a setter last wrote.
	 */
	public boolean isM_Support_Online_PIN() {
		return m_Support_Online_PIN;
	}
	/**
	 * The next PiccAidHandle uses this value, but a later PiccEmvParamHandle overwrites it from
	 * the capability bytes; the signature setter below behaves the same way.
	 */
	public void setM_Support_Online_PIN(boolean m_Support_Online_PIN) {
		PiccParam.m_Support_Online_PIN = m_Support_Online_PIN;
	}
	public boolean isM_Support_Signature() {
		return m_Support_Signature;
	}
	public void setM_Support_Signature(boolean m_Support_Signature) {
		PiccParam.m_Support_Signature = m_Support_Signature;
	}
	public boolean isM_Support_CDCVM() {
		return m_Support_CDCVM;
	}
	public void setM_Support_CDCVM(boolean m_Support_CDCVM) {
		PiccParam.m_Support_CDCVM = m_Support_CDCVM;
	}
	public boolean isM_Support_DRL() {
		return m_Support_DRL;
	}
	public void setM_Support_DRL(boolean m_Support_DRL) {
		this.m_Support_DRL = m_Support_DRL;
	}
	public boolean isM_Support_IssuerScriptUpdate() {
		return m_Support_IssuerScriptUpdate;
	}
	public void setM_Support_IssuerScriptUpdate(boolean m_Support_IssuerScriptUpdate) {
		this.m_Support_IssuerScriptUpdate = m_Support_IssuerScriptUpdate;
	}
	public boolean isM_Support_ExceptionFile() {
		return m_Support_ExceptionFile;
	}
	public void setM_Support_ExceptionFile(boolean m_Support_ExceptionFile) {
		this.m_Support_ExceptionFile = m_Support_ExceptionFile;
	}

	public boolean isM_Support_AMEX_Online_ODA() {
		return m_Support_AMEX_Online_ODA;
	}
	public void setM_Support_AMEX_Online_ODA(boolean m_Support_AMEX_Online_ODA) {
		this.m_Support_AMEX_Online_ODA = m_Support_AMEX_Online_ODA;
	}

	public boolean isM_Support_VISA_Online_ODA() {
		return m_Support_VISA_Online_ODA;
	}
	public void setM_Support_VISA_Online_ODA(boolean m_Support_VISA_Online_ODA) {
		this.m_Support_VISA_Online_ODA = m_Support_VISA_Online_ODA;
	}

	public boolean isM_Support_QUICS_PBOC() {
		return m_Support_QUICS_PBOC;
	}

	public void setM_Support_QUICS_PBOC(boolean m_Support_QUICS_PBOC) {
		this.m_Support_QUICS_PBOC = m_Support_QUICS_PBOC;
	}

	public boolean isM_Support_QUICS_SM() {
		return m_Support_QUICS_SM;
	}

	public void setM_Support_QUICS_SM(boolean m_Support_QUICS_SM) {
		this.m_Support_QUICS_SM = m_Support_QUICS_SM;
	}

	public boolean isM_Force_Online() {
		return m_Force_Online;
	}

	/**
	 * Only stores the flag; UpdateIsForkOnline, called directly or through PiccEmvParamHandle,
	 * pushes it into the stored parameters.
	 */
	public void setM_Force_Online(boolean force_online) {
		LogUtil.si(PiccParam.class,"force_online ="+force_online );
		this.m_Force_Online = force_online;
	}

	/**
	 * Fetches the current terminal parameters from the SDK's default EMV core manager and runs
	 * them through PiccEmvParamHandle, which also reapplies the forced-online setting.
	 */
	public void synchronParams(){
		PosEmvParam params = PosEmvCoreManager.getDefault().EmvGetTermPara();
		PiccEmvParamHandle(params);
	}

	public void closeAllLed() {
		ContactlessLedDisplay.closeAll();
	}
}
