/*
 * Holds the RuPay kernel configuration and converts it to and from a BER-TLV blob. build packs
 * seven boolean flags into tag 9F01 as a run of 01/00 bytes, writes each limit as the BCD digits
 * of its decimal value, and adds the optional key. It then appends each configured service entry,
 * whose own build supplies the nested value. parser reads the same tags back and hands each nested
 * service value to RuPayServicesParam.parser. Both methods rely on the same tag constants and flag
 * order, so a change to one must be mirrored in the other.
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

public class RuPayParameter implements Serializable, IKernel {
	private static final long serialVersionUID = 1L;
	private static final String TAG_QVSDC = "9F01";
	private static final String TAG_QVSDC_RISK_CONTACTLESSTRANSLIMIT = "9F02";
	private static final String TAG_QVSDC_RISK_CONTACTLESSCVMLIMIT = "9F03";
	private static final String TAG_QVSDC_RISK_CONTACTLESSFLOORLIMIT = "9F04";
	private static final String TAG_QVSDC_RISK_FLOORLIMIT = "9F05";
	private static final String TAG_RUPAY_PRMISS_KEY = "9F06";
	private static final String TAG_RUPAY_RECOVERY_TIME_LIMIT = "9F07";
	
	private boolean m_Support_ServiceCreation;
	private boolean m_ActiveCTLCheck;
	private int m_ContactlessTransLimit;
	private boolean m_ActiveCVMCheck;
	private int m_ContactlessCVMLimit;
	private boolean m_ActiveCFLCheck;
	private boolean m_ContactlessFloorLimitExist;
	private boolean m_FloorlimitCheck;
	private int m_ContactlessFloorLimit;
	private int m_FloorLimit;
	/**
	 * Sized to 20 slots by the constructor. Slot i (counting from 0) maps to the tag 9F followed
	 * by i+8, and build leaves out slots that are empty or have no service ID.
	 */
	private RuPayServicesParam[] m_RuPayServicesParams;
	private byte[] m_PRMissKey;
	private boolean m_Support_TerminalOfflineOnly;
	private int m_RecoveryTimelimit;
	
	public RuPayParameter()
	{
		m_Support_ServiceCreation = false;
		
		// This is the only flag that starts out true; the other flags start false and the limits
		// start at zero.
		m_FloorlimitCheck = true;
		m_RecoveryTimelimit = 0;
		
		m_RuPayServicesParams = new RuPayServicesParam[20];
	}
		
	/**
	 * Appends two digits per flag, 01 for true and 00 for false, so each flag occupies a fixed
	 * one-byte slot in the tag 9F01 value.
	 */
	private void setConfig(boolean BoolValue, StringBuilder strBuilder)
	{
		if(BoolValue == true)
		{
			strBuilder.append("01");
		}
		else {
			strBuilder.append("00");
		}
	}
	
	@Override
	public byte[] build() {		
		BerTlvBuilder builder = new BerTlvBuilder();
		
		StringBuilder strBuilder = new StringBuilder();
		
		// The order of these calls fixes the digit positions that parser reads back: service
		// creation at digits 0-2 through offline-only at 12-14. Example: with only the floor-limit
		// check on, the string is 00000000000100, which packs to seven bytes 00 00 00 00 00 01 00.
		setConfig(m_Support_ServiceCreation, strBuilder);
		setConfig(m_ActiveCTLCheck, strBuilder);
		setConfig(m_ActiveCVMCheck, strBuilder);
		setConfig(m_ActiveCFLCheck, strBuilder);
		setConfig(m_ContactlessFloorLimitExist, strBuilder);
		setConfig(m_FloorlimitCheck, strBuilder);
		setConfig(m_Support_TerminalOfflineOnly, strBuilder);

		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC), BCDHelper.StrToBCD(strBuilder.toString())));
		// Each limit goes out as the BCD digits of its decimal text, so 2500 becomes bytes 25 00.
		// parser restores it by reading those hex digits as a decimal number.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CONTACTLESSTRANSLIMIT), BCDHelper.StrToBCD(String.valueOf(m_ContactlessTransLimit))));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CONTACTLESSCVMLIMIT), BCDHelper.StrToBCD(String.valueOf(m_ContactlessCVMLimit))));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CONTACTLESSFLOORLIMIT), BCDHelper.StrToBCD(String.valueOf(m_ContactlessFloorLimit))));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_FLOORLIMIT), BCDHelper.StrToBCD(String.valueOf(m_FloorLimit))));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_RUPAY_RECOVERY_TIME_LIMIT), BCDHelper.StrToBCD(String.valueOf(m_RecoveryTimelimit))));
		
		// Tag 9F06 is written only when a key has been set.
		if(m_PRMissKey != null)
		{
			builder.addBerTlv(new BerTlv(new BerTag(TAG_RUPAY_PRMISS_KEY), m_PRMissKey));
		}
		
		// Service entries use tags 9F08 onwards
		for(int nIndex = 1; nIndex <= m_RuPayServicesParams.length; nIndex ++)
		{
			// Empty slots and slots without a service ID are skipped, including the placeholders
			// parser creates for absent tags.
			if(m_RuPayServicesParams[nIndex-1] == null)
				continue;
			
			if(m_RuPayServicesParams[nIndex-1].getM_ServiceID() == null)
				continue;
			
			// The second tag byte is nIndex + 7, so the 20 slots use tags 9F08 to 9F1B. The value
			// is the service's own nested TLV encoding.
			builder.addBerTlv(new BerTlv(new BerTag(new byte[]{(byte) 0x9F, (byte) (nIndex + 7)}), m_RuPayServicesParams[nIndex-1].build()));
		}
		
		byte[] bContent =  builder.buildArray();
		
		// Only the length of the encoded blob is written to the log.
		LogUtil.si(RuPayParameter.class, "RuPayParameter length:" + bContent.length);
		
		return bContent;
	}

	@Override
	public void parser(String contents) {		
		BerTlvParser parser = new BerTlvParser();		
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(contents));
		
		byte[] bValue = tlvs.find(new BerTag(TAG_QVSDC)).getBytesValue();
		String strQVSDC = BCDHelper.bcdToString(bValue, 0, bValue.length);
		
		// The flag value must decode to at least 12 digits for these six substrings.
		m_Support_ServiceCreation = strQVSDC.substring(0, 2).equals("01");
		m_ActiveCTLCheck = strQVSDC.substring(2, 4).equals("01");
		m_ActiveCVMCheck = strQVSDC.substring(4, 6).equals("01");
		m_ActiveCFLCheck = strQVSDC.substring(6, 8).equals("01");
		m_ContactlessFloorLimitExist = strQVSDC.substring(8, 10).equals("01");
		m_FloorlimitCheck = strQVSDC.substring(10, 12).equals("01");
		// The seventh flag is read only when 14 or more digits are present. Otherwise
		// m_Support_TerminalOfflineOnly keeps its current value.
		if(strQVSDC.length() >= 14)
		{
			m_Support_TerminalOfflineOnly = strQVSDC.substring(12, 14).equals("01");
		}

		// getHexValue yields the raw BCD digits, so bytes 05 00 read as 0500 and parse to 500.
		m_ContactlessTransLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_CONTACTLESSTRANSLIMIT)).getHexValue());
		m_ContactlessCVMLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_CONTACTLESSCVMLIMIT)).getHexValue());
		m_ContactlessFloorLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_CONTACTLESSFLOORLIMIT)).getHexValue());
		m_FloorLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_FLOORLIMIT)).getHexValue());
		// When tag 9F06 or 9F07 is absent, the field keeps whatever it held before, such as the
		// constructor's zero recovery limit.
		if(tlvs.find(new BerTag(TAG_RUPAY_PRMISS_KEY)) != null)
		{
			m_PRMissKey = tlvs.find(new BerTag(TAG_RUPAY_PRMISS_KEY)).getBytesValue();
		}
				
		if(tlvs.find(new BerTag(TAG_RUPAY_RECOVERY_TIME_LIMIT)) != null)
		{
			m_RecoveryTimelimit = Integer.parseInt(tlvs.find(new BerTag(TAG_RUPAY_RECOVERY_TIME_LIMIT)).getHexValue());
		}
		
		// The loop runs over the current array's length, so an array passed to the setter decides
		// how many service tags are read.
		for(int nIndex = 1; nIndex <= m_RuPayServicesParams.length; nIndex ++)
		{
			BerTlv tlv = tlvs.find(new BerTag(new byte[]{(byte) 0x9F, (byte) (nIndex + 7)}));

			// Every slot is replaced with a new object even when its tag is absent, so no slot is
			// null after parsing. Absent entries keep a null service ID, which makes build skip
			// them.
			m_RuPayServicesParams[nIndex-1] = new RuPayServicesParam();
			
			if(tlv != null)
				m_RuPayServicesParams[nIndex - 1].parser(tlv.getHexValue());
		}		
		
	}

	public boolean isM_Support_ServiceCreation() {
		return m_Support_ServiceCreation;
	}

	public void setM_Support_ServiceCreation(boolean m_Support_ServiceCreation) {
		this.m_Support_ServiceCreation = m_Support_ServiceCreation;
	}

	public boolean isM_ActiveCTLCheck() {
		return m_ActiveCTLCheck;
	}

	public void setM_ActiveCTLCheck(boolean m_ActiveCTLCheck) {
		this.m_ActiveCTLCheck = m_ActiveCTLCheck;
	}

	public int getM_ContactlessTransLimit() {
		return m_ContactlessTransLimit;
	}

	public void setM_ContactlessTransLimit(int m_ContactlessTransLimit) {
		this.m_ContactlessTransLimit = m_ContactlessTransLimit;
	}

	public boolean isM_ActiveCVMCheck() {
		return m_ActiveCVMCheck;
	}

	public void setM_ActiveCVMCheck(boolean m_ActiveCVMCheck) {
		this.m_ActiveCVMCheck = m_ActiveCVMCheck;
	}

	public int getM_ContactlessCVMLimit() {
		return m_ContactlessCVMLimit;
	}

	public void setM_ContactlessCVMLimit(int m_ContactlessCVMLimit) {
		this.m_ContactlessCVMLimit = m_ContactlessCVMLimit;
	}

	public boolean isM_ActiveCFLCheck() {
		return m_ActiveCFLCheck;
	}

	public void setM_ActiveCFLCheck(boolean m_ActiveCFLCheck) {
		this.m_ActiveCFLCheck = m_ActiveCFLCheck;
	}

	public boolean isM_ContactlessFloorLimitExist() {
		return m_ContactlessFloorLimitExist;
	}

	public void setM_ContactlessFloorLimitExist(
			boolean m_ContactlessFloorLimitExist) {
		this.m_ContactlessFloorLimitExist = m_ContactlessFloorLimitExist;
	}

	public boolean isM_FloorlimitCheck() {
		return m_FloorlimitCheck;
	}

	public void setM_FloorlimitCheck(boolean m_FloorlimitCheck) {
		this.m_FloorlimitCheck = m_FloorlimitCheck;
	}

	public int getM_ContactlessFloorLimit() {
		return m_ContactlessFloorLimit;
	}

	public void setM_ContactlessFloorLimit(int m_ContactlessFloorLimit) {
		this.m_ContactlessFloorLimit = m_ContactlessFloorLimit;
	}

	public int getM_FloorLimit() {
		return m_FloorLimit;
	}

	public void setM_FloorLimit(int m_FloorLimit) {
		this.m_FloorLimit = m_FloorLimit;
	}

	/**
	 * Returns the live array, so changes to its slots affect the next build.
	 */
	public RuPayServicesParam[] getM_RuPayServicesParams() {
		return m_RuPayServicesParams;
	}

	public void setM_RuPayServicesParams(RuPayServicesParam[] m_RuPayServicesParams) {
		this.m_RuPayServicesParams = m_RuPayServicesParams;
	}

	public byte[] getM_PRMissKey() {
		return m_PRMissKey;
	}

	public void setM_PRMissKey(byte[] m_PRMissKey) {
		this.m_PRMissKey = m_PRMissKey;
	}

	public boolean isM_Support_TerminalOfflineOnly() {
		return m_Support_TerminalOfflineOnly;
	}

	public void setM_Support_TerminalOfflineOnly(
			boolean m_Support_TerminalOfflineOnly) {
		this.m_Support_TerminalOfflineOnly = m_Support_TerminalOfflineOnly;
	}

	public int getM_RecoveryTimelimit() {
		return m_RecoveryTimelimit;
	}

	public void setM_RecoveryTimelimit(int m_RecoveryTimelimit) {
		this.m_RecoveryTimelimit = m_RecoveryTimelimit;
	}
}
