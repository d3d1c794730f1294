/*
 * Exposes sale, void, receipt and login entry points. Each one records the requested action in the
 * static transactionType and then sends a device login request through UserManager with service
 * code 101. Replies arrive at setResponseCallback on a fresh instance, which routes code 101 to
 * getLoginResponse and code 102 to getAnyReceiptResponse. The login handler saves the terminal and
 * merchant settings to preferences and fills the static limit arrays. It then either opens the
 * payment or void screen or sends a receipt request under code 102, whose pipe-delimited reply is
 * parsed into a Bundle for the Receipt screen. Failures are reported through
 * ClsMiddleWare.sendReplyError.
 */
package com.interfaces;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.belrivio.utils.ClsGetCardType;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.zalnetor.Receipt;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;

import org.json.JSONException;
import org.json.JSONObject;

public class ClsBelriVioInf implements responseCallback {

    /**
     * Starts empty and is overwritten only when READ_PHONE_STATE is granted, so without that
     * permission it stays empty and the login request is not sent.
     */
    String imei = "";
    /**
     * Settings from a successful login reply, set on the reply instance and then written to
     * preferences; other instances see only the saved copies.
     */
    private String terminal_id;
    private String merchant_id;
    private String merchant_name;
    private String menu;
    private String address;
    private String city;
    private String is_dukpt;
    private String is_contactless;
    private String is_remotekey;
    private String discountrate;
    private String systemDateTime;

    /**
     * The limits, menu, batch number and merchant name split out of one pipe string in
     * getLoginResponse, handed to the payment screen as the parameters extra.
     */
    String[] loginParameters;

    /**
     * Each array holds a scheme label, a PIN limit and a transaction limit, in that order; they
     * are replaced on every successful login and are static so they outlive the reply instance.
     */
    public static String[] visaLimit;
    public static String[] masterLimit;
    public static String[] meastroLimit;
    public static String[] rupayLimit;
    /**
     * Set from the configured port on each request, with a fixed fallback when none is configured;
     * passed as the first argument of UserManager.DoAction.
     */
    String actionCode="";
    /**
     * Static because sale stores them on the calling instance while the payment screen is started
     * from the reply instance; the same holds for strTransactionID, which the any-receipt message
     * needs.
     */
    public static String strAmount, strTipAmount, strExtra;
    public static String strTransactionID;
    /**
     * Read by getLoginResponse to pick the step after login: SALE, VOID, LASTRECEIPT or
     * ANYRECEIPT, while values not listed stop after the settings are saved.
     */
    static String transactionType;


    /**
     * The activity is reached everywhere below through the static ClsMiddleWare.activity; this
     * class keeps no reference of its own.
     */
    public ClsBelriVioInf(Activity activity) {
        ClsMiddleWare clsMiddleWare= new ClsMiddleWare(activity);
    }

