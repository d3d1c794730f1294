/*
 * Restricts an annotated int to the three codes below, checked only by lint at compile time.
 */
package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({Msg.AC_AAC,Msg.AC_TC, Msg.AC_ARQC})
@Retention(RetentionPolicy.SOURCE)
public @interface Msg {
    int AC_AAC = 0;//脱机拒绝 交易被脱机拒绝
    int AC_TC = 1;//成功 交易通过
    int AC_ARQC = 2;//联机 交易要求联机
}
