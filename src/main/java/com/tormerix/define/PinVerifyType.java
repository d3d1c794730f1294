/*
 * Lists PIN verification types as ints. The annotation accepts only 0 and 1, so lint flags
 * ONLINE_PIN_VERIFY (2) where a PinVerifyType is required.
 */
package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        PinVerifyType.PLAIN_PIN_VERIFY,
        PinVerifyType.ENC_PIN_VERIFY
})
@Retention(RetentionPolicy.SOURCE)
public @interface PinVerifyType {
    int PLAIN_PIN_VERIFY = 0;
    int ENC_PIN_VERIFY = 1;
    int ONLINE_PIN_VERIFY = 2;
}
