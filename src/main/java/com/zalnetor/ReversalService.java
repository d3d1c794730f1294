/*
 * Runs a card-payment reversal as an AsyncTask. onPreExecute shows a progress dialog,
 * doInBackground cleans the auth code and reference number and sends the '|'-joined fields through
 * HttpClient1.getDataFromUrl under the name "doReversal", and onPostExecute dismisses the dialog
 * and passes the reply to funGetReversalResponse and the optional callback. On "No Response From
 * Server" or an unrecognised reply, the pending reversal is saved again under a preference key
 * chosen by transactionType. On success, "not found" or "already reversed", the stored file is
 * deleted, clearReversalData nulls that type's keys, and strCount becomes "3". responseData,
 * transactionType, strCount and context are fields shared across these steps.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.repository.model.ReversalResponse;
import com.repository.service_callback.ReversalResponseCallback;
import com.belrivio.activity.CardPaymentActivity;
import com.belrivio.functions.SaveUtils;
import com.belrivio.tradepaypw.view.dialog.CustomAlertDialog;
import com.selneno.utils.ConstantDeclaration;

import java.util.ArrayList;

public class ReversalService extends AsyncTask<Void, Void, Void> {
    String merchantCode;
    String terminalCode;
    String cardNumber;
    String amount;
    String referenceNumber;
    String deviceId;
    String bankCode;
    String authCode;
    String extraData;
    /**
     * responseData is written by doInBackground and read in onPostExecute, which AsyncTask runs
     * only after doInBackground returns. strCount is copied into every ReversalResponse built
     * here.
     */
    String responseData, strCount;
    Context context;
    private String mMerchantId = "", mTerminalId = "";
    TextView messageView;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; it stays null if creation fails,
     * which the null check in onPostExecute allows for.
     */
    CustomDialog progressDialog;
    /**
     * Picks which preference keys are saved or cleared; compared case-insensitively with "Sale",
     * "CashAtPOS", "SaleEMI", "PRE_AUTH" and the three "Sale ..." prepaid names.
     */
    String transactionType;

    /**
     * Null when the first or the no-argument constructor is used, and onPostExecute then skips the
     * callback.
     */
    private ReversalResponseCallback reversalResponseCallback;

    /**
     * Stores the request fields without a callback. The context must stay an Activity, because the
     * error paths cast it to call runOnUiThread.
     */
    public ReversalService(String merchantCode, String terminalCode, String cardNumber, String referenceNumber, String deviceId,
                           String bankCode, String amount, String authCode, String extraData, Activity context, String transactionType, String strCount) {
        this.merchantCode = merchantCode;
        this.terminalCode = terminalCode;
        this.cardNumber = cardNumber;
        this.referenceNumber = referenceNumber;
        this.deviceId = deviceId;
        this.bankCode = bankCode;
        this.authCode = authCode;
        this.extraData = extraData;
        this.context = context;
        this.transactionType = transactionType;
        this.amount = amount;
        this.strCount = strCount;
    }

    /**
     * Same as the first constructor, but also stores a response callback, which onPostExecute
     * hands the reply, its first field and the text after it.
     */
    public ReversalService(String merchantCode, String terminalCode, String cardNumber, String referenceNumber, String deviceId,
                           String bankCode, String amount, String authCode, String extraData, Activity context, String transactionType, ReversalResponseCallback reversalResponseCallback, String strCount) {
        this.merchantCode = merchantCode;
        this.terminalCode = terminalCode;
        this.cardNumber = cardNumber;
        this.referenceNumber = referenceNumber;
        this.deviceId = deviceId;
        this.bankCode = bankCode;
        this.authCode = authCode;
        this.extraData = extraData;
        this.context = context;
        this.transactionType = transactionType;
        this.amount = amount;
        this.reversalResponseCallback = reversalResponseCallback;
        this.strCount = strCount;
    }

    /**
     * Leaves every field null; the static getReversalRequest needs none of them, and
     * funGetReversalResponse falls back to CardPaymentActivity.callFrom when transactionType is
     * null.
     */
    public ReversalService() {
    }

    // Builds the reversal request from the fields of the stored reversal file
    public static String getReversalRequest() {
        // Stays "" when the stored file data is empty, so callers get an empty string rather than
        // a partial request.
        String returnValue = "";
        String reversalRequest = ConstantDeclaration.getReversalFileData();

        if (reversalRequest.length() != 0) {
            String strTID = "", strMID = "", strInvoiceNo = "", strChannelRef = "", strChannelCoreRef = "",
                    strAmount = "", strEmiStatus = "";
            // Each index is read in its own try, so a short record leaves the later values ""
            // instead of aborting. For example, a record of six fields fills TID, MID and invoice
            // number from indexes 3 to 5 and leaves the amount, channel refs and EMI status empty.
            // String.split drops trailing empty fields, so an empty last field is also read as "".
            try {
                strTID = reversalRequest.split("\\|")[3];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                strMID = reversalRequest.split("\\|")[4];
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                strInvoiceNo = reversalRequest.split("\\|")[5];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String strBankCode = reversalRequest.split("\\|")[6];
            } catch (Exception e) {
            }
            try {
                strAmount = reversalRequest.split("\\|")[8];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                strChannelRef = reversalRequest.split("\\|")[9];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                strChannelCoreRef = reversalRequest.split("\\|")[10];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                strEmiStatus = reversalRequest.split("\\|")[11];
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing EMI status, or any value containing the text "null", defaults to "E1".
            if (strEmiStatus == null || strEmiStatus.isEmpty() || strEmiStatus.equalsIgnoreCase("null") || strEmiStatus.contains("null")) {
                strEmiStatus = "E1";
            }
            if (strEmiStatus == null) {
                strEmiStatus = "";
            }

            // The output order differs from the file order. A record with TID T1, MID M1, invoice
            // 7, amount 100, no channel refs and no EMI status gives ConstantDeclaration.reversal
            // + "T1|M1|7|||E1|100||", followed by the integration value, country code and platform
            // type, separated by '|'.
            returnValue = ConstantDeclaration.reversal + strTID + "|" + strMID + "|" + strInvoiceNo + "|" + strChannelRef + "|"
                    + strChannelCoreRef + "|" + strEmiStatus + "|" + strAmount + "||" + HttpClient1.strIntegration + "|"
                    + ConstantDeclaration.countryCode + "|" + HttpClient1.strPlatformType;
        }
        return returnValue;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground. A failure while building the dialog is only
        // logged; the request is still sent and no dialog is shown.
        try {
            progressDialog = new CustomDialog(context, R.layout.layout_custom_progress);
            messageView = progressDialog.findViewById(R.id.Tvdialogmesssage);
            messageView.setText("Processing Reversal...");
            progressDialog.show();
            progressDialog.startAnimation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs off the UI thread, so only the string cleanup and the network call happen here;
        // preferences and dialogs are handled from onPostExecute.
        HttpClient1 httpClient1 = new HttpClient1();

        // Removes the text "null" and "NULL" wherever it appears, so "null" becomes "" and
        // "AB123null" becomes "AB123". Mixed case such as "Null" is left unchanged.
        try {
            if (authCode == null) {
                authCode = "";
            } else {
                authCode = authCode.replace("null", "");
                authCode = authCode.replace("NULL", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            authCode = "";
        }

        // The reference number is cleaned by the same rule as the auth code above.
        try {
            if (referenceNumber == null) {
                referenceNumber = "";
            } else {
                referenceNumber = referenceNumber.replace("null", "");
                referenceNumber = referenceNumber.replace("NULL", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            referenceNumber = "";
        }


        // The logged line omits the card number, auth code and extra data that the request below
        // carries.
        Log.e("doReversal Request", "" + merchantCode +
                "|" + terminalCode +
                "|" + referenceNumber +
                "|" + "mpos_" + deviceId +
                "|" + bankCode +
                "|" + amount);
        // Field order: merchant code, terminal code, card number, reference number, "mpos_" plus
        // device id, bank code, amount, auth code, extra data. Card number, bank code, amount and
        // extra data are not cleaned, so a null one is joined as the text "null".
        responseData = httpClient1.getDataFromUrl(context, merchantCode +
                "|" + terminalCode +
                "|" + cardNumber +
                "|" + referenceNumber +
                "|" + "mpos_" + deviceId +
                "|" + bankCode +
                "|" + amount +
                "|" + authCode +
                "|" + extraData, "doReversal");
        Log.e("doReversal Response: ", "> " + responseData);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The dialog is dismissed before the reply is read, so it closes even if handling the
        // reply throws.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The returned list is not used here; the call's effects are the saved or cleared
            // preferences, the strCount update and any dialog it shows.
            funGetReversalResponse(responseData, cardNumber, context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (reversalResponseCallback != null) {
            // Splits at the first '|' only, so "00|Approved|123" passes the code "00" and the rest
            // "Approved|123". A reply without '|' passes the whole reply as both the code and the
            // rest.
            String[] reply = responseData.split("\\|", 2);
            reversalResponseCallback.ReversalResponseCallBack(responseData, reply[0], reply.length > 1 ? reply[1] : responseData);
        }
    }

    /**
     * Returns a list with at most one ReversalResponse, whose text, card number and strCount
     * describe the outcome. An empty list means an exception stopped processing before the entry
     * was added.
     */
    public ArrayList<ReversalResponse> funGetReversalResponse(String responseData, String cardNo, Context context) {
        // showMessageDialog and clearReversalData read this.context, so the argument replaces the
        // value set by the constructor.
        this.context = context;
        ArrayList<ReversalResponse> reversalResponses = new ArrayList<>();
        ReversalResponse reversalResponse = new ReversalResponse();
        Log.e("infunction", responseData);
        // Without a known transaction type, fall back to the screen that started the payment
        if (transactionType == null || transactionType.isEmpty()) {
            try {
                transactionType = CardPaymentActivity.callFrom;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // A "No Response From Server" reply, matched case-insensitively, keeps the reversal
            // pending: the type's key is saved again and the entry reports reversal_failed without
            // changing strCount. A type that matches none of the names listed below saves nothing
            // in this branch.
            if (responseData.equalsIgnoreCase("No Response From Server")) {
                try {
                    if (transactionType.equalsIgnoreCase("Sale")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "REVERSAL", "Sale");
                    } else if (transactionType.equalsIgnoreCase("CashAtPOS")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "CASH_REVERSAL", "Cash");
                    } else if (transactionType.equalsIgnoreCase("SaleEMI")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "EMI_REVERSAL", "SaleEMI");
                    } else if (transactionType.equalsIgnoreCase("PRE_AUTH")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "PRE_AUTH_REVERSAL", "PRE_AUTH");
                    } else if ((transactionType.equalsIgnoreCase("Sale load money"))
                            || (transactionType.equalsIgnoreCase("Sale balance update"))
                            || (transactionType.equalsIgnoreCase("Sale balance enquiry"))) {
                        if (transactionType.equalsIgnoreCase("Sale load money")) {
                            SaveUtils.saveReversal("PREFERENCE", context, "LOAD_MONEY_REVERSAL", "Load money reversal");
                        } else if (transactionType.equalsIgnoreCase("Sale balance enquiry")) {
                            SaveUtils.saveReversal("PREFERENCE", context, "SALE_BALANCE_ENQUIRY_REVERSAL", "Balance enquiry reversal");
                        } else {
                            SaveUtils.saveReversal("PREFERENCE", context, "SALE_BALANCE_UPDATE_REVERSAL", "Update balance reversal");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If saving fails, an empty list is returned and no entry is built.
                    return reversalResponses;
                }

                try {
                    reversalResponse.setSuccesful(context.getString(R.string.reversal_failed));
                    reversalResponse.setCard_no(cardNo);
                    reversalResponse.setStrCount(strCount);
                    reversalResponses.add(reversalResponse);
                    return reversalResponses;
                } catch (Exception e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessageDialog(context.getString(R.string.reversal_failed), context);
                        }
                    });
                    return reversalResponses;
                }
            }
        } catch (Exception e) {
            // A null responseData throws at the comparison above and ends here with an empty list.
            e.printStackTrace();
            return reversalResponses;
        }
        try {
            // Success means the first '|' field equals "00", ignoring case. "00|Reversed" matches;
            // "000|Reversed" does not.
            if (responseData.split("\\|")[0].equalsIgnoreCase("00")) {
                // strCount is set to "3" on each settled outcome (success, not found, already
                // reversed), while the failure paths keep the caller's value.
                strCount = "3";
                try {
                    // The stored file is deleted before the preferences are cleared; a failed
                    // delete is only logged, and clearing still runs.
                    ConstantDeclaration.deleteFile(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearReversalData();
                try {
                    reversalResponse.setSuccesful(context.getString(R.string.reversal_success));
                    reversalResponse.setCard_no(cardNo);
                    reversalResponse.setStrCount(strCount);
                    reversalResponses.add(reversalResponse);
                    return reversalResponses;
                } catch (Exception e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessageDialog(context.getString(R.string.reversal_success), context);
                        }
                    });
                }
            }
 else {
                // The two "not found" texts are matched case-sensitively anywhere in the reply,
                // while "already reversed" below is matched case-insensitively through
                // toLowerCase.
                if (responseData.contains("No records found") ||
                        responseData.contains("No Records Available to Reverse")) {
                    strCount = "3";
                    try {
                        ConstantDeclaration.deleteFile(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    clearReversalData();

                    try {
                        reversalResponse.setSuccesful(context.getString(R.string.reversal_txn_not_found));
                        reversalResponse.setCard_no(cardNo);
                        reversalResponse.setStrCount(strCount);
                        reversalResponses.add(reversalResponse);
                        return reversalResponses;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessageDialog(context.getString(R.string.reversal_txn_not_found), context);
                            }
                        });
                    }

                } else if (responseData.equalsIgnoreCase("Transaction already reversed") ||
                        responseData.toLowerCase().contains("already reversed")) {
                    strCount = "3";
                    try {
                        ConstantDeclaration.deleteFile(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    clearReversalData();

                    try {
                        // The server's own text becomes the status text of the entry.
                        reversalResponse.setSuccesful(responseData);
                        reversalResponse.setCard_no(cardNo);
                        reversalResponse.setStrCount(strCount);
                        reversalResponses.add(reversalResponse);
                        return reversalResponses;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessageDialog(responseData, context);
                            }
                        });
                    }
                } else {
                    // Any other reply counts as a failed attempt and the pending key is saved
                    // again. Unlike the no-response branch, a type that matches no name falls to
                    // the last else and is saved under SALE_BALANCE_UPDATE_REVERSAL.
                    if (transactionType.equalsIgnoreCase("Sale")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "REVERSAL", "Sale");
                    } else if (transactionType.equalsIgnoreCase("CashAtPOS")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "CASH_REVERSAL", "Cash");
                    } else if (transactionType.equalsIgnoreCase("SaleEMI")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "EMI_REVERSAL", "SaleEMI");
                    } else if (transactionType.equalsIgnoreCase("PRE_AUTH")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "PRE_AUTH_REVERSAL", "PRE_AUTH");
                    } else if (transactionType.equalsIgnoreCase("Sale load money")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "LOAD_MONEY_REVERSAL", "Load money reversal");
                    } else if (transactionType.equalsIgnoreCase("Sale balance enquiry")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "SALE_BALANCE_ENQUIRY_REVERSAL", "Balance enquiry reversal");
                    } else {
                        SaveUtils.saveReversal("PREFERENCE", context, "SALE_BALANCE_UPDATE_REVERSAL", "Update balance reversal");
                    }

                    try {
                        reversalResponse.setSuccesful(responseData);
                        reversalResponse.setCard_no(cardNo);
                        reversalResponse.setStrCount(strCount);
                        reversalResponses.add(reversalResponse);
                        return reversalResponses;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessageDialog(responseData, context);
                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            // An exception in the branches above repeats the failure path: the type's key is saved
            // again and the raw reply is reported. If that save also throws, an empty list is
            // returned.
            try {
                e.printStackTrace();
                try {
                    if (transactionType.equalsIgnoreCase("Sale")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "REVERSAL", "Sale");
                    } else if (transactionType.equalsIgnoreCase("CashAtPOS")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "CASH_REVERSAL", "Cash");
                    } else if (transactionType.equalsIgnoreCase("SaleEMI")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "EMI_REVERSAL", "SaleEMI");
                    } else if (transactionType.equalsIgnoreCase("PRE_AUTH")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "PRE_AUTH_REVERSAL", "PRE_AUTH");
                    } else if (transactionType.equalsIgnoreCase("Sale load money")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "LOAD_MONEY_REVERSAL", "Load money reversal");
                    } else if (transactionType.equalsIgnoreCase("Sale balance enquiry")) {
                        SaveUtils.saveReversal("PREFERENCE", context, "SALE_BALANCE_ENQUIRY_REVERSAL", "Balance enquiry reversal");
                    } else {
                        SaveUtils.saveReversal("PREFERENCE", context, "SALE_BALANCE_UPDATE_REVERSAL", "Update balance reversal");
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    return reversalResponses;
                }

                try {
                    reversalResponse.setSuccesful(responseData);
                    reversalResponse.setCard_no(cardNo);
                    reversalResponse.setStrCount(strCount);
                    reversalResponses.add(reversalResponse);
                    return reversalResponses;
                } catch (Exception e1) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessageDialog(responseData, context);
                        }
                    });
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Reached when building an entry fell back to a dialog or the catch path failed, so
        // callers get an empty list in those cases.
        return reversalResponses;
    }

    /**
     * Builds the dialog from this.context, not from the argument; the two are the same once
     * funGetReversalResponse has set the field. The confirm button only dismisses the dialog.
     */
    void showMessageDialog(String message, Context context) {
        final CustomAlertDialog dialogRef = new CustomAlertDialog(this.context, 1);

        dialogRef.setTitleText(message);
        dialogRef.show();
        dialogRef.showConfirmButton(true);
        dialogRef.setConfirmClickListener(new CustomAlertDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomAlertDialog customAlertDialog) {
                dialogRef.dismiss();
            }
        });
    }

    /**
     * Writes null to both the data key and the flag key of the transaction type; for example,
     * "CashAtPOS" clears CASH_REVERSAL_DATA and CASH_REVERSAL. A type that matches no name clears
     * nothing, and a null transactionType throws at the first comparison.
     */
    public void clearReversalData() {
        if (transactionType.equalsIgnoreCase("Sale")) {
            SaveUtils.saveReversalData("PREFERENCE", context, "REVERSAL_DATA", null);
            SaveUtils.saveReversal("PREFERENCE", context, "REVERSAL", null);
        } else if (transactionType.equalsIgnoreCase("CashAtPOS")) {
            SaveUtils.saveReversalData("PREFERENCE", context, "CASH_REVERSAL_DATA", null);
            SaveUtils.saveReversal("PREFERENCE", context, "CASH_REVERSAL", null);
        } else if (transactionType.equalsIgnoreCase("SaleEMI")) {
            SaveUtils.saveReversal("PREFERENCE", context, "EMI_REVERSAL", null);
            SaveUtils.saveReversalData("PREFERENCE", context, "EMI_REVERSAL_DATA", null);
        } else if (transactionType.equalsIgnoreCase("PRE_AUTH")) {
            SaveUtils.saveReversalData("PREFERENCE", context, "PRE_AUTH_REVERSAL_DATA", null);
            SaveUtils.saveReversal("PREFERENCE", context, "PRE_AUTH_REVERSAL", null);
        } else if ((transactionType.equalsIgnoreCase("Sale load money"))
                || (transactionType.equalsIgnoreCase("Sale balance update"))
                || (transactionType.equalsIgnoreCase("Sale balance enquiry"))) {
            if (transactionType.equalsIgnoreCase("Sale load money")) {
                SaveUtils.saveReversalData("PREFERENCE", context, "LOAD_MONEY_REVERSAL_DATA", null);
                SaveUtils.saveReversal("PREFERENCE", context, "LOAD_MONEY_REVERSAL", null);
            } else if (transactionType.equalsIgnoreCase("Sale balance enquiry")) {
                SaveUtils.saveReversalData("PREFERENCE", context, "SALE_BALANCE_ENQUIRY_REVERSAL_DATA", null);
                SaveUtils.saveReversal("PREFERENCE", context, "SALE_BALANCE_ENQUIRY_REVERSAL", null);
            } else {
                SaveUtils.saveReversalData("PREFERENCE", context, "SALE_BALANCE_UPDATE_REVERSAL_DATA", null);
                SaveUtils.saveReversal("PREFERENCE", context, "SALE_BALANCE_UPDATE_REVERSAL", null);
            }
        }
    }
}
