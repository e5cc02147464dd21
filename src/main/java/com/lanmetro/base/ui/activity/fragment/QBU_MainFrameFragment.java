package com.lanmetro.base.ui.activity.fragment;

import android.view.ViewGroup;

import com.lanmetro.base.ui.R;

/**
 * The toolbar activity's main frame, whose child fragments make up the screens. It starts with
 * its own empty container; an activity may replace it with its main content layout and container.
 */
public class QBU_MainFrameFragment extends QBU_ParentFragment {

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_main_frame_fragment;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        setContainerViewId(R.id.qbu_fl_main_frame_container);
        return super.init(rootView);
    }
}
