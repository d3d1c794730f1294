/*
 * Beeps once more on the UI thread, then returns a failed result carrying the error message held
 * by the originating CardRemovalErrorTask.
 */
package com.belrivio.activity;

import com.belrivio.utils.DeviceTools;

class ErrorReturnRunnable implements Runnable {
    final ErrorBeepThread beepThread;

    ErrorReturnRunnable(ErrorBeepThread beepThread) {
        this.beepThread = beepThread;
    }

    @Override
    public void run() {
        DeviceTools.beepError();
        beepThread.task.activity.returnFailedResultWithMsg(beepThread.task.errorMessage);
    }
}
