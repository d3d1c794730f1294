package com.tormerix.commu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuParams;
import com.tormerix.commu.exception.ConnectException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommuTest {

    /** Records the callbacks of one exchange; done after data or an error. */
    static class Recorder implements CommuListener {
        final List<Integer> status = new ArrayList<>();
        /**
         * The count is one, so either status 4 with data or a single error ends the wait.
         */
        final CountDownLatch done = new CountDownLatch(1);
        byte[] data;
        /**
         * MIN_VALUE marks that no error arrived.
         */
        int errorCode = Integer.MIN_VALUE;

        @Override
        public void OnStatus(int s, byte[] d) {
            status.add(s);
            // Status 4 carries the received bytes; earlier statuses are only recorded, for example
            // 0 to 3 in the loopback test.
            if (s == 4) {
                data = d;
                done.countDown();
            }
        }

        @Override
        public void OnError(int code, String msg) {
            errorCode = code;
            done.countDown();
        }
    }

    private static CommuParams loopback(int port) {
        CommuParams p = new CommuParams();
        p.setType(0);
        p.setIp("127.0.0.1");
        p.setPort(port);
        p.setTimeout(5);
        return p;
    }

    @Test
    public void sendsToAndReceivesFromAHostOnLoopback() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread host = new Thread(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[64];
                    // A single read is taken as the whole request, so n is 4 here.
                    int n = in.read(buf);
                    // the reply: the request's bytes in reverse order
                    byte[] reply = new byte[n];
                    for (int i = 0; i < n; i++) reply[i] = buf[n - 1 - i];
                    OutputStream out = s.getOutputStream();
                    out.write(reply);
                    out.flush();
                    // Keeps the socket open until the client closes, so the host closing first
                    // cannot cut off the reply.
                    in.read(); // wait for the client to close
                } catch (Exception ignored) {
                }
            });
            host.start();

            Recorder r = new Recorder();
            Commu.getInstence().setCommuParams(loopback(server.getLocalPort()));
            Commu.getInstence().dataCommu(RuntimeEnvironment.getApplication(), new byte[]{1, 2, 3, 4}, r);

            assertTrue(r.done.await(10, TimeUnit.SECONDS));
            assertArrayEquals(new byte[]{4, 3, 2, 1}, r.data);
            // All five statuses arrive in order, ending with the data.
            assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4), r.status);
            host.join(5000);
        }
    }

    @Test
    public void aClosedPortIsReportedAsAConnectError() throws Exception {
        int port;
        // Binding and then closing frees a port nobody listens on, so the connect is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Recorder r = new Recorder();
        Commu.getInstence().setCommuParams(loopback(port));
        Commu.getInstence().dataCommu(RuntimeEnvironment.getApplication(), new byte[]{1}, r);
        assertTrue(r.done.await(10, TimeUnit.SECONDS));
        assertEquals(ConnectException.CONNECT_FAIL, r.errorCode);
    }

    @Test
    public void withoutParamsTheAddressComesFromCommuXml() throws Exception {
        SocketConnection c = new SocketConnection();
        // A null params argument makes init take the address, port and timeout from its own
        // configuration, as the lines below check.
        c.init(RuntimeEnvironment.getApplication(), null);
        assertEquals("192.168.0.1", c.ip);
        assertEquals(8888, c.port);
        assertEquals(60, c.timeout);
    }
}
