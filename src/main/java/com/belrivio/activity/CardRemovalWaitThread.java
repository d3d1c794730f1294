/*
 * Blocks in the background while the reader still sees a card, beeping every 500 ms, then stops
 * the transfer and hands off to CardRemovalFinishRunnable on the UI thread.
 */
package com.belrivio.activity;

import com.tormerix.services.ServiceManager;
import com.belrivio.utils.CardReaderHelper;
import com.belrivio.utils.DeviceTools;

class CardRemovalWaitThread extends Thread {
    final CardRemovalTask task;

    CardRemovalWaitThread(CardRemovalTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            while (CardReaderHelper.getInstance().isCardAvailable()) {
                DeviceTools.beepError();
                Thread.sleep(500L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Failures are ignored here so that the activity still finishes.
            ServiceManager.getInstence().getPboc().stopTransfer();
        } catch (Exception ignored) {}
        task.activity.runOnUiThread(new CardRemovalFinishRunnable(this));
    }
}
