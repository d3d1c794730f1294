package com.tormerix.define;

/**
 * Card media of the current transaction (CurrTranParam media).
 */
public class ConstParam {
	/** magnetic stripe */
	public static int BUSI_MAG = 1;
	/** contact IC card */
	public static int BUSI_ICC = 2;
	/** contactless card */
	public static int BUSI_PICC = 3;
}
