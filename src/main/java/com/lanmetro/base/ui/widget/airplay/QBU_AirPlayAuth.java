/*
 * Builds AirPlay dialogs on an Activity. The three fixed notices share showMessage.
 * showPasscodeDlg shows a numeric input whose OK button passes the trimmed passcode to a callback
 * and leaves the dialog open. The static sPasscodeError links the open passcode dialog to
 * showPasscodeInvalidMsg, so a caller can flag a wrong passcode after checking it; the link is
 * cleared when that dialog is dismissed.
 */
package com.lanmetro.base.ui.widget.airplay;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

/**
 * Dialogs of playing to an AirPlay device: the passcode the device shows, and the notices for
 * what cannot be played there.
 */
public class QBU_AirPlayAuth {
    /** Error line of the passcode dialog now open, null when none is. */
    private static TextView sPasscodeError = null;

    private static void showMessage(Activity activity, int messageResId, DialogInterface.OnClickListener okListener) {
        // Nothing is shown for a null or finishing activity, and the OK listener then never runs.
        if (activity == null || activity.isFinishing()) return;
        // runOnUiThread lets callers use this from any thread; the dialog is built and shown on
        // the UI thread.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity, QBU_DialogMgr.getDialogThemeResId())
                .setTitle(R.string.qbu_airplay)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, okListener)
                .show());
    }

    public static void showNeedDmsDlg(Activity activity, DialogInterface.OnClickListener okListener) {
        showMessage(activity, R.string.qbu_airplay_need_dms, okListener);
    }

    public static void showNotSupportDlgOnAppleTv3(Activity activity, DialogInterface.OnClickListener okListener) {
        showMessage(activity, R.string.qbu_airplay_not_support_apple_tv3, okListener);
    }

    public static void showNotSupportDlgOnAppleTv4(Activity activity, DialogInterface.OnClickListener okListener) {
        showMessage(activity, R.string.qbu_airplay_not_support_apple_tv4, okListener);
    }

    /**
     * Asks for the passcode shown on the device. The positive button does not close the dialog:
     * the callback dismisses it once the passcode is accepted.
     */
    public static void showPasscodeDlg(Activity activity, String deviceName, final QBU_AirPlayAuthPasscodeCallback callback) {
        if (activity == null || activity.isFinishing()) return;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp to pixels; for example, density 3 gives 60 px at the sides and 30 px at
        // the top.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        final EditText input = new EditText(activity);
        // Number input, so the keyboard offers digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(input);
        final TextView error = new TextView(activity);
        error.setText(R.string.qbu_airplay_passcode_invalid);
        error.setVisibility(View.GONE);
        layout.addView(error);
        // The dialog cannot be cancelled with back or an outside tap, and the OK button gets a
        // null listener here. The real OK handler is attached in onShow.
        final AlertDialog dialog = new AlertDialog.Builder(activity, QBU_DialogMgr.getDialogThemeResId())
                .setTitle(activity.getString(R.string.qbu_airplay_passcode_title, deviceName))
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (callback != null) callback.onNegativeBtnListener();
                })
                .create();
        // The button exists only once the dialog is shown, so the listener is set in onShow.
        // Because it is set on the button itself, a tap does not close the dialog.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Hides any earlier error before each try; the callback can show it again through
            // showPasscodeInvalidMsg.
            error.setVisibility(View.GONE);
            if (callback != null) callback.onPositiveBtnListener(dialog, input.getText().toString().trim());
        }));
        dialog.setOnDismissListener(d -> {
            // Cleared only if the field still points to this dialog's line, so dismissing an older
            // dialog after a newer one opened keeps the newer dialog's link.
            if (sPasscodeError == error) sPasscodeError = null;
        });
        // Set before show so showPasscodeInvalidMsg works as soon as the dialog is up; opening
        // another passcode dialog replaces the link.
        sPasscodeError = error;
        dialog.show();
    }

    /**
     * Shows (or hides) the "invalid passcode" line of the open passcode dialog.
     */
    public static void showPasscodeInvalidMsg(boolean show) {
        // Does nothing when no passcode dialog is open. It changes a view, so callers must be on
        // the UI thread.
        if (sPasscodeError != null) sPasscodeError.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
