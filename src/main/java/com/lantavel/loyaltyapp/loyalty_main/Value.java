/*
 * Screen for creating or editing a value-type reward program. The merchant enters a name, an
 * amount and a start and end date, and the create button checks them and sends a pipe-separated
 * request through UserManager. onCreate reads the "Update" extra into updateAction. That value
 * decides whether setUpViews fills the fields from the RewardModel extra, and whether onClick
 * sends a create request (id 101) or an edit request (id 102). The reply comes back through
 * setResponseCallback, which routes it by that id to a handler that shows the server message on
 * the UI thread and, on status "0", moves to the next screen. A TextWatcher keeps the amount field
 * in a fixed two-decimal form.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.loyaltyapp.loyalty_database.tables.ProgramDefination;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Listens for clicks on its own views and receives request replies as a responseCallback. Fields
 * are shared between methods: onClick fills them from the views and the request builders read
 * them.
 */
public class Value extends Activity implements View.OnClickListener, responseCallback {
    EditText programNameInput;
    EditTextAlwaysLast valueInput;
    TextView fromDateView;
    TextView toDateView;
    Button createButton;
    Button cancelButton;
    LinearLayout startDatePickerLayout;
    LinearLayout endDatePickerLayout;
    TextView titleView;
    /**
     * Latest reply text, written by the response handlers and async tasks before they parse it.
     */
    String responseText;
    String rawResponse;
    String updateAction;
    String programCode;
    /**
     * Sent only by the two AsyncTask classes; the UserManager requests do not include it.
     */
    String programType = "Value";
    private int year;
    private int month;
    private int day;
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Formatted once, when the activity object is built, so "today" in the date checks is the day
     * the screen was opened.
     */
    String todayString = dateFormat.format(calendar.getTime());
    /**
     * Filled by parsing the view texts at the start of every onClick and compared only in the
     * create branch.
     */
    Date startDate, endDate, today;
    String programName;
    /**
     * Set to 0 in onClick before any request is built.
     */
    int programOption;
    String message;
    String newProgramCode;
    String amount;
    String fromDate;
    String toDate;
    /**
     * Read from preferences in onCreate; these are the first fields of every request.
     */
    private String Terminal_id;
    private String Merchant_id;
    String status;
    RelativeLayout valueLayout;
    LinearLayout visitLayout;
    RelativeLayout mainLayout;
    RelativeLayout homeLayout;
    /**
     * Accepts 1 to 7 integer digits, the locale decimal separator and exactly 2 fraction digits;
     * built in setUpViews.
     */
    Pattern amountPattern;
    /**
     * Matches amounts with one or more leading zeros followed by further integer digits, such as
     * 01.00, which the watcher rewrites.
     */
    Pattern leadingZeroPattern;

    /**
     * Program being edited, read from the "RewardModel" intent extra; its fields are used only
     * when updateAction is ValueUpdate.
     */
    private RewardModel mRewardModel;
    /**
     * Port used for the most recent request; set by requestTCPCall.
     */
    private String xmlPort = "";


