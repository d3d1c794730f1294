/*
 * Sends one card transaction to the server off the UI thread and turns the pipe-separated reply
 * into a SaleResponseData. onPreExecute shows a CustomDialog spinner. doInBackground compares
 * transactionType with EnumTransactionList ordinals to choose cash at POS, purchase or
 * pre-authorisation, and sends a pipe-joined string built from the constructor fields.
 * onPostExecute dismisses the dialog and passes the raw reply to funGetSaleResponse. The reply
 * moves between threads in the request_response field. Parsing writes the shared result flag,
 * clears reversal data and calls ConstantDeclaration.deleteFile on failures, and stores auth code,
 * STAN and SE number through SaveUtils.
 */
package com.belrivio.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.repository.model.DatabaseHelper;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.selneno.utils.ConstantDeclaration;

import java.util.ArrayList;

/**
 * As with any AsyncTask, an instance can be executed only once, so each transaction needs a new
 * object.
 */
public class SaleCashTransactionRequest extends AsyncTask<Void, Void, Void> {
    Context context;
    /**
     * Request fields copied from the constructor and joined with | in doInBackground in the order
     * used there; Java string concatenation writes a null field as the text null.
     */
    private String terminal_id, merchant_id, masked_pan, amount, tip, systrace, timeDate, timeDate1, ksn, track_data,
            card_holder_name, pin_block, icc_data, emvAPPLName, emvAID, emvTVR, emvTSI, CardType, emvCVMR, additional_data,
            platform_type, app_ver, other_param;
    /**
     * Created in onPreExecute; it stays null if creating it throws, which is why onPostExecute
     * checks it before dismissing.
     */
    private CustomDialog myPd_bar;
    /**
     * Raw reply written on the worker thread in doInBackground and read in onPostExecute;
     * AsyncTask orders those two calls. It stays null when no branch matches or the HTTP call
     * throws.
     */
    private String request_response;
    private String rrn = "";
    /**
     * Outcome flag written by funGetSaleResponse and copied into SaleResponseData.setResult; it
     * lives on the task, so every parse call overwrites it.
     */
    boolean result;
    /**
     * Compared against EnumTransactionList ordinals; only COP, SALE and PRE_AUTH lead to a
     * request.
     */
    int transactionType;
    /**
     * extraParams receives the constructor's otherParam; both values go near the end of every
     * request string.
     */
    String additionalParams = "", extraParams = "";
    /**
     * Tip amount appended as the last field of SALE requests only, separate from the tip field
     * sent earlier in the string.
     */
    private String strTipamt;

    /**
     * Leaves every field at its default, which is enough for calling funGetSaleResponse directly
     * with a reply string.
     */
    public SaleCashTransactionRequest() {
    }

    /**
     * Only copies arguments into fields without checks, so null or empty values go into the
     * request as they are; otherParam lands in extraParams and tipAmt in strTipamt.
     */
    public SaleCashTransactionRequest(String terminal_id, String merchant_id, String masked_pan, String amount,
                                      String tip, String systrace, String timeDate, String timeDate1, String ksn,
                                      String track_data, String card_holder_name, String pin_block, String icc_data,
                                      String emvAPPLName, String emvAID, String emvTVR, String emvTSI, String cardType,
                                      String emvCVMR, String additional_data, String platform_type, String app_ver,
                                      Context context, SaleResponseCallBack saleResponseCallBack, int transactionType
            , String otherParam, String additionalParams, String tipAmt) {
        this.terminal_id = terminal_id;
        this.merchant_id = merchant_id;
        this.merchant_id = merchant_id;
        this.masked_pan = masked_pan;
        this.amount = amount;
        this.tip = tip;
        this.systrace = systrace;
        this.timeDate = timeDate;
        this.timeDate1 = timeDate1;
        this.ksn = ksn;
        this.track_data = track_data;
        this.card_holder_name = card_holder_name;
        this.pin_block = pin_block;
        this.icc_data = icc_data;
        this.emvAPPLName = emvAPPLName;
        this.emvAID = emvAID;
        this.emvTVR = emvTVR;
        this.emvTSI = emvTSI;
        CardType = cardType;
        this.emvCVMR = emvCVMR;
        this.additional_data = additional_data;
        this.platform_type = platform_type;
        this.app_ver = app_ver;
        this.context = context;
        this.transactionType = transactionType;
        this.extraParams = otherParam;
        this.additionalParams = additionalParams;
        this.strTipamt = tipAmt;
    }

