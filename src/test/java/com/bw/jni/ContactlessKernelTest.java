/*
 * Drives contactless sales through PBOCBinder. Each test starts a transfer, presents a card built
 * from tags to the reader hook, waits on a recording listener for the result, and checks the
 * reported kernel, the PAN and the field 55 data. The recorder answers an online request from
 * inside its callback with response code "00", so one flow covers the online approval and the
 * final result. Before a transfer is ended, the tests wait for the kernel's detect thread to stop.
 */
package com.bw.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.define.CardType;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.Property;
import com.tormerix.services.PBOCBinder;
import com.tormerix.services.ServiceManager;
import com.pos.sdk.cardreader.PosCardReaderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contactless sales through PBOCBinder with the kernel stand-in (libBW_POS_Kernel_v1.0) loaded:
 * KernelApp runs the native kernel, which reads the presented card through KernelFun's up-calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactlessKernelTest {

    private PBOCBinder pboc;

    class Recorder implements OnPBOCListener {
        /**
         * A concurrent map, because callbacks may arrive on threads other than the test thread
         * that polls the map.
         */
        final Map<String, Object> got = new ConcurrentHashMap<>();

        public void onError(Intent data) {
            // Any error ends every await early and fails it with the stored code.
            got.put("error", data.getIntExtra("code", 0));
        }

        public void onFindingCard(int cardInSlot, Intent data) {
            got.put("finding", cardInSlot);
        }

        public void onContactlessCardType(int cardType) {
            got.put("kernel", cardType);
        }

        public void onStartPBOC() {
        }

        public void onSelectApplication(List<String> aidlist) {
        }

        public void onConfirmCertInfo(String information, String cardNo) {
        }

        public void onConfirmCardInfo(Intent data) {
        }

        public void onRequestInputPIN(boolean type, int count) {
        }

        public void onAARequestOnlineProcess(Intent data) {
            got.put("online", data);
            InputPBOCOnlineData reply = new InputPBOCOnlineData(new Intent());
            reply.setResponseCode("00");
            reply.setAuthCode("123456");
            try {
                // The reply goes back synchronously, from inside the callback, as a host answer of
                // "00" with an auth code; a failure is stored as error -1 so that await fails.
                pboc.inputContactlessOnlineProcessResult(reply.getIntent());
            } catch (Exception e) {
                got.put("error", -1);
            }
        }

        public void onTransactionResult(int result, Intent data) {
            // resultData is stored before result, so once await sees "result" the data is already
            // there.
            got.put("resultData", data);
            got.put("result", result);
        }

        public void onRequestAmount() {
        }

        public void onReadECBalance(Intent data) {
        }

        public void onReadCardOfflineRecord(Intent data) {
        }

        public void onRequestSinature() {
        }

        public void onFindSelectAid(String aid) {
        }

        public void onRupayContactlessSecondTapCard() {
        }

        public void onContactBeforeGPO() {
        }

        public void onContactBeforeReadRecord() {
        }

        public void onContactBeforeGAC1() {
        }

        public void onContactBeforeGAC2() {
        }

        void await(String key) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // Stops at the key, at any error, or after 10 seconds, and idles the main looper
            // between checks so that posted work runs.
            while (!got.containsKey(key) && !got.containsKey("error") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // The error check comes first, so a failure names the error instead of only the
            // missing key.
            assertEquals("no error", null, got.get("error"));
            assertTrue(key + " reached the listener: " + got.keySet(), got.containsKey(key));
        }
    }

    private static String tlv(String tag, String value) {
        // The length byte is the value's hex length halved, written as two hex digits: tlv("5F34",
        // "02") gives "5F340102"; values must therefore stay within 255 bytes.
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    /** A contactless card: its AID, PAN, track 2, expiry, sequence number, PDOL and CDOL1. */
    private static String card(String aid, String pan) {
        // Track 2 under 57 starts with the PAN, so the PAN under 5A and the track always agree.
        return tlv("4F", aid) + tlv("50", "4341524430") + tlv("5A", pan)
                + tlv("57", pan + "D271220100000000000F") + tlv("5F24", "271231") + tlv("5F34", "02")
                + tlv("9F38", "9F66049F02069F37045F2A02")
                + tlv("8C", "9F02069F03069F1A0295055F2A029A039C019F3704") + tlv("9F36", "0007");
    }

    private static Intent sale() {
        return sale(false);
    }

    /** A 25.00 sale. */
    private static Intent sale(boolean forceOnline) {
        Intent param = new Intent();
        param.putExtra("amount", 2500L);
        param.putExtra("otheramount", 0L);
        param.putExtra("use_device", 7);
        param.putExtra("timeout", 30);
        param.putExtra("is PBOC force online", forceOnline);
        return param;
    }

    private Recorder sale(String aid, String pan, boolean forceOnline) throws Exception {
        Recorder rec = new Recorder();
        // The transfer starts first, so the card arrives while the terminal is waiting for it, as
        // in the single-sale tests.
        pboc.startTransfer(258, sale(forceOnline), rec);
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_PICC, card(aid, pan));
        rec.await("result");
        // Waits up to 500 x 10 ms for the detect thread to stop, then ends the transfer so that a
        // following sale starts from a stopped state.
        for (int i = 0; i < 500 && KernelFun.mKernelCommand.isDetectRun(); i++) {
            Thread.sleep(10);
        }
        pboc.stopTransfer();
        return rec;
    }

    @Before
    public void setUp() {
        ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
        pboc = ServiceManager.getInstence().getPboc();
        // Property turns the app's own contactless kernel on when the library loads
        assertTrue(Property.getInstance().isIfSupportOverseaCards());
    }

    @After
    public void tearDown() throws InterruptedException {
        // the kernel's thread ends after the LED sequence that follows the result
        for (int i = 0; i < 500 && KernelFun.mKernelCommand.isDetectRun(); i++) {
            Thread.sleep(10);
        }
        pboc.stopTransfer();
        // Removes the card, so the next test's transfer starts with an empty field.
        PosCardReaderManager.presentCard(0);
    }

    @Test
    public void rupaySaleAsksTheAppToGoOnlineWithTheCardsPan() throws Exception {
        String pan = "6080320000000018";
        Recorder rec = new Recorder();

        pboc.startTransfer(258, sale(), rec);
        // the card is tapped once the terminal waits for it
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_PICC, card("A0000005241010", pan));
        rec.await("result");

        // The test expects kernel type 8 for this AID, against 2 for the Visa AID in the next
        // test.
        assertEquals(CardType.RF_CARD, rec.got.get("finding"));
        assertEquals(8, rec.got.get("kernel"));
        Intent online = (Intent) rec.got.get("online");
        assertEquals(pan, online.getStringExtra("PAN"));
        assertEquals("02", online.getStringExtra("cardSeqNum"));
        String field55 = online.getStringExtra("icData");
        // Field 55 must open with tag 9F26 and length 08, the application cryptogram.
        assertTrue(field55, field55.startsWith("9F2608"));
        // Tag 9F02, length 06, value 000000002500: the sale's amount of 2500 is carried into the
        // card data.
        assertTrue(field55, field55.contains("9F0206000000002500"));
        // approved by the host: the kernel finishes with the card and reports an approval
        assertEquals(513, rec.got.get("result"));
        assertEquals(pan, ((Intent) rec.got.get("resultData")).getStringExtra("PAN"));
    }

    @Test
    public void visaSaleAboveTheFloorLimitEndsWithAnOnlineRequestOnTheCardsData() throws Exception {
        String pan = "4761739001010119";
        Recorder rec = new Recorder();

        pboc.startTransfer(258, sale(), rec);
        // the card is tapped once the terminal waits for it
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_PICC, card("A0000000031010", pan));
        rec.await("result");

        assertEquals(2, rec.got.get("kernel"));
        // No online callback is made; the result itself, 0xfb01, carries the PAN, the masked PAN
        // and field 55.
        assertEquals(null, rec.got.get("online"));
        assertEquals(0xfb01, rec.got.get("result"));
        Intent result = (Intent) rec.got.get("resultData");
        assertEquals(pan, result.getStringExtra("PAN"));
        // Six leading and four trailing digits stay visible.
        assertEquals("476173******0119", result.getStringExtra("maskedPAN"));
        // the card's ARQC: cryptogram information data 80, ATC one above the card's 0007
        String field55 = result.getStringExtra("icData");
        assertTrue(field55, field55.contains("9F270180"));
        assertTrue(field55, field55.contains("9F36020008"));
    }

    @Test
    public void saleUnderTheAidsContactlessFloorLimitIsApprovedOfflineUnlessForcedOnline() throws Exception {
        String pan = "4761739001010119";
        // the Visa AID with a contactless floor limit of 50.00 (DF19) and a CVM limit of 30.00 (DF21)
        assertTrue(pboc.updateContactlessAID(0, "9F0607A0000000031010DF1906000000005000DF2106000000003000", null));

        // 25.00 is under both the 50.00 floor limit and the 30.00 CVM limit, so this sale is
        // expected to finish offline with 513.
        Recorder offline = sale("A0000000031010", pan, false);
        assertEquals(513, offline.got.get("result"));
        assertEquals(pan, ((Intent) offline.got.get("resultData")).getStringExtra("PAN"));

        // Forcing online overrides the floor limit: the same amount now ends in 0xfb01, with
        // cryptogram information 80 in field 55.
        Recorder online = sale("A0000000031010", pan, true);
        assertEquals(0xfb01, online.got.get("result"));
        assertTrue(((Intent) online.got.get("resultData")).getStringExtra("icData").contains("9F270180"));
    }
}
