/*
 * The screen runs in four steps. onCreate binds the four form fields and reads the stored terminal
 * and merchant IDs. Submit checks the form and starts the card read with request code 1.
 * onActivityResult builds a pipe-separated request from the returned ksn and track data plus the
 * form and sends it through UserManager. setResponseCallback shows the host's message on the UI
 * thread. The form is read when the card result arrives, not at submit, so edits made in between
 * are what gets sent.
 */
package com.evdania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.repository.model.EnumTransactionList;
import com.belrivio.activity.CardPaymentActivity;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Issues a prepaid card to a customer: takes the customer's name, mobile number and e-mail, reads
 * the card through CardPaymentActivity (data-only read) and sends TCP 026 with the card data,
 * laid out like the balance, top-up and withdrawal requests of HomeScreen_prepaid.
 */
public class Prepaid_Issuance extends Activity implements View.OnClickListener, responseCallback {

    EditText firstNameField, lastNameField, emailField, mobileField;
    /**
     * ksn and trackData are set only by onActivityResult from the card-read result.
     */
    String terminalId, merchantId, ksn, trackData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_issuance_new);
        firstNameField = (EditText) findViewById(R.id.etdFirstName);
        lastNameField = (EditText) findViewById(R.id.etdLastName);
        emailField = (EditText) findViewById(R.id.etdEmail);
        mobileField = (EditText) findViewById(R.id.etdMobile);
        // This screen uses neither the spinner nor the date picker, so both are hidden.
        findViewById(R.id.spinnerView).setVisibility(View.GONE);
        findViewById(R.id.datePickerLayout).setVisibility(View.GONE);
        findViewById(R.id.homeButton).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        // The stored IDs may come back null, which the string concatenation later writes as the
        // text "null".
        terminalId = SaveUtils.getTerminalID("PREFERENCE", Prepaid_Issuance.this, "TERMINALID", null);
        merchantId = SaveUtils.getMerchantID("PREFERENCE", Prepaid_Issuance.this, "MERCHANTID", null);
    }

    @Override
    public void onClick(View view) {
        int v = view.getId();
        // Home and cancel both just close the screen without sending anything.
        if (v == R.id.homeButton || v == R.id.btnCancel) {
            finish();
        } else if (v == R.id.submit) {
            // Checks run in order and stop at the first failure: first name required, mobile
            // exactly 10 characters after trimming (digits are not checked), e-mail optional but
            // checked if given. The last name is not checked.
            if (firstNameField.getText().toString().trim().isEmpty()) {
                ConstantDeclaration.showMessageDialog(this, "Enter first name");
            } else if (mobileField.getText().toString().trim().length() != 10) {
                ConstantDeclaration.showMessageDialog(this, "Enter valid mobile number");
            } else if (!emailField.getText().toString().trim().isEmpty()
                    && !ConstantDeclaration.isValid(emailField.getText().toString().trim())) {
                ConstantDeclaration.showMessageDialog(this, "Enter valid email");
            } else {
                // The read is started with Type 10 and an empty amount; CallFrom carries the enum
                // ordinal.
                Intent intent = new Intent(this, CardPaymentActivity.class);
                intent.putExtra("CallFrom", EnumTransactionList.PREPAID_ISSUECARD.ordinal());
                intent.putExtra("Type", 10);
                intent.putExtra("amount", "");
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled read or any other request code is ignored without a message.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ksn = data.getStringExtra("ksn");
            trackData = data.getStringExtra("track_data");
            if (BasicFunctions.isInternetAvailable(this)) {
                // Field order: prefix, terminal ID, merchant ID, three empty fields, ksn, track
                // data, four empty fields, app version, integration, first name, last name,
                // mobile, e-mail, then two trailing pipes.
                String parameters = ConstantDeclaration.PrepaidCardIssue + terminalId + "|" + merchantId + "||||" + ksn + "|" + trackData + "|||||"
                        + HttpClient1.strAppVer + "|" + HttpClient1.strIntegration + "|" + firstNameField.getText().toString().trim() + "|"
                        + lastNameField.getText().toString().trim() + "|" + mobileField.getText().toString().trim() + "|"
                        + emailField.getText().toString().trim() + "||";
                String port;
                try {
                    // Falls back to 7111 on an empty port or on any exception, including a null
                    // port throwing on isEmpty.
                    port = ConstantDeclaration.funGetPortForRequest(this);
                    if (port.isEmpty()) {
                        port = "7111";
                    }
                } catch (Exception e) {
                    port = "7111";
                }
                // The activity serves as both context and callback, so the reply arrives later in
                // setResponseCallback.
                new UserManager(this, this).DoAction(port, 104, 104, parameters, getResources().getString(R.string.normal_processing));
            } else {
                ConstantDeclaration.showMessageDialog(this, getResources().getString(R.string.net_connection_unavailable));
            }
        }
    }

    @Override
    public void setResponseCallback(final String responseValue, Integer callCode) {
        // The reply may arrive off the UI thread, so the dialogs are shown through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(responseValue);
                    // Status "0" gets the cancel-style dialog and any other status gets the plain
                    // one; both show the host's Msg text.
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        ConstantDeclaration.showCancelMessageDialog(Prepaid_Issuance.this, jsonObject.getString("Msg"));
                    } else {
                        ConstantDeclaration.showMessageDialog(Prepaid_Issuance.this, jsonObject.getString("Msg"));
                    }
                } catch (JSONException | NullPointerException e) {
                    ConstantDeclaration.showMessageDialog(Prepaid_Issuance.this, getResources().getString(R.string.try_again));
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
