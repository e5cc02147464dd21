/*
 * Shows one TV show as a set of swipeable child video pages with a tab strip, under an activity
 * toolbar whose background is stretched to cover that strip. init reads the show entry and server
 * from the arguments, hands both to a TabPagerViewAdapter, and binds that adapter to the ViewPager
 * and the TabLayout. When a page is selected, the fragment records its index, ends the adapter's
 * action mode and applies the global display mode to the newly shown page. Menu item selections go
 * to that same page. Toolbar overlap is switched on when the view is created, re-applied by a
 * delayed handler message, and switched off in onDestroy.
 */
package com.zendavel.qvideo.fragment.gridlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.TabPagerViewAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class TVshowVideoGridListFragment extends BaseFragment {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener mPageChangeListener = null;
    private TabPagerViewAdapter mTabPageAdapter = null;
    private TabLayout tabs;
    /**
     * Cached page fragment. It is refreshed on every page selection, or filled lazily by
     * getTabPageCurrentFragment from mPage.
     */
    private Fragment mTabPageCurrentFragment = null;
    private RelativeLayout rootView;
    private TVshowEntry entry = null;
    /**
     * Index of the last selected page. It starts at 0, so a lookup made before any swipe resolves
     * to the first tab.
     */
    private int mPage = 0;
    /**
     * The view the activity toolbar background was fitted to, kept so onDestroyView can undo
     * exactly that fit.
     */
    private View toolbarBackgroundFitTarget;

    /** Height of the season tab strip below the toolbar, in dp; the toolbar background extends over it. */
    private static final int SEASON_TAB_STRIP_SEED_HEIGHT_IN_DP = 48;

    @Override
    public QBU_Base.ToolbarDefaultLayout getToolbarFragmentCustomLayout() {
        // The background extends SEASON_TAB_STRIP_SEED_HEIGHT_IN_DP dp below the toolbar, so it
        // also sits behind the tab strip.
        QBU_Base.ToolbarDefaultLayout layout = new QBU_Base.ToolbarDefaultLayout(true, R.drawable.ic_bg_main, R.drawable.nav_action_ham );
        layout.setToolbarBackgroundExtendBelowToolbarInDp(SEASON_TAB_STRIP_SEED_HEIGHT_IN_DP);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Overlap is switched on before the base class handles the new view.
        updateOverlapToolbar( true );
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The fit is undone only if one was recorded and the host still implements QBU_Toolbar.
        // The field is cleared either way, so no view reference outlives the view hierarchy.
        if( toolbarBackgroundFitTarget != null && getActivity() instanceof QBU_Toolbar ){
            ((QBU_Toolbar) getActivity()).clearToolbarBackgroundFit(toolbarBackgroundFitTarget);
        }
        toolbarBackgroundFitTarget = null;
        super.onDestroyView();
    }

    public void updateOverlapToolbar( boolean isOverlap ){
        // The host must be a QBU_Toolbar activity, because the cast is unchecked. true passes 1
        // and false passes 0.0f to setOverlapToolbarBackground.
        if( isOverlap ){
            ((QBU_Toolbar)getActivity()).setOverlapToolbarBackground(true, 1);
        } else {
            ((QBU_Toolbar)getActivity()).setOverlapToolbarBackground(false, 0.0f);
        }
    }

    @Override
    public boolean processBackPressed() {
        return super.processBackPressed();
    }

    public void updateView() {
        // Posts message 0 after 100 ms. Several calls inside that window queue several messages,
        // and each one re-applies the same overlap state.
        mSetHomeupHandler.sendEmptyMessageDelayed(0, 100);
    }

    public void updateUI() {
        mSetHomeupHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * The no-argument Handler binds to the creating thread's Looper. Any exception, such as the
     * one thrown when getActivity returns null after detaching, is caught and printed so a late
     * message does not crash.
     */
    private Handler mSetHomeupHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        ((QBU_Toolbar)getActivity()).setOverlapToolbarBackground(true, 1);
                        // rootView is null until init runs. requestLayout makes the layout be
                        // redone with the overlap applied.
                        if (rootView != null)
                            rootView.requestLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Overlap is switched off, with 0.0f, after the base class teardown has run.
        updateOverlapToolbar( false);
    }

    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected boolean init(ViewGroup fragementView) {
        rootView = (RelativeLayout) fragementView.findViewById(R.id.root_layout);
        pager = (ViewPager) fragementView.findViewById(R.id.pager);
        tabs = (TabLayout) fragementView.findViewById(R.id.tabs);
        // appbar_tab is optional. If it is absent, no toolbar fit is set and onDestroyView has
        // nothing to clear.
        View appbarTab = fragementView.findViewById(R.id.appbar_tab);
        // Let the activity's toolbar background reach down to the bottom of the tab bar.
        if(appbarTab != null && getActivity() instanceof QBU_Toolbar) {
            toolbarBackgroundFitTarget = appbarTab;
            ((QBU_Toolbar) getActivity()).setToolbarBackgroundFitBottomOf(appbarTab);
        }

        // Only onPageSelected acts; the scroll callbacks are empty.
        mPageChangeListener = new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                mPage = position;
                if (mTabPageAdapter != null) {
                    // Any action mode left from the previous page is ended before the new page
                    // takes over.
                    mTabPageAdapter.disableActionMode();
                    // The cast below assumes every page fragment is a VideoGridListFragment.
                    mTabPageCurrentFragment = mTabPageAdapter.getCurrentPageFragment(position);
                    if (mTabPageCurrentFragment != null) {
                        // NOW_DISPLAY_MODE 0 gives the grid view and any other value gives the
                        // list view; for example, 1 selects LISTVIEW.
                        if (CommonResource.NOW_DISPLAY_MODE == 0)
                            ((VideoGridListFragment) mTabPageCurrentFragment).switchViewMode(ViewMode.GRIDVIEW);
                        else
                            ((VideoGridListFragment) mTabPageCurrentFragment).switchViewMode(ViewMode.LISTVIEW);
                    }
                }
            }
        };

        // Without arguments, entry stays null and currentServer keeps its current value; both are
        // still passed to the adapter.
        if (getArguments() != null) {
            entry = getArguments().getParcelable("TV_SHOW");
            currentServer = getArguments().getParcelable("server");
        }
        mTabPageAdapter = new TabPagerViewAdapter(getChildFragmentManager());
        mTabPageAdapter.setServer(currentServer);
        mTabPageAdapter.setTVshowEntry(entry);
        mTabPageAdapter.setContext(mActivity);
        pager.setAdapter(mTabPageAdapter);
        pager.addOnPageChangeListener(mPageChangeListener);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on swipe.
        pager.setOffscreenPageLimit(3);
        // Runs after setAdapter, so the tabs are built from the adapter's page titles and stay in
        // sync with swipes.
        tabs.setupWithViewPager(pager);
        return true;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_grid_list_tv_show_inside;
    }

    public Fragment getTabPageCurrentFragment(){
        // Fills the cache from mPage when no page selection has set it yet; the result stays null
        // while the adapter is null.
        if (mTabPageCurrentFragment == null) {
            if (mTabPageAdapter != null) {
                mTabPageCurrentFragment = mTabPageAdapter.getCurrentPageFragment(mPage);
            }
        }
        return mTabPageCurrentFragment;
    }

    @Override
    public String getActionBarTitleString() {
        // Player mode 2 gives a null title. Any other mode gives the show name, or "" when entry
        // or its name is null.
        if(CommonResource.MAIN_PAGE_PLAYER_MODE != 2){
            if(entry != null && entry.getTvName() != null){
                return entry.getTvName();
            }
        }else{
            return null;
        }
        return "";
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        try {
            // A null page returns false. A page that is not a BaseFragment throws
            // ClassCastException, which is caught, so the method also returns false.
            BaseFragment currentFragment = (BaseFragment) getTabPageCurrentFragment();
            if (currentFragment != null) {
                return currentFragment.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.doCreateOptionsMenu(menu, inflater); // 確保父類別的方法被呼叫
    }

    /**
     * Returns null until init has run.
     */
    public TabPagerViewAdapter getTabPageAdapter(){
        return this.mTabPageAdapter;
    }
}
