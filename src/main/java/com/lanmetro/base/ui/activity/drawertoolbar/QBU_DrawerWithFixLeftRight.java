package com.lanmetro.base.ui.activity.drawertoolbar;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_ParentFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Toolbar activity with a left drawer that slides in, and a fixed left panel beside the main
 * content (shown on demand, e.g. in landscape on large screens). Each holds one fragment.
 */
public abstract class QBU_DrawerWithFixLeftRight extends QBU_Toolbar {
    protected DrawerLayout mDrawerLayout = null;
    protected ActionBarDrawerToggle mDrawerToggle = null;
    protected QBU_BaseFragment mLeftDrawerFragment = null;
    protected QBU_BaseFragment mFixLeftDrawerFragment = null;
    protected QBU_BaseFragment mRightDrawerFragment = null;
    /** The drawer that onDrawerOpened reports. */
    public static final int DRAWER_LEFT = 0;
    public static final int DRAWER_RIGHT = 1;
    protected boolean mShowHomeAsUpIcon = false;
    private boolean mLeftDrawerClosedLocked = false;

    /**
     * Container fragment of a drawer; its root view holds the drawer's fragment.
     */
    public static class DrawerFragment extends QBU_ParentFragment {
        @Override
        protected int getIdFragmentContentLayout() {
            return R.layout.qbu_drawer_fragment;
        }

        @Override
        protected boolean init(ViewGroup rootView) {
            setContainerViewId(R.id.qbu_fl_drawer_container);
            return super.init(rootView);
        }
    }

    @Override
    protected int getIdContentLayout() {
        return R.layout.qbu_drawer_with_fix_left_right;
    }

