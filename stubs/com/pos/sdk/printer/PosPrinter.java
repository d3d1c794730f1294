package com.pos.sdk.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the terminal's thermal printer (the device SDK's com.pos.sdk.printer.PosPrinter).
 * It keeps what it was sent: each print() lays the cached text, bitmap files, raw dot rows and batch
 * data out on a 384-dot wide strip, as the paper would show them, and writes that strip as a PNG into
 * the folder named by the system property {@code pos.printer.out} (default
 * {@code <java.io.tmpdir>/pos-printer}), so a run can look at the printed receipt. The end of the job is
 * reported through the EventListener on the main looper, as the device does.
 * Settings: {@code pos.printer.type} (type of printer 0, default 1 = thermal; 5 is a dock printer),
 * {@code pos.printer.paper} ("false": no paper, print() reports error 2).
 */
public class PosPrinter {
    private static final int DOTS = 384;
    private static final AtomicInteger jobNo = new AtomicInteger();

    private final int id;
    private Parameters parameters = new Parameters();
    private final List<Bitmap> cache = new ArrayList<>();
    private EventListener listener;
    private int state = 0;

    private PosPrinter(int id) {
        this.id = id;
    }

    public static int getNumberOfPrinters() {
        return 1;
    }

    public static void getPrinterInfo(int id, PosPrinterInfo info) {
        if (id < 0 || id >= getNumberOfPrinters() || info == null) {
            return;
        }
        info.mPixelX = DOTS;
        info.mType = Integer.getInteger("pos.printer.type", 1);
        info.mName = "PosPrinter" + id;
        info.mAddress = "";
        info.mHavePaper = hasPaper() ? 1 : 0;
    }

    public static PosPrinter open(int id) {
        if (id < 0 || id >= getNumberOfPrinters()) {
            return null;
        }
        return new PosPrinter(id);
    }

    private static boolean hasPaper() {
        return !"false".equalsIgnoreCase(System.getProperty("pos.printer.paper", "true"));
    }

    /** The folder the printed strips are written to. */
    private static File getOutputDir() {
        return new File(System.getProperty("pos.printer.out",
                new File(System.getProperty("java.io.tmpdir"), "pos-printer").getPath()));
    }

    public void release() {
        listener = null;
        cache.clear();
    }

    public Parameters getParameters() {
        return parameters.copy();
    }

    public void setParameters(Parameters param) {
        if (param != null) {
            parameters = param.copy();
        }
    }

    public void setOnEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void addTextToCurCache(String text) {
        if (text != null) {
            cache.add(renderText(text, parameters));
        }
    }

