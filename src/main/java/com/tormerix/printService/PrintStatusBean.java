/*
 * Immutable pair of one chunk of print data and the status code that tells the sender what to do
 * with it.
 */
package com.tormerix.printService;

/**
 * What PrintStack.getPrintData hands the sender: status 0 wait, 1 a full chunk, 2 the last chunk.
 */
public class PrintStatusBean {
	private byte[] data;
	private int status;

	public PrintStatusBean(byte[] data, int status) {
		this.data = data;
		this.status = status;
	}

	public byte[] getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}
}
