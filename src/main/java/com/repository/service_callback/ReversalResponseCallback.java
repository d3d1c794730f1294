/*
 * Callback receiving a reversal's request response, response code and ISO message as strings.
 */
package com.repository.service_callback;

public interface ReversalResponseCallback {
    void ReversalResponseCallBack(String requestResponse, String responseCode, String responseIsoMSg);
}
