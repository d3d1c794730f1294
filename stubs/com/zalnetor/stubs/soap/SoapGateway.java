/*
 * Runs an HTTP server on the loopback address that parses each request as a namespace-aware SOAP
 * 1.1 envelope. It takes the first element inside Body as the method name and that element's child
 * elements as a map of text parameters, and wraps the answer in a method Response and Result
 * envelope. The static serve is shared with RemittanceServer: a null answer becomes a 500 fault
 * naming the method, and any exception a 500 fault carrying its message. Here answer runs under
 * the object's lock after logging the method in calls, and builds the sale list, detail report and
 * charge slip from the card transactions of the PaymentHost given to the constructor, finding no
 * records when that host is null. QR payments enter through receiveQrPayment, numbered from QR5001
 * with an approval code of 100000 plus the counter. A refund marks the original as refunded and
 * books a second payment flagged as a refund, which the history lists and the batch summary
 * subtracts from the total.
 */
package com.zalnetor.stubs.soap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalnetor.stubs.host.MerchantCodes;
import com.zalnetor.stubs.host.PaymentHost;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the SOAP gateway (HttpClient1.URL, ISO8583Service.asmx, namespace
 * http://tempuri.org/): an HTTP server on 127.0.0.1 that reads SOAP 1.1 envelopes and answers
 * each method the app calls with a "&lt;method&gt;Result" from what it stores and from the card
 * transactions booked by the payment host it is given: sale lists for the void screen
 * (getSaleTxn), the detail report, charge slips, issuer script values, merchant referrals,
 * receipt uploads, and the BharatQR payments it was notified of, with their refunds and batch
 * summary. Unknown methods get a SOAP fault. getOrderDetails answers from the orders put in
 * {@link #orders}.
 */
public class SoapGateway implements Closeable {

    /** A QR payment credited to a merchant, or its refund (refund = true). */
    public static class QrPayment {
        public String code, tid, merchantId, payer, mode, approvalCode, date, time;
        public long amountMinor;
        public boolean refund, refunded;
    }

    public final List<Map<String, String>> issuerScripts = new ArrayList<>();
    public final List<Map<String, String>> referrals = new ArrayList<>();
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public final List<Map<String, String>> uploadDetails = new ArrayList<>();
    public final List<QrPayment> qrPayments = new ArrayList<>();
    /** Open orders: order id to amount ("25.00"). */
    public final Map<String, String> orders = new LinkedHashMap<>();
    public final List<String> calls = new ArrayList<>();

    private final PaymentHost host;
    private final HttpServer server;
    private int qrCounter = 5000;

    public SoapGateway(int port, PaymentHost host) throws IOException {
        this.host = host;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ISO8583Service.asmx";
    }

    /** The QR network's notice that a payer paid this terminal's (TID, MID) merchant QR. */
    public synchronized QrPayment receiveQrPayment(String tid, String merchantId, long amountMinor, String payer, String mode) {
        QrPayment p = new QrPayment();
        Date now = new Date();
        p.code = "QR" + (++qrCounter);
        p.tid = tid;
        p.merchantId = merchantId;
        p.amountMinor = amountMinor;
        p.payer = payer;
        p.mode = mode;
        p.approvalCode = String.valueOf(100000 + qrCounter);
        p.date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(now);
        p.time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
        qrPayments.add(p);
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        serve(ex, (method, p) -> {
            synchronized (this) {
                calls.add(method);
                return answer(method, p);
            }
        });
    }

    /**
     * Reads one SOAP 1.1 request and writes the answerer's reply to it as "&lt;method&gt;Result", or a
     * fault where it answers null (shared with RemittanceServer).
     */
    static void serve(HttpExchange ex, BiFunction<String, Map<String, String>, String> answerer) throws IOException {
        int status = 200;
        String body;
        try {
            Document doc = parse(ex.getRequestBody());
            Element bodyEl = firstElement(doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0));
            String method = bodyEl.getLocalName();
            Map<String, String> p = new LinkedHashMap<>();
            for (Node n = bodyEl.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    p.put(n.getLocalName(), n.getTextContent());
                }
            }
            String result = answerer.apply(method, p);
            if (result == null) {
                status = 500;
                body = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method " + esc(method) + "</faultstring></soap:Fault>");
            } else {
                body = envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(result) + "</" + method + "Result></" + method + "Response>");
            }
        } catch (Exception e) {
            status = 500;
            body = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String method, Map<String, String> p) {
        switch (method) {
            case "getSaleTxn":
                return saleList(p.get("terminal_id"), p.get("card_no"));
            case "mPOSgetDetailReport":
                return detailReport(p.get("terminal_id"), p.get("merchant_id"));
            case "getChargeSlip_ByRRN":
                return chargeSlip(p.get("terminal_id"), p.get("rrn"));
            case "setIssuerScriptValue":
                if (empty(p.get("rrn")) || empty(p.get("issuer_script_value"))) {
                    return "05|Missing RRN or script";
                }
                issuerScripts.add(p);
                return "00|Issuer script value saved";
            case "Merchantreferral":
                if (empty(p.get("MIDreferralName")) || empty(p.get("MIDreferralContactNo"))) {
                    return "05|Referral name and contact are required";
                }
                referrals.add(p);
                return "00|Referral registered. Reference " + (1000 + referrals.size());
            case "UploadFile":
                try {
                    uploads.put(p.get("fileName"), Base64.getMimeDecoder().decode(p.get("f")));
                } catch (RuntimeException e) {
                    return "0|Invalid file";
                }
                uploadDetails.add(p);
                return "1|Uploaded " + p.get("fileName");
            case "getOrderDetails":
                // status$order id$message$amount, or a message without '$' when there is no such order
                String orderAmount = orders.get(p.get("order_id"));
                return orderAmount == null ? "No order " + p.get("order_id") : "00$" + p.get("order_id") + "$Order found$" + orderAmount;
            case "FunTPALLTransData":
                return qrHistory(p.get("terminal_id"));
            case "FunMasterPassRefundTransaction":
                return qrRefund(p);
            case "FunThirdPatybatchSummary":
                return qrSummary(p.get("terminal_id"));
            default:
                return null;
        }
    }

    /** "1=" + rrn,auth,date,time,amount,stan,… records of the card's live sales. */
    private String saleList(String tid, String cardNo) {
        if (host == null) {
            return "No records found";
        }
        String card = cardNo == null ? "" : cardNo.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        boolean any = false;
        for (PaymentHost.Transaction x : host.transactions()) {
            if (!x.tid.equals(tid) || !x.maskedPan.replace(" ", "").equals(card) || !"00".equals(x.responseCode)
                    || !(x.code.equals("002") || x.code.equals("004"))) {
                continue;
            }
            any = true;
            if (x.reversed) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(x.rrn).append(',').append(x.auth).append(',').append(MerchantCodes.displayDate(x)).append(',')
                    .append(MerchantCodes.displayTime(x)).append(',').append(String.format(Locale.US, "%012d", x.amountMinor)).append(',')
                    .append(x.stan).append(",,,").append(issuerScriptOf(x.rrn)).append(",,,,");
        }
        if (sb.length() > 0) {
            return "1=" + sb;
        }
        return any ? "1=Already refunded." : "No records found";
    }

    private String issuerScriptOf(String rrn) {
        for (Map<String, String> m : issuerScripts) {
            if (rrn.equals(m.get("rrn"))) {
                return m.get("issuer_script_value");
            }
        }
        return "";
    }

    private String detailReport(String tid, String mid) {
        StringBuilder sb = new StringBuilder("{\"tblRsp\":[");
        boolean first = true;
        if (host != null) {
            for (PaymentHost.Transaction x : host.transactions()) {
                if (!x.tid.equals(tid) || !x.mid.equals(mid) || !"00".equals(x.responseCode)) {
                    continue;
                }
                PaymentHost.Terminal t = host.terminalByTid(x.tid, x.mid);
                sb.append(first ? "" : ",").append("{").append(json("Card_No", x.maskedPan)).append(',')
                        .append(json("Amount", String.format(Locale.US, "%d.%02d", x.amountMinor / 100, x.amountMinor % 100))).append(',')
                        .append(json("Auth_Code", x.auth)).append(',').append(json("Batch_No", t == null ? "" : t.batch)).append(',')
                        .append(json("Txn_Type", x.code.equals("003") ? "VOID" : x.reversed ? "SALE (VOIDED)" : x.code.equals("004") ? "CASH AT POS" : "SALE"))
                        .append(',').append(json("Invoice_No", x.stan)).append("}");
                first = false;
            }
        }
        return sb.append("]}").toString();
    }

    /** rrn is "A" + STAN for a given receipt or "L000000" for the last one. */
    private String chargeSlip(String tid, String key) {
        if (host == null || key == null || key.isEmpty()) {
            return "25|No Record Found";
        }
        PaymentHost.Transaction found = null;
        if (key.startsWith("L")) {
            found = MerchantCodes.lastApproved(host, tid);
        } else {
            String stan = key.substring(1);
            for (PaymentHost.Transaction x : host.transactions()) {
                if (x.tid.equals(tid) && x.stan.equals(stan) && "00".equals(x.responseCode)) {
                    found = x;
                }
            }
        }
        return found == null ? "25|No Record Found" : MerchantCodes.receiptRecord(host, found);
    }

    private String qrHistory(String tid) {
        StringBuilder arr = new StringBuilder("[");
        for (QrPayment p : qrPayments) {
            if (!p.tid.equals(tid)) {
                continue;
            }
            arr.append(arr.length() > 1 ? "," : "").append("{").append(json("TransactionCode", p.code)).append(",\"TranType\":").append(p.refund)
                    .append(',').append(json("TranDate", p.date)).append(',')
                    .append(json("TranAmount", String.format(Locale.US, "%d.%02d", p.amountMinor / 100, p.amountMinor % 100))).append(',')
                    .append(json("Description", p.refund ? "Refund" : "Payment received")).append(',').append(json("BenificiaryCust", p.payer)).append(',')
                    .append(json("TranTime", p.time)).append(',').append(json("IsRefund", p.refunded ? "1" : "0")).append(',')
                    .append(json("TranMode", p.mode)).append(',').append(json("ApprovalCode", p.approvalCode)).append("}");
        }
        arr.append("]");
        if (arr.length() == 2) {
            return "{\"status\":2,\"Msg\":\"No records found\"}";
        }
        return "{\"status\":0,\"Msg\":" + quote(arr.toString()) + "}";
    }

    /** merchant id (the terminal's RuPay merchant ID)|yyyy-MM-dd|amount|transaction code|approval code. */
    private String qrRefund(Map<String, String> p) {
        for (QrPayment q : qrPayments) {
            if (!q.refund && q.code.equals(p.get("transaction_code"))) {
                if (q.refunded) {
                    return "{\"status\":1,\"Msg\":\"Already refunded\"}";
                }
                String amount = String.format(Locale.US, "%d.%02d", q.amountMinor / 100, q.amountMinor % 100);
                PaymentHost.Terminal t = host == null ? null : host.terminalByTid(q.tid, q.merchantId);
                if (!amount.equals(p.get("amount")) || t == null || !t.rupayMerchantId.equals(p.get("merchant_id"))) {
                    return "{\"status\":1,\"Msg\":\"Refund details do not match\"}";
                }
                q.refunded = true;
                QrPayment r = receiveQrPayment(q.tid, q.merchantId, q.amountMinor, q.payer, q.mode);
                r.refund = true;
                return "{\"status\":0,\"Msg\":\"Refund successful\",\"RefundCode\":\"" + r.code + "\"}";
            }
        }
        return "{\"status\":1,\"Msg\":\"Transaction not found\"}";
    }

    /** Five "mode,count,amount" rows (payments by mode, then refunds) and the total. */
    private String qrSummary(String tid) {
        String[] modes = {"BHARATQR VISA", "BHARATQR MASTER", "BHARATQR RUPAY", "UPI", "REFUND"};
        long[] count = new long[5], amount = new long[5];
        long totalCount = 0, total = 0;
        for (QrPayment p : qrPayments) {
            if (!p.tid.equals(tid)) {
                continue;
            }
            int i = p.refund ? 4 : p.mode.equalsIgnoreCase("VISA") ? 0 : p.mode.equalsIgnoreCase("MASTER") ? 1 : p.mode.equalsIgnoreCase("RUPAY") ? 2 : 3;
            count[i]++;
            amount[i] += p.amountMinor;
            totalCount++;
            total += p.refund ? -p.amountMinor : p.amountMinor;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(modes[i]).append(',').append(count[i]).append(',').append(String.format(Locale.US, "%d.%02d", amount[i] / 100, amount[i] % 100)).append('|');
        }
        return sb.append("Total,").append(totalCount).append(',').append(String.format(Locale.US, "%d.%02d", total / 100, Math.abs(total % 100))).toString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String json(String k, String v) {
        return quote(k) + ":" + quote(v == null ? "" : v);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + inner + "</soap:Body></soap:Envelope>";
    }

    private static Document parse(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(buf.toByteArray()));
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the gateway on its own with its own payment host: SoapGateway [port] [host port]. */
    public static void main(String[] args) throws Exception {
        PaymentHost host = new PaymentHost(args.length > 1 ? Integer.parseInt(args[1]) : 7111);
        SoapGateway g = new SoapGateway(args.length > 0 ? Integer.parseInt(args[0]) : 7900, host);
        System.out.println("SOAP gateway at " + g.getUrl() + ", payment host on 127.0.0.1:" + host.getPort());
        Thread.currentThread().join();
    }
}
