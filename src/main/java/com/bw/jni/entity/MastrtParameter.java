/*
 * Holds contactless kernel configuration as eleven raw byte fields and four numeric amounts, fills
 * them with defaults at construction, and converts them to and from one BER-TLV buffer. build()
 * emits all fifteen tags in a fixed order, writing each amount as a 12-digit zero-padded BCD value
 * through fillString, prints the hex result and returns it. parser() reads a hex string of that
 * layout back into the fields, looking each tag up by value. Three tags are checked for presence
 * first; the rest are read without a null check.
 */
package com.bw.jni.entity;

import com.tormerix.utils.GlobalTransData;
import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

import java.io.Serializable;

public class MastrtParameter implements Serializable, IKernel {

	private static final long serialVersionUID = 1L;

	private static final String TAG_SECURITY_CAP = "DF811F";
	private static final String TAG_CARD_DATA_INPUT_CAP = "DF8117";
	private static final String TAG_CVM_CAP_CVM_REQ = "DF8118";
	private static final String TAG_CVM_CAP_NO_CVM_REQ = "DF8119";
	private static final String TAG_MS_CVM_CAP_CVM_REQ = "DF811E";
	private static final String TAG_MS_CVM_CAP_NO_CVM_REQ = "DF812C";
	private static final String TAG_KERNEL_CONFIG = "DF811B";
	private static final String TAG_DEFAULT_UDOL = "DF811A";
	private static final String TAG_TERMINAL_APP_VERSION ="9F6D";
	private static final String TAG_MASTER_TRAN_CAT_CODE ="9F53";
	private static final String TAG_RCFL = "DF8123";
	private static final String TAG_MASTER_RCTL_NO_ODCVM = "DF8124";
	private static final String TAG_MASTER_RCTL_ODCVM = "DF8125";
	private static final String TAG_MASTER_CVM_REQ_LIMIT = "DF8126";
	private static final String TAG_TERMINAL_RISK_MANAGEMENT_DATA = "9F1D";
	private byte[] m_SecurityCap; // 安全功能支持(TAG=DF811F)
	private byte[] m_CardDataInputCap; // 卡片数据输入功能(TAG=DF8117)
	private byte[] m_CvmCapCvmReq; // CVM 功能(TAG=DF8118)
	private byte[] m_CvmCapNoCvmReq; // CVM 功能(TAG=DF8119)
	private byte[] m_MS_CvmCapCvmReq; // CVM 功能 (TAG=DF811E)
	private byte[] m_MS_CvmCapNoCvmReq; // CVM 功能 (TAG=DF812C)
	private byte[] m_KernelConfig; // 内核配置(TAG=DF811B)
	private byte[] m_DefaultUdol; // 缺省UDOL(TAG=DF811A)
	private byte[] m_AppVersion; // 终端支持的应用版本(TAG=9F6D)
	private byte[] m_CategoryCode; // MasterCard Category Code(9F53)
	private byte[] m_TRMD; // Terminal Risk Management Data (9F1D)
	private long m_ContactlessFloorLimit = 10000; // 非接交易限额(TAG=DF8123),n12
	private long m_ContactlessTransLimitOdCvm; // 非接交易限额 (TAG=DF8125)
	private long m_ContactlessTransLimitNoODCvm; // 非接交易限额 (TAG=DF8124)
	private long m_ContactlessCVMLimit = 2000; // 非接CVM限额(TAG=DF8126)

