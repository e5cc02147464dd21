/*
 * Runs a paged walkthrough: the subclass supplies page descriptions by index until it returns
 * null, and the fragment builds one step indicator button per page plus a ViewPager whose adapter
 * inflates and fills each page. Paging from either the step buttons or a swipe goes through
 * onStepBtnClicked, which records the current step, swaps indicator drawables, and updates the
 * Start/Skip text view (STYLE_1) or refreshes the options menu (STYLE_2). Choosing Start opens the
 * subclass's start activity, clears first-run mode and finishes the activity. Orientation changes
 * re-apply layout weights and per-page portrait/landscape containers.
 */
package com.lanmetro.base.ui.activity.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.List;

public abstract class QBU_TutorialFragment extends QBU_BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Each instantiated page is tagged "Pager-0", "Pager-1" and so on, so doConfigurationChanged
     * can find live pages with findViewWithTag.
     */
    private static final String PAGER_TAG_FORMAT = "Pager-%d";
    /**
     * Step buttons get view IDs 100 + page index, and onClick subtracts this base; for example,
     * the button with ID 102 selects page 2.
     */
    private static final int ID_PAGER_STEP_BUTTON_BASE = 100;
    private List<TutorialPageInfo> mTutorialPageInfoList = null;
    private ViewPager mTutorialViewPager = null;
    private TutorialPagerAdapter mTutorialPagerAdapter = null;
    private List<ImageButton> mStepImageButtonList = null;
    private TextView mStartTextView = null;
    /**
     * Set before the range check in onStepBtnClicked, so it can hold an out-of-range index;
     * doPrepareOptionsMenu compares it with the last page index.
     */
    private int mStep = 0;

    /**
     * Read once in init; it gates the start text view, the STYLE_2 menu and the menu invalidation
     * on each step change.
     */
    private boolean mIsFirstTimeRunMode = false;

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.qbu_tvStart) {
            onStartBtnClicked();
        } else if (viewID >= ID_PAGER_STEP_BUTTON_BASE && viewID < ID_PAGER_STEP_BUTTON_BASE + mTutorialPageInfoList.size()) {
            // Step ImageButton
            onStepBtnClicked(viewID - ID_PAGER_STEP_BUTTON_BASE, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager already shows this page, so only the indicators, start text and menu are
        // updated.
        onStepBtnClicked(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_activity_tutorial;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected boolean init(ViewGroup contentView) {
        if (contentView == null) {
            return false;
        }

        if (initTutorialPage() == false) {
            return false;
        }

        if (initStepButtons(contentView) == false) {
            return false;
        }

        if (initTutorialViewPager(contentView) == false) {
            return false;
        }

        // The first onStepBtnClicked call runs in initTutorialViewPager before this point, while
        // mStartTextView is still null and the flag is still false. Outside first-run mode
        // mStartTextView stays null, so later step changes skip it.
        mIsFirstTimeRunMode = QBU_Tutorial.isFirstTimeRunMode(getActivity());
        if (mIsFirstTimeRunMode) {
            mStartTextView = contentView.findViewById(R.id.qbu_tvStart);
            if (mStartTextView != null) {
            // A null style is treated like STYLE_1 here; the text view is shown and handles
            // clicks.
            if (getTutorialStyle() != null && getTutorialStyle() != TutorialStyle.STYLE_1) {
                mStartTextView.setVisibility(View.GONE);
            } else {
                mStartTextView.setOnClickListener(this);
                mStartTextView.setVisibility(View.VISIBLE);
            }
            }
        }
        resetTutorialView(contentView);

        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    public String getActionBarTitleString() {
        if (getActivity() == null) {
            return null;
        }
        return getActivity().getString(R.string.qbu_quick_start);
    }

    @Override
    public String getActionBarSubtitleString() {
        return "";
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        // Pages the ViewPager has not instantiated give null from findViewWithTag and are skipped
        // by resetTutorialPageContainerView; they are laid out for the current orientation when
        // instantiated.
        resetTutorialView(getFragmentView());
        int tabCounts = mTutorialPageInfoList.size();
        for (int i=0; i<tabCounts; i++) {
            ViewGroup pagerView = (ViewGroup) mTutorialViewPager.findViewWithTag(String.format(PAGER_TAG_FORMAT, i));
            resetTutorialPageContainerView(i, pagerView);
        }
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (getTutorialStyle() == TutorialStyle.STYLE_2) {
        // The Start/Skip menu item exists only for STYLE_2 in first-run mode; doPrepareOptionsMenu
        // tolerates its absence.
        if(mIsFirstTimeRunMode) {
            menuInflater.inflate(R.menu.qbu_tutorial_menu, menu);
        }
        }
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        if (getTutorialStyle() == TutorialStyle.STYLE_2) {
            MenuItem startBtnMI = menu.findItem(R.id.qbu_action_start);
            if (startBtnMI != null) {
                // With three pages, the last index is 2, so the item reads Start when mStep is 2
                // and Skip on any other step.
                if (mStep == mTutorialPageInfoList.size() -1) {
                    startBtnMI.setTitle(R.string.qbu_start);
                } else {
                    startBtnMI.setTitle(R.string.str_skip);
                }
            }
        }
    }

    @Override
    public boolean doOptionsItemSelected(@NonNull MenuItem item) {
        if (getTutorialStyle() == TutorialStyle.STYLE_2) {
        int id = item.getItemId();
        if (id == R.id.qbu_action_start) {
            onStartBtnClicked();
            return true;
        }
        }
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    /**
     * Holds resource IDs for one page; a value of zero or below hides the matching view.
     */
    public static class TutorialPageInfo {
        public int mPageTitleStrId = 0;
        public int mPageImageResId = 0;
        public int mPageTextStrId = 0;

        public TutorialPageInfo(int pageTitleId, int pageImageId, int pageTextStrId) {
            mPageTitleStrId = pageTitleId;
            mPageImageResId = pageImageId;
            mPageTextStrId = pageTextStrId;
        }
    }

    /**
     * The returned index is selected with setCurrentItem once the pager is set up; a value outside
     * the page range leaves the pager at its default.
     */
    protected int getStartPageIndex() {
        return 0;
    };

    protected abstract Class<?> getStartPageClass();

    protected abstract TutorialPageInfo getTutorialPageInfo(int pageIndex);

    protected abstract TutorialStyle getTutorialStyle();

    /**
     * Requests pages 0, 1, 2 and so on until the subclass returns null, so the page count equals
     * the first index answered with null.
     */
    private boolean initTutorialPage() {
        mTutorialPageInfoList = new ArrayList<>();
        int pageIndex = 0;
        while (true) {
            TutorialPageInfo tutorialPageInfo = getTutorialPageInfo(pageIndex);
            if (tutorialPageInfo == null) {
                break;
            }
            mTutorialPageInfoList.add(tutorialPageInfo);
            pageIndex++;
        }
        return (mTutorialPageInfoList.size() > 0);
    }

    private boolean initStepButtons(ViewGroup parentViewGroup) {
        if (parentViewGroup == null) {
            return false;
        }
        // get LinearLayout
        LinearLayout linearLayout = parentViewGroup.findViewById(R.id.qbu_llBtnStepList);
        mStepImageButtonList = new ArrayList<>();

        // add the buttons by the count of page
        LinearLayout.LayoutParams layoutParams = null;
        ImageButton stepIBtn = null;
        // The weight sum equals the page count, and each button has weight 1, so the buttons share
        // the row equally.
        linearLayout.setWeightSum(mTutorialPageInfoList.size());
        for (int i=0; i<mTutorialPageInfoList.size(); i++) {
            stepIBtn = new ImageButton(getActivity());
            stepIBtn.setImageResource(R.drawable.qbu_step_a);
            stepIBtn.setBackgroundColor(Color.TRANSPARENT);

            // set LayoutParams
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
            );
            stepIBtn.setLayoutParams(layoutParams);

            // set ID and OnClickListener
            stepIBtn.setId(ID_PAGER_STEP_BUTTON_BASE + i);
            stepIBtn.setOnClickListener(this);

            linearLayout.addView(stepIBtn);
            mStepImageButtonList.add(stepIBtn);
        }
        return true;
    }

    private boolean initTutorialViewPager(ViewGroup parentViewGroup) {
        if (parentViewGroup == null) {
            return false;
        }
        mTutorialPagerAdapter = new TutorialPagerAdapter(getActivity());
        mTutorialViewPager = parentViewGroup.findViewById(R.id.qbu_pagerTutorial);

        // set page transformer to page
        mTutorialViewPager.setPageTransformer(true, new DepthPageTransformer());

        mTutorialViewPager.setAdapter(mTutorialPagerAdapter);
        mTutorialViewPager.addOnPageChangeListener(this);

        onStepBtnClicked(getStartPageIndex(), true);
        return true;
    }

    /**
     * In landscape, the upper block aligns to the parent bottom and its ABOVE rule is cleared; in
     * portrait, the bottom rule is cleared and the block sits above the dots container.
     */
    private void resetTutorialView(ViewGroup viewGroup) {
        boolean isLandscape = QCL_ScreenUtil.isLandscapeMode(getActivity());

        // set ll_upper
        ViewGroup viewGroupUpper = viewGroup.findViewById(R.id.qbu_ll_upper);

        RelativeLayout.LayoutParams relativeLayoutParamsUpper = (RelativeLayout.LayoutParams) viewGroupUpper.getLayoutParams();

        // Passing 0 to addRule removes the rule, so the same calls both set and undo the layout
        // when the orientation flips.
        int fillParentAlignBottom = isLandscape? RelativeLayout.TRUE: 0;
        relativeLayoutParamsUpper.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, fillParentAlignBottom);

        int alignTopResID = !isLandscape? R.id.qbu_ll_dots_container: 0;
        relativeLayoutParamsUpper.addRule(RelativeLayout.ABOVE, alignTopResID);
        viewGroupUpper.setLayoutParams(relativeLayoutParamsUpper);

        // set ll_dots_container
        LinearLayout dotsContainer = viewGroup.findViewById(R.id.qbu_ll_dots_container);
        // The padding view takes 7 of 14 weight in landscape and 3 of 10 in portrait, which shifts
        // how much of the row the dots occupy.
        dotsContainer.setWeightSum(isLandscape? 14: 10);

        // set qbu_tv_dots_padding
        View dotsPadding = viewGroup.findViewById(R.id.qbu_tv_dots_padding);
        LinearLayout.LayoutParams dotsPaddingLP = (LinearLayout.LayoutParams) dotsPadding.getLayoutParams();
        dotsPaddingLP.weight = isLandscape? 7: 3;
        dotsPadding.setLayoutParams(dotsPaddingLP);
    }

    /**
     * Shows only the container that matches the current orientation and fills its image, title and
     * tips from the page info.
     */
    private void resetTutorialPageContainerView(int pageIndex, ViewGroup pagerViewGroup) {
        if (pageIndex < 0 || pageIndex >= mTutorialPageInfoList.size() || pagerViewGroup == null) {
            return;
        }

        TutorialPageInfo tutorialPageInfo = mTutorialPageInfoList.get(pageIndex);

        // set pager_container / pager_landscape_container
        int[] aryViewID = new int[] {
                R.id.qbu_ll_pager_portrait_container,
                R.id.qbu_ll_pager_landscape_container
        };

        boolean isLandscape = QCL_ScreenUtil.isLandscapeMode(getActivity());
        // Stays null if neither container is found in the page view.
        View showViewGroup = null;
        for (int i=0; i<aryViewID.length; i++) {
            View viewGroup = pagerViewGroup.findViewById(aryViewID[i]);
            if (viewGroup == null) {
                continue;
            }
            if (aryViewID[i] == R.id.qbu_ll_pager_portrait_container) {
                int showViewGroupVisible = isLandscape? View.GONE: View.VISIBLE;
                viewGroup.setVisibility(showViewGroupVisible);

                if (isLandscape == false) {
                    showViewGroup = viewGroup;
                }
            } else if (aryViewID[i] == R.id.qbu_ll_pager_landscape_container) {
                int showViewGroupVisible = isLandscape? View.VISIBLE: View.GONE;
                viewGroup.setVisibility(showViewGroupVisible);
                if (isLandscape) {
                    showViewGroup = viewGroup;
                }
            }
        }

        // qbu_ivTutorial
        ImageView ivTutorial = showViewGroup.findViewById(R.id.qbu_ivTutorial);
        // Views are only hidden and never made visible again, so an ID of zero or below hides its
        // view for the life of that page view.
        if (tutorialPageInfo.mPageImageResId <= 0) {
            ivTutorial.setVisibility(View.GONE);
        } else {
            ivTutorial.setImageResource(tutorialPageInfo.mPageImageResId);
        }

        // qbu_tvTitile
        TextView tvTitile = showViewGroup.findViewById(R.id.qbu_tvTitile);
        if (tutorialPageInfo.mPageTitleStrId <= 0) {
            tvTitile.setVisibility(View.GONE);
        } else {
            tvTitile.setText(tutorialPageInfo.mPageTitleStrId);
        }

        TextView tvTips = showViewGroup.findViewById(R.id.qbu_tvTips);
        if (tutorialPageInfo.mPageTextStrId <= 0) {
            tvTips.setVisibility(View.GONE);
        } else {
            // The tip string is parsed as legacy HTML, and LinkMovementMethod makes any links in
            // it clickable.
            tvTips.setText(Html.fromHtml(getString(tutorialPageInfo.mPageTextStrId), Html.FROM_HTML_MODE_LEGACY));
            tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The activity is always finished afterwards. If starting the activity throws,
     * disableFirstTimeRunMode is skipped and a debug toast is shown.
     */
    private void onStartBtnClicked() {
        try {
            Class<?> startActivityCls = getStartPageClass();
            if (startActivityCls != null) {
                Intent intent = new Intent(getActivity(), startActivityCls);
                startActivity(intent);
            }
            QBU_Tutorial.disableFirstTimeRunMode(getActivity());
        } catch (Exception e) {
            DebugToast.show(getActivity(), "Something error happens !", Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        getActivity().finish();
    }

    private void onStepBtnClicked(int pageIndex) {
        onStepBtnClicked(pageIndex, false);
    }

    private void onStepBtnClicked(int pageIndex, boolean onlySetCurrentItem2Pager) {
        // Stored even when out of range, before returning early.
        mStep = pageIndex;
        if (pageIndex < 0 || pageIndex >= mTutorialPageInfoList.size()) {
            return;
        }

        if (onlySetCurrentItem2Pager) {
            mTutorialViewPager.setCurrentItem(pageIndex, true);
        }

        // Visible only in first-run mode with STYLE_1 or no style, so this branch updates only
        // that mode.
        if (mStartTextView != null && mStartTextView.getVisibility() == View.VISIBLE) {
            if (pageIndex == mTutorialPageInfoList.size() -1) {
                mStartTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.qbu_btn_start, 0);
                mStartTextView.setVisibility(View.VISIBLE);
                mStartTextView.setText(R.string.qbu_start);
            } else {
                mStartTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);

                mStartTextView.setText(R.string.str_skip);
            }
        }

        for (int i=0; i<mStepImageButtonList.size(); i++) {
            ImageButton stepButton = mStepImageButtonList.get(i);

            if (stepButton == null) {
                continue;
            }
            // qbu_step_d marks the current page and qbu_step_a marks every other page.
            stepButton.setImageResource(pageIndex == i? R.drawable.qbu_step_d: R.drawable.qbu_step_a);
        }

        if (mIsFirstTimeRunMode) {
            if (getTutorialStyle() == TutorialStyle.STYLE_2) {
                if (getActivity() != null) {
                    // Rebuilding the menu lets the Start/Skip title follow the new step.
                    getActivity().invalidateOptionsMenu();
                }
            }
        }
    }

    /**
     * Inflates a fresh page view for each position, tags it by index and fills it immediately; the
     * page count always comes from the shared page list.
     */
    private class TutorialPagerAdapter extends PagerAdapter {
        private Context mContext = null;

        public TutorialPagerAdapter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public int getCount() {
            return mTutorialPageInfoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity of view and key
            // is enough.
            return view.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null past the end of the list instead of inflating a page.
            if (position >= mTutorialPageInfoList.size()) {
                return null;
            }

            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup pagerViewGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.qbu_widget_tutorial_page_ex, container, false);
            ((ViewPager) container).addView(pagerViewGroup);
            pagerViewGroup.setTag(String.format(PAGER_TAG_FORMAT, position));

            resetTutorialPageContainerView(position, pagerViewGroup);

            return pagerViewGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Keeps the page moving left on the default slide, while the page on the right fades, stays in
     * place and shrinks toward MIN_SCALE.
     */
    private class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(@NonNull View page, float position) {
            int pageWidth = page.getWidth();
            if (position < -1) { // this page is way off-screen to the left
                page.setAlpha(0);
            } else if (position <= 0) { // use the default slide transition when moving to the left page
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else if (position <= 1) { // fade the page out
                // At position 0.5, alpha is 0.5, translationX is minus half the width, which
                // cancels the slide, and scale is 0.75 + 0.25 × 0.5 = 0.875.
                page.setAlpha(1 - position);

                // counteract the default slide transition
                page.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else { // this page is way off_screen to the right
                page.setAlpha(0);
            }
        }
    }

    /**
     * STYLE_1 drives the Start/Skip text view; STYLE_2 uses an action bar menu item instead and
     * hides the text view.
     */
    public enum TutorialStyle {
        STYLE_1,
        STYLE_2,
    }
}
