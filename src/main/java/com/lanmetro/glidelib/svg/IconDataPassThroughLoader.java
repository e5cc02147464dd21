/*
 * Registers IconData as a Glide model that needs no fetching. The Factory returns Glide's unit
 * loader, which passes the IconData object through unchanged as the data, so a decoder for
 * IconData can draw it directly.
 */
package com.lanmetro.glidelib.svg;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.zendavel.deviceicon.imp.IconData;

/** Icon data given as the model is its own data. */
public class IconDataPassThroughLoader {

    public static class Factory implements ModelLoaderFactory<IconData, IconData> {
        @NonNull
        @Override
        public ModelLoader<IconData, IconData> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return UnitModelLoader.Factory.<IconData>getInstance().build(multiFactory);
        }

        @Override
        public void teardown() {
        }
    }
}
