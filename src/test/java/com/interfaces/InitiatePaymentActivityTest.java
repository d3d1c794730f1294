package com.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrivio.activity.CardPaymentActivity;
import com.belrivio.activity.PinPadActivity;
import com.belrivio.asynctask.SaleResponseData;
import com.lantavel.loyaltyapp.loyalty_main.HomeScreenActivity;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.security.PosSecurityManager;
import com.selneno.utils.ConstantDeclaration;
import com.tormerix.services.ServiceManager;
import com.zalnetor.CaptureSignature;
import com.zalnetor.PreAuthSale;
import com.zalnetor.R;
import com.zalnetor.Receipt;
import com.zalnetor.RecieptUploadService;
import com.zalnetor.SendReceiptToCustomer;
import com.zalnetor.stubs.host.PaymentHost;
import com.zalnetor.stubs.soap.SoapGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * A card sale from the home screen: ClsBelriVioInf login, InitiatePaymentActivity, the card screen
 * with a card presented to the SDK stand-in, the payment host stand-in on 127.0.0.1, and the reply
 * back at the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InitiatePaymentActivityTest {

    /** Visa test card whose BIN and service code 106 let a swipe sale go without PIN. */
    private static final String PAN = "4284140000000010";
    /**
     * The PAN with its first six and last four digits kept, as the host records it.
     */
    private static final String MASKED = "428414******0010";
    /** KSN of the DUKPT key the PIN pad (group 2) makes PIN blocks under. */
    private static final String PIN_KSN = "FFFF9876543210E00001";

    private PaymentHost host;
    private SoapGateway gateway;
    private HomeScreenActivity home;
    private InitiatePaymentActivity sale;

    @Before
    public void setUp() throws Exception {
        // The host is created with 0 and its actual port is read back with getPort for the
        // preferences; the gateway is built over the host.
        host = new PaymentHost(0);
        gateway = new SoapGateway(0, host);
        Application app = RuntimeEnvironment.getApplication();
        // The device id needs READ_PHONE_STATE and is set on the telephony shadow, so that the
        // serial number read for the terminal registration is fixed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("HOSTADDRESS", "127.0.0.1").putString("PORTNUMBER", String.valueOf(host.getPort()))
                .putString("SOAPURL", gateway.getUrl()).putBoolean("IS_KEY_LOADED", true).commit();
        ServiceManager.getInstence().init(app);
        // DUKPT keys go into groups 1 and 2. Group 2 starts at PIN_KSN, which the PIN tests expect
        // in the request.
        ServiceManager.getInstence().getPinpad().loadDukptTIK(1, "6AC292FAA1315B4D858AB3A3D7D5933A", "FFFF9876543210E00000", null);
        ServiceManager.getInstence().getPinpad().loadDukptTIK(2, "6AC292FAA1315B4D858AB3A3D7D5933A", PIN_KSN, null);
        // The terminal is registered under this device's serial with the terminal and merchant ids
        // that the status-check and reversal requests are asserted to start with.
        host.addTerminal(ConstantDeclaration.funGetDeviceSerialNo(), "T0000001", "M000000000001", "Corner Shop");
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // A fresh terminal: the home screen logs it in first; the host's log starts after that login.
        await(() -> home.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("TERMINALID", null) != null);
        // Clearing the log makes request indexes count from the sale, so the index-based
        // assertions skip the login traffic.
        host.requests.clear();
    }

    @After
    public void tearDown() throws Exception {
        PosCardReaderManager.presentCard(0);
        gateway.close();
        host.close();
    }

    /**
     * Polls for up to 15 seconds, idling the main looper every 20 ms so that posted UI work and
     * callbacks run. The condition is checked once more after the loop, so a condition that turns
     * true at the deadline still passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Empty text means the sale has not replied yet; several helpers wait for it to turn
     * non-empty.
     */
    private String homeReply() {
        return ((TextView) home.findViewById(R.id.homeReply)).getText().toString();
    }

    /** Logs in and opens the sale screen for the amount; returns the card screen's start intent, or null. */
    private Intent startSale(String amount, String tip) throws Exception {
        // The sale starts the sale screen for a result from the home screen; the test builds that
        // screen from the recorded intent.
        new ClsBelriVioInf(home).sale(amount, tip, "");
        await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        sale = Robolectric.buildActivity(InitiatePaymentActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // Waits for either the card screen or an early reply, such as a refused tip or a stored
        // reversal being answered first.
        await(() -> shadowOf(sale).peekNextStartedActivityForResult() != null || !homeReply().isEmpty());
        // Null tells the caller the sale ended before any card was read; otherwise the card
        // screen's start is consumed and its intent returned.
        return homeReply().isEmpty() ? shadowOf(sale).getNextStartedActivityForResult().intent : null;
    }

    /** Swipes the test card on the card screen and hands its result back to the sale screen. */
    private void swipe(Intent cardScreen, BooleanSupplier beforeResult) throws Exception {
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_MAG,
                "%B" + PAN + "^TEST/CARD^3012106000000000000?", PAN + "=30121060000000000000", null);
        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, cardScreen).setup().get();
        // beforeResult lets a test act while the card screen runs, such as advancing time; () ->
        // true adds no wait.
        await(beforeResult);
        handBack(card, cardScreen);
    }

    /** Waits for the card screen to finish and hands its result back to the sale screen. */
    private void handBack(CardPaymentActivity card, Intent cardScreen) throws Exception {
        // Waiting first makes the result code and intent final before they are delivered; the idle
        // then lets the sale screen act on them.
        await(card::isFinishing);
        shadowOf(sale).receiveResult(cardScreen, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes a card whose service code (101) asks for the PIN, types it on the PIN pad and waits for the card screen to finish. */
    private CardPaymentActivity swipeWithPin(Intent cardScreen) throws Exception {
        // The same card, with service code 101 in both tracks.
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_MAG,
                "%B" + PAN + "^TEST/CARD^3012101000000000000?", PAN + "=30121010000000000000", null);
        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, cardScreen).setup().get();
        enterPin(card, "1234");
        await(card::isFinishing);
        return card;
    }

    /** Types the PIN on the PIN pad that the card screen opens and hands its result back. */
    private static void enterPin(Activity card, String pin) throws Exception {
        // The card screen opens the PIN pad for a result, and the pad's result is handed back the
        // same way as the card screen's own.
        await(() -> shadowOf(card).peekNextStartedActivityForResult() != null);
        Intent pinPad = shadowOf(card).getNextStartedActivityForResult().intent;
        Activity pad = Robolectric.buildActivity(PinPadActivity.class, pinPad).setup().get();
        PosSecurityManager.inputPin(pin);
        await(pad::isFinishing);
        shadowOf(card).receiveResult(pinPad, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        // a chip sale goes on 100 ms after the PIN
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Signs on the signature screen and skips sending the receipt, or sends it to the e-mail; returns the receipt screen's intent. */
    private Intent finishWithSignature(String email) {
        // Each screen is built from the intent the previous one recorded: sale to signature,
        // signature to send-receipt, and send-receipt to receipt.
        Activity signature = Robolectric.buildActivity(CaptureSignature.class, shadowOf(sale).getNextStartedActivity()).setup().get();
        signature.findViewById(R.id.signatureDone).performClick();
        Activity send = Robolectric.buildActivity(SendReceiptToCustomer.class, shadowOf(signature).getNextStartedActivity()).setup().get();
        // Null skips sending; otherwise the address is typed and sent, which the upload test then
        // follows.
        if (email == null) {
            send.findViewById(R.id.Bskip).performClick();
        } else {
            ((TextView) send.findViewById(R.id.Etvemail)).setText(email);
            send.findViewById(R.id.Bsend).performClick();
        }
        return shadowOf(send).getNextStartedActivity();
    }

    /** Shows the receipt, confirms its dialog and waits for the reply at the home screen. */
    private void printReceipt(Intent receipt) throws Exception {
        // The dialog's submit button must exist and be enabled before the click; the reply then
        // reaches the home screen.
        Robolectric.buildActivity(Receipt.class, receipt).setup();
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.btnSubmit) != null && d.findViewById(R.id.btnSubmit).isEnabled();
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        await(() -> !homeReply().isEmpty());
    }

    /**
     * The same one-byte-length TLV builder as the kernel tests; tlv("5F34", "01") gives
     * "5F340101".
     */
    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    /** A Visa chip application's data: its AID, label (hex) and CVM list rules. */
    private static String chip(String aid, String label, String cvmRules) {
        // The CVM list 8E begins with two four-byte amounts, both zero here, followed by the given
        // rules. The label is passed as the hex of its bytes.
        return tlv("4F", aid) + tlv("50", label) + tlv("5A", PAN) + tlv("57", PAN + "D301220100000000000F")
                + tlv("5F24", "301231") + tlv("5F34", "01") + tlv("8C", "9F02069F03069F1A0295055F2A029A039C019F3704")
                + tlv("8E", "0000000000000000" + cvmRules) + tlv("9F36", "0041") + tlv("9F10", "06010A03A00000");
    }

    /** Opens the card screen and inserts (CARD_ICC) or taps (CARD_PICC) a card holding these applications. */
    private CardPaymentActivity present(Intent cardScreen, int kind, String... apps) {
        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, cardScreen).setup().get();
        // a card already in the slot must be taken out first: it goes in once the search runs
        PosCardReaderManager.presentCard(kind, apps);
        return card;
    }

    /** Inserts (CARD_ICC) or taps (CARD_PICC) a Visa chip card (CVM list: no CVM) on the card screen and hands its result back. */
    private void insert(Intent cardScreen, int kind) throws Exception {
        // handBack only waits for the card screen to finish, so this path suits cards that need no
        // application choice and no PIN.
        handBack(present(cardScreen, kind, chip("A0000000031010", "5649534120435245444954", "1F00")), cardScreen);
    }

    /** The card request (002 sale, 009 pre-auth) the host got, split into its fields. */
    private String[] saleRequest() {
        // Returns the first sale or pre-auth request. The limit of -1 keeps trailing empty fields,
        // so the field indexes stay fixed.
        for (String r : host.requests) {
            if (r.startsWith("002") || r.startsWith("009")) {
                return r.split("\\|", -1);
            }
        }
        throw new AssertionError("no sale request: " + host.requests);
    }

    /** The card request carries the PIN block and the KSN it was made under, and the sale goes on without a signature. */
    private void assertOnlinePinSale(Activity after, Class<?> next) {
        // Field 8 must be 16 upper-case hex digits, an 8-byte PIN block, and field 22 must be the
        // PIN key's KSN. The first transaction must be approved, and the screen started next must
        // be the given one.
        String[] f = saleRequest();
        assertTrue(f[8], f[8].matches("[0-9A-F]{16}"));
        assertEquals(PIN_KSN, f[22]);
        assertEquals("00", host.transactions().get(0).responseCode);
        assertEquals(next.getName(), shadowOf(after).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void approvedSwipeSaleReachesOnSuccessWithTheHostsRrn() throws Exception {
        // 12.50 is booked as 1250 minor units, and the reply JSON carries the host's rrn and the
        // amount as entered.
        swipe(startSale("12.50", ""), () -> true);
        PaymentHost.Transaction booked = host.transactions().get(0);
        assertEquals("00", booked.responseCode);
        assertEquals(1250, booked.amountMinor);
        assertEquals(MASKED, booked.maskedPan);

        Intent receipt = finishWithSignature(null);
        assertEquals(booked.rrn, receipt.getBundleExtra("bundle").getString("rrn"));
        printReceipt(receipt);
        assertTrue(homeReply(), homeReply().contains("\"rrn\":\"" + booked.rrn + "\""));
        assertTrue(homeReply().contains("\"amount\":\"12.50\""));
    }

    @Test
    public void approvedChipSaleReachesOnSuccessWithTheHostsRrnAndTheCardsAid() throws Exception {
        insert(startSale("12.50", ""), PosCardReaderManager.CARD_ICC);
        PaymentHost.Transaction booked = host.transactions().get(0);
        assertEquals("00", booked.responseCode);
        assertEquals(1250, booked.amountMinor);
        assertEquals(MASKED, booked.maskedPan);

        Intent receipt = finishWithSignature(null);
        assertEquals(booked.rrn, receipt.getBundleExtra("bundle").getString("rrn"));
        // The chip path adds the card's AID and the CHIP entry mode to the receipt bundle and the
        // reply.
        assertEquals("A0000000031010", receipt.getBundleExtra("bundle").getString("emvAID"));
        assertEquals("CHIP", receipt.getBundleExtra("bundle").getString("SWIPEORCHIP"));
        printReceipt(receipt);
        assertTrue(homeReply(), homeReply().contains("\"rrn\":\"" + booked.rrn + "\""));
        assertTrue(homeReply().contains("\"emvAID\":\"A0000000031010\""));
    }

    @Test
    public void approvedTapSaleReachesOnSuccessWithTheHostsRrn() throws Exception {
        // CARD_PICC makes the same helper a tap, which the receipt shows as TAP.
        insert(startSale("12.50", ""), PosCardReaderManager.CARD_PICC);
        PaymentHost.Transaction booked = host.transactions().get(0);
        assertEquals("00", booked.responseCode);
        assertEquals(1250, booked.amountMinor);
        assertEquals(MASKED, booked.maskedPan);

        Intent receipt = finishWithSignature(null);
        assertEquals(booked.rrn, receipt.getBundleExtra("bundle").getString("rrn"));
        assertEquals("TAP", receipt.getBundleExtra("bundle").getString("SWIPEORCHIP"));
        printReceipt(receipt);
        assertTrue(homeReply(), homeReply().contains("\"rrn\":\"" + booked.rrn + "\""));
    }

    @Test
    public void swipeSaleWithOnlinePinSendsThePinBlockAndKsn() throws Exception {
        Intent cardScreen = startSale("12.50", "");
        // No signature helper follows, because assertOnlinePinSale expects the sale to go straight
        // to the send-receipt screen.
        handBack(swipeWithPin(cardScreen), cardScreen);
        assertOnlinePinSale(sale, SendReceiptToCustomer.class);
    }

    @Test
    public void chipSaleWithOnlinePinSendsThePinBlockKsnAndPinCvmResult() throws Exception {
        Intent cardScreen = startSale("12.50", "");
        // CVM list: online PIN (if the terminal supports it; else the next rule), signature, no CVM
        CardPaymentActivity card = present(cardScreen, PosCardReaderManager.CARD_ICC,
                chip("A0000000031010", "5649534120435245444954", "42031E031F00"));
        // The card screen opens the PIN pad because the first rule asks for online PIN.
        enterPin(card, "1234");
        handBack(card, cardScreen);
        assertOnlinePinSale(sale, SendReceiptToCustomer.class);
        // Field 9 holds the chip data, whose 9F34 reports the first CVM rule's bytes 4203 followed
        // by 00.
        assertTrue(saleRequest()[9], saleRequest()[9].contains("9F3403420300"));
    }

    /** Opens pre-auth from the home screen's entry and submits 12.50; returns the pre-auth screen. */
    private Activity preAuth() {
        // Clicks every entry button whose text is the pre-auth label, then builds PreAuthSale from
        // the intent that click started.
        LinearLayout entries = home.findViewById(R.id.homeEntries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (entries.getChildAt(i) instanceof Button && ((Button) entries.getChildAt(i)).getText().toString()
                    .equals(home.getString(R.string.merchant_pre_auth))) {
                entries.getChildAt(i).performClick();
            }
        }
        Activity preAuth = Robolectric.buildActivity(PreAuthSale.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) preAuth.findViewById(R.id.EtvAmnt)).setText("12.50");
        preAuth.findViewById(R.id.BSubmit).performClick();
        return preAuth;
    }

    /** Swipes the PIN card on the pre-auth's card screen and hands the card screen's result back. */
    private void swipePreAuth(Activity preAuth) throws Exception {
        // The pre-auth screen started the card screen for a result, so the result goes back to it
        // rather than to sale.
        Intent cardScreen = shadowOf(preAuth).getNextStartedActivityForResult().intent;
        CardPaymentActivity card = swipeWithPin(cardScreen);
        shadowOf(preAuth).receiveResult(cardScreen, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
    }

    @Test
    public void preAuthSaleFromTheHomeScreenAsksThePinAndEndsOnTheReceipt() throws Exception {
        Activity preAuth = preAuth();
        swipePreAuth(preAuth);
        assertOnlinePinSale(preAuth, Receipt.class);
        // The host books the pre-auth under request code 009.
        assertEquals("009", host.transactions().get(0).code);
    }

    @Test
    public void twoPreAuthsOnAFreshTerminalGetTwoTraceNumbers() throws Exception {
        swipePreAuth(preAuth());
        Activity second = preAuth();
        // the swipe's stored reversal record goes first; the next tap starts the pre-auth
        await(() -> ConstantDeclaration.getReversalFileData().isEmpty());
        second.findViewById(R.id.BSubmit).performClick();
        swipePreAuth(second);
        // On a fresh terminal the trace numbers start at 000001 and rise by one per booked
        // request.
        assertEquals("000001", host.transactions().get(0).stan);
        assertEquals("000002", host.transactions().get(1).stan);
        assertEquals("00", host.transactions().get(1).responseCode);
    }

    @Test
    public void chipCardWithTwoApplicationsOffersTheChoiceAndPaysWithTheChosenOne() throws Exception {
        Intent cardScreen = startSale("12.50", "");
        CardPaymentActivity card = present(cardScreen, PosCardReaderManager.CARD_ICC,
                chip("A0000000031010", "5649534120435245444954", "1F00"),
                chip("A0000000041010", "4D415354455243415244", "1F00"));
        // Two applications make the card screen show an AlertDialog list whose item 1 is the
        // second application passed.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("MASTERCARD", choice.getListView().getAdapter().getItem(1));
        shadowOf(choice).clickOnItem(1);
        handBack(card, cardScreen);
        // The receipt bundle names the chosen application's AID.
        assertEquals("A0000000041010", finishWithSignature(null).getBundleExtra("bundle").getString("emvAID"));
    }

    @Test
    public void secondTapSaleWithTheCardAlreadyPresentedIsApproved() throws Exception {
        insert(startSale("12.50", ""), PosCardReaderManager.CARD_PICC);
        printReceipt(finishWithSignature(null));
        // getNextStartedActivityForResult removes each recorded start, so this drains the queue
        // and the next startSale sees only the new sale.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
        ((TextView) home.findViewById(R.id.homeReply)).setText("");
        Intent cardScreen = startSale("7.00", "");
        // the card is held to the reader before the card screen opens
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_PICC, chip("A0000000031010", "5649534120435245444954", "1F00"));
        // With the card already presented, the card screen finishes without any hand-back, and
        // only the host's second transaction is checked.
        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, cardScreen).setup().get();
        await(card::isFinishing);
        PaymentHost.Transaction second = host.transactions().get(1);
        assertEquals("00", second.responseCode);
        assertEquals(700, second.amountMinor);
    }

    @Test
    public void orderIdSaleReadsTheCardForTheOrdersAmountAndReplies() throws Exception {
        gateway.orders.put("ORD42", "25.00");
        home.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("ORDER_ID", "1").putString("ORDER_ID_VALUE", "Order No").commit();
        new ClsBelriVioInf(home).sale("1.00", "", "");
        await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        sale = Robolectric.buildActivity(InitiatePaymentActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.EtvAmnt) != null);
        Dialog order = ShadowDialog.getLatestDialog();
        ((EditText) order.findViewById(R.id.EtvAmnt)).setText("ORD42");
        order.findViewById(R.id.txtConfirm).performClick();
        await(() -> shadowOf(sale).peekNextStartedActivityForResult() != null);
        swipe(shadowOf(sale).getNextStartedActivityForResult().intent, () -> true);
        printReceipt(finishWithSignature(null));
        assertEquals(2500, host.transactions().get(0).amountMinor);
        assertTrue(homeReply(), homeReply().contains("\"amount\":\"25.00\""));
    }

    @Test
    public void receiptSentToTheCustomerIsUploadedToTheGatewayWithTheirEmail() throws Exception {
        swipe(startSale("12.50", ""), () -> true);
        Robolectric.buildActivity(Receipt.class, finishWithSignature("ann@example.com")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services without running them, so the upload service's
        // intent is found among the started ones and run by hand.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(RecieptUploadService.class.getName()))
                .findFirst().get();
        Robolectric.buildService(RecieptUploadService.class, upload).create().startCommand(0, 1);
        await(() -> !gateway.uploadDetails.isEmpty());
        String rrn = host.transactions().get(0).rrn;
        assertEquals("ann@example.com", gateway.uploadDetails.get(0).get("email_id"));
        // The signature image is uploaded under the transaction's rrn with a .png suffix.
        assertTrue(gateway.uploads.get(rrn + ".png").length > 0);
    }

    @Test
    public void declinedSaleReachesOnError() throws Exception {
        // A balance of 1000 minor units is below the 1250 sale, so the host answers 51.
        host.balances.put(MASKED, 1000L);
        swipe(startSale("12.50", ""), () -> true);
        await(() -> !homeReply().isEmpty());
        assertEquals("Insufficient funds", homeReply());
        assertEquals("51", host.transactions().get(0).responseCode);
    }

    @Test
    public void unansweredSaleAndStatusCheckEndInAReversalTheHostRecords() throws Exception {
        // One reply to the sale and one to the status check are dropped, which leads to a
        // reversal.
        host.dropReplies("002", 1);
        host.dropReplies("058", 1);
        swipe(startSale("12.50", ""), () -> {
            // While the sale or the status check is waiting, 46 seconds of main-looper time are
            // advanced so its wait for the dropped reply ends. The wait is over once the host has
            // recorded one reversal.
            if (host.requests.size() == 2 || host.requests.size() == 3) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
            }
            return host.reversals().size() == 1;
        });
        await(() -> !homeReply().isEmpty());
        assertEquals(home.getString(R.string.reversal_success), homeReply());
        // The third request is the status check, carrying the terminal, the merchant and the
        // sale's trace number.
        assertTrue(host.requests.get(2).startsWith("058T0000001|M000000000001|000001|"));
        PaymentHost.Transaction booked = host.transactions().get(0);
        assertTrue(booked.reversed);
        assertEquals(booked, host.reversals().get(0).transaction);
        // The reversal restores the opening balance, and the stored reversal record is emptied.
        assertEquals(host.openingBalance, (long) host.balances.get(MASKED));
        assertEquals("", ConstantDeclaration.getReversalFileData());
    }

    @Test
    public void unansweredChipSaleThatTheStatusCheckFindsApprovedIsApproved() throws Exception {
        // Only the sale's reply is dropped; the status check is answered and finds the sale
        // approved.
        host.dropReplies("002", 1);
        Intent cardScreen = startSale("12.50", "");
        CardPaymentActivity card = present(cardScreen, PosCardReaderManager.CARD_ICC, chip("A0000000031010", "5649534120435245444954", "1F00"));
        await(() -> {
            if (host.requests.size() == 2) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
            }
            return card.isFinishing();
        });
        // The card screen returns OK, with the host's rrn in its SalesData list.
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        ArrayList<?> sales = (ArrayList<?>) shadowOf(card).getResultIntent().getSerializableExtra("SalesData");
        assertEquals(host.transactions().get(0).rrn, ((SaleResponseData) sales.get(0)).getRrn());
    }

    @Test
    public void saleOnATerminalWithADecimalCommaLocaleIsBookedForTheFullAmount() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is restored in finally so later tests run as before even on failure.
        // Under a decimal comma, 12.50 must still book as 1250.
        Locale.setDefault(Locale.GERMANY);
        try {
            swipe(startSale("12.50", ""), () -> true);
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(1250, host.transactions().get(0).amountMinor);
    }

    @Test
    public void balanceUpdateSaleGoesOnToTheReceiptScreens() throws Exception {
        new ClsBelriVioInf(home).sale("12.50", "", "");
        await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        sale = Robolectric.buildActivity(InitiatePaymentActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent.putExtra("isfrom", "balance")).setup().get();
        await(() -> shadowOf(sale).peekNextStartedActivityForResult() != null);
        swipe(shadowOf(sale).getNextStartedActivityForResult().intent, () -> true);
        assertEquals(home.getString(R.string.balance_update), finishWithSignature(null).getBundleExtra("bundle").getString("transaction"));
    }

    @Test
    public void pendingReversalRecordIsKeptInTheAppsOwnFiles() throws Exception {
        swipe(startSale("12.50", ""), () -> true);
        // The reversal record is written under the app's files folder and not on external storage.
        assertTrue(new File(home.getFilesDir(), "ONGOReversalAppPAX/Reversal.txt").length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ONGOReversalAppPAX").exists());
    }

    @Test
    public void storedReversalIsSentBeforeTheNextSale() throws Exception {
        // A stored reversal for the masked PAN, which the sale must send first as request 015.
        ConstantDeclaration.writeToFileReversal("1|||T0000001|M000000000001|" + MASKED + "|null|SWIPE|1.0|KSNTRACK|9F26|22|");
        // Null, because the sale replies before the card screen opens; the host sees just one
        // request besides the one at index 0.
        assertNull(startSale("12.50", ""));
        assertTrue(host.requests.get(1).startsWith("015T0000001|M000000000001|"));
        assertEquals(2, host.requests.size());
        assertEquals(home.getString(R.string.reversal_txn_not_found), homeReply());
        assertEquals("", ConstantDeclaration.getReversalFileData());
    }

    @Test
    public void storedReversalStaysWhenTheHostRepliesEmpty() throws Exception {
        String record = "1|||T0000001|M000000000001|" + MASKED + "|null|SWIPE|1.0|KSNTRACK|9F26|22|";
        ConstantDeclaration.writeToFileReversal(record);
        // An empty reply to 015 leaves the record in the file with its newline, and a try-again
        // toast is shown.
        host.register("015", (h, f) -> "");
        new ClsBelriVioInf(home).sale("12.50", "", "");
        await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        sale = Robolectric.buildActivity(InitiatePaymentActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        await(() -> home.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(record + "\n", ConstantDeclaration.getReversalFileData());
    }

    @Test
    public void tipAboveTwentyPercentIsRefusedBeforeTheCardScreen() throws Exception {
        // TIP_ADJUSTMENT set to 1 enables tips. 3.00 on 10.00 is 30%, above the 20% limit of 2.00.
        home.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("TIP_ADJUSTMENT", "1").commit();
        assertNull(startSale("10.00", "3.00"));
        assertEquals("Tip amount too large, max 20% of base amount", homeReply());
        // The last request the host saw is not a sale.
        assertFalse(host.requests.get(host.requests.size() - 1).startsWith("002"));
    }
}
