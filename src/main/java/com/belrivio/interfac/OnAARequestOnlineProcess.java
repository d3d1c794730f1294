/*
 * Callback handing the implementer an Intent for the online processing step.
 */
package com.belrivio.interfac;

import android.content.Intent;

public interface OnAARequestOnlineProcess
{
	void AARequestOnlineProcess(Intent data);
}