    /**
     * Runs on the UI thread before doInBackground; any failure building or showing the dialog is
     * swallowed so the request still goes out.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            myPd_bar = new CustomDialog(context, R.layout.layout_custom_progress);
            myPd_bar.show();
            myPd_bar.startAnimation();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on a worker thread, and its only product is request_response. For a transactionType
     * matching none of the three ordinals nothing is sent; any exception is swallowed and
     * request_response keeps its previous value.
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {
            HttpClient1 httpClient = new HttpClient1();
            // Cash at POS sends 24 fields, with the literal 32 between platform_type and
            // other_param, under the operation name doCashPOS.
            if (transactionType == EnumTransactionList.COP.ordinal()) {

                // The log line keeps the request's field order but writes **** in place of track
                // data, cardholder name, PIN block and ICC data.
                Log.e("CASH-ATPOS PARAMS: ", "> " + terminal_id + "|"
                        + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate
                        + "|" + timeDate1 + "|" + ksn + "|" + "****" + "|" + "****" + "|" + "****" + "|"
                        + "****" + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + CardType
                        + "|" + additional_data + "|" + platform_type + "|32|" + other_param + "|" + extraParams + "|" + additionalParams);

                request_response = httpClient.getDataFromUrl(context,
                        terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate
                                + "|" + timeDate1 + "|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|"
                                + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + CardType
                                + "|" + additional_data + "|" + platform_type + "|32|" + other_param + "|" +
                                extraParams + "|" + additionalParams, "doCashPOS");
            } else if (transactionType == EnumTransactionList.SALE.ordinal()) {
                Log.e("SALE PARAMS: ", "> " + terminal_id + "|"
                        + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate
                        + "|" + timeDate1 + "|" + ksn + "|" + "****" + "|" + "****" + "|" + "****" + "|"
                        + "****" + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + CardType
                        + "|" + additional_data + "|" + platform_type + "|32|" + other_param + "|" + extraParams + "|" + additionalParams + "|" + additionalParams + "|" + strTipamt);
                // Purchase sends the 24 COP fields, then additionalParams again and strTipamt, 26
                // fields in all, under doPurchase.
                request_response = httpClient.getDataFromUrl(context,
                        terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate
                                + "|" + timeDate1 + "|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|"
                                + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + CardType
                                + "|" + additional_data + "|" + platform_type + "|32|" + other_param + "|" + extraParams + "|" + additionalParams + "|" + additionalParams + "|" + strTipamt, "doPurchase");
            } else if (transactionType == EnumTransactionList.PRE_AUTH.ordinal()) {
                Log.e("PREAUTH SALE PARAMS: ", "> " + terminal_id + "|"
                        + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate
                        + "|" + timeDate1 + "|" + ksn + "|" + "****" + "|" + "****" + "|" + "****" + "|"
                        + "****" + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + CardType
                        + "|" + other_param + "|" + extraParams + "|" + additionalParams);
                // Pre-authorisation sends the same 24 fields as COP under doPreAuth.
                request_response = httpClient.getDataFromUrl(context,
                        terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate
                                + "|" + timeDate1 + "|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|"
                                + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + CardType
                                + "|" + additional_data + "|" + platform_type + "|32|" + other_param + "|" + extraParams + "|" + additionalParams, "doPreAuth");
            }


        } catch (Exception e) {
        }
        // The result travels in request_response, so the Void return is just null.
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground. The dialog is dismissed before parsing, so it
     * does not stay on screen if parsing fails.
     */
    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);
        try {
            if (myPd_bar != null) {
                myPd_bar.dismiss();
            }
        } catch (Exception e) {
        }
        // All parse side effects happen here on the UI thread: preference saves, reversal deletion
        // and deleteFile.
        funGetSaleResponse(request_response, context);

    }

    /**
     * Signature for passing a list of parsed replies and a success flag back to a caller.
     */
    public interface SaleResponseCallBack {
        void saleResponseCallBack(ArrayList<SaleResponseData> saleResponseData, boolean isSuccess);
    }

    /**
     * Parses one reply into a list of zero or one SaleResponseData. Two exact texts are checked
     * first; then the reply is split on |, and BasicFunctions.getResponseString maps data[0] to
     * text. Approval is decided by that text, not by the raw code. An exception outside the inner
     * try blocks, including the NullPointerException from a null reply, is caught at the end and
     * leaves the list empty.
     */
    public ArrayList<SaleResponseData> funGetSaleResponse(String request_response, Context Instance) {
        ArrayList<SaleResponseData> saleResponseData = new ArrayList<>();
        try {
            SaleResponseData responseData = new SaleResponseData();
            Log.e("SaleResponse", "Sale Response" + request_response);
            // No reply: only the raw text and false flags are set, and responseCode and
            // responsestring stay null.
            if (request_response.equalsIgnoreCase("No Response From Server")) {
                responseData.setRequest_response(request_response);
                responseData.setProperTxnResult(false);
                result = false;
                responseData.setResult(result);
                saleResponseData.add(responseData);
                return saleResponseData;
            } else if (request_response.equalsIgnoreCase("Request Timeout")) {
                // A timeout also calls ConstantDeclaration.deleteFile before returning the same
                // false result.
                ConstantDeclaration.deleteFile(Instance);
                responseData.setRequest_response(request_response);
                responseData.setProperTxnResult(false);
                result = false;
                responseData.setResult(result);
                saleResponseData.add(responseData);
                return saleResponseData;
            }
            // Pipe-separated response; the first field is the response code
            String[] data = request_response.split("\\|");
            final String response = BasicFunctions.getResponseString(Instance, data[0]);

            // Whole-reply, case-insensitive matches; a reply with any extra field after No Record
            // Found fails these tests and goes to the else branch.
            if (request_response.equalsIgnoreCase("98|No Record Found") || request_response.equalsIgnoreCase("99|No Record Found")
                    || request_response.equalsIgnoreCase("9986|No Record Found")) {
                // responseCode is not set here and setProperTxnResult is not called, so the flag
                // keeps its default of false.
                result = false;
                try {
                    ConstantDeclaration.deleteFile(Instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                responseData.setResponsestring(response);
                responseData.setRequest_response(request_response);
            } else {
                // Set before the approval check so declined and approved replies both carry the
                // code.
                responseData.setResponseCode(data[0]);
                // Provisionally true; the check below sets it back to false for any text other
                // than the approval text.
                result = true;
                responseData.setResponsestring(response);
                responseData.setRequest_response(request_response);
                if (!response.equalsIgnoreCase("Approved or completed successfully")) {
                    result = false;
                    try {
                        // Reversal rows are cleared on a decline; a failure is only printed and
                        // the remaining steps still run.
                        DatabaseHelper databaseHelper = new DatabaseHelper(
                                Instance, "reversaldata");
                        databaseHelper.deleteAllReversalData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This call has no try of its own, so if it throws, the outer catch ends
                    // parsing and the list comes back empty.
                    ConstantDeclaration.deleteFile(Instance);
                    try {
                        // Declined replies also store data[4] under AUTH; if the index is missing,
                        // the save is skipped and auth_code becomes null.
                        responseData.setAuth_code(data[4]);
                        SaveUtils.saveAuth("PREFERENCE", Instance, "AUTH", responseData.getAuth_code());
                        Log.d("AuthCode :", responseData.getAuth_code());
                    } catch (Exception e) {
                        responseData.setAuth_code(null);
                    }
                    try {
                        responseData.setResponseCode(data[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseData.setResponseCode(null);
                    }
                    try {
                        // A declined reply without field 5 gets a null issuer script.
                        responseData.setIssuerScript(data[5]);
                    } catch (Exception e) {
                        responseData.setIssuerScript(null);
                    }
                    responseData.setProperTxnResult(false);
                } else {
                    try {
                        // Falls back to an empty string instead of null because the next condition
                        // calls isEmpty on it.
                        responseData.setIssuerScript(data[5]);
                    } catch (Exception e) {
                        responseData.setIssuerScript("");
                    }
                    // In this branch response already equals the approval text, so the fields
                    // below are parsed whether or not an issuer script came back.
                    if (!responseData.getIssuerScript().isEmpty() || response.equalsIgnoreCase("Approved or completed successfully")) {
                        try {
                            responseData.setTime(data[1]);
                            Log.d("Time :", responseData.getTime());
                        } catch (Exception e) {
                            responseData.setTime(null);
                        }
                        try {
                            responseData.setDate(data[2]);
                            Log.d("Date :", responseData.getDate());
                        } catch (Exception e) {
                            responseData.setDate(null);
                        }
                        try {
                            responseData.setRrn(data[3]);
                            Log.d("RRN :", responseData.getRrn());
                        } catch (Exception e) {
                            responseData.setRrn(null);
                        }
                        try {
                            responseData.setAuth_code(data[4]);
                            SaveUtils.saveAuth("PREFERENCE", Instance, "AUTH", responseData.getAuth_code());
                            Log.d("AuthCode :", responseData.getAuth_code());
                        } catch (Exception e) {
                            responseData.setAuth_code(null);
                        }
                        try {
                            responseData.setBatch_no(data[6]);
                            Log.d("BatchNo :", responseData.getBatch_no());
                        } catch (Exception e) {
                            responseData.setBatch_no(null);
                        }
                        try {
                            responseData.setStan(data[7]);
                            Log.d("Stan :", responseData.getStan());
                            // STAN is saved only on approval, and only after data[7] was read and
                            // logged without error.
                            SaveUtils.saveStan("PREFERENCE", Instance, "STAN", responseData.getStan());
                        } catch (Exception e) {
                            responseData.setStan(null);
                        }
                        try {
                            responseData.setInternalnal_Card(data[8]);
                            Log.d("InternationalCard :", responseData.getInternalnal_Card());
                        } catch (Exception e) {
                            responseData.setInternalnal_Card(null);
                        }
                        try {
                            responseData.setSE_Number(data[9]);
                            Log.d("SE NO :", responseData.getSE_Number());
                            // The SE number is saved under SE_NUMBER only when data[9] exists,
                            // that is for replies with at least ten fields.
                            SaveUtils.saveSENo("PREFERENCE", Instance, "SE_NUMBER", responseData.getSE_Number());
                        } catch (Exception e) {
                            responseData.setSE_Number(null);
                        }
                    }
                    // The only place the proper-transaction flag becomes true.
                    responseData.setProperTxnResult(true);
                }
            }
            // Copies the task-level result, so the reply object and the field agree on every path
            // that reaches here.
            responseData.setResult(result);
            saleResponseData.add(responseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty only when an exception escaped the inner catches.
        return saleResponseData;
    }
}
