/*
 * Binds one custom slide-menu row. Each setter looks up a view by id inside the row's item view
 * and skips it silently when the layout lacks that view. It then writes text or an image into the
 * view. Binding hands the holder back to the callback, which fills it through these setters. Every
 * text view set this way also gets that callback as its click listener.
 */
package com.lanmetro.base.ui.example.SlideMenu_ActionBar.CustomSlideMenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;

public class SlideMenuCustomHolder extends QBU_SlideMenuBaseViewHolder {

    public SlideMenuCustomHolder(final View itemView) {
        super(itemView);
    }

    @Override
    public void extraDataBind(final Object data) {
        // mCallback must implement SlideMenuCustomHolderCallback, or this cast throws
        // ClassCastException; when it is null, nothing fills the row.
        if (mCallback != null) {
            ((SlideMenuCustomHolderCallback) mCallback).getViewHolder(this);
        }
    }

    public void setNasType(final String nasType) {
        setTextView(R.id.qbu_tv_nas_type, nasType);
    }

    public void setNasName(final String nasName) {
        setTextView(R.id.qbu_tv_nas_name, nasName);
    }

    public void setMainIcon(final int resImageRid) {
        ImageView iv = mItemView.findViewById(R.id.qbu_iv_account_icon);
        if (iv != null) {
            iv.setImageResource(resImageRid);
        }
    }

    /**
     * set Account title
     */
    public void setAccountTitle(String title) {
        setTextView(R.id.qbu_tv_account, title);
    }

    private void setTextView(final int rid, final String title) {
        TextView tv = mItemView.findViewById(rid);
        if (tv != null) {
            tv.setText(title);
            if (mCallback != null) {
                tv.setOnClickListener(mCallback);
            }
            tv.invalidate();
        }
    }

}
