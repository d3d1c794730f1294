/*
 * Runs the prepaid-card menu: balance enquiry, top-up, withdrawal and a link to card issuance.
 * Top-up and withdrawal first collect an amount in a dialog; every money path then launches
 * CardPaymentActivity for a result under request code 1, 2 or 3 and stores the returned card
 * fields in instance fields. The initiate methods build a pipe-delimited request from those fields
 * plus the stored terminal and merchant ids and pass it to UserManager with call code 101, 102 or
 * 103. The reply returns through setResponseCallback, which routes it to the matching handler on
 * the UI thread. A top-up or withdrawal reply with status 111 opens an OTP dialog whose submit
 * repeats the same request with the entered code, and a success carrying approval data opens a
 * receipt screen instead of the result dialog.
 */
package com.evdania;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.repository.model.EnumTransactionList;
import com.belrivio.activity.CardPaymentActivity;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own click, focus, key and network-response listener, so the dispatch in onClick,
 * onFocusChange, onKey and setResponseCallback is keyed on view ids and call codes rather than on
 * separate listener objects.
 */
public class HomeScreen_prepaid extends Activity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, responseCallback {

    private String TAG = HomeScreen_prepaid.class.getSimpleName();
    Intent launchIntent;
    RelativeLayout homeButton;
    LinearLayout llCardIssuance, llTopUp, llBalance, llWithdrawal;
    ImageView ivCardIssuance, ivTopUp, ivBalance, ivWithdrawal;
    ImageView cancelImage;
    EditText otpBox1, otpBox2, otpBox3, otpBox4, hiddenOtpEditText;
    TextView titleText, amountLabel, messageText, newBalanceText, mainTitleText, successOrFailText;
    /**
     * Points at the amount field of the most recently shown amount dialog; it outlives that
     * dialog, so the initiate methods and the result dialog can still read the entered amount
     * after dismissal.
     */
    EditTextAlwaysLast amountEditText;
    /**
     * Both patterns are built in amountToDecimal from the locale's decimal separator; this one
     * accepts one to seven digits, the separator and exactly two decimals.
     */
    Pattern amountPattern;
    /**
     * Matches amounts with superfluous leading zeros, such as 05.00, so they are normalised even
     * though they also satisfy amountPattern.
     */
    Pattern zeroPrefixPattern;
    /**
     * Card data returned by CardPaymentActivity; set in onActivityResult and read by every
     * initiate method when it builds its request string.
     */
    String ksn;
    String trackData, port = "";
    String maskedPan;
    String cardHolderName;
    /**
     * Shared between the response handlers: status and message hold the last parsed reply, and
     * amount holds the trimmed amount text captured when a top-up or withdrawal request is built,
     * later printed on the receipt.
     */
    String merchantId, response, message, status, amount, terminalId;
    /**
     * At most one OTP dialog is kept here; showOtpDialog dismisses the previous one before
     * replacing it, which also unregisters that dialog's SMS receiver.
     */
    Dialog otpDialog;
    String callFrom;
    private Context mContext;
    /**
     * Updated by PINTextWatcher after every change to the hidden OTP field and sent as the OTP on
     * submit; null until the first change.
     */
    private String mOTP;
    private TextWatcher PINTextWatcher;
    /**
     * The AdditionalMsg field of the last successful top-up or withdrawal reply.
     */
    String additionalMsg = "";
    Bundle extrasBundle ;
    /**
     * Wires every tile and its icon to onClick, then reads the terminal and merchant ids from
     * stored preferences once; every request string built later embeds them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen_prepaid_new);
        mContext = this;
        homeButton = (RelativeLayout) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);
        llCardIssuance = (LinearLayout) findViewById(R.id.llCardIssuance);
        llCardIssuance.setOnClickListener(this);
        llTopUp = (LinearLayout) findViewById(R.id.llTopUp);
        llTopUp.setOnClickListener(this);
        llWithdrawal = (LinearLayout) findViewById(R.id.llWithdrawl);
        llWithdrawal.setOnClickListener(this);
        llBalance = (LinearLayout) findViewById(R.id.llBalance);
        llBalance.setOnClickListener(this);
        ivCardIssuance = (ImageView) findViewById(R.id.ivCardIssuance);
        ivCardIssuance.setOnClickListener(this);
        ivTopUp = (ImageView) findViewById(R.id.ivTopUp);
        ivTopUp.setOnClickListener(this);
        ivWithdrawal = (ImageView) findViewById(R.id.ivWithdrawl);
        ivWithdrawal.setOnClickListener(this);
        ivBalance = (ImageView) findViewById(R.id.ivBalance);
        ivBalance.setOnClickListener(this);
        terminalId = SaveUtils.getTerminalID("PREFERENCE", HomeScreen_prepaid.this, "TERMINALID", null);
        merchantId = SaveUtils.getMerchantID("PREFERENCE", HomeScreen_prepaid.this, "MERCHANTID", null);
        Log.e("merchant  id", "" + merchantId);

        // A WHICHOPTION extra opens the top-up or withdrawal amount dialog at once; any other
        // value leaves only the menu. With no extras or no such key, the resulting exception is
        // caught and printed, so launching without extras just shows the menu.
        try {
            String whichoption = getIntent().getExtras().getString("WHICHOPTION");

            if (whichoption.equalsIgnoreCase("PREPAIDOPTION")) {
                showAmountEntryForWithDrawalAndTopUp("TOPUP");
            } else if (whichoption.equalsIgnoreCase("WITHDRAWOPTION")) {
                showAmountEntryForWithDrawalAndTopUp("WITHDRAW");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Independent of the block above, so a CallFrom of BalEnquiry starts card reading for a
        // balance check straight away; when the extra is absent the exception is swallowed
        // silently.
        try
        {
            callFrom = getIntent().getExtras().getString("CallFrom");
            if(callFrom.equalsIgnoreCase("BalEnquiry"))
            {
                // Type 10 with an empty amount is the same card request the balance tile sends;
                // the result arrives in onActivityResult under request code 1.
                launchIntent = new Intent(this, CardPaymentActivity.class);
                launchIntent.putExtra("Type", 10);
                launchIntent.putExtra("amount", "");
                startActivityForResult(launchIntent, 1);
            }
        }
        catch(Exception e)
        {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The row layout and its icon share each action, so both ids are checked in every branch.
     */
    @Override
    public void onClick(View view) {

        int v = view.getId();
        if (v == R.id.homeButton) {
            finish();
        } else if (v == R.id.llCardIssuance || v == R.id.ivCardIssuance) {
            // Card issuance is handed off entirely to Prepaid_Issuance without waiting for a
            // result.
            launchIntent = new Intent(this, Prepaid_Issuance.class);
            startActivity(launchIntent);
        } else if (v == R.id.llTopUp || v == R.id.ivTopUp) {
            showAmountEntryForWithDrawalAndTopUp("TOPUP");
        } else if (v == R.id.llWithdrawl || v == R.id.ivWithdrawl) {
            showAmountEntryForWithDrawalAndTopUp("WITHDRAW");
        } else if (v == R.id.llBalance || v == R.id.ivBalance) {
            // Same launch as the BalEnquiry path in onCreate.
            launchIntent = new Intent(this, CardPaymentActivity.class);
            launchIntent.putExtra("Type", 10);
            launchIntent.putExtra("amount", "");
            startActivityForResult(launchIntent, 1);
        }
    }


