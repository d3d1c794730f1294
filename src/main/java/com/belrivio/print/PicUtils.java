/*
 * Converts a bitmap to pure black and white, pixel by pixel, into a new bitmap, and leaves the
 * input as it is.
 */
package com.belrivio.print;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Picture helpers for the thermal printer.
 */
public class PicUtils {

    /**
     * Black-and-white copy of the picture as the printer will show it: dark pixels black, light and
     * transparent pixels white.
     */
    public static Bitmap switchColor(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Integer grey weighting 299, 587 and 114 per thousand: pure red gives 76 and turns
            // black. A pixel with alpha below 128 is white whatever its colour.
            int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            pixels[i] = Color.alpha(c) >= 128 && gray < 128 ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
