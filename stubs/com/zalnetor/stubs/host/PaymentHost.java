package com.zalnetor.stubs.host;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the payment host (the TCP switch the terminal reaches at 203.0.113.10, port
 * setting PORTNUMBER): listens on 127.0.0.1 and speaks TcpClient's framing, request
 * "A&lt;code&gt;field|field…&lt;ETX&gt;" and reply "&lt;STX&gt;payload&lt;ETX&gt;" (the markers as literal text). Each
 * request code has its own {@link RequestHandler}; the host keeps the terminals it serves, the
 * cards' balances, the transactions it booked and the reversals it took. Other codes (void,
 * receipts, prepaid, loyalty) are added with {@link #register}.
 */
public class PaymentHost implements Closeable {

    /** Answers one request; null means the host sends no reply (the link dropped it). */
    public interface RequestHandler {
        String handle(PaymentHost host, String[] fields);
    }

    /** A terminal the host serves, found by its device serial at login. */
    public static class Terminal {
        public final String serial, tid, mid, merchantName;
        /** The merchant's address and city, sent at login and on receipt records. */
        public String address = "", city = "";
        /** The merchant's RuPay (BharatQR) merchant ID, which a QR refund must name. */
        public String rupayMerchantId = "";
        /** Largest single transaction, in major units. */
        public long oneTimeLimit = 10000000;
        public String batch = "000001";
        public boolean contactless = true;

        public Terminal(String serial, String tid, String mid, String merchantName) {
            this.serial = serial;
            this.tid = tid;
            this.mid = mid;
            this.merchantName = merchantName;
        }
    }

    /** A booked card transaction and the reply it was given. */
    public static class Transaction {
        public String code, tid, mid, maskedPan, stan, rrn, auth, responseCode, track, reply, date;
        public long amountMinor;
        public boolean reversed;
    }

    /** A reversal as received, with the transaction it undid (null when none matched). */
    public static class Reversal {
        public String tid, originalData, responseCode;
        public Transaction transaction;
    }

    public final Map<String, Terminal> terminals = new ConcurrentHashMap<>();
    public final Map<String, Long> balances = new ConcurrentHashMap<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public final List<Reversal> reversals = new ArrayList<>();
    public final List<String> requests = new ArrayList<>();
    /** Balance of a card the host has not seen before, in minor units. */
    public long openingBalance = 10000000;
    /** Prepaid cards the host issued: card number → balance in minor units. */
    public final Map<String, Long> prepaidBalances = new ConcurrentHashMap<>();
    /** OTPs sent to prepaid cardholders for a pending top-up or withdrawal: card number → OTP. */
    public final Map<String, String> prepaidOtps = new ConcurrentHashMap<>();
    /** Loyalty programs by code, in the order created (LoyaltyCodes). */
    public final Map<String, LoyaltyCodes.Program> loyaltyPrograms = new LinkedHashMap<>();
    /** Customers of the loyalty cards the host issued: card number → customer. */
    public final Map<String, LoyaltyCodes.Customer> loyaltyCustomers = new ConcurrentHashMap<>();
    /** Each issued loyalty card's points in the program it is linked to: card number → member. */
    public final Map<String, LoyaltyCodes.Member> loyaltyMembers = new ConcurrentHashMap<>();
    /** The clear base derivation key the terminals' DUKPT keys come from; null when none is shared. */
    public byte[] bdk;

    private final Map<String, RequestHandler> handlers = new HashMap<>();
    private final Map<String, Integer> repliesToDrop = new HashMap<>();
    private final ServerSocket server;
    private int rrnCounter = 100000;

    public PaymentHost(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        PaymentCodes.registerAll(this);
        PrepaidCodes.registerAll(this);
        MerchantCodes.registerAll(this);
        LoyaltyCodes.registerAll(this);
        Thread acceptor = new Thread(this::acceptLoop, "payment-host");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized void register(String code, RequestHandler handler) {
        handlers.put(code, handler);
    }

    public Terminal addTerminal(String serial, String tid, String mid, String merchantName) {
        Terminal terminal = new Terminal(serial, tid, mid, merchantName);
        terminals.put(serial, terminal);
        return terminal;
    }

    /** The next n requests with this code are processed but their replies are lost on the way back. */
    public synchronized void dropReplies(String code, int n) {
        repliesToDrop.put(code, n);
    }

    public synchronized Terminal terminalByTid(String tid, String mid) {
        for (Terminal t : terminals.values()) {
            if (t.tid.equals(tid) && t.mid.equals(mid)) {
                return t;
            }
        }
        return null;
    }

    public synchronized String nextRrn() {
        return String.format("%012d", ++rrnCounter);
    }

    public synchronized List<Transaction> transactions() {
        return new ArrayList<>(transactions);
    }

    public synchronized List<Reversal> reversals() {
        return new ArrayList<>(reversals);
    }

    /** Frames and dispatches one request text (without the leading "A" and the ETX). */
    public synchronized String process(String request) {
        requests.add(request);
        if (request.length() < 3) {
            return "30|Format error";
        }
        String code = request.substring(0, 3);
        RequestHandler handler = handlers.get(code);
        String reply = handler == null ? "12|Invalid transaction" : handler.handle(this, request.substring(3).split("\\|", -1));
        Integer drop = repliesToDrop.get(code);
        if (drop != null && drop > 0) {
            repliesToDrop.put(code, drop - 1);
            return null;
        }
        return reply;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "payment-host-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            String text = "";
            int b;
            while (!text.contains("<ETX>") && (b = in.read()) != -1) {
                buffer.write(b);
                text = buffer.toString(StandardCharsets.UTF_8.name());
            }
            int end = text.indexOf("<ETX>");
            if (end < 0) {
                return;
            }
            String request = text.substring(text.startsWith("A") ? 1 : 0, end);
            String reply = process(request);
            if (reply == null) {
                // hold the line open without answering until the terminal gives up
                while (in.read() != -1) {
                    // discard
                }
                return;
            }
            OutputStream out = s.getOutputStream();
            out.write(("<STX>" + reply + "<ETX>\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException ignored) {
            // the terminal closed the line
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** Runs the host on its own: PaymentHost [port] [serial tid mid name [address city]]. */
    public static void main(String[] args) throws Exception {
        PaymentHost host = new PaymentHost(args.length > 0 ? Integer.parseInt(args[0]) : 7111);
        if (args.length >= 5) {
            Terminal t = host.addTerminal(args[1], args[2], args[3], args[4]);
            if (args.length >= 7) {
                t.address = args[5];
                t.city = args[6];
            }
        }
        System.out.println("payment host on 127.0.0.1:" + host.getPort());
        Thread.currentThread().join();
    }
}
