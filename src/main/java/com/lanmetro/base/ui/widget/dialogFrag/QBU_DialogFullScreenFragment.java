/*
 * Creates and shows full-screen dialog fragments through a FragmentManager, from either a message
 * plus a content view or a builder. Both helpers build the base full-screen type and attach the
 * listener before calling show, so the listener is in place once the fragment starts. They return
 * the instance so callers can dismiss it later.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.view.View;

import androidx.fragment.app.FragmentManager;

/**
 * Simple Dialog class that show a dialog full screen
 */
public class QBU_DialogFullScreenFragment extends QBU_DialogFullScreenBase {

    public QBU_DialogFullScreenFragment(QBU_DialogActivityFragment.DialogBase.BuilderExt builderExt) {
        super(builderExt);
    }

    /**
     * Both overloads add the fragment under the same tag, so a tag lookup cannot tell which one is
     * showing.
     */
    public static QBU_DialogFullScreenBase showDialog(FragmentManager fragmentManager, CharSequence message, View view,
                                                      QBU_DialogFullScreenBase.NoticeDialogListener callback) {
        QBU_DialogFullScreenBase dialogFullScreenBase = new QBU_DialogFullScreenBase(message, view);
        dialogFullScreenBase.setCallback(callback);
        dialogFullScreenBase.show(fragmentManager, "QBU_DialogFullScreenBaseg");
        return dialogFullScreenBase;
    }

    public static QBU_DialogFullScreenBase showDialog(FragmentManager fragmentManager,
                                                      QBU_DialogActivityFragment.DialogBase.BuilderExt builderExt,
                                                      QBU_DialogFullScreenBase.NoticeDialogListener callback) {
        QBU_DialogFullScreenBase dialogFullScreenBase = new QBU_DialogFullScreenBase(builderExt);
        dialogFullScreenBase.setCallback(callback);
        dialogFullScreenBase.show(fragmentManager, "QBU_DialogFullScreenBaseg");
        return dialogFullScreenBase;
    }
}
