/*
 * Holds the settings of a message-style dialog in fields until getDialogData copies them into a
 * new QBU_DialogDef.DialogData. getDialogData overrides a protected method of
 * QBU_DialogBuilderBase. Setters only store a value and return this, so they can be chained in any
 * order, and a later call replaces an earlier one. Nothing is checked until getDialogData runs.
 * The context, dialog class and dialog manager go straight to the base class.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects the settings shared by the dialogs (title, message, custom view, buttons) and gives
 * them as a QBU_DialogDef.DialogData. Each setter returns this so calls can be chained.
 */
public class DialogDataBuilder extends QBU_DialogBuilderBase {
    /**
     * Protected, unlike the other fields, so subclasses can read or change it; false unless
     * setFullScreen is called.
     */
    protected boolean fullScreen = false;
    private String title;
    private String message;
    private View customView;
    /**
     * Both cancel flags start false: this one by Java default, the next one explicitly.
     */
    private boolean cancelable;
    private boolean canceledOnTouchOutside = false;
    /**
     * Both resource ids stay 0 until set, and 0 is the value passed on when no id was given.
     */
    private int positiveBtnStringResId;
    private int negativeBtnStringResId;
    private DialogInterface.OnClickListener positiveBtnClickListener;
    private DialogInterface.OnClickListener negativeBtnClickListener;
    /**
     * The show flags default to false, so a button appears only if its flag is set to true.
     */
    private boolean showPositiveBtn;
    private boolean showNegativeBtn;
    private String positiveBtnString;
    private String negativeBtnString;
    /**
     * Goes into DialogData after construction, like the custom view and the two button strings,
     * because the DialogData constructor does not take these four.
     */
    private DialogInterface.OnCancelListener onCancelListener;

    /**
     * Passes all three arguments to QBU_DialogBuilderBase unchanged; this class keeps none of them
     * itself.
     */
    public DialogDataBuilder(Context context, Class dlgCls, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgr) {
        super(context, dlgCls, dialogMgr);
    }

    public DialogDataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogDataBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogDataBuilder setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    public DialogDataBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId) {
        this.positiveBtnStringResId = positiveBtnStringResId;
        return this;
    }

    public DialogDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId) {
        this.negativeBtnStringResId = negativeBtnStringResId;
        return this;
    }

    public DialogDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener l) {
        this.positiveBtnClickListener = l;
        return this;
    }

    public DialogDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener l) {
        this.negativeBtnClickListener = l;
        return this;
    }

    public DialogDataBuilder setShowPositiveBtn(boolean showPositiveBtn) {
        this.showPositiveBtn = showPositiveBtn;
        return this;
    }

    public DialogDataBuilder setShowNegativeBtn(boolean showNegativeBtn) {
        this.showNegativeBtn = showNegativeBtn;
        return this;
    }

    /**
     * Button text that replaces the text of setPositiveBtnStringResId.
     */
    public DialogDataBuilder setPositiveBtnString(String positiveBtnString) {
        this.positiveBtnString = positiveBtnString;
        return this;
    }

    public DialogDataBuilder setNegativeBtnString(String negativeBtnString) {
        this.negativeBtnString = negativeBtnString;
        return this;
    }

    public DialogDataBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public DialogDataBuilder setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /**
     * Only list dialogs use items; a plain message dialog ignores them.
     */
    public DialogDataBuilder setArrayItemList(ArrayList<HashMap<String, Object>> arrayItemList) {
        return this;
    }

    public DialogDataBuilder setArrayItemIconList(ArrayList<Integer> arrayItemIconList) {
        return this;
    }

    @Override
    protected QBU_DialogDef.DialogData getDialogData() {
        // Each call builds a fresh DialogData from the current fields, so setters called
        // afterwards do not change data already returned. The eleven constructor arguments are
        // positional, so swapping two of the same type (the two resource ids, the two listeners or
        // the two show flags) would still compile but mix up the buttons.
        QBU_DialogDef.DialogData data = new QBU_DialogDef.DialogData(fullScreen, title, message, cancelable,
                canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener,
                negativeBtnClickListener, showPositiveBtn, showNegativeBtn);
        // The View is passed by reference, so the same View object that was given to setCustomView
        // ends up in the data.
        data.customView = customView;
        data.positiveBtnString = positiveBtnString;
        data.negativeBtnString = negativeBtnString;
        data.onCancelListener = onCancelListener;
        return data;
    }
}
