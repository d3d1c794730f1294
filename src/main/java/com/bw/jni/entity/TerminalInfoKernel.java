/*
 * Holds ten terminal and merchant parameters as raw value bytes and turns them into, or fills them
 * from, a tagged BerTlv message for the kernel. Each field has its own tag constant. build()
 * writes only the fields that are non-null, in the fixed order of those constants, and logs the
 * result. parser() overwrites only the fields whose tags appear in the input, so parsing into an
 * object that is already filled merges the two instead of resetting it. toString() shows every
 * field through bcd2Str for logging.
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

/**
 * 
 *    终端参数，以TLV形式传给内核
 *     
 */
public class TerminalInfoKernel implements Serializable,IKernel{
	private static final long serialVersionUID = 1L;	
	
	/**
	 * These tags belong to this message only. In StartKernel's message the same 9F02 and 9F03
	 * carry the amount and cash, so each message has to go through its own class's parser().
	 */
	private static final String TAG_PARAM_TERMINAL_ID="9F01";//终端号
	private static final String TAG_PARAM_TERMINAL_COUNTRY_CODE="9F02";//终端国家代码
	private static final String TAG_PARAM_TERMINAL_ENTRY_MODE="9F03";//读卡方式
	private static final String TAG_PARAM_MERCHANT_MERCHANT_ID="9F04";//商户ID
	private static final String TAG_PARAM_MERCHANT_CATEGORY_CODE="9F05";//商户类别
	private static final String TAG_PARAM_MERCHANT_LOCATION="9F06";//商户位置
	private static final String TAG_PARAM_TRANS_CURRENCY_CODE="9F07";//交易货币类型
	private static final String TAG_PARAM_TRANS_CURRENCY_EXP="9F08";//交易货币小数点后位数
	private static final String TAG_PARAM_TRANS_REF_CURRENCY_CODE="9F09";//参照货币代码
	private static final String TAG_PARAM_TRANS_REF_CURRENCY_EXP="9F10";//参照货币小数点后值
	/**
	 * Each field holds the value bytes exactly as they are written or parsed, and null means the
	 * tag is left out of build().
	 */
	private byte[] m_TerminalID;
	private byte[] m_TerminalCountryCode;
	private byte[] m_TerminalEntryMode;
	private byte[] m_Merchant_ID;
	private byte[] m_Merchant_Category_Code;
	private byte[] m_Merchant_Location;
	private byte[] m_Trans_Currency_Code;
	private byte[] m_Trans_Currency_Exp;
	private byte[] m_Trans_Ref_Currency_Code;
	private byte[] m_Trans_Ref_Currency_Exp;
	
	/**
	 * A null field returns null, so toString() prints "null" for it. Any other array is converted
	 * as a whole from offset 0 to its length.
	 */
	private String bcd2Str(byte[] b)
	{
		if (b == null) {
			return null;
		}
		return BCDHelper.bcdToString(b, 0, b.length);
	}
	
	

	public byte[] getM_TerminalID() {
		return m_TerminalID;
	}

	/**
	 * Setters keep the caller's array itself rather than a copy, so later changes to that array
	 * show up in the next build().
	 */
	public void setM_TerminalID(byte[] m_TerminalID) {
		this.m_TerminalID = m_TerminalID;
	}

	public byte[] getM_TerminalCountryCode() {
		return m_TerminalCountryCode;
	}

	public void setM_TerminalCountryCode(byte[] m_TerminalCountryCode) {
		this.m_TerminalCountryCode = m_TerminalCountryCode;
	}

	public byte[] getM_Merchant_ID() {
		return m_Merchant_ID;
	}

	public void setM_Merchant_ID(byte[] m_Merchant_ID) {
		this.m_Merchant_ID = m_Merchant_ID;
	}

	public byte[] getM_Merchant_Category_Code() {
		return m_Merchant_Category_Code;
	}

	public void setM_Merchant_Category_Code(byte[] m_Merchant_Category_Code) {
		this.m_Merchant_Category_Code = m_Merchant_Category_Code;
	}

	public byte[] getM_Merchant_Location() {
		return m_Merchant_Location;
	}

	public void setM_Merchant_Location(byte[] m_Merchant_Location) {
		this.m_Merchant_Location = m_Merchant_Location;
	}

	public byte[] getM_Trans_Currency_Code() {
		return m_Trans_Currency_Code;
	}

