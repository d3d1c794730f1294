/*
 * Start of the success path: posts card removal to the UI thread, then starts
 * CardRemovalWaitThread, which waits until the card is gone before CardRemovalFinishRunnable
 * returns the OK result.
 */
package com.belrivio.activity;

import android.os.AsyncTask;

class CardRemovalTask extends AsyncTask<Void, Void, String> {
    final CardPaymentActivity activity;

    CardRemovalTask(CardPaymentActivity activity) {
        this.activity = activity;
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
        new CardRemovalWaitThread(this).start();
    }
}
