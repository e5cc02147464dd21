/*
 * Shows a long snackbar with the library's background and text colors. The first two overloads
 * pass through to the String version, turning a resource id into text on the way, and an anchor id
 * of 0 means no anchor. The String overload returns early on a null parent, but the resource
 * overload reads the parent's context first, so it needs a non-null view.
 */
package com.lanmetro.base.ui.widget.toast;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.lanmetro.base.ui.R;

public class QBU_Snackbar {
    public static void showLong(View parentView, int messageResId) {
        showLong(parentView, messageResId, 0);
    }

    public static void showLong(View parentView, int messageResId, int anchorView) {
        showLong(parentView, parentView.getContext().getString(messageResId), anchorView);
    }

    public static void showLong(View parentView, String message, int anchorViewId) {
        if(parentView == null)
            return;
        Snackbar snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_LONG);
        // A non-zero id places the snackbar above the view with that id instead of at the bottom
        // edge.
        if(anchorViewId != 0)
            snackbar.setAnchorView(anchorViewId);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(parentView.getResources().getColor(R.color.qbu_snackbar_bg_color));
        // The text view is found through the Material library's snackbar_text id; if it is not
        // found, the message keeps the default text color.
        TextView textView = (TextView) snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        if(textView != null) {
            textView.setTextColor(ContextCompat.getColor(parentView.getContext(), R.color.qbu_snackbar_text_color));
        }
        snackbar.show();
    }
}
