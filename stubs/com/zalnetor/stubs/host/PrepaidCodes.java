package com.zalnetor.stubs.host;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The payment host's answers for prepaid cards: 026 issue, 027 top-up, 028 withdrawal, 029
 * balance. Requests carry TID|MID||amount (12 digits, minor units)|ICC data|KSN|encrypted track|
 * ||||app version|integration|OTP (026: first name|last name|mobile|e-mail there)|…; the host
 * finds the card by decrypting track 2 with the DUKPT data key of the KSN under its BDK
 * ({@link PaymentHost#bdk}). A top-up or withdrawal without an OTP is answered 111 and an OTP is
 * sent to the cardholder (kept in {@link PaymentHost#prepaidOtps}); with the right OTP it is booked.
 * Replies are JSON {"status","Msg"[,"AdditionalMsg"]}, status "0" for success.
 */
final class PrepaidCodes {

    private static final byte[] KEY_MASK = hex("C0C0C0C000000000C0C0C0C000000000");
    private static final byte[] DATA_VARIANT = hex("0000000000FF00000000000000FF0000");
    private static final SecureRandom RANDOM = new SecureRandom();

    private PrepaidCodes() {
    }

    static void registerAll(PaymentHost host) {
        host.register("026", PrepaidCodes::issue);
        host.register("027", (h, f) -> topUpOrWithdraw(h, "027", f));
        host.register("028", (h, f) -> topUpOrWithdraw(h, "028", f));
        host.register("029", PrepaidCodes::balance);
    }

    static String issue(PaymentHost host, String[] f) {
        String pan = cardNumber(host, f);
        if (host.terminalByTid(f[0], f.length > 1 ? f[1] : "") == null) {
            return reply("1", "Invalid terminal", null);
        } else if (pan == null) {
            return reply("1", "Invalid card", null);
        } else if (host.prepaidBalances.containsKey(pan)) {
            return reply("1", "Card already issued", null);
        }
        host.prepaidBalances.put(pan, 0L);
        return reply("0", "Card issued", null);
    }

    static String balance(PaymentHost host, String[] f) {
        String pan = cardNumber(host, f);
        Long balance = pan == null ? null : host.prepaidBalances.get(pan);
        if (host.terminalByTid(f[0], f.length > 1 ? f[1] : "") == null) {
            return reply("1", "Invalid terminal", null);
        } else if (balance == null) {
            return reply("1", pan == null ? "Invalid card" : "Card not issued", null);
        }
        return reply("0", major(balance), null);
    }

    static String topUpOrWithdraw(PaymentHost host, String code, String[] f) {
        PaymentHost.Terminal t = host.terminalByTid(f[0], f.length > 1 ? f[1] : "");
        String pan = cardNumber(host, f);
        Long balance = pan == null ? null : host.prepaidBalances.get(pan);
        long amount;
        try {
            amount = Long.parseLong(f[3].trim());
        } catch (RuntimeException e) {
            amount = -1;
        }
        String otp = f.length > 13 ? f[13] : "";
        boolean withdrawal = code.equals("028");
        if (t == null) {
            return reply("1", "Invalid terminal", null);
        } else if (balance == null) {
            return reply("1", pan == null ? "Invalid card" : "Card not issued", null);
        } else if (amount <= 0) {
            return reply("1", "Invalid amount", null);
        } else if (withdrawal && amount > balance) {
            return reply("1", "Insufficient balance", null);
        } else if (otp.isEmpty()) {
            host.prepaidOtps.put(pan, String.format(Locale.US, "%04d", RANDOM.nextInt(10000)));
            return reply("111", "OTP sent to the registered mobile number", null);
        } else if (!otp.equals(host.prepaidOtps.get(pan))) {
            return reply("1", "Invalid OTP", null);
        }
        host.prepaidOtps.remove(pan);
        long newBalance = withdrawal ? balance - amount : balance + amount;
        host.prepaidBalances.put(pan, newBalance);
        PaymentHost.Transaction x = new PaymentHost.Transaction();
        x.code = code;
        x.tid = t.tid;
        x.mid = t.mid;
        x.maskedPan = mask(pan);
        x.track = f[5] + f[6];
        x.stan = "";
        x.rrn = host.nextRrn();
        x.auth = x.rrn.substring(6);
        x.amountMinor = amount;
        x.responseCode = "00";
        Date now = new Date();
        x.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        int invoice = 0;
        for (PaymentHost.Transaction y : host.transactions) {
            if (y.tid.equals(t.tid) && (y.code.equals("027") || y.code.equals("028"))) {
                invoice++;
            }
        }
        String[] additional = new String[14];
        Arrays.fill(additional, "");
        additional[0] = "00";
        additional[1] = String.format(Locale.US, "%06d", invoice + 1);
        additional[2] = x.rrn;
        additional[3] = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US).format(now);
        additional[4] = t.tid;
        additional[5] = t.mid;
        additional[6] = "PREPAID~" + x.maskedPan;
        additional[7] = major(amount);
        additional[8] = major(newBalance);
        additional[13] = x.auth;
        x.reply = reply("0", major(newBalance), String.join("|", additional));
        host.transactions.add(x);
        return x.reply;
    }

    /** The card number in the decrypted track 2 of fields 5 (KSN) and 6 (track), or null. */
    static String cardNumber(PaymentHost host, String[] f) {
        if (host.bdk == null || f.length < 7 || f[5].isEmpty() || f[6].isEmpty()) {
            return null;
        }
        try {
            byte[] ksn = hex(f[5]);
            byte[] key = xor(derive(ipek(host.bdk, ksn), ksn), DATA_VARIANT);
            byte[] dataKey = concat(des(key, Arrays.copyOf(key, 8), true), des(key, Arrays.copyOfRange(key, 8, 16), true));
            String track = new String(des(dataKey, hex(f[6]), false), StandardCharsets.US_ASCII).trim();
            int end = 0;
            while (end < track.length() && Character.isDigit(track.charAt(end))) {
                end++;
            }
            return end >= 12 ? track.substring(0, end) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ANSI X9.24-1 DUKPT, host side: the IPEK from the BDK, then the key of the KSN's counter
    private static byte[] ipek(byte[] bdk, byte[] ksn) {
        byte[] k = Arrays.copyOf(ksn, 8);
        k[7] &= (byte) 0xE0;
        return concat(des(bdk, k, true), des(xor(bdk, KEY_MASK), k, true));
    }

    private static byte[] derive(byte[] ipek, byte[] ksn) {
        byte[] reg = Arrays.copyOfRange(ksn, ksn.length - 8, ksn.length);
        long counter = ((reg[5] & 0x1FL) << 16) | ((reg[6] & 0xFFL) << 8) | (reg[7] & 0xFFL);
        reg[5] &= (byte) 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        byte[] key = ipek.clone();
        for (long bit = 0x100000; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                reg[5] |= (byte) (bit >> 16);
                reg[6] |= (byte) (bit >> 8);
                reg[7] |= (byte) bit;
                byte[] kl = Arrays.copyOf(key, 8), kr = Arrays.copyOfRange(key, 8, 16);
                byte[] k2 = xor(key, KEY_MASK);
                byte[] right = xor(des(kl, xor(reg, kr), true), kr);
                byte[] left = xor(des(Arrays.copyOf(k2, 8), xor(reg, Arrays.copyOfRange(k2, 8, 16)), true), Arrays.copyOfRange(k2, 8, 16));
                key = concat(left, right);
            }
        }
        return key;
    }

    /** DES (8-byte key) or two-key 3DES (16-byte key), ECB. */
    private static byte[] des(byte[] key, byte[] data, boolean encrypt) {
        try {
            Cipher c;
            if (key.length == 8) {
                c = Cipher.getInstance("DES/ECB/NoPadding");
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            } else {
                c = Cipher.getInstance("DESede/ECB/NoPadding");
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(concat(key, Arrays.copyOf(key, 8)), "DESede"));
            }
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String reply(String status, String msg, String additionalMsg) {
        return "{\"status\":\"" + status + "\",\"Msg\":\"" + msg + "\""
                + (additionalMsg == null ? "" : ",\"AdditionalMsg\":\"" + additionalMsg + "\"") + "}";
    }

    private static String mask(String pan) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pan.length() - 4; i++) {
            sb.append('X');
        }
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    private static String major(long minor) {
        return String.format(Locale.US, "%d.%02d", minor / 100, minor % 100);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] o = a.clone();
        for (int i = 0; i < o.length && i < b.length; i++) {
            o[i] ^= b[i];
        }
        return o;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] o = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, o, a.length, b.length);
        return o;
    }

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
