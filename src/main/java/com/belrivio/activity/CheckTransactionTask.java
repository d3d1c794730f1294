/*
 * Decides what follows a sale response, judged by the request_response of the first entry in
 * saleResponses. For "No Response From Server" or "Request Timeout" the post-execute step either
 * asks for a transaction status check or sends a reversal. For any other response it shows that
 * response text as an error.
 */
package com.belrivio.activity;

import android.os.AsyncTask;

import com.zalnetor.HttpClient1;
import com.selneno.utils.ConstantDeclaration;

class CheckTransactionTask extends AsyncTask<Void, Void, String> {
    final CardPaymentActivity activity;

    CheckTransactionTask(CardPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (!activity.saleResponses.get(0).getRequest_response().equalsIgnoreCase("No Response From Server") ||
                !activity.saleResponses.get(0).getRequest_response().equalsIgnoreCase("Request Timeout")) {
            // Card removal is posted only when saleSource is not "0".
            if (!activity.saleSource.equalsIgnoreCase("0")) {
                activity.runOnUiThread(new RemoveCardRunnable(this));
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (activity.saleResponses.get(0).getRequest_response().equalsIgnoreCase("No Response From Server") ||
                activity.saleResponses.get(0).getRequest_response().equalsIgnoreCase("Request Timeout")) {
            if (activity.saleSource.equalsIgnoreCase("0")) {
                // The check request joins terminal, merchant, trace, amount, track and EMV fields
                // with "|", and the double bar after emvTags leaves one field empty before the
                // platform type and app version.
                String checkRequest = ConstantDeclaration.checkTransactionStatus +
                        activity.terminalId + "|" +
                        activity.merchantId + "|" +
                        activity.strSysTrace + "|" +
                        activity.amount + "|" +
                        activity.trackData + "|" +
                        activity.emvTags + "||" +
                        HttpClient1.strPlatformType + "|" +
                        HttpClient1.strAppVer;
                activity.requestCheckTransactionService(checkRequest);
            } else {
                // The reversal data is the stored reversal tags followed by the issuer script tag,
                // sent with code "E1".
                activity.reverseSaleRequest(activity.saleResponses,
                        activity.reversalTagsValue + activity.issuerScriptTag, "E1");
            }
        } else {
            activity.showTransactionError(activity.saleResponses.get(0).getRequest_response());
        }
    }
}
