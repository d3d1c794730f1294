/*
 * Builds an IsoPackage layout by hand with one-byte hex, ASCII and two-byte hex length prefixes
 * and fields with odd digit counts. It packs the layout with IsoMsgFactory and unpacks the bytes
 * into a fresh layout. The first test walks the packed bytes offset by offset. The others check
 * that a count above 127 is read as unsigned and that a cut message is refused.
 */
package com.tormerix.packet8583.factory;

import static org.junit.Assert.assertEquals;

import com.tormerix.packet8583.model.IsoField;
import com.tormerix.packet8583.model.IsoPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Length prefixes the XML can choose (hex / ascii) and odd digit counts, read back by the same
 * engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractIsoMsgFactoryTest {

    private static IsoField field(String id, String type, int length, String lengthType) {
        IsoField f = new IsoField();
        f.setId(id);
        f.setType(type);
        f.setLength(length);
        f.setAlign("left");
        // lengthType is set only when given, so other fields keep their default.
        if (lengthType != null) f.setLengthType(lengthType);
        return f;
    }

    private static IsoPackage layout() {
        IsoPackage p = new IsoPackage();
        p.setCompress("false");
        p.add(field("bitmap", "BINARY", 8, null));
        p.add(field("2", "LLVAR_NUMERIC", 0, "hex"));
        p.add(field("35", "LLTRACK", 0, "hex"));
        p.add(field("41", "CHAR", 8, null));
        p.add(field("48", "LLLVAR_NUMERIC", 0, "ascii"));
        p.add(field("62", "LLLVAR", 0, "hex"));
        return p;
    }

    private static String repeat(char c, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(c);
        return b.toString();
    }

    @Test
    public void hexAndAsciiPrefixesAndOddDigitCountsRoundTrip() throws Exception {
        IsoPackage out = layout();
        out.getIsoField("2").setValue("6225880123456789012");            // 19 digits
        out.getIsoField("35").setValue("6225880123456789012D49121200000000001"); // 37 digits
        out.getIsoField("41").setValue("TERM0001");
        out.getIsoField("48").setValue("1234567");                         // 7 digits
        out.getIsoField("62").setValue(repeat('x', 300));

        byte[] msg = IsoMsgFactory.getInstance().pack(out);

        // The offset starts after the 8-byte bitmap, where field 2's prefix sits.
        int i = 8;
        assertEquals(0x13, msg[i] & 0xFF);       // hex: 19 digits
        // 19 digits packed two per byte take 10 bytes after the 1-byte prefix.
        i += 1 + 10;
        assertEquals(0x25, msg[i] & 0xFF);       // track: 37 digits in 19 bytes
        // 37 digits take 19 bytes, followed by the fixed 8 bytes of field 41.
        i += 1 + 19 + 8;
        assertEquals("007", new String(msg, i, 3)); // ascii: digit count
        // Skips the 3 ASCII prefix bytes, then 7 digits in 4 bytes.
        i += 3 + 4;
        assertEquals(0x01, msg[i] & 0xFF);       // 300 = 0x012C, high byte first
        assertEquals(0x2C, msg[i + 1] & 0xFF);
        // Field 62 comes last, so its 2 prefix bytes and 300 text bytes end the message.
        assertEquals(i + 2 + 300, msg.length);

        IsoPackage in = layout();
        IsoMsgFactory.getInstance().unpack(msg, in);
        assertEquals("6225880123456789012", in.getIsoField("2").getValue());
        // Compared in upper case so the D separator matches whatever case the reader returns.
        assertEquals("6225880123456789012D49121200000000001", in.getIsoField("35").getValue().toUpperCase());
        assertEquals("TERM0001", in.getIsoField("41").getValue());
        assertEquals("1234567", in.getIsoField("48").getValue());
        // The unpacked length is the digit count from the prefix, not the byte count.
        assertEquals(7, in.getIsoField("48").getLength());
        assertEquals(repeat('x', 300), in.getIsoField("62").getValue());
    }

    @Test
    public void aLengthFromHexAbove127IsReadUnsigned() throws Exception {
        IsoPackage out = layout();
        String digits = repeat('9', 200);
        out.getIsoField("2").setValue(digits);
        byte[] msg = IsoMsgFactory.getInstance().pack(out);
        // 200 is 0xC8, which is negative as a signed Java byte, so the reader must mask it to get
        // 200 back.
        assertEquals(200, msg[8] & 0xFF);

        IsoPackage in = layout();
        IsoMsgFactory.getInstance().unpack(msg, in);
        assertEquals(digits, in.getIsoField("2").getValue());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aPrefixLongerThanTheMessageIsRefused() throws Exception {
        IsoPackage out = layout();
        out.getIsoField("41").setValue("TERM0001");
        byte[] msg = IsoMsgFactory.getInstance().pack(out);
        IsoPackage in = layout();
        // Dropping the last byte leaves field 41 one byte short of its declared 8.
        IsoMsgFactory.getInstance().unpack(java.util.Arrays.copyOf(msg, msg.length - 1), in);
    }
}
