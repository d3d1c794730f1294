/*
 * Turns a PBOC result code into an English message, logging each code before looking it up.
 */
package com.tormerix.define;

import com.tormerix.log.LogUtil;

public class PBOCErrorCode {

    /**
     * Known codes map to fixed texts: -4, -9 and -29 share one message, and 0 and 5 both give
     * "approval". Codes are matched exactly, so -70004 and -70022 have their own texts while any
     * other value, for example 1 or -12, falls through the switch to "Trading terminates".
     */
    public static String getErrorMsgByCode(int code){
        LogUtil.se(PBOCErrorCode.class,"getErrorMsgByCode ="+code);
        switch (code){
            case -1:
                return "Read card error";
            case -2:
                return "IC card command error";
            case -3:
                return "The IC card has been locked";
            case -4:
                return "An error occurred and the transaction terminated";
            case -5:
                return "Application locked";
            case -6:
                return "application not found";
            case -7:
                return "The transaction was cancelled";
            case -8:
                return "Timeout";
            case -9:
                return "An error occurred and the transaction terminated";
            case -10:
                return "Trading is not acceptable";
            case -11:
                return "Transaction rejection";
            case -19:
                return "No transaction log";
            case -20:
                return "The record file does not exist";
            case 0:
            case 5:
                return "approval";
            case -70004:
                return "The card was blacklisted";
            case -70022:
                return "The balance was insufficient";
            case -29:
                return "An error occurred and the transaction terminated";

        }
        return "Trading terminates";
    }
}
