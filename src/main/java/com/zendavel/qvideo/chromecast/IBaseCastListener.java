/*
 * Declares the callbacks a cast session reports to the video player: device and
 * receiver-application connection, disconnection and failure, seek bar position, media status
 * changes and updates, and the end of playback.
 */
package com.zendavel.qvideo.chromecast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;

/**
 * Interface for updating the video player for data changes.
 *
 */
public interface IBaseCastListener {
    void onFailed(int i, int x);
    
    void onDeviceDisconnected();

    void onApplicationConnectionFailed(int applicationStatus);

    void updateSeekbar(int position, int duration);

    void onRemoteMediaInvoke();

    void onDeviceConnected(CastDevice castDevice);

    void onApplicationConnected(ApplicationMetadata applicationMetadata,
                           String applicationStatus, String sessionId, boolean wasLaunched);

    void updateMediaStatus(int mediaStatus);

    void onMediaPlayEnd();

    void onRemoteMediaPlayerMetadataUpdated();

    void onRemoteMediaPlayerStatusUpdated();

}
