/*
 * Callback reporting a print failure as a numeric code plus message text.
 */
package com.belrivio.interfac;

public interface OnPrintError
{
	void onError(int errorCode, String errorMsg);
}
