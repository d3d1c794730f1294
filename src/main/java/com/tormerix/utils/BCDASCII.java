/*
 * Converts between digit text and packed BCD in both directions under one pad rule: with an odd
 * digit count and rightAlign, a virtual leading nibble shifts every digit one place. The
 * array-returning forms size the output and call the in-place forms, which write into a caller's
 * buffer at an offset.
 */
package com.tormerix.utils;

/**
 * ASCII digit text (hex letters too, '=' read as D) to packed BCD and back. For an odd number of
 * digits, rightAlign puts the pad nibble 0 in front (digits right-aligned); otherwise the digits
 * are left-aligned and the pad nibble 0 goes last.
 */
public class BCDASCII {

    private static final byte[] DIGITS = "0123456789ABCDEF".getBytes();

    public static byte[] fromASCIIToBCD(String ascii, int offset, int len, boolean rightAlign) {
        return fromASCIIToBCD(ascii.getBytes(), offset, len, rightAlign);
    }

    public static byte[] fromASCIIToBCD(byte[] ascii, int offset, int len, boolean rightAlign) {
        byte[] bcd = new byte[(len + 1) / 2];
        fromASCIIToBCD(ascii, offset, len, bcd, 0, rightAlign);
        return bcd;
    }

    public static void fromASCIIToBCD(byte[] ascii, int offset, int len, byte[] bcd, int bcdOffset,
                                      boolean rightAlign) {
        // Example: "123" with rightAlign gives pad 1, so the digits land in nibbles 1 to 3 and the
        // result is 01 23; without rightAlign they fill nibbles 0 to 2 and the result is 12 30.
        int pad = (len % 2 != 0 && rightAlign) ? 1 : 0;
        for (int i = 0; i < (len + 1) / 2; i++) {
            // The target bytes are cleared first because digits are ORed in and the caller's
            // buffer may hold old data.
            bcd[bcdOffset + i] = 0;
        }
        for (int i = 0; i < len; i++) {
            int n = pad + i;
            int v = nibble(ascii[offset + i]);
            if (n % 2 == 0) {
                bcd[bcdOffset + n / 2] |= (byte) (v << 4);
            } else {
                bcd[bcdOffset + n / 2] |= (byte) v;
            }
        }
    }

    private static int nibble(byte c) {
        int d = Character.digit((char) (c & 0xFF), 16);
        // Characters that are not hex fall back to their low four bits, which is how '=' (0x3D)
        // becomes D.
        return d >= 0 ? d : (c & 0x0F);
    }

    /** nNibbles digits from the BCD bytes as ASCII; null when there is nothing to convert. */
    public static byte[] fromBCDToASCII(byte[] bcd, int offset, int nNibbles, boolean rightAlign) {
        if (bcd == null || nNibbles <= 0) {
            return null;
        }
        byte[] ascii = new byte[nNibbles];
        fromBCDToASCII(bcd, offset, ascii, 0, nNibbles, rightAlign);
        return ascii;
    }

    public static void fromBCDToASCII(byte[] bcd, int offset, byte[] ascii, int asciiOffset, int nNibbles,
                                      boolean rightAlign) {
        int pad = (nNibbles % 2 != 0 && rightAlign) ? 1 : 0;
        for (int i = 0; i < nNibbles; i++) {
            int n = pad + i;
            int b = bcd[offset + n / 2];
            int v = (n % 2 == 0) ? (b >> 4) & 0x0F : b & 0x0F;
            // Output always comes from DIGITS, so a D nibble is returned as 'D', never as '='.
            ascii[asciiOffset + i] = DIGITS[v];
        }
    }

    /** len bytes as upper-case hex. */
    public static String bytesToHexString(byte[] b, int len) {
        return BCDHelper.bcdToString(b, 0, len);
    }
}
