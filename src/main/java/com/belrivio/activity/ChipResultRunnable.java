/*
 * Returns the chip result built from saleResponses, and finishes the activity only when
 * callFromCode equals the ordinal of SALE_BALANCE_UPDATE; for any other caller the activity stays
 * open.
 */
package com.belrivio.activity;

import com.repository.model.EnumTransactionList;

class ChipResultRunnable implements Runnable {
    final ChipBeepThread beepThread;

    ChipResultRunnable(ChipBeepThread beepThread) {
        this.beepThread = beepThread;
    }

    @Override
    public void run() {
        beepThread.task.activity.returnChipResult(beepThread.task.activity.saleResponses);
        if (beepThread.task.activity.callFromCode == EnumTransactionList.SALE_BALANCE_UPDATE.ordinal()) {
            beepThread.task.activity.finish();
        }
    }
}
