package com.lanmetro.base.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.lanmetro.base.ui.R;

/**
 * A dialog without frame or background: a spinner with a line of text (R.id.load_wording).
 */
public class QBU_TransparentDialog extends Dialog {

    public QBU_TransparentDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qbu_transparent_dialog);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
