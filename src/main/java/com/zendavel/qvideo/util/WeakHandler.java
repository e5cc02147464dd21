package com.zendavel.qvideo.util;

/**
 * The app's name for the media library's weak-owner Handler (com.zendavel.media.util.WeakHandler).
 */
public abstract class WeakHandler<T> extends com.zendavel.media.util.WeakHandler<T> {
    public WeakHandler(T owner) {
        super(owner);
    }
}
