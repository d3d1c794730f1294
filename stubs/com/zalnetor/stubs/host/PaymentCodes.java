package com.zalnetor.stubs.host;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The payment host's answers for login/configuration (300), the card transactions (002 sale,
 * 004 cash at POS, 009 pre-auth, 064 load money, 065 balance update), status check (058) and
 * reversal (015). Card requests carry TID|MID|masked PAN|amount (12 digits, minor units)|tip|KSN|
 * track|name|PIN block|EMV tags|card type|…, the STAN at field 17.
 */
final class PaymentCodes {

    private PaymentCodes() {
    }

    static void registerAll(PaymentHost host) {
        host.register("300", PaymentCodes::login);
        for (String code : new String[]{"002", "004", "009", "064", "065"}) {
            host.register(code, (h, f) -> cardTransaction(h, code, f));
        }
        host.register("058", PaymentCodes::statusCheck);
        host.register("015", PaymentCodes::reversal);
    }

    /** serial|version|integration||platform|app version|imei| → the terminal's configuration as JSON. */
    static String login(PaymentHost host, String[] f) {
        PaymentHost.Terminal t = host.terminals.get(f[0]);
        if (t == null || f.length < 7 || f[6].isEmpty()) {
            return "{\"RespCode\":\"05\",\"RespDesc\":\"Terminal not registered\"}";
        }
        Date now = new Date();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now);
        long today = 0, month = 0;
        for (PaymentHost.Transaction x : host.transactions) {
            if (x.tid.equals(t.tid) && "00".equals(x.responseCode) && !x.reversed && x.date.startsWith(stamp.substring(0, 6))) {
                month += x.amountMinor;
                if (x.date.equals(stamp.substring(0, 8))) {
                    today += x.amountMinor;
                }
            }
        }
        return "{" + json("RespCode", "00") + "," + json("RespDesc", "Success") + "," + json("MID", t.mid) + ","
                + json("TID", t.tid) + "," + json("MENU", "11110011100000000001") + "," + json("Merchant_Name", t.merchantName) + ","
                + json("Address", t.address) + "," + json("CITY", t.city) + "," + json("IsDUKPT", "1") + ","
                + json("ISContactlessEnabled", t.contactless ? "1" : "0") + "," + json("ISREMOTEKEYDOWNLOAD", "0") + ","
                + json("DiscountRate", "0.0") + "," + json("SERVERYEAR", stamp.substring(0, 4)) + "," + json("SERVERMONTH", stamp.substring(4, 6)) + ","
                + json("SERVERDAY", stamp.substring(6, 8)) + "," + json("SERVERHH", stamp.substring(8, 10)) + "," + json("SERVERMM", stamp.substring(10, 12)) + ","
                + json("SERVERXX", stamp.substring(12, 14)) + "," + json("visa_pin_limit", "5000.00") + "," + json("visa_txn_limit", "8000.00") + ","
                + json("master_pin_limit", "5000.00") + "," + json("master_txn_limit", "8000.00") + ","
                + json("maestro_pin_limit", "3000.00") + "," + json("maestro_txn_limit", "5000.00") + ","
                + json("rupay_pin_limit", "3000.00") + "," + json("rupay_txn_limit", "5000.00") + ","
                + json("OneTime_Limit", String.valueOf(t.oneTimeLimit)) + "," + json("Daily_Limit", "10000000") + "," + json("Monthly_Limit", "10000000") + ","
                + json("Batch_No", t.batch) + "," + json("DAILYTRAN", major(today)) + "," + json("MONTHLYTRAN", major(month)) + ","
                + json("IsFastlaneEnabled", "0") + "," + json("sponsorBankName", "Host Bank") + "," + json("FuelCompany", "") + ","
                + json("ISManualEntryEnabled", "0") + "}";
    }

    /** Approves or declines by rule and books the transaction. */
    static String cardTransaction(PaymentHost host, String code, String[] f) {
        PaymentHost.Transaction x = new PaymentHost.Transaction();
        x.code = code;
        x.tid = f[0];
        x.mid = f.length > 1 ? f[1] : "";
        x.maskedPan = f.length > 2 ? f[2] : "";
        x.track = (f.length > 6 ? f[5] + f[6] : "");
        x.stan = f.length > 17 ? f[17] : "";
        x.rrn = host.nextRrn();
        x.auth = "";
        try {
            x.amountMinor = Long.parseLong(f[3].trim());
        } catch (RuntimeException e) {
            x.amountMinor = -1;
        }
        PaymentHost.Terminal t = host.terminalByTid(x.tid, x.mid);
        long balance = host.balances.getOrDefault(x.maskedPan, host.openingBalance);
        boolean debit = !code.equals("064") && !code.equals("065");
        if (t == null) {
            x.responseCode = "03";
        } else if (x.amountMinor <= 0 && !code.equals("065")) {
            x.responseCode = "13";
        } else if (findByStan(host, x.tid, x.stan) != null) {
            x.responseCode = "94";
        } else if (x.amountMinor > t.oneTimeLimit * 100) {
            x.responseCode = "61";
        } else if (debit && balance < x.amountMinor) {
            x.responseCode = "51";
        } else {
            x.responseCode = "00";
            x.auth = x.rrn.substring(6);
            if (debit) {
                host.balances.put(x.maskedPan, balance - x.amountMinor);
            } else if (code.equals("064")) {
                host.balances.put(x.maskedPan, balance + x.amountMinor);
            }
        }
        Date now = new Date();
        x.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        x.reply = x.responseCode + "|" + new SimpleDateFormat("HHmmss", Locale.US).format(now) + "|"
                + new SimpleDateFormat("MMdd", Locale.US).format(now) + "|" + x.rrn + "|" + x.auth + "||"
                + (t == null ? "" : t.batch) + "|" + x.stan + "|N|" + x.rrn.substring(6);
        host.transactions.add(x);
        return x.reply;
    }

    /** TID|MID|STAN|amount|… → the booked transaction's reply, or "98|No Record Found". */
    static String statusCheck(PaymentHost host, String[] f) {
        PaymentHost.Transaction x = f.length > 2 ? findByStan(host, f[0], f[2]) : null;
        return x == null ? "98|No Record Found" : x.reply;
    }

    /** TID|MID|tran id|KSN+track|EMV tags|response code|… → undoes the matching approved transaction. */
    static String reversal(PaymentHost host, String[] f) {
        PaymentHost.Reversal r = new PaymentHost.Reversal();
        r.tid = f[0];
        r.originalData = f.length > 3 ? f[3] : "";
        r.responseCode = f.length > 5 ? f[5] : "";
        host.reversals.add(r);
        for (int i = host.transactions.size() - 1; i >= 0; i--) {
            PaymentHost.Transaction x = host.transactions.get(i);
            if (x.tid.equals(r.tid) && !r.originalData.isEmpty() && x.track.equals(r.originalData)) {
                r.transaction = x;
                if (x.reversed) {
                    return "Transaction already reversed";
                }
                if (!"00".equals(x.responseCode)) {
                    continue;
                }
                x.reversed = true;
                if (!x.code.equals("064") && !x.code.equals("065")) {
                    host.balances.merge(x.maskedPan, x.amountMinor, Long::sum);
                } else if (x.code.equals("064")) {
                    host.balances.merge(x.maskedPan, -x.amountMinor, Long::sum);
                }
                return "00|Reversal successful|" + x.rrn;
            }
        }
        return "No records found";
    }

    private static PaymentHost.Transaction findByStan(PaymentHost host, String tid, String stan) {
        if (stan == null || stan.isEmpty()) {
            return null;
        }
        for (PaymentHost.Transaction x : host.transactions) {
            if (x.tid.equals(tid) && x.stan.equals(stan) && !x.reversed) {
                return x;
            }
        }
        return null;
    }

    private static String major(long minor) {
        return String.format(Locale.US, "%d.%02d", minor / 100, minor % 100);
    }

    private static String json(String key, String value) {
        return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
