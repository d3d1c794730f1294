/*
 * Wraps a list of parsed BER-TLV objects and answers tag searches by asking each element in turn,
 * leaving the matching to BerTlv.
 */
package com.bw.jni.util.tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * List of BerTlv object
 */
public class BerTlvs {
    private final List<BerTlv> tlvs;

    protected BerTlvs(List<BerTlv> tlvs) {
        this.tlvs = tlvs;
    }

    /**
     * Returns the first match found, in list order, or null when no element yields one.
     */
    public BerTlv find(BerTag berTag) {
        for(BerTlv tlv:this.tlvs) {
            BerTlv result = tlv.find(berTag);
            if(result!=null)return result;
        }
        return null;
    }

    public List<BerTlv> findAll(BerTag berTag) {
        List<BerTlv> list = new ArrayList<BerTlv>();
        for(BerTlv tlv:this.tlvs){
            list.addAll(tlv.findAll(berTag));
        }

        return list;
    }

    public List<BerTlv> getList() {
        return tlvs;
    }
}
