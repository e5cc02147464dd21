/*
 * Binds a slide-menu group row with fixed title and subtitle texts, each made clickable only when
 * its view exists in the layout. A title click calls the callback's onClick1, and a subtitle click
 * calls its onClick with a null view. Both then call closeSlideMenuItem, and neither does anything
 * while mCallback is null. Selection styling goes through OnMenuItemSelectedStyle2 with the
 * qub_selected_indicate view.
 */
package com.lanmetro.base.ui.activity.fragment.SlideMenuHolder;

import android.view.View;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenu_ViewHolder_Interface;

public class QBU_SlideMenuGroupWithIndicateHolder extends QBU_SlideMenuBaseViewHolder implements QBU_SlideMenu_ViewHolder_Interface {

    public QBU_SlideMenuGroupWithIndicateHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void extraDataBind(Object slideMenuItemInfo) {
        TextView mTextView = (TextView) mItemView.findViewById(R.id.qbu_tv_title);
        if(mTextView!=null) {
            mTextView.setText("TEST123");
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mCallback!=null){
                        ((QBU_SlideMenuGroupWithIndicateCallback)mCallback).onClick1();
                        closeSlideMenuItem();
                    }
                }
            });
        }

        TextView mTextView2 = (TextView) mItemView.findViewById(R.id.qbu_tv_subtitle);
        if(mTextView2!=null) {
            mTextView2.setText("SUB456");
            // The subtitle is forced visible whenever its view is present in the layout.
            mTextView2.setVisibility(View.VISIBLE);
            mTextView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mCallback!=null){
                        ((QBU_SlideMenuGroupWithIndicateCallback)mCallback).onClick(null);
                        closeSlideMenuItem();
                    }
                }
            });
        }


    }

    @Override
    protected void setOnMenuItemSelected(boolean value,int selectedDrawableRes) {
        OnMenuItemSelectedStyle2(value,R.id.qub_selected_indicate
                ,android.R.color.holo_green_dark
                ,selectedDrawableRes
                ,R.color.qbu_white);

    }
}
