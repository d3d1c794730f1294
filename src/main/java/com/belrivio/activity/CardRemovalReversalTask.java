/*
 * Posts card removal to the UI thread and then starts ReversalBeepThread; ReversalResultRunnable
 * reads the two values stored here to choose between sending a reversal, showing a network error,
 * or returning the chip or magstripe result.
 */
package com.belrivio.activity;

import android.os.AsyncTask;

class CardRemovalReversalTask extends AsyncTask<Void, Void, String> {
    final CardPaymentActivity activity;
    final boolean reversalNeeded;
    final String responseCode;

    CardRemovalReversalTask(CardPaymentActivity activity, boolean reversalNeeded, String responseCode) {
        this.activity = activity;
        this.reversalNeeded = reversalNeeded;
        this.responseCode = responseCode;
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
        new ReversalBeepThread(this).start();
    }
}