    @Override
    protected boolean initBaseControl() {
        if (!super.initBaseControl()) return false;
        mDrawerLayout = findViewById(R.id.qbu_dl_drawer_layout);
        mLeftDrawerFragment = (QBU_BaseFragment) getSupportFragmentManager().findFragmentById(R.id.qbu_fragment_left_drawer);
        mFixLeftDrawerFragment = (QBU_BaseFragment) getSupportFragmentManager().findFragmentById(R.id.qbu_fragment_fix_left_drawer);
        if (mDrawerLayout == null || mLeftDrawerFragment == null || mFixLeftDrawerFragment == null) {
            showToast("Fail to get drawer layout or drawer fragments");
            return false;
        }
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.qbu_open, R.string.qbu_close);
        // The toggle takes the toolbar's navigation clicks; while it shows the up arrow instead of
        // the drawer icon, a tap goes back as the home item does in QBU_Toolbar.
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        mDrawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                QBU_DrawerWithFixLeftRight.this.onDrawerOpened(isRightDrawer(drawerView) ? DRAWER_RIGHT : DRAWER_LEFT, true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                QBU_DrawerWithFixLeftRight.this.onDrawerOpened(isRightDrawer(drawerView) ? DRAWER_RIGHT : DRAWER_LEFT, false);
            }
        });
        mDrawerToggle.syncState();
        addFragmentToWaitingInitialList(mLeftDrawerFragment);
        addFragmentToWaitingInitialList(mFixLeftDrawerFragment);
        mRightDrawerFragment = (QBU_BaseFragment) getSupportFragmentManager().findFragmentById(R.id.qbu_fragment_right_drawer);
        if (mRightDrawerFragment != null) {
            addFragmentToWaitingInitialList(mRightDrawerFragment);
        }
        if (defaultOnRightDrawerLocked()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }
        // The fixed panel starts hidden; subclasses show it when the screen allows.
        if (mFixLeftDrawerFragment.getView() != null) mFixLeftDrawerFragment.getView().setVisibility(View.GONE);
        return true;
    }

    public boolean replaceFragmentToLeftDrawer(Fragment fragment) {
        return ((QBU_ParentFragment) mLeftDrawerFragment).replaceChildFragment(fragment);
    }

    public boolean replaceFragmentToFixLeftDrawer(Fragment fragment) {
        return ((QBU_ParentFragment) mFixLeftDrawerFragment).replaceChildFragment(fragment);
    }

    /**
     * Shows or hides the fixed left panel; false when it does not exist.
     */
    public boolean showFixLeftDrawer(boolean isShow) {
        View view = (mFixLeftDrawerFragment != null) ? mFixLeftDrawerFragment.getView() : null;
        if (view == null) return false;
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return true;
    }

    public boolean isFixLeftDrawerVisible() {
        View view = (mFixLeftDrawerFragment != null) ? mFixLeftDrawerFragment.getView() : null;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void openLeftDrawer(boolean open) {
        if (mDrawerLayout == null) return;
        if (open) mDrawerLayout.openDrawer(GravityCompat.START);
        else mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    public boolean replaceFragmentToRightDrawer(Fragment fragment) {
        return mRightDrawerFragment != null && ((QBU_ParentFragment) mRightDrawerFragment).replaceChildFragment(fragment);
    }

    public void openRightDrawer(boolean open) {
        openRightDrawer(open, true);
    }

    /**
     * A right drawer locked by default opens only from here, and is locked again when closed here.
     */
    public void openRightDrawer(boolean open, boolean animate) {
        if (mDrawerLayout == null) return;
        if (defaultOnRightDrawerLocked()) {
            mDrawerLayout.setDrawerLockMode(open ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }
        if (open) mDrawerLayout.openDrawer(GravityCompat.END, animate);
        else mDrawerLayout.closeDrawer(GravityCompat.END, animate);
    }

    public boolean isRightDrawerOpened() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.END);
    }

    /** Whether the right drawer stays shut to swipes, opening only through openRightDrawer. */
    protected boolean defaultOnRightDrawerLocked() {
        return false;
    }

    /** Called when a drawer (DRAWER_LEFT or DRAWER_RIGHT) opens or closes. */
    protected void onDrawerOpened(int drawerType, boolean isOpened) {
    }

    private boolean isRightDrawer(View drawerView) {
        // A <fragment> tag gives its view the tag's id.
        return drawerView.getId() == R.id.qbu_fragment_right_drawer;
    }

    public boolean isLeftDrawerOpened() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Keeps the left drawer closed (no swipe, no toggle) or lets it open again.
     */
    public void lockLeftDrawerClosed(boolean lock) {
        mLeftDrawerClosedLocked = lock;
        if (mDrawerLayout == null) return;
        if (lock) mDrawerLayout.closeDrawer(GravityCompat.START);
        mDrawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED,
                GravityCompat.START);
    }

    public boolean isLeftDrawerClosedLocked() {
        return mLeftDrawerClosedLocked;
    }

    /**
     * Shows the drawer toggle (menu icon) as the home button, or takes it away. The up arrow is
     * shown instead only while home-as-up is on.
     */
    public void setActionBarDisplayHomeAsDrawerToggleEnabled(boolean enable) {
        if (mDrawerToggle == null) return;
        boolean indicator = enable && !mShowHomeAsUpIcon;
        mDrawerToggle.setDrawerIndicatorEnabled(indicator);
        if (mActionBar != null) mActionBar.setDisplayHomeAsUpEnabled(indicator || mShowHomeAsUpIcon);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean setActionBarDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mShowHomeAsUpIcon = showHomeAsUp;
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(!showHomeAsUp && !isLeftDrawerClosedLocked() && !isFixLeftDrawerVisible());
        }
        return super.setActionBarDisplayHomeAsUpEnabled(showHomeAsUp
                || (mDrawerToggle != null && mDrawerToggle.isDrawerIndicatorEnabled()));
    }

    @Override
    public boolean setActionBarDisplayHomeAsCrossEnabled(boolean showHomeAsCross) {
        mShowHomeAsUpIcon = showHomeAsCross;
        if (mDrawerToggle != null && showHomeAsCross) mDrawerToggle.setDrawerIndicatorEnabled(false);
        return super.setActionBarDisplayHomeAsCrossEnabled(showHomeAsCross);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) mDrawerToggle.syncState();
    }
}
