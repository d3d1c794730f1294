/*
 * Callback with no arguments, fired for the requestSinature step.
 */
package com.belrivio.interfac;

public interface OnRequestSinature {
    void requestSinature();
}
