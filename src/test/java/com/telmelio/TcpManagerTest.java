/*
 * Sends pipe-separated requests through UserManager.DoAction to a PaymentHost on a free local
 * port. The host address comes from the PREFERENCE shared preferences, and the port is passed with
 * each call. Replies reach the callback as requestId:response strings, collected in a shared list,
 * and await pumps the main looper until the expected count arrives. The second test makes the host
 * book a sale but drop its reply, moves the looper clock past the time-out, then checks status and
 * reversal requests against the host's own records.
 */
package com.telmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.zalnetor.stubs.host.PaymentHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The TCP client (UserManager/TcpManager/TcpClient) against the payment host stand-in on
 * 127.0.0.1, reached through the HOSTADDRESS/PORTNUMBER settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpManagerTest {

    private PaymentHost host;
    private Activity activity;
    private final List<String> replies = new ArrayList<>();
    /**
     * The callback may run off the test thread, so the list is guarded by its own lock here and in
     * lastReply.
     */
    private final responseCallback callback = (response, requestId) -> {
        synchronized (replies) {
            replies.add(requestId + ":" + response);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the host pick a free port, which send reads back through getPort.
        host = new PaymentHost(0);
        host.addTerminal("SN1", "T0000001", "M000000000001", "Corner Shop");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit, unlike apply, writes the address before the first request reads it.
        activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("HOSTADDRESS", "127.0.0.1").commit();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** TID|MID|PAN|amount|tip|KSN|track|name|PIN|EMV|type|version|integration||entry|tip|extra|STAN|… */
    private String sale(String stan, String amountMinor) {
        // Only the STAN and the amount vary. The STAN comes back at reply index 7, and the amount
        // is booked in minor units, so 000000001250 becomes 1250.
        return "002T0000001|M000000000001|476173******0010|" + amountMinor + "||FFFF0001|ENCTRACK|TEST CARD||9F2608AA|VISA|1.0|ONGO||0|||"
                + stan + "|||0|IN||||ANDROID";
    }

    private void send(String payload, int requestId, String progress) {
        new UserManager(callback, activity).DoAction(String.valueOf(host.getPort()), requestId, requestId, payload, progress);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Main looper tasks, such as posting the reply to the callback, run only when the looper
        // is idled. The loop gives up after 10 seconds, and the assert below reports the time-out.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String lastReply() {
        synchronized (replies) {
            return replies.get(replies.size() - 1);
        }
    }

    @Test
    public void saleIsAnsweredByTheHostAtTheConfiguredAddress() throws Exception {
        send(sale("000007", "000000001250"), 101, "Processing...");
        await(() -> replies.size() == 1);

        PaymentHost.Transaction booked = host.transactions().get(0);
        String[] reply = lastReply().split("\\|");
        assertEquals("101:00", reply[0]);
        assertEquals(booked.rrn, reply[3]);
        assertEquals(1250, booked.amountMinor);
        assertEquals("000007", reply[7]);
    }

    @Test
    public void lostReplyTimesOutThenStatusCheckAndReversalFindTheBookedSale() throws Exception {
        // The host books the next request that starts with 002 but sends no reply for it.
        host.dropReplies("002", 1);
        send(sale("000008", "000000001250"), 101, "Processing...");
        await(() -> host.transactions().size() == 1);
        // Moves the main looper's clock forward 46 seconds so delayed tasks due in that time run,
        // which produces the "No Response From Server" reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        await(() -> replies.size() == 1);
        assertEquals("101:No Response From Server", lastReply());

        send("058T0000001|M000000000001|000008|12.50|ENCTRACK|9F2608AA||ANDROID|1.0|20261214", 102, "Check Transaction Status...");
        await(() -> replies.size() == 2);
        // The status check must return exactly the reply the host stored for the booked sale.
        assertEquals("102:" + host.transactions().get(0).reply, lastReply());

        send("015T0000001|M000000000001||FFFF0001ENCTRACK|9F2608AA|E2|1.0||ONGO|IN||ANDROID", 103, "Processing Reversal...");
        await(() -> replies.size() == 3);
        assertTrue(lastReply().startsWith("103:00|"));
        assertEquals(1, host.reversals().size());
        assertTrue(host.transactions().get(0).reversed);
    }
}
