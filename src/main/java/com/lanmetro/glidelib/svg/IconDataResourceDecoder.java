/*
 * Turns IconData into a BitmapDrawable for Glide. The SVG bytes are parsed and rendered to the
 * requested size by SvgToBitmapDrawableDecoder.draw, and the result is tinted when the data
 * carries a colour.
 */
package com.lanmetro.glidelib.svg;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.zendavel.deviceicon.imp.IconData;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** Draws a model's icon data in its colour. */
public class IconDataResourceDecoder implements ResourceDecoder<IconData, BitmapDrawable> {

    @Override
    public boolean handles(@NonNull IconData source, @NonNull Options options) {
        // Data without SVG bytes is declined, so decode never sees a null svg.
        return source.svg != null;
    }

    @Override
    public Resource<BitmapDrawable> decode(@NonNull IconData source, int width, int height, @NonNull Options options) throws IOException {
        try {
            BitmapDrawable drawable = SvgToBitmapDrawableDecoder.draw(SVG.getFromInputStream(new ByteArrayInputStream(source.svg)), width, height);
            if (source.color != null) {
                // SRC_IN keeps the icon's alpha but replaces the colour of every drawn pixel,
                // which gives a flat one-colour icon. parseColor accepts forms such as "#RRGGBB"
                // and throws IllegalArgumentException on others.
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(source.color), PorterDuff.Mode.SRC_IN));
            }
            return new SimpleResource<>(drawable);
        } catch (SVGParseException e) {
            // Parse errors are rethrown as IOException, the only checked type decode declares.
            throw new IOException("Cannot draw the icon of " + source.modelName, e);
        }
    }
}
