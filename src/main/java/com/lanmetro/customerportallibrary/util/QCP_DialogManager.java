/*
 * Offers two ways to show a spinner. One is a main-looper Handler that owns one ProgressDialog and
 * opens or closes it as messages 1 and 2 arrive, from any thread. The other is a pair of methods
 * that build, show and return a Dialog straight away, leaving the caller to dismiss it. The two
 * public Dialog methods differ only in their options and background colour, and both go through
 * the private builder.
 */
package com.lanmetro.customerportallibrary.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Waiting dialogs of the customer portal. A waiting-dialog handler shows its dialog on message 1 and
 * dismisses it on message 2.
 */
public class QCP_DialogManager {
    public static final int WAITING_DIALOG_SHOW = 1;
    public static final int WAITING_DIALOG_DISMISS = 2;

    /**
     * Returns null when activity is null, so callers must null-check before sending. Each returned
     * handler keeps its own dialog, so a show and its dismiss must go to the same handler.
     */
    public static Handler getWaitingDialogHandler(final Activity activity, final String message, final boolean canceledOnTouchOutside, final DialogInterface.OnKeyListener onKeyListener) {
        if (activity == null)
            return null;
        // Binding to the main looper runs every show and dismiss on the UI thread, whatever thread
        // sends the message.
        return new Handler(Looper.getMainLooper()) {
            private ProgressDialog mDialog = null;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WAITING_DIALOG_SHOW) {
                    // Skips a show for a finishing activity and skips a repeated show while one is
                    // up. So show, show, dismiss opens one dialog and closes it.
                    if (activity.isFinishing() || (mDialog != null && mDialog.isShowing()))
                        return;
                    mDialog = new ProgressDialog(activity);
                    mDialog.setMessage(message);
                    mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                    mDialog.setOnKeyListener(onKeyListener);
                    mDialog.show();
                } else if (msg.what == WAITING_DIALOG_DISMISS) {
                    if (mDialog != null && mDialog.isShowing() && !activity.isFinishing())
                        mDialog.dismiss();
                    // Cleared even when nothing was dismissed, so the next show always builds a
                    // fresh dialog.
                    mDialog = null;
                }
            }
        };
    }

    /** Shows a spinner with message (none when empty) on a plain card. */
    public static Dialog showColorfulProgressDialog(Context context, String message) {
        // Neither cancelable nor closable by touching outside, and has no cancel listener, so only
        // the returned Dialog's dismiss closes it.
        return showTransparentDialog(context, false, false, message, null, Color.WHITE);
    }

    /** Shows a spinner with message on a see-through window. */
    public static Dialog showTransparentDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside, String message, DialogInterface.OnCancelListener onCancelListener) {
        return showTransparentDialog(context, cancelable, canceledOnTouchOutside, message, onCancelListener, Color.TRANSPARENT);
    }

    /**
     * Runs on the calling thread and shows at once, unlike the handler path, so call it from the
     * UI thread.
     */
    private static Dialog showTransparentDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside, String message, DialogInterface.OnCancelListener onCancelListener, int background) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, so the margin looks smaller on denser screens.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        // TextUtils.isEmpty is also true for null, so a null message gives a spinner with no text.
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        dialog.setContentView(layout);
        // Guards against a null window; in that case the default background stays.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(background));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnCancelListener(onCancelListener);
        dialog.show();
        return dialog;
    }
}
