/*
 * Holds a full kernel configuration: a row of on/off flags, four risk parameter sets, and sixteen
 * limit-list entries, serialised as nested BER-TLV. build packs the flags into one byte each under
 * 9F01, embeds each QvsdcRiskParam encoding under 9F02 to 9F05, and embeds each QvsdcDrlParam
 * encoding under the consecutive tags 9F06 to 9F15. parser reverses this from hex text, creating
 * new child objects for every nested tag. Flag meaning depends only on position, so the append
 * order in build and the substring offsets in parser must change together.
 */
package com.bw.jni.entity;

import com.tormerix.log.LogUtil;
import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

import java.io.Serializable;

public class QvsdcParameter implements Serializable,IKernel{
	private static final long serialVersionUID = 1L;
	/**
	 * Each of the nineteen flags below takes one fixed-position byte in the 9F01 value, in the
	 * order build appends them.
	 */
	private boolean m_Support_QVSDC;
	private boolean m_Support_Contact;
	private boolean m_Offline_Only;
	private boolean m_Online_Only;
	private boolean m_Support_Online_PIN;
	private boolean m_Support_Signature;
	private boolean m_Support_Online_ODA;
	private boolean m_Support_MSD;
	private boolean m_Support_IssuerScriptUpdate;
	private boolean m_Support_CDCVM;
	private boolean m_Support_ExceptionFile;
	private boolean m_Support_CASH;
	private boolean m_Support_CASHBACK;
	private boolean m_Support_REFUND;
	private boolean m_Support_DRL; 
	private boolean m_Support_ProcRestriction_CASHBACK;
	private boolean m_Support_ProcRestriction_CASH;
	private boolean m_Support_FDDA;
	private boolean m_Support_SDA;
	/**
	 * All four risk parameter sets start null. They must be assigned, either by setters or by
	 * parser, before build, which calls build on each one.
	 */
	private QvsdcRiskParam m_RiskParam_Default;
	private QvsdcRiskParam m_RiskParam_Cash;
	private QvsdcRiskParam m_RiskParam_Cashback;
	private QvsdcRiskParam m_RiskParam_Purchase;
	/**
	 * Sixteen slots, all null until filled. Slot k (0-based) is encoded under tag 9F followed by
	 * 0x06+k.
	 */
	private QvsdcDrlParam[] mDrlParams = new QvsdcDrlParam[16];
	
	
	/**
	 * The limit-list tags are computed numerically in build and parser rather than read from
	 * TAG_QVSDC_DRL, but they start at the same value, 9F06.
	 */
	private static final String TAG_QVSDC = "9F01";
	private static final String TAG_QVSDC_RISK_DEFAULT = "9F02";
	private static final String TAG_QVSDC_RISK_CASH = "9F03";
	private static final String TAG_QVSDC_RISK_CASHBACK = "9F04";
	private static final String TAG_QVSDC_RISK_PURCHASE = "9F05";
	private static final String TAG_QVSDC_DRL = "9F06";
	
	/**
	 * Sets defaults only for the flags; the risk parameters and limit-list slots stay null here.
	 */
	public QvsdcParameter() {
		m_Support_QVSDC = true;
		m_Support_Contact = true;
		m_Offline_Only = false;
		m_Online_Only = false;
		m_Support_Online_PIN = true;
		m_Support_Signature = true;
		m_Support_Online_ODA = false;
		m_Support_MSD = false;
		m_Support_IssuerScriptUpdate = true;
		m_Support_CDCVM = true;
		m_Support_ExceptionFile = true;
		m_Support_CASH = true;
		m_Support_CASHBACK = true;
		m_Support_REFUND = true;
		m_Support_DRL = false;
		m_Support_ProcRestriction_CASH = false;
		m_Support_ProcRestriction_CASHBACK = false;
		m_Support_FDDA = true;
		m_Support_SDA = true;
	}
	
	/**
	 * Appends one flag as two hex characters, which BCD-packs to a single byte of 01 or 00.
	 */
	private void setConfig(boolean switcher,StringBuilder drlConfig) {
		if(switcher) {
			drlConfig.append("01");
		}
		else {
			drlConfig.append("00");
		}
	}
	