    /**
     * Only RESULT_OK results are handled; a cancelled card read leaves the screen as it was. The
     * request code tells which flow launched the reader: 1 balance, 2 withdrawal, 3 top-up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // The card fields go into instance fields because the initiate methods build
                    // their requests from them rather than from parameters.
                    extrasBundle = data.getExtras();
                    maskedPan = extrasBundle.getString("masked_pan");
                    cardHolderName = extrasBundle.getString("cardHolderName");
                    ksn = extrasBundle.getString("ksn");
                    trackData = extrasBundle.getString("track_data");
                    Log.e("Card detail", maskedPan + " \n " + cardHolderName);
                    // The network is checked before sending; without it only a message dialog
                    // appears and the card data stays stored.
                    if (BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                        initiatePrepaidGetBalance();
                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));
                    }
                    break;
                }
                case 2: {
                    extrasBundle = data.getExtras();
                    maskedPan = extrasBundle.getString("masked_pan");
                    cardHolderName = extrasBundle.getString("cardHolderName");
                    ksn = extrasBundle.getString("ksn");
                    trackData = extrasBundle.getString("track_data");
                    Log.e("Card detail", maskedPan + " \n " + cardHolderName);
                    if (BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                        // An empty OTP on the first attempt; a reply with status 111 opens the OTP
                        // dialog, whose submit calls this method again with the entered code.
                        initiatePrepaidWithdraw("");
                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));
                    }
                    break;
                }

                case 3: {
                    Bundle extras = data.getExtras();
                    maskedPan = extras.getString("masked_pan");
                    cardHolderName = extras.getString("cardHolderName");
                    ksn = extras.getString("ksn");
                    trackData = extras.getString("track_data");
                    Log.e("Card detail", maskedPan + " \n " + cardHolderName);
                    if (BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                        // Same two-step OTP flow as withdrawal, with OTP type 0 for top-up.
                        initiatePrepaidTopUp("");
                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array: "{}" and "[]"
     * both pass, while "OK" fails both parses and returns false. The handlers still build a
     * JSONObject afterwards, so an array reply ends in their JSONException catch.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps the base context with the Calligraphy wrapper so that library's font handling applies
     * to the views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Turns the field into a cash-register style entry: digits shift in from the right and the
     * separator stays two places from the end. With a dot separator, typing 5 into 0.00 gives
     * 0.005, which fails amountPattern; its digits 0005 are stripped to 005 and shown as 0.05.
     * Typing 0 next gives 0.050, digits 00050, stripped to 050, shown as 0.50.
     */
    public void amountToDecimal(final EditText editText) {
        Locale loc = getResources().getConfiguration().locale;
        DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols(loc);
        // The separator comes from the current locale, so the patterns and the rebuilt text use
        // the same character, for example a comma in locales that write decimals that way.
        final char separator = unusualSymbols.getDecimalSeparator();
        amountPattern = Pattern
                .compile("^(\\d{1,7}[" + separator + "]\\d{2}){1}$");
        zeroPrefixPattern = Pattern.compile("^([0]+\\d{1,6}[" + separator
                + "]\\d{2})$");
        // Set before the watcher is attached, so this seed is not reformatted, and the first
        // keystroke already lands in the layout the watcher keeps.
        if (editText.getText().toString().equals("")) {
            editText.setText("0" + separator + "00");
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text that already matches amountPattern without extra leading zeros is left
                // alone; everything else is rebuilt from its digits only.
                if (!s.toString().matches(amountPattern.toString())
                        || s.toString()
                        .matches(zeroPrefixPattern.toString())) {
                    String userInput = s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmountBuilder = new StringBuilder(
                            userInput);
                    // Leading zeros are dropped only while more than three digits remain, so one
                    // integer digit and two decimals always survive; 0050 becomes 050.
                    while (cashAmountBuilder.length() > 3
                            && cashAmountBuilder.charAt(0) == '0') {
                        cashAmountBuilder.deleteCharAt(0);
                    }
                    // Short input is padded back to three digits: deleting from 0.50 leaves 0.5,
                    // digits 05, padded to 005, shown as 0.05.
                    while (cashAmountBuilder.length() < 3) {
                        cashAmountBuilder.insert(0, '0');
                    }
                    cashAmountBuilder.insert(cashAmountBuilder.length() - 2,
                            separator);
                    // Writing only when the text differs stops the afterTextChanged call that
                    // setText triggers from looping: the rebuilt text matches amountPattern, so
                    // the second call changes nothing.
                    if (!cashAmountBuilder.toString().equals(s.toString())) {
                        editText.setText(cashAmountBuilder.toString());
                    }
                }
                // Keeps the cursor at the end so new digits always enter on the right.
                editText.setSelection(editText.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    /**
     * Builds a full-width amount dialog for top-up or withdrawal; type is matched ignoring case,
     * and anything other than WITHDRAW gets the top-up title. The shared amountEditText field is
     * pointed at this dialog's field, replacing any earlier one.
     */
    private void showAmountEntryForWithDrawalAndTopUp(String type) {
        final Dialog dialog = new Dialog(this);
        final Dialog dialogRef = dialog;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.amount_entry_for_withdrawal_topup_dialog);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        titleText = dialog.findViewById(R.id.txtMainTitle);
        amountLabel = dialog.findViewById(R.id.txtAmountLabel);
        amountEditText = dialog.findViewById(R.id.etdAmountEntry);
        amountToDecimal(amountEditText);
        if (type.equalsIgnoreCase("WITHDRAW")) {
            titleText.setText("Withdraw");
            amountLabel.setText("Enter Withdrawal amount in Rupees");
        } else {
            titleText.setText("Top Up");
            amountLabel.setText("Enter Top Up amount in Rupees");
        }
        cancelImage = (ImageView) dialogRef.findViewById(R.id.cancelDialogView);
        Button submit = (Button) dialogRef.findViewById(R.id.btnSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is a plain text comparison with 0.00; any other text starts card
                // reading with the amount string as shown. Type 9 with request code 2 is the
                // withdrawal pairing and type 8 with request code 3 the top-up pairing, and
                // onActivityResult relies on these request codes.
                if (type.equalsIgnoreCase("WITHDRAW")) {
                    if (!(amountEditText.getText().toString()).equals("0.00")) {
                        Intent intent = new Intent(HomeScreen_prepaid.this, CardPaymentActivity.class);
                        // CallFrom carries the enum ordinal, so reordering EnumTransactionList
                        // changes the value the card activity receives.
                        intent.putExtra("CallFrom", EnumTransactionList.PREPAID_WITHDRAWAL.ordinal());
                        intent.putExtra("Type", 9);
                        intent.putExtra("amount", amountEditText.getText().toString());
                        startActivityForResult(intent, 2);
                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Enter valid amount");
                    }
                } else if (type.equalsIgnoreCase("TOPUP")) {

                    if (!(amountEditText.getText().toString()).equals("0.00")) {
                        Intent intent = new Intent(HomeScreen_prepaid.this, CardPaymentActivity.class);
                        intent.putExtra("CallFrom", EnumTransactionList.PREPAID_TOPUP.ordinal());
                        intent.putExtra("Type", 8);
                        intent.putExtra("amount", amountEditText.getText().toString());
                        startActivityForResult(intent, 3);
                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Enter valid amount");
                    }
                }
                // The dialog is dismissed in every branch, including after the invalid-amount
                // message, so a new amount needs a fresh tap on the tile.
                dialogRef.dismiss();
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRef.dismiss();
            }
        });
        dialogRef.show();
    }

