/*
 * Returns a new StateListDrawable on each call, with its drawables loaded through ContextCompat
 * from the given context.
 */
package com.lanmetro.base.ui.widget.folderview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

/**
 * Builds a state list drawable from drawable resources; a resource id of 0 leaves that state out.
 */
public class QBU_StateDrawableBuilder {

    public static Drawable createDrawable(Context context, int normalRes, int pressedRes, int selectedRes, int focusedRes) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match, so this order sets the
        // priority: a view that is both pressed and selected shows the pressed drawable.
        if (pressedRes != 0) drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, pressedRes));
        if (selectedRes != 0) drawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(context, selectedRes));
        if (focusedRes != 0) drawable.addState(new int[]{android.R.attr.state_focused}, ContextCompat.getDrawable(context, focusedRes));
        // The empty state set matches every state, so it has to be added last; added earlier, it
        // would hide the entries after it. With normalRes set to 0, a view in none of the listed
        // states has no drawable.
        if (normalRes != 0) drawable.addState(new int[]{}, ContextCompat.getDrawable(context, normalRes));
        return drawable;
    }
}
