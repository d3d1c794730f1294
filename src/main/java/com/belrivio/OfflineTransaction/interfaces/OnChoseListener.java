/*
 * Callback that passes one integer option value to its implementer.
 */
package com.belrivio.OfflineTransaction.interfaces;

public interface OnChoseListener {
    void Chose(int options);
}
