/*
 * Starts the EMV configuration load for the given screen by running a LoadConfigTask on its
 * background executor.
 */
package com.zalnetor;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

class LoadConfigRunnable implements Runnable {
    final Void voidScreen;

    LoadConfigRunnable(Void v) {
        this.voidScreen = v;
    }

    @SuppressLint({"StaticFieldLeak"})
    public void run() {
        new LoadConfigTask(this).execute(new java.lang.Void[0]);
    }
}
