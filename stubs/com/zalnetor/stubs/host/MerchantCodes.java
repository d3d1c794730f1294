package com.zalnetor.stubs.host;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The payment host's answers for the merchant screens, from the card transactions it booked:
 * 012 transaction by invoice (the void screen's lookup), 003 void, 013 last receipt and 018 any
 * receipt. The invoice of a card transaction is its STAN (request field 17, the terminal's
 * systrace). Receipt records have the charge-slip layout the SOAP gateway also answers with.
 */
public final class MerchantCodes {

    private MerchantCodes() {
    }

    static void registerAll(PaymentHost host) {
        host.register("012", MerchantCodes::transactionByInvoice);
        host.register("003", MerchantCodes::doVoid);
        host.register("013", (h, f) -> receipt(h, f, true));
        host.register("018", (h, f) -> receipt(h, f, false));
    }

    /** TID|invoice||app version|country|platform → "1=" + the sale's fields, or why not. */
    static String transactionByInvoice(PaymentHost host, String[] f) {
        PaymentHost.Transaction x = byInvoice(host, f[0], f.length > 1 ? f[1] : "", true);
        if (x == null) {
            return "1=No Record Found.";
        }
        if (x.reversed) {
            return "1=Already refunded.";
        }
        String[] req = request(host, x);
        String[] r = new String[30];
        java.util.Arrays.fill(r, "");
        r[0] = displayDate(x);
        r[1] = displayTime(x);
        r[3] = String.format(Locale.US, "%012d", x.amountMinor);
        r[4] = x.rrn;
        r[6] = x.responseCode;
        r[7] = x.auth;
        r[8] = replyField(x, 6);
        r[9] = field(req, 7);
        r[10] = x.stan;
        r[11] = x.track;
        r[14] = x.maskedPan;
        r[29] = x.stan;
        return "1=" + String.join("|", r);
    }

    /** "TID,MID,invoice,app version,txn code,integration,country" → the void's reply. */
    static String doVoid(PaymentHost host, String[] pipeFields) {
        String[] f = String.join("|", pipeFields).split(",", -1);
        if (f.length < 3) {
            return "30|Format error";
        }
        PaymentHost.Terminal t = host.terminalByTid(f[0], f[1]);
        if (t == null) {
            return "03|Invalid merchant";
        }
        PaymentHost.Transaction sale = byInvoice(host, f[0], f[2], true);
        if (sale == null) {
            return "25|Unable to locate record";
        }
        if (sale.reversed) {
            return "12|Transaction already voided";
        }
        sale.reversed = true;
        host.balances.merge(sale.maskedPan, sale.amountMinor, Long::sum);
        PaymentHost.Transaction v = new PaymentHost.Transaction();
        Date now = new Date();
        v.code = "003";
        v.tid = sale.tid;
        v.mid = sale.mid;
        v.maskedPan = sale.maskedPan;
        v.amountMinor = sale.amountMinor;
        v.track = "";
        v.stan = sale.stan;
        v.rrn = host.nextRrn();
        v.auth = v.rrn.substring(6);
        v.responseCode = "00";
        v.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        v.reply = "00|" + new SimpleDateFormat("HHmmss", Locale.US).format(now) + "|" + new SimpleDateFormat("MMdd", Locale.US).format(now)
                + "|" + v.rrn + "|" + v.auth + "||" + t.batch + "|" + v.stan + "|||" + sale.stan;
        host.transactions.add(v);
        return v.reply;
    }

    /** TID|MID|L|… (013) or TID|MID|A|transaction id|… (018) → the receipt record. */
    static String receipt(PaymentHost host, String[] f, boolean last) {
        PaymentHost.Transaction x = null;
        if (last) {
            x = lastApproved(host, f[0]);
        } else if (f.length > 3) {
            for (PaymentHost.Transaction t : host.transactions()) {
                if (t.tid.equals(f[0]) && "00".equals(t.responseCode) && (f[3].equals(t.rrn) || f[3].equals(t.stan))) {
                    x = t;
                }
            }
        }
        return x == null ? "25|No Record Found" : receiptRecord(host, x);
    }

    /** The last approved transaction of a terminal, or null. */
    public static PaymentHost.Transaction lastApproved(PaymentHost host, String tid) {
        PaymentHost.Transaction x = null;
        for (PaymentHost.Transaction t : host.transactions()) {
            if (t.tid.equals(tid) && "00".equals(t.responseCode)) {
                x = t;
            }
        }
        return x;
    }

    /**
     * 00|type|date|time|rrn|TID|MID|batch|stan|auth|amount|tip|…|location|city|card no|name|
     * X_entry|merchant|APPL|AID|TVR|TSI|entry|systrace|…|card type (field 29).
     */
    public static String receiptRecord(PaymentHost host, PaymentHost.Transaction x) {
        PaymentHost.Transaction sale = x.code.equals("003") ? byInvoice(host, x.tid, x.stan, true) : x;
        String[] req = sale == null ? new String[0] : request(host, sale);
        PaymentHost.Terminal t = host.terminalByTid(x.tid, x.mid);
        String[] r = new String[30];
        java.util.Arrays.fill(r, "");
        r[0] = "00";
        r[1] = x.code.equals("003") ? "VOID SALE" : x.code.equals("004") ? "CASH AT POS" : x.code.equals("009") ? "P" : "SALE";
        r[2] = displayDate(x);
        r[3] = displayTime(x);
        r[4] = x.rrn;
        r[5] = x.tid;
        r[6] = x.mid;
        r[7] = t == null ? "" : t.batch;
        r[8] = x.stan;
        r[9] = x.auth;
        r[10] = String.valueOf(x.amountMinor);
        r[11] = digits(field(req, 4));
        r[13] = t == null ? "" : t.address;
        r[14] = t == null ? "" : t.city;
        r[15] = x.maskedPan;
        r[16] = field(req, 7);
        r[17] = "X_" + field(req, 14);
        r[18] = t == null ? "" : t.merchantName;
        r[24] = x.stan;
        r[29] = field(req, 10);
        return String.join("|", r);
    }

    /** The approved card sale (or cash/pre-auth) of a terminal with this invoice. */
    static PaymentHost.Transaction byInvoice(PaymentHost host, String tid, String invoice, boolean includeVoided) {
        for (PaymentHost.Transaction t : host.transactions()) {
            if (t.tid.equals(tid) && t.stan.equals(invoice) && "00".equals(t.responseCode) && !t.code.equals("003")
                    && (includeVoided || !t.reversed)) {
                return t;
            }
        }
        return null;
    }

    /** The request fields the host received for a booked transaction. */
    public static String[] request(PaymentHost host, PaymentHost.Transaction x) {
        List<String> requests;
        synchronized (host) {
            requests = new java.util.ArrayList<>(host.requests);
        }
        for (String q : requests) {
            if (q.startsWith(x.code)) {
                String[] f = q.substring(3).split("\\|", -1);
                if (f.length > 17 && f[0].equals(x.tid) && f[17].equals(x.stan)) {
                    return f;
                }
            }
        }
        return new String[0];
    }

    public static String displayDate(PaymentHost.Transaction x) {
        return x.date.substring(6, 8) + "/" + x.date.substring(4, 6) + "/" + x.date.substring(0, 4);
    }

    public static String displayTime(PaymentHost.Transaction x) {
        String hhmmss = replyField(x, 1);
        return hhmmss.length() < 6 ? "00:00:00" : hhmmss.substring(0, 2) + ":" + hhmmss.substring(2, 4) + ":" + hhmmss.substring(4, 6);
    }

    static String replyField(PaymentHost.Transaction x, int i) {
        return field(x.reply == null ? new String[0] : x.reply.split("\\|", -1), i);
    }

    static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private static String digits(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? "0" : d;
    }
}
