/*
 * Immutable pair of a rendered byte array and its row count; the array is kept as passed, not
 * copied.
 */
package com.tormerix.printService;

/**
 * One rendered segment on the PrintStack: dot data and its number of 48-byte rows.
 */
public class PrintStackBean {
	private byte[] data;
	private int line;

	public PrintStackBean(byte[] data, int line) {
		this.data = data;
		this.line = line;
	}

	public byte[] getData() {
		return data;
	}

	public int getLine() {
		return line;
	}
}
