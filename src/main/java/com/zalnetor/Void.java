/*
 * Lets the operator void an earlier card sale, either by typing a six-character invoice number or
 * by reading a card and picking one of that card's sales from a list. In list mode,
 * CardPaymentActivity returns the card and EMV fields to onActivityResult, which runs
 * GetVoidDetails; its reply fills a ListView through MenuAdapter, and tapping a row copies that
 * sale into the activity's fields. In invoice mode, the typed number goes out through UserManager
 * with code 101, setResponseCallback routes the reply to getCardDetailsBytInvoice, and that
 * dialog's Yes button sends the void with code 102. An approved void reply is unpacked by
 * getDoVoidResponse into a Bundle for the signature or receipt screen, and then the stored
 * Systrace and Invoice counters are stepped. Many fields are written by one callback and read by a
 * later one, so the order of these steps matters.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.LoadParamManage;
import com.bw.jni.PiccParam;
import com.pos.sdk.emvcore.PosEmvParam;
import com.belrivio.activity.CardPaymentActivity;
import com.belrivio.config.AIDConfig_UAT;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.belrivio.utils.ClsGetCardType;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own click listener for the home button and its own responseCallback for
 * UserManager, so every server reply, for either request code, comes back through
 * setResponseCallback on this instance.
 */
public class Void extends AppCompatActivity implements View.OnClickListener, responseCallback {
    /**
     * Display amount of the sale picked for voiding, set by a list row tap or by
     * getCardDetailsBytInvoice; getDoVoidResponse formats it and also parses it as a float for
     * total_amount.
     */
    String amount;
    private SharedPreferences preference;
    /**
     * Per-sale values: the void reply's time, date, rrn and auth code replace the original sale's
     * values before the receipt Bundle is built.
     */
    String tip, auth_code = "", date = null, time = null, rrn = null,
            stan = null, s1_amount, batch_no, transaction_id = "",
            issuerScript = null, invoice_no = "";
    /**
     * Set to true by a row tap.
     */
    boolean selected;
    /**
     * Card and EMV fields filled from CardPaymentActivity's result or from the invoice lookup
     * reply; getDoVoidResponse copies them into the receipt Bundle, and the first six characters
     * of masked_pan decide the card type.
     */
    private String masked_pan = "", emv_tags, emvTSI = "", emvTVR = "", emvAPPLName = "", emvAID = "", emvTc = "";

    private static final String TAG = "SWIPEIT";

    Button confirmButton;

    /**
     * Editor on the default preferences; getDoVoidResponse uses it to clear reversal_stan.
     */
    SharedPreferences.Editor prefEditor;
    String terminal_id, merchant_id, merchant_name, location, city, voidIssuerTags, ksn,
            track_data, Systrace, bt_address, cardHolderName;
    Intent intent;
    private EditTextAlwaysLast edtInvoiceNumber;
    RelativeLayout rl_by_invoice_number, rl_by_list;
    /**
     * Mode taken from the launching Intent; only the exact value byInvoiceNumber selects invoice
     * mode, and null or any other value means list mode.
     */
    String byInvoiceOrList;
    /**
     * String array from the Intent extras; init reads its element 7 as the batch number.
     */
    private String[] parameters;

    private String strAdditionalData = "";
    private String strNPCI_RRN = "";

    /**
     * Last issuer script parsed by fillLayout; it is empty when a row has no field at index 8.
     */
    private String ISSUER_SCRIPT;
    String selectedInvoice = "";

    /**
     * Last raw server reply. GetVoidDetails writes it on its background thread, getDoVoidResponse
     * writes it too, and both read it on the UI thread.
     */
    private String request_response;
    private String xmlPort = "";
    /**
     * Raw invoice lookup reply, kept so the dialog's Yes button can take the text after its first
     * '=' as the transaction code for the void request.
     */
    String txnResponse = "";
    RelativeLayout homeButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper before the activity uses it, so
        // that library's font handling applies to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The slide animations are applied each time the screen pauses, which includes the moments
        // it starts CardPaymentActivity or the next screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    private void init() {
        try {
            // getExtras can return null; getStringArray then throws, and the catch skips the rest
            // of init, leaving confirmButton and the terminal details unset.
            Bundle bundle = getIntent().getExtras();
            parameters = bundle.getStringArray("parameters");
            confirmButton = findViewById(R.id.Bconfirm);
            // The button stays hidden until a reply with sales arrives; GetVoidDetails,
            // getTXNDetailByTXNIDResponse and onActivityResult show it again.
            confirmButton.setVisibility(View.GONE);

            preference = PreferenceManager.getDefaultSharedPreferences(Void.this);
            prefEditor = preference.edit();
            // Terminal and merchant details come from the PREFERENCE store with null defaults;
            // they feed both request strings and the receipt Bundle.
            terminal_id = SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null);
            merchant_id = SaveUtils.getMerchantID("PREFERENCE", this, "MERCHANTID", null);
            merchant_name = SaveUtils.getMerchantName("PREFERENCE", this, "MERCHANTNAME", null);
            location = SaveUtils.getLocation("PREFERENCE", this, "LOCATION", null);
            city = SaveUtils.getCity("PREFERENCE", this, "CITY", null);

