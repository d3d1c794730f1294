/*
 * Holds the outcome of a void request: the response code, the raw reply text, and the booleans
 * isSuccess and isProperTxnResult. Unlike SaleResponseData it does not implement Serializable, so
 * Java serialization of it throws NotSerializableException.
 */
package com.belrivio.asynctask;

public class VoidResponseData {

    public boolean isProperTxnResult() {
        return isProperTxnResult;
    }

    public void setProperTxnResult(boolean properTxnResult) {
        isProperTxnResult = properTxnResult;
    }

    /**
     * Stays false until setProperTxnResult is called.
     */
    private boolean isProperTxnResult;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    private String responseCode;
    private String req_response;
    private boolean isSuccess;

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
