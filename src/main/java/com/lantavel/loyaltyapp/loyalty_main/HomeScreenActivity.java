/*
 * Builds its buttons and fields in code at start-up and sends each tap either to another screen or
 * into a flow that reports back here. Payment taps call ClsBelriVioInf, whose reply arrives
 * through OnSuccess or OnError and shows in replyText. Loyalty taps record their purpose in
 * mCallfrom and start CardPaymentActivity for a card read. onActivityResult then either opens
 * CardIssuanceNew or sends a balance request through UserManager, whose reply runs a
 * BalanceEnquiryTask on the UI thread. When no terminal id is stored, a login runs once.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.interfaces.ClsBelriVioInf;
import com.interfaces.OnSamrtPeakPOSTransactionListerner;
import com.zalnetor.R;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;
import com.belrivio.activity.CardPaymentActivity;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.selneno.utils.ConstantDeclaration;
import com.telmelio.UserManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The program's home and launcher: one entry (a button) for each job's screen.
 */
public class HomeScreenActivity extends AppCompatActivity implements OnSamrtPeakPOSTransactionListerner {

    /** Screen width in pixels, read by the screens that size their views from it. */
    static int widthPixels;

    /**
     * Shows the latest payment reply; it is only written through runOnUiThread.
     */
    TextView replyText;

