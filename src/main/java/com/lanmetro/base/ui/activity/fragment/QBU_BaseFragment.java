/*
 * Abstract base fragment that runs a fixed lifecycle around subclass hooks. onCreateView inflates
 * the layout id the subclass supplies, and onViewCreated keeps that view only if init succeeds.
 * onActivityCreated marks the fragment ready, and onDestroyView calls deinit and clears the stored
 * state. On resume it pushes the subclass title and subtitle to whichever action bar the host has.
 * When the device supports bottom-sheet menus, options and action-mode menus are routed through
 * one static binding object shared by all instances, and clicks on bottom-sheet items are mapped
 * back to the normal menu-item handlers.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_DrawerWithFixLeftRight;
import com.lanmetro.base.ui.activity.fragment.bottomsheet.QBU_BottomSheetDialogFragment;
import com.lanmetro.common.library.util.QCL_AndroidDevice;

public abstract class QBU_BaseFragment extends Fragment {
    /**
     * Values for setCurrentBackIconType; this class only stores and returns the chosen type.
     */
    public static int ACTION_BAR_BACK_ICON_HOME_TYPE = 0;
    public static int ACTION_BAR_BACK_ICON_UP_TYPE = 1;
    public static int ACTION_BAR_BACK_ICON_CROSS_TYPE = 2;

    /**
     * True between onAttach and onDetach; onHiddenChanged reads it when the fragment has no
     * activity.
     */
    protected boolean mAttached = false;
    private ViewGroup mFragmentView = null;
    protected Bundle mSavedInstanceState;
    /**
     * True from onActivityCreated until onDestroyView or onDetach.
     */
    private boolean mReady = false;
    /**
     * When true, onResume skips the title refresh and the options-menu callbacks skip the subclass
     * do* hooks.
     */
    private boolean mIsUIFragmentOnly = false;
    private int mCurrentBackIconType = ACTION_BAR_BACK_ICON_HOME_TYPE;
    private OnFragmentListener mOnFragmentListener = null;
    private ViewPagerInterface mViewPagerInterface = null;

    //add bottomSheet menu
    private static QBU_BottomSheetBindMenu mBottomSheetBindMenu = new QBU_BottomSheetBindMenu();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not resume it, so onResume is called directly here to
        // refresh the title. When the host is a QBU_Base that extends the toolbar to the top, view
        // creation and start are first replayed on the kept view.
        if (!hidden) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                // Only a QBU_Base host can extend the toolbar to the top.
                if (fragmentActivity instanceof QBU_Base && ((QBU_Base) fragmentActivity).isToolBarExtendToTop()) {
                    if(null != mFragmentView) {
                        // Replaying onViewCreated runs init again on the same view, sets the menu
                        // flag again and notifies the listener again.
                        onViewCreated(mFragmentView, mSavedInstanceState);
                        onStart();
                    }
                }
                onResume();
            } else { //if activity is finished
                // Without an activity, a fragment that is also detached finishes its parent
                // fragment's activity if that activity still exists.
                if (!mAttached) {
                    if (getParentFragment() != null) {
                        if (getParentFragment().getActivity() != null) { //if host activity no longer there, finish it
                            getParentFragment().getActivity().finish();
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttached = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttached = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getIdFragmentContentLayout();
        // A layout id of zero or below gives no view, so onViewCreated and init are never reached.
        if (layout <= 0) {
            return null;
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // deinit runs before the references are cleared, so the subclass can still reach its view
        // through getFragmentView.
        deinit();
        mFragmentView = null;
        mSavedInstanceState = null;
        mReady = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAttached = false;
        mReady = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The cast requires the layout root to be a ViewGroup; any other root type throws
        // ClassCastException.
        mFragmentView = (ViewGroup) view;
        mSavedInstanceState = savedInstanceState;
        // If init returns false, the stored view and state are dropped, the menu flag is not set
        // and the listener is not told.
        if (init((ViewGroup) view)) {
            setHasOptionsMenu(hasFragmentOptionsMenu());
            if (mOnFragmentListener != null) {
                mOnFragmentListener.onFragmentViewCreated(this, view, savedInstanceState);
            }
        } else {
            mFragmentView = null;
            mSavedInstanceState = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mReady = true;
        if (mOnFragmentListener != null) {
            mOnFragmentListener.onFragmentActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isUIFragmentOnly()) {
            // UI-only fragments leave the host's title unchanged.
            refreshActionBarTitle();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigurationChanged(newConfig);
    }

    protected abstract void doConfigurationChanged(Configuration newConfig);

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Subclass menus are created only for fragments that are not UI-only and declare an
        // options menu.
        if (!isUIFragmentOnly() && hasFragmentOptionsMenu()) {
            doCreateOptionsMenu(menu, inflater);
        }
    }

    protected abstract void doCreateOptionsMenu(Menu menu, MenuInflater inflater);

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        // On this path super.onPrepareOptionsMenu is not called. The subclass prepares the menu
        // first, then the shared binding gets the menu plus a listener that maps a clicked
        // bottom-sheet item id back to its MenuItem.
        if (QCL_AndroidDevice.isSupportBottomSheetMenu()) {
            if (!isUIFragmentOnly() && hasFragmentOptionsMenu()) {
                doPrepareOptionsMenu(menu);
            }
            if (null != mBottomSheetBindMenu) {
                mBottomSheetBindMenu.onPrepareOptionsMenu(menu, new QBU_BottomSheetDialogFragment.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(int whichItem, Drawable drawable, View anchorView, int tag, Object data) {
                        // If whichItem is not in the menu, findItem returns null;
                        // onOptionsItemSelected then skips the binding call but still passes null
                        // to doOptionsItemSelected.
                        MenuItem menuItem = menu.findItem(whichItem);
                        onOptionsItemSelected(menuItem);
                    }
                });
            }
        } else {
            super.onPrepareOptionsMenu(menu);
            if (!isUIFragmentOnly() && hasFragmentOptionsMenu()) {
                doPrepareOptionsMenu(menu);
            }
        }
    }

    protected abstract void doPrepareOptionsMenu(Menu menu);


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The subclass handler runs first, and the binding then always gets the item with the
        // action-mode flag false. The binding's result is ignored, so only the subclass result can
        // stop the fall-through to super.
        if (QCL_AndroidDevice.isSupportBottomSheetMenu()) {
            boolean isSelected = false;
            if (!isUIFragmentOnly() && hasFragmentOptionsMenu()) {
                isSelected = doOptionsItemSelected(item);
            }
            if (null != item && null != mBottomSheetBindMenu) {
                mBottomSheetBindMenu.onOptionsItemSelected(item, false, getFragmentManager());
            }
            if (isSelected) {
                return true;
            }
        } else {
            // Short-circuiting means doOptionsItemSelected runs only for fragments that are not
            // UI-only and declare an options menu.
            if (!isUIFragmentOnly() && hasFragmentOptionsMenu() && doOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * call doOptionsItemSelected() after execute this method.
     */
    protected void setMenuBindToBottomSheetMenuParams(QBU_BottomSheetBindMenu.Params params) {
        // Stored in the shared static binding, so it affects every fragment using it.
        if (null != mBottomSheetBindMenu) {
            mBottomSheetBindMenu.setBottomSheetMenuParams(params);
        }
    }


    /***
     * after execute this method, if you want to set System Popup menu,  call doPrepareOptionsMenu, make sure onPrepareOptionsMenu will not finish entire menu .
     * @param menu {@link Menu}
     * @param listener {@link QBU_BottomSheetDialogFragment.OnItemClickListener}
     */
    public void setPopupMenuBindToBottomSheetMenu(@NonNull Menu menu, @NonNull QBU_BottomSheetDialogFragment.OnItemClickListener listener) {
        if (null != mBottomSheetBindMenu) {
            mBottomSheetBindMenu.onPopupToBottomSheetMenu(menu, getFragmentManager(), listener);
        }
    }

    @Nullable
    public abstract String getActionBarTitleString();

    @Nullable
    public abstract String getActionBarSubtitleString();

    protected abstract boolean hasFragmentOptionsMenu();

    protected abstract boolean init(ViewGroup container);

    protected abstract void deinit();

    protected abstract int getIdFragmentContentLayout();

    public abstract boolean processBackPressed();

    /**
     * Empty by default; this class never calls it.
     */
    public void onFragmentResume() {

    }

    /***
     * By overriding this method, you can inflate QBU_Base's {@link androidx.appcompat.widget.Toolbar}, when your fragment {@link Fragment#setHasOptionsMenu(boolean)} set true
     * @return {@link QBU_Base.ToolbarDefaultLayout}
     */
    public QBU_Base.ToolbarDefaultLayout getToolbarFragmentCustomLayout() {
        // Null means no custom toolbar layout.
        return null;
    }

    protected abstract boolean doOptionsItemSelected(MenuItem item);

    /**
     * Returns the same callback instance on every call.
     */
    public final ActionMode.Callback getStartSupportActionMode() {
        return mFragmentActionModeCallback;
    }
    private final ActionMode.Callback mFragmentActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                // On bottom-sheet devices the action-mode menu is handed to the shared binding
                // with a listener that routes clicks to onActionItemClicked. False is returned
                // either way, and a missing resource is only printed.
                if (QCL_AndroidDevice.isSupportBottomSheetMenu() && null != mBottomSheetBindMenu) {
                    mBottomSheetBindMenu.onPrepareOptionsMenuInActionMode(menu, new QBU_BottomSheetDialogFragment.OnItemClickListener() {
                        @Override
                        public void onItemClickListener(int whichItem, Drawable actionItemDrawable, View actionMenuItemView, int id, Object itemClickListenerData) {
                            MenuItem menuItem = menu.findItem(whichItem);
                            onActionItemClicked(mode, menuItem);
                        }
                    });
                    return false;
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The binding gets the first chance, with the action-mode flag true. If it does not
            // handle the click and the mode's tag is another ActionMode.Callback, the click is
            // forwarded to that callback and reported as handled. Otherwise, including on devices
            // without bottom-sheet support, false is returned.
            if (QCL_AndroidDevice.isSupportBottomSheetMenu()) {
                boolean isSelected = false;
                if (null != mBottomSheetBindMenu) {
                    isSelected = mBottomSheetBindMenu.onOptionsItemSelected(item, true, getFragmentManager());
                }
                if (!isSelected && mode.getTag() instanceof ActionMode.Callback) {
                    ((ActionMode.Callback) mode.getTag()).onActionItemClicked(mode, item);
                    return true;
                }
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };

    public int getCurrentBackIconType() {
        return mCurrentBackIconType;
    }

    public boolean isUIFragmentOnly() {
        return mIsUIFragmentOnly;
    }

    public void setUIFragmentOnly(boolean isUiFragmentOnly) {
        mIsUIFragmentOnly = isUiFragmentOnly;
    }

    public ViewGroup getFragmentView() {
        return mFragmentView;
    }

    public void refreshActionBarTitle() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // A null title or subtitle leaves that text unchanged; with no activity, nothing happens.
        String actionBarTitleString = getActionBarTitleString();
        String actionBarSubtitleString = getActionBarSubtitleString();
        // QBU_Base hosts use their own setters, AppCompat hosts use the support action bar, and
        // any other activity uses the platform action bar if it has one.
        if (activity instanceof QBU_Base) {
            if (actionBarTitleString != null) {
                ((QBU_Base) activity).setActionBarTitle(actionBarTitleString);
            }

            if (actionBarSubtitleString != null) {
                ((QBU_Base) activity).setActionBarSubtitle(actionBarSubtitleString);
            }
        } else if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (actionBarTitleString != null) {
                    actionBar.setTitle(actionBarTitleString);
                }

                if (actionBarSubtitleString != null) {
                    actionBar.setSubtitle(actionBarSubtitleString);
                }
            }
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                if (actionBarTitleString != null) {
                    actionBar.setTitle(actionBarTitleString);
                }

                if (actionBarSubtitleString != null) {
                    actionBar.setSubtitle(actionBarSubtitleString);
                }
            }
        }
    }

    public void setCurrentBackIconType(int nType) {
        mCurrentBackIconType = nType;
    }

    public void setActionBarDisplayHomeAsUpEnabled(boolean enable) {
        Activity activity = getActivity();
        if (activity != null) {
            // The drawer type is tested before QBU_Base, so a host that is an instance of both
            // uses the drawer's method.
            if (activity instanceof QBU_DrawerWithFixLeftRight) {
                ((QBU_DrawerWithFixLeftRight) activity).setActionBarDisplayHomeAsUpEnabled(enable);
            } else if (activity instanceof QBU_Base) {
                ((QBU_Base) activity).setActionBarDisplayHomeAsUpEnabled(enable);
            } else if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(enable);
                }
            } else {
                android.app.ActionBar actionBar = activity.getActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(enable);
                }
            }
        }
    }

    public void setActionBarDisplayHomeAsCrossEnabled(boolean enable) {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof QBU_DrawerWithFixLeftRight) {
                ((QBU_DrawerWithFixLeftRight) activity).setActionBarDisplayHomeAsCrossEnabled(enable);
            } else if (activity instanceof QBU_Base) {
                ((QBU_Base) activity).setActionBarDisplayHomeAsCrossEnabled(enable);
            } else if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(R.drawable.qbu_ic_actionbar_close);
                    actionBar.setDisplayHomeAsUpEnabled(enable);
                }
            } else {
                android.app.ActionBar actionBar = activity.getActionBar();
                if (actionBar != null) {
                    actionBar.setIcon(R.drawable.qbu_ic_actionbar_close);
                    actionBar.setDisplayHomeAsUpEnabled(enable);

                }
            }
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void setOnFragmentListener(OnFragmentListener listener) {
        mOnFragmentListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here so no listener callbacks are delivered after destroy.
        mOnFragmentListener = null;
    }

    public void setViewPagerInterface(ViewPagerInterface viewPagerInterface) {
        mViewPagerInterface = viewPagerInterface;
    }

    public void populateViewForOrientation(LayoutInflater inflater, ViewGroup rootView, int layoutId) {
        if (rootView != null) {
            // Replaces every child of rootView with a fresh inflation of layoutId, then runs init
            // on it. init's result is ignored and mFragmentView is left as it was; nothing happens
            // when rootView is null.
            rootView.removeAllViewsInLayout();
            inflater.inflate(layoutId, rootView);
            init(rootView);
        }
    }

    /**
     * onFragmentViewCreated fires only after init succeeds; onFragmentActivityCreated fires from
     * onActivityCreated after the fragment is marked ready.
     */
    public static interface OnFragmentListener {
        public void onFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState);

        public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState);
    }

    public static interface ViewPagerInterface {
        public void showViewPagerTabIcon(boolean isShown, int pageIndex);

        public void hideViewPagerTabIcon();
    }
}
