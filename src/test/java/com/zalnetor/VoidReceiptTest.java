/*
 * Runs the Void, Receipt, SendReceiptToCustomer and PreAuthSale screens, and the ReceiptDetails
 * and ReversalService tasks, under Robolectric against a local PaymentHost and SoapGateway. setUp
 * gives each test a new host with one terminal, a gateway on the same records, PREFERENCE settings
 * for the terminal and both servers, and an output folder for printed images. It then initialises
 * ServiceManager. Sales are booked directly over the host socket with SoapGatewayTest.book, and
 * the screen under test is driven by clicks. MerchantScreensTest.await then waits for the
 * asynchronous result before the test checks the host's requests, the gateway's lists, the printed
 * files or the reversal file.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.database.ReceiptTable;
import com.interfaces.ClsMiddleWare;
import com.tormerix.services.ServiceManager;
import com.zalnetor.stubs.host.PaymentHost;
import com.zalnetor.stubs.soap.SoapGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/**
 * The void screen by invoice against the payment host (012, 003) and the SOAP gateway's void list,
 * the daily EMV reload chain, and the receipt screen: snapshot into LOYALTY_DB and a file, two
 * printed copies, the reply to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class VoidReceiptTest {

    /**
     * The same values as in SoapGatewayTest, so that sales booked through its helpers can be
     * queried here.
     */
    static final String TID = "T0000001", MID = "M000000000001", PAN = "476173******0010";

    /**
     * Receives printed PNGs through pos.printer.out, and is new for each test, so file counts
     * start at zero.
     */
    @Rule
    public TemporaryFolder printed = new TemporaryFolder();

    PaymentHost host;
    SoapGateway gateway;
    Context app;

    @Before
    public void setUp() throws Exception {
        // Set before ServiceManager is initialised at the end of setUp.
        System.setProperty("pos.printer.out", printed.getRoot().getPath());
        host = new PaymentHost(0);
        host.addTerminal("SN1", TID, MID, "Corner Shop");
        gateway = new SoapGateway(0, host);
        app = RuntimeEnvironment.getApplication();
        // The terminal and merchant ids, merchant name, location and city are stored in advance
        // for the screens and receipts to read.
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("SOAPURL", gateway.getUrl())
                .putString("HOSTADDRESS", "127.0.0.1").putString("PORTNUMBER", String.valueOf(host.getPort()))
                .putString("TERMINALID", TID).putString("MERCHANTID", MID).putString("MERCHANTNAME", "Corner Shop")
                .putString("LOCATION", "Main Road").putString("CITY", "Pune").commit();
        // Called only after the settings above are committed.
        ServiceManager.getInstence().init(app);
    }

    @After
    public void tearDown() throws Exception {
        // The gateway is closed before the host it was built on.
        System.clearProperty("pos.printer.out");
        gateway.close();
        host.close();
    }

    /**
     * Stores today's day of year as last_time_started; dailyEmvReloadLoadsTheAidsThenShowsThePanel
     * shows that with -1 the Void screen runs the EMV reload first and hides the invoice panel.
     */
    private void today() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("last_time_started", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
    }

    @Test
    public void saleIsVoidedByInvoiceAndLeavesTheVoidList() throws Exception {
        today();
        // Keeps field 3 of the booking reply, the sale's RRN, to check that the void receives a
        // different one.
        String saleRrn = SoapGatewayTest.book(host, SoapGatewayTest.sale("000031", "000000012500")).split("\\|")[3];
        Void screen = Robolectric.buildActivity(Void.class, new Intent().putExtra("byInvoiceOrList", "byInvoiceNumber")).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_ByInvoiceNum).getVisibility());
        ((EditText) screen.findViewById(R.id.edtInvoiceNumber)).setText("000031");
        screen.findViewById(R.id.btnConfirmInvoice).performClick();
        // Waits for a dialog that has a btnYes, which appears only after the invoice lookup has
        // answered.
        MerchantScreensTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnYes).performClick();
        // peek leaves the intent in place so that getNextStartedActivity can still take it.
        MerchantScreensTest.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        // An approved void continues to CaptureSignature, carrying its details in the bundle
        // extra.
        assertEquals(CaptureSignature.class.getName(), next.getComponent().getClassName());
        Bundle b = next.getBundleExtra("bundle");
        assertEquals("VOID SALE", b.getString("transaction"));
        // The void gets its own RRN, different from the sale's.
        assertTrue(b.getString("rrn") != null && !b.getString("rrn").equals(saleRrn));
        assertEquals("0.0", b.getString("tip"));
        // The host amount 000000012500 appears as 125.00.
        assertEquals("125.00", b.getString("amount"));
        // The gateway now answers this card with the refund notice instead of the sale.
        assertEquals("1=Already refunded.", new HttpClient1().getDataFromUrl(app, TID + "|" + PAN + "|P1000|32", "getSaleTxn"));
    }

    @Test
    public void unknownInvoiceSendsNoVoid() throws Exception {
        today();
        Void screen = Robolectric.buildActivity(Void.class, new Intent().putExtra("byInvoiceOrList", "byInvoiceNumber")).setup().get();
        ((EditText) screen.findViewById(R.id.edtInvoiceNumber)).setText("000099");
        screen.findViewById(R.id.btnConfirmInvoice).performClick();
        // No sale carries invoice 000099, so the screen is expected to finish, and no request the
        // host received may be a 003 void.
        MerchantScreensTest.await(screen::isFinishing);
        for (String r : host.requests) {
            assertTrue(r, !r.startsWith("003"));
        }
    }

    @Test
    public void dailyEmvReloadLoadsTheAidsThenShowsThePanel() throws Exception {
        // -1 is not a day of year, so the screen starts the daily reload.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("last_time_started", -1).commit();
        Void screen = Robolectric.buildActivity(Void.class, new Intent().putExtra("byInvoiceOrList", "byInvoiceNumber")).setup().get();
        // The invoice panel stays hidden while the reload runs.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_ByInvoiceNum).getVisibility());
        // Advances the main looper's clock by three seconds so that delayed work posted by the
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Parameters must be marked loaded first; only then is the panel expected to become
        // visible.
        MerchantScreensTest.await(() -> app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("IS_PARAM_LOADED", false));
        MerchantScreensTest.await(() -> screen.findViewById(R.id.rl_ByInvoiceNum).getVisibility() == View.VISIBLE);
    }

    @Test
    public void receiptIsSavedPrintedTwiceAndReplied() throws Exception {
        final String[] reply = new String[1];
        // The receipt screen writes its reply into this activity's homeReply view, which is read
        // at the end.
        ClsMiddleWare.activity = Robolectric.buildActivity(com.lantavel.loyaltyapp.loyalty_main.HomeScreenActivity.class).setup().get();
        Bundle b = new Bundle();
        // All receipt fields are strings; the rrn 000000100001 names the saved snapshot file and
        // the table entry checked below.
        for (String[] kv : new String[][]{{"merchant_name", "Corner Shop"}, {"merchant_id", MID}, {"terminal_id", TID},
                {"transaction", "SALE"}, {"CallFrom", "Sale"}, {"cardtype", "VISA"}, {"cardno", PAN}, {"authcode", "100001"},
                {"rrn", "000000100001"}, {"date", "14/12/2026"}, {"time", "10:15:30"}, {"stan", "000041"}, {"batch_no", "000001"},
                {"systraceVal", "000041"}, {"amount", "125.00"}, {"tip", "0.0"}, {"TipAmt", "0.0"}, {"total_amount", "125.00"},
                {"card_name", "TEST CARD"}, {"bank_name", "HOST BANK"}}) {
            b.putString(kv[0], kv[1]);
        }
        Receipt r = Robolectric.buildActivity(Receipt.class, new Intent().putExtra("bundle", b)).setup().visible().get();
        // The first copy prints without input, and the second follows the click on the dialog's
        // submit button.
        MerchantScreensTest.await(() -> printed.getRoot().listFiles().length >= 1);
        r.dialog.findViewById(R.id.btnSubmit).performClick();
        MerchantScreensTest.await(r::isFinishing);
        // Exactly two PNGs, one for each copy.
        assertEquals(2, printed.getRoot().listFiles((d, n) -> n.endsWith(".png")).length);
        // The snapshot is saved under Receipts on external storage, named after the RRN.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Receipts/000000100001.png").length() > 0);
        ReceiptTable table = new ReceiptTable(app).open();
        // getSinlgeEntry returns NOT EXIST when no row has this RRN.
        assertTrue(!table.getSinlgeEntry("000000100001").equals("NOT EXIST"));
        // The reply to the caller is JSON that carries the receipt fields, including bank_name.
        assertTrue(((TextView) ClsMiddleWare.activity.findViewById(R.id.homeReply)).getText().toString().contains("\"bank_name\":\"HOST BANK\""));
    }
    @Test
    public void voidByListReadsTheCardThenConfirmsTheChosenSale() throws Exception {
        today();
        SoapGatewayTest.book(host, SoapGatewayTest.sale("000051", "000000004000"));
        Void screen = Robolectric.buildActivity(Void.class, new Intent().putExtra("byInvoiceOrList", "byList")).setup().get();
        // In list mode the screen first starts a card read for a result, with Type 3.
        Intent cardRead = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(3, cardRead.getIntExtra("Type", 0));
        // Returns a read card with masked PAN, holder name, AID and TC, which the void bundle must
        // carry forward.
        shadowOf(screen).receiveResult(cardRead, android.app.Activity.RESULT_OK, new Intent().putExtra("masked_pan", PAN)
                .putExtra("cardHolderName", "TEST CARD").putExtra("emv_AID", "A0000000031010").putExtra("emvTc", "1122334455667788"));
        android.widget.ListView list = screen.findViewById(R.id.Lvoid);
        // The gateway's list for this card holds only the one booked sale.
        MerchantScreensTest.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Clicking the row view built by the adapter selects that sale.
        row.performClick();
        screen.findViewById(R.id.Bconfirm).performClick();
        // Confirm opens a dialog, and its btnYes sends the void.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        MerchantScreensTest.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Bundle b = shadowOf(screen).getNextStartedActivity().getBundleExtra("bundle");
        assertEquals("A0000000031010", b.getString("emvAID"));
        assertEquals("1122334455667788", b.getString("emvTc"));
        assertEquals("000051", b.getString("systraceVal"));
        // The void is sent in the comma-separated 003 form with terminal, merchant and the sale's
        // invoice 000051.
        assertTrue(host.requests.stream().anyMatch(r -> r.startsWith("003" + TID + "," + MID + ",000051,")));
    }

    @Test
    public void voidWithoutASelectedSaleSendsNothing() throws Exception {
        today();
        Void screen = Robolectric.buildActivity(Void.class, new Intent().putExtra("byInvoiceOrList", "byList")).setup().get();
        screen.findViewById(R.id.Bconfirm).performClick();
        // With no row chosen, Confirm shows this toast.
        assertEquals("Please Select Transaction", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargeSlipIsFetchedAndHandedToSendReceipt() throws Exception {
        SoapGatewayTest.book(host, SoapGatewayTest.sale("000061", "000000007500"));
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Fetches the charge slip for this terminal and stan 000061; the next started screen must
        // be SendReceiptToCustomer.
        new ReceiptDetails(a, "anyReceipt", TID, "000061", "14/12/2026", "10:00:00").execute();
        MerchantScreensTest.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SendReceiptToCustomer.class.getName(), next.getComponent().getClassName());
        assertEquals("000061", next.getBundleExtra("bundle").getString("stan"));
        // the customer declines the e-mail: the receipt follows with blank contact fields
        SendReceiptToCustomer send = Robolectric.buildActivity(SendReceiptToCustomer.class, next).setup().get();
        // Back is ignored here, so the screen stays open until the customer answers.
        send.onBackPressed();
        assertTrue(!send.isFinishing());
        send.findViewById(R.id.btnNo).performClick();
        Intent receipt = shadowOf(send).getNextStartedActivity();
        assertEquals(Receipt.class.getName(), receipt.getComponent().getClassName());
        // After the customer declines, the phone number in the Receipt bundle is still ten
        // characters long.
        assertEquals(10, receipt.getBundleExtra("bundle").getString("phoneno").length());
    }

    @Test
    public void preAuthSendsThePendingReversalFirst() throws Exception {
        // The sale reply is kept so that its RRN can be compared with the one the host reverses.
        String saleReply = SoapGatewayTest.book(host, SoapGatewayTest.sale("000071", "000000003000"));
        // A pending reversal record: pipe-separated, starting with the transaction kind, then
        // terminal, merchant and card.
        String record = "Sale|||" + TID + "|" + MID + "|" + PAN + "|null|CHIP|v|FFFF0001ENCTRACK|9F2608AA| |00";
        // A stale record is written first; the check below shows that only the last record written
        // remains, followed by a newline.
        com.selneno.utils.ConstantDeclaration.writeToFileReversal("Sale|||stale");
        com.selneno.utils.ConstantDeclaration.writeToFileReversal(record);
        // a new record replaces the pending one
        assertEquals(record + "\n", com.selneno.utils.ConstantDeclaration.getReversalFileData());
        PreAuthSale p = Robolectric.buildActivity(PreAuthSale.class, new Intent().putExtra("parameters", (String[]) null)).setup().get();
        // Submitting sends the stored reversal to the host.
        p.findViewById(R.id.BSubmit).performClick();
        MerchantScreensTest.await(() -> !host.reversals().isEmpty());
        // No next screen has been started by the time the reversal is seen.
        assertTrue(shadowOf(p).peekNextStartedActivity() == null);
        // the host undid the sale, so the stored reversal is cleared
        assertEquals(saleReply.split("\\|")[3], host.reversals().get(0).transaction.rrn);
        // The file is emptied once the host has undone the sale.
        MerchantScreensTest.await(() -> com.selneno.utils.ConstantDeclaration.getReversalFileData().isEmpty());
    }

    @Test
    public void preAuthKeepsThePendingReversalWhenTheHostRepliesEmpty() throws Exception {
        String record = "Sale|||" + TID + "|" + MID + "|" + PAN + "|null|CHIP|v|FFFF0001ENCTRACK|9F2608AA| |00";
        com.selneno.utils.ConstantDeclaration.writeToFileReversal(record);
        host.register("015", (h, f) -> "");
        PreAuthSale p = Robolectric.buildActivity(PreAuthSale.class, new Intent().putExtra("parameters", (String[]) null)).setup().get();
        p.findViewById(R.id.BSubmit).performClick();
        // An empty host reply leads the screen to show the try_again toast.
        MerchantScreensTest.await(() -> app.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        // nothing reached the host's books, so the reversal stays for the next try
        assertEquals(record + "\n", com.selneno.utils.ConstantDeclaration.getReversalFileData());
    }

    @Test
    public void failedEmiReversalStaysPendingAndItsCallerHearsTheReply() throws Exception {
        String record = "SaleEMI|||" + TID + "|" + MID + "|" + PAN + "|null|CHIP|v|FFFF0001ENCTRACK|9F2608AA| |00";
        com.selneno.utils.ConstantDeclaration.writeToFileReversal(record);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the callback lambda can write the reply it receives.
        String[] heard = new String[1];
        // the gateway has no doReversal method, so the reversal gets no response
        new ReversalService(MID, TID, PAN, "000000100001", "SN1", "", "30.00", "100001", "", screen, "SaleEMI",
                (reply, code, text) -> heard[0] = reply, "1").execute();
        // Waits until the callback has received a reply.
        MerchantScreensTest.await(() -> heard[0] != null);
        assertEquals("No Response From Server", heard[0]);
        // With no response, the EMI record stays in the file.
        assertEquals(record + "\n", com.selneno.utils.ConstantDeclaration.getReversalFileData());
        // Built without a callback, only to pass a reply directly to funGetReversalResponse.
        ReversalService declined = new ReversalService(MID, TID, PAN, "", "SN1", "", "30.00", "", "", screen, "SaleEMI", "1");
        // A 05 decline also leaves the record in place, and EMI_REVERSAL stores the kind SaleEMI.
        declined.funGetReversalResponse("05|Do not honour", PAN, screen);
        assertEquals(record + "\n", com.selneno.utils.ConstantDeclaration.getReversalFileData());
        assertEquals("SaleEMI", app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("EMI_REVERSAL", null));
    }
}
