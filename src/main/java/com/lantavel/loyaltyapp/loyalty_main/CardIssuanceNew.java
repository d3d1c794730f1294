/*
 * Runs one screen that either issues a reward card or links a reward program to a card, chosen by
 * the CallFrom intent extra. On start it reads the card's ksn and track data from the intent and
 * the merchant and terminal IDs from preferences. It then sends a pipe-delimited program-list
 * request through requestTCPCall with code 101. setResponseCallback routes each reply by code to a
 * handler that updates the UI on the main thread; the code 101 handler fills rewardList, which the
 * program dialog and its CustomAdapter show for the user to pick from. Submit validates the form
 * and sends a code 102 request, and a successful reply closes the activity.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.R;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the click listener for every tappable view and as the responseCallback passed to
 * UserManager, so user input and server replies both land back in this instance's fields.
 */
public class CardIssuanceNew extends Activity implements View.OnClickListener, responseCallback {

    EditText firstNameField, lastNameField, emailField;
    TextView dialogTitleView, labelView, selectProgramView;
    ListView programListView;
    CustomAdapter programAdapter;
    ImageView cancelDialogImage;
    Dialog programDialog;
    Button cancelButton, submitButton;
    /**
     * Both are set only by tapping a program row; programCode comes from the row's code text and
     * is what the link requests send, trimmed.
     */
    String selectedProgramName, programCode;
    /**
     * fromDateText and toDateText feed the program-linkage request; callFrom, ksn and trackData
     * are read once from the intent in onCreate and are not changed afterwards.
     */
    String fromDateText, toDateText, selectedProgramCode, visitText, valueText, callFrom, ksn, trackData;
    String spareTextA, spareTextB, spareTextC;
    LinearLayout spinnerLayout, merchantIdLayout, terminalIdLayout, valueLayout;
    TextView titleView;
    EditText mobileField;
    private int year;
    private int month;
    private int day;
    private TextView dobView;
    /**
     * Empty from onCreate until a date is picked, then dd-MM-yyyy; it is sent as is in the
     * card-issuance request, so an unpicked date yields an empty field between two pipes.
     */
    private String dateOfBirth;
    /**
     * Holds the port chosen by the most recent requestTCPCall.
     */
    String port = "";
    Calendar c = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
    //get current date without time component
    String todayText = df.format(c.getTime());
    Date todayDate;
    /**
     * Matches strings made only of digits, the empty string included.
     */
    String digitsPattern = "^[0-9]*$";

    RelativeLayout homeButtonLayout, datePickerLayout, mainLayout;

    /**
     * Replaced with a new list on every program-list reply, before the reply is checked, so an
     * invalid reply leaves it empty.
     */
    ArrayList<RewardModel> rewardList = new ArrayList<>();   /*arraylist of programs*/

    /**
     * Loaded from preferences in onCreate with a null default; through string concatenation a
     * missing value reaches the request text as the word null.
     */
    private String terminalId, merchantId;

