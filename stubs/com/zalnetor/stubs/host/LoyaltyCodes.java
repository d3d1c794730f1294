/*
 * Simulated host handlers for loyalty requests: registerAll binds each request code to a static
 * handler that takes the host and the split request fields. Program handlers check fields through
 * fill and keep programs in the host's loyaltyPrograms map. Card handlers first turn the KSN and
 * track into a card number, then use loyaltyCustomers for issued cards and loyaltyMembers, which
 * holds one membership per card that is replaced on relinking. Each handler returns a JSON string
 * built by hand with json, reply or created.
 */
package com.zalnetor.stubs.host;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The payment host's answers for the loyalty programs (the loyalty app's TCP requests): 332 create
 * program, 333 edit, 334 delete, 335 list, 337 link a card to a program, 338 award, 339 redeem,
 * 340 balance check, 341 issue a card (enrol the customer into a program). Requests carry
 * MID|TID|…; card requests carry the KSN and the encrypted track after them, and the host finds the
 * card number by decrypting track 2 as for prepaid cards ({@link PrepaidCodes#cardNumber}). It keeps
 * the programs ({@link PaymentHost#loyaltyPrograms}), the customers of the issued cards
 * ({@link PaymentHost#loyaltyCustomers}) and each card's points in the program it is linked to
 * ({@link PaymentHost#loyaltyMembers}). Replies are JSON {"status","Msg"}, status 0 for success.
 */
public final class LoyaltyCodes {

    /** A reward program: a number of visits, an amount (value), or both, to earn one reward. */
    public static class Program {
        public String code, mid, tid, type, name, fromDate, toDate;
        public int visits;
        public double value;
        public boolean deleted;
        /** Awards and redemptions booked on it. */
        public int transactions;
    }

    /** The customer a loyalty card was issued to. */
    public static class Customer {
        public String card, firstName, lastName, dob, email, mobile;
    }

    /** A card's points in the program it is linked to. */
    public static class Member {
        public String card, programCode;
        public int visits;
        public double value;
        public int redemptions;
    }

    private LoyaltyCodes() {
    }

    static void registerAll(PaymentHost host) {
        host.register("332", LoyaltyCodes::createProgram);
        host.register("333", LoyaltyCodes::editProgram);
        host.register("334", LoyaltyCodes::deleteProgram);
        host.register("335", LoyaltyCodes::listPrograms);
        host.register("337", LoyaltyCodes::linkProgram);
        host.register("338", LoyaltyCodes::award);
        host.register("339", LoyaltyCodes::redeem);
        host.register("340", LoyaltyCodes::balance);
        host.register("341", LoyaltyCodes::issue);
    }

    /** MID|TID|name|visits|from|to|value|platform|version → the new program's code. */
    static String createProgram(PaymentHost host, String[] f) {
        if (f.length < 9 || host.terminalByTid(f[1], f[0]) == null) {
            return created("1", "Invalid terminal", "");
        }
        Program p = new Program();
        p.mid = f[0];
        p.tid = f[1];
        String error = fill(host, p, null, f[2], f[3], f[4], f[5], f[6]);
        if (error != null) {
            return created("1", error, "");
        }
        p.type = p.visits > 0 && p.value > 0 ? "VisitValue" : p.visits > 0 ? "Visit" : "Value";
        // The count includes deleted programs, since deletion only flags them; with two programs
        // stored, the next code is LP0003.
        p.code = String.format(Locale.US, "LP%04d", host.loyaltyPrograms.size() + 1);
        host.loyaltyPrograms.put(p.code, p);
        return created("0", "Program " + p.name + " created successfully", p.code);
    }

    /** MID|TID|code|name|visits|from|to|value|platform|version. */
    static String editProgram(PaymentHost host, String[] f) {
        Program p = f.length < 10 ? null : program(host, f[0], f[2]);
        if (p == null) {
            return reply("1", "Program not found");
        }
        Program edited = new Program();
        edited.mid = p.mid;
        String error = fill(host, edited, p, f[3], f[4], f[5], f[6], f[7]);
        // The type is worked out again from the edited visits and value, so an edit that sets
        // visits to 0 on a VisitValue program with value 50 gives Value and is refused.
        if (error == null && !p.type.equals(edited.visits > 0 && edited.value > 0 ? "VisitValue" : edited.visits > 0 ? "Visit" : "Value")) {
            error = "Program type cannot change";
        }
        if (error != null) {
            return reply("1", error);
        }
        p.name = edited.name;
        p.visits = edited.visits;
        p.value = edited.value;
        p.fromDate = edited.fromDate;
        p.toDate = edited.toDate;
        return reply("0", "Program " + p.name + " updated successfully");
    }

    /** MID|TID|code|name|visits|from|to|value|platform|version. */
    static String deleteProgram(PaymentHost host, String[] f) {
        Program p = f.length < 3 ? null : program(host, f[0], f[2]);
        if (p == null) {
            return reply("1", "Program not found");
        }
        p.deleted = true;
        return reply("0", "Program " + p.name + " deleted successfully");
    }

    /** MID|TID|version|country|platform → the merchant's programs. */
    static String listPrograms(PaymentHost host, String[] f) {
        StringBuilder list = new StringBuilder();
        for (Program p : host.loyaltyPrograms.values()) {
            if (!p.deleted && p.mid.equals(f[0])) {
                list.append(list.length() == 0 ? "" : ",").append("{").append(json("ProgramType", p.type)).append(",")
                        .append(json("ProgramCode", p.code)).append(",").append(json("ProgramDesc", encode(p.name))).append(",")
                        .append(json("Visit", String.valueOf(p.visits))).append(",").append(json("Value", amount(p.value))).append(",")
                        .append(json("FromDate", p.fromDate)).append(",").append(json("ToDate", p.toDate)).append("}");
            }
        }
        if (list.length() == 0) {
            return "{\"status\":1,\"Msg\":\"No program found\"}";
        }
        return "{\"status\":0,\"Msg\":[" + list + "]}";
    }

    /** MID|TID|KSN|track|code|first name|last name|date of birth|e-mail|mobile|platform|version. */
    static String issue(PaymentHost host, String[] f) {
        String card = f.length < 12 ? null : card(host, f[2], f[3]);
        Program p = f.length < 12 ? null : program(host, f[0], f[4]);
        if (card == null) {
            return reply(1, "Invalid card");
        } else if (host.loyaltyCustomers.containsKey(card)) {
            return reply(1, "Card already issued");
        } else if (p == null) {
            return reply(1, "Program not found");
        } else if (f[5].isEmpty() || f[6].isEmpty() || f[9].isEmpty()) {
            return reply(1, "Customer details missing");
        }
        Customer c = new Customer();
        c.card = card;
        c.firstName = f[5];
        c.lastName = f[6];
        c.dob = f[7];
        c.email = f[8];
        c.mobile = f[9];
        host.loyaltyCustomers.put(card, c);
        link(host, card, p);
        return reply(0, "Card issued to " + c.firstName + " " + c.lastName + " in program " + p.name);
    }

    /** MID|TID|KSN|track|code|from|to|platform|version: the issued card moves to another program. */
    static String linkProgram(PaymentHost host, String[] f) {
        String card = f.length < 9 ? null : card(host, f[2], f[3]);
        Program p = f.length < 9 ? null : program(host, f[0], f[4]);
        Member m = card == null ? null : host.loyaltyMembers.get(card);
        if (card == null) {
            return reply(1, "Invalid card");
        } else if (!host.loyaltyCustomers.containsKey(card)) {
            return reply(1, "Card not issued");
        } else if (p == null) {
            return reply(1, "Program not found");
        } else if (m != null && m.programCode.equals(p.code)) {
            return reply(1, "Card already linked with program " + p.name);
        }
        link(host, card, p);
        return reply(0, "Card linked with program " + p.name);
    }

    /**
     * MID|TID|KSN|track|code|visits|amount|platform|version: books the points; status 1 once they
     * reach the program's reward (the terminal then offers the redemption), 2 outside the
     * program's dates.
     */
    static String award(PaymentHost host, String[] f) {
        Member m = f.length < 9 ? null : member(host, f);
        if (m == null) {
            return reply(3, memberError(host, f));
        }
        Program p = host.loyaltyPrograms.get(m.programCode);
        if (!running(p)) {
            return reply(2, "Program " + p.name + " is not running");
        }
        int visits;
        double value;
        try {
            visits = Integer.parseInt(f[5].trim());
            value = Double.parseDouble(f[6].trim());
        } catch (NumberFormatException e) {
            return reply(3, "Invalid award");
        }
        if (visits < 0 || value < 0 || visits == 0 && value == 0) {
            return reply(3, "Invalid award");
        }
        m.visits += visits;
        m.value += value;
        p.transactions++;
        if (earned(p, m)) {
            return reply(1, "Reward earned in program " + p.name);
        }
        return reply(0, "Awarded " + visits + " visit(s) and " + amount(value) + " in program " + p.name);
    }

    /** MID|TID|KSN|track|code|platform|version: takes one reward's points off the card. */
    static String redeem(PaymentHost host, String[] f) {
        Member m = f.length < 7 ? null : member(host, f);
        if (m == null) {
            return reply(3, memberError(host, f));
        }
        Program p = host.loyaltyPrograms.get(m.programCode);
        if (!earned(p, m)) {
            return reply(1, "Not enough points to redeem");
        }
        // Only one reward's worth is taken off; a card holding 7 visits in a 3-visit program keeps
        // 4 after redeeming and can redeem again.
        m.visits -= p.visits;
        m.value -= p.value;
        m.redemptions++;
        p.transactions++;
        return reply(0, "Reward of program " + p.name + " redeemed");
    }

    /** MID|TID|KSN|track|platform|version → the card's program and points. */
    static String balance(PaymentHost host, String[] f) {
        String card = f.length < 6 ? null : card(host, f[2], f[3]);
        Member m = card == null ? null : host.loyaltyMembers.get(card);
        Customer c = card == null ? null : host.loyaltyCustomers.get(card);
        Program p = m == null ? null : host.loyaltyPrograms.get(m.programCode);
        if (card == null) {
            return reply(1, "Invalid card");
        } else if (c == null || m == null) {
            return reply(1, "Card not issued");
        } else if (p.deleted || !p.mid.equals(f[0])) {
            return reply(1, "Card not linked with a program of this merchant");
        }
        return "{\"status\":0,\"Msg\":{" + json("Programtype", p.type) + "," + json("programvisit", String.valueOf(p.visits)) + ","
                + json("programvalue", amount(p.value)) + "," + json("Programname", encode(p.name)) + ","
                + json("customername", c.firstName + " " + c.lastName) + "," + json("customervisit", String.valueOf(m.visits)) + ","
                + json("customervalue", amount(m.value)) + "," + json("ProgramCode", p.code) + ","
                + json("StartDate", p.fromDate) + "," + json("EndDate", p.toDate) + "}}";
    }

    /** Per program of the merchant: its name (URL-encoded), awards and redemptions, linked cards. */
    public static String transactionHistory(PaymentHost host, String mid) {
        StringBuilder list = new StringBuilder();
        synchronized (host) {
            for (Program p : host.loyaltyPrograms.values()) {
                if (p.deleted || !p.mid.equals(mid)) {
                    continue;
                }
                int cards = 0;
                for (Member m : host.loyaltyMembers.values()) {
                    cards += m.programCode.equals(p.code) ? 1 : 0;
                }
                list.append(list.length() == 0 ? "" : ",").append("{").append(json("ProgramCode", p.code)).append(",")
                        .append(json("ProgramDesc", encode(p.name))).append(",").append(json("ProgramType", p.type)).append(",")
                        .append(json("TransactionCount", String.valueOf(p.transactions))).append(",")
                        .append(json("CardCount", String.valueOf(cards))).append("}");
            }
        }
        return "{\"status\":0,\"Msg\":[" + list + "]}";
    }

    /** Checks and sets the program's fields; the error text, or null. {@code self}: the program being edited. */
    private static String fill(PaymentHost host, Program p, Program self, String name, String visits, String from, String to, String value) {
        p.name = name.trim();
        p.fromDate = from;
        p.toDate = to;
        try {
            p.visits = Integer.parseInt(visits.trim());
            p.value = Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return "Invalid visits or value";
        }
        Date start = date(from), end = date(to);
        if (p.name.isEmpty()) {
            return "Program name missing";
        } else if (p.visits < 0 || p.value < 0 || p.visits == 0 && p.value == 0) {
            return "Invalid visits or value";
        } else if (start == null || end == null || start.after(end)) {
            return "Invalid program dates";
        }
        for (Program other : host.loyaltyPrograms.values()) {
            if (other != self && !other.deleted && other.mid.equals(p.mid) && other.name.equalsIgnoreCase(p.name)) {
                return "Program name already exists";
            }
        }
        return null;
    }

    private static void link(PaymentHost host, String card, Program p) {
        Member m = new Member();
        m.card = card;
        m.programCode = p.code;
        host.loyaltyMembers.put(card, m);
    }

    /** The card's membership when it is linked to the program the request names. */
    private static Member member(PaymentHost host, String[] f) {
        String card = card(host, f[2], f[3]);
        Member m = card == null ? null : host.loyaltyMembers.get(card);
        // The request's program code must match the card's current link and still name a live
        // program of this merchant; otherwise this returns null, and memberError picks the
        // message.
        return m != null && m.programCode.equals(f[4]) && program(host, f[0], f[4]) != null ? m : null;
    }

    private static String memberError(PaymentHost host, String[] f) {
        String card = f.length < 5 ? null : card(host, f[2], f[3]);
        if (card == null) {
            return "Invalid card";
        }
        return host.loyaltyMembers.containsKey(card) ? "Card not linked with this program" : "Card not issued";
    }

    private static Program program(PaymentHost host, String mid, String code) {
        Program p = host.loyaltyPrograms.get(code.trim());
        return p == null || p.deleted || !p.mid.equals(mid) ? null : p;
    }

    /**
     * Both thresholds must be met; a zero threshold always passes, so a Visit program ignores the
     * card's value.
     */
    private static boolean earned(Program p, Member m) {
        return m.visits >= p.visits && m.value >= p.value;
    }

    private static boolean running(Program p) {
        Date start = date(p.fromDate), end = date(p.toDate);
        Calendar today = Calendar.getInstance();
        // Truncating today to midnight keeps the end date inside the range, so a program ending
        // today still accepts awards all day.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return start != null && end != null && !today.getTime().before(start) && !today.getTime().after(end);
    }

    private static String card(PaymentHost host, String ksn, String track) {
        // The KSN and track go at indexes 5 and 6 of a request array whose other slots are empty,
        // which is the array cardNumber is given.
        return PrepaidCodes.cardNumber(host, new String[]{"", "", "", "", "", ksn, track});
    }

    private static Date date(String ddMMyyyy) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Strict parsing rejects a date such as 31-02 instead of rolling it into March.
        format.setLenient(false);
        try {
            return format.parse(ddMMyyyy);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String created(String status, String msg, String code) {
        return "{" + json("status", status) + "," + json("Msg", msg) + "," + json("ProgramCode", code) + "}";
    }

    private static String reply(String status, String msg) {
        return "{" + json("status", status) + "," + json("Msg", msg) + "}";
    }

    private static String reply(int status, String msg) {
        return "{\"status\":" + status + "," + json("Msg", msg) + "}";
    }

    private static String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String json(String key, String value) {
        return "\"" + key + "\":\"" + (value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }
}
