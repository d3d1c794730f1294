/*
 * Walks the bytes once, reading tag, length and value for each TLV, and recurses into constructed
 * values. A structural error throws IllegalStateException with the offset where it was found. Each
 * value is copied out, so the result does not share the input array.
 */
package com.bw.jni.util.tlv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a run of BER-TLVs: multi-byte tags, short and long (0x81..0x84) lengths, and the TLVs
 * inside constructed values. 0x00 bytes between TLVs are padding and are skipped.
 */
public class BerTlvParser {

    public BerTlvs parse(byte[] data) {
        // A null array throws NullPointerException when its length is read.
        return parse(data, 0, data.length);
    }

    public BerTlvs parse(byte[] data, int offset, int length) {
        return new BerTlvs(parseList(data, offset, offset + length));
    }

    private static List<BerTlv> parseList(byte[] data, int pos, int end) {
        List<BerTlv> list = new ArrayList<BerTlv>();
        while (pos < end) {
            // A zero byte where a tag would start is skipped, so a zero-filled tail parses as
            // nothing.
            if (data[pos] == 0x00) {
                pos++;
                continue;
            }
            // tag
            int tagStart = pos;
            // For 9F 26, 0x9F & 0x1F is 0x1F, so the loop passes bytes with bit 8 set and the
            // final pos++ takes 0x26, giving tag 9F26; a tag such as 5A is one byte.
            if ((data[pos++] & 0x1F) == 0x1F) {
                while (pos < end && (data[pos] & 0x80) != 0) {
                    pos++;
                }
                pos++;
            }
            // A tag must leave at least one byte for the length.
            if (pos >= end) {
                throw new IllegalStateException("TLV truncated in tag or length at " + tagStart);
            }
            BerTag tag = new BerTag(data, tagStart, pos - tagStart);
            // length
            int len = data[pos++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                // More than four length bytes cannot fit in an int.
                if (n > 4 || pos + n > end) {
                    throw new IllegalStateException("Bad length for tag " + tag + " at " + tagStart);
                }
                len = 0;
                for (int i = 0; i < n; i++) {
                    len = (len << 8) | (data[pos++] & 0xFF);
                }
            } else if (len == 0x80) {
                throw new IllegalStateException("Indefinite length for tag " + tag + " at " + tagStart);
            }
            // A four-byte length of 0x80000000 or more comes out negative and is rejected here
            // along with values that run past the end.
            if (len < 0 || pos + len > end) {
                throw new IllegalStateException("Value of tag " + tag + " runs past the data: " + len + " bytes at " + pos);
            }
            byte[] value = Arrays.copyOfRange(data, pos, pos + len);
            List<BerTlv> children = new ArrayList<BerTlv>();
            if (tag.isConstructed()) {
                try {
                    // A bad run inside a constructed value does not fail the outer parse; the
                    // value is kept with no children.
                    children = parseList(data, pos, pos + len);
                } catch (IllegalStateException e) {
                    // not a run of TLVs after all: keep the value as plain bytes
                    children = new ArrayList<BerTlv>();
                }
            }
            list.add(new BerTlv(tag, value, children));
            // Children were parsed over the same range, so the outer walk skips the whole value
            // once.
            pos += len;
        }
        return list;
    }
}
