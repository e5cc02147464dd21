/*
 * Base activity for local-folder screens that ties a cast session to a pending target file.
 * onCreate sets up the shared multi-zone manager, the event object, the MIME table and a fresh
 * VideoEntry. onResume and onPause attach and detach the cast listener. mTargetFile is cleared on
 * resume, on any key in the progress dialog and on disconnect. The listener shows a progress
 * dialog on remote invoke only while a target file is set. It also flips the static manual-connect
 * flag and the multi-zone output settings when a device connects or disconnects.
 */
package com.zendavel.qvideo;

import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.postevent.PostMessageEvent;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public abstract class LocalFolderBaseActivity extends BaseActivity {
    protected QCL_File mTargetFile = null;
    /**
     * Static, so the value is shared by every instance and outlives any one activity.
     */
    public static String pathLocal = "";
    public static QCL_File aLocalFile = null;
    private PostMessageEvent mPostMessageEvent;
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
    protected VideoEntry mCurrentVideoEntry;
    protected MimeTypes mMimeTypes;
    /**
     * Static flag, set true on device connect and false on disconnect or when onResume finds no
     * connected application.
     */
    public static boolean mConnectCastManually = false;
    /**
     * Static and reassigned by every onCreate, so it holds whatever getInstance returned last.
     */
    public static MultiZoneManager mMultiZoneManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.log("[QNAP]---onCreate() called");
        super.onCreate(savedInstanceState);
        mMultiZoneManager = MultiZoneManager.getInstance(this,null);
        mPostMessageEvent = new PostMessageEvent();
        // Must run before subclasses read mMimeTypes; a parse failure throws and aborts onCreate.
        getMimeTypes();
        mCurrentVideoEntry = new VideoEntry();
    }

    @Override
    protected void onResume()
    {
        DebugLog.log("[QNAP]---onResume() called");
        if (mCastManager != null) {
            DebugLog.log("[QNAP]---onResume setCastListener");
            // Paired with removeCastListener in onPause, so callbacks arrive only while the screen
            // is in the foreground.
            mCastManager.setCastListener(mCastListenerImpl);
        }
        if(!mCastManager.isApplicationConnected()){
            DebugLog.log("[QNAP]---onResume !isConnected()");
            mConnectCastManually = false;
        }
        // Cleared on every resume, so a remote invoke after returning shows no progress dialog
        // until a subclass sets a new target.
        mTargetFile = null;
        super.onResume();
    }

    @Override
    protected void onPause() {
        DebugLog.log("[QNAP]---onPause() called");
        mCastManager.removeCastListener(mCastListenerImpl);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DebugLog.log("[QNAP]---onDestroy() called");
        super.onDestroy();
    }

    /**
     * Parses the mimetypes XML resource and turns either checked parse error into a
     * RuntimeException.
     */
    protected void getMimeTypes(){
        MimeTypeParser mtp = new MimeTypeParser();

        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes =  mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("[QNAP]---", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("[QNAP]---", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Fires for any key and action, down or up. Returning false lets the dialog still
            // handle the key itself.
            mTargetFile = null;
            return false;
        }
    }

    public class BaseChromecastListener extends MediaCastListenerImpl {
        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log("[QNAP]---onChromecastInvoke()");
            // With no target file there is nothing to cast, so no progress dialog is shown.
            if (mTargetFile == null) {
                DebugLog.log("[QNAP]---onChromecastInvoke() mTargetFile == null");
                return;
            }
            CommonResource.showCustomProgressDialog(LocalFolderBaseActivity.this, false, null);
        }

        @Override
        public void onDeviceConnected(CastDevice castDevice) {
            DebugLog.log("[QNAP]---onDeviceConnected()");
            mConnectCastManually = true;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
                mMultiZoneManager.setRenderDeviceOutputMode(1);
            }
        }

        @Override
        public void onDeviceDisconnected() {
            DebugLog.log("[QNAP]---onDeviceDisconnected()");
            mConnectCastManually = false;
            mTargetFile = null;
            // The same event object is reused on every disconnect; the flag is set here and not
            // reset in this class.
            mPostMessageEvent.setChromecastDisConnected(true);
            EventBus.getDefault().post(mPostMessageEvent);
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
                mMultiZoneManager.setRenderDeviceOutputMode(0);
            }
        }
    }
}