	public void setM_Trans_Currency_Code(byte[] m_Trans_Currency_Code) {
		this.m_Trans_Currency_Code = m_Trans_Currency_Code;
	}

	public byte[] getM_Trans_Ref_Currency_Code() {
		return m_Trans_Ref_Currency_Code;
	}

	public void setM_Trans_Ref_Currency_Code(byte[] m_Trans_Ref_Currency_Code) {
		this.m_Trans_Ref_Currency_Code = m_Trans_Ref_Currency_Code;
	}

	public byte[] getM_Trans_Currency_Exp() {
		return m_Trans_Currency_Exp;
	}

	public void setM_Trans_Currency_Exp(byte[] m_Trans_Currency_Exp) {
		this.m_Trans_Currency_Exp = m_Trans_Currency_Exp;
	}

	public byte[] getM_Trans_Ref_Currency_Exp() {
		return m_Trans_Ref_Currency_Exp;
	}

	public void setM_Trans_Ref_Currency_Exp(byte[] m_Trans_Ref_Currency_Exp) {
		this.m_Trans_Ref_Currency_Exp = m_Trans_Ref_Currency_Exp;
	}

	public byte[] getM_TerminalEntryMode() {
		return m_TerminalEntryMode;
	}

	public void setM_TerminalEntryMode(byte[] m_TerminalEntryMode) {
		this.m_TerminalEntryMode = m_TerminalEntryMode;
	}

	@Override
	public byte[] build() {
		// An empty array is non-null, so it is still written as an entry with an empty value. Only
		// null skips a tag.
		BerTlvBuilder br = new BerTlvBuilder();
		if(m_TerminalID != null){			
			br.addBerTlv(new BerTlv(new BerTag(TAG_PARAM_TERMINAL_ID), m_TerminalID));
		}
		if(m_TerminalCountryCode != null){			
			br.addBerTlv(new BerTlv(new BerTag(TAG_PARAM_TERMINAL_COUNTRY_CODE), m_TerminalCountryCode));
		}
		if(m_TerminalEntryMode != null){			
			br.addBerTlv(new BerTlv(new BerTag(TAG_PARAM_TERMINAL_ENTRY_MODE), m_TerminalEntryMode));
		}
		if(m_Merchant_ID != null){			
			br.addBerTlv(new BerTlv(new BerTag(TAG_PARAM_MERCHANT_MERCHANT_ID), m_Merchant_ID));
		}
		if(m_Merchant_Category_Code != null){			
			br.addBerTlv(new BerTlv(new BerTag(TAG_PARAM_MERCHANT_CATEGORY_CODE), m_Merchant_Category_Code));
		}
		if(m_Merchant_Location != null){			
			br.addBerTlv(new BerTlv(new BerTag(TAG_PARAM_MERCHANT_LOCATION), m_Merchant_Location));
		}
		if(m_Trans_Currency_Code != null){			
			br.addBerTlv(new BerTlv(new BerTag(TAG_PARAM_TRANS_CURRENCY_CODE), m_Trans_Currency_Code));
		}
		if(m_Trans_Currency_Exp != null){			
			br.addBerTlv(new BerTlv(new BerTag(TAG_PARAM_TRANS_CURRENCY_EXP), m_Trans_Currency_Exp));
		}
		if(m_Trans_Ref_Currency_Code != null){			
			br.addBerTlv(new BerTlv(new BerTag(TAG_PARAM_TRANS_REF_CURRENCY_CODE), m_Trans_Ref_Currency_Code));
		}
		if(m_Trans_Ref_Currency_Exp != null){			
			br.addBerTlv(new BerTlv(new BerTag(TAG_PARAM_TRANS_REF_CURRENCY_EXP), m_Trans_Ref_Currency_Exp));
		}
		// The built message is logged through BCDHelper.bcdToString before it is returned, just as
		// StartKernel does.
		byte[] tlvbyte =  br.buildArray();
		String string = "TerminalInfoKernel:"+BCDHelper.bcdToString(tlvbyte, 0, tlvbyte.length);
		LogUtil.si(TerminalInfoKernel.class, string);
		return tlvbyte;
	}



