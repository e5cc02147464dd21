/*
 * Hosts a search-result child fragment inside the search screen. A caller hands over the child
 * with setNewContent, and init, once the root view exists, shows the result frame, hides the
 * history frame and switches to that child. Menu selections are forwarded to the child when it is
 * a BaseFragment, while the keyword and collection flag are only stored.
 */
package com.zendavel.qvideo.activity.search;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.fragment.BaseSwitcherFragment;

public class TextSearchResultFragment extends BaseSwitcherFragment {
    protected String mAdvancedTextSearchKeyword = "";
    private boolean isSearchCollection = false;
    protected int mFilterType = 1;
    protected int mMenuType = 0;
    protected int mDisplayMode = 2;
    protected String mClassificationInterSubType = "";
    protected FrameLayout searchResule = null;
    protected FrameLayout searchHistory = null;

    @Override
    public int getLayoutResource() {
        return R.id.search_content_frame;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.activity_video_search;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        findViewsById(mRootView);
        // A child set with setNewContent after this point is not shown until switchContent runs
        // again; without an earlier setNewContent call nothing is switched in.
        if (null != mCurrentFragment)
            switchContent(mCurrentFragment);
        return true;
    }

    /**
     * Either frame may be absent from the inflated layout, so each lookup is null-checked before
     * its visibility is set.
     */
    private void findViewsById(View rootView) {
        searchResule = (FrameLayout)rootView.findViewById(R.id.search_content_frame);
        if(searchResule != null)
            searchResule.setVisibility(View.VISIBLE);
        searchHistory = (FrameLayout)rootView.findViewById(R.id.search_history);
        if(searchHistory != null)
            searchHistory.setVisibility(View.GONE);
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.search_result);
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        // The child handles the item through doOptionsItemInSearch, and false is returned in every
        // case, including when no child is set.
        if(mCurrentFragment != null){
            if(mCurrentFragment instanceof BaseFragment)
                ((BaseFragment)mCurrentFragment).doOptionsItemInSearch(item);
        }
        return false;
    }

    public void setKeyword(String advancedSearchKeyword){
        this.mAdvancedTextSearchKeyword = advancedSearchKeyword;
    }

    public void setSearchCollection(boolean isSearchCollection) {
        this.isSearchCollection = isSearchCollection;
    }

    public void setNewContent(Fragment newContent) {
        // Only stores the fragment; it becomes visible when init next calls switchContent.
        mCurrentFragment = newContent;
    }

    public Fragment getCurrentChildFragment() {
        return mCurrentFragment;
    }

}
