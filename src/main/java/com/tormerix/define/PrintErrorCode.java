/*
 * Names printer status codes as ints, with ERROR_NONE as 0 and each error a distinct nonzero hex
 * value. @IntDef lets lint reject any other int where a PrintErrorCode is expected.
 */
package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        PrintErrorCode.ERROR_LOWVOL,
        PrintErrorCode.ERROR_OVERHEAT,
        PrintErrorCode.ERROR_PAPERENDED,
        PrintErrorCode.ERROR_NONE,
        PrintErrorCode.ERROR_BUSY
})
@Retention(RetentionPolicy.SOURCE)
public @interface PrintErrorCode {
    int ERROR_LOWVOL = 0xE1;
    int ERROR_OVERHEAT = 0xF3;
    int ERROR_PAPERENDED = 0xF0;
    int ERROR_NONE = 0x00;
    int ERROR_BUSY = 0xF7;
}
