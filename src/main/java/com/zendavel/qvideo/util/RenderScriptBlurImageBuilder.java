/*
 * blur copies the input into a mutable ARGB_8888 bitmap and wraps it as an input Allocation with
 * an output Allocation of the same type. It runs the blur between them and copies the result back
 * into the copy, which it returns, leaving the caller's bitmap unchanged.
 */
package com.zendavel.qvideo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a picture (the detail page's backdrop) with RenderScript's intrinsic blur.
 */
public class RenderScriptBlurImageBuilder {
    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts, so this gives the strongest blur it
     * can do.
     */
    private static final float BLUR_RADIUS = 25f;

    public static Bitmap blur(Context context, Bitmap image) {
        Bitmap output = image.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, output);
            Allocation out = Allocation.createTyped(rs, in.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(BLUR_RADIUS);
            script.setInput(in);
            script.forEach(out);
            out.copyTo(output);
        } finally {
            // The finally block frees the RenderScript context's native resources even if a step
            // throws.
            rs.destroy();
        }
        return output;
    }
}
