/*
 * Registers an already parsed SVG as a Glide model. The Factory returns Glide's unit loader, which
 * hands the SVG object on unchanged as the data for an SVG decoder such as
 * SvgToBitmapDrawableDecoder.
 */
package com.lanmetro.glidelib.svg;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.caverock.androidsvg.SVG;

/** An SVG given as the model is its own data. */
public class SvgModelLoader {

    public static class Factory implements ModelLoaderFactory<SVG, SVG> {
        @NonNull
        @Override
        public ModelLoader<SVG, SVG> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return UnitModelLoader.Factory.<SVG>getInstance().build(multiFactory);
        }

        @Override
        public void teardown() {
        }
    }
}
