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

/**
 * The program's home and launcher: one entry (a button) for each job's screen.
 */
public class HomeScreenActivity extends AppCompatActivity implements OnSamrtPeakPOSTransactionListerner {

    /** Screen width in pixels, read by the screens that size their views from it. */
    static int widthPixels;

    TextView replyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        replyText = findViewById(R.id.homeReply);
        LinearLayout entries = findViewById(R.id.homeEntries);
        addPaymentEntries(entries);
        addEntry(entries, getString(R.string.merchant_transaction_summary), com.zalnetor.TransactionSummary.class);
        addEntry(entries, getString(R.string.merchant_referral), com.zalnetor.MerchantReferalActivity.class);
        addEntry(entries, getString(R.string.merchant_account), com.zalnetor.MyAccountDetailsActivity.class);
        addAction(entries, getString(R.string.merchant_pre_auth), () -> startActivity(new Intent(this, com.zalnetor.PreAuthSale.class).putExtra("parameters", (String[]) null)));
        addAction(entries, getString(R.string.merchant_bqr_history), () -> startActivity(new Intent(this, com.zalnetor.MerchantFragmentActivity.class).putExtra("fragment", com.zalnetor.FragmentBQRTransactionHistory.class.getName())));
        addAction(entries, getString(R.string.merchant_bqr_summary), () -> startActivity(new Intent(this, com.zalnetor.MerchantFragmentActivity.class).putExtra("fragment", com.zalnetor.FragmentBQRSummaryReport.class.getName())));
        addAction(entries, getString(R.string.merchant_qr), () -> startActivity(new Intent(this, com.zalnetor.MerchantFragmentActivity.class).putExtra("fragment", com.zalnetor.ShowQRCodeFragment.class.getName()).putExtra("type", "staticQR")));
        addEntry(entries, getString(R.string.prepaid_home_entry), com.evdania.HomeScreen_prepaid.class);
    }

    /** Card payment through ClsBelriVioInf; the reply comes back to OnSuccess/OnError. */
    private void addPaymentEntries(LinearLayout entries) {
        EditText amount = addField(entries, getString(R.string.payment_amount_hint));
        EditText tip = addField(entries, getString(R.string.payment_tip_hint));
        EditText txnId = addField(entries, getString(R.string.payment_txn_id_hint));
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

    private void addAction(LinearLayout entries, String label, Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> action.run());
        entries.addView(button);
    }

    @Override
    public void OnError(String data) {
        runOnUiThread(() -> replyText.setText(data));
    }

    @Override
    public void OnSuccess(String arg_data) {
        runOnUiThread(() -> replyText.setText(arg_data));
    }

    private void addEntry(LinearLayout entries, String label, Class<?> screen) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> startActivity(new Intent(this, screen)));
        entries.addView(button);
    }
}
