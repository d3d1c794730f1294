/*
 * Last step after the configuration load: shows the screen's selection layout. It shows the
 * invoice-number layout only when byInvoiceOrList equals "byInvoiceNumber".
 */
package com.zalnetor;

class LoadConfigUiRunnable implements Runnable {
    final LoadConfigThread thread;

    LoadConfigUiRunnable(LoadConfigThread t) {
        this.thread = t;
    }

    public void run() {
        // A null mode or any other mode falls to the list path. That path also opens the card
        // payment activity.
        if (this.thread.task.runnable.voidScreen.byInvoiceOrList == null || !this.thread.task.runnable.voidScreen.byInvoiceOrList.equals("byInvoiceNumber")) {
            // Visibility 0 is View.VISIBLE.
            this.thread.task.runnable.voidScreen.rl_by_list.setVisibility(0);
            this.thread.task.runnable.voidScreen.openCardPaymentActivity();
            return;
        }
        this.thread.task.runnable.voidScreen.rl_by_invoice_number.setVisibility(0);
    }
}
