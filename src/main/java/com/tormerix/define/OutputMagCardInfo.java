/*
 * Extends OutputBaseMagCardInfo with single String extras for a swiped card, stored on the same
 * Intent as the inherited track arrays so that one Intent carries both. Only the Intent
 * constructor exists here. Getters return null for unset keys, and these setters, unlike the
 * inherited ones, return nothing.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputMagCardInfo extends OutputBaseMagCardInfo {
    /**
     * The "pan" key differs in case from OutputCardInfoData's "PAN", so the two classes do not
     * share the account number. MASKED_PAN_FLAG, EXPIRED_DATE_FLAG and SERVICE_CODE_FLAG use the
     * same strings there and do reach the same entries.
     */
    public final static String PAN_FLAG = "pan";
    public final static String MASKED_PAN_FLAG = "maskedPAN";
    public final static String EXPIRED_DATE_FLAG = "expiredDate";
    public final static String SERVICE_CODE_FLAG = "serviceCode";
    public final static String TRACK2_HEX_STRING_FLAG = "track2WithHexString";
    public final static String TRACK3_HEX_STRING_FLAG = "track3WithHexString";

    public OutputMagCardInfo(Intent i) {
        super(i);
    }

    public String getPAN() {
        return this.intent.getStringExtra(PAN_FLAG);
    }

    public void setPAN(String pan) {
        this.intent.putExtra(PAN_FLAG, pan);
    }

    public void setMaskedPAN(String maskedPAN) {
        this.intent.putExtra(MASKED_PAN_FLAG, maskedPAN);
    }

    public String getMaskedPAN() {
        return this.intent.getStringExtra(MASKED_PAN_FLAG);
    }

    public void setExpiredDate(String expiredDate) {
        this.intent.putExtra(EXPIRED_DATE_FLAG, expiredDate);
    }

    public String getExpiredDate() {
        return this.intent.getStringExtra(EXPIRED_DATE_FLAG);
    }

    public void setServiceCode(String serviceCode) {
        this.intent.putExtra(SERVICE_CODE_FLAG, serviceCode);
    }

    public String getServiceCode() {
        return this.intent.getStringExtra(SERVICE_CODE_FLAG);
    }


    /**
     * The hex strings for tracks 2 and 3 sit under their own keys, apart from the inherited tracks
     * array, so setting one does not change the other.
     */
    public void setTrack2HexString(String track2HexString) {
        this.intent.putExtra(TRACK2_HEX_STRING_FLAG, track2HexString);
    }

    public String getTrack2HexString() {
        return this.intent.getStringExtra(TRACK2_HEX_STRING_FLAG);
    }

    public void setTrack3HexString(String track3HexString) {
        this.intent.putExtra(TRACK3_HEX_STRING_FLAG, track3HexString);
    }

    public String getTrack3HexString() {
        return this.intent.getStringExtra(TRACK3_HEX_STRING_FLAG);
    }
}
