/*
 * Two-action callback with argument-free OK and Cancel methods for an implementer's response.
 */
package com.belrivio.OfflineTransaction.interfaces;

public interface OnConfirmListener {
	public void OK();
	public void Cancel();
}
