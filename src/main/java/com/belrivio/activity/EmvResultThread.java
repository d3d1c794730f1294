/*
 * Removes the card and beeps once off the UI thread, logging any exception, then posts
 * EmvResultRunnable to return the cancelled result.
 */
package com.belrivio.activity;

import com.belrivio.asynctask.SaleResponseData;
import com.belrivio.utils.DeviceTools;

import java.util.ArrayList;

class EmvResultThread extends Thread {
    final CardPaymentActivity activity;
    final ArrayList<SaleResponseData> emvList;

    EmvResultThread(CardPaymentActivity activity, ArrayList<SaleResponseData> emvList) {
        this.activity = activity;
        this.emvList = emvList;
    }

    @Override
    public void run() {
        try {
            // removeCard is called directly on this thread, not posted to the UI thread as the
            // removal tasks do.
            activity.removeCard();
            DeviceTools.beepError();
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new EmvResultRunnable(this));
    }
}
