/*
 * Fills a list with one row per server from the list handed to the constructor. getView reuses the
 * recycled row it is given, or inflates a new one. It then fills the row with the server's name,
 * host and model icon, plus the current click handler. The list is held by reference, so getCount
 * and getView read whatever the caller's list holds at that moment.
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
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class AutoScanAdapter extends BaseAdapter{
	
	/**
	 * Not copied, so adding to or removing from the caller's list changes what this adapter
	 * reports.
	 */
	private ArrayList<QCL_Server> 			serverlist;
	private Context 						context;
	private LayoutInflater 					mInflater;

	/**
	 * Read each time a row is bound, so rows bound before setClickItemNotifyHandler is called keep
	 * a null handler until they are bound again.
	 */
	private Handler                         mClickItemNotifyHandler;
	public AutoScanAdapter(Context context, ArrayList<QCL_Server> serverlist){
		this.context = context;
		this.serverlist = serverlist;
		mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return serverlist.size();
	}

	@Override
	public Object getItem(int position) {
		return serverlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the server when
		// the list is reordered.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        AutoScanListItem autoscanlistitem = null;

        if(serverlist!=null){
        	if (serverlist.size()>position) {
		        if(convertView==null){
		        	// Inflated with a null parent, and the cast needs the layout's root view to be
		        	// an AutoScanListItem.
		        	autoscanlistitem = (AutoScanListItem) mInflater.inflate(R.layout.hd_listview_item_autoscan, null);
		        }else{
		        	autoscanlistitem = (AutoScanListItem) convertView;
		        }
                
		        if(autoscanlistitem!=null){
		        	autoscanlistitem.setPosition(position);
		        	autoscanlistitem.setServerName(serverlist.get(position).getName());
		        	autoscanlistitem.setServerHost(serverlist.get(position).getHost());
		        	autoscanlistitem.setClickItemNotifyHandler(mClickItemNotifyHandler);
		        	// For example, if the model name maps to qbu_ic_nas_unknown, the display model
		        	// name gets a second lookup, and that result is used even if it is also
		        	// unknown.
		        	int iconid = QBW_ServerDisplayHelper.getImageIdFromModelName(serverlist.get(position).getModelName());
		        	// Fall back to the display model name when the model name has no known icon
		        	if (iconid == R.drawable.qbu_ic_nas_unknown) {
		        		iconid = QBW_ServerDisplayHelper.getImageIdFromModelName(serverlist.get(position).getDisplayModelName());
					}
		        	autoscanlistitem.setImageResource(iconid);
		        }
			}
        }
        

		return autoscanlistitem;
	}

	public void setClickItemNotifyHandler(Handler handler){
		mClickItemNotifyHandler = handler;
	}
}
