/*
 * Reports a failed PBOC flow as a state string, an int error code and a text description on a
 * wrapped Intent. Every setter returns this, so the three can be chained in one expression.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputPBOCErrorResult extends BaseDecoration {
    public final static String PBOC_STATE = "pboc_state";
    public final static String PBOC_ERROR_CODE = "pboc_error_code";
    public final static String PBOC_ERROR_DESCRIPTION = "pboc_error_description";

    public OutputPBOCErrorResult(){
        super(new Intent());
    }

    public OutputPBOCErrorResult(Intent intent) {
        super(intent);
    }

    public OutputPBOCErrorResult setState(String state) {
        intent.putExtra(PBOC_STATE, state);
        return this;
    }

    public String getState() {
        return intent.getStringExtra(PBOC_STATE);
    }

    public OutputPBOCErrorResult setErrorDescription(String errorDescription) {
        this.intent.putExtra(PBOC_ERROR_DESCRIPTION, errorDescription);
        return this;
    }

    public String getErrorDescription() {
        return this.intent.getStringExtra(PBOC_ERROR_DESCRIPTION);
    }

    public OutputPBOCErrorResult setErrorCode(int errorCode) {
        this.intent.putExtra(PBOC_ERROR_CODE, errorCode);
        return this;
    }

    /**
     * Returns 143 when no error code was stored, so an unset code reads as 143 rather than 0.
     */
    public int getErrorCode() {
        return this.intent.getIntExtra(PBOC_ERROR_CODE, 143);
    }
}
