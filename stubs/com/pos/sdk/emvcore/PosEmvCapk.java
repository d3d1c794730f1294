/*
 * Stands in for the terminal's SDK (com.pos.sdk.emvcore.PosEmvCapk): a certification authority
 * public key (RSA).
 */
package com.pos.sdk.emvcore;

public class PosEmvCapk {
    public byte[] RID = new byte[5];
    public byte KeyID;
    public byte HashInd;
    public byte ArithInd;
    public byte[] Modul = new byte[248];
    public int ModulLen;
    public byte[] Exponent = new byte[3];
    public int ExponentLen;
    public byte[] CheckSum = new byte[20];
    public byte[] ExpDate = new byte[3];

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PosEmvCapk{RID=");
        for (byte b : RID) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.append(", index=").append(String.format("%02X", KeyID & 0xFF)).append(", modulLen=")
                .append(ModulLen).append('}').toString();
    }
}
