/*
 * Deletes the chosen collections from the server after the user confirms. deleteData shows an
 * error dialog for an empty list and a confirmation dialog otherwise. Pressing OK notifies the
 * fragment's callback and then starts a worker thread running DeleteCollectionFile. That thread
 * creates the API object lazily, removes each collection in list order and posts to a main-looper
 * handler, which notifies the listener.
 */
package com.zendavel.qvideo.itemcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoCollectionEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.util.OnDeleteItemListener;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Asks for confirmation, then removes the listed collections on a worker thread. The listener is
 * told when the removals end, also when one of them failed.
 */
public class DeleteCollectionItem {
	private Context mContext = null;
	private QCL_Server mServer = null;
	private VideoStationAPI mVideoStationAPI = null;
	private ArrayList<VideoCollectionEntry> mDeleteList = null;
	private Thread mProcessThread = null;
	private int mFolderPolicy = SystemConfig.FROM_FOLDER;
	/**
	 * One controller per instance, passed to every removal request this object makes.
	 */
	private QtsHttpCancelController mCancelController = new QtsHttpCancelController();
	private OnDeleteItemListener mDeleteItemListener = null;
	private BaseFragment mFragment = null;
	
	public DeleteCollectionItem(Context context, QCL_Server server, ArrayList<VideoCollectionEntry> deleteList, BaseFragment fragment)
	{
		mContext = context;
		mServer = server;
		mDeleteList = deleteList;
		mFolderPolicy = SystemConfig.FROM_FOLDER;
		mFragment = fragment;
	}
	
	public void setDeleteItemListener(OnDeleteItemListener deleteItemListener)
	{
		mDeleteItemListener = deleteItemListener;
	}

	/**
	 * The list must be non-null, because its size is read before any check.
	 */
	public void deleteData()
	{
		DebugLog.log("[QNAP]---deleteData mDeleteList size:"+mDeleteList.size());
		if(mDeleteList.size() == 0)
			showEmptyDeleteDlg();
		else
			showDeleteConfirmDlg();
	}
	
	protected void showEmptyDeleteDlg() {
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.error_selection)
				.setCancelable(false)
				.setPositiveButton(R.string.btnOK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show(); 
	}
	
	protected void showDeleteConfirmDlg() {
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.confirm_to_remove_file)
				.setCancelable(false)
				.setPositiveButton(R.string.btnOK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Runs on the UI thread before the removals start. The result
								// arrives later through handDel, not through this dialog.
								mFragment.getFragmentCallBack().onDataStart();
								// Every OK press starts a new thread. The field keeps only the
								// most recent one.
								mProcessThread = new Thread(new DeleteCollectionFile());
								mProcessThread.start();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();  
	}
	
	/**
	 * Bound to the main looper, so the listener runs on the UI thread even though the worker
	 * thread posts the message.
	 */
	private Handler handDel = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg){
			DebugLog.log("[QNAP]---handDel  handleMessage");
			if(mDeleteItemListener != null)
				mDeleteItemListener.deleteItemResult();
		}
	};
	
	private class DeleteCollectionFile implements Runnable
	{

		@Override
		public void run() {
			// Created on the worker thread on first use and reused by later runs of this object.
			if(mVideoStationAPI == null)
				mVideoStationAPI = new VideoStationAPI(mContext, mServer);
			boolean success = false;
			for(int i=0; i<mDeleteList.size(); i++)
			{
				String collectionId = mDeleteList.get(i).getCollecionId();

				// Stops at the first failed removal. Collections already removed stay removed.
				success = mVideoStationAPI.removeCollection(collectionId, mCancelController);
				if( !success )
					break;
			}
			
			// Posted whatever the result, so the listener reloads and shows what the server holds.
			handDel.sendEmptyMessage(0);
		}	
	}
}