    // Loyalty: the card read for award, balance enquiry, card issuance and program linkage.
    /** CardPaymentActivity "Type" that only reads the card and returns ksn, track_data, masked_pan. */
    static final int LOYALTY_CARD_READ_TYPE = 7;
    /**
     * Matched in onActivityResult to tell the loyalty card read apart from other results.
     */
    static final int LOYALTY_CARD_REQUEST = 340;
    /** "AWARD", "BALANCE", "HomeCardIssuance" or "HomeProgramLink": what the card was read for. */
    String mCallfrom = "";
    /**
     * Card data from the latest read; the CardIssuanceNew intent and the balance request both use
     * these values.
     */
    String keySerialNumber, trackData, maskedPan;
    /** The balance dialog and its views, set by BalanceEnquiryTaskOne/Two. */
    Dialog dialog;
    TextView rewardTitleText, rewardSubtitleText, balanceText, programText, awardText;
    View redeemText, cardIssuanceLayout, rewardLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Kept in a static so other screens can read it without a Context; it holds the width seen
        // when this screen was last created.
        widthPixels = metrics.widthPixels;
        replyText = findViewById(R.id.homeReply);
        LinearLayout entries = findViewById(R.id.homeEntries);
        // Views are appended in call order, so this order is the order of the buttons on screen:
        // payment fields first, then loyalty, then the merchant entries.
        addPaymentEntries(entries);
        addLoyaltyEntries(entries);
        addEntry(entries, getString(R.string.merchant_transaction_summary), com.zalnetor.TransactionSummary.class);
        addEntry(entries, getString(R.string.merchant_referral), com.zalnetor.MerchantReferalActivity.class);
        addEntry(entries, getString(R.string.merchant_account), com.zalnetor.MyAccountDetailsActivity.class);
        // The cast selects putExtra's String[] overload, so parameters is stored as a null array.
        addAction(entries, getString(R.string.merchant_pre_auth), () -> startActivity(new Intent(this, com.zalnetor.PreAuthSale.class).putExtra("parameters", (String[]) null)));
        // The BQR and QR entries share MerchantFragmentActivity and choose the fragment by the
        // class name in the fragment extra; the QR entry also sets type to staticQR.
        addAction(entries, getString(R.string.merchant_bqr_history), () -> startActivity(new Intent(this, com.zalnetor.MerchantFragmentActivity.class).putExtra("fragment", com.zalnetor.FragmentBQRTransactionHistory.class.getName())));
        addAction(entries, getString(R.string.merchant_bqr_summary), () -> startActivity(new Intent(this, com.zalnetor.MerchantFragmentActivity.class).putExtra("fragment", com.zalnetor.FragmentBQRSummaryReport.class.getName())));
        addAction(entries, getString(R.string.merchant_qr), () -> startActivity(new Intent(this, com.zalnetor.MerchantFragmentActivity.class).putExtra("fragment", com.zalnetor.ShowQRCodeFragment.class.getName()).putExtra("type", "staticQR")));
        addEntry(entries, getString(R.string.prepaid_home_entry), com.evdania.HomeScreen_prepaid.class);
        // The loyalty, prepaid and merchant screens read the ids that only the login stores: a terminal
        // not logged in yet logs in once the home screen is up.
        if (SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null) == null) {
            // Posting to the view's queue runs the login after onCreate has returned; once a
            // terminal id is stored, this step is skipped.
            entries.post(() -> new ClsBelriVioInf(this).login());
        }
    }

    /** Card payment through ClsBelriVioInf; the reply comes back to OnSuccess/OnError. */
    private void addPaymentEntries(LinearLayout entries) {
        EditText amount = addField(entries, getString(R.string.payment_amount_hint));
        EditText tip = addField(entries, getString(R.string.payment_tip_hint));
        EditText txnId = addField(entries, getString(R.string.payment_txn_id_hint));
        // Field text is read at tap time, not at build time, so later edits are sent; an empty
        // field is sent as an empty string. Each tap makes a new ClsBelriVioInf.
        addAction(entries, getString(R.string.payment_sale), () -> new ClsBelriVioInf(this).sale(
                amount.getText().toString(), tip.getText().toString(), ""));
        addAction(entries, getString(R.string.payment_void), () -> new ClsBelriVioInf(this).voidTransation());
        addAction(entries, getString(R.string.payment_last_receipt), () -> new ClsBelriVioInf(this).getLastReceipt());
        addAction(entries, getString(R.string.payment_any_receipt), () -> new ClsBelriVioInf(this).getAnyReceipt(txnId.getText().toString()));
    }

    private EditText addField(LinearLayout entries, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        entries.addView(field);
        return field;
    }

    /**
     * Like addEntry, but runs any Runnable on each click.
     */
    private void addAction(LinearLayout entries, String label, Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> action.run());
        entries.addView(button);
    }

    /** Loyalty programs, and the card jobs that start with a card read. */
    private void addLoyaltyEntries(LinearLayout entries) {
        addEntry(entries, getString(R.string.loyalty_programs), ProgramType.class);
        addAction(entries, getString(R.string.loyalty_award), () -> readLoyaltyCard("AWARD"));
        addAction(entries, getString(R.string.loyalty_balance), () -> readLoyaltyCard("BALANCE"));
        addAction(entries, getString(R.string.loyalty_card_issuance), () -> readLoyaltyCard("HomeCardIssuance"));
        addAction(entries, getString(R.string.loyalty_program_link), () -> readLoyaltyCard("HomeProgramLink"));
    }

    /**
     * mCallfrom must be set before the read starts, because onActivityResult learns the purpose
     * only from it; a second tap before the result arrives overwrites it.
     */
    private void readLoyaltyCard(String callFrom) {
        mCallfrom = callFrom;
        Intent intent = new Intent(this, CardPaymentActivity.class);
        intent.putExtra("Type", LOYALTY_CARD_READ_TYPE);
        intent.putExtra("amount", "");
        startActivityForResult(intent, LOYALTY_CARD_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled reads, other request codes and a null intent are ignored, and the earlier card
        // data is left as it was.
        if (requestCode == LOYALTY_CARD_REQUEST && resultCode == RESULT_OK && data != null) {
            keySerialNumber = data.getStringExtra("ksn");
            trackData = data.getStringExtra("track_data");
            maskedPan = data.getStringExtra("masked_pan");
            // Issuance and linkage go on to CardIssuanceNew with the card data. AWARD and BALANCE
            // need the network for the balance request; without it, a dialog reports that no
            // connection is available.
            if (mCallfrom.equals("HomeCardIssuance") || mCallfrom.equals("HomeProgramLink")) {
                Intent intent = new Intent(this, CardIssuanceNew.class);
                intent.putExtra("CallFrom", mCallfrom);
                intent.putExtra("CardNumber", maskedPan);
                intent.putExtra("mKsn", keySerialNumber);
                intent.putExtra("mTrackdata", trackData);
                startActivity(intent);
            } else if (BasicFunctions.isInternetAvailable(this)) {
                initiateRewardBalanceCheck();
            } else {
                ConstantDeclaration.showMessageDialog(this, getString(R.string.net_connection_unavailable));
            }
        }
    }

    /** TCP 340: merchant, terminal, ksn, track data, platform type, app version. */
    private void initiateRewardBalanceCheck() {
        // Both ids come from the PREFERENCE store written at login; a missing id is null and
        // appears in the message as the text null.
        String merchantId = SaveUtils.getMerchantID("PREFERENCE", this, "MERCHANTID", null);
        String terminalId = SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null);
        // Fields are joined with pipes after the RewardBalanceCheck prefix, e.g. prefix +
        // M1|T1|ksn|track|platform|version.
        String message = ConstantDeclaration.RewardBalanceCheck + merchantId + "|" + terminalId + "|" + keySerialNumber + "|"
                + trackData + "|" + com.zalnetor.HttpClient1.strPlatformType + "|" + com.zalnetor.HttpClient1.strAppVer;
        String port;
        // A port lookup that throws, or returns an empty value, falls back to 7111.
        try {
            port = ConstantDeclaration.funGetPortForRequest(this);
            if (port.isEmpty()) {
                port = "7111";
            }
        } catch (Exception e) {
            port = "7111";
        }
        // Captured now, so the reply is routed by the purpose at request time even if mCallfrom
        // changes before the reply arrives.
        final boolean award = mCallfrom.equalsIgnoreCase("AWARD");
        new UserManager((response, requestId) -> {
            // Every outcome is posted through runOnUiThread, so the toast and the tasks touch
            // views on the UI thread whatever thread UserManager calls back on. A null, empty or
            // connection-error reply only shows a try-again toast.
            if (response == null || response.equals("") || response.equals(ConstantDeclaration.IntErrorConnectingToServer)) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show());
            } else if (award) {
                // Only AWARD and BALANCE reach this point: AWARD replies go to
                // BalanceEnquiryTaskTwo, and BALANCE replies go to BalanceEnquiryTaskOne.
                runOnUiThread(new BalanceEnquiryTaskTwo(this, response));
            } else {
                runOnUiThread(new BalanceEnquiryTaskOne(this, response));
            }
        }, this).DoAction(port, 101, 101, message, getString(R.string.normal_processing));
    }

    /** True when the text parses as a JSON object or array. */
    public boolean isJSONValid(String test) {
        try {
            // Tries an object first and an array only after that fails; e.g. [1,2] fails the first
            // parse and passes the second, while plain words fail both.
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

    @Override
    public void OnError(String data) {
        // Views may only change on the UI thread, so both replies are posted before they replace
        // replyText's text.
        runOnUiThread(() -> replyText.setText(data));
    }

    @Override
    public void OnSuccess(String arg_data) {
        runOnUiThread(() -> replyText.setText(arg_data));
    }

    private void addEntry(LinearLayout entries, String label, Class<?> screen) {
        Button button = new Button(this);
        button.setText(label);
        // Builds a new Intent for each click, targeting the class given when the button was made.
        button.setOnClickListener(v -> startActivity(new Intent(this, screen)));
        entries.addView(button);
    }
}
