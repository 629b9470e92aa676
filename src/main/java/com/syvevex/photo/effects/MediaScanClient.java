/*
 * Scans one saved file once the effect's media scanner connects, and disconnects that scanner when
 * the scan completes.
 */
package com.syvevex.photo.effects;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    final NegativePhotoEffect effect;
    private final String path;

    MediaScanClient(NegativePhotoEffect negativePhotoEffect, String aPath) {
    	effect=negativePhotoEffect;
        path=aPath;
    }

    @Override
    public void onMediaScannerConnected() {
        // With a null path no scan starts, so nothing here disconnects.
        if(path != null) {
        	effect.mediaScanner.scanFile(path, null);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    	effect.mediaScanner.disconnect();
    }
}
