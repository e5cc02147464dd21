/*
 * Shows a custom toast. initToast inflates the given layout, or the library's default layout when
 * layoutId is 0, and puts the message into its qbu_toast_message_text_view. It then places the
 * toast at the bottom across the full width, with a y offset from a resource. A custom layout must
 * contain that text view id, or setText fails on a null view.
 */
package com.lanmetro.base.ui.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetro.base.ui.R;

public class QBU_Toast {
    private static void initToast(Context context, int layoutId, String message, final int duration){
        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout;
        // 0 selects the library's default toast layout.
        if(layoutId == 0)
            layout = inflater.inflate(R.layout.qbu_toast_layout, null);
        else
            layout = inflater.inflate(layoutId, null);
        TextView textView = layout.findViewById(R.id.qbu_toast_message_text_view);
        textView.setText(message);

        Toast toast = new Toast(context);
        // BOTTOM with FILL_HORIZONTAL stretches the toast across the screen width; the vertical
        // offset comes from the qbu_toast_position_y_position integer resource.
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, context.getResources().getInteger(R.integer.qbu_toast_position_y_position));
        // The duration is passed through unchanged, so callers supply Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    public static void show(Context context, String message, final int duration) {
        initToast(context, 0, message, duration);
    }

    public static void show(Context context, int layoutId, String message, final int duration) {
        initToast(context, layoutId, message, duration);
    }
}