    /**
     * Must run after otpDialog has its content view, since all five fields are looked up inside
     * it; it then wires their listeners.
     */
    private void initOtpViews() {

        hiddenOtpEditText = (EditText) otpDialog.findViewById(R.id.etdHiddenOTP);
        otpBox1 = (EditText) otpDialog.findViewById(R.id.etdOTP1);
        otpBox2 = (EditText) otpDialog.findViewById(R.id.etdOTP2);
        otpBox3 = (EditText) otpDialog.findViewById(R.id.etdOTP3);
        otpBox4 = (EditText) otpDialog.findViewById(R.id.etdOTP4);
        setListener();

    }

    /**
     * The watcher is created before it is attached, so addTextChangedListener receives a non-null
     * PINTextWatcher. Every box also gets this activity as focus and key listener; onKey only acts
     * for the hidden field, so keys on the boxes fall through.
     */
    private void setListener() {

        textChangeListenerPIN();

        otpBox1.setOnFocusChangeListener(this);
        otpBox2.setOnFocusChangeListener(this);
        otpBox3.setOnFocusChangeListener(this);
        otpBox4.setOnFocusChangeListener(this);

        hiddenOtpEditText.addTextChangedListener(PINTextWatcher);
        otpBox1.setOnKeyListener(this);
        otpBox2.setOnKeyListener(this);
        otpBox3.setOnKeyListener(this);
        otpBox4.setOnKeyListener(this);
        hiddenOtpEditText.setOnKeyListener(this);
    }

