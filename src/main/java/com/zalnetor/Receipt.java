/*
 * Shows a card-payment receipt built from the intent's "bundle" extra, stores it and prints it on
 * the device printer. onCreate picks the layout, fills the views through Initialize and
 * fillLayout, and on the first layout pass captures the window: getScreen stores a Base64 PNG
 * through SaveToDb, and getScreen1 writes a PNG file named after the RRN. printReceipt queues text
 * and bitmap lines for the printer; the merchant copy starts at once, and the dialog from
 * showPrintReceipt offers the customer copy. PrinterListener counts finished copies through
 * print_count and countt, and once both are done it closes the screen and reports the bundle
 * fields as JSON through sendJSON. The static signature bitmap in CaptureSignature and the static
 * PIN flag in CardPaymentActivity are read here and cleared by onDestroy and sendJSON.
 */
package com.zalnetor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.models.BitmapPrintLine;
import com.tormerix.models.TextPrintLine;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.TimerCountTools;
import com.repository.model.DatabaseHelper;
import com.database.ReceiptTable;
import com.interfaces.ClsMiddleWare;
import com.belrivio.activity.CardPaymentActivity;
import com.belrivio.functions.SaveUtils;
import com.belrivio.print.PicUtils;
import com.selneno.utils.ConstantDeclaration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity whose fields carry state between the setup in onCreate, the one-time screen capture,
 * the print dialog and the printer callbacks; bundle must hold the transaction extras before any
 * of those run.
 */
public class Receipt extends AppCompatActivity {
    /**
     * View whose first global layout triggers the screen capture, and whose root view is what
     * getScreen and getScreen1 draw. Initialize sets it to SVreceipt for the CITI BANK layout and
     * to Rlreceipt otherwise.
     */
    View receiptView;
    /**
     * Transaction extras read from the intent's "bundle" extra; nearly every method reads it by
     * key, and a key that is not present yields null.
     */
    Bundle bundle;
    ImageView signatureimage;
    /**
     * Target size in pixels for scaling the captured signature bitmap in getScreen and getScreen1.
     */
    private int SIGNATURE_BITMAP_WIDTH = 250;
    private int SIGNATURE_BITMAP_HEIGHT = 150;
    View view;
    /**
     * TC line on screen; text is appended to it rather than replacing what it already shows.
     */
    TextView tvtc;
    /**
     * Single listener passed to every beginPrint call, so both copies report through the same
     * onStart, onFinish and onError.
     */
    private PrinterListener printer_callback = new PrinterListener();
    /**
     * Receipt table handle opened in onCreate before Initialize runs; SaveToDb inserts through it.
     */
    ReceiptTable con;
    /**
     * Last captured window image. It is static, so it is shared by every instance of this
     * activity; printReceipt declares its own local bitmap for the logo.
     */
    static Bitmap bitmap = null;
    /**
     * Copies started so far; callPrintMerchantcopy and the Customer Copy button each add one, and
     * PrinterListener.onFinish compares it with countt.
     */
    int print_count = 0;
    /**
     * Timer created in PrinterListener.onStart and stopped in onFinish.
     */
    private TimerCountTools timeTools;
    /**
     * Print dialog built in showPrintReceipt; PrinterListener.onFinish only acts when it is
     * non-null.
     */
    Dialog dialog;
    /**
     * True after the merchant copy was started and false after the customer copy; onFinish uses it
     * to decide which dialog button to bring back.
     */
    private boolean isMerchantCopyPrinted = false;
    /**
     * Dialog buttons bound in showPrintReceipt; they are disabled while a customer copy prints and
     * re-enabled by the printer callbacks.
     */
    Button yes, no;
    /**
     * Created empty in onCreate and filled only in sendJSON.
     */
    private JSONObject json_transactionData;
    /**
     * Number of started copies at which onFinish closes the screen; 2 covers the automatic
     * merchant copy plus one customer copy.
     */
    int countt = 2;
    /**
     * File name and full path of the last PNG written by getScreen1; both are static and
     * overwritten on every capture.
     */
    static String path1;
    static File myPath;

