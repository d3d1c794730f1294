/*
 * Represents one RuPay service entry, which RuPayParameter stores as the nested value of a tag
 * from 9F08 onwards. build writes an active flag, the optional service ID, qualifier and data,
 * then up to ten acquirer entries, each under its own tag. parser reverses this and hands each
 * acquirer value to RuPayPRMacqParam.parser. Its tags 9F01 to 9F04 sit inside the service value,
 * so they do not clash with the same numbers at the outer level.
 */
package com.bw.jni.entity;

import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

import java.io.Serializable;

public class RuPayServicesParam implements Serializable {
	private static final String TAG_RUPAY_SERVICE_ACTIVE = "9F01";
	private static final String TAG_RUPAY_SERVICE_SERVICE_ID = "9F02";
	private static final String TAG_RUPAY_SERVICE_SERVICE_QUALIFIER = "9F03";
	private static final String TAG_RUPAY_SERVICE_SERVICE_DATA = "9F04";
	
	private boolean m_Active;
	private String m_ServiceID;
	private byte[] m_ServiceQualifier;
	private byte[] m_ServiceData;
	
	/**
	 * Sized to ten slots by the constructor. Slot i (counting from 0) maps to the tag 5F followed
	 * by i+1, giving 5F01 to 5F0A.
	 */
	private RuPayPRMacqParam[] m_RuPayPRMacqParams;
	
	public RuPayServicesParam()
	{
		m_RuPayPRMacqParams = new RuPayPRMacqParam[10];
	}
	
	/**
	 * Renders a byte array as its BCD digit string for toString. A null array gives null, so the
	 * output shows null.
	 */
	private String BCD(byte[] value)
	{
		if(value == null)
			return null;
		return BCDHelper.bcdToString(value, 0, value.length);
	}
	
	public byte[] build() {
		BerTlvBuilder builder = new BerTlvBuilder();
		
		// The active flag is always written, as a single byte 01 or 00, because parser requires
		// tag 9F01.
		if(m_Active)
		{
			builder.addBerTlv(new BerTlv(new BerTag(TAG_RUPAY_SERVICE_ACTIVE), BCDHelper.StrToBCD("01")));
		}
		else {
			builder.addBerTlv(new BerTlv(new BerTag(TAG_RUPAY_SERVICE_ACTIVE), BCDHelper.StrToBCD("00")));
		}
		if(m_ServiceID != null)
		{
			// getBytes() uses the platform default charset; parser reads the value back with
			// getTextValue.
			builder.addBerTlv(new BerTlv(new BerTag(TAG_RUPAY_SERVICE_SERVICE_ID), m_ServiceID.getBytes()));
		}
		if(m_ServiceQualifier != null)
		{
			builder.addBerTlv(new BerTlv(new BerTag(TAG_RUPAY_SERVICE_SERVICE_QUALIFIER), m_ServiceQualifier));
		}
		if(m_ServiceData != null)
		{
			builder.addBerTlv(new BerTlv(new BerTag(TAG_RUPAY_SERVICE_SERVICE_DATA), m_ServiceData));
		}
		
		// Acquirer entries use tags 5F01 onwards
		for(int nIndex = 1; nIndex <= m_RuPayPRMacqParams.length; nIndex ++)
		{
			if(m_RuPayPRMacqParams[nIndex-1] == null)
				continue;
			
			// Acquirer slots without a key are skipped, as are the placeholders parser leaves for
			// absent tags.
			if(m_RuPayPRMacqParams[nIndex-1].getM_PRMacqKey() == null)
				continue;
			
			builder.addBerTlv(new BerTlv(new BerTag(new byte[]{(byte) 0x5F, (byte) nIndex}), m_RuPayPRMacqParams[nIndex-1].build()));
		}
		
		return builder.buildArray();
	}

	/**
	 * Expects a hex digit string in which only tag 9F01 is required. An absent optional tag leaves
	 * that field's previous value in place.
	 */
	public void parser(String contents) { 
		BerTlvParser parser = new BerTlvParser();		
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(contents));
		
		byte[] bValue = tlvs.find(new BerTag(TAG_RUPAY_SERVICE_ACTIVE)).getBytesValue();
		String strQVSDC = BCDHelper.bcdToString(bValue, 0, bValue.length);
		m_Active = strQVSDC.substring(0, 2).equals("01");
		
		if(tlvs.find(new BerTag(TAG_RUPAY_SERVICE_SERVICE_ID)) != null)
		{
			m_ServiceID = tlvs.find(new BerTag(TAG_RUPAY_SERVICE_SERVICE_ID)).getTextValue();
		}
		
		if(tlvs.find(new BerTag(TAG_RUPAY_SERVICE_SERVICE_QUALIFIER)) != null)
		{
			m_ServiceQualifier = tlvs.find(new BerTag(TAG_RUPAY_SERVICE_SERVICE_QUALIFIER)).getBytesValue();
		}
		if(tlvs.find(new BerTag(TAG_RUPAY_SERVICE_SERVICE_DATA)) != null)
		{
			m_ServiceData = tlvs.find(new BerTag(TAG_RUPAY_SERVICE_SERVICE_DATA)).getBytesValue();
		}
		for(int nIndex = 1; nIndex <= m_RuPayPRMacqParams.length; nIndex ++)
		{
			BerTlv tlv = tlvs.find(new BerTag(new byte[]{(byte) 0x5F, (byte) nIndex}));

			// Each acquirer slot gets a new object whether or not its tag exists, so parsing
			// leaves no null slot.
			m_RuPayPRMacqParams[nIndex-1] = new RuPayPRMacqParam();
			
			if(tlv != null)
				m_RuPayPRMacqParams[nIndex-1].parser(tlv.getHexValue());
		}
	}

	public boolean isM_Active() {
		return m_Active;
	}

	public void setM_Active(boolean m_Active) {
		this.m_Active = m_Active;
	}

	public String getM_ServiceID() {
		return m_ServiceID;
	}

	public void setM_ServiceID(String m_ServiceID) {
		this.m_ServiceID = m_ServiceID;
	}

	public byte[] getM_ServiceQualifier() {
		return m_ServiceQualifier;
	}

	public void setM_ServiceQualifier(byte[] m_ServiceQualifier) {
		this.m_ServiceQualifier = m_ServiceQualifier;
	}

	public byte[] getM_ServiceData() {
		return m_ServiceData;
	}

	public void setM_ServiceData(byte[] m_ServiceData) {
		this.m_ServiceData = m_ServiceData;
	}

	public RuPayPRMacqParam[] getM_RuPayPRMacqParams() {
		return m_RuPayPRMacqParams;
	}

	public void setM_RuPayPRMacqParams(RuPayPRMacqParam[] m_RuPayPRMacqParams) {
		this.m_RuPayPRMacqParams = m_RuPayPRMacqParams;
	}

	@Override
	public String toString() {
		// The qualifier and data appear as digit strings produced by BCD.
		return "RuPayServicesParam [m_Active=" + m_Active + ", m_ServiceID="
				+ m_ServiceID + ", m_ServiceQualifier="
				+ BCD(m_ServiceQualifier) + ", m_ServiceData=" + BCD(m_ServiceData)
				+ "]";
	}
	
}
