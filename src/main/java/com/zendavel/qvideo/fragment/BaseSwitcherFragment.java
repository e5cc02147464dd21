/*
 * Hosts one child fragment inside the container named by the subclass's getLayoutResource() and
 * swaps it between a grid/list video fragment and a timeline fragment. switchContent does every
 * swap: it records the new child in mCurrentFragment, gives it mBundle as arguments and replaces
 * the container through the child fragment manager. The menu type, filter, search value and
 * subtype fields are protected state that subclasses set. They are copied into each new child's
 * constructor, so they must be set before a swap. The remaining lifecycle and menu hooks are left
 * empty.
 */
package com.zendavel.qvideo.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.fragment.gridlist.VideoGridListFragment;
import com.zendavel.qvideo.fragment.timelineview.TimelineViewFragment;
import com.zendavel.qvideo.util.FragmentCallback;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

public abstract class BaseSwitcherFragment extends QBU_BaseFragment
{
    protected View mRootView;
    protected int layoutResourceId = 0;
    /**
     * Set by switchContent before the transaction runs. checkFragmentStatus and closeActionMode
     * read it to decide whether to replace the child or reuse it.
     */
    protected Fragment mCurrentFragment;
    protected QCL_Server currentServer = null;
    protected AppCompatActivity mActivity;
    /**
     * When non-null, this same Bundle object is handed as arguments to every child passed to
     * switchContent.
     */
    protected Bundle mBundle;
    protected int mFilterType = 0;
    protected String mSearchValue = "";
    protected String mSeason = "";
    protected TVshowEntry mTVshowEntry = null;

    protected int mMenuType = 0;
    /**
     * Defaults to 2, which the mapping in getViewModeFragment treats as timeline view.
     */
    protected int mDisplayMode = 2;
    protected String mClassificationInterSubType = "";

    protected FragmentCallback mCallbacks = null;
    protected int mThumbDisplayMode = 0;

    /**
     * Id of the container view in this fragment's layout that receives children through
     * switchContent.
     */
    abstract public int getLayoutResource();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    protected void deinit()
    {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {

    }

    /**
     * Arguments are attached before the transaction so the new child can read them when it is
     * created. commit() only schedules the replacement, while mCurrentFragment changes at once.
     */
    public void switchContent(Fragment fragment) {
        mCurrentFragment = fragment;
        if (mBundle != null)
            mCurrentFragment.setArguments(mBundle);
        getChildFragmentManager().beginTransaction().replace(getLayoutResource(), fragment).commit();
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig)
    {

    }

    @Override
    public String getActionBarSubtitleString()
    {
        return null;
    }

    @Override
    public boolean processBackPressed()
    {
        return false;
    }

    // 0 = grid view, 1 = list view, 2 = timeline view
    protected Fragment getViewModeFragment() {
        Fragment fragment = null;
        // Switches on the shared global display mode, not mDisplayMode, and any value other than 0
        // or 1 yields a timeline. Grid and list children built here get the thumbnail display
        // mode, unlike those built by checkFragmentStatus.
        switch (CommonResource.NOW_DISPLAY_MODE) {
            case 0:
                fragment = new VideoGridListFragment(mMenuType, BaseFragment.ViewMode.GRIDVIEW,mThumbDisplayMode);
                break;
            case 1:
                fragment = new VideoGridListFragment(mMenuType, BaseFragment.ViewMode.LISTVIEW,mThumbDisplayMode);
                break;
            case 2:
                fragment = new TimelineViewFragment(mMenuType, mFilterType, mSearchValue);
                break;
            default:
                fragment = new TimelineViewFragment(mMenuType, mFilterType, mSearchValue);
                break;
        }
        return fragment;
    }

    /**
     * Replaces the child only when its type differs from what viewMode needs: 2 needs a timeline,
     * 0 and 1 need a grid/list fragment. If a grid/list child is already shown for 0 or 1, its
     * mode is switched in place with no transaction. For example, with a grid child and viewMode
     * 1, it calls switchViewMode(LISTVIEW). Any other viewMode changes nothing.
     */
    public void checkFragmentStatus(int viewMode) {
        DebugLog.log("[QNAP]---checkFragmentStatus viewMode:" + viewMode);
        // Create new fragment and transaction
        if (viewMode == 2) {
            if (!(mCurrentFragment instanceof TimelineViewFragment)) {
                switchContent(new TimelineViewFragment(mMenuType, mFilterType, mSearchValue));
            }
        } else if (viewMode == 0) {
            if (!(mCurrentFragment instanceof VideoGridListFragment)) {
                switchContent(new VideoGridListFragment(mMenuType, mClassificationInterSubType, BaseFragment.ViewMode.GRIDVIEW, mFilterType, mSearchValue));
            } else {
                VideoGridListFragment temp = (VideoGridListFragment) mCurrentFragment;
                if (temp != null) {
                    if (viewMode == 0) {
                        temp.switchViewMode(BaseFragment.ViewMode.GRIDVIEW);
                    } else {
                        temp.switchViewMode(BaseFragment.ViewMode.LISTVIEW);
                    }
                }
            }
        } else if (viewMode == 1) {
            if (!(mCurrentFragment instanceof VideoGridListFragment))
                switchContent(new VideoGridListFragment(mMenuType, mClassificationInterSubType, BaseFragment.ViewMode.LISTVIEW, mFilterType, mSearchValue));
            else {
                VideoGridListFragment temp = (VideoGridListFragment) mCurrentFragment;
                if (temp != null) {
                    if (viewMode == 1)
                        temp.switchViewMode(BaseFragment.ViewMode.LISTVIEW);
                    else
                        temp.switchViewMode(BaseFragment.ViewMode.GRIDVIEW);
                }
            }
        }
    }

    public void closeActionMode()
    {
        // Only a BaseFragment child has an action mode to close here; any other child, or a null
        // one, is ignored.
        if(mCurrentFragment instanceof BaseFragment)
           ((BaseFragment)mCurrentFragment).closeActionMode();

    }
}
