/*
 * Asks the user to confirm one of five trash-can or collection operations on a list of video
 * entries, then runs the matching VideoStationAPI call on a worker thread and reports back on the
 * main thread. dealVideoFile stores the mode and shows the confirmation dialog. Its OK button
 * calls the fragment's onDataStart and starts a DeleteFile thread, which runs trashCommandHandle
 * and posts to handDel. handDel shows mMessage as a toast when it is not empty and then tells the
 * listener. mMode and mMessage are written on one thread and read on another, and the listener
 * must be set before handDel runs or the result is not reported.
 */
package com.zendavel.qvideo.itemcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.util.OnDeleteItemListener;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class DeleteVideoItem {
    private VideoStationAPI mVideoStationAPI;
    private Context mContext;
    private QCL_Server mServer;
    /**
     * Only the caller's list reference is kept, so changes made to that list before the worker
     * thread reads it change what is sent to the server.
     */
    private ArrayList<VideoEntry> mDeleteList;
    //Folder policy used when deleting videos to the trash can
    private int mFolderPolicy;
    private Thread mProcessThread;
    /**
     * One controller serves every API call this object makes; nothing in this class cancels it.
     */
    private QtsHttpCancelController mCancelController=new QtsHttpCancelController();
    /**
     * Mode codes passed to dealVideoFile; each one selects both the dialog text and the API call
     * in trashCommandHandle.
     */
    public static final int DELETE_VIDEO_ITEM_TO_TRASHCAN=1;
    public static final int DELETE_VIDEO_ITEM_FROM_TRASHCAN=2;
    public static final int RECOVER_VIDEO_ITEM_FROM_TRASHCAN=3;
    public static final int CLEAN_TRASHCAN = 4;
    public static final int REMOVE_VIDEO_ITEM_FROM_COLLECTION=5;
    /**
     * Stays empty unless the five-argument constructor is used; only
     * REMOVE_VIDEO_ITEM_FROM_COLLECTION reads it.
     */
    private String mCollectionId="";
    /**
     * Only the to-trash branch of trashCommandHandle sets this, so the other modes finish without
     * a toast.
     */
    private String mMessage="";
    /**
     * Starts as 1 (DELETE_VIDEO_ITEM_TO_TRASHCAN) and is replaced by each dealVideoFile call.
     */
    private int mMode =1;
    private BaseFragment mFragment;
    private OnDeleteItemListener mDeleteItemListener;
    /**
     * Used for modes that need no collection id.
     */
    public DeleteVideoItem(Context context, QCL_Server server, ArrayList<VideoEntry> deleteList, BaseFragment fragment){
        this.mContext=context;
        this.mServer=server;
        this.mDeleteList=deleteList;
        this.mFolderPolicy = SystemConfig.FROM_FOLDER;
        this.mFragment=fragment;

    }
    public DeleteVideoItem(Context context, QCL_Server server, ArrayList<VideoEntry> deleteList,String collectionId, BaseFragment fragment){
        this.mContext=context;
        this.mServer=server;
        this.mDeleteList=deleteList;
        this.mCollectionId=collectionId;
        this.mFolderPolicy = SystemConfig.FROM_FOLDER;
        this.mFragment=fragment;

    }
    public void setDeleteItemListener(OnDeleteItemListener listener){
        this.mDeleteItemListener=listener;
    }
    /**
     * mDeleteList must not be null, because its size is logged here. A state outside 1 to 5 still
     * shows a dialog, but with no message, and confirming it makes trashCommandHandle return
     * false.
     */
    public void dealVideoFile(int state){
        this.mMode =state;
        DebugLog.log("[QNAP]---deleteData mDeleteList size:"+ mDeleteList.size());
        showDeleteConfirmDlg();
    }
    private void showEmptyDeleteDlg(){
        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(mContext);
        deleteDialogBuilder.setMessage(R.string.error_selection)
                .setCancelable(false)
                .setPositiveButton(R.string.btnOK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog deleteDialog = deleteDialogBuilder.create();
        deleteDialog.show();
    }
    private void showDeleteConfirmDlg(){
        final AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(mContext);
        DebugLog.log("[QNAP]---deleteData mMode:"+ mMode);
        // An unmatched mode sets no message, leaving only the buttons.
        switch (mMode) {
            case DELETE_VIDEO_ITEM_TO_TRASHCAN:
                deleteDialogBuilder.setMessage(R.string.confirm_to_delete_file_into_trash);
                break;
            case DELETE_VIDEO_ITEM_FROM_TRASHCAN:
                deleteDialogBuilder.setMessage(R.string.confirm_to_delete_from_trash);
                break;
            case RECOVER_VIDEO_ITEM_FROM_TRASHCAN:
                deleteDialogBuilder.setMessage(R.string.confirm_to_recover_from_trash);
                break;
            case CLEAN_TRASHCAN:
                deleteDialogBuilder.setMessage(R.string.confirm_to_clean_trash);
                break;
            case REMOVE_VIDEO_ITEM_FROM_COLLECTION:
                deleteDialogBuilder.setMessage(R.string.confirm_to_remove_file);
                break;
        }

        // The dialog cannot be dismissed by back or outside taps, so only OK or Cancel closes it.
        // Cancel starts no thread, calls no onDataStart and sends no listener callback.
        deleteDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.btnOK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // onDataStart runs before the request starts. deleteItemResult is
                                // reached when the operation returns, whatever its result.
                                mFragment.getFragmentCallBack().onDataStart();
                                // Each confirmation starts a fresh thread so the network call
                                // stays off the main thread; the field keeps only the latest one.
                                mProcessThread = new Thread(new DeleteFile());
                                mProcessThread.start();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog deleteDialog = deleteDialogBuilder.create();
        deleteDialog.show();
    }
    private class DeleteFile implements Runnable {
        public void run() {
            // The API object is created on the first run and reused by later runs of the same
            // DeleteVideoItem.
            if (mVideoStationAPI == null) {
                mVideoStationAPI = new VideoStationAPI(mContext, mServer);
            }

            // Both results post to handDel, so the text set for the to-trash mode is shown
            // on the main thread either way.
            if (trashCommandHandle(mDeleteList)) {
                // msg.what is 0 on success and 1 on failure, but handleMessage never reads it.
                handDel.sendEmptyMessage(0);
            } else {
                handDel.sendEmptyMessage(1);
            }
        }
    }
    /**
     * Returns the API call's boolean result. CLEAN_TRASHCAN ignores the list, and an unmatched
     * mode returns false without calling the server.
     */
    private boolean trashCommandHandle(ArrayList<VideoEntry> switchList) {
        switch (mMode) {
            case DELETE_VIDEO_ITEM_TO_TRASHCAN:
                boolean temResult=mVideoStationAPI.deleteFileToTrashCan(mFolderPolicy, switchList,mCancelController);
                if(temResult){
                    mMessage =mContext.getResources().getString(R.string.delete_video_success);
                }
                else{
                    mMessage =mContext.getResources().getString(R.string.delete_video_fail);
                }
                return  temResult;
            case DELETE_VIDEO_ITEM_FROM_TRASHCAN:
                return mVideoStationAPI.deleteFileFromTrashCan(switchList,mCancelController);
            case CLEAN_TRASHCAN:
                return mVideoStationAPI.cleanTrashCan(mCancelController);
            case RECOVER_VIDEO_ITEM_FROM_TRASHCAN:
                return mVideoStationAPI.recoverFileFromTrashCan(switchList,mCancelController);
            case REMOVE_VIDEO_ITEM_FROM_COLLECTION:
                return mVideoStationAPI.removeFileFromCollection(this.mCollectionId,switchList,mCancelController);
        }
        return false;
    }

    /**
     * The handler is bound to the main looper, so the toast and the listener callback run on the
     * UI thread even though DeleteFile posts from the worker.
     */
    private Handler handDel = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.log("[QNAP]---handDel  handleMessage");
            if(mMessage.length()>0) {
                Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT).show();
            }
            // deleteItemResult takes no argument, so a listener learns that the operation ended
            // but not whether it succeeded.
            if(mDeleteItemListener!=null){
                mDeleteItemListener.deleteItemResult();
            }

        }
    };
}
