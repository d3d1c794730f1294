package com.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.belrivio.activity.CardPaymentActivity;
import com.lantavel.loyaltyapp.loyalty_main.HomeScreenActivity;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.selneno.utils.ConstantDeclaration;
import com.tormerix.services.ServiceManager;
import com.zalnetor.CaptureSignature;
import com.zalnetor.R;
import com.zalnetor.Receipt;
import com.zalnetor.SendReceiptToCustomer;
import com.zalnetor.stubs.host.PaymentHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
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
    private static final String MASKED = "428414******0010";

    private PaymentHost host;
    private HomeScreenActivity home;
    private InitiatePaymentActivity sale;

    @Before
    public void setUp() throws Exception {
        host = new PaymentHost(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("HOSTADDRESS", "127.0.0.1").putString("PORTNUMBER", String.valueOf(host.getPort()))
                .putBoolean("IS_KEY_LOADED", true).commit();
        ServiceManager.getInstence().init(app);
        ServiceManager.getInstence().getPinpad().loadDukptTIK(1, "6AC292FAA1315B4D858AB3A3D7D5933A", "FFFF9876543210E00000", null);
        host.addTerminal(ConstantDeclaration.funGetDeviceSerialNo(), "T0000001", "M000000000001", "Corner Shop");
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // A fresh terminal: the home screen logs it in first; the host's log starts after that login.
        await(() -> home.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("TERMINALID", null) != null);
        host.requests.clear();
    }

    @After
    public void tearDown() throws Exception {
        PosCardReaderManager.presentCard(0);
        host.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String homeReply() {
        return ((TextView) home.findViewById(R.id.homeReply)).getText().toString();
    }

    /** Logs in and opens the sale screen for the amount; returns the card screen's start intent, or null. */
    private Intent startSale(String amount, String tip) throws Exception {
        new ClsBelriVioInf(home).sale(amount, tip, "");
        await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        sale = Robolectric.buildActivity(InitiatePaymentActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        await(() -> shadowOf(sale).peekNextStartedActivityForResult() != null || !homeReply().isEmpty());
        return homeReply().isEmpty() ? shadowOf(sale).getNextStartedActivityForResult().intent : null;
    }

    /** Swipes the test card on the card screen and hands its result back to the sale screen. */
    private void swipe(Intent cardScreen, BooleanSupplier beforeResult) throws Exception {
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_MAG,
                "%B" + PAN + "^TEST/CARD^3012106000000000000?", PAN + "=30121060000000000000", null);
        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, cardScreen).setup().get();
        await(beforeResult);
        await(card::isFinishing);
        shadowOf(sale).receiveResult(cardScreen, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs on the signature screen and skips sending the receipt; returns the receipt screen's intent. */
    private Intent finishWithSignature() {
        Activity signature = Robolectric.buildActivity(CaptureSignature.class, shadowOf(sale).getNextStartedActivity()).setup().get();
        signature.findViewById(R.id.signatureDone).performClick();
        Activity send = Robolectric.buildActivity(SendReceiptToCustomer.class, shadowOf(signature).getNextStartedActivity()).setup().get();
        send.findViewById(R.id.Bskip).performClick();
        return shadowOf(send).getNextStartedActivity();
    }

    /** Shows the receipt, confirms its dialog and waits for the reply at the home screen. */
    private void printReceipt(Intent receipt) throws Exception {
        Robolectric.buildActivity(Receipt.class, receipt).setup();
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.btnSubmit) != null && d.findViewById(R.id.btnSubmit).isEnabled();
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        await(() -> !homeReply().isEmpty());
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    /** Inserts (CARD_ICC) or taps (CARD_PICC) a Visa chip card (CVM list: no CVM) on the card screen and hands its result back. */
    private void insert(Intent cardScreen, int kind) throws Exception {
        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, cardScreen).setup().get();
        // a card already in the slot must be taken out first: it goes in once the search runs
        PosCardReaderManager.presentCard(kind, tlv("4F", "A0000000031010")
                + tlv("50", "5649534120435245444954") + tlv("5A", PAN) + tlv("57", PAN + "D301220100000000000F")
                + tlv("5F24", "301231") + tlv("5F34", "01") + tlv("8C", "9F02069F03069F1A0295055F2A029A039C019F3704")
                + tlv("8E", "00000000000000001F00") + tlv("9F36", "0041") + tlv("9F10", "06010A03A00000"));
        await(card::isFinishing);
        shadowOf(sale).receiveResult(cardScreen, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void approvedSwipeSaleReachesOnSuccessWithTheHostsRrn() throws Exception {
        swipe(startSale("12.50", ""), () -> true);
        PaymentHost.Transaction booked = host.transactions().get(0);
        assertEquals("00", booked.responseCode);
        assertEquals(1250, booked.amountMinor);
        assertEquals(MASKED, booked.maskedPan);

        Intent receipt = finishWithSignature();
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

        Intent receipt = finishWithSignature();
        assertEquals(booked.rrn, receipt.getBundleExtra("bundle").getString("rrn"));
        assertEquals("A0000000031010", receipt.getBundleExtra("bundle").getString("emvAID"));
        assertEquals("CHIP", receipt.getBundleExtra("bundle").getString("SWIPEORCHIP"));
        printReceipt(receipt);
        assertTrue(homeReply(), homeReply().contains("\"rrn\":\"" + booked.rrn + "\""));
        assertTrue(homeReply().contains("\"emvAID\":\"A0000000031010\""));
    }

    @Test
    public void approvedTapSaleReachesOnSuccessWithTheHostsRrn() throws Exception {
        insert(startSale("12.50", ""), PosCardReaderManager.CARD_PICC);
        PaymentHost.Transaction booked = host.transactions().get(0);
        assertEquals("00", booked.responseCode);
        assertEquals(1250, booked.amountMinor);
        assertEquals(MASKED, booked.maskedPan);

        Intent receipt = finishWithSignature();
        assertEquals(booked.rrn, receipt.getBundleExtra("bundle").getString("rrn"));
        assertEquals("TAP", receipt.getBundleExtra("bundle").getString("SWIPEORCHIP"));
        printReceipt(receipt);
        assertTrue(homeReply(), homeReply().contains("\"rrn\":\"" + booked.rrn + "\""));
    }

    @Test
    public void declinedSaleReachesOnError() throws Exception {
        host.balances.put(MASKED, 1000L);
        swipe(startSale("12.50", ""), () -> true);
        await(() -> !homeReply().isEmpty());
        assertEquals("Insufficient funds", homeReply());
        assertEquals("51", host.transactions().get(0).responseCode);
    }

    @Test
    public void unansweredSaleAndStatusCheckEndInAReversalTheHostRecords() throws Exception {
        host.dropReplies("002", 1);
        host.dropReplies("058", 1);
        swipe(startSale("12.50", ""), () -> {
            if (host.requests.size() == 2 || host.requests.size() == 3) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
            }
            return host.reversals().size() == 1;
        });
        await(() -> !homeReply().isEmpty());
        assertEquals(home.getString(R.string.reversal_success), homeReply());
        assertTrue(host.requests.get(2).startsWith("058T0000001|M000000000001|000001|"));
        PaymentHost.Transaction booked = host.transactions().get(0);
        assertTrue(booked.reversed);
        assertEquals(booked, host.reversals().get(0).transaction);
        assertEquals(host.openingBalance, (long) host.balances.get(MASKED));
        assertEquals("", ConstantDeclaration.getReversalFileData());
    }

    @Test
    public void storedReversalIsSentBeforeTheNextSale() throws Exception {
        ConstantDeclaration.writeToFileReversal("1|||T0000001|M000000000001|" + MASKED + "|null|SWIPE|1.0|KSNTRACK|9F26|22|");
        assertNull(startSale("12.50", ""));
        assertTrue(host.requests.get(1).startsWith("015T0000001|M000000000001|"));
        assertEquals(2, host.requests.size());
        assertEquals(home.getString(R.string.reversal_txn_not_found), homeReply());
        assertEquals("", ConstantDeclaration.getReversalFileData());
    }

    @Test
    public void tipAboveTwentyPercentIsRefusedBeforeTheCardScreen() throws Exception {
        home.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("TIP_ADJUSTMENT", "1").commit();
        assertNull(startSale("10.00", "3.00"));
        assertEquals("Tip amount too large, max 20% of base amount", homeReply());
        assertFalse(host.requests.get(host.requests.size() - 1).startsWith("002"));
    }
}
