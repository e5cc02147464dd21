package org.talraren.filemanager;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;

import java.io.File;

/**
 * Base of the local folder fragments (as LocalFolderBaseActivity is of the local folder screens):
 * the mime table, the picked file and entry, and playing a local file in the app's player or
 * another app.
 */
public abstract class BaseLocalFolderFragment extends BaseFragment {
    protected QCL_File mTargetFile = null;
    protected VideoEntry mCurrentVideoEntry = new VideoEntry();
    protected MimeTypes mMimeTypes;
    /** Message 1: a cast device is chosen but not connected yet, so a progress dialog waits. */
    protected Handler mProgressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                CommonResource.showCustomProgressDialog(mActivity, true, null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = new MimeTypeParser().fromXmlResource(in);
        } catch (Exception e) {
            throw new RuntimeException("BaseLocalFolderFragment: " + e);
        }
    }

    /** playMode: VideoPlayBackUtil.STREAMING_PLAYER_QVIDEO (1) or STREAMING_PLAYER_MX (2). */
    protected void playLocalVideo(String path, VideoEntry entry, int playMode) {
        VideoPlayBackUtil.setFragmentCallback(mCallbacks);
        VideoPlayBackUtil.playLocalVideo(path, entry, playMode, mActivity, mSession);
    }

    protected void streamingVideoWithOtherApps(Activity activity, File file, QCL_Session session, VideoEntry entry) {
        VideoPlayBackUtil.localVideoWithOtherApps(activity, file, session, entry);
    }
}
