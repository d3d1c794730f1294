/*
 * Works like the other removal tasks but carries an error message: after card removal is posted,
 * ErrorBeepThread beeps and ErrorReturnRunnable returns a failed result carrying that message.
 */
package com.belrivio.activity;

import android.os.AsyncTask;

class CardRemovalErrorTask extends AsyncTask<Void, Void, String> {
    final CardPaymentActivity activity;
    final String errorMessage;

    CardRemovalErrorTask(CardPaymentActivity activity, String errorMessage) {
        this.activity = activity;
        this.errorMessage = errorMessage;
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
        new ErrorBeepThread(this).start();
    }
}
