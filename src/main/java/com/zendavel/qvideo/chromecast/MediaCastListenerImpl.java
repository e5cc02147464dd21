/*
 * Gives every `IBaseCastListener` callback an empty body, so it works as a listener that ignores
 * all cast events. A subclass need override only the callbacks it uses.
 */
package com.zendavel.qvideo.chromecast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;

/**
 * Implementation of the callbacks for the media player listener.
 */
public class MediaCastListenerImpl implements IBaseCastListener{

	/**
	 * The parameter names here differ from the interface's `i` and `x`; they are the same two
	 * ints.
	 */
	@Override
	public void onFailed(int resourceId, int statusCode) {

	}

	@Override
	public void onDeviceDisconnected() {

	}

	@Override
	public void onApplicationConnectionFailed(int applicationStatus) {

	}

	@Override
	public void updateSeekbar(int position, int duration) {

	}

	@Override
	public void onRemoteMediaInvoke() {

	}

	@Override
	public void onDeviceConnected(CastDevice castDevice) {

	}

	@Override
	public void onApplicationConnected(ApplicationMetadata applicationMetadata,
			String applicationStatus, String sessionId, boolean wasLaunched) {

	}

	@Override
	public void updateMediaStatus(int mediaStatus) {

	}

	@Override
	public void onMediaPlayEnd() {

	}

	@Override
	public void onRemoteMediaPlayerMetadataUpdated() {

	}

	@Override
	public void onRemoteMediaPlayerStatusUpdated() {

	}

}
