/*
 * Defines the dialog modes that QBU_DialogMgr.createDialog takes and the data records those
 * dialogs read. Each mode pairs a QBU_DialogBuilderBase subclass with a DialogBase subclass. The
 * dialog class's newDialogInstance receives its data as an Object and casts it back to DialogData.
 * It then fills the inherited BuilderExt from that data and returns the view it placed in the
 * dialog. MessageDialogBase reads titles, messages, custom views, buttons and a cancel listener.
 * ProgressDialogBase reads only the message and the two cancel flags.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The dialog kinds QBU_DialogMgr can create (a builder class with the dialog class it shows) and
 * the data the builders hand to the dialogs.
 */
public class QBU_DialogDef {

    /**
     * Pairs a builder class with the dialog class that turns the data into a view. The type bound
     * ties each Mode to a QBU_DialogBuilderBase subclass. Both fields are final, so the two shared
     * constants below cannot be altered after creation.
     */
    public static class Mode<T extends QBU_DialogBuilderBase> {
        public final Class<T> dialogDataBuilder;
        public final Class<?> dialogClass;

        public Mode(Class<T> dialogDataBuilder, Class<?> dialogClass) {
            this.dialogDataBuilder = dialogDataBuilder;
            this.dialogClass = dialogClass;
        }
    }

    /** Title, message or custom view, and up to two buttons. */
    public static final Mode<DialogDataBuilder> MessageDialog = new Mode<>(DialogDataBuilder.class, MessageDialogBase.class);
    /** A spinner with the message; closed through QBU_DialogMgr.closeDialog. */
    public static final Mode<DialogDataBuilder> ProgressDialog = new Mode<>(DialogDataBuilder.class, ProgressDialogBase.class);

    /**
     * The constructor leaves customView, positiveBtnString, negativeBtnString and onCancelListener
     * at null, so they are set afterwards through the public fields. MessageDialogBase reads all
     * of them. ProgressDialogBase reads only message, cancelable and canceledOnTouchOutside.
     * Neither dialog class here reads fullScreen.
     */
    public static class DialogData {
        public boolean fullScreen;
        public String title;
        public String message;
        public View customView;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;
        /**
         * 0 means no resource. MessageDialogBase then uses android.R.string.ok for the positive
         * button and android.R.string.cancel for the negative one, unless the matching String
         * field is non-null.
         */
        public int positiveBtnStringResId;
        public int negativeBtnStringResId;
        public DialogInterface.OnClickListener positiveBtnClickListener;
        public DialogInterface.OnClickListener negativeBtnClickListener;
        /**
         * A button is added only when its flag is true; setting a text or listener alone does not
         * make the button appear.
         */
        public boolean showPositiveBtn;
        public boolean showNegativeBtn;
        /**
         * When non-null, this wins over the resource ID, even if the string is empty.
         */
        public String positiveBtnString;
        public String negativeBtnString;
        public DialogInterface.OnCancelListener onCancelListener;

        public DialogData(boolean fullScreen, String title, String message, boolean cancelable, boolean canceledOnTouchOutside,
                          int positiveBtnStringResId, int negativeBtnStringResId,
                          DialogInterface.OnClickListener positiveBtnClickListener,
                          DialogInterface.OnClickListener negativeBtnClickListener,
                          boolean showPositiveBtn, boolean showNegativeBtn) {
            this.fullScreen = fullScreen;
            this.title = title;
            this.message = message;
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            this.positiveBtnStringResId = positiveBtnStringResId;
            this.negativeBtnStringResId = negativeBtnStringResId;
            this.positiveBtnClickListener = positiveBtnClickListener;
            this.negativeBtnClickListener = negativeBtnClickListener;
            this.showPositiveBtn = showPositiveBtn;
            this.showNegativeBtn = showNegativeBtn;
        }
    }

