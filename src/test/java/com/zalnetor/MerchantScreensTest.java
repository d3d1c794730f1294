/*
 * Runs the merchant activities and the receipt upload service against a local SOAP gateway that
 * draws its sales data from a payment host. setUp starts both servers and writes the gateway URL,
 * plus the terminal, merchant and QR settings, into the PREFERENCE store the screens read. Each
 * test books sales or QR payments, opens a screen, and calls await to pump the main looper until
 * the background request finishes. It then checks the view or the gateway's recorded calls.
 * tearDown closes the gateway before the host it was built on.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetor.stubs.host.PaymentHost;
import com.zalnetor.stubs.soap.SoapGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The merchant screens and the upload service against the SOAP gateway stand-in on 127.0.0.1
 * (setting SOAPURL), with sales booked by the payment host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantScreensTest {

    static final String TID = "T0000001", MID = "M000000000001", RUPAY_MID = "R000000000001";

    PaymentHost host;
    SoapGateway gateway;

    @Before
    public void setUp() throws Exception {
        host = new PaymentHost(0);
        // The terminal is registered under serial SN1 with both merchant ids, matching the
        // preference values below.
        host.addTerminal("SN1", TID, MID, "Corner Shop").rupayMerchantId = RUPAY_MID;
        gateway = new SoapGateway(0, host);
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before any activity is built.
        c.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("SOAPURL", gateway.getUrl())
                .putString("TERMINALID", TID).putString("MERCHANTID", MID).putString("MERCHANTNAME", "Corner Shop")
                .putString("LOCATION", "Main Road").putString("CITY", "Pune").putString("RupayMerchantID", RUPAY_MID)
                .putString("QRCode", "upi://pay?pa=corner@bank").commit();
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
        host.close();
    }

    /**
     * Polls for up to 10 seconds. Each pass drains the main looper so results posted back from
     * worker threads get applied, then sleeps 20 ms to give those threads time. A final drain and
     * check turn a timeout into a failed assertion.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void transactionSummaryListsTheTerminalsBookedSales() throws Exception {
        // The sales are booked over the host's TCP socket, so the summary's request finds two
        // records for this terminal.
        SoapGatewayTest.book(host, SoapGatewayTest.sale("000021", "000000015000"));
        SoapGatewayTest.book(host, SoapGatewayTest.sale("000022", "000000002500"));
        Activity a = Robolectric.buildActivity(TransactionSummary.class).setup().get();
        ListView list = a.findViewById(R.id.Lvoid);
        // The adapter is set only once the response arrives, hence the null check.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void myAccountShowsTheStoredIds() {
        Activity a = Robolectric.buildActivity(MyAccountDetailsActivity.class).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.tid)).getText().toString().contains(TID));
        assertTrue(((TextView) a.findViewById(R.id.mid)).getText().toString().contains(MID));
    }

    @Test
    public void referralIsConfirmedAndRegisteredAtTheGateway() throws Exception {
        MerchantReferalActivity a = Robolectric.buildActivity(MerchantReferalActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.merchant_name_et)).setText("Tea Stall");
        ((EditText) a.findViewById(R.id.merchant_contactNoET)).setText("9876543210");
        a.findViewById(R.id.BtnSubmit).performClick();
        // Submit only opens a confirmation dialog; nothing is sent until the dialog's own button
        // is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.submitBtn).performClick();
        await(() -> gateway.referrals.size() == 1);
        Map<String, String> r = gateway.referrals.get(0);
        // The gateway receives the entered values under its own field names, with the terminal id
        // taken from the stored preferences.
        assertEquals("9876543210", r.get("MIDreferralContactNo"));
        assertEquals("Tea Stall", r.get("MIDreferralName"));
        assertEquals(TID, r.get("terminal_id"));
    }

    @Test
    public void referralRejectsAShortContactNumber() {
        MerchantReferalActivity a = Robolectric.buildActivity(MerchantReferalActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.merchant_name_et)).setText("Tea Stall");
        ((EditText) a.findViewById(R.id.merchant_contactNoET)).setText("98765");
        a.findViewById(R.id.BtnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A five-digit number is rejected before any request is made, so the gateway saw no call
        // at all, not merely no referral.
        assertTrue(gateway.referrals.isEmpty());
        assertEquals(0, gateway.calls.size());
    }

    @Test
    public void bqrHistoryShowsPaymentsAndRefundsOne() throws Exception {
        // Amounts are in minor units, so 25000 is a single payment of 250.00.
        SoapGateway.QrPayment paid = gateway.receiveQrPayment(TID, MID, 25000, "Asha", "UPI");
        MerchantFragmentActivity a = Robolectric.buildActivity(MerchantFragmentActivity.class,
                new Intent().putExtra("fragment", FragmentBQRTransactionHistory.class.getName())).setup().get();
        ListView list = a.findViewById(R.id.lvtransaction);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Tapping the row opens a details dialog that carries the refund button.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertNotNull(details.findViewById(R.id.btnRefund));
        details.findViewById(R.id.btnRefund).performClick();
        // The first call is the history fetch, so more than one call means the refund request went
        // out.
        await(() -> gateway.calls.size() > 1);
        // The calls list serves as the failure message, showing what the gateway did receive.
        assertTrue(gateway.calls.toString(), paid.refunded);
        // A refund is recorded as a second QR payment entry, alongside the refunded original.
        assertEquals(2, gateway.qrPayments.size());
    }

    @Test
    public void bqrSummaryTotalsThePayments() throws Exception {
        gateway.receiveQrPayment(TID, MID, 10000, "Asha", "VISA");
        gateway.receiveQrPayment(TID, MID, 5050, "Ravi", "UPI");
        MerchantFragmentActivity a = Robolectric.buildActivity(MerchantFragmentActivity.class,
                new Intent().putExtra("fragment", FragmentBQRSummaryReport.class.getName())).setup().get();
        TextView total = a.findViewById(R.id.totalAmt);
        // The screen shows the total in major units: 10000 + 5050 = 15050 minor units, displayed
        // as 150.50.
        await(() -> "150.50".equals(total.getText().toString()));
        assertEquals("2", ((TextView) a.findViewById(R.id.totalCount)).getText().toString());
    }

    @Test
    public void merchantQrIsShownAndSaved() {
        MerchantFragmentActivity a = Robolectric.buildActivity(MerchantFragmentActivity.class,
                new Intent().putExtra("fragment", ShowQRCodeFragment.class.getName()).putExtra("type", "staticQR")).setup().get();
        assertEquals("Corner Shop", ((TextView) a.findViewById(R.id.mName_tv)).getText().toString());
        // Saving writes exactly one non-empty image file into a folder under external storage.
        a.findViewById(R.id.downloadBtn).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "OngomPOSQR").listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void receiptUploadServiceSendsTheImage() throws Exception {
        // The image arrives Base64-encoded in the PROFILEPIC extra, and three bytes go in.
        Intent i = new Intent().putExtra("PROFILEPIC", android.util.Base64.encodeToString(new byte[]{1, 2, 3}, android.util.Base64.DEFAULT))
                .putExtra("RRN", "000000100001").putExtra("EMAIL", "a@b.in").putExtra("MOB", "9876543210").putExtra("TRANSACTION", "VOID SALE")
                .putExtra("AMOUNT", "125.00").putExtra("MERCHANT_NAME", "Corner Shop").putExtra("CARD_NUMBER", "476173******0010")
                .putExtra("AUTH_CODE", "100001").putExtra("CARD_NAME", "TEST").putExtra("MERCHANT_ID", MID);
        ServiceController<RecieptUploadService> sc = Robolectric.buildService(RecieptUploadService.class, i);
        sc.create().startCommand(0, 1);
        // The upload is stored under the RRN with a .png suffix, and the three decoded bytes
        // arrive intact.
        await(() -> gateway.uploads.containsKey("000000100001.png"));
        assertEquals(3, gateway.uploads.get("000000100001.png").length);
        // The transaction label VOID SALE reaches the gateway as the type Void.
        assertEquals("Void", gateway.uploadDetails.get(0).get("tran_type"));
    }
}
