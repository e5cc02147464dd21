/*
 * Builds a server list's rows from a private copy of the servers taken in the constructor. Each
 * getView call inflates a new row and fills in the server's name, host through
 * transferHostNameToIP, username, Qid, model icon and cloud-ownership icon. The mode picks whether
 * the edit button shows and whether the long-click and more-edit handlers reach the row. setMode
 * and the handler setters affect only rows built after they are called.
 */
package com.zendavel.qvideo.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavel.qvideo.R;
import com.lanmetro.base.wrapper.utility.QBW_ServerDisplayHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter{

	public final static int			    MODE_NORMAL 				= 0;
	public final static int			    MODE_EDIT   				= 1;

    /**
     * Filled one element at a time in the constructor, so later changes to the caller's list are
     * not seen here.
     */
    private ArrayList<QCL_Server> 		arrayListServerData = new ArrayList<QCL_Server>();
    /**
     * Defaults to MODE_EDIT, and getView treats every other value the same way it treats
     * MODE_NORMAL.
     */
    private int						    mMode = MODE_EDIT;

    private Handler 					mClickItemNotifyHandler;
    private Handler 					mLongClickItemNotifyHandler;
    private Handler 					mServerMoreEditNotifyHandler;

	private Context context;

	public ServerListAdapter(Context context, ArrayList<QCL_Server> arrayList) {
		super();
		this.context = context;
		for (int i = 0; i < arrayList.size() ; i++) {
			arrayListServerData.add(arrayList.get(i));
		}
	}

	public void setMode(int mode){
		mMode = mode;
	}

	public void setServerMoreEditNotifyHandler(Handler handler){
		mServerMoreEditNotifyHandler = handler;
	}

	public void setClickItemNotifyHandler(Handler handler){
		mClickItemNotifyHandler = handler;
	}

	public void setLongClickItemNotifyHandler(Handler handler){
		mLongClickItemNotifyHandler = handler;
	}
	@Override
	public int getCount() {
		return arrayListServerData.size();
	}

	@Override
	public Object getItem(int index) {
		return arrayListServerData.get(index);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewgroup) {
		QCL_Server server = arrayListServerData.get(index);

		LayoutInflater ly01 = ((LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE));
		// The recycled view argument is ignored, so every call inflates a new row instead of
		// reusing one.
		ServerListItem sli = (ServerListItem)ly01.inflate(R.layout.hd_serverlist_item, null, false);		
		sli.position = index;
		sli.setServerData(server);
		sli.setServerName(server.getName());
		sli.setServerHostIP(QCL_BoxServerUtil.transferHostNameToIP(server.getHost()));
		sli.setServerUsername(server.getUsername());
		sli.setServerQid(server.getQid());

		sli.setClickItemNotifyHandler(mClickItemNotifyHandler);
		// Only the plain click handler is always passed on, while the long-click and more-edit
		// handlers reach rows in edit mode alone.
		if(mMode == MODE_EDIT){
			sli.showEditButton(true);
			sli.setLongClickItemNotifyHandler(mLongClickItemNotifyHandler);
			sli.setServerMoreEditNotifyHandler(mServerMoreEditNotifyHandler);
		} else {
			sli.showEditButton(false);
		}

		int iconid = QBW_ServerDisplayHelper.getImageIdFromModelName(server.getModelName());
		// Fall back to the display model name when the model name has no known icon
		if (iconid == R.drawable.qbu_ic_nas_unknown) {
			iconid = QBW_ServerDisplayHelper.getImageIdFromModelName(server.getDisplayModelName());
		}

		sli.setImageResource(iconid);

		// Cloud ownership: -1 unknown, 0 own device, 1 shared device
		if (server.getCloudDeviceBelongType() == -1) {
			// Here 0 is passed instead of a drawable id, and an ownership value outside -1, 0 and
			// 1 skips setCloudIconImage altogether.
			sli.setCloudIconImage(0);
		}
		else if (server.getCloudDeviceBelongType() == 0) {
			sli.setCloudIconImage(R.drawable.qbu_cloud_mine_nas);
		}
		else if (server.getCloudDeviceBelongType() == 1) {
			sli.setCloudIconImage(R.drawable.qbu_cloud_share_nas);
		}

		return sli;
	}


}
