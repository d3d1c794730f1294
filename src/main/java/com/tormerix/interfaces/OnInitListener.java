/*
 * Single-method callback; onSucc takes no arguments, so implementations reach the services
 * themselves.
 */
package com.tormerix.interfaces;

/**
 * Told when ServiceManager.forceinit has built the device services.
 */
public interface OnInitListener {
    void onSucc();
}
