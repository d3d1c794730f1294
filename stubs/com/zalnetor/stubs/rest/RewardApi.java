/*
 * Runs an HTTP server on the loopback address that takes a form POST, RSA-decrypts its msg field
 * with the private key into a second set of form fields, and answers with a JSON Status holding
 * the result encrypted with the public key. Any exception while parsing, decrypting, answering or
 * encrypting gives a 401 reply instead. The trantype comes from the outer form, falling back to
 * TranType inside msg. It selects creating, editing, deleting or card-linking a program, or
 * listing a merchant's live programs; the listing is delegated to loyaltyHost when that field is
 * set. Logging and answering each request happen under the object's lock, which guards the
 * programs map, the received log and the counter that numbers new program codes from P101. The
 * constructor starts the server, so getUrl works at once and close stops it.
 */
package com.zalnetor.stubs.rest;

import com.sun.net.httpserver.HttpExchange;
import com.zalnetor.stubs.host.LoyaltyCodes;
import com.zalnetor.stubs.host.PaymentHost;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stands in for the reward REST API (ConstantDeclaration.urlReward, ReportPortalAPI/API/RewardTran):
 * an HTTP server on 127.0.0.1 taking the app's form POST (trantype, Loginid, Sourceid, msg). "msg"
 * arrives RSA-encrypted with the public key that ships with the app (assets/keys), is decrypted with
 * the private key kept beside this file (and loaded into a delivered terminal's PED), and the reply
 * {"Status": …} is encrypted with the public key. It keeps the
 * merchants' reward programs (REWARDPROGRAMDEF creates, REWARDFEDITDELPRGDEF edits or deletes), the
 * cards linked to them (REWARDLINKCARDWITHPROGRAM) and lists them per merchant (TRANMERCHDETAIL).
 */
public class RewardApi implements Closeable {

    /** A reward program as the merchant defined it. */
    public static class Program {
        public String code, merchantId, terminalId, type, desc, visit, value, fromDate, toDate;
        public boolean deleted;
        public final List<String> linkedCards = new ArrayList<>();
    }

    public final Map<String, Program> programs = new LinkedHashMap<>();
    public final List<Map<String, String>> received = new ArrayList<>();
    /** The TCP host whose loyalty programs TRANMERCHDETAIL lists, when set (LoyaltyCodes). */
    public PaymentHost loyaltyHost;

    private final PublicKey publicKey;
    /** Its private key; a delivered terminal holds the same key in its PED (AESHelper.REWARD_KEY_INDEX). */
    public final PrivateKey privateKey;
    private final HttpServer server;
    private int programCounter = 100;

    public RewardApi(int port, String publicKeyBase64, String privateKeyBase64) throws Exception {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        publicKey = kf.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKeyBase64.trim())));
        privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKeyBase64.trim())));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ReportPortalAPI/API/RewardTran";
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            Map<String, String> msg = parseForm(rsa(Cipher.DECRYPT_MODE, form.getOrDefault("msg", "")));
            String trantype = form.getOrDefault("trantype", msg.getOrDefault("TranType", ""));
            String result;
            synchronized (this) {
                msg.put("trantype", trantype);
                received.add(msg);
                result = answer(trantype, msg);
            }
            reply = "{\"Status\":\"" + rsa(Cipher.ENCRYPT_MODE, result) + "\"}";
        } catch (Exception e) {
            status = 401;
            reply = "{\"Message\":\"Authorization has been denied for this request.\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String trantype, Map<String, String> m) {
        switch (trantype) {
            case "REWARDPROGRAMDEF": {
                Program p = new Program();
                p.code = "P" + (++programCounter);
                p.merchantId = m.get("MerchantID");
                p.terminalId = m.get("TerminalID");
                fill(p, m);
                programs.put(p.code, p);
                return result(0, "Program " + p.code + " created successfully");
            }
            case "REWARDFEDITDELPRGDEF": {
                Program p = programs.get(m.get("ProgramCode"));
                if (p == null || p.deleted || !p.merchantId.equals(m.get("MerchantID"))) {
                    return result(1, "Program not found");
                }
                if ("1".equals(m.get("IsDelete"))) {
                    p.deleted = true;
                    return result(0, "Program deleted successfully");
                }
                fill(p, m);
                return result(0, "Program updated successfully");
            }
            case "REWARDLINKCARDWITHPROGRAM": {
                Program p = programs.get(m.get("ProgramCode"));
                if (p == null || p.deleted) {
                    return result(1, "Program not found");
                }
                String card = m.getOrDefault("Track", "") + m.getOrDefault("MobileNO", "");
                if (p.linkedCards.contains(card)) {
                    return result(1, "Card already linked");
                }
                p.linkedCards.add(card);
                return result(0, "Card linked with program " + p.code);
            }
            case "TRANMERCHDETAIL": {
                if (loyaltyHost != null) {
                    return LoyaltyCodes.transactionHistory(loyaltyHost, m.get("MerchantID"));
                }
                StringBuilder arr = new StringBuilder("[");
                for (Program p : programs.values()) {
                    if (!p.deleted && p.merchantId.equals(m.get("MerchantID"))) {
                        arr.append(arr.length() > 1 ? "," : "").append("{\"ProgramCode\":").append(q(p.code)).append(",\"ProgramDesc\":").append(q(p.desc))
                                .append(",\"ProgramType\":").append(q(p.type)).append(",\"TransactionCount\":").append(q(String.valueOf(p.linkedCards.size()))).append("}");
                    }
                }
                return "{\"status\":0,\"Msg\":" + arr.append("]") + "}";
            }
            default:
                return result(1, "Unknown transaction type");
        }
    }

    private static void fill(Program p, Map<String, String> m) {
        p.type = m.getOrDefault("ProgramType", p.type);
        p.desc = m.getOrDefault("ProgramDesc", p.desc);
        p.visit = m.getOrDefault("Visit", p.visit);
        p.value = m.getOrDefault("Value", p.value);
        p.fromDate = m.getOrDefault("FromDate", p.fromDate);
        p.toDate = m.getOrDefault("ToDate", p.toDate);
    }

    private static String result(int status, String msg) {
        return "{\"status\":\"" + status + "\",\"Msg\":" + q(msg) + "}";
    }

    private static String q(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    /** RSA in 245-byte (encrypt) / 256-byte (decrypt) blocks, Base64 outside, as the app does. */
    private String rsa(int mode, String text) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, mode == Cipher.ENCRYPT_MODE ? publicKey : privateKey);
        byte[] in = mode == Cipher.ENCRYPT_MODE ? text.getBytes(StandardCharsets.UTF_8) : Base64.getMimeDecoder().decode(text.trim());
        int size = mode == Cipher.ENCRYPT_MODE ? 245 : 256;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += size) {
            out.write(c.doFinal(in, i, Math.min(size, in.length - i)));
        }
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(out.toByteArray()) : new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String s) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** RewardApi [port]; the public key from src/main/assets/keys, the private key from this folder. */
    public static void main(String[] args) throws Exception {
        RewardApi api = new RewardApi(args.length > 0 ? Integer.parseInt(args[0]) : 7522,
                new String(Files.readAllBytes(Paths.get("src/main/assets/keys", "reward_public.key")), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(Paths.get("stubs/com/zalnetor/stubs/rest", "reward_private.key")), StandardCharsets.UTF_8));
        System.out.println("reward API at " + api.getUrl());
        Thread.currentThread().join();
    }
}