	@Override
	public void parser(String tlv) {
		// The input is text that BCDHelper.StrToBCD turns into message bytes, and its tags are
		// found with the same string constants build() uses.
		BerTlvParser parser = new BerTlvParser();
	    BerTlvs toTlvs = parser.parse(BCDHelper.StrToBCD(tlv));
		
		// Each tag is looked up twice, once to test and once to read. A field whose tag is absent
		// keeps its earlier value rather than becoming null.
		if(toTlvs.find(new BerTag(TAG_PARAM_TERMINAL_ID)) != null){
			m_TerminalID = toTlvs.find(new BerTag(TAG_PARAM_TERMINAL_ID)).getBytesValue();
		}
		if(toTlvs.find(new BerTag(TAG_PARAM_TERMINAL_COUNTRY_CODE)) != null){
			m_TerminalCountryCode = toTlvs.find(new BerTag(TAG_PARAM_TERMINAL_COUNTRY_CODE)).getBytesValue();
		}
		if(toTlvs.find(new BerTag(TAG_PARAM_TERMINAL_ENTRY_MODE)) != null){
			m_TerminalEntryMode = toTlvs.find(new BerTag(TAG_PARAM_TERMINAL_ENTRY_MODE)).getBytesValue();
		}
		if(toTlvs.find(new BerTag(TAG_PARAM_MERCHANT_MERCHANT_ID)) != null){
			m_Merchant_ID = toTlvs.find(new BerTag(TAG_PARAM_MERCHANT_MERCHANT_ID)).getBytesValue();
		}
		if(toTlvs.find(new BerTag(TAG_PARAM_MERCHANT_CATEGORY_CODE)) != null){
			m_Merchant_Category_Code = toTlvs.find(new BerTag(TAG_PARAM_MERCHANT_CATEGORY_CODE)).getBytesValue();
		}
		if(toTlvs.find(new BerTag(TAG_PARAM_MERCHANT_LOCATION)) != null){
			m_Merchant_Location = toTlvs.find(new BerTag(TAG_PARAM_MERCHANT_LOCATION)).getBytesValue();
		}
		if(toTlvs.find(new BerTag(TAG_PARAM_TRANS_CURRENCY_CODE)) != null){
			m_Trans_Currency_Code = toTlvs.find(new BerTag(TAG_PARAM_TRANS_CURRENCY_CODE)).getBytesValue();
		}
		if(toTlvs.find(new BerTag(TAG_PARAM_TRANS_CURRENCY_EXP)) != null){
			m_Trans_Currency_Exp = toTlvs.find(new BerTag(TAG_PARAM_TRANS_CURRENCY_EXP)).getBytesValue();
		}
		if(toTlvs.find(new BerTag(TAG_PARAM_TRANS_REF_CURRENCY_CODE)) != null){
			m_Trans_Ref_Currency_Code = toTlvs.find(new BerTag(TAG_PARAM_TRANS_REF_CURRENCY_CODE)).getBytesValue();
		}
		if(toTlvs.find(new BerTag(TAG_PARAM_TRANS_REF_CURRENCY_EXP)) != null){
			m_Trans_Ref_Currency_Exp = toTlvs.find(new BerTag(TAG_PARAM_TRANS_REF_CURRENCY_EXP)).getBytesValue();
		}
	}

	@Override
	public String toString() {
		// Every field goes through bcd2Str whatever its content, so fields holding character data
		// print as converted digits, not as readable text.
		StringBuilder builder = new StringBuilder();
		builder.append("TerminalInfoKernel [m_TerminalID=");
		builder.append(bcd2Str(m_TerminalID));
		builder.append(", m_TerminalCountryCode=");
		builder.append(bcd2Str(m_TerminalCountryCode));
		builder.append(", m_TerminalEntryMode=");
		builder.append(bcd2Str(m_TerminalEntryMode));
		builder.append(", m_Merchant_ID=");
		builder.append(bcd2Str(m_Merchant_ID));
		builder.append(", m_Merchant_Category_Code=");
		builder.append(bcd2Str(m_Merchant_Category_Code));
		builder.append(", m_Merchant_Location=");
		builder.append(bcd2Str(m_Merchant_Location));
		builder.append(", m_Trans_Currency_Code=");
		builder.append(bcd2Str(m_Trans_Currency_Code));
		builder.append(", m_Trans_Currency_Exp=");
		builder.append(bcd2Str(m_Trans_Currency_Exp));
		builder.append(", m_Trans_Ref_Currency_Code=");
		builder.append(bcd2Str(m_Trans_Ref_Currency_Code));
		builder.append(", m_Trans_Ref_Currency_Exp=");
		builder.append(bcd2Str(m_Trans_Ref_Currency_Exp));
		builder.append("]");
		return builder.toString();
	}
	
}
