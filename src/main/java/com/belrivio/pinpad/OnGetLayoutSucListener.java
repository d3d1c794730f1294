/*
 * Single no-argument callback, onSuc, for implementers to react to.
 */
package com.belrivio.pinpad;

public interface OnGetLayoutSucListener {
	public void onSuc();
}
