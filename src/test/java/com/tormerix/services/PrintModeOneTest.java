/*
 * Points the printer's output at a temporary folder through pos.printer.out, prints one line in
 * typesetting mode 1 and reads back the single PNG written there to measure where the ink landed.
 * Setting pos.printer.paper to false drives the out-of-paper path instead. Both properties are
 * global to the JVM, so tearDown clears them.
 */
package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormerix.models.TextPrintLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;

/**
 * Typesetting mode 1: PrinterBinder has the text laid out by the print library stand-in
 * (libbw_printer_collecter) and PrintService streams the dot rows to the SP printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintModeOneTest {

    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty("pos.printer.out", out.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("pos.printer.out");
        System.clearProperty("pos.printer.paper");
    }

    /** Prints one centred line of size 24 in mode 1 and waits for the job's end. */
    private PrinterBinderTest.Recorder print(String content) throws Exception {
        ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
        PrinterBinder printer = new PrinterBinder(RuntimeEnvironment.getApplication());
        printer.setPrintTypesettingType(1);
        assertEquals(1, printer.getPrintTypesettingType());
        // cleanCache drops lines left by earlier jobs, so the image holds only the line added
        // here.
        printer.cleanCache();
        TextPrintLine line = new TextPrintLine();
        line.setType(0);
        // Position 1 is the centred alignment that the midpoint check in the test expects.
        line.setPosition(1);
        line.setSize(24);
        line.setContent(content);
        printer.addPrintLine(line);
        PrinterBinderTest.Recorder recorder = new PrinterBinderTest.Recorder();
        printer.beginPrint(recorder);
        // Polls up to 500 times at 10 ms, about five seconds, until two events arrive, start and
        // then finish or error. On timeout it still returns, and the caller's assertion on the
        // event list fails instead.
        for (int i = 0; i < 500 && recorder.events.size() < 2; i++) {
            Thread.sleep(10);
        }
        return recorder;
    }

    @Test
    public void centredTextIsPrintedAsDotRows() throws Exception {
        assertEquals("[start, finish]", print("TOTAL 25.00").events.toString());

        BufferedImage paper = PrinterBinderTest.printed(out.getRoot());
        assertEquals(384, paper.getWidth());
        int minX = 384, maxX = -1;
        for (int y = 0; y < paper.getHeight(); y++) {
            for (int x = 0; x < 384; x++) {
                // The low eight bits are the blue channel; in the grey-scale output, any value
                // under 128 counts as ink.
                if ((paper.getRGB(x, y) & 0xFF) < 128) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
            }
        }
        // size 24 takes the 32-dot font (format 2): 11 characters of 16 dots, centred on the line
        int inkRows = PrinterBinderTest.inkedRows(paper);
        assertTrue("rows " + paper.getHeight(), paper.getHeight() >= 32);
        assertTrue("ink rows " + inkRows, inkRows > 16 && inkRows <= 32);
        // Worked bounds: eleven 16-dot characters span at most 176 dots, so the inked width must
        // be under 176 but above 144 (10×16−16), which allows for blank columns inside the first
        // and last glyphs.
        assertTrue(minX + ".." + maxX, maxX - minX > 10 * 16 - 16 && maxX - minX < 11 * 16);
        // The midpoint of the ink must lie within eight dots of 192, the centre of the 384-dot
        // line.
        assertTrue(minX + ".." + maxX, Math.abs((minX + maxX) / 2 - 192) <= 8);
    }

    @Test
    public void printerOutOfPaperReportsItToTheListener() throws Exception {
        System.setProperty("pos.printer.paper", "false");
        PrinterBinderTest.Recorder recorder = print("TOTAL 25.00");
        // Running out of paper still reports start first, then an error with code -40002, and
        // never finish.
        assertEquals("[start, error]", recorder.events.toString());
        assertEquals(-40002, recorder.errorCode);
    }
}
