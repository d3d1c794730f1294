/*
 * Implemented by the caller that starts a scan; the scanner reports back through these two
 * methods.
 */
package com.tormerix.aidl;

/**
 * Result of a scan started through ScanBinder: the decoded text, or the end of the scan with its
 * result code (0 = a code was read; others = timeout or cancel).
 */
public interface OnBarcodeCallBack {
    void onScanResult(String code);

    void onFinish(int resultCode, String code);
}
