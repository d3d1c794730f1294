/*
 * Ends the EmvRemoveCardTask chain on the UI thread by returning RESULT_CANCELED and finishing the
 * activity.
 */
package com.belrivio.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.repository.model.EMVResponseData;

import java.util.ArrayList;

class EmvBeepResultRunnable implements Runnable {
    final EmvBeepThread beepThread;

    EmvBeepResultRunnable(EmvBeepThread beepThread) {
        this.beepThread = beepThread;
    }

    @Override
    public void run() {
        ArrayList<EMVResponseData> responses = new ArrayList<>();
        Intent returnIntent = new Intent();
        EMVResponseData responseData = new EMVResponseData();
        responseData.setMasked_pan(beepThread.task.activity.maskedPan);
        responses.add(responseData);
        Bundle bundle = new Bundle();
        // The list holds one EMVResponseData with only the masked PAN set, stored as a
        // serializable extra under "EmvData".
        bundle.putSerializable("EmvData", responses);
        returnIntent.putExtras(bundle);
        // Result carries the response text of the first entry in emvList, so that list needs at
        // least one entry.
        returnIntent.putExtra("Result", beepThread.task.emvList.get(0).getRequest_response());
        beepThread.task.activity.setResult(AppCompatActivity.RESULT_CANCELED, returnIntent);
        beepThread.task.activity.finish();
    }
}
