/*
 * Loads EMV parameters off the UI thread and stores the outcome in
 * ConstantDeclaration.IsConfigLoaded. When it finishes, it starts LoadConfigThread to continue on
 * the screen. The result string is always null, and only the flag carries information.
 */
package com.zalnetor;

import android.os.AsyncTask;

import com.selneno.utils.ConstantDeclaration;

class LoadConfigTask extends AsyncTask<java.lang.Void, java.lang.Void, String> {
    final LoadConfigRunnable runnable;

    LoadConfigTask(LoadConfigRunnable r) {
        this.runnable = r;
    }

    protected String doInBackground(java.lang.Void... params) {
        try {
            // If loadEmvParams throws, the flag keeps its previous value.
            ConstantDeclaration.IsConfigLoaded = this.runnable.voidScreen.loadEmvParams();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        new LoadConfigThread(this).start();
    }
}
