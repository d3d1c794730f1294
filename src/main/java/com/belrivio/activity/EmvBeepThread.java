/*
 * Beeps up to three times, half a second apart, stopping early on any exception, then posts
 * EmvBeepResultRunnable so that the cancelled result is returned on the UI thread.
 */
package com.belrivio.activity;

import com.belrivio.utils.DeviceTools;

class EmvBeepThread extends Thread {
    final EmvRemoveCardTask task;

    EmvBeepThread(EmvRemoveCardTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        int i = 0;
        while (i < 3) {
            try {
                DeviceTools.beepError();
                i++;
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        task.activity.runOnUiThread(new EmvBeepResultRunnable(this));
    }
}
