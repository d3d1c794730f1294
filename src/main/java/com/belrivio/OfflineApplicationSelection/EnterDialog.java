/*
 * Shows a list dialog of the given names and passes the tapped index, or -1 from the cancel
 * button, to the listener.
 */
package com.belrivio.OfflineApplicationSelection;

import android.app.AlertDialog;
import android.content.Context;

import com.belrivio.OfflineTransaction.interfaces.OnChoseListener;
import com.zalnetor.R;

/**
 * Lets the cardholder choose one of the card's EMV applications.
 */
public class EnterDialog {

    private final Context context;

    public EnterDialog(Context context) {
        this.context = context;
    }

    /** Reports the chosen index, or -1 when the choice is cancelled. */
    public void showListChoseDialog(String title, String[] items, final OnChoseListener listener) {
        // With setCancelable(false), back and outside taps do nothing, so the ways out are a list
        // tap or the cancel button, and each calls the listener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(false)
                .setItems(items, (dialog, which) -> listener.Chose(which))
                .setNegativeButton(R.string.payment_cancel, (dialog, which) -> listener.Chose(-1))
                .show();
    }
}
