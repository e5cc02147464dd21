/*
 * Rebuilds playback from a Chromecast notification tap when the main page is gone. onCreate marks
 * the tap in CommonResource and, if the main page was destroyed, asks the cast manager for the
 * receiver's queue; otherwise it just closes. The sync callback turns each queued JSON item into a
 * VideoEntry, picks the server named by the first item's serverId, and starts a worker thread that
 * acquires a session. The worker posts the list and current index to a Handler. The Handler hands
 * them and the session to PlayListVideoPlayer, starts it, clears the flag and closes this screen.
 */
package com.zendavel.qvideo.activity.chromecast;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendavel.chromecast.CastSyncRemoteQueueCallback;
import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.ServerControlManager;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.zendavel.qvideo.util.Utils;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChromecastNotificationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the branch, so the flag stays true when the activity finishes at once; only
        // the handler below resets it.
        CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION = true;
        DebugLog.log("IS_DESTROYED_MAIN_PAGE: "+CommonResource.IS_DESTROYED_MAIN_PAGE);
        if(CommonResource.IS_DESTROYED_MAIN_PAGE){
            getPlaylistFromChromecast();
        }else{
            finish();
        }
    }

    /**
     * Built during construction without a Looper argument, so it is bound to the constructing
     * thread's looper; handleMessage runs there, not on the worker thread that sends the message.
     */
    private Handler getSessionFinishedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            int index = msg.getData().getInt("index");
            // The worker assigns mSession before sending this message, so the session is already
            // set when it is passed here.
            PlayListVideoPlayer.setVideoInfo(msg.getData().getParcelableArrayList("videoList"), index, mSession, null);

            Intent playbackIntent = new Intent();
            playbackIntent.putExtra("fromChromecastNotification",true);
            playbackIntent.setClass(ChromecastNotificationActivity.this,PlayListVideoPlayer.class);
            // With CLEAR_TOP, if a player is already in the task, the activities above it are
            // cleared instead of a second player being stacked on top.
            playbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(playbackIntent);
            CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION = false;
            finish();
            return true;
        }
    });

    private void getPlaylistFromChromecast(){
        mCastManager.startSyncPlaylist(new CastSyncRemoteQueueCallback() {
            @Override
            public void onSyncResult(ArrayList<JSONObject> mMediaList) {
                try{
                    ArrayList<VideoEntry> videolist = new ArrayList<VideoEntry>();
                    for (JSONObject object : mMediaList) {
                        try {
                            // An item that fails conversion is logged and skipped; the rest of the
                            // queue is still used.
                            VideoEntry video = Utils.convertJsonToVideo(object);
                            videolist.add(video);
                            DebugLog.log("[QNAP]---=============================================================");
                            DebugLog.log("[QNAP]---onSyncResult title:"+video.getPictureTitle());
                            DebugLog.log("[QNAP]---onSyncResult media id:"+video.getMediaId());
                        }catch (Exception e){
                            DebugLog.log(e);
                        }
                    }
                    // If no item converts, no session is requested and no playback starts.
                    if (videolist.size() > 0) {
                        final ArrayList<VideoEntry> castPlaylist = videolist;
                        // Position of the item now playing on the receiver, passed to the player
                        // unchanged as the start index.
                        final int selectIndex = mCastManager.getNowPlayingCastItemIndex();
                        DebugLog.log("[QNAP]---onSyncResult now playing index:"+selectIndex);
                        String serverId = "";
                        // Only the first queue item is checked; when it has no serverId, the empty
                        // string is used for the lookup.
                        if(mMediaList.get(0).has("serverId")){
                            serverId = mMediaList.get(0).getString("serverId");
                        }
                        QBW_ServerController _serverController = ServerControlManager.getInstance(ChromecastNotificationActivity.this);

                        // Without a controller, selServer keeps its earlier value.
                        if(_serverController != null)
                         selServer = _serverController.getServer(serverId);

                        mProcessThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Session acquisition runs on this separate thread; its inputs
                                // reach the handler in a Bundle under the keys index and
                                // videoList.
                                mSession = QBW_SessionManager.getSingletonObject().acquireSession(selServer,mCommandResultController);
                                Message msg = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putInt("index",selectIndex);
                                bundle.putParcelableArrayList("videoList",castPlaylist);
                                msg.setData(bundle);
                                getSessionFinishedHandler.sendMessage(msg);

                            }
                        });
                        mProcessThread.start();
                    }
                }catch (Exception e){
                    DebugLog.log(e);
                }
            }
        });
    }
}