	/**
	 * The two limits without field initializers are set here; together with 10000 and 2000 above,
	 * every amount has a value before build() is called.
	 */
	public MastrtParameter() {
		m_ContactlessTransLimitNoODCvm = 20000;
		m_ContactlessTransLimitOdCvm = 25000;
		m_SecurityCap = BCDHelper.StrToBCD("08");
		m_CardDataInputCap = BCDHelper.StrToBCD("00");
		m_CvmCapCvmReq = BCDHelper.StrToBCD("60");
		m_CvmCapNoCvmReq = BCDHelper.StrToBCD("08");
		m_MS_CvmCapCvmReq = BCDHelper.StrToBCD("10");
		m_MS_CvmCapNoCvmReq = BCDHelper.StrToBCD("00");
		m_KernelConfig = BCDHelper.StrToBCD("20");
		m_DefaultUdol = BCDHelper.StrToBCD("9F6A04");
		m_AppVersion = BCDHelper.StrToBCD("0001");
		m_CategoryCode = BCDHelper.StrToBCD("10");
		// Reads the hex string kept in the GlobalTransData singleton at construction time, so
		// later changes to that global do not reach this object unless setM_TRMD or parser()
		// replaces the bytes.
		m_TRMD = BCDHelper.StrToBCD(GlobalTransData.getInstance().m_TRMD);

	}
	/**
	 * Left-pads source with '0' to count characters, or keeps only its last count characters when
	 * it is already that long or longer; null counts as empty. With count 12, 10000 becomes
	 * 000000010000 and 1234567890123 becomes 234567890123.
	 */
	public static String fillString(String source, int count) {
		if (source == null)
			source = "";
		int len = source.length();
		if (len >= count)
			return source.substring(len - count, len);
		StringBuffer str = new StringBuffer();
		// The bound is re-evaluated each pass, but source does not change inside the loop, so
		// exactly count minus len zeros are added.
		for (int i = 0; i < count - source.length(); i++)
			str.append("0");
		str.append(source);
		return str.toString();
	}
	/**
	 * Writes the tags in the same order on every call, byte fields first and amounts last, so two
	 * objects with equal fields give equal output.
	 */
	@Override
	public byte[] build() {
		BerTlvBuilder builder = new BerTlvBuilder();
		builder.addBerTlv(new BerTlv(new BerTag(TAG_SECURITY_CAP),
				m_SecurityCap));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_CARD_DATA_INPUT_CAP),
				m_CardDataInputCap));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_CVM_CAP_CVM_REQ),
				m_CvmCapCvmReq));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_CVM_CAP_NO_CVM_REQ),
				m_CvmCapNoCvmReq));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_MS_CVM_CAP_CVM_REQ),
				m_MS_CvmCapCvmReq));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_MS_CVM_CAP_NO_CVM_REQ),
				m_MS_CvmCapNoCvmReq));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_KERNEL_CONFIG),
				m_KernelConfig));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_DEFAULT_UDOL),
				m_DefaultUdol));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_TERMINAL_APP_VERSION),
				m_AppVersion));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_MASTER_TRAN_CAT_CODE),
				m_CategoryCode));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_TERMINAL_RISK_MANAGEMENT_DATA), m_TRMD));
		
		// Each amount becomes 12 decimal digits and then 6 BCD bytes; the default floor limit
		// 10000 is written as 00 00 00 01 00 00 under DF8123.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_RCFL), BCDHelper
				.StrToBCD(fillString(String.valueOf(m_ContactlessFloorLimit),
						12))));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_MASTER_RCTL_NO_ODCVM),
				BCDHelper.StrToBCD(fillString(
						String.valueOf(m_ContactlessTransLimitNoODCvm), 12))));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_MASTER_RCTL_ODCVM),
				BCDHelper.StrToBCD(fillString(
						String.valueOf(m_ContactlessTransLimitOdCvm), 12))));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_MASTER_CVM_REQ_LIMIT),
				BCDHelper.StrToBCD(fillString(String.valueOf(m_ContactlessCVMLimit),
						12))));

		byte[] appBuffer = builder.buildArray();
		// Logs the complete buffer as hex on standard output before returning it.
		System.out.println("MastrtParameter " + BCDHelper.bcdToString(appBuffer, 0, appBuffer.length));
		return appBuffer;
	}

	/**
	 * The eight capability and configuration tags and the four amount tags are dereferenced
	 * straight after find, unlike the three presence-checked ones below.
	 */
	@Override
	public void parser(String sTagHex) {
		BerTlvParser parser = new BerTlvParser();
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(sTagHex));
		m_SecurityCap = tlvs.find(new BerTag(TAG_SECURITY_CAP)).getBytesValue();
		m_CardDataInputCap = tlvs.find(new BerTag(TAG_CARD_DATA_INPUT_CAP))
				.getBytesValue();
		m_CvmCapCvmReq = tlvs.find(new BerTag(TAG_CVM_CAP_CVM_REQ))
				.getBytesValue();
		m_CvmCapNoCvmReq = tlvs.find(new BerTag(TAG_CVM_CAP_NO_CVM_REQ))
				.getBytesValue();
		m_MS_CvmCapCvmReq = tlvs.find(new BerTag(TAG_MS_CVM_CAP_CVM_REQ))
				.getBytesValue();
		m_MS_CvmCapNoCvmReq = tlvs.find(new BerTag(TAG_MS_CVM_CAP_NO_CVM_REQ))
				.getBytesValue();
		m_KernelConfig = tlvs.find(new BerTag(TAG_KERNEL_CONFIG))
				.getBytesValue();
		m_DefaultUdol = tlvs.find(new BerTag(TAG_DEFAULT_UDOL)).getBytesValue();
		// 9F6D, 9F53 and 9F1D are looked up twice, once to test for presence and once to read;
		// when absent, the current values (the constructor defaults on a fresh object) stay.
		if (tlvs.find(new BerTag(TAG_TERMINAL_APP_VERSION)) != null)
			m_AppVersion = tlvs.find(new BerTag(TAG_TERMINAL_APP_VERSION)).getBytesValue();
		if (tlvs.find(new BerTag(TAG_MASTER_TRAN_CAT_CODE)) != null)
			m_CategoryCode = tlvs.find(new BerTag(TAG_MASTER_TRAN_CAT_CODE)).getBytesValue();
		if (tlvs.find(new BerTag(TAG_TERMINAL_RISK_MANAGEMENT_DATA)) != null)
		    m_TRMD = tlvs.find(new BerTag(TAG_TERMINAL_RISK_MANAGEMENT_DATA)).getBytesValue();
		// Amounts are read by parsing the value's hex digits as a decimal number, which undoes
		// fillString plus BCD packing: 00 00 00 00 20 00 gives 000000002000 and then 2000. A hex
		// letter in the value or an amount above 2147483647 makes parseInt throw
		// NumberFormatException. Lookups go by tag, so this order need not match build().
		m_ContactlessTransLimitNoODCvm = Integer.parseInt(tlvs.find(
				new BerTag(TAG_MASTER_RCTL_NO_ODCVM)).getHexValue());
		m_ContactlessTransLimitOdCvm = Integer.parseInt(tlvs.find(
				new BerTag(TAG_MASTER_RCTL_ODCVM)).getHexValue());
		m_ContactlessCVMLimit = Integer.parseInt(tlvs.find(
				new BerTag(TAG_MASTER_CVM_REQ_LIMIT)).getHexValue());
		m_ContactlessFloorLimit = Integer.parseInt(tlvs.find(
				new BerTag(TAG_RCFL)).getHexValue());
	}

	public byte[] getM_SecurityCap() {
		return m_SecurityCap;
	}

	public void setM_SecurityCap(byte[] m_SecurityCap) {
		this.m_SecurityCap = m_SecurityCap;
	}

	public byte[] getM_CardDataInputCap() {
		return m_CardDataInputCap;
	}

	public void setM_CardDataInputCap(byte[] m_CardDataInputCap) {
		this.m_CardDataInputCap = m_CardDataInputCap;
	}

	public byte[] getM_CvmCapCvmReq() {
		return m_CvmCapCvmReq;
	}

	public void setM_CvmCapCvmReq(byte[] m_CvmCapCvmReq) {
		this.m_CvmCapCvmReq = m_CvmCapCvmReq;
	}

	public byte[] getM_CvmCapNoCvmReq() {
		return m_CvmCapNoCvmReq;
	}

	public void setM_CvmCapNoCvmReq(byte[] m_CvmCapNoCvmReq) {
		this.m_CvmCapNoCvmReq = m_CvmCapNoCvmReq;
	}

	/**
	 * Apart from the constructor and parser(), this setter is the only way m_TRMD changes; the
	 * class has no matching getter.
	 */
	public void setM_TRMD(byte[] m_TRMD) {
		this.m_TRMD = m_TRMD;
	}

	public byte[] getM_MS_CvmCapCvmReq() {
		return m_MS_CvmCapCvmReq;
	}

	public void setM_MS_CvmCapCvmReq(byte[] m_MS_CvmCapCvmReq) {
		this.m_MS_CvmCapCvmReq = m_MS_CvmCapCvmReq;
	}

	public byte[] getM_MS_CvmCapNoCvmReq() {
		return m_MS_CvmCapNoCvmReq;
	}

	public void setM_MS_CvmCapNoCvmReq(byte[] m_MS_CvmCapNoCvmReq) {
		this.m_MS_CvmCapNoCvmReq = m_MS_CvmCapNoCvmReq;
	}

	public byte[] getM_KernelConfig() {
		return m_KernelConfig;
	}

	public void setM_KernelConfig(byte[] m_KernelConfig) {
		this.m_KernelConfig = m_KernelConfig;
	}

	public byte[] getM_DefaultUdol() {
		return m_DefaultUdol;
	}

	public void setM_DefaultUdol(byte[] m_DefaultUdol) {
		this.m_DefaultUdol = m_DefaultUdol;
	}

	public long getM_ContactlessFloorLimit() {
		return m_ContactlessFloorLimit;
	}

	/**
	 * Any long is accepted here, but build() writes only the last 12 digits of its decimal form.
	 */
	public void setM_ContactlessFloorLimit(long m_ContactlessFloorLimit) {
		this.m_ContactlessFloorLimit = m_ContactlessFloorLimit;
	}

	public long getM_ContactlessTransLimitOdCvm() {
		return m_ContactlessTransLimitOdCvm;
	}

	public void setM_ContactlessTransLimitOdCvm(long m_ContactlessTransLimitOdCvm) {
		this.m_ContactlessTransLimitOdCvm = m_ContactlessTransLimitOdCvm;
	}

	public long getM_ContactlessTransLimitNoODCvm() {
		return m_ContactlessTransLimitNoODCvm;
	}

	public void setM_ContactlessTransLimitNoODCvm(
			long m_ContactlessTransLimitNoODCvm) {
		this.m_ContactlessTransLimitNoODCvm = m_ContactlessTransLimitNoODCvm;
	}

	public long getM_ContactlessCVMLimit() {
		return m_ContactlessCVMLimit;
	}

	public void setM_ContactlessCVMLimit(long m_ContactlessCVMLimit) {
		this.m_ContactlessCVMLimit = m_ContactlessCVMLimit;
	}

}
