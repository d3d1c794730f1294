package com.bw.jni.util;

/**
 * The kernel classes' name for the shared {@link com.tormerix.utils.BCDHelper}.
 */
public class BCDHelper extends com.tormerix.utils.BCDHelper {
}
