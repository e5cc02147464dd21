/*
 * Registers this library's custom Glide components, which Glide applies when it calls
 * registerComponents while building its registry. The loaders and decoders chain together:
 * ServerUrlWrapper and File models become InputStreams, InputStreams decode to SVG, and
 * DeviceIconModelNameWrapper models load as IconData. SVG and IconData models pass through
 * unchanged, and both then decode to BitmapDrawable.
 */
package com.lanmetro.glide;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;
import com.caverock.androidsvg.SVG;
import com.zendavel.deviceicon.imp.IconData;
import com.lanmetro.glidelib.embedded.EmbeddedImageFileLoader;
import com.lanmetro.glidelib.ssl.ServerUrLoader;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;
import com.lanmetro.glidelib.svg.DeviceIconGetIconDataLoader;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;
import com.lanmetro.glidelib.svg.IconDataPassThroughLoader;
import com.lanmetro.glidelib.svg.IconDataResourceDecoder;
import com.lanmetro.glidelib.svg.SvgDecoder;
import com.lanmetro.glidelib.svg.SvgModelLoader;
import com.lanmetro.glidelib.svg.SvgToBitmapDrawableDecoder;

import java.io.File;
import java.io.InputStream;

public class QBU_GlideModule extends LibraryGlideModule {

    @Override
    public void registerComponents(
            Context context, Glide glide, Registry registry) {
        // Prepending puts this loader ahead of any loader already registered for ServerUrlWrapper,
        // so it is tried first.
        registry.prepend(ServerUrlWrapper.class, InputStream.class, new ServerUrLoader.Factory(context, 2));
        // Each append goes after the components already registered, so these entries serve only
        // requests that earlier components for the same types do not handle.
        registry.append(InputStream.class, SVG.class, new SvgDecoder()).append(IconData.class, IconData.class, new IconDataPassThroughLoader.Factory()).append(DeviceIconModelNameWrapper.class, IconData.class, new DeviceIconGetIconDataLoader.Factory()).append(IconData.class, BitmapDrawable.class, new IconDataResourceDecoder()).append(SVG.class, SVG.class, new SvgModelLoader.Factory()).append(SVG.class, BitmapDrawable.class, new SvgToBitmapDrawableDecoder()).append(File.class, InputStream.class, new EmbeddedImageFileLoader.Factory());
    }
}