    /**
     * Builds day-month-year with no zero padding, adding one because Calendar months count from
     * zero; DATE 7 with MONTH 2 gives "7-3-" followed by the year.
     */
    public static String getDate(Calendar c) {
        return "" + c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.YEAR);
    }

    /**
     * Seeds the year, month and day fields with the current date.
     */
    private void getCalender() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Blanks the program label and the mobile, email and name fields and restores the birth-date
     * hint text; it leaves dateOfBirth, programCode and the selected-program fields as they were.
     */
    final void clearFieldAfterError() {
        selectProgramView.setText("");
        dobView.setText("Date Of Birth");
        mobileField.setText("");
        emailField.setText("");
        firstNameField.setText("");
        lastNameField.setText("");
    }

    /* basic building blocks of final urls */
    private void initiateRewardGetProgram() {
        // Appends merchant ID, terminal ID, app version, country code and platform type after the
        // request prefix, separated by pipes. The result is sent with code 101, so
        // setResponseCallback routes the reply to getRewardGetProgramResponse.
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append(ConstantDeclaration.RewardGetProgram);
        mBuilder.append(merchantId + "|");
        mBuilder.append(terminalId + "|");
        mBuilder.append(com.zalnetor.HttpClient1.strAppVer + "|");
        mBuilder.append(ConstantDeclaration.countryCode + "|");
        mBuilder.append(com.zalnetor.HttpClient1.strPlatformType);

        String strFinalURL = mBuilder.toString();

        Log.e("Message", strFinalURL);
        try {
            requestTCPCall(strFinalURL, 101);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /* called when a card is issued */
    private void initiateRewardLinkCardWithProgram() {
        // Sends code 102 with merchant ID, terminal ID, ksn, track data, program code, first and
        // last name, birth date, email, mobile, platform type and app version, pipe-separated in
        // that order; here platform comes before version, the reverse of the program-list request.
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append(ConstantDeclaration.RewardLinkCardWithProgram);
        mBuilder.append(merchantId + "|");
        mBuilder.append(terminalId + "|");
        mBuilder.append(ksn + "|");
        mBuilder.append(trackData + "|");
        // programCode is non-null here because submit first requires the program label to be
        // filled, and only a row tap fills it, setting programCode in the same step.
        mBuilder.append(programCode.trim() + "|");
        // Typed values go through fieldValue so that a pipe inside a name, email or mobile number
        // cannot shift the fields that follow.
        mBuilder.append(fieldValue(firstNameField.getText().toString().trim()) + "|");
        mBuilder.append(fieldValue(lastNameField.getText().toString().trim()) + "|");
        mBuilder.append(dateOfBirth + "|");
        mBuilder.append(fieldValue(emailField.getText().toString().trim()) + "|");
        mBuilder.append(fieldValue(mobileField.getText().toString().trim()) + "|");
        mBuilder.append(com.zalnetor.HttpClient1.strPlatformType + "|");
        mBuilder.append(com.zalnetor.HttpClient1.strAppVer + "");


        String strFinalURL = mBuilder.toString();
        try {
            requestTCPCall(strFinalURL, 102);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /* called when call from program linkage*/
    private void initiateRewardLinkProgram() {
        // Sends code 102 with merchant ID, terminal ID, ksn, track data, program code, the
        // program's from and to dates, platform type and app version. It includes no customer
        // details, and its reply goes to the same handler as a card issuance.
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append(ConstantDeclaration.RewardLinkProgram);
        mBuilder.append(merchantId + "|");
        mBuilder.append(terminalId + "|");
        mBuilder.append(ksn + "|");
        mBuilder.append(trackData + "|");
        mBuilder.append(programCode.trim() + "|");
        mBuilder.append(fromDateText + "|");
        mBuilder.append(toDateText + "|");
        mBuilder.append(com.zalnetor.HttpClient1.strPlatformType + "|");
        mBuilder.append(com.zalnetor.HttpClient1.strAppVer + "");

        String strFinalURL = mBuilder.toString();
        try {
            requestTCPCall(strFinalURL, 102);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /* keeps an entered value within a single field of the request */
    private static String fieldValue(String value) {
        // Removes every pipe character, so "Ann|Lee" becomes "AnnLee"; null passes through
        // unchanged.
        return value == null ? null : value.replace("|", "");
    }

    // TCP Call
    private void requestTCPCall(String strFinalURL, int requestCode) {
        // Asks ConstantDeclaration for the port and falls back to 7111 when it returns an empty
        // string or the lookup throws; a null result also ends at 7111, because isEmpty on null
        // throws and lands in the catch.
        try {
            port = com.selneno.utils.ConstantDeclaration.funGetPortForRequest(this);

            if (port.isEmpty()) {
                port = "7111";

            }
        } catch (Exception e) {

            port = "7111";
        }
        // A fresh UserManager is built per request with this activity in both argument positions,
        // and requestCode is passed in both code positions, with the processing text taken from a
        // string resource. Failures here are only printed.
        try {
            UserManager mUserManager = new UserManager(CardIssuanceNew.this, CardIssuanceNew.this);
            mUserManager.DoAction(port, requestCode, requestCode, strFinalURL, CardIssuanceNew.this.getResources().getString(R.string.normal_processing));

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /*response received from server is under this*/
    private void getRewardGetProgramResponse(final String response) {
        // Parsing and UI work are posted through runOnUiThread, so this handler works whichever
        // thread delivers the reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardList = new ArrayList<RewardModel>();


                // Only non-empty text that parses as a JSON object or array is examined; anything
                // else is dropped without a message, leaving rewardList empty.
                if (response != null && !response.equalsIgnoreCase("") && isJSONValid(response) == true) {
                    try {


                        JSONObject mainJSonObject = new JSONObject(response);

                        // A status of 0 means Msg is an array of programs; any other status means
                        // Msg is a message string shown to the user.
                        if (mainJSonObject.getInt("status") == 0) {

                            JSONArray msgArray = mainJSonObject.getJSONArray("Msg");

                            // Each entry needs ProgramCode, Visit, Value, FromDate and ToDate; a
                            // missing key throws out of the whole loop to the outer catch, so
                            // entries already added stay and the rest are skipped.
                            for (int i = 0; i < msgArray.length(); i++) {

                                JSONObject jsonObject = msgArray.getJSONObject(i);

                                RewardModel rewardModel = new RewardModel();
                                rewardModel.setProgcode(jsonObject.getString("ProgramCode"));
                                /* program description is in unreadable format. it needs to be decoded*/
                                try {
                                    // Decoding turns percent escapes and plus signs into
                                    // characters, so "Gold%20Plan" becomes "Gold Plan"; if the
                                    // charset is refused, the description stays unset and the
                                    // entry is still added.
                                    rewardModel.setProgdesc(URLDecoder.decode(jsonObject.getString("ProgramDesc"), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                rewardModel.setVisit(jsonObject.getString("Visit"));
                                rewardModel.setValue(jsonObject.getString("Value"));
                                rewardModel.setFromdate(jsonObject.getString("FromDate"));
                                rewardModel.setTodate(jsonObject.getString("ToDate"));
                                rewardModel.setProgcode(jsonObject.getString("ProgramCode"));
                                rewardList.add(rewardModel);

                            }

                            Log.e("Json array list", "" + rewardList);

                        } else {
                            ConstantDeclaration.showMessageDialog(CardIssuanceNew.this, mainJSonObject.getString("Msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    /*response received for the card issuance or program linkage request*/
    private void getRewardLinkCardWithProgramResponse(final String response) {

        // Runs on the UI thread like the program-list handler, and the same validity checks drop
        // empty or non-JSON replies without any message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (response != null && !response.equalsIgnoreCase("") && isJSONValid(response) == true) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        // On status 0 the reply's Msg is shown in a custom dialog whose only
                        // visible button, relabelled Ok, dismisses it and closes the activity;
                        // cancelling with back also closes it, while touches outside do nothing.
                        if (jsonObject.getInt("status") == 0) {
                            final String msg = jsonObject.getString("Msg");
                            final Dialog dialog = new Dialog(CardIssuanceNew.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.custom_dialogbox);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();

                                }
                            });
                            TextView titleMessage = (TextView) dialog.findViewById(R.id.txt_title);
                            Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);
                            Button noButton = (Button) dialog.findViewById(R.id.btn_no);
                            titleMessage.setText(msg);
                            // The yes button is hidden, so its listener cannot be reached from the
                            // screen.
                            yesButton.setVisibility(View.GONE);
                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                            noButton.setText("Ok");
                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                            dialog.show();

                        } else {
                            // A non-zero status shows Msg in a message dialog and keeps the form
                            // open with its entries, so the user can correct them and submit
                            // again.
                            ConstantDeclaration.showMessageDialog(CardIssuanceNew.this, jsonObject.getString("Msg"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Requires a CallFrom extra: without any extras or that key, getExtras or the later
     * equalsIgnoreCase call throws. Only HomeCardIssuance and HomeProgramLink set the title and
     * read ksn and track data; any other value leaves the title unchanged and ksn and track data
     * null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_issuance_new);

        homeButtonLayout = (RelativeLayout) findViewById(R.id.homeButton);
        homeButtonLayout.setOnClickListener(this);

        dateOfBirth = "";

        titleView = (TextView) findViewById(R.id.txtSaleTitle);

        callFrom = getIntent().getExtras().getString("CallFrom");

        if (callFrom.equalsIgnoreCase("HomeCardIssuance")) {
            titleView.setText("Reward / Issue Card");
            String strCardNumber = getIntent().getStringExtra("CardNumber");
            ksn = getIntent().getStringExtra("mKsn");
            trackData = getIntent().getStringExtra("mTrackdata");
        }
        if (callFrom.equalsIgnoreCase("HomeProgramLink")) {
            titleView.setText("Reward / Program Linkage");
            ksn = getIntent().getStringExtra("mKsn");
            trackData = getIntent().getStringExtra("mTrackdata");
        }

        programAdapter = new CustomAdapter(getApplicationContext(), R.layout.spinner_row);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        terminalIdLayout = (LinearLayout) findViewById(R.id.llTerId);
        merchantIdLayout = (LinearLayout) findViewById(R.id.llMerId);

        datePickerLayout = (RelativeLayout) findViewById(R.id.datePickerLayout);
        datePickerLayout.setOnClickListener(this);

        valueLayout = (LinearLayout) findViewById(R.id.llValue);


        spinnerLayout = (LinearLayout) findViewById(R.id.spinnerView);

        firstNameField = (EditText) findViewById(R.id.etdFirstName);

        lastNameField = (EditText) findViewById(R.id.etdLastName);
        emailField = (EditText) findViewById(R.id.etdEmail);
        dobView = (TextView) findViewById(R.id.fromdate);
        mobileField = (EditText) findViewById(R.id.etdMobile);
        submitButton = (Button) findViewById(R.id.submit);


        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        selectProgramView = (TextView) findViewById(R.id.selectProgram);


        submitButton.setOnClickListener(this);
        spinnerLayout.setOnClickListener(this);

        getCalender();

        // Read before the program-list request below, which embeds both IDs.
        terminalId = SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null);
        merchantId = SaveUtils.getMerchantID("PREFERENCE", this, "MERCHANTID", null);
        Log.e("merchant  id", "" + merchantId);

        // Program linkage hides the terminal, merchant, birth-date and value rows, so dateOfBirth
        // stays empty in that mode.
        if (callFrom.equalsIgnoreCase("HomeProgramLink")) {
            terminalIdLayout.setVisibility(View.GONE);
            merchantIdLayout.setVisibility(View.GONE);
            datePickerLayout.setVisibility(View.GONE);
            valueLayout.setVisibility(View.GONE);
        } else {
            terminalIdLayout.setVisibility(View.VISIBLE);
            merchantIdLayout.setVisibility(View.VISIBLE);
            datePickerLayout.setVisibility(View.VISIBLE);
            valueLayout.setVisibility(View.VISIBLE);
        }
        // The program list is requested only here; with no connection the list stays empty and the
        // program dialog shows no rows, since nothing else sends the request.
        if (BasicFunctions.isInternetAvailable(this))
            initiateRewardGetProgram();
        else {
            ConstantDeclaration.showMessageDialog(this, CardIssuanceNew.this.getResources().getString(R.string.net_connection_unavailable));
        }

    }

    /**
     * Every tap first re-parses today's date text into todayDate; the switch then handles the view
     * by its ID.
     */
    @Override
    public void onClick(View v) {

        try {
            todayDate = df.parse(todayText);
            Log.e("todays date", "" + todayDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String name = firstNameField.getText().toString() + lastNameField.getText().toString();

        switch (v.getId()) {
            case R.id.spinnerView:
                // A new dialog and a new adapter are built on every open, so rows do not pile up
                // across opens; they show whatever rewardList holds at that moment.
                programDialog = new Dialog(CardIssuanceNew.this);
                programDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                programDialog.setContentView(R.layout.dialogselection);
                programDialog.setCanceledOnTouchOutside(false);
                dialogTitleView = (TextView) programDialog.findViewById(R.id.dialogTitle);
                dialogTitleView.setText("Programs");
                cancelDialogImage = (ImageView) programDialog.findViewById(R.id.cancelDialogView);

                cancelDialogImage.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View v) {
                        programDialog.dismiss();
                    }
                });

                programListView = (ListView) programDialog.findViewById(R.id.listOfPrograms);
                programAdapter = new CustomAdapter(getApplicationContext(), R.layout.spinner_row);

                programListView.setAdapter(programAdapter);

                // Until a row is tapped, each pass overwrites fromDateText and toDateText, so they
                // hold the last program's dates. Tapping a row replaces them with that program's
                // dates, and reopening the dialog keeps them.
                for (int i = 0; i < rewardList.size(); i++) {
                    RewardModel rewardModel = rewardList.get(i);
                    String progcode = rewardModel.getProgcode();
                    String vis = rewardModel.getVisit();
                    String val = rewardModel.getValue();
                    String fromdate = rewardModel.getFromdate();
                    if (selectedProgramCode == null)
                        fromDateText = fromdate;

                    String todate = rewardModel.getTodate();
                    if (selectedProgramCode == null)
                        toDateText = todate;

                    programAdapter.add(rewardModel);

                }
                programDialog.show();

                break;
            case R.id.btnCancel:
               finish();
                break;
            case R.id.datePickerLayout:
               // Resets the year, month and day fields to today so the picker opens on the current
               // date.
               final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog pickerDialog = new DatePickerDialog(CardIssuanceNew.this, R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // The callback parameters and these locals shadow the activity's year,
                        // month and day fields, so picking a date does not change those fields.
                        // Zero padding and the one-based month give dd-MM-yyyy: dayOfMonth 5 with
                        // monthOfYear 0 gives "05-01-" followed by the year.
                        String day = String.format("%02d", dayOfMonth);
                        String month = String.format("%02d", (monthOfYear + 1));

                        dateOfBirth = String.valueOf(day+"-"+month+"-"+year);

                        dobView.setText(dateOfBirth);
                    }
                }, year, month, day);

                pickerDialog.setTitle("Please select date of Birth");
                // The picker allows birth dates from 70 years ago to 18 years ago, counted from
                // now, so the customer's age falls within that band.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -18);
                pickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                Calendar calendar2 = Calendar.getInstance();
                calendar2.add(Calendar.YEAR, -70);
                pickerDialog.getDatePicker().setMinDate(calendar2.getTimeInMillis());
                pickerDialog.getDatePicker().setCalendarViewShown(false);
                pickerDialog.show();
                break;
            // Checks run in order and stop at the first one that fails, each showing its own
            // message; every check after the program check applies only to HomeCardIssuance, so
            // program linkage needs just a selected program before sending.
            case R.id.submit:
                ConstantDeclaration.hideKeyboardDirect(CardIssuanceNew.this);
                if (selectProgramView.getText().toString().equals("")) {
                    ConstantDeclaration.showMessageDialog(this, "Please select program");
                } else if (callFrom.equalsIgnoreCase("HomeCardIssuance")  && (firstNameField.getText().toString().trim().equals("") || firstNameField.getText().toString().trim().length() <= 0)) {
                    ConstantDeclaration.showMessageDialog(this, "Please enter first name");
                } else if (callFrom.equalsIgnoreCase("HomeCardIssuance")  && (lastNameField.getText().toString().trim().equals("") || lastNameField.getText().toString().trim().length() <= 0)) {
                    ConstantDeclaration.showMessageDialog(this, "Please enter last name");
                } else if (callFrom.equalsIgnoreCase("HomeCardIssuance")  && firstNameField.getText().toString().matches(digitsPattern) && lastNameField.getText().toString().matches(digitsPattern)) {
                    ConstantDeclaration.showMessageDialog(this, "You cann't enter number in name field");
                } else if (callFrom.equalsIgnoreCase("HomeCardIssuance")  && firstNameField.getText().toString().matches(".*\\d.*") && lastNameField.getText().toString().matches(".*\\d.*")) {
                    ConstantDeclaration.showMessageDialog(this, "Please donot enter number along with name");
                } else if (callFrom.equalsIgnoreCase("HomeCardIssuance")  && mobileField.getText().toString().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(this, "Please enter mobile number");
                } else if (callFrom.equalsIgnoreCase("HomeCardIssuance")  && mobileField.getText().toString().length() == 0 || callFrom.equalsIgnoreCase("HomeCardIssuance")  && mobileField.getText().toString().length() < 10 || callFrom.equalsIgnoreCase("HomeCardIssuance")  && mobileField.getText().toString().substring(0, 1).equalsIgnoreCase("0")) {
                    ConstantDeclaration.showMessageDialog(this, "Please enter valid mobile number");
                } else if (callFrom.equalsIgnoreCase("HomeCardIssuance")  && emailField.getText().toString().length() != 0) {
                    if (!ConstantDeclaration.isValid(emailField.getText().toString().trim())) {
                        ConstantDeclaration.showMessageDialog(this, "Please enter valid email id");
                    } else {
                        try {
                            if (BasicFunctions.isInternetAvailable(this)) {
                                if (callFrom.equalsIgnoreCase("HomeCardIssuance")) {
                                    initiateRewardLinkCardWithProgram();
                                } else {
                                    initiateRewardLinkProgram();
                                }


                            } else {
                                ConstantDeclaration.showMessageDialog(this, CardIssuanceNew.this.getResources().getString(R.string.net_connection_unavailable));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Reached once every issuance check has passed, or in any mode other than
                    // HomeCardIssuance, where only the program selection was checked.
                    try {
                        if (BasicFunctions.isInternetAvailable(this)) {
                            if (callFrom.equalsIgnoreCase("HomeCardIssuance")) {
                                initiateRewardLinkCardWithProgram();
                            } else {
                                initiateRewardLinkProgram();
                            }

                        } else {
                            ConstantDeclaration.showMessageDialog(this, CardIssuanceNew.this.getResources().getString(R.string.net_connection_unavailable));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Tapping the background only hides the keyboard.
            case R.id.mainLayout:
                ConstantDeclaration.hideKeyboardDirect(CardIssuanceNew.this);
                break;
            case R.id.homeButton:
                finish();
                break;

        }

    }

    /**
     * Back closes the screen the same way the home and cancel buttons do.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Keeps its own items list beside ArrayAdapter's storage and serves getCount and getItem from
     * it, so the rows come only from what add put in.
     */
    public class CustomAdapter extends ArrayAdapter {
        List items = new ArrayList();

        public class LayoutHandler {
            TextView descriptionView, codeView;
        }

        public CustomAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Appends to both lists, so ArrayAdapter's storage and items hold the same entries in the
         * same order.
         */
        @Override
        public void add(Object object) {
            super.add(object);
            items.add(object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Reuses a recycled row and its tagged holder when one is given, inflating spinner_row
         * only for new rows; each bind resets both texts and replaces the click listener, so a
         * recycled row selects its new position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row;
            final LayoutHandler handler;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.spinner_row, parent, false);
                handler = new LayoutHandler();
                handler.descriptionView = (TextView) row.findViewById(R.id.tv);
                handler.codeView = (TextView) row.findViewById(R.id.tvProgCode);

                row.setTag(handler);
            } else {
                row = convertView;
                handler = (LayoutHandler) row.getTag();
            }
            final RewardModel rewardModel = (RewardModel) this.getItem(position);
            handler.descriptionView.setText(rewardModel.getProgdesc());
            handler.codeView.setText(rewardModel.getProgcode());


            // Only the description text is clickable, not the rest of the row. A tap stores the
            // chosen program's code, visit, value and dates, labels the selector with its
            // description and closes the dialog; setting selectedProgramCode stops later dialog
            // opens from overwriting the dates.
            handler.descriptionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedProgramName = handler.descriptionView.getText().toString();

                    RewardModel rewardModel = (RewardModel) items.get(position);
                    selectedProgramCode = rewardModel.getProgcode();
                    visitText = rewardModel.getVisit();
                    valueText = rewardModel.getValue();
                    fromDateText = rewardModel.getFromdate();
                    toDateText = rewardModel.getTodate();

                    selectProgramView.setText(selectedProgramName);

                    // The code view shows getProgcode for the same entry, so programCode matches
                    // selectedProgramCode.
                    programCode = handler.codeView.getText().toString();

                    programDialog.dismiss();

                }
            });

            return row;
        }
    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array, trying the object
     * form first; the callers in this class check for null and empty text before calling it.
     */
    public boolean isJSONValid(String jsonString) {
        try {
            new JSONObject(jsonString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps the base context with CalligraphyContextWrapper so the Calligraphy library can apply
     * its fonts to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The switch below reads status as the request code: 101 for the program list and 102 for
     * either link request, the same numbers the request builders pass to requestTCPCall.
     */
    @Override
    public void setResponseCallback(final String response, Integer status) {

        // A null or empty reply or a timeout only shows a retry toast, and no handler runs. Status
        // codes other than 101 and 102 are ignored.
        if (response == null || response.equals("") || response.equals(ConstantDeclaration.IntErrorConnectingToServer)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), CardIssuanceNew.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Both handlers post their work to the UI thread themselves, so this method does no
            // thread switching of its own.
            switch (status) {
                case 101:
//Get program
                    getRewardGetProgramResponse(response);
                    break;
                case 102:
//Program linkage
                    getRewardLinkCardWithProgramResponse(response);
                    break;
            }

        }
    }


}
