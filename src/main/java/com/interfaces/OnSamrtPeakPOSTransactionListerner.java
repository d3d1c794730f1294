/*
 * Callbacks an activity implements to receive transaction results as strings.
 */
package com.interfaces;

public interface OnSamrtPeakPOSTransactionListerner {


    void OnError(String data);
    void OnSuccess(String arg_data);
}
