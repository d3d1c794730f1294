/*
 * Callback passing a certificate type and number, both strings, for confirmation.
 */
package com.belrivio.interfac;

public interface OnConfirmCertInfo
{
	void confirmCertInfo(String certInfoType, String certInfoNo);
}
