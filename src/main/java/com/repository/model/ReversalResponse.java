/*
 * Holds a reversal result in four String fields behind plain accessors, and is Serializable so it
 * can be passed in serialized form.
 */
package com.repository.model;

import java.io.Serializable;

public class ReversalResponse implements Serializable {
    private String succesful;
    private String card_no;
    /**
     * Kept as a String, so any numeric use requires the caller to parse it.
     */
    private String strCount;
    private String txnID;

    public String getSuccesful() {
        return succesful;
    }

    public void setSuccesful(String succesful) {
        this.succesful = succesful;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getStrCount() {
        return strCount;
    }

    public void setStrCount(String strCount) {
        this.strCount = strCount;
    }

    public String getTxnID() {
        return txnID;
    }

    public void setTxnID(String txnID) {
        this.txnID = txnID;
    }
}
