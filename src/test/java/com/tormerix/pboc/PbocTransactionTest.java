/*
 * Runs card transactions through PBOCBinder against PosCardReaderManager and PosEmvCoreManager,
 * presenting card data the test builds as hex TLV. Each flow test starts a transfer with the
 * Intent from sale(), presents a contact or contactless card, and lets Recorder collect the
 * listener callbacks in a map until the awaited key arrives. Recorder also answers the steps that
 * need a reply: application selection, card-info confirmation and the online result. The other
 * tests call QPbocActivity directly for the blacklist path and field 55 building, and build an RSA
 * certificate chain to follow a wrong enciphered PIN.
 */
package com.tormerix.pboc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belrivio.config.AIDConfig_UAT;
import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.define.CardType;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.OutputOfflineRecord;
import com.tormerix.define.Property;
import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.services.PBOCBinder;
import com.tormerix.services.PinpadBinder;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.security.PosSecurityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The card flows of the payment screen through PBOCBinder, as CardPaymentActivity starts them,
 * on a card presented to the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PbocTransactionTest {

    private static final String PAN = "4761739001010119";

    /**
     * Set in setUp; Recorder uses it to answer the flow, so a Recorder is only usable once setUp
     * has run.
     */
    private PBOCBinder pboc;

    /** Records what reached the listener; answers the steps the way the payment screen does. */
    class Recorder implements OnPBOCListener {
        /**
         * A ConcurrentHashMap lets callbacks write while await polls the map.
         */
        final Map<String, Object> got = new ConcurrentHashMap<>();
        /**
         * The online reply to hand back. While it is null, onConfirmCardInfo does not confirm, so
         * the flow stops after card info; the void test relies on this.
         */
        Intent online;

        public void onError(Intent data) {
            // Only the code extra is kept, read as 0 when absent.
            got.put("error", data.getIntExtra("code", 0));
        }

        public void onFindingCard(int cardInSlot, Intent data) {
            got.put("finding", cardInSlot);
        }

        public void onContactlessCardType(int cardType) {
        }

        public void onStartPBOC() {
        }

        public void onSelectApplication(List<String> aidlist) {
            // Always answers with index 1 of the offered list.
            pboc.selectApplication(1);
        }

        public void onConfirmCertInfo(String information, String cardNo) {
        }

        public void onConfirmCardInfo(Intent data) {
            got.put("cardInfo", data);
            if (online != null) {
                pboc.confirmCardInfo();
            }
        }

        public void onRequestInputPIN(boolean type, int count) {
            got.put("pin", type);
        }

        public void onAARequestOnlineProcess(Intent data) {
            got.put("online", data);
            // Passes online on unchanged; it is null in tests that never set it.
            pboc.inputOnlineProcessResult(online);
        }

        public void onTransactionResult(int result, Intent data) {
            // The Intent is stored only when one is given, so a result can arrive without
            // resultData.
            if (data != null) {
                got.put("resultData", data);
            }
            got.put("result", result);
        }

        public void onRequestAmount() {
        }

        public void onReadECBalance(Intent data) {
        }

        public void onReadCardOfflineRecord(Intent data) {
            got.put("log", data);
        }

        public void onRequestSinature() {
        }

        public void onFindSelectAid(String aid) {
            got.put("aid", aid);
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

        /** Runs the main looper until the key arrives (or error), at most 10 s. */
        void await(String key) throws InterruptedException {
            // Polls for up to 10 s. Each pass idles the main looper so posted callbacks run, then
            // sleeps 5 ms.
            long end = System.currentTimeMillis() + 10000;
            while (!got.containsKey(key) && !got.containsKey("error") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // An error ends the wait early and fails here, with its code, before the key check.
            assertEquals("no error", null, got.get("error"));
            assertTrue(key + " reached the listener", got.containsKey(key));
        }
    }

    private static String tlv(String tag, String value) {
        // Builds hex TLV: the tag, one length byte of value.length()/2, and an 81 prefix once the
        // value passes 127 bytes. tlv("5F34", "01") gives "5F340101", and a 128-byte value (256
        // hex chars) gets "8180" before it.
        return tag + (value.length() > 254 ? "81" : "") + String.format("%02X", value.length() / 2) + value;
    }

    private static String hexText(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Writes each char as two hex digits of its code, so "AB" becomes "4142".
            b.append(String.format("%02X", (int) c));
        }
        return b.toString();
    }

    /** A card's data: AID, label, PAN, track 2, expiry, sequence number, CDOL1, CVM list "no CVM". */
    private static String card(String aid, String label) {
        // Every card in these tests starts from this string; some tests append tags to it or
        // replace part of the 8E value.
        return tlv("4F", aid) + tlv("50", hexText(label)) + tlv("5A", PAN)
                + tlv("57", PAN + "D251220100000000000F") + tlv("5F24", "251231") + tlv("5F34", "01")
                + tlv("8C", "9F02069F03069F1A0295055F2A029A039C019F3704")
                + tlv("8E", "00000000000000001F00") + tlv("9F36", "0041") + tlv("9F10", "06010A03A00000");
    }

    /** The Intent CardPaymentActivity.onStartTrade builds for a 12.50 sale. */
    private static Intent sale() {
        Intent param = new Intent();
        // The amount is in minor units, so 1250 is 12.50; field 55 shows it as 9F02, length 06,
        // value 000000001250.
        param.putExtra("amount", 1250L);
        param.putExtra("otheramount", 0L);
        param.putExtra("use_device", 7);
        param.putExtra("timeout", 30);
        param.putExtra("is PBOC force online", false);
        return param;
    }

    @Before
    public void setUp() {
        // Every test gets pboc from a freshly initialized ServiceManager.
        ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
        pboc = ServiceManager.getInstence().getPboc();
        pboc.setEmvParamSetBySdk(false);
        // the native contactless kernel is not loaded here: contactless runs on the SDK core
        Property.getInstance().setIfSupportOverseaCards(false);
        // Both AID updates must succeed before any flow runs.
        assertTrue(pboc.updateAID(0, AIDConfig_UAT.aid_data_contact[0]));
        assertTrue(pboc.updateAID(0, "9F0608A000000333010101DF0101009F08020020DF11050000000000"
                + "DF12050000000000DF130500000000009F1B0400000000DF150400000000DF160100DF170100DF14039F3704DF180101"));
    }

    @After
    public void tearDown() {
        // Stops the transfer so no flow outlives its test.
        pboc.stopTransfer();
        PosCardReaderManager.presentCard(0);
    }

    @Test
    public void chipSaleGoesOnlineThenIsApprovedWithTheCardsData() throws Exception {
        Recorder rec = new Recorder();
        InputPBOCOnlineData reply = new InputPBOCOnlineData(new Intent());
        reply.setResponseCode("00");
        // This reply with response code 00 goes back through onAARequestOnlineProcess. Because
        // online is set, onConfirmCardInfo also confirms.
        rec.online = reply.getIntent();

        pboc.startTransfer(258, sale(), rec);
        // the holder taps / inserts the card once the search runs
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_ICC, card("A0000000031010", "VISA CREDIT"));
        rec.await("result");

        assertEquals(CardType.IC_CARD, rec.got.get("finding"));
        assertEquals("A0000000031010", rec.got.get("aid"));
        Intent cardInfo = (Intent) rec.got.get("cardInfo");
        assertEquals(PAN, cardInfo.getStringExtra("PAN"));
        assertEquals("1225", cardInfo.getStringExtra("expiredDate"));
        Intent online = (Intent) rec.got.get("online");
        String field55 = online.getStringExtra("icData");
        // Field 55 in icData must start with tag 9F26 of length 08 and carry the sale amount as
        // 9F02.
        assertTrue(field55, field55.startsWith("9F2608"));
        assertTrue(field55, field55.contains("9F0206000000001250"));
        assertEquals("01", online.getStringExtra("cardSeqNum"));
        // the PAN key carries the card's tag 5A
        assertEquals(PAN, online.getStringExtra("PAN"));
        assertEquals(513, rec.got.get("result"));
        Intent result = (Intent) rec.got.get("resultData");
        assertEquals("A0000000031010", result.getStringExtra("AID"));
        assertEquals("0043", result.getStringExtra("ATC"));
    }

    @Test
    public void contactlessSaleRunsOnTheSdkCoreWithTheCardsData() throws Exception {
        Recorder rec = new Recorder();

        // rec.online stays null here, since the result arrives without an online step.
        pboc.startTransfer(258, sale(), rec);
        // the holder taps / inserts the card once the search runs
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_PICC, card("A000000333010101", "UNIONPAY"));
        rec.await("result");

        assertEquals(CardType.RF_CARD, rec.got.get("finding"));
        // approved offline by the card (0x201), field 55 of the card's cryptogram in scriptData
        assertEquals(0x201, rec.got.get("result"));
        Intent result = (Intent) rec.got.get("resultData");
        assertEquals("A000000333010101", result.getStringExtra("AID"));
        assertEquals("0042", result.getStringExtra("ATC"));
        String field55 = result.getStringExtra("scriptData");
        assertTrue(field55, field55.startsWith("9F2608") && field55.contains("9F0206000000001250"));
        // The card number is also left in GlobalTransData's current transaction.
        assertEquals(PAN, GlobalTransData.getInstance().mCurrTran.getCardNumber());
    }

    @Test
    public void blacklistedCardIsStoredForTheCallerOfTheHandlerlessFlow() {
        // The type, the stale step 5 and ret 0 are set beforehand, so the assertions show that the
        // flow overwrote them.
        GlobalTransData.getInstance().mCurrTran.setType(258);
        // what a previous transaction left
        GlobalTransData.getInstance().mCurrTran.setQpbocStep(5);
        GlobalTransData.getInstance().mCurrTran.setQpbocRet(0);
        QPbocActivity qpboc = QPbocActivity.getInstance();
        qpboc.DoPreProc("1250");
        PosEmvCoreManager core = PosEmvCoreManager.getDefault();
        // The PAN is added to the core's exception file; the finally block clears the file so
        // later tests do not see it.
        core.EmvAddExceptionFile(BCDHelper.StrToBCD(PAN));
        try {
            // an electronic-cash card (9F74) whose PAN is in the exception file
            PosCardReaderManager.presentCard(PosCardReaderManager.CARD_PICC, card("A000000333010101", "UNIONPAY") + tlv("9F74", "454343303031"));
            // The flow runs without a handler, so its outcome is read back from mCurrTran.
            qpboc.DoQPbocFlowWithoutHandler(null);
        } finally {
            core.EmvDelAllExceptionFile();
        }

        assertEquals("The card was blacklisted", GlobalTransData.getInstance().mCurrTran.getIcResult());
        // the caller drives the handler to its end step, not to the stale fDDA step
        assertEquals(1, GlobalTransData.getInstance().mCurrTran.getQpbocStep());
        assertEquals(-70004, GlobalTransData.getInstance().mCurrTran.getQpbocRet());
    }

    @Test
    public void voidReadsTheContactlessCardsDataOnly() throws Exception {
        Recorder rec = new Recorder();

        // CardPaymentActivity uses type 260 for void and refund (transactions 3, 100, 7-10)
        pboc.startTransfer(260, sale(), rec);
        // the holder taps / inserts the card once the search runs
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_PICC, card("A000000333010101", "UNIONPAY"));
        // With online null, Recorder does not confirm card info, so the flow stops there and no
        // result arrives, as the last assertion checks.
        rec.await("cardInfo");

        Intent cardInfo = (Intent) rec.got.get("cardInfo");
        assertEquals(PAN, cardInfo.getStringExtra("PAN"));
        // The masked PAN keeps the first 6 and last 4 digits: 476173******0119.
        assertEquals("476173******0119", cardInfo.getStringExtra("maskedPAN"));
        assertEquals("01", cardInfo.getStringExtra("cardSequenceNumber"));
        assertNotNull(cardInfo.getStringExtra("track2"));
        assertEquals(null, rec.got.get("result"));
    }
    @Test
    public void cardLogQueryReadsTheRecordsOfTheCardsLogFile() throws Exception {
        Recorder rec = new Recorder();

        pboc.startTransfer(281, sale(), rec);
        // log in SFI 11 (up to 10 records), each record date (9A), amount (9F02) and type (9C): 10 bytes
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_ICC, card("A0000000031010", "VISA CREDIT")
                + tlv("9F4D", "0B0A") + tlv("9F4F", "9A039F02069C01") + tlv("DF4D", "26120100000000125000261203000000000800" + "01"));
        // The log arrives through onReadCardOfflineRecord.
        rec.await("log");

        OutputOfflineRecord log = new OutputOfflineRecord((Intent) rec.got.get("log"));
        // The data holds two 10-byte records, and getRecordEng shows each as date, amount and
        // type.
        assertEquals(2, log.getRecordSize());
        assertEquals("date:261201,authamount:000000001250,transtype:0", log.getRecordEng(0));
        assertEquals("date:261203,authamount:000000000800,transtype:1", log.getRecordEng(1));
    }

    @Test
    public void wrongEncipheredPinFetchesTheCardsPinKeyAgain() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        // Two 1024-bit keys: ca signs the issuer certificate, and issuer signs the certificate of
        // the 768-bit ICC PIN key generated below.
        KeyPair ca = g.generateKeyPair(), issuer = g.generateKeyPair();
        g.initialize(768);
        RSAPublicKey icc = (RSAPublicKey) g.generateKeyPair().getPublic();
        PosEmvCapk capk = new PosEmvCapk();
        capk.RID = BCDHelper.StrToBCD("A000000003");
        // KeyID 0x99 matches the card's 8F tag, so the flow finds this CA key under RID
        // A000000003.
        capk.KeyID = (byte) 0x99;
        capk.Modul = unsigned(((RSAPublicKey) ca.getPublic()).getModulus());
        capk.ModulLen = capk.Modul.length;
        capk.Exponent = unsigned(((RSAPublicKey) ca.getPublic()).getPublicExponent());
        capk.ExponentLen = capk.Exponent.length;
        assertTrue(pboc.updateRID(capk));
        // The issuer modulus is 128 bytes. Next to its 15-byte header, cert fits 128 − 21 − 15 =
        // 92 of them, and bytes 92 to 128 go in tag 92. For the 96-byte PIN key behind a 21-byte
        // header, 128 − 21 − 21 = 86 bytes fit, and bytes 86 to 96 go in 9F2F.
        byte[] issuerKey = unsigned(((RSAPublicKey) issuer.getPublic()).getModulus());
        byte[] pinKey = unsigned(icc.getModulus());
        // CVM list: enciphered offline PIN; the issuer's and the ICC PIN key's certificates
        String card = card("A0000000031010", "VISA CREDIT").replace("1F00", "0400") + tlv("9F17", "03") + tlv("DF01", "31323334")
                + tlv("8F", "99") + tlv("90", cert(ca, "6A02476173901230000001010180" + "03", issuerKey))
                + tlv("92", hexOf(Arrays.copyOfRange(issuerKey, 92, 128))) + tlv("9F32", "010001")
                + tlv("9F2D", cert(issuer, "6A044761739001010119FFFF123000000101016003", pinKey))
                + tlv("9F2E", "010001") + tlv("9F2F", hexOf(Arrays.copyOfRange(pinKey, 86, 96)));
        Recorder rec = new Recorder();
        // An empty online Intent is enough for Recorder to confirm card info, so the flow goes on
        // to the PIN request.
        rec.online = new Intent();
        pboc.startTransfer(258, sale(), rec);
        PosCardReaderManager.presentCard(PosCardReaderManager.CARD_ICC, card);
        rec.await("pin");

        final List<Integer> errors = new ArrayList<>();
        PinpadBinder pinpad = ServiceManager.getInstence().getPinpad();
        pinpad.setOnPinInputListener(new OnPinInputListener() {
            public void onInput(int len, int key) {
            }

            public void onError(int code) {
                errors.add(code);
            }

            public void onConfirm(byte[] pinBlock, boolean isNonePin) {
            }

            public void onCancel() {
            }

            public void onPinpadShow(byte[] layout) {
            }
        });
        pinpad.inputOfflinePin(new byte[]{4, 5, 6}, 60);
        // pinKey is cleared before the PIN is entered, so the assertions below show that the wrong
        // PIN made the flow load the key again.
        GlobalTransData.getInstance().pinKey = null;
        PosSecurityManager.inputPin("0000");

        // the card counts the wrong PIN down (63C2) and its PIN key comes again with a new challenge
        assertEquals(List.of(0x63C2), errors);
        assertArrayEquals(pinKey, GlobalTransData.getInstance().pinKey.modulus);
        assertEquals(8, GlobalTransData.getInstance().pinKey.iccRandom.length);
    }

    private static byte[] unsigned(BigInteger v) {
        byte[] b = v.toByteArray();
        // Drops the sign byte toByteArray adds when the top bit is set: a 1024-bit modulus comes
        // as 129 bytes and is kept as 128.
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static String hexOf(byte[] b) {
        return BCDHelper.bcdToString(b, 0, b.length);
    }

    /** An EMV public key certificate of key signed by signer: the header, the key's leading bytes, BB padding, BC. */
    private static String cert(KeyPair signer, String header, byte[] key) {
        RSAPublicKey pub = (RSAPublicKey) signer.getPublic();
        // x is as long as the signer's modulus, which is 128 bytes for these 1024-bit keys.
        byte[] x = new byte[pub.getModulus().bitLength() / 8];
        Arrays.fill(x, (byte) 0xBB);
        byte[] h = BCDHelper.StrToBCD(header);
        System.arraycopy(h, 0, x, 0, h.length);
        // Copies only as many key bytes as fit after the header, leaving 21 bytes at the end.
        // Those stay BB until the last one is set to BC.
        System.arraycopy(key, 0, x, h.length, Math.min(key.length, x.length - 21 - h.length));
        x[x.length - 1] = (byte) 0xBC;
        BigInteger d = ((RSAPrivateKey) signer.getPrivate()).getPrivateExponent();
        // Raw RSA with the private exponent, with no padding scheme applied.
        byte[] c = unsigned(new BigInteger(1, x).modPow(d, pub.getModulus()));
        // The result can be shorter than the modulus, so zero bytes are prefixed to keep its full
        // length in hex.
        return hexOf(new byte[x.length - c.length]) + hexOf(c);
    }

    @Test
    public void field55IsBuiltForTheContactlessTypesOfThePaymentScreen() {
        PosEmvCoreManager core = PosEmvCoreManager.getDefault();
        String[][] tags = {{"9F26", "1122334455667788"}, {"9F10", "06010A03900000"}, {"9F27", "80"},
                {"9F37", "01020304"}, {"9F36", "0042"}, {"95", "0000000000"}, {"9A", "261214"}, {"9C", "00"},
                {"9F02", "000000001250"}, {"5F2A", "0356"}, {"82", "1800"}, {"9F1A", "0356"},
                {"9F03", "000000000000"}, {"9F33", "E0F9C8"}};
        for (String[] t : tags) {
            byte[] v = com.tormerix.utils.BCDHelper.StrToBCD(t[1]);
            // The tag is parsed from its hex text, so "9F26" becomes 0x9F26.
            core.EmvSetTlvData(Integer.parseInt(t[0], 16), v, v.length);
        }
        QPbocActivity qpboc = QPbocActivity.getInstance();
        // pre-auth (291), its completion/void and the other types CardPaymentActivity starts
        for (int type = 291; type <= 297; type++) {
            GlobalTransData.getInstance().mCurrTran.setType(type);
            // field55Info is reset on each pass, so a value left from the previous type cannot
            // pass the check.
            qpboc.field55Info = null;
            // setF55_BILL must return 0 for every type from 291 to 297.
            assertEquals(0, qpboc.setF55_BILL());
            String f55 = com.tormerix.utils.BCDHelper.bcdToString(qpboc.field55Info.content, 0,
                    qpboc.field55Info.contentLen);
            // Field 55 must start with 9F26, length 08 and the value set above, and must carry the
            // amount and 9F33.
            assertTrue(type + ": " + f55, f55.startsWith("9F26081122334455667788")
                    && f55.contains("9F0206000000001250") && f55.contains("9F3303E0F9C8"));
        }
    }
}
