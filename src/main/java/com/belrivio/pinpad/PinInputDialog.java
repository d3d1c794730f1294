/*
 * The constructor builds four rows of three blank buttons. setKeyShow then labels them with the
 * key values the PIN pad gives and, once the buttons are laid out, tells the listener, so
 * getKeyLayout can read their screen positions as bytes. The dialog never reads the digits;
 * setPins only shows how many were entered.
 */
package com.belrivio.pinpad;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetor.R;

/**
 * PIN entry screen over the secure PIN pad: shows the keys in the order the PIN pad gives,
 * reports where each key sits (getKeyLayout) and shows one '*' per digit entered.
 */
public class PinInputDialog extends BaseDialog {

    /**
     * Twelve keys fill four rows of three; the row loop, the label loop and the layout byte count
     * all depend on this number.
     */
    private static final int KEYS = 12;
    private final Button[] keyButtons = new Button[KEYS];
    private final TextView pinsView;

    public PinInputDialog(Context context, String title, String hint, String amount, OnPinDialogListener listener) {
        super(context, R.layout.dialog_pin_input, Gravity.BOTTOM);
        ((TextView) findViewById(R.id.pinTitle)).setText(title);
        ((TextView) findViewById(R.id.pinHint)).setText(hint);
        pinsView = findViewById(R.id.pinStars);
        LinearLayout keys = findViewById(R.id.pinKeys);
        LinearLayout row = null;
        for (int i = 0; i < KEYS; i++) {
            // A new row starts at indices 0, 3, 6 and 9, so row is never null when a button is
            // added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                keys.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            keyButtons[i] = new Button(context);
            // Width 0 with weight 1 splits each row into three equal keys.
            row.addView(keyButtons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // The listener runs once the views exist but before they are measured, so positions read
        // at this point would still be zero.
        listener.OnCreateOver();
    }

    /**
     * Labels the keys from the PIN pad's key values (digits as ASCII; 0x1B cancel, 0x08 clear,
     * 0x0D confirm), then reports back once the keys are laid out.
     */
    public void setKeyShow(byte[] keyValues, final OnGetLayoutSucListener listener) {
        // Only as many keys are labelled as the array holds. A null or short array leaves the rest
        // blank, but the listener is still posted.
        for (int i = 0; i < KEYS && keyValues != null && i < keyValues.length; i++) {
            keyButtons[i].setText(keyLabel(keyValues[i]));
        }
        // Posting to a button's queue runs onSuc after the pending layout pass, when screen
        // locations and sizes are valid.
        keyButtons[KEYS - 1].post(listener::onSuc);
    }

    private static String keyLabel(byte key) {
        switch (key) {
            case 0x1B: return "Cancel";
            case 0x08: return "Clear";
            case 0x0D: return "OK";
            // Any other byte is shown as its ASCII character; for example, 0x35 shows "5".
            default: return String.valueOf((char) key);
        }
    }

    /** 96 bytes: for each of the 12 keys its left, top, right and bottom on screen, 2 bytes each. */
    public byte[] getKeyLayout() {
        // Eight bytes per key, high byte first. A key at left 100, top 1500, 240 wide and 120 high
        // gives 00 64, 05 DC, 01 54, 06 54.
        byte[] layout = new byte[KEYS * 8];
        int[] location = new int[2];
        for (int i = 0; i < KEYS; i++) {
            keyButtons[i].getLocationOnScreen(location);
            int[] box = {location[0], location[1], location[0] + keyButtons[i].getWidth(),
                    location[1] + keyButtons[i].getHeight()};
            for (int j = 0; j < 4; j++) {
                // Only the low 16 bits of each coordinate are kept.
                layout[i * 8 + j * 2] = (byte) (box[j] >> 8);
                layout[i * 8 + j * 2 + 1] = (byte) box[j];
            }
        }
        return layout;
    }

    /**
     * Only len is used; the key value does not change the display, and len 0 clears the field.
     */
    public void setPins(int len, int key) {
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < len; i++) {
            stars.append('*');
        }
        pinsView.setText(stars.toString());
    }
}
