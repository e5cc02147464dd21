/*
 * Registers the app-wide Glide module and turns off Glide's lookup of modules declared in the
 * manifest.
 */
package com.zendavel.qvideo.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class QvideoGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
