/*
 * Declares the callbacks for each stage of PIN entry: key input, confirmation with a PIN block,
 * cancellation, error and pad display.
 */
package com.tormerix.aidl;

public interface OnPinInputListener {
	public void onInput(int len, int key);

	public void onError(int errorCode);

	public void onConfirm(byte[] pinBlock, boolean isNonPin);

	public void onCancel();

	public void onPinpadShow(byte[] pin);
}