            // Element 7 is read only when the array exists; getDoVoidResponse later replaces
            // batch_no with the value from the void reply.
            if (parameters != null)
                batch_no = parameters[7];

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.void_list_new);
        homeButton = findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);

        // init must run after setContentView so the confirm button can be found, and before the
        // invoice listener below, which needs terminal_id.
        init();
        edtInvoiceNumber = findViewById(R.id.edtInvoiceNumber);
        rl_by_invoice_number = findViewById(R.id.rl_ByInvoiceNum);
        rl_by_list = findViewById(R.id.rl_byList);
        byInvoiceOrList = getIntent().getStringExtra("byInvoiceOrList");


        // the list is confirmed through the Yes/No dialog, whose Yes sends the void (003)
        findViewById(R.id.Bconfirm).setOnClickListener(new ConfirmClickListener(this));

        findViewById(R.id.btnConfirmInvoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and any trimmed length other than exactly 6 are rejected, so '12345'
                // or '1234567' shows the dialog and only six characters reach the request.
                if (edtInvoiceNumber.getText().toString().trim().equalsIgnoreCase("") || edtInvoiceNumber.getText().toString().trim().length() != 6) {
                    ConstantDeclaration.showMessageDialog(Void.this, "Enter Valid Invoice Number.");
                } else {
                    String invoiceNumber = edtInvoiceNumber.getText().toString().trim();
                    callGetVoidDetailWebService(invoiceNumber);//Invoice Number
                }
            }
        });

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored day of year of the last launch, or -1 when it was never saved; day of year is
        // never -1, so the first launch always takes the reload branch.
        int last_started = settings.getInt("last_time_started", -1);
        // Only the day of year is compared, so a launch on the same calendar day one year later
        // counts as the same day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (today != last_started) {
            // EMV parameters are reloaded once a day, in the background, then the panel is shown
            new Handler().postDelayed(new LoadConfigRunnable(Void.this), 2000);
            // The day is recorded as soon as the reload is scheduled, before it runs, so a
            // relaunch on the same day skips the reload even if the delayed task never finished.
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("last_time_started", today);
            editor.commit();
        } else {
            // No reload is pending in this branch, so the panel is chosen at once; list mode also
            // starts the card read immediately.
            if (byInvoiceOrList != null && byInvoiceOrList.equals("byInvoiceNumber")) {
                rl_by_invoice_number.setVisibility(View.VISIBLE);
            } else {
                rl_by_list.setVisibility(View.VISIBLE);
                openCardPaymentActivity();
            }
        }

    }

    /**
     * Fetches the sales recorded for one card in list mode. The request body is the terminal id,
     * masked PAN, platform type and the literal 32 joined by '|', sent as getSaleTxn.
     */
    public class GetVoidDetails extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {
        private CustomDialog myPd_bar;
        String terminalId, maskedPan, platformType;
        /**
         * Outer activity, captured so the task can write request_response and call the activity's
         * parsing methods.
         */
        final Void activity;

        public GetVoidDetails(String terminal_id, String maskedPan, String platformType, String appVersion) {
            this.activity = Void.this;
            terminalId = terminal_id;
            this.maskedPan = maskedPan;
            this.platformType = platformType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // onPreExecute already runs on the UI thread, so runOnUiThread runs this block at
                // once and the progress dialog exists before doInBackground starts.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(activity, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {

            }
        }

        @Override
        protected java.lang.Void doInBackground(java.lang.Void... params) {
            try {
                // Any failure is swallowed and request_response keeps its previous value, which is
                // null on the first run; onPostExecute then throws inside its own try after
                // dismissing the dialog, so nothing else is shown.
                HttpClient1 httpClient1 = new HttpClient1();
                activity.request_response = httpClient1.getDataFromUrl(activity,
                        terminalId + "|" + maskedPan + "|"
                                + platformType + "|"
                                + 32, "getSaleTxn");
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(java.lang.Void result) {
            super.onPostExecute(result);
            try {
                myPd_bar.dismiss();
                // Replies have the form '<code>=<body>'. For '1=Already refunded.' the code part
                // is '1' and the body is shown, and the dialog then ends the screen; other code-1
                // replies are parsed, and any other reply is shown as it is.
                if (activity.request_response.split("\\=")[0].equalsIgnoreCase("1")) {
                    if (!activity.request_response.split("\\=")[1].equalsIgnoreCase("Already refunded.")) {
                        if (byInvoiceOrList != null && byInvoiceOrList.equals("byInvoiceNumber")) {
                            activity.getCardDetailsBytInvoice(activity.request_response);
                        } else {
                            // substring(2) drops the '1=' prefix, so '1=r1,a1,...|r2,a2,...'
                            // reaches fillLayout as the rows alone.
                            activity.fillLayout(activity.request_response.substring(2), maskedPan);
                            confirmButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.showErrorMessageDialog(activity, activity.request_response.split("\\=")[1]);
                    }
                } else if (activity.request_response.equalsIgnoreCase("No records found")) {
                    activity.showErrorMessageDialog(activity, activity.request_response);
                } else {
                    activity.showErrorMessageDialog(activity, activity.request_response);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds one Menu per '|'-separated row of a sale list, with the fields inside each row split
     * on ','.
     */
    private void fillLayout(String response, String masked_pan) {
        // These are declared outside the loop. rrn1, authCode1, date1, time1, amnt and stan1 keep
        // the previous row's value when a row lacks that field, while the fields at 6 and 8 to 12
        // fall back to empty.
        String date1 = "", rrn1 = "", authCode1 = "", time1 = "", amnt = "", stan1 = "", usd = "", adsl = "", pmd = "", AdditionalData = "", npciRrn = "";

        // An empty string or NoRecordsFound shows a toast and finishes the activity instead of
        // building a list.
        if (!response.equals("") && !response.equalsIgnoreCase("NoRecordsFound")) {
            String[] split = response.split("\\|");// split between transactions
            Menu[] menus = new Menu[split.length];
            for (int i = 0; i < split.length; i++) {
                try {

                    // String.split drops trailing empty fields, so 'r,a,d,t,100,5' gives six
                    // elements and every index from 6 up takes its catch path.
                    String[] sub_split = split[i].split(",");// split between attribute

                    try {
                        rrn1 = sub_split[0];
                    } catch (Exception e) {
                    }
                    try {
                        authCode1 = sub_split[1];
                    } catch (Exception e) {
                    }


                    try {
                        date1 = sub_split[2];
                    } catch (Exception e) {
                    }


                    try {
                        time1 = sub_split[3];
                    } catch (Exception e) {
                    }


                    try {
                        // Leading zeros are stripped but one zero is kept when the field is all
                        // zeros, and the value is read as minor units: '000000012500' becomes
                        // '12500', then 12500.0 / 100 = 125.0, and '125.0' is formatted.
                        String tempAmount = Float.toString((Float.parseFloat(sub_split[4].replaceFirst("^0+(?!$)", ""))) / 100);
                        tempAmount = BasicFunctions.formatAmountAsDecimal(tempAmount);
                        amnt = tempAmount;
                    } catch (Exception e) {
                    }

                    try {
                        stan1 = sub_split[5];
                        // Each row's STAN is saved as it is parsed, so after the loop the stored
                        // STAN is the last parsed row's.
                        SaveUtils.saveStan("PREFERENCE", Void.this, "STAN", stan1);
                    } catch (Exception e) {
                    }

                    try {
                        // Index 8 holds the issuer script; index 7 is not read.
                        ISSUER_SCRIPT = sub_split[8];
                    } catch (Exception e) {
                        ISSUER_SCRIPT = "";
                    }

                    try {
                        if (!sub_split[6].equals("")) {
                            AdditionalData = sub_split[6];
                        } else {
                            AdditionalData = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AdditionalData = "";
                    }
                    try {
                        if (!sub_split[9].equals(""))
                            npciRrn = sub_split[9];
                        else
                            npciRrn = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                        npciRrn = "";
                    }
                    try {

                        if (!sub_split[10].equals("")) {
                            usd = sub_split[10];
                        } else {
                            usd = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        usd = "";
                    }
                    try {

                        if (!sub_split[11].equals("")) {
                            adsl = sub_split[11];
                        } else {
                            adsl = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        adsl = "";
                    }
                    try {

                        if (!sub_split[12].equals("")) {
                            pmd = sub_split[12];
                        } else {
                            pmd = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pmd = "";
                    }

                    // Every row gets the masked PAN passed in by the caller, because the rows do
                    // not carry one.
                    menus[i] = new Menu(rrn1, authCode1, date1, time1, masked_pan, amnt, stan1, ISSUER_SCRIPT, AdditionalData, npciRrn, usd, adsl, pmd);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure outside the guarded field reads stops the loop, leaving the later
                    // entries of menus null.
                    break;
                }
            }
            //setting list to listview after processing
            MenuAdapter adapter = new MenuAdapter(Void.this, R.layout.mpos_voidlist_viewholder, menus);
            ListView list = (ListView) findViewById(R.id.Lvoid);

            // The adapter keeps the array itself, so a null entry fails only when getView reaches
            // it, and that exception is swallowed there.
            list.setAdapter(adapter);
        } else {
            Toast.makeText(getApplicationContext(), "No Transactions To Display", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Builds the invoice lookup request: the getTXNBYTXNID prefix, then terminal id, invoice
     * number, an empty field, app version, country code and platform type, joined by '|'. Without
     * network only a dialog is shown and nothing is sent.
     */
    private void callGetVoidDetailWebService(String invoiceNumber) {
        try {
            String requestString = "";
            if (BasicFunctions.isInternetAvailable(this)) {
                requestString = ConstantDeclaration.getTXNBYTXNID + terminal_id + "|" + invoiceNumber + "|"
                        + "" + "|" +
                        HttpClient1.strAppVer + "|" + ConstantDeclaration.countryCode + "|" +
                        HttpClient1.strPlatformType;

                requestTXNDetailByTXNID(requestString);
            } else {
                ConstantDeclaration.showMessageDialog(this, getResources().getString(R.string.net_connection_unavailable));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the void through UserManager with code 102, the value setResponseCallback routes to
     * getDoVoidResponse. The port comes from ConstantDeclaration and falls back to 7111 when it is
     * empty or when the lookup throws.
     */
    final void requestDoVoid(String requestString) {
        try {
            xmlPort = ConstantDeclaration.funGetPortForRequest(this);
            if (xmlPort.isEmpty()) {
                xmlPort = "7111";
            }
        } catch (Exception e) {
            xmlPort = "7111";
        }
        try {
            UserManager client = new UserManager(Void.this, Void.this);
            client.DoAction(xmlPort, 102,
                    102, requestString, "Processing...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One sale row of the list. authcode is stored already prefixed with 'AuthCode: ', and
     * TvVLInvoice holds the row's STAN.
     */
    public class Menu {
        public String rrn, authcode, date, time, cardno, amnt, TvVLInvoice, voidISSUERTags;
        String additionalData, npciRrn;

        public Menu() {
        }

        public Menu(String rrn, String authCode1, String date1, String time1, String masked_pan, String amnt1, String stan1, String voidIssuerTags, String additionalData1, String npciRrn1, String usd, String adsl, String pmd) {
            this.rrn = rrn;
            this.authcode = "AuthCode: " + authCode1;
            this.date = date1;
            this.time = time1;
            this.cardno = masked_pan;
            this.amnt = amnt1;
            this.TvVLInvoice = stan1;
            this.voidISSUERTags = voidIssuerTags;
            this.additionalData = additionalData1;
            this.npciRrn = npciRrn1;
        }
    }

    /**
     * Handles the code-102 reply, a '|'-separated string with the status code first; the reply is
     * stored, and all parsing and navigation happen on the UI thread.
     */
    private void getDoVoidResponse(String response) {

        request_response = response;
        Void.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A reply with no '|' is shown raw in a dialog, and so is any status that
                    // BasicFunctions.getResponseString does not map to the approved text.
                    if (request_response != null && request_response.contains("|")) {
                        String[] resultsVoid = request_response.split("\\|");

                        String displayStatus = BasicFunctions.getResponseString(getApplicationContext(), resultsVoid[0]);

                        if (displayStatus.equalsIgnoreCase("Approved or completed successfully")) {
                            // On approval, the stored VOIDTAGS value is cleared to null before
                            // anything else.
                            SaveUtils.saveVoidTags("PREFERENCE", Void.this, "VOIDTAGS", null);

                            try {
                                // Positions in an approved reply: 1 time, 2 date, 3 rrn, 4 auth
                                // code, 6 batch, 7 transaction id, 10 invoice. A missing position
                                // leaves that field null.
                                time = resultsVoid[1];
                            } catch (Exception e) {
                                time = null;
                            }
                            try {
                                date = resultsVoid[2];
                            } catch (Exception e) {
                                date = null;
                            }
                            try {
                                rrn = resultsVoid[3];
                            } catch (Exception e) {
                                rrn = null;
                            }
                            try {
                                auth_code = resultsVoid[4];
                            } catch (Exception e) {
                                auth_code = null;
                            }

                            try {
                                batch_no = resultsVoid[6];
                            } catch (Exception e) {
                                batch_no = null;
                            }

                            try {
                                transaction_id = resultsVoid[7];
                            } catch (Exception e) {
                                transaction_id = null;
                            }
                            try {
                                invoice_no = resultsVoid[10];
                            } catch (Exception e) {
                                invoice_no = null;
                            }
                            try {
                                // A null emvTc becomes an empty string before it goes into the
                                // Bundle.
                                if (emvTc == null)
                                    emvTc = "";
                                if (emv_tags == null)
                                    emv_tags = "";

                                // Clears the stored reversal_stan with a synchronous commit once
                                // the void is approved.
                                prefEditor.putString("reversal_stan", null);
                                prefEditor.commit();

                                Bundle bundle = new Bundle();
                                bundle.putString("merchant_name", merchant_name);
                                bundle.putString("merchant_id", merchant_id);
                                bundle.putString("terminal_id", terminal_id);
                                bundle.putString("city", city);
                                bundle.putString("location", location);
                                bundle.putString("transaction", "VOID SALE");
                                bundle.putString("date", date);
                                bundle.putString("time", time);
                                bundle.putString("rrn", rrn);
                                bundle.putString("emvAID", emvAID);
                                bundle.putString("emvAPPLName", emvAPPLName);
                                bundle.putString("emvTSI", emvTSI);
                                bundle.putString("emvTVR", emvTVR);
                                bundle.putString("emvTc", emvTc);
                                bundle.putString("batch_no", batch_no);
                                // The receipt's stan entry carries the void's transaction id, and
                                // systraceVal below carries the invoice from position 10.
                                bundle.putString("stan", transaction_id);
                                // The card type comes from the first six characters of masked_pan;
                                // a PAN shorter than six characters throws here, and the catch
                                // shows 'No Response From Server'.
                                bundle.putString("cardtype", ClsGetCardType.getCardType(Void.this, masked_pan.substring(0, 6)));
                                bundle.putString("authcode", auth_code);
                                bundle.putString("cardno", masked_pan);
                                bundle.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
                                bundle.putString("tip", "0.0");
                                // total_amount is the float parse of amount, so '125.00' gives
                                // 125.0 and the string '125.0'; tip is always '0.0'.
                                bundle.putString("total_amount", String.valueOf((Float.parseFloat(amount))));
                                bundle.putString("card_name", cardHolderName);
                                bundle.putString("CallFrom", "Void");
                                bundle.putString("systraceVal", invoice_no);

                                // Invoice mode always goes to signature capture; list mode goes to
                                // Receipt only when the card read recorded a PIN.
                                if (byInvoiceOrList != null && byInvoiceOrList.equals("byInvoiceNumber"))
                                    intent = new Intent(getApplicationContext(), CaptureSignature.class);
                                else {
                                    if (CardPaymentActivity.isPinEntered) {
                                        intent = new Intent(getApplicationContext(), Receipt.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(), CaptureSignature.class);
                                    }
                                }
                                intent.putExtra("bundle", bundle);
                                startActivity(intent);
                                // The counters are stepped only for an approved void and only
                                // after the next screen has been started; finish then closes this
                                // screen.
                                incrementSystrace();
                                incrementInvoice();
                                finish();
                            } catch (Exception e) {
                                ConstantDeclaration.showMessageDialog(Void.this, "No Response From Server");
                                e.printStackTrace();
                            }
                        } else {
                            ConstantDeclaration.showMessageDialog(Void.this, displayStatus);

                        }

                    } else {
                        ConstantDeclaration.showMessageDialog(Void.this, request_response);
                    }
                } catch (Exception e) {
                    ConstantDeclaration.showMessageDialog(Void.this, "No Response From Server");
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows the message in a non-cancelable dialog whose only button, OK, finishes the activity,
     * so every error shown this way ends the void flow.
     */
    private void showErrorMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
        builder.setCancelable(false);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setPadding(10, 28, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15);
        builder.setView(textView);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Renders Menu rows and keeps a single selected row: a tap clears every flag, sets the tapped
     * one and redraws, and copies that row's sale into the activity's fields for the confirm step.
     */
    public class MenuAdapter extends ArrayAdapter<Menu> {
        Context context;
        int layoutResId;

        /**
         * Runs parallel to menus and has the same length; after any tap at most one entry is true.
         */
        boolean[] selectedFlags; // which row is selected
        Menu[] menus = null;
        private int activeHex;
        private int inactiveHex;
        View currentView;

        public MenuAdapter(Context context, int resource, Menu[] menus) {
            super(context, resource, menus);
            this.layoutResId = resource;
            this.context = context;
            this.menus = menus;
            activeHex = getResources().getColor(R.color.color_theme);
            inactiveHex = Color.parseColor("#FFFFFF");
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            selectedFlags = new boolean[menus.length];
        }

        /**
         * Clears every flag; the loop variable is not used, and the index walks the array instead.
         */
        private void resetArrbg() {
            int i = 0;
            for (boolean x : selectedFlags) {
                selectedFlags[i++] = false;
            }
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            try {
                currentView = convertView;
                MenuHolder holder = null;
                // A new row view gets a MenuHolder stored as its tag, and a recycled view reuses
                // that holder, so the findViewById lookups run once per view.
                if (currentView == null) {
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    currentView = inflater.inflate(layoutResId, parent, false);

                    holder = new MenuHolder();
                    holder.dateView = currentView.findViewById(R.id.TvVLdate);
                    holder.timeView = currentView.findViewById(R.id.TvVLtime);
                    holder.cardNoView = currentView.findViewById(R.id.TvVLcardno);
                    holder.amountView = currentView.findViewById(R.id.TvVLamnt);
                    holder.invoiceView = currentView.findViewById(R.id.TvVLInvoice);
                    holder.authCodeView = currentView.findViewById(R.id.TvVLAuthCode);

                    currentView.setTag(holder);

                } else {
                    holder = (MenuHolder) currentView.getTag();
                }
                // The background is set on every bind because a recycled view may still carry
                // another row's selected color.
                currentView.setBackgroundColor(selectedFlags[position] ? activeHex : inactiveHex);

                final Menu menu = menus[position];

                holder.dateView.setText(menu.date);
                // time must be at least eight characters long; otherwise substring throws, the
                // catch swallows it, and the view is returned with the date set and the later
                // fields left stale.
                holder.timeView.setText((menu.time).substring(0, 8));
                holder.cardNoView.setText(menu.cardno);
                holder.amountView.setText(menu.amnt);
                holder.invoiceView.setText(menu.TvVLInvoice);
                holder.authCodeView.setText(menu.authcode);

                currentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap copies this row into the activity's shared fields, which the
                        // confirm step and getDoVoidResponse read.
                        rrn = menu.rrn;
                        String date1 = menu.date;
                        date1 = date1.replaceAll("", "");
                        date = date1 + "";
                        String time1 = menu.time;
                        time1 = time1.replaceAll("", "");
                        time = time1 + "";
                        String amount1 = menu.amnt;
                        amount = (amount1) + "";
                        selectedInvoice = menu.TvVLInvoice;
                        s1_amount = BasicFunctions.FormatAmntForS1(menu.amnt);

                        // tip receives the row's STAN, the same value as selectedInvoice.
                        tip = menu.TvVLInvoice;
                        voidIssuerTags = menu.voidISSUERTags;
                        selected = true;
                        strAdditionalData = menu.additionalData;
                        strNPCI_RRN = menu.npciRrn;
                        resetArrbg();
                        // Set after resetArrbg so only this row stays selected;
                        // notifyDataSetChanged then repaints all visible rows.
                        selectedFlags[position] = true;
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {

            }
            return currentView;
        }

        public class MenuHolder {
            TextView dateView, timeView, cardNoView, amountView, invoiceView, authCodeView;
        }
    }

    /**
     * Handles the card read started with request code 1; for any other code it only shows the
     * confirm button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Confirm is shown before the result is checked, so it stays visible after a failed parse
        // and stays visible on the Maestro path until that path hides it.
        confirmButton.setVisibility(View.VISIBLE);
        Bundle extras = null;
        try {
            // data can be null; extras then stays null, the first getString below throws into the
            // outer catch, and no lookup starts.
            extras = data.getExtras();
        } catch (Exception ex) {
        }

        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                try {
                    masked_pan = extras.getString("masked_pan");
                    cardHolderName = extras.getString("cardHolderName");
                    // Stored in CardPaymentActivity's static field, which getDoVoidResponse reads
                    // later to choose Receipt over signature capture.
                    CardPaymentActivity.isPinEntered = extras.getBoolean("isPinEntered");
                    try {
                        emvAID = extras.getString("emv_AID");
                    } catch (Exception e) {
                        emvAID = "";
                    }

                    try {
                        emvTSI = extras.getString("emv_TSI");
                    } catch (Exception e) {
                        emvTSI = "";
                    }

                    try {
                        emvTVR = extras.getString("emv_TVR");
                    } catch (Exception e) {
                        emvTVR = "";
                    }

                    try {
                        emvAPPLName = extras.getString("emv_APPLName");
                    } catch (Exception e) {
                        emvAPPLName = "";
                    }


                    try {
                        emvTc = extras.getString("emvTc");
                    } catch (Exception e) {
                        emvTc = "";
                    }

                    // A card type of MAESTRO, taken from the first six PAN characters, blocks the
                    // void, and the error dialog's OK also ends the activity.
                    if (ClsGetCardType.getCardType(Void.this, masked_pan.substring(0, 6)).equalsIgnoreCase("MAESTRO")) {
                        showErrorMessageDialog(this, "Void not allow for Maestro");
                        confirmButton.setVisibility(View.GONE);
                    } else {
                        // Starts the sale-list fetch for this card; GetVoidDetails.onPostExecute
                        // handles the reply.
                        new GetVoidDetails(terminal_id, masked_pan, HttpClient1.strPlatformType, HttpClient1.strAppVer).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A cancelled or failed card read aborts the whole void screen.
                try {
                    Toast.makeText(getApplicationContext(), "Transaction Aborted", Toast.LENGTH_LONG).show();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == homeButton)
            finish();
    }

    /**
     * Uses the same port rule as requestDoVoid but sends code 101, so the reply reaches
     * getTXNDetailByTXNIDResponse.
     */
    public void requestTXNDetailByTXNID(String requestString) {
        try {
            xmlPort = ConstantDeclaration.funGetPortForRequest(this);
            if (xmlPort.isEmpty()) {
                xmlPort = "7111";
            }
        } catch (Exception e) {
            xmlPort = "7111";
        }
        try {
            UserManager client = new UserManager(Void.this, Void.this);
            client.DoAction(xmlPort, 101,
                    101, requestString, "Processing...");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches each reply by the code given to DoAction; a null or empty reply only shows a
     * try-again toast on the UI thread, and unknown codes are ignored.
     */
    @Override
    public void setResponseCallback(String responseString, Integer resultCode) {
        if (responseString != null && !responseString.equals("")) {
            switch (resultCode) {
                case 101: {
                    this.getTXNDetailByTXNIDResponse(responseString);

                }
                break;

                case 102: {
                    this.getDoVoidResponse(responseString);
                }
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
     * Applies the same '<code>=<body>' rules as GetVoidDetails.onPostExecute on the UI thread,
     * after saving the raw reply to txnResponse for the void request. Any exception, including one
     * from getCardDetailsBytInvoice, is swallowed.
     */
    private void getTXNDetailByTXNIDResponse(final String response) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    txnResponse = response;
                    if (response.split("\\=")[0].equalsIgnoreCase("1")) {
                        if (!response.split("\\=")[1].equalsIgnoreCase("Already refunded.")) {

                            if (byInvoiceOrList != null && byInvoiceOrList.equals("byInvoiceNumber")) {
                                getCardDetailsBytInvoice(response);
                            } else {
                                fillLayout(response.substring(2), masked_pan);
                                confirmButton.setVisibility(View.VISIBLE);
                            }

                        } else {
                            showErrorMessageDialog(Void.this, response.split("\\=")[1]);
                        }

                    } else if (response.equalsIgnoreCase("No records found")) {
                        showErrorMessageDialog(Void.this, response);
                    } else {
                        showErrorMessageDialog(Void.this, response);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Parses the invoice lookup reply, which is '|'-separated and still begins with its '1='
     * prefix, and shows the sale in a confirmation dialog.
     */
    public void getCardDetailsBytInvoice(String res) {
        // An empty reply or exactly '1=No Record Found.' shows a toast and finishes the activity.
        if (!res.equals("") && !res.equalsIgnoreCase("1=No Record Found.")) {
            // Position 6 must equal '00'. It is read without a guard, so a reply with fewer than
            // seven fields throws to the caller's catch.
            String responseCode = res.split("\\|")[6];
            if (responseCode.equalsIgnoreCase("00")) {
                final Dialog dialog = new Dialog(Void.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.customdialogvoid);
                TextView tvVLdate = (TextView) dialog.findViewById(R.id.TvVLdate);
                TextView tvVLtime = (TextView) dialog.findViewById(R.id.TvVLtime);
                TextView tvVLcardno = (TextView) dialog.findViewById(R.id.TvVLcardno);
                TextView tvVLamnt = (TextView) dialog.findViewById(R.id.TvVLamnt);
                TextView tvVLInvoice = (TextView) dialog.findViewById(R.id.TvVLInvoice);
                TextView tvVLAuthCode = (TextView) dialog.findViewById(R.id.TvVLAuthCode);
                TextView btnNo = (TextView) dialog.findViewById(R.id.btnNo);
                TextView btnYes = (TextView) dialog.findViewById(R.id.btnYes);
                // Positions: 0 date, 1 time, 3 amount, 4 rrn, 7 auth code, 8 batch, 9 card holder,
                // 10 STAN and invoice, 11 track data, 14 masked PAN, 19 AID, 20 TVR, 21 TSI, 22
                // application name and additional data, 23 NPCI RRN, 29 systrace.
                String[] sub_split = res.split("\\|");// split between attribute

                try {
                    rrn = sub_split[4];

                } catch (Exception e) {
                }
                try {

                    auth_code = sub_split[7];
                } catch (Exception e) {
                }


                try {

                    // Field 0 still begins with the reply's '1=' prefix, which the dialog skips
                    // with substring(2, 7).
                    date = sub_split[0];
                } catch (Exception e) {
                }


                try {

                    time = sub_split[1];
                } catch (Exception e) {
                }


                try {
                    String tempAmount;
                    // Same minor-unit rule as fillLayout: '0000005000' gives 5000.0 / 100 = 50.0
                    // before formatting.
                    tempAmount = Float.toString((Float.parseFloat(sub_split[3].replaceFirst("^0+(?!$)", ""))) / 100);
                    tempAmount = BasicFunctions.formatAmountAsDecimal(tempAmount);
                    amount = tempAmount;
                } catch (Exception e) {
                }

                try {

                    Systrace = sub_split[29];
                } catch (Exception e) {
                    e.printStackTrace();
                    Systrace = "";
                }
                try {
                    stan = sub_split[10];
                    Log.d("PinpadDemo", stan);
                } catch (Exception e) {
                    stan = null;
                }

                try {
                    batch_no = sub_split[8];
                    Log.d("PinpadDemo", batch_no);
                } catch (Exception e) {
                    batch_no = null;
                }

                try {
                    invoice_no = null;
                    invoice_no = sub_split[10];

                } catch (Exception e) {
                    invoice_no = null;
                }
                // Unlike the guarded reads, positions 14, 9 and 11 are read directly, so a short
                // reply throws here before the dialog is shown.
                masked_pan = sub_split[14];
                cardHolderName = sub_split[9];

                try {
                    emvAID = sub_split[19];

                } catch (Exception e) {
                    emvAID = "";
                }

                try {
                    emvTSI = sub_split[21];

                } catch (Exception e) {
                    emvTSI = "";
                }

                try {
                    emvTVR = sub_split[20];

                } catch (Exception e) {
                    emvTVR = "";
                }

                try {
                    emvAPPLName = sub_split[22];

                } catch (Exception e) {
                    emvAPPLName = "";
                }

                track_data = sub_split[11];

                try {

                    strNPCI_RRN = sub_split[23].equalsIgnoreCase("") ? "" : sub_split[23];
                } catch (Exception e) {
                    e.printStackTrace();
                    strNPCI_RRN = "";
                }

                try {

                    strAdditionalData = sub_split[22].equals("") ? "" : sub_split[22];
                } catch (Exception e) {
                    e.printStackTrace();
                    strAdditionalData = "";
                }
                // Resets the shared PIN flag that getDoVoidResponse reads when choosing the next
                // screen in list mode.
                CardPaymentActivity.isPinEntered = false;
                // For a date of '1=ABCDEFG', substring(2, 7) shows 'ABCDE'. A date shorter than
                // seven characters, or a time shorter than eight, throws, and no dialog appears.
                tvVLdate.setText("Date :" + " " + date.substring(2, 7));
                tvVLtime.setText("Time : " + time.substring(0, 8));
                tvVLcardno.setText("Card No :" + masked_pan);
                tvVLamnt.setText(amount);
                tvVLInvoice.setText(invoice_no);
                tvVLAuthCode.setText("Auth Code :" + " " + auth_code);

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();


                        String doVoidRequest = "";
                        try {
                            String TerminalId_Invoice_AppVer = "";
                            String txnCode = "";
                            try {
                                if (byInvoiceOrList != null && byInvoiceOrList.equals("byInvoiceNumber")) {
                                    // txnCode is the text between the first and second '=' of the
                                    // saved lookup reply, and the invoice is read again from the
                                    // input field; outside invoice mode both stay empty.
                                    txnCode = txnResponse.split("\\=")[1];
                                    TerminalId_Invoice_AppVer = edtInvoiceNumber.getText().toString().trim();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // After the getDoVoid prefix, the request joins terminal id, merchant
                            // id, invoice, app version, transaction code, integration and country
                            // code with ','.
                            doVoidRequest = ConstantDeclaration.getDoVoid + terminal_id + "," + merchant_id + "," + TerminalId_Invoice_AppVer + "," +
                                    HttpClient1.strAppVer + "," + txnCode + "," + HttpClient1.strIntegration + "," + ConstantDeclaration.countryCode;
                            requestDoVoid(doVoidRequest);

                        } catch (Resources.NotFoundException e) {
                            Log.e("exception : ", e.getMessage());
                        }

                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "No Transactions To Display", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No Transactions To Display", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Reads Systrace as an integer with a default of '0', adds one, and stores the result after
     * BasicFunctions.PaddString with '0', 6 and true; for example '000041' is read as 41, and 42
     * is handed to PaddString. A non-numeric stored value throws out of this method.
     */
    void incrementSystrace() {
        int sysVal = Integer.parseInt(preference.getString("Systrace", "0"));
        sysVal += 1;
        String s = String.valueOf(sysVal);
        String sysTraceValue = BasicFunctions.PaddString(s, "0", 6, true);
        SharedPreferences.Editor edit = preference.edit();
        edit.putString("Systrace", sysTraceValue);
        edit.commit();
    }

    /**
     * Same steps for the Invoice counter; a stored '000999' becomes 1000 before padding.
     */
    void incrementInvoice() {
        int ineVal = Integer.parseInt(preference.getString("Invoice", "0"));
        ineVal += 1;
        String s = String.valueOf(ineVal);
        String invValue = BasicFunctions.PaddString(s, "0", 6, true);
        SharedPreferences.Editor edit = preference.edit();
        edit.putString("Invoice", invValue);
        edit.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Replaces the terminal's EMV setup through the ServiceManager singleton. CAPKs and AIDs are
     * deleted, terminal parameters are rewritten, terminal parameter files are deleted, and AIDs
     * and RIDs are reloaded from AIDConfig_UAT, with the outcome saved as IS_PARAM_LOADED. It
     * returns true on every path, including after a caught exception.
     */
    boolean loadEmvParams() {
        try {

            ServiceManager.getInstence().getPboc().DelCapk();
            ServiceManager.getInstence().getPboc().DelAid();
            // The current parameters are read first and only the currency, country, capability and
            // terminal type fields are overwritten, so all other fields keep their values.
            PosEmvParam posEmvParam = ServiceManager.getInstence().getPboc().getPosTermPara();
            ServiceManager.getInstence().getPboc().setEmvParamSetBySdk(false);


            byte[] TransCurrCode = new byte[]{0x03, 0x56};
            System.arraycopy(TransCurrCode, 0, posEmvParam.TransCurrCode, 0, 2);
            byte[] CountryCode = new byte[]{0x03, 0x56};
            System.arraycopy(CountryCode, 0, posEmvParam.CountryCode, 0, 2);

            byte[] ExCapability = new byte[]{(byte) 0x60, 0x00, (byte) 0xF0, (byte) 0xA0, 0x01};

            System.arraycopy(ExCapability, 0, posEmvParam.ExCapability, 0, 5);
            posEmvParam.TerminalType = (byte) 0x22;

            byte[] Capability = new byte[]{(byte) 0xE0, (byte) 0xF8, (byte) 0xC8};
            System.arraycopy(Capability, 0, posEmvParam.Capability, 0, 3);
            ServiceManager.getInstence().getPboc().setPosTermPara(posEmvParam);
            // Read back after setting, so the log shows what the device now holds.
            PosEmvParam posEmvParam1 = ServiceManager.getInstence().getPboc().getPosTermPara();
            LogUtil.i(this.getClass(), "posEmvParam:" + posEmvParam1.toString());

            LoadParamManage.getInstance().DeleteAllTerParamFile();

            Bundle mstParamBundle = new Bundle();
            mstParamBundle.putBoolean("m_Support_RRP", true);
            PiccParam.getInstance().UpdateCvmCvp_Mastrt(mstParamBundle);

            // result reflects only the last update call: a failed contact AID is overwritten by
            // later calls, and with an empty contactless table the last contact result carries
            // over.
            boolean result = false;

            //update aid
            for (int i = 0; i < AIDConfig_UAT.aid_data_contact.length; i++) {
                result = ServiceManager.getInstence().getPboc().updateAID(0x00, AIDConfig_UAT.aid_data_contact[i]);
            }

            for (int i = 0; i < AIDConfig_UAT.aid_data_contactless.length; i++) {
                result = ServiceManager.getInstence().getPboc().updateContactlessAID(0x00, AIDConfig_UAT.aid_data_contactless[i]);
            }


            //update rid
            if (result) {
                // RIDs load only when the last AID update succeeded, and the loop stops two
                // entries short of the end of ca_data; with two or fewer entries no RID is loaded
                // and result keeps its AID value.
                for (int i = 0; i < AIDConfig_UAT.ca_data.length - 2; i++) {
                    result = ServiceManager.getInstence().getPboc().updateRID(0x00, AIDConfig_UAT.ca_data[i]);

                }

            }

            if (result) {
                // The saved flag reflects only the last AID or RID update.
                SaveUtils.saveIsParamLoaded("PREFERENCE", Void.this, SaveUtils.IS_PARAM_LOADED, true);
            } else {
                SaveUtils.saveIsParamLoaded("PREFERENCE", Void.this, SaveUtils.IS_PARAM_LOADED, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Starts CardPaymentActivity for request code 1 with Type 3, amount 0.00 and the stored
     * CLTS_FLAG as NFCSTATUS, which defaults to NO and stays empty if the read throws;
     * onActivityResult handles the result.
     */
    final void openCardPaymentActivity() {
        String nfcStatus = "";
        try {
            nfcStatus = SaveUtils.getData(SaveUtils.KEY_FILE_NAME, this, "CLTS_FLAG", "NO");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Void.this, CardPaymentActivity.class);
        intent.putExtra("Type", 3);
        intent.putExtra("NFCSTATUS", nfcStatus);
        intent.putExtra("amount", "0.00");
        startActivityForResult(intent, 1);

    }
}
