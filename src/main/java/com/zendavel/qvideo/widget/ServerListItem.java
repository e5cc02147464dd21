/*
 * Displays one saved server row with a name, host, user name, optional id and cloud icon. Row
 * clicks, long presses and taps on the edit button go to three separate Handlers, each as a
 * Message whose arg1 is the public position field. Child lookup and listener wiring happen lazily
 * in init, which runs on the first text setter or showEditButton call that finds its target view
 * still null. The QCL_Server passed to setServerData is only stored and returned for the caller;
 * the row never reads it.
 */
package com.zendavel.qvideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qvideo.R;
import com.lanmetro.base.ui.widget.listener.QBU_OnSingleClickListener;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class ServerListItem extends RelativeLayout {

	private TextView mTextViewServerName;
	private TextView mTextViewHostIp;
	private TextView mTextViewUserName;
	private TextView mTextViewQid;
	private Handler mServerMoreEditNotifyHandler;
	private Handler mClickItemNotifyHandler;
	private Handler mLongClickItemNotifyHandler;
	private ImageView mIconView;
	private QCL_Server mServerData;
	/**
	 * Read when a tap arrives rather than when listeners are attached, so updating it on a
	 * recycled row sends later messages with the new index.
	 */
	public int position;
	private ImageView mServerMoreEdit;
	private RelativeLayout mRelativeLayoutServerMoreEdit;
	private ImageView mCloudIconView;
	private OnClickListener serverMoreEditEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mServerMoreEditNotifyHandler != null) {
				Message message = Message.obtain();
				if (message != null) {
					message.arg1 = position;
					mServerMoreEditNotifyHandler.sendMessage(message);
				}
			}
		}
	};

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

	private OnLongClickListener onLongClickEvent = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (mLongClickItemNotifyHandler != null) {
				Message message = Message.obtain();
				if (message != null) {
					message.arg1 = position;
					mLongClickItemNotifyHandler.sendMessage(message);
					// The long press is consumed only when a message was sent. With no handler it
					// returns false, so releasing the press can still count as a normal click.
					return true;
				}
			}
			return false;
		}
	};

	public ServerListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ServerListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ServerListItem(Context context) {
		super(context);
	}

	private void init() {
		mTextViewServerName = (TextView) findViewById(R.id.textview_servername);
		mTextViewHostIp = (TextView) findViewById(R.id.textview_hostip);
		mTextViewUserName = (TextView) findViewById(R.id.textview_username);
		mTextViewQid = (TextView) findViewById(R.id.textview_qid);

		mServerMoreEdit = (ImageView) findViewById(R.id.button_ServerMoreEdit);
		if (mServerMoreEdit != null) {
			// The edit button is looked up with a null check, so a layout without it still gets
			// the row listeners below.
			mServerMoreEdit.setOnClickListener(new QBU_OnSingleClickListener(serverMoreEditEvent));
		}

		this.setOnClickListener(new QBU_OnSingleClickListener(onClickEvent));
		this.setOnLongClickListener(onLongClickEvent);
		
		mIconView = (ImageView) findViewById(R.id.img_serverlogin_server);
		mCloudIconView = (ImageView) findViewById(R.id.img_cloud_icon);
	}

	public void setServerName(String serverName) {
		if (mTextViewServerName == null) {
			init();
		}
		mTextViewServerName.setText(serverName);
	}

	public void setServerHostIP(String serverHostIP) {
		if (mTextViewHostIp == null) {
			init();
		}
		mTextViewHostIp.setText(serverHostIP);
	}

	public void setServerUsername(String serverUsername) {
		if (mTextViewUserName == null) {
			init();
		}
		mTextViewUserName.setText(serverUsername);
	}

	public void setServerQid(String qid) {
		if (mTextViewQid == null) {
			init();
		}
		// A null or empty qid hides the view with GONE instead of showing blank text, so it takes
		// no space in the row.
		if(qid!=null && !qid.isEmpty()){
			mTextViewQid.setVisibility(VISIBLE);
			mTextViewQid.setText(qid);
		}
		else
			mTextViewQid.setVisibility(GONE);
	}
	
	public void setServerData(QCL_Server serverData) {
		mServerData = serverData;
	}

	public void showEditButton(boolean isShow) {
		if (mServerMoreEdit == null) {
			init();
		}
		if (isShow) {
			mServerMoreEdit.setVisibility(VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the button's space in the layout, so the other row
			// content does not move when it is toggled.
			mServerMoreEdit.setVisibility(INVISIBLE);
		}
	}

	public QCL_Server getServerData() {
		return mServerData;
	}

	public void setServerMoreEditNotifyHandler(Handler handler) {
		mServerMoreEditNotifyHandler = handler;
	}

	public void setClickItemNotifyHandler(Handler handler) {
		mClickItemNotifyHandler = handler;
	}

	public void setLongClickItemNotifyHandler(Handler handler) {
		mLongClickItemNotifyHandler = handler;
	}

	/**
	 * mIconView and mCloudIconView are assigned only by init, so a text setter or showEditButton
	 * must run before this method and setCloudIconImage.
	 */
	public void setImageResource(int id) {
		mIconView.setImageResource(id);
	}
	
	public void setCloudIconImage(int iconResid)
	{
		// A value of 0 or below hides the cloud icon with GONE instead of loading a resource; for
		// example, setCloudIconImage(0) hides it.
		if(iconResid > 0)
		{
			mCloudIconView.setVisibility(View.VISIBLE);
			mCloudIconView.setImageResource(iconResid);
		}else
		{
			mCloudIconView.setVisibility(View.GONE);
		}
		
	}
}