    /*Captures the receipt view as a bitmap and stores it in the database as a Base64 PNG*/
    private void getScreen() {
        // The copy label is switched before the capture so the stored image reads Customer Copy,
        // and it is set back to Merchant Copy at the end before getScreen1 captures again.
        TextView textView = findViewById(R.id.tvWhichCopy);
        textView.setText("Customer Copy");
        View view1 = receiptView.getRootView();
        // getDrawingCache returns a bitmap of the whole window, and createScaledBitmap at the same
        // width and height yields a bitmap of that size. Both need a laid-out view with non-zero
        // size, which is why onCreate runs this from a global layout listener.
        view1.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createScaledBitmap(view1.getDrawingCache(), view1.getWidth(), view1.getHeight(), false);
        try {
            // Scales the shared signature bitmap to 250 by 150; when no signature was captured the
            // bitmap is null, this call throws, and the empty catch lets the capture continue.
            Bitmap.createScaledBitmap(CaptureSignature.mBitmap, SIGNATURE_BITMAP_WIDTH, SIGNATURE_BITMAP_HEIGHT, false);
        } catch (Exception e) {

        }

        try {
            //Now here comes the conversion Of Image to Base 64 string .
            final int COMPRESSION_QUALITY = 100;
            String encodedImage;
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument does not change the output. Base64.DEFAULT
            // output contains line breaks, and that string is what SaveToDb stores and hands to
            // the upload service.
            bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY,
                    byteArrayBitmapStream);
            byte[] bitmapBytes = byteArrayBitmapStream.toByteArray();
            encodedImage = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            // Each value is read from bundle by key and the auth value from the PREFERENCE store;
            // a failure here is only logged, so the file save in getScreen1 still runs afterwards.
            try {
                /* this is the part of saving bitmap image to db.*/
                SaveToDb(encodedImage, bundle.getString("rrn"), bundle.getString("email"), bundle.getString("phoneno"), bundle.getString("transaction"), bundle.getString("amount"), bundle.getString("merchant_name"), bundle.getString("cardno"), SaveUtils.getAuth("PREFERENCE", this, "AUTH", null), bundle.getString("card_name"), bundle.getString("merchant_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        textView.setText("Merchant Copy");
        // The merchant copy is captured second, so the window ends with the Merchant Copy label
        // that Initialize set.
        getScreen1();
    }

    /*Captures the receipt view as the merchant copy and saves it as a PNG under /Receipts */
    private void getScreen1() {
        // Captures the window again with the Merchant Copy label and writes it as a PNG in a
        // Receipts folder on external storage, named after the RRN.
        TextView textView = findViewById(R.id.tvWhichCopy);
        textView.setText("Merchant Copy");
        View view1 = receiptView.getRootView();
        view1.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createScaledBitmap(view1.getDrawingCache(), view1.getWidth(), view1.getHeight(), false);
        try {
            Bitmap.createScaledBitmap(CaptureSignature.mBitmap, SIGNATURE_BITMAP_WIDTH, SIGNATURE_BITMAP_HEIGHT, false);
        } catch (Exception e) {

        }
        // mkdirs reports failure by returning false, which is not checked; if the folder is
        // missing, opening the stream below throws and the outer catch logs it.
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File dir = new File(extStorageDirectory + "/Receipts");
        try {
            dir.mkdirs();
        } catch (Exception e) {

        }
        // Example: rrn 123456789012 gives Receipts/123456789012.png, while a missing rrn gives
        // null.png.
        path1 = bundle.getString("rrn") + ".png";
        myPath = new File(dir, path1);
        try {
            // Canonical paths resolve any .. segments and links, so a file name such as ../x.png
            // that would land outside Receipts is refused and nothing is written.
            if (!myPath.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Receipt file name outside receipts folder: " + path1);
            }
            // Opening out creates or empties the file; writing the still-empty bos to it adds no
            // bytes, and the PNG bytes reach the file only through fos below.
            FileOutputStream out = new FileOutputStream(myPath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.writeTo(out);
            // Compresses the captured window into bos; toByteArray returns a fresh array on each
            // call.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.toByteArray();
            try {
                // createNewFile returns false because out already created the file, and fos then
                // overwrites it with the full PNG.
                myPath.createNewFile();
                FileOutputStream fos = new FileOutputStream(myPath);
                fos.write(bos.toByteArray());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        textView.setText("Merchant Copy");
    }

    /*Stores the receipt image and the transaction details in the receipt table, and hands the same
      receipt to RecieptUploadService, which uploads it to the gateway for the customer */
    private void SaveToDb(String reciept_image, String rrn, String email, String phone, String tran_type, String amount, String mer_name, String cardno, String auth, String card_name, String mer_id) {
        // A failed insert is only logged; the upload service is started regardless, carrying the
        // same eleven values as extras under its own keys, such as PROFILEPIC for the image and
        // MOB for the phone.
        try {
            con.insertEntry(reciept_image, rrn, email, phone, tran_type, amount, mer_name, cardno, auth, card_name, mer_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startService(new Intent(this, RecieptUploadService.class).putExtra("PROFILEPIC", reciept_image).putExtra("RRN", rrn)
                .putExtra("EMAIL", email).putExtra("MOB", phone).putExtra("TRANSACTION", tran_type).putExtra("AMOUNT", amount)
                .putExtra("MERCHANT_NAME", mer_name).putExtra("CARD_NUMBER", cardno).putExtra("AUTH_CODE", auth)
                .putExtra("CARD_NAME", card_name).putExtra("MERCHANT_ID", mer_id));
    }

    /**
     * Binds the receipt views and fills them from bundle; everything runs in one try, so the first
     * exception skips the remaining steps and is only logged.
     */
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    private void Initialize() {
        String tc = null;
        try {
            //-------------------Bind views and fill them from the bundle
            TextView tvReceiptType = findViewById(R.id.tvWhichCopy);
            tvReceiptType.setText("Merchant Copy");
            RelativeLayout receiptLayout = findViewById(R.id.Rlreceipt);
            RelativeLayout signPanel = findViewById(R.id.Llsignpanel);
            signatureimage = findViewById(R.id.Ivsignature);
            // anyReceipt leaves the signature view empty; lastReceipt and every other source show
            // the shared CaptureSignature bitmap.
            if (bundle.getString("CallFrom") != null && bundle.getString("CallFrom").equalsIgnoreCase("anyReceipt")) {
                // no signature image for this receipt
            } else if (bundle.getString("CallFrom") != null && bundle.getString("CallFrom").equalsIgnoreCase("lastReceipt")) {
                signatureimage.setImageBitmap(CaptureSignature.mBitmap);
            } else {
                signatureimage.setImageBitmap(CaptureSignature.mBitmap);
            }
            // receiptView is set before fillLayout runs, so a failure while filling still leaves
            // onCreate a view to attach the capture listener to.
            if (bundle.getString("bank_name") != null && bundle.getString("bank_name").equalsIgnoreCase("CITI BANK")) {
                receiptView = findViewById(R.id.SVreceipt);
            } else {
                receiptView = findViewById(R.id.Rlreceipt);
            }
            view = findViewById(android.R.id.content);
            // Walks the whole content tree; the fonts themselves come from the Calligraphy wrapper
            // set up in attachBaseContext.
            applyCustomFont((ViewGroup) view);
            fillLayout(bundle);
            tvtc=(TextView)findViewById(R.id.TvTC)
            ;//-----------------code for display TC Number on Receipt.
            // The first assignment can never be null, so the TC: prefix without a space replaces
            // it: emvTc ABCD gives TC:ABCD, and a missing emvTc gives TC:null, which the check
            // below clears to an empty string.
            tc="";
            try {
                tc="TC: "+bundle.getString("emvTc");
                if(tc!=null)
                    tc="TC:"+bundle.getString("emvTc");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(tc!=null)
            {
                if(tc.equalsIgnoreCase("TC:null"))
                    tc="";
            } else
                tc="";
            try {
                tvtc.append(tc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bundle values into the on-screen receipt: card, transaction type, IDs, EMV tags, logo
     * and amounts. Several steps catch their own exceptions so one bad field does not stop the
     * rest, but unguarded steps, such as upper-casing merchant_name or reading transaction, throw
     * up to Initialize's catch.
     */
    private void fillLayout(Bundle bundle) {
        try {
            // Additional data shows only when the ADDITIONAL_DATA preference is 1 and the receipt
            // is neither anyReceipt nor lastReceipt; a null CallFrom throws here and the catch
            // skips the line.
            String addData = SaveUtils.getAdditionalData("PREFERENCE", this, "ADDITIONAL_DATA", "");
            if (addData.equalsIgnoreCase("1") && (!bundle.getString("CallFrom").equalsIgnoreCase("anyReceipt") && !bundle.getString("CallFrom").equalsIgnoreCase("lastReceipt"))) {
                TextView tvAddData = findViewById(R.id.TvAddData);
                tvAddData.setText("Additional Data : " + SaveUtils.getAdditionalDataValue("PREFERENCE", this, "ADDITIONAL_DATA_VALUE", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.txtCardHolderName)).setText(bundle.getString("card_name"));
        // The SE number line is shown only for AMEX cards and reads its value from preferences,
        // not from bundle.
        if (bundle.getString("cardtype") != null && bundle.getString("cardtype").equalsIgnoreCase("AMEX")) {
            TextView tv = findViewById(R.id.TvSENumber);
            tv.setVisibility(View.VISIBLE);
            tv.setText("SE No : " + SaveUtils.getSENo("PREFERENCE", this, "SE_NUMBER", null));

        } else {
            TextView tv = findViewById(R.id.TvSENumber);
            tv.setVisibility(View.GONE);
        }
        try {
            // The second character of Internalnal_Card decides the international alert: XI shows
            // it, XD hides it, and a one-character value makes charAt throw, which the catch turns
            // into hidden.
            if (bundle.getString("Internalnal_Card") != null && !bundle.getString("Internalnal_Card").isEmpty()) {
                if (Character.toString(bundle.getString("Internalnal_Card").charAt(1)).equalsIgnoreCase("I")) {

                    TextView tvit = findViewById(R.id.TvINTType);
                    tvit.setVisibility(View.VISIBLE);
                    tvit.setText(getString(R.string.Iinternation_card_alert));
                } else {
                    TextView tvit = findViewById(R.id.TvINTType);
                    tvit.setVisibility(View.GONE);
                }
            } else {
                TextView tvit = findViewById(R.id.TvINTType);
                tvit.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            TextView tvit = findViewById(R.id.TvINTType);
            tvit.setVisibility(View.GONE);
        }

        //*****************line to change Masterr card name****************************
        String cardtype = null;
        try {
            // MASTER is expanded to MASTER CARD; any other value, including null, follows the CARD
            // TYPE: prefix.
            if (bundle.getString("cardtype") != null && bundle.getString("cardtype").equalsIgnoreCase("MASTER"))
                cardtype = "CARD TYPE: MASTER CARD";
            else
                cardtype = "CARD TYPE: " + bundle.getString("cardtype");
        } catch (Exception e) {
            e.printStackTrace();
            cardtype = "";
        }

        if (cardtype != null && cardtype.equalsIgnoreCase("MASTER"))
            ((TextView) findViewById(R.id.TvCardType)).setText("CARD TYPE: MASTER CARD");
        else
            ((TextView) findViewById(R.id.TvCardType)).setText("CARD TYPE: " + cardtype);

        // Tenure is handled here only for the non-CITI layouts; the CITI BANK layout fills its own
        // tenure view in onCreate.
        if (bundle.getString("bank_name") == null || !bundle.getString("bank_name").equalsIgnoreCase("CITI BANK")) {
            if (bundle.getString("tenure_name") != null) {
                ((TextView) findViewById(R.id.Tvtenure)).setText(bundle.getString("tenure_name"));
            } else {
                ((TextView) findViewById(R.id.Tvtenure)).setVisibility(View.GONE);
            }
        }

        // A Void transaction shows the entry mode from ResponseCallFrom, VOID SALE hides it, and
        // other transactions show it when present.
        if (bundle.getString("transaction").equalsIgnoreCase("Void")) {
            TextView tvsi = findViewById(R.id.TvSwipeOrChip);
            tvsi.setText("" + bundle.getString("ResponseCallFrom"));
        } else if (bundle.getString("transaction").equalsIgnoreCase("VOID SALE")) {
            TextView tvsi = findViewById(R.id.TvSwipeOrChip);
            tvsi.setVisibility(View.GONE);
        } else if (bundle.getString("ResponseCallFrom") != null) {
            TextView tvsi = findViewById(R.id.TvSwipeOrChip);
            tvsi.setText("" + bundle.getString("ResponseCallFrom"));
        }

        String xyz = "Receipt " + bundle.getString("stan");
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        // Checks run in order and contains is case-sensitive: a transaction with VOID anywhere
        // becomes Void before the CASH or REF tests, while Void in mixed case falls through to the
        // CallFrom checks or the upper-cased name.
        if (bundle.getString("transaction").contains("VOID")) {
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Void");
        } else if (bundle.getString("transaction").contains("CASH") || bundle.getString("transaction").contains("CASHATPOS") || (bundle.getString("CallFrom") != null && bundle.getString("CallFrom").equalsIgnoreCase("CASHATPOS"))) {
            ((TextView) findViewById(R.id.Tvtrantype)).setText("CASH At POS");
        } else if (bundle.getString("transaction").contains("REF"))
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Refund");
        else if (bundle.getString("CallFrom") != null && bundle.getString("CallFrom").equalsIgnoreCase("PRE_AUTH_SALE")) {
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Pre Auth Sale");
        } else if (bundle.getString("CallFrom") != null && bundle.getString("CallFrom").equalsIgnoreCase("Tip")) {
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Tip Adjustment");
            ((TextView) findViewById(R.id.txtPinVerifiedOk)).setText("SIGNATURE NOT REQUIRED");
        } else if (bundle.getString("CallFrom") != null && bundle.getString("CallFrom").equalsIgnoreCase("Pre-Auth Com")) {
            ((RelativeLayout) findViewById(R.id.pinVerifiedOkView)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Pre-Auth Completion");
            ((TextView) findViewById(R.id.txtPinVerifiedOk)).setText("SIGNATURE NOT REQUIRED");
        } else
            ((TextView) findViewById(R.id.Tvtrantype)).setText(bundle.getString("transaction").toUpperCase());

        // Static flag set in CardPaymentActivity; when true the PIN-verified panel replaces the
        // signature panel. sendJSON resets it to false.
        if (CardPaymentActivity.isPinEntered) {
            ((TextView) findViewById(R.id.TvCardno)).setText("CARD NO: " + bundle.getString("cardno"));
            ((RelativeLayout) findViewById(R.id.pinVerifiedOkView)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.ifSignView)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtPinVerifiedOk)).setText("PIN VERIFIED OK,\n SIGNATURE NOT REQUIRED");
        } else {
            ((TextView) findViewById(R.id.TvCardno)).setText("CARD NO: " + bundle.getString("cardno"));
            ((RelativeLayout) findViewById(R.id.pinVerifiedOkView)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.ifSignView)).setVisibility(View.VISIBLE);
        }
        if (bundle.getString("authcode") != null && !bundle.getString("authcode").equalsIgnoreCase(""))
            ((TextView) findViewById(R.id.TvAuthCode)).setText("AUTH CODE: " + bundle.getString("authcode"));
        else
            ((TextView) findViewById(R.id.TvAuthCode)).setVisibility(View.GONE);
        if (bundle.getString("rrn") != null)
            ((TextView) findViewById(R.id.TvRrn)).setText("RRN: " + bundle.getString("rrn"));
        // Reprints keep the stored date and time, while a fresh receipt shows the device clock at
        // the moment the layout is filled.
        if (bundle.getString("CallFrom") != null && (bundle.getString("CallFrom").equalsIgnoreCase("anyReceipt") || bundle.getString("CallFrom").equalsIgnoreCase("lastReceipt")))
            ((TextView) findViewById(R.id.TvDate)).setText("DATE/TIME: " + bundle.getString("date") + " " + bundle.getString("time"));
        else
            ((TextView) findViewById(R.id.TvDate)).setText("DATE/TIME: " + dateFormat.format(date));

        ((TextView) findViewById(R.id.TvMid)).setText("MID: " + bundle.getString("merchant_id"));
        ((TextView) findViewById(R.id.TvTid)).setText("TID: " + bundle.getString("terminal_id"));

        try {
            // Logo by terminal ID prefix: SYN in upper or lower case is tested first, then
            // two-letter prefixes. substring(0, 2) throws for an ID shorter than two characters
            // and the catch leaves the logo unchanged; unmatched prefixes also keep it.
            if (bundle.getString("terminal_id").startsWith("SYN") || bundle.getString("terminal_id").startsWith("syn") || bundle.getString("terminal_id").equalsIgnoreCase("SYN")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.syndicate_big);
            } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("FB")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.img_fedral_bank);
            } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("BM")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.img_bom);
            } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("YB")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.img_yes_bank);
            } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("IB")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.ags_logo2);
            } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("RA")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.ags_logo2);
            } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("RB")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.ags_logo2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.TvMname)).setText(bundle.getString("merchant_name").toUpperCase());

        ((TextView) findViewById(R.id.Tvlocation)).setText(SaveUtils.getLocation("PREFERENCE", this, "LOCATION", null));
        ((TextView) findViewById(R.id.Tvcity)).setText(SaveUtils.getCity("PREFERENCE", this, "CITY", null));

        // Invoice number comes from systraceVal; when it is missing the line is blanked rather
        // than hidden.
        if (bundle.getString("systraceVal") != null) {
            ((TextView) findViewById(R.id.TxnInviceNo)).setText("INVOICE NUM: " + bundle.getString("systraceVal"));
        } else {
            ((TextView) findViewById(R.id.TxnInviceNo)).setText("");
        }

        ((TextView) findViewById(R.id.TvBatchno)).setText("BATCH NUM: " + bundle.getString("batch_no"));
        // An empty AID, TSI or TVR hides its line; APPL NAME is blanked instead, both when empty
        // and when its value is NA.
        if (bundle.getString("emvAID") != null) {
            if (bundle.getString("emvAID") != null) {
                if (!bundle.getString("emvAID").equalsIgnoreCase(""))
                    ((TextView) findViewById(R.id.TvAID)).setText("AID: " + bundle.getString("emvAID"));
                else
                    ((TextView) findViewById(R.id.TvAID)).setVisibility(View.GONE);
            }
        } else
            ((TextView) findViewById(R.id.TvAID)).setVisibility(View.GONE);
        if (bundle.getString("emvAPPLName") != null) {
            if (bundle.getString("emvAPPLName") != null) {
                if (!bundle.getString("emvAPPLName").equalsIgnoreCase("") && !bundle.getString("emvAPPLName").equalsIgnoreCase("NA"))
                    ((TextView) findViewById(R.id.TvAPPLname)).setText("APPL NAME: " + bundle.getString("emvAPPLName"));
                else
                    ((TextView) findViewById(R.id.TvAPPLname)).setText("");
            }
        } else
            ((TextView) findViewById(R.id.TvAPPLname)).setText("");
        if (bundle.getString("emvTSI") != null) {
            if (bundle.getString("emvTSI") != null) {
                if (!bundle.getString("emvTSI").equalsIgnoreCase(""))
                    ((TextView) findViewById(R.id.TvTSI)).setText("TSI: " + bundle.getString("emvTSI"));
                else
                    ((TextView) findViewById(R.id.TvTSI)).setVisibility(View.GONE);
            }
        } else
            ((TextView) findViewById(R.id.TvTSI)).setVisibility(View.GONE);
        if (bundle.getString("emvTVR") != null) {
            if (bundle.getString("emvTVR") != null) {
                if (!bundle.getString("emvTVR").equalsIgnoreCase(""))
                    ((TextView) findViewById(R.id.TvTVR)).setText("TVR: " + bundle.getString("emvTVR"));
                else
                    ((TextView) findViewById(R.id.TvTVR)).setVisibility(View.GONE);
            }
        } else
            ((TextView) findViewById(R.id.TvTVR)).setVisibility(View.GONE);
        // A tip that parses to zero shows only the total, taken from amount; a TIP transaction or
        // a non-zero TipAmt shows base, tip and total_amount. parseFloat throws on a null or
        // non-numeric value, and the catch then shows amount alone. Example: tip 0 gives 0.0, and
        // amount 250 displays as 250.00.
        try {
            if (String.valueOf(Float.parseFloat(bundle.getString("tip"))).equalsIgnoreCase("0.0")) {
                findViewById(R.id.RlAmount).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(bundle.getString("amount")));
            } else if (bundle.getString("transaction").equalsIgnoreCase("TIP")) {
                findViewById(R.id.RlAmount).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.TvAmnt1)).setText(formatamnt(bundle.getString("amount")));
                ((TextView) findViewById(R.id.TvTip1)).setText(formatamnt(bundle.getString("tip")));
                ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(bundle.getString("total_amount")));
            } else if (!String.valueOf(Float.parseFloat(bundle.getString("TipAmt"))).equalsIgnoreCase("0.0")) {
                findViewById(R.id.RlAmount).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.TvAmnt1)).setText(formatamnt(bundle.getString("amount")));
                ((TextView) findViewById(R.id.TvTip1)).setText(formatamnt(bundle.getString("TipAmt")));
                ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(bundle.getString("total_amount")));
            } else
                ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(bundle.getString("total_amount")));
        } catch (Exception e) {
            findViewById(R.id.RlAmount).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(bundle.getString("amount")));
        }

        //Tip Adjustment
        String tipAdj = SaveUtils.getTipAdjustment("PREFERENCE", this, "TIP_ADJUSTMENT", "");
        if (tipAdj.equalsIgnoreCase("1") && bundle.getString("transaction").equalsIgnoreCase("SALE")) {
        }
        // Runs last, so its TipAmt-based result is what the amount views finally show; it always
        // sets RlAmount visibility and TvTotal1, replacing what the block above set.
        showTipAmounts();
    }

    /**
     * Gives two decimal places by cutting and padding Float's text form, truncating rather than
     * rounding. Examples: 5 becomes 5.0 then 5.00, 12.345 becomes 12.34, and 7.5 becomes 7.50. A
     * null or non-numeric input makes parseFloat throw, and that exception reaches the caller.
     */
    private String formatamnt(String amount) {
        String amnt = String.valueOf(Float.parseFloat(amount));
        String amntStrBefore = amnt.substring(0, amnt.indexOf("."));
        String amntStrAfter = amnt.substring(amnt.indexOf(".") + 1);
        if (amntStrAfter.length() < 2) {
            int padding = 2 - amntStrAfter.length();
            for (int i = 0; i < padding; i++) {
                amntStrAfter = amntStrAfter + '0';
            }
        } else if (amntStrAfter.length() > 2) {
            amntStrAfter = amntStrAfter.substring(0, 2);
        }
        amnt = amntStrBefore + "." + amntStrAfter;
        return amnt;
    }

    /**
     * Confirmation dialog for the back key: Yes returns RESULT_CANCELED with an empty Result extra
     * and finishes, No only dismisses. setCancelable(false) keeps back presses and outside taps
     * from closing it. Unlike the print dialog's cancel icon and the finished-print callback, this
     * path does not call sendJSON.
     */
    private void showErrorMessageDialog(Context context, String message) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, 3);
        alertDialog.setCancelable(false);
        Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
        TextView text_msg = new TextView(context);
        text_msg.setText(message);
        text_msg.setTextColor(Color.parseColor("#000000"));
        text_msg.setPadding(10, 28, 10, 10);
        text_msg.setGravity(Gravity.CENTER);
        text_msg.setTextSize(15);
        alertDialog.setView(text_msg);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent in = new Intent();
                in.putExtra("Result", "");
                setResult(RESULT_CANCELED, in);
                finish();
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }


    /**
     * finish only schedules the activity's end, so sendJSON still runs after it and reads bundle
     * as usual.
     */
    private void exitFromPrint() {
        finish();
        sendJSON();
    }

    /**
     * Returns a string of the given number of blanks; zero or a negative count gives an empty
     * string because the loop never runs. Example: addSpace(22) separates the date from the entry
     * mode on the printed slip.
     */
    private String addSpace(int space) {
        String spaces = "";
        for (int i = 0; i < space; i++) {
            spaces += " ";
        }
        return spaces;
    }

    /**
     * Pads on the right with len minus the length minus one spaces, so the result is one character
     * shorter than len. Example: TOTAL AMOUNT : is 15 characters, so len 18 adds 2 spaces for 17
     * characters, and len 16 adds none.
     */
    private String getStringWithTrailingSpace(String string, int len) {
        StringBuilder sb = new StringBuilder();

        int appendCount = len - (string.length() + 1);

        sb.append(string + addSpace(appendCount));
        return String.valueOf(sb);
    }

    /**
     * Same count as getStringWithTrailingSpace but on the left, which right-aligns numbers.
     * Example: 250.00 is 6 characters, so len 12 adds 5 spaces; a string of len characters or more
     * gets no padding.
     */
    private String getStringWithLeadingSpace(String string, int len) {
        StringBuilder sb = new StringBuilder();

        int appendCount = len - (string.length() + 1);

        sb.append(addSpace(appendCount) + string);
        return String.valueOf(sb);
    }


    /**
     * Sets up the receipt: picks the layout from bank_name, clears reversal data, opens the
     * receipt table, fills the views, arms the one-time screen capture, may send RuPay issuer
     * tags, then opens the print dialog and starts the merchant copy. The intent must carry the
     * bundle extra, or the first getString call throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView ivReceiptLogo = (ImageView) findViewById(R.id.ivReceiptLogo);
        json_transactionData = new JSONObject();
        bundle = getIntent().getBundleExtra("bundle");
        // CITI BANK receipts use their own layout with EMI fields, each hidden when its extra is
        // missing; other banks use the plain receipt layout.
        if (bundle.getString("bank_name") != null && bundle.getString("bank_name").equalsIgnoreCase("CITI BANK")) {
            setContentView(R.layout.receipt_main_citi_bank);
            if (bundle.getString("tenure_name") != null) {
                ((TextView) findViewById(R.id.txtTenure)).setText(bundle.getString("tenure_name"));
            } else {
                ((TextView) findViewById(R.id.txtTenure)).setVisibility(View.GONE);
            }
            if (bundle.getString("bank_name") != null) {
                ((TextView) findViewById(R.id.txtCardIssuer)).setText(bundle.getString("bank_name"));
            } else {
                ((TextView) findViewById(R.id.txtCardIssuer)).setVisibility(View.GONE);
            }

            if (bundle.getString("mer_cashback_rate") != null) {
                ((TextView) findViewById(R.id.txtMerchantCashback)).setText(bundle.getString("mer_cashback_rate"));
            } else {
                ((TextView) findViewById(R.id.txtMerchantCashback)).setVisibility(View.GONE);
            }

            if (bundle.getString("mer_cashback_amt") != null) {
                ((TextView) findViewById(R.id.merCashBackAmt)).setText(bundle.getString("mer_cashback_amt"));
            } else {
                ((TextView) findViewById(R.id.merCashBackAmt)).setVisibility(View.GONE);
            }

            if (bundle.getString("rate_of_interest") != null) {
                ((TextView) findViewById(R.id.txtRateOfInterest)).setText(bundle.getString("rate_of_interest"));
            } else {
                ((TextView) findViewById(R.id.txtRateOfInterest)).setVisibility(View.GONE);
            }

            if (bundle.getString("rate_of_interest") != null) {
                ((TextView) findViewById(R.id.txtRateOfInterest)).setText(bundle.getString("rate_of_interest"));
            } else {
                ((TextView) findViewById(R.id.txtRateOfInterest)).setVisibility(View.GONE);
            }

            if (bundle.getString("emi_txn_id") != null) {
                ((TextView) findViewById(R.id.txtTransactionId)).setText(bundle.getString("emi_txn_id"));
            } else {
                ((TextView) findViewById(R.id.txtTransactionId)).setVisibility(View.GONE);
            }

            tvtc = (TextView) findViewById(R.id.TvTC);
            String tc = "";
            try {
                tc = "TC: " + bundle.getString("emvTc");
                if (tc != null)
                    tc = "TC: " + bundle.getString("emvTc");
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvtc.append(tc);
        } else {
            setContentView(R.layout.receipt);
        }

        // Clears any pending reversal data
        try {
            // Runs each time a receipt is shown; a failure is only logged, so the receipt still
            // appears.
            DatabaseHelper dbHelper = new DatabaseHelper(this, "reversaldata");
            dbHelper.deleteAllReversalData();
        } catch (Exception e) {
            e.printStackTrace();
        }


        //----Saving Database

        getSharedPreferences("PREF", MODE_PRIVATE);
        // open returns the handle that SaveToDb uses, so this must happen before Initialize and
        // before the capture listener fires.
        con = new ReceiptTable(this);
        con = con.open();
        Initialize();
        try {
            // Width and height stay zero until the first layout pass, and the bitmap capture would
            // fail on a zero-sized view, so it waits for the global layout callback; the listener
            // removes itself first so the capture, insert and upload run once.
            ViewTreeObserver vto = receiptView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    receiptView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    getScreen();
                }
            });
            TextView tvReceiptType = findViewById(R.id.tvWhichCopy);
            tvReceiptType.setText("Merchant Copy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // RuPay cards on a Sale or CashAtPOS send their mStr9F5BTag value to the server in the
            // background; a null cardtype or CallFrom throws and the empty catch skips the step.
            String cardtype = bundle.getString("cardtype").toUpperCase();
            if (cardtype.contains("RUPAY") || cardtype.contains("RUPAYUI") || cardtype.contains("RUPAIYA")) {
                if (bundle.getString("CallFrom").equalsIgnoreCase("Sale") || bundle.getString("CallFrom").equalsIgnoreCase("CashAtPOS")) {
                    String mStrTags = null;
                    try {
                        mStrTags = bundle.getString("mStr9F5BTag");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Log.e("ISSUER_VOIDTAGS", mStrTags);
                        // Only a non-empty tag string starts the request; terminal and merchant
                        // IDs come from preferences rather than bundle, and the last field is the
                        // fixed text 32.
                        if (mStrTags != null && !mStrTags.isEmpty()) {
                            new SendIssuerVoidTags(SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null), SaveUtils.getMerchantID("PREFERENCE", Receipt.this, "MERCHANTID", null), bundle.getString("cardno"), bundle.getString("rrn"), mStrTags, HttpClient1.strPlatformType, String.valueOf(32)).execute();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception ex) {
        }
        // The dialog is built before the merchant copy starts because PrinterListener.onFinish
        // reads dialog, yes and no when that copy finishes.
        showPrintReceipt("Do you want print?");
        // Starts the merchant copy without waiting for the user; the dialog's button is only for
        // the customer copy.
        callPrintMerchantcopy();
        try {
            ConstantDeclaration.deleteFile(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the print dialog on the dialog_update layout, sized to its content and not closed by
     * outside taps. The Customer Copy button and the cancel icon are wired here; the second button
     * is hidden and has no click handler.
     */
    public void showPrintReceipt(String message) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancelDialogView);
        android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        TextView txtMainTitle = (TextView) dialog.findViewById(R.id.txtMainTitle);
        TextView txtWithdrawMoney = (TextView) dialog.findViewById(R.id.txtWithdrawMoney);
        TextView txtSuccessorFail = (TextView) dialog.findViewById(R.id.txtSuccessorFail);
        txtMainTitle.setText("Print Receipt");
        txtWithdrawMoney.setText(message);
        cancel.setVisibility(View.VISIBLE);
        yes = (Button) dialog.findViewById(R.id.btnSubmit);
        no = (Button) dialog.findViewById(R.id.btnCancel);
        // Resets the finish threshold to two copies each time the dialog is built.
        countt = 2;
        yes.setText("Customer Copy");
        yes.setPadding(10, 0, 10, 0);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons stay disabled until PrinterListener reports finish or error, so a
                // second tap cannot queue another print. print_count rises before printing: after
                // the automatic merchant copy it goes from 1 to 2, and onFinish then closes the
                // screen.
                yes.setEnabled(false);
                no.setEnabled(false);
                isMerchantCopyPrinted = false;
                print_count++;
                printReceipt("Customer Copy");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the icon ends the activity and still reports the transaction
                // through sendJSON, whether or not the customer copy was printed.
                dialog.dismiss();
                finish();
                sendJSON();
            }
        });
        no.setVisibility(View.GONE);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the result extra as a toast; data must be non-null, since getStringExtra is called
        // on it directly.
        Toast.makeText(getApplicationContext(), data.getStringExtra("result"), Toast.LENGTH_LONG).show();
    }

    // Shows base and tip amounts when a tip is present, otherwise only the amount
    void showTipAmounts() {
        // Decides from TipAmt alone: a value that parses to zero hides the breakdown and shows
        // amount as the total; a non-zero tip shows the base amount, TipAmt and total_amount. A
        // null or non-numeric TipAmt throws and the catch shows amount only. Example: amount 100
        // with TipAmt 10 shows 100.00, 10.00 and the formatted total_amount.
        try {
            if (String.valueOf(Float.parseFloat(bundle.getString("TipAmt"))).equalsIgnoreCase("0.0") || String.valueOf(Float.parseFloat(bundle.getString("TipAmt"))).equalsIgnoreCase("") || String.valueOf(Float.parseFloat(bundle.getString("TipAmt"))).equalsIgnoreCase("0.00") || String.valueOf(Float.parseFloat(bundle.getString("TipAmt"))).length() == 0) {
                findViewById(R.id.RlAmount).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(bundle.getString("amount")));
            } else {
                // The base amount passes through formatamnt, a float, DecimalFormat 0.00 and
                // formatamnt again; for amount 100 each step yields 100.00.
                DecimalFormat df = new DecimalFormat("0.00");
                df.setMaximumFractionDigits(2);
                float amount = 0;
                if (!bundle.getString("TipAmt").equalsIgnoreCase("") && !bundle.getString("TipAmt").equalsIgnoreCase("0.00") && !bundle.getString("TipAmt").equalsIgnoreCase("0.0") && !bundle.getString("TipAmt").equalsIgnoreCase("0")) {
                    Log.e("checktip", "tip not zero 1");
                    amount = Float.parseFloat(formatamnt(bundle.getString("amount")));
                    ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(bundle.getString("total_amount")));
                } else {
                    Log.e("checktip", "tip  zero");
                    amount = Float.parseFloat(formatamnt(bundle.getString("amount")));
                    ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(bundle.getString("amount")));
                }

                String amt = String.valueOf(df.format(amount));
                findViewById(R.id.RlAmount).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.TvAmnt1)).setText(formatamnt(amt));
                ((TextView) findViewById(R.id.TvTip1)).setText(formatamnt(bundle.getString("TipAmt")));
            }

        } catch (Exception e) {
            findViewById(R.id.RlAmount).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(bundle.getString("amount")));
        }
    }

    /**
     * Depth-first walk that recurses into every nested ViewGroup of the tree it is given; no view
     * is modified along the way.
     */
    public void applyCustomFont(ViewGroup view) {
        int count = 0;
        while (count < view.getChildCount()) {
            View v = view.getChildAt(count);
            if (v instanceof ViewGroup)
                applyCustomFont((ViewGroup) v);
            else if (v instanceof TextView) {
                // TextViews are left unchanged
            }
            count++;
        }
    }

    /**
     * Clears the static signature bitmap so the next receipt activity does not show or print this
     * transaction's signature.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CaptureSignature.mBitmap = null;
    }

    /**
     * Wraps the base context with Calligraphy so views inflated by this activity get the fonts
     * configured for that library.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The back key asks for confirmation through showErrorMessageDialog instead of closing the
     * receipt at once.
     */
    @Override
    public void onBackPressed() {
        showErrorMessageDialog(this, "Do you want to go back ?");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The flag is set first so onFinish knows the merchant copy was the last print. Called from
     * onCreate on the UI thread, where runOnUiThread runs printReceipt's body at once, so
     * beginPrint is reached before print_count becomes 1.
     */
    public void callPrintMerchantcopy() {
        isMerchantCopyPrinted = true;
        printReceipt("MERCHANT COPY");
        print_count++;
    }

    // Builds the receipt lines and sends them to the printer
    public void printReceipt(String cpyType){

        // Builds the whole slip on the UI thread and sends it to the printer service: logo,
        // merchant block, transaction name, EMV lines, IDs, amounts, signature or PIN notice, card
        // holder and a footer naming cpyType. One TextPrintLine object gets size, bold, position
        // and content set before each addPrintLine call. Any exception in the main try shows a
        // toast and skips beginPrint, so no PrinterListener callback follows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Printer settings and cleanCache are applied before any line is added; their
                    // failures are ignored so printing is still attempted.
                    ServiceManager.getInstence().getPrinter().setPrintTypesettingType(2);
                    ServiceManager.getInstence().getPrinter().setPrintGray(2000);
                    ServiceManager.getInstence().getPrinter().setPrintFont("Roboto-Regular.ttf");
                    ServiceManager.getInstence().getPrinter().cleanCache();
                } catch (Exception e) {
                }

                BitmapFactory.Options options;
                options = new BitmapFactory.Options();
                // inScaled false decodes the logo at its stored pixel size instead of scaling it
                // for screen density.
                options.inScaled = false;
                Bitmap bitmap = null;

                try {

                    // Same prefix rules as the on-screen logo, but an unknown prefix falls back to
                    // ags_logo here; a short or null ID throws, leaving bitmap null so no logo
                    // line is added.
                    if (bundle.getString("terminal_id").startsWith("SYN") || bundle.getString("terminal_id").startsWith("syn") || bundle.getString("terminal_id").equalsIgnoreCase("SYN")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.syndicate_big, options);
                    } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("FB")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_fedral_bank, options);
                    } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("BM")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_bom, options);
                    } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("YB")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_yes_bank, options);
                    } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("IB")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ags_logo, options);
                    } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("RA")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ags_logo, options);
                    } else if (bundle.getString("terminal_id").substring(0, 2).equalsIgnoreCase("RB")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ags_logo, options);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ags_logo, options);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(bitmap != null) {
                    BitmapPrintLine bitmapPrintLine = new BitmapPrintLine();
                    bitmapPrintLine.setType(1);
                    bitmapPrintLine.setPosition(1);
                    bitmapPrintLine.setBitmap(PicUtils.switchColor(bitmap));
                    try {
                        ServiceManager.getInstence().getPrinter().addPrintLine(bitmapPrintLine);
                    } catch (Exception e) {
                    }
                }

                try {
                    TextPrintLine firstRowTextPrintLine = new TextPrintLine();
                    firstRowTextPrintLine.setType(0);
                    firstRowTextPrintLine.setPosition(1);
                    firstRowTextPrintLine.setSize(16);


                    String merchant_name = "";
                    String[] merchant_name_2_line = new String[2];
                    try {
                        merchant_name = bundle.getString("merchant_name");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Names longer than 24 characters are split at index 24, so a 30-character
                    // name prints as 24 then 6 characters. A null name leaves the first slot null,
                    // toUpperCase throws, and the slip is abandoned with the error toast.
                    if (merchant_name != null) {
                        if (merchant_name.length() > 24) {
                            merchant_name_2_line[0] = merchant_name.substring(0, 24);
                            merchant_name_2_line[1] = merchant_name.substring(24, merchant_name.length());
                        } else {
                            merchant_name_2_line[0] = merchant_name;
                        }
                    }

                    firstRowTextPrintLine.setSize(24);
                    firstRowTextPrintLine.setBold(true);
                    // Centred in a width of 20, so names of 21 to 24 characters come back from
                    // getPrintString unpadded.
                    firstRowTextPrintLine.setContent(getPrintString(merchant_name_2_line[0].toUpperCase(),20,1));
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    if(merchant_name_2_line[1] != null && !merchant_name_2_line[1].isEmpty()) {
                        firstRowTextPrintLine.setContent(getPrintString(merchant_name_2_line[1].toUpperCase(), 20, 1));
                        // The second part of a long name keeps the size 24 bold settings of the
                        // first line.
                        ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                    }

                    firstRowTextPrintLine.setSize(16);
                    firstRowTextPrintLine.setBold(false);

                    // Location and city are each centred in 28 characters; a missing preference
                    // value makes getPrintString throw on the null.
                    String location = SaveUtils.getLocation("PREFERENCE", Receipt.this, "LOCATION", null);
                    location = getPrintString(location, 28, 1);
                    String city = SaveUtils.getCity("PREFERENCE", Receipt.this, "CITY", null);
                    city = getPrintString(city, 28, 1);
                    firstRowTextPrintLine.setContent(location+"\n"+city);
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    // dup only guards against null, and the reprint test reads CallFrom again;
                    // reprints get a Duplicate Copy line.
                    String dup = bundle.getString("CallFrom");
                    if (dup != null && (bundle.getString("CallFrom").equalsIgnoreCase("anyReceipt") || bundle.getString("CallFrom").equalsIgnoreCase("lastReceipt"))) {
                        firstRowTextPrintLine.setContent("Duplicate Copy");
                        ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                    }

                    // Same order as the screen label, but the completion case matches CallFrom
                    // Pre-Auth rather than Pre-Auth Com, and cash prints as CASH AT POS.
                    String transaction_name = "";
                    if (bundle.getString("transaction").contains("VOID")) {
                        transaction_name = "Void";
                    } else if (bundle.getString("transaction").contains("CASH") || (bundle.getString("CallFrom") != null && bundle.getString("CallFrom").equalsIgnoreCase("CASHATPOS"))) {
                        transaction_name = "CASH AT POS";
                    } else if (bundle.getString("transaction").contains("REF"))
                        transaction_name = "Refund";
                    else if (bundle.getString("CallFrom") != null && bundle.getString("CallFrom").equalsIgnoreCase("PRE_AUTH_SALE")) {
                        transaction_name = "Pre Auth Sale";
                    } else if (bundle.getString("CallFrom") != null && bundle.getString("CallFrom").equalsIgnoreCase("Tip")) {
                        transaction_name = "Tip Adjustment";
                    } else if (bundle.getString("CallFrom") != null && bundle.getString("CallFrom").equalsIgnoreCase("Pre-Auth")) {
                        transaction_name = "Pre-Auth Completion";
                    } else
                        transaction_name = bundle.getString("transaction").toUpperCase();

                    firstRowTextPrintLine.setSize(24);
                    firstRowTextPrintLine.setBold(true);
                    firstRowTextPrintLine.setContent(getPrintString(transaction_name,28,1));
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    firstRowTextPrintLine.setSize(16);
                    firstRowTextPrintLine.setBold(false);

                    String emvAPPLName = "";
                    if (bundle.getString("emvAPPLName") != null && (bundle.getString("emvAPPLName") != null && !bundle.getString("emvAPPLName").equalsIgnoreCase("") && !bundle.getString("emvAPPLName").equalsIgnoreCase("NA")))
                        emvAPPLName = "APPL NAME: " + bundle.getString("emvAPPLName");
                    String emvAID = "";
                    if (bundle.getString("emvAID") != null && (bundle.getString("emvAID") != null && !bundle.getString("emvAID").equalsIgnoreCase("")))
                        emvAID = "AID: " + bundle.getString("emvAID");
                    // tvtctxt is TC: followed by emvTc; a missing tag turns into TC: null and is
                    // cleared, and an empty tag leaves TC:, which the print check below skips.
                    String tvtctxt = "";
                    try {
                        tvtctxt = "TC: " + bundle.getString("emvTc");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tvtctxt != null) {
                        if (tvtctxt.equalsIgnoreCase("TC: null"))
                            tvtctxt = "";
                    } else
                        tvtctxt = "";

                    try {
                        bundle.getString("ResponseCallFrom");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    firstRowTextPrintLine.setSize(16);
                    // Size 16 and position 0 apply to the EMV, date and ID lines until position is
                    // set back to 1 for the card number.
                    firstRowTextPrintLine.setPosition(0);
                    if (tvtctxt.length() != 0 && !tvtctxt.equalsIgnoreCase("TC: ")) {
                        firstRowTextPrintLine.setContent(tvtctxt);
                        ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                    }
                    if (emvAPPLName.length() != 0){
                        firstRowTextPrintLine.setContent(emvAPPLName);
                        ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                    }
                    if (emvAID.length() != 0){
                        firstRowTextPrintLine.setContent(emvAID);
                        ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                    }

                    // Reprints use the stored date and time as they are; other receipts with both
                    // values have ConstantDeclaration.getDateString format them, time passed first
                    // and date second, and without them the device clock is used.
                    String dateTime = "";
                    if (dup != null && (bundle.getString("CallFrom").equalsIgnoreCase("anyReceipt") || bundle.getString("CallFrom").equalsIgnoreCase("lastReceipt")))
                        dateTime = "DATE/TIME: " + bundle.getString("date") + " " + bundle.getString("time");
                    else if(bundle.getString("date") != null && bundle.getString("time") != null) {
                        dateTime = "DATE/TIME: " + ConstantDeclaration.getDateString(bundle.getString("time"), bundle.getString("date"));
                    } else {
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        Date date = new Date();
                        dateTime = "DATE/TIME: " + dateFormat.format(date);
                    }

                    // The entry mode follows the date after 22 spaces: TAP prints as CTLS, any
                    // other value prints as given, and a null or empty value leaves the date alone
                    // on the line.
                    if(bundle.getString("ResponseCallFrom") == null || bundle.getString("ResponseCallFrom").isEmpty()){
                        firstRowTextPrintLine.setContent(dateTime);
                    } else if(bundle.getString("ResponseCallFrom").equalsIgnoreCase("TAP")){
                        firstRowTextPrintLine.setContent(dateTime + addSpace(22) + "CTLS");
                    } else  {
                        firstRowTextPrintLine.setContent(dateTime + addSpace(22) + bundle.getString("ResponseCallFrom"));
                    }

                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    String responseCode = "";
                    if(bundle.getString("rrn")!= null && !bundle.getString("rrn").equalsIgnoreCase("0000000000"))
                        responseCode = "RRN:" + bundle.getString("rrn");

                    if(responseCode.isEmpty()) {
                        firstRowTextPrintLine.setContent("BATCH NUM: " + bundle.getString("batch_no"));
                        ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                    } else {
                        firstRowTextPrintLine.setContent(responseCode + addSpace(18) + "BATCH NUM: " + bundle.getString("batch_no"));
                        ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                    }

                    firstRowTextPrintLine.setContent("TID: " + bundle.getString("terminal_id") + addSpace(23) + "MID: " + bundle.getString("merchant_id"));
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    String AuthCode = "";
                    if (bundle.getString("authcode") != null && !bundle.getString("authcode").equalsIgnoreCase(""))
                        AuthCode = "AUTH CODE: " + bundle.getString("authcode");

                    // TXN ID is the stan value; AuthCode is empty when authcode is missing,
                    // leaving only the 26-space gap after the ID.
                    firstRowTextPrintLine.setContent("TXN ID: " + bundle.getString("stan") +addSpace(26) + AuthCode);
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    try {
                        // Mastercard gets the invoice and the card type on separate lines with
                        // MASTERCARD spelled out; other card types share the invoice line after 18
                        // spaces. A failure prints the invoice line alone.
                        if (bundle.getString("cardtype")!= null && bundle.getString("cardtype").toUpperCase().contains("MASTER")){
                            firstRowTextPrintLine.setContent("INVOICE NUM: "+bundle.getString("systraceVal"));
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                            firstRowTextPrintLine.setContent("CARD TYPE:" + "MASTERCARD");
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                        } else {
                            String cardType = "CARD TYPE: " + bundle.getString("cardtype");
                            firstRowTextPrintLine.setContent("INVOICE NUM: "+bundle.getString("systraceVal") + addSpace(18) + cardType);
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        firstRowTextPrintLine.setContent("INVOICE NUM: "+bundle.getString("systraceVal"));
                        ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                    }

                    try {
                        String addData = SaveUtils.getAdditionalData("PREFERENCE", Receipt.this, "ADDITIONAL_DATA", "");
                        // Stricter than the screen: the additional data line also needs a
                        // non-empty stored value, and a null CallFrom throws so the line is
                        // skipped.
                        if (addData.equalsIgnoreCase("1") && (!bundle.getString("CallFrom").equalsIgnoreCase("anyReceipt") && !bundle.getString("CallFrom").equalsIgnoreCase("lastReceipt"))&& SaveUtils.getAdditionalDataValue("PREFERENCE", Receipt.this, "ADDITIONAL_DATA_VALUE", "").length()!=0) {
                            firstRowTextPrintLine.setContent("Additional Data : "+ SaveUtils.getAdditionalDataValue("PREFERENCE", Receipt.this, "ADDITIONAL_DATA_VALUE", ""));
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    firstRowTextPrintLine.setPosition(1);
                    // The card number prints exactly as the cardno extra holds it.
                    firstRowTextPrintLine.setContent("CARD NO: " + bundle.getString("cardno"));
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    firstRowTextPrintLine.setSize(16);
                    // Separator rows at size 16 frame the amount lines, which print at size 24.
                    firstRowTextPrintLine.setContent("****************************************************");
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    firstRowTextPrintLine.setSize(24);
                    firstRowTextPrintLine.setPosition(0);

                    // The slip tests both tip and TipAmt for zero, while the screen relies on
                    // TipAmt through showTipAmounts. Example: amount 250 with a zero tip prints
                    // TOTAL AMOUNT : plus 2 spaces, INR, then 5 spaces and 250.00. A missing tip
                    // makes parseFloat throw, and the catch prints amount as the total with the
                    // 16-wide label.
                    try {
                        if (String.valueOf(Float.parseFloat(bundle.getString("tip"))).equalsIgnoreCase("0.0") || String.valueOf(Float.parseFloat(bundle.getString("TipAmt"))).equalsIgnoreCase("0.0")) {
                            firstRowTextPrintLine.setContent(getStringWithTrailingSpace("TOTAL AMOUNT : ", 18) + "INR " + getStringWithLeadingSpace(String.format("%.2f", Double.valueOf(bundle.getString("amount"))), 12));
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                        } else if (bundle.getString("transaction").equalsIgnoreCase("TIP")) {
                            firstRowTextPrintLine.setContent(getStringWithTrailingSpace("BASE AMOUNT : ", 18) + "INR " + getStringWithLeadingSpace(String.format("%.2f", Double.valueOf(bundle.getString("amount"))), 12));
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                            // TIP AMOUNT : is 13 characters, so padding to 18 adds 4 spaces, and
                            // addSpace(2) adds two more before INR.
                            firstRowTextPrintLine.setContent(getStringWithTrailingSpace("TIP AMOUNT : ", 18) + addSpace(2) + "INR " + getStringWithLeadingSpace(String.format("%.2f", Double.valueOf(bundle.getString("tip"))), 12));
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                            firstRowTextPrintLine.setContent(getStringWithTrailingSpace("TOTAL AMOUNT : ", 16) + "INR " + getStringWithLeadingSpace(String.format("%.2f", Double.valueOf(bundle.getString("total_amount"))), 12));
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                        } else if (!String.valueOf(Float.parseFloat(bundle.getString("TipAmt"))).equalsIgnoreCase("0.0")) {
                            firstRowTextPrintLine.setContent(getStringWithTrailingSpace("BASE AMOUNT : ", 18) + "INR " + getStringWithLeadingSpace(String.format("%.2f", Double.valueOf(bundle.getString("amount"))), 10));
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                            firstRowTextPrintLine.setContent(getStringWithTrailingSpace("TIP AMOUNT : ", 18) + addSpace(2) + "INR " + getStringWithLeadingSpace(String.format("%.2f", Double.valueOf(bundle.getString("TipAmt"))), 12));
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                            firstRowTextPrintLine.setContent(getStringWithTrailingSpace("TOTAL AMOUNT : ", 16) + "INR " + getStringWithLeadingSpace(String.format("%.2f", Double.valueOf(bundle.getString("total_amount"))), 10));
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                        } else {
                            firstRowTextPrintLine.setContent(getStringWithTrailingSpace("TOTAL AMOUNT : ", 18) + "INR " + getStringWithLeadingSpace(String.format("%.2f", Double.valueOf(bundle.getString("total_amount"))), 12));
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                        }
                    } catch (Exception e) {
                        Log.d("PinpadDemo", "Amount:" + bundle.getString("amount"));
                        firstRowTextPrintLine.setContent(getStringWithTrailingSpace("TOTAL AMOUNT : ", 16) + "INR " + getStringWithLeadingSpace(String.format("%.2f", Double.valueOf(bundle.getString("amount"))), 12));
                        ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                    }

                    firstRowTextPrintLine.setPosition(1);
                    firstRowTextPrintLine.setSize(16);
                    firstRowTextPrintLine.setContent("****************************************************");
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                    firstRowTextPrintLine.setSize(16);

                    // A stored PIN block, or an offline transaction flagged YES, prints the
                    // PIN-verified notice; otherwise the signature handling depends on the entry
                    // mode in ResponseCallFrom.
                    String isOfflineTrans = bundle.getString("isOfflineTrans");
                    String pinBlockOffline = bundle.getString("PINBLOCK");
                    if(isOfflineTrans == null){
                        isOfflineTrans = "";
                    }

                    if(pinBlockOffline == null){
                        pinBlockOffline = "";
                    }

                    if (pinBlockOffline.length() != 0) {
                        firstRowTextPrintLine.setContent("PIN VERIFIED OK \nSIGNATURE NOT REQUIRED");
                        ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    } else {

                        String responseCallFrom = "";
                        try {
                            responseCallFrom = bundle.getString("ResponseCallFrom");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (responseCallFrom == null)
                            responseCallFrom = "";

                        if(isOfflineTrans.equalsIgnoreCase("YES")){
                            firstRowTextPrintLine.setContent("PIN VERIFIED OK \nSIGNATURE NOT REQUIRED");
                            ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                        } else {
                            // Chip transactions that are not voids print the PIN notice when no
                            // signature bitmap exists and the signature otherwise; swipe, NFC and
                            // every other case print the signature only when one exists and
                            // nothing in its place.
                            if (responseCallFrom.equalsIgnoreCase(getString(R.string.chip_txn)) && !bundle.getString("transaction").contains("VOID")) {
                                if (pinBlockOffline.length() != 0) {
                                    firstRowTextPrintLine.setContent("PIN VERIFIED OK \nSIGNATURE NOT REQUIRED");
                                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                                } else if (CaptureSignature.mBitmap == null) {
                                    firstRowTextPrintLine.setContent("PIN VERIFIED OK \nSIGNATURE NOT REQUIRED");
                                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);
                                } else {
                                    Bitmap bitmap1 = CaptureSignature.mBitmap;
                                    if (bitmap1 != null) {
                                        BitmapPrintLine bitmapPrintLine1 = new BitmapPrintLine();
                                        bitmapPrintLine1.setType(1);
                                        bitmapPrintLine1.setPosition(1);
                                        bitmapPrintLine1.setBitmap(PicUtils.switchColor(bitmap1));
                                        try {
                                            ServiceManager.getInstence().getPrinter().addPrintLine(bitmapPrintLine1);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } else if (responseCallFrom.equalsIgnoreCase(getString(R.string.swipe_txn)) && !bundle.getString("transaction").contains("VOID")) {
                                Bitmap bitmap1 = CaptureSignature.mBitmap;
                                if (bitmap1 != null) {
                                    BitmapPrintLine bitmapPrintLine1 = new BitmapPrintLine();
                                    bitmapPrintLine1.setType(1);
                                    bitmapPrintLine1.setPosition(1);
                                    bitmapPrintLine1.setBitmap(PicUtils.switchColor(bitmap1));
                                    try {
                                        ServiceManager.getInstence().getPrinter().addPrintLine(bitmapPrintLine1);
                                    } catch (Exception e) {
                                    }
                                }
                            } else if (responseCallFrom.equalsIgnoreCase(getString(R.string.nfc_txn))) {
                                Bitmap bitmap1 = CaptureSignature.mBitmap;
                                if (bitmap1 != null) {
                                    BitmapPrintLine bitmapPrintLine1 = new BitmapPrintLine();
                                    bitmapPrintLine1.setType(1);
                                    bitmapPrintLine1.setPosition(1);
                                    bitmapPrintLine1.setBitmap(PicUtils.switchColor(bitmap1));
                                    try {
                                        ServiceManager.getInstence().getPrinter().addPrintLine(bitmapPrintLine1);
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                Bitmap bitmap1 = CaptureSignature.mBitmap;
                                if (bitmap1 != null) {
                                    BitmapPrintLine bitmapPrintLine1 = new BitmapPrintLine();
                                    bitmapPrintLine1.setType(1);
                                    bitmapPrintLine1.setPosition(1);
                                    bitmapPrintLine1.setBitmap(PicUtils.switchColor(bitmap1));
                                    try {
                                        ServiceManager.getInstence().getPrinter().addPrintLine(bitmapPrintLine1);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }

                    // Card holder name is centred in 32 characters; a missing card_name makes
                    // getPrintString throw, and the slip is not sent.
                    firstRowTextPrintLine.setContent(getPrintString(bundle.getString("card_name"),32,1));
                    firstRowTextPrintLine.setSize(16);
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    firstRowTextPrintLine.setContent("I Agree to Pay The Above Total Amount According \nto Card Issuer Agreement");
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    firstRowTextPrintLine.setSize(16);
                    // The footer names the copy, the app version from HttpClient1.strAppVer and
                    // the powered-by strings; four trailing newlines add blank lines after the
                    // text.
                    firstRowTextPrintLine.setContent("***** "+cpyType+" *****\nVersion : " +HttpClient1.strAppVer+"\n"+getResources().getString(R.string.powered_by_str) + " " + getResources().getString(R.string.IndiaTransact) +"\n\n\n\n");
                    ServiceManager.getInstence().getPrinter().addPrintLine(firstRowTextPrintLine);

                    // Starts printing the queued lines; progress and errors come back through
                    // printer_callback.
                    ServiceManager.getInstence().getPrinter().beginPrint(printer_callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Receipt.this, "error happen during printing", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Centres msg in textLineLength columns with half the spare width on each side; any other
     * alignmentValue puts all the padding before msg. A spare width of two or less, or a msg
     * longer than the line, returns msg unchanged. Example: ABC in 20 columns leaves 17 spare,
     * 17/2 is 8, so the result is 8 spaces, ABC and 8 spaces, 19 characters. A null msg throws on
     * length.
     */
    public String getPrintString(String msg, int textLineLength, int alignmentValue){
        StringBuilder builder = new StringBuilder();
        int extraSpace;

        int startSpace = 0;
        int endSpace = 0;

        extraSpace = textLineLength + 1 - (msg.length()+1);

        if(extraSpace == 0 || extraSpace == 1 || extraSpace == 2){
            return msg;
        }

        if(extraSpace < 0)
            return msg;

        startSpace = extraSpace/2;

        // extraSpace/2 is integer division, so d is a whole number and both sides get the same
        // count; an odd spare width loses one column.
        Double d = new Double(extraSpace/2);
        String value = d.toString();
        value = value.substring(0,value.indexOf('.'));
        Double value1 = Double.parseDouble(value);

        if( d % 1.0 == 0.0){
            startSpace = Integer.valueOf(value);
            endSpace = Integer.valueOf(value);
        } else {
            startSpace = Integer.valueOf(value);
            endSpace = -1;
        }

        if(alignmentValue == 1) {
            builder.append(addSpace(startSpace) + msg + addSpace(endSpace));
        } else {
            builder.append(addSpace(startSpace) + addSpace(endSpace) + msg);
        }

        return String.valueOf(builder);
    }

    /**
     * Resets the static PIN flag so a later receipt starts with it false, copies the listed bundle
     * values into json_transactionData and hands the text to ClsMiddleWare.sendReplySuccess.
     * Android's JSONObject.put drops a key whose value is null, so missing extras are left out of
     * the JSON rather than written as null. A JSONException is only logged, and no reply is sent.
     */
    public void sendJSON(){
        CardPaymentActivity.isPinEntered=false;
        try
        {

            json_transactionData.put("bank_name", bundle.getString("bank_name"));
            json_transactionData.put("tenure_name",bundle.getString("tenure_name"));
            json_transactionData.put("mer_cashback_rate",bundle.getString("mer_cashback_rate"));
            json_transactionData.put("mer_cashback_amt",bundle.getString("mer_cashback_amt"));
            json_transactionData.put("rate_of_interest",bundle.getString("rate_of_interest"));
            json_transactionData.put("emi_txn_id",bundle.getString("emi_txn_id"));
            json_transactionData.put("emvTc", bundle.getString("emvTc"));
            json_transactionData.put("merchant_name", bundle.getString("merchant_name"));
            json_transactionData.put("transaction", bundle.getString("transaction"));
            json_transactionData.put("CallFrom", bundle.getString("CallFrom"));
            json_transactionData.put("emvAPPLName", bundle.getString("emvAPPLName"));
            json_transactionData.put("emvAID", bundle.getString("emvAID"));
            json_transactionData.put("ResponseCallFrom", bundle.getString("ResponseCallFrom"));
            json_transactionData.put("emvTVR", bundle.getString("emvTVR"));
            json_transactionData.put("emvTSI", bundle.getString("emvTSI"));
            json_transactionData.put("date", bundle.getString("date"));
            json_transactionData.put("time", bundle.getString("time"));
            json_transactionData.put("rrn", bundle.getString("rrn"));
            json_transactionData.put("terminal_id", bundle.getString("terminal_id"));
            json_transactionData.put("merchant_id", bundle.getString("merchant_id"));
            json_transactionData.put("batch_no", bundle.getString("batch_no"));
            json_transactionData.put("stan", bundle.getString("stan"));
            json_transactionData.put("cardtype", bundle.getString("cardtype"));
            json_transactionData.put("authcode", bundle.getString("authcode"));
            json_transactionData.put("cardno", bundle.getString("cardno"));
            json_transactionData.put("tip", bundle.getString("tip"));
            json_transactionData.put("amount", bundle.getString("amount"));
            json_transactionData.put("total_amount", bundle.getString("total_amount"));
            json_transactionData.put("PINBLOCK", bundle.getString("PINBLOCK"));
            json_transactionData.put("card_name", bundle.getString("card_name"));
            json_transactionData.put("email", bundle.getString("email"));
            json_transactionData.put("phoneno", bundle.getString("phoneno"));
            json_transactionData.put("transaction", bundle.getString("transaction"));
            json_transactionData.put("SE_NUMBER", bundle.getString("SE_NUMBER"));
            json_transactionData.put("Internalnal_Card", bundle.getString("Internalnal_Card"));
            ClsMiddleWare.sendReplySuccess(json_transactionData.toString());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives printer progress for every copy. onFinish closes the dialog and the activity and
     * reports through sendJSON once print_count reaches countt; before that it brings back a
     * dialog button. onError re-enables both buttons so the user can try again.
     */
    class PrinterListener implements OnPrinterListener {
        private final String TAG = "Print";
        @Override
        public void onStart() {
            // A fresh timer is created for each copy, so onFinish stops the timer of the copy that
            // just printed.
            timeTools = new TimerCountTools();
            timeTools.start();
        }

        @Override
        public void onFinish() {

            // Example: the automatic merchant copy finishes with print_count 1, so Customer Copy
            // is re-enabled; after that copy print_count is 2 and the screen closes.
            timeTools.stop();

            if (dialog != null) {
                if (print_count == countt) {
                    dialog.dismiss();
                    finish();
                    sendJSON();
                } else {
                    if (isMerchantCopyPrinted) {
                        no.setVisibility(View.GONE);
                        yes.setEnabled(true);
                    } else {
                        yes.setVisibility(View.GONE);
                        no.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void onError(int i, String s) {
            // Only three codes get a message, with the texts shown in the toasts; any other code
            // just re-enables the buttons.
            no.setEnabled(true);
            yes.setEnabled(true);
            if (i == -40002) {
                Toast.makeText(Receipt.this, "paper runs out during printing", Toast.LENGTH_SHORT).show();
            }
            if (i == -40003) {
                Toast.makeText(Receipt.this, "over heat during printing", Toast.LENGTH_SHORT).show();
            }
            if (i == -40005) {
                Toast.makeText(Receipt.this, "other error happen during printing", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Background request that sends the issuer tag data with terminal, merchant, card, RRN,
     * platform and version while a progress dialog shows. All failures are swallowed, so the
     * receipt flow continues whatever the server returns.
     */
    public class SendIssuerVoidTags extends AsyncTask<Void, Void, Void> {

        String terminalId, merchantId, cardNumber, rrn, issuerTags, platformType, appVersion;
        private CustomDialog myPd_bar;

        public SendIssuerVoidTags(String terminalId, String merchantId, String cardNumber, String rrn, String issuerTags, String platformType, String appVersion) {

            this.terminalId = terminalId;
            this.merchantId = merchantId;
            this.cardNumber = cardNumber;
            this.rrn = rrn;
            this.issuerTags = issuerTags;
            this.platformType = platformType;
            this.appVersion = appVersion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so runOnUiThread executes the dialog
            // setup immediately.
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(Receipt.this, R.layout.layout_custom_progress);
                        ((Dialog) myPd_bar).show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient1 httpSales = new HttpClient1();
                // The seven values are joined with | and passed as the url argument; for example
                // T1, M1, card, rrn, tags, P and 32 give T1|M1|card|rrn|tags|P|32. The response is
                // only logged.
                String url = terminalId + "|" + merchantId + "|" + cardNumber + "|" + rrn + "|" + issuerTags + "|" + platformType + "|" + appVersion;
                String response = httpSales.getDataFromUrl(Receipt.this, url, "setIssuerScriptValue");
                Log.e("VOID TAGS Response: ", "> " + response);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the progress dialog was never created, the dismiss failure is swallowed; result
            // is always null because doInBackground returns null.
            try {
                ((Dialog) myPd_bar).dismiss();
                Log.e("Response", "Update Issuer script response : " + result);
            } catch (Exception e) {
            }
        }
    }


}
