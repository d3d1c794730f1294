/*
 * Receives a request's reply text, or the no-response text, with its request id.
 */
package com.telmelio;

public interface responseCallback {
    void setResponseCallback(String response, Integer  requestId);
}
