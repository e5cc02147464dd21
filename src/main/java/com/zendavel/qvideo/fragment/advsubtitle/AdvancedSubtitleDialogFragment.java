/*
 * Shows a full-screen dialog whose content is an AdvancedSubtitleParentFragment child. The video,
 * subtitle, server, output mode and callback inputs arrive through setters called by newInstance.
 * onCreateView packs them into a Bundle that becomes the child's arguments, so every setter must
 * run before the view is created. The back key first unwinds the child's own back stack and
 * restores the title. When that stack is empty, it dismisses the dialog and turns home-as-up back
 * on in a known host activity.
 */
package com.zendavel.qvideo.fragment.advsubtitle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.VideoEmbeddedSubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.miniplayer.SelectedAdvancedSubtitleListener;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class AdvancedSubtitleDialogFragment extends DialogFragment {
    Context mContext;
    VideoEntry mVideoEntry;
    VideoInfo mVideoInfo;
    ArrayList<VideoEmbeddedSubtitleEntry> mEmbeddedSubtitleList;
    SubtitleEntry mCurrentSubtitle;
    String mCurrentCharSet;
    QCL_Server mServer;
    int mOutputMode;
    /**
     * Only setDmcRenderId changes this; neither factory sets it, so it stays empty unless called
     * separately.
     */
    String mDmcRenderId = "";
    SelectedAdvancedSubtitleListener mCallback;
    AdvancedSubtitleParentFragment parentFragment;
    /**
     * The same Bundle is refilled under the same keys each time the view is created.
     */
    private Bundle mBundle = new Bundle();

    /**
     * Leaves every input except the context unset, so the child receives null entries and an
     * output mode of 0.
     */
    public static AdvancedSubtitleDialogFragment newInstance(Context context) {
        AdvancedSubtitleDialogFragment f = new AdvancedSubtitleDialogFragment();
        f.setContext(context);
        return f;
    }

    public static AdvancedSubtitleDialogFragment newInstance(Context context, VideoEntry videoEntry, VideoInfo videoInfo, ArrayList<VideoEmbeddedSubtitleEntry> embeddedSubtitleList, SubtitleEntry currentSubtitle, String currentCharSet, QCL_Server server, int outputMode, SelectedAdvancedSubtitleListener callback) {
        AdvancedSubtitleDialogFragment f = new AdvancedSubtitleDialogFragment();
        f.setContext(context);
        f.setVideoEntry(videoEntry);
        f.setVideoInfo(videoInfo);
        f.setEmbeddedSubtitleList(embeddedSubtitleList);
        f.setCurrentSubtitle(currentSubtitle);
        f.setCurrentCharSet(currentCharSet);
        f.setServer(server);
        f.setOutputMode(outputMode);
        f.setCallback(callback);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AdvancedSubtitleDialog);
        // A recreated dialog has none of its inputs (the context and callback cannot be kept), so
        // it closes.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_advanced_subtitle_dialog, container, false);
        // Each view creation builds a new child, so any earlier child state is replaced.
        parentFragment = new AdvancedSubtitleParentFragment();
        mBundle.putParcelable("videoEntry", mVideoEntry);
        mBundle.putParcelable("videoInfo", mVideoInfo);
        mBundle.putSerializable("embeddedSubtitleList", mEmbeddedSubtitleList);
        mBundle.putParcelable("currentSubtitle", mCurrentSubtitle);
        mBundle.putString("currentCharSet", mCurrentCharSet);
        mBundle.putParcelable("server", mServer);
        mBundle.putInt("outputMode", mOutputMode);
        mBundle.putString("dmcRenderId", mDmcRenderId);
        // The listener is stored as a Parcelable, so it travels to the child inside the arguments
        // rather than through a reference.
        mBundle.putParcelable("callback", mCallback);

        parentFragment.setArguments(mBundle);

        // The child goes into a container inside this dialog's own layout, so it uses the child
        // fragment manager.
        getChildFragmentManager().beginTransaction().replace(R.id.adv_subtitle_parent, parentFragment).commit();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sizing is done in onStart because the dialog window exists by then. getDialog() is
            // null when the fragment is not shown as a dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is assumed non-null here, so the fragment must be shown as a dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                DebugLog.log("onKey keycode:" + keyCode + " KeyEvent action" + event.getAction());
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Acts only on key-up. A non-empty child stack is popped one level, and the
                    // title goes back to the top-level subtitle settings text.
                    if (parentFragment.getChildFragmentBackStackEntryCount() > 0) {
                        parentFragment.popChildFragmentBackStack();
                        parentFragment.setDialogTitle(getResources().getString(R.string.subtitle_settings));
                    } else {
                        // Dismisses directly through the Dialog. The only hosts whose action bar
                        // is restored are the two activity types checked below.
                        getDialog().dismiss();

                        if (mContext != null) {
                            if (mContext instanceof MainVideoActivityWithCommon) {
                                ((MainVideoActivityWithCommon) mContext).setActionBarDisplayHomeAsUpEnabled(true);
                            } else if (mContext instanceof PlayListVideoPlayer) {
                                ((PlayListVideoPlayer) mContext).setActionBarDisplayHomeAsUpEnabled(true);
                            }
                        }
                    }
                }

                // Returns true only for back, so the dialog consumes both back events and lets
                // other keys reach the views.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    protected void setContext(Context context) {
        mContext = context;
    }

    public void setVideoEntry(VideoEntry videoEntry) {
        // The argument is always what gets stored, so a null argument leaves mVideoEntry null.
        if (mVideoEntry == null) {
            mVideoEntry = new VideoEntry();
        }

        mVideoEntry = videoEntry;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    public void setCallback(SelectedAdvancedSubtitleListener callback) {
        mCallback = callback;
    }

    public void setEmbeddedSubtitleList(ArrayList<VideoEmbeddedSubtitleEntry> embeddedSubtitleList) {
        mEmbeddedSubtitleList = embeddedSubtitleList;
    }

    public void setCurrentSubtitle(SubtitleEntry currentSubtitle) {
        mCurrentSubtitle = currentSubtitle;
    }

    public void setCurrentCharSet(String currentCharSet) {
        mCurrentCharSet = currentCharSet;
    }

    public void setServer(QCL_Server server) {
        mServer = server;
    }

    public void setOutputMode(int outputMode) {
        mOutputMode = outputMode;
    }

    /**
     * Must be called before onCreateView for the id to reach the child's arguments.
     */
    public void setDmcRenderId(String dmcRenderId) {
        mDmcRenderId = dmcRenderId;
    }
}
