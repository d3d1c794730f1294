package com.tormerix.zbar;

import com.tormerix.zxing.MipcaActivityCapture;

/**
 * The scan screen of ScanBinder.startScanZbar. It works as MipcaActivityCapture does: the same
 * camera decoder, the same result broadcast.
 */
public class ZbarScanActivity extends MipcaActivityCapture {
}
