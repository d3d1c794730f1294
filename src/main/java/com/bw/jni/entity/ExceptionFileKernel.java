/*
 * Holds one exception-file entry as two raw byte arrays and converts it to and from a two-element
 * BER-TLV buffer, with m_pPan under tag 9F01 and m_pSerialNo under tag 9F02.
 * ExceptionFileListKernel wraps each such buffer in its own outer tag, and parser() expects the
 * hex form of exactly that inner buffer.
 */
package com.bw.jni.entity;

import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

import java.io.Serializable;

public class ExceptionFileKernel implements Serializable, IKernel {
	private static final long serialVersionUID = 1L;

	private static final String TAG_EXCEPTIONFILE_PAN = "9F01";
	private static final String TAG_EXCEPTIONFILE_SERIAL_NO = "9F02";

	private byte[] m_pPan;
	private byte[] m_pSerialNo;

	@Override
	public byte[] build() {
		BerTlvBuilder builder = new BerTlvBuilder();
		builder.addBerTlv(new BerTlv(new BerTag(TAG_EXCEPTIONFILE_PAN),
				m_pPan));
		builder.addBerTlv(new BerTlv(
				new BerTag(TAG_EXCEPTIONFILE_SERIAL_NO), m_pSerialNo));
		byte[] retBuffer = builder.buildArray();
		return retBuffer;
	}

	@Override
	public void parser(String sTagHex) {
		// The arrays taken from the parsed TLVs are stored as they are through the setters, so
		// both fields are replaced on every call.
		BerTlvParser parser = new BerTlvParser();
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(sTagHex));
		setM_pPan(tlvs.find(new BerTag(TAG_EXCEPTIONFILE_PAN))
				.getBytesValue());
		setM_pSerialNo(tlvs.find(new BerTag(TAG_EXCEPTIONFILE_SERIAL_NO))
				.getBytesValue());
	}

	public byte[] getM_pPan() {
		return m_pPan;
	}

	public void setM_pPan(byte[] m_pPan) {
		this.m_pPan = m_pPan;
	}

	public byte[] getM_pSerialNo() {
		return m_pSerialNo;
	}

	public void setM_pSerialNo(byte[] m_pSerialNo) {
		this.m_pSerialNo = m_pSerialNo;
	}

}