	/**
	 * Preconditions: all four risk parameters and every entry of mDrlParams must be non-null. The
	 * result is the concatenation of top-level TLVs in the order 9F01, 9F02 to 9F05, then the
	 * limit-list tags.
	 */
	public byte[] build() {
		BerTlvBuilder berTlvBuilder_Qvsdc = new BerTlvBuilder();
		StringBuilder builder = new StringBuilder();
		// The order of these calls fixes each flag's byte offset, and parser reads them by those
		// offsets: QVSDC is byte 0, Contact is byte 1, and so on through SDA at byte 18.
		setConfig(m_Support_QVSDC, builder);
		setConfig(m_Support_Contact, builder);
		setConfig(m_Offline_Only, builder);
		setConfig(m_Online_Only, builder);
		setConfig(m_Support_Online_PIN, builder);
		setConfig(m_Support_Signature, builder);
		setConfig(m_Support_Online_ODA, builder);
		setConfig(m_Support_MSD, builder);
		setConfig(m_Support_IssuerScriptUpdate, builder);
		setConfig(m_Support_CDCVM, builder);
		setConfig(m_Support_ExceptionFile, builder);
		setConfig(m_Support_CASH, builder);
		setConfig(m_Support_CASHBACK, builder);
		setConfig(m_Support_REFUND, builder);
		setConfig(m_Support_DRL, builder);
		setConfig(m_Support_ProcRestriction_CASH, builder);
		setConfig(m_Support_ProcRestriction_CASHBACK, builder);
		setConfig(m_Support_FDDA, builder);
		setConfig(m_Support_SDA, builder);
		// Nineteen flags give a 38-character string, which packs to a 19-byte value.
		berTlvBuilder_Qvsdc.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC), BCDHelper.StrToBCD(builder.toString())));
		// Each nested build result becomes the raw value of an outer tag, so the inner 9F01 to
		// 9F09 tags live inside that value rather than beside the outer tags.
		berTlvBuilder_Qvsdc.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_DEFAULT), m_RiskParam_Default.build()));
		berTlvBuilder_Qvsdc.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CASH), m_RiskParam_Cash.build()));
		berTlvBuilder_Qvsdc.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CASHBACK), m_RiskParam_Cashback.build()));
		berTlvBuilder_Qvsdc.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_PURCHASE), m_RiskParam_Purchase.build()));
        
		// The tag is derived from the index: i=1 gives 9F06, and i=16 gives 0x06+15 = 0x15, so
		// 9F15. The loop covers whatever length the array has.
		for(int i = 1; i <= mDrlParams.length; i ++ ) {
        	berTlvBuilder_Qvsdc.addBerTlv(new BerTlv(new BerTag(new byte[]{(byte) 0x9F, (byte)(0x06 + i - 1)}), mDrlParams[i - 1].build()));
        }
        
        byte[] byteData = berTlvBuilder_Qvsdc.buildArray();
        // Logs the whole encoding as hex text before returning it.
        LogUtil.si(QvsdcParameter.class, "QvsdcParameter:"+BCDHelper.bcdToString(byteData, 0, byteData.length));
		
		return byteData;
	}
	
	/**
	 * Tag 9F01 and the four risk tags must be present, since each is dereferenced without a null
	 * check; the limit-list tags are optional.
	 */
	public void parser(String qvsdcStr) {
		BerTlvParser berTlvParser_Parser = new BerTlvParser();
		BerTlvs berTlvs = berTlvParser_Parser.parse(BCDHelper.StrToBCD(qvsdcStr));
		byte[] tag9F01 = berTlvs.find(new BerTag(TAG_QVSDC)).getBytesValue();
		String tag9F01Str = BCDHelper.bcdToString(tag9F01, 0, tag9F01.length);
		// Flag n sits at characters 2n to 2n+2 of the hex text; for example, DRL is flag 14 at
		// characters 28 to 30.
		m_Support_QVSDC = tag9F01Str.substring(0, 2).equals("01");
		m_Support_Contact = tag9F01Str.substring(2, 4).equals("01");
		m_Offline_Only = tag9F01Str.substring(4,6).equals("01");
		m_Online_Only = tag9F01Str.substring(6, 8).equals("01");
		m_Support_Online_PIN = tag9F01Str.substring(8, 10).equals("01");
		m_Support_Signature = tag9F01Str.substring(10, 12).equals("01");
		m_Support_Online_ODA = tag9F01Str.substring(12, 14).equals("01");
		m_Support_MSD = tag9F01Str.substring(14, 16).equals("01");
		m_Support_IssuerScriptUpdate = tag9F01Str.substring(16, 18).equals("01");
		m_Support_CDCVM = tag9F01Str.substring(18, 20).equals("01");
		m_Support_ExceptionFile = tag9F01Str.substring(20, 22).equals("01");
		m_Support_CASH = tag9F01Str.substring(22, 24).equals("01");
		m_Support_CASHBACK = tag9F01Str.substring(24, 26).equals("01");
		m_Support_REFUND = tag9F01Str.substring(26, 28).equals("01");
		m_Support_DRL = tag9F01Str.substring(28, 30).equals("01");
		m_Support_ProcRestriction_CASH = tag9F01Str.substring(30, 32).equals("01");
		m_Support_ProcRestriction_CASHBACK = tag9F01Str.substring(32, 34).equals("01");
		
		// Values of only 17 bytes (34 characters) stop after the cash-back restriction flag; FDDA
		// and SDA then keep their current values, which are true on a freshly constructed
		// instance.
		if(tag9F01Str.length() > 34) {
			m_Support_FDDA = tag9F01Str.substring(34, 36).equals("01");
			m_Support_SDA = tag9F01Str.substring(36, 38).equals("01");
		}
		// Each risk set is replaced by a new object parsed from its tag's hex value, so earlier
		// references returned by the getters no longer reflect this object.
		m_RiskParam_Default = new QvsdcRiskParam();
		m_RiskParam_Default.parser(berTlvs.find(new BerTag(TAG_QVSDC_RISK_DEFAULT)).getHexValue());
		m_RiskParam_Cash = new QvsdcRiskParam();
		m_RiskParam_Cash.parser(berTlvs.find(new BerTag(TAG_QVSDC_RISK_CASH)).getHexValue());
		m_RiskParam_Cashback = new QvsdcRiskParam();
		m_RiskParam_Cashback.parser(berTlvs.find(new BerTag(TAG_QVSDC_RISK_CASHBACK)).getHexValue());
		m_RiskParam_Purchase = new QvsdcRiskParam();
		m_RiskParam_Purchase.parser(berTlvs.find(new BerTag(TAG_QVSDC_RISK_PURCHASE)).getHexValue());
		// Uses the same index-to-tag mapping as build. Missing tags still get a default
		// QvsdcDrlParam, so every slot is non-null afterwards and a following build does not fail
		// on an empty slot.
		for(int i = 1; i <= mDrlParams.length; i ++ ) {
			BerTlv berTlv = berTlvs.find(new BerTag(new byte[]{(byte)0x9F, (byte)(0x06 + i - 1)}));
			if(berTlv != null) {
				mDrlParams[i - 1] = new QvsdcDrlParam();
				mDrlParams[i - 1].parser(berTlv.getHexValue());
			}
			else {
				mDrlParams[i - 1] = new QvsdcDrlParam();
			}
		}
	}

	public boolean isM_Support_QVSDC() {
		return m_Support_QVSDC;
	}

	public void setM_Support_QVSDC(boolean m_Support_QVSDC) {
		this.m_Support_QVSDC = m_Support_QVSDC;
	}

	public boolean isM_Support_Contact() {
		return m_Support_Contact;
	}

	public void setM_Support_Contact(boolean m_Support_Contact) {
		this.m_Support_Contact = m_Support_Contact;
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

	public boolean isM_Support_Online_PIN() {
		return m_Support_Online_PIN;
	}

	public void setM_Support_Online_PIN(boolean m_Support_Online_PIN) {
		this.m_Support_Online_PIN = m_Support_Online_PIN;
	}

	public boolean isM_Support_Signature() {
		return m_Support_Signature;
	}

	public void setM_Support_Signature(boolean m_Support_Signature) {
		this.m_Support_Signature = m_Support_Signature;
	}

	public boolean isM_Support_Online_ODA() {
		return m_Support_Online_ODA;
	}

	public void setM_Support_Online_ODA(boolean m_Support_Online_ODA) {
		this.m_Support_Online_ODA = m_Support_Online_ODA;
	}

	public boolean isM_Support_MSD() {
		return m_Support_MSD;
	}

	public void setM_Support_MSD(boolean m_Support_MSD) {
		this.m_Support_MSD = m_Support_MSD;
	}

	public boolean isM_Support_IssuerScriptUpdate() {
		return m_Support_IssuerScriptUpdate;
	}

	public void setM_Support_IssuerScriptUpdate(boolean m_Support_IssuerScriptUpdate) {
		this.m_Support_IssuerScriptUpdate = m_Support_IssuerScriptUpdate;
	}

	public boolean isM_Support_CDCVM() {
		return m_Support_CDCVM;
	}

	public void setM_Support_CDCVM(boolean m_Support_CDCVM) {
		this.m_Support_CDCVM = m_Support_CDCVM;
	}

	public boolean isM_Support_ExceptionFile() {
		return m_Support_ExceptionFile;
	}

	public void setM_Support_ExceptionFile(boolean m_Support_ExceptionFile) {
		this.m_Support_ExceptionFile = m_Support_ExceptionFile;
	}

	public boolean isM_Support_CASH() {
		return m_Support_CASH;
	}

	public void setM_Support_CASH(boolean m_Support_CASH) {
		this.m_Support_CASH = m_Support_CASH;
	}

	public boolean isM_Support_CASHBACK() {
		return m_Support_CASHBACK;
	}

	public void setM_Support_CASHBACK(boolean m_Support_CASHBACK) {
		this.m_Support_CASHBACK = m_Support_CASHBACK;
	}

	public boolean isM_Support_REFUND() {
		return m_Support_REFUND;
	}

	public void setM_Support_REFUND(boolean m_Support_REFUND) {
		this.m_Support_REFUND = m_Support_REFUND;
	}

	public boolean isM_Support_DRL() {
		return m_Support_DRL;
	}

	public void setM_Support_DRL(boolean m_Support_DRL) {
		this.m_Support_DRL = m_Support_DRL;
	}

	public QvsdcRiskParam getM_RiskParam_Default() {
		return m_RiskParam_Default;
	}

	public void setM_RiskParam_Default(QvsdcRiskParam m_RiskParam_Default) {
		this.m_RiskParam_Default = m_RiskParam_Default;
	}

	public QvsdcRiskParam getM_RiskParam_Cash() {
		return m_RiskParam_Cash;
	}

	public void setM_RiskParam_Cash(QvsdcRiskParam m_RiskParam_Cash) {
		this.m_RiskParam_Cash = m_RiskParam_Cash;
	}

	public QvsdcRiskParam getM_RiskParam_Cashback() {
		return m_RiskParam_Cashback;
	}

	public void setM_RiskParam_Cashback(QvsdcRiskParam m_RiskParam_Cashback) {
		this.m_RiskParam_Cashback = m_RiskParam_Cashback;
	}

	public QvsdcRiskParam getM_RiskParam_Purchase() {
		return m_RiskParam_Purchase;
	}

	public void setM_RiskParam_Purchase(QvsdcRiskParam m_RiskParam_Purchase) {
		this.m_RiskParam_Purchase = m_RiskParam_Purchase;
	}
	
	public boolean isM_Support_ProcRestriction_CASHBACK() {
		return m_Support_ProcRestriction_CASHBACK;
	}

	public void setM_Support_ProcRestriction_CASHBACK(
			boolean m_Support_ProcRestriction_CASHBACK) {
		this.m_Support_ProcRestriction_CASHBACK = m_Support_ProcRestriction_CASHBACK;
	}

	public boolean isM_Support_ProcRestriction_CASH() {
		return m_Support_ProcRestriction_CASH;
	}

	public void setM_Support_ProcRestriction_CASH(
			boolean m_Support_ProcRestriction_CASH) {
		this.m_Support_ProcRestriction_CASH = m_Support_ProcRestriction_CASH;
	}

	public boolean isM_Support_FDDA() {
		return m_Support_FDDA;
	}

	public void setM_Support_FDDA(boolean m_Support_FDDA) {
		this.m_Support_FDDA = m_Support_FDDA;
	}

	public boolean isM_Support_SDA() {
		return m_Support_SDA;
	}

	public void setM_Support_SDA(boolean m_Support_SDA) {
		this.m_Support_SDA = m_Support_SDA;
	}
	
	/**
	 * Returns the live array, not a copy; changes made through it show up in the next build.
	 */
	public QvsdcDrlParam[] getDrlParams() {
		return mDrlParams;
	}

	/**
	 * The array's length decides how many limit-list tags build writes and parser looks for.
	 * parser fills this same array in place.
	 */
	public void setDrlParams(QvsdcDrlParam[] mDrlParams) {
		this.mDrlParams = mDrlParams;
	}
}
