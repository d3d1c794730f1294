/*
 * Resolves the log folder under the external storage root and creates it, with any missing parent
 * folders, when it is not there.
 */
package com.tormerix.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders on the external storage.
 */
public class SysSDCardCacheDir {

    private static final String LOG_DIR = "com.android.cuppos_aidl/log";

    /** The folder exception logs are written to, created when missing. */
    public static File getLogDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
