/*
 * Holds one set of contactless limit and check settings, held in nine fields and converted to and
 * from a flat BER-TLV byte string. build writes the fields as primitive TLVs under tags 9F01 to
 * 9F09, and parser reads a hex string of such TLVs back into the same fields. The two share an
 * encoding: flags become the single BCD byte 01 or 00, and limits become their decimal digits
 * packed as BCD. An unset limit is marked by -1, and each path flag is carried only when its
 * matching check flag is set.
 */
package com.bw.jni.entity;

import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

import java.io.Serializable;

public class QvsdcDrlParam implements Serializable {

	private boolean m_Active;
	private String m_AppProgrameID;
	/**
	 * A value of -1 means the limit is left out of build output; parser sets -1 whenever the tag
	 * is absent.
	 */
	private int m_ContactlessTransLimit;
	private int m_ContactlessCVMLimit;
	private int m_ContactlessFloorLimit;
	private boolean m_ActiveStatusCheck;
	/**
	 * Only written or read together with m_ActiveStatusCheck; when that check is off, the path
	 * value is neither emitted nor overwritten by parser.
	 */
	private boolean m_ActiveStatusPath;
	private boolean m_ActiveZeroAmtCheck;
	private boolean m_ZeroAmtPath;
	
	private static final String TAG_QVSDC_DRL_ACTIVE = "9F01";
	private static final String TAG_QVSDC_DRL_PROGRAME_ID = "9F02";
	private static final String TAG_QVSDC_DRL_CONTACTLESSTRANSLIMIT = "9F03";
	private static final String TAG_QVSDC_DRL_CONTACTLESSCVMLIMIT = "9F04";
	private static final String TAG_QVSDC_DRL_CONTACTLESSFLOORLIMIT = "9F05";
	private static final String TAG_QVSDC_DRL_ACTIVE_STATUS_CHECK = "9F06";
	private static final String TAG_QVSDC_DRL_ACTIVE_STATUS_PATH = "9F07";
	private static final String TAG_QVSDC_DRL_ZERO_AMT_CHECK = "9F08";
	private static final String TAG_QVSDC_DRL_ZERO_AMT_PATH = "9F09";
	
	/**
	 * Both path flags start true, so turning on a check without touching its path emits 01. The
	 * three limits start at 0, not -1, so a fresh instance builds all three limit tags with value
	 * 0.
	 */
	public QvsdcDrlParam() {
		m_ActiveStatusPath = true;
		m_ZeroAmtPath = true;
	}
	
