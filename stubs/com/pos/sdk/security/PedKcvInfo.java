/*
 * Stands in for the terminal's SDK (com.pos.sdk.security.PedKcvInfo): a key check value request.
 * checkBuf is either [n, n bytes] or the bytes themselves.
 */
package com.pos.sdk.security;

public class PedKcvInfo {
    public int checkMode;
    public byte[] checkBuf;

    public PedKcvInfo() {
    }

    public PedKcvInfo(int checkMode, byte[] checkBuf) {
        this.checkMode = checkMode;
        this.checkBuf = checkBuf;
    }

    @Override
    public String toString() {
        return "PedKcvInfo{mode=" + checkMode + ", len=" + (checkBuf == null ? 0 : checkBuf.length) + "}";
    }
}
