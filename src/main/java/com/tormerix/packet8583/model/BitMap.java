/*
 * Wraps a byte array that is either built empty for packing or copied from a received message for
 * unpacking. addBits sets field bits and returns a copy of the map, and getBit reads single bits
 * back.
 */
package com.tormerix.packet8583.model;

import java.util.List;

/**
 * An 8583 bitmap: field n is bit n-1, counted from the most significant bit of the first byte.
 */
public class BitMap {

	private final byte[] bits;

	/**
	 * An empty map of nBits bits, rounded up to whole bytes.
	 */
	public BitMap(int nBits) {
		bits = new byte[(nBits + 7) / 8];
	}

	/**
	 * A map over received bytes.
	 */
	public BitMap(byte[] raw) {
		bits = raw == null ? new byte[0] : raw.clone();
	}

	public static BitMap addBits(byte[] raw) {
		return new BitMap(raw);
	}

	/**
	 * Sets the bit of each field number and returns the whole map.
	 */
	public byte[] addBits(List<Integer> fieldNos) {
		for (Integer no : fieldNos) {
			int idx = no - 1;
			// Field numbers below 1 or past the end of the map are skipped; field 1 sets 0x80 of
			// byte 0, and field 65 sets 0x80 of byte 8.
			if (idx >= 0 && idx / 8 < bits.length) {
				bits[idx / 8] |= (byte) (0x80 >> (idx % 8));
			}
		}
		return bits.clone();
	}

	/**
	 * @param idx zero-based bit index
	 * @return 1 when set, 0 when clear or beyond the end of the map
	 */
	public int getBit(int idx) {
		if (idx < 0 || idx / 8 >= bits.length) {
			return 0;
		}
		return (bits[idx / 8] >> (7 - idx % 8)) & 1;
	}
}
