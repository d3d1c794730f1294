/*
 * Stands in for the terminal's SDK (com.pos.sdk.emvcore.PosEmvParam): the terminal's EMV
 * parameters.
 */
package com.pos.sdk.emvcore;

public class PosEmvParam {
    public byte[] MerchName = new byte[256];
    public byte[] MerchCateCode = new byte[2];
    public byte[] MerchId = new byte[15];
    public byte[] TermId = new byte[8];
    public byte TerminalType = 0x22;
    public byte[] Capability = {(byte) 0xE0, (byte) 0xF8, (byte) 0xC8};
    public byte[] ExCapability = {(byte) 0x6F, 0x00, (byte) 0xF0, (byte) 0xA0, 0x01};
    public byte TransCurrExp = 2;
    public byte ReferCurrExp = 2;
    public byte[] ReferCurrCode = new byte[2];
    public byte[] CountryCode = new byte[2];
    public byte[] TransCurrCode = new byte[2];
    public int ReferCurrCon;

    @Override
    public String toString() {
        return "PosEmvParam{TerminalType=" + String.format("%02X", TerminalType & 0xFF)
                + ", Capability=" + hex(Capability) + ", ExCapability=" + hex(ExCapability)
                + ", CountryCode=" + hex(CountryCode) + ", TransCurrCode=" + hex(TransCurrCode) + "}";
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