    /**
     * Adds the fields of a list dialog: the rows and their icons, the remember-choice check box, a
     * separate cancel button and the row click listener. The first eleven constructor arguments go
     * to DialogData unchanged.
     */
    public static class DialogMultiItemData extends DialogData {
        public String subMessage;
        public ArrayList<HashMap<String, Object>> arrayItemList;
        public ArrayList<Integer> arrayItemIconList;
        public boolean rememberSettingShow;
        public boolean isRememberSetting;
        public CompoundButton.OnCheckedChangeListener rememberSettingChangeListener;
        public View.OnClickListener cancelBtnClickListener;
        public boolean cancelBtnShow;
        public View.OnClickListener listViewItemClickListener;
        public String checkboxDescriptor;
        public String cancelBtnDescriptor;
        public int textViewGravity;

        public DialogMultiItemData(boolean fullScreen, String title, String message, boolean cancelable, boolean canceledOnTouchOutside,
                                   int positiveBtnStringResId, int negativeBtnStringResId,
                                   DialogInterface.OnClickListener positiveBtnClickListener,
                                   DialogInterface.OnClickListener negativeBtnClickListener,
                                   boolean showPositiveBtn, boolean showNegativeBtn, String subMessage,
                                   ArrayList<HashMap<String, Object>> arrayItemList, ArrayList<Integer> arrayItemIconList,
                                   boolean rememberSettingShow, boolean isRememberSetting,
                                   CompoundButton.OnCheckedChangeListener rememberSettingChangeListener,
                                   View.OnClickListener cancelBtnClickListener, boolean cancelBtnShow,
                                   View.OnClickListener listViewItemClickListener, String checkboxDescriptor,
                                   String cancelBtnDescriptor, int textViewGravity) {
            super(fullScreen, title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId,
                    positiveBtnClickListener, negativeBtnClickListener, showPositiveBtn, showNegativeBtn);
            this.subMessage = subMessage;
            this.arrayItemList = arrayItemList;
            this.arrayItemIconList = arrayItemIconList;
            this.rememberSettingShow = rememberSettingShow;
            this.isRememberSetting = isRememberSetting;
            this.rememberSettingChangeListener = rememberSettingChangeListener;
            this.cancelBtnClickListener = cancelBtnClickListener;
            this.cancelBtnShow = cancelBtnShow;
            this.listViewItemClickListener = listViewItemClickListener;
            this.checkboxDescriptor = checkboxDescriptor;
            this.cancelBtnDescriptor = cancelBtnDescriptor;
            this.textViewGravity = textViewGravity;
        }
    }

    /**
     * Adds a sort choice: the option texts, the index and direction selected at start, and the
     * direction each of the two buttons stands for. The first eleven constructor arguments go to
     * DialogData unchanged.
     */
    public static class DialogSortData extends DialogData {
        public String[] sortingOptionList;
        public int defaultSelectIndex;
        public int defaultDirection;
        public QBU_SortingDialogOnClickListener singChoiceClickListener;
        public boolean reviseDefaultSelectIndex;
        public int positiveButtonSortDirection;
        public int negativeButtonSortDirection;

        public DialogSortData(boolean fullScreen, String title, String message, boolean cancelable, boolean canceledOnTouchOutside,
                              int positiveBtnStringResId, int negativeBtnStringResId,
                              DialogInterface.OnClickListener positiveBtnClickListener,
                              DialogInterface.OnClickListener negativeBtnClickListener,
                              boolean showPositiveBtn, boolean showNegativeBtn, String[] sortingOptionList,
                              int defaultSelectIndex, int defaultDirection, QBU_SortingDialogOnClickListener singChoiceClickListener,
                              boolean reviseDefaultSelectIndex, int positiveButtonSortDirection, int negativeButtonSortDirection) {
            super(fullScreen, title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId,
                    positiveBtnClickListener, negativeBtnClickListener, showPositiveBtn, showNegativeBtn);
            this.sortingOptionList = sortingOptionList;
            this.defaultSelectIndex = defaultSelectIndex;
            this.defaultDirection = defaultDirection;
            this.singChoiceClickListener = singChoiceClickListener;
            this.reviseDefaultSelectIndex = reviseDefaultSelectIndex;
            this.positiveButtonSortDirection = positiveButtonSortDirection;
            this.negativeButtonSortDirection = negativeButtonSortDirection;
        }
    }

