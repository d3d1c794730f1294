/*
 * Holds a RuPay PRMacq index, key and key check value, and converts them to and from BER-TLV under
 * 9F05, 9F06 and 9F07. Every field is optional: build leaves out unset ones, and parser only
 * overwrites fields whose tag is present. So parsing into an existing object keeps its earlier
 * values for any tags the input lacks.
 */
package com.bw.jni.entity;

import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

import java.io.Serializable;

public class RuPayPRMacqParam implements Serializable {

	// 9F05
	private byte m_PRMacqIndex;

	// 9F06
	private byte[] m_PRMacqKey;
	
	// 9F07
	private byte[] m_PRMacqKCV;
	
	private static final String TAG_RUPAY_PRMACQ_INDEX = "9F05";
	private static final String TAG_RUPAY_PRMACQ_KEY = "9F06";
	private static final String TAG_RUPAY_PRMACQ_KCV = "9F07";
	
	/**
	 * Returns null for a null array, so toString prints "null" rather than failing when no check
	 * value has been set.
	 */
	private String BCD(byte[] data){
		if (data == null) {
			return null;
		}
		String str = BCDHelper.bcdToString(data,0,data.length);
		return str;
	}

	public byte[] build() {
		BerTlvBuilder builder=new BerTlvBuilder();
		// An index of 0 counts as unset, so the value 0 can never be encoded and is simply left
		// out.
		if(m_PRMacqIndex != 0)
			builder.addBerTlv(new BerTlv(new BerTag(TAG_RUPAY_PRMACQ_INDEX), new byte[] {m_PRMacqIndex}));
		if(m_PRMacqKey != null)
			builder.addBerTlv(new BerTlv(new BerTag(TAG_RUPAY_PRMACQ_KEY), m_PRMacqKey));
		if(m_PRMacqKCV != null)
			builder.addBerTlv(new BerTlv(new BerTag(TAG_RUPAY_PRMACQ_KCV), m_PRMacqKCV));
		byte[] res = builder.buildArray();
		return res;
	}

	public void parser(String param){
		BerTlvParser parser=new BerTlvParser();
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(param));
		// Each tag is looked up twice: once to test for presence and once to read the value.
		if (tlvs.find(new BerTag(TAG_RUPAY_PRMACQ_INDEX)) != null) {
			// Only the first byte of the value is kept, and any further bytes are ignored.
			m_PRMacqIndex=tlvs.find(new BerTag(TAG_RUPAY_PRMACQ_INDEX)).getBytesValue()[0];
		}
		if (tlvs.find(new BerTag(TAG_RUPAY_PRMACQ_KEY)) != null) {
			m_PRMacqKey = tlvs.find(new BerTag(TAG_RUPAY_PRMACQ_KEY)).getBytesValue();
		}
		if (tlvs.find(new BerTag(TAG_RUPAY_PRMACQ_KCV)) != null) {
			m_PRMacqKCV=tlvs.find(new BerTag(TAG_RUPAY_PRMACQ_KCV)).getBytesValue();
		}
	}

	public byte getM_PRMacqIndex() {
		return m_PRMacqIndex;
	}

	public void setM_PRMacqIndex(byte m_PRMacqIndex) {
		this.m_PRMacqIndex = m_PRMacqIndex;
	}

	public byte[] getM_PRMacqKey() {
		return m_PRMacqKey;
	}

	public void setM_PRMacqKey(byte[] m_PRMacqKey) {
		this.m_PRMacqKey = m_PRMacqKey;
	}

	public byte[] getM_PRMacqKCV() {
		return m_PRMacqKCV;
	}

	public void setM_PRMacqKCV(byte[] m_PRMacqKCV) {
		this.m_PRMacqKCV = m_PRMacqKCV;
	}

	/**
	 * Prints the check value in hex; the key itself is masked.
	 */
	@Override
	public String toString() {
		// The index is concatenated as a signed Java byte, so 0x90 prints as -112.
		return "RuPayPRMacqParam [m_PRMacqIndex=" + m_PRMacqIndex + ", m_PRMacqKey=" + (m_PRMacqKey == null ? null : "****") + ", m_PRMacqKCV=" + BCD(m_PRMacqKCV)
				+ "]";
	}
}
