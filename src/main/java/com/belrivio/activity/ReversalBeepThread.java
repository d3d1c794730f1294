/*
 * Beeps once in the background, logging any failure, then posts ReversalResultRunnable so that the
 * reversal decision runs on the UI thread.
 */
package com.belrivio.activity;

import com.belrivio.utils.DeviceTools;

class ReversalBeepThread extends Thread {
    final CardRemovalReversalTask task;

    ReversalBeepThread(CardRemovalReversalTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            DeviceTools.beepError();
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.activity.runOnUiThread(new ReversalResultRunnable(this));
    }
}
