/*
 * Asks the system media scanner to index a file or a directory tree. A single readable file is
 * announced with a scan-file broadcast; a directory gets a new instance that connects to
 * MediaScannerConnection, walks the tree once connected, queues each regular file and counts it,
 * and disconnects when the completed scans bring the count back to zero. pendingFile and
 * pendingScans are shared between startScan and the connection callbacks.
 */
package com.rendaro.common.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class MediaScanner {

    private final MediaScannerConnection scanner;
    private File pendingFile = null;
    /**
     * Number of files handed to the scanner whose completion has not been reported yet.
     */
    private int pendingScans = 0;

    /**
     * Instances are created only by scanFile, one per directory scan, so counters from separate
     * scans never mix.
     */
    private MediaScanner(Context context) {
        MediaScannerClient client = new MediaScannerClient();
        scanner = new MediaScannerConnection(context, client);
    }

    public static void scanPath(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            scanFile(context, new File(path));
        }
    }

    public static void scanFile(Context context, File file) {
        // Null, missing or unreadable paths are ignored silently.
        if (file == null || !file.exists() || !file.canRead()) {
            return;
        }

        if (file.isFile()) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        } else {
            new MediaScanner(context).startScan(file);
        }
    }

    private void startScan(File file) {
        // The target is stored before connecting because the walk can only start once
        // onMediaScannerConnected is called.
        pendingFile = file;
        scanner.connect();
    }

    private class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

        @Override
        public synchronized void onMediaScannerConnected() {
            // The directory is checked again since it may have been removed between connect and
            // the callback.
            if (pendingFile != null && pendingFile.exists()) {
                scanRecursively(pendingFile);
            }
        }

        @Override
        public synchronized void onScanCompleted(String path, Uri uri) {
            // the connection is closed once the last queued file is done (the walk that queues
            // them holds the same lock, so it has counted them all before any is taken off)
            if (--pendingScans == 0) {
                scanner.disconnect();
            }
        }

        /**
         * Depth-first: only regular files are queued and counted; a directory whose listing fails
         * (listFiles returns null) is skipped.
         */
        private void scanRecursively(File file) {
            if (file.isFile()) {
                pendingScans++;
                scanner.scanFile(file.getAbsolutePath(), null);
            } else if (file.listFiles() != null) {
                File[] files = file.listFiles();
                for (File aFile : files) {
                    scanRecursively(aFile);
                }
            }
        }
    }
}
