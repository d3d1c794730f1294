/*
 * Card type constants kept only in source, each offset by 256, so they run from 257 for unknown to
 * 261 for M1.
 */
package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({CardType.MAG_CARD, CardType.IC_CARD, CardType.RF_CARD, CardType.M1_CARD})
public @interface CardType {
    // CARD_TYPE_OFFSET and CARD_TYPE_UNKNOWN are not in the IntDef list, so lint accepts only the
    // four concrete card types.
    int CARD_TYPE_OFFSET = 256;
    /**
     * 未知卡类型
     */
    int CARD_TYPE_UNKNOWN = CARD_TYPE_OFFSET + 1;

    /**
     * 磁条卡
     */
    int MAG_CARD = CARD_TYPE_OFFSET + 2;

    /**
     * IC卡
     */
    int IC_CARD = CARD_TYPE_OFFSET + 3;

    /**
     * 射频卡(CPU卡)
     */
    int RF_CARD = CARD_TYPE_OFFSET + 4;

    /**
     * M1类型卡
     */
    int M1_CARD = CARD_TYPE_OFFSET + 5;
}
