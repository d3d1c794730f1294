/*
 * Carries one parsed transaction reply through plain getters and setters, filled by
 * SaleCashTransactionRequest.funGetSaleResponse from the pipe-separated server text. It holds the
 * raw reply, the mapped response text and code, and the split-out fields such as rrn, auth code,
 * batch, STAN and SE number, plus two outcome flags. Because it implements Serializable and has
 * only String and boolean fields, an instance can be written with Java object serialization.
 */
package com.belrivio.asynctask;

import java.io.Serializable;

public class SaleResponseData implements Serializable {
    /**
     * Raw server reply; funGetSaleResponse sets it on every path that builds an object, timeouts
     * included.
     */
    private String request_response;
    /**
     * Text from BasicFunctions.getResponseString; null in the two early no-reply cases.
     */
    private String responsestring;
    /**
     * Null when a declined reply lacks field 5, empty when an approved one does.
     */
    private String issuerScript;
    private String date;
    private String time;
    private String rrn;
    private String auth_code;
    private String batch_no;
    private String stan;
    private String Internalnal_Card;
    private String SE_Number;
    private String responseCode;
    /**
     * funGetSaleResponse never sets masked_pan or track2, so they stay null unless a caller sets
     * them.
     */
    private String masked_pan;
    private String track2;

    public String getMasked_pan() {
        return masked_pan;
    }

    public void setMasked_pan(String masked_pan) {
        this.masked_pan = masked_pan;
    }

    public boolean isProperTxnResult() {
        return isProperTxnResult;
    }

    public void setProperTxnResult(boolean properTxnResult) {
        isProperTxnResult = properTxnResult;
    }

    /**
     * Set true only for approved replies; otherwise it is set false or left at the default false.
     */
    private boolean isProperTxnResult;

    public String getRequest_response() {
        return request_response;
    }

    public void setRequest_response(String request_response) {
        this.request_response = request_response;
    }

    public String getResponsestring() {
        return responsestring;
    }

    public void setResponsestring(String responsestring) {
        this.responsestring = responsestring;
    }

    public String getIssuerScript() {
        return issuerScript;
    }

    public void setIssuerScript(String issuerScript) {
        this.issuerScript = issuerScript;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public String getStan() {
        return stan;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public String getInternalnal_Card() {
        return Internalnal_Card;
    }

    public void setInternalnal_Card(String internalnal_Card) {
        Internalnal_Card = internalnal_Card;
    }

    public String getSE_Number() {
        return SE_Number;
    }

    public void setSE_Number(String SE_Number) {
        this.SE_Number = SE_Number;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * Copy of the request task's result flag at the time of parsing.
     */
    private boolean result;
}