    /**
     * Stores today's year, month (0-based, as Calendar gives it) and day; each date picker
     * overwrites these before it opens.
     */
    private void getCalender() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Binds the views, shows only the value section and sets up the amount watcher. It must run
     * after updateAction is set, because its last step calls equalsIgnoreCase on it to decide
     * whether to fill the fields.
     */
    private void setUpViews() {
        mRewardModel = (RewardModel) getIntent().getSerializableExtra("RewardModel");
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        valueLayout = (RelativeLayout) findViewById(R.id.llValue);
        // The shared layout also holds a visit section, which this screen hides.
        valueLayout.setVisibility(View.VISIBLE);
        visitLayout = (LinearLayout) findViewById(R.id.llVisit);
        visitLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("Create Value Program");
        fromDateView = (TextView) findViewById(R.id.fromdate);
        toDateView = (TextView) findViewById(R.id.todate);
        valueInput = (EditTextAlwaysLast) findViewById(R.id.value);
        programNameInput = (EditText) findViewById(R.id.prog);
        // The separator follows the device locale, so in a locale that uses ',' the amount shows
        // as 0,00.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(getResources().getConfiguration().locale);
        final char decimalSeperator = symbols.getDecimalSeparator();
        amountPattern = Pattern.compile("^(\\d{1,7}[" + decimalSeperator + "]\\d{2}){1}$");
        leadingZeroPattern = Pattern.compile("^([0]+\\d{1,6}[" + decimalSeperator + "]\\d{2})$");
        // Start from zero so the watcher always has a two-decimal value to work from.
        if (valueInput.getText().toString().equals("")) {
            valueInput.setText("0" + decimalSeperator + "00");
        }
        valueInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Text that already fits amountPattern and has no leading zero is left alone.
                // Anything else is rebuilt from its digits only. Typing 5 after 0.00 gives 0.005,
                // digits 0005, trimmed to 005, then the separator goes before the last two digits
                // for 0.05. Deleting from 0.00 gives 0.0, digits 00, padded to 000, then 0.00.
                if (!s.toString().matches(amountPattern.toString()) || s.toString().matches(leadingZeroPattern.toString())) {
                    String userInput = "" + s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmountBuilder = new StringBuilder(userInput);
                    // Strip leading zeros but keep at least three digits, so 01.00 gives 0100,
                    // then 100, then 1.00.
                    while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                        cashAmountBuilder.deleteCharAt(0);
                    }
                    // Keep at most 7 integer digits and 2 fraction digits by dropping the extra
                    // digits from the right, so the result always matches amountPattern.
                    while (cashAmountBuilder.length() > 9) {
                        cashAmountBuilder.deleteCharAt(cashAmountBuilder.length() - 1);
                    }
                    // Pad short input so there is always one integer digit and two fraction
                    // digits.
                    while (cashAmountBuilder.length() < 3) {
                        cashAmountBuilder.insert(0, '0');
                    }
                    cashAmountBuilder.insert(cashAmountBuilder.length() - 2, decimalSeperator);
                    // This setText fires the watcher again. The rebuilt text matches amountPattern
                    // and not leadingZeroPattern, so the second pass changes nothing and the
                    // recursion ends.
                    valueInput.setText(cashAmountBuilder.toString());
                }
                // Keeps the cursor at the end after every change, so typed digits keep shifting in
                // from the right.
                valueInput.setSelection(valueInput.getText().length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        createButton = (Button) findViewById(R.id.btnCreate);
        createButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        startDatePickerLayout = (LinearLayout) findViewById(R.id.datePickerLayout);
        startDatePickerLayout.setOnClickListener(this);
        endDatePickerLayout = (LinearLayout) findViewById(R.id.datePickerLayout2);
        endDatePickerLayout.setOnClickListener(this);
        // In edit mode the title and fields come from the RewardModel. Setting the value text goes
        // through the watcher above.
        if (updateAction.equalsIgnoreCase("ValueUpdate")) {
            titleView.setText("Update Value Program");
            mRewardModel = (RewardModel) getIntent().getSerializableExtra("RewardModel");
            programNameInput.setText(mRewardModel.getProgdesc());
            String value = mRewardModel.getValue();
            // Pads a one-digit fraction to two digits, so a stored 12.5 is shown as 12.50.
            String strValue = value.split("\\.")[1];
            if (strValue.length() == 1) {
                value = value + "0";
            }
            valueInput.setText(value);
            fromDateView.setText(mRewardModel.getFromdate());
            toDateView.setText(mRewardModel.getTodate());
        }
    }


