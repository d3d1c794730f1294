/*
 * Connects to the media scanner when built, requests the scan once connected, and disconnects when
 * the scan reports back; each instance handles one file.
 */
package com.zalnetor;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Hands a saved file to the media scanner so it shows in the gallery at once.
 */
public class MediaScannerUtil implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private final File file;

    public MediaScannerUtil(Context context, File file) {
        this.file = file;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner judge the type from the file itself.
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("MediaScannerUtil", "scanned " + path + " -> " + uri);
        // Disconnecting here ends the connection opened in the constructor.
        connection.disconnect();
    }
}
