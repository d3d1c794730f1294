package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.models.TextPrintLine;
import com.pos.sdk.accessory.PosAccessoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Typesetting mode 1: PrinterBinder has the text laid out by the print library stand-in
 * (libbw_printer_collecter) and PrintService streams the dot rows to the SP printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintModeOneTest {

    @Test
    public void centredTextIsSentToThePrinterAsDotRows() throws Exception {
        ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
        PrinterBinder printer = new PrinterBinder(RuntimeEnvironment.getApplication());
        printer.setPrintTypesettingType(1);
        assertEquals(1, printer.getPrintTypesettingType());
        printer.cleanCache();
        PosAccessoryManager sp = PosAccessoryManager.getDefault();
        sp.rawCmds.clear();
        TextPrintLine line = new TextPrintLine();
        line.setType(0);
        line.setPosition(1);
        line.setSize(24);
        line.setContent("TOTAL 25.00");
        printer.addPrintLine(line);

        final List<String> events = new ArrayList<>();
        printer.beginPrint(new OnPrinterListener() {
            public void onStart() {
                events.add("start");
            }

            public void onFinish() {
                events.add("finish");
            }

            public void onError(int errorCode, String detail) {
                events.add("error " + errorCode);
            }
        });
        for (int i = 0; i < 500 && !events.contains("finish"); i++) {
            Thread.sleep(10);
        }
        assertEquals("[start, finish]", events.toString());

        // the print frames: 02 len(2) seq 32 rows|80 data 03 LRC, 48 bytes a row
        int rows = 0, minX = 384, maxX = -1, inkRows = 0;
        synchronized (sp.rawCmds) {
            for (byte[] f : sp.rawCmds) {
                if (f.length < 8 || f[4] != 0x32) {
                    continue;
                }
                int n = f.length - 8;
                assertEquals(0, n % 48);
                assertEquals(n / 48, f[5] & 0x7F);
                for (int r = 0; r < n / 48; r++, rows++) {
                    boolean ink = false;
                    for (int x = 0; x < 384; x++) {
                        if ((f[6 + r * 48 + x / 8] & (0x80 >> (x % 8))) != 0) {
                            minX = Math.min(minX, x);
                            maxX = Math.max(maxX, x);
                            ink = true;
                        }
                    }
                    inkRows += ink ? 1 : 0;
                }
            }
        }
        // size 24 takes the 32-dot font (format 2): 11 characters of 16 dots, centred on the line
        assertTrue("rows " + rows, rows >= 32);
        assertTrue("ink rows " + inkRows, inkRows > 16 && inkRows <= 32);
        assertTrue(minX + ".." + maxX, maxX - minX > 10 * 16 - 16 && maxX - minX < 11 * 16);
        assertTrue(minX + ".." + maxX, Math.abs((minX + maxX) / 2 - 192) <= 8);
    }
}
