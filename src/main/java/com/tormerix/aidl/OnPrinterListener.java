/*
 * Implemented by the caller of a print job; the codes listed below arrive in onError's errorCode,
 * with detail text beside them.
 */
package com.tormerix.aidl;

/**
 * Callbacks of one print job: onStart when the data goes to the printer, then either onFinish or
 * onError with a PrinterBinder.PRINTER_ERROR_* code (-40002 no paper, -40003 overheat, -40005 other,
 * -40006 low battery).
 */
public interface OnPrinterListener {

    public void onStart();

    public void onFinish();

    public void onError(int errorCode, String detail);
}
