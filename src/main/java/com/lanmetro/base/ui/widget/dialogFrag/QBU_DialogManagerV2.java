/*
 * Static one-call helpers for the common dialogs. Most helpers start a MessageDialog-mode builder
 * through message(), add buttons, listeners or a custom view, and pass the result to show(). The
 * custom view may be a check box, icon, EditText or item list. show() moves the call to the UI
 * thread when an Activity is used from another thread. The coloured progress dialog uses the
 * ProgressDialog mode and recolours the dialog in a callback. The transparent waiting dialog is
 * built directly: either returned to the caller, or managed by a main-thread Handler that keeps
 * one instance per handler.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmetro.base.ui.widget.dialog.QBU_CustomizedSimpleAdapter;
import com.lanmetro.base.ui.widget.dialog.QBU_TransparentDialog;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers that show the common dialogs through QBU_DialogMgr (so QBU_DialogMgr.closeDialog
 * closes them), plus the transparent waiting dialog.
 */
public class QBU_DialogManagerV2 {
    /**
     * Keys into each row's HashMap. In showMultiItemDialog the master text fills
     * android.R.id.text1 and the slave text fills android.R.id.text2.
     */
    public static final String LISTVIEW_ITEM_MASTER_INFO = "item_master_info";
    public static final String LISTVIEW_ITEM_SLAVE_INFO = "item_slave_info";
    /** Message.what of the waiting dialog handler. */
    public static final int WAITING_DIALOG_SHOW = 1;
    public static final int WAITING_DIALOG_DISMISS = 2;

