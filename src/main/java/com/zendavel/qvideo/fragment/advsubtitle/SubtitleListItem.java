/*
 * Row view for a subtitle list, holding a name label and a check box that are looked up lazily
 * among its children. setChecked ticks the box and switches the name colour. onClickEvent ticks
 * the box and posts a Message carrying position in arg1 to the handler given through
 * setClickItemNotifyHandler.
 */
package com.zendavel.qvideo.fragment.advsubtitle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendavel.qvideo.R;
import com.lanmetro.debugtools.DebugLog;

public class SubtitleListItem extends RelativeLayout {
    private Context mContext;
    private TextView mTextViewSubtitleName;
    private CheckBox mCheckBoxSubtitle;
    /**
     * Set by whatever owns the row and sent as arg1, so the handler can tell which row was
     * clicked.
     */
    public int position;
    private Handler mClickItemNotifyHandler;

    public SubtitleListItem(Context context) {
        super(context);
        mContext = context;
    }

    public SubtitleListItem(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        mContext = context;
    }

    public SubtitleListItem(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        mContext = context;
    }

    /**
     * Runs on the first setSubtitleName rather than in a constructor, because findViewById needs
     * the row's children to be in place.
     */
    private void init(){
        mTextViewSubtitleName = (TextView)findViewById(R.id.widget_horizontal_text_checkable_textview);
        mCheckBoxSubtitle = (CheckBox)findViewById(R.id.widget_horizontal_text_checkable_checkbox);
    }

    public void setSubtitleName(String subtitleName) {
        if(mTextViewSubtitleName == null) {
            init();
        }
        mTextViewSubtitleName.setText(subtitleName);
    }

    private OnClickListener onClickEvent = new OnClickListener() {
        @Override
        public void onClick(View view) {
            DebugLog.log(mTextViewSubtitleName.getText().toString());
            mCheckBoxSubtitle.setChecked(true);
            if(mClickItemNotifyHandler != null) {
                Message msg=Message.obtain();
                if(msg!=null){
                    msg.arg1 = position;
                    mClickItemNotifyHandler.sendMessage(msg);
                }
            }
        }
    };

    public void setClickItemNotifyHandler(Handler clickItemNotifyHandler){
        mClickItemNotifyHandler = clickItemNotifyHandler;
    }

    /**
     * Does nothing before setSubtitleName has run, since both views are still null then. Checked
     * rows show the name in R.color.qbu_ActionBarColor and other rows in R.color.main_text_color.
     */
    public void setChecked(boolean checked) {
        if(mCheckBoxSubtitle != null) {
            mCheckBoxSubtitle.setChecked(checked);
        }
        if(mTextViewSubtitleName != null) {
            if(checked) {
                int textColor = ContextCompat.getColor(mContext, R.color.qbu_ActionBarColor);
                mTextViewSubtitleName.setTextColor(textColor);
            } else {
                int textColor = ContextCompat.getColor(mContext, R.color.main_text_color);
                mTextViewSubtitleName.setTextColor(textColor);
            }
        }
    }
}