    /**
     * The visible four boxes only mirror the hidden field: each box shows the digit at its
     * position and is empty past the text's length, so the boxes always match the hidden text.
     */
    private void textChangeListenerPIN() {

        PINTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e("hidden text value", "" + hiddenOtpEditText.getText().length());
                String pin = hiddenOtpEditText.getText().toString();
                EditText[] boxes = {otpBox1, otpBox2, otpBox3, otpBox4};
                for (int box = 0; box < boxes.length; box++) {
                    boxes[box].setText(box < pin.length() ? String.valueOf(pin.charAt(box)) : "");
                }
                // Once four characters are present the keyboard is hidden; only the first four
                // characters are ever mirrored into the boxes.
                if (charSequence.length() == 4) {
                    ConstantDeclaration.hideSoftKeyboard(mContext, otpBox4);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // mOTP always holds the full hidden text, which is what the submit button sends.
                mOTP = editable.toString();
            }
        };
    }

    // Dialog to verify Topup and Withdraw
    private void showOtpDialog(final int otpType) {

        // Dismissing a dialog still on screen runs its dismiss listener, which unregisters that
        // dialog's SMS receiver before a new one is registered below.
        if (otpDialog != null && otpDialog.isShowing()) {
            otpDialog.dismiss();
        }
        otpDialog = new Dialog(this);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable by back or outside touch; the cancel icon is the only control in the
        // dialog that closes it.
        otpDialog.setCancelable(false);
        otpDialog.setContentView(R.layout.prepaid_enter_otp);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(otpDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        otpDialog.getWindow().setAttributes(layoutParams);
        otpDialog.setCanceledOnTouchOutside(false);
        // The fields are looked up only after setContentView, which initOtpViews depends on.
        initOtpViews();

        // OTP type 0 is top-up and 1 is withdrawal, the same values the submit button uses to pick
        // the request; other values keep the layout's default title.
        if (otpType == 0) {
            ((TextView) otpDialog.findViewById(R.id.txtMainTitle)).setText(R.string.title_topup_otp);
        } else if (otpType == 1) {
            ((TextView) otpDialog.findViewById(R.id.txtMainTitle)).setText(R.string.title_withdraw_otp);
        }

        otpDialog.show();

        // the OTP SMS, handed on by IncomingSms as broadcast "otp", fills the OTP while the dialog is open
        final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Setting the hidden field triggers PINTextWatcher, so the boxes and mOTP update
                // as if the code had been typed.
                hiddenOtpEditText.setText(intent.getStringExtra("message"));
            }
        };
        // Registration here is paired with the unregister in the dismiss listener below.
        registerReceiver(otpReceiver, new IntentFilter("otp"));
        otpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                unregisterReceiver(otpReceiver);
            }
        });

        otpDialog.findViewById(R.id.cancelDialogView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpDialog.dismiss();
            }
        });

        // Submit does not close the dialog; it resends the top-up or withdrawal with the current
        // mOTP, and the reply goes to the same response handler as the first attempt.
        otpDialog.findViewById(R.id.btnOTPSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                    if (otpType == 0) {
                        initiatePrepaidTopUp(mOTP);
                    } else if (otpType == 1) {
                        initiatePrepaidWithdraw(mOTP);
                    }
                } else {
                    ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));
                }
            }
        });
    }

    //Prepaid calls
    private void initiatePrepaidGetBalance() {
        // Version strings are read from HttpClient1 at call time.
        String appVer = HttpClient1.strAppVer;
        String intVer = HttpClient1.strIntegration;
        String sAmount = "";
        String iCEData = "";
        // After the prefix come terminal id, merchant id, an empty field, amount, ICE data, ksn,
        // track data, four empty fields, app version and integration version, ending with two
        // pipes. Amount and ICE data are empty here; the top-up and withdrawal requests fill the
        // amount and insert the OTP as an extra field between the integration version and those
        // final pipes.
        String parameters = ConstantDeclaration.PrepaidCardBalanceCheck + terminalId + "|" + merchantId + "||" + sAmount + "|" + iCEData + "|" + ksn + "|" + trackData + "|||||" + appVer + "|" + intVer + "||";

        try {
            requestTCPCall(parameters, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initiatePrepaidTopUp(String otp) {
        // Reads the amount from the last amount dialog's field, which is why the OTP retry sends
        // the same amount as the first attempt.
        amount = amountEditText.getText().toString().trim();
        String appVer = HttpClient1.strAppVer;
        String intVer = HttpClient1.strIntegration;
        // The amount goes out as 12 zero-padded digits without the dot, so 150.00 becomes
        // 000000015000, while the unformatted text kept in amount is what the receipt shows.
        String parameters = ConstantDeclaration.PrepaidCardTopup + terminalId + "|" + merchantId + "||" + formatAmount(amountEditText.getText().toString().trim()) + "||" + ksn + "|" + trackData + "|||||" + appVer + "|" + intVer + "|" + otp + "||";

        try {
            requestTCPCall(parameters, 102);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initiatePrepaidWithdraw(String otp) {
        amount = amountEditText.getText().toString().trim();
        String appVer = HttpClient1.strAppVer;
        String intVer = HttpClient1.strIntegration;
        // Identical to the top-up request apart from the prefix constant and call code 103.
        String parameters = ConstantDeclaration.PrepaidCardWithdrawal + terminalId + "|" + merchantId + "||" + formatAmount(amountEditText.getText().toString().trim()) + "||" + ksn + "|" + trackData + "|||||" + appVer + "|" + intVer + "|" + otp + "||";

        try {
            requestTCPCall(parameters, 103);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends the request over TCP on the configured port, falling back to 7111
    private void requestTCPCall(String request, int requestCode) {
        try {
            port = ConstantDeclaration.funGetPortForRequest(this);
            if (port.isEmpty()) {
                port = "7111";
            }
        } catch (Exception e) {
            port = "7111";
        }
        try {
            // This activity is passed as the callback, so the reply arrives in
            // setResponseCallback, which routes it by the same code that is passed here in both
            // code arguments.
            new UserManager(this, this)
                    .DoAction(port, requestCode, requestCode, request, getResources().getString(R.string.normal_processing));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void getPrepaidGetBalanceResponse(String response) {
        // The reply is stored in the shared response field, which the runnable reads when it runs
        // on the UI thread.
        this.response = response;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (HomeScreen_prepaid.this.response != null && !HomeScreen_prepaid.this.response.equalsIgnoreCase("")) {
                    if (Boolean.valueOf(isJSONValid(HomeScreen_prepaid.this.response))) {
                        try {
                            JSONObject jsonObject = new JSONObject(HomeScreen_prepaid.this.response);
                            status = jsonObject.getString("status");
                            message = jsonObject.getString("Msg");
                            Log.e("status", "" + status);
                            Log.e("Message", "" + message);
                            // Status 0 is success and Msg is shown as the balance; any other
                            // status shows Msg as the failure text. A reply lacking status or Msg
                            // throws in getString, and only a stack trace is printed.
                            if (status.equalsIgnoreCase("0")) {
                                showSuccessOrFail(message, "success", "BalanceEnquiry");
                            } else {
                                showSuccessOrFail(message, "fail", "BalanceEnquiry");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));
                    }
                }
            }

        });
    }

    @SuppressLint("SetTextI18n")
    private void getPrepaidTopUpResponse(String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HomeScreen_prepaid.this.response = response;
                if (response != null && !response.equalsIgnoreCase("")) {
                    if (Boolean.valueOf(isJSONValid(response))) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            status = jsonObject.getString("status");
                            message = jsonObject.getString("Msg");
                            Log.e("status", "" + status);
                            Log.e("Message", "" + message);
                            if (status.equalsIgnoreCase("0")) {
                                // AdditionalMsg is pipe-separated; a first field of 00 means
                                // approval data for a receipt is present, otherwise the plain
                                // success dialog shows Msg as the new balance. For example 00|...
                                // goes to parseReceiptData, while text with no pipe goes straight
                                // to the success dialog. A missing AdditionalMsg throws into the
                                // catch below.
                                additionalMsg = jsonObject.getString("AdditionalMsg");

                                if (additionalMsg != null && additionalMsg.contains("|")) {
                                    String[] responseCode = additionalMsg.split("\\|");
                                    if (responseCode[0].equalsIgnoreCase("00")) {
                                        parseReceiptData(additionalMsg, getString(R.string.prepaid_topup_title), amount);
                                    } else {
                                        showSuccessOrFail(message, "success", "Topup");
                                    }
                                } else {
                                    showSuccessOrFail(message, "success", "Topup");
                                }
                            } else if (status.equalsIgnoreCase("111")) {
                                // Status 111 asks for an OTP; the dialog's submit repeats this
                                // top-up with the entered code.
                                showOtpDialog(0);
                            } else {
                                showSuccessOrFail(message, "fail", "Topup");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                        // With the network down a cancel-style message dialog is shown; with it
                        // up, a generic error message.
                        ConstantDeclaration.showCancelMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));
                    } else {
                        ConstantDeclaration.showMessageDialog(mContext, getString(R.string.something_went_wrong));
                    }
                }
            }
        });
    }


    /**
     * Same decision as the top-up handler, with the withdrawal title on the receipt and OTP type
     * 1; an empty reply only shows a message when the network is down.
     */
    @SuppressLint("SetTextI18n")
    private void getPrepaidWithdrawResponse(String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HomeScreen_prepaid.this.response = response;
                if (response != null && !response.equalsIgnoreCase("")) {
                    if (Boolean.valueOf(isJSONValid(response))) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            status = jsonObject.getString("status");
                            message = jsonObject.getString("Msg");
                            Log.e("status", "" + status);
                            Log.e("Message", "" + message);
                            if (status.equalsIgnoreCase("0")) {
                                additionalMsg = jsonObject.getString("AdditionalMsg");
                                if (additionalMsg != null && additionalMsg.contains("|")) {
                                    String[] responseCode = additionalMsg.split("\\|");
                                    if (responseCode[0].equalsIgnoreCase("00")) {
                                        parseReceiptData(additionalMsg, getString(R.string.prepaid_withdrawal_title), amount);
                                    } else {
                                        showSuccessOrFail(message, "success", "Withdraw");
                                    }
                                } else {
                                    showSuccessOrFail(message, "success", "Withdraw");
                                }
                            } else if (status.equalsIgnoreCase("111")) {
                                showOtpDialog(1);
                            } else {
                                showSuccessOrFail(message, "fail", "Withdraw");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));
                    }
                }
            }
        });

    }


    /**
     * Type picks the title and, together with result, the body. Top-up and withdrawal success show
     * the amount from amountEditText and append msg as the new balance; balance success shows msg
     * as the balance and hides the second line; any failure shows msg alone. Types are matched
     * ignoring case, and any unknown type is titled Top Up.
     */
    public void showSuccessOrFail(String msg, String result, String type) {

        final Dialog dialog = new Dialog(this);
        final Dialog dialogRef = dialog;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_withdrawal_sucess_fail);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);

        mainTitleText = dialog.findViewById(R.id.txtMainTitle);
        messageText = dialog.findViewById(R.id.txtWithdrawMoney);
        newBalanceText = dialog.findViewById(R.id.txtNewBalance);
        successOrFailText = dialog.findViewById(R.id.txtSuccessorFail);
        if (type.equalsIgnoreCase("Withdraw")) {
            mainTitleText.setText("Withdrawal");
        } else if (type.equalsIgnoreCase("BalanceEnquiry")) {
            mainTitleText.setText("Balance");
        } else {
            mainTitleText.setText("Top Up");
        }

        if (result.equalsIgnoreCase("success") && type.equalsIgnoreCase("Topup")) {
            successOrFailText.setText("Success!");
            messageText.setText("Top Up of Rs:" + amountEditText.getText().toString() + " is successful!");
            newBalanceText.setText("Your new balance is" + msg);
        } else if (result.equalsIgnoreCase("success") && type.equalsIgnoreCase("Withdraw")) {
            successOrFailText.setText("Success!");
            messageText.setText("Withdrawal of Rs:" + amountEditText.getText().toString() + " is successful!");
            newBalanceText.setText("Your new balance is" + msg);
        } else if (result.equalsIgnoreCase("success") && type.equalsIgnoreCase("BalanceEnquiry")) {
            successOrFailText.setText("Success!");
            messageText.setText("Your current balance is  Rs:" + msg);
            newBalanceText.setVisibility(View.GONE);
        } else {
            successOrFailText.setText("Failed!");
            messageText.setText(msg);
            newBalanceText.setVisibility(View.GONE);
        }

        // Both the submit button and the cancel icon only dismiss the dialog; nothing else
        // changes.
        cancelImage = (ImageView) dialogRef.findViewById(R.id.cancelDialogView);
        Button submit = (Button) dialogRef.findViewById(R.id.btnSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRef.dismiss();
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogRef.dismiss();
            }
        });
        dialogRef.show();
    }

    /**
     * Acts only on a key-down delete aimed at the hidden field: it clears the box at the last
     * filled position, removes the last character, then keeps focus and the cursor at its end.
     * With 123 entered, box 3 is emptied and the text becomes 12. Returning true consumes the
     * delete so the field does not delete again on its own.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && view.getId() == R.id.etdHiddenOTP) {//Backspace key press
            if (i == KeyEvent.KEYCODE_DEL) {
                //Remove a character from the hidden field, and fall back
                //to the previous EditText and remove the text there
                if (hiddenOtpEditText.getText().length() == 4) {
                    otpBox4.setText("");
                } else if (hiddenOtpEditText.getText().length() == 3) {
                    otpBox3.setText("");
                } else if (hiddenOtpEditText.getText().length() == 2) {
                    otpBox2.setText("");
                } else if (hiddenOtpEditText.getText().length() == 1) {
                    otpBox1.setText("");
                }
                if (hiddenOtpEditText.length() > 0) {
                    hiddenOtpEditText.setText(hiddenOtpEditText.getText().subSequence(0, hiddenOtpEditText.getText().length() - 1));
                    hiddenOtpEditText.requestFocus();
                    hiddenOtpEditText.setSelection(hiddenOtpEditText.getText().length());
                }
                Log.d(TAG, "hidden====>" + hiddenOtpEditText.getText().length());
                Log.e(TAG, "======================================");
                return true;
            } else return false;
        }
        return false;
    }

    /**
     * Any box gaining focus hands focus to the hidden field and opens the keyboard there, so all
     * typing goes through the hidden field and its watcher; losing focus does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.etdOTP1:
            case R.id.etdOTP2:
            case R.id.etdOTP3:
            case R.id.etdOTP4:
                if (b) {
                    ConstantDeclaration.setFocus(hiddenOtpEditText);
                    ConstantDeclaration.showSoftKeyboard(mContext, hiddenOtpEditText);
                }
                break;
        }
    }

    /**
     * Routes a non-empty reply by call code: 101 balance, 102 top-up, 103 withdrawal, matching the
     * codes the initiate methods send; other codes are ignored. A null or empty reply shows a
     * try-again toast, posted through runOnUiThread as each handler also does.
     */
    @Override
    public void setResponseCallback(final String responseValue, Integer callCode) {

        if (null != responseValue && !responseValue.equals("")) {
            switch (callCode) {
                case 101:
                    getPrepaidGetBalanceResponse(responseValue);
                    break;

                case 102:
                    getPrepaidTopUpResponse(responseValue);
                    break;

                case 103:
                    getPrepaidWithdrawResponse(responseValue);
                    break;


                default:
                    break;
            }
        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * Removes every dot and left-pads with zeros to 12 characters: 12.50 becomes 1250 and then
     * 000000001250. Input already 12 or more characters long is returned without padding.
     */
    String formatAmount(String amount) {

        if (amount.contains(".")) {
            amount = amount.replace(".", "");
        }
        int len = amount.length();
        for (int i = 0; i < 12 - len; i++) {
            amount = "0" + amount;
        }
        Log.e("New Amount", amount);
        return amount;
    }

    /**
     * Maps fixed positions of the pipe-separated AdditionalMsg onto the receipt: 1 invoice number,
     * 2 RRN, 4 terminal id, 5 merchant id, 13 auth code, and the card number from field 6. The
     * message needs at least 14 fields, since fewer make an index lookup throw. Date and time come
     * from the device when the receipt is built; location, city and merchant name come from stored
     * preferences.
     */
    private void parseReceiptData(String additionalMsg, String transactionType, String totalAmount) {
        String cardNumber = "";
        String[] sStringArray = additionalMsg.split("\\|");
        // Without a tilde in field 6 the card number stays empty; with one, as in X~1234, it is
        // the text after the first tilde up to any second tilde.
        if (sStringArray[6].contains("~")) {
            cardNumber = sStringArray[6].split("\\~")[1];
            Log.e(TAG, "CardNo" + cardNumber);
        }
        ModelPrepaidReceipt prepaidReceipt = new ModelPrepaidReceipt();
        prepaidReceipt.setCardNo(cardNumber);
        prepaidReceipt.setInvoiceNo(sStringArray[1]);
        prepaidReceipt.setRrn(sStringArray[2]);
        prepaidReceipt.setTid(sStringArray[4]);
        prepaidReceipt.setMid(sStringArray[5]);
        prepaidReceipt.setAuthCode(sStringArray[13]);
        prepaidReceipt.setCardSwipeOrChip(getString(R.string.prepaid_swipe));
        prepaidReceipt.setCardType(getString(R.string.prepaid_card_type));
        prepaidReceipt.setTranType(transactionType);
        prepaidReceipt.setDate(ConstantDeclaration.getCurrentDate());
        prepaidReceipt.setTime(ConstantDeclaration.getCurrentTime());
        prepaidReceipt.setState(SaveUtils.getLocation
                ("PREFERENCE", this, "LOCATION", null));
        prepaidReceipt.setCity(SaveUtils.getCity
                ("PREFERENCE", this, "CITY", null));
        prepaidReceipt.setMerchantName(SaveUtils.getMerchantName
                ("PREFERENCE", this, "MERCHANTNAME", null));
        prepaidReceipt.setTotalAmount(totalAmount);
        Bundle mBundle = new Bundle();
        // The receipt model travels as a Serializable extra under Prepaid_Receipt.RECEIPT_KEY, and
        // this screen stays open underneath the receipt.
        mBundle.putSerializable(Prepaid_Receipt.RECEIPT_KEY, prepaidReceipt);
        Intent intent = new Intent(HomeScreen_prepaid.this, Prepaid_Receipt.class);
        intent.putExtras(mBundle);
        startActivity(intent);

    }

}
