/*
 * Last step of the CardRemovalTask chain, run on the UI thread once the card is out: it closes any
 * custom dialog still showing, packs the card and EMV data held by the activity into an Intent,
 * returns it as RESULT_OK and finishes the activity.
 */
package com.belrivio.activity;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

class CardRemovalFinishRunnable implements Runnable {
    final CardRemovalWaitThread waitThread;

    CardRemovalFinishRunnable(CardRemovalWaitThread thread) {
        this.waitThread = thread;
    }

    @Override
    public void run() {
        if (waitThread.task.activity.mCustomDialog != null && ((Dialog) waitThread.task.activity.mCustomDialog).isShowing()) {
            ((Dialog) waitThread.task.activity.mCustomDialog).dismiss();
        }

        Intent returnIntent = new Intent();
        // Spaces are stripped from ksn and track data only, so "12 34" becomes "1234"; the
        // remaining extras go in as the activity holds them.
        returnIntent.putExtra("ksn", waitThread.task.activity.ksn.replace(" ", ""));
        returnIntent.putExtra("track_data", waitThread.task.activity.trackData.replace(" ", ""));
        returnIntent.putExtra("masked_pan", waitThread.task.activity.maskedPan);
        returnIntent.putExtra("cardHolderName", waitThread.task.activity.strCardHolderName);
        returnIntent.putExtra("emv_tags", waitThread.task.activity.emvTags);
        returnIntent.putExtra("emv_AID", waitThread.task.activity.emvAid);
        returnIntent.putExtra("emv_TSI", waitThread.task.activity.emvTsi);
        returnIntent.putExtra("emv_TVR", waitThread.task.activity.emvTvr);
        returnIntent.putExtra("emv_APPLName", waitThread.task.activity.emvApplName);
        returnIntent.putExtra("emvTc", waitThread.task.activity.emvTc);

        // setResult must come before finish so that the caller receives this Intent.
        waitThread.task.activity.setResult(AppCompatActivity.RESULT_OK, returnIntent);
        waitThread.task.activity.finish();
    }
}
