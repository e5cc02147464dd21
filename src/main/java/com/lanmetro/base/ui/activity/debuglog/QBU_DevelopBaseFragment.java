package com.lanmetro.base.ui.activity.debuglog;

import android.app.Activity;

import com.lanmetro.base.ui.activity.debuglog.autotest.QBU_DevelopFragmentCallback;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

/**
 * Base of the developer pages: the hosting activity, and its page callbacks when it offers them.
 */
public abstract class QBU_DevelopBaseFragment extends QBU_BaseFragment {
    protected Activity mActivity = null;
    protected QBU_DevelopFragmentCallback mCallbacks = null;

    /**
     * Takes the callbacks from the hosting activity; null when it has none.
     */
    protected void updateCallback() {
        mCallbacks = (getActivity() instanceof QBU_DevelopFragmentCallback) ? (QBU_DevelopFragmentCallback) getActivity() : null;
    }
}
