/*
 * Encodes and decodes a set of contactless kernel settings as BER-TLV. build() packs fifteen
 * boolean flags into the 9F01 value, nests the default risk parameters under 9F02, and nests each
 * non-empty DRL slot under its own tag. parser() takes a hex string and reverses the same layout,
 * using the same flag offsets and the same slot-to-tag formula, so a built payload parses back
 * into the same state. The default risk parameters must be set before build() is called, and the
 * 9F01 and 9F02 tags must both be present before parser() is called.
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

public class AmexParameter implements Serializable, IKernel {

	private static final long serialVersionUID = 1L;
	/**
	 * These defaults apply until a setter or parser() changes them. m_Support_TerminalOfflineOnly
	 * also keeps its current value when the parsed flag string holds only fourteen flags.
	 */
	private boolean m_Support_Express = true;
	private boolean m_Support_Contactless = true;
	private boolean m_Offline_Only = false;
	private boolean m_Online_Only = false;
	private boolean m_Support_Magstripe_Mode = true;
	private boolean m_Support_Emv_Mode = true;
	private boolean m_Support_Delayed_Authorisations = false;
	private boolean m_Support_Status_Check = true;
	private boolean m_Support_Online_PIN = true;
	private boolean m_Support_Signature = true;
	private boolean m_Support_Mobile_Cvm = true;
	private boolean m_Support_Alternative_Interface = true;
	private boolean m_Support_ExceptionFile = true;
	private boolean m_Support_DRL = true;
	private boolean m_Support_TerminalOfflineOnly = false;

	/**
	 * Starts as null. build() calls build() on it directly, so it must be set through its setter
	 * or by parser() first.
	 */
	private QvsdcRiskParam m_RiskParam_Default;
	/**
	 * Seventeen slots map to tags 9F06 through 9F16. build() writes no tag for an empty slot,
	 * and parser() leaves a slot untouched when its tag is absent.
	 */
	private QvsdcDrlParam mDrlParams[] = new QvsdcDrlParam[17];

	private static final String TAG_QVSDC = "9F01";
	private static final String TAG_QVSDC_RISK_DEFAULT = "9F02";
	private static final String TAG_QVSDC_DRL = "9F06";




	/**
	 * Appends two hex digits per flag, so the fifteen calls in build() produce 30 digits, which
	 * become 15 bytes.
	 */
	private void setConfig(boolean isEnable,StringBuilder sb){
		if (isEnable) {
			sb.append("01");
		} else {
			sb.append("00");
		}
	}

	@Override
	public byte[] build() {

		BerTlvBuilder builder = new BerTlvBuilder();


		// Each flag is encoded as one byte: 01 = enabled, 00 = disabled
		StringBuilder sb =new StringBuilder();
		// The order of these calls fixes each flag's byte offset, and it must match the substring
		// offsets in parser(). Inserting a flag in the middle shifts every flag after it.
		setConfig(m_Support_Express, sb);
		setConfig(m_Support_Contactless, sb);
		setConfig(m_Offline_Only, sb);
		setConfig(m_Online_Only, sb);
		setConfig(m_Support_Magstripe_Mode, sb);
		setConfig(m_Support_Emv_Mode, sb);
		setConfig(m_Support_Delayed_Authorisations, sb);
		setConfig(m_Support_Status_Check, sb);
		setConfig(m_Support_Online_PIN, sb);
		setConfig(m_Support_Signature, sb);
		setConfig(m_Support_Mobile_Cvm, sb);
		setConfig(m_Support_Alternative_Interface, sb);
		setConfig(m_Support_ExceptionFile, sb);
		setConfig(m_Support_DRL, sb);
		setConfig(m_Support_TerminalOfflineOnly, sb);

		// StrToBCD packs each pair of hex digits into one byte; for example, "0101" becomes the
		// bytes 01 01.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC), BCDHelper.StrToBCD(sb.toString())));

		// The risk parameters are encoded by their own build() and stored as the opaque value of
		// this tag.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_DEFAULT), m_RiskParam_Default.build()));

		// DRL entries use tags 9F06, 9F07, ... one per slot
		for (int i = 1; i <= mDrlParams.length; i++) {
			if (mDrlParams[i - 1] == null) {
				continue;
			}
			// The second tag byte is i + 5. Slot index 0 (i = 1) gives 0x06, so the tag is 9F06.
			// Slot index 10 (i = 11) gives 0x10, so the tag is 9F10.
			builder.addBerTlv(new BerTlv(
					new BerTag(new byte[]{(byte) 0x9F, (byte) (i + 0x05)}),
					mDrlParams[i - 1].build()));
		}

		byte[] bytes = builder.buildArray();
		// Logs the whole encoded payload as a hex string before returning it.
		LogUtil.si(AmexParameter.class, "AmexParameter:" + BCDHelper.bcdToString(bytes, 0, bytes.length));
		return bytes;
	}

	@Override
	public void parser(String tlvData) {

		BerTlvParser parser = new BerTlvParser();
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(tlvData));
		// The result of find() is used without a check, so the input must contain 9F01.
		byte[] temp = tlvs.find(new BerTag(TAG_QVSDC)).getBytesValue();

		// Back to hex text, so each flag occupies two characters: flag n sits at offsets 2n to
		// 2n+2.
		String temStr = BCDHelper.bcdToString(temp, 0, temp.length);

		// Only the exact byte 01 counts as true; 00 and any other value give false. The first
		// fourteen reads need at least 28 hex digits, that is 14 bytes.
		m_Support_Express = temStr.substring(0, 2).equals("01");
		m_Support_Contactless = temStr.substring(2, 4).equals("01");
		m_Offline_Only = temStr.substring(4, 6).equals("01");
		m_Online_Only = temStr.substring(6, 8).equals("01");
		m_Support_Magstripe_Mode = temStr.substring(8, 10).equals("01");
		m_Support_Emv_Mode = temStr.substring(10, 12).equals("01");
		m_Support_Delayed_Authorisations = temStr.substring(12, 14).equals("01");
		m_Support_Status_Check = temStr.substring(14, 16).equals("01");
		m_Support_Online_PIN = temStr.substring(16, 18).equals("01");
		m_Support_Signature = temStr.substring(18, 20).equals("01");
		m_Support_Mobile_Cvm = temStr.substring(20, 22).equals("01");
		m_Support_Alternative_Interface = temStr.substring(22, 24).equals("01");
		m_Support_ExceptionFile = temStr.substring(24, 26).equals("01");
		m_Support_DRL = temStr.substring(26, 28).equals("01");
		// A 14-byte flag value is accepted. In that case the fifteenth flag is not read.
		if (temStr.length() >= 30) {
			m_Support_TerminalOfflineOnly = temStr.substring(28, 30).equals("01");
		}


		// A new instance replaces any risk parameters set earlier. Tag 9F02 must be present.
		m_RiskParam_Default = new QvsdcRiskParam();
		m_RiskParam_Default.parser(tlvs.find(new BerTag(TAG_QVSDC_RISK_DEFAULT)).getHexValue());

		for (int i = 1; i <= mDrlParams.length; i++) {
			// This uses the same i + 5 formula as build(), so slot positions survive a build and
			// parse round trip.
			BerTlv tlv = tlvs.find(new BerTag(new byte[]{(byte) 0x9F, (byte) (i + 5)}));
			if (tlv != null) {
				mDrlParams[i - 1] = new QvsdcDrlParam();
				mDrlParams[i - 1].parser(tlv.getHexValue());
			}
		}
	}

	public boolean isM_Support_Express() {
		return m_Support_Express;
	}

	public void setM_Support_Express(boolean m_Support_Express) {
		this.m_Support_Express = m_Support_Express;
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

	public boolean isM_Support_Delayed_Authorisations() {
		return m_Support_Delayed_Authorisations;
	}

	public void setM_Support_Delayed_Authorisations(boolean m_Support_Delayed_Authorisations) {
		this.m_Support_Delayed_Authorisations = m_Support_Delayed_Authorisations;
	}

	public boolean isM_Support_Status_Check() {
		return m_Support_Status_Check;
	}

	public void setM_Support_Status_Check(boolean m_Support_Status_Check) {
		this.m_Support_Status_Check = m_Support_Status_Check;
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

	public boolean isM_Support_Mobile_Cvm() {
		return m_Support_Mobile_Cvm;
	}

	public void setM_Support_Mobile_Cvm(boolean m_Support_Mobile_Cvm) {
		this.m_Support_Mobile_Cvm = m_Support_Mobile_Cvm;
	}

	public boolean isM_Support_Alternative_Interface() {
		return m_Support_Alternative_Interface;
	}

	public void setM_Support_Alternative_Interface(boolean m_Support_Alternative_Interface) {
		this.m_Support_Alternative_Interface = m_Support_Alternative_Interface;
	}

	public boolean isM_Support_ExceptionFile() {
		return m_Support_ExceptionFile;
	}

	public void setM_Support_ExceptionFile(boolean m_Support_ExceptionFile) {
		this.m_Support_ExceptionFile = m_Support_ExceptionFile;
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

	/**
	 * Returns the live array, so changes made through it show up in later build() calls.
	 */
	public QvsdcDrlParam[] getmDrlParams() {
		return mDrlParams;
	}

	/**
	 * Both loops run to mDrlParams.length. An array of a different length changes how many slots
	 * are written and read, and which tags they use.
	 */
	public void setmDrlParams(QvsdcDrlParam[] mDrlParams) {
		this.mDrlParams = mDrlParams;
	}

	public boolean isM_Support_TerminalOfflineOnly() {
		return m_Support_TerminalOfflineOnly;
	}

	public void setM_Support_TerminalOfflineOnly(boolean m_Support_TerminalOfflineOnly) {
		this.m_Support_TerminalOfflineOnly = m_Support_TerminalOfflineOnly;
	}

}
