/*
 * Carries the outcome of a QPBOC transaction on a wrapped Intent, each value under its own key.
 * Most values are Strings, but the kernel data is a byte array and the CVM code is a single byte.
 * Setters return nothing, and the String and array getters return null for keys never set.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputQPBOCResult extends BaseDecoration {

    public final static String TC_DATA_FLAG = "tcData";//tc码
    public final static String CARD_SEQ_NUM_FLAG = "cardSeqNum";//卡序列号
    /**
     * Unlike OutputPBOCAAData, this class gives the masked and full account numbers separate keys,
     * "maskedPAN" and "PAN".
     */
    public final static String MASKED_PAN_FLAG = "maskedPAN";
    public final static String PAN_FLAG = "PAN";//加密账号
    public final static String FIELD_55_FLAG = "icData";//55域
    public final static String TRACK2_FLAG = "track2";
    public final static String EXPIRED_DATE_FLAG = "expiredDate";
    /**
     * The balance uses "ec_balance", not the "balance" key of OutputPBOCResult and
     * OutputECBalance, so it is not visible through those classes.
     */
    public final static String EC_BALANCE = "ec_balance";//电子现金金额

    public final static String PAYMENT_DATE = "payment_date";
    public final static String PAYMENT_TIME = "payment_time";
    public final static String KERNEIDATA = "kerneldata";
    public final static String CVM = "cvmcode";

    public OutputQPBOCResult(Intent intent) {
        super(intent);
    }

    /**
     * When no CVM code was stored, this returns (byte) 0xf0, which a Java byte holds as -16.
     * Compare against the same cast, not against the int 0xf0 (240), which never matches.
     */
    public byte getCvmCode() {
        return this.intent.getByteExtra(CVM, (byte) 0xf0);
    }

    public void setCvmCode(byte cvmCode) {
        this.intent.putExtra(CVM, cvmCode);
    }

    public byte[] getKernelData() {
        return this.intent.getByteArrayExtra(KERNEIDATA);
    }

    public void setKernelData(byte[] kernelData) {
        this.intent.putExtra(KERNEIDATA, kernelData);
    }

    public void setTCData(String tcData) {
        this.intent.putExtra(TC_DATA_FLAG, tcData);
    }

    public String getTCData() {
        return this.intent.getStringExtra(TC_DATA_FLAG);
    }

    public void setCardSeqNum(String cardSeqNum) {
        this.intent.putExtra(CARD_SEQ_NUM_FLAG, cardSeqNum);
    }

    /**
     * Reads the key written by setCardSeqNum; the getter and setter differ only in name.
     */
    public String getCardSN() {
        return this.intent.getStringExtra(CARD_SEQ_NUM_FLAG);
    }

    public void setMaskedPAN(String qpboc_Pan) {
        this.intent.putExtra(MASKED_PAN_FLAG, qpboc_Pan);
    }

    public String getMaskedPan() {
        return this.intent.getStringExtra(MASKED_PAN_FLAG);
    }

    public void setPAN(String qpboc_Pan) {
        this.intent.putExtra(PAN_FLAG, qpboc_Pan);
    }

    public String getPAN() {
        return this.intent.getStringExtra(PAN_FLAG);
    }

    public void set55Field(String field55) {
        this.intent.putExtra(FIELD_55_FLAG, field55);
    }

    /**
     * setICData and getICData delegate to the field 55 methods, so both pairs of names use the
     * "icData" key.
     */
    public void setICData(String field55) {
        this.set55Field(field55);
    }

    public String get55Field() {
        return this.intent.getStringExtra(FIELD_55_FLAG);
    }

    public String getICData() {
        return this.get55Field();
    }

    public void setTrack(String track) {
        this.intent.putExtra(TRACK2_FLAG, track);
    }

    public String getTrack() {
        return this.intent.getStringExtra(TRACK2_FLAG);
    }

    public void setExpiredDate(String expiredDate) {
        this.intent.putExtra(EXPIRED_DATE_FLAG, expiredDate);
    }

    public String getExpiredDate() {
        return this.intent.getStringExtra(EXPIRED_DATE_FLAG);
    }

    public void setECBalance(String ecBalance) {
        this.intent.putExtra(EC_BALANCE, ecBalance);
    }

    public String getECBalance() {
        return this.intent.getStringExtra(EC_BALANCE);
    }

    /**
     * Date and time are stored as separate strings exactly as given; no format is checked here.
     */
    public void setDate(String date) {
        this.intent.putExtra(PAYMENT_DATE, date);
    }

    public String getDate() {
        return this.intent.getStringExtra(PAYMENT_DATE);
    }

    public void setTime(String time) {
        this.intent.putExtra(PAYMENT_TIME, time);
    }

    public String getTime() {
        return this.intent.getStringExtra(PAYMENT_TIME);
    }
}
