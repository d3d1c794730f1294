package com.tormerix.commu.define;

/**
 * Marker for a processor of the exchanged data, kept by Commu for its caller.
 */
public interface DataProcessListener {
}
