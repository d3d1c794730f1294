/*
 * Int constants 0 to 4 for the MAC modes MOD1, MOD2, MOD919, ECB and MOD99, kept only in source
 * and checked by lint through IntDef.
 */
package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({BwPinpadSource.MAC_MOD1, BwPinpadSource.MAC_MOD2, BwPinpadSource.MAC_MOD919, BwPinpadSource.MAC_ECB, BwPinpadSource.MAC_MOD99})
@Retention(RetentionPolicy.SOURCE)
public @interface BwPinpadSource {
    /**
     * MOD1
     */
    int MAC_MOD1 = 0;
    /**
     * MOD2
     */
    int MAC_MOD2 = 1;
    /**
     * MOD919
     */
    int MAC_MOD919 = 2;
    /**
     * ECB
     */
    int MAC_ECB = 3;
    /**
     * MOD99
     */
    int MAC_MOD99 = 4;
}
