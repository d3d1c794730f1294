/*
 * Background poll that beeps every half second while the card reader still reports a card, then,
 * unless the activity is showing an error message, posts ShowInsertDialogRunnable to the UI
 * thread.
 */
package com.belrivio.activity;

import com.belrivio.utils.CardReaderHelper;
import com.belrivio.utils.DeviceTools;

class CardPresenceMonitorThread extends Thread {
    final CardPaymentActivity activity;

    CardPresenceMonitorThread(CardPaymentActivity activity) {
        this.activity = activity;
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

        if (!activity.isErrorMsgShowing) {
            activity.runOnUiThread(new ShowInsertDialogRunnable(this));
        }
    }
}
