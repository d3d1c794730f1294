/*
 * Stands in for the terminal's barcode decoder SDK (com.imagealgorithmlab.barcode.DecodeEngine):
 * the engine set-up. The stand-in decodes with ZXing (camera.DecoderLibrary) and keeps the key it
 * was given; it has no licence of its own to check.
 */
package com.imagealgorithmlab.barcode;

import android.content.Context;

public class DecodeEngine {
    private static String key;
    private static Context context;

    public static int init(Context ctx, String licenceKey) {
        context = ctx == null ? null : ctx.getApplicationContext();
        key = licenceKey;
        return 0;
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static String getKey() {
        return key;
    }
}
