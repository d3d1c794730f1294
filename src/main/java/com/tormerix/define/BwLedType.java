/*
 * Int constants naming LED colours, kept only in source; the values 16, 32, 64 and 128 are each a
 * distinct single bit.
 */
package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({BwLedType.LED_GREEN, BwLedType.LED_RED, BwLedType.LED_YELLOW, BwLedType.LED_BLUE, BwLedType.LED_BLUE})
@Retention(RetentionPolicy.SOURCE)
public @interface BwLedType {
    /**
     * 绿灯
     */
    int LED_GREEN = 32;
    /**
     * 红灯
     */
    int LED_RED = 128;
    /**
     * 黄灯
     */
    int LED_YELLOW = 64;
    /**
     * 蓝灯
     */
    int LED_BLUE = 16;
}
