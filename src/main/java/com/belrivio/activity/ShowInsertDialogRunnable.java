/*
 * Runs on the UI thread after the card is gone: replaces any custom dialog still showing with a
 * fresh insert-or-swipe prompt, then restarts the transaction so that the reader waits for a new
 * card.
 */
package com.belrivio.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.zalnetor.CustomDialog;
import com.zalnetor.R;

class ShowInsertDialogRunnable implements Runnable {
    final CardPresenceMonitorThread monitor;

    ShowInsertDialogRunnable(CardPresenceMonitorThread monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        try {
            if (monitor.activity.mCustomDialog != null && ((Dialog) monitor.activity.mCustomDialog).isShowing()) {
                ((Dialog) monitor.activity.mCustomDialog).dismiss();
                // The field is cleared so that later checks do not see the dismissed dialog; if
                // dismissing throws, the method returns without prompting or restarting.
                monitor.activity.mCustomDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // The new dialog is stored on the activity so that later steps, such as
            // CardRemovalFinishRunnable, can dismiss it.
            monitor.activity.mCustomDialog = new CustomDialog(monitor.activity, R.layout.layout_custom_insertswipe_dialog);
            ((Dialog) monitor.activity.mCustomDialog).show();
            monitor.activity.mCustomDialog.startAnimation();
            monitor.activity.mCustomDialog.isCanclable(true, monitor.activity.mCustomDialog);

            // When strCheckNFC is "NO", in any letter case, the prompt asks only to insert or
            // swipe; any other value adds the tap option.
            if (monitor.activity.strCheckNFC.equalsIgnoreCase("NO")) {
                ((TextView) ((Dialog) monitor.activity.mCustomDialog).findViewById(R.id.Tvdialogmesssage))
                        .setText(monitor.activity.getResources().getString(R.string.insert_and_swipe_str));
            } else {
                ((TextView) ((Dialog) monitor.activity.mCustomDialog).findViewById(R.id.Tvdialogmesssage))
                        .setText(monitor.activity.getResources().getString(R.string.insert_and_swipe_Tap_str));
            }
        } catch (Exception ignored) {}

        // restartTransaction still runs if building the dialog failed, because those errors are
        // swallowed.
        try {
            monitor.activity.restartTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
