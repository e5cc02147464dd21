/*
 * Hosts the advanced subtitle screens inside a dialog. It reads the video, playback and server
 * settings from its arguments and passes all of them except the callback on to
 * AdvancedSubtitleMainMenuFragment, its first child. Child fragments call back into it to set the
 * dialog title, report a chosen subtitle or cancel. Choices and cancels go straight to the
 * SelectedAdvancedSubtitleListener taken from the arguments, so the arguments must carry one
 * before either call is made.
 */
package com.zendavel.qvideo.fragment.advsubtitle;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.VideoEmbeddedSubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.miniplayer.SelectedAdvancedSubtitleListener;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.base.ui.activity.fragment.QBU_MainFrameFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class AdvancedSubtitleParentFragment extends QBU_MainFrameFragment {
    private VideoEntry mVideoEntry;
    private SubtitleEntry mCurrentSubtitle;
    private String mCurrentCharSet;
    private QCL_Server mServer;
    private int mOutputMode;
    private String mDmcRenderId;
    ArrayList<VideoEmbeddedSubtitleEntry> mEmbeddedSubtitleList;
    VideoInfo mVideoInfo;
    /**
     * Arguments for the main menu child, filled once in init.
     */
    private Bundle mBundle = new Bundle();
    private SelectedAdvancedSubtitleListener mCallback;

    @Override
    protected boolean init(ViewGroup v) {
        super.init(v);
        // Starts with the settings title; child screens such as the online search replace it.
        setDialogTitle(getResources().getString(R.string.subtitle_settings));

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mVideoEntry = bundle.getParcelable("videoEntry");
                mVideoInfo = bundle.getParcelable("videoInfo");
                mCurrentSubtitle = bundle.getParcelable("currentSubtitle");
                mCurrentCharSet = bundle.getString("currentCharSet");
                mServer = bundle.getParcelable("server");
                mOutputMode = bundle.getInt("outputMode");
                mDmcRenderId = bundle.getString("dmcRenderId");
                // The callback is read as a Parcelable and cast to the listener type; it is not
                // forwarded to children, which reach it through onSelectedSubtitle and onCancel.
                mCallback = (SelectedAdvancedSubtitleListener) bundle.getParcelable("callback");
                mEmbeddedSubtitleList = (ArrayList<VideoEmbeddedSubtitleEntry>) bundle.getSerializable("embeddedSubtitleList");
            }
        }

        AdvancedSubtitleMainMenuFragment subtitleMainMenuFragment = new AdvancedSubtitleMainMenuFragment();
        mBundle.putParcelable("videoEntry", mVideoEntry);
        mBundle.putParcelable("videoInfo", mVideoInfo);
        mBundle.putParcelable("currentSubtitle", mCurrentSubtitle);
        mBundle.putString("currentCharSet", mCurrentCharSet);
        mBundle.putSerializable("embeddedSubtitleList", mEmbeddedSubtitleList);
        mBundle.putParcelable("server", mServer);
        mBundle.putInt("outputMode", mOutputMode);
        mBundle.putString("dmcRenderId", mDmcRenderId);
        subtitleMainMenuFragment.setArguments(mBundle);
        // Shows the main menu as the first child screen.
        replaceChildFragment(subtitleMainMenuFragment);
        return true;
    }


    public void onSelectedSubtitle(ArrayList<SubtitleInfoItem> downloadSubtitleList, SubtitleEntry choseSubtitleEntry, String charSet, Fragment fragment) {
        mCallback.onSelectedSubtitle(downloadSubtitleList, choseSubtitleEntry, charSet, fragment);
    }

    public void onCancel() {
        mCallback.onCancel();
    }

    public void setDialogTitle(String title) {
        // Needs this fragment to be a child of a DialogFragment whose dialog has already been
        // created.
        DialogFragment parentFragment = (DialogFragment) AdvancedSubtitleParentFragment.this.getParentFragment();
        parentFragment.getDialog().setTitle(title);
    }
}
