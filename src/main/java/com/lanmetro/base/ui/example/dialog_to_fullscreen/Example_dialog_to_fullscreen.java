/*
 * Shows two ways to put an inflated layout into a full-screen dialog. One configures a message
 * dialog through the QBU_DialogMgr builder chain. The other hands the view to
 * QBU_DialogFullScreenFragment through the fragment manager. Both use the same layout and title
 * string.
 */
package com.lanmetro.base.ui.example.dialog_to_fullscreen;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogFullScreenFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

public class Example_dialog_to_fullscreen extends Fragment {

    //init dialog
    private void create_a_full_screen_dialog(final Context context) {
        // Inflated with a null parent, so the view stays detached until it is handed to the dialog
        // as its custom view.
        View view_in_dialog = View.inflate(context, R.layout.qbu_new_version_release_dialog, null);

        ////1.create a message dialog
        QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog)

                //set title text
                .setTitle(context.getString(R.string.info_item))

                //3.set simple message
                .setMessage("")

                //4.set custom view
                .setCustomView(view_in_dialog)

                .setCancelable(true)

                //5.set positive button
                .setPositiveBtnStringResId(R.string.str_close)
                .setPositiveBtnClickListener(null)
                .setShowPositiveBtn(true)

                //6.set to full screen mode
                .setFullScreen(true)

                //7. show dialog
                .show();
    }

    private void create_a_full_screen_dialog_by_view(final Context context) {
        View view_in_dialog = View.inflate(context, R.layout.qbu_new_version_release_dialog, null);
        // The same title and layout as above go straight to the full-screen fragment instead of
        // through the builder, and the last argument is left null.
        QBU_DialogFullScreenFragment.showDialog(getFragmentManager(),
                context.getString(R.string.info_item), view_in_dialog, null);
    }

}
