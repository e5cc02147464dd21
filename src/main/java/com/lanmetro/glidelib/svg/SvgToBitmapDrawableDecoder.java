/*
 * Renders an SVG into an ARGB_8888 bitmap wrapped in a BitmapDrawable. decode is the entry point
 * Glide calls, and the static draw is also used by IconDataResourceDecoder.
 */
package com.lanmetro.glidelib.svg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;

/** Draws an SVG into a bitmap of the requested size (the SVG's own size when none is asked). */
public class SvgToBitmapDrawableDecoder implements ResourceDecoder<SVG, BitmapDrawable> {

    @Override
    public boolean handles(@NonNull SVG source, @NonNull Options options) {
        return true;
    }

    @Override
    public Resource<BitmapDrawable> decode(@NonNull SVG svg, int width, int height, @NonNull Options options) {
        return new SimpleResource<>(draw(svg, width, height));
    }

    static BitmapDrawable draw(SVG svg, int width, int height) {
        // SIZE_ORIGINAL or a non-positive size falls back to the document size, truncated and kept
        // at least 1. A document 23.7 wide gives 23, and a reported width below 1 gives 1.
        if (width == Target.SIZE_ORIGINAL || width <= 0) {
            width = Math.max(1, (int) svg.getDocumentWidth());
        }
        if (height == Target.SIZE_ORIGINAL || height <= 0) {
            height = Math.max(1, (int) svg.getDocumentHeight());
        }
        // The document size is set to the target so the drawing is scaled to fill the bitmap. This
        // changes the SVG object that was passed in.
        svg.setDocumentWidth(width);
        svg.setDocumentHeight(height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        svg.renderToCanvas(new Canvas(bitmap));
        // Resources.getSystem() is used here, so no Context is needed to build the drawable.
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
