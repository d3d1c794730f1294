/*
 * Callback passing card details in an Intent for the implementer to confirm.
 */
package com.belrivio.interfac;

import android.content.Intent;

public interface OnConfirmCardInfo
{
	void confirmCardInfo(Intent data);
}
