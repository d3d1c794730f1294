/*
 * Chooses the outcome after the card is removed on the reversal path. When a reversal is needed
 * and no response code was received, it sends an "E2" reversal if the network is up and shows a
 * failure message if not. In every other case it returns the chip result for IC or RF cards and
 * the magstripe result for other cards, finishing the activity when transaction equals 18.
 */
package com.belrivio.activity;

import com.belrivio.functions.BasicFunctions;
import com.tormerix.define.CardType;
import com.zalnetor.R;

class ReversalResultRunnable implements Runnable {
    final ReversalBeepThread beepThread;

    ReversalResultRunnable(ReversalBeepThread beepThread) {
        this.beepThread = beepThread;
    }

    @Override
    public void run() {
        if (beepThread.task.reversalNeeded) {
            // Only an empty responseCode leads to the reversal; a non-empty code skips it and
            // returns the result exactly as the no-reversal branch does.
            if (beepThread.task.responseCode.isEmpty()) {
                if (BasicFunctions.isInternetAvailable(beepThread.task.activity)) {
                    // The reversal data is the stored reversal tags followed by the issuer script
                    // tag.
                    beepThread.task.activity.reverseSaleRequest(
                            beepThread.task.activity.saleResponses,
                            beepThread.task.activity.reversalTagsValue + beepThread.task.activity.issuerScriptTag,
                            "E2");
                } else {
                    beepThread.task.activity.showTransactionError(
                            beepThread.task.activity.getString(R.string.net_conn_unavailable_reversal_failed));
                }
            } else {
                // Card types 259 and 260 return the chip result, all others the magstripe result
                if (beepThread.task.activity.cardTxnType == CardType.IC_CARD || beepThread.task.activity.cardTxnType == CardType.RF_CARD) {
                    beepThread.task.activity.returnChipResult(beepThread.task.activity.saleResponses);
                } else {
                    beepThread.task.activity.returnMagResult(beepThread.task.activity.saleResponses);
                }
                if (beepThread.task.activity.transaction == 18) {
                    beepThread.task.activity.finish();
                }
            }
        } else {
            if (beepThread.task.activity.cardTxnType == CardType.IC_CARD || beepThread.task.activity.cardTxnType == CardType.RF_CARD) {
                beepThread.task.activity.returnChipResult(beepThread.task.activity.saleResponses);
            } else {
                beepThread.task.activity.returnMagResult(beepThread.task.activity.saleResponses);
            }
            if (beepThread.task.activity.transaction == 18) {
                beepThread.task.activity.finish();
            }
        }
    }
}
