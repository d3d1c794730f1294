/*
 * ShowSaleDialogRunnable posts this with a five-second delay; it restarts the transaction on the
 * activity that owns that dialog.
 */
package com.belrivio.activity;

import android.annotation.SuppressLint;

class RestartTradeRunnable implements Runnable {
    final ShowSaleDialogRunnable showDialogRunnable;

    RestartTradeRunnable(ShowSaleDialogRunnable showDialogRunnable) {
        this.showDialogRunnable = showDialogRunnable;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void run() {
        showDialogRunnable.activity.restartTransaction();
    }
}
