package com.pos.sdk.printer;

/**
 * Stands in for the terminal SDK's printer state (com.pos.sdk.printer.PosPrintStateInfo): mState 1 means
 * the last job has finished, 0 that the printer is idle or printing.
 */
public class PosPrintStateInfo {
    public int mState;
}
