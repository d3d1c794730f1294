/*
 * Tests DataCollecter's static set-up and bitmap conversion. ONETIME and the pos.printer.type
 * system property are global to the JVM, so tearDown clears the property and puts ONETIME back to
 * 20; without that, one test's chunk size would carry into every later test that reads ONETIME.
 */
package com.tormerix.print;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.tormerix.printService.PrintParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataCollecterTest {

    @After
    public void tearDown() {
        System.clearProperty("pos.printer.type");
        DataCollecter.ONETIME = 20;
    }

    @Test
    public void dockPrinterChunkStaysAtEightyRowsOverRepeatedInit() {
        // With printer type "5", init runs three times to show that repeated calls leave the chunk
        // size at 80 rather than changing it on each call.
        System.setProperty("pos.printer.type", "5");
        DataCollecter.init();
        DataCollecter.init();
        DataCollecter.init();
        assertEquals(80, DataCollecter.ONETIME);
    }

    @Test
    public void darkRedPixelsArePrintedAsDots() {
        // dark red 0x8B0000: brightness (139*30)/100 = 41, well under 95
        Bitmap red = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFF8B0000);
        byte[] rows = DataCollecter.getBmpPrintData(red, new PrintParams(1, DataCollecter.LEFT, 0));
        // The bitmap is one row of eight pixels, so all of it lands in the first byte; 0xFF means
        // each of the eight dark red pixels was taken as a dot.
        assertEquals((byte) 0xFF, rows[0]);
    }
}
