/*
 * Two-method callback: one for the online request step, one for the result code with its data.
 */
package com.belrivio.interfac;

import android.content.Intent;

public interface OnRequest
{
	void AARequestOnlineProcess(Intent data);
	void onTransactionResult(int resultCode, Intent data);
}
