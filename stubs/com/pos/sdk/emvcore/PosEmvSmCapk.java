/*
 * Stands in for the terminal's SDK (com.pos.sdk.emvcore.PosEmvSmCapk): a certification authority
 * public key for SM2 (point Px, Py).
 */
package com.pos.sdk.emvcore;

public class PosEmvSmCapk {
    public byte[] RID = new byte[5];
    public byte KeyID;
    public byte HashInd;
    public byte ArithInd;
    public byte[] Px = new byte[32];
    public byte[] Py = new byte[32];
    public byte[] checkSum = new byte[32];
    public byte[] Exponent = new byte[3];
    public int ExponentLen;
    public byte[] ExpDate = new byte[3];

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PosEmvSmCapk{RID=");
        for (byte b : RID) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.append(", index=").append(String.format("%02X", KeyID & 0xFF)).append('}').toString();
    }
}
