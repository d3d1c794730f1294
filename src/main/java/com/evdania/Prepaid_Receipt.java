/*
 * Reads the receipt model from the launching intent, hands it to the data-binding layout, then
 * fills the other text views with labelled values. Calligraphy wraps the base context so that the
 * layout's fonts apply.
 */
package com.evdania;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.zalnetor.databinding.ActivityPrepaidReceiptBinding;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the receipt of an approved prepaid top-up or withdrawal. The caller puts the
 * {@link ModelPrepaidReceipt} in the extras under {@link #RECEIPT_KEY}; merchant name and state are
 * bound by the layout, the other lines are filled here.
 */
public class Prepaid_Receipt extends Activity {

    /**
     * Key under which the caller stores the Serializable receipt; onCreate reads it back with
     * getSerializable.
     */
    public static String RECEIPT_KEY = "PREPAID_RECEIPT";
    ActivityPrepaidReceiptBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout and returns the binding, so every later line depends on this step
        // running first.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_prepaid_receipt);
        // With no extras, getExtras() is null and this line throws NullPointerException; with no
        // entry under the key, the cast yields null and the next getter call throws.
        ModelPrepaidReceipt prepaidReceipt = (ModelPrepaidReceipt) getIntent().getExtras().getSerializable(RECEIPT_KEY);
        binding.setPrepaidReceipt(prepaidReceipt);
        binding.tvCity.setText(prepaidReceipt.getCity());
        binding.tvTransaction.setText(prepaidReceipt.getTranType());
        // Each line is a fixed prefix plus the raw getter value, e.g. a date of 01/02 shows as
        // DATE: 01/02; a null value prints as the text null.
        binding.tvDate.setText("DATE: " + prepaidReceipt.getDate());
        binding.tvTime.setText("TIME: " + prepaidReceipt.getTime());
        binding.tvTID.setText("TID: " + prepaidReceipt.getTid());
        binding.tvMID.setText("MID: " + prepaidReceipt.getMid());
        binding.tvInvoiceNo.setText("INVOICE NO: " + prepaidReceipt.getInvoiceNo());
        binding.tvCardType.setText("CARD TYPE: " + prepaidReceipt.getCardType());
        binding.tvCardNo.setText("CARD NO: " + prepaidReceipt.getCardNo());
        binding.tvSwipeOrChip.setText(prepaidReceipt.getCardSwipeOrChip());
        binding.tvAuthCode.setText("AUTH CODE: " + prepaidReceipt.getAuthCode());
        binding.tvRRN.setText("RRN: " + prepaidReceipt.getRrn());
        binding.tvTotalValue.setText(prepaidReceipt.getTotalAmount());
        binding.tvAppVer.setText(HttpClient1.strAppVer);
        binding.tvPoweredBy.setText(R.string.powered_by_str);
        // Applies the setPrepaidReceipt binding now instead of on the next frame.
        binding.executePendingBindings();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