    /**
     * Starts a MessageDialog-mode builder with the title, message and cancel flag; callers then
     * add buttons and views.
     */
    private static DialogDataBuilder message(Context ct, String title, String message, boolean cancelable) {
        return QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.MessageDialog)
                .setTitle(title).setMessage(message).setCancelable(cancelable);
    }

    /**
     * A null context or builder does nothing. Off the main thread, an Activity context has show()
     * posted to its UI thread. A non-Activity context, or a call already on the main thread, runs
     * show() directly on the current thread.
     */
    private static void show(Context ct, final DialogDataBuilder builder) {
        if (ct == null || builder == null) return;
        if (ct instanceof Activity && Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity) ct).runOnUiThread(builder::show);
        } else {
            builder.show();
        }
    }

    /**
     * Not cancelable, with one positive button. Resource 0 is the value MessageDialogBase turns
     * into the platform OK text.
     */
    public static void showMessageDialog(Context ct, String title, String message) {
        showMessageDialog(ct, title, message, false, 0, null);
    }

    public static void showMessageDialog(Context ct, String title, String message, int positiveBtnResId,
                                         DialogInterface.OnClickListener positiveBtnClickListener) {
        showMessageDialog(ct, title, message, false, positiveBtnResId, positiveBtnClickListener);
    }

    public static void showMessageDialog(Context ct, String title, String message, boolean cancelable, int positiveBtnResId,
                                         DialogInterface.OnClickListener positiveBtnClickListener) {
        if (ct == null) return;
        show(ct, message(ct, title, message, cancelable).setPositiveBtnStringResId(positiveBtnResId)
                .setPositiveBtnClickListener(positiveBtnClickListener).setShowPositiveBtn(true));
    }

    /**
     * Message with an optional check box under it and two buttons with the given texts.
     */
    public static void showMessageDialog2(Context ct, String title, String message, boolean checkboxShow, String checkboxDescriptor,
                                          CompoundButton.OnCheckedChangeListener checkboxChangeListener,
                                          String positiveBtnString, DialogInterface.OnClickListener positiveBtnClickListener,
                                          String negativeBtnString, DialogInterface.OnClickListener negativeBtnClickListener) {
        if (ct == null) return;
        DialogDataBuilder builder = message(ct, title, message, false)
                .setPositiveBtnString(positiveBtnString).setPositiveBtnClickListener(positiveBtnClickListener)
                .setNegativeBtnString(negativeBtnString).setNegativeBtnClickListener(negativeBtnClickListener)
                .setShowPositiveBtn(true).setShowNegativeBtn(true);
        // The check box becomes the dialog's custom view, and its listener hears every change of
        // state.
        if (checkboxShow) {
            CheckBox checkBox = new CheckBox(ct);
            checkBox.setText(checkboxDescriptor);
            checkBox.setOnCheckedChangeListener(checkboxChangeListener);
            builder.setCustomView(checkBox);
        }
        show(ct, builder);
    }

    public static void showAlertDialog(Context ct, String title, int iconResID,
                                       DialogInterface.OnClickListener positiveBtnClickListener,
                                       DialogInterface.OnClickListener negativeBtnClickListener) {
        // No message, not cancelable and both buttons shown. No button texts or resource IDs are
        // set here.
        showAlertDialog3(ct, title, null, iconResID, false, positiveBtnClickListener, negativeBtnClickListener, null, true, true);
    }

    /**
     * Title, message and an icon (iconResID above 0) with positive and negative buttons, each shown
     * only when asked.
     */
    public static void showAlertDialog3(Context ct, String title, String message, int iconResID, boolean cancelable,
                                        DialogInterface.OnClickListener positiveBtnClickListener,
                                        DialogInterface.OnClickListener negativeBtnClickListener,
                                        DialogInterface.OnCancelListener cancelListener,
                                        boolean showPositiveBtn, boolean showNegativeBtn) {
        if (ct == null) return;
        DialogDataBuilder builder = message(ct, title, message, cancelable)
                .setPositiveBtnClickListener(positiveBtnClickListener).setNegativeBtnClickListener(negativeBtnClickListener)
                .setOnCancelListener(cancelListener).setShowPositiveBtn(showPositiveBtn).setShowNegativeBtn(showNegativeBtn);
        // 0 or a negative ID adds no icon. When an icon is added, its ImageView takes the custom
        // view slot.
        if (iconResID > 0) {
            android.widget.ImageView icon = new android.widget.ImageView(ct);
            icon.setImageResource(iconResID);
            builder.setCustomView(icon);
        }
        show(ct, builder);
    }

    public static void showColorfulProgressDialog(Context ct, QBU_DialogBuilderBase.OnDialogInstCallback callback) {
        showColorfulProgressDialog(ct, 0, null, 0, false, false, callback);
    }

    /**
     * A spinner with the message on the given background colour (and text colour), both colour
     * resources, 0 for the default. Closed by QBU_DialogMgr.closeDialog.
     */
    public static void showColorfulProgressDialog(final Context ct, final int bgColorResId, String message, final int textColorResId,
                                                  boolean cancelable, boolean canceledOnTouchOutside,
                                                  final QBU_DialogBuilderBase.OnDialogInstCallback callback) {
        if (ct == null) return;
        final QBU_DialogBuilderBase builder = QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.ProgressDialog)
                .setMessage(message).setCancelable(cancelable).setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Wraps the caller's callback so the colours are applied to the dialog from
        // showAndGetDialog before the caller is told. With both resource IDs at 0, the theme
        // colours stay and only the callback runs. A null callback still gets the colours applied.
        final QBU_DialogBuilderBase.OnDialogInstCallback colour = dialog -> {
            if (dialog != null && dialog.getWindow() != null) {
                if (bgColorResId != 0) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ct, bgColorResId)));
                }
                if (textColorResId != 0) setTextColor(dialog.getWindow().getDecorView(), ContextCompat.getColor(ct, textColorResId));
            }
            if (callback != null) callback.onShowDialog(dialog);
        };
        // Same thread rule as show(), applied to showAndGetDialog.
        if (ct instanceof Activity && Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity) ct).runOnUiThread(() -> builder.showAndGetDialog(colour));
        } else {
            builder.showAndGetDialog(colour);
        }
    }

    /**
     * Recursive walk over the view tree. Button and EditText extend TextView, so button labels and
     * input text change colour too.
     */
    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) ((TextView) view).setTextColor(color);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) setTextColor(((ViewGroup) view).getChildAt(i), color);
        }
    }

    /**
     * Shows and returns a transparent waiting dialog with the message.
     */
    public static Dialog showTransparentDialog(Context ct, boolean canceledOnTouchOutside, boolean cancelable, String message) {
        // Built directly rather than through QBU_DialogMgr, so the returned Dialog is what
        // dismisses it. load_wording can be found here because the constructor has already set the
        // content view. The dialog is shown on the calling thread, with no switch to the UI
        // thread.
        QBU_TransparentDialog dialog = new QBU_TransparentDialog(ct, androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        ((TextView) dialog.findViewById(com.lanmetro.base.ui.R.id.load_wording)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /**
     * A handler on the main thread that shows (WAITING_DIALOG_SHOW) or dismisses
     * (WAITING_DIALOG_DISMISS) one transparent waiting dialog in the activity.
     */
    public static Handler getWaitingDialogHandler(final Activity activity, final CharSequence message,
                                                  final boolean dialogCanceledOnTouchOutside,
                                                  final DialogInterface.OnKeyListener onKeyListener) {
        // Each handler has its own mDialog, so separate handlers track separate dialogs. The main
        // Looper makes handleMessage run on the main thread.
        return new Handler(Looper.getMainLooper()) {
            private Dialog mDialog = null;

            @Override
            public void handleMessage(Message msg) {
                // Message what values other than the two constants are ignored.
                if (msg.what == WAITING_DIALOG_SHOW) {
                    // A finishing activity gets no dialog, and SHOW while one is visible is
                    // ignored, so repeated SHOW messages leave a single dialog.
                    if (activity.isFinishing() || (mDialog != null && mDialog.isShowing())) return;
                    // Always cancelable; a null message shows an empty text.
                    mDialog = showTransparentDialog(activity, dialogCanceledOnTouchOutside, true,
                            message != null ? message.toString() : "");
                    // The key listener sees each key event before the dialog handles it, and can
                    // consume the event by returning true.
                    if (onKeyListener != null) mDialog.setOnKeyListener(onKeyListener);
                } else if (msg.what == WAITING_DIALOG_DISMISS) {
                    if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                    // Cleared even when the dialog was already closed by a cancel, so the next
                    // SHOW builds a new one.
                    mDialog = null;
                }
            }
        };
    }

    /**
     * The new version number as title, the message and an OK button.
     */
    public static void showNewVersionReleaseDialog(Context ct, String message, String newVersion, boolean cancelable) {
        if (ct == null) return;
        // The version string becomes the title. Only a positive button is shown, with no text or
        // listener set here.
        show(ct, message(ct, newVersion, message, cancelable).setShowPositiveBtn(true));
    }

    /**
     * The edit text (filled with editTextString) under the message; null button texts give OK and
     * Cancel.
     */
    public static void showEditTextDialog(Context ct, String title, String message, EditText et, String editTextString,
                                          String positiveBtnString, String negativeBtnString,
                                          DialogInterface.OnClickListener positiveBtnClickListener,
                                          DialogInterface.OnClickListener negativeBtnClickListener) {
        // A null EditText returns without showing anything. MessageDialogBase detaches the custom
        // view from any parent, so the same EditText can be passed again for a later dialog.
        if (ct == null || et == null) return;
        // The text is set before showing, so the field opens with editTextString already filled
        // in.
        et.setText(editTextString);
        show(ct, message(ct, title, message, true).setCustomView(et)
                .setPositiveBtnString(positiveBtnString).setPositiveBtnClickListener(positiveBtnClickListener)
                .setNegativeBtnString(negativeBtnString).setNegativeBtnClickListener(negativeBtnClickListener)
                .setShowPositiveBtn(true).setShowNegativeBtn(true));
    }

    /**
     * A list of items (LISTVIEW_ITEM_MASTER_INFO / LISTVIEW_ITEM_SLAVE_INFO texts), a "remember"
     * check box when rememberSettingShow, and a cancel button. A clicked row is tagged with a
     * QBU_UtilViewHolder holding its position.
     */
    public static void showMultiItemDialog(Context ct, String title, ArrayList<HashMap<String, Object>> arrayItemList,
                                           boolean rememberSettingShow, boolean isRememberSetting,
                                           CompoundButton.OnCheckedChangeListener rememberSettingChangeListener,
                                           View.OnClickListener cancelBtnClickListener,
                                           View.OnClickListener listViewItemClickListener) {
        if (ct == null) return;
        LinearLayout layout = new LinearLayout(ct);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(ct);
        // simple_list_item_2 has two text lines. The two key and ID arrays pair by position:
        // master info with text1, slave info with text2.
        QBU_CustomizedSimpleAdapter adapter = new QBU_CustomizedSimpleAdapter(ct, arrayItemList, android.R.layout.simple_list_item_2,
                new String[]{LISTVIEW_ITEM_MASTER_INFO, LISTVIEW_ITEM_SLAVE_INFO}, new int[]{android.R.id.text1, android.R.id.text2});
        // Row clicks reach listViewItemClickListener through the adapter, not through ListView
        // item clicks.
        adapter.setClickListener(listViewItemClickListener);
        listView.setAdapter(adapter);
        layout.addView(listView);
        if (rememberSettingShow) {
            CheckBox remember = new CheckBox(ct);
            remember.setText(com.lanmetro.base.ui.R.string.qbu_remember_my_choice);
            remember.setChecked(isRememberSetting);
            remember.setOnCheckedChangeListener(rememberSettingChangeListener);
            layout.addView(remember);
        }
        // The cancel button runs only cancelBtnClickListener; nothing in this method closes the
        // dialog when it is pressed.
        Button cancel = new Button(ct);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(cancelBtnClickListener);
        layout.addView(cancel);
        // No message and no dialog buttons. The whole layout is the custom view, and the dialog is
        // cancelable.
        show(ct, message(ct, title, null, true).setCustomView(layout));
    }

    /**
     * Both buttons are always shown; a null text falls back to a resource, as in
     * MessageDialogBase.
     */
    public static void showMessageStepsDialog(Context ct, String title, String message, boolean cancelable,
                                              String positiveBtnString, DialogInterface.OnClickListener positiveBtnClickListener,
                                              String negativeBtnString, DialogInterface.OnClickListener negativeBtnClickListener,
                                              DialogInterface.OnCancelListener cancelListener) {
        if (ct == null) return;
        show(ct, message(ct, title, message, cancelable)
                .setPositiveBtnString(positiveBtnString).setPositiveBtnClickListener(positiveBtnClickListener)
                .setNegativeBtnString(negativeBtnString).setNegativeBtnClickListener(negativeBtnClickListener)
                .setOnCancelListener(cancelListener).setShowPositiveBtn(true).setShowNegativeBtn(true));
    }

    /**
     * Same as showMessageStepsDialog with cancelable set to true.
     */
    public static void showMessageSingleStepsDialog(Context ct, String title, String message,
                                                    String positiveBtnString, DialogInterface.OnClickListener positiveBtnClickListener,
                                                    String negativeBtnString, DialogInterface.OnClickListener negativeBtnClickListener,
                                                    DialogInterface.OnCancelListener cancelListener) {
        showMessageStepsDialog(ct, title, message, true, positiveBtnString, positiveBtnClickListener,
                negativeBtnString, negativeBtnClickListener, cancelListener);
    }

    /**
     * Same as showMessageStepsDialog with cancelable false and no cancel listener.
     */
    public static void showMessageImageDialog(Activity activity, String title, String message,
                                              String positiveBtnString, DialogInterface.OnClickListener positiveBtnClickListener,
                                              String negativeBtnString, DialogInterface.OnClickListener negativeBtnClickListener) {
        showMessageStepsDialog(activity, title, message, false, positiveBtnString, positiveBtnClickListener,
                negativeBtnString, negativeBtnClickListener, null);
    }
}
