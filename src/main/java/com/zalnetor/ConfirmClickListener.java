/*
 * Guards the void action on the Void screen. When rrn, date, time and amount are all set and a
 * transaction is selected, it shows a yes/no confirmation dialog. Otherwise it shows a toast
 * asking the user to pick a transaction. No simply closes the dialog, and yes hands the screen and
 * dialog to DialogYesListener.
 */
package com.zalnetor;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class ConfirmClickListener implements View.OnClickListener {
    final Void voidScreen;

    ConfirmClickListener(Void v) {
        this.voidScreen = v;
    }

    public void onClick(View v) {
        // Any one missing field, or no selection, blocks the dialog.
        if (this.voidScreen.rrn == null || this.voidScreen.date == null || this.voidScreen.time == null || this.voidScreen.amount == null || !this.voidScreen.selected) {
            Toast.makeText(this.voidScreen.getApplicationContext(), "Please Select Transaction", 1).show();
            return;
        }
        final Dialog dialogHolder = new Dialog(this.voidScreen);
        Dialog dialog = dialogHolder;
        // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, or the
        // window throws.
        dialog.requestWindowFeature(1);
        dialogHolder.setContentView(R.layout.customdialogvoid);
        TextView tvNo = dialogHolder.findViewById(R.id.btnNo);
        TextView tvYes = dialogHolder.findViewById(R.id.btnYes);
        tvNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogHolder.dismiss();
            }
        });
        tvYes.setOnClickListener(new DialogYesListener(this, dialogHolder));
        dialogHolder.show();
    }
}
