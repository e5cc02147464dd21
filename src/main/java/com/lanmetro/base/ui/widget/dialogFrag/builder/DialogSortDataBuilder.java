/*
 * Collects the settings of a sorting dialog through chained setters and builds a
 * QBU_DialogDef.DialogSortData from them on each createDialogSortData call, which getDialogData
 * also returns. Each setter stores one field and returns this, so later calls overwrite earlier
 * ones. Unlike the multi-item builder, this class declares its own fullScreen field, so the flag
 * set here lives in that field and is the one passed to DialogSortData.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;

public class DialogSortDataBuilder extends  DialogDataBuilder {
    private String title;
    private String message;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    /**
     * Hides the inherited field of the same name; setFullScreen and createDialogSortData both use
     * this one, so the inherited field keeps its own value whatever is set here.
     */
    private boolean fullScreen;
    private int positiveBtnStringResId;
    private int negativeBtnStringResId;
    private String[] sortingOptionList;
    /**
     * Stays 0, the first option, when not set; no range check against sortingOptionList is done
     * here.
     */
    private int defaultSelectIndex;
    private int defaultDirection;
    private QBU_SortingDialogOnClickListener singChoiceClickListener;
    private DialogInterface.OnClickListener positiveBtnClickListener;
    private DialogInterface.OnClickListener negativeBtnClickListener;
    private boolean showPositiveBtn;
    private boolean showNegativeBtn;
    private boolean reviseDefaultSelectIndex;

    /**
     * Both directions start at Integer.MIN_VALUE rather than 0, so an unset direction reaches
     * DialogSortData as Integer.MIN_VALUE, distinct from any 0 a caller sets.
     */
    private int positiveButtonSortDirection = Integer.MIN_VALUE;
    private int     negativeButtonSortDirection = Integer.MIN_VALUE;

    /**
     * Matches the (Context, Class, QBU_DialogManagerInterface) signature that
     * QBU_DialogMgr.createDialog looks up by reflection.
     */
    public DialogSortDataBuilder(Context context, Class dlgCls, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgr) {
        super(context, dlgCls, dialogMgr);
    }

    @Override
    public DialogSortDataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public DialogSortDataBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public DialogSortDataBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    public DialogSortDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    @Override
    public DialogSortDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId) {
        this.positiveBtnStringResId = positiveBtnStringResId;
        return this;
    }

    @Override
    public DialogSortDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId) {
        this.negativeBtnStringResId = negativeBtnStringResId;
        return this;
    }

    @Override
    public DialogSortDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener l) {
        this.positiveBtnClickListener = l;
        return this;
    }

    @Override
    public DialogSortDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener l) {
        this.negativeBtnClickListener = l;
        return this;
    }

    /**
     * Keeps the caller's array reference, so edits to that array before building are carried into
     * the data.
     */
    public DialogSortDataBuilder setSortingOptionList(String[] sortingOptionList) {
        this.sortingOptionList = sortingOptionList;
        return this;
    }

    public DialogSortDataBuilder setDefaultSelectIndex(int defaultSelectIndex) {
        this.defaultSelectIndex = defaultSelectIndex;
        return this;
    }

    public DialogSortDataBuilder setDefaultDirection(int defaultDirection) {
        this.defaultDirection = defaultDirection;
        return this;
    }

    /**
     * Stored for DialogSortData alongside the button listeners; its type is
     * QBU_SortingDialogOnClickListener rather than DialogInterface.OnClickListener.
     */
    public DialogSortDataBuilder setSingChoiceClickListener(QBU_SortingDialogOnClickListener singChoiceClickListener) {
        this.singChoiceClickListener = singChoiceClickListener;
        return this;
    }

    @Override
    protected QBU_DialogDef.DialogData getDialogData() {
        return createDialogSortData();
    }

    @Override
    public DialogSortDataBuilder setShowPositiveBtn(boolean showPositiveBtn) {
        this.showPositiveBtn = showPositiveBtn;
        return this;
    }

    @Override
    public DialogSortDataBuilder setShowNegativeBtn(boolean showNegativeBtn) {
        this.showNegativeBtn = showNegativeBtn;
        return this;
    }

    /**
     * Only stored and passed on; this builder adjusts no index itself.
     */
    public DialogSortDataBuilder setReviseDefaultSelectIndex(boolean reviseDefaultSelectIndex) {
        this.reviseDefaultSelectIndex = reviseDefaultSelectIndex;
        return this;
    }

    @Override
    public DialogSortDataBuilder setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public DialogSortDataBuilder setPositiveButtonSortDirection(int positiveButtonSortDirection){
        this.positiveButtonSortDirection = positiveButtonSortDirection;
        return this;
    }

    public DialogSortDataBuilder setNegativeButtonSortDirection(int negativeButtonSortDirection){
        this.negativeButtonSortDirection = negativeButtonSortDirection;
        return this;
    }

    /**
     * Reads every field at call time, so each call yields a new object with the latest settings.
     * The argument order must follow the DialogSortData constructor, and neighbouring ints such as
     * defaultSelectIndex and defaultDirection, or the two sort directions, would swap silently if
     * reordered.
     */
    public QBU_DialogDef.DialogSortData createDialogSortData() {
        QBU_DialogDef.DialogSortData dialogSortData = new QBU_DialogDef.DialogSortData(
                fullScreen,
                title,
                message,
                cancelable,
                canceledOnTouchOutside,
                positiveBtnStringResId,
                negativeBtnStringResId,
                positiveBtnClickListener,
                negativeBtnClickListener,
                showPositiveBtn,
                showNegativeBtn,
                sortingOptionList,
                defaultSelectIndex,
                defaultDirection,
                singChoiceClickListener,
                reviseDefaultSelectIndex,
                positiveButtonSortDirection,
                negativeButtonSortDirection);
        return dialogSortData;
    }
}
