/*
 * Sends a dialog description, supplied by a subclass through getDialogData, to a dialog manager
 * interface together with the stored context and class. The three public entry points each build
 * fresh data and forward it: show only displays the dialog, showAndGetDialog also passes a
 * callback, and createMainLoopDialog returns the created dialog. When no manager interface was
 * supplied, nothing is shown and createMainLoopDialog returns null.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.app.Dialog;
import android.content.Context;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogActivityFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

public abstract class QBU_DialogBuilderBase {
    private QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface = null;
    private Context context = null;
    private Class mClass = null;
    /**
     * The class argument is not inspected here; it is passed unchanged to the manager on every
     * call.
     */
    public QBU_DialogBuilderBase(Context context, Class c, QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface)
    {
        this.context = context;
        this.mClass = c;
        this.dialogManagerInterface = dialogManagerInterface;
    }
    public void show()
    {
        QBU_DialogDef.DialogData dialogData = getDialogData();
        if(dialogManagerInterface != null)
        {
            dialogManagerInterface.showDialog(context, mClass, dialogData);
        }
    }

    public interface OnDialogInstCallback {
        void onShowDialog(Dialog dialog);
    }

    /**
     * The callback is only forwarded to the manager, so whether and when it receives the Dialog
     * depends on that manager.
     */
    public void showAndGetDialog(OnDialogInstCallback clb)
    {
        QBU_DialogDef.DialogData dialogData = getDialogData();
        if(dialogManagerInterface != null)
        {
            dialogManagerInterface.showDialog(context, mClass, dialogData, clb);
        }
    }

    /**
     * Returns null when the builder was created without a manager interface.
     */
    public QBU_DialogActivityFragment.DialogBase createMainLoopDialog()
    {
        QBU_DialogDef.DialogData dialogData = getDialogData();
        if(dialogManagerInterface != null)
        {
            return dialogManagerInterface.createMainLoopDialog(context, mClass, dialogData);
        }
        return null;
    }
    /**
     * Called once per show or create call, and before the manager null check, so it runs even when
     * nothing ends up being shown.
     */
    protected abstract QBU_DialogDef.DialogData getDialogData();
}
