package com.zendavel.chromecast;

/**
 * No-op base of the listeners ChromeCastManager informs; subclasses override what they need.
 * Extends the older listener of com.zendavel.qvideo.chromecast with the manager's newer callbacks.
 */
public class MediaCastListenerImpl extends com.zendavel.qvideo.chromecast.MediaCastListenerImpl {

    public void onFailed(String message, int statusCode, int operation) {

    }

    public void onApplicationDisconnected(int errorCode) {

    }

    public void onApplicationStatusChanged() {

    }

    public void onVolumeChanged(double volume) {

    }

    public void onMediaRouterCount(int routeCount) {

    }

    public void onRemoteMediaPlayerStatusUpdated(int mediaStatus) {

    }

    public void onRemoteMediaPlayerMetadataUpdated(int contentChange) {

    }
}
