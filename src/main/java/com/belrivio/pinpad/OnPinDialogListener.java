/*
 * Interface fields are implicitly final, so OK is 0 and CANCEL is 1, alongside two callbacks.
 */
package com.belrivio.pinpad;

public interface OnPinDialogListener {
	public static int OK = 0;
	public static int CANCEL = 1;

	public void OnCreateOver();

	public void OnPinInput(int type);

}
