/*
 * Carries one revocation entry made of three raw byte values, the RID, CA public key index and
 * certificate serial number, and converts it to and from BER-TLV under tags 9F01, 9F02 and 9F03.
 * build writes the arrays exactly as set, and parser fills them from a hex string.
 */
package com.bw.jni.entity;

import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

import java.io.Serializable;

public class RevocationIPKKernel implements Serializable, IKernel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 9F01	RID
	 * */
	private static final String TAG_REVOCATIONIPK_RID = "9F01";
	/**
	 * 9F02	公钥（CA Public Key）的索引
	 * */
	private static final String TAG_REVOCATIONIPK_CAPK_INDEX = "9F02";
	/**
	 * 9F03	证书的序列号
	 * */
	private static final String TAG_REVOCATIONIPK_SERIAL_NO = "9F03";
	
	/**
	 * Held as raw bytes and written to the TLV without any BCD or text conversion, unlike the
	 * numeric limits in the risk parameters.
	 */
	private byte[] m_pRID;
	private byte[] m_pCapkIndex;
	private byte[] m_pSerialNo;
	@Override
	public byte[] build() {
		BerTlvBuilder builder = new BerTlvBuilder();
		builder.addBerTlv(new BerTlv( new BerTag(TAG_REVOCATIONIPK_RID) , m_pRID));
		builder.addBerTlv(new BerTlv( new BerTag(TAG_REVOCATIONIPK_CAPK_INDEX) , m_pCapkIndex));
		builder.addBerTlv(new BerTlv( new BerTag(TAG_REVOCATIONIPK_SERIAL_NO) , m_pSerialNo));
		return builder.buildArray();
	}

	@Override
	public void parser(String data) {
		BerTlvParser parser = new BerTlvParser();
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(data));
		m_pRID = tlvs.find(new BerTag(TAG_REVOCATIONIPK_RID)).getBytesValue();
		m_pCapkIndex = tlvs.find(new BerTag(TAG_REVOCATIONIPK_CAPK_INDEX)).getBytesValue();
		m_pSerialNo = tlvs.find(new BerTag(TAG_REVOCATIONIPK_SERIAL_NO)).getBytesValue();
	}

	public byte[] getM_pRID() {
		return m_pRID;
	}

	public void setM_pRID(byte[] m_pRID) {
		this.m_pRID = m_pRID;
	}

	public byte[] getM_pCapkIndex() {
		return m_pCapkIndex;
	}

	public void setM_pCapkIndex(byte[] m_pCapkIndex) {
		this.m_pCapkIndex = m_pCapkIndex;
	}

	public byte[] getM_pSerialNo() {
		return m_pSerialNo;
	}

	public void setM_pSerialNo(byte[] m_pSerialNo) {
		this.m_pSerialNo = m_pSerialNo;
	}

}
