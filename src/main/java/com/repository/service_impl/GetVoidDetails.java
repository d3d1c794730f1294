/*
 * Sends a request for a terminal and masked PAN on a background thread and hands the reply to a
 * VoidResponseCallBack. onPreExecute shows a custom progress dialog, doInBackground builds a
 * pipe-delimited request, sends it under "getSaleTxn" through HttpClient1 and stores the raw reply
 * in request_response, and onPostExecute dismisses the dialog and wraps that reply in one
 * VoidResponseData. The text before the first '=' decides success.
 */
package com.repository.service_impl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.repository.model.VoidResponseData;
import com.repository.service_callback.VoidResponseCallBack;
import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;

import java.util.ArrayList;

public class GetVoidDetails extends AsyncTask<Void, Void, Void> {

    private String terminal_id = "", masked_pan = "", platform_type = "", request_response = "";
    private Context mContext;
    private CustomDialog myPd_bar;
    private ProgressDialog progressDialog;
    private VoidResponseData voidResponseData;
    private ArrayList<VoidResponseData> arrayListResponseData;
    private VoidResponseCallBack voidResponseCallBack;

    public GetVoidDetails(String terminal_id, String masked_pan, String platform_type, Context mContext, VoidResponseCallBack voidResponseCallBack) {
        this.terminal_id = terminal_id;
        this.masked_pan = masked_pan;
        this.platform_type = platform_type;
        this.mContext = mContext;
        this.voidResponseCallBack = voidResponseCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Dialog failures are caught and printed, so the request still runs without the
            // progress indicator.
            myPd_bar = new CustomDialog(mContext,
                    R.layout.layout_custom_progress);
            ((Dialog) myPd_bar).show();
            myPd_bar.startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // request: terminal id | masked PAN | platform type | transaction type
            String req_data = "" + terminal_id + "|" + masked_pan + "|" + platform_type + "|" + 32;
            HttpClient1 httpClient1 = new HttpClient1();
            // Any exception here is swallowed, leaving request_response at its prior value for
            // onPostExecute.
            request_response = httpClient1.getDataFromUrl(mContext, req_data, "getSaleTxn");
        } catch (Exception errEx) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The null check covers onPreExecute having failed before assigning the dialog.
        if (myPd_bar != null &&
                ((Dialog) myPd_bar).isShowing()) {
            ((Dialog) myPd_bar).dismiss();
        }
        try {
            // A fresh list and result object are built on each run, and the list always holds
            // exactly one entry.
            voidResponseData = new VoidResponseData();
            arrayListResponseData = new ArrayList<>();
            // Only the text before the first '=' is compared, case-insensitively, so "1=OK" takes
            // the success branch and "0=Declined" the failure branch.
            if (request_response.split("\\=")[0].equalsIgnoreCase("1")) {
                voidResponseData.setReq_response(request_response);
                // Only the success branch records the response code, which is always "1" here.
                voidResponseData.setResponseCode(request_response.split("\\=")[0]);
                voidResponseData.setProperTxnResult(true);
                arrayListResponseData.add(voidResponseData);
                // The boolean passed matches properTxnResult, so callers can branch on either.
                voidResponseCallBack.voidResponseCallBack(arrayListResponseData, true);
            } else {
                voidResponseData.setReq_response(request_response);
                voidResponseData.setProperTxnResult(false);
                arrayListResponseData.add(voidResponseData);
                voidResponseCallBack.voidResponseCallBack(arrayListResponseData, false);
            }
        } catch (Exception errEx) {
            // A null reply makes the split throw here, so the callback is not invoked; exceptions
            // thrown inside the callback are also caught and printed here.
            errEx.printStackTrace();
        }
    }
}
