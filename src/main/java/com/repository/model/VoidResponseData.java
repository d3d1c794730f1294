/*
 * Holds the result of a void request as two boolean flags, a response code and a request/response
 * string behind plain accessors, and is Serializable so it can be passed in serialized form.
 */
package com.repository.model;

import java.io.Serializable;

public class VoidResponseData implements Serializable {

    /**
     * Both flags default to false, so an instance never filled in reads as unsuccessful and as not
     * a proper transaction result.
     */
    private boolean isSuccess;
    private boolean isProperTxnResult;
    private String responseCode;
    private String req_response;

    public boolean isProperTxnResult() {
        return isProperTxnResult;
    }

    public void setProperTxnResult(boolean properTxnResult) {
        isProperTxnResult = properTxnResult;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getReq_response() {
        return req_response;
    }

    public void setReq_response(String req_response) {
        this.req_response = req_response;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
