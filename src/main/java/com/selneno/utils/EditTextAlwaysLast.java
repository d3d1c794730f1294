/*
 * Edit text that forces the caret to the end of the text wherever it is placed, so typing always
 * appends.
 */
package com.selneno.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextAlwaysLast extends AppCompatEditText {
    public EditTextAlwaysLast(Context context) {
        super(context);
    }

    public EditTextAlwaysLast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextAlwaysLast(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only a collapsed selection, start equal to end, is moved, so selecting a range for copying
     * still works.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
