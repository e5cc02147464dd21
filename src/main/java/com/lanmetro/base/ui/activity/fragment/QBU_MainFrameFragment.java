package com.lanmetro.base.ui.activity.fragment;

import com.lanmetro.base.ui.R;

/**
 * The toolbar activity's main frame: an empty container into which the activity puts its main
 * content layout and whose child fragments make up the screens.
 */
public class QBU_MainFrameFragment extends QBU_ParentFragment {

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_main_frame_fragment;
    }
}
