/*
 * Runs when the user confirms a void. It closes the confirmation dialog, builds the void request
 * string from the screen's current selection, and passes it to the screen's requestDoVoid. Errors
 * are swallowed, so a failure leaves the user on the screen with no message.
 */
package com.zalnetor;

import android.app.Dialog;
import android.view.View;

import com.selneno.utils.ConstantDeclaration;

class DialogYesListener implements View.OnClickListener {
    final Dialog dialog;
    final ConfirmClickListener outer;

    DialogYesListener(ConfirmClickListener o, Dialog d) {
        this.outer = o;
        this.dialog = d;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        String tempUrl;
        try {
            // The getDoVoid prefix is followed by comma-separated values: terminal, merchant,
            // selected invoice, app version, an empty field (the ",,"), integration and country
            // code.
            tempUrl = ConstantDeclaration.getDoVoid + this.outer.voidScreen.terminal_id + "," + this.outer.voidScreen.merchant_id + "," + this.outer.voidScreen.selectedInvoice + "," + HttpClient1.strAppVer + ",," + HttpClient1.strIntegration + "," + ConstantDeclaration.countryCode;
        } catch (Exception e) {
            e.toString();
            // If building the string fails, no request is sent.
            return;
        }
        try {
            this.outer.voidScreen.requestDoVoid(tempUrl);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.toString();
            }
        }
    }
}
