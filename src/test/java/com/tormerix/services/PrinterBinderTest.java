/*
 * Drives PrinterBinder under Robolectric with native graphics and checks the PNG it writes into
 * the folder named by the pos.printer.out property. Each test builds a job in one of two ways: it
 * adds print lines and calls beginPrint, or it passes a JSON document to print. It then waits for
 * the listener's callbacks and reads the single image from the folder. Recorder keeps the callback
 * names in order, so one string comparison checks both their order and their count. Image height
 * and inked-row counts act as lower bounds on the layout rather than exact pixels, and the error
 * tests require that no file was written.
 */
package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.models.BitmapPrintLine;
import com.tormerix.models.TextPrintLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Receipt printing through PrinterBinder: mode 2 layout, the JSON print, and the error paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterBinderTest {

    /**
     * A fresh folder for each test, so printed() can require exactly one PNG without files left
     * over from earlier tests.
     */
    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    /**
     * Robolectric's application, passed to every PrinterBinder the tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the callbacks of one job. */
    static class Recorder implements OnPrinterListener {
        /**
         * Callback names in arrival order; its toString gives forms such as [start, finish], which
         * the tests compare whole.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds the code from the last onError and stays 0 when no error arrived.
         */
        int errorCode;

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }

        @Override
        public void onError(int errorCode, String detail) {
            this.errorCode = errorCode;
            events.add("error");
        }
    }

    @Before
    public void setUp() {
        // Sends printed images to this test's temporary folder; every test builds its printer
        // after this runs.
        System.setProperty("pos.printer.out", out.getRoot().getPath());
    }

    @After
    public void tearDown() {
        // Both properties are cleared so that a test setting pos.printer.paper to false cannot
        // make later tests see no paper.
        System.clearProperty("pos.printer.out");
        System.clearProperty("pos.printer.paper");
    }

    /** The one PNG the printer stand-in wrote. */
    static BufferedImage printed(File dir) throws Exception {
        // Only names ending in .png count, and the next line fails unless exactly one matched.
        File[] files = dir.listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, files.length);
        return ImageIO.read(files[0]);
    }

    /** Rows holding at least one black dot. */
    static int inkedRows(BufferedImage b) {
        int rows = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // The low byte of getRGB is the blue channel, and a value below 128 counts as ink:
                // a black dot has 0 there and a white one 255.
                if ((b.getRGB(x, y) & 0xFF) < 128) {
                    // One dark pixel is enough to count the row, so the inner loop stops there;
                    // the result counts rows, not pixels.
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    /**
     * Builds a type 0 text line; receipt passes i % 3 as the position, so positions cycle 0, 1, 2.
     */
    private static TextPrintLine text(String content, int size, int position) {
        TextPrintLine line = new TextPrintLine();
        line.setType(0);
        line.setPosition(position);
        line.setSize(size);
        line.setContent(content);
        return line;
    }

    /**
     * Prints a solid black 120x40 logo followed by the given number of size-24 text lines in
     * typesetting mode 2. It checks that the job reported start and then finish, and that the
     * image height equals getPrintPixelHeight, before returning the image.
     */
    private BufferedImage receipt(int lines) throws Exception {
        PrinterBinder printer = new PrinterBinder(context);
        printer.setPrintTypesettingType(2);
        printer.setPrintGray(2000);
        printer.setPrintFont("Roboto-Regular.ttf");
        // Drops any queued lines so that only the lines added below are printed.
        printer.cleanCache();
        Bitmap logo = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        printer.addPrintLine(new BitmapPrintLine(logo, 1));
        for (int i = 0; i < lines; i++) {
            printer.addPrintLine(text("LINE " + i + " AMOUNT INR 10.00", 24, i % 3));
        }
        Recorder recorder = new Recorder();
        printer.beginPrint(recorder);
        // The checks expect the callbacks to have arrived once the main looper has run its queued
        // work, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, finish]", recorder.events.toString());
        assertEquals(printer.getPrintPixelHeight(), printed(out.getRoot()).getHeight());
        return printed(out.getRoot());
    }

    @Test
    public void modeTwoReceiptIsPrintedAsAnImageOfItsLines() throws Exception {
        BufferedImage three = receipt(3);
        // In mode 2 the written image is expected to be 384 dots wide.
        assertEquals(384, three.getWidth());
        // logo 40 rows + three lines of 24-dot text
        assertTrue(three.getHeight() >= 40 + 3 * 24);
        // Requires at least 40 + 3 * 12 = 76 inked rows: every logo row, plus only 12 of each
        // 24-dot text line, since glyphs do not fill their whole line height.
        assertTrue(inkedRows(three) >= 40 + 3 * 12);

        // Empties the folder so that the second receipt's call to printed() again finds exactly
        // one PNG.
        for (File f : out.getRoot().listFiles()) {
            assertTrue(f.delete());
        }
        BufferedImage six = receipt(6);
        // Three more lines must add at least 3 * 24 = 72 rows of height and 36 inked rows, so the
        // image grows with each line.
        assertTrue(six.getHeight() >= three.getHeight() + 3 * 24);
        assertTrue(inkedRows(six) >= inkedRows(three) + 3 * 12);
    }

    @Test
    public void jsonPrintLaysOutTextAndImages() throws Exception {
        PrinterBinder printer = new PrinterBinder(context);
        printer.setPrintTypesettingType(0);
        Bitmap stamp = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        stamp.eraseColor(Color.BLACK);
        // Four entries: bold centred text at size 24; an image entry with empty content, which is
        // expected to take the stamp from the bitmap array; a two-dimension code of size 2; and
        // right-aligned text at size 16.
        String json = "{\"spos\":["
                + "{\"content-type\":\"txt\",\"size\":\"24\",\"content\":\"JSON RECEIPT\",\"position\":\"center\",\"bold\":\"1\",\"italic\":\"0\",\"height\":\"-1\",\"offset\":\"0\"},"
                + "{\"content-type\":\"jpg\",\"size\":\"0\",\"content\":\"\",\"position\":\"left\",\"bold\":\"0\",\"italic\":\"0\",\"height\":\"-1\",\"offset\":\"0\"},"
                + "{\"content-type\":\"two-dimension\",\"size\":\"2\",\"content\":\"RRN 000123\",\"position\":\"center\",\"bold\":\"0\",\"italic\":\"0\",\"height\":\"-1\",\"offset\":\"0\"},"
                + "{\"content-type\":\"txt\",\"size\":\"16\",\"content\":\"THANK YOU\",\"position\":\"right\",\"bold\":\"0\",\"italic\":\"0\",\"height\":\"-1\",\"offset\":\"0\"}]}";
        Recorder recorder = new Recorder();
        printer.print(json, new Bitmap[]{stamp}, recorder);
        // print completes off the test thread here, so the test polls up to 100 times at 50 ms
        // (about five seconds) and idles the main looper each time so that queued callbacks run.
        for (int i = 0; i < 100 && !recorder.events.contains("finish"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[start, finish]", recorder.events.toString());
        BufferedImage paper = printed(out.getRoot());
        assertEquals(384, paper.getWidth());
        // the 32-row stamp, the QR code (at most 160 dots), two text lines and the three feed lines
        assertTrue(paper.getHeight() >= 32 + 120 + 24 + 16);
        // At least 32 + 120 + 20 = 172 rows must carry ink, while the image must be at least 32 +
        // 120 + 24 + 16 = 192 rows tall.
        assertTrue(inkedRows(paper) >= 32 + 120 + 20);
    }

    @Test
    public void modeOneJsonTextWithoutASizePrintsAtTheDefaultSize() throws Exception {
        // ServiceManager is initialised before a mode 1 printer is used, as the malformed-JSON
        // test also does.
        ServiceManager.getInstence().init(context);
        PrinterBinder printer = new PrinterBinder(context);
        printer.setPrintTypesettingType(1);
        Recorder recorder = new Recorder();
        // The only entry has no size field, yet it must still print and leave ink.
        printer.print("{\"spos\":[{\"content-type\":\"txt\",\"content\":\"NO SIZE\",\"position\":\"left\"}]}", null, recorder);
        for (int i = 0; i < 100 && !recorder.events.contains("finish"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[start, finish]", recorder.events.toString());
        assertTrue(inkedRows(printed(out.getRoot())) > 0);
    }

    @Test
    public void malformedJsonPrintReportsAnError() throws Exception {
        ServiceManager.getInstence().init(context);
        // Sends the same truncated JSON through typesetting types 0 and 1, each time with a new
        // printer and a new recorder.
        for (int type = 0; type <= 1; type++) {
            PrinterBinder printer = new PrinterBinder(context);
            printer.setPrintTypesettingType(type);
            Recorder recorder = new Recorder();
            printer.print("{\"spos\":[", null, recorder);
            // Waits up to about five seconds for any callback without idling the main looper, so
            // the error callback must arrive without it.
            for (int i = 0; i < 100 && recorder.events.isEmpty(); i++) {
                Thread.sleep(50);
            }
            // The list must hold error alone, with no start before it.
            assertEquals("type " + type, "[error]", recorder.events.toString());
            assertEquals(PrinterBinder.PRINTER_ERROR_OTHER, recorder.errorCode);
        }
    }

    @Test
    public void lowBatteryStopsThePrint() {
        // The device model and a sticky battery broadcast at level 10 of scale 100 are in place
        // before init, which this test expects to pick up the low level.
        ShadowBuild.setModel("P8000");
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra("level", 10);
        battery.putExtra("scale", 100);
        context.sendStickyBroadcast(battery);
        ServiceManager.getInstence().init(context);
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the printer held by ServiceManager, which is the instance that init set up after
        // the battery broadcast.
        PrinterBinder printer = ServiceManager.getInstence().getPrinter();
        printer.setPrintTypesettingType(2);
        printer.cleanCache();
        printer.addPrintLine(text("NOT PRINTED", 24, 0));
        Recorder recorder = new Recorder();
        printer.beginPrint(recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // Low battery fails before start is reported, and no image is written.
        assertEquals("[error]", recorder.events.toString());
        assertEquals(PrinterBinder.PRINTER_ERROR_LOW_BATTERY, recorder.errorCode);
        assertEquals(0, out.getRoot().listFiles().length);
    }

    @Test
    public void printerWithoutPaperReportsNoPaper() {
        // Cleared in tearDown so that later tests see paper again.
        System.setProperty("pos.printer.paper", "false");
        PrinterBinder printer = new PrinterBinder(context);
        printer.setPrintTypesettingType(2);
        printer.cleanCache();
        printer.addPrintLine(text("NO PAPER", 24, 0));
        Recorder recorder = new Recorder();
        printer.beginPrint(recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike low battery, start comes first here and the no-paper error follows it.
        assertEquals("[start, error]", recorder.events.toString());
        assertEquals(PrinterBinder.PRINTER_ERROR_NO_PAPER, recorder.errorCode);
        assertEquals(0, out.getRoot().listFiles().length);
    }
}
