/*
 * Card data and errors arrive packed in Intent objects, so callers read the fields from their
 * extras.
 */
package com.tormerix.aidl;

import android.content.Intent;

/**
 * Results of PBOCBinder.checkCards: the card found (its type and data) or the search's error.
 */
public interface OnCheckCardListener {
    void onFindingCard(int cardType, Intent data);

    void onError(Intent error);
}
