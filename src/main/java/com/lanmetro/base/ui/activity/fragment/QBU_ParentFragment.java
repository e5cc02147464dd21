/*
 * Hosts child fragments in one container view and manages navigation between them. Every add and
 * replace overload funnels into the seven-argument replaceChildFragment. That method may first pop
 * child back-stack entries, then hides or replaces the current children and commits. When this is
 * a QBU_MainFrameFragment using its own container, it also updates the action bar home icon and
 * reports the push to a QBU_Base activity. Back presses go to the visible child first, then pop
 * one child entry, and each pop recomputes the home icon and reports to the activity.
 * setContainerViewId must set a positive id of a view inside this fragment's view before any add
 * or replace can succeed.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;
import java.util.Stack;

public abstract class QBU_ParentFragment extends QBU_BaseFragment {
    /**
     * -1 means unset; while it stays non-positive, replaceChildFragment returns false.
     */
    protected int mContainerViewId = -1;
    /**
     * Holds fragments that were on top when a back-stacked replace ran, at most one per class
     * name; this class only pushes to it and hands it to the activity on each pop.
     */
    private Stack<Fragment> fragmentBackStack = new Stack<Fragment>();

    /**
     * When true, the main-frame host keeps the home-as-up icon even with an empty back stack, and
     * setActionBarHomeIcon always enables up.
     */
    protected boolean mSetHomeAsUpWhenStackZero = false;
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Returns true when the press is consumed. A detached fragment never consumes it. Otherwise a
     * visible QBU_BaseFragment child gets the first chance, and only if it declines is one child
     * back-stack entry popped.
     */
    @Override
    public boolean processBackPressed() {
        if (!mAttached)
            return false;

        Fragment frag = this.getVisibleChildFragment();
        if (frag != null && (frag instanceof QBU_BaseFragment)) {
            if ((((QBU_BaseFragment) frag).processBackPressed())) {
                return true;
            }
        }

        if (getChildFragmentBackStackEntryCount() > 0) {
            popChildFragmentBackStack();
            return true;
        }
        return false;
    }

    /**
     * Takes the second-to-last child fragment as the reference, and the icon is enabled only when
     * the count read here is above one. For example, in main-frame mode without the flag, a count
     * of 2 with a cross-type reference enables the cross icon, while a count of 1 disables the
     * icon. Other hosts, or the flag set, always enable up.
     */
    private void setActionBarHomeIcon() {
        int backStackEntryCount = getChildFragmentBackStackEntryCount();
        Fragment fragment = null;
        if (getAllChildFragmentList().size() > 1) {
            fragment = getAllChildFragmentList().get(getAllChildFragmentList().size() - 2);
        }
        if((this instanceof QBU_MainFrameFragment) && !mSetHomeAsUpWhenStackZero) {
            if (fragment instanceof QBU_BaseFragment) {
                if (((QBU_BaseFragment) fragment).getCurrentBackIconType() == ACTION_BAR_BACK_ICON_CROSS_TYPE) {
                    setActionBarDisplayHomeAsCrossEnabled(backStackEntryCount > 1);
                } else {
                    setActionBarDisplayHomeAsUpEnabled(backStackEntryCount > 1);
                }
            } else {
                setActionBarDisplayHomeAsUpEnabled(backStackEntryCount > 1);
            }
        } else {
            setActionBarDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    public int getContainerViewId() {
        return mContainerViewId;
    }

    /**
     * Non-positive ids are ignored, so the previous id stays.
     */
    public void setContainerViewId(int containerViewId) {
        if (containerViewId > 0)
            mContainerViewId = containerViewId;
    }

    /**
     * Replaces the whole content of the fragment view with a freshly inflated layout. It returns
     * false for a non-positive id, a missing activity or fragment view, or any logged exception.
     * Existing views are removed before inflating, so a later failure leaves the view empty.
     */
    public boolean addViewToFragmentContainer(int resId) {
        if (resId <= 0)
            return false;

        try {
            Activity activity = getActivity();
            if (activity == null)
                return false;

            ViewGroup fragmentView = getFragmentView();
            if (fragmentView == null)
                return false;

            removeAllViewsFromFragmentContainer();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return false;
            }

            // The parent supplies layout params, but attachToRoot is false, so the view is added
            // explicitly below.
            View view = inflater.inflate(resId, fragmentView, false);
            if (view == null) {
                return false;
            }

            fragmentView.addView(view);
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }

        return true;
    }

    public boolean removeViewFromFragmentContainer(View view) {
        if (view == null)
            return false;

        ViewGroup fragmentView = getFragmentView();
        if (fragmentView == null)
            return false;

        fragmentView.removeView(view);
        return true;
    }

    public boolean removeAllViewsFromFragmentContainer() {
        ViewGroup fragmentView = getFragmentView();
        if (fragmentView == null)
            return false;

        fragmentView.removeAllViews();
        return true;
    }

    /**
     * Scans from the end so the most recently added visible child wins; null entries are skipped,
     * and null is returned if no child is visible.
     */
    public Fragment getVisibleChildFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null)
            return null;

        Fragment foundVisibleFragment = null;
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment frag = fragments.get(i);
            if (frag == null)
                continue;
            if (frag.isVisible()) {
                foundVisibleFragment = frag;
                break;
            }
        }
        return foundVisibleFragment;
    }

    public List<Fragment> getAllChildFragmentList() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null)
            return null;
        return fragments;
    }

    public int getChildFragmentBackStackEntryCount() {
        return getChildFragmentManager().getBackStackEntryCount();
    }

    /**
     * Does nothing with an empty back stack. Before popping, it records the last child as the
     * removed one and the one before it as the new top; both stay null for an empty list, and the
     * top stays null for a single child. Both are passed with fragmentBackStack to a QBU_Base
     * activity after the home icon is updated.
     */
    public void popChildFragmentBackStack() {
        if (getChildFragmentBackStackEntryCount() > 0) {
            FragmentManager manager = getChildFragmentManager();
            Fragment removeFragment = null;
            Fragment currentTopFragment = null;
            List<Fragment> fragItems = getChildFragmentManager().getFragments();
            if(fragItems != null){

                List<Fragment> fragments = getChildFragmentManager().getFragments();
                int size = fragments.size();
                if (size == 0) {
                    //do nothing
                } else if (size == 1) {
                    removeFragment = fragments.get(size - 1);
                } else if (size > 1) {
                    removeFragment = fragments.get(size - 1);
                    currentTopFragment = fragments.get(size - 2);
                }
            }

            manager.popBackStack();
            setActionBarHomeIcon();
            FragmentActivity activity = getActivity();
            if(activity != null && activity instanceof QBU_Base){
                ((QBU_Base)activity).onFragmentPop(fragmentBackStack, removeFragment, currentTopFragment);
            }
        }
    }

    public void popAllChildFragmentsBackStack() {
        FragmentManager manager = getChildFragmentManager();
        // A destroyed manager is skipped, as can happen when this runs from onDestroy.
        if (manager == null || manager.isDestroyed())
            return;

        // The count is read once, so exactly that many pops are requested; for example, a count of
        // 3 gives three popBackStack calls.
        for (int i = getChildFragmentBackStackEntryCount(); i > 0; i--) {
            manager.popBackStack();
        }
    }

    public boolean addChildFragment(Fragment fragment) {
        return addChildFragment(fragment, false);
    }

    /**
     * Adding without the back stack passes popAllChildFragment true, so all earlier child entries
     * are popped first. Adding to the back stack keeps them and hides the current children.
     */
    public boolean addChildFragment(Fragment fragment, boolean addToBackStack) {
        return replaceChildFragment(getContainerViewId(), true, fragment, null, addToBackStack, null, !addToBackStack);
    }

    public boolean addChildFragment(Fragment fragment, boolean addToBackStack,boolean isCrossIcon) {
        return replaceChildFragment(getContainerViewId(), true, fragment, null, addToBackStack, null, !addToBackStack,isCrossIcon);
    }

    public boolean replaceChildFragment(Fragment fragment) {
        return replaceChildFragment(fragment, false);
    }

    /**
     * Replacing without the back stack pops all child entries first, as adding does.
     */
    public boolean replaceChildFragment(Fragment fragment, boolean addToBackStack) {
        return replaceChildFragment(getContainerViewId(), false, fragment, null, addToBackStack, null, !addToBackStack);
    }

    public boolean replaceChildFragment(Fragment fragment, boolean addToBackStack, boolean popAllChildFragment) {
        return replaceChildFragment(getContainerViewId(), false, fragment, null, addToBackStack, null, popAllChildFragment);
    }

    /**
     * Matches by class name, so another instance of a class already recorded is not pushed.
     */
    private boolean isFragmentBackStackContain(String name){
        for (Fragment frag : fragmentBackStack){
            String f = null;
            f = frag.getClass().getName();
            if(f.equals(name)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when there is no fragment view, the id is non-positive or not found inside
     * that view, or the fragment is null. Otherwise it commits with state loss allowed and returns
     * true.
     */
    public boolean replaceChildFragment(int containerViewId, boolean add, Fragment fragment, String tag, boolean addToBackStack, String backStackStateName, boolean popAllChildFragment) {
        ViewGroup fragmentView = getFragmentView();
        if (fragmentView == null || containerViewId <= 0 || fragmentView.findViewById(containerViewId) == null)
            return false;

        if (fragment == null)
            return false;

        // If entries exist and the call is not back-stacked, one entry is popped and
        // addToBackStack is forced true, so the new fragment takes the popped entry's place. For
        // example, a count of 2 stays 2 after one pop and one push.
        if (popAllChildFragment) {
            popAllChildFragmentsBackStack();
        } else if (!addToBackStack) {
            if (getChildFragmentBackStackEntryCount() > 0) {
                popChildFragmentBackStack();
                addToBackStack = true;
            }
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!add) {
            //check for BackStack
            if(addToBackStack){
                List<Fragment> fragItems = getChildFragmentManager().getFragments();
                if(fragItems != null && fragItems.size() > 0){
                    //add current top fragment to stack.
                    Fragment topFragment = fragItems.get(fragItems.size()-1);
                    if(!isFragmentBackStackContain(topFragment.getClass().getName())) {
                        fragmentBackStack.push(topFragment);
                    }
                }
            }
            fragmentTransaction.replace(containerViewId, fragment, tag);
        } else {
            // Every shown child is hidden so only the new fragment is visible; popping this entry
            // undoes the hide.
            if (addToBackStack && !popAllChildFragment) {
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                for (int j = 0; j < fragments.size(); j++) {
                    Fragment frag = fragments.get(j);
                    if (frag == null)
                        continue;
                    if (!frag.isHidden())
                        fragmentTransaction.hide(frag);
                }
            }
            fragmentTransaction.add(containerViewId, fragment, tag);
        }
        if (addToBackStack) {
            // A null or empty name defaults to the new fragment's class name.
            if(backStackStateName == null || backStackStateName.length() <= 0){
                backStackStateName = fragment.getClass().getName();
            }
            fragmentTransaction.addToBackStack(backStackStateName);
        }
        fragmentTransaction.commitAllowingStateLoss();

        // Only the main-frame host acting on its own container notifies the activity and sets the
        // up icon, marking the fragment up-type so later pops can restore it.
        if ((this instanceof QBU_MainFrameFragment) && (containerViewId == getContainerViewId())) {
            FragmentActivity activity = getActivity();
            if(activity != null && activity instanceof QBU_Base){
                ((QBU_Base)activity).onFragmentPush(fragment);
            }
            setActionBarDisplayHomeAsUpEnabled(addToBackStack || mSetHomeAsUpWhenStackZero);
            if(fragment instanceof QBU_BaseFragment && (addToBackStack || mSetHomeAsUpWhenStackZero)){
                ((QBU_BaseFragment)fragment).setCurrentBackIconType(ACTION_BAR_BACK_ICON_UP_TYPE);
            }
        }
        return true;
    }

    /**
     * Runs the seven-argument version, discards its result and returns true. For the main-frame
     * host it then re-applies the up or cross icon, chosen by isCrossIcon, and records the
     * matching type on the fragment. Here addToBackStack is the caller's value, not the one
     * possibly forced true inside.
     */
    public boolean replaceChildFragment(int containerViewId, boolean add, Fragment fragment, String tag, boolean addToBackStack, String backStackStateName, boolean popAllChildFragment,boolean isCrossIcon) {
        replaceChildFragment(containerViewId, add, fragment, tag, addToBackStack, backStackStateName, popAllChildFragment);
        if ((this instanceof QBU_MainFrameFragment) && (containerViewId == getContainerViewId())) {
            if(isCrossIcon == false) {
                setActionBarDisplayHomeAsUpEnabled(addToBackStack || mSetHomeAsUpWhenStackZero);
                if(fragment instanceof QBU_BaseFragment && (addToBackStack || mSetHomeAsUpWhenStackZero)){
                    ((QBU_BaseFragment)fragment).setCurrentBackIconType(ACTION_BAR_BACK_ICON_UP_TYPE);
                }
            }else{
                setActionBarDisplayHomeAsCrossEnabled(addToBackStack || mSetHomeAsUpWhenStackZero);
                if(fragment instanceof QBU_BaseFragment && (addToBackStack || mSetHomeAsUpWhenStackZero)){
                    ((QBU_BaseFragment)fragment).setCurrentBackIconType(ACTION_BAR_BACK_ICON_CROSS_TYPE);
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears remaining child entries after super.onDestroy; any exception is only printed.
        try {
            if(getChildFragmentBackStackEntryCount() > 0){
                popAllChildFragmentsBackStack();
            }
        }catch (Exception ee){
            ee.printStackTrace();
        }
    }

    public void setHomeAsUpAtZeroStack(boolean enable){
        mSetHomeAsUpWhenStackZero = enable;
    }
}
