/*
 * Stands in for the terminal's barcode decoder SDK (com.imagealgorithmlab.barcode.camera.
 * DecoderLibrary): the camera preview and the decoder. A run puts an image in front of the camera
 * with presentImage (ARGB pixels); while decoding is on, the image is decoded with ZXing and the
 * text goes to the callback.
 */
package com.imagealgorithmlab.barcode.camera;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.imagealgorithmlab.barcode.DecodeEngine;

public class DecoderLibrary {
    public interface DecoderLibraryCallBack {
        void receivedDecodedData(String data);
    }

    private static DecoderLibrary shared;
    private static int[] pendingPixels;
    private static int pendingWidth, pendingHeight;

    private final Context context;
    private DecoderLibraryCallBack callback;
    private View preview;
    private boolean previewOn, decoding, cameraOpen = true;

    private DecoderLibrary(Context context) {
        this.context = context;
    }

    public static synchronized DecoderLibrary sharedObject(Context context) throws Exception {
        if (!DecodeEngine.isInitialized()) {
            throw new Exception("DecodeEngine is not initialized");
        }
        if (shared == null || shared.context != context) {
            shared = new DecoderLibrary(context);
        }
        return shared;
    }

    /** A run puts a picture (ARGB pixels) in front of the camera. */
    public static void presentImage(int[] argb, int width, int height) {
        DecoderLibrary d;
        synchronized (DecoderLibrary.class) {
            pendingPixels = argb;
            pendingWidth = width;
            pendingHeight = height;
            d = shared;
        }
        if (d != null) {
            d.tryDecode();
        }
    }

    public void setCallback(DecoderLibraryCallBack cb) {
        callback = cb;
    }

    public View getCameraPreview() {
        if (preview == null) {
            preview = new FrameLayout(context);
        }
        return preview;
    }

    public void startCameraPreview() {
        cameraOpen = true;
        previewOn = true;
        tryDecode();
    }

    public void stopCameraPreview() {
        previewOn = false;
    }

    public void startDecoding() {
        decoding = true;
        tryDecode();
    }

    public void stopDecoding() {
        decoding = false;
    }

    public void closeCamera() {
        previewOn = false;
        decoding = false;
        cameraOpen = false;
    }

    public boolean isDecoding() {
        return decoding && previewOn && cameraOpen;
    }

    private void tryDecode() {
        int[] px;
        int w, h;
        synchronized (DecoderLibrary.class) {
            if (!isDecoding() || pendingPixels == null || callback == null) {
                return;
            }
            px = pendingPixels;
            w = pendingWidth;
            h = pendingHeight;
            pendingPixels = null;
        }
        try {
            Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))));
            callback.receivedDecodedData(r.getText());
        } catch (Exception notFound) {
            // nothing readable in the picture: the camera keeps looking
        }
    }
}
