/*
 * Renders a QR bitmap with QRUtil and reads it back with the ZXing reader, proving that text with
 * non-ASCII characters survives the round trip. The reader needs white space around the code, so
 * the pixels are first copied into a larger white canvas.
 */
package com.tormerix.zxing.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The QR code bitmap the receipts print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRUtilTest {

    @Test
    public void qrCodeCarriesItsTextInUtf8() throws Exception {
        String text = "收款 PAY-000123";
        Bitmap bmp = QRUtil.createQRCode(text, 203);
        assertEquals(200, bmp.getWidth());
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // the printed code has no quiet zone; the reader needs one
        int w = bmp.getWidth() + 40, h = bmp.getHeight() + 40;
        // With a 200-pixel code the canvas is 240 by 240, and each source row y lands at row y +
        // 20, column 20, which leaves a 20-pixel white border on every side.
        int[] framed = new int[w * h];
        java.util.Arrays.fill(framed, 0xFFFFFFFF);
        for (int y = 0; y < bmp.getHeight(); y++) {
            System.arraycopy(px, y * bmp.getWidth(), framed, (y + 20) * w + 20, bmp.getWidth());
        }
        String read = new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, framed)))).getText();
        assertEquals(text, read);
    }
}
