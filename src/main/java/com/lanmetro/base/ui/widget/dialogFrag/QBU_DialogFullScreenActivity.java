/*
 * Shows a custom dialog through a full-screen fragment inside a QBU_Base activity. onCreate reads
 * the same id and class extras that QBU_DialogActivity uses and gets the data and show callback
 * from QBU_DialogMgr. On a first launch it creates the DialogBase subclass by reflection and calls
 * newDialogInstance with a null DialogOperation so that the subclass fills its builder. That
 * builder then goes to QBU_DialogFullScreenFragment.showDialog with this activity as listener. The
 * activity registers mIDialogMethod with the manager; dismissal finishes it, and show events go to
 * the callback.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Implements QBU_DialogFullScreenBase's listener rather than the one in
 * QBU_DialogActivityFragment.
 */
public class QBU_DialogFullScreenActivity extends QBU_Base implements QBU_DialogFullScreenBase.NoticeDialogListener {
    private View mDialogRootView;
    private QBU_DialogBuilderBase.OnDialogInstCallback mOnDialogInstCallback = null;
    private QBU_DialogFullScreenBase dialogFragment = null;

    @Override
    protected int getIdContentLayout() {
        return R.layout.qbu_activity_dialog_frag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the keys defined on QBU_DialogActivity, so the same intent extras drive either
        // activity.
        Long custom_dialog_id = getIntent().getLongExtra(QBU_DialogActivity.INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID, 0);
        Class customDialog = (Class)getIntent().getSerializableExtra(QBU_DialogActivity.INTENT_EXTRA_CUSTOM_DIALOG_CLASS);
        mOnDialogInstCallback = QBU_DialogMgr.getInstance().getDialogInstCallback(custom_dialog_id);
        Object customDialogData = QBU_DialogMgr.getInstance().getDialogData(custom_dialog_id);
        QBU_DialogActivityFragment.DialogBase customDialogBase = null;
        // On recreation the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) {
            // The class extra must name a DialogBase subclass with a (Context) constructor;
            // reflection failures are printed and leave customDialogBase null, so no fragment is
            // shown.
            try {
                Constructor constructor = customDialog.getDeclaredConstructor(Context.class);
                customDialogBase = (QBU_DialogActivityFragment.DialogBase) constructor.newInstance(this);
                // Only the side effect of filling the builder is used; the returned root view is
                // discarded.
                customDialogBase.newDialogInstance(customDialogData, null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // When the activity is recreated, customDialogBase stays null, so dialogFragment stays
        // null and the footer method only logs.
        if (customDialogBase != null) {
            dialogFragment = QBU_DialogFullScreenFragment.showDialog(getSupportFragmentManager(), customDialogBase.getBuilder(), this);
        }
        // Registered even when no fragment was created, so the manager can still reach this
        // activity.
        QBU_DialogMgr.getInstance().setDialogActivity(this, mIDialogMethod);

    }

    @Override
    public void onDialogDismiss() {
        finish();
    }

    @Override
    public void onDialogShow(Dialog dialog) {
        if (mOnDialogInstCallback != null) {
            mOnDialogInstCallback.onShowDialog(dialog);
        }
    }

    /**
     * Same version-dependent FLAG_ACTIVITY_NEW_TASK rule as QBU_DialogActivity.getPreparedIntent;
     * the caller adds the id and class extras.
     */
    public static Intent getPreparedIntent(Context context) {
        Intent newIntent = new Intent(context, QBU_DialogFullScreenActivity.class);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return newIntent;
    }

    /**
     * Footer requests are forwarded to the full-screen fragment when one exists.
     */
    private QBU_DialogActivity.IDialogMethod mIDialogMethod = new QBU_DialogActivity.IDialogMethod() {
        @Override
        public void showHideMultiItemDialogListItemFootView(boolean isShow, String title, String content) {
            if (dialogFragment == null) {
                DebugLog.log("DialogFragment is null");
                return;
            }
            dialogFragment.showHideMultiItemDialogListItemFootView(isShow, title, content);
        }

        @Override
        public Class getDialogClass() {
            // Always returns null here, unlike QBU_DialogActivity, which returns the fragment's
            // dialog class.
            return null;
        }
    };
}
