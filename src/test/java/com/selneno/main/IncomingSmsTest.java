/*
 * Builds a raw GSM SMS-DELIVER PDU in the test, wraps it in an SMS_RECEIVED intent and hands it
 * straight to IncomingSms.onReceive. It then reads the broadcasts Robolectric recorded on the
 * application. A message from one sender must give exactly one "otp" broadcast that carries only
 * the digits of the body, and a message from another sender must give none.
 */
package com.selneno.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** The OTP receiver: an SMS from the OTP sender hands its code on as broadcast "otp". */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    /** GSM 7-bit packing of plain ASCII letters, digits, space and '-'. */
    private static byte[] pack(String s) {
        // Septets go into a little-endian bit accumulator and whole low bytes are shifted out. For
        // example, 8 characters make 56 bits and exactly 7 bytes, while 9 characters make 63 bits:
        // 7 full bytes plus a final byte with the last 7 bits.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc = 0, bits = 0;
        for (char c : s.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Writes the partial last byte. This is skipped when the bit count is a multiple of 8, so
        // no empty byte is added.
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender. */
    public static byte[] deliver(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no SMSC
        pdu.write(0x04);                       // SMS-DELIVER
        byte[] addr = pack(sender);
        // The address length counts semi-octets of the packed sender. For 9 characters that is 63
        // bits, and (63 + 3) / 4 = 16 nibbles, which matches the 8 bytes pack returns.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);                       // alphanumeric
        pdu.write(addr, 0, addr.length);
        pdu.write(0x00);                       // PID
        pdu.write(0x00);                       // GSM 7-bit
        byte[] scts = {0x62, 0x21, 0x41, 0x01, 0x00, 0x00, 0x00};
        pdu.write(scts, 0, scts.length);
        // The user data length is given in characters (septets), not in packed bytes, so it can be
        // larger than the number of bytes written after it.
        pdu.write(body.length());
        byte[] ud = pack(body);
        pdu.write(ud, 0, ud.length);
        return pdu.toByteArray();
    }

    private List<Intent> receive(String sender) {
        Application app = RuntimeEnvironment.getApplication();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliver(sender, "Dear customer your OTP 4321 is valid")}).putExtra("format", "3gpp");
        new IncomingSms().onReceive(app, sms);
        // getBroadcastIntents lists every broadcast sent through the application context, so the
        // receiver's output is read without registering a receiver.
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void otpSenderHandsTheCodeOn() {
        List<Intent> sent = receive("VK-OTPMSG");
        assertEquals(1, sent.size());
        assertEquals("otp", sent.get(0).getAction());
        assertEquals("4321", sent.get(0).getStringExtra("message"));
    }

    @Test
    public void otherSendersAreIgnored() {
        assertTrue(receive("AD-SHOPPE").isEmpty());
    }
}
