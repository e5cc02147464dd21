/*
 * Builds and shows modal dialogs from a Context that is cast to Activity, posting each build to
 * the UI thread with runOnUiThread. A null context does nothing, and a cast or posting failure is
 * only logged. Most methods create a fresh AlertDialog and keep no reference to it. The multi-item
 * and choice dialogs instead store theirs in the shared static alertDialog, which
 * getMultiItemDialog returns and the next multi-item call cancels. A progress "waiting" dialog is
 * driven through a Handler: callers send WAITING_DIALOG_SHOW and WAITING_DIALOG_DISMISS, and the
 * handler keeps the one ProgressDialog in a static field. Most button handlers close the dialog
 * first and then forward the click to the caller's listener, if it is not null.
 */
package com.zendavel.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.common.R;
import com.zendavel.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogManager {
    /**
     * Keys for each list-item map. The adapter's from/to arrays send the MASTER value to
     * textView_MasterDescriptor and the SLAVE value to textView_SlaveDescriptor.
     */
    public static final String LISTVIEW_ITEM_MASTER_INFO = "item_master_info";
    public static final String LISTVIEW_ITEM_SLAVE_INFO = "item_slave_info";

    /**
     * Values of Message.what that the handler from getWaitingDialogHandler acts on; it ignores any
     * other value.
     */
    public static final int WAITING_DIALOG_SHOW = 0x0001;
    public static final int WAITING_DIALOG_DISMISS = 0x0002;
    /**
     * The one waiting dialog, shared by every handler that getWaitingDialogHandler creates. SHOW
     * assigns it and DISMISS resets it to null, so one activity's handler can dismiss a dialog
     * that another handler showed.
     */
    static ProgressDialog mWaitingDialog = null;
    /**
     * The dialog most recently stored by showMultiItemDialog or showChoiceDialog. The next
     * multi-item call cancels it. The multi-item cancel button and the choice item clicks read it
     * when they are clicked, not when they are built.
     */
    static AlertDialog alertDialog = null;
    static int mQualitySelectedItem = 0;

    /**
     * Shows a message with a single OK button that only cancels the dialog. The title is skipped
     * when it is null or empty, and the message is set as given.
     */
    public static void showMessageDialog(final Context ct, final String title, final String message)
    {
        // A null context returns at once: nothing is shown and nothing is logged.
        if(ct != null){
            // runOnUiThread runs the task at once when the caller is already on the UI thread, so
            // only then are build errors caught here. Otherwise this only catches failures to cast
            // or post.
            try {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        // The application context is used only to look up the OK label; the dialog
                        // itself is built from the activity.
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            // The builder gets the activity in a theme wrapper, so the dialog is
                            // attached to the activity's window.
                            Context wrapper = new ContextThemeWrapper(ct, R.style.Theme_AppCompat_Light);
                            AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
                            // Not cancelable, so the back key does not close it; only OK does.
                            builder.setCancelable(false);
                            if (title != null && !title.equals("")) {
                                builder.setTitle(title);
                            }

                            builder.setMessage(message);

                            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } // end if context not null
    }

    /**
     * Overload without icons; it passes null for the icon list and forwards every other argument
     * unchanged.
     */
    public static void showMultiItemDialog(final Context ct, final String title, final ArrayList<HashMap<String, Object>> arrayItemList, final boolean rememberSettingShow, final boolean isRememberSetting,
                                           final OnCheckedChangeListener rememberSettingChangeListener, final OnClickListener cancelBtnClickListener, final OnClickListener listViewItemClickListener){
        showMultiItemDialog(ct, title, arrayItemList, null, rememberSettingShow, isRememberSetting,
                rememberSettingChangeListener, cancelBtnClickListener, listViewItemClickListener);
    }

    /**
     * Inflates multi_item_dialog with a two-line item list, an optional title bar, an optional
     * remember-setting checkbox and a cancel button, then stores the result in alertDialog. List
     * clicks go to listViewItemClickListener through the adapter, not through ListView item
     * clicks.
     */
    public static void showMultiItemDialog(final Context ct, final String title, final ArrayList<HashMap<String, Object>> arrayItemList, final ArrayList<Integer> arrayItemIconList,
                                           final boolean rememberSettingShow, final boolean isRememberSetting, final OnCheckedChangeListener rememberSettingChangeListener, final OnClickListener cancelBtnClickListener, final OnClickListener listViewItemClickListener) {
        try {
            // Cancels the previous shared dialog, from this method or showChoiceDialog, on the
            // calling thread before the new one is posted. The field keeps pointing at that
            // cancelled dialog until the posted task replaces it.
            if (alertDialog != null) {
                alertDialog.cancel();
            }

            if(ct != null){
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            Builder alertBuilder = null;
                            View dialog_layout = null;
                            ListView listViewItems = null;
                            Button btnCancel = null;
                            RelativeLayout relativeLayoutTitle = null;
                            TextView textVieWTitle = null;
                            CheckBox checkboxRememberSetting = null;
                            // Inflated from the activity context so the layout takes the
                            // activity's theme.
                            dialog_layout = View.inflate(ct, R.layout.multi_item_dialog, null);
                            listViewItems = (ListView) dialog_layout.findViewById(R.id.listView_Items);
                            relativeLayoutTitle = (RelativeLayout) dialog_layout.findViewById(R.id.relativeLayout_MultiItemDialogTitle);
                            textVieWTitle = (TextView) dialog_layout.findViewById(R.id.textView_MultiItemDialogTitle);
                            textVieWTitle.setTextAppearance(ct, android.R.style.TextAppearance_Medium);
                            // A null or empty title hides the whole title bar, not just its text.
                            if (title != null && !title.equals("")) {
                                relativeLayoutTitle.setVisibility(View.VISIBLE);
                                textVieWTitle.setText(title);
                                textVieWTitle.setTextColor(Color.WHITE);
                            } else {
                                relativeLayoutTitle.setVisibility(View.GONE);
                            }

                            checkboxRememberSetting = (CheckBox) dialog_layout.findViewById(R.id.checkBox_RememberSetting);
                            // The initial state is set before the listener is attached, so this
                            // setChecked does not call rememberSettingChangeListener; only later
                            // user toggles reach it.
                            checkboxRememberSetting.setChecked(isRememberSetting);
                            checkboxRememberSetting.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (rememberSettingChangeListener != null) {
                                        rememberSettingChangeListener.onCheckedChanged(buttonView, isChecked);
                                    }
                                }
                            });
                            // Hiding the row takes the checkbox out of focus navigation. Cancel's
                            // up-focus link to the checkbox below is set only when the row is
                            // shown.
                            if (rememberSettingShow) {
                                ((RelativeLayout) dialog_layout.findViewById(R.id.relativeLayout_RememberSetting)).setVisibility(View.VISIBLE);
                                checkboxRememberSetting.setFocusable(true);
                                checkboxRememberSetting.requestFocus();
                            } else {
                                ((RelativeLayout) dialog_layout.findViewById(R.id.relativeLayout_RememberSetting)).setVisibility(View.GONE);
                            }

                            btnCancel = (Button) dialog_layout.findViewById(R.id.button_Cancel);
                            btnCancel.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancels through the static field, which holds this dialog
                                    // only if no other multi-item or choice dialog was shown after
                                    // it. The caller's listener runs after the cancel.
                                    alertDialog.cancel();
                                    if (cancelBtnClickListener != null) {
                                        cancelBtnClickListener.onClick(v);
                                    }
                                }
                            });
                            btnCancel.setFocusable(true);
                            if (rememberSettingShow) {
                                btnCancel.setNextFocusUpId(R.id.checkBox_RememberSetting);
                            }

                            // Each item map supplies two texts under the two keys. The icon list
                            // may be null, as the overload passes. Row clicks go through the
                            // adapter's click listener.
                            CustomizedSimpleAdapter adapter = new CustomizedSimpleAdapter(ct, arrayItemList, arrayItemIconList, R.layout.two_line_info_item, new String[]{LISTVIEW_ITEM_MASTER_INFO,
                                    LISTVIEW_ITEM_SLAVE_INFO}, new int[]{R.id.textView_MasterDescriptor,
                                    R.id.textView_SlaveDescriptor});
                            adapter.setClickListener(listViewItemClickListener);
                            listViewItems.setAdapter(adapter);

                            listViewItems.setOnItemSelectedListener(new OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Only applies when the list has exactly two items and the
                                    // first one is selected. For example, size 2 at position 0
                                    // links the checkbox's down focus to the list when the row is
                                    // shown, and otherwise links cancel's up focus to the list.
                                    // Any other size or position leaves the focus links unchanged.
                                    if (position == 0 && arrayItemList.size() == 2) {
                                        // Route focus between the list and the controls of the dialog
                                        View root = parent.getRootView();
                                        if (rememberSettingShow) {
                                            root.findViewById(R.id.checkBox_RememberSetting).setNextFocusDownId(R.id.listView_Items);
                                        } else {
                                            root.findViewById(R.id.button_Cancel).setNextFocusUpId(R.id.listView_Items);
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                            // Lets focusable views inside rows take focus. CHOICE_MODE_NONE keeps
                            // no checked rows, so selection state lives only with the caller.
                            listViewItems.setItemsCanFocus(true);
                            listViewItems.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            listViewItems.setFocusable(true);
                            listViewItems.requestFocus();

                            // Built from the plain activity context, not the theme wrapper used by
                            // showMessageDialog. It is not cancelable, so only the cancel button
                            // or code closes it.
                            alertBuilder = new Builder(ct);
                            alertBuilder.setCancelable(false);
                            // Stored before show so the cancel button and getMultiItemDialog find
                            // this dialog.
                            alertDialog = alertBuilder.setView(dialog_layout).create();
                            alertDialog.show();
                        }
                    } // end of run()
                });
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Returns whatever was last stored. That is null before the first multi-item or choice dialog,
     * may be a choice dialog, and may already be cancelled.
     */
    public static AlertDialog getMultiItemDialog(){
        return alertDialog;
    }

    /**
     * Shows a message under a custom title view, with an optional checkbox footer and
     * caller-labelled positive and negative buttons. Each button cancels the dialog and then
     * forwards the click.
     */
    public static void showMessageDialog2(final Context ct, final String title, final String message, final boolean checkboxShow, final String checkboxDescriptor,
                                  final CompoundButton.OnCheckedChangeListener checkboxChangeListener, final String positiveBtnString, final DialogInterface.OnClickListener positiveBtnClickListener,
                                  final String negativeBtnString, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null){
            try {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            // The footer is inflated and wired even when checkboxShow is false; in
                            // that case it is never added to the dialog, so its listener cannot
                            // fire.
                            View dialog_single = View.inflate(ct, R.layout.checkbox_footer_item, null);
                            CheckBox checkBoxSingle = (CheckBox) dialog_single.findViewById(R.id.checkBox_RememberSetting);
                            // The descriptor text is replaced only when it is non-empty; otherwise
                            // the text from the layout stays.
                            if ((checkboxDescriptor != null) && !checkboxDescriptor.equals("")) {
                                TextView textViewSingleDescription = (TextView) dialog_single.findViewById(R.id.textView_RememberSetting_Descriptor);
                                textViewSingleDescription.setText(checkboxDescriptor);
                            }

                            checkBoxSingle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if(checkboxChangeListener != null){
                                        checkboxChangeListener.onCheckedChanged(buttonView, isChecked);
                                    }
                                }
                            });

                            View dialogTitle = View.inflate(ct, R.layout.component_custom_dialog_title, null);
                            TextView textViewTitle = (TextView) dialogTitle.findViewById(R.id.textView_AlertTitle);
                            // The title is set even when null or empty. Unlike showMessageDialog,
                            // the custom title view is always shown.
                            textViewTitle.setText(title);
                            textViewTitle.setTextAppearance(ct, android.R.style.TextAppearance_Medium);


                            AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                            builder.setCancelable(false);
                            builder.setCustomTitle(dialogTitle);
                            builder.setMessage(message);
                            if (checkboxShow) {
                                builder.setView(dialog_single);
                            }
                            // The divider under the title is hidden when there is a message. For
                            // example, message "" or null keeps it visible.
                            if(message != null && !message.isEmpty())
                                dialogTitle.findViewById(R.id.imageView_TitleDivider).setVisibility(View.GONE);

                            // The label is used as given; unlike showEditTextDialog, there is no
                            // fallback to the OK string.
                            builder.setPositiveButton(positiveBtnString, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel runs before forwarding, so the listener gets an
                                    // already closed dialog and DialogInterface.BUTTON_POSITIVE as
                                    // id.
                                    dialog.cancel();
                                    if(positiveBtnClickListener != null){
                                        positiveBtnClickListener.onClick(dialog, id);
                                    }

                                }
                            });

                            // Same order as the positive button: cancel first, then forward with
                            // DialogInterface.BUTTON_NEGATIVE.
                            builder.setNegativeButton(negativeBtnString, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if(negativeBtnClickListener != null){
                                        negativeBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } // end if context not null
    }

    /**
     * Same layout and flow as showMessageDialog2, but the two button labels come from R.string.ok
     * and R.string.cancel instead of the caller.
     */
    public static void showMessageDialog3(final Context ct, final String title, final String message, final boolean checkboxShow, final String checkboxDescriptor,
                                          final CompoundButton.OnCheckedChangeListener checkboxChangeListener, final DialogInterface.OnClickListener positiveBtnClickListener,
                                          final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null){
            try {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            View dialog_single = View.inflate(ct, R.layout.checkbox_footer_item, null);
                            CheckBox checkBoxSingle = (CheckBox) dialog_single.findViewById(R.id.checkBox_RememberSetting);
                            // An empty or null descriptor leaves the footer layout's own text in
                            // place.
                            if ((checkboxDescriptor != null) && !checkboxDescriptor.equals("")) {
                                TextView textViewSingleDescription = (TextView) dialog_single.findViewById(R.id.textView_RememberSetting_Descriptor);
                                textViewSingleDescription.setText(checkboxDescriptor);
                            }

                            checkBoxSingle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if(checkboxChangeListener != null){
                                        checkboxChangeListener.onCheckedChanged(buttonView, isChecked);
                                    }
                                }
                            });

                            View dialogTitle = View.inflate(ct, R.layout.component_custom_dialog_title, null);
                            TextView textViewTitle = (TextView) dialogTitle.findViewById(R.id.textView_AlertTitle);
                            textViewTitle.setText(title);
                            textViewTitle.setTextAppearance(ct, android.R.style.TextAppearance_Medium);


                            AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                            builder.setCancelable(false);
                            builder.setCustomTitle(dialogTitle);
                            builder.setMessage(message);
                            if (checkboxShow) {
                                builder.setView(dialog_single);
                            }

                            // The divider stays visible only when there is no message text.
                            if(message != null && !message.isEmpty())
                                dialogTitle.findViewById(R.id.imageView_TitleDivider).setVisibility(View.GONE);

                            // Labels are resolved through the application context's resources, in
                            // its configuration rather than the activity's.
                            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if(positiveBtnClickListener != null){
                                        positiveBtnClickListener.onClick(dialog, id);
                                    }

                                }
                            });

                            builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if(negativeBtnClickListener != null){
                                        negativeBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } // end if context not null
    }

    /**
     * Shows a single-choice list with OK and Cancel buttons. Item taps go straight to
     * singChoiceClickListener and do not close the dialog; only the buttons close it.
     */
    public static void showSingleChoiceDialog(final Context ct, final String title, final String[] messageList, final int selectIndex, final DialogInterface.OnClickListener singChoiceClickListener, final DialogInterface.OnClickListener positiveBtnClickListener,
                                              final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null){
            try {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            AlertDialog.Builder alertBuild = new AlertDialog.Builder(ct);
                            alertBuild.setCancelable(false);
                            alertBuild.setTitle(title);
                            // selectIndex is the preselected row, and -1 checks none. The listener
                            // receives the tapped row's position as which, e.g. 2 for the third
                            // string.
                            alertBuild.setSingleChoiceItems(messageList, selectIndex, singChoiceClickListener);

                            alertBuild.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The OK listener receives BUTTON_POSITIVE, not the chosen
                                    // index, so callers must track the choice from
                                    // singChoiceClickListener.
                                    dialog.cancel();
                                    if(positiveBtnClickListener != null){
                                        positiveBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            alertBuild.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if(negativeBtnClickListener != null){
                                        negativeBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            AlertDialog alert = alertBuild.create();
                            alert.show();
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } // end if context not null
    }

    /**
     * Single-choice list with no buttons that is not cancelable. Taps do not close it, so it stays
     * open until singChoiceClickListener or other code dismisses the DialogInterface it receives.
     */
    public static void showSingleChoiceDialog2(final Context ct, final String title, final String[] messageList, final int selectIndex, final DialogInterface.OnClickListener singChoiceClickListener)
    {

        if(ct != null){
            try {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                            builder.setCancelable(false);
                            builder.setTitle(title);
                            builder.setSingleChoiceItems(messageList, selectIndex, singChoiceClickListener);

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } // end if context not null
    }

    /**
     * Returns null for a null activity; otherwise a Handler that shows or dismisses the shared
     * waiting dialog for that activity. Callers send WAITING_DIALOG_SHOW or WAITING_DIALOG_DISMISS
     * as Message.what.
     */
    public static Handler getWaitingDialogHandler(final Activity activity, final CharSequence message, final boolean dialogCanceledOnTouchOutside, final OnKeyListener onKeyListener){
        if(activity == null)
            return null;

        // The no-argument Handler binds to the Looper of the thread calling
        // getWaitingDialogHandler, and construction throws if that thread has none.
        return new Handler(){
            public void handleMessage(Message msg){
                // Messages are acted on only when the handler runs on the main looper. A handler
                // created on another looper thread ignores every message.
                if(Looper.myLooper() == Looper.getMainLooper()){
                    switch(msg.what){
                        case WAITING_DIALOG_SHOW:
                            try{
                                // Skips the show when the activity is finishing or a waiting
                                // dialog is already showing, so repeated SHOW messages do not
                                // stack. For example, a second SHOW in a row sees isShowing true
                                // and does nothing.
                                if(!activity.isFinishing() && (mWaitingDialog == null || !mWaitingDialog.isShowing())){
                                    CharSequence waitingText = message;
                                    // A null or empty message falls back to the R.string.wating
                                    // text.
                                    if(message == null||message.equals("")){
                                        waitingText = activity.getString(R.string.wating);
                                    }

                                    mWaitingDialog = new ProgressDialog(activity);
                                    // Forwards key events to the caller. Returning false when
                                    // there is no listener leaves default key handling, such as
                                    // back, to the dialog.
                                    mWaitingDialog.setOnKeyListener(new OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if(onKeyListener != null){
                                                return onKeyListener.onKey(dialog, keyCode, event);
                                            }

                                            return false;
                                        }
                                    });
                                    if(mWaitingDialog != null){
                                        mWaitingDialog.setMessage(waitingText);
                                        // The dialog is cancelled by an outside touch only when
                                        // the caller passed true.
                                        mWaitingDialog.setCanceledOnTouchOutside(dialogCanceledOnTouchOutside);
                                        mWaitingDialog.show();
                                    }
                                }
                            }catch(Exception e){
                                DebugLog.log(e);
                            }

                            break;
                        case WAITING_DIALOG_DISMISS:
                            try{
                                // Dismisses only when the dialog is showing and the activity is
                                // not finishing. In every case the reference is dropped
                                // afterwards, so the next SHOW builds a new dialog.
                                if(mWaitingDialog != null){
                                    if(mWaitingDialog.isShowing() && !activity.isFinishing()){
                                        mWaitingDialog.dismiss();
                                    }
                                }
                            }catch(Exception e){
                                DebugLog.log(e);
                            }
                            // Reset even when dismiss threw or was skipped, so the state never
                            // keeps a stale dialog.
                            mWaitingDialog = null;

                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Shows a message-plus-list dialog from choice_item_dialog with the remember-setting row and
     * the button row hidden, then stores it in alertDialog. The dialog is left cancelable, so back
     * or an optional outside touch cancels it and reaches onCancelListener.
     */
    public static void showChoiceDialog(final Context ct, final String title, final String message, final CharSequence[] itemList, final DialogInterface.OnClickListener itemClickListener,
                                        final DialogInterface.OnKeyListener onKeyListener, final boolean dialogCanceledOnTouchOutside, final DialogInterface.OnCancelListener onCancelListener)
    {
        if(ct != null){
            try {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            Builder alertBuilder = null;
                            View dialog_layout = null;
                            ListView listViewItems = null;
                            TextView textViewMessage = null;
                            dialog_layout = View.inflate(ct, R.layout.choice_item_dialog, null);
                            listViewItems = (ListView) dialog_layout.findViewById(R.id.listView_Items);
                            textViewMessage = (TextView) dialog_layout.findViewById(R.id.textView_error_info);
                            // A null or empty message removes the message line from the layout.
                            if(message != null && !message.equals("")){
                                textViewMessage.setVisibility(View.VISIBLE);
                                textViewMessage.setText(message);
                            }else{
                                textViewMessage.setVisibility(View.GONE);
                            }

                            View relativeLayoutRememberSetting = dialog_layout.findViewById(R.id.relativeLayout_RememberSetting);
                            relativeLayoutRememberSetting.setVisibility(View.GONE);
                            View relativeLayoutButtons = dialog_layout.findViewById(R.id.relativLayout_Buttons);
                            relativeLayoutButtons.setVisibility(View.GONE);

                            // Wraps each CharSequence in its own map under the master key. For
                            // example, {"A","B"} gives two single-entry maps. itemList must be
                            // non-null; an empty array gives an empty list.
                            ArrayList<HashMap<String, Object>> arrayItemList = new ArrayList<HashMap<String, Object>>();
                            HashMap<String, Object> itemMap = null;
                            for(int i=0; i<itemList.length; i++){
                                itemMap = new HashMap<String, Object>();
                                itemMap.put(LISTVIEW_ITEM_MASTER_INFO, itemList[i]);
                                arrayItemList.add(itemMap);
                            }
                            CustomizedSimpleAdapter adapter = new CustomizedSimpleAdapter(ct, arrayItemList, null,
                                    R.layout.one_line_info_item, new String[]{LISTVIEW_ITEM_MASTER_INFO}, new int[]{R.id.textView_MasterDescriptor});
                            // Item clicks do not close the dialog. The listener gets the shared
                            // alertDialog and the row index read from the row view's
                            // R.id.index_tag tag, so it can close the dialog itself.
                            adapter.setClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(itemClickListener != null){
                                        // Report the clicked item's index together with the shared dialog
                                        int position = ((Integer) v.getTag(R.id.index_tag)).intValue();
                                        itemClickListener.onClick(alertDialog, position);
                                    }
                                }
                            });
                            listViewItems.setAdapter(adapter);
                            // Empty selection listener; focus links are not re-routed here the way
                            // the multi-item dialog does it.
                            listViewItems.setOnItemSelectedListener(new OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                            listViewItems.setItemsCanFocus(true);
                            listViewItems.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            listViewItems.setFocusable(true);
                            listViewItems.requestFocus();

                            alertBuilder = new Builder(ct);
                            // A title is set only when it is non-empty; otherwise the dialog has
                            // no title area.
                            if(title != null && !title.equals("")){
                                alertBuilder.setTitle(title);
                            }

                            // A null onKeyListener returns false, which leaves back-key cancelling
                            // to the dialog.
                            alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if(onKeyListener != null){
                                        return onKeyListener.onKey(dialog, keyCode, event);
                                    }

                                    return false;
                                }
                            });

                            alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if(onCancelListener != null){
                                        onCancelListener.onCancel(dialog);
                                    }
                                }
                            });

                            // Replaces the shared field, so a later showMultiItemDialog cancels
                            // this choice dialog, and getMultiItemDialog returns it.
                            alertDialog = alertBuilder.setView(dialog_layout).create();
                            // Set after create; because the dialog is cancelable, true lets an
                            // outside touch cancel it and fire onCancelListener.
                            alertDialog.setCanceledOnTouchOutside(dialogCanceledOnTouchOutside);
                            alertDialog.show();
                        } // end context != null
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Shows a title and icon with OK and Cancel buttons and no message. Neither back nor an
     * outside touch closes it; each button cancels it and then forwards the click.
     */
    public static void showAlertDialog(final Context ct, final String title, final int iconResID, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener){
        if(ct != null){
            try {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                            builder.setCancelable(false);
                            builder.setTitle(title);
                            builder.setIcon(iconResID);

                            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if(positiveBtnClickListener != null){
                                        positiveBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if(negativeBtnClickListener != null){
                                        negativeBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            // This local variable shadows the static field, so the dialog never
                            // replaces the shared alertDialog.
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Same as showAlertDialog with only an OK button, so the dialog closes only through OK.
     */
    public static void showAlertDialog2(final Context ct, final String title, final int iconResID, final DialogInterface.OnClickListener positiveBtnClickListener){
        if(ct != null){
            try {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                            builder.setCancelable(false);
                            builder.setTitle(title);
                            builder.setIcon(iconResID);

                            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if(positiveBtnClickListener != null){
                                        positiveBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Shows a prompt around the caller's EditText, filled with editTextString, using custom or
     * default button labels. Button handlers only forward to the listeners, and the caller reads
     * the text from et.
     */
    public static void showEditTextDialog(final Context ct, final String title, final String message, final EditText et, final String editTextString, final String positiveBtnString, final String negativeBtnString,
                                          final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null){
            try {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            // et becomes the dialog's content view, so it must have no parent when
                            // this runs; a view that is already attached elsewhere cannot be
                            // added.
                            et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            et.setText(editTextString);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                            builder.setCancelable(false);
                            builder.setTitle(title);
                            builder.setMessage(message);
                            builder.setView(et);

                            // Falls back to R.string.ok when the label is null or empty. For
                            // example, "" shows the OK text, while "Save" is kept.
                            builder.setPositiveButton((positiveBtnString != null && !positiveBtnString.equals(""))? positiveBtnString : context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // dismissing the dialog is left to the listener
                                    if(positiveBtnClickListener != null){
                                        positiveBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            // Same fallback rule with R.string.cancel for the negative label.
                            builder.setNegativeButton((negativeBtnString != null && !negativeBtnString.equals(""))? negativeBtnString: context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // dismissing the dialog is left to the listener
                                    if(negativeBtnClickListener != null){
                                        negativeBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                            // show the soft keyboard for the edit text
                            et.requestFocus();
                            // The keyboard request runs 200 ms later on et's message queue, after
                            // show has returned and the focus request has been made.
                            et.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The InputMethodManager comes from the activity context; flag
                                    // 0 asks for the keyboard with no extra conditions.
                                    InputMethodManager keyboard = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    keyboard.showSoftInput(et, 0);
                                }
                            }, 200);

                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } // end if context not null
    }

    /**
     * Shows a titled dialog around the caller's customDialogView with custom or default labels.
     * customDialogView must have no parent, and each button dismisses the dialog and then forwards
     * the click.
     */
    public static void showEditRatingDialog(final Context ct, final String title, final float rating, final View customDialogView, final String positiveBtnString, final String negativeBtnString,
                                          final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null){
            try {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = ct.getApplicationContext();
                        if(context != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                            builder.setCancelable(false);
                            builder.setTitle(title);
                            builder.setView(customDialogView);

                            // Null or empty labels fall back to R.string.ok and R.string.cancel,
                            // the same as in showEditTextDialog.
                            builder.setPositiveButton((positiveBtnString != null && !positiveBtnString.equals(""))? positiveBtnString : context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Uses dismiss rather than cancel, so the button path never
                                    // goes through cancel handling.
                                    dialog.dismiss();
                                    if(positiveBtnClickListener != null){
                                        positiveBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            builder.setNegativeButton((negativeBtnString != null && !negativeBtnString.equals(""))? negativeBtnString: context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if(negativeBtnClickListener != null){
                                        negativeBtnClickListener.onClick(dialog, id);
                                    }
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();

                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } // end if context not null
    }


}
