/*
 * Measures time between start() and stop() on the monotonic boot clock, so changes to the wall
 * clock don't affect the result.
 */
package com.tormerix.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * Times a job, such as a print run, from start() to stop().
 */
public class TimerCountTools {

    private long startTime;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** The milliseconds since start(), also logged. */
    public long stop() {
        // stop() doesn't reset startTime, so repeated calls keep measuring from the same start();
        // without start() the result is the time since boot.
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        Log.i("TimerCountTools", "elapsed " + elapsed + " ms");
        return elapsed;
    }
}
