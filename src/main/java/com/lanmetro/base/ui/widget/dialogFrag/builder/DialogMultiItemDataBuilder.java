/*
 * Collects the settings of a multi-item list dialog through chained setters and packs them into a
 * QBU_DialogDef.DialogMultiItemData. Each setter stores one field and returns this, so calls chain
 * in any order and later calls overwrite earlier ones. createDialogMultiItemData reads every field
 * at call time, and getDialogData returns its result, so settings made after one build appear only
 * in the next. The fullScreen flag is the inherited field, not one declared here.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogMultiItemDataBuilder extends DialogDataBuilder {
    private String title;
    private String message;
    private boolean cancelable;
    /**
     * The only field given an explicit initial value; the other flags start false, resource ids
     * and textViewGravity start at 0, and texts, lists and listeners start null until set.
     */
    private boolean canceledOnTouchOutside = false;
    private int positiveBtnStringResId;
    private int negativeBtnStringResId;
    private boolean rememberSettingShow;
    private boolean isRememberSetting;
    private String checkboxDescriptor;
    /**
     * Each entry is a HashMap with String keys; the builder never reads the entries, it only
     * passes the list on.
     */
    private ArrayList<HashMap<String,Object>> arrayItemList;
    /**
     * Kept apart from arrayItemList; nothing here checks that the two lists have matching sizes.
     */
    private ArrayList<Integer> arrayItemIconList;
    private String subMessage;
    private String cancelBtnDescriptor;
    private DialogInterface.OnClickListener positiveBtnClickListener;
    private DialogInterface.OnClickListener negativeBtnClickListener;
    private CompoundButton.OnCheckedChangeListener rememberSettingChangeListener;
    private View.OnClickListener cancelBtnClickListener;
    private View.OnClickListener onClickListener;
    /**
     * Passed to the data object together with cancelBtnClickListener; both are View listeners,
     * unlike the DialogInterface button listeners.
     */
    private View.OnClickListener listViewItemClickListener;
    private boolean showPositiveBtn;
    private boolean showNegativeBtn;
    private boolean cancelBtnShow;
    /**
     * Passed through unchanged; no gravity constant is checked here.
     */
    private int textViewGravity;

    /**
     * QBU_DialogMgr.createDialog looks up exactly this (Context, Class,
     * QBU_DialogManagerInterface) constructor by reflection, so its parameter types and order must
     * stay as they are.
     */
    public DialogMultiItemDataBuilder(Context context, Class dlgCls, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgr) {
        super(context, dlgCls, dialogMgr);
    }

    @Override
    public DialogMultiItemDataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public DialogMultiItemDataBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public DialogMultiItemDataBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    public DialogMultiItemDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId) {
        this.positiveBtnStringResId = positiveBtnStringResId;
        return this;
    }

    @Override
    public DialogMultiItemDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId) {
        this.negativeBtnStringResId = negativeBtnStringResId;
        return this;
    }

    /**
     * Stores the caller's list reference as is, so changes the caller makes to that list before
     * building are carried into the data.
     */
    @Override
    public DialogMultiItemDataBuilder setArrayItemList(ArrayList<HashMap<String, Object>> arrayItemList) {
        this.arrayItemList = arrayItemList;
        return this;
    }

    @Override
    public DialogMultiItemDataBuilder setArrayItemIconList(ArrayList<Integer> arrayItemIconList) {
        this.arrayItemIconList = arrayItemIconList;
        return this;
    }

    public DialogMultiItemDataBuilder setSubMessage(String subMessage) {
        this.subMessage = subMessage;
        return this;
    }

    public DialogMultiItemDataBuilder setRememberSettingShow(boolean rememberSettingShow) {
        this.rememberSettingShow = rememberSettingShow;
        return this;
    }

    public DialogMultiItemDataBuilder setIsRememberSetting(boolean isRememberSetting) {
        this.isRememberSetting = isRememberSetting;
        return this;
    }

    public DialogMultiItemDataBuilder setCheckboxDescriptor(String checkboxDescriptor) {
        this.checkboxDescriptor = checkboxDescriptor;
        return this;
    }

    public DialogMultiItemDataBuilder setCancelBtnShow(boolean cancelBtnShow) {
        this.cancelBtnShow = cancelBtnShow;
        return this;
    }

    public DialogMultiItemDataBuilder setCancelBtnDescriptor(String cancelBtnDescriptor) {
        this.cancelBtnDescriptor = cancelBtnDescriptor;
        return this;
    }

    public DialogMultiItemDataBuilder setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    @Override
    public DialogMultiItemDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener l) {
        this.positiveBtnClickListener = l;
        return this;
    }

    @Override
    public DialogMultiItemDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener l) {
        this.negativeBtnClickListener = l;
        return this;
    }

    public DialogMultiItemDataBuilder setRememberSettingChangeListener(CompoundButton.OnCheckedChangeListener l) {
        this.rememberSettingChangeListener = l;
        return this;
    }

    public DialogMultiItemDataBuilder setCancelBtnClickListener(View.OnClickListener l) {
        this.cancelBtnClickListener = l;
        return this;
    }

    public DialogMultiItemDataBuilder setListViewItemClickListener(View.OnClickListener l) {
        this.listViewItemClickListener = l;
        return this;
    }

    @Override
    public DialogMultiItemDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    @Override
    public DialogMultiItemDataBuilder setShowPositiveBtn(boolean showPositiveBtn) {
        this.showPositiveBtn = showPositiveBtn;
        return this;
    }

    @Override
    public DialogMultiItemDataBuilder setShowNegativeBtn(boolean showNegativeBtn) {
        this.showNegativeBtn = showNegativeBtn;
        return this;
    }

    public DialogMultiItemDataBuilder setTextViewGravity(int textViewGravity) {
        this.textViewGravity = textViewGravity;
        return this;
    }

    /**
     * Builds a new data object on each call from the current field values, following the
     * DialogMultiItemData constructor order with fullScreen first. Neighbouring arguments such as
     * the two resource ids or the two show flags share a type, so a swap here would compile
     * unnoticed.
     */
    public QBU_DialogDef.DialogMultiItemData createDialogMultiItemData() {
        QBU_DialogDef.DialogMultiItemData dialogMultiItemData = new QBU_DialogDef.DialogMultiItemData(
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
                subMessage,
                arrayItemList,
                arrayItemIconList,
                rememberSettingShow,
                isRememberSetting,
                rememberSettingChangeListener,
                cancelBtnClickListener,
                cancelBtnShow,
                listViewItemClickListener,
                checkboxDescriptor,
                cancelBtnDescriptor,
                textViewGravity);
        return dialogMultiItemData;
    }

    /**
     * Delegates to createDialogMultiItemData, so each call returns a new object.
     */
    @Override
    protected QBU_DialogDef.DialogData getDialogData() {
        return createDialogMultiItemData();
    }

    /**
     * Writes the inherited fullScreen field, which becomes the first constructor argument;
     * QBU_DialogMgr reads that flag to choose a full-screen or regular dialog.
     */
    @Override
    public DialogMultiItemDataBuilder setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }
}
