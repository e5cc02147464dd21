/*
 * Chooses a playback quality and a player for a video, then starts it through the registered
 * FragmentCallback, PlayListVideoPlayer, the MX player flow or another app's ACTION_VIEW handler.
 * For server videos, startOnlineVideoStreamingProcess picks a pre-process routine by server app
 * version. That routine either replays a quality remembered in "qvideo_preferences" or offers a
 * dialog backed by a static map of VideoPlaybackProcess entries. checkHDResolution,
 * jumpHighQualityWarningMessage and selectPlayerDialog add warnings and a player choice before
 * streamingVideoPlaybackProcess dispatches, while selectPlayerDialogLocal and playLocalVideo serve
 * files on the device. All state is static, so set the callback and the now-playing list first; a
 * second flow started mid-way overwrites the first flow's state.
 */
package com.zendavel.qvideo.videoplaybackprocess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.UILApplication;
import com.zendavel.qvideo.activity.subtitletomx.AdvancedSubtitleToMXActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.controller.FileController;
import com.zendavel.qvideo.controller.ListController;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.OnSlideshowListener;
import com.zendavel.qvideo.util.Utils;
import com.lanmetro.base.ui.widget.dialog.QBU_CustomizedSimpleAdapter;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class VideoPlayBackUtil {
    /**
     * Map keys read by the two-line adapter in showMultiItemDialog: each item map supplies its
     * main text under the first key and its secondary text under the second.
     */
    public static final String  LISTVIEW_ITEM_MASTER_INFO   = "item_master_info";
    public static final String  LISTVIEW_ITEM_SLAVE_INFO    = "item_slave_info";

    /**
     * Labels for the prepared-quality entries in the resolution dialog. Transcoded variants append
     * the localized rt_transcode text in parentheses to the same label.
     */
    public static final String  DISPLAY_240P    =       "240p";
    public static final String  DISPLAY_360P    =       "360p";
    public static final String  DISPLAY_480P    =       "480p";
    public static final String  DISPLAY_720P    =       "720p";
    public static final String  DISPLAY_1080P   =       "1080p";

    /**
     * Values of the playMode argument threaded through every flow below. playVideo reports
     * ADD_TO_PLAYLIST_BEGINNING to the callback as ADD_TO_PLAYLIST, and
     * CHROMECAST_NOT_SUPPORT_SWITCH_STREAMING is sent only by the switch button of the cast-format
     * dialog.
     */
    public static final int     PLAY_STREAMING = 1;
    public static final int     PLAY_LOCAL_FILE = 2;
    public static final int     ADD_TO_PLAYLIST = 3;
    public static final int     ADD_TO_PLAYLIST_BEGINNING = 4;
    public static final int     RECOVER_PLAYLIST_FROM_CHROMECAST = 5;
    public static final int     CHROMECAST_NOT_SUPPORT_SWITCH_STREAMING = 6;

    /**
     * Where playback is sent, set through setOutputMode. The code here only tests for
     * OUTPUTMODE_STREAMING: in that mode quality and player dialogs are offered, and most checks
     * fall back to the original file or the in-app player for any other mode.
     */
    public static final int     OUTPUTMODE_STREAMING = 0;
    public static final int     OUTPUTMODE_CHROMECAST = 1;
    public static final int     OUTPUTMODE_DMC_DEVICE_DLNA = 2;
    public static final int     OUTPUTMODE_DMC_DEVICE_AIRPLAY = 3;
    public static final int     OUTPUTMODE_NAS_CHROMECAST = 4;
    public static final int     OUTPUTMODE_NONE = -1;

    /**
     * Player choices passed as streamingPlayer or playFormat. STREAMING_PLAYER_UNKNOWN also serves
     * as the "no failed player" value of errorModePlayer in the player dialogs. Any other value
     * there marks a retry after that player failed; QVIDEO and NATIVE are then left out of the
     * list.
     */
    public static final int     STREAMING_PLAYER_QVIDEO = 1;
    public static final int     STREAMING_PLAYER_MX = 2;
    public static final int     STREAMING_PLAYER_NATIVE = 3;
    public static final int     STREAMING_PLAYER_UNKNOWN = -1;

    /**
     * Receiver for in-app and cast playback requests. playVideo and checkChromecastVideoFormat
     * skip the hand-off while it is null.
     */
    private static FragmentCallback mCallbacks;
    /**
     * Receives sendAction(true) after either button of the radio dialog and after the list
     * dialog's cancel button. This happens once the dialog is dismissed and the caller's listener
     * has run.
     */
    private static OnSlideshowListener    mSlideshowListener;
    /**
     * Maps dialog position to a prepared playback action. Each pre-process clears it and fills
     * keys 0, 1, 2 in the same order as the dialog labels, with the original-file entry put last.
     * A radio id therefore doubles as a key, and size() - 1 is the original-file key.
     * getVideoPlaybackProcessMap exposes the live map.
     */
    private static HashMap<Integer, VideoPlaybackProcess>   mVideoPlaybackResolutionMap =                    new HashMap<Integer, VideoPlaybackProcess>();

    /**
     * The only loading dialog this class can dismiss. Each show call overwrites the reference.
     */
    private static ProgressDialog                   loadingProgressDialog           =               null;
    /**
     * Single shared reference to the latest radio or list dialog. Showing a new dialog cancels the
     * previous one, the confirm handlers dismiss it, and isResolutionDialogShow reports its state.
     */
    private static AlertDialog                      alertDialog = null;
    /**
     * Playlist handed to PlayListVideoPlayer.setVideoInfo together with VIDEO_SELECT_INDEX before
     * external or local playback. Callers must keep the index inside the list, because
     * playLocalVideo on a TAS device reads the entry at that index directly.
     */
    private static ArrayList<VideoEntry>            NOW_PLAYING_VIDEO_LIST = new ArrayList<VideoEntry>();
    private static int                              VIDEO_SELECT_INDEX = 0;
    /**
     * Reassigned from CommonResource.getVideoStationAPI() right before each use in this class.
     */
    private static VideoStationAPI                  mVideoStationAPI = null;
    /**
     * Tracks the remember check box of the current radio dialog. Each flow resets it to false
     * before showing its dialog and reads it in the confirm handler.
     */
    private static boolean                          isRememberPlayerSelect = false;
    /**
     * Position of the checked radio button. Buttons get their list index as view id, so the
     * RadioGroup's checkedId indexes both the item list and the matching map or code list. Each
     * flow presets it to the dialog's default position before showing the dialog.
     */
    private static int                              RadioSelectIdx = -1;
    /**
     * Current output mode; it stays OUTPUTMODE_STREAMING until setOutputMode changes it.
     */
    private static int                              mOutputMode = OUTPUTMODE_STREAMING;
    /**
     * Entry point for playing a server video. It does work only when called on the main thread;
     * from any other thread it returns without effect. The choice runs on a new thread. The
     * pre-process routines execute there, and showRadioItemDialog posts its dialog back to the UI
     * thread.
     */
    public static void startOnlineVideoStreamingProcess(final Activity activity,
                                                        final QCL_Session session ,
                                                        final VideoEntry selectedFileInfo ,
                                                        final int playMode) {
        if ( Looper.myLooper() == Looper.getMainLooper() ) {
            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        // The legacy routine runs when comparing "2.1.4" with the server app
                        // version gives a negative result, unless the version is empty and the
                        // mode is RECOVER_PLAYLIST_FROM_CHROMECAST. Example: an empty version with
                        // RECOVER_PLAYLIST_FROM_CHROMECAST makes the second operand false, so the
                        // FW412 routine runs. A non-negative comparison also selects FW412.
                        if (QCL_FirmwareParserUtil.compareAPPversion("2.1.4", session.getNASAppVersion()) < 0 && (!session.getNASAppVersion().isEmpty() || playMode != RECOVER_PLAYLIST_FROM_CHROMECAST)) {
                            videoPlaybackPreProcess(activity,
                                session ,
                                selectedFileInfo ,
                                playMode );
                        } else {
                            videoPlaybackPreProcessFW412(activity,
                                session ,
                                selectedFileInfo ,
                                playMode );
                        }
                    }catch (Exception ex){
                        // Any failure ends here and is only logged, including a non-numeric
                        // remembered resolution rejected by Integer.parseInt. The caller gets no
                        // signal.
                        DebugLog.log(ex);
                    }
                    finally {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public static void setFragmentCallback(FragmentCallback callback) {
        mCallbacks = callback;
    }

    public static void setSlideShowListener(OnSlideshowListener listener) {
        mSlideshowListener = listener;
    }

    /**
     * Copies the given entries into a fresh list, so later changes to the caller's list do not
     * reach the now-playing list.
     */
    public static void setNowPlayingList(ArrayList<VideoEntry> selectVideoList) {
        NOW_PLAYING_VIDEO_LIST= new ArrayList<VideoEntry>();
        NOW_PLAYING_VIDEO_LIST.addAll(selectVideoList);
    }

    public static void addNowPlayingList(VideoEntry currentVideo) {
        NOW_PLAYING_VIDEO_LIST.add(currentVideo);
    }

    /**
     * Returns the live static list, not a copy, so changes made by the caller affect every later
     * playback.
     */
    public static ArrayList<VideoEntry>  getNowPlayingList() {
        return NOW_PLAYING_VIDEO_LIST;
    }

    /**
     * Empties the list in place, so references obtained earlier from getNowPlayingList become
     * empty too.
     */
    public static void clearNowPlayingList() {
        NOW_PLAYING_VIDEO_LIST.clear();
    }

    /**
     * The index is stored as given. It must point into the now-playing list for the external and
     * local playback paths that read it.
     */
    public static void setNowPlayingSelectIndex(int index) {
        VIDEO_SELECT_INDEX = index;
    }

    public static int getNowPlayingSelectIndex() {
        return VIDEO_SELECT_INDEX;
    }

    /**
     * Read by the FW412 pre-process, checkHDResolution and jumpHighQualityWarningMessage to decide
     * whether dialogs appear.
     */
    public static void setOutputMode(int outputMode){
        mOutputMode = outputMode;
    }

    /**
     * Legacy quality selection. If a quality is remembered in preferences, it resolves that code
     * against the versions the entry has and plays at once. Otherwise it builds the quality
     * dialog. Each prepared size is listed only when the file's shorter side reaches it, and
     * admins get transcoded sizes when real-time transcoding is enabled.
     */
    private static void videoPlaybackPreProcess(final Activity activity,
                                                final QCL_Session session,
                                                final VideoEntry videoEntry,
                                                final int playMode ) {

        DebugLog.log("[QNAP]---videoPlaybackPreProcess");

        // Cleared first so keys restart at 0 and line up with the new dialog's positions. Without
        // this, stale entries from an earlier video could remain above the new keys and inflate
        // size().
        if(mVideoPlaybackResolutionMap.size() > 0){
            mVideoPlaybackResolutionMap.clear();
        }

        // Shorter side of the frame, compared against nominal heights. A 1920x1080 file and a
        // 1080x1920 portrait file both give 1080, while a 1280x720 file gives 720 and so cannot
        // list 1080p.
        int selectedFileResolution = Math.min( videoEntry.getWidth() , videoEntry.getHeight() );
        final SharedPreferences preference = activity.getSharedPreferences( "qvideo_preferences" , Context.MODE_PRIVATE);
        // 999 marks that nothing is remembered. Any other stored string is treated as a resolution
        // code, possibly carrying the 0x1000 transcode flag.
        String defaultValue = String.valueOf(999);
        String preferenceVideoResolutionString = preference.getString("resolution_settings", defaultValue);
        boolean preferenceVideoResolutionRemember           =                   ! preferenceVideoResolutionString.equals(defaultValue);
        // In this routine's dialog, transcoded sizes are offered only to admin sessions.
        boolean userPermission                              =                   session.isAdmin();
        boolean        enableRealTimeTranscode                     =                   SystemConfig.ENABLE_REAL_TIME_TRANSCODE;

        // resolution codes: 1=240p, 2=360p, 3=480p, 4=720p, 5=1080p, 0=original file
        HashMap<Integer , Integer>                     offlineVideoMap                             =               new HashMap<Integer , Integer>();

        // Keys and values hold the same code. Only presence matters, for the exact and
        // lowest-available lookups below.
        if( videoEntry.isHasV240p() ){
            offlineVideoMap.put(1, 1);
        }

        if( videoEntry.isHasV360p() ){
            offlineVideoMap.put(2, 2);
        }

        if( videoEntry.isHasV480p() ){
            offlineVideoMap.put(3, 3);
        }

        if( videoEntry.isHasV720p() ){
            offlineVideoMap.put(4, 4);
        }

        if( videoEntry.isHasV1080p() ){
            offlineVideoMap.put(5, 5);
        }

        if( preferenceVideoResolutionRemember ){
            DebugLog.log("[QNAP]---videoPlaybackPreProcess rememberVideoResolution");

            // Example: stored "4100" parses to 4100 = 0x1000 + 4, meaning 720p with real-time
            // transcoding.
            int preferenceVideoResolution                                           =       Integer.parseInt( preferenceVideoResolutionString );
            boolean realTimeTranscode                                               =       false;
            int chooseVideoResolution                                               =       0;

            // bit 0x1000 marks a remembered real-time transcode choice
            if ( (preferenceVideoResolution & 0x1000) > 0 ) {
                realTimeTranscode               = true;
            }

            if ( realTimeTranscode ) {
                // XOR clears the flag because it is known to be set here: 4100 ^ 0x1000 = 4.
                preferenceVideoResolution = preferenceVideoResolution ^ 0x1000;
            }

            DebugLog.log("[QNAP]---rememberVideoResolution videoResolution:" + preferenceVideoResolution);
            //check real time transcode
            if( realTimeTranscode ){
                DebugLog.log("[QNAP]---rememberVideoResolution use RTT");

                // Transcoding is switched off in SystemConfig, so a remembered transcode choice
                // falls back to the lowest prepared version. With none prepared,
                // getVideoResolutionRTTCaseCheck2 returns 0, which plays the original file.
                if(!enableRealTimeTranscode){
                    chooseVideoResolution = getVideoResolutionRTTCaseCheck1(session , offlineVideoMap , videoEntry);
                    realTimeTranscode = false;
                }else {
                    // The file is too small for the remembered height, so the lowest prepared
                    // version is used instead, or code 1 when none exists. Example: a 1280x720
                    // file with remembered 1080p gives 720 < 1080 and falls back; with remembered
                    // 480p it keeps code 3. The transcode flag stays set in both cases.
                    if(  selectedFileResolution < VideoPlayBackUtil.transferVideoResolutionDefineToReal(preferenceVideoResolution) ){
                        chooseVideoResolution = getVideoResolutionRTTCaseCheck1(session , offlineVideoMap , videoEntry);
                    }else {
                        chooseVideoResolution = preferenceVideoResolution;
                    }
                }

            }else {
                //use offline
                DebugLog.log("[QNAP]---rememberVideoResolution use offline preferenceVideoResolution:" + preferenceVideoResolution);
                DebugLog.log("[QNAP]---rememberVideoResolution use offline offlineVideoMap size:" + offlineVideoMap.size());
                //check preferenceVideoResolution is in offlineVideoMap;
                Integer resultValue = offlineVideoMap.get(preferenceVideoResolution);
                // The remembered size has no prepared version. A remembered 0 (original file)
                // keeps chooseVideoResolution at 0, and any other code takes the lowest prepared
                // version. Example: remembered 4 with only 360p and 1080p prepared picks 2. With
                // nothing prepared and transcoding disabled the code stays 0.
                if(resultValue == null){
                    if ( preferenceVideoResolution != 0 ) {

                        if( offlineVideoMap.get(1) != null ){
                            chooseVideoResolution = 1;

                        }else if( offlineVideoMap.get(2) != null ){
                            chooseVideoResolution = 2;

                        }else if( offlineVideoMap.get(3) != null ){
                            chooseVideoResolution = 3;

                        }else if( offlineVideoMap.get(4) != null ){
                            chooseVideoResolution = 4;

                        }else if( offlineVideoMap.get(5) != null ){
                            chooseVideoResolution = 5;

                        }else if( enableRealTimeTranscode ){

                            // Nothing is prepared, so the video is transcoded on the fly: at the
                            // remembered size if the file is large enough, else at code 1.
                            // Example: a 640x480 file with remembered 720p gives 480 < 720 and
                            // transcodes at 240p.
                            if( selectedFileResolution  >=  VideoPlayBackUtil.transferVideoResolutionDefineToReal(preferenceVideoResolution) ){
                                chooseVideoResolution = preferenceVideoResolution;
                            }else{
                                chooseVideoResolution =  1;
                            }

                            realTimeTranscode = true;

                        }
                    }
                }else {
                    //have match quality in map
                    chooseVideoResolution = resultValue.intValue();
                }

            }
            // A -1 from the checks above becomes transcoding at the remembered size when
            // transcoding is enabled, or the original file otherwise.
            if(chooseVideoResolution == -1){
                if( enableRealTimeTranscode ){
                    chooseVideoResolution = preferenceVideoResolution;
                    realTimeTranscode = true;
                }else {
                    chooseVideoResolution = 0;
                    realTimeTranscode = false;
                }
            }
            DebugLog.log("[QNAP]---videoPlaybackPreProcess rememberVideoResolution chooseVideoResolution:" + chooseVideoResolution);
            DebugLog.log("[QNAP]---videoPlaybackPreProcess rememberVideoResolution realTimeTranscode:" + realTimeTranscode);
            // The remembered path plays immediately on the calling thread, without any dialog.
            VideoInfo mVideoInfo = new VideoInfo( chooseVideoResolution , realTimeTranscode);
            VideoPlaybackProcess playProcess = new VideoPlaybackProcess(activity, session , videoEntry, mVideoInfo , playMode);
            playProcess.process();

        }else {

            // Dialog path. Labels and map entries are added in step, so label i, map key i and
            // radio id i all describe the same choice. Example for a 1920x1080 file with 360p and
            // 720p prepared, transcoding enabled and an admin session: 240p (RT), 360p, 480p (RT),
            // 720p, 1080p (RT), original file, with keys 0 to 5.
            final ArrayList<String> mItemList =  new ArrayList<String>();

            int key = 0;
            String resolutionDialogRTTText = " (" + activity.getResources().getString(R.string.rt_transcode) + ")";
            // A prepared version larger than the file's shorter side is left out entirely, with no
            // transcoded alternative, because the else branch runs only when no prepared version
            // exists.
            if( videoEntry.isHasV240p() ){
                if( selectedFileResolution >= 240){
                    mItemList.add(DISPLAY_240P);
                    mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(1, false ),  playMode) );
                    key++;
                }
            }else if( enableRealTimeTranscode ){
                if( userPermission ){
                    if( selectedFileResolution >= 240){
                        mItemList.add(DISPLAY_240P + resolutionDialogRTTText);
                        mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(1, true ), playMode) );
                        key++;
                    }
                }
            }

            if( videoEntry.isHasV360p() ){
                if( selectedFileResolution >= 360){
                    mItemList.add(DISPLAY_360P);
                    mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(2 , false ), playMode) );
                    key++;
                }
            }else if( enableRealTimeTranscode ){
                if( userPermission ){
                    if( selectedFileResolution >= 360){
                        mItemList.add(DISPLAY_360P + resolutionDialogRTTText);
                        mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(2 , true ),  playMode) );
                        key++;
                    }
                }
            }

            if( videoEntry.isHasV480p() ){
                if( selectedFileResolution >= 480){
                    mItemList.add(DISPLAY_480P);
                    mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(3 , false ), playMode) );
                    key++;
                }
            }else if( enableRealTimeTranscode ){
                if( userPermission ){
                    if( selectedFileResolution >= 480){
                        mItemList.add(DISPLAY_480P + resolutionDialogRTTText);
                        mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(3 , true ), playMode) );
                        key++;
                    }
                }
            }

            if( videoEntry.isHasV720p() ){
                if( selectedFileResolution >= 720){
                    mItemList.add(DISPLAY_720P);
                    mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(4 , false ), playMode) );
                    key++;
                }
            }else if( enableRealTimeTranscode ){
                if( userPermission ){
                    if( selectedFileResolution >= 720){
                        mItemList.add(DISPLAY_720P + resolutionDialogRTTText);
                        mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(4 , true ), playMode) );
                        key++;
                    }
                }
            }

            if( videoEntry.isHasV1080p() ) {
                if( selectedFileResolution >= 1080){
                    mItemList.add(DISPLAY_1080P);
                    mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(5 , false ), playMode) );
                    key++;
                }
            }else if( enableRealTimeTranscode ){
                if( userPermission ){
                    if( selectedFileResolution >= 1080){
                        mItemList.add(DISPLAY_1080P + resolutionDialogRTTText);
                        mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(5 , true ), playMode) );
                        key++;
                    }
                }
            }

            // The original file is the last entry and uses code 0 without transcoding. key is not
            // advanced because nothing follows.
            mItemList.add(activity.getString(R.string.str_origin_file_quality));
            mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(0 , false ), playMode) );

            // Closes any loading dialog before the quality dialog appears.
            dismissLoadingProgressDialog();

            // The last item, the original file, is the default both on screen and in
            // RadioSelectIdx, so confirming without touching the radio group plays it.
            RadioSelectIdx = mItemList.size() - 1;
            isRememberPlayerSelect = false;
            showRadioItemDialog(activity,
                    activity.getResources().getString(R.string.select_play_quality),
                                mItemList,
                                mItemList.size() - 1,
                                true,
                                false,
                                new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        isRememberPlayerSelect = isChecked;
                                    }
                                },
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SharedPreferences.Editor editor = preference.edit();
                                    }
                                },
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Confirm handler. When remembering, it stores the chosen
                                        // entry's code, with 0x1000 added for transcoding.
                                        // Otherwise it writes "999", which erases any earlier
                                        // remembered quality. Example: choosing 480p (RT) stores 3
                                        // | 0x1000 = 4099 as "4099".
                                        boolean rememberSettings = isRememberPlayerSelect;
                                        SharedPreferences.Editor editor = preference.edit();
                                        String defaultValue = String.valueOf(999);

                                        if (rememberSettings) {

                                            // Brings a stray index back to the last, original-file
                                            // entry before the map lookup.
                                            if (RadioSelectIdx < 0 || RadioSelectIdx >= mItemList.size()) {
                                                RadioSelectIdx = mItemList.size() - 1;
                                            }

                                            VideoPlaybackProcess mVideoPlayAction = mVideoPlaybackResolutionMap.get(RadioSelectIdx);
                                            VideoInfo videoInfo = mVideoPlayAction.getVideoInfo();

                                            int videoResolution = videoInfo.getResolution();

                                            if (videoInfo.isRealTimeTranscode()) {
                                                videoResolution = videoResolution | 0x1000;
                                            }
                                            DebugLog.log("1230 videoResolution :" + videoResolution);
                                            defaultValue = String.valueOf(videoResolution);
                                        }

                                        // commit writes synchronously, so the setting is stored
                                        // before playback starts.
                                        editor.putString("resolution_settings", defaultValue).commit();

                                        if ( alertDialog != null && alertDialog.isShowing() ) {
                                            alertDialog.dismiss();
                                        }

                                        // Plays the selected entry only when the index lies below
                                        // the map size.
                                        if (RadioSelectIdx < mVideoPlaybackResolutionMap.size() ){
                                            VideoPlaybackProcess mVideoPlayAction = mVideoPlaybackResolutionMap.get(RadioSelectIdx);
                                            mVideoPlayAction.process();
                                        }
                                    }
                                },
                                new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // checkedId equals the list index because
                                        // showRadioItemDialog gives each button its position as
                                        // id.
                                        RadioSelectIdx = checkedId;
                                    }
                                }
            );

        }

    }

    /**
     * Quality selection for newer server versions. Compared with the legacy routine, it adds code
     * 6 (original quality) and lists sizes without checking the file's dimensions. It plays the
     * original file without asking in playlist, recover and auto TV-remote modes and for
     * non-streaming outputs. A choice that is not remembered is stored under
     * "begging_choose_resolution".
     */
    private static void videoPlaybackPreProcessFW412(final Activity activity,
                                                final QCL_Session session,
                                                final VideoEntry videoEntry,
                                                final int playMode) {

        DebugLog.log("[QNAP]---videoPlaybackPreProcess");

        // Same reset as the legacy routine. Here size() - 1 is relied on below to find the
        // original-file entry.
        if(mVideoPlaybackResolutionMap.size() > 0){
            mVideoPlaybackResolutionMap.clear();
        }

        int selectedFileResolution = Math.min( videoEntry.getWidth() , videoEntry.getHeight() );
        final SharedPreferences preference = activity.getSharedPreferences( "qvideo_preferences" , Context.MODE_PRIVATE);
        String defaultValue = String.valueOf(999);
        String preferenceVideoResolutionString = preference.getString("resolution_settings", defaultValue);
        boolean preferenceVideoResolutionRemember           =                   ! preferenceVideoResolutionString.equals(defaultValue);
        boolean userPermission                              =                   session.isAdmin();
        boolean        enableRealTimeTranscode                     =                   SystemConfig.ENABLE_REAL_TIME_TRANSCODE;

        // resolution codes: 1=240p, 2=360p, 3=480p, 4=720p, 5=1080p, 6=original quality, 0=original file
        HashMap<Integer , Integer>                     offlineVideoMap                             =               new HashMap<Integer , Integer>();

        if( videoEntry.isHasV240p() ){
            offlineVideoMap.put(1, 1);
        }

        if( videoEntry.isHasV360p() ){
            offlineVideoMap.put(2, 2);
        }

        if( videoEntry.isHasV480p() ){
            offlineVideoMap.put(3, 3);
        }

        if( videoEntry.isHasV720p() ){
            offlineVideoMap.put(4, 4);
        }

        if( videoEntry.isHasV1080p() ){
            offlineVideoMap.put(5, 5);
        }

        // Code 6 is present when the entry has an original-quality transcoded version.
        // transferVideoResolutionDefineToReal maps 6 to 0, so height checks elsewhere treat it
        // like the original file.
        if ( videoEntry.isHasVoriginalRTT() ) {
            offlineVideoMap.put(6, 6);
        }

        if( preferenceVideoResolutionRemember ){
            DebugLog.log("[QNAP]---videoPlaybackPreProcess rememberVideoResolution");

            int preferenceVideoResolution                                           =       Integer.parseInt( preferenceVideoResolutionString );
            boolean realTimeTranscode                                               =       false;
            int chooseVideoResolution                                               =       0;

            // bit 0x1000 marks a remembered real-time transcode choice
            if ( (preferenceVideoResolution & 0x1000) > 0 ) {
                realTimeTranscode               = true;
            }

            if ( realTimeTranscode ) {
                preferenceVideoResolution = preferenceVideoResolution ^ 0x1000;
            }

            DebugLog.log("[QNAP]---videoPlaybackPreProcess rememberVideoResolution videoResolution:" + preferenceVideoResolution);
            //check real time transcode
            if( realTimeTranscode ){
                DebugLog.log("[QNAP]---videoPlaybackPreProcess rememberVideoResolution use RTT");

                // Transcoding is disabled, so this falls back to the lowest prepared version, code
                // 6 included, or to 0 (original file) when none exists.
                if(!enableRealTimeTranscode){
                    chooseVideoResolution = getVideoResolutionRTTCaseCheck1(session , offlineVideoMap , videoEntry);
                    realTimeTranscode = false;
                }
                else {
                    // a prepared offline version of the remembered quality is played without transcoding
                    switch (preferenceVideoResolution){
                        case 1:
                            if( videoEntry.isHasV240p() )
                                realTimeTranscode = false;
                            break;
                        case 2:
                            if( videoEntry.isHasV360p() )
                                realTimeTranscode = false;
                            break;
                        case 3:
                            if( videoEntry.isHasV480p() )
                                realTimeTranscode = false;
                            break;
                        case 4:
                            if( videoEntry.isHasV720p() )
                                realTimeTranscode = false;
                            break;
                        case 5:
                            if( videoEntry.isHasV1080p() )
                                realTimeTranscode = false;
                            break;
                        case 6:
                            if( videoEntry.isHasVoriginalRTT() )
                                realTimeTranscode = false;
                            break;
                    }
                    // The remembered code is kept here and only the flag changes. Example: stored
                    // 4099 (480p, RT) with a prepared 480p plays code 3 without transcoding;
                    // without a prepared 480p, code 3 is transcoded.
                    chooseVideoResolution = preferenceVideoResolution;
                }

            }else {
                //use offline
                DebugLog.log("[QNAP]---videoPlaybackPreProcess rememberVideoResolution use offline preferenceVideoResolution:" + preferenceVideoResolution);
                DebugLog.log("[QNAP]---videoPlaybackPreProcess rememberVideoResolution use offline offlineVideoMap size:" + offlineVideoMap.size());
                //check preferenceVideoResolution is in offlineVideoMap;
                Integer resultValue = offlineVideoMap.get(preferenceVideoResolution);
                // Works like the legacy routine, with two differences. Code 6 joins the
                // lowest-first search. When nothing is prepared, the remembered size is transcoded
                // without comparing it to the file's dimensions.
                if(resultValue == null){
                    if ( preferenceVideoResolution != 0 ) {

                        if( offlineVideoMap.get(1) != null ){
                            chooseVideoResolution = 1;

                        }else if( offlineVideoMap.get(2) != null ){
                            chooseVideoResolution = 2;

                        }else if( offlineVideoMap.get(3) != null ){
                            chooseVideoResolution = 3;

                        }else if( offlineVideoMap.get(4) != null ){
                            chooseVideoResolution = 4;

                        }else if( offlineVideoMap.get(5) != null ){
                            chooseVideoResolution = 5;

                        }else if( offlineVideoMap.get(6) != null ){
                            chooseVideoResolution = 6;
                        }else if( enableRealTimeTranscode ){

                            chooseVideoResolution = preferenceVideoResolution;

                            realTimeTranscode = true;

                        }
                    }
                }else {
                    //have match quality in map
                    chooseVideoResolution = resultValue.intValue();
                }

            }
            if(chooseVideoResolution == -1){
                if( enableRealTimeTranscode ){
                    chooseVideoResolution = preferenceVideoResolution;
                    realTimeTranscode = true;
                }else {
                    chooseVideoResolution = 0;
                    realTimeTranscode = false;
                }
            }
            DebugLog.log("[QNAP]---videoPlaybackPreProcess rememberVideoResolution chooseVideoResolution:" + chooseVideoResolution);
            DebugLog.log("[QNAP]---videoPlaybackPreProcess rememberVideoResolution realTimeTranscode:" + realTimeTranscode);
            VideoInfo mVideoInfo = new VideoInfo( chooseVideoResolution , realTimeTranscode);
            VideoPlaybackProcess playProcess = new VideoPlaybackProcess(activity, session , videoEntry, mVideoInfo , playMode);
            playProcess.process();

        }else {

            // When CommonResource.IS_SUPPPORT_VS5 is false, transcoded entries need an admin
            // session; when it is true, the SystemConfig flag alone decides.
            if (!CommonResource.IS_SUPPPORT_VS5) {
                enableRealTimeTranscode = userPermission && enableRealTimeTranscode ? true : false;
            }

            final ArrayList<String> mItemList =  new ArrayList<String>();

            int key = 0;
            String resolutionDialogRTTText = " (" + activity.getResources().getString(R.string.rt_transcode) + ")";
            // Each size gets its prepared version when present, otherwise a transcoded entry when
            // allowed, regardless of the file's dimensions. Example: a video with only 720p
            // prepared and transcoding allowed lists 240p (RT), 360p (RT), 480p (RT), 720p, 1080p
            // (RT), original quality (RT) and the original file, with keys 0 to 6.
            if( videoEntry.isHasV240p() ){
                mItemList.add(DISPLAY_240P);
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(1, false ),  playMode) );
                key++;
            }else if( enableRealTimeTranscode ){

                    mItemList.add(DISPLAY_240P + resolutionDialogRTTText);
                    mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(1, true ), playMode) );
                    key++;
            }

            if( videoEntry.isHasV360p() ){
                mItemList.add(DISPLAY_360P);
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(2 , false ), playMode) );
                key++;
            }else if( enableRealTimeTranscode ){

                mItemList.add(DISPLAY_360P + resolutionDialogRTTText);
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(2 , true ),  playMode) );
                key++;
            }

            if( videoEntry.isHasV480p() ){
                mItemList.add(DISPLAY_480P);
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(3 , false ), playMode) );
                key++;
            }else if( enableRealTimeTranscode ){

                mItemList.add(DISPLAY_480P + resolutionDialogRTTText);
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(3 , true ), playMode) );
                key++;
            }

            if( videoEntry.isHasV720p() ){
                mItemList.add(DISPLAY_720P);
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(4 , false ), playMode) );
                key++;
            }else if( enableRealTimeTranscode ){
                mItemList.add(DISPLAY_720P + resolutionDialogRTTText);
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(4 , true ), playMode) );
                key++;
            }

            if( videoEntry.isHasV1080p() ) {
                mItemList.add(DISPLAY_1080P);
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(5 , false ), playMode) );
                key++;
            }else if( enableRealTimeTranscode ){
                mItemList.add(DISPLAY_1080P + resolutionDialogRTTText);
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(5 , true ), playMode) );
                key++;
            }

            if( videoEntry.isHasVoriginalRTT() ){
                mItemList.add(activity.getString(R.string.str_original_quality));
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(6 , false ), playMode) );
                key++;
            }else if( enableRealTimeTranscode ){
                mItemList.add(activity.getString(R.string.str_original_quality) + resolutionDialogRTTText);
                mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(6 , true ), playMode) );
                key++;
            }

            // The original file stays the last entry, which the automatic branches below rely on.
            mItemList.add(activity.getString(R.string.str_origin_file_quality));
            mVideoPlaybackResolutionMap.put(key, new VideoPlaybackProcess( activity, session , videoEntry,  new VideoInfo(0 , false ), playMode) );

            dismissLoadingProgressDialog();

            // Modes that must not wait for a choice, and servers flagged for automatic TV-remote
            // control, play the last entry (the original file) straight away.
            if ((session.getServer() != null && session.getServer().isTVRemoteByAuto())
                    || playMode == ADD_TO_PLAYLIST
                    || playMode == ADD_TO_PLAYLIST_BEGINNING
                    || playMode == RECOVER_PLAYLIST_FROM_CHROMECAST) {

                // Adding to the start of the playlist resets the per-play choice that the dialog
                // below stores to 0.
                if( playMode == ADD_TO_PLAYLIST_BEGINNING ){
                    preference.edit().putInt("begging_choose_resolution" , 0 ).apply();
                }

                VideoPlaybackProcess mVideoPlayAction = mVideoPlaybackResolutionMap.get(mVideoPlaybackResolutionMap.size() - 1);
                mVideoPlayAction.process();

            }else {

                // Only the streaming output offers the quality dialog; other outputs fall through
                // to the original file.
                if( mOutputMode == OUTPUTMODE_STREAMING ){
                    RadioSelectIdx = mItemList.size() - 1;
                    isRememberPlayerSelect = false;
                    final ArrayList<String> choiceArrayStringList = mItemList;

                    showRadioItemDialog(activity,
                                        activity.getResources().getString(R.string.select_play_quality),
                                        mItemList,
                                        mItemList.size() - 1,
                                        true,
                                        false,
                                        new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                isRememberPlayerSelect = isChecked;
                                            }
                                        },
                                        new OnClickListener() {
                                            // Cancel adds nothing beyond the dialog's own
                                            // dismissal and the slideshow notification.
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        },
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                boolean rememberSettings = isRememberPlayerSelect;
                                                SharedPreferences.Editor editor = preference.edit();

                                                // Clamped before the lookup, so an out-of-range
                                                // index maps to the original-file entry instead of
                                                // an absent key.
                                                if (RadioSelectIdx < 0 || RadioSelectIdx >= choiceArrayStringList.size()) {
                                                    RadioSelectIdx = choiceArrayStringList.size() - 1;
                                                }

                                                VideoPlaybackProcess mVideoPlayAction = mVideoPlaybackResolutionMap.get(RadioSelectIdx);
                                                VideoInfo videoInfo = mVideoPlayAction.getVideoInfo();

                                                int videoResolution = videoInfo.getResolution();

                                                // Transcoded entries are encoded with the 0x1000
                                                // flag, the same form the remembered path decodes.
                                                if (videoInfo.isRealTimeTranscode()) {
                                                    videoResolution = videoResolution | 0x1000;
                                                }
                                                DebugLog.log(" videoResolution :" + videoResolution);
                                                String defaultValue = String.valueOf(999);

                                                // Remembered: the code becomes the default for later
                                                // videos. Not remembered: the default is erased and
                                                // the code is kept only under
                                                // "begging_choose_resolution". Example: choosing
                                                // 720p (RT) without remembering writes "999" and
                                                // 4100.
                                                if (rememberSettings) {
                                                    editor.putString("resolution_settings", String.valueOf(videoResolution)).commit();
                                                } else {
                                                    editor.putString("resolution_settings", defaultValue).commit();
                                                    editor.putInt("begging_choose_resolution", videoResolution).commit();
                                                }

                                                if (alertDialog != null && alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }

                                                if (RadioSelectIdx < mVideoPlaybackResolutionMap.size()) {
                                                    VideoPlaybackProcess mVideoPlayAction1 = mVideoPlaybackResolutionMap.get(RadioSelectIdx);
                                                    mVideoPlayAction1.process();
                                                }
                                            }
                                        },
                                        new RadioGroup.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                RadioSelectIdx = checkedId;
                                            }
                                        }
                    );

                }else {
                    // Non-streaming output: no dialog, the original file plays.
                    VideoPlaybackProcess mVideoPlayAction = mVideoPlaybackResolutionMap.get(mVideoPlaybackResolutionMap.size() - 1);
                    mVideoPlayAction.process();
                }


            }

        }

    }
    /**
     * Routes a chosen quality and player to playback. Recovery from the cast device goes straight
     * to playVideo on the UI thread. Transcoded playback first checks the server on a worker
     * thread and then passes through onlinetranscodePlayack. Prepared or original playback goes to
     * playVideo, or to the external-app path for modes outside PLAY_STREAMING and the two playlist
     * modes.
     */
    public static void streamingVideoPlaybackProcess(final Activity activity,
                                                     final QCL_Session session,
                                                     final VideoEntry mSelectedFileInfo,
                                                     final VideoInfo result,
                                                     final int playMode ,
                                                     final int streamingPlayer){
        DebugLog.log("[QNAP]---streamingVideoPlaybackProcess isRealTimeTranscode:" + result.isRealTimeTranscode());
        DebugLog.log("[QNAP]---streamingVideoPlaybackProcess getResolution:" + result.getResolution());
        DebugLog.log("[QNAP]---streamingVideoPlaybackProcess transferVideoResolutionDefineToReal:" + VideoPlayBackUtil.transferVideoResolutionDefineToReal(result.getResolution()));

        // Recovery skips the license check and the warnings, and keeps the requested player.
        if ( playMode == RECOVER_PLAYLIST_FROM_CHROMECAST ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoPlayBackUtil.playVideo(activity, session, mSelectedFileInfo, result, playMode , streamingPlayer);
                }
            });
            return;
        }

        if( result.isRealTimeTranscode() ){//real time

            new Thread( new Runnable() {
                @Override
                public void run() {
                    // The station info request goes over the network, which is why this branch
                    // runs on its own thread.
                    mVideoStationAPI = CommonResource.getVideoStationAPI();

                    if( mVideoStationAPI != null  ){
                        // The check applies only when comparing "5.5.3" with the server's app
                        // version gives a non-negative result. If there is no API object, or no
                        // station info is returned, playback simply continues.
                        if( QCL_FirmwareParserUtil.compareAPPversion("5.5.3", mVideoStationAPI.getAppVersion()) >= 0  ){
                            VSStationInfo mStationInfo = mVideoStationAPI.getStationInfo( new QtsHttpCancelController() );
                            // When the returned info reports a getMSP_license() value other than
                            // 1, a message is shown and nothing is played.
                            if( mStationInfo != null &&  mStationInfo.getMSP_license() != 1 ){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        QBU_DialogManagerV2.showMessageDialog(activity, "", activity.getResources().getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station));
                                    }
                                });
                                return;
                            }
                        }
                    }

                    onlinetranscodePlayack( activity ,
                                            session ,
                                            mSelectedFileInfo ,
                                            result ,
                                            playMode ,
                                            streamingPlayer);
                }
            }).start();

        }else { // offline

            // Prepared and original-file playback needs no server check, so it is dispatched on
            // the UI thread right away, after the loading dialog closes.
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {

                    VideoPlayBackUtil.dismissLoadingProgressDialog();

                    // Modes other than PLAY_STREAMING, ADD_TO_PLAYLIST and
                    // ADD_TO_PLAYLIST_BEGINNING, such as PLAY_LOCAL_FILE, are sent to an external
                    // app instead of the in-app player.
                    if ( (playMode != ADD_TO_PLAYLIST) && (playMode != PLAY_STREAMING) && (playMode != ADD_TO_PLAYLIST_BEGINNING)) {
                        streamingVideoWithOtherApps(activity , session , mSelectedFileInfo , result);
                    }else {
                        playVideo(activity , session , mSelectedFileInfo , result , playMode , streamingPlayer);
                    }
                }
            });

        }

    }

    /**
     * Shows the transcoding notice unless the user has turned it off, then dispatches the same way
     * as the prepared-version branch of streamingVideoPlaybackProcess. It is entered from a worker
     * thread, so both branches post to the UI thread.
     */
    public static void onlinetranscodePlayack( final Activity activity,
                                               final QCL_Session session,
                                               final VideoEntry mSelectedFileInfo,
                                               final VideoInfo result,
                                               final int playMode ,
                                               final int streamingPlayer){
        final SharedPreferences preference = activity.getSharedPreferences( "qvideo_preferences" , Context.MODE_PRIVATE);
        int showRealTimeTranscodeMessage = preference.getInt("show_real_time_transcode_message", 1);
        // The preference defaults to 1, so the notice keeps appearing until the check box below
        // stores 0.
        if ( showRealTimeTranscodeMessage == 1 ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LayoutInflater factory = activity.getLayoutInflater();
                    View myView = factory.inflate(R.layout.checkbox_framelayout, null);
                    CheckBox remberPlayer = (CheckBox) myView.findViewById(R.id.checkbox);
                    remberPlayer.setText(R.string.str_do_not_show_this_message_again);
                    // The check box writes its state on every toggle, not when OK is pressed.
                    // Ticking it and then cancelling still hides the notice next time.
                    remberPlayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            DebugLog.log("[QNAP]---isChecked: " + isChecked);

                            SharedPreferences.Editor editor = preference.edit();

                            if ( isChecked ) {
                                editor.putInt("show_real_time_transcode_message", 0).commit();

                            }else{
                                editor.putInt("show_real_time_transcode_message", 1).commit();
                            }
                        }
                    });

                    String RTT_warning = "";
                    RTT_warning = RTT_warning + activity.getResources().getString(R.string.use_other_resource_warning);

                    // A theme argument of 0 makes the builder fall back to the activity's default
                    // dialog theme.
                    AlertDialog.Builder realTimeTranscodeDialog = new AlertDialog.Builder(activity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
                    realTimeTranscodeDialog.setTitle(R.string.rt_transcode);
                    realTimeTranscodeDialog.setMessage(RTT_warning)
                            .setView(myView)
                            .setCancelable(false)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                                    // Back dismisses without playing. Returning true marks every
                                    // key as handled before the dialog's views receive it.
                                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                                        arg0.dismiss();
                                    }
                                    return true;
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if ( (playMode != ADD_TO_PLAYLIST) && (playMode != PLAY_STREAMING) && (playMode != ADD_TO_PLAYLIST_BEGINNING)) {
                                        streamingVideoWithOtherApps(activity , session , mSelectedFileInfo , result);
                                    }else {
                                        playVideo(activity , session , mSelectedFileInfo , result , playMode , streamingPlayer);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel only closes the notice; nothing is played.
                                    dialog.dismiss();
                                }
                            });
                    realTimeTranscodeDialog.show();

                }
            });
        } else {

            // With the notice turned off, the loading dialog is closed and playback is dispatched
            // directly.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoPlayBackUtil.dismissLoadingProgressDialog();
                    if ( (playMode != ADD_TO_PLAYLIST) && (playMode != PLAY_STREAMING) && (playMode != ADD_TO_PLAYLIST_BEGINNING)) {
                        streamingVideoWithOtherApps(activity , session , mSelectedFileInfo , result);
                    }else {
                        playVideo(activity , session , mSelectedFileInfo , result , playMode , streamingPlayer);
                    }
                }
            });

        }
    }

    /**
     * Offers a hint about choosing another app, then opens the stream in one. The
     * "show_open_video_message" key is shared with localVideoWithOtherApps, so turning the hint
     * off in either path turns it off in both.
     */
    public static void streamingVideoWithOtherApps(final Activity activity,
                                                   final QCL_Session session,
                                                   final VideoEntry mSelectedFileInfo,
                                                   final VideoInfo result){

        final SharedPreferences preference = activity.getSharedPreferences( "qvideo_preferences" , Context.MODE_PRIVATE);
        int showMessage = preference.getInt("show_open_video_message", 1);

        if ( showMessage == 1 ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LayoutInflater factory = activity.getLayoutInflater();
                    View myView = factory.inflate(R.layout.checkbox_framelayout, null);
                    CheckBox remberPlayer = (CheckBox)myView.findViewById(R.id.checkbox);
                    remberPlayer.setText(R.string.str_do_not_show_this_message_again);
                    // Saved on each toggle, as in onlinetranscodePlayack.
                    remberPlayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            DebugLog.log("[QNAP]---isChecked: " + isChecked);

                            SharedPreferences.Editor editor = preference.edit();

                            if ( isChecked ) {
                                editor.putInt("show_open_video_message", 0).commit();

                            }else{
                                editor.putInt("show_open_video_message", 1).commit();
                            }
                        }
                    });

                    AlertDialog.Builder openVideoDialog = new AlertDialog.Builder(activity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
                    openVideoDialog.setTitle(R.string.str_choose_application);
                    openVideoDialog.setMessage(R.string.str_open_video_suggestion_message)
                            .setView(myView)
                            .setCancelable(false)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                                        arg0.dismiss();
                                    }
                                    return true;
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // OK is the only button; Back closes the hint without opening
                                    // any app.
                                    dialog.dismiss();
                                    playVideoWithOtherApps(activity, session , mSelectedFileInfo, result);
                                }
                            });
                    openVideoDialog.show();

                }
            });
        }else {
            // With the hint turned off, the app opens directly on the caller's thread.
            playVideoWithOtherApps(activity, session , mSelectedFileInfo, result);
        }

    }

    /**
     * Warns before high-quality playback unless the warning was turned off. OK leads to the player
     * dialog whatever the mode or output. With the warning off, ADD_TO_PLAYLIST and non-streaming
     * outputs go straight to the in-app player, and only streaming output asks for a player.
     */
    public static void jumpHighQualityWarningMessage(final Activity activity,
                                                     final QCL_Session session,
                                                     final VideoEntry mSelectedFileInfo,
                                                     final VideoInfo result,
                                                     final int playMode ){
        DebugLog.log("[QNAP]---jumpHighQualityWarningMessage");
        final SharedPreferences preference = activity.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
        int showMessage = preference.getInt("show_high_quality_video_message", 1);

        if (showMessage == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater factory = activity.getLayoutInflater();
                    View myView = factory.inflate(R.layout.checkbox_framelayout, null);
                    CheckBox remberPlayer = (CheckBox) myView.findViewById(R.id.checkbox);
                    remberPlayer.setText(R.string.str_do_not_show_this_message_again);
                    remberPlayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            DebugLog.log("[QNAP]---isChecked: " + isChecked);
                            SharedPreferences.Editor editor = preference.edit();
                            if (isChecked) {
                                editor.putInt("show_high_quality_video_message", 0).commit();
                            } else {
                                editor.putInt("show_high_quality_video_message", 1).commit();
                            }
                        }
                    });

                    AlertDialog.Builder openVideoDialog = new AlertDialog.Builder(activity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
                    openVideoDialog.setTitle(R.string.warning);
                    openVideoDialog.setMessage(R.string.str_open_high_quality_video_message)
                            .setView(myView)
                            .setCancelable(false)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                                        arg0.dismiss();
                                    }
                                    return true;
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    selectPlayerDialog(activity, session, mSelectedFileInfo, result, playMode);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Cancel restores 1, so a "do not show again" tick is undone
                                    // when the user backs out.
                                    preference.edit().putInt("show_high_quality_video_message", 1).commit();
                                }
                            });
                    openVideoDialog.show();
                }
            });
        }else {
            if( playMode == ADD_TO_PLAYLIST ){
                streamingVideoPlaybackProcess(activity, session , mSelectedFileInfo , result , playMode , STREAMING_PLAYER_QVIDEO);
            }else if(mOutputMode == OUTPUTMODE_STREAMING) {
                selectPlayerDialog(activity , session , mSelectedFileInfo , result , playMode);
            }else{
                streamingVideoPlaybackProcess(activity, session , mSelectedFileInfo , result , playMode , STREAMING_PLAYER_QVIDEO);
            }
        }
    }

    /**
     * Player choice with no failed player to exclude.
     */
    public static void selectPlayerDialog(final Activity activity,
                                          final QCL_Session session,
                                          final VideoEntry mSelectedFileInfo,
                                          final VideoInfo result,
                                          final int playMode ){
        selectPlayerDialog(activity, session, mSelectedFileInfo, result, playMode, STREAMING_PLAYER_UNKNOWN);
    }

    /**
     * Picks the player. A dialog is shown when a player has just failed or no player is
     * remembered; otherwise the remembered code in "player_settings" is followed. The codes are
     * "0" for in-app, "3" for MX, "4" for the system native player and "1" for another app. "2",
     * the default, means nothing is remembered.
     */
    public static void selectPlayerDialog(final Activity activity,
                                          final QCL_Session session,
                                          final VideoEntry mSelectedFileInfo,
                                          final VideoInfo result,
                                          final int playMode,
                                          final int errorModePlayer ){
        try {
            DebugLog.log("[QNAP]---selectPlayerDialog");
            final SharedPreferences preference = activity.getSharedPreferences( "qvideo_preferences" , Context.MODE_PRIVATE);
            String defaultValue = "2";
            String playerSelect = preference.getString("player_settings", defaultValue);
            // A null result is treated as resolution 0 without transcoding, so it is offered every
            // player that resolution 0 allows.
            boolean realTimeTranscode = result != null ? result.isRealTimeTranscode() : false;
            // && binds tighter than ||, so a failed player forces the dialog even for
            // PLAY_LOCAL_FILE, while having no remembered player shows it only for other modes.
            // Remembered codes are followed only outside PLAY_LOCAL_FILE. Local files and code "1"
            // go to streamingVideoWithOtherApps.
            if ( errorModePlayer != STREAMING_PLAYER_UNKNOWN || (playerSelect.equals(defaultValue)) && playMode != PLAY_LOCAL_FILE ) {
                final ArrayList<String> choiceArrayStringList =  new ArrayList<String>();
                final ArrayList<String> playerChoiceList  = new ArrayList<String>();
                final String strVLCPlayer = activity.getResources().getString(R.string.app_name);

                int resolution = result != null ? result.getResolution() : 0;
                DebugLog.log("0913 getVideoCodec: " + mSelectedFileInfo.getVideoCodec());
                // The in-app player is left out for an H.265 original file played without
                // transcoding, and after the in-app player has failed. Example: an H.265 original
                // file offers MX, native and other, with codes "3", "4" and "1".
                if((realTimeTranscode == false && CommonResource.isH265File(mSelectedFileInfo.getVideoCodec()) && resolution == 0) || errorModePlayer == STREAMING_PLAYER_QVIDEO){

                }else {
                    choiceArrayStringList.add(strVLCPlayer);
                    playerChoiceList.add("0");
                }

                // The MX and other-app entries are always offered.
                final String strMXPlayer = activity.getResources().getString(R.string.mx_player);
                choiceArrayStringList.add(strMXPlayer);
                playerChoiceList.add("3");

                final String strNativePlayer = activity.getResources().getString(R.string.android_system_native_player);

                // The system native player is offered only for untranscoded original-file
                // playback, and only when it is not the player that failed.
                if (realTimeTranscode == false && resolution == 0 && errorModePlayer != STREAMING_PLAYER_NATIVE) {
                    choiceArrayStringList.add(strNativePlayer);
                    playerChoiceList.add("4");
                }

                String strOtherPlayer = activity.getResources().getString(R.string.other_video_player);

                choiceArrayStringList.add(strOtherPlayer);
                playerChoiceList.add("1");

                // Resets the shared dialog state; the first entry is preselected, so index 0
                // matches it.
                isRememberPlayerSelect = false;
                RadioSelectIdx = 0;
                // The remember box is hidden in error mode, so a choice made during a retry is
                // never saved.
                showRadioItemDialog(activity,
                                    activity.getResources().getString(R.string.please_select_the_video_player),
                                    choiceArrayStringList,
                                    0,
                                    errorModePlayer == STREAMING_PLAYER_UNKNOWN,
                                    false,
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if ( isChecked ) {
                                                isRememberPlayerSelect = true;
                                            }else{
                                                isRememberPlayerSelect = false;
                                            }
                                        }
                                    },
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonResource.showCustomProgressDialog(activity , false , null);
                                        }
                                    },
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SharedPreferences.Editor editor = preference.edit();
                                            if ( isRememberPlayerSelect ) {
                                                // The code list runs parallel to the labels, so the
                                                // same index picks the stored code. apply writes
                                                // asynchronously.
                                                editor.putString("player_settings", playerChoiceList.get(RadioSelectIdx)).apply();
                                            }

                                            // Records for later readers whether this play is a
                                            // retry after a failed player.
                                            if (errorModePlayer != STREAMING_PLAYER_UNKNOWN) {
                                                CommonResource.IS_PLAYER_FROM_ERROR_MODE = true;
                                            } else {
                                                CommonResource.IS_PLAYER_FROM_ERROR_MODE = false;
                                            }

                                            CommonResource.showCustomProgressDialog(activity, false, null);
                                            // The branch is chosen by comparing label text, not by
                                            // index. Anything that matches none of the first three
                                            // labels is treated as the other-app entry.
                                            if (choiceArrayStringList.get(RadioSelectIdx).equals(strVLCPlayer)) {
                                                streamingVideoPlaybackProcess(activity, session, mSelectedFileInfo, result, playMode, STREAMING_PLAYER_QVIDEO);
                                            } else if ( choiceArrayStringList.get(RadioSelectIdx).equals(strMXPlayer) ) {
                                                streamingVideoPlaybackProcess(activity, session, mSelectedFileInfo, result, playMode, STREAMING_PLAYER_MX);
                                            } else if (choiceArrayStringList.get(RadioSelectIdx).equals(strNativePlayer)) {
                                                streamingVideoPlaybackProcess(activity, session, mSelectedFileInfo, result, playMode, STREAMING_PLAYER_NATIVE);
                                            }else {
                                                streamingVideoWithOtherApps(activity, session, mSelectedFileInfo, result);
                                            }
                                        }
                                    },
                                    new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                            RadioSelectIdx = checkedId;
                                        }
                                    }
                );

            }else if ( playerSelect.equals("0") && playMode != PLAY_LOCAL_FILE  ) {
                //QVideo
                streamingVideoPlaybackProcess(activity, session , mSelectedFileInfo , result , playMode , STREAMING_PLAYER_QVIDEO);
            }else if ( playerSelect.equals("3") && playMode != PLAY_LOCAL_FILE  ) {
                //MxPlayer
                streamingVideoPlaybackProcess(activity, session , mSelectedFileInfo , result , playMode , STREAMING_PLAYER_MX);
            }else if (playerSelect.equals("4") && playMode != PLAY_LOCAL_FILE) {
                //Android Native player
                streamingVideoPlaybackProcess(activity, session , mSelectedFileInfo , result , playMode , STREAMING_PLAYER_NATIVE);
            }else { //Other Player
                streamingVideoWithOtherApps(activity, session , mSelectedFileInfo, result);
            }
        } catch (Resources.NotFoundException e) {
            // Errors, including missing resources, are printed, and the flow stops without
            // playing.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Decides whether to warn about high quality before choosing a player; result must not be
     * null. Apart from recovery, heights of 720 and above always warn. Height 0 (original file or
     * code 6) warns only for entries Utils.isShowHDImage flags, outside auto TV-remote servers.
     * Heights 240 to 480 go to the player choice or the in-app player.
     */
    public static void checkHDResolution(final Activity activity,
                                         final QCL_Session session,
                                         final VideoEntry mSelectedFileInfo,
                                         final VideoInfo result,
                                         final int playMode){
        DebugLog.log("[QNAP]---checkHDResolution resolution:" + result.getResolution());
        int realResolution = VideoPlayBackUtil.transferVideoResolutionDefineToReal(result.getResolution());
        DebugLog.log("[QNAP]---checkHDResolution realResolution:" + realResolution);

        // Recovery from the cast device skips every check and uses the in-app player.
        if( playMode == RECOVER_PLAYLIST_FROM_CHROMECAST ){
            streamingVideoPlaybackProcess(activity, session, mSelectedFileInfo, result, playMode, STREAMING_PLAYER_QVIDEO);
            return;
        }

        if( realResolution == 0 ) {
            // In this branch, adding to the playlist uses the in-app player without asking.
            if( playMode == ADD_TO_PLAYLIST ){
                streamingVideoPlaybackProcess(activity, session , mSelectedFileInfo , result , playMode , STREAMING_PLAYER_QVIDEO);
            }else if( Utils.isShowHDImage(mSelectedFileInfo) && (!(session != null && session.getServer() != null && session.getServer().isTVRemoteByAuto())) ) {
                if ( mOutputMode == OUTPUTMODE_STREAMING) {
                    jumpHighQualityWarningMessage(activity, session , mSelectedFileInfo , result , playMode);
                } else {
                    streamingVideoPlaybackProcess(activity, session, mSelectedFileInfo, result, playMode, STREAMING_PLAYER_QVIDEO);
                }
            }else{
                if( mOutputMode == OUTPUTMODE_STREAMING){
                    selectPlayerDialog(activity, session, mSelectedFileInfo, result, playMode);
                }else {
                    streamingVideoPlaybackProcess(activity, session, mSelectedFileInfo, result, playMode, STREAMING_PLAYER_QVIDEO);
                }
            }

        }else if( realResolution >= 720 ){
            // There is no mode or output check here. ADD_TO_PLAYLIST and non-streaming outputs
            // reach the warning too and are routed differently only once the warning is turned
            // off.
            jumpHighQualityWarningMessage(activity, session , mSelectedFileInfo , result , playMode);
        }else {

            if( playMode == ADD_TO_PLAYLIST ){
                streamingVideoPlaybackProcess(activity, session , mSelectedFileInfo , result , playMode , STREAMING_PLAYER_QVIDEO);
            }else if( mOutputMode == OUTPUTMODE_STREAMING) {
                selectPlayerDialog(activity, session, mSelectedFileInfo, result, playMode);
            }else{
                streamingVideoPlaybackProcess(activity, session, mSelectedFileInfo, result, playMode, STREAMING_PLAYER_QVIDEO);
            }

        }

    }
    
    /**
     * Hands playback to the registered callback, first intercepting formats a connected cast
     * device may not play. Only PLAY_STREAMING, the two playlist modes and recovery reach the
     * callback. ADD_TO_PLAYLIST_BEGINNING is reported as ADD_TO_PLAYLIST, and playFormat carries
     * the chosen player.
     */
    public static void playVideo(Activity activity , QCL_Session session , VideoEntry mSelectedFileInfo, VideoInfo result, int playMode, int playFormat){
        DebugLog.log("[QNAP]---playVideo");
        ChromeCastManager mChromCastMgr = UILApplication.getCastManager(activity);
        if(mChromCastMgr != null && mChromCastMgr.isConnected()){

            // The subtype after '/' is looked up in the supported list. "video/mp4" gives "mp4"; a
            // MIME with no '/' gives indexOf -1, so the whole string is used; a null MIME gives
            // "".
            String mime = mSelectedFileInfo.getMime();
            String mWithoutRef = "";
            if(mime != null)
                mWithoutRef = mime.substring(mime.indexOf('/')+1);

            DebugLog.log("[QNAP]---playVideo mime:" + mWithoutRef);

            // Recovery and playlist additions are not format-checked.
            if( playMode != RECOVER_PLAYLIST_FROM_CHROMECAST && playMode != ADD_TO_PLAYLIST ) {
                //add to chromecast
                if (result.getResolution() == 0) {

                    String videoFormat = CommonResource.CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.get(mWithoutRef);

                    // Original-file playback asks only for unlisted subtypes. Transcoded playback
                    // always gets the dialog, and prepared versions pass without a check.
                    if (null == videoFormat) {
                        checkChromecastVideoFormat(activity, session, mSelectedFileInfo, result);
                        return;
                    }

                } else if (result.isRealTimeTranscode()) {
                    checkChromecastVideoFormat(activity, session, mSelectedFileInfo, result);
                    return;
                }
            }

        }

        if(mCallbacks != null){

            if( playMode == PLAY_STREAMING){
                mCallbacks.onVideoPlayback(activity, mSelectedFileInfo, result, null , PLAY_STREAMING , playFormat);
            }else if( playMode == ADD_TO_PLAYLIST || playMode == ADD_TO_PLAYLIST_BEGINNING ){
                // Other modes, such as PLAY_LOCAL_FILE, reach no callback, and nothing plays.
                mCallbacks.onVideoPlayback(activity, mSelectedFileInfo, result, null , ADD_TO_PLAYLIST , playFormat);
            }else if( playMode == RECOVER_PLAYLIST_FROM_CHROMECAST ){
                mCallbacks.onVideoPlayback(activity, mSelectedFileInfo, result, null , RECOVER_PLAYLIST_FROM_CHROMECAST , playFormat);
            }

        }

    }
    /**
     * Opens the server stream in another app through ACTION_VIEW. PlayListVideoPlayer first
     * receives the now-playing list, index, session and chosen quality. When no app can handle the
     * intent, a short toast is shown instead.
     */
    public static void playVideoWithOtherApps(final Activity activity,
                                              final QCL_Session session,
                                              final VideoEntry mSelectedFileInfo,
                                              final VideoInfo result){
        DebugLog.log("[QNAP]---playVideoWithOtherApps");
        PlayListVideoPlayer.setVideoInfo(  NOW_PLAYING_VIDEO_LIST ,VIDEO_SELECT_INDEX , session, result);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // The URL comes from the chosen quality's VideoInfo, and the type from the entry's MIME.
        Uri uri = Uri.parse( result.getMediaURL());
        DebugLog.log("[QNAP]---playVideoWithOtherApps entry.getMIME():" + mSelectedFileInfo.getMime());
        intent.setDataAndType(uri, mSelectedFileInfo.getMime());
        intent.putExtra("fromQvideo", true);
        intent.putExtra("waitMiniPlayerClose", true);
        try{
            DebugLog.log("========= playWithOtherAPP startActivity");
            activity.startActivity(intent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(activity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Asks what to do when the cast device may not play the format. Continue sends PLAY_STREAMING
     * with the in-app player, whatever mode was requested. Switch sends
     * CHROMECAST_NOT_SUPPORT_SWITCH_STREAMING with extras carrying fromQvideo and
     * disconnectChromecast. Cancel plays nothing. It posts itself to the UI thread, so any thread
     * may call it.
     */
    public static void checkChromecastVideoFormat( final Activity activity,
                                                   final QCL_Session session,
                                                   final VideoEntry mSelectedFileInfo,
                                                   final VideoInfo result) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder openVideoDialog = new AlertDialog.Builder( activity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0 );

                openVideoDialog.setTitle( R.string.check_chromecast_format_waring );
                openVideoDialog.setMessage( R.string.failed_to_load )
                               .setCancelable( false )
                               .setPositiveButton( R.string.check_chromecast_continue_play, new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       dialog.dismiss();
                                       // Without a callback, nothing plays after Continue.
                                       if(mCallbacks != null)
                                           mCallbacks.onVideoPlayback(activity, mSelectedFileInfo , result, null , PLAY_STREAMING , STREAMING_PLAYER_QVIDEO);
                                   }
                               } )
                               .setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       dialog.dismiss();
                                   }
                               } )
                               .setNeutralButton( R.string.check_chromecast_switch_to_stream, new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       dialog.dismiss();
                                       if(mCallbacks != null){
                                           Bundle mIntentExtras = new Bundle();
                                           mIntentExtras.putBoolean("fromQvideo", true);
                                           mIntentExtras.putBoolean("disconnectChromecast", true);
                                           mCallbacks.onVideoPlayback(activity, mSelectedFileInfo, result, mIntentExtras , CHROMECAST_NOT_SUPPORT_SWITCH_STREAMING, STREAMING_PLAYER_QVIDEO);
                                       }
                                   }
                               } )
                               .show();
            }
        } );

    }

    /**
     * Live map, not a copy; the next pre-process clears and refills it.
     */
    public static HashMap<Integer, VideoPlaybackProcess> getVideoPlaybackProcessMap(){
        return mVideoPlaybackResolutionMap;
    }

    /**
     * Indeterminate and not cancellable. The new dialog replaces the tracked reference.
     */
    public static void showLoadingProgressDialog(Context context){
        loadingProgressDialog = ProgressDialog.show( context , null , context.getResources().getString(R.string.loading) , true , false);
    }

    /**
     * Same as above, with caller-chosen indeterminate and cancelable flags.
     */
    public static void showLoadingProgressDialog(Context context , boolean indeterminate , boolean cancelable){
        loadingProgressDialog = ProgressDialog.show( context , null , context.getResources().getString(R.string.loading) , indeterminate , cancelable);
    }

    /**
     * Does nothing when no dialog is tracked or it is already hidden, so repeated calls are
     * harmless.
     */
    public static void dismissLoadingProgressDialog(){
        if ( loadingProgressDialog != null && loadingProgressDialog.isShowing() ) {
            loadingProgressDialog.dismiss();
        }
    }


    /**
     * Searches codes 1 to 6 and returns the lowest prepared one; if none is prepared,
     * getVideoResolutionRTTCaseCheck2 decides. Example: a map holding 3 and 5 returns 3. An empty
     * map returns 1 with transcoding enabled and 0 without.
     */
    public static int getVideoResolutionRTTCaseCheck1(QCL_Session session , HashMap<Integer , Integer> offlineVideoMap  , VideoEntry videoEntry){

        DebugLog.log("[QNAP]---getVideoResolutionRTTCaseCheck1");
        int resolution = 0;

        // lowest prepared offline quality first
        if( offlineVideoMap.get(1) != null ){
            resolution =  1;

        }else if( offlineVideoMap.get(2) != null ){
            resolution =  2;

        }else if( offlineVideoMap.get(3) != null ){
            resolution =  3;

        }else if( offlineVideoMap.get(4) != null ){
            resolution =  4;

        }else if( offlineVideoMap.get(5) != null ){
            resolution =  5;

        }else if( offlineVideoMap.get(6) != null ){
            resolution =  6;
        }else {
            resolution =  getVideoResolutionRTTCaseCheck2( session , videoEntry );
        }

        return resolution;
    }

    /**
     * Both arguments are ignored; only the SystemConfig flag decides between code 1 and code 0.
     */
    public static int getVideoResolutionRTTCaseCheck2(QCL_Session session , VideoEntry videoEntry){
        DebugLog.log("[QNAP]---getVideoResolutionRTTCaseCheck2");
        return SystemConfig.ENABLE_REAL_TIME_TRANSCODE ? 1 : 0;
    }

    /**
     * Builds the server playback URL. The scheme is https when the server's SSL setting is "1".
     * Transcoded requests pass the lower-cased resolution as s and add rt=1; other requests pass
     * it as vt. A null session gives an empty string, and a non-null session must have a server.
     */
    public static String convertPlayUrl(QCL_Session session, VideoEntry entry, String resolution , boolean isRealTimeTranscode){
        if (session != null) {
            String protocal = "http";
            if (session.getServer().getSSL().equals("1")) {
                protocal = "https";
            }

            if(isRealTimeTranscode){
                String url =  protocal +
                        String.format("://%s:%s/video/api/video.php?a=display&f=%s&s=%s&sid=%s&rt=1&from=gphone",
                                session.getServerHost(),
                                session.getPortInt(),
                                entry.getMediaId() ,
                                resolution.toLowerCase(),
                                session.getSid());

                // For "Original", the string "&s=original" is removed, leaving rt=1 with no size.
                // equals is case-sensitive, so "original" or "ORIGINAL" keeps the parameter.
                return resolution.equals("Original") ? url.replace("&s="+resolution.toLowerCase(), "") : url;
            }
            return  protocal +
                    String.format("://%s:%s/video/api/video.php?a=display&f=%s&vt=%s&sid=%s&from=gphone",
                            session.getServerHost(),
                            session.getPortInt(),
                            entry.getMediaId() ,
                            resolution.toLowerCase(),
                            session.getSid() );
        }else {
            return "";
        }
    }

    /**
     * Flattens every value of every map into one array, taking the maps in list order. Within a
     * map the HashMap order is unspecified, and a non-String value throws ClassCastException. An
     * empty list gives an empty array.
     */
    public static String[] convertToQualityList(ArrayList<HashMap<String, Object>> list){
        ArrayList<String> mArrayList = new ArrayList<String>();
        for( int i = 0 ; i < list.size() ; i++ ){
            for (Map.Entry<String, Object> mEntry : list.get(i).entrySet()) {
                String value = (String)mEntry.getValue();
                mArrayList.add(value);
                DebugLog.log("URL value:" +value);
            }
        }

        return  mArrayList.toArray(new String[mArrayList.size()]);
    }

    /**
     * Finds the dialog row for a quality: the code becomes a label, and the last row containing
     * that label wins. Null info or a null array gives 0, and no match gives the last row.
     * Example: rows {"240P", "720P", "Other"} give 1 for code 4; code 0 looks for "default" and
     * gives 2.
     */
    public static int getSelectResolutionIndex(Activity activity, VideoInfo videoInfo, String [] arry){
        int selectedResolution = 0;
        String displayQuality;

        if( videoInfo == null  ){
            selectedResolution =  0;
            return selectedResolution;
        }
        switch (videoInfo.getResolution()){
            case 1:
                displayQuality = "240P";
                break;
            case 2:
                displayQuality = "360P";
                break;
            case 3:
                displayQuality = "480P";
                break;
            case 4:
                displayQuality = "720P";
                break;
            case 5:
                displayQuality = "1080P";
                break;
            case 6:
                displayQuality = activity.getResources().getString(R.string.str_original_quality);
                break;
            default:
                displayQuality = "default";
                break;
        }

        if ( arry != null  ) {
            boolean notGet = true;
            // contains is case-sensitive, so a row labelled "720p" does not match "720P"; the loop
            // keeps going after a hit.
            for( int i = 0 ; i < arry.length ; i++ ){
                if( arry[i].contains(displayQuality) ){
                    notGet = false;
                    selectedResolution = i;
                }
            }

            if( notGet ){
                selectedResolution =  arry.length-1;
            }

        }else {
            selectedResolution =  0;
        }

        return selectedResolution;
    }

    /**
     * Resolves a content Uri to its file path through the MediaStore DATA column. A null cursor,
     * no rows or an absent column throws inside the try, which logs it and returns null. The
     * cursor is closed whenever it was opened.
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
        String[] filePathColumn = {MediaStore.Video.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            if (cursor !=null){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies a content Uri into the FileProvider temp directory under the Uri's last path segment
     * and returns the copy's absolute path. It returns null when no name can be taken, the
     * directory cannot be created or an exception is thrown. An existing file with the same name
     * is overwritten.
     */
    public static String convertFileProviderPath(Context context, Uri uri){
        try {
            String fileName = getFileName(uri);
            if ( fileName != null  && !TextUtils.isEmpty(fileName)  ) {

                if ( FileController.createFileProviderTempDirectory(context) ) {
                    QCL_File file = new QCL_File(context ,FileController.getFileProviderTempDirectory(context) + fileName);
                    copy(context, uri, file );
                    return file.getAbsolutePath();
                }

            }
        }catch (Exception ex){
            DebugLog.log(ex);
        }

        return null;
    }

    /**
     * Returns the text after the last '/' of the Uri path. No slash gives null and a trailing
     * slash gives "". A null Uri gives null, and so does a null path, through the caught
     * exception.
     */
    private static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        try {
            String path = uri.getPath();
            int cut = path.lastIndexOf('/');
            if (cut != -1) {
                fileName = path.substring(cut + 1);
            }
        }catch (Exception ex){
            DebugLog.log(ex);
        }
        return fileName;
    }


    /**
     * Streams srcUri into dstFile. A null input stream returns before the file is created, and
     * errors are logged rather than thrown.
     */
    public static void copy(Context context, Uri srcUri, File dstFile) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
            if (inputStream == null) return;
            OutputStream outputStream = new FileOutputStream(dstFile);
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Seeking is locked only for transcoded playback when comparing "2.1.4" with the server app
     * version through compareNASFWversion gives a negative result. Null arguments give false.
     */
    public static boolean isLockSeekMode(VideoInfo videoInfo , QCL_Session session) {
        boolean lockSeek = false;

        if (videoInfo != null && session != null) {
            boolean realTimeTranscode = videoInfo.isRealTimeTranscode();
            boolean needSupportSeek = QCL_FirmwareParserUtil.compareNASFWversion("2.1.4", session.getNASAppVersion() ) >= 0;

            if (realTimeTranscode && needSupportSeek == false) {
                lockSeek = true;
            }
            DebugLog.log("[QNAP]---isLockSeekMode() lockSeek:" + lockSeek);
        }

        return lockSeek;
    }

    /**
     * A seek callback is needed only for transcoded playback when compareAPPversion of "2.1.4"
     * against the server app version is non-negative. Null arguments give false.
     */
    public static boolean needSeekCallback(VideoInfo videoInfo , QCL_Session session) {
        boolean seekCallback = false;

        if (videoInfo != null && session != null) {
            boolean realTimeTranscode = videoInfo.isRealTimeTranscode();
            boolean supportSeek = QCL_FirmwareParserUtil.compareAPPversion("2.1.4", session.getNASAppVersion()) >= 0;
            DebugLog.log("[QNAP]---needSeekCallback() supportSeek:" + supportSeek);

            if ( realTimeTranscode && supportSeek) {
                seekCallback = true;
            }
            DebugLog.log("[QNAP]---needSeekCallback() seekCallback:" + seekCallback);
        }

        return seekCallback;
    }

    /**
     * Downloads the video's default subtitle, named after the entry's title plus ".srt", into a
     * subtitle folder of the cache. It returns one item with its local path, or an empty list when
     * the session or entry is null, no API exists, or the file comes back absent or empty. The
     * download call returns a File directly, so this waits for it.
     */
    public static ArrayList<SubtitleInfoItem> downloadSubtitle(final Activity activity, final QCL_Session session, VideoEntry currentPlayVideoEntry,  long startTime) {
        DebugLog.log("[QNAP]---downloadSubtitle seekTime:" + startTime);
        ArrayList<SubtitleInfoItem> mSubtitleArray = new ArrayList<SubtitleInfoItem>();

        if ( session != null && currentPlayVideoEntry != null ) {

            String fileName = currentPlayVideoEntry.getPictureTitle() + ".srt";
            boolean downSub = true;
            SubtitleInfoItem item = new SubtitleInfoItem();

            item.setSubtitleDisplayName(fileName);
            item.setSubtitlePathName(fileName);
            // ListController.isloading is raised for the duration of the download and lowered
            // afterwards.
            ListController.isloading = true;
            //get QvideoAPI
            mVideoStationAPI = CommonResource.getVideoStationAPI();
            downSub = downSub && mVideoStationAPI != null ;

            //call API for download subtitle
            if( downSub )
            {
                VSSubtitleEntry mSubtitleEntry = new VSSubtitleEntry();
                mSubtitleEntry.setType( 0 );
                mSubtitleEntry.setFileName(fileName);

                String strPath = null;
                // Uses the external cache first and the internal cache when external storage is
                // unavailable.
                File diskCache = activity.getExternalCacheDir();
                if (diskCache == null) {
                    diskCache = activity.getCacheDir();
                }
                File downloadFile = mVideoStationAPI.downloadSubtitle(currentPlayVideoEntry, mSubtitleEntry , diskCache.getAbsolutePath() + "/subtitle/" + fileName, startTime, "UTF-8",  new QtsHttpCancelController() );
                // A zero-length file counts as a failed download.
                downSub = downSub && (downloadFile != null && downloadFile.length() > 0);
                //set the download file path to item
                if(downSub)
                {
                    strPath = downloadFile.getPath();
                    DebugLog.log("[QNAP]---downloadSubtitle path:" + strPath);
                    item.setSubtitleFilePath(strPath);
                }
            }
            ListController.isloading = false;

            if ( downSub ){
                mSubtitleArray.add(item);
            }
        }

        return mSubtitleArray;
    }

    /**
     * Downloads a chosen subtitle. Options 1 and 2 request the server names "download" and
     * "import" and make sure the local name ends with the SRT extension. Other options request the
     * subtitle by its own name and give an empty list when that name is empty. subtitleEntry's
     * name is changed in place.
     */
    public static ArrayList<SubtitleInfoItem> downloadSubtitle(final Activity activity, final QCL_Session session, VideoEntry currentPlayVideoEntry, SubtitleEntry subtitleEntry, String charSet, long startTime) {
        DebugLog.log("[QNAP]---downloadSubtitle seekTime:" + startTime);
        ArrayList<SubtitleInfoItem> mSubtitleArray = new ArrayList<SubtitleInfoItem>();

        if ( session != null && currentPlayVideoEntry != null && subtitleEntry != null ) {
            // charSet must not be null; an empty value falls back to UTF-8.
            String mCharSet = charSet.isEmpty() ? "UTF-8" : charSet;
            DebugLog.log("[QNAP]---downloadSubtitle charSet:" + mCharSet);

            boolean downSub = true;

            //set subtitle entry
            VSSubtitleEntry mSubtitleEntry = new VSSubtitleEntry();
            mSubtitleEntry.setType(subtitleEntry.getSubtitleOption());
            if(subtitleEntry.getSubtitleOption() == 1) {
                if (subtitleEntry.getSubtitleName().contains(CommonResource.SUBTITLE_SRT_EXTENSTION) == false) {
                    subtitleEntry.setSubtitleName(subtitleEntry.getSubtitleName() + CommonResource.SUBTITLE_SRT_EXTENSTION);
                }
                mSubtitleEntry.setFileName("download");
            }else if (subtitleEntry.getSubtitleOption() == 2) {
                if (subtitleEntry.getSubtitleName().contains(CommonResource.SUBTITLE_SRT_EXTENSTION) == false) {
                    subtitleEntry.setSubtitleName(subtitleEntry.getSubtitleName() + CommonResource.SUBTITLE_SRT_EXTENSTION);
                }
                mSubtitleEntry.setFileName("import");
            }else {
                if ( subtitleEntry.getSubtitleName() == null || subtitleEntry.getSubtitleName().isEmpty()) {
                    return mSubtitleArray;
                }
                mSubtitleEntry.setFileName(subtitleEntry.getSubtitleName());
            }

            //get QvideoAPI
            mVideoStationAPI = CommonResource.getVideoStationAPI();
            downSub = downSub && mVideoStationAPI != null ;

            //call API for download subtitle
            if( downSub )
            {
                String strPath = null;
                File diskCache = activity.getExternalCacheDir();
                if (diskCache == null) {
                    diskCache = activity.getCacheDir();
                }
                // The local file name comes from CommonResource.renameDownloadSubtitleToLocal
                // applied to the subtitle name.
                File downloadFile = mVideoStationAPI.downloadSubtitle(currentPlayVideoEntry, mSubtitleEntry , diskCache.getAbsolutePath() + "/subtitle/" + CommonResource.renameDownloadSubtitleToLocal(subtitleEntry.getSubtitleName()), startTime, mCharSet,  new QtsHttpCancelController() );
                downSub = downSub && (downloadFile != null && downloadFile.length() > 0);
                //set the download file path to item
                if(downSub)
                {
                    SubtitleInfoItem item = new SubtitleInfoItem();
                    item.setSubtitleDisplayName(subtitleEntry.getSubtitleName());
                    item.setSubtitlePathName(subtitleEntry.getSubtitleName());
                    strPath = downloadFile.getPath();
                    item.setSubtitleFilePath(strPath);
                    mSubtitleArray.add(item);
                }
            }

        }

        return mSubtitleArray;
    }

    public static boolean isResolutionDialogShow(){
        if( alertDialog != null ){
            return alertDialog.isShowing();
        }
        return false;
    }

    /**
     * Shows a single-choice dialog with a remember check box and cancel and confirm buttons. The
     * previous shared dialog is cancelled first, then the new one is built on the UI thread of
     * context, which must be an Activity. Both buttons dismiss it, call the given listener with a
     * null view and notify the slideshow listener. Back and outside touches do not close it.
     */
    public static void showRadioItemDialog( final Context context,
                                            final String title,
                                            final ArrayList<String> arrayItemList,
                                            final int selectIdx,
                                            final boolean rememberSettingShow,
                                            final boolean isRememberSetting,
                                            final CompoundButton.OnCheckedChangeListener rememberSettingChangeListener,
                                            final OnClickListener cancelBtnClickListener,
                                            final OnClickListener actionlBtnClickListener,
                                            final RadioGroup.OnCheckedChangeListener radioChangeListener ){
        try{
            if( alertDialog != null ){
                alertDialog.cancel();
            }
            // On the UI thread, runOnUiThread runs the body at once, so the catch below covers it.
            // From another thread the body runs later, outside this try.
            if (context != null) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The whole body is skipped when the context has no application context.
                        if (context.getApplicationContext() != null) {
                            final Context dialogContext = context;
                            // init custom dialog view
                            View customDialogView = View.inflate(dialogContext, R.layout.video_resolution_radio_dialog, null);

                            // set up radio group
                            final RadioGroup itemRadioGroup = (RadioGroup) customDialogView.findViewById(R.id.items_radio_group);
                            itemRadioGroup.setOnCheckedChangeListener(radioChangeListener);

                            // Get relative layout of title and then change visibility.
                            View titleRelativeLayoutView = customDialogView.findViewById(R.id.relativeLayout_MultiItemDialogTitle);
                            if (titleRelativeLayoutView != null) {
                                if (!TextUtils.isEmpty(title)) {
                                    // Set title of the alert dialog if necessary
                                    TextView titleTextView = (TextView) customDialogView.findViewById(R.id.textView_MultiItemDialogTitle);
                                    if (titleTextView != null) {
                                        titleTextView.setText(title);
                                    }
                                    titleRelativeLayoutView.setVisibility(View.VISIBLE);
                                } else {
                                    titleRelativeLayoutView.setVisibility(View.GONE);
                                }
                            }
                            // Set check box about remember settings.
                            CheckBox rememberSettingCheckBox = (CheckBox) customDialogView.findViewById(R.id.checkBox_RememberSetting);
                            // The box starts from isRememberSetting; every flow in this class
                            // passes false, so it starts unticked.
                            rememberSettingCheckBox.setChecked(isRememberSetting);
                            rememberSettingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                                    if (rememberSettingChangeListener != null) {
                                        rememberSettingChangeListener.onCheckedChanged(arg0, isChecked);
                                    }
                                }
                            });
                            rememberSettingCheckBox.setFocusable(true);
                            if (rememberSettingShow) {
                                ((RelativeLayout) customDialogView.findViewById(R.id.relativeLayout_RememberSetting)).setVisibility(View.VISIBLE);
                            } else {
                                ((RelativeLayout) customDialogView.findViewById(R.id.relativeLayout_RememberSetting)).setVisibility(View.GONE);
                            }

                            // set up Radio Items in group
                            int IDX = 0;
                            // 10 dp converted to pixels pads every button.
                            int padding = Math.round(CommonResource.dipToPixels(context ,10));
                            // The default index is clamped: negative values become 0 and values
                            // too large become the last index. An empty list leaves IDX at -1 with
                            // no button checked.
                            if( selectIdx < 0 ){
                                IDX = 0;
                            }else if( selectIdx >= arrayItemList.size() ){
                                IDX = arrayItemList.size()-1;
                            }else {
                                IDX = selectIdx;
                            }

                            for (int i = 0; i < arrayItemList.size(); i++) {

                                RadioButton rb = new RadioButton(context);
                                // The view id equals the position, which lets checkedId serve as
                                // an index for RadioSelectIdx.
                                rb.setId(i);
                                rb.setTextColor(context.getResources().getColor(R.color.grid_list_item_main_title_text_color));
                                rb.setPadding(padding,padding,padding,padding);
                                rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                rb.setText(arrayItemList.get(i));
                                rb.setTextAppearance(context,android.R.style.TextAppearance_Medium);
                                if( i == IDX ){
                                    rb.setChecked(true);
                                }

                                itemRadioGroup.addView(rb);
                            }

                            // set up alert dialog as necessary
                            Builder builder = new AlertDialog.Builder(context, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
                            builder.setCancelable(false);
                            alertDialog = builder.setView(customDialogView).create();


                            Button cancelButton = (Button) customDialogView.findViewById(R.id.button_Cancel);
                            Button confirmButton = (Button) customDialogView.findViewById(R.id.button_Confirm);
                            cancelButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    alertDialog.dismiss();
                                    if (cancelBtnClickListener != null) {
                                        cancelBtnClickListener.onClick(null);
                                    }
                                    if (mSlideshowListener != null) {
                                        mSlideshowListener.sendAction(true);
                                    }
                                }
                            });
                            cancelButton.setFocusable(true);

                            confirmButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    alertDialog.dismiss();
                                    if (actionlBtnClickListener != null) {
                                        actionlBtnClickListener.onClick(null);
                                    }
                                    if (mSlideshowListener != null) {
                                        mSlideshowListener.sendAction(true);
                                    }
                                }
                            });
                            confirmButton.setFocusable(true);

                            // show the dialog
                            alertDialog.show();
                        }
                    }
                });
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Shows a two-line list of qualities. Row clicks go to listViewItemClickListener, which is set
     * on the adapter. The dialog has only a cancel button, which dismisses it and notifies the
     * cancel and slideshow listeners. The previous shared dialog is cancelled first, and the new
     * one becomes alertDialog.
     */
    public static void showMultiItemDialog( final Context context,
                                            final String title,
                                            final ArrayList<HashMap<String, Object>> arrayItemList,
                                            final boolean rememberSettingShow,
                                            final boolean isRememberSetting,
                                            final CompoundButton.OnCheckedChangeListener rememberSettingChangeListener,
                                            final OnClickListener cancelBtnClickListener,
                                            final View.OnClickListener listViewItemClickListener){

        try{
            if( alertDialog != null ){
                alertDialog.cancel();
            }
            if (context != null) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.getApplicationContext() != null) {
                            final Context dialogContext = context;
                            // init custom dialog view
                            View customDialogView = View.inflate(dialogContext, R.layout.video_resolution_dialog, null);

                            // set up list view
                            ListView itemListView = (ListView) customDialogView.findViewById(R.id.listView_Items);


                            // Set check box about remember settings.
                            CheckBox rememberSettingCheckBox = (CheckBox) customDialogView.findViewById(R.id.checkBox_RememberSetting);
                            rememberSettingCheckBox.setChecked(isRememberSetting);
                            rememberSettingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                                    if (rememberSettingChangeListener != null) {
                                        rememberSettingChangeListener.onCheckedChanged(arg0, isChecked);
                                    }
                                }
                            });
                            rememberSettingCheckBox.setFocusable(true);
                            if (rememberSettingShow) {
                                ((RelativeLayout) customDialogView.findViewById(R.id.relativeLayout_RememberSetting)).setVisibility(View.VISIBLE);
                            } else {
                                ((RelativeLayout) customDialogView.findViewById(R.id.relativeLayout_RememberSetting)).setVisibility(View.GONE);
                            }

                            QBU_CustomizedSimpleAdapter qbu_adapter = new QBU_CustomizedSimpleAdapter(
                                    context,
                                    arrayItemList,
                                    R.layout.qbu_two_line_info_item,
                                    new String[]{VideoPlayBackUtil.LISTVIEW_ITEM_MASTER_INFO, VideoPlayBackUtil.LISTVIEW_ITEM_SLAVE_INFO},
                                    new int[] {R.id.textView_MasterDescriptor, R.id.textView_SlaveDescriptor});
                            qbu_adapter.setClickListener(listViewItemClickListener);

                            itemListView.setAdapter(qbu_adapter);
                            itemListView.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    // On selection, the previously focused row loses focusability
                                    // and the selected row takes focus, so focus follows
                                    // key-driven selection through the list.
                                    if ( parent.getFocusedChild() != null ){
                                        parent.getFocusedChild().setFocusable(false);
                                    }

                                    if ( view != null ) {
                                        view.setFocusable(true);
                                        view.requestFocus();
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }

                            } );

                            // Rows may hold focus, and no choice mode is kept; the choice is acted
                            // on only through the click listener.
                            itemListView.setItemsCanFocus(true);
                            itemListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            itemListView.setFocusable(true);
                            itemListView.requestFocus();

                            // set up alert dialog as necessary
                            Builder builder = new AlertDialog.Builder(context, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
                            builder.setTitle( context.getResources().getString(R.string.select_play_quality) );
                            builder.setCancelable(false);
                            builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (cancelBtnClickListener != null) {
                                        cancelBtnClickListener.onClick(null);
                                    }
                                    if (mSlideshowListener != null) {
                                        mSlideshowListener.sendAction(true);
                                    }
                                }
                            } );
                            alertDialog = builder.setView(customDialogView).create();

                            // show the dialog
                            alertDialog.show();
                        }
                    }
                });
            }
        }catch (Exception e){
            DebugLog.log(e);
        }

    }

    /**
     * Warns that a local file cannot be played on this multi-zone device, with the app name filled
     * into the message. It builds and shows the dialog directly, so it must run on the UI thread.
     * The caller's listeners decide what confirm and cancel do.
     */
    public static void showCannotPlayLocalFileWithMultizone_LookPlayerStatus( final Context context,
                                                                              final DialogInterface.OnClickListener onClickYesListener,
                                                                              final DialogInterface.OnClickListener onClickNoListener ) {

        final String message = String.format( context.getResources().getString(R.string.str_cannot_play_local_file_on_this_multizone_devices__view_the_status),
                context.getResources().getString(R.string.app_name) );

        AlertDialog.Builder confirmDlg = new AlertDialog.Builder( context, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0 );

        confirmDlg.setTitle( R.string.warning );
        confirmDlg.setMessage( message )
                .setCancelable( false )
                .setPositiveButton( R.string.confirm, onClickYesListener )
                .setNegativeButton( R.string.cancel, onClickNoListener )
                .show();

    }

    /**
     * Same dialog, with the play-at-local message.
     */
    public static void showCannotPlayLocalFileWithMultizone_PlayAtLocal( final Context context,
                                                                         final DialogInterface.OnClickListener onClickYesListener,
                                                                         final DialogInterface.OnClickListener onClickNoListener ) {
        final String message = String.format( context.getResources().getString(R.string.str_cannot_play_local_file_on_this_multizone_devices__play_at_local),
                context.getResources().getString(R.string.app_name) );

        AlertDialog.Builder confirmDlg = new AlertDialog.Builder( context, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0 );

        confirmDlg.setTitle( R.string.warning );
        confirmDlg.setMessage( message )
                .setCancelable( false )
                .setPositiveButton( R.string.confirm, onClickYesListener )
                .setNegativeButton( R.string.cancel, onClickNoListener )
                .show();
    }

    /**
     * Player choice for a file on the device. In remote-controller mode without a connected cast
     * application, it only calls CommonResource.showCustomProgressDialog and returns. With a
     * connected cast application, it sets multi-zone output mode 1 and uses the in-app player.
     * Otherwise it sets mode 0 and asks or follows the remembered player. mChromeCastMgr must not
     * be null.
     */
    public static void selectPlayerDialogLocal( final String selectedPath,
                                                final File selectedFile,
                                                boolean isRemoteControllerMode,
                                                final ChromeCastManager mChromeCastMgr,
                                                Handler loopHandler,
                                                MultiZoneManager mMultiZoneManager,
                                                final VideoEntry mCurrentVideoEntry,
                                                final Activity activity,
                                                final QCL_Session mSession,
                                                final int errorModePlayer) {
        if ( isRemoteControllerMode && !mChromeCastMgr.isApplicationConnected() ) {
            CommonResource.showCustomProgressDialog( activity , true , null );
            return;
        }

        isRememberPlayerSelect = false;
        if (mChromeCastMgr.isApplicationConnected()) {
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setRenderDeviceOutputMode(1);
            }
            playLocalVideo(selectedPath, mCurrentVideoEntry, STREAMING_PLAYER_QVIDEO, activity, mSession);
        } else {

            if (mMultiZoneManager != null) {
                mMultiZoneManager.setRenderDeviceOutputMode(0);
            }

            final SharedPreferences preference = activity.getSharedPreferences( "qvideo_preferences" , Context.MODE_PRIVATE);
            String playerSelect = preference.getString("player_settings", "2");

            // The dialog appears after a failed player or when no player is remembered ("2").
            // Unlike selectPlayerDialog, no PLAY_LOCAL_FILE condition applies.
            if ( errorModePlayer != STREAMING_PLAYER_UNKNOWN || (playerSelect.equals("2")) ) {
                final ArrayList<String> playerChoiceList  = new ArrayList<String>();
                final ArrayList<String> choiceArrayStringList =  new ArrayList<String>();
                final String strVLCPlayer = activity.getResources().getString(R.string.app_name);

                // Here the in-app and native players are each hidden only after they have failed;
                // no codec or resolution check applies.
                if (errorModePlayer != STREAMING_PLAYER_QVIDEO) {
                    choiceArrayStringList.add(strVLCPlayer);
                    playerChoiceList.add("0");
                }

                final String strMXPlayer = activity.getResources().getString(R.string.mx_player);
                choiceArrayStringList.add(strMXPlayer);
                playerChoiceList.add("3");

                final String strNativePlayer = activity.getResources().getString(R.string.android_system_native_player);

                if (errorModePlayer != STREAMING_PLAYER_NATIVE) {
                    choiceArrayStringList.add(strNativePlayer);
                    playerChoiceList.add("4");
                }

                String strOtherPlayer = activity.getResources().getString(R.string.other_video_player);
                choiceArrayStringList.add(strOtherPlayer);
                playerChoiceList.add("1");

                // Index 0 is the preselected first entry.
                RadioSelectIdx = 0;

                showRadioItemDialog(activity,
                                    activity.getResources().getString(R.string.please_select_the_video_player),
                                    choiceArrayStringList,
                                    0,
                                    errorModePlayer == STREAMING_PLAYER_UNKNOWN,
                                    false,
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if ( isChecked ) {
                                                isRememberPlayerSelect = true;
                                            }else{
                                                isRememberPlayerSelect = false;
                                            }
                                        }
                                    },
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonResource.showCustomProgressDialog(activity , false , null);
                                        }
                                    },
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SharedPreferences.Editor editor = preference.edit();
                                            if ( isRememberPlayerSelect ) {
                                                // commit writes synchronously here, unlike the apply
                                                // in selectPlayerDialog.
                                                editor.putString("player_settings", playerChoiceList.get(RadioSelectIdx)).commit();
                                            }

                                            CommonResource.showCustomProgressDialog(activity, false, null);
                                            // Dispatches by label text, as selectPlayerDialog
                                            // does; the other-app entry uses selectedFile rather
                                            // than the path.
                                            if (choiceArrayStringList.get(RadioSelectIdx).equals(strVLCPlayer)) {
                                                playLocalVideo(selectedPath, mCurrentVideoEntry, STREAMING_PLAYER_QVIDEO, activity, mSession);
                                            } else if ( choiceArrayStringList.get(RadioSelectIdx).equals(strMXPlayer) ) {
                                                playLocalVideo(selectedPath, mCurrentVideoEntry, STREAMING_PLAYER_MX, activity, mSession);
                                            } else if (choiceArrayStringList.get(RadioSelectIdx).equals(strNativePlayer)) {
                                                playLocalVideo(selectedPath, mCurrentVideoEntry, STREAMING_PLAYER_NATIVE, activity, mSession);
                                            }else {
                                                localVideoWithOtherApps(activity, selectedFile, mSession, mCurrentVideoEntry);
                                            }
                                        }
                                    },
                                    new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                            RadioSelectIdx = checkedId;
                                        }
                                    }
                );
            }else if ( playerSelect.equals("0") ) {
                //QVideo
                playLocalVideo(selectedPath, mCurrentVideoEntry, STREAMING_PLAYER_QVIDEO, activity, mSession);
            }else if ( playerSelect.equals("3") ) {
                //MxPlayer
                playLocalVideo(selectedPath, mCurrentVideoEntry, STREAMING_PLAYER_MX, activity, mSession);
            }else if (playerSelect.equals("4") ) {
                //Android Native player
                playLocalVideo(selectedPath, mCurrentVideoEntry, STREAMING_PLAYER_NATIVE, activity, mSession);
            }else { //Other Player
                // Code "1" and any unknown code open the file in another app.
                localVideoWithOtherApps(activity, selectedFile, mSession, mCurrentVideoEntry);
            }
        }
    }

    /**
     * Local-file version of streamingVideoWithOtherApps, sharing its "show_open_video_message"
     * preference.
     */
    public static void localVideoWithOtherApps( final Activity activity,
                                                final File file,
                                                final QCL_Session session, final VideoEntry entry) {
        final SharedPreferences preference = activity.getSharedPreferences( "qvideo_preferences" , Context.MODE_PRIVATE);
        int showMessage = preference.getInt("show_open_video_message", 1);
        if ( showMessage == 1 ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater factory = activity.getLayoutInflater();
                    View myView = factory.inflate(R.layout.checkbox_framelayout, null);
                    CheckBox remberPlayer = (CheckBox) myView.findViewById(R.id.checkbox);
                    remberPlayer.setText(R.string.str_do_not_show_this_message_again);
                    remberPlayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            DebugLog.log("[QNAP]---isChecked: " + isChecked);
                            SharedPreferences.Editor editor = preference.edit();
                            if (isChecked) {
                                editor.putInt("show_open_video_message", 0).commit();
                            } else {
                                editor.putInt("show_open_video_message", 1).commit();
                            }
                        }
                    });

                    AlertDialog.Builder openVideoDialog = new AlertDialog.Builder(activity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
                    openVideoDialog.setTitle(R.string.str_choose_application);
                    openVideoDialog.setMessage(R.string.str_open_video_suggestion_message)
                            .setView(myView)
                            .setCancelable(false)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                                        arg0.dismiss();
                                    }
                                    return true;
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    playLcalWithOtherAPP( file , session , entry , activity );
                                }
                            });
                    openVideoDialog.show();
                }
            });

        }else {
            playLcalWithOtherAPP( file , session , entry , activity );
        }

    }

    /**
     * Opens a local file in another app. PlayListVideoPlayer receives the now-playing list with no
     * VideoInfo, and the Uri comes from QCL_Uri.fromFile, which also receives the intent. A toast
     * is shown when no app can handle it.
     */
    public static void playLcalWithOtherAPP( final File file,
                                             final QCL_Session session ,
                                             VideoEntry entry,
                                             final Activity activity){
        DebugLog.log("[QNAP]---playWithOtherAPP");
        PlayListVideoPlayer.setVideoInfo(  VideoPlayBackUtil.getNowPlayingList() ,VideoPlayBackUtil.getNowPlayingSelectIndex() , session, null);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        Uri uri = QCL_Uri.fromFile(file, activity, intent);
        intent.setDataAndType(uri, entry.getMime());
        intent.putExtra("fromQvideoDownloadFolder", true);
        intent.putExtra("waitMiniPlayerClose", true);
        try{
            DebugLog.log( "========= playWithOtherAPP startActivity" );
            activity.startActivity(intent);
        }catch(ActivityNotFoundException e){
            Toast.makeText( activity, R.string.application_not_available, Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Plays a local file with the given player. If a cast device is connected and the MIME subtype
     * is unlisted, it diverts to checkChromecastLocalVideoFormat. On a TAS device the now-playing
     * entry goes to the platform gallery's movie activity when that package can view files.
     * Otherwise QVIDEO and NATIVE start or switch PlayListVideoPlayer, MX goes to
     * startPlayByMXPlayer, and other values do nothing.
     */
    public static void playLocalVideo(String selectedPath, VideoEntry currentEntry, int playType, Activity activity, QCL_Session session) {
        DebugLog.log( "[QNAP]---playLocalVideo" );
        ChromeCastManager mChromCastMgr = UILApplication.getCastManager(activity);
        if(mChromCastMgr != null && mChromCastMgr.isConnected()){

            String mime = currentEntry.getMime();
            String mWithoutRef = "";
            if(mime != null)
                mWithoutRef = mime.substring(mime.indexOf('/')+1);

            DebugLog.log("[QNAP]---playVideo mime:" + mWithoutRef);

            String videoFormat = CommonResource.CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.get(mWithoutRef);

            if (null == videoFormat) {
                checkChromecastLocalVideoFormat(activity, session, currentEntry, null, selectedPath);
                return;
            }
        }

        // This branch reads the now-playing entry at the selected index and its play URL, not
        // currentEntry. It runs outside the try below, so the list must be non-empty and the index
        // valid.
        if (QCL_BoxServerUtil.isTASDevice()) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setType("*/*");
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> appResInfo = pm.queryIntentActivities(intent, 0);
            VideoEntry mSelectedFileInfo = getNowPlayingList().get(getNowPlayingSelectIndex());
            if (mSelectedFileInfo != null) {
                String strmime = mSelectedFileInfo.getMime();
                if (strmime == null || strmime.isEmpty()) {
                    strmime = "video/*";
                }
                Uri uri = Uri.parse(mSelectedFileInfo.getPlayUrl());
                if (!appResInfo.isEmpty()) {

                    for (ResolveInfo ri : appResInfo) {
                        Intent intenttmp = new Intent(android.content.Intent.ACTION_VIEW);
                        if (ri.activityInfo.packageName.toLowerCase().contains("com.android.gallery3d")) {
                            intenttmp.setDataAndType(uri, strmime);
                            intenttmp.setPackage("com.android.gallery3d");
                            intenttmp.setClassName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                            intenttmp.setAction(Intent.ACTION_MAIN);
                            activity.startActivity(intenttmp);
                            return;
                        }
                    }
                }
            }

        }

        try{

            if ( playType == STREAMING_PLAYER_QVIDEO || playType == STREAMING_PLAYER_NATIVE) {
                // Already inside the player: its player type is switched instead of starting a new
                // activity.
                if ( activity instanceof PlayListVideoPlayer ) {
                    int playerType = playType == STREAMING_PLAYER_QVIDEO ? STREAMING_PLAYER_QVIDEO : STREAMING_PLAYER_NATIVE;
                    ((PlayListVideoPlayer)activity).selectOtherPlayer(playerType);
                }else {
                    // The now-playing list and index are handed to PlayListVideoPlayer before the
                    // activity starts.
                    PlayListVideoPlayer.setVideoInfo(  VideoPlayBackUtil.getNowPlayingList() ,VideoPlayBackUtil.getNowPlayingSelectIndex() , session, null);
                    Intent intent = new Intent(activity, PlayListVideoPlayer.class);
                    intent.putExtra("fromQvideoDownloadFolder", true);
                    intent.putExtra("waitMiniPlayerClose", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The player type travels as an extra: 1 for QVIDEO and 3 for NATIVE.
                    if ( playType == STREAMING_PLAYER_QVIDEO ) {
                        intent.putExtra("key_player_type", 1);
                    }else if ( playType == STREAMING_PLAYER_NATIVE ) {
                        intent.putExtra("key_player_type", 3);
                    }

                    activity.startActivity(intent);
                }
            }else if ( playType == STREAMING_PLAYER_MX) {
                startPlayByMXPlayer( activity , currentEntry );
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Local-file counterpart of checkChromecastVideoFormat. It builds the dialog directly, so it
     * must run on the UI thread. Continue starts PlayListVideoPlayer with waitMiniPlayerClose
     * false. Switch repeats the TAS gallery path, then starts the player with disconnectChromecast
     * set. Cancel does nothing.
     */
    protected static void checkChromecastLocalVideoFormat(final Activity activity,
                                                          final QCL_Session session,
                                                          final VideoEntry mSelectedFileInfo,
                                                          final VideoInfo result,
                                                          final String selectedPath) {
        DebugLog.log("[QNAP]---checkChromecastVideoFormat");

        AlertDialog.Builder openVideoDialog = new AlertDialog.Builder(activity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);

        openVideoDialog.setTitle(R.string.check_chromecast_format_waring);
        openVideoDialog.setMessage( R.string.check_chromecast_format_message )
                .setCancelable(false)
                .setPositiveButton(R.string.check_chromecast_continue_play, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        PlayListVideoPlayer.setVideoInfo(VideoPlayBackUtil.getNowPlayingList(),VideoPlayBackUtil.getNowPlayingSelectIndex(), session, null);
                        Intent intent = new Intent(activity, PlayListVideoPlayer.class);
                        intent.putExtra("fromQvideoDownloadFolder", true);
                        intent.putExtra( "waitMiniPlayerClose" , false );
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.check_chromecast_switch_to_stream, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        if (QCL_BoxServerUtil.isTASDevice()) {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            intent.setType("*/*");
                            PackageManager pm = activity.getPackageManager();
                            List<ResolveInfo> appResInfo = pm.queryIntentActivities(intent, 0);
                            VideoEntry mSelectedFileInfo = getNowPlayingList().get(getNowPlayingSelectIndex());
                            if (mSelectedFileInfo != null) {
                                String strmime = mSelectedFileInfo.getMime();
                                if (strmime == null || strmime.isEmpty()) {
                                    strmime = "video/*";
                                }
                                Uri uri = Uri.parse(mSelectedFileInfo.getPlayUrl());
                                if (!appResInfo.isEmpty()) {

                                    for (ResolveInfo ri : appResInfo) {
                                        Intent intenttmp = new Intent(android.content.Intent.ACTION_VIEW);
                                        if (ri.activityInfo.packageName.toLowerCase().contains("com.android.gallery3d")) {
                                            intenttmp.setDataAndType(uri, strmime);
                                            intenttmp.setPackage("com.android.gallery3d");
                                            intenttmp.setClassName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                                            intenttmp.setAction(Intent.ACTION_MAIN);
                                            activity.startActivity(intenttmp);
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        // Without a gallery activity, the in-app player starts with
                        // disconnectChromecast set.
                        PlayListVideoPlayer.setVideoInfo(VideoPlayBackUtil.getNowPlayingList(),VideoPlayBackUtil.getNowPlayingSelectIndex(), session, null);
                        Intent intent = new Intent(activity, PlayListVideoPlayer.class);
                        intent.putExtra("fromQvideoDownloadFolder", true);
                        intent.putExtra("disconnectChromecast", true);
                        intent.putExtra( "waitMiniPlayerClose" , false );
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Starts the MX player flow. When getMXPlayerInstallStatus returns 0, the user is offered an
     * install; otherwise the subtitle picker opens.
     */
    public static void startPlayByMXPlayer( Activity activity , VideoEntry entry) {

        int status = CommonResource.getMXPlayerInstallStatus(activity);
        DebugLog.log("startPlayByMXPlayer status: " + status);
        if( status == 0 ){
            new AlertDialog.Builder( activity , QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0 )
                    .setMessage(R.string.not_install_mx_player_msg)
                    .setCancelable(false)
                    .setOnKeyListener( new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                            if (KeyEvent.KEYCODE_BACK == keyCode) {
                                arg0.dismiss();
                            }
                            return true;
                        }
                    } )
                    .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Passes the player's package id to
                            // QCL_HelperUtil.downloadApplication.
                            QCL_HelperUtil.downloadApplication(activity , "com.mxtech.videoplayer.ad");
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }else{
            showMXPlayerSelectSubtitleDialog( activity , entry );
        }
    }
    public static void showMXPlayerSelectSubtitleDialog( Activity activity , VideoEntry entry ) {
        try{
        // Opens AdvancedSubtitleToMXActivity for a result under request code 1000, with UTF-8 as
        // the charset. If building or starting it fails, the not-available toast is shown.
        Intent advancedSubtitleToMx = AdvancedSubtitleToMXActivity.createIntent(activity,entry,null,null,"UTF-8", 0, null);
        activity.startActivityForResult(advancedSubtitleToMx, 1000);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps codes 1 to 5 to 240, 360, 480, 720 and 1080. Codes 0, 6 and any other value give 0,
     * which callers treat as the original-file height. Example: 4 gives 720.
     */
    public static int transferVideoResolutionDefineToReal(int resolution){
        int realResolution = 0;
        switch ( resolution ){
            case 1:
                realResolution = 240;
                break;
            case 2:
                realResolution = 360;
                break;
            case 3:
                realResolution = 480;
                break;
            case 4:
                realResolution = 720;
                break;
            case 5:
                realResolution = 1080;
                break;
            default:
                realResolution = 0;
                break;
        }
        return realResolution;
    }

}
