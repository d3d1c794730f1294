/*
 * Plain mutable holder for one receipt's fields, all kept as strings in package-private fields
 * with a getter and setter for each. Nothing here validates or converts values, so an amount or
 * card number is exactly what the caller set.
 */
package com.database;

public class ReceiptData {
    /**
     * These mirror the USER_RECEIPT columns of ReceiptTable except propic, with transaction
     * standing for the transaction_name column; nothing in this class maps between the two.
     */
    String rrn;
    String email;
    String phoneno;
    String transaction;
    String amount;
    String merchant_name;
    String cardno;
    String authcode;
    String card_name;
    String merchant_id;

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getAuthcode() {
        return authcode;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }


}
