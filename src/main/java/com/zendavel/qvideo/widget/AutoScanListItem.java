/*
 * Displays one auto-scan result row with a name, a host text and an icon, and reports taps to a
 * Handler as a Message whose arg1 is the row position. Child views are looked up lazily by init on
 * the first name or host setter call, and that call also attaches the click and touch listeners. A
 * caller therefore sets the position and handler, then the text, before the row can react to taps.
 */
package com.zendavel.qvideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qvideo.R;

public class AutoScanListItem extends LinearLayout {

	private Handler mClickItemNotifyHandler;
	private ImageView iconView;
	private TextView tv_name_autoscan;
	private TextView tv_hostip;
	/**
	 * Row index sent as arg1 of each click message; it is set by setPosition and is 0 until then.
	 */
	private int position;
	/**
	 * Row recorded on ACTION_DOWN, so the touch listener can restore its background on the events
	 * that follow.
	 */
	private View previousTouchItemView;

	private OnClickListener onClickEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mClickItemNotifyHandler != null) {
				Message message = Message.obtain();
				if (message != null) {
					message.arg1 = position;
					mClickItemNotifyHandler.sendMessage(message);
				}
			}
		}
	};

	class ItemOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN)
			{
				setBackgroundColor(getResources().getColor(R.drawable.transferItemBackgroundColor_press));
				previousTouchItemView = AutoScanListItem.this;
			}
			else
			{
				// Any action other than ACTION_DOWN, such as move, up or cancel, restores the
				// normal background on the recorded row and on this one.
				previousTouchItemView.setBackgroundColor(AutoScanListItem.this.getResources().getColor(R.drawable.transferItemBackgroundColor));
				setBackgroundColor(getResources().getColor(R.drawable.transferItemBackgroundColor));
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs and onClickEvent fires.
			return false;
		}
	}

	public AutoScanListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Children can only be found after the layout has been inflated into this view, so lookups
	 * wait for the first setter call. The click and touch listeners are attached here too.
	 */
	private void init() {
		tv_name_autoscan = (TextView) findViewById(R.id.tv_name_autoscan);
		tv_hostip = (TextView) findViewById(R.id.tv_hostip);
		iconView = (ImageView) findViewById(R.id.iv_icon_autoscan);

		this.setOnClickListener(onClickEvent);
		this.setOnTouchListener(new ItemOnTouchListener());
	}

	public void setPosition(int _position) {
		position = _position;
	}

	public void setServerName(String name) {
		if (tv_name_autoscan == null) {
			init();
		}
		tv_name_autoscan.setText(name);
	}
	
	public void setServerHost(String host)
	{
		if(tv_hostip == null)
		{
			init();
		}
		tv_hostip.setText(host);
	}

	public void setClickItemNotifyHandler(Handler handler) {
		mClickItemNotifyHandler = handler;
	}

	/**
	 * iconView is assigned only in init, so setServerName or setServerHost must run before this.
	 */
	public void setImageResource(int resid) {
		iconView.setImageResource(resid);
	}

}