    /** Adds a bitmap file, given by its device path (/sdcard is the external storage). */
    public void addBmpToCurCache(String path) {
        if (path == null) {
            return;
        }
        try (InputStream in = new FileInputStream(devicePath(path))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                cache.add(placeBitmap(bitmap, parameters.printAlign));
            }
        } catch (IOException e) {
            // no such file: nothing is printed for it
        }
    }

    /** Adds rows of printer dots: 48 bytes a row, most significant bit leftmost, 1 = black. */
    public void addRawDataToCache(byte[] data) {
        if (data == null || data.length < DOTS / 8) {
            return;
        }
        int rows = data.length / (DOTS / 8);
        int[] pixels = new int[DOTS * rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < DOTS; x++) {
                boolean dot = (data[y * (DOTS / 8) + x / 8] & (0x80 >> (x % 8))) != 0;
                pixels[y * DOTS + x] = dot ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap strip = Bitmap.createBitmap(DOTS, rows, Bitmap.Config.ARGB_8888);
        strip.setPixels(pixels, 0, DOTS, 0, 0, DOTS, rows);
        cache.add(strip);
    }

    public void addBatchDataToCache(List<PrintData> list) {
        if (list == null) {
            return;
        }
        for (PrintData data : list) {
            if (data.bitmap != null) {
                cache.add(placeBitmap(data.bitmap, data.params.printAlign));
            } else if (data.text != null) {
                cache.add(renderText(data.text, data.params));
            }
        }
    }

    public void cleanCache() {
        cache.clear();
        state = 0;
    }

    /** Feeds blank paper of the given height in dots; the other forms feed the offset too. */
    public int setPrintCtrlFeed(int height) {
        if (height > 0) {
            Bitmap blank = Bitmap.createBitmap(DOTS, height, Bitmap.Config.ARGB_8888);
            blank.eraseColor(Color.WHITE);
            cache.add(blank);
        }
        return 0;
    }

    public int setPrintCtrlFeed(int offset, int bufLen) {
        return setPrintCtrlFeed(offset);
    }

    public int setPrintCtrlFeed(int offset, int bufLen, int heightMax) {
        return setPrintCtrlFeed(offset);
    }

    public void printText(String text) {
        List<Bitmap> saved = new ArrayList<>(cache);
        cache.clear();
        addTextToCurCache(text);
        print();
        cache.clear();
        cache.addAll(saved);
    }

    public void getPrintStateInfo(PosPrintStateInfo info) {
        if (info != null) {
            info.mState = state;
        }
    }

    /** Prints the cache: writes the strip as a PNG and reports the end (or no paper) to the listener. */
    public void print() {
        state = 0;
        if (!hasPaper()) {
            post(false, 2, 0);
            return;
        }
        int height = 0;
        for (Bitmap b : cache) {
            height += b.getHeight();
        }
        if (height > 0) {
            Bitmap paper = Bitmap.createBitmap(DOTS, height, Bitmap.Config.ARGB_8888);
            int[] row = new int[DOTS];
            int y = 0;
            for (Bitmap b : cache) {
                for (int i = 0; i < b.getHeight(); i++, y++) {
                    b.getPixels(row, 0, DOTS, 0, i, DOTS, 1);
                    paper.setPixels(row, 0, DOTS, 0, y, DOTS, 1);
                }
            }
            File dir = getOutputDir();
            dir.mkdirs();
            String name = "print-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date())
                    + "-" + jobNo.incrementAndGet() + ".png";
            try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                paper.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                post(false, 3, 0);
                return;
            }
        }
        state = 1;
        post(true, 1, 0);
    }

    private void post(final boolean info, final int what, final int extra) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventListener l = listener;
                if (l == null) {
                    return;
                }
                if (info) {
                    l.onInfo(PosPrinter.this, what, extra);
                } else {
                    l.onError(PosPrinter.this, what, extra);
                }
            }
        });
    }

    private static File devicePath(String path) {
        if (path.startsWith("/sdcard/")) {
            return new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard/".length()));
        }
        return new File(path);
    }

    /** A full-width strip of white paper holding the bitmap (clipped to 384 dots) at the alignment. */
    private static Bitmap placeBitmap(Bitmap bitmap, int align) {
        int w = Math.min(bitmap.getWidth(), DOTS);
        int x = align == 1 ? (DOTS - w) / 2 : align == 2 ? DOTS - w : 0;
        int[] pixels = new int[DOTS * bitmap.getHeight()];
        java.util.Arrays.fill(pixels, Color.WHITE);
        int[] row = new int[w];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int i = 0; i < w; i++) {
                // transparent parts of the image leave the paper white
                pixels[y * DOTS + x + i] = Color.alpha(row[i]) < 128 ? Color.WHITE : row[i];
            }
        }
        Bitmap strip = Bitmap.createBitmap(DOTS, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        strip.setPixels(pixels, 0, DOTS, 0, 0, DOTS, bitmap.getHeight());
        return strip;
    }

    /** Lays text out as the printer's font engine does: the size in dots, wrapped at 384 dots. */
    private static Bitmap renderText(String text, Parameters p) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(p.fontSize > 0 ? p.fontSize : 24);
        Typeface face = Typeface.DEFAULT;
        if (p.fontName != null && new File(p.fontName).isFile()) {
            face = Typeface.createFromFile(p.fontName);
        }
        int style = (p.fontEffet & 1) != 0 ? Typeface.BOLD : Typeface.NORMAL;
        if ((p.fontEffet & 2) != 0) {
            style |= Typeface.ITALIC;
        }
        paint.setTypeface(Typeface.create(face, style));
        List<String> lines = new ArrayList<>();
        for (String part : text.split("\n", -1)) {
            if (part.length() == 0) {
                lines.add("");
            }
            while (part.length() > 0) {
                int n = Math.max(1, paint.breakText(part, true, DOTS, null));
                lines.add(part.substring(0, n));
                part = part.substring(n);
            }
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = Math.max(1, fm.bottom - fm.top) + Math.max(0, p.lineSpace);
        Bitmap strip = Bitmap.createBitmap(DOTS, lineHeight * lines.size(), Bitmap.Config.ARGB_8888);
        strip.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(strip);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            float w = paint.measureText(line);
            float x = p.printAlign == 1 ? (DOTS - w) / 2 : p.printAlign == 2 ? DOTS - w : 0;
            canvas.drawText(line, x, i * lineHeight - fm.top, paint);
        }
        return strip;
    }

    public interface EventListener {
        void onInfo(PosPrinter printer, int what, int extra);

        void onError(PosPrinter printer, int what, int extra);

        void onCursorChanged(PosPrinter printer, int x, int y, int width, int height);
    }

    /** One entry of a batch: text with its parameters, or a bitmap. */
    public class PrintData {
        final Parameters params;
        final boolean newLine;
        final String text;
        final Bitmap bitmap;

        public PrintData(Parameters params, boolean newLine, String text) {
            this.params = params;
            this.newLine = newLine;
            this.text = text;
            this.bitmap = null;
        }

        public PrintData(Parameters params, Bitmap bitmap) {
            this.params = params;
            this.newLine = true;
            this.text = null;
            this.bitmap = bitmap;
        }
    }

    /** Print settings: font size in dots, effect (1 bold, 2 italic, 3 both), align (0 left, 1 centre, 2 right). */
    public static class Parameters {
        private int fontSize = 24;
        private int fontEffet = 0;
        private int printAlign = 0;
        private int lineSpace = 0;
        private String fontName;
        /**
         * The gray level is stored and copied but never read in this stub, so it does not change
         * the written strip, unlike the device, where it sets how dark the print is.
         */
        private int printGray = 1500;
        private int printStepByKeyStroke = 0;

        Parameters copy() {
            Parameters p = new Parameters();
            p.fontSize = fontSize;
            p.fontEffet = fontEffet;
            p.printAlign = printAlign;
            p.lineSpace = lineSpace;
            p.fontName = fontName;
            p.printGray = printGray;
            p.printStepByKeyStroke = printStepByKeyStroke;
            return p;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public int getFontEffet() {
            return fontEffet;
        }

        public void setFontEffet(int fontEffet) {
            this.fontEffet = fontEffet;
        }

        public int getPrintAlign() {
            return printAlign;
        }

        public void setPrintAlign(int printAlign) {
            this.printAlign = printAlign;
        }

        public int getLineSpace() {
            return lineSpace;
        }

        public void setLineSpace(int lineSpace) {
            this.lineSpace = lineSpace;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public void setPrintGray(int printGray) {
            this.printGray = printGray;
        }

        public void setPrintStepByKeyStroke(int step) {
            this.printStepByKeyStroke = step;
        }
    }
}
