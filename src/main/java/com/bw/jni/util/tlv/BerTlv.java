/*
 * Holds a tag, its value and the child TLVs the parser found. find and findAll walk this tree
 * depth first, this node before its children. getBytesValue hands out the internal array itself,
 * so changing that array changes the TLV.
 */
package com.bw.jni.util.tlv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One tag with its value. A constructed TLV read by the parser also holds the TLVs inside its
 * value, which find and findAll search.
 */
public class BerTlv {

    private final BerTag tag;
    private final byte[] value;
    private final List<BerTlv> children;

    /** A null value is taken as an empty one. */
    public BerTlv(BerTag tag, byte[] value) {
        this(tag, value, Collections.<BerTlv>emptyList());
    }

    /**
     * Package-private, so only code in this package attaches children; the public constructor
     * always gives none, and find on such a TLV checks only its own tag.
     */
    BerTlv(BerTag tag, byte[] value, List<BerTlv> children) {
        this.tag = tag;
        this.value = value == null ? new byte[0] : value;
        this.children = children;
    }

    public BerTag getTag() {
        return tag;
    }

    public boolean isConstructed() {
        return tag.isConstructed();
    }

    public byte[] getBytesValue() {
        return value;
    }

    public String getHexValue() {
        return HexUtil.toHexString(value);
    }

    /** The value bytes as text in the platform charset, as String.getBytes() writes them. */
    public String getTextValue() {
        return new String(value);
    }

    /** The value bytes as an unsigned big-endian number. */
    public int getIntValue() {
        // Shifts in one byte at a time, so {0x01, 0x02} gives 0x0102 = 258; past four bytes the
        // earliest bytes are shifted out and only the last four count. An empty value gives 0.
        int n = 0;
        for (byte b : value) {
            n = (n << 8) | (b & 0xFF);
        }
        return n;
    }

    public List<BerTlv> getValues() {
        return children;
    }

    /** This TLV if it has the tag, else the first match inside it, else null. */
    public BerTlv find(BerTag berTag) {
        if (tag.equals(berTag)) {
            return this;
        }
        // Children are tried in order, so a match in an earlier child's subtree wins over a later
        // sibling.
        for (BerTlv child : children) {
            BerTlv found = child.find(berTag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public List<BerTlv> findAll(BerTag berTag) {
        List<BerTlv> list = new ArrayList<BerTlv>();
        // This node comes first when it matches, followed by every match below it in document
        // order.
        if (tag.equals(berTag)) {
            list.add(this);
        }
        for (BerTlv child : children) {
            list.addAll(child.findAll(berTag));
        }
        return list;
    }

    @Override
    public String toString() {
        return tag + "=" + getHexValue();
    }
}
