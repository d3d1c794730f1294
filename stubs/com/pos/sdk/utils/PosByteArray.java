/*
 * Stands in for the terminal's SDK (com.pos.sdk.utils.PosByteArray): a byte buffer and its used
 * length, filled by the device calls.
 */
package com.pos.sdk.utils;

public class PosByteArray {
    public byte[] buffer;
    public int len;

    public PosByteArray() {
    }

    public PosByteArray(byte[] buffer, int len) {
        this.buffer = buffer;
        this.len = len;
    }

    /** Puts a result in: buffer holds exactly the result bytes. */
    public void set(byte[] data) {
        this.buffer = data == null ? null : data.clone();
        this.len = data == null ? 0 : data.length;
    }
}
