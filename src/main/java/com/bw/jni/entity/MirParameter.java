/*
 * Holds a set of terminal configuration flags and amount limits, and converts them to and from a
 * BER-TLV byte record. build packs the thirteen boolean flags as one two-character "01" or "00"
 * pair each into a single value under tag 9F01. It writes each limit as its decimal digits under
 * tags 9F02 to 9F07, and adds the stored byte array under 9F08 when that array is not null. parser
 * takes the hex text of such a record, finds each tag and writes the decoded values back into the
 * same fields, so a record made by build is read back by parser. The getters and setters read and
 * replace the fields directly between these calls.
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

public class MirParameter implements Serializable,IKernel {
	private static final long serialVersionUID = 1L;
	/**
	 * Tag texts used by build to key each value and by parser to look it up; both methods must use
	 * the same tag for each value. The order of TLVs inside the record does not matter to parser,
	 * since it finds each one by tag.
	 */
	private static final String TAG_QVSDC = "9F01";
	private static final String TAG_QVSDC_RISK_CONTACTLESSTRANSLIMIT = "9F02";
	private static final String TAG_QVSDC_RISK_CONTACTLESSCVMLIMIT = "9F03";
	private static final String TAG_QVSDC_RISK_CONTACTLESSFLOORLIMIT = "9F04";
	private static final String TAG_QVSDC_RISK_FLOORLIMIT = "9F05";
	private static final String TAG_MIR_CONTACTLESSTRANSLIMIT_CVM = "9F06";
	private static final String TAG_MIR_TRANSACTIONRECOVERYLIMIT = "9F07";
	private static final String TAG_MIR_DATA_EXCHANGE= "9F08";

	/*
	 * Config
	 */
	private boolean m_Support_Contactless = false;
	private boolean m_Offline_Only = false;
	private boolean m_Support_Online_PIN = true;
	private boolean m_Support_Signature = true;

	private boolean m_Support_CDCVM = true;
	private boolean m_Delayed_Authorization = false;
	private boolean m_Support_ExceptionFile = true;
	private boolean m_Unable_Online = false;
	/**
	 * No initializer, so this flag and the other uninitialized flags and limits below start as
	 * false or 0.
	 */
	private boolean m_ActiveCTLCheck;

	/**
	 * Limits are stored as long and written as their decimal digit text in build. parser reads
	 * them back with Integer.parseInt, so a stored value above 2147483647 is not read back and
	 * throws NumberFormatException instead.
	 */
	private long m_ContactlessTransLimit_NoCvm;
	private long m_ContactlessTransLimit_Cvm;
	private boolean m_ActiveCVMCheck;
	private long m_ContactlessCVMLimit;
	private boolean m_ActiveCFLCheck;
	private boolean m_ContactlessFloorLimitExist;
	private boolean m_FloorlimitCheck = true;
	private long m_ContactlessFloorLimit;
	private long m_FloorLimit;

	private long m_TransactionRecoveryLimit;
	/**
	 * Default value made from a hex string; if it is set to null, build leaves tag 9F08 out of the
	 * record.
	 */
	private byte[] m_DataExchange = BCDHelper.StrToBCD("5A");


	/**
	 * Appends exactly two characters per flag, so each flag's place in the 9F01 value is twice its
	 * call index, which the offsets in parser rely on.
	 */
	private void setConfig(boolean config, StringBuilder strBuilder) {
		if (config)
			strBuilder.append("01");
		else
			strBuilder.append("00");
	}

	/**
	 * Each call starts a new builder and string, so repeated calls do not accumulate. The finished
	 * record is also written to the log as text before it is returned.
	 */
	public byte[] build() {
		BerTlvBuilder builder = new BerTlvBuilder();
		StringBuilder strBuilder = new StringBuilder();

		// Config
		setConfig(m_Support_Contactless, strBuilder);
		setConfig(m_Offline_Only, strBuilder);
		setConfig(m_Support_Online_PIN, strBuilder);
		setConfig(m_Support_Signature, strBuilder);
		setConfig(m_Support_CDCVM, strBuilder);
		setConfig(m_Delayed_Authorization, strBuilder);
		setConfig(m_Support_ExceptionFile, strBuilder);
		setConfig(m_Unable_Online, strBuilder);
		setConfig(m_ActiveCTLCheck, strBuilder);
		setConfig(m_ActiveCVMCheck, strBuilder);
		setConfig(m_ActiveCFLCheck, strBuilder);
		setConfig(m_ContactlessFloorLimitExist, strBuilder);
		setConfig(m_FloorlimitCheck, strBuilder);

		// The whole flag string is converted as one value, so tag 9F01 carries all thirteen flags
		// together.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC), BCDHelper.StrToBCD(strBuilder.toString())));
		// The "" + prefix turns the long into its decimal text, for example 5000 into "5000",
		// before it is converted to bytes.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CONTACTLESSTRANSLIMIT), BCDHelper.StrToBCD("" + m_ContactlessTransLimit_NoCvm)));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CONTACTLESSCVMLIMIT), BCDHelper.StrToBCD("" + m_ContactlessCVMLimit)));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CONTACTLESSFLOORLIMIT), BCDHelper.StrToBCD("" + m_ContactlessFloorLimit)));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_FLOORLIMIT), BCDHelper.StrToBCD("" + m_FloorLimit)));

		// Tags 9F06 and 9F07 follow the four risk limits and are built and parsed the same way as
		// them.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_MIR_CONTACTLESSTRANSLIMIT_CVM), BCDHelper.StrToBCD("" + m_ContactlessTransLimit_Cvm)));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_MIR_TRANSACTIONRECOVERYLIMIT), BCDHelper.StrToBCD("" + m_TransactionRecoveryLimit)));
		// This is the only tag that may be left out; every other tag above is written on each
		// call.
		if(null != m_DataExchange){
			builder.addBerTlv(new BerTlv(new BerTag(TAG_MIR_DATA_EXCHANGE), m_DataExchange));
		}
		byte[] bytes = builder.buildArray();
		LogUtil.si(MirParameter.class, "MirParameter:"+BCDHelper.bcdToString(bytes, 0, bytes.length));
		return bytes;
	}

	/**
	 * Expects the hex text of a full record. The 9F01 value must decode to at least 26 characters
	 * or substring throws StringIndexOutOfBoundsException. Any flag pair other than "01" reads as
	 * false.
	 */
	public void parser(String str) {
		BerTlvParser Parser = new BerTlvParser();
		BerTlvs tlvs = Parser.parse(BCDHelper.StrToBCD(str));

		// Tag 9F01 is read without a null check, so the record must contain it.
		byte[] input = tlvs.find(new BerTag(TAG_QVSDC)).getBytesValue();
		String strRes = BCDHelper.bcdToString(input, 0, input.length);

		// Each flag is the pair at offset twice its position, matching the setConfig order in
		// build. For example, m_Unable_Online is the eighth flag and reads characters 14 to 16.
		this.m_Support_Contactless = (strRes.substring(0, 2).equals("01"));
		this.m_Offline_Only = (strRes.substring(2, 4).equals("01"));
		this.m_Support_Online_PIN = (strRes.substring(4, 6).equals("01"));
		this.m_Support_Signature = (strRes.substring(6, 8).equals("01"));
		this.m_Support_CDCVM = (strRes.substring(8, 10).equals("01"));
		this.m_Delayed_Authorization = (strRes.substring(10, 12).equals("01"));
		this.m_Support_ExceptionFile = (strRes.substring(12, 14).equals("01"));
		this.m_Unable_Online = (strRes.substring(14, 16).equals("01"));
		this.m_ActiveCTLCheck = (strRes.substring(16, 18).equals("01"));
		this.m_ActiveCVMCheck = (strRes.substring(18, 20).equals("01"));
		this.m_ActiveCFLCheck = (strRes.substring(20, 22).equals("01"));
		this.m_ContactlessFloorLimitExist = (strRes.substring(22, 24).equals("01"));
		this.m_FloorlimitCheck = (strRes.substring(24, 26).equals("01"));


		// The value's hex text is parsed as decimal digits, which reverses the digit encoding in
		// build, so text "5000" parses to 5000. Each of these six tags is looked up without a null
		// check and must be present.
		this.m_ContactlessTransLimit_NoCvm = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_CONTACTLESSTRANSLIMIT)).getHexValue());
		this.m_ContactlessCVMLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_CONTACTLESSCVMLIMIT)).getHexValue());
		this.m_ContactlessFloorLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_CONTACTLESSFLOORLIMIT)).getHexValue());
		this.m_FloorLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_FLOORLIMIT)).getHexValue());

		this.m_ContactlessTransLimit_Cvm = Integer.parseInt(tlvs.find(new BerTag(TAG_MIR_CONTACTLESSTRANSLIMIT_CVM)).getHexValue());
		this.m_TransactionRecoveryLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_MIR_TRANSACTIONRECOVERYLIMIT)).getHexValue());
		// Optional tag: when find returns null, the field keeps its current value, whether that is
		// the default or one set earlier.
		if (null != tlvs.find(new BerTag(TAG_MIR_DATA_EXCHANGE))){
			this.m_DataExchange = tlvs.find(new BerTag(TAG_MIR_DATA_EXCHANGE)).getBytesValue();
		}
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
	 * @return the m_Delayed_Authorization
	 */
	public boolean isM_Delayed_Authorization() {
		return m_Delayed_Authorization;
	}

	/**
	 * @param m_Delayed_Authorization the m_Delayed_Authorization to set
	 */
	public void setM_Delayed_Authorization(boolean m_Delayed_Authorization) {
		this.m_Delayed_Authorization = m_Delayed_Authorization;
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
	 * @return the m_Unable_Online
	 */
	public boolean isM_Unable_Online() {
		return m_Unable_Online;
	}

	/**
	 * @param m_Unable_Online the m_Unable_Online to set
	 */
	public void setM_Unable_Online(boolean m_Unable_Online) {
		this.m_Unable_Online = m_Unable_Online;
	}

	/**
	 * @return the m_ActiveCTLCheck
	 */
	public boolean isM_ActiveCTLCheck() {
		return m_ActiveCTLCheck;
	}

	/**
	 * @param m_ActiveCTLCheck the m_ActiveCTLCheck to set
	 */
	public void setM_ActiveCTLCheck(boolean m_ActiveCTLCheck) {
		this.m_ActiveCTLCheck = m_ActiveCTLCheck;
	}

	/**
	 * @return the m_ContactlessTransLimit_NoCvm
	 */
	public long getM_ContactlessTransLimit_NoCvm() {
		return m_ContactlessTransLimit_NoCvm;
	}

	/**
	 * @param m_ContactlessTransLimit_NoCvm the m_ContactlessTransLimit_NoCvm to set
	 */
	public void setM_ContactlessTransLimit_NoCvm(long m_ContactlessTransLimit_NoCvm) {
		this.m_ContactlessTransLimit_NoCvm = m_ContactlessTransLimit_NoCvm;
	}

	/**
	 * @return the m_ContactlessTransLimit_Cvm
	 */
	public long getM_ContactlessTransLimit_Cvm() {
		return m_ContactlessTransLimit_Cvm;
	}

	/**
	 * @param m_ContactlessTransLimit_Cvm the m_ContactlessTransLimit_Cvm to set
	 */
	public void setM_ContactlessTransLimit_Cvm(long m_ContactlessTransLimit_Cvm) {
		this.m_ContactlessTransLimit_Cvm = m_ContactlessTransLimit_Cvm;
	}

	/**
	 * @return the m_ActiveCVMCheck
	 */
	public boolean isM_ActiveCVMCheck() {
		return m_ActiveCVMCheck;
	}

	/**
	 * @param m_ActiveCVMCheck the m_ActiveCVMCheck to set
	 */
	public void setM_ActiveCVMCheck(boolean m_ActiveCVMCheck) {
		this.m_ActiveCVMCheck = m_ActiveCVMCheck;
	}

	/**
	 * @return the m_ContactlessCVMLimit
	 */
	public long getM_ContactlessCVMLimit() {
		return m_ContactlessCVMLimit;
	}

	/**
	 * @param m_ContactlessCVMLimit the m_ContactlessCVMLimit to set
	 */
	public void setM_ContactlessCVMLimit(long m_ContactlessCVMLimit) {
		this.m_ContactlessCVMLimit = m_ContactlessCVMLimit;
	}

	/**
	 * @return the m_ActiveCFLCheck
	 */
	public boolean isM_ActiveCFLCheck() {
		return m_ActiveCFLCheck;
	}

	/**
	 * @param m_ActiveCFLCheck the m_ActiveCFLCheck to set
	 */
	public void setM_ActiveCFLCheck(boolean m_ActiveCFLCheck) {
		this.m_ActiveCFLCheck = m_ActiveCFLCheck;
	}

	/**
	 * @return the m_ContactlessFloorLimitExist
	 */
	public boolean isM_ContactlessFloorLimitExist() {
		return m_ContactlessFloorLimitExist;
	}

	/**
	 * @param m_ContactlessFloorLimitExist the m_ContactlessFloorLimitExist to set
	 */
	public void setM_ContactlessFloorLimitExist(boolean m_ContactlessFloorLimitExist) {
		this.m_ContactlessFloorLimitExist = m_ContactlessFloorLimitExist;
	}

	/**
	 * @return the m_FloorlimitCheck
	 */
	public boolean isM_FloorlimitCheck() {
		return m_FloorlimitCheck;
	}

	/**
	 * @param m_FloorlimitCheck the m_FloorlimitCheck to set
	 */
	public void setM_FloorlimitCheck(boolean m_FloorlimitCheck) {
		this.m_FloorlimitCheck = m_FloorlimitCheck;
	}

	/**
	 * @return the m_ContactlessFloorLimit
	 */
	public long getM_ContactlessFloorLimit() {
		return m_ContactlessFloorLimit;
	}

	/**
	 * @param m_ContactlessFloorLimit the m_ContactlessFloorLimit to set
	 */
	public void setM_ContactlessFloorLimit(long m_ContactlessFloorLimit) {
		this.m_ContactlessFloorLimit = m_ContactlessFloorLimit;
	}

	/**
	 * @return the m_FloorLimit
	 */
	public long getM_FloorLimit() {
		return m_FloorLimit;
	}

	/**
	 * @param m_FloorLimit the m_FloorLimit to set
	 */
	public void setM_FloorLimit(long m_FloorLimit) {
		this.m_FloorLimit = m_FloorLimit;
	}

	/**
	 * @return the m_TransactionRecoveryLimit
	 */
	public long getM_TransactionRecoveryLimit() {
		return m_TransactionRecoveryLimit;
	}

	/**
	 * @param m_TransactionRecoveryLimit the m_TransactionRecoveryLimit to set
	 */
	public void setM_TransactionRecoveryLimit(long m_TransactionRecoveryLimit) {
		this.m_TransactionRecoveryLimit = m_TransactionRecoveryLimit;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it appear in the next build.
	 */
	public byte[] getM_DataExchange() {
		return m_DataExchange;
	}

	/**
	 * Stores the given array reference as is; passing null makes build omit tag 9F08.
	 */
	public void setM_DataExchange(byte[] m_DataExchange) {
		this.m_DataExchange = m_DataExchange;
	}
}
