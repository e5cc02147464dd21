/*
 * Hosts the screen shown inside one video collection: it reads the collection title and display
 * options from its arguments, then fills its content area with a child fragment chosen by the base
 * switcher class. Lifecycle order matters here. onViewCreated reads the arguments and may change
 * the shared display mode in CommonResource before onActivityCreated picks the child. onDetach
 * resets the shared current-collection fields in CommonResource. Activity results, refresh calls
 * and detail-update calls from outside are passed down to the current child fragment.
 */
package com.zendavel.qvideo.fragment.collection;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.fragment.BaseSwitcherFragment;
import com.zendavel.qvideo.fragment.gridlist.VideoGridListFragment;
import com.zendavel.qvideo.util.FragmentCallback;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public class CollectionInsideFragment extends BaseSwitcherFragment
{
    private String mCollectionTitle = "";
    /**
     * Starts from the global display mode; onViewCreated reads it again and may lower it.
     */
    private int displayMode = CommonResource.NOW_DISPLAY_MODE;
    private RelativeLayout progressLayoutAll = null;

    public boolean processBackPressed()
    {
        return super.processBackPressed();
    }

    @Override
    protected boolean init(ViewGroup rootView)
    {
        this.mRootView = rootView;
        return true;
    }

    @Override
    public String getActionBarTitleString()
    {
        // In player mode 2 the action bar gets no title (null); any other mode shows the
        // collection title, which stays empty until the arguments supply one.
        if (CommonResource.MAIN_PAGE_PLAYER_MODE != 2)
        {
            return mCollectionTitle;
        }
        else
        {
            return null;
        }
    }

    @Override
    public int getLayoutResource()
    {
        return R.id.collection_inside_content_frame;
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.activity_collection_video;
    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        return true;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fails on attach, so every later use of mCallbacks can assume the host activity
        // implements FragmentCallback.
        if (!(activity instanceof FragmentCallback))
        {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (FragmentCallback) activity;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log("[QNAP]---onViewCreated()");

        // The title acts as the gate: without a CollectionTitle argument none of the other
        // arguments are read, and the shared display mode is left as it is.
        if (this.getArguments() != null)
        {
            mBundle = this.getArguments();
            if (mBundle != null)
            {
                if (mBundle.getString("CollectionTitle") != null)
                {
                    mCollectionTitle = mBundle.getString("CollectionTitle");
                    mMenuType = mBundle.getInt("menuType", 0);
                    mThumbDisplayMode = mBundle.getInt("CollectionInsideThumbDisplayMode");
                    displayMode = CommonResource.NOW_DISPLAY_MODE;
                    // With VS5 support, mode 2 is replaced by mode 0 and the result is written
                    // back to the global so other screens see the same mode; e.g. a global of 2
                    // becomes 0 both here and in CommonResource.
                    if (CommonResource.IS_SUPPPORT_VS5 && displayMode == 2)
                    {
                        displayMode = 0;
                    }
                    CommonResource.NOW_DISPLAY_MODE = displayMode;

                    DebugLog.log("[QNAP]---CollectionInsideFragment mCollectionTitle:" + mCollectionTitle);
                    DebugLog.log("[QNAP]---CollectionInsideFragment displayMode:" + displayMode);
                }
            }
        }
        // Runs whether or not arguments were present, so the layout must always contain
        // progLayoutAll.
        initLayout(view);
    }

    private void initLayout(View view)
    {
        progressLayoutAll = view.findViewById(R.id.progLayoutAll);
        // Swallows clicks so they do not reach views underneath the progress overlay
        progressLayoutAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle arg0)
    {
        super.onActivityCreated(arg0);
        DebugLog.log("[QNAP]---onActivityCreated()");
        AppCompatActivity activity = this.mActivity;
        // Picks a child only when none is set yet, so a child that survived a recreation is not
        // replaced.
        if (mCurrentFragment == null)
        {
            switchContent(getViewModeFragment());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("[QNAP]---CollectionInsideFragment onActivityResult()");
        FragmentManager fm = getChildFragmentManager();
        if (fm != null)
        {
            List<Fragment> currentFragment = fm.getFragments();
            // Forwards the result to each child that is still attached and not being removed, so a
            // child that started an activity from inside this container receives its result.
            if (currentFragment != null && currentFragment.size() != 0)
            {
                for (Fragment fragment : currentFragment)
                {
                    if (fragment != null && !fragment.isDetached() && !fragment.isRemoving())
                    {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DebugLog.log("[QNAP]---onResume()");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        DebugLog.log("[QNAP]---onDetach()");
        // Leaving the collection clears the shared current-collection state, so later screens do
        // not act as though a collection were still open.
        CommonResource.NOW_ENTER_COLLECTION_VIDEO_ITEM = false;
        CommonResource.CURRENT_COLLECTION_ID = "";
        CommonResource.CURRENT_COLLECTION_NAME = "";
    }

    public Fragment getCurrentChildFragment()
    {
        return mCurrentFragment;
    }

    public void afterUpdateDetail()
    {
        // Delegates only when the current child is a VideoGridListFragment; for any other child,
        // or none, the call does nothing.
        if (mCurrentFragment instanceof VideoGridListFragment)
        {
            ((VideoGridListFragment) mCurrentFragment).afterUpdateDetail();
        }
    }

    public void refresh(boolean isEdit)
    {
        // Same rule as afterUpdateDetail: the isEdit flag reaches only a VideoGridListFragment
        // child.
        if (mCurrentFragment instanceof VideoGridListFragment)
        {
            ((VideoGridListFragment) mCurrentFragment).refresh(isEdit);
        }
    }

}
