/*
 * Asks the activity to remove the card on the UI thread, then, once the task has finished, starts
 * ChipBeepThread, which beeps and hands the chip result back through ChipResultRunnable.
 */
package com.belrivio.activity;

import android.os.AsyncTask;

class CardRemovalChipTask extends AsyncTask<Void, Void, String> {
    final CardPaymentActivity activity;

    CardRemovalChipTask(CardPaymentActivity activity) {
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
        new ChipBeepThread(this).start();
    }
}
