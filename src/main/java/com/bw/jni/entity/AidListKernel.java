/*
 * Keeps an ordered list of AidKernel entries and encodes them as one TLV string, wrapping each
 * entry's build output in its own 9F06 TLV. parser reverses this: it clears the list and creates a
 * new AidKernel from each 9F06 value. delete and updata identify entries by the hex text of their
 * AID, ignoring case.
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
import java.util.Iterator;
import java.util.List;

public class AidListKernel implements Serializable,IListKernel<AidKernel> {
    private static final long  serialVersionUID = 1L;
    private List<AidKernel>    mAidKernels      = new ArrayList<AidKernel>();
    private static final String TAG_AID                 = "9F06";//每个9F06中包含一个AID的TLV数据

    @Override
    public void add(AidKernel baseKernel) {
        // A null entry raises NullPointerException; duplicate AIDs are not checked, so the same
        // AID can be stored twice.
        if (baseKernel!=null){
            mAidKernels.add(baseKernel);
        }else{
            throw new NullPointerException();
        }

    }

    @Override
    public int delete(AidKernel baseKernel) {
        if (baseKernel!=null){
            for(int i=0;i<mAidKernels.size(); i++) {
                // AIDs are compared as hex text ignoring case, and only the first match is
                // removed, returning 0; -1 means no entry matched. Every stored entry and the
                // argument need a non-null AID.
                if(BCDHelper.bcdToString(mAidKernels.get(i).getM_pAID(), 0, mAidKernels.get(i).getM_pAID().length).equalsIgnoreCase
                        (BCDHelper.bcdToString(baseKernel.getM_pAID(), 0, baseKernel.getM_pAID().length))) {
                    mAidKernels.remove(i);
                    return 0;
                }
            }

        }else{
            throw new NullPointerException();
        }
        return -1;
    }

    @Override
    public List<AidKernel> all() {
        // Returns the live list, so changes made by the caller change this object's contents.
        return mAidKernels;
    }

    @Override
    public int updata(AidKernel baseKernel) {
        if (baseKernel!=null){
            // An update is a delete followed by an append, so the updated AID moves to the end; if
            // no entry matches, nothing is added and -1 is returned.
            int j = delete(baseKernel);
            if(j == 0)
            {
            	add(baseKernel);
            	return 0;
            }
        }else{
            throw new NullPointerException();
        }
		return -1;
    }

    @Override
    public byte[] build() {
        BerTlvBuilder  berBase = new BerTlvBuilder();//创建

        for (int i=0; i<mAidKernels.size();i++ ){
            berBase.addBerTlv(new BerTlv(new BerTag(TAG_AID),mAidKernels.get(i).build()));
        }
        return berBase.buildArray();
    }

    @Override
    public List<AidKernel> parser(String data) {
        // Existing entries are dropped first, so the result holds only the entries found in data.
        mAidKernels.clear();
        BerTlvParser tlvParser = new BerTlvParser();
        BerTlvs berTlvs = tlvParser.parse(BCDHelper.StrToBCD(data));
        List<? extends BerTlv> tlvs = berTlvs.findAll(new BerTag(TAG_AID));
        Iterator<? extends BerTlv> tlvIterator = tlvs.iterator();
        while (tlvIterator.hasNext()) {
           BerTlv tempTlv =  tlvIterator.next();
            AidKernel aidKernel = new AidKernel();
            // The inner value is passed on as hex text, which AidKernel.parser turns back into
            // bytes.
            aidKernel.parser(tempTlv.getHexValue());
            mAidKernels.add(aidKernel);
        }

        return mAidKernels;
    }

    @Override
    public void clear() {
        mAidKernels.clear();
    }


}
