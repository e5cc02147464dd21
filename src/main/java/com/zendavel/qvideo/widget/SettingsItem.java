/*
 * Displays a settings row with a title, a value and an image button, and sends an empty Message to
 * a Handler when the button is tapped. Child views are found lazily by init on the first setter
 * that needs them. Only the button, not the whole row, gets the click listener.
 */
package com.zendavel.qvideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qvideo.R;

public class SettingsItem extends RelativeLayout {
	private Handler mClickItemNotifyHandler;
	private ImageButton mButton;
	private TextView mTitle;
	private TextView mValue;

	private OnClickListener onClickEvent = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mClickItemNotifyHandler != null) {
				Message message = Message.obtain();
				if (message != null) {
					// The message carries no arg1 or what, so a shared handler cannot tell rows
					// apart; each row needs its own Handler.
					mClickItemNotifyHandler.sendMessage(message);
				}
			}
		}
	};

	public SettingsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsItem(Context context) {
		super(context);
	}

	public void setOnClickHandler(Handler handler) {
		mClickItemNotifyHandler = handler;

	}
	
	public void setTitle(String string) {
		if (mTitle == null) {
			init();
		}
		mTitle.setText(string);	
	}

	public void setValue(String string) {
		if (mValue == null) {
			init();
		}
		mValue.setText(string);	
	}
	
	public void enablePasswordMode(boolean en){
		if(mValue==null){
			init();
		}
		if(en){
			// With the password variation the value text is shown masked; passing false switches
			// back to plain text.
			mValue.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);		
		}else{
			mValue.setInputType(InputType.TYPE_CLASS_TEXT);		
		}
		
	}
	
	private void init(){

		mButton = (ImageButton)findViewById(R.id.imgbtn);
		mTitle = (TextView)findViewById(R.id.textview_title);
		mValue = (TextView)findViewById(R.id.textview_value);
		mButton.setOnClickListener(onClickEvent);
	}
}
