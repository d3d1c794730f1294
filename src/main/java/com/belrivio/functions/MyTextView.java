/*
 * Text view that sets its font from the asset fonts/Hero.otf in every constructor, keeping any
 * bold or italic style the attributes already applied.
 */
package com.belrivio.functions;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the app's receipt font (assets/fonts/Hero.otf); falls back to the system font when
 * the asset can't be read.
 */
public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        try {
            // The current style is passed along because a new typeface on its own would drop it.
            // An asset that can't be loaded raises a RuntimeException, which is caught below.
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf"), getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        } catch (RuntimeException e) {
            // keep the default font
        }
    }
}
