/*
 * Callback that delivers a single file name string through onEnter.
 */
package com.belrivio.OfflineTransaction.interfaces;

public interface OnEnterListener {
	void onEnter(String fileName);
}
