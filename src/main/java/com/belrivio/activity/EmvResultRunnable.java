/*
 * Returns RESULT_CANCELED for EmvResultThread: an Intent whose "EmvData" bundle holds one
 * EMVResponseData with just the masked PAN, plus a "Result" extra taken from the first entry in
 * emvList, after which the activity finishes.
 */
package com.belrivio.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.repository.model.EMVResponseData;

import java.util.ArrayList;

class EmvResultRunnable implements Runnable {
    final EmvResultThread thread;

    EmvResultRunnable(EmvResultThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        ArrayList<EMVResponseData> responses = new ArrayList<>();
        Intent returnIntent = new Intent();
        EMVResponseData responseData = new EMVResponseData();
        responseData.setMasked_pan(thread.activity.maskedPan);
        responses.add(responseData);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EmvData", responses);
        returnIntent.putExtras(bundle);
        // emvList needs at least one entry here.
        returnIntent.putExtra("Result", thread.emvList.get(0).getRequest_response());
        thread.activity.setResult(AppCompatActivity.RESULT_CANCELED, returnIntent);
        thread.activity.finish();
    }
}
