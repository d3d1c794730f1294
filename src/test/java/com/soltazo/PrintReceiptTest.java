/*
 * Prints through com.soltazo with the output sent by the pos.printer.out system property into a
 * temporary folder, where each job appears as a PNG image 384 dots wide. Each test makes the print
 * call and idles the main looper so queued print work finishes. It then measures the image's size
 * and counts the rows or dots that carry ink. The property is set before ServiceManager is
 * initialised and cleared after every test.
 */
package com.soltazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.tormerix.services.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The slips printed by com.soltazo: the failed-transaction slip and PrintWrapper's one-line job. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintReceiptTest {

    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        // This is set before the service manager starts, so the printer output lands in this
        // test's own folder.
        System.setProperty("pos.printer.out", out.getRoot().getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceManager.getInstence().init(activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        System.clearProperty("pos.printer.out");
    }

    private BufferedImage printed() throws Exception {
        // Exactly one PNG is expected per single print job; a second file or no file fails here.
        File[] files = out.getRoot().listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, files.length);
        return ImageIO.read(files[0]);
    }

    /** Rows from..to-1 holding at least one black dot. */
    private static int inkedRows(BufferedImage b, int from, int to) {
        int rows = 0;
        for (int y = from; y < to; y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // A dot counts as black when the low byte of its RGB value, the blue channel, is
                // under 128; for a grey image any channel would give the same answer.
                if ((b.getRGB(x, y) & 0xFF) < 128) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    @Test
    public void failedTransactionSlipPrintsLogoAndDetails() throws Exception {
        new PrintReceipt().printFailedReceipt(activity, new String[]{"MID000123", "TID0042", "XXXXXXXXXXXX1234", "150000"});
        // Runs the print work posted to the main thread; without this the PNG may not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        // No toast means the print reported no error.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        BufferedImage slip = printed();
        assertEquals(384, slip.getWidth());
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inScaled = false;
        Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), com.zalnetor.R.drawable.ags_logo, op);
        // The logo is scaled down to fit 384 dots but never scaled up. A 768 by 200 logo prints
        // 100 rows high, and a 300-wide logo keeps its own height.
        int logoHeight = logo.getHeight() * Math.min(logo.getWidth(), 384) / logo.getWidth();
        // under the logo: 3 lines of 24 dots, 8 of 16 (the note wraps) and the feed
        assertTrue(slip.getHeight() >= logoHeight + 3 * 24 + 8 * 16);
        // The ink bound is lower than the height bound because each text line has white gaps; at
        // least 3 * 16 + 8 * 10 = 128 rows must be inked.
        assertTrue(inkedRows(slip, logoHeight, slip.getHeight()) >= 3 * 16 + 8 * 10);
    }

    @Test
    public void printWrapperPrintsOneLine() throws Exception {
        PrintWrapper wrapper = new PrintWrapper(activity);
        wrapper.setFontSize(PrintWrapper.FontSize.LARGE);
        wrapper.setFontAlignment(PrintWrapper.Alignment.CENTER);
        wrapper.printText(activity, "HELLO");
        shadowOf(Looper.getMainLooper()).idle();
        BufferedImage line = printed();
        assertEquals(384, line.getWidth());
        // The large-font line needs at least 36 rows, and at least 20 of them must be inked.
        assertTrue(line.getHeight() >= 36);
        assertTrue(inkedRows(line, 0, line.getHeight()) >= 20);
    }

    @Test
    public void twoPrintWrapperCallsInARowPrintTheirOwnTexts() throws Exception {
        PrintWrapper wrapper = new PrintWrapper(activity);
        wrapper.printText(activity, "I");
        wrapper.printText(activity, "WWWWWWWWWWWW");
        shadowOf(Looper.getMainLooper()).idle();
        File[] files = out.getRoot().listFiles((d, n) -> n.endsWith(".png"));
        // Sorting by name makes the first file the "I" job and the second the twelve W's.
        Arrays.sort(files);
        assertEquals(2, files.length);
        BufferedImage first = ImageIO.read(files[0]), second = ImageIO.read(files[1]);
        int firstInk = 0, secondInk = 0;
        // Only the rows both images share are compared, so a taller image does not add ink just by
        // its height.
        for (int y = 0; y < Math.min(first.getHeight(), second.getHeight()); y++) {
            for (int x = 0; x < 384; x++) {
                firstInk += (first.getRGB(x, y) & 0xFF) < 128 ? 1 : 0;
                secondInk += (second.getRGB(x, y) & 0xFF) < 128 ? 1 : 0;
            }
        }
        // one narrow letter, then twelve wide ones
        assertTrue(firstInk + " " + secondInk, firstInk > 0 && firstInk * 5 < secondInk);
    }
}
