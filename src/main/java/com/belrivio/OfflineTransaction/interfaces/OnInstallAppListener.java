/*
 * Callback that reports a single integer code through onInstallAppCode.
 */
package com.belrivio.OfflineTransaction.interfaces;

public interface OnInstallAppListener {
	void onInstallAppCode(int code);
}
