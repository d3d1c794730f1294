/*
 * Lets CheckTransactionTask ask the activity, on the UI thread, to remove the card.
 */
package com.belrivio.activity;

class RemoveCardRunnable implements Runnable {
    final CheckTransactionTask task;

    RemoveCardRunnable(CheckTransactionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.removeCard();
    }
}
