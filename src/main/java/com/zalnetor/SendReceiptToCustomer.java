/*
 * Shows the post-transaction screen that asks whether to send a receipt and collects an email
 * address or mobile number for it. onCreate loads the layout, calls stopTransfer on the service
 * manager's Pboc object, then runs init, which reads the "bundle" extra to choose the visible
 * panel and the header icon and title. The Yes button swaps the payment-done panel for the contact
 * form. Send validates that form, while No and Skip bypass it. Each exit to Receipt writes "email"
 * and "phoneno" into the same bundle, forwards it and finishes; Back instead asks for confirmation
 * and returns RESULT_CANCELED.
 */
package com.zalnetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormerix.services.ServiceManager;
import com.belrivio.functions.SaveUtils;
import com.selneno.utils.ConstantDeclaration;

import java.io.File;
import java.io.FilenameFilter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SendReceiptToCustomer extends AppCompatActivity implements View.OnClickListener{

    /**
     * The two panels of the payment_done layout; only one is visible at a time, and they are
     * toggled by init and by the Yes button.
     */
    View paymentDoneView, receiptDetailView;

    EditText mEmailEditText, mPhoneEditText;

    ImageView mLogo1ImageView;
    TextView mLogoTextView;
    Button mYesBtn, mNoBtn;
    RelativeLayout mMainLayout;
    /**
     * The Intent's "bundle" extra, read in init; the click handlers add "email" and "phoneno" to
     * this same object and forward it to Receipt, so every key the caller supplied travels along.
     */
    Bundle bundle;

    /**
     * Binds views and configures the screen from the bundle. It must run after setContentView,
     * since every lookup goes through findViewById, and the bundle must hold "transaction", which
     * is compared with equalsIgnoreCase without a null check.
     */
    private void init() {
        try {
            String path = Environment.getExternalStorageDirectory().toString()+ "/Receipts/";
            File file = new File(path);
            String[] files = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".jpeg");
                }
            });
            File receiptfile = new File(path + files[0]);
        } catch (Exception e) {
        }
        paymentDoneView = findViewById(R.id.pay_done);
        receiptDetailView = findViewById(R.id.receiptdetail);
        mEmailEditText = findViewById(R.id.Etvemail);
        mPhoneEditText = findViewById(R.id.Etvphno);

        mLogo1ImageView = findViewById(R.id.ivLogo1);
        mMainLayout = findViewById(R.id.llMain1);
        // Taps on the background layout reach onClick, which hides the soft keyboard.
        mMainLayout.setOnClickListener(this);

        ImageView header = findViewById(R.id.ivLogo);
        TextView headerText = findViewById(R.id.tvLogo);
        Button btnSkip = findViewById(R.id.Bskip);
        mLogoTextView = findViewById(R.id.tvlogotext);
        bundle = getIntent().getBundleExtra("bundle");
        String transaction = bundle.getString("transaction");
        String amount = bundle.getString("amount");
        // Screens opened for an existing receipt ("anyReceipt" or "lastReceipt", any case) skip
        // the payment-done panel, open the contact form directly and show the Skip button; a
        // missing CallFrom falls to the else branch.
        if (bundle.getString("CallFrom") != null && (bundle.getString("CallFrom").equalsIgnoreCase("anyReceipt") || bundle.getString("CallFrom").equalsIgnoreCase("lastReceipt"))) {
            paymentDoneView.setVisibility(View.GONE);
            receiptDetailView.setVisibility(View.VISIBLE);
            btnSkip.setVisibility(View.VISIBLE);

        } else {
            paymentDoneView.setVisibility(View.VISIBLE);
            receiptDetailView.setVisibility(View.GONE);
        }
        // For EMI sales the form is prefilled from the EMI email and mobile saved in preferences;
        // an exception there is logged and the fields keep what the layout gave them.
        if (bundle.getString("transaction").equalsIgnoreCase("EMI_SALE")) {

            try {
                mEmailEditText.setText(SaveUtils.getEMISALEEmailID("PREFERENCE", SendReceiptToCustomer.this, "EMI_EMAILID", null));
                mPhoneEditText.setText(SaveUtils.getEMISALEMobileNumber("PREFERENCE", SendReceiptToCustomer.this, "EMI_MOBILE", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Header icon and title follow the first matching transaction type, compared
        // case-insensitively, so "refund" takes the Refund branch. Pre-auth Completion is reached
        // only when the transaction matches none of the earlier names and CallFrom is "Pre-Auth";
        // with no match at all the layout's own header stays.
        if (transaction.equalsIgnoreCase("CASHATPOS") || transaction.equalsIgnoreCase("CASH AT POS")) {
            header.setImageResource(R.drawable.mini_atm_transaction_icon);
            mLogo1ImageView.setImageResource(R.drawable.mini_atm_transaction_icon);
            headerText.setText("Mini ATM");
            mLogoTextView.setText("Mini ATM");
        } else if (bundle.getString("transaction").equalsIgnoreCase("EMI_SALE")) {
            header.setImageResource(R.drawable.sale_transaction_icon);
            mLogo1ImageView.setImageResource(R.drawable.sale_transaction_icon);
            mLogoTextView.setText(getResources().getString(R.string.emi_sale));
            headerText.setText(getResources().getString(R.string.emi_sale));
        } else if (bundle.getString("transaction").equalsIgnoreCase("VOID SALE")) {
            header.setImageResource(R.drawable.void_transaction_icon);
            headerText.setText(getResources().getString(R.string.void_header));
            mLogoTextView.setText(getResources().getString(R.string.void_header));
            mLogo1ImageView.setImageResource(R.drawable.void_transaction_icon);

        }else if (bundle.getString("transaction").equalsIgnoreCase("REFUND")) {
            mLogo1ImageView.setImageResource(R.drawable.refund_icon);
            header.setImageResource(R.drawable.refund_icon);
            mLogoTextView.setText("Refund");
            headerText.setText("Refund");

        }else if (bundle.getString("transaction").equalsIgnoreCase("PRE_AUTH_SALE")) {
            header.setImageResource(R.drawable.sale_transaction_icon);
            mLogo1ImageView.setImageResource(R.drawable.sale_transaction_icon);
            headerText.setText("Pre-auth Sale");
            mLogoTextView.setText("Pre-auth Sale");
        }
        else if(bundle.getString("CallFrom")!=null &&bundle.getString("CallFrom").equalsIgnoreCase("Pre-Auth"))
        {
            header.setImageResource(R.drawable.sale_transaction_icon);
            mLogo1ImageView.setImageResource(R.drawable.sale_transaction_icon);
            headerText.setText("Pre-auth Completion");
            mLogoTextView.setText("Pre-auth Completion");
        }

    }

    /**
     * Order matters: the layout must be set before init and the button lookups, because all of
     * them read views from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_done);
        // Exceptions from stopTransfer are swallowed so the screen still opens when that call
        // fails.
        try {
            ServiceManager.getInstence().getPboc().stopTransfer();
        } catch (Exception e) {

        }
        init();
        mYesBtn = findViewById(R.id.btnYes);
        mYesBtn.setOnClickListener(this);
        mNoBtn = findViewById(R.id.btnNo);
        mNoBtn.setOnClickListener(this);

        Button send = (Button) findViewById(R.id.Bsend);
        send.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is forwarded unless validate accepts the typed fields.
                if (validate()) {
                    // For EMI sales the forwarded values come from preferences, not from the
                    // fields, so the form is validated but its edits are not sent; other
                    // transactions forward the trimmed field text.
                    if (bundle.getString("transaction").equalsIgnoreCase("EMI_SALE")) {
                        String emiEmailId = SaveUtils.getEMISALEEmailID("PREFERENCE", SendReceiptToCustomer.this, "EMI_EMAILID", null);
                        String emi_mobile = SaveUtils.getEMISALEMobileNumber("PREFERENCE", SendReceiptToCustomer.this, "EMI_MOBILE", null);
                        Intent intent = new Intent(getApplicationContext(), Receipt.class);
                        bundle.putString("email", emiEmailId);
                        bundle.putString("phoneno", emi_mobile);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                        // finish removes this screen from the back stack, so leaving Receipt does
                        // not return here.
                        finish();

                    } else {
                        String emailid = ((TextView) findViewById(R.id.Etvemail)).getText().toString().trim();
                        String phoneno = ((TextView) findViewById(R.id.Etvphno)).getText().toString().trim();

                        Intent intent = new Intent(getApplicationContext(), Receipt.class);
                        bundle.putString("email", emailid);
                        bundle.putString("phoneno", phoneno);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                        finish();
                    }
                }

            }
        });

        Button skip = (Button) findViewById(R.id.Bskip);
        skip.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    // In place of contact details, Skip forwards an email of 100 spaces and a
                    // phone of 10 spaces to Receipt.
                    String email = "";
                    for (int i = 0; i < 100; i++) {
                        email = email + " ";
                    }
                    String phone = "";
                    for (int i = 0; i < 10; i++) {
                        phone = phone + " ";
                    }

                    Intent intent = new Intent(getApplicationContext(), Receipt.class);
                    bundle.putString("email", email);
                    bundle.putString("phoneno", phone);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    finish();
                }

            }
        });


    }

    /**
     * Handles the listeners registered with this: Yes opens the contact form, a background tap
     * hides the keyboard, and No forwards the same space-filled email and phone as Skip.
     */
    @Override
    public void onClick(View v) {
        if (v == mYesBtn) {
            paymentDoneView.setVisibility(View.GONE);
            receiptDetailView.setVisibility(View.VISIBLE);
        } else if (v == mMainLayout) {
            ConstantDeclaration.hideKeyboard(SendReceiptToCustomer.this);
        } else if (v == mNoBtn) {
            String email = "";
            for (int i = 0; i < 100; i++) {
                email = email + " ";
            }
            String phone = "";
            for (int i = 0; i < 10; i++) {
                phone = phone + " ";
            }

            Intent intent = new Intent(getApplicationContext(), Receipt.class);
            bundle.putString("email", email);
            bundle.putString("phoneno", phone);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Accepts when at least one of email or phone is given and each given one passes its check;
     * the first failure shows a dialog and returns false. For the phone only the trimmed length is
     * checked, so "98765" is rejected while any 10 characters pass.
     */
    private boolean validate() {

        String emailid = ((TextView) findViewById(R.id.Etvemail)).getText().toString().trim();
        String phoneno = ((TextView) findViewById(R.id.Etvphno)).getText().toString().trim();

        if (emailid.isEmpty() && phoneno.isEmpty()) {
            ConstantDeclaration.showMessageDialog(SendReceiptToCustomer.this, "Enter email id or mobile no");
            return false;
        }
        if (!emailid.isEmpty() && !ConstantDeclaration.isValid(emailid)) {
            ConstantDeclaration.showMessageDialog(SendReceiptToCustomer.this, "Invalid email id");
            return false;
        }
        if (!phoneno.isEmpty() && phoneno.length() != 10) {
            ConstantDeclaration.showMessageDialog(SendReceiptToCustomer.this, "Invalid phone number");
            return false;
        }
        return true;

    }

    /**
     * Wraps the base context with Calligraphy so the activity's views get its configured fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // the screen stays until the exit dialog's Yes
        showExitDialog(SendReceiptToCustomer.this, getResources().getString(R.string.cancel_transaction));
    }

    /**
     * Builds a Holo light dialog whose body is a centred black TextView; with
     * setCancelable(false), only Yes or No closes it. Yes finishes with RESULT_CANCELED and a
     * "Result" extra holding the cancel_transaction text, while No just dismisses and leaves the
     * screen unchanged.
     */
    private void showExitDialog(Context context, String dialogMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setCancelable(false);
        Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");

        TextView msg = new TextView(context);
        msg.setText(dialogMessage);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        alertDialog.setView(msg);

        alertDialog.setPositiveButton(getResources().getString(R.string.yes), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("Result", getResources().getString(R.string.cancel_transaction));
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.no), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }
}
