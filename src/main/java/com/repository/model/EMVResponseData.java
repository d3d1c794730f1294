/*
 * Carries the outcome of one card read as a Serializable value object holding card identifiers,
 * PIN and key data, EMV tag strings and a few boolean flags. Every field is set and read through
 * plain accessors with no validation or derivation, so each value is exactly what the producer
 * set, and strings stay null until set. All fields are Strings or booleans, so Java serialization
 * needs no extra handling for them.
 */
package com.repository.model;

import java.io.Serializable;

public class EMVResponseData implements Serializable {

    /**
     * Held exactly as set; this class does no masking, padding or format checks on these card
     * values.
     */
    private String masked_pan;
    private String pin_block;
    private String ksn;
    private String track_data;
    private String cardType;
    private String cardHolderName;
    private String emv_tags;
    private String emv_CVMR;
    private String emv_AID;
    private String emv_TVR;
    private String emv_TSI;
    private String emvTc;
    private String emv_APPLName;
    private String emvResponseCode;
    private String emvCardFormat;

    /**
     * Booleans default to false, so an instance never filled in reports no PIN entered, no
     * fallback, not offline and no issuer script write.
     */
    private boolean isPinEntered;
    private boolean fallback;
  private boolean emvISOffline;
    /**
     * Kept as a plain string; any status codes it carries are interpreted by callers, not here.
     */
    private String issuerScriptResult;
    private boolean isIssuerScriptWrite;

    public String getEmvCardFormat() {
        return emvCardFormat;
    }

    public void setEmvCardFormat(String emvCardFormat) {
        this.emvCardFormat = emvCardFormat;
    }

    public String getIssuerScriptResult() {
        return issuerScriptResult;
    }

    public void setIssuerScriptResult(String issuerScriptResult) {
        this.issuerScriptResult = issuerScriptResult;
    }

    /**
     * Reads the field of the same name, while the setter drops the "is" prefix, following the
     * usual bean naming for booleans.
     */
    public boolean isIssuerScriptWrite() {
        return isIssuerScriptWrite;
    }

    public void setIssuerScriptWrite(boolean issuerScriptWrite) {
        isIssuerScriptWrite = issuerScriptWrite;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getTrack_data() {
        return track_data;
    }

    public void setTrack_data(String track_data) {
        this.track_data = track_data;
    }

    public String getMasked_pan() {
        return masked_pan;
    }

    public void setMasked_pan(String masked_pan) {
        this.masked_pan = masked_pan;
    }

    public String getPin_block() {
        return pin_block;
    }

    public void setPin_block(String pin_block) {
        this.pin_block = pin_block;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getEmv_tags() {
        return emv_tags;
    }

    public void setEmv_tags(String emv_tags) {
        this.emv_tags = emv_tags;
    }

    public String getEmv_AID() {
        return emv_AID;
    }

    public void setEmv_AID(String emv_AID) {
        this.emv_AID = emv_AID;
    }

    public String getEmv_TVR() {
        return emv_TVR;
    }

    public void setEmv_TVR(String emv_TVR) {
        this.emv_TVR = emv_TVR;
    }

    public String getEmv_CVMR() {
        return emv_CVMR;
    }

    public void setEmv_CVMR(String emv_CVMR) {
        this.emv_CVMR = emv_CVMR;
    }

    public String getEmv_TSI() {
        return emv_TSI;
    }

    public void setEmv_TSI(String emv_TSI) {
        this.emv_TSI = emv_TSI;
    }

    public String getEmvTc() {
        return emvTc;
    }

    public void setEmvTc(String emvTc) {
        this.emvTc = emvTc;
    }

    public String getEmv_APPLName() {
        return emv_APPLName;
    }

    public void setEmv_APPLName(String emv_APPLName) {
        this.emv_APPLName = emv_APPLName;
    }

    public boolean isPinEntered() {
        return isPinEntered;
    }

    public void setPinEntered(boolean pinEntered) {
        isPinEntered = pinEntered;
    }

    public String getEmvResponseCode() {
        return emvResponseCode;
    }

    public void setEmvResponseCode(String emvResponseCode) {
        this.emvResponseCode = emvResponseCode;
    }

    /**
     * Uses a get prefix where the other boolean accessors use is, so callers must use this exact
     * name.
     */
    public boolean getEmvISOffline() {
        return emvISOffline;
    }

    public void setEmvISOffline(boolean emvISOffline) {
        this.emvISOffline = emvISOffline;
    }
}
