/*
 * Beeps up to five times with no pause, stopping early if a beep throws, then posts
 * ChipResultRunnable so that the chip result is returned on the UI thread.
 */
package com.belrivio.activity;

import com.belrivio.utils.DeviceTools;

class ChipBeepThread extends Thread {
    final CardRemovalChipTask task;

    ChipBeepThread(CardRemovalChipTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        int i = 0;
        while (i < 5) {
            try {
                DeviceTools.beepError();
                i++;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        task.activity.runOnUiThread(new ChipResultRunnable(this));
    }
}
