/*
 * Stands in for the terminal's SDK (com.pos.sdk.security.PedKeyInfo): one key to write into the
 * PED: where its wrapping key is (srcKeyType 0 = plain), where it goes, algorithm, length, data.
 */
package com.pos.sdk.security;

public class PedKeyInfo {
    public int srcKeyType;
    public int srcKeyIdx;
    public int dstKeyType;
    public int dstKeyIdx;
    public int algorithm;
    public int keyLen;
    public byte[] keyData;

    public PedKeyInfo(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int algorithm, int keyLen,
                      byte[] keyData) {
        this.srcKeyType = srcKeyType;
        this.srcKeyIdx = srcKeyIdx;
        this.dstKeyType = dstKeyType;
        this.dstKeyIdx = dstKeyIdx;
        this.algorithm = algorithm;
        this.keyLen = keyLen;
        this.keyData = keyData;
    }

    @Override
    public String toString() {
        return "PedKeyInfo{src=" + srcKeyType + "/" + srcKeyIdx + ", dst=" + dstKeyType + "/" + dstKeyIdx
                + ", alg=" + algorithm + ", len=" + keyLen + "}";
    }
}
