/*
 * Beeps up to three times 500 ms apart, quitting early if a beep or sleep throws, then posts
 * ErrorReturnRunnable to report the stored error message on the UI thread.
 */
package com.belrivio.activity;

import com.belrivio.utils.DeviceTools;

class ErrorBeepThread extends Thread {
    final CardRemovalErrorTask task;

    ErrorBeepThread(CardRemovalErrorTask task) {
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
        task.activity.runOnUiThread(new ErrorReturnRunnable(this));
    }
}
