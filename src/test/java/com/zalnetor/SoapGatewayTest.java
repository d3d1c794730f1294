package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.telmelio.UserManager;
import com.tormerix.utils.KeyTools;
import com.zalnetor.stubs.host.PaymentHost;
import com.zalnetor.stubs.rest.RewardApi;
import com.zalnetor.stubs.soap.SoapGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * HttpClient1 (through the org.ksoap2 stand-in) against the SOAP gateway stand-in, the TCP host's
 * void codes (012, 003) through UserManager, and the reward REST API through AESHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapGatewayTest {

    /**
     * The pipe-separated payloads place these values at fixed field positions; the card number is
     * masked.
     */
    static final String TID = "T0000001", MID = "M000000000001", PAN = "476173******0010";

    PaymentHost host;
    SoapGateway gateway;
    Activity activity;
    /**
     * Filled by UserManager's callback, which may run on another thread, so every access holds the
     * list's lock.
     */
    final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Built on port 0, and the port actually in use is read back with getPort and stored as
        // PORTNUMBER.
        host = new PaymentHost(0);
        host.addTerminal("SN1", TID, MID, "Corner Shop");
        // The gateway is given the host, so its lists show the sales and voids booked over TCP.
        gateway = new SoapGateway(0, host);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes the settings synchronously, so they are in place before any test reads
        // them.
        activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("HOSTADDRESS", "127.0.0.1").putString("PORTNUMBER", String.valueOf(host.getPort()))
                .putString("SOAPURL", gateway.getUrl()).commit();
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
        host.close();
    }

    /**
     * Sends one payload through UserManager.DoAction and returns the first reply. It polls every
     * 20 ms for up to 10 seconds, idling the main looper each time so posted callbacks run, and
     * throws an AssertionError if no reply arrives.
     */
    private String tcp(String payload) throws InterruptedException {
        synchronized (replies) {
            // Cleared before sending so that a reply from the previous call is not returned.
            replies.clear();
        }
        new UserManager((response, id) -> {
            synchronized (replies) {
                replies.add(response);
            }
        }, activity).DoAction(String.valueOf(host.getPort()), 1, 1, payload, "");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (replies) {
                if (!replies.isEmpty()) {
                    return replies.get(0);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no TCP reply");
    }

    /** Sends one request to the host as the terminal frames it and returns the reply. */
    static String book(PaymentHost host, String payload) throws Exception {
        // Talks to the host over a raw socket instead of UserManager: the payload is prefixed with
        // A and ended with <ETX> and a newline.
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", host.getPort())) {
            s.getOutputStream().write(("A" + payload + "<ETX>\n").getBytes(StandardCharsets.UTF_8));
            String reply = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // The reply is read as one line; its first five characters and everything from <ETX>
            // on are dropped, so a line such as xxxxx00|...<ETX> gives 00|....
            return reply.substring(5, reply.indexOf("<ETX>"));
        }
    }

    /**
     * Builds a 002 sale payload for the test terminal; stan is the invoice number later used to
     * void it, and amountMinor is twelve digits in minor units, so 000000012500 means 125.00.
     */
    static String sale(String stan, String amountMinor) {
        return "002" + TID + "|" + MID + "|" + PAN + "|" + amountMinor + "||FFFF0001|ENCTRACK|TEST CARD||9F2608AA|VISA|1.0|ONGO||0|||"
                + stan + "|||0|IN||||P1000";
    }

    @Test
    public void saleIsListedThenVoidedByInvoiceThenGoneFromTheVoidList() throws Exception {
        // The test expects an accepted sale's reply to begin with the code 00.
        assertTrue(tcp(sale("000011", "000000012500")).startsWith("00|"));
        // The getSaleTxn reply is a count, then =, then comma-separated fields, with the amount at
        // index 4 and the invoice at index 5.
        String list = new HttpClient1().getDataFromUrl(activity, TID + "|" + PAN + "|P1000|32", "getSaleTxn");
        assertTrue(list, list.startsWith("1="));
        String[] record = list.substring(2).split(",");
        assertEquals("000000012500", record[4]);
        assertEquals("000011", record[5]);

        // A 012 request looks the sale up by invoice; reply field 6 is the response code and field
        // 14 the card number.
        String byInvoice = tcp("012" + TID + "|000011||" + HttpClient1.strAppVer + "|IN|P1000");
        assertEquals("00", byInvoice.split("\\|")[6]);
        assertEquals(PAN, byInvoice.split("\\|")[14]);
        // The 003 void is comma-separated, unlike the other requests, and field 10 of its reply
        // echoes the invoice.
        String voidReply = tcp("003" + TID + "," + MID + ",000011," + HttpClient1.strAppVer + ",," + HttpClient1.strIntegration + ",IN");
        assertEquals("00", voidReply.split("\\|")[0]);
        assertEquals("000011", voidReply.split("\\|")[10]);

        // After the void, the gateway answers this card with a refund notice instead of a sale
        // record.
        assertEquals("1=Already refunded.", new HttpClient1().getDataFromUrl(activity, TID + "|" + PAN + "|P1000|32", "getSaleTxn"));
        // A second void of the same invoice is refused with code 12, even with different version
        // and integration fields.
        assertTrue(tcp("003" + TID + "," + MID + ",000011,v,,i,IN").startsWith("12|"));
        // A 013 request with L reads the last transaction, which is now the void.
        String last = tcp("013" + TID + "|" + MID + "|L|v|IN");
        assertEquals("VOID SALE", last.split("\\|")[1]);
    }

    @Test
    public void issuerScriptIsStoredAndComesBackWithTheSale() throws Exception {
        // Field 3 of the sale reply is the RRN that the issuer script is attached to.
        String rrn = tcp(sale("000012", "000000001000")).split("\\|")[3];
        String reply = new HttpClient1().getDataFromUrl(activity, TID + "|" + MID + "|" + PAN + "|" + rrn + "|9F5B0500AABBCCDD|P1000|32", "setIssuerScriptValue");
        assertEquals("00", reply.split("\\|")[0]);
        String list = new HttpClient1().getDataFromUrl(activity, TID + "|" + PAN + "|P1000|32", "getSaleTxn");
        // The -1 limit keeps trailing empty fields, so index 8 exists even when the fields after
        // it are blank.
        assertEquals("9F5B0500AABBCCDD", list.substring(2).split(",", -1)[8]);
    }

    @Test
    public void chargeSlipAndErrorsAndUnsetServer() throws Exception {
        tcp(sale("000013", "000000002000"));
        // The sale with stan 000013 is looked up as A000013, and reply field 10 gives 2000 for the
        // amount 000000002000.
        String slip = new HttpClient1().getDataFromUrl(activity, TID + "|A000013|14/12/2026|10:00:00", "getChargeSlip_ByRRN");
        assertEquals("00", slip.split("\\|")[0]);
        assertEquals("2000", slip.split("\\|")[10]);
        // An RRN with no sale gives code 25 with its text.
        assertEquals("25|No Record Found", new HttpClient1().getDataFromUrl(activity, TID + "|A999999|d|t", "getChargeSlip_ByRRN"));
        // A card with no sales gets a plain message rather than the count= form.
        assertEquals("No records found", new HttpClient1().getDataFromUrl(activity, TID + "|400000******0002|P1000|32", "getSaleTxn"));
        // a method the gateway does not know gives a fault, read as no response
        assertEquals("No Response From Server", new HttpClient1().getDataFromUrl(activity, "x", "getLastTxnDetails"));
        // Nothing is expected to listen on port 1, so the connection fails and the same fallback
        // text comes back.
        activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("SOAPURL", "http://127.0.0.1:1/x.asmx").commit();
        assertEquals("No Response From Server", new HttpClient1().getDataFromUrl(activity, TID + "|" + PAN, "getSaleTxn"));
    }

    @Test
    public void rewardProgramIsCreatedAndListedThroughTheEncryptedApi() throws Exception {
        // The public key comes from the app's assets and the private key from a file outside the
        // app.
        RewardApi api = new RewardApi(0, new String(Files.readAllBytes(Paths.get("src/main/assets/keys/reward_public.key")), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(Paths.get("stubs/com/zalnetor/stubs/rest/reward_private.key")), StandardCharsets.UTF_8));
        // the app ships the public key alone; the private key is the one the terminal's PED holds
        assertEquals(Arrays.asList("reward_public.key"), Arrays.asList(activity.getAssets().list("keys")));
        // The private key is stored under AESHelper.REWARD_KEY_INDEX before any reward call, so
        // the encrypted requests can use it.
        KeyTools.SaveKey(AESHelper.REWARD_KEY_INDEX, 18, api.privateKey.getEncoded());
        try {
            activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("REWARDURL", api.getUrl()).commit();
            // Program fields are pipe-separated with the description URL-encoded, and the check
            // below expects it stored decoded as Coffee Club.
            String created = new HttpClient1().getDataFromUrl(activity, "Visit|Coffee%20Club|5|0.0|01/12/2026|31/12/2026|" + MID + "|" + TID, "REWARDPROGRAMDEF");
            assertTrue(created, created.contains("\"status\":\"0\""));
            assertEquals("Coffee Club", api.programs.values().iterator().next().desc);
            String list = new HttpClient1().getDataFromUrl(activity, MID + "|" + TID, "TRANMERCHDETAIL");
            assertTrue(list, list.contains("\"ProgramDesc\":\"Coffee Club\""));
        } finally {
            // Closed in finally so that the server stops even when an assertion fails.
            api.close();
        }
    }
}
