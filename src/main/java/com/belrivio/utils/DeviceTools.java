/*
 * Sounds the terminal's beeper through the kernel's service manager and only prints any failure.
 */
package com.belrivio.utils;

import com.tormerix.services.ServiceManager;

/**
 * Device feedback for the card screen's helper threads.
 */
public class DeviceTools {

    /** One short error beep (the helper threads call it once per interval). */
    public static void beepError() {
        try {
            // A beeper failure is only printed, so the calling thread goes on.
            ServiceManager.getInstence().getBeeper().beep(200, 2000, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
