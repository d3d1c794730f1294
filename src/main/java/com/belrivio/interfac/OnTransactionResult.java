/*
 * Callback delivering a transaction's result code together with an Intent of data.
 */
package com.belrivio.interfac;

import android.content.Intent;

public interface OnTransactionResult
{
	void transactionResult(int resultCode, Intent data);
}
