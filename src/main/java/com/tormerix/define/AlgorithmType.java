/*
 * Int constants for the DUKPT modes, kept only in source; through IntDef, lint flags an annotated
 * int that is not one of 0 to 3.
 */
package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AlgorithmType.DUKPT_ECB_DEC, AlgorithmType.DUKPT_ECB_ENC, AlgorithmType.DUKPT_CBC_DEC, AlgorithmType.DUKPT_CBC_ENC})
@Retention(RetentionPolicy.SOURCE)
public @interface AlgorithmType {
    /**
     * DUKPT-ECB 解密
     */
    int DUKPT_ECB_DEC = 0;
    /**
     * DUKPT-ECB 加密
     */
    int DUKPT_ECB_ENC = 1;
    /**
     * DUKPT-CBC 解密
     */
    int DUKPT_CBC_DEC = 2;
    /**
     * DUKPT-CBC 加密
     */
    int DUKPT_CBC_ENC = 3;
}
