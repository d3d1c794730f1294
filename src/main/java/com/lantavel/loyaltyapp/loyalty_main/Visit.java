/*
 * Screen for creating or editing a visit-based reward program: it collects a program name, a visit
 * count and a start and end date, checks them, and sends them to the server. The launching
 * intent's "Update" extra picks the mode: "VisitUpdate" pre-fills the views from a RewardModel
 * extra and sends an edit, and any other value sends a create. onClick validates the input, then
 * initiateRewardProgramCreate or initiateRewardProgramUpdate builds a pipe-separated message, and
 * requestTCPCall hands it to UserManager with request code 101 or 102. The reply comes back
 * through setResponseCallback, which dispatches by code to a handler that parses the JSON and
 * shows a result dialog. Two AsyncTask classes hold an HTTP path over HttpClient1 for the same
 * data, and all these steps share fields such as response, status and message.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the click listener for every tappable view wired in onCreate and setUpViews, and as the
 * responseCallback that receives the server reply for the TCP requests it starts.
 */
public class Visit extends Activity implements View.OnClickListener, responseCallback {
    Button createButton;
    Button cancelButton;
    TextView titleView;
    TextView fromDateView;
    TextView toDateView;
    EditText visitsInput;
    EditText programInput;
    LinearLayout fromDateLayout;
    LinearLayout toDateLayout;
    /**
     * Sent as the first pipe field by both AsyncTask requests, with spaces turned into %20.
     */
    String programType = "Visit";
    RelativeLayout valueLayout;
    LinearLayout visitLayout;
    ProgramDefination programDefinition;
    String programText;
    String visitsText;
    String fromDateText;
    /**
     * Reset to 0 on every click and assigned nowhere else here, so each outgoing message carries
     * it as "0.0" after float-to-string concatenation.
     */
    float rewardValue;
    String request_response = "";
    /**
     * Shared between steps: the AsyncTasks and the reply handlers store the latest server text
     * here and then read it back from the field rather than from their own parameter.
     */
    String response;
    private int year;
    private int month;
    private int day;
    private String[] season = {"Summer", "Spring", "Winter", "Rainy"};
    Calendar calendar = Calendar.getInstance();
    /**
     * Uses the same zero-padded "dd-MM-yyyy" pattern the date pickers write, so onClick can parse
     * what they put in the views; parsing uses the default time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Computed once when the activity object is built, so "today" stays fixed for the life of the
     * screen even if it stays open past midnight; setUpViews later replaces calendar without
     * changing this already formatted text.
     */
    String todayText = dateFormat.format(calendar.getTime());
    Date fromDate;
    Date toDate;
    Date today;
    String status;
    String responseProgramCode;
    String message;
    String toDateText;
    private String Merchant_id, Terminal_id;
    String programNameText;
    /**
     * Holds the value of the "Update" extra; "VisitUpdate", with case ignored, selects edit mode
     * everywhere in this class, and any other value selects create mode.
     */
    String action;
    RelativeLayout mainLayout;
    /**
     * Holds the program code of the RewardModel being edited; onClick sets it just before calling
     * initiateRewardProgramUpdate, which places it right after the merchant and terminal fields.
     */
    String editProgramCode;
    private int month1 = 0;
    RewardModel rewardModel;
    RelativeLayout homeButton;
    private String xmlPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitprogram);
        homeButton = (RelativeLayout) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);
        // The launching intent must carry extras with an "Update" string, since setUpViews and
        // onClick call equalsIgnoreCase on action without a null check.
        action = getIntent().getExtras().getString("Update");
        programDefinition = new ProgramDefination(this);

        programDefinition.getDatabaseInstance();
        programDefinition.getDatabaseInstance();

        // setUpViews reads action, so action has to be assigned before this call.
        setUpViews();
        getCalender();
        // Terminal and merchant IDs come from the "PREFERENCE" store with null as the default;
        // every request message includes them, and the AsyncTasks call trim() on them.
        Terminal_id = SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null);
        Merchant_id = SaveUtils.getMerchantID("PREFERENCE", this, "MERCHANTID", null);
    }


    /**
     * Stores today's year, zero-based month and day in the fields, and month1 keeps a copy of that
     * month; the date pickers later overwrite year, month and day with fresh values.
     */
    private void getCalender() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        month1 = month;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void setUpViews() {

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        valueLayout = (RelativeLayout) findViewById(R.id.llValue);
        // Hides valueLayout and shows visitLayout, so the shared layout offers only the
        // visit-count input.
        valueLayout.setVisibility(View.GONE);
        visitLayout = (LinearLayout) findViewById(R.id.llVisit);
        visitLayout.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("Create Visit Program");

        // Replaces the field calendar with a GMT calendar moved back 5475 days; the string
        // returned by getDate is not kept, and todayText is unaffected because it was formatted at
        // construction.
        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.add(Calendar.DATE, -5475);
        getDate(calendar);

        visitsInput = (EditText) findViewById(R.id.visit);

        fromDateView = (TextView) findViewById(R.id.fromdate);
        toDateView = (TextView) findViewById(R.id.todate);

        programInput = (EditText) findViewById(R.id.prog);

        createButton = (Button) findViewById(R.id.btnCreate);
        createButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        fromDateLayout = (LinearLayout) findViewById(R.id.datePickerLayout);
        fromDateLayout.setOnClickListener(this);

        toDateLayout = (LinearLayout) findViewById(R.id.datePickerLayout2);
        toDateLayout.setOnClickListener(this);

        // In edit mode the views are pre-filled from the serialized RewardModel extra, so onClick
        // later reads these values unless the user changes them; the extra must be present in this
        // mode.
        if (action.equalsIgnoreCase("VisitUpdate")) {

            titleView.setText("Update Visit Program");

            rewardModel = (RewardModel) getIntent().getSerializableExtra("RewardModel");

            programInput.setText(rewardModel.getProgdesc());
            visitsInput.setText(rewardModel.getVisit());
            fromDateView.setText(rewardModel.getFromdate());
            toDateView.setText(rewardModel.getTodate());
        }
    }

    /**
     * Builds day-month-year text without zero padding, adding 1 because Calendar.MONTH is
     * zero-based. For DATE 5 and MONTH 2 the result starts "5-3-", unlike the "05-03-" form the
     * pickers write.
     */
    public static String getDate(Calendar calendar) {
        String date = "";

        date = "" + calendar.get(Calendar.DATE) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);

        return date;
    }

    /**
     * Every click, whatever its source, first snapshots all inputs and reparses both dates, so the
     * validation below works on the current screen values.
     */
    @Override
    public void onClick(View view) {

        programText = programInput.getText().toString();
        visitsText = visitsInput.getText().toString();
        fromDateText = fromDateView.getText().toString();
        toDateText = toDateView.getText().toString();
        programNameText = programInput.getText().toString();
        rewardValue = 0;

        // The three parses share one try: if the start date fails, for example on an empty view,
        // toDate and today are not parsed either. The exception is only printed, and the dates
        // keep their earlier values or stay null on the first click, so the empty-date checks
        // below must stay ahead of any date comparison.
        try {
            fromDate = dateFormat.parse(fromDateView.getText().toString());
            toDate = dateFormat.parse(toDateView.getText().toString());
            // today is midnight of todayText, so a start or end date picked for today equals it
            // and passes the before() check.
            today = dateFormat.parse(todayText);

            Log.e("todays date", "" + today);
            Log.e("fromdate", "" + fromDate);
            Log.e("todate", "" + toDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        switch (view.getId()) {

            case R.id.homeButton:
                Visit.this.finish();
                break;
            case R.id.mainLayout:
                ConstantDeclaration.hideKeyboardDirect(Visit.this);
                break;

            // Checks run in this order: name, visit count present, visit count not "0", start date
            // set, end date set, neither date before today, start not after end. The first failing
            // check shows its message and stops. A request goes out only when all pass, and only
            // if BasicFunctions reports a connection.
            case R.id.btnCreate:

                ConstantDeclaration.hideKeyboardDirect(Visit.this);

                if (programInput.getText().toString().equals("")) {

                    ConstantDeclaration.showMessageDialog(Visit.this, "Please enter program name");

                } else if (visitsInput.getText().toString().trim() != null && visitsInput.getText().toString().trim().length() > 0) {

                    // Compares the trimmed text with "0" only; the count is not parsed at this
                    // point.
                    if (visitsInput.getText().toString().trim().equalsIgnoreCase("0")) {

                        ConstantDeclaration.showMessageDialog(Visit.this, "Please enter valid visits number");

                    } else if (fromDateView.getText().toString().equalsIgnoreCase("") || fromDateView.getText().toString().isEmpty()) {

                        ConstantDeclaration.showMessageDialog(Visit.this, "Please select start date");

                    } else if (toDateView.getText().toString().equalsIgnoreCase("") || toDateView.getText().toString().isEmpty()) {

                        ConstantDeclaration.showMessageDialog(Visit.this, "Please select end date");

                    } else if (toDate.before(today) || fromDate.before(today)) {

                        ConstantDeclaration.showMessageDialog(Visit.this, "Please select valid start and end date");

                    } else if (fromDate.after(toDate)) {

                        ConstantDeclaration.showMessageDialog(Visit.this, "Start date cannot be greater than end date");

                    } else {

                        // initiateRewardProgramUpdate parses visitsText with Integer.parseInt
                        // outside its own try. A non-numeric count such as "12a" therefore throws
                        // NumberFormatException up to the catch below and shows the visits
                        // message. The create path sends the text unparsed and does not reach that
                        // catch.
                        try {

                            if (action.equalsIgnoreCase("VisitUpdate")) {

                                editProgramCode = rewardModel.getProgcode();

                                if (BasicFunctions.isInternetAvailable(Visit.this)) {

                                    initiateRewardProgramUpdate();

                                } else {
                                    ConstantDeclaration.showMessageDialog(Visit.this, getResources().getString(R.string.net_connection_unavailable));
                                }

                            } else {

                                if (BasicFunctions.isInternetAvailable(Visit.this)) {

                                    initiateRewardProgramCreate();

                                } else {
                                    ConstantDeclaration.showMessageDialog(Visit.this, getResources().getString(R.string.net_connection_unavailable));
                                }
                            }

                        } catch (SQLException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            ConstantDeclaration.showMessageDialog(Visit.this, "Please enter valid visits number");
                        }
                    }
                } else {

                    ConstantDeclaration.showMessageDialog(Visit.this, "Please enter number of visits");

                }
                break;

            case R.id.btnCancel:

                ConstantDeclaration.hideKeyboard(Visit.this);

                // Cancel returns to the screen this mode came from: the edit/delete list in edit
                // mode and the program-type chooser otherwise. finish() removes this screen from
                // the back stack.
                if (action.equalsIgnoreCase("VisitUpdate")) {

                    startActivity(new Intent(Visit.this, ProgramEditDelete.class));
                    finish();

                } else {
                    startActivity(new Intent(Visit.this, ProgramType.class));
                    finish();
                }
                break;


            // The start-date picker opens on today and allows dates from the current moment up to
            // one year ahead. The chosen date is written zero padded as dd-MM-yyyy, the pattern
            // dateFormat parses.
            case R.id.datePickerLayout:
                ConstantDeclaration.hideKeyboardDirect(Visit.this);
                final Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(Visit.this, R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        String strDay = String.format("%02d", dayOfMonth);
                        // monthOfYear is zero-based; for example, dayOfMonth 7 and monthOfYear 0
                        // give "07-01-" followed by the year.
                        String strMonth = String.format("%02d", monthOfYear + 1);

                        fromDateView.setText(strDay + "-" + strMonth + "-" + year);

                    }
                }, year, month, day);
                dialog.setTitle("Please select start date");
                final Calendar maxDate = Calendar.getInstance();
                maxDate.add(Calendar.YEAR, +1);
                dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                final Calendar minDate = Calendar.getInstance();
                // minDate is the current instant, so today is the earliest selectable day,
                // matching the before(today) check in btnCreate.
                dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                dialog.getDatePicker().setCalendarViewShown(false);
                dialog.show();
                break;

            // The end-date picker is built the same way as the start-date one but writes to
            // toDateView. Its range does not depend on the chosen start date, so start-after-end
            // is caught only by the btnCreate checks.
            case R.id.datePickerLayout2:
                ConstantDeclaration.hideKeyboardDirect(Visit.this);
                final Calendar calendar1 = Calendar.getInstance();
                year = calendar1.get(Calendar.YEAR);
                month = calendar1.get(Calendar.MONTH);
                day = calendar1.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog1 = new DatePickerDialog(Visit.this, R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        String strDay = String.format("%02d", dayOfMonth);
                        String strMonth = String.format("%02d", monthOfYear + 1);

                        toDateView.setText(strDay + "-" + strMonth + "-" + year);

                    }
                }, year, month, day);
                dialog1.setTitle("Please select end date");
                final Calendar maxDate1 = Calendar.getInstance();
                maxDate1.add(Calendar.YEAR, +1);
                dialog1.getDatePicker().setMaxDate(maxDate1.getTimeInMillis());
                final Calendar minDate1 = Calendar.getInstance();
                dialog1.getDatePicker().setMinDate(minDate1.getTimeInMillis());
                dialog1.getDatePicker().setCalendarViewShown(false);
                dialog1.show();
                break;
        }
    }

    /**
     * Back always goes to the program-type chooser in both modes, unlike Cancel, which goes to the
     * edit/delete list in edit mode.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(Visit.this, ProgramType.class));
        finish();
    }

    /**
     * Returns true when the text parses as a JSON object or, failing that, as a JSON array. The
     * callers then build a JSONObject, so an array reply passes here but throws JSONException
     * there and lands in their catch, which shows nothing.
     */
    public boolean isJSONValid(String checkJSON) {
        try {
            new JSONObject(checkJSON);
        } catch (JSONException jse) {
            try {
                new JSONArray(checkJSON);
            } catch (JSONException jse1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the create data over HTTP through HttpClient1 with the request name "REWARDPROGRAMDEF"
     * and shows a non-cancelable progress dialog while it runs. It then handles the JSON reply the
     * same way getRewardProgramCreateResponse does.
     */
    private class ProgrameDefiAsync extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;

        private ProgrameDefiAsync() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                dialog = ProgressDialog.show(Visit.this, "", getResources().getString(R.string.pro_dialog_title),
                        true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                HttpClient1 client1 = new HttpClient1();
                // The logged text matches the request body: type, name, visit count, reward value,
                // from, to, merchant and terminal, joined by "|". Only the type and the name have
                // their spaces replaced by %20.
                ConstantDeclaration.IsLogPrint(" PARAMS: ", "> " + programType.trim().replace(" ", "%20") + "|"
                        + programText.trim().replace(" ", "%20") + "|"
                        + Integer.parseInt(visitsText) + "|"
                        + rewardValue + "|"
                        + fromDateText.trim() + "|"
                        + toDateText.trim() + "|"
                        + Merchant_id.trim() + "|"
                        + Terminal_id.trim());
                // Integer.parseInt normalizes the visit count, so "007" goes out as 7; a
                // non-numeric count throws here, before any request is made.
                request_response = client1.getDataFromUrl(Visit.this, programType.trim().replace(" ", "%20") + "|" +
                        programText.trim().replace(" ", "%20") + "|" +
                        Integer.parseInt(visitsText) + "|" +
                        rewardValue + "|" +
                        fromDateText.trim() + "|" +
                        toDateText.trim() + "|" +
                        Merchant_id.trim() + "|" +
                        Terminal_id.trim(), "REWARDPROGRAMDEF");
                response = request_response;
                ConstantDeclaration.IsLogPrint("Response: ", "> " + response);
                return response;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The reply is handled only while the progress dialog is still showing, and the dialog
            // is dismissed at the end of this block.
            if (dialog.isShowing()) {

                // An empty or missing reply closes the screen without a message.
                if (response == null || response.equalsIgnoreCase("")) {
                    Visit.this.finish();
                } else if (Boolean.valueOf(isJSONValid(response))) {
                    try {

                        JSONObject jsonobject = new JSONObject(response);
                        // getString throws JSONException when status, Msg or ProgramCode is
                        // absent, so such a reply shows nothing.
                        status = jsonobject.getString("status");
                        message = jsonobject.getString("Msg");
                        responseProgramCode = jsonobject.getString("ProgramCode");

                        // Status "0" means success: a custom alert shows the server message, and
                        // its OK button returns to the program-type chooser. Any other status
                        // shows the message in a standard dialog.
                        if (status.equals("0")) {
                            final Dialog dialogalert = new Dialog(Visit.this);
                            dialogalert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogalert.setContentView(R.layout.dialog_alert);
                            dialogalert.setCanceledOnTouchOutside(false);
                            TextView text = (TextView) dialogalert.findViewById(R.id.textMessage);
                            text.setText(message);

                            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                            int width = 0;
                            int height = 0;

                            if (Build.VERSION.SDK_INT > 8) {
                                width = display.getWidth();
                                height = display.getHeight();
                            } else {
                                Point size = new Point();
                                display.getSize(size);
                                width = size.x;
                                height = size.y;
                            }

                            LayoutParams params = new LayoutParams();
                            params.copyFrom(dialog.getWindow().getAttributes());
                            params.width = width;
                            params.height = height;
                            dialog.getWindow().setAttributes(params);

                            Button dialogButton = (Button) dialogalert.findViewById(R.id.btnOkay);

                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogalert.dismiss();
                                    startActivity(new Intent(Visit.this, ProgramType.class));
                                    Visit.this.finish();
                                }
                            });

                            dialogalert.show();
                        } else {
                            if (status.equalsIgnoreCase("1")) {
                                ConstantDeclaration.showMessageDialog(Visit.this, message);
                            } else {
                                ConstantDeclaration.showMessageDialog(Visit.this, message);
                            }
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
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Edit counterpart of ProgrameDefiAsync: it sends the same fields, preceded by editProgramCode
     * and followed by 1, under the name "REWARDFEDITDELPRGDEF". On success it leads back to the
     * edit/delete list.
     */
    private class VisitUpdate extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        ProgressDialog processingDialog;

        private VisitUpdate() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                processingDialog = new ProgressDialog(Visit.this, ProgressDialog.THEME_HOLO_LIGHT);
                processingDialog.setMessage("Processing...");
                processingDialog.show();
                processingDialog.setCancelable(false);

            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                HttpClient1 httpclient = new HttpClient1();
                ConstantDeclaration.IsLogPrint(" PARAMS: ", "> " + editProgramCode + "|"
                        + programType.trim().replace(" ", "%20") + "|"
                        + programNameText.trim().replace(" ", "%20") + "|"
                        + Integer.parseInt(visitsText) + "|"
                        + rewardValue + "|"
                        + fromDateText.trim() + "|"
                        + toDateText.trim() + "|"
                        + Merchant_id.trim() + "|"
                        + Terminal_id.trim() + "|"
                        + 1);
                request_response = httpclient.getDataFromUrl(Visit.this, editProgramCode + "|" +
                        programType.trim().replace(" ", "%20") + "|" +
                        programNameText.trim().replace(" ", "%20") + "|" +
                        Integer.parseInt(visitsText) + "|" +
                        rewardValue + "|" +
                        fromDateText.trim() + "|" +
                        toDateText.trim() + "|" +
                        Merchant_id.trim() + "|" +
                        Terminal_id.trim() + "|" +
                        1, "REWARDFEDITDELPRGDEF");
                response = request_response;
                ConstantDeclaration.IsLogPrint("Response: ", "> " + response);
                return response;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Uses the same guard as the create task, keyed on processingDialog instead.
            if (processingDialog.isShowing()) {

                if (response == null || response.equalsIgnoreCase("")) {
                    Visit.this.finish();
                } else if (Boolean.valueOf(isJSONValid(response))) {

                    try {

                        JSONObject jsonobject = new JSONObject(response);
                        // Only status and Msg are read here, so an update reply needs no
                        // ProgramCode.
                        status = jsonobject.getString("status");
                        message = jsonobject.getString("Msg");


                        if (status.equals("0")) {
                            final Dialog dialogalert = new Dialog(Visit.this);
                            dialogalert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogalert.setContentView(R.layout.dialog_alert);
                            dialogalert.setCanceledOnTouchOutside(false);
                            TextView text = (TextView) dialogalert.findViewById(R.id.textMessage);


                            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                            int width = 0;
                            int height = 0;

                            if (Build.VERSION.SDK_INT > 8) {
                                width = display.getWidth();
                                height = display.getHeight();
                            } else {
                                Point size = new Point();
                                display.getSize(size);
                                width = size.x;
                                height = size.y;
                            }

                            LayoutParams params = new LayoutParams();
                            params.copyFrom(processingDialog.getWindow().getAttributes());
                            params.width = width;
                            params.height = height;
                            processingDialog.getWindow().setAttributes(params);

                            text.setText(message);
                            Button dialogButton = (Button) dialogalert.findViewById(R.id.btnOkay);

                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogalert.dismiss();
                                    startActivity(new Intent(Visit.this, ProgramEditDelete.class));
                                    Visit.this.finish();
                                }
                            });

                            dialogalert.show();
                        } else {
                            ConstantDeclaration.showMessageDialog(Visit.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                processingDialog.dismiss();
            }
        }
    }

    /**
     * TCP create message. The fields are separated by "|" and follow the RewardCreateProgram
     * prefix in this order: merchant, terminal, name, visits, from, to, value, platform, version.
     * visitsText is sent as typed, unparsed. Request code 101 routes the reply in
     * setResponseCallback.
     */
    private void initiateRewardProgramCreate() {
        // The local message shadows the field of the same name. The name is trimmed but not
        // escaped, so it must not contain "|" if the receiving side is to find the fields in the
        // documented order.
        final String message = ConstantDeclaration.RewardCreateProgram + Merchant_id + "|" + Terminal_id + "|" + programNameText.trim() + "|" + visitsText + "|" + fromDateText.trim() + "|" + toDateText.trim() +
                "|" + rewardValue + "|" + HttpClient1.strPlatformType + "|" + HttpClient1.strAppVer;
        Log.e("Message", message);

        try {
            // requestTCPCall hands the request off without any reply in hand; the reply comes
            // later through setResponseCallback under code 101.
            requestTCPCall(message, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initiateRewardProgramUpdate() {
        // After the RewardEditProgram prefix the fields are merchant, terminal, program code,
        // name, parsed visit count, from, to, reward value, platform and version. The parse sits
        // outside the try below, so a bad count propagates to onClick.
        final String message = ConstantDeclaration.RewardEditProgram + Merchant_id + "|" + Terminal_id + "|" + editProgramCode + "|" + programNameText.trim() + "|" + Integer.parseInt(visitsText) + "|" + fromDateText.trim() + "|" + toDateText.trim() +
                "|" + rewardValue + "|"+ HttpClient1.strPlatformType + "|" + HttpClient1.strAppVer;
        Log.e("Message", message);
        try {
            // The reply is routed to getRewardProgramUpdateResponse by request code 102.
            requestTCPCall(message, 102);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the port, then hands the message to UserManager along with this activity, which
     * implements responseCallback. The request code is passed twice and comes back in
     * setResponseCallback, where it picks the handler.
     */
    private void requestTCPCall(String message, int requestCode) {
        try {
            try {
                // Falls back to "7111" when the lookup returns an empty string or throws. A null
                // result also falls back, because isEmpty then throws.
                xmlPort = ConstantDeclaration.funGetPortForRequest(Visit.this);

            if (xmlPort.isEmpty()) {
                xmlPort = "7111";
            }
                } catch (Exception e) {
                    xmlPort = "7111";
                }

            // Any exception from creating or calling UserManager is only printed, so neither a
            // handler nor the retry toast runs for this request.
            UserManager tcpObj = new UserManager(this, this);
                tcpObj.DoAction(xmlPort, requestCode, requestCode, message, getResources().getString(R.string.normal_processing));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This may be called off the UI thread, so every UI action is posted with runOnUiThread.
     * Request codes other than 101 and 102 are ignored, and an empty or null reply or a timeout
     * shows a retry toast.
     */
    @Override
    public void setResponseCallback(String response, Integer requestCode) {
        // The response parameter shadows the field. A reply equal to IntErrorConnectingToServer
        // counts as a failure, the same as null or empty.
        if (response != null && !response.equals("") && !response.equals(ConstantDeclaration.IntErrorConnectingToServer)) {
            switch (requestCode) {
                case 101:
                    getRewardProgramCreateResponse(response);
                    break;
                case 102:
                    getRewardProgramUpdateResponse(response);
                    break;
            }
        } else {
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Runs on the UI thread: it stores the reply in the shared field, parses status and Msg, and
     * on status "0" shows the custom alert whose OK button opens the edit/delete list. Other
     * statuses show the server message. An empty reply closes the screen, while missing keys or an
     * array reply show nothing.
     */
    private void getRewardProgramUpdateResponse(String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Visit.this.response = response;
                if (Visit.this.response == null || Visit.this.response.equalsIgnoreCase("")) {
                    Visit.this.finish();
                } else if (Boolean.valueOf(isJSONValid(Visit.this.response))) {

                    try {

                        JSONObject jsonobject = new JSONObject(Visit.this.response);
                        status = jsonobject.getString("status");
                        message = jsonobject.getString("Msg");

                        if (status.equals("0")) {

                            final Dialog dialog = new Dialog(Visit.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_alert);
                            dialog.setCanceledOnTouchOutside(false);
                            TextView text = (TextView) dialog.findViewById(R.id.textMessage);
                            text.setText(message);

                            Button dialogButton = (Button) dialog.findViewById(R.id.btnOkay);

                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    startActivity(new Intent(Visit.this, ProgramEditDelete.class));
                                    Visit.this.finish();
                                }
                            });

                            dialog.show();
                        } else {
                            ConstantDeclaration.showMessageDialog(Visit.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Works like getRewardProgramUpdateResponse, but it stores the reply in the field before
     * posting, also requires ProgramCode in the JSON, and on success returns to the program-type
     * chooser.
     */
    private void getRewardProgramCreateResponse(String response) {
        // Assigned on the calling thread before the runnable is posted. The runnable reads the
        // field, so a newer reply stored before it runs would be the one parsed.
        this.response = response;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Visit.this.response == null || Visit.this.response.equalsIgnoreCase("")) {
                    Visit.this.finish();
                } else if (Boolean.valueOf(isJSONValid(Visit.this.response))) {

                    try {

                        JSONObject jsonobject = new JSONObject(Visit.this.response);
                        status = jsonobject.getString("status");
                        message = jsonobject.getString("Msg");
                        // ProgramCode is required: getString throws when it is missing, so a
                        // success reply without it shows no dialog.
                        responseProgramCode = jsonobject.getString("ProgramCode");

                        if (status.equals("0")) {
                            final Dialog dialogalert = new Dialog(Visit.this);
                            dialogalert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogalert.setContentView(R.layout.dialog_alert);
                            dialogalert.setCanceledOnTouchOutside(false);
                            TextView text = (TextView) dialogalert.findViewById(R.id.textMessage);

                            text.setText(message);

                            Button dialogButton = (Button) dialogalert.findViewById(R.id.btnOkay);

                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogalert.dismiss();
                                    startActivity(new Intent(Visit.this, ProgramType.class));
                                    Visit.this.finish();
                                }
                            });

                            dialogalert.show();
                        } else {
                            ConstantDeclaration.showMessageDialog(Visit.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
