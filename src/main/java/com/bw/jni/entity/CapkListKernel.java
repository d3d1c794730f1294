/*
 * Keeps an ordered list of key records and converts the whole list to and from BER-TLV, with each
 * record wrapped in an outer 9F06 tag. add(), delete() and updata() edit the list; build() and
 * parser() delegate each entry to the key record's own encoding.
 */
package com.bw.jni.entity;

import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;
import com.bw.jni.util.tlv.HexUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CapkListKernel implements Serializable, IListKernel<CapkKernel> {

    private static final long serialVersionUID = 1L;
    /**
     * The same list object is returned by all() and parser(), so callers share it with this class.
     */
    private List<CapkKernel> mCapkKernels;

    private static final String CAPK_TAG = "9F06";

    public CapkListKernel() {
        mCapkKernels = new ArrayList<CapkKernel>();
    }

    @Override
    public void add(CapkKernel t) {
        // Null entries are rejected, so delete() and build() can dereference every entry.
        if (t != null) {
            mCapkKernels.add(t);
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public int delete(CapkKernel t) {
        if (t != null) {
            // Keys match on both CAPK index and RID
            for (int i = 0; i < mCapkKernels.size(); i++) {
                // Index and RID are compared as hex text, ignoring case. Only the first matching
                // entry is removed; the method returns 0 on a match and -1 when nothing matches.
                if (HexUtil.toHexString(t.getM_pCapkIndex()).equalsIgnoreCase(HexUtil.toHexString(mCapkKernels.get(i).getM_pCapkIndex()))
                        && HexUtil.toHexString(t.getM_pRID()).equalsIgnoreCase(HexUtil.toHexString(mCapkKernels.get(i).getM_pRID()))) {
                    mCapkKernels.remove(i);
                    return 0;
                }
            }
        } else {
            throw new NullPointerException();
        }
        return -1;
    }

    @Override
    public List<CapkKernel> all() {
        return mCapkKernels;
    }

    @Override
    public int updata(CapkKernel t) {
        if (t != null) {
            // An update is a delete followed by an add, so the updated entry moves to the end of
            // the list. If nothing matches, the method returns -1 and nothing is added.
            if (delete(t) == 0) {
                add(t);
                return 0;
            }
        } else {
            throw new NullPointerException();
        }


        return -1;
    }

    @Override
    public byte[] build() {
        BerTlvBuilder builder = new BerTlvBuilder(100 * 1024);

        for (int i = 0; i < mCapkKernels.size(); i++) {
            // This outer 9F06 wraps a whole key. A key record's own 9F06 SM marker sits one level
            // down, inside this value.
            builder.addBerTlv(new BerTlv(new BerTag(CAPK_TAG), mCapkKernels.get(i).build()));
        }

        return builder.buildArray();
    }

    @Override
    public List<CapkKernel> parser(String capklistData) {
        // The list is cleared before parsing. If a nested parse fails partway, the list keeps only
        // the entries added so far.
        mCapkKernels.clear();
        BerTlvParser parse = new BerTlvParser();
        BerTlvs tlvs = parse.parse(BCDHelper.StrToBCD(capklistData));
        List<BerTlv> tlvsList = tlvs.findAll(new BerTag(CAPK_TAG));
        for (int i = 0; i < tlvsList.size(); i++) {
            CapkKernel tempCapkKernel = new CapkKernel();
            tempCapkKernel.parser(tlvsList.get(i).getHexValue());
            mCapkKernels.add(tempCapkKernel);
        }
        return mCapkKernels;
    }

	@Override
	public void clear() {
		mCapkKernels.clear();
	}

}
