/*
 * A plain serializable carrier of receipt values. Every value is kept as a String exactly as set,
 * with no formatting, parsing or checks, and each getter returns null until its setter has been
 * called. Being Serializable lets the whole receipt travel as one Intent or Bundle extra.
 */
package com.evdania;

import java.io.Serializable;

/**
 * One prepaid top-up or withdrawal as the host approved it, handed to {@link Prepaid_Receipt} and
 * bound to the activity_prepaid_receipt layout.
 */
public class ModelPrepaidReceipt implements Serializable {

    /**
     * Stored exactly as the setter receives it; any masking or formatting happens wherever the
     * value is set or shown.
     */
    private String cardNo;
    private String invoiceNo;
    private String rrn;
    private String tid;
    private String mid;
    private String authCode;
    /**
     * Free text; nothing here limits it to a fixed set of values.
     */
    private String cardSwipeOrChip;
    private String cardType;
    private String tranType;
    /**
     * Date and time are separate strings with no format enforced, so they print as given.
     */
    private String date;
    private String time;
    /**
     * State, city and merchant name are stored as given, with no length limit or check.
     */
    private String state;
    private String city;
    private String merchantName;
    /**
     * Kept as text so it prints exactly as set; no number parsing, rounding or currency is applied
     * here.
     */
    private String totalAmount;

    /**
     * Like every getter here, returns the stored reference directly, or null if never set.
     */
    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getCardSwipeOrChip() {
        return cardSwipeOrChip;
    }

    public void setCardSwipeOrChip(String cardSwipeOrChip) {
        this.cardSwipeOrChip = cardSwipeOrChip;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