	/**
	 * Tags are appended in fixed order 9F01 to 9F09. 9F01 is always present, so parser can require
	 * it.
	 */
	public byte[] build() {
		BerTlvBuilder berTlvBuilder_QvsdcDrl_Param = new BerTlvBuilder();
		if(m_Active) {
			berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_ACTIVE), BCDHelper.StrToBCD("01")));
		}
		else {
			berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_ACTIVE), BCDHelper.StrToBCD("00")));
		}
		// String.getBytes() with no argument uses the platform default charset; parser reads the
		// value back with getTextValue.
		if(m_AppProgrameID != null) {
			berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_PROGRAME_ID), m_AppProgrameID.getBytes()));
		}
		// Example: 3000 becomes the string "3000", which BCD-packs to two bytes whose hex text is
		// again "3000".
		if(m_ContactlessTransLimit != -1) {
			berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_CONTACTLESSTRANSLIMIT), BCDHelper.StrToBCD(String.valueOf(m_ContactlessTransLimit))));
		}
		if(m_ContactlessCVMLimit != -1) {
			berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_CONTACTLESSCVMLIMIT), BCDHelper.StrToBCD(String.valueOf(m_ContactlessCVMLimit))));
		}
		if(m_ContactlessFloorLimit != -1) {
			berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_CONTACTLESSFLOORLIMIT), BCDHelper.StrToBCD(String.valueOf(m_ContactlessFloorLimit))));
		}
	
		// 9F07 is emitted only inside this branch, so a disabled check drops both the check tag
		// and its path tag.
		if(m_ActiveStatusCheck) {
			berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_ACTIVE_STATUS_CHECK), BCDHelper.StrToBCD("01")));
			if(m_ActiveStatusPath) {
				berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_ACTIVE_STATUS_PATH), BCDHelper.StrToBCD("01")));
			}
			else {
				berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_ACTIVE_STATUS_PATH), BCDHelper.StrToBCD("00")));
			}
		}
		if(m_ActiveZeroAmtCheck) {
			berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_ZERO_AMT_CHECK), BCDHelper.StrToBCD("01")));
			if(m_ZeroAmtPath) {
				berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_ZERO_AMT_PATH), BCDHelper.StrToBCD("01")));
			}
			else {
				berTlvBuilder_QvsdcDrl_Param.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_DRL_ZERO_AMT_PATH), BCDHelper.StrToBCD("00")));
			}
		}
		
		return berTlvBuilder_QvsdcDrl_Param.buildArray();
	}
	
	/**
	 * Expects hex text of the build output. Tag 9F01 must exist, because its value is read without
	 * a null check. Every other field is reassigned only as described per tag, so this can be
	 * called on a fresh instance or a reused one.
	 */
	public void parser(String drlParamStr) {
		BerTlvParser berTlvParser_Parser = new BerTlvParser();
		BerTlvs berTlvs = berTlvParser_Parser.parse(BCDHelper.StrToBCD(drlParamStr));
		byte[] tag9F01 = berTlvs.find(new BerTag(TAG_QVSDC_DRL_ACTIVE)).getBytesValue();
		String tag9F01Str = BCDHelper.bcdToString(tag9F01, 0, tag9F01.length);
		// Only the first byte, the first two hex characters, decides the flag; anything other than
		// "01" counts as false.
		if(tag9F01Str.substring(0,2).equals("01")) {
			m_Active = true;
		}
		else {
			m_Active = false;
		}
		if(berTlvs.find(new BerTag(TAG_QVSDC_DRL_PROGRAME_ID)) != null) {
			m_AppProgrameID = berTlvs.find(new BerTag(TAG_QVSDC_DRL_PROGRAME_ID)).getTextValue();
		}
		if(berTlvs.find(new BerTag(TAG_QVSDC_DRL_CONTACTLESSTRANSLIMIT)) != null) {
			// The hex text of a BCD value is its decimal digits, so parsing it as base 10 undoes
			// the encoding in build: "3000" gives 3000.
			m_ContactlessTransLimit = Integer.parseInt(berTlvs.find(new BerTag(TAG_QVSDC_DRL_CONTACTLESSTRANSLIMIT)).getHexValue());
		}
		else {
			m_ContactlessTransLimit = -1;
		}
		if(berTlvs.find(new BerTag(TAG_QVSDC_DRL_CONTACTLESSCVMLIMIT)) != null) {
			m_ContactlessCVMLimit = Integer.parseInt(berTlvs.find(new BerTag(TAG_QVSDC_DRL_CONTACTLESSCVMLIMIT)).getHexValue());
		}
		else {
			m_ContactlessCVMLimit = -1;
		}
		if(berTlvs.find(new BerTag(TAG_QVSDC_DRL_CONTACTLESSFLOORLIMIT)) != null) {
			m_ContactlessFloorLimit = Integer.parseInt(berTlvs.find(new BerTag(TAG_QVSDC_DRL_CONTACTLESSFLOORLIMIT)).getHexValue());
		}
		else {
			m_ContactlessFloorLimit = -1;
		}
		if(berTlvs.find(new BerTag(TAG_QVSDC_DRL_ACTIVE_STATUS_CHECK)) != null) {
			m_ActiveStatusCheck = true;
			// The path tag is looked up only after its check tag is found, matching build, which
			// never writes 9F07 without 9F06.
			if(berTlvs.find(new BerTag(TAG_QVSDC_DRL_ACTIVE_STATUS_PATH)).getIntValue() == 0x01) {
				m_ActiveStatusPath = true;
			}
			else {
				m_ActiveStatusPath = false;
			}
		}
		else {
			m_ActiveStatusCheck = false;
		}
		if(berTlvs.find(new BerTag(TAG_QVSDC_DRL_ZERO_AMT_CHECK)) != null) {
			m_ActiveZeroAmtCheck = true;
			if(berTlvs.find(new BerTag(TAG_QVSDC_DRL_ZERO_AMT_PATH)).getIntValue() == 0x01) {
				m_ZeroAmtPath = true;
			}
			else {
				m_ZeroAmtPath = false;
			}
		}
		else {
			m_ActiveZeroAmtCheck = false;
		}
	}
	
	public boolean isM_Active() {
		return m_Active;
	}

	public void setM_Active(boolean m_Active) {
		this.m_Active = m_Active;
	}

	public String getM_AppProgrameID() {
		return m_AppProgrameID;
	}

	public void setM_AppProgrameID(String m_AppProgrameID) {
		this.m_AppProgrameID = m_AppProgrameID;
	}

	public int getM_ContactlessTransLimit() {
		return m_ContactlessTransLimit;
	}

	public void setM_ContactlessTransLimit(int m_ContactlessTransLimit) {
		this.m_ContactlessTransLimit = m_ContactlessTransLimit;
	}

	public int getM_ContactlessCVMLimit() {
		return m_ContactlessCVMLimit;
	}

	public void setM_ContactlessCVMLimit(int m_ContactlessCVMLimit) {
		this.m_ContactlessCVMLimit = m_ContactlessCVMLimit;
	}

	public int getM_ContactlessFloorLimit() {
		return m_ContactlessFloorLimit;
	}

	public void setM_ContactlessFloorLimit(int m_ContactlessFloorLimit) {
		this.m_ContactlessFloorLimit = m_ContactlessFloorLimit;
	}

	public boolean isM_ActiveStatusCheck() {
		return m_ActiveStatusCheck;
	}

	public void setM_ActiveStatusCheck(boolean m_ActiveStatusCheck) {
		this.m_ActiveStatusCheck = m_ActiveStatusCheck;
	}

	public boolean isM_ActiveStatusPath() {
		return m_ActiveStatusPath;
	}

	public void setM_ActiveStatusPath(boolean m_ActiveStatusPath) {
		this.m_ActiveStatusPath = m_ActiveStatusPath;
	}

	public boolean isM_ActiveZeroAmtCheck() {
		return m_ActiveZeroAmtCheck;
	}

	public void setM_ActiveZeroAmtCheck(boolean m_ActiveZeroAmtCheck) {
		this.m_ActiveZeroAmtCheck = m_ActiveZeroAmtCheck;
	}

	public boolean isM_ZeroAmtPath() {
		return m_ZeroAmtPath;
	}

	public void setM_ZeroAmtPath(boolean m_ZeroAmtPath) {
		this.m_ZeroAmtPath = m_ZeroAmtPath;
	}

	/**
	 * Round-trip demo: builds one configured instance, parses its hex into a second one, and
	 * prints both encodings so they can be compared.
	 */
	public static void main(String[] args) {
		QvsdcDrlParam qvsdcDrlParam1 = new QvsdcDrlParam(); 
		qvsdcDrlParam1.setM_Active(true);
		qvsdcDrlParam1.setM_ActiveStatusCheck(true);
		qvsdcDrlParam1.setM_ActiveStatusPath(true);
		qvsdcDrlParam1.setM_ContactlessCVMLimit(1000);
		qvsdcDrlParam1.setM_ContactlessFloorLimit(2000);
		qvsdcDrlParam1.setM_ContactlessTransLimit(3000);
		
		QvsdcDrlParam qvsdcDrlParam2 = new QvsdcDrlParam(); 
		
		System.out.println(BCDHelper.bcdToString(qvsdcDrlParam1.build(), 0, qvsdcDrlParam1.build().length));
		
		qvsdcDrlParam2.parser(BCDHelper.bcdToString(qvsdcDrlParam1.build(), 0, qvsdcDrlParam1.build().length));
		
		System.out.println(BCDHelper.bcdToString(qvsdcDrlParam2.build(), 0, qvsdcDrlParam2.build().length));
		
	}
}
