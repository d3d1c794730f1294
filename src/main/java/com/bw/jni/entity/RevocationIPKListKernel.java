/*
 * Keeps a list of revocation entries and encodes them as one BER-TLV block in which each entry's
 * own TLV encoding becomes the value of a 9F06 tag. parser does the reverse: it finds every 9F06
 * tag and hands each value's hex text to a new RevocationIPKKernel. The list field is shared by
 * both directions and by all().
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

public class RevocationIPKListKernel implements Serializable, IListKernel<RevocationIPKKernel> {

	private static final long serialVersionUID = 1L;
	private static final String IPK_TAG = "9F06";
	private List<RevocationIPKKernel> mCapkKernels = new ArrayList<>();

	public RevocationIPKListKernel() {
	}

	@Override
	public void add(RevocationIPKKernel kernel) {
		if (kernel != null)
			mCapkKernels.add(kernel);
		else
			throw new NullPointerException();
	}

	@Override
	public int delete(RevocationIPKKernel kernel) {
		if (kernel != null) {
			return -1;
		} else {
			throw new NullPointerException();
		}
	}

	@Override
	public void clear() {

	}

	@Override
	public List<RevocationIPKKernel> all() {
		return mCapkKernels;
	}

	@Override
	public int updata(RevocationIPKKernel kernel) {
		if (kernel != null) {
			if (delete(kernel) == 0) {
				add(kernel);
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
		BerTlvBuilder builder = new BerTlvBuilder();
		for (int i = 0; i < mCapkKernels.size(); i++) {
			// Entries are written in list order, so parser rebuilds them in the same order.
			builder.addBerTlv(new BerTlv(new BerTag(IPK_TAG), mCapkKernels.get(i).build()));
		}
		return builder.buildArray();
	}

	@Override
	public List<RevocationIPKKernel> parser(String data) {
		// Emptied first, so parsing twice replaces the entries instead of appending to them.
		mCapkKernels.clear();
		BerTlvParser parser = new BerTlvParser();
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(data));
		for (BerTlv temp : tlvs.findAll(new BerTag(IPK_TAG))) {
			RevocationIPKKernel aid = new RevocationIPKKernel();
			// The nested value is passed on as hex text, which the child's parser turns back into
			// bytes before reading 9F01 to 9F03.
			aid.parser(temp.getHexValue());
			mCapkKernels.add(aid);
		}
		return mCapkKernels;
	}

}