    /**
     * Reads the device ID into imei only when READ_PHONE_STATE has been granted; otherwise it
     * returns early and imei keeps its previous value, which is empty on a new instance.
     */
    @SuppressLint("HardwareIds")
    private void get_imei_data() {
        TelephonyManager telephonyManager = (TelephonyManager) ClsMiddleWare.activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(ClsMiddleWare.activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        imei = telephonyManager.getDeviceId();
    }

    /**
     * Checks network, then the device serial, then the device ID, and sends the login only when
     * all three are available. With no network the caller gets an error reply; with a null or
     * empty serial nothing is sent and no reply is made at all.
     */
    private void initiateLoginRequest() {
        if (BasicFunctions.isInternetAvailable(ClsMiddleWare.activity)) {
            String serialNo = ConstantDeclaration.funGetDeviceSerialNo();
            if (serialNo != null && !serialNo.isEmpty()) {
                get_imei_data();
                if (imei != null && !imei.isEmpty()) {
                    // The login prefix is followed by serial, version, integration, an empty slot,
                    // platform type, app version and device ID, each closed by a pipe, so the
                    // message ends with a pipe.
                    String deviceInfo = ConstantDeclaration.login + serialNo + "|" + HttpClient1.strVersion + "|" + HttpClient1.strIntegration + "|" + "" + "|" + HttpClient1.strPlatformType + "|" + HttpClient1.strAppVer + "|" + imei + "|";
                    try {
                        // Code 101 makes the reply go to getLoginResponse via setResponseCallback.
                        requestTCPCall(deviceInfo, 101);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // This retry only refreshes imei. No request is sent in this branch, so the
                    // caller gets an error reply.
                    get_imei_data();
                    ClsMiddleWare.sendReplyError(ClsMiddleWare.activity.getResources().getString(R.string.something_went_wrong_please_try_again));
                }
            }
        } else {
            ClsMiddleWare.sendReplyError(ClsMiddleWare.activity.getResources().getString(R.string.net_connection_unavailable));
        }
    }

    /**
     * Sends one message through UserManager and returns at once; the outcome comes back later
     * through setResponseCallback with the same service code. Any exception is only printed, so
     * the caller gets no error reply for it.
     */
    @SuppressLint("StaticFieldLeak")
    private void requestTCPCall(String message, int service) {
        try {
            String description = "Processing...";
            actionCode = ConstantDeclaration.funGetPortForRequest(ClsMiddleWare.activity);
            if (actionCode.isEmpty()) {
                actionCode = "7111";
            }
            // Replies go to a new ClsBelriVioInf, not to this instance, so state needed after the
            // reply must live in static fields. transactionType, strAmount, strTipAmount, strExtra
            // and strTransactionID are static for that reason. Instance fields set before the
            // call, such as imei, are not seen by the object handling the reply.
            UserManager userManager = new UserManager(new ClsBelriVioInf(ClsMiddleWare.activity), ClsMiddleWare.activity);
            // The service code is passed twice; setResponseCallback switches on the code it
            // receives back, 101 for login and 102 for receipts.
            userManager.DoAction(actionCode, service, service, message, description);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the receipt of the transaction in strTransactionID, marked with A. The terminal and
     * merchant IDs are read from the preference keys TERMINALID and MERCHANTID, which
     * getLoginResponse writes just before calling this method.
     */
    private void initiateAnyReceiptRequest() {
        if (BasicFunctions.isInternetAvailable(ClsMiddleWare.activity)) {
            String message = ConstantDeclaration.anyReceipt + SaveUtils.getTerminalID("PREFERENCE", ClsMiddleWare.activity, "TERMINALID", null)
                    + "|" + SaveUtils.getMerchantID("PREFERENCE", ClsMiddleWare.activity, "MERCHANTID", null)
                    + "|" + "A" + "|" + strTransactionID + "|" + HttpClient1.strAppVer
                    + "|" + ConstantDeclaration.countryCode;
            // Code 102 routes the reply to getAnyReceiptResponse.
            requestTCPCall(message, 102);
        } else {
            ClsMiddleWare.sendReplyError(ClsMiddleWare.activity.getResources().getString(R.string.net_connection_unavailable));
        }
    }

    /**
     * Initiates last receipt request.
     */
    private void initiateLastReceiptRequest() {
        // Same layout as the any-receipt message but marked with L and without a transaction ID.
        if (BasicFunctions.isInternetAvailable(ClsMiddleWare.activity)) {
            String message = ConstantDeclaration.lastTransactionReceipt + SaveUtils.getTerminalID("PREFERENCE", ClsMiddleWare.activity, "TERMINALID", null)
                    + "|" + SaveUtils.getMerchantID("PREFERENCE", ClsMiddleWare.activity, "MERCHANTID", null)
                    + "|" + "L" + "|" + HttpClient1.strAppVer + "|" + ConstantDeclaration.countryCode;
            // Uses code 102 as well, so the last receipt reply is parsed by getAnyReceiptResponse
            // too.
            requestTCPCall(message, 102);
        } else {
            ClsMiddleWare.sendReplyError(ClsMiddleWare.activity.getResources().getString(R.string.net_connection_unavailable));
        }
    }

    /**
     * Although written with this, the three assignments set static fields, so the values are still
     * there when the reply instance starts the payment screen.
     */
    public void sale(String strAmount, String strTipAmount, String strExtra) {
        this.strAmount = strAmount;
        this.strTipAmount = strTipAmount;
        this.strExtra = strExtra;
        transactionType = "SALE";
        initiateLoginRequest();
    }

    /**
     * Only the action is recorded; no transaction is chosen here, and the void screen is opened
     * after login.
     */
    public void voidTransation() {
        transactionType = "VOID";
        initiateLoginRequest();
    }

    /**
     * The ID is stored in a static field before login, since the receipt request is built later on
     * the reply instance.
     */
    public void getAnyReceipt(String txnId) {
        transactionType = "ANYRECEIPT";
        strTransactionID = txnId;
        initiateLoginRequest();
    }

    /**
     * Carries no transaction ID; after login the request is sent with only the saved terminal and
     * merchant IDs.
     */
    public void getLastReceipt() {
        transactionType = "LASTRECEIPT";
        initiateLoginRequest();
    }

    /** The login alone: stores the terminal's settings and starts nothing after it. */
    public void login() {
        transactionType = "LOGIN";
        initiateLoginRequest();
    }

    /**
     * Null or empty replies give an error reply; codes other than 101 and 102 are ignored without
     * any reply.
     */
    @Override
    public void setResponseCallback(String response, Integer responseCode) {
        if (response != null && !response.equals("")) {
            switch (responseCode) {

                case 101:
                    getLoginResponse(response);
                    break;

                case 102:
                    getAnyReceiptResponse(response);
                    break;
            }

        } else {
            ClsMiddleWare.sendReplyError(ClsMiddleWare.activity.getResources().getString(R.string.something_went_wrong_please_try_again));

        }

    }


    /**
     * Login API response: stores the terminal and merchant data coming from the server
     * and continues with the requested transaction.
     *
     * @param response JSON login response
     */
    public void getLoginResponse(final String response) {
        // The work runs through runOnUiThread, so the preference writes and activity starts below
        // happen on the UI thread of ClsMiddleWare.activity.
        ClsMiddleWare.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("RespCode");

                    // Only RespCode 00 counts as success; a missing RespCode throws and ends in
                    // the No response from server error.
                    if (responseCode.equalsIgnoreCase("00")) {

                        // MID and TID are required: a missing one throws out of the whole block
                        // before anything is saved.
                        merchant_id = jsonObject.getString("MID");
                        terminal_id = jsonObject.getString("TID");

                        // A missing MENU key falls back to a fixed 20-character menu string.
                        try {
                            menu = jsonObject.getString("MENU");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            menu = "11110011100000000001";
                        }

                        // Only one 0 is appended, so a 19-character menu becomes 20 characters
                        // while an 18-character one becomes 19.
                        if (menu.length() < 20) {
                            menu = "" + menu + "" + "0";
                        }
                        // These seven keys are also required; any missing one throws to the outer
                        // catch.
                        merchant_name = jsonObject.getString("Merchant_Name");
                        address = jsonObject.getString("Address");
                        city = jsonObject.getString("CITY");
                        is_dukpt = jsonObject.getString("IsDUKPT");
                        is_contactless = jsonObject.getString("ISContactlessEnabled");
                        is_remotekey = jsonObject.getString("ISREMOTEKEYDOWNLOAD");
                        discountrate = jsonObject.getString("DiscountRate");
                        try {
                            // The six server parts are joined without separators; widths of 4, 2,
                            // 2, 2, 2 and 2 give 14 characters, and only a 14-character result is
                            // saved. A missing part throws past the save, so no write is made.
                            systemDateTime = jsonObject.getString("SERVERYEAR");
                            systemDateTime = systemDateTime + jsonObject.getString("SERVERMONTH");
                            systemDateTime = systemDateTime + jsonObject.getString("SERVERDAY");
                            systemDateTime = systemDateTime + jsonObject.getString("SERVERHH");
                            systemDateTime = systemDateTime + jsonObject.getString("SERVERMM");
                            systemDateTime = systemDateTime + jsonObject.getString("SERVERXX");
                            if (systemDateTime != null && systemDateTime.length() == 14) {
                                SaveUtils.saveData("PREFERENCE", ClsMiddleWare.activity, "SYSDATETIME",
                                        systemDateTime);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The limit arrays are replaced here, before the required-key checks
                        // further down, so a reply that later fails those checks still leaves the
                        // new limits in place.
                        visaLimit = new String[3];
                        visaLimit[0] = "VISA";
                        try {
                            // Each limit key falls back to its default only when absent; the
                            // defaults differ by array, 5000.00 and 8000.00 here and for the next
                            // array, 3000.00 and 5000.00 for the last two.
                            visaLimit[1] = jsonObject.getString("visa_pin_limit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            visaLimit[1] = "5000.00";
                        }

                        // A present but empty visa_pin_limit falls back to "5000.00". No such
                        // empty check exists for the other card limits.
                        if (jsonObject.optString("visa_pin_limit", "5000.00").isEmpty()) {
                            visaLimit[1] = "5000.00";
                        }
                        try {
                            visaLimit[2] = jsonObject.getString("visa_txn_limit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            visaLimit[2] = "8000.00";
                        }

                        masterLimit = new String[3];
                        masterLimit[0] = "MASTER";
                        try {
                            masterLimit[1] = jsonObject.getString("master_pin_limit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            masterLimit[1] = "5000.00";
                        }
                        try {
                            masterLimit[2] = jsonObject.getString("master_txn_limit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            masterLimit[2] = "8000.00";
                        }


                        meastroLimit = new String[3];
                        meastroLimit[0] = "MAESTRO";
                        try {
                            meastroLimit[1] = jsonObject.getString("maestro_pin_limit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            meastroLimit[1] = "3000.00";
                        }
                        try {
                            meastroLimit[2] = jsonObject.getString("maestro_txn_limit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            meastroLimit[2] = "5000.00";
                        }

                        rupayLimit = new String[3];
                        rupayLimit[0] = "RUPAY";

                        try {
                            rupayLimit[1] = jsonObject.getString("rupay_pin_limit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rupayLimit[1] = "3000.00";
                        }
                        try {
                            rupayLimit[2] = jsonObject.getString("rupay_txn_limit");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            rupayLimit[2] = "5000.00";
                        }

                        String OneTranLimit = "";
                        String DailyLimit = "";
                        String MonthlyLimit = "";
                        String BatchNo = "";
                        String DAILYTRAN = "";
                        String MONTHLYTRAN = "";

                        // A missing or empty value gives 10000000; the daily and monthly limits
                        // follow the same rule.
                        try {
                            OneTranLimit = jsonObject.getString("OneTime_Limit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            OneTranLimit = "10000000";
                        }
                        if (OneTranLimit.isEmpty()) {
                            OneTranLimit = "10000000";
                        }
                        try {
                            DailyLimit = jsonObject.getString("Daily_Limit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DailyLimit = "10000000";
                        }
                        if (DailyLimit.isEmpty()) {
                            DailyLimit = "10000000";
                        }
                        try {
                            MonthlyLimit = jsonObject.getString("Monthly_Limit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MonthlyLimit = "10000000";
                        }
                        if (MonthlyLimit.isEmpty()) {
                            MonthlyLimit = "10000000";
                        }
                        try {
                            // A missing batch number becomes 000001, but an empty one is kept as
                            // it is.
                            BatchNo = jsonObject.getString("Batch_No");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            BatchNo = "000001";
                        }
                        try {
                            // The running daily and monthly totals default to 0.00 when missing or
                            // empty.
                            DAILYTRAN = jsonObject.getString("DAILYTRAN");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DAILYTRAN = "0.00";
                        }
                        if (DAILYTRAN.isEmpty()) {
                            DAILYTRAN = "0.00";
                        }

                        try {
                            MONTHLYTRAN = jsonObject.getString("MONTHLYTRAN");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MONTHLYTRAN = "0.00";
                        }
                        if (MONTHLYTRAN.isEmpty()) {
                            MONTHLYTRAN = "0.00";
                        }

                        // Joins a leading 1, the three limits, the two totals, menu, batch number
                        // and merchant name, nine fields in all. An empty merchant name leaves a
                        // trailing empty field that split drops, giving eight elements, and a pipe
                        // inside the name adds one.
                        String loginPara = "1" + "|" + OneTranLimit + "|" + DailyLimit + "|" + MonthlyLimit + "|"
                                + DAILYTRAN + "|" + MONTHLYTRAN + "|"
                                + menu + "|" + BatchNo + "|" + merchant_name;

                        loginParameters = loginPara.split("\\|");

                        // These fields must be present in the response; their values are not used here.
                        jsonObject.getString("IsFastlaneEnabled");
                        jsonObject.getString("sponsorBankName");
                        jsonObject.getString("FuelCompany");
                        jsonObject.getString("ISManualEntryEnabled");

                        // Written on every successful login: the MCC code is cleared and the split
                        // flag set to 0.
                        SaveUtils.saveData(SaveUtils.KEY_FILE_NAME, ClsMiddleWare.activity, SaveUtils.KEY_LOGIN_MCC_CODE, "");
                        SaveUtils.saveData(SaveUtils.KEY_FILE_NAME, ClsMiddleWare.activity, SaveUtils.KEY_LOGIN_SPLIT, "0");


                        try {
                            // The login value is stored as received; the catch stores 0 only if
                            // the save itself throws.
                            SaveUtils.saveData("PREFERENCE", ClsMiddleWare.activity, "DUKPTFLAG", is_dukpt);
                        } catch (Exception e) {
                            SaveUtils.saveData("PREFERENCE", ClsMiddleWare.activity, "DUKPTFLAG", "0");
                        }

                        try {
                            // Only 0 disables contactless; any other value, an empty one included,
                            // stores YES.
                            if (is_contactless.equalsIgnoreCase("0")) {
                                SaveUtils.saveData(SaveUtils.KEY_FILE_NAME, ClsMiddleWare.activity, "CLTS_FLAG", "NO");
                            } else {
                                SaveUtils.saveData(SaveUtils.KEY_FILE_NAME, ClsMiddleWare.activity, "CLTS_FLAG", "YES");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SaveUtils.saveData(SaveUtils.KEY_FILE_NAME, ClsMiddleWare.activity, "CLTS_FLAG", "NO");
                        }

                        try {
                            SaveUtils.saveData("PREFERENCE", ClsMiddleWare.activity, "REMOTEKEYFLAG", is_remotekey);
                        } catch (Exception e) {
                            SaveUtils.saveData("PREFERENCE", ClsMiddleWare.activity, "REMOTEKEYFLAG", "0");
                        }

                        try {
                            SaveUtils.saveDiscountforNayara("PREFERENCE", ClsMiddleWare.activity, "DISCOUNT", discountrate);
                        } catch (Exception e) {
                            SaveUtils.saveDiscountforNayara("PREFERENCE", ClsMiddleWare.activity, "DISCOUNT", "0.0");
                        }

                        // Merchant name and IDs are written under two sets of keys; the receipt
                        // requests read TERMINALID and MERCHANTID, so these writes must come
                        // before the dispatch below.
                        SaveUtils.saveMerchantName("PREFERENCE", ClsMiddleWare.activity, "MERCHANTNAME", merchant_name);
                        SaveUtils.saveMerchantID("PREFERENCE", ClsMiddleWare.activity, "MERCHANT_ID", merchant_id);
                        SaveUtils.saveTID("PREFERENCE", ClsMiddleWare.activity, "LAST_TID", terminal_id);

                        SaveUtils.saveTerminalID("PREFERENCE", ClsMiddleWare.activity, "TERMINALID", terminal_id);
                        SaveUtils.saveMerchantID("PREFERENCE", ClsMiddleWare.activity, "MERCHANTID", merchant_id);
                        SaveUtils.saveMerchantName("PREFERENCE", ClsMiddleWare.activity, "MERCHANTNAME", merchant_name);
                        SaveUtils.saveLocation("PREFERENCE", ClsMiddleWare.activity, "LOCATION", address);
                        SaveUtils.saveCity("PREFERENCE", ClsMiddleWare.activity, "CITY", city);

                        try {
                            // Optional keys: when missing they are saved as empty strings.
                            SaveUtils.saveData("PREFERENCE", ClsMiddleWare.activity, "PGMID", jsonObject.getString("PGMID"));
                        } catch (Exception e) {
                            SaveUtils.saveData("PREFERENCE", ClsMiddleWare.activity, "PGMID", "");
                        }
                        try {
                            SaveUtils.saveData("PREFERENCE", ClsMiddleWare.activity, "PGTID", jsonObject.getString("PGTID"));
                        } catch (Exception e) {
                            SaveUtils.saveData("PREFERENCE", ClsMiddleWare.activity, "PGTID", "");
                        }


                        // transactionType was set on the calling instance and is static, so the
                        // reply instance can read it here.
                        if (transactionType.equalsIgnoreCase("SALE")) {
                            Intent intent = new Intent(ClsMiddleWare.activity, InitiatePaymentActivity.class);
                            intent.putExtra("Amount", strAmount);
                            intent.putExtra("Tip", strTipAmount);
                            intent.putExtra("Extra", strExtra);
                            intent.putExtra("parameters", loginParameters);
                            // Started for a result, which the platform delivers to
                            // ClsMiddleWare.activity under request code 102.
                            ClsMiddleWare.activity.startActivityForResult(intent,102);
                        } else if (transactionType.equalsIgnoreCase("VOID")) {
                            Intent intent = new Intent(ClsMiddleWare.activity, com.zalnetor.Void.class);
                            // Passes byList as the byInvoiceOrList extra; no transaction ID is
                            // given to the void screen.
                            intent.putExtra("byInvoiceOrList", "byList");
                            ClsMiddleWare.activity.startActivity(intent);
                        } else if (transactionType.equalsIgnoreCase("LASTRECEIPT")) {

                            // Sent from the reply instance; its reply again arrives at a fresh
                            // instance under code 102.
                            initiateLastReceiptRequest();
                        } else if (transactionType.equalsIgnoreCase("ANYRECEIPT")) {

                            initiateAnyReceiptRequest();

                        }

                    } else if (response.contains("HPCLP1000") || response.contains("update")) {
                        ClsMiddleWare.sendReplyError("Invalid serial number");

                    } else {
                        // Any other failure passes RespDesc through; if RespDesc is missing the
                        // outer catch reports No response from server.
                        ClsMiddleWare.sendReplyError("" + jsonObject.getString("RespDesc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors and missing required keys all end here.
                    ClsMiddleWare.sendReplyError("No response from server");
                }
            }
        });


    }

    /**
     * Any Receipt Api response
     *
     * @param response pipe-delimited receipt data from the server
     */
    public void getAnyReceiptResponse(final String response) {
        ClsMiddleWare.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Matches the fixed no-response text case-insensitively before any splitting.
                    if (response.equalsIgnoreCase("No Response From Server")) {
                        ClsMiddleWare.sendReplyError("No Response From Server");
                    } else if (!response.split("\\|")[0].equalsIgnoreCase("00")) {
                        ClsMiddleWare.sendReplyError("" + response.split("\\|")[0]);
                    } else {

                        Bundle bundle = new Bundle();

                        String txnType = "";
                        try {

                            // A reply with no second field leaves txnType empty, and the fallback
                            // branch then reads that field again and throws to the outer catch.
                            txnType = response.split("\\|")[1];
                        } catch (Exception e) {
                        }

                        // All comparisons ignore case, so TIP or tip takes the Tip branch; codes
                        // not listed are copied to the bundle unchanged.
                        if (txnType.toLowerCase().equalsIgnoreCase("tip adjustment")) {
                            bundle.putString("transaction", "TIP");
                        } else if (txnType.equalsIgnoreCase("Tip")) {
                            bundle.putString("transaction", "Tip");
                        } else if (txnType.equalsIgnoreCase("P")) {
                            bundle.putString("transaction", "Pre-Auth Sale");
                        } else if (txnType.equalsIgnoreCase("PS")) {
                            bundle.putString("transaction", "Pre-Auth Completion");
                        } else if (txnType.equalsIgnoreCase("SALESAELTIPE")) {
                            bundle.putString("transaction", "SALE");
                        } else {
                            bundle.putString("transaction", response.split("\\|")[1]);
                        }

                        // Fields 2 to 11 are read without guards; a reply with fewer fields throws
                        // and ends in the generic error reply.
                        bundle.putString("date", response.split("\\|")[2]);
                        bundle.putString("time", response.split("\\|")[3]);
                        bundle.putString("rrn", response.split("\\|")[4]);
                        bundle.putString("terminal_id", response.split("\\|")[5]);
                        bundle.putString("merchant_id", response.split("\\|")[6]);
                        bundle.putString("batch_no", response.split("\\|")[7]);
                        bundle.putString("stan", response.split("\\|")[8]);
                        bundle.putString("authcode", response.split("\\|")[9]);

                        // Fields 10 and 11 are in minor units. For example 150000 and 5000 give
                        // 1500.0 and 50.0, so amount is 1450.0 and the total shown is 1500.0;
                        // field 10 therefore already includes the tip.
                        Double dbleAmnt = Double.parseDouble(response.split("\\|")[10]) / 100.00;

                        Double dbleTip = Double.parseDouble(response.split("\\|")[11]) / 100.00;

                        Log.e("tip->", "" + dbleTip);
                        Double total_Amt = 0.00;
                        total_Amt = dbleAmnt - dbleTip;
                        Log.e("dbleAmnt->", "" + total_Amt);
                        Double receiptDisplayTotalAmount = total_Amt + dbleTip;
                        bundle.putString("amount", "" + BasicFunctions.formatAmountAsDecimal(String.valueOf(total_Amt)));
                        // With no tip the raw field text is stored, for example 000, instead of
                        // the 0.0 that valueOf would give.
                        if (dbleTip == 0) {
                            bundle.putString("tip", "" + response.split("\\|")[11]);
                            bundle.putString("TipAmt", "" + response.split("\\|")[11]);
                        } else {
                            bundle.putString("tip", String.valueOf(dbleTip));
                            bundle.putString("TipAmt", String.valueOf(dbleTip));
                        }
                        bundle.putString("total_amount", BasicFunctions.formatAmountAsDecimal(String.valueOf(receiptDisplayTotalAmount)));
                        // Field 12 is not read; fields 13 to 16 are required.
                        bundle.putString("location", response.split("\\|")[13]);
                        bundle.putString("city", response.split("\\|")[14]);
                        // The first six card digits are parsed as an int, so leading zeros are
                        // lost, 012345 becomes 12345, and a non-digit among those six throws to
                        // the outer catch.
                        int binNo = Integer.parseInt(response.split("\\|")[15].substring(0, 6));
                        String cardType = ClsGetCardType.getCardType(ClsMiddleWare.activity, String.valueOf(binNo));
                        bundle.putString("cardtype", cardType);
                        bundle.putString("cardno", response.split("\\|")[15]);
                        bundle.putString("card_name", response.split("\\|")[16]);

                        try {
                            // Takes the part after the first underscore of field 17, so a_b gives
                            // b; without an underscore it falls back to empty.
                            bundle.putString("SWIPEORCHIP", response.split("\\|")[17].split("_")[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            bundle.putString("SWIPEORCHIP", "");
                        }


                        String merchantname = "";
                        // Field 18 is read without a guard, so a reply with fewer than 19 fields
                        // ends in the generic error reply; an empty field 18 leaves the name
                        // empty.
                        if ((response.split("\\|")[17] != null) && (!response.split("\\|")[18].isEmpty())) {
                            merchantname = response.split("\\|")[18];
                        }
                        bundle.putString("merchant_name", merchantname);

                        String emvAPPLName = "";
                        try {
                            // Fields 19 to 23 are optional: a missing index is caught and the
                            // value stays empty. String.split drops trailing empty fields, so
                            // empty fields at the end arrive here as missing indices with the same
                            // result.
                            if ((response.split("\\|")[19] != null) && (!response.split("\\|")[19].isEmpty())) {
                                emvAPPLName = response.split("\\|")[19];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bundle.putString("emvAPPLName", emvAPPLName);

                        String emvAID = "";
                        try {
                            if ((response.split("\\|")[20] != null) && (!response.split("\\|")[20].isEmpty())) {
                                emvAID = response.split("\\|")[20];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bundle.putString("emvAID", emvAID);

                        String emvTVR = "";
                        try {
                            if ((response.split("\\|")[21] != null) && (!response.split("\\|")[21].isEmpty())) {
                                emvTVR = response.split("\\|")[21];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bundle.putString("emvTVR", emvTVR);

                        String emvTSI = "";
                        try {
                            if ((response.split("\\|")[22] != null) && (!response.split("\\|")[22].isEmpty())) {
                                emvTSI = response.split("\\|")[22];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String ResponseCallFrom = "";
                        try {
                            if ((response.split("\\|")[23] != null) && (!response.split("\\|")[23].isEmpty())) {
                                ResponseCallFrom = response.split("\\|")[23];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bundle.putString("ResponseCallFrom", ResponseCallFrom);

                        // Without field 29 the card type looked up from the BIN is kept.
                        String cardTypes = cardType;
                        try {
                            // A field 29 that is present but empty sets the card type to empty;
                            // because split drops trailing empty fields, an empty field 29 at the
                            // very end counts as missing and keeps the BIN type instead.
                            if ((response.split("\\|")[29] != null) && (!response.split("\\|")[29].isEmpty())) {
                                cardTypes = response.split("\\|")[29];
                            } else {
                                cardTypes = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Replaces the cardtype put earlier from the BIN lookup.
                        bundle.putString("cardtype", cardTypes);
                        try {
                            // Field 24 is optional and defaults to empty.
                            bundle.putString("systraceVal", response.split("\\|")[24]);
                        } catch (Exception e) {
                            bundle.putString("systraceVal", "");
                        }
                        bundle.putString("emvTSI", emvTSI);
                        // Set to anyReceipt for last receipt replies as well, since both arrive
                        // under code 102.
                        bundle.putString("CallFrom", "anyReceipt");
                        Intent intent = new Intent(ClsMiddleWare.activity, Receipt.class);
                        intent.putExtra("bundle", bundle);
                        ClsMiddleWare.activity.startActivity(intent);

                    }
                } catch (Exception e) {
                    // Errors here are printed and reported to the caller as an error reply.
                    e.printStackTrace();
                    ClsMiddleWare.sendReplyError(ClsMiddleWare.activity.getResources().getString(R.string.something_went_wrong_please_try_again));
                }

            }

        });


    }

}
