/*
 * Each test presents a card through PosCardReaderManager, calls checkCards on the PBOC binder and
 * waits on a latch that either listener callback releases, because detection is reported
 * asynchronously. setUp rebuilds the services. tearDown calls presentCard(0) so the next test
 * starts with no card in the reader.
 */
package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pos.sdk.cardreader.PosCardReaderManager;
import com.tormerix.aidl.OnCheckCardListener;
import com.tormerix.define.CardType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Card detection through PBOCBinder.checkCards on the card a run presents. */
@RunWith(RobolectricTestRunner.class)
public class CardCheckTest {

    /**
     * A count of one is enough because each test expects exactly one callback, found or error;
     * await gives up after five seconds instead of hanging the run.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * These fields are written on the callback's thread and read after await; the latch's
     * countDown/await pairing makes those writes visible to the test thread.
     */
    private int cardType;
    private Intent data;
    private Intent error;

    private final OnCheckCardListener listener = new OnCheckCardListener() {
        public void onFindingCard(int type, Intent d) {
            cardType = type;
            data = d;
            done.countDown();
        }

        public void onError(Intent e) {
            error = e;
            done.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        ServiceManagerTest.freshServices();
    }

    @After
    public void tearDown() {
        PosCardReaderManager.presentCard(0);
    }

    @Test
    public void swipedCardGivesPanAndExpiry() throws Exception {
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_MAG,
                "%B6222021234567890123^TEST/CARD^2512101?", "6222021234567890123=25121011234567890", null);
        // The card is already present when the search starts, so the latch should open well inside
        // the timeout of 5.
        ServiceManager.getInstence().getPboc().checkCards(true, true, true, false, 5, listener);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(CardType.MAG_CARD, cardType);
        // The listener's Intent carries the pan, expiredDate and serviceCode extras cut from the
        // track data presented above.
        assertEquals("6222021234567890123", data.getStringExtra("pan"));
        assertEquals("2512", data.getStringExtra("expiredDate"));
        assertEquals("101", data.getStringExtra("serviceCode"));
    }

    @Test
    public void insertedChipIsReportedAsIcc() throws Exception {
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_ICC, "4F07A0000000031010");
        ServiceManager.getInstence().getPboc().checkCards(true, true, false, false, 5, listener);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(CardType.IC_CARD, cardType);
        // For a chip card only the type is reported; the Intent passed with it stays null.
        assertNull(data);
    }

    @Test
    public void noCardWithZeroTimeoutIsASearchError() throws Exception {
        // No card is presented and the timeout is 0, so the search ends at once and onError gets
        // an Intent whose state and code extras are checked.
        ServiceManager.getInstence().getPboc().checkCards(true, true, true, false, 0, listener);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("card_search", error.getStringExtra("state"));
        assertEquals(-8, error.getIntExtra("code", 0));
    }
}
