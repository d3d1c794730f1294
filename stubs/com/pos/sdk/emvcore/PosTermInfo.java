/*
 * Stands in for the terminal's SDK (com.pos.sdk.emvcore.PosTermInfo): per-transaction terminal
 * options of the EMV core.
 */
package com.pos.sdk.emvcore;

public class PosTermInfo {
    public byte bTransType;
    public byte bForcedOnline;
    public byte bTermEcSpt;
    public byte bSurportPSESel = 1;
    public byte bBypassPIN;
    public byte bHolderConfirm;
    public byte bExceptionFile;

    @Override
    public String toString() {
        return "PosTermInfo{transType=" + bTransType + ", forcedOnline=" + bForcedOnline + ", ecSupport=" + bTermEcSpt
                + ", pse=" + bSurportPSESel + ", bypassPin=" + bBypassPIN + ", holderConfirm=" + bHolderConfirm
                + ", exceptionFile=" + bExceptionFile + "}";
    }
}
