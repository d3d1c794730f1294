/*
 * A plain holder with public fields and fixed-size arrays that callers fill in place. Nothing here
 * checks the lengths or the flag bytes. Only toString has logic, and it prints a subset of the
 * fields for logging.
 */
package com.bw.jni.entity;

import com.bw.jni.util.tlv.HexUtil;

/**
 * One contactless AID record as the terminal manager sends it (same fields as the SDK's
 * PosEmvAppList, plus the contactless extras), turned into an AidKernel by PiccParam.PiccAddAid.
 * dDOL and tDOL hold their length in element 0 and the DOL bytes after it.
 */
public class PiccAid {
	public byte[] AID = new byte[16];
	/**
	 * Count of the bytes in use at the start of AID; toString reads it unsigned, giving 0..255,
	 * while the array holds 16.
	 */
	public byte AidLen;
	public byte[] Version = new byte[2];
	public byte SelFlag;
	/**
	 * Both DOL arrays are 256 bytes, one length byte plus up to 255 DOL bytes.
	 */
	public byte[] dDOL = new byte[256];
	public byte[] tDOL = new byte[256];
	public byte[] TACDefault = new byte[5];
	public byte[] TACDenial = new byte[5];
	public byte[] TACOnline = new byte[5];
	/**
	 * These amounts are longs; nothing in this class fixes their unit or checks their range.
	 */
	public long Threshold;
	public long FloorLimit;
	public byte TargetPer;
	public byte MaxTargetPer;
	public long TermLeastTransLimit;
	public long ContactlessTransMoneyLimit;
	public long ContactlessOfflineTransMoneyLimit;
	public long TermDoCvmMoneyLimit;
	public byte IfContactlessTransMoneyLimitExist;
	public byte IfTermDoCvmMoneyLimitExist;
	public byte IfContactlessOfflineTransMoneyLimitExist;
	public byte useTC;
	public byte[] Capability = new byte[3];
	public byte useTTQ;
	public byte[] TTQ = new byte[4];
	public byte useNoCVM;
	public byte[] NoCVM = new byte[1];
	public byte useDF8B02;
	public byte[] DF8B02 = new byte[4];
	public byte useTMRD;
	public byte[] TMRD = new byte[8];
	/**
	 * Flag and value bytes are stored as given; nothing here links a flag to its value field.
	 */
	public byte ucECTSIFlg;
	public byte ucECTSIVal;
	public byte ucECTTLFlg;
	public long ulECTTLVal;
	public byte OnlinePinSpt;
	public byte RandTransSel;
	public byte VelocityCheck;
	public byte FloorLimitCheck;

	@Override
	public String toString() {
		// The & 0xFF keeps an AidLen above 127 from becoming negative. Only the AID bytes in use
		// are shown, and the DOLs, TACs and EC fields are left out of the text.
		return "PiccAid{AID=" + HexUtil.toHexString(AID, 0, AidLen & 0xFF)
				+ ", Version=" + HexUtil.toHexString(Version)
				+ ", SelFlag=" + SelFlag
				+ ", Threshold=" + Threshold
				+ ", FloorLimit=" + FloorLimit
				+ ", TargetPer=" + TargetPer
				+ ", MaxTargetPer=" + MaxTargetPer
				+ ", ContactlessTransMoneyLimit=" + ContactlessTransMoneyLimit
				+ ", ContactlessOfflineTransMoneyLimit=" + ContactlessOfflineTransMoneyLimit
				+ ", TermDoCvmMoneyLimit=" + TermDoCvmMoneyLimit
				+ ", useTC=" + useTC + ", Capability=" + HexUtil.toHexString(Capability)
				+ ", useTTQ=" + useTTQ + ", TTQ=" + HexUtil.toHexString(TTQ)
				+ ", useNoCVM=" + useNoCVM + ", useDF8B02=" + useDF8B02 + ", useTMRD=" + useTMRD + "}";
	}
}
