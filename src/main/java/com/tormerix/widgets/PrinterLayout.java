/*
 * Builds a receipt as a vertical stack of text and image views, then measures, lays out and draws
 * that stack into one white bitmap at paper width. Settings are read at different times: the font
 * and the line space when a line is added, the bottom space only when the bitmap is made. The
 * listener form always delivers on the main thread.
 */
package com.tormerix.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerix.log.LogUtil;
import com.tormerix.models.BitmapPrintLine;
import com.tormerix.models.TextPrintLine;

import java.io.File;

/**
 * Typesetting mode 2: the receipt lines are laid out as Android views on a strip as wide as the
 * paper (384 dots), one line under the other, and drawn into one bitmap that goes to the printer.
 */
public class PrinterLayout extends LinearLayout {

    /** Paper width in dots. */
    private static final int PAPER_WIDTH = 384;

    private Typeface typeface = Typeface.DEFAULT;
    /**
     * Copied into a line's top margin when the line is added, so a later change leaves lines
     * already added as they were.
     */
    private int lineSpace = 0;
    /**
     * Applied as bottom padding in viewToBitmap, so it only has to be set before the bitmap is
     * made.
     */
    private int bottomSpace = 0;

    public interface ViewToBitmapListener {
        void success(Bitmap bitmap);

        void failure();
    }

    public PrinterLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    /** Font file for the lines added after this call; a missing file keeps the default font. */
    public void setFontPath(String fontPath) {
        if (fontPath != null && new File(fontPath).isFile()) {
            try {
                typeface = Typeface.createFromFile(fontPath);
                return;
            } catch (RuntimeException e) {
                LogUtil.se(PrinterLayout.class, "font " + fontPath + " unreadable: " + e.getMessage());
            }
        } else {
            LogUtil.si(PrinterLayout.class, "font " + fontPath + " not found, default font used");
        }
        // Reached on a missing or unreadable file, so a failed call also drops a font that an
        // earlier call had set.
        typeface = Typeface.DEFAULT;
    }

    /** Space in dots between two lines. */
    public void setLineSpace(int lineSpace) {
        this.lineSpace = Math.max(0, lineSpace);
    }

    /** Blank paper in dots after the last line. */
    public void setBottomSpace(int bottomSpace) {
        this.bottomSpace = Math.max(0, bottomSpace);
    }

    public void addText(TextPrintLine line) {
        TextView text = new TextView(getContext());
        text.setText(line.getContent() == null ? "" : line.getContent());
        text.setTextColor(Color.BLACK);
        // The size is in pixels, which on the bitmap are printer dots; zero or a negative size
        // falls back to 24.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, line.getSize() > 0 ? line.getSize() : 24);
        int style = (line.isBold() ? Typeface.BOLD : 0) | (line.isItalic() ? Typeface.ITALIC : 0);
        text.setTypeface(Typeface.create(typeface, style));
        // With no font padding and no view padding a line is only as tall as its text, so the gap
        // between lines comes from lineSpace alone.
        text.setIncludeFontPadding(false);
        text.setPadding(0, 0, 0, 0);
        text.setGravity(gravity(line.getPosition()));
        // Full width lets the text's own gravity place it left, center or right within the paper
        // width.
        addView(text, params(LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
    }

    public void addBitmap(BitmapPrintLine line) {
        // A line without a bitmap adds no view, and so also no line space.
        if (line.getBitmap() == null) {
            return;
        }
        addView(new BitmapView(getContext(), line.getBitmap()),
                params(LayoutParams.WRAP_CONTENT, gravity(line.getPosition())));
    }

    private LayoutParams params(int width, int gravity) {
        LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        lp.gravity = gravity;
        // Counted before addView, so the first line gets no top margin and each later line gets
        // lineSpace: three lines get two gaps.
        if (getChildCount() > 0) {
            lp.topMargin = lineSpace;
        }
        return lp;
    }

    private static int gravity(int position) {
        switch (position) {
            case 1:
                return Gravity.CENTER_HORIZONTAL;
            case 2:
                return Gravity.RIGHT;
            default:
                // Any position other than 1 or 2, such as 0 or a negative value, aligns left.
                return Gravity.LEFT;
        }
    }

    /** Lays the lines out at paper width and draws them; null when there is nothing to print. */
    public Bitmap viewToBitmap() {
        // Set on every call, so the current bottomSpace is used even if it changed after the lines
        // were added.
        setPadding(0, 0, 0, bottomSpace);
        measure(MeasureSpec.makeMeasureSpec(PAPER_WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = getMeasuredHeight();
        // With no lines and no bottom space the height is 0, and no bitmap is made.
        if (height <= 0) {
            return null;
        }
        // measure() alone leaves the children unplaced; layout() gives them the positions that
        // draw() then uses.
        layout(0, 0, PAPER_WIDTH, height);
        Bitmap bitmap = Bitmap.createBitmap(PAPER_WIDTH, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The same on the main thread; the listener gets the bitmap, or failure when none came out.
     * Called on the main thread, the lines are drawn at once, so a following job's cleanCache
     * can't take them away first.
     */
    public void viewToBitmap(final ViewToBitmapListener listener) {
        Runnable draw = new Runnable() {
            @Override
            public void run() {
                // Exceptions from layout or drawing are logged and reported as failure, so the
                // listener is called exactly once either way.
                Bitmap bitmap = null;
                try {
                    bitmap = viewToBitmap();
                } catch (RuntimeException e) {
                    LogUtil.se(PrinterLayout.class, "layout to bitmap failed: " + e.getMessage());
                }
                if (bitmap != null) {
                    listener.success(bitmap);
                } else {
                    listener.failure();
                }
            }
        };
        // On the main thread the listener runs before this method returns; from another thread it
        // runs later, after the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            draw.run();
        } else {
            new Handler(Looper.getMainLooper()).post(draw);
        }
    }

    /** A bitmap at its own pixel size, scaled down when wider than the paper. */
    private static class BitmapView extends View {
        private final Bitmap bitmap;

        BitmapView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's measure specs: a 768x200 bitmap measures 384x100, and a 200x50
            // one stays 200x50.
            int w = Math.min(bitmap.getWidth(), PAPER_WIDTH);
            int h = bitmap.getHeight() * w / bitmap.getWidth();
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A null source rectangle takes the whole bitmap and scales it into the measured
            // bounds.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
