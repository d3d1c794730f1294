/*
 * Keeps an ordered list of ExceptionFileKernel entries and serializes the whole list as a sequence
 * of 9F06 TLVs, one per entry, each holding that entry's own two-tag encoding. parser() reverses
 * this by collecting every 9F06 element in the input and rebuilding one entry from each, in input
 * order.
 */
package com.bw.jni.entity;

import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExceptionFileListKernel implements Serializable, IListKernel<ExceptionFileKernel> {
	private static final long serialVersionUID = 1L;

	private static final String EXP_TAG = "9F06";

	private List<ExceptionFileKernel> mCapkKernels = new ArrayList<ExceptionFileKernel>();

	/**
	 * Rejects null with a NullPointerException and otherwise appends, keeping duplicates.
	 */
	@Override
	public void add(ExceptionFileKernel t) {
		if (t != null) {
			mCapkKernels.add(t);
		} else {
			throw new NullPointerException();
		}
	}

	@Override
	public int delete(ExceptionFileKernel t) {
		if (t != null) {
			return -1;
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Returns the backing list itself, so changes the caller makes show up in later build()
	 * output.
	 */
	public List<ExceptionFileKernel> all() {
		return mCapkKernels;
	}

	public int updata(ExceptionFileKernel t) {
		if (t != null) {
			if (delete(t) == 0) {
				add(t);
				return 0;
			} else {
				return -1;
			}
		} else {
			throw new NullPointerException();
		}
	}

	@Override
	public byte[] build() {
		BerTlvBuilder allBulder = new BerTlvBuilder();
		for (int i = 0; i < mCapkKernels.size(); i++) {
			allBulder.addBerTlv(new BerTlv(new BerTag(EXP_TAG), mCapkKernels.get(i).build()));
		}
		return allBulder.buildArray();
	}

	@Override
	public List<ExceptionFileKernel> parser(String sTagHex) {
		// Clearing first makes each parse replace the list instead of appending to it; an input
		// with no 9F06 elements leaves it empty.
		mCapkKernels.clear();
		BerTlvParser parser = new BerTlvParser();
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(sTagHex));
		List<BerTlv> capkBerTlvList = tlvs.findAll(new BerTag(EXP_TAG));
		for (BerTlv berTlv : capkBerTlvList) {
			ExceptionFileKernel exp = new ExceptionFileKernel();
			exp.parser(berTlv.getHexValue());
			mCapkKernels.add(exp);
		}
		return mCapkKernels;
	}

	@Override
	public void clear() {
		mCapkKernels.clear();
	}
}