    /** What a transparent (waiting) dialog shows and how it can be closed. */
    public static class DialogTransparentData {
        public String message;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;
        public boolean cancelableByKeyBack;
        public DialogInterface.OnKeyListener onKeyListener;

        public DialogTransparentData(String message, boolean cancelable, boolean canceledOnTouchOutside,
                                     boolean cancelableByKeyBack, DialogInterface.OnKeyListener onKeyListener) {
            this.message = message;
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            this.cancelableByKeyBack = cancelableByKeyBack;
            this.onKeyListener = onKeyListener;
        }
    }

    /**
     * Turns a DialogData into an alert-style dialog by filling the inherited builder. The caller
     * gets back the custom view, or null when there is none.
     */
    public static class MessageDialogBase extends QBU_DialogActivityFragment.DialogBase {

        public MessageDialogBase(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object customDialogData, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            // Data of any other type throws ClassCastException here, so data passed for this mode
            // must be a DialogData or a subclass.
            DialogData data = (DialogData) customDialogData;
            // A fresh BuilderExt on every call, so nothing set for an earlier dialog carries over
            // into this one.
            builder = new BuilderExt(context);
            // Null and empty strings both skip the setter, for the title and the message alike.
            if (data.title != null && !data.title.isEmpty()) builder.setTitle(data.title);
            if (data.message != null && !data.message.isEmpty()) builder.setMessage(data.message);
            if (data.customView != null) {
                // A View can have only one parent, and adding one still attached elsewhere throws
                // IllegalStateException. That is why a view reused from an earlier dialog is
                // detached first.
                if (data.customView.getParent() instanceof ViewGroup) ((ViewGroup) data.customView.getParent()).removeView(data.customView);
                builder.setView(data.customView);
            }
            builder.setCancelable(data.cancelable);
            builder.setCanceledOnTouchOutside(data.canceledOnTouchOutside);
            if (data.showPositiveBtn) {
                // The button text is chosen in order: string, then resource, then default. With
                // positiveBtnString "Go" the button shows "Go". With null and resId 0 it shows the
                // platform OK text.
                builder.setPositiveButton(data.positiveBtnString != null ? data.positiveBtnString : context.getString(
                        data.positiveBtnStringResId != 0 ? data.positiveBtnStringResId : android.R.string.ok), data.positiveBtnClickListener);
            }
            if (data.showNegativeBtn) {
                builder.setNegativeButton(data.negativeBtnString != null ? data.negativeBtnString : context.getString(
                        data.negativeBtnStringResId != 0 ? data.negativeBtnStringResId : android.R.string.cancel), data.negativeBtnClickListener);
            }
            if (data.onCancelListener != null) builder.setOnCancelListener(data.onCancelListener);
            // Returns the custom view, not the dialog; this is null when only a title, message and
            // buttons were given.
            return data.customView;
        }
    }

    /**
     * Ignores the title, buttons and custom view. The dialog is a spinner with an optional message
     * beside it, built in code rather than from a layout.
     */
    public static class ProgressDialogBase extends QBU_DialogActivityFragment.DialogBase {

        public ProgressDialogBase(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object customDialogData, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            DialogData data = (DialogData) customDialogData;
            // LinearLayout defaults to horizontal, so the spinner and the text sit side by side,
            // centred vertically.
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // This is 24 dp in pixels, truncated by the int cast. At density 2.0 it is 48 px, and
            // at 2.625 it is 63 px. The value is used around the layout and as the gap between
            // spinner and text.
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            // With no message the dialog shows the spinner alone, without an empty TextView beside
            // it.
            if (data.message != null && !data.message.isEmpty()) {
                TextView text = new TextView(context);
                text.setPadding(padding, 0, 0, 0);
                text.setText(data.message);
                layout.addView(text);
            }
            builder = new BuilderExt(context);
            builder.setView(layout);
            builder.setCancelable(data.cancelable);
            builder.setCanceledOnTouchOutside(data.canceledOnTouchOutside);
            return layout;
        }
    }
}
