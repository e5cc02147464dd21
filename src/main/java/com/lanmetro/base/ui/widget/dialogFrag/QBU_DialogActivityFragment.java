/*
 * Shows a custom AlertDialog subclass through a DialogFragment. onCreateDialog creates the
 * DialogBase subclass given to setCustomDialog by reflection through its (Context) constructor. It
 * hands that dialog the host listener captured in onAttach, a DialogOperation and a
 * DialogSetOperation, then calls newDialogInstance to get the root view. When the framework shows
 * the returned DialogBase, its overridden show() creates a separate dialog from its BuilderExt, or
 * a transparent loading dialog, and displays that one instead. The listeners on that displayed
 * dialog report show and dismiss to the host and to the fragment's mIsDialogShowing flag.
 * setCustomDialog must be called before the fragment is shown.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialog.QBU_TransparentDialog;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class QBU_DialogActivityFragment extends DialogFragment {
    /**
     * Read-only view of the fragment's state, passed to DialogBase so it can check whether a
     * dialog is already showing and reach the root and footer views.
     */
    public interface DialogOperation {
        boolean isDialogShow();
        View getDialogView();
        View getDialogFootView();
    }

    /**
     * Lets the dialog write back into the fragment; its only action sets mIsDialogShowing when the
     * displayed dialog fires its show listener.
     */
    private interface DialogSetOperation {
        void onDialogShow();
    }

    /**
     * Subclasses need a (Context) constructor for the reflective creation, must fill builder,
     * usually inside newDialogInstance, and must return the root view from newDialogInstance. This
     * AlertDialog object itself is never displayed; show() displays the dialog held in
     * mAlertDialog.
     */
    public abstract static class DialogBase extends AlertDialog {
        private Class<?> dialogClass;
        protected BuilderExt builder = null;
        protected DialogOperation dialogOperation = null;
        private DialogSetOperation dialogSetOperation = null;
        private QBU_DialogBuilderBase.OnDialogInstCallback onDialogInstCallback = null;
        /**
         * Set true when the displayed dialog shows and false on dismiss or cancel; dismiss() does
         * nothing while it is false.
         */
        private boolean isShow = false;
        /**
         * Copies of the listeners passed to the builder; show() replaces the displayed dialog's
         * listeners and calls these copies itself so they still fire.
         */
        private DialogInterface.OnDismissListener dialogBaseOnDismissListener = null;
        private DialogInterface.OnCancelListener dialogBaseOnCancelListener = null;
        protected Context context;
        /**
         * The dialog that is actually on screen, created in show() and cleared by dismiss or
         * cancel on the main thread.
         */
        private Dialog mAlertDialog = null;
        protected NoticeDialogListener mListener;

        /**
         * The returned view is kept by the fragment as its root view and searched for the list
         * used by the footer methods; QBU_DialogFullScreenActivity passes null for dialogOperation
         * and ignores the return value.
         */
        public abstract View newDialogInstance(Object customDialogData, DialogOperation dialogOperation);

        public void setDialogClass(Class<?> dialogClass) {
            this.dialogClass = dialogClass;
        }

        public Class<?> getDialogClass() {
            return dialogClass;
        }

        protected DialogBase(Context context) {
            super(context);
            this.context = context;
        }

        private void setCallbackListener(NoticeDialogListener listener) {
            mListener = listener;
        }

        private void setDialogOperation(DialogOperation dialogOperation) {
            this.dialogOperation = dialogOperation;
        }

        private void setDialogSetOperation(DialogSetOperation dialogSetOperation) {
            this.dialogSetOperation = dialogSetOperation;
        }

        public void setOnDialogShowInstCallback(QBU_DialogBuilderBase.OnDialogInstCallback onDialogInstCallback) {
            this.onDialogInstCallback = onDialogInstCallback;
        }

        public boolean isShow()  {
            return isShow;
        }

        /**
         * Returns null before show, after dismiss or cancel on the main thread has cleared
         * mAlertDialog, or when the displayed dialog is not an AlertDialog.
         */
        protected AlertDialog getDialog() {
            if (mAlertDialog instanceof AlertDialog) {
                return (AlertDialog)mAlertDialog;
            }
            return null;
        }
        /**
         * Every call builds a new dialog from the builder, separate from the one that show()
         * displays.
         */
        protected AlertDialog createDialog() {
            if (builder != null) {
                return builder.create();
            }
            return null;
        }

        public BuilderExt getBuilder() {
            return this.builder;
        }

        @Override
        public void show() {
            // A second show while the displayed dialog is still visible does nothing, so at most
            // one window exists per DialogBase.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                return;
            }
            if(builder != null){
                Dialog dialog;
                // In transparent mode the builder's content is ignored and a QBU_TransparentDialog
                // shows only the message text with the cancel settings from transparentData.
                if(builder.isTransparentDialog){
                    // Copied into final locals so the key listener below can use them.
                    final boolean cancelableByKeyBack = builder.transparentData.cancelableByKeyBack;
                    final DialogInterface.OnKeyListener onKeyListener = builder.transparentData.onKeyListener;
                    dialog = new QBU_TransparentDialog(context, R.style.Theme_AppCompat_NoActionBar);
                    ((TextView) dialog.findViewById(R.id.load_wording)).setText(builder.transparentData.message);
                    dialog.setCancelable(builder.transparentData.cancelable);
                    dialog.setCanceledOnTouchOutside(builder.transparentData.canceledOnTouchOutside);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back cancels the dialog only when cancelableByKeyBack is set, then
                            // calls the caller's key listener; returning false still lets the
                            // default key handling run.
                            if(cancelableByKeyBack && keyCode == android.view.KeyEvent.KEYCODE_BACK){
                                dialog.cancel();
                                if(onKeyListener != null){
                                    onKeyListener.onKey(dialog, keyCode, event);
                                }
                            }
                            return false;
                        }
                    });
                }else {
                    dialog = builder.create();
                }
                // Stored before the listeners are attached so that dismiss() and cancel() can
                // reach this dialog.
                mAlertDialog = dialog;
                try {
                    // This replaces any dismiss listener that builder.create put on the dialog. It
                    // notifies the host, which finishes the activity, clears isShow and then calls
                    // the builder's saved listener.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (mListener != null) {
                                mListener.onDialogDismiss();
                            }
                            isShow = false;
                            if(dialogBaseOnDismissListener != null){
                                dialogBaseOnDismissListener.onDismiss(dialogInterface);
                            }
                        }
                    });
                    // Same pattern for cancel: notify the host, clear isShow, then call the cancel
                    // listener saved from the builder.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (mListener != null) {
                                mListener.onDialogDismiss();
                            }
                            isShow = false;
                            if(dialogBaseOnCancelListener != null){
                                dialogBaseOnCancelListener.onCancel(dialogInterface);
                            }
                        }
                    });
                    // Fires once the window is visible; it sets the fragment's mIsDialogShowing
                    // through dialogSetOperation and marks this dialog as shown.
                    dialog.setOnShowListener(new OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            if (dialogSetOperation != null) {
                                dialogSetOperation.onDialogShow();
                            }
                            isShow = true;
                        }
                    });
                }
                catch (Exception e) {
                    DebugLog.log(e);
                }
                if (dialog != null) {
                    // Without a DialogOperation, as in the full-screen path, the dialog always
                    // shows and reports to onDialogInstCallback. With one, it shows only while the
                    // fragment reports nothing showing, then reports to mListener.onDialogShow.
                    if (dialogOperation == null) {
                        dialog.show();
                        if (onDialogInstCallback != null) {
                            onDialogInstCallback.onShowDialog(dialog);
                        }
                        isShow = true;
                    }
                    else {
                        if (dialogOperation != null && !dialogOperation.isDialogShow()) {
                            dialog.show();
                            isShow = true;
                            if (mListener != null) {
                                mListener.onDialogShow(dialog);
                            }
                        }
                    }
                    // The window size is applied after showing and only when setDialogSize was
                    // called; otherwise the window keeps its default layout.
                    if (builder.isSetDialogSize) {
                        dialog.getWindow().setLayout(builder.dialogWidth, builder.dialogHeight);
                    }
                }
            }
        }


        @Override
        public void dismiss() {
            // Acts only while isShow is true, so repeated calls notify the host once. The
            // displayed dialog is dismissed and released only when called on the main thread.
            if (isShow) {
                super.dismiss();
                isShow = false;
                if (mListener != null) {
                    mListener.onDialogDismiss();
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                        mAlertDialog = null;
                    }
                }
            }
        }

        @Override
        public void cancel() {
            // Unlike dismiss, this always notifies the host and clears isShow, even when nothing
            // is showing.
            super.cancel();
            isShow = false;
            if (mListener != null) {
                mListener.onDialogDismiss();
            }

            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (mAlertDialog != null) {
                    mAlertDialog.cancel();
                    mAlertDialog = null;
                }
            }

        }

        /**
         * Builder that dialog subclasses fill. It uses the theme from QBU_DialogMgr, saves the
         * dismiss and cancel listeners into DialogBase fields, and holds the transparent and size
         * options that show() reads.
         */
        protected class BuilderExt extends BuilderSetGet{
            private boolean isTransparentDialog = false;
            private QBU_DialogDef.DialogTransparentData transparentData;
            private int dialogHeight, dialogWidth;
            private boolean isSetDialogSize = false;
            /**
             * Defaults to false, and create() always applies it, so a dialog built here does not
             * close on an outside touch unless this is set.
             */
            private boolean canceledOnTouchOutside = false;
            public BuilderExt(Context context) {
                super(context, QBU_DialogMgr.getDialogThemeResId());
            }

            public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
                this.canceledOnTouchOutside = canceledOnTouchOutside;
            }

            @Override
            public Builder setOnDismissListener(OnDismissListener onDismissListener) {
                dialogBaseOnDismissListener = onDismissListener;
                return super.setOnDismissListener(onDismissListener);
            }

            @Override
            public Builder setOnCancelListener(OnCancelListener onCancelListener) {
                dialogBaseOnCancelListener = onCancelListener;
                return super.setOnCancelListener(onCancelListener);
            }

            /**
             * After this call show() takes the transparent branch, and the title, message and view
             * set on this builder are not displayed.
             */
            public void setTransparentDialog(QBU_DialogDef.DialogTransparentData data){
                isTransparentDialog = true;
                transparentData = data;
            }

            public void setDialogSize(int width, int height) {
                dialogWidth = width;
                dialogHeight = height;
                isSetDialogSize = true;
            }

            /**
             * Final so that every dialog built from this builder gets the touch-outside setting.
             */
            @Override
            public final AlertDialog create() {
                AlertDialog dialog = super.create();
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                return  dialog;
            }


        }

        /**
         * Records the title, message and custom view as they are set, because AlertDialog.Builder
         * gives no way to read them back.
         */
        protected class BuilderSetGet extends AlertDialog.Builder {

            private int mTitleId;
            private CharSequence mTitle;

            private int mMessageId;
            private CharSequence mMessage;

            private View mCustomView = null;

            public BuilderSetGet(Context context, int theme) {
                super(context, theme);
            }

            @Override
            public Builder setView(View view) {
                mCustomView = view;
                return super.setView(view);
            }

            public final View getView() {
                return mCustomView;
            }

            @Override
            public final Builder setTitle(int titleId) {
                mTitleId = titleId;
                return super.setTitle(titleId);
            }

            @Override
            public final Builder setTitle(CharSequence title) {
                mTitle = title;
                return super.setTitle(title);
            }

            /**
             * Text set with setTitle wins over a resource id; an id of 0 or less gives "".
             * Example: setTitle(resId) then setTitle("A") returns "A".
             */
            public final CharSequence getTitle() {
                if (mTitle != null) {
                    return mTitle;
                }

                if (mTitleId > 0) {
                    return getContext().getString(mTitleId);
                }

                return "";
            }

            @Override
            public final Builder setMessage(int messageId) {
                mMessageId = messageId;
                return super.setMessage(messageId);
            }

            @Override
            public final Builder setMessage(CharSequence message) {
                mMessage = message;
                return super.setMessage(message);
            }

            /**
             * Same order as getTitle: message text first, then the message resource, then "".
             */
            public final CharSequence getMessage() {
                if (mMessage != null) {
                    return mMessage;
                }

                if (mMessageId > 0) {
                    return getContext().getString(mMessageId);
                }

                return "";
            }
        }
    }
    /**
     * The host activity must implement this; onAttach throws ClassCastException otherwise.
     */
    interface NoticeDialogListener {
        void onDialogPositiveClick(DialogInterface dialog, int item);
        void onDialogNegativeClick(DialogInterface dialog, int item);
        void onDialogMiddleClick(DialogInterface dialog, int item);
        void onDialogDismiss();
        void onDialogShow(Dialog dialog);
    }
    private NoticeDialogListener mListener;
    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the flag so a dialog shown later through a new fragment is not blocked by the
        // isDialogShow check.
        mIsDialogShowing = false;
    }

    /**
     * The title id is stored only in the fragment arguments.
     */
    public static QBU_DialogActivityFragment newInstance(int title) {
        QBU_DialogActivityFragment frag = new QBU_DialogActivityFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);

        return frag;
    }

    protected void setCustomDialog(Class customDialog, Object customDialogData) {
        this.mCustomDialogClass = customDialog;
        this.mCustomDialogData = customDialogData;
    }

    private Class mCustomDialogClass = null;
    private Object mCustomDialogData = null;
    private DialogBase mCustomDialog = null;

    protected Class getDialogClass() {
        return this.mCustomDialogClass;
    }

    private View mDialogFootView = null;
    /**
     * Works only after onCreateDialog has stored a root view that contains R.id.listView_Items. A
     * show call adds a newly inflated footer when title or content is non-empty, and
     * mDialogFootView holds only the latest one. A hide call removes that latest footer.
     */
    protected void showHideMultiItemDialogListItemFootView(boolean isShow, String title, String content) {
        Activity activity = getActivity();
        if (mDialogRootView != null) {
            ListView listView = mDialogRootView.findViewById(R.id.listView_Items);
            if (listView != null) {
                View footView = View.inflate(activity, R.layout.qbu_choice_twoline_title, null);

                // Becomes true when title or content is non-empty; a show call with both empty or
                // null adds nothing.
                boolean isValid = false;
                TextView txtTitle = (TextView) footView.findViewById(R.id.txtTitle);
                if (title != null && !title.isEmpty()) {
                    txtTitle.setText(title);
                    isValid = true;
                }
                else {
                    txtTitle.setVisibility(View.GONE);
                }
                TextView txtSubTitle = (TextView) footView.findViewById(R.id.txtSubTitle);
                if (content != null && !content.isEmpty()) {
                    txtSubTitle.setText(content);
                    isValid = true;
                }
                else {
                    txtSubTitle.setVisibility(View.GONE);
                }

                if (isShow) {
                    if (isValid) {
                        listView.addFooterView(footView);
                        mDialogFootView = footView;
                    }
                }
                else {
                    // The footer is detached only when one was recorded, and the reference is
                    // cleared either way.
                    if (mDialogFootView != null) {
                        listView.removeFooterView(mDialogFootView);
                    }
                    mDialogFootView = null;
                }
            }
        }
    }

    /**
     * Reads the fragment's live fields each time it is called, so the dialog always sees the
     * current flag and views.
     */
    private DialogOperation mDialogOperation = new DialogOperation() {
        @Override
        public boolean isDialogShow() {
            return mIsDialogShowing;
        }

        @Override
        public View getDialogView() {
            return mDialogRootView;
        }

        @Override
        public View getDialogFootView() { return mDialogFootView; }

    };
    private DialogSetOperation mDialogSetOperation = new DialogSetOperation() {
        @Override
        public void onDialogShow() {
            mIsDialogShowing = true;
        }
    };

    private View mDialogRootView = null;
    private boolean mIsDialogShowing = false;
    // The system calls this only when creating the layout in a dialog.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The class must be a DialogBase subclass with a (Context) constructor. Reflection
        // failures are printed and leave mCustomDialog null. Listener and operations are set
        // before newDialogInstance so the subclass can use them while building.
        if (mCustomDialogClass != null) {
            try {
                Constructor constructor = mCustomDialogClass.getDeclaredConstructor(Context.class);
                mCustomDialog = (DialogBase)constructor.newInstance(getActivity());
                if (mCustomDialog != null) {
                    mCustomDialog.setCallbackListener(mListener);
                    mCustomDialog.setDialogOperation(mDialogOperation);
                    mCustomDialog.setDialogSetOperation(mDialogSetOperation);
                    // Without data, newDialogInstance is not called and mDialogRootView stays
                    // null, so the footer methods do nothing.
                    if (mCustomDialogData != null) {
                        mDialogRootView = mCustomDialog.newDialogInstance(mCustomDialogData, mDialogOperation);
                    }
                }
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        if (mCustomDialog != null) {
            return mCustomDialog;
        }
        return null;
    }

    /**
     * Only drops the fragment's reference to the dialog; it does not dismiss the displayed window.
     */
    protected void closeDialog() {
        if (mCustomDialog != null) {
            mCustomDialog = null;
        }
    }
}
