/*
 * Exists only to post LoadConfigUiRunnable back onto the screen's UI thread.
 */
package com.zalnetor;

import androidx.appcompat.app.AppCompatActivity;

class LoadConfigThread extends Thread {
    final LoadConfigTask task;

    LoadConfigThread(LoadConfigTask t) {
        this.task = t;
    }

    public void run() {
        ((AppCompatActivity) this.task.runnable.voidScreen).runOnUiThread(new LoadConfigUiRunnable(this));
    }
}
