/*
 * Packs a sale with Iso8583Manager and the application's shipped configuration, unpacks it into a
 * second manager, and compares the field values and the re-packed bytes. Further tests change one
 * field of the same sale. One uses a GBK text longer than its byte length, and one gives a binary
 * field as a bit string. One takes MAC data after a field above 64 is added to the private package
 * through reflection.
 */
package com.tormerix.packet8583.factory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormerix.packet8583.model.IsoField;
import com.tormerix.packet8583.model.IsoPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Iso8583ManagerTest {

    private static final String PAN = "6225880123456789012";
    private static final String TRACK2 = "6225880123456789012D4912120000000000"; // 36
    private static final String TRACK2_ODD = TRACK2 + "1"; // 37 digits

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // A fixed pattern stepping by 7 per byte and wrapping at 256, so different seeds give
        // different content.
        for (int i = 0; i < n; i++) b[i] = (byte) (seed + i * 7);
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // Masked to 0..255 so negative bytes print as two hex digits, for example (byte) 0xF3 as
        // F3.
        for (byte x : b) s.append(String.format("%02X", x & 0xFF));
        return s.toString();
    }

    private Iso8583Manager sale() throws Exception {
        Iso8583Manager m = new Iso8583Manager(RuntimeEnvironment.getApplication());
        m.setBit("tpdu", "6000030000");
        m.setBit("msgtype", "0200");
        m.setBit(2, PAN);
        m.setBit(3, "000000");
        m.setBit(4, "000000001234");
        m.setBit(11, "000123");
        m.setBit(35, TRACK2_ODD);
        m.setBit(41, "12345678");
        m.setBit(42, "123456789012345");
        m.setBit(44, "ACQ0001");
        m.setBinaryBit(52, bytes(8, 3));
        m.setBinaryBit(55, bytes(300, 1));
        return m;
    }

    @Test
    public void packsAndUnpacksASaleWithTheShippedConfig() throws Exception {
        byte[] msg = sale().pack();

        // header, then the bitmap: fields 2 3 4 11 35 41 42 44 52 55
        assertEquals("600003000002007020000020D01200", hex(Arrays.copyOf(msg, 15)));
        // 19 written in BCD is the byte 0x19, not 0x13.
        assertEquals((byte) 0x19, msg[15]); // LLVAR_NUMERIC: BCD digit count

        Iso8583Manager in = new Iso8583Manager(RuntimeEnvironment.getApplication());
        in.unpack(msg);
        assertEquals("0200", in.getBit("msgtype"));
        assertEquals(PAN, in.getBit(2));
        assertEquals("000000001234", in.getBit(4));
        assertEquals("000123", in.getBit(11));
        assertEquals(TRACK2_ODD, in.getBit(35).toUpperCase());
        assertEquals("12345678", in.getBit(41));
        assertEquals("123456789012345", in.getBit(42));
        assertEquals("ACQ0001", in.getBit(44));
        assertArrayEquals(bytes(8, 3), in.getBitBytes(52));
        assertArrayEquals(bytes(300, 1), in.getBitBytes(55));
        // A field that was never set reads back as null.
        assertNull(in.getBit(39));
        // what was read packs again to the same bytes
        assertArrayEquals(msg, in.pack());
    }

    @Test
    public void aGbkCharFieldIsCutToItsConfiguredBytes() throws Exception {
        Iso8583Manager m = sale();
        m.setBit(41, "\u7EC8\u7AEF\u7F16\u53F701"); // 6 characters, 10 GBK bytes, field of 8
        Iso8583Manager in = new Iso8583Manager(RuntimeEnvironment.getApplication());
        in.unpack(m.pack());
        // The four characters fill the 8 GBK bytes, and the trailing 01 is cut off.
        assertEquals("\u7EC8\u7AEF\u7F16\u53F7", in.getBit(41));
        // Field 42 still reads correctly, which shows the cut kept the following fields in place.
        assertEquals("123456789012345", in.getBit(42));
    }

    @Test
    public void aBinaryFieldOfPartBytesCountsItsPaddedBytes() throws Exception {
        Iso8583Manager m = sale();
        m.setBit(55, "101"); // 3 bits, sent as one byte
        Iso8583Manager in = new Iso8583Manager(RuntimeEnvironment.getApplication());
        in.unpack(m.pack());
        // The bits 101 are right-aligned in one byte, giving 0x05.
        assertArrayEquals(new byte[]{0x05}, in.getBitBytes(55));
    }

    @Test
    public void macDataIsTheSentRangeAndLeavesThePackageAsItWas() throws Exception {
        Iso8583Manager m = sale();
        // a config that also defines a field above 64
        Field f = Iso8583Manager.class.getDeclaredField("iosPackage");
        f.setAccessible(true);
        IsoPackage pkg = (IsoPackage) f.get(m);
        IsoField mac128 = new IsoField();
        mac128.setId("128");
        mac128.setType("BINARY");
        mac128.setLength(8);
        pkg.add(mac128);

        byte[] before = m.pack();
        // The field ids, given as strings, name the first and last field of the range.
        byte[] mac = m.getMacData("2", "42");
        byte[] after = m.pack();

        // Taking MAC data must not leave field 128 or a secondary bitmap behind in later packs.
        assertArrayEquals(before, after);
        // Byte 7 is the bitmap's first byte, after 5 TPDU bytes and 2 type bytes; its top bit
        // would flag a second bitmap.
        assertEquals(0, after[7] & 0x80); // still a 64-bit map without bit 1
        // The MAC data starts at the first field after the bitmap, at offset 15.
        assertArrayEquals(Arrays.copyOfRange(after, 15, 15 + mac.length), mac);
        assertTrue(after.length > 15 + mac.length);
    }
}
