/*
 * Runs one card-sale request on the terminal from start to finish. It reads the amount, tip and
 * extra data from the launching intent, can reload EMV parameters on a background task once a day,
 * then checks the serial number, key state and connectivity before validating the amount. A
 * pending reversal is sent first through UserManager, whose reply returns through
 * setResponseCallback. Otherwise the sale goes to CardPaymentActivity with request code 10, and
 * onActivityResult passes the result to a chip or swipe handler that builds a receipt bundle and
 * opens the signature or receipt screen. Failure paths report through sendReply, which also closes
 * the activity.
 */
package com.interfaces;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.LoadParamManage;
import com.bw.jni.PiccParam;
import com.pos.sdk.emvcore.PosEmvParam;
import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.repository.model.ReversalResponse;
import com.belrivio.GlobalData;
import com.belrivio.activity.CardPaymentActivity;
import com.belrivio.asynctask.SaleResponseData;
import com.belrivio.config.AIDConfig_UAT;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.belrivio.utils.LoadKeys;
import com.zalnetor.CaptureSignature;
import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.zalnetor.ReversalService;
import com.zalnetor.SendReceiptToCustomer;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lives for one request: every path that succeeds or fails ends in finish(), except a few dialogs
 * that leave it open.
 */
public class InitiatePaymentActivity extends AppCompatActivity implements responseCallback {
    /**
     * Set in handleChipResult from the first EMV record's card type; being static, it stays
     * readable from other classes after this activity closes.
     */
    public static String whichCardVersion = null;
    public static String auth_code = null;
    public static String stan = null;
    /**
     * Default shared preferences; they hold the "Systrace" and "Invoice" counters and the
     * "last_time_started" day used by shouldLoadAIDs.
     */
    private SharedPreferences preference;
    /**
     * One editor kept for the activity's life; incrementSystrace writes through it, and
     * handleSwipeResult commits it again.
     */
    SharedPreferences.Editor preferenceEditor;

    /**
     * Chosen by the chip or swipe handler: the signature screen when no PIN block was entered and
     * the card was not read offline, otherwise the receipt screen.
     */
    Intent nextIntent;
    /**
     * The base amount as a string; the order-ID flow in getOrderIDService.onPostExecute replaces
     * it with the amount returned by the server.
     */
    String amount;
    String tipAmount;
    String extraData;
    String merchantName;
    String location;
    String city;
    /**
     * Filled only from a successful getOrderDetails reply and passed to the card screen as
     * "orderid_amount" and "orederid_additional_data".
     */
    String orderIdAmount;
    String orderIdAdditionalData;
    /**
     * "NORMAL" for a plain sale and "ORDERID" after an order lookup; sent to the card screen as
     * "whichOptionCall".
     */
    String optionCall = null;
    /**
     * Static value sent to the card screen as "additionalData".
     */
    public static String additional_data;

    /**
     * Written on the background thread of getOrderIDService and read in its onPostExecute on the
     * UI thread; it stays null if the request throws before anything is assigned.
     */
    private String request_response;
    /**
     * Port passed to UserManager for the reversal request; it falls back to "7111" when the lookup
     * is empty or throws.
     */
    private String xmlPort = "";

    private String terminal_id;
    private String merchant_id;
    /**
     * From the "isfrom" extra. It is null when the key is absent and "" when reading the extras
     * throws. The handlers use it to pick the transaction label and the reversal keys to clear.
     */
    private String mISFrom;

