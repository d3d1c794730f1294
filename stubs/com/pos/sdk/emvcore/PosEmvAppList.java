/*
 * Stands in for the terminal's SDK (com.pos.sdk.emvcore.PosEmvAppList): one application (AID) the
 * terminal supports, with its EMV parameters; also a candidate found on the card.
 */
package com.pos.sdk.emvcore;

public class PosEmvAppList {
    public byte[] AID = new byte[16];
    public byte AidLen;
    public byte[] Version = new byte[2];
    public byte[] tDOL = new byte[256];
    public byte[] dDOL = new byte[256];
    public byte SelFlag;
    public int ucECTSIFlg;
    public int ucECTSIVal;
    public int ucECTTLFlg;
    public long ulECTTLVal;
    public int IfContactlessTransMoneyLimitExist;
    public long ContactlessTransMoneyLimit;
    public int IfTermDoCvmMoneyLimitExist;
    public long TermDoCvmMoneyLimit;
    public long FloorLimit;
    public byte[] TACDefault = new byte[5];
    public byte[] TACOnline = new byte[5];
    public byte[] TACDenial = new byte[5];
    public long Threshold;
    public byte MaxTargetPer;
    public byte TargetPer;
    public byte OnlinePinSpt;
    public int IfContactlessOfflineTransMoneyLimitExist;
    public long ContactlessOfflineTransMoneyLimit;
    public byte[] Capability = new byte[3];
    public byte[] ExCapability = new byte[5];
    public byte[] TMRD = new byte[8];
    public byte[] NoCVM = new byte[1];
    public byte[] TTQ = new byte[4];
    public byte[] DF8B02 = new byte[4];
    public int useTC;
    public int useATC;
    public int useTMRD;
    public int useNoCVM;
    public int useTTQ;
    public int useDF8B02;
    public int RandTransSel;
    public int VelocityCheck;
    public int FloorLimitCheck;
    public long TermLeastTransLimit;
    /** For a candidate read from the card: its label and priority. */
    public byte[] AppLabel = new byte[0];
    /** Application name (label) as the card gave it, zero-padded. */
    public byte[] AppName = new byte[33];
    public byte Priority;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PosEmvAppList{AID=");
        for (int i = 0; i < (AidLen & 0xFF) && i < AID.length; i++) {
            sb.append(String.format("%02X", AID[i] & 0xFF));
        }
        return sb.append(", label=").append(new String(AppLabel)).append(", floorLimit=").append(FloorLimit)
                .append('}').toString();
    }
}
