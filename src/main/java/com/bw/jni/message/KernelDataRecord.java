/*
 * The three fields are static, so every instance shares one record: setting data through any
 * instance changes what all instances answer. Each look-up parses the stored bytes again rather
 * than keeping a parsed tree. The volatile fields make a record set on the kernel thread visible
 * to readers on other threads.
 */
package com.bw.jni.message;

import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

/**
 * Card and kernel data of the last contactless kernel report: the TLV list the kernel returned
 * (value of 9F71, or the online request) and its outcome. The record is kept for the whole
 * transaction, so a record made later answers tag look-ups on the data last set.
 */
public class KernelDataRecord {
	private static volatile byte[] piccData;
	private static volatile byte[] fullReport;
	private static volatile OutcomeParameterSet outcome;

	public void setPiccDataRecord(byte[] tlvList, byte[] report) {
		piccData = tlvList;
		fullReport = report;
	}

	public void setOutcomeParamRecord(OutcomeParameterSet outcomeParameterSet) {
		outcome = outcomeParameterSet;
	}

	public OutcomeParameterSet getOutcomeParamRecord() {
		return outcome;
	}

	/**
	 * Value of the tag as upper-case hex, or null when the record does not hold it.
	 */
	public String getDataTlv(String tag) {
		byte[] value = EmvGetTlvData(tag);
		if (value == null) {
			return null;
		}
		// Encodes the raw bytes as hex, so a value {0x12, 0x34} comes back as "1234".
		return BCDHelper.bcdToString(value, 0, value.length);
	}

	/**
	 * Value of the tag (hex text such as "9F26"), looked up in the card data first and then in
	 * the whole report; null when neither holds it.
	 */
	public byte[] EmvGetTlvData(String tag) {
		// Card data is searched first, so a tag present in both places returns the 9F71 copy.
		byte[] value = find(piccData, tag);
		if (value == null) {
			value = find(fullReport, tag);
		}
		return value;
	}

	private static byte[] find(byte[] data, String tag) {
		if (data == null || data.length == 0) {
			return null;
		}
		// BerTlvParser reports malformed data with IllegalStateException, so a corrupt blob reads
		// as the tag being absent.
		try {
			BerTlvs tlvs = new BerTlvParser().parse(data);
			// find also searches inside constructed TLVs and returns the first match, depth first.
			BerTlv tlv = tlvs.find(new BerTag(tag));
			return tlv == null ? null : tlv.getBytesValue();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