    DecimalFormat amountFormat;
    /**
     * Only checked in handleChipResult: the value "Failed" is reset to null and reported instead
     * of a receipt being built.
     */
    String transactionStatus = null;
    /**
     * Limit strings from the "parameters" extra; checkupperlimit reads indexes 1 to 5, so a
     * non-null array needs at least six numeric entries.
     */
    private String[] parameters;
    /**
     * Taken from the card screen's result; "YES" sends a card that has no PIN block to the receipt
     * screen instead of signature capture.
     */
    private String mIsOfflineTransaction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_init_pay);
        try {
            // getSupportActionBar can be null and requireNonNull would then throw, so the call is
            // wrapped to keep onCreate going.
            Objects.requireNonNull(getSupportActionBar()).hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both singletons must be set up before initiateTransactionProcess calls the device-info
        // and pinpad services through ServiceManager.
        GlobalData.getInstance().init(InitiatePaymentActivity.this);
        ServiceManager.getInstence().init(getApplicationContext());
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        preferenceEditor = preference.edit();
        Intent intent = getIntent();
        amount = intent.getStringExtra("Amount");
        tipAmount = intent.getStringExtra("Tip");
        // The "Tip" extra must be present, since a null string would throw here; an empty tip is
        // stored as "0.0" so the later float parsing works.
        if (tipAmount.isEmpty()) {
            tipAmount = "0.0";
        }
        extraData = intent.getStringExtra("Extra");
        try {
            // Without an extras bundle this throws and mISFrom becomes "". A bundle without
            // "isfrom" gives null, which the handlers treat as a plain sale.
            mISFrom = getIntent().getExtras().getString("isfrom");
        } catch (Exception e) {
            e.printStackTrace();
            mISFrom = "";
        }

        // Merchant and terminal details come from the "PREFERENCE" store with null defaults and
        // are copied into the receipt bundle unchanged.
        merchant_id = SaveUtils.getMerchantID("PREFERENCE", InitiatePaymentActivity.this, "MERCHANTID", null);
        terminal_id = SaveUtils.getTerminalID("PREFERENCE", InitiatePaymentActivity.this, "TERMINALID", null);

        merchantName = SaveUtils.getMerchantName("PREFERENCE", InitiatePaymentActivity.this, "MERCHANTNAME", null);
        location = SaveUtils.getLocation("PREFERENCE", InitiatePaymentActivity.this, "LOCATION", null);
        city = SaveUtils.getCity("PREFERENCE", InitiatePaymentActivity.this, "CITY", null);
        // May be null, in which case checkupperlimit skips the limit checks and passes.
        parameters = getIntent().getExtras().getStringArray("parameters");
        // the formatter is needed by startTransaction, which may run synchronously below
        amountFormat = new DecimalFormat("0.00");
        amountFormat.setMaximumFractionDigits(2);
        // shouldLoadAIDs runs first and records today's day even when IsConfigLoaded is already
        // true. The load therefore runs at most once per day, and only if this process has not
        // loaded the configuration yet.
        if (shouldLoadAIDs() && !ConstantDeclaration.IsConfigLoaded) {
            new LoadParamAsyncTask().execute();
        } else
            initiateTransactionProcess();
    }

    /**
     * Checks for a serial number, prepares the pinpad once, and checks the MAC key and
     * connectivity before choosing between the order-ID dialog and a direct sale; each failure
     * ends the activity through sendReply.
     */
    private void initiateTransactionProcess() {
        String serial = "";
        try {
            // Any failure reading the serial leaves it empty, which is then treated the same as a
            // missing serial.
            serial = ServiceManager.getInstence().getDeviceinfo().getSN();
        } catch (Exception ex) {
            serial = "";
        }
        String mSerialNumber = serial;
        // The counter advances before any check, so each attempt uses a new systrace number even
        // if it fails later; openPaxActivty forwards this new value.
        incrementSystrace();
        if (mSerialNumber != null && !mSerialNumber.isEmpty()) {
            // The pinpad is formatted only while IS_KEY_LOADED is false. An exception is ignored
            // and leaves the flag false, so the format is tried again on the next launch.
            if (!SaveUtils.getIsKeyLoaded("PREFERENCE", InitiatePaymentActivity.this, SaveUtils.IS_KEY_LOADED, false)) {
                try {
                    ServiceManager.getInstence().getPinpad().format();
                    SaveUtils.saveIsKeyLoaded("PREFERENCE", InitiatePaymentActivity.this, SaveUtils.IS_KEY_LOADED, true);
                } catch (Exception ex1) {
                }
            }
            // The sale continues only when calMAC returns true; otherwise the request ends with
            // the key-loading error.
            if (LoadKeys.calMAC(InitiatePaymentActivity.this)) {
                boolean isInternetAvailable = BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this);
                if (isInternetAvailable) {
                    // With ORDER_ID on, the sale's amount comes from the order the dialog asks for
                    if (SaveUtils.getAdditionalData("PREFERENCE", InitiatePaymentActivity.this, "ORDER_ID", "").equalsIgnoreCase("1")) {
                        showIfOrderIDAvailableDialog();
                    } else {
                        startTransaction(amount, tipAmount, extraData);
                    }
                } else {
                    sendReply(getResources().getString(R.string.net_connection_unavailable));
                }
                // Runs after the sale or dialog has been started, and even when there is no
                // connection, whenever calMAC succeeded.
                SaveUtils.saveIsKeyLoaded("PREFERENCE", InitiatePaymentActivity.this, SaveUtils.IS_KEY_LOADED, true);
            } else {
                sendReply(getResources().getString(R.string.error_key_loading));
            }
        } else {
            sendReply("Unable to get the serial number.");
        }
    }

    /**
     * Validates amount and tip under the TIP_ADJUSTMENT and ADDITIONAL_DATA settings, then opens
     * the card screen. A stored reversal takes priority: it is sent instead, and the sale is not
     * started in this launch.
     */
    public void startTransaction(String amnt, String TipAmnt, String mobile) {
        // An empty tip becomes "000000", which parses as 0 in the checks below.
        if (TipAmnt.equalsIgnoreCase("")) {
            TipAmnt = "000000";
        }
        // A non-empty reversal file means an earlier transaction was never confirmed; the reversal
        // reply, handled in getReversalResponse, then closes the activity.
        if (ConstantDeclaration.getReversalFileData().length() != 0) {
            try {
                if (BasicFunctions.isInternetAvailable(this))
                    requestReversalService(ReversalService.getReversalRequest());
                else
                    sendReply(getString(R.string.net_connection_unavailable));
            } catch (Exception x) {
                x.printStackTrace();
            }
        } else {
            // With tip adjustment on, a tip above 20% of the base is rejected first; for example,
            // base 50.00 gives a cap of 10.0, so a tip of 12.00 fails here. checktipamount's 10%
            // cap is still applied later.
            if (SaveUtils.getTipAdjustment("PREFERENCE", InitiatePaymentActivity.this, "TIP_ADJUSTMENT", "")
                    .equalsIgnoreCase("1")
                    && (Double.valueOf(Double.parseDouble(amnt.toString()) * 0.20) < (Double.parseDouble(TipAmnt)))
                    && !TipAmnt.equals("0.00")) {
                sendReply("Tip amount too large, max 20% of base amount");
                return;
            }
            // When ADDITIONAL_DATA is "1", the extra value must be a 10-character mobile number
            // and the upper-limit check is not run.
            if (SaveUtils.getAdditionalData("PREFERENCE", InitiatePaymentActivity.this, "ADDITIONAL_DATA", "")
                    .equalsIgnoreCase("1")) {
                // Only the exact text "0.00" (after trim) is caught here; other amounts go to
                // validateamntSale.
                if (amnt.trim().equals("0.00")) {
                    sendReply(getString(R.string.enter_valid_amount));
                } else {
                    // Length is measured after trimming, so surrounding spaces do not count toward
                    // the 10 characters.
                    if (mobile.trim().length() != 10) {
                        sendReply("Enter valid mobile no");
                    } else {
                        // The mobile number is saved before the amount and tip checks, so it stays
                        // stored even if those checks then reject the sale.
                        SaveUtils.saveAdditionalDataValue("PREFERENCE", InitiatePaymentActivity.this,
                                "ADDITIONAL_DATA_VALUE", "" + mobile);

                        if (BasicFunctions.validateamntSale(amnt)) {
                            boolean checktipamount = checktipamount(amnt, TipAmnt);
                            if (checktipamount) {
                                optionCall = "NORMAL";

                                if (SaveUtils.getTipAdjustment("PREFERENCE", InitiatePaymentActivity.this, "TIP_ADJUSTMENT", "")
                                        .equalsIgnoreCase("1")) {
                                    // Adds tip and base as floats and formats with "0.00"; for
                                    // example, 100.00 + 5.00 gives "105.00".
                                    float _totalAmount = Float.parseFloat(TipAmnt) + Float.parseFloat(amnt);
                                    amnt = String.valueOf(amountFormat.format(_totalAmount));
                                }
                                openPaxActivty(amnt, TipAmnt, mobile);
                            } else {
                                sendReply(getString(R.string.tip_amount_exceed));
                            }
                        } else {
                            sendReply(getString(R.string.invalid_amount));
                        }
                    }
                }
            } else {
                // Plain path: rejects zero, validates the amount, applies the parameter limits,
                // then the 10% tip cap.
                if (amnt.trim().equals("0.00")) {
                    sendReply(getString(R.string.enter_valid_amount));
                } else {
                    if (BasicFunctions.validateamntSale(amnt)) {
                        // Checks the field amount against the launch parameters before the tip
                        // check runs.
                        boolean checkupperlimit = checkupperlimit();
                        if (checkupperlimit) {
                            boolean checktipamount = checktipamount(amnt, TipAmnt);
                            if (checktipamount) {
                                optionCall = "NORMAL";

                                if (SaveUtils.getTipAdjustment("PREFERENCE", InitiatePaymentActivity.this, "TIP_ADJUSTMENT", "")
                                        .equalsIgnoreCase("1")) {
                                    float _totalAmount = Float.parseFloat(tipAmount) + Float.parseFloat(amnt);
                                    amnt = String.valueOf(amountFormat.format(_totalAmount));
                                }
                                openPaxActivty(amnt, "", "");
                            } else {
                                sendReply(getString(R.string.tip_amount_exceed));
                            }
                        } else {
                            // Going over a limit shows a dialog and does not finish, so the
                            // activity stays on screen, unlike the sendReply paths.
                            ConstantDeclaration.showMessageDialog(InitiatePaymentActivity.this,
                                    getResources().getString(R.string.amount_exceed));
                        }
                    } else {
                        sendReply(getString(R.string.invalid_amount));
                    }
                }
            }
        }
    }

    /**
     * Packs the sale details and the current systrace into extras and starts the card screen for a
     * result.
     */
    private void openPaxActivty(String amntResult, String TipAmnt, String mobile) {
        String nfc = "";
        try {
            // The contactless flag defaults to "NO" in the key file; if reading throws, it stays
            // "" and is sent that way.
            nfc = SaveUtils.getData(SaveUtils.KEY_FILE_NAME, InitiatePaymentActivity.this, "CLTS_FLAG", "NO");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, CardPaymentActivity.class);
        intent.putExtra("amount", BasicFunctions.formatAmountAsDecimal(amount));
        intent.putExtra("TipAmt", tipAmount);
        intent.putExtra("NFCSTATUS", nfc);
        // The card screen receives the ordinal of SALE, not its name.
        intent.putExtra("CallFrom", EnumTransactionList.SALE.ordinal());
        intent.putExtra("Type", 2);
        String SystraceKey = "Systrace";
        // Reads the systrace from disk again; it already holds the value incremented in
        // initiateTransactionProcess.
        intent.putExtra("Systrace", PreferenceManager.getDefaultSharedPreferences(InitiatePaymentActivity.this).getString(SystraceKey, ""));
        intent.putExtra("additionalData", additional_data);
        intent.putExtra("whichOptionCall", optionCall);
        intent.putExtra("orderid_amount", orderIdAmount);
        intent.putExtra("orederid_additional_data", orderIdAdditionalData);
        // Request code 10 is the only code onActivityResult handles.
        startActivityForResult(intent, 10);
    }

    /**
     * Clears and deletes every preferences file in the app's shared_prefs directory; the directory
     * must exist, because File.list() returns null otherwise.
     */
    public static void clearSharedPreferences(Context context) {
        File prefsDir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
        String[] prefFiles = prefsDir.list();
        for (int i = 0; i < prefFiles.length; i++) {
            // commit() writes synchronously, so each file is emptied before it is deleted on the
            // next line.
            context.getSharedPreferences(prefFiles[i].replace(".xml", ""), 0).edit().clear().commit();
            new File(prefsDir, prefFiles[i]).delete();
        }
    }

    /**
     * Advances the six-character systrace counter kept in default preferences.
     */
    void incrementSystrace() {
        String SystraceKey = "Systrace";
        // A stored "000041" parses to 41 and becomes "42" before padding; a value that is not
        // numeric throws NumberFormatException.
        String newSystrace = String.valueOf(Integer.parseInt(preference.getString(SystraceKey, "0")) + 1);
        // PaddString is given "0" and a width of 6 to rebuild the fixed-width form that is stored.
        String changed_Systrace = BasicFunctions.PaddString(newSystrace, "0", 6, true);
        preferenceEditor.putString(SystraceKey, changed_Systrace);
        // commit() writes to disk synchronously, so the value read back in openPaxActivty and the
        // handlers is already the new one.
        preferenceEditor.commit();
    }

    /**
     * Same scheme as incrementSystrace, under the "Invoice" key, using its own editor; only the
     * swipe handler calls it.
     */
    void incrementInvoice() {
        String InvoiceKey = "Invoice";
        String newInvoice = String.valueOf(Integer.parseInt(preference.getString(InvoiceKey, "0")) + 1);
        String changed_Invoice = BasicFunctions.PaddString(newInvoice, "0", 6, true);
        SharedPreferences.Editor invoiceEditor = preference.edit();
        invoiceEditor.putString(InvoiceKey, changed_Invoice);
        invoiceEditor.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String systrace = preference.getString("Systrace", "0");
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                assert bundle != null;
                // Read before dispatch so both handlers can route offline transactions and copy
                // the flag into the receipt bundle.
                mIsOfflineTransaction = bundle.getString("isOfflineTrans");
                ArrayList<SaleResponseData> _saleList = (ArrayList<SaleResponseData>) bundle.getSerializable("SalesData");
                ArrayList<EMVResponseData> _emvdata = (ArrayList<EMVResponseData>) bundle.getSerializable("EmvData");
                String sResponseCallFrom = data.getStringExtra("ResponseCallFrom");
                // Only an exact match with the chip_txn string takes the chip path; any other
                // non-null value takes the swipe path, and a null would throw.
                if (data.getStringExtra("ResponseCallFrom").
                        equals(getString(R.string.chip_txn)))
                    handleChipResult(_saleList, _emvdata, bundle);
                else
                    handleSwipeResult(_saleList, _emvdata, bundle);

            } else {
                // If data or "Result" is missing, the array stays empty; null_response[0] then
                // throws below, and the catch replies with user_cancel.
                String[] null_response = {};
                try {
                    null_response = data.getStringExtra("Result").split("\\|");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    String responseMsg = "";
                    // The first '|'-separated field is looked up as a response code to find its
                    // message.
                    responseMsg = BasicFunctions.getResponseString(getApplicationContext(), null_response[0]);
                    if (responseMsg == null || responseMsg.isEmpty()) {
                        responseMsg = getString(R.string.transaction_failed);
                        sendReply(responseMsg);
                    } else if (null_response[0].length() < 3) {
                        sendReply(responseMsg);
                    } else
                        sendReply(null_response[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendReply(getString(R.string.user_cancel));
                }
            }
        }
    }


    /**
     * Builds the receipt bundle from the first sale and EMV records and decides between signature
     * capture and the receipt screen. Any exception, including empty lists, is only printed and
     * leaves the activity open.
     */
    void handleChipResult(ArrayList<SaleResponseData> _saleList, ArrayList<EMVResponseData> _emvdata, Bundle mainBundle) {
        // Clears the stored reversal first, because a card result has arrived; the key pair
        // depends on mISFrom.
        clearReversalData();
        // Any status other than "Failed" is left unchanged and processing continues.
        if (transactionStatus != null && transactionStatus.equalsIgnoreCase("Failed")) {
            transactionStatus = null;
            sendReply("Transaction Failed");
            return;
        }
        try {
            // Only index 0 of each list is read; an empty list throws here, before any screen is
            // started.
            whichCardVersion = _emvdata.get(0).getCardType();
            Bundle finalBundle = new Bundle();
            finalBundle.putString("merchant_name", merchantName);
            finalBundle.putString("merchant_id", merchant_id);
            finalBundle.putString("terminal_id", terminal_id);
            finalBundle.putString("city", city);
            finalBundle.putString("location", location);
            // Null means a plain sale. A non-null value other than the three listed, including "",
            // sets no "transaction" or "CallFrom" entry.
            if (mISFrom == null) {
                finalBundle.putString("transaction", "SALE");
                finalBundle.putString("CallFrom", "Sale");
            } else {
                if (mISFrom.equalsIgnoreCase("balance")) {
                    finalBundle.putString("transaction", getResources().getString(R.string.balance_update));
                    finalBundle.putString("CallFrom", getResources().getString(R.string.balance_update));
                } else if (mISFrom.equalsIgnoreCase("loadmoney")) {
                    finalBundle.putString("transaction", getResources().getString(R.string.add_money));
                    finalBundle.putString("CallFrom", getResources().getString(R.string.add_money));
                } else if (mISFrom.equalsIgnoreCase("balance_enquiry")) {
                    finalBundle.putString("transaction", getResources().getString(R.string.balance_enquiry));
                    finalBundle.putString("CallFrom", getResources().getString(R.string.balance_enquiry));
                }
            }
            finalBundle.putString("isOfflineTrans", mIsOfflineTransaction);
            finalBundle.putString("date", _saleList.get(0).getDate());
            finalBundle.putString("time", _saleList.get(0).getTime());
            finalBundle.putString("rrn", _saleList.get(0).getRrn());
            finalBundle.putString("emvAID", _emvdata.get(0).getEmv_AID());
            finalBundle.putString("emvAPPLName", _emvdata.get(0).getEmv_APPLName());
            finalBundle.putString("emvTSI", _emvdata.get(0).getEmv_TSI());
            finalBundle.putString("emvTc", _emvdata.get(0).getEmvTc());
            finalBundle.putString("emvTVR", _emvdata.get(0).getEmv_TVR());
            finalBundle.putString("batch_no", _saleList.get(0).getBatch_no());
            finalBundle.putString("stan", _saleList.get(0).getStan());
            finalBundle.putString("cardtype", _emvdata.get(0).getCardType());
            finalBundle.putString("authcode", _saleList.get(0).getAuth_code());
            finalBundle.putString("cardno", _emvdata.get(0).getMasked_pan());
            finalBundle.putString("TrackData", _emvdata.get(0).getTrack_data());
            finalBundle.putString("emv_tags", _emvdata.get(0).getEmv_tags());
            finalBundle.putString("mStr9F5BTag", _emvdata.get(0).getIssuerScriptResult());
            // The amount is formatted through formatAmountAsDecimal, while the tip is stored as
            // received.
            finalBundle.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
            finalBundle.putString("tip", tipAmount);
            finalBundle.putString("TipAmt", tipAmount);
            // Guarding against an empty tip keeps Float.parseFloat from throwing on the next line.
            if (tipAmount.isEmpty()) {
                tipAmount = "0.00";
            }
            // String.valueOf on a float sum; for example, "100.00" and "5.0" give "105.0", with no
            // fixed two decimals.
            finalBundle.putString("total_amount", String.valueOf((Float.parseFloat(amount) + Float.parseFloat(tipAmount))));
            finalBundle.putString("card_name", _emvdata.get(0).getCardHolderName());
            String SystraceKey = "Systrace";
            finalBundle.putString("systraceVal", PreferenceManager.getDefaultSharedPreferences(this).getString(SystraceKey, "0"));
            // For a balance enquiry, amount and total are replaced by the "updatedBalance" from
            // the card screen's result.
            if (mISFrom != null && mISFrom.equalsIgnoreCase("balance_enquiry")) {
                finalBundle.putString("total_amount", mainBundle.getString("updatedBalance"));
                finalBundle.putString("amount", mainBundle.getString("updatedBalance"));

            }
            // A null internal-card value is stored as "" so the receipt never receives null for
            // this key.
            if (_saleList.get(0).getInternalnal_Card() != null)
                finalBundle.putString("Internalnal_Card", _saleList.get(0).getInternalnal_Card().trim());
            else finalBundle.putString("Internalnal_Card", "");
            finalBundle.putString("SWIPEORCHIP", CardPaymentActivity.whichCardOption);

            // A record with EMV tags has its CVM result checked first; a record without tags goes
            // straight to the PIN and offline checks below.
            if (!_emvdata.get(0).getEmv_tags().equalsIgnoreCase("")) {
                // A non-empty CVM result goes through the PIN and offline checks; an empty one
                // always leads to signature capture.
                if (!_emvdata.get(0).getEmv_CVMR().equals("")
                        && !_emvdata.get(0).getEmv_CVMR().equals("")
                        && !_emvdata.get(0).getEmv_CVMR().equals("")
                        && !_emvdata.get(0).getEmv_CVMR().equals("")
                        && !_emvdata.get(0).getEmv_CVMR().equals("")) {

                    // A non-empty PIN block means the cardholder was verified by PIN, so the
                    // signature step is skipped and isPinEntered is set for the card screen's
                    // class.
                    if (_emvdata.get(0).getPin_block() != null && _emvdata.get(0).getPin_block().length() != 0) {
                        finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                        nextIntent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                        CardPaymentActivity.isPinEntered = true;
                    } else if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                        finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                        nextIntent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                        CardPaymentActivity.isPinEntered = true;
                    } else {
                        finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                        nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
                    }
                } else {
                    // The PIN block is still copied into the bundle, whatever its value, on the
                    // signature path.
                    finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                    nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
                }

            } else {
                // Same three-way decision as above, without looking at the CVM result.
                if (_emvdata.get(0).getPin_block() != null && _emvdata.get(0).getPin_block().length() != 0) {
                    finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                    nextIntent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                    CardPaymentActivity.isPinEntered = true;
                } else if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                    finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                    nextIntent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                    CardPaymentActivity.isPinEntered = true;
                } else {
                    finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                    nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
                }
            }

            try {
                finalBundle.putString("ResponseCallFrom", mainBundle.getString("ResponseCallFrom"));
            } catch (Exception ex) {
                ex.printStackTrace();
                finalBundle.putString("ResponseCallFrom", "");
            }
            finalBundle.putString("SWIPEORCHIP", CardPaymentActivity.whichCardOption);
            // The next screen receives everything as a single Bundle under the "bundle" extra.
            nextIntent.putExtra("bundle", finalBundle);
            startActivity(nextIntent);
            // Finishing here means Back from the next screen does not return to this activity.
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swipe version of the receipt handoff: it adds SE_NUMBER, blanks the EMV tag fields, and
     * after starting the next screen advances the systrace and invoice counters.
     */
    void handleSwipeResult(ArrayList<SaleResponseData> _saleList, ArrayList<EMVResponseData> _emvdata, Bundle mainBundle) {
        clearReversalData();
        try {
            preferenceEditor.commit();
            Bundle finalBundle = new Bundle();
            finalBundle.putString("merchant_name", merchantName);
            finalBundle.putString("merchant_id", merchant_id);
            finalBundle.putString("terminal_id", terminal_id);
            finalBundle.putString("SWIPEORCHIP", CardPaymentActivity.whichCardOption);
            finalBundle.putString("isOfflineTrans", mIsOfflineTransaction);
            finalBundle.putString("city", city);
            finalBundle.putString("location", location);

            // Unlike the chip handler, this is one else-if chain; an unmatched non-null mISFrom
            // still adds no transaction label.
            if (mISFrom == null) {
                finalBundle.putString("transaction", "SALE");
                finalBundle.putString("CallFrom", "Sale");

            } else if (mISFrom.equalsIgnoreCase("balance")) {
                finalBundle.putString("transaction", getResources().getString(R.string.balance_update));
                finalBundle.putString("CallFrom", getResources().getString(R.string.balance_update));

            } else if (mISFrom.equalsIgnoreCase("loadmoney")) {
                finalBundle.putString("transaction", getResources().getString(R.string.add_money));
                finalBundle.putString("CallFrom", getResources().getString(R.string.add_money));

            } else if (mISFrom.equalsIgnoreCase("balance_enquiry")) {
                finalBundle.putString("transaction", getResources().getString(R.string.balance_enquiry));
                finalBundle.putString("CallFrom", getResources().getString(R.string.balance_enquiry));

            }
            finalBundle.putString("date", _saleList.get(0).getDate());
            finalBundle.putString("time", _saleList.get(0).getTime());
            finalBundle.putString("rrn", _saleList.get(0).getRrn());
            finalBundle.putString("batch_no", _saleList.get(0).getBatch_no());
            finalBundle.putString("stan", _saleList.get(0).getStan());
            finalBundle.putString("authcode", _saleList.get(0).getAuth_code());
            // Only the swipe bundle carries the SE number.
            finalBundle.putString("SE_NUMBER", _saleList.get(0).getSE_Number());
            if (_saleList.get(0).getInternalnal_Card() != null)
                finalBundle.putString("Internalnal_Card", _saleList.get(0).getInternalnal_Card());
            else
                finalBundle.putString("Internalnal_Card", "");
            finalBundle.putString("emvAID", _emvdata.get(0).getEmv_AID());
            finalBundle.putString("emvAPPLName", _emvdata.get(0).getEmv_APPLName());
            finalBundle.putString("emvTSI", _emvdata.get(0).getEmv_TSI());

            finalBundle.putString("emvTVR", _emvdata.get(0).getEmv_TVR());
            finalBundle.putString("emvTc", _emvdata.get(0).getEmvTc());
            finalBundle.putString("cardtype", _emvdata.get(0).getCardType());
            finalBundle.putString("cardno", _emvdata.get(0).getMasked_pan());
            finalBundle.putString("card_name", _emvdata.get(0).getCardHolderName());
            finalBundle.putString("TrackData", _emvdata.get(0).getTrack_data());

            // Tag and script-result entries are sent empty for swipes, even though routing below
            // still reads the record's tags.
            finalBundle.putString("emv_tags", "");
            finalBundle.putString("mStr9F5BTag", "");
            finalBundle.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
            finalBundle.putString("tip", tipAmount);
            finalBundle.putString("TipAmt", tipAmount);
            if (tipAmount.isEmpty()) {
                tipAmount = "0.00";
            }
            finalBundle.putString("total_amount", String.valueOf((Float.parseFloat(amount) + Float.parseFloat(tipAmount))));
            if (mISFrom != null && mISFrom.equalsIgnoreCase("balance_enquiry")) {
                finalBundle.putString("total_amount", mainBundle.getString("updatedBalance"));
                finalBundle.putString("amount", mainBundle.getString("updatedBalance"));

            }
            String SystraceKey = "Systrace";
            finalBundle.putString("systraceVal", PreferenceManager.getDefaultSharedPreferences(this).getString(SystraceKey, "0"));


            // Without tags, routing depends only on the PIN block and the offline flag.
            if (_emvdata.get(0).getEmv_tags().equalsIgnoreCase("")) {
                if (_emvdata.get(0).getPin_block() != null && _emvdata.get(0).getPin_block().length() != 0) {
                    finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                    nextIntent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                    CardPaymentActivity.isPinEntered = true;
                } else if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                    finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                    nextIntent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                    CardPaymentActivity.isPinEntered = true;
                } else {
                    finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                    nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
                }

            } else {
                try {
                    // The null check comes before isEmpty, so a null CVM result uses the tag-less
                    // PIN and offline logic in the else branch.
                    if (_emvdata.get(0).getEmv_CVMR() != null && !_emvdata.get(0).getEmv_CVMR().isEmpty()) {
                        if (!_emvdata.get(0).getEmv_CVMR().equals("")
                                && !_emvdata.get(0).getEmv_CVMR().equals("")
                                && !_emvdata.get(0).getEmv_CVMR().equals("")
                                && !_emvdata.get(0).getEmv_CVMR().equals("")
                                && !_emvdata.get(0).getEmv_CVMR().equals("")) {

                            if (_emvdata.get(0).getPin_block() != null && _emvdata.get(0).getPin_block().length() != 0) {
                                finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                                nextIntent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                CardPaymentActivity.isPinEntered = true;
                            } else if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                                finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                                nextIntent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                CardPaymentActivity.isPinEntered = true;
                            } else {
                                finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                                nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
                            }
                        } else {
                            // An empty CVM result never reaches this point because of the outer
                            // check.
                            finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                            nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
                        }


                    } else {
                        // Null or empty CVM result: the same decision as the tag-less case.
                        if (_emvdata.get(0).getPin_block() != null && _emvdata.get(0).getPin_block().length() != 0) {
                            finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                            nextIntent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                            CardPaymentActivity.isPinEntered = true;
                        } else if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                            finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                            nextIntent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                            CardPaymentActivity.isPinEntered = true;
                        } else {
                            finalBundle.putString("PINBLOCK", _emvdata.get(0).getPin_block());
                            nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                finalBundle.putString("ResponseCallFrom", mainBundle.getString("ResponseCallFrom"));
            } catch (Exception ex) {
                ex.printStackTrace();
                finalBundle.putString("ResponseCallFrom", "");
            }
            // If no branch set nextIntent because an exception was caught above, the value left
            // from an earlier call is used, or a null throws into the outer catch.
            nextIntent.putExtra("bundle", finalBundle);
            startActivity(nextIntent);
            // The "systraceVal" already in the bundle is the value from before this increment; the
            // chip handler does not call either counter.
            incrementSystrace();
            incrementInvoice();
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the reversal record and its data for the current transaction type. For example,
     * "PRE_AUTH" clears the PRE_AUTH_ pair, while values such as "balance" or "loadmoney" match no
     * branch and clear nothing.
     */
    private void clearReversalData() {
        // A plain sale (null) and the value "Sale" share the base REVERSAL keys.
        if (mISFrom == null || mISFrom.equalsIgnoreCase("Sale")) {
            SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null);
            SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL", null);
        } else if (mISFrom.equalsIgnoreCase("CashAtPOS")) {
            SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this, "CASH_REVERSAL_DATA", null);
            SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this, "CASH_REVERSAL", null);

        } else if (mISFrom.equalsIgnoreCase("SaleEMI")) {
            SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this, "EMI_REVERSAL", null);
            SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this, "EMI_REVERSAL_DATA", null);
        } else if (mISFrom.equalsIgnoreCase("PRE_AUTH")) {
            SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this, "PRE_AUTH_REVERSAL_DATA", null);
            SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this, "PRE_AUTH_REVERSAL", null);

        } else if (mISFrom.equalsIgnoreCase("Sale load money")) {
            SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this, "LOAD_MONEY_REVERSAL_DATA", null);
            SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this, "LOAD_MONEY_REVERSAL", null);

        } else if (mISFrom.equalsIgnoreCase("Sale balance enquiry")) {
            SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this, "SALE_BALANCE_ENQUIRY_REVERSAL_DATA", null);
            SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this, "SALE_BALANCE_ENQUIRY_REVERSAL", null);

        } else if (mISFrom.equalsIgnoreCase("Sale balance update")) {
            SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this, "SALE_BALANCE_UPDATE_REVERSAL_DATA", null);
            SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this, "SALE_BALANCE_UPDATE_REVERSAL", null);

        }
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Checks the field amount against the launch limits: [1] alone, [2] with [4] added, [3] with
     * [5] added. A limit of exactly "-1" disables its check.
     */
    private boolean checkupperlimit() {
        boolean uperlimit = false;
        // Without parameters the check passes.
        if (parameters != null) {

            Float floatamount = Float.parseFloat(amount);
            Float debitlimit = Float.parseFloat(parameters[1]);
            Float debitlimtpluscashback = Float.parseFloat(parameters[2]);
            Float fixedcashbac = Float.parseFloat(parameters[4]);
            Float creditLimit = Float.parseFloat(parameters[3]);
            Float fixed = Float.parseFloat(parameters[5]);
            // For example, amount 500, [1]="1000", [2]="-1", [3]="600", [5]="50": 500 ≤ 1000, the
            // second check is skipped, and 550 ≤ 600, so the result is true. All five entries are
            // parsed first, so a non-numeric value throws even when its check would be skipped.
            if ((floatamount <= debitlimit || parameters[1].equalsIgnoreCase("-1")) &&
                    (floatamount + fixedcashbac <= debitlimtpluscashback || parameters[2].equalsIgnoreCase("-1")) &&
                    (floatamount + fixed <= creditLimit || parameters[3].equalsIgnoreCase("-1"))) {

                uperlimit = true;
            } else {
                uperlimit = false;
            }
        } else {
            uperlimit = true;
        }

        return uperlimit;

    }

    /**
     * Returns true the first time it runs on a new day-of-year and saves that day; later calls on
     * the same day return false.
     */
    private boolean shouldLoadAIDs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InitiatePaymentActivity.this);
        int lastDay = prefs.getInt("last_time_started", -1);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        // Only the day-of-year is compared, so the same day number in the following year counts as
        // already done.
        if (currentDay != lastDay) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("last_time_started", currentDay);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Reloads EMV parameters off the UI thread, then continues the transaction on the UI thread
     * whether the load worked or not.
     */
    private class LoadParamAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // loadAidParameters returns true both on success and on exception, so the flag
                // becomes true whenever this line finishes; the actual AID outcome is stored in
                // IS_PARAM_LOADED.
                ConstantDeclaration.IsConfigLoaded = loadAidParameters();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after doInBackground, so the transaction only starts once the
            // parameter load has finished.
            initiateTransactionProcess();
        }

    }

    /**
     * Replaces the terminal's EMV configuration: it empties the existing tables, writes fixed
     * terminal parameters, then loads the contact and contactless AIDs and the CA entries from
     * AIDConfig_UAT.
     */
    boolean loadAidParameters() {
        try {
            // DelCapk and DelAid run first so that the updates below replace the tables rather
            // than add to them.
            ServiceManager.getInstence().getPboc().DelCapk();
            ServiceManager.getInstence().getPboc().DelAid();

            PosEmvParam posEmvParam = ServiceManager.getInstence().getPboc().getPosTermPara();
            ServiceManager.getInstence().getPboc().setEmvParamSetBySdk(false);

            byte[] currencyCode = {0x03, 0x56};
            // Each byte array is copied into a fixed-size field of the terminal parameter object
            // with System.arraycopy, so the array lengths must match the copy counts.
            System.arraycopy(currencyCode, 0, posEmvParam.TransCurrCode, 0, 2);

            byte[] countryCode = {0x03, 0x56};
            System.arraycopy(countryCode, 0, posEmvParam.CountryCode, 0, 2);
            byte[] extCapability = {(byte) 0x60, 0x00, (byte) 0xF0, (byte) 0xA0, 0x01};
            System.arraycopy(extCapability, 0, posEmvParam.ExCapability, 0, 5);
            posEmvParam.TerminalType = 0x22;
            byte[] capability = {(byte) 0xE0, (byte) 0xF8, (byte) 0xC8};
            System.arraycopy(capability, 0, posEmvParam.Capability, 0, 3);


            // The parameters are written and then read back, so the log shows what the device
            // accepted.
            ServiceManager.getInstence().getPboc().setPosTermPara(posEmvParam);
            posEmvParam = ServiceManager.getInstence().getPboc().getPosTermPara();

            LogUtil.i(getClass(), "posEmvParam:" + posEmvParam.toString());

            // Stored terminal parameter files are deleted before the AIDs are rebuilt.
            LoadParamManage.getInstance().DeleteAllTerParamFile();

            Bundle param_mdy = new Bundle();
            param_mdy.putBoolean("m_Support_RRP", true);
            PiccParam.getInstance().UpdateCvmCvp_Mastrt(param_mdy);

            // Each loop assignment overwrites isSuccess, so it ends up reflecting only the last
            // update call made.
            boolean isSuccess = false;
            //adding all AIDS
            for (int i = 0; i < AIDConfig_UAT.aid_data_contact.length; i++) {
                isSuccess = ServiceManager.getInstence().getPboc().updateAID(0, AIDConfig_UAT.aid_data_contact[i]);
            }
            for (int i = 0; i < AIDConfig_UAT.aid_data_contactless.length; i++) {
                isSuccess = ServiceManager.getInstence().getPboc().updateContactlessAID(0, AIDConfig_UAT.aid_data_contactless[i]);
            }
            // The CA entries are loaded only when the last contactless AID update returned true.
            if (isSuccess) {

                // The loop stops two entries before the end of ca_data; with fewer than two
                // entries it does not run.
                for (int i = 0; i < AIDConfig_UAT.ca_data.length - 2; i++) {
                    isSuccess = ServiceManager.getInstence().getPboc().updateRID(0, AIDConfig_UAT.ca_data[i]);
                }
            }

            // IS_PARAM_LOADED records whether the final update call succeeded.
            if (isSuccess)
                SaveUtils.saveIsParamLoaded("PREFERENCE", InitiatePaymentActivity.this, SaveUtils.IS_PARAM_LOADED, true);
            else
                SaveUtils.saveIsParamLoaded("PREFERENCE", InitiatePaymentActivity.this, SaveUtils.IS_PARAM_LOADED, false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }


    /**
     * Allows a tip of at most one tenth of the amount; an empty tip counts as 0.
     */
    private boolean checktipamount(String amnt, String tipAmnt) {
        if (tipAmnt.equalsIgnoreCase("")) {
            tipAmnt = "0";
        }
        boolean checktip = true;
        float tipValue = Float.parseFloat(tipAmnt);
        // For example, amount 50.00 gives a cap of 5.0: a tip of 5.00 passes and 5.01 fails.
        float tipamnt = Float.parseFloat(amnt) / 10;
        if (tipValue > tipamnt) {
            checktip = false;
        } else {
            checktip = true;
        }
        return checktip;
    }

    /**
     * Error and result exit for the request: the message is handed to ClsMiddleWare and the
     * activity is finished. Callers must return afterwards, because finish() does not stop the
     * current method.
     */
    public void sendReply(String message) {
        ClsMiddleWare.sendReplyError(message);
        finish();
    }

    /**
     * Sends the stored reversal request with code 103 through UserManager; the reply comes back
     * through setResponseCallback.
     */
    public void requestReversalService(String reversalData) {
        String Message = "Processing Reversal...";
        try {
            // An empty port from the lookup falls back to "7111", as does an exception from the
            // lookup.
            xmlPort = ConstantDeclaration.funGetPortForRequest(this);
            if (xmlPort.isEmpty()) {
                xmlPort = "7111";
            }
        } catch (Exception e) {
            try {
                xmlPort = "7111";
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            // 103 is passed as both codes; setResponseCallback only acts on a reply with request
            // code 103.
            new UserManager(InitiatePaymentActivity.this, this).DoAction(xmlPort, 103,
                    103, reversalData, Message);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void setResponseCallback(String response, Integer requestCode) {
        if (response != null && !response.equals("")) {
            if (requestCode.intValue() == 103) {
                getReversalResponse(response);
            }
        } else {
            // An empty reply to a reversal keeps the stored reversal file, so it is sent again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Parses the reversal reply on the UI thread and ends the request with the first record's
     * success text.
     */
    public void getReversalResponse(String response) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String message = "";
                        ArrayList<ReversalResponse> reversalResponseObj = new ArrayList<>();
                        // If parsing fails or returns an empty list, the exception is only printed
                        // and the activity is left open.
                        reversalResponseObj = new ReversalService().funGetReversalResponse(response, "", InitiatePaymentActivity.this);
                        message = reversalResponseObj.get(0).getSuccesful();
                        sendReply(message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Asks for the order identifier in a dialog that cannot be dismissed by tapping outside it;
     * the hint uses the stored ORDER_ID_VALUE label.
     */
    public void showIfOrderIDAvailableDialog() {
        final Dialog sameDialog = new Dialog(this);
        sameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sameDialog.setContentView(R.layout.dialog_additional_data_pwd);
        sameDialog.setCanceledOnTouchOutside(false);
        TextView txtBack = (TextView) sameDialog.findViewById(R.id.txtBack);
        TextView txtConfirm = (TextView) sameDialog.findViewById(R.id.txtConfirm);
        final EditText amountField = (EditText) sameDialog.findViewById(R.id.EtvAmnt);
        // The hint text is "Enter " followed by the stored label, which is "" when nothing is
        // saved.
        amountField.setHint("Enter " + SaveUtils.getOrderIdValue("PREFERENCE", InitiatePaymentActivity.this, "ORDER_ID_VALUE", ""));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the dialog; the activity stays open with no transaction
                // started.
                sameDialog.dismiss();
            }
        });
        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the network check, so a lost connection ends the
                // request through sendReply.
                sameDialog.dismiss();
                try {
                    boolean isInternetAvailable = BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this);
                    if (isInternetAvailable)
                        new getOrderIDService(amountField.getText().toString().trim(), "mPOS_",
                                HttpClient1.strAppVer)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        sendReply(getResources().getString(R.string.net_connection_unavailable));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        sameDialog.show();

    }

    /**
     * Looks up an order on the server and, when the reply contains '$', opens the card screen with
     * the order's amount.
     */
    public class getOrderIDService extends AsyncTask<Void, Void, Void> {
        String orderId = null;
        String prefix = null;
        private CustomDialog myPd_bar;

        /**
         * The version argument is accepted but not stored.
         */
        public getOrderIDService(String orderId, String prefix, String version) {
            this.orderId = orderId;
            this.prefix = prefix;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(InitiatePaymentActivity.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });

            } catch (Exception ex) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient1 httpClient1 = new HttpClient1();
                // The reply is stored in the activity field so that onPostExecute can read it.
                request_response = httpClient1.getDataFromUrl(InitiatePaymentActivity.this, orderId + "|" + prefix + "|" + "32", "getOrderDetails");

            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                myPd_bar.dismiss();

                // A '$' in the reply marks a found order; any other reply is shown as a message
                // dialog.
                if (request_response.contains("$")) {
                    optionCall = "ORDERID";
                    // The amount is field 3 of the '$'-separated reply; for example,
                    // "a$b$c$250.00" gives "250.00". A reply with fewer than four fields throws
                    // into the catch.
                    orderIdAmount = request_response.split("\\$")[3];
                    orderIdAdditionalData = request_response;
                    // the card is read for the order's amount as for a plain sale, and its result
                    // comes back to onActivityResult (request code 10)
                    amount = orderIdAmount;
                    openPaxActivty(amount, "", "");

                } else {
                    // The server's reply text is shown as it is, and the activity stays open.
                    ConstantDeclaration.showMessageDialog(InitiatePaymentActivity.this, "" + request_response);
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows message in a centred text view inside a dialog that cannot be cancelled; its single
     * positive button only closes it.
     */
    public void showMessageDialog(Context context, final String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder.setCancelable(false);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setTextColor(Color.parseColor(""));
        tv.setPadding(10, 28, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        alertDialogBuilder.setView(tv);
        alertDialogBuilder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (message.equals("User Already Available!")) {
                }
                dialog.dismiss();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }


}
