package com.zendavel.qvideo.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's typed request options (what Glide's annotation processor names GlideOptions); the
 * app module adds no options of its own, so it is plain RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
