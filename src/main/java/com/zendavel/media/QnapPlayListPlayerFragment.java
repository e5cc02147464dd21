package com.zendavel.media;

import android.os.Bundle;
import android.view.View;

/**
 * The player of a playlist: previous and next buttons, which the host turns on or off as the
 * playlist allows and which ask it (IPlayerCallback.previous/next) to step to another item.
 */
public class QnapPlayListPlayerFragment extends QnapPlayerFragment {
    private boolean mPreviousEnabled, mNextEnabled;

    public static QnapPlayListPlayerFragment newInstance(IPlayerCallback playerCb, PlayerPanel panel, String location, String title,
                                                         String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam) {
        QnapPlayListPlayerFragment fragment = new QnapPlayListPlayerFragment();
        fragment.mPlayerCb = playerCb;
        fragment.init(panel, location, title, qualityItem, qualityIndex, multiZoneParam);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPreviousButton.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);
        setPreviousBtnStatus(mPreviousEnabled);
        setNextBtnStatus(mNextEnabled);
    }

    public void setPreviousBtnStatus(boolean status) {
        mPreviousEnabled = status;
        if (mPreviousButton != null) mPreviousButton.setEnabled(status);
    }

    public void setNextBtnStatus(boolean status) {
        mNextEnabled = status;
        if (mNextButton != null) mNextButton.setEnabled(status);
    }
}
