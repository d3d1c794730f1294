/*
 * Runs CardPaymentActivity under Robolectric against the card reader's test hooks. Each test sets
 * up the service manager and a DUKPT key, presents a card, then pumps the main looper until the
 * screen finishes or a time limit passes. The first test reads a swipe; the second lets a chip
 * read fail, removes the card, confirms the error and then swipes.
 */
package com.belrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pos.sdk.cardreader.PosCardReaderManager;
import com.tormerix.services.ServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Card screen rules: a data-only read (void, prepaid) hands the card back as the flat extras its
 * callers read, without a host request; a confirmed card error with the card out prompts and reads
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentActivityTest {

    @After
    public void tearDown() {
        // Takes any card away, so the next test starts with an empty reader.
        PosCardReaderManager.presentCard(0);
    }

    @Test
    public void dataOnlyReadReturnsTheCardAsFlatExtras() throws Exception {
        ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
        // The KSN loaded here is the value later expected in the result's "ksn" extra.
        ServiceManager.getInstence().getPinpad().loadDukptTIK(1, "6AC292FAA1315B4D858AB3A3D7D5933A", "FFFF9876543210E00000", null);
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_MAG,
                "%B4284140000000010^TEST/CARD^3012106000000000000?", "4284140000000010=30121060000000000000", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardPaymentActivity.class)
                .putExtra("Type", 3).putExtra("amount", "0.00").putExtra("NFCSTATUS", "NO");
        // The swipe is presented before setup(), so it is already in the reader when the screen
        // starts.
        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 15000;
        // The read finishes off the main thread, so the loop idles the main looper and sleeps
        // until the screen finishes; after 15 seconds the assertions fail instead of the test
        // hanging.
        while (!card.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        Intent result = shadowOf(card).getResultIntent();
        // Masking keeps the first six and the last four digits: 4284140000000010 becomes
        // 428414******0010.
        assertEquals("428414******0010", result.getStringExtra("masked_pan"));
        assertEquals("FFFF9876543210E00000", result.getStringExtra("ksn"));
        assertEquals(96, result.getStringExtra("track_data").length());
    }

    @Test
    public void confirmedCardErrorWithTheCardOutPromptsAgainAndRestartsTheRead() throws Exception {
        ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
        ServiceManager.getInstence().getPinpad().loadDukptTIK(1, "6AC292FAA1315B4D858AB3A3D7D5933A", "FFFF9876543210E00000", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardPaymentActivity.class)
                .putExtra("Type", 3).putExtra("amount", "0.00").putExtra("NFCSTATUS", "NO");
        // This time the screen starts with no card, and the chip card is presented afterwards.
        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, intent).setup().get();
        // a chip card whose records hold no PAN or track 2: the read fails and an error is shown
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_ICC, "4F07A0000000031010" + "500B5649534120435245444954");
        long end = System.currentTimeMillis() + 15000;
        while (!card.isErrorMsgShowing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle lets queued main-thread work run before the dialog is used.
        shadowOf(Looper.getMainLooper()).idle();
        // The card is removed before confirming, which is the card-out case this test covers.
        PosCardReaderManager.presentCard(0);
        ShadowDialog.getLatestDialog().findViewById(com.zalnetor.R.id.alertConfirm).performClick();
        // the read was started again: a swipe now hands the card back
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_MAG,
                "%B4284140000000010^TEST/CARD^3012106000000000000?", "4284140000000010=30121060000000000000", null);
        end = System.currentTimeMillis() + 15000;
        while (!card.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The same check as in the first test, reached only if confirming restarted the read.
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals("428414******0010", shadowOf(card).getResultIntent().getStringExtra("masked_pan"));
    }
}
