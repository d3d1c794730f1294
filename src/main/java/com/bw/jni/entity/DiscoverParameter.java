/*
 * Holds twelve on/off switches plus one nested default risk-parameter record, and converts them to
 * and from a BER-TLV byte buffer. build() turns each switch into one byte (01 or 00) in a fixed
 * order and packs the twelve bytes under tag 9F01. It appends the risk record's own encoding under
 * tag 9F02, logs the result as hex and returns it. parser() takes a hex string of that same layout
 * and rebuilds every switch and a new risk record from it, so build and parser must keep the same
 * switch order to round-trip.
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

public class DiscoverParameter implements Serializable, IKernel {
	private static final long serialVersionUID = 1L;

	/**
	 * 9F01 carries the twelve switch bytes and 9F02 wraps the nested risk record;
	 * ExceptionFileKernel uses the same tag numbers for other data, because each record is built
	 * and parsed as its own TLV list.
	 */
	private static final String TAG_QVSDC = "9F01";
	private static final String TAG_QVSDC_RISK_DEFAULT = "9F02";

	private boolean m_Support_Magstripe_Mode = true; // 是否支持磁条模式, 0:不支持;1:支持
	private boolean m_Support_Emv_Mode = true; // 是否支持EMV模式,0:不支持;1:支持
	private boolean m_Support_Contact = true; // 是否支持接触式,0:不支持;1:支持
	private boolean m_Offline_Only = false; // 是否只支持脱机,0:不支持;1:支持
	private boolean m_Support_Online_PIN = true; // 是否支持联机密码,0:不支持;1:支持
	private boolean m_Support_Signature = true; // 是否支持签名,0:不支持;1:支持
	private boolean m_Support_IssuerScriptUpdate = true; // 是否支持发卡行脚本更新,0:不支持;1:支持
	private boolean m_Support_CDCVM = true; // 是否支持CDC_CVM,0:不支持;1:支持
	private boolean m_Support_Status_Check = true; // Status check支持位,0:不支持;1:支持
	private boolean m_Supported_DCVV = true; // 是否支持DCVV,0:不支持;1:支持
	private boolean m_Support_Alternative_Interface = true; // 是否支持ALT, 0:不支持;1:支持
	private boolean m_Support_ExceptionFile = true; // 是否支持黑名单, 0:不支持;1:支持

	/**
	 * Starts null and has no default; build() calls build() on it, so it must be set through the
	 * setter or parser() before build(), or a NullPointerException follows.
	 */
	private QvsdcRiskParam m_RiskParam_Default; // 默认风险参数

	public DiscoverParameter() {

	}

	/**
	 * Appends two hex characters per switch, "01" for true and "00" for false.
	 */
	private void setConfig(boolean config, StringBuilder sb) {
		if (config)
			sb.append("01");
		else
			sb.append("00");
	}

	@Override
	public byte[] build() {
		BerTlvBuilder builder = new BerTlvBuilder();
		StringBuilder sb = new StringBuilder();
		setConfig(m_Support_Magstripe_Mode, sb);
		setConfig(m_Support_Emv_Mode, sb);
		setConfig(m_Support_Contact, sb);
		setConfig(m_Offline_Only, sb);
		setConfig(m_Support_Online_PIN, sb);
		setConfig(m_Support_Signature, sb);
		setConfig(m_Support_IssuerScriptUpdate, sb);
		setConfig(m_Support_CDCVM, sb);
		setConfig(m_Support_Status_Check, sb);
		setConfig(m_Supported_DCVV, sb);
		setConfig(m_Support_Alternative_Interface, sb);
		setConfig(m_Support_ExceptionFile, sb);
		// Twelve calls give 24 hex digits, which StrToBCD packs into 12 bytes; with the defaults
		// (only m_Offline_Only false) the digits are 010101000101010101010101 and the value is 01
		// 01 01 00 01 01 01 01 01 01 01 01.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC),
				BCDHelper.StrToBCD(sb.toString())));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_DEFAULT),
				m_RiskParam_Default.build()));
		byte[] appBuffer = builder.buildArray();
		LogUtil.si(DiscoverParameter.class, "DiscoverParameter:" + BCDHelper.bcdToString(appBuffer, 0, appBuffer.length));
		return appBuffer;
	}

	@Override
	public void parser(String sTagHex) {
		BerTlvParser parser = new BerTlvParser();
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(sTagHex));
		byte[] QVSDC = tlvs.find(new BerTag(TAG_QVSDC)).getBytesValue();
		// Turns the value back into a hex string so that switch k is read from characters 2k to
		// 2k+2; a value shorter than 12 bytes makes substring throw
		// StringIndexOutOfBoundsException.
		String sBit = BCDHelper.bcdToString(QVSDC, 0, QVSDC.length);
		// Only the exact pair "01" yields true; 00 and any other byte value, such as 02, yields
		// false.
		m_Support_Magstripe_Mode = sBit.substring(0, 2).equals("01");
		m_Support_Emv_Mode = sBit.substring(2, 4).equals("01");
		m_Support_Contact = sBit.substring(4, 6).equals("01");
		m_Offline_Only = sBit.substring(6, 8).equals("01");
		m_Support_Online_PIN = sBit.substring(8, 10).equals("01");
		m_Support_Signature = sBit.substring(10, 12).equals("01");
		m_Support_IssuerScriptUpdate = sBit.substring(12, 14).equals("01");
		m_Support_CDCVM = sBit.substring(14, 16).equals("01");
		m_Support_Status_Check = sBit.substring(16, 18).equals("01");
		m_Supported_DCVV = sBit.substring(18, 20).equals("01");
		m_Support_Alternative_Interface = sBit.substring(20, 22).equals("01");
		m_Support_ExceptionFile = sBit.substring(22, 24).equals("01");

		// A new risk object replaces any earlier one instead of being updated in place, so
		// references to the previous object keep their old values.
		m_RiskParam_Default = new QvsdcRiskParam();
		m_RiskParam_Default.parser(tlvs.find(new BerTag(TAG_QVSDC_RISK_DEFAULT))
				.getHexValue());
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

	public boolean isM_Support_IssuerScriptUpdate() {
		return m_Support_IssuerScriptUpdate;
	}

	public void setM_Support_IssuerScriptUpdate(
			boolean m_Support_IssuerScriptUpdate) {
		this.m_Support_IssuerScriptUpdate = m_Support_IssuerScriptUpdate;
	}

	public boolean isM_Support_CDCVM() {
		return m_Support_CDCVM;
	}

	public void setM_Support_CDCVM(boolean m_Support_CDCVM) {
		this.m_Support_CDCVM = m_Support_CDCVM;
	}

	public boolean isM_Support_Status_Check() {
		return m_Support_Status_Check;
	}

	public void setM_Support_Status_Check(boolean m_Support_Status_Check) {
		this.m_Support_Status_Check = m_Support_Status_Check;
	}

	public boolean isM_Supported_DCVV() {
		return m_Supported_DCVV;
	}

	public void setM_Supported_DCVV(boolean m_Supported_DCVV) {
		this.m_Supported_DCVV = m_Supported_DCVV;
	}

	public boolean isM_Support_Alternative_Interface() {
		return m_Support_Alternative_Interface;
	}

	public void setM_Support_Alternative_Interface(
			boolean m_Support_Alternative_Interface) {
		this.m_Support_Alternative_Interface = m_Support_Alternative_Interface;
	}

	public boolean isM_Support_ExceptionFile() {
		return m_Support_ExceptionFile;
	}

	public void setM_Support_ExceptionFile(boolean m_Support_ExceptionFile) {
		this.m_Support_ExceptionFile = m_Support_ExceptionFile;
	}

	public QvsdcRiskParam getM_RiskParam_Default() {
		return m_RiskParam_Default;
	}

	public void setM_RiskParam_Default(QvsdcRiskParam m_RiskParam_Default) {
		this.m_RiskParam_Default = m_RiskParam_Default;
	}

}
