/*
 * Holds eleven terminal configuration flags plus a nested QvsdcRiskParam, and converts them to and
 * from a BER-TLV byte record. build packs the flags as two-character "01" or "00" pairs into one
 * value under tag 9F01. It places the bytes produced by the nested risk object's own build under
 * tag 9F02. parser reverses this: it decodes the 9F01 pairs back into the flags and hands the hex
 * text of the 9F02 value to a new QvsdcRiskParam's parser. The risk object must be present before
 * build is called, either from setM_RiskParam_Default or from an earlier parser call.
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

public class QuicsParameter implements Serializable,IKernel{
	private static final long serialVersionUID = 1L;
	private static final String TAG_QVSDC = "9F01";
    private static final String TAG_QVSDC_RISK_DEFAULT = "9F02";
		
	/*
	 * Config
	 */
	private boolean m_Support_PBOC = false;
	/**
	 * Flag defaults hold until parser or a setter replaces them; parser overwrites all eleven at
	 * once.
	 */
	private boolean m_Support_QPBOC = true;
	private boolean m_Support_Contactless = false;
	private boolean m_Offline_Only = false;	
	private boolean m_Support_Online_PIN = true;
	private boolean m_Support_Signature = true;			
	private boolean m_Support_Online_ODA = false;
	private boolean m_Support_Status_Check = true;
	private boolean m_Support_CDCVM = true;
	private boolean m_Support_ExceptionFile = true;
	private boolean m_Support_SM = true;
	/*
	 * Default risk
	 */
	private QvsdcRiskParam  m_RiskParam_Default;
	/**
	 * Two characters per flag, so flag n, counting from zero, sits at characters 2n to 2n+2 of the
	 * 9F01 value.
	 */
	private void setConfig(boolean config , StringBuilder strBuilder) {
		if (config)
			strBuilder.append("01");
		else 
			strBuilder.append("00");
	}

	/**
	 * A fresh builder and string on each call, so nothing carries over between calls; the finished
	 * bytes are also logged as text.
	 */
	public byte[] build() {
		BerTlvBuilder builder = new BerTlvBuilder();
		StringBuilder strBuilder = new StringBuilder();
		//Config
		setConfig(m_Support_PBOC, strBuilder);
		setConfig(m_Support_QPBOC, strBuilder);
		setConfig(m_Support_Contactless, strBuilder);
		setConfig(m_Offline_Only, strBuilder);
		setConfig(m_Support_Online_PIN, strBuilder);
		setConfig(m_Support_Signature, strBuilder);
		setConfig(m_Support_Online_ODA, strBuilder);
		setConfig(m_Support_Status_Check, strBuilder);
		setConfig(m_Support_CDCVM, strBuilder);
		setConfig(m_Support_ExceptionFile, strBuilder);
		setConfig(m_Support_SM, strBuilder);	
				
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC),BCDHelper.StrToBCD(strBuilder.toString())));		
		// The nested object's own encoding becomes this tag's value without change, so its layout
		// is defined entirely by QvsdcRiskParam.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_DEFAULT), m_RiskParam_Default.build()));

		byte[] bytes = builder.buildArray();
		LogUtil.si(QuicsParameter.class, "QpbocParameter:"+BCDHelper.bcdToString(bytes, 0, bytes.length));
		return bytes;
	}

	/**
	 * Expects the hex text of a record holding both tags, since neither lookup is null-checked.
	 * The 9F01 value must decode to at least 22 characters, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public void parser(String str) {
		BerTlvParser Parser = new BerTlvParser();
		BerTlvs tlvs = Parser.parse(BCDHelper.StrToBCD(str));
		
		byte[] input = tlvs.find(new BerTag(TAG_QVSDC)).getBytesValue();
		String strRes = BCDHelper.bcdToString(input, 0, input.length);
		
		// Offsets follow build's order, and any pair other than "01" reads as false. For example,
		// m_Support_CDCVM is the ninth flag and reads characters 16 to 18.
		this.m_Support_PBOC = (strRes.substring(0, 2).equals("01"));
		this.m_Support_QPBOC = (strRes.substring(2, 4).equals("01"));
		this.m_Support_Contactless = (strRes.substring(4, 6).equals("01"));
		this.m_Offline_Only = (strRes.substring(6, 8).equals("01"));
		this.m_Support_Online_PIN = (strRes.substring(8, 10).equals("01"));
		this.m_Support_Signature = (strRes.substring(10, 12).equals("01"));
		this.m_Support_Online_ODA = (strRes.substring(12, 14).equals("01"));
		this.m_Support_Status_Check = (strRes.substring(14, 16).equals("01"));
		this.m_Support_CDCVM = (strRes.substring(16, 18).equals("01"));
		this.m_Support_ExceptionFile = (strRes.substring(18, 20).equals("01"));
		this.m_Support_SM = (strRes.substring(20, 22).equals("01"));

		// A new risk object replaces any earlier one, including one passed to the setter, so later
		// edits to that earlier object no longer affect build.
		m_RiskParam_Default = new QvsdcRiskParam();
		// The nested parser receives the 9F02 value as hex text, the same form this method itself
		// takes as input.
		m_RiskParam_Default.parser(tlvs.find(new BerTag(TAG_QVSDC_RISK_DEFAULT)).getHexValue());
	}

	/**
	 * @return the m_Support_PBOC
	 */
	public boolean isM_Support_PBOC() {
		return m_Support_PBOC;
	}


	/**
	 * @param m_Support_PBOC the m_Support_PBOC to set
	 */
	public void setM_Support_PBOC(boolean m_Support_PBOC) {
		this.m_Support_PBOC = m_Support_PBOC;
	}


	/**
	 * @return the m_Support_QPBOC
	 */
	public boolean isM_Support_QPBOC() {
		return m_Support_QPBOC;
	}


	/**
	 * @param m_Support_QPBOC the m_Support_QPBOC to set
	 */
	public void setM_Support_QPBOC(boolean m_Support_QPBOC) {
		this.m_Support_QPBOC = m_Support_QPBOC;
	}


	/**
	 * @return the m_Support_Contactless
	 */
	public boolean isM_Support_Contactless() {
		return m_Support_Contactless;
	}


	/**
	 * @param m_Support_Contactless the m_Support_Contactless to set
	 */
	public void setM_Support_Contactless(boolean m_Support_Contactless) {
		this.m_Support_Contactless = m_Support_Contactless;
	}


	/**
	 * @return the m_Offline_Only
	 */
	public boolean isM_Offline_Only() {
		return m_Offline_Only;
	}


	/**
	 * @param m_Offline_Only the m_Offline_Only to set
	 */
	public void setM_Offline_Only(boolean m_Offline_Only) {
		this.m_Offline_Only = m_Offline_Only;
	}


	/**
	 * @return the m_Support_Online_PIN
	 */
	public boolean isM_Support_Online_PIN() {
		return m_Support_Online_PIN;
	}


	/**
	 * @param m_Support_Online_PIN the m_Support_Online_PIN to set
	 */
	public void setM_Support_Online_PIN(boolean m_Support_Online_PIN) {
		this.m_Support_Online_PIN = m_Support_Online_PIN;
	}


	/**
	 * @return the m_Support_Signature
	 */
	public boolean isM_Support_Signature() {
		return m_Support_Signature;
	}


	/**
	 * @param m_Support_Signature the m_Support_Signature to set
	 */
	public void setM_Support_Signature(boolean m_Support_Signature) {
		this.m_Support_Signature = m_Support_Signature;
	}


	/**
	 * @return the m_Support_Online_ODA
	 */
	public boolean isM_Support_Online_ODA() {
		return m_Support_Online_ODA;
	}


	/**
	 * @param m_Support_Online_ODA the m_Support_Online_ODA to set
	 */
	public void setM_Support_Online_ODA(boolean m_Support_Online_ODA) {
		this.m_Support_Online_ODA = m_Support_Online_ODA;
	}


	/**
	 * @return the m_Support_Status_Check
	 */
	public boolean isM_Support_Status_Check() {
		return m_Support_Status_Check;
	}


	/**
	 * @param m_Support_Status_Check the m_Support_Status_Check to set
	 */
	public void setM_Support_Status_Check(boolean m_Support_Status_Check) {
		this.m_Support_Status_Check = m_Support_Status_Check;
	}


	/**
	 * @return the m_Support_CDCVM
	 */
	public boolean isM_Support_CDCVM() {
		return m_Support_CDCVM;
	}


	/**
	 * @param m_Support_CDCVM the m_Support_CDCVM to set
	 */
	public void setM_Support_CDCVM(boolean m_Support_CDCVM) {
		this.m_Support_CDCVM = m_Support_CDCVM;
	}


	/**
	 * @return the m_Support_ExceptionFile
	 */
	public boolean isM_Support_ExceptionFile() {
		return m_Support_ExceptionFile;
	}


	/**
	 * @param m_Support_ExceptionFile the m_Support_ExceptionFile to set
	 */
	public void setM_Support_ExceptionFile(boolean m_Support_ExceptionFile) {
		this.m_Support_ExceptionFile = m_Support_ExceptionFile;
	}


	/**
	 * @return the m_Support_SM
	 */
	public boolean isM_Support_SM() {
		return m_Support_SM;
	}


	/**
	 * @param m_Support_SM the m_Support_SM to set
	 */
	public void setM_Support_SM(boolean m_Support_SM) {
		this.m_Support_SM = m_Support_SM;
	}


	/**
	 * @return the m_RiskParam_Default
	 */
	public QvsdcRiskParam getM_RiskParam_Default() {
		return m_RiskParam_Default;
	}


	/**
	 * @param m_RiskParam_Default the m_RiskParam_Default to set
	 */
	public void setM_RiskParam_Default(QvsdcRiskParam m_RiskParam_Default) {
		this.m_RiskParam_Default = m_RiskParam_Default;
	}
}
