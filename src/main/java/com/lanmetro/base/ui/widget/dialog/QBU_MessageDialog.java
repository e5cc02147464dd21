/*
 * The static show methods build an AlertDialog in the shared dialog theme, show it and return it
 * already showing. The short form uses the OK string and no listener.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

/**
 * A message dialog with a title and one button that closes it.
 */
public class QBU_MessageDialog {

    /**
     * Adds nothing to DialogInterface.OnClickListener; it is only the named listener type that
     * show accepts.
     */
    public interface onClickPositiveButtonListener extends DialogInterface.OnClickListener {
    }

    public static AlertDialog show(Context context, int titleResId, int messageResId) {
        return show(context, titleResId, messageResId, android.R.string.ok, null);
    }

    public static AlertDialog show(Context context, int titleResId, int messageResId, int positiveBtnResId,
                                   final onClickPositiveButtonListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context, QBU_DialogMgr.getDialogThemeResId())
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(positiveBtnResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses before the caller's listener runs, so the listener sees a
                        // closed dialog; with a null listener the button only closes it.
                        dialog.dismiss();
                        if (listener != null) listener.onClick(dialog, which);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
