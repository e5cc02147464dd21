/*
 * Hosts one custom dialog in a dialog-themed activity. onCreate reads a dialog id and a DialogBase
 * subclass from the intent extras, gets the dialog data and a show callback for that id from the
 * QBU_DialogMgr singleton, and shows a QBU_DialogActivityFragment that builds the dialog. It then
 * registers itself with the manager through mIDialogMethod. The fragment reports clicks and
 * dismissal back through NoticeDialogListener, and each of these finishes the activity. finish()
 * clears the manager registration. getPreparedIntent only builds the base intent, so the caller
 * must put both extras on it before starting the activity.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

/**
 * Implements the fragment's NoticeDialogListener because the fragment's onAttach casts its host
 * activity to that interface and throws if the cast fails.
 */
public final class QBU_DialogActivity extends Activity implements QBU_DialogActivityFragment.NoticeDialogListener {
    /**
     * Key for a long extra holding the id that QBU_DialogMgr uses to look up the dialog data and
     * the show callback; QBU_DialogFullScreenActivity reads the same key.
     */
    public static final String INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID = "intent_extra_custom_dialog_data";
    /**
     * Key for a Serializable extra holding the DialogBase subclass, which is later created by
     * reflection through its (Context) constructor.
     */
    public static final String INTENT_EXTRA_CUSTOM_DIALOG_CLASS = "intent_extra_custom_dialog_class";
    private QBU_DialogActivityFragment dialogFragment;
    /**
     * Looked up from the manager by dialog id in onCreate and given the Dialog each time it is
     * shown.
     */
    private QBU_DialogBuilderBase.OnDialogInstCallback mOnDialogInstCallback = null;

    public QBU_DialogActivity() {
        dialogFragment = null;
    }

    /**
     * The positive, negative and middle callbacks each show a debug toast and then finish, which
     * closes the dialog along with the activity.
     */
    @Override
    public void onDialogPositiveClick(DialogInterface dialog, int item) {
        DebugToast.show(this, "onDialogPositiveClick", Toast.LENGTH_LONG);
        finish();
    }

    @Override
    public void onDialogNegativeClick(DialogInterface dialog, int item) {
        DebugToast.show(this, "onDialogNegativeClick", Toast.LENGTH_LONG);
        finish();
    }

    @Override
    public void onDialogMiddleClick(DialogInterface dialog, int item) {
        DebugToast.show(this, "onDialogMiddleClick", Toast.LENGTH_LONG);
        finish();
    }

    /**
     * Both dismiss and cancel of the hosted dialog arrive here, so one dialog close can call
     * finish more than once; the isFinishing guard in finish absorbs the repeat calls.
     */
    @Override
    public void onDialogDismiss() {
        finish();
    }

    /**
     * Called by DialogBase.show after it displays the dialog, which lets the caller's callback
     * reach the real Dialog instance.
     */
    @Override
    public void onDialogShow(Dialog dialog) {
        if (mOnDialogInstCallback != null) {
            mOnDialogInstCallback.onShowDialog(dialog);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored; a fresh dialog fragment is created below.
        super.onCreate(null);
        // Window features must be requested before setContentView, or Android throws, so this line
        // has to stay first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(android.R.style.Theme_Material_Light_Dialog);
        this.setContentView(R.layout.qbu_activity_dialog_frag);
        // A missing extra gives id 0, which is then looked up in the manager like any other id.
        Long custom_dialog_id = getIntent().getLongExtra(INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID, 0);
        Object customDialogData = QBU_DialogMgr.getInstance().getDialogData(custom_dialog_id);
        // With no data for the id, the activity closes before any fragment exists, so
        // dialogFragment stays null and mIDialogMethod only logs.
        if (customDialogData == null) {
            DebugLog.log("DialogActivity can not get dialogData, may be dialog was terminated");
            finish();
            return;
        }
        dialogFragment = QBU_DialogActivityFragment.newInstance(R.string.ok);
        Class customDialog = (Class)getIntent().getSerializableExtra(INTENT_EXTRA_CUSTOM_DIALOG_CLASS);
        mOnDialogInstCallback = QBU_DialogMgr.getInstance().getDialogInstCallback(custom_dialog_id);
        // Class and data must be set before show, because the fragment's onCreateDialog reads them
        // to build the dialog.
        dialogFragment.setCustomDialog(customDialog, customDialogData);
        // The current time in milliseconds serves as the fragment tag, so each show uses a new
        // tag.
        dialogFragment.show(getFragmentManager().beginTransaction(), String.valueOf(System.currentTimeMillis()));
        QBU_DialogMgr.getInstance().setDialogActivity(this, mIDialogMethod);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Once finishing, later calls return at once, so closeDialog and the manager reset run
        // only on the first call.
        if (isFinishing()) {
            return;
        }
        if (dialogFragment != null) {
            dialogFragment.closeDialog();
        }
        // Clears the activity and method that onCreate registered, so the manager does not keep a
        // reference to the finished activity.
        QBU_DialogMgr.getInstance().setDialogActivity(null, null);
        super.finish();
    }

    /**
     * Handed to QBU_DialogMgr so outside code can reach the visible dialog;
     * QBU_DialogFullScreenActivity supplies its own implementation.
     */
    interface IDialogMethod {
        void showHideMultiItemDialogListItemFootView(boolean isShow, String title, String content);
        Class getDialogClass();
    }

    /**
     * Each method delegates to the current fragment and handles a null fragment, which happens
     * when onCreate ended early.
     */
    private IDialogMethod mIDialogMethod = new IDialogMethod() {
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
            if (dialogFragment != null) {
                return dialogFragment.getDialogClass();
            }
            return null;
        }
    };

    /**
     *
     * Provide prepared intent to start this activity with dialog.
     *
     * */
    public static Intent getPreparedIntent(Context context) {
        // Only the target class and, on some versions, a flag are set here; the id and class
        // extras must be added by the caller.
        Intent newIntent = new Intent(context, QBU_DialogActivity.class);
        // Before Android N and from Android P on, the intent carries FLAG_ACTIVITY_NEW_TASK so it can
        // be started from a context that is not an activity.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return newIntent;
    }
}
