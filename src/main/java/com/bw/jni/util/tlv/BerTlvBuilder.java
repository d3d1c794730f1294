/*
 * Each add call appends tag, definite length and value. buildArray copies out what has been
 * written so far, and the builder can keep adding afterwards.
 */
package com.bw.jni.util.tlv;

import java.util.Arrays;

/**
 * Writes TLVs one after another. The buffer starts at the given size and grows as needed.
 */
public class BerTlvBuilder {

    private static final int DEFAULT_SIZE = 5 * 1024;

    private byte[] buffer;
    private int pos;

    public BerTlvBuilder() {
        this(DEFAULT_SIZE);
    }

    public BerTlvBuilder(int size) {
        // At least 16 bytes even for a zero or negative size, which new byte[] would reject when
        // negative.
        buffer = new byte[Math.max(size, 16)];
    }

    public BerTlvBuilder addBerTlv(BerTlv tlv) {
        return addBytes(tlv.getTag(), tlv.getBytesValue());
    }

    public BerTlvBuilder addBytes(BerTag tag, byte[] value) {
        if (value == null) {
            value = new byte[0];
        }
        write(tag.bytes);
        int len = value.length;
        // Picks the shortest definite form: 100 gives 64, 200 gives 81 C8 and 300 gives 82 01 2C.
        if (len < 0x80) {
            write(new byte[]{(byte) len});
        } else if (len <= 0xFF) {
            write(new byte[]{(byte) 0x81, (byte) len});
        } else if (len <= 0xFFFF) {
            write(new byte[]{(byte) 0x82, (byte) (len >> 8), (byte) len});
        } else if (len <= 0xFFFFFF) {
            write(new byte[]{(byte) 0x83, (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        } else {
            write(new byte[]{(byte) 0x84, (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        }
        write(value);
        return this;
    }

    public BerTlvBuilder addHex(BerTag tag, String hex) {
        return addBytes(tag, HexUtil.parseHex(hex));
    }

    public byte[] buildArray() {
        return Arrays.copyOf(buffer, pos);
    }

    private void write(byte[] b) {
        if (pos + b.length > buffer.length) {
            // Grows to double the size or to exactly what is needed, whichever is larger; a
            // 5120-byte buffer needing 6000 becomes 10240.
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, pos + b.length));
        }
        System.arraycopy(b, 0, buffer, pos, b.length);
        pos += b.length;
    }
}
