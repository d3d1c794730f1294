/*
 * Equality and hash use the tag bytes, so a tag built from hex text matches one read by the
 * parser, both in BerTlv.find and as a map key. Every constructor copies its input and getBytes
 * returns a copy, so a tag cannot be changed from outside.
 */
package com.bw.jni.util.tlv;

import java.util.Arrays;

/**
 * A BER-TLV tag: one byte, or more when the low five bits of the first byte are all set (each
 * following byte with bit 8 set announces one more).
 */
public class BerTag {

    /**
     * Package-private so the builder can write the bytes without making a copy.
     */
    final byte[] bytes;

    public BerTag(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public BerTag(byte[] bytes, int offset, int length) {
        this.bytes = Arrays.copyOfRange(bytes, offset, offset + length);
    }

    /** The tag as hex text, e.g. "9F06". */
    public BerTag(String hex) {
        this(HexUtil.parseHex(hex));
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    /** Bit 6 of the first byte marks a constructed tag, whose value is a run of TLVs. */
    public boolean isConstructed() {
        // 0x70 has bit 0x20 set and is constructed; 0x9F does not, so 9F26 is primitive. An empty
        // tag would fail here.
        return (bytes[0] & 0x20) != 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BerTag && Arrays.equals(bytes, ((BerTag) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return HexUtil.toHexString(bytes);
    }
}