    /**
     * Builds the create request from the fields onClick copied out of the views. The order is
     * merchant, terminal, trimmed name, option, from and to dates, the amount as typed with its
     * locale separator, platform type and app version, all joined with '|'. The reply comes back
     * under id 101.
     */
    private void initiateRewardProgramCreate() {

        String message = ConstantDeclaration.RewardCreateProgram + Merchant_id + "|" + Terminal_id + "|" + programName.trim() + "|" + programOption + "|" + fromDate.trim() + "|" + toDate.trim() + "|"
                + amount + "|" + HttpClient1.strPlatformType + "|" + HttpClient1.strAppVer;

        // Logs the whole request text at error level.
        Log.e("Message", message);

        try {
            requestTCPCall(message, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs programCode, which onClick reads from mRewardModel just before calling here; the reply
     * comes back under id 102.
     */
    private void initiateRewardProgramUpdate() {

        // The edit request adds programCode after the terminal. The locale separator in the
        // amount is turned into "." and the amount is sent through Double.parseDouble, so
        // "12.50" goes out as "12.5".
        char decimalSeperator = new DecimalFormatSymbols(getResources().getConfiguration().locale).getDecimalSeparator();
        String message = ConstantDeclaration.RewardEditProgram + Merchant_id + "|" + Terminal_id + "|" + programCode + "|" + programName.trim() + "|" + programOption + "|"
                + fromDate.trim() + "|" + toDate.trim() + "|" + Double.parseDouble(amount.replace(decimalSeperator, '.')) + "|" + HttpClient1.strPlatformType + "|" + HttpClient1.strAppVer;

        Log.e("Message", message);
        try {
            requestTCPCall(message, 102);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the text through a new UserManager, passing this activity as both the context and the
     * callback. The id is passed twice, and the switch in setResponseCallback uses the same
     * values, 101 and 102.
     */
    private void requestTCPCall(String Message, int responseInteger) {
        try {
            // An empty port, or any exception while reading it, falls back to 7111.
            xmlPort = ConstantDeclaration.funGetPortForRequest(this);
            if (xmlPort.isEmpty()) {
                xmlPort = "7111";
            }
        } catch (Exception e) {
            xmlPort = "7111";
        }

        try {
            new UserManager(this, this).DoAction(xmlPort, responseInteger, responseInteger, Message, getResources().getString(R.string.normal_processing));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Status "0" shows the server's Msg and OK returns to the program types; any other status
     * shows Msg. A reply that is not valid JSON is ignored.
     */
    private void getRewardProgramCreateResponse(final String response) {
        // The reply is kept in responseText and read inside the Runnable. The Runnable runs on the
        // UI thread, so the dialogs can be shown even when the callback arrives on another thread.
        responseText = response;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A JSON array also passes isJSONValid. The JSONObject constructor then throws,
                // and the catch only prints the trace, so nothing is shown.
                if (Boolean.valueOf(isJSONValid(responseText))) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        // getString throws if status or Msg is missing, which lands in the same
                        // catch with no message to the user.
                        status = jsonObject.getString("status");
                        message = jsonObject.getString("Msg");
                        if (status.equals("0")) {
                            showSuccessDialog(message, ProgramType.class);
                        } else {
                            ConstantDeclaration.showMessageDialog(Value.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /** The success dialog: OK goes on to the given screen and closes this one. */
    private void showSuccessDialog(String message, final Class<?> next) {
        final Dialog dialog = new Dialog(Value.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        // Touching outside does not close the dialog, so OK is the only way on.
        dialog.setCanceledOnTouchOutside(false);
        TextView text = (TextView) dialog.findViewById(R.id.textMessage);
        text.setText(message);
        Button dialogButton = (Button) dialog.findViewById(R.id.btnOkay);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(Value.this, next));
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the create handler, with two differences: an empty reply shows a toast and ends
     * the screen, and success shows a fixed text and returns to ProgramEditDelete.
     */
    private void getRewardProgramUpdateResponse(final String response) {
        Value.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                responseText = response;
                if (responseText == null || responseText.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (Boolean.valueOf(isJSONValid(responseText))) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        status = jsonObject.getString("status");
                        message = jsonObject.getString("Msg");
                        if (status.equals("0")) {
                            // The server's Msg is read, but on success a fixed text is shown
                            // instead.
                            showSuccessDialog("Value Program Updated", ProgramEditDelete.class);
                        } else {
                            ConstantDeclaration.showMessageDialog(Value.this, message);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgramDefination loginTableAccess = new ProgramDefination(this);
        loginTableAccess.getDatabaseInstance();
        // getExtras() must hold an "Update" string. ValueUpdate (in any case) selects edit mode,
        // and any other non-null value selects create mode.
        updateAction = getIntent().getExtras().getString("Update");
        loginTableAccess = new ProgramDefination(this);
        loginTableAccess.getDatabaseInstance();
        setContentView(R.layout.activity_visitprogram);
        homeLayout = (RelativeLayout) findViewById(R.id.homeButton);
        homeLayout.setOnClickListener(this);
        // setUpViews reads updateAction, so the extra has to be read first.
        setUpViews();
        getCalender();
        // Read from preferences with a null default; used only when a request is built.
        Terminal_id = SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null);
        Merchant_id = SaveUtils.getMerchantID("PREFERENCE", this, "MERCHANTID", null);
    }


    /**
     * Handles every clickable view on the screen. Before switching on the id it copies all inputs
     * into the fields the request builders read and parses the three dates, even for the home and
     * cancel clicks.
     */
    @Override
    public void onClick(View v) {
        amount = valueInput.getText().toString();
        fromDate = fromDateView.getText().toString();
        toDate = toDateView.getText().toString();
        programName = programNameInput.getText().toString();
        // Value programs always send option 0.
        programOption = 0;
        try {
            // A parse failure is only printed, so the Date fields keep whatever they held before.
            startDate = dateFormat.parse(fromDateView.getText().toString());
            endDate = dateFormat.parse(toDateView.getText().toString());
            today = dateFormat.parse(todayString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        switch (v.getId()) {
            case R.id.mainLayout:
                ConstantDeclaration.hideKeyboardDirect(Value.this);
                break;
            case R.id.homeButton:
                finish();
                break;
            case R.id.btnCreate:
                // Checks run in order and the first failing one shows its message. The date
                // comparisons come after the empty checks, so both date views have text by then.
                if (programNameInput.getText().toString().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(Value.this, "Please enter program name");
                } else if (valueInput.getText().toString().equals("0.00")) {
                    ConstantDeclaration.showMessageDialog(Value.this, "Please enter amount");
                } else if (valueInput.getText().toString().trim() == null || valueInput.getText().toString().trim().length() <= 0) {
                    ConstantDeclaration.showMessageDialog(Value.this, "Please enter value");
                } else if (fromDateView.getText().toString().equals("")) {
                    ConstantDeclaration.showMessageDialog(Value.this, "Please select start date");
                } else if (toDateView.getText().toString().equals("")) {
                    ConstantDeclaration.showMessageDialog(Value.this, "Please select end date");
                } else if (endDate.before(today) || startDate.before(today)) {
                    ConstantDeclaration.showMessageDialog(Value.this, "Please select valid start and end date");
                } else if (startDate.after(endDate)) {
                    ConstantDeclaration.showMessageDialog(Value.this, "Start date cannot be greater than end date");
                } else {
                    try {
                        ProgramDefination loginTableAccess = new ProgramDefination(getApplication());

                        // Edit mode takes the stored program code for the edit request. Both modes
                        // first check that a network connection is available.
                        if (updateAction.equalsIgnoreCase("ValueUpdate")) {
                            programCode = mRewardModel.getProgcode();
                            if (BasicFunctions.isInternetAvailable(this)) {
                                    initiateRewardProgramUpdate();
                            } else {
                                ConstantDeclaration.showMessageDialog(this, this.getResources().getString(R.string.net_connection_unavailable));
                            }
                        } else {
                            if (BasicFunctions.isInternetAvailable(this)) {
                                initiateRewardProgramCreate();
                            } else {
                                ConstantDeclaration.showMessageDialog(this, this.getResources().getString(R.string.net_connection_unavailable));
                            }
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Cancel returns to the screen this mode came from: ProgramEditDelete when editing,
            // ProgramType when creating.
            case R.id.btnCancel:
                if (updateAction.equalsIgnoreCase("ValueUpdate")) {
                    startActivity(new Intent(Value.this, ProgramEditDelete.class));
                    finish();
                } else {
                    startActivity(new Intent(Value.this, ProgramType.class));
                    finish();
                }
                break;
            case R.id.datePickerLayout:
                ConstantDeclaration.hideKeyboardDirect(Value.this);
                // The picker opens on today.
                final Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(this,
                        R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // Writes day-month-year with a two-digit day and month, the same form as
                        // dateFormat, so onClick can parse it back. monthOfYear is 0-based, hence
                        // the +1: day 7 of month index 2 gives 07-03 followed by the year.
                        String mm = String.format("%02d", dayOfMonth);
                        String dd = String.format("%02d", (monthOfYear + 1));
                        fromDateView.setText(mm + "-" + dd + "-" + year);

                    }
                }, year, month, day);
                dialog.setTitle("Please select Start Date");
                Calendar cal1 = Calendar.getInstance();
                cal1.add(Calendar.YEAR, 1);
                // Only dates from now up to one year ahead can be picked.
                dialog.getDatePicker().setMaxDate(cal1.getTimeInMillis());
                Calendar cal2 = Calendar.getInstance();
                dialog.getDatePicker().setMinDate(cal2.getTimeInMillis());
                // Hides the calendar view of the picker.
                dialog.getDatePicker().setCalendarViewShown(false);
                dialog.show();
                break;
            // Same picker as for the start date, but it fills toDateView.
            case R.id.datePickerLayout2:
                ConstantDeclaration.hideKeyboardDirect(Value.this);
                Calendar cal3 = Calendar.getInstance();
                year = cal3.get(Calendar.YEAR);
                month = cal3.get(Calendar.MONTH);
                day = cal3.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog2 = new DatePickerDialog(this,
                        R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        String mm = String.format("%02d", dayOfMonth);
                        String dd = String.format("%02d", (monthOfYear + 1));
                        toDateView.setText(mm + "-" + dd + "-" + year);

                    }
                }, year, month, day);
                dialog2.setTitle("Please select End date");
                Calendar cal4 = Calendar.getInstance();
                cal4.add(Calendar.YEAR, 1);
                dialog2.getDatePicker().setMaxDate(cal4.getTimeInMillis());
                Calendar cal5 = Calendar.getInstance();
                dialog2.getDatePicker().setMinDate(cal5.getTimeInMillis());
                dialog2.getDatePicker().setCalendarViewShown(false);
                dialog2.show();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default; ProgramType is then started, in
        // edit mode as well.
        super.onBackPressed();
        startActivity(new Intent(Value.this, ProgramType.class));
        finish();
    }

    /**
     * Returns true when the text parses as a JSON object or, failing that, as a JSON array. Any
     * other text, including an empty string, gives false.
     */
    public boolean isJSONValid(String test) {
        boolean returnValue = false;
        try {
            new JSONObject(test);
            returnValue = true;
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
                returnValue = true;
            } catch (JSONException ex1) {
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Creates a program through HttpClient1.getDataFromUrl instead of UserManager. The parameter
     * order is type, name, option, amount, dates, merchant and terminal, with spaces in the type
     * and name sent as %20. onPreExecute shows a progress dialog that cannot be cancelled, and
     * onPostExecute handles the reply and then dismisses it.
     */
    private class ProgrameDefiAsync extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // ProgressDialog.show already displays the dialog; any exception here is
                // swallowed.
                dialog = ProgressDialog.show(Value.this, "", getResources()
                        .getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                HttpClient1 client = new HttpClient1();
                // The amount goes through Double.parseDouble, so 12.50 is sent as 12.5. Text it
                // cannot parse throws into the empty catch below, and null is returned.
                ConstantDeclaration.IsLogPrint(" PARAMS: ", "> " + programType.trim().replace(" ", "%20") + "|" + programName.trim().replace(" ", "%20") + "|" +
                        programOption + "|" + Double.parseDouble(amount) + "|" + fromDate.trim() + "|" + toDate.trim() + "|" + Merchant_id.trim() + "|" + Terminal_id.trim());
                rawResponse = client.getDataFromUrl(Value.this, programType.trim().replace(" ", "%20") + "|" + programName.trim().replace(" ", "%20") + "|" +
                        programOption + "|" + Double.parseDouble(amount) + "|" + fromDate.trim() + "|" + toDate.trim() + "|" + Merchant_id.trim() + "|" + Terminal_id.trim(), "REWARDPROGRAMDEF");
                // The reply is stored in responseText, which onPostExecute reads instead of its
                // parameter.
                responseText = rawResponse;
                ConstantDeclaration.IsLogPrint("Response: ", "> " + responseText);
                return responseText;
            } catch (Exception e) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(String stringUrl) {
            super.onPostExecute(stringUrl);
            // The reply is handled only while the progress dialog is still showing.
            if (dialog.isShowing()) {
                if (responseText == null || responseText.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (Boolean.valueOf(isJSONValid(responseText))) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        status = jsonObject.getString("status");
                        message = jsonObject.getString("Msg");
                        // A reply without ProgramCode throws JSONException here, so no dialog is
                        // shown even when status is 0.
                        newProgramCode = jsonObject.getString("ProgramCode");
                        if (status.equals("0")) {
                            final Dialog dialog = new Dialog(Value.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_alert);
                            dialog.setCanceledOnTouchOutside(false);
                            TextView text = (TextView) dialog.findViewById(R.id.textMessage);
                            text.setText(message);
                            Button dialogButton = (Button) dialog.findViewById(R.id.btnOkay);
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // This success path finishes before starting ProgramType,
                                    // while showSuccessDialog starts the next screen first.
                                    finish();
                                    startActivity(new Intent(Value.this, ProgramType.class));
                                }
                            });
                            dialog.show();
                        } else {
                            ConstantDeclaration.showMessageDialog(Value.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This dialog is the progress dialog field; the success dialog above is a local in
                // the inner block.
                dialog.dismiss();
            }
        }
    }

    /**
     * Edit counterpart of ProgrameDefiAsync. It puts programCode first and a trailing 1 in the
     * parameter list and uses the REWARDFEDITDELPRGDEF key. On status 0 it shows a fixed text and
     * goes to ProgramEditDelete.
     */
    private class ValueUpdate extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(Value.this, "", getResources()
                        .getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                HttpClient1 client = new HttpClient1();
                ConstantDeclaration.IsLogPrint(" PARAMS: ", "> " + programCode + "|" + programType.trim().replace(" ", "%20") + "|" +
                        programName.trim().replace(" ", "%20") + "|" + programOption + "|" + Double.parseDouble(amount) + "|" + fromDate.trim() + "|" + toDate.trim() + "|" +
                        Merchant_id.trim() + "|" + Terminal_id.trim() + "|" + 1);
                // Same text as the logged parameters above, sent with the edit key.
                rawResponse = client.getDataFromUrl(Value.this, programCode + "|" + programType.trim().replace(" ", "%20") + "|" +
                        programName.trim().replace(" ", "%20") + "|" + programOption + "|" + Double.parseDouble(amount) + "|" + fromDate.trim() + "|" + toDate.trim() + "|" +
                        Merchant_id.trim() + "|" + Terminal_id.trim() + "|" + 1, "REWARDFEDITDELPRGDEF");
                responseText = rawResponse;
                ConstantDeclaration.IsLogPrint("Response: ", "> " + responseText);
                return responseText;
            } catch (Exception e) {
            }
            return null;

        }


        @Override
        protected void onPostExecute(String stringUrl) {
            super.onPostExecute(stringUrl);
            // Same reply handling as ProgrameDefiAsync, except that no ProgramCode is read.
            if (dialog.isShowing()) {
                if (responseText == null || responseText.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (Boolean.valueOf(isJSONValid(responseText))) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        status = jsonObject.getString("status");
                        message = jsonObject.getString("Msg");
                        if (status.equals("0")) {
                            final Dialog dialog = new Dialog(Value.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_alert);
                            dialog.setCanceledOnTouchOutside(false);
                            TextView text = (TextView) dialog.findViewById(R.id.textMessage);
                            text.setText("Value Program Updated");
                            Button dialogButton = (Button) dialog.findViewById(R.id.btnOkay);
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    startActivity(new Intent(Value.this, ProgramEditDelete.class));
                                    finish();
                                }
                            });
                            dialog.show();
                        } else {
                            ConstantDeclaration.showMessageDialog(Value.this, message);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The id selects the handler: 101 is create and 102 is update. A null or empty reply or a timeout only
     * shows a toast, and other ids are ignored.
     */
    @Override
    public void setResponseCallback(String response, Integer id) {
        // A null or empty reply, or one equal to IntErrorConnectingToServer, goes to the toast
        // branch. The handlers and the toast both post to the UI thread, so this callback can
        // arrive on any thread.
        if (response != null && !response.equals("") && !response.equals(ConstantDeclaration.IntErrorConnectingToServer)) {
            switch (id) {
                case 101:
                    getRewardProgramCreateResponse(response);
                    break;

                case 102:
                    getRewardProgramUpdateResponse(response);
                    break;

            }
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
