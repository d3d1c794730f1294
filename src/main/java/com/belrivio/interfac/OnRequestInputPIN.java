/*
 * Callback asking for PIN entry, with an online flag and a waiting time.
 */
package com.belrivio.interfac;

public interface OnRequestInputPIN
{
	void requestInputPIN(boolean isOnlinePin, int waittingTime);
}
