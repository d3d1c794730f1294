package com.zalnetor.stubs.soap;

import com.sun.net.httpserver.HttpServer;
import com.zalnetor.stubs.host.PaymentHost;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the domestic-remittance SOAP service that com.selneno.utils.HttpClientConstant calls
 * (DomesticRemittanceService.asmx, namespace http://tempuri.org/, setting PREFERENCE/DMTURL) and for
 * its DoProcess endpoint on the switch (ISO8583WS.asmx, setting PREFERENCE/DMTPROCESSURL): an HTTP
 * server on 127.0.0.1 that answers each method with a "&lt;method&gt;Result" of "00|..." or, refused,
 * "&lt;code&gt;|reason", from what it stores: the agents who log in on a terminal (user, password, MID,
 * TID, mobile, balance, login code), the remitters and beneficiaries as registered, the banks' accounts
 * that beneficiary validation looks up, the transfers and the one-time passwords sent. DoProcess hands
 * its clientString ("code" + "|"-separated fields) to the payment host as the switch's request.
 */
public class RemittanceServer implements Closeable {

    /** An agent (retailer) of the service; code is the login code that ValidateUser gives. */
    public static class User {
        public String name, password, mid, tid, mobile, code;
        public long balanceMinor;
    }

    private static final String[] REMITTER = {"RemitterId", "Remittername", "remMobile", "remAddress1", "remAddress2", "remCity",
            "remState", "remPin", "rememailInput", "proofID", "ProofNo", "AddproofID", "AddProofNo"};
    private static final String NO_REMITTER = "01|Remitter not registered";

    /** Agents by login code. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Remitters by mobile number: the properties they were registered (and updated) with. */
    public final Map<String, Map<String, String>> remitters = new LinkedHashMap<>();
    /** Beneficiaries by remitter mobile number: the properties they were registered with. */
    public final Map<String, List<Map<String, String>>> beneficiaries = new LinkedHashMap<>();
    /** Account holders' names by "account@IFSC", for BenValidation. */
    public final Map<String, String> accounts = new LinkedHashMap<>();
    public final List<Map<String, String>> transfers = new ArrayList<>();
    /** The OTP last sent to each mobile number (the SMS a run reads). */
    public final Map<String, String> otps = new LinkedHashMap<>();
    public final List<String> calls = new ArrayList<>();

    private final Set<String> verified = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final PaymentHost host;
    private final HttpServer server;
    private int counter = 1000;

    public RemittanceServer(int port, PaymentHost host) throws IOException {
        this.host = host;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", ex -> SoapGateway.serve(ex, (method, p) -> {
            synchronized (this) {
                calls.add(method);
                return answer(method, p);
            }
        }));
        server.start();
    }

    /** For PREFERENCE/DMTURL. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/DomesticRemittanceService.asmx";
    }

    /** For PREFERENCE/DMTPROCESSURL. */
    public String getProcessUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ISO8583WS.asmx";
    }

    public synchronized User addUser(String name, String password, String mid, String tid, String mobile, long balanceMinor) {
        User u = new User();
        u.name = name;
        u.password = password;
        u.mid = mid;
        u.tid = tid;
        u.mobile = mobile;
        u.balanceMinor = balanceMinor;
        u.code = "RT" + (++counter);
        users.put(u.code, u);
        return u;
    }

    private String answer(String method, Map<String, String> p) {
        for (String k : new String[] {"LoginCode", "RetailerCode", "LOGIN_CODE", "loginCode"}) {
            if (p.containsKey(k) && !users.containsKey(p.get(k))) {
                return "03|Invalid login code";
            }
        }
        User u = users.get(p.get("loginCode"));
        Map<String, String> r;
        List<Map<String, String>> bens;
        switch (method) {
            case "ValidateUser":
                for (User x : users.values()) {
                    if (x.name.equals(p.get("txtUserName")) && x.password.equals(p.get("password"))) {
                        return x.mid.equals(p.get("MID")) && x.tid.equals(p.get("TID")) ? "00|" + x.code + "|" + x.name
                                : "02|User is not registered on this terminal";
                    }
                }
                return "01|Invalid user name or password";
            case "CheckSenderRegistration":
            case "ViewRemitterDetails":
            case "ViewDetails":
                r = remitters.get(first(p, "remMobile", "MobileNo", "ViewData"));
                return r == null ? NO_REMITTER : method.startsWith("Check") ? "00|" + r.get("RemitterId") + "|" + r.get("Remittername") : "00|" + join(r, REMITTER);
            case "RemitterRegistration":
                if (remitters.containsKey(p.get("remMobile"))) {
                    return "04|Remitter already registered";
                }
                r = new LinkedHashMap<>(p);
                r.put("RemitterId", "RM" + (++counter));
                remitters.put(p.get("remMobile"), r);
                return "00|Remitter registered|" + r.get("RemitterId");
            case "UpdateRemitterDetails":
                r = remitters.get(p.get("remMobile"));
                if (r == null) {
                    return NO_REMITTER;
                }
                r.putAll(p);
                return "00|Remitter details updated|" + r.get("RemitterId");
            case "BeneficiaryRegistration":
                if (!remitters.containsKey(p.get("txtR_Mobile_N"))) {
                    return NO_REMITTER;
                }
                bens = beneficiaries.computeIfAbsent(p.get("txtR_Mobile_N"), k -> new ArrayList<>());
                if (find(bens, p.get("AccountNo"), p.get("IFSCCode")) != null) {
                    return "04|Beneficiary already registered";
                }
                r = new LinkedHashMap<>(p);
                if ("BenValidation".equals(p.get("Process"))) {
                    r.put("B_Name", accounts.get(p.get("AccountNo") + "@" + p.get("IFSCCode")));
                    if (r.get("B_Name") == null) {
                        return "05|Beneficiary account could not be validated";
                    }
                }
                r.put("BenId", "BN" + (++counter));
                bens.add(r);
                return "00|" + r.get("BenId") + "|" + r.get("B_Name");
            case "ViewBenDetails":
                if (!remitters.containsKey(p.get("RemitterMobileNo"))) {
                    return NO_REMITTER;
                }
                StringBuilder sb = new StringBuilder("00");
                for (Map<String, String> b : beneficiaries.getOrDefault(p.get("RemitterMobileNo"), new ArrayList<>())) {
                    sb.append('|').append(b.get("BenId")).append(',').append(b.get("B_Name")).append(',').append(b.get("AccountNo"))
                            .append(',').append(b.get("IFSCCode"));
                }
                return sb.toString();
            case "RemoveBen":
                bens = beneficiaries.getOrDefault(p.get("Rem_MobNo"), new ArrayList<>());
                return bens.remove(find(bens, p.get("AccNo"), p.get("IFSC_Code"))) ? "00|Beneficiary removed" : "07|Beneficiary not found";
            case "GetAvailableBalance":
                u = users.get(p.get("UserID"));
                return u == null ? "03|Invalid login code" : "00|" + money(u.balanceMinor);
            case "GetProcessingFee":
                return minor(p.get("TxnAmt")) <= 0 ? "08|Invalid amount" : "00|" + money(fee(minor(p.get("TxnAmt"))));
            case "ProccessDMTTxn":
                u = users.get(p.get("LOGIN_CODE"));
                if (!remitters.containsKey(p.get("REM_MOBILENO"))) {
                    return NO_REMITTER;
                }
                r = find(beneficiaries.getOrDefault(p.get("REM_MOBILENO"), new ArrayList<>()), p.get("BEN_ACCNO"), null);
                long amount = minor(p.get("AMOUNT"));
                if (r == null) {
                    return "07|Beneficiary not found";
                } else if (amount <= 0) {
                    return "08|Invalid amount";
                } else if (u.balanceMinor < amount + fee(amount)) {
                    return "09|Insufficient balance";
                }
                u.balanceMinor -= amount + fee(amount);
                r = new LinkedHashMap<>(p);
                r.put("TxnRef", "DMT" + (++counter));
                transfers.add(r);
                return "00|" + r.get("TxnRef") + "|" + money(amount) + "|" + money(fee(amount)) + "|" + money(u.balanceMinor);
            case "getUserProfileDetails":
                return "00|" + u.name + "|" + u.mobile + "|" + u.mid + "|" + u.tid + "|" + money(u.balanceMinor);
            case "ChangePassword":
                if (!u.password.equals(p.get("oldpassword"))) {
                    return "01|Invalid user name or password";
                } else if (empty(p.get("Newpassword")) || !p.get("Newpassword").equals(p.get("confirmPassword"))) {
                    return "10|New passwords do not match";
                }
                u.password = p.get("Newpassword");
                return "00|Password changed";
            case "SendOTPToMobile":
                otps.put(p.get("Mobile"), String.format(Locale.US, "%06d", random.nextInt(1000000)));
                verified.remove(p.get("Mobile"));
                return "00|OTP sent to " + p.get("Mobile");
            case "validateOtp":
                if (empty(p.get("OTP")) || !p.get("OTP").equals(otps.get(p.get("mobileno")))) {
                    return "11|Invalid OTP";
                }
                otps.remove(p.get("mobileno"));
                verified.add(p.get("mobileno"));
                return "00|OTP verified";
            case "ResetPassword":
                for (User x : users.values()) {
                    if (x.mobile.equals(p.get("MOBcode")) && !empty(p.get("Newpassword")) && verified.remove(x.mobile)) {
                        x.password = p.get("Newpassword");
                        return "00|Password reset";
                    }
                }
                return "11|OTP not verified";
            case "DoProcess":
                if (host == null) {
                    return "91|Switch not available";
                }
                String reply = host.process(p.get("clientString"));
                return reply == null ? "91|No reply from the switch" : reply;
            default:
                return null;
        }
    }

    private static Map<String, String> find(List<Map<String, String>> bens, String account, String ifsc) {
        for (Map<String, String> b : bens) {
            if (b.get("AccountNo").equals(account) && (ifsc == null || b.get("IFSCCode").equalsIgnoreCase(ifsc))) {
                return b;
            }
        }
        return null;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (p.containsKey(k)) {
                return p.get(k);
            }
        }
        return null;
    }

    private static String join(Map<String, String> m, String[] keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() == 0 ? "" : "|").append(m.getOrDefault(k, ""));
        }
        return sb.toString();
    }

    /** 1% of the amount, at least 10.00. */
    private static long fee(long amountMinor) {
        return Math.max(1000, amountMinor / 100);
    }

    private static long minor(String amount) {
        try {
            return new BigDecimal(amount.trim()).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String money(long minor) {
        return String.format(Locale.US, "%d.%02d", minor / 100, minor % 100);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the service on its own: RemittanceServer [port] [user password MID TID mobile balance] (a payment host on 7111). */
    public static void main(String[] args) throws Exception {
        PaymentHost host = new PaymentHost(7111);
        RemittanceServer s = new RemittanceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000, host);
        if (args.length > 6) {
            System.out.println("login code " + s.addUser(args[1], args[2], args[3], args[4], args[5], minor(args[6])).code);
        }
        System.out.println("remittance service at " + s.getUrl() + ", DoProcess at " + s.getProcessUrl());
        Thread.currentThread().join();
    }
}
