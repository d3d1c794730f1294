/*
 * Contract for a view that exposes the View used as its keyboard.
 */
package com.belrivio.pinpad;

import android.view.View;

public interface ICupBaseView {
	public View getKeyBoardView();

}
