/*
 * Registers Glide components for this library: an SVG decoder for streams, loaders that turn
 * device model-name wrappers into IconData, decoders that render SVG and IconData as
 * BitmapDrawable, and a File-to-InputStream loader for embedded images.
 */
package com.lanmetro.base.wrapper.glide;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;
import com.caverock.androidsvg.SVG;
import com.zendavel.deviceicon.imp.IconData;
import com.lanmetro.glidelib.embedded.EmbeddedImageFileLoader;
import com.lanmetro.glidelib.svg.DeviceIconGetIconDataLoader;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;
import com.lanmetro.glidelib.svg.IconDataPassThroughLoader;
import com.lanmetro.glidelib.svg.IconDataResourceDecoder;
import com.lanmetro.glidelib.svg.SvgDecoder;
import com.lanmetro.glidelib.svg.SvgModelLoader;
import com.lanmetro.glidelib.svg.SvgToBitmapDrawableDecoder;

import java.io.File;
import java.io.InputStream;

public class QBW_GlideModule extends LibraryGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Glide tries appended components after those already registered, so its defaults come
        // first. The SVG and IconData pass-through loaders let a ready object be used as a model
        // and still reach its drawable decoder.
        registry.append(InputStream.class, SVG.class, new SvgDecoder())
                .append(IconData.class, IconData.class, new IconDataPassThroughLoader.Factory())
                .append(DeviceIconModelNameWrapper.class, IconData.class, new DeviceIconGetIconDataLoader.Factory())
                .append(IconData.class, BitmapDrawable.class, new IconDataResourceDecoder())
                .append(SVG.class, SVG.class, new SvgModelLoader.Factory())
                .append(SVG.class, BitmapDrawable.class, new SvgToBitmapDrawableDecoder())
                .append(File.class, InputStream.class, new EmbeddedImageFileLoader.Factory());
    }
}
