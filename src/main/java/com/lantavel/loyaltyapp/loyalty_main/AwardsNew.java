/*
 * Android screen that awards loyalty points to a swiped card under one program and, when the
 * server reports the reward is due, offers redemption. onCreate reads card data and a JSON reward
 * model from the launching intent, fills the program and customer views, and sets the visit and
 * amount inputs by program type. OK sends a pipe-delimited set-award request through UserManager
 * with code 101. The reply returns through setResponseCallback, which routes it by code to a
 * handler that opens dialogs on the UI thread. Status 0 shows remaining points, status 1 prompts a
 * redeem request (code 102), and a successful redemption can open CardIssuanceNew.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;

import java.net.URLDecoder;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AwardsNew extends Activity implements OnClickListener,responseCallback {

    private String            request_response;
    /**
     * Card ksn from the "ksn" extra; it goes into both request messages and is passed on to
     * CardIssuanceNew as "mKsn".
     */
    private String          mKsn;
    /**
     * Track data from the "track_data" extra; it is sent after the ksn in both requests and is
     * passed on as "mTrackdata".
     */
    private String          mTrackdata;
    RelativeLayout          homeLayout, mainLayout;
    /**
     * Both ids come from saved preferences in onCreate and are the first two fields after the
     * command prefix in every request.
     */
    private String          merchant_id;
    private String          terminal_id;
    /**
     * showMessageDialog parses the text of these views back into numbers, so what onCreate writes
     * here is the data for the award summary. enterVisit holds the visit count that is sent, "1"
     * or "0" depending on the type.
     */
    private TextView            progNameTV = null,
            progStartDateTV = null,
            progEndDateTV = null,
            progValueTV = null,
            progVisitTV = null,
            consumervalueTV = null,progTypeTV,enterVisit,
            consumerVisitTV = null;


    private TextView        dialogTitle;
    ImageView            cancelDialogImage;
    /**
     * programCode falls back to an empty string when the model lacks it. programType is the
     * URL-decoded Programtype and decides which inputs are enabled. cardNumber is the masked PAN
     * from the intent.
     */
    String            programCode,programType,cardNumber;

    /**
     * Parsed once from the "rewardModel" extra; every program and customer value on screen is read
     * from it.
     */
    JSONObject        rewardModel;
    LinearLayout        visitLayout, valueLayout;
    Button                okButton;
    EditText            amountEditText;
    /**
     * Both patterns are built in onCreate around the locale's decimal separator and drive the
     * amount watcher.
     */
    Pattern                amountPattern, zeroPrefixPattern;

    /**
     * Resolved again on every request in requestTCPCall.
     */
    private String            xmlPort="";
    private String            jsonStr;

    /**
     * Builds the set-award request with the card's ksn and track data from the intent.
     */
    private void initiateRewardSetAward()
    {
        // Field order: command prefix, then merchant, terminal, ksn, track data, program code,
        // visit count, amount text as shown (with the locale separator), platform type and app
        // version, separated by pipes. Example: Visit type with the default amount sends visit 1
        // and amount "0.00".
        String message = ConstantDeclaration.RewardSetAward + merchant_id + "|" + terminal_id + "|" + mKsn +"|"+mTrackdata+"|" +
                programCode + "|" + enterVisit.getText().toString() + "|" + amountEditText.getText().toString()+"|"+ HttpClient1.strPlatformType+"|" + HttpClient1.strAppVer;
        try{
            // 101 is used both as the request type and as the code that setResponseCallback checks
            // to route the reply to getRewardSetAwardResponse.
            requestTCPCall(message, 101);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same card ksn and track data as the set-award request; sends no visit or amount fields.
     */
    private void initiateRewardRedeemAward()
    {
        String message = ConstantDeclaration.RewardRedeemAward + merchant_id + "|" + terminal_id + "|" + mKsn +"|"+mTrackdata+"|" +
                programCode + "|" + HttpClient1.strPlatformType+"|" + HttpClient1.strAppVer;
        try{
            // 102 routes the reply to getRewardRedeemAwardResponse.
            requestTCPCall(message, 102);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty port lookup or any exception from it falls back to port 7111. The request then goes
     * to a new UserManager, with this activity as both the context and the responseCallback. The
     * type is passed for both code arguments, with the processing text from resources. Failures
     * are only printed, so no reply and no message reach the user.
     */
    private void requestTCPCall(String request,int type){
        try {
            xmlPort = ConstantDeclaration.funGetPortForRequest(this);
            if (xmlPort.isEmpty()) {
                xmlPort = "7111";
            }

        }catch (Exception e){
            xmlPort = "7111";
        }

        try{
            new UserManager(this, this).DoAction(xmlPort, type, type, request, getResources().getString(R.string.normal_processing));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Switches to the UI thread before opening any dialog. A null, empty or non-JSON reply is
     * dropped with no feedback. Status 0 shows the points summary, 1 asks to redeem, and any other
     * status shows Msg. A missing status or Msg key raises JSONException, which is printed and
     * shows nothing.
     */
    private void getRewardSetAwardResponse(final String response) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if(response!=null && !response.equalsIgnoreCase("")) {
                    if (isJSONValid(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if(status == 0) {
                                showMessageDialog(AwardsNew.this,jsonObject.getString("Msg"));
                            }else if(status == 1) {
                                forceRedemption(jsonObject.getString("Msg"));
                            }else{
                                ConstantDeclaration.showMessageDialog(AwardsNew.this, jsonObject.getString("Msg"));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

        });
    }
    /**
     * Status 0 offers to go on to card issuance through sucessfulRedemption, and any other status
     * shows the server's Msg. Null, empty or non-JSON replies are ignored, as with the set-award
     * reply.
     */
    private void getRewardRedeemAwardResponse(final String response){
        this.runOnUiThread(new Runnable() {
            public void run() {
                if(response!=null && !response.equalsIgnoreCase("")) {
                    if (isJSONValid(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if(status == 0) {
                                sucessfulRedemption(jsonObject.getString("Msg"));
                            }else{
                                ConstantDeclaration.showMessageDialog(AwardsNew.this, jsonObject.getString("Msg"));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_new);
        homeLayout         = (RelativeLayout) findViewById(R.id.homeButton);
        homeLayout.setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        getIntent().getExtras().getString("CallFrom");

        // getExtras() must be non-null, because the screen reads the ksn, masked_pan, track_data
        // and rewardModel extras directly from it.
        mKsn = getIntent().getExtras().getString("ksn");
        cardNumber = getIntent().getExtras().getString("masked_pan");
        mTrackdata = getIntent().getExtras().getString("track_data");

        String model = getIntent().getExtras().getString("rewardModel");
        try {
            rewardModel = new JSONObject(model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // With no ProgramCode, the empty string is still placed in the request field, not
            // rejected.
            programCode = rewardModel.getString("ProgramCode");
        } catch (JSONException e) {
            e.printStackTrace();
            programCode = "";
        }
        try {
            rewardModel.getString("customername");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            URLDecoder.decode(rewardModel.getString("Programname"),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // programType is needed below by the type checks and the OK handler. If the decode or
            // lookup fails it stays unset.
            programType = URLDecoder.decode(rewardModel.getString("Programtype"),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rewardModel.getString("customervalue");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            rewardModel.getString("customervisit");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            rewardModel.getString("ProgramCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ---- finding IDs ---- //

        mainLayout          = (RelativeLayout) findViewById(R.id.mainLayout);

        // The null default is passed when nothing is saved. The value is copied into the request
        // as the text "null".
        merchant_id     =  SaveUtils.getMerchantID("PREFERENCE", this, "MERCHANTID", null);
        terminal_id     =  SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null);


        visitLayout         = (LinearLayout) findViewById(R.id.ViewVisit);
        valueLayout         = (LinearLayout) findViewById(R.id.ViewValue);
        amountEditText        = (EditText) findViewById(R.id.enterMValue);

        progNameTV = (TextView) findViewById(R.id.progrNameTV);
        try {
            // The program name is shown URL-decoded, for example "Gold%20Club" becomes "Gold
            // Club".
            progNameTV.setText(URLDecoder.decode(rewardModel.getString("Programname"),"UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            progNameTV.setText("");
        }

        progTypeTV = (TextView) findViewById(R.id.programe_type_tv);
        try {
            // The raw Programtype is shown without decoding. showMessageDialog branches on this
            // view's text, not on programType.
            progTypeTV.setText(rewardModel.getString("Programtype"));
        } catch (JSONException e) {
            e.printStackTrace();
            progTypeTV.setText("");
        }
        progStartDateTV = (TextView) findViewById(R.id.startTV);
        try {
            progStartDateTV.setText(rewardModel.getString("StartDate"));
        } catch (JSONException e) {
            e.printStackTrace();
            progStartDateTV.setText("");
        }
        progEndDateTV = (TextView) findViewById(R.id.endTV);
        try {
            progEndDateTV.setText(rewardModel.getString("EndDate"));
        } catch (JSONException e) {
            e.printStackTrace();
            progEndDateTV.setText("");
        }
        progValueTV = (TextView) findViewById(R.id.pvaluTV);
        try {
            // The program value and visit and the customer value are later parsed as numbers in
            // showMessageDialog. Missing keys leave empty text.
            progValueTV.setText(rewardModel.getString("programvalue"));
        } catch (JSONException e) {
            e.printStackTrace();
            progValueTV.setText("");
        }
        progVisitTV = (TextView) findViewById(R.id.pvisitTV);
        try {
            progVisitTV.setText(rewardModel.getString("programvisit"));
        } catch (JSONException e) {
            e.printStackTrace();
            progVisitTV.setText("");
        }
        consumervalueTV = (TextView) findViewById(R.id.cvalueTV);
        try {
            consumervalueTV.setText(rewardModel.getString("customervalue"));
        } catch (JSONException e) {
            e.printStackTrace();
            consumervalueTV.setText("");
        }

        enterVisit   = (TextView) findViewById(R.id.enterVisit);
        consumerVisitTV = (TextView) findViewById(R.id.cvisitTV);
        try {
            consumerVisitTV.setText(rewardModel.getString("customervisit"));
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing customervisit shows "0" rather than empty, so the visit arithmetic in
            // showMessageDialog still has a number.
            consumerVisitTV.setText("0");
        }

        // Tapping the background hides the soft keyboard.
        mainLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ConstantDeclaration.hideKeyboardDirect(AwardsNew.this);
            }
        });

        // Matching ignores case. Visit sends one visit and locks the amount. Value sends zero
        // visits with an editable amount. VisitValue shows both layouts, sends one visit and
        // allows an amount. Any other type keeps the layout's defaults.
        if(programType.equalsIgnoreCase("Visit"))
        {
            enterVisit.setText("1");
            amountEditText.setEnabled(false);
        }

        if(programType.equalsIgnoreCase("Value"))
        {
            enterVisit.setText("0");
            amountEditText.setEnabled(true);

        }
        if(programType.equalsIgnoreCase("VisitValue"))
        {
            visitLayout.setVisibility(View.VISIBLE);
            valueLayout.setVisibility(View.VISIBLE);
            enterVisit.setText("1");
            amountEditText.setEnabled(true);
        }


        // The separator comes from the current locale, for example '.' or ',', and is used both in
        // the patterns and when building the amount text.
        char dlimiter = new DecimalFormatSymbols(getResources()
                .getConfiguration().locale).getDecimalSeparator();
        // A valid amount has one to seven whole digits, the separator and exactly two decimals,
        // for example "1234.56".
        amountPattern = Pattern.compile("^(\\d{1,7}[" + dlimiter + "]\\d{2}){1}$");
        // Matches amounts with leading zeros such as "012.50". These are reformatted even though
        // they also fit amountPattern.
        zeroPrefixPattern = Pattern.compile("^([0]+\\d{1,6}[" + dlimiter
                + "]\\d{2})$");
        // Starts at zero in two-decimal form, for example "0.00", so the watcher always has a
        // separator to shift around.
        if (amountEditText.getText().toString().equals("")) {
            amountEditText.setText("0" + dlimiter + "00");
        }

        // keeps the amount in fixed two-decimal form while typing
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // The watcher reformats any text that is not in fixed form or that has leading
                // zeros. The setText below fires this watcher again, but the new text matches
                // amountPattern, so the second pass only moves the cursor.
                if (!s.toString().matches(amountPattern.toString())
                        || s.toString().matches(zeroPrefixPattern.toString())) {
                    // All non-digits, including the separator, are removed, so digits shift in
                    // from the right. Typing 5 after "0.00" gives "0.005", then digits "0005".
                    String userInput = "" + s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmntBuilder = new StringBuilder(userInput);

                    // Leading zeros are stripped only while more than three digits remain.
                    // Example: "0005" becomes "005", and "0050" becomes "050".
                    while (cashAmntBuilder.length() > 3
                            && cashAmntBuilder.charAt(0) == '0') {
                        cashAmntBuilder.deleteCharAt(0);
                    }
                    // At most seven whole digits and two decimals, as amountPattern allows.
                    if (cashAmntBuilder.length() > 9) {
                        cashAmntBuilder.setLength(9);
                    }
                    // Short input is padded to three digits, so deleting back from "0.05" to "0.0"
                    // gives "000" and then "0.00".
                    while (cashAmntBuilder.length() < 3) {
                        cashAmntBuilder.insert(0, '0');
                    }
                    // The separator goes before the last two digits: "005" gives "0.05" and "050"
                    // gives "0.50". A tenth digit was cut off above, so typing beyond "1234567.89"
                    // leaves it unchanged.
                    cashAmntBuilder.insert(cashAmntBuilder.length() - 2, dlimiter);
                    amountEditText.setText(cashAmntBuilder.toString());
                }
                // Keeps the cursor at the end so the next digit is appended, which the shift-in
                // logic relies on.
                amountEditText.setSelection(amountEditText.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {

            }
        });

        okButton = (Button) findViewById(R.id.btnOkay);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Value and VisitValue refuse an amount whose text equals the literal "0.00".
                // Visit skips the amount check. Both paths check connectivity before sending.
                if(programType.equalsIgnoreCase("Value") || programType.equalsIgnoreCase("VisitValue")) {
                    if(amountEditText.getText().toString().equals("0.00"))
                    {
                        ConstantDeclaration.showMessageDialog(AwardsNew.this, "Enter valid amount");
                    }else {

                        if (BasicFunctions.isInternetAvailable(AwardsNew.this)) {
                            initiateRewardSetAward();
                        } else {
                            ConstantDeclaration.showMessageDialog(AwardsNew.this, getResources()
                                    .getString(R.string.net_connection_unavailable));
                        }
                    }

                }else {
                    if (BasicFunctions.isInternetAvailable(AwardsNew.this)) {
                        initiateRewardSetAward();
                    } else {
                        ConstantDeclaration.showMessageDialog(AwardsNew.this, getResources()
                                .getString(R.string.net_connection_unavailable));
                    }
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Home and Cancel both close the screen without sending anything.
     */
    public void onClick(View v)
    {

        switch(v.getId())
        {
            case R.id.homeButton:
                finish();
                break;
            case R.id.btnCancel:

                finish();

                break;

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the activity's views get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    /**
     * Returns true if the text parses as either a JSON object or a JSON array. The handlers then
     * parse it as an object, so an array passes here but throws JSONException there, which is
     * printed.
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
     * Shows a fixed prompt and ignores message. Yes sends the redeem request and dismisses the
     * dialog only when online; offline, the dialog stays up so the user can retry. No, the close
     * icon and Back all finish the activity.
     */
    public void forceRedemption(String message)
    {
        final Dialog dialog = new Dialog(AwardsNew.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_link_redeem);
        // Touching outside is ignored but Back still cancels the dialog, which fires the cancel
        // listener below. dismiss() does not fire it, so No and the close icon call finish()
        // themselves.
        dialog.setCanceledOnTouchOutside(false);
        dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Redeem Card");
        TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
        textMessage.setText("Do you want to redemption?");
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();

            }
        });


        cancelDialogImage = (ImageView) dialog.findViewById(R.id.cancelDialogView);

        final Button btnYes = (Button)dialog.findViewById(R.id.btnYes);
        final Button btnNo = (Button)dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (BasicFunctions.isInternetAvailable(AwardsNew.this)) {

                    initiateRewardRedeemAward();
                    dialog.dismiss();
                } else {
                    ConstantDeclaration.showMessageDialog(AwardsNew.this, getResources().getString(
                            R.string.net_connection_unavailable));
                }

            }
        });


        cancelDialogImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                finish();

            }
        });
        dialog.show();
    }

    /**
     * Yes opens CardIssuanceNew with the card and its ksn and track data, then finishes. No
     * and the close icon only dismiss the dialog, leaving this screen open.
     */
    public void sucessfulRedemption(String message)
    {
        final Dialog dialog = new Dialog(AwardsNew.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_link_redeem);
        dialog.setCanceledOnTouchOutside(false);
        dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Redeem Card");
        TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
        textMessage.setText(message);
        dialog.setCancelable(true);

        // Back cancels the dialog and finishes the activity, unlike No and the close icon, which
        // only dismiss it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();

            }
        });


        cancelDialogImage = (ImageView) dialog.findViewById(R.id.cancelDialogView);

        final Button btnYes = (Button)dialog.findViewById(R.id.btnYes);
        final Button btnNo = (Button)dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        btnYes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                dialog.dismiss();
                Intent resultIntent = new Intent(AwardsNew.this,CardIssuanceNew.class);
                resultIntent.putExtra("CallFrom", "HomeProgramLink");
                resultIntent.putExtra("CardNumber", cardNumber);
                resultIntent.putExtra("mKsn",mKsn);
                resultIntent.putExtra("mTrackdata",mTrackdata);
                startActivity(resultIntent);
                finish();

            }
        });


        cancelDialogImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Builds its own summary from the screen fields and ignores message. Remaining visits are
     * program visits minus current visits minus the one just awarded: 10 and 3 give 6. Remaining
     * value is program value minus current value and the new amount: 100, 20 and 5.00 give 75.00.
     * The amount's locale separator is read as '.' for Float.parseFloat. A type outside the three branches
     * gives an empty dialog.
     */
    public void showMessageDialog(final Activity context, final String message)
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
        builder1.setCancelable(false);

        Typeface.createFromAsset(context.getAssets(),"fonts/Hero.otf");
        TextView view = new TextView(context);
        int progVisit,consumerVisit;
        float progValue,consumerValue;
        // The program and customer views must hold numeric text here, because parseInt and
        // parseFloat throw on empty or non-numeric strings.
        if( progTypeTV.getText().toString().equalsIgnoreCase("Visit")) {

            progVisit  = Integer.parseInt(progVisitTV.getText().toString());
            consumerVisit = Integer.parseInt(consumerVisitTV.getText().toString());
            int value = progVisit-(consumerVisit+1);
            view.setText("You have been awarded "+"1 Visit Point "+"\n You shall need "+value+" more Visit Points to claim your Redemption");
        }else if( progTypeTV.getText().toString().equalsIgnoreCase("Value")) {

            progValue  = Float.parseFloat(progValueTV.getText().toString());
            consumerValue = Float.parseFloat(consumervalueTV.getText().toString())+Float.parseFloat(amountEditText.getText().toString().replaceAll("[^\\d]", "."));
            float value = progValue-consumerValue;

            // %.2f is formatted with the default locale, so the remaining value may use a comma.
            // The awarded amount is shown exactly as typed.
            view.setText("You have been awarded "+amountEditText.getText().toString()+" Value Points "+"\n You shall need "+String.format("%.2f", value)+" more Value Points to claim your Redemption");
        }else if( progTypeTV.getText().toString().equalsIgnoreCase("VisitValue")) {

            progVisit  = Integer.parseInt(progVisitTV.getText().toString());
            consumerVisit = Integer.parseInt(consumerVisitTV.getText().toString());
            int value = progVisit-(consumerVisit+1);

            progValue  = Float.parseFloat(progValueTV.getText().toString());
            consumerValue = Float.parseFloat(consumervalueTV.getText().toString())+Float.parseFloat(amountEditText.getText().toString().replaceAll("[^\\d]", "."));
            float value1 = progValue-consumerValue;

            view.setText("You have been awarded "+"1 Visit Points and "+amountEditText.getText().toString()+" Value Points"+"\n You shall need "+value+" more Visit Points and "+String.format("%.2f", value1)+" more Value Points to claim your Redemption");

        }
        view.setTextColor(Color.parseColor("#000000"));
        view.setPadding(10,28,10,10);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        builder1.setView(view);
        // OK dismisses the dialog and finishes the given activity, ending the award screen after
        // the summary.
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {

                message.equals("User Already Available!");
                dialog.dismiss();
                context.finish();


            }
        });
        AlertDialog dialog = builder1.create();
        dialog.show();
    }

    /**
     * A null or empty reply or a timeout shows a retry toast. Other replies go only to request codes 101 and
     * 102; any other code is ignored.
     */
    @Override
    public void setResponseCallback(final String response, final Integer requestCode) {
        if (response == null || response.equals("") || response.equals(ConstantDeclaration.IntErrorConnectingToServer)) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            });
        } else {

            // requestCode is unboxed for these comparisons, so it must be non-null. Only the codes
            // sent by the two initiate methods are handled.
            if (requestCode == 101){
                getRewardSetAwardResponse(response);
            }else if (requestCode == 102){
                getRewardRedeemAwardResponse(response);
            }

        }
    }


}
