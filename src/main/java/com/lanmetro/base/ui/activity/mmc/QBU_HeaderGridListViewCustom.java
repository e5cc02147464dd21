/*
 * Grid/list view that lets callers replace the checked and unchecked selection icons and always
 * draws its dividers with a fixed drawable.
 */
package com.lanmetro.base.ui.activity.mmc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;

public class QBU_HeaderGridListViewCustom extends QBU_HeaderGridListViewV2 {

    public QBU_HeaderGridListViewCustom(Context context) {
        super(context);
    }

    public QBU_HeaderGridListViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_HeaderGridListViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ids of 0 or below are ignored, so the parent's current DEFAULT_CHECKICON values stay in
     * place.
     */
    public void setAppSelectIcon(int checkedIcon, int unCheckedIcon)
    {
        if (checkedIcon > 0)
            DEFAULT_CHECKICON_CHECKED = checkedIcon;
        if (unCheckedIcon > 0)
            DEFAULT_CHECKICON_UNCHECKED = unCheckedIcon;
    }

    @Override
    protected Drawable getListDividerDrawable()
    {
        // Every divider uses the same qbu_about_v2_divider drawable.
        return getResources().getDrawable(R.drawable.qbu_about_v2_divider);
    }
}
