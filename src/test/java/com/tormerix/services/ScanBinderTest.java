/*
 * Drives a scan from start to finish. startScan asks the scan binder to begin, takes the activity
 * intent it fired and builds that capture screen from it. presentQr then feeds a rendered QR image
 * to the decoder and drains the main looper so the result gets delivered. The anonymous callback
 * records what arrives in two fields, which each test checks afterwards. setUp rebuilds the
 * service singleton so that each test's binder belongs to that test's application.
 */
package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;
import com.tormerix.aidl.OnBarcodeCallBack;
import com.tormerix.zxing.MipcaActivityCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A camera scan started through ScanBinder: the decoded code, or the timeout, reaches the callback. */
@RunWith(RobolectricTestRunner.class)
public class ScanBinderTest {

    private String result;
    /**
     * Starts at -1 so a test can tell that onFinish was never called; the decode test expects it
     * to still be -1 after a successful scan.
     */
    private int finishCode = -1;

    private final OnBarcodeCallBack callBack = new OnBarcodeCallBack() {
        public void onScanResult(String code) {
            result = code;
        }

        public void onFinish(int resultCode, String code) {
            finishCode = resultCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        ServiceManagerTest.freshServices();
    }

    private ActivityController<MipcaActivityCapture> startScan(long timeoutSeconds) {
        ServiceManager.getInstence().getScan().startScan(timeoutSeconds, callBack);
        // The binder launches the capture screen by intent, and Robolectric only records that
        // intent, so the test must take it from the shadow application and build the activity
        // itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as the system would after
        // receiving the intent.
        return Robolectric.buildActivity(MipcaActivityCapture.class, started).setup();
    }

    private static void presentQr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // Row-major ARGB buffer: the pixel at (x, y) sits at y * width + x, with dark modules
        // opaque black and all others opaque white.
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        DecoderLibrary.presentImage(px, m.getWidth(), m.getHeight());
        // Decoded results reach the callback through the main looper, so the looper is drained
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void decodedCodeReachesTheCallback() throws Exception {
        ActivityController<MipcaActivityCapture> screen = startScan(60);
        presentQr("PAY-000123");
        assertEquals("PAY-000123", result);
        assertEquals(-1, finishCode);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aCustomBroadcastActionStillReachesTheCallback() throws Exception {
        // Changing the broadcast action must not cut the result off from the callback.
        ServiceManager.getInstence().getScan().setScanBroadCast("com.example.SCAN_RESULT");
        ActivityController<MipcaActivityCapture> screen = startScan(60);
        presentQr("PAY-000456");
        assertEquals("PAY-000456", result);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void timeoutEndsTheScanWithoutACode() throws Exception {
        ActivityController<MipcaActivityCapture> screen = startScan(2);
        // Advancing the clock 3 seconds runs past the 2-second timeout given above, so the timeout
        // path fires while no image has been presented.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(result);
        assertEquals(MipcaActivityCapture.RESULT_TIMEOUT, finishCode);
        assertTrue(screen.get().isFinishing());
    }
}
