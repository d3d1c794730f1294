/*
 * Adds nothing to ContactlessLedDisplay; it only gives the card screen a local name for the LED
 * control.
 */
package com.belrivio.utils;

import android.content.Context;

import com.bw.jni.ContactlessLedDisplay;

/**
 * The card screen's name for the contactless LEDs: closeAll() turns them all off.
 */
public class LedUtil extends ContactlessLedDisplay {
    public LedUtil(Context context) {
        super(context);
    }
}
