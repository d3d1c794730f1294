/*
 * Holds one public key record (RID, index, modulus, exponent, checksum) and converts it to and
 * from BER-TLV. An isSm flag chooses between two layouts: the SM layout adds a 9F06 marker and
 * omits the exponent and checksum tags. The list container nests the output of build() and feeds
 * nested values to parser().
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

/**
 * CAPK公钥
 */
public class CapkKernel implements Serializable, IKernel {

    private static final long serialVersionUID = 1L;
    private byte[] m_pRID;//应用服务商ID
    private byte[] m_pCapkIndex;//CA公钥索引
    private byte[] m_pModules;//公钥模
    private byte[] m_pExponents;//公钥指数
    private byte[] m_pChecksum;//公钥散列
    /**
     * Chooses the encoding layout in both build() and parser().
     */
    private boolean isSm;

    public CapkKernel() {

    }

    /**
     * Each argument is a hex string decoded by HexUtil.parseHex. isSm stays false, so build()
     * writes the exponent and checksum tags.
     */
    public CapkKernel(String m_pRID, String m_pCapkIndex, String m_pModules,
                      String m_pExponents, String m_pChecksum) {
        super();
        setM_pRID(HexUtil.parseHex(m_pRID));
        setM_pCapkIndex(HexUtil.parseHex(m_pCapkIndex));
        setM_pModules(HexUtil.parseHex(m_pModules));
        setM_pExponents(HexUtil.parseHex(m_pExponents));
        setM_pChecksum(HexUtil.parseHex(m_pChecksum));
    }

    /**
     * The same as the five-argument form, but it also sets the layout flag. With isSm true, the
     * exponent and checksum are stored but never encoded.
     */
    public CapkKernel(boolean isSm, String m_pRID, String m_pCapkIndex, String m_pModules, String m_pExponents, String m_pChecksum) {
        super();
        this.isSm = isSm;
        setM_pRID(HexUtil.parseHex(m_pRID));
        setM_pCapkIndex(HexUtil.parseHex(m_pCapkIndex));
        setM_pModules(HexUtil.parseHex(m_pModules));
        setM_pExponents(HexUtil.parseHex(m_pExponents));
        setM_pChecksum(HexUtil.parseHex(m_pChecksum));
    }

    private static final String TAG_CAPK_RID = "9F01";
    private static final String TAG_CAPK_CAPK_INDEX = "9F02";
    private static final String TAG_CAPK_MODULES = "9F03";
    private static final String TAG_CAPK_EXPONENTS = "9F04";
    private static final String TAG_CAPK_CHECKSUM = "9F05";
    private static final String TAG_CAPK_TYPE = "9F06";


    @Override
    public byte[] build() {
        BerTlvBuilder builder = new BerTlvBuilder();
        if (isSm) {
            // The marker value is the bytes of the text "01" (0x30 0x31), not the single byte 01.
            // parser() tests only whether the tag is present, not its value.
            builder.addBerTlv(new BerTlv(new BerTag(TAG_CAPK_TYPE), "01".getBytes()));
        }
        // Fields are passed in as they are, without null checks, so each field written here must
        // be set before build() is called.
        builder.addBerTlv(new BerTlv(new BerTag(TAG_CAPK_RID), m_pRID));
        builder.addBerTlv(new BerTlv(new BerTag(TAG_CAPK_CAPK_INDEX), m_pCapkIndex));
        builder.addBerTlv(new BerTlv(new BerTag(TAG_CAPK_MODULES), m_pModules));
        // SM keys carry no exponent or checksum
        if (!isSm) {
            builder.addBerTlv(new BerTlv(new BerTag(TAG_CAPK_EXPONENTS), m_pExponents));
            builder.addBerTlv(new BerTlv(new BerTag(TAG_CAPK_CHECKSUM), m_pChecksum));
        }

        return builder.buildArray();
    }

    @Override
    public void parser(String tlvData) {
        BerTlvParser parser = new BerTlvParser();
        BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(tlvData));
        // isSm is only ever set to true here, never back to false. An instance that was parsed
        // earlier as SM keeps the SM layout.
        if (tlvs.find(new BerTag(TAG_CAPK_TYPE)) != null) {
            isSm = true;
        }
        // These three tags are required, because each find() result is dereferenced without a
        // check.
        setM_pRID(tlvs.find(new BerTag(TAG_CAPK_RID)).getBytesValue());
        setM_pCapkIndex(tlvs.find(new BerTag(TAG_CAPK_CAPK_INDEX)).getBytesValue());
        setM_pModules(tlvs.find(new BerTag(TAG_CAPK_MODULES)).getBytesValue());
        // In the SM layout, the exponent and checksum fields keep whatever values they held
        // before.
        if (!isSm) {
            setM_pExponents(tlvs.find(new BerTag(TAG_CAPK_EXPONENTS)).getBytesValue());
            setM_pChecksum(tlvs.find(new BerTag(TAG_CAPK_CHECKSUM)).getBytesValue());
        }

    }

    public byte[] getM_pRID() {
        return m_pRID;
    }

    /**
     * The setters store the caller's array reference, so later changes to that array affect
     * build().
     */
    public void setM_pRID(byte[] m_pRID) {
        this.m_pRID = m_pRID;
    }

    public byte[] getM_pCapkIndex() {
        return m_pCapkIndex;
    }

    public void setM_pCapkIndex(byte[] m_pCapkIndex) {
        this.m_pCapkIndex = m_pCapkIndex;
    }

    public byte[] getM_pModules() {
        return m_pModules;
    }

    public void setM_pModules(byte[] m_pModules) {
        this.m_pModules = m_pModules;
    }

    public byte[] getM_pExponents() {
        return m_pExponents;
    }

    public void setM_pExponents(byte[] m_pExponents) {
        this.m_pExponents = m_pExponents;
    }

    public byte[] getM_pChecksum() {
        return m_pChecksum;
    }

    public void setM_pChecksum(byte[] m_pChecksum) {
        this.m_pChecksum = m_pChecksum;
    }

}
