/*
 * Callback that forwards a clicked View to one onClick handler.
 */
package com.belrivio.OfflineTransaction.interfaces;

import android.view.View;

public interface OnNumKeyListener{
    void onClick(View view);
}
