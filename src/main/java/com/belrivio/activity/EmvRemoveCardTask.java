/*
 * Starts the EMV failure path: posts card removal to the UI thread, then starts EmvBeepThread,
 * which beeps and lets EmvBeepResultRunnable return a cancelled result.
 */
package com.belrivio.activity;

import android.os.AsyncTask;

import com.belrivio.asynctask.SaleResponseData;

import java.util.ArrayList;

class EmvRemoveCardTask extends AsyncTask<Void, Void, String> {
    final CardPaymentActivity activity;
    /**
     * Sale responses whose first entry supplies the Result extra; the constructor stores the
     * reference it is given.
     */
    final ArrayList<SaleResponseData> emvList;

    EmvRemoveCardTask(CardPaymentActivity activity, ArrayList<SaleResponseData> emvList) {
        this.activity = activity;
        this.emvList = emvList;
    }

    @Override
    protected String doInBackground(Void... voids) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.removeCard();
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        new EmvBeepThread(this).start();
    }
}
