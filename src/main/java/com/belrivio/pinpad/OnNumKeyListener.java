/*
 * Click callback that receives the View that was pressed.
 */
package com.belrivio.pinpad;

import android.view.View;

public interface OnNumKeyListener {
	public void onClick(View view);

}
