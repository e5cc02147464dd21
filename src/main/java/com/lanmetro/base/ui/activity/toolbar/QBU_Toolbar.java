/*
 * Installs the layout's Toolbar as the support action bar, sizes it and its background image view
 * to the current status-bar inset, and hosts a main-frame fragment whose child container holds the
 * app's content. Setup runs through initBaseControl, which finds the toolbar and the main frame
 * fragment and puts the fragment on a waiting list; once every listed fragment reports
 * onFragmentActivityCreated, allFragmentsInitialized adds the content layout and calls the
 * subclass's initMainFrameControl. setToolbar is the shared resize routine, re-run when the inset
 * top, overlap state, background-fit height or configuration changes, and it caches cropped
 * background bitmaps in a static map. Action mode callbacks are wrapped so the caller's and the
 * current fragment's callbacks both run and the action mode bar gets inset-based margins. The
 * other methods switch overlay, dimmed system-bar and fullscreen modes, and forward fragment add,
 * replace and pop calls to the main frame fragment.
 */
package com.lanmetro.base.ui.activity.toolbar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_MainFrameFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_ParentFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_FeedbackEditFragment;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicRequestAllPermissionResult;
import com.lanmetro.base.ui.widget.securitylogin.QBU_InputPasswordFragment;
import com.lanmetro.base.ui.widget.securitylogin.QBU_SecurityLoginFragment;
import com.lanmetro.base.ui.widget.securitylogin.QBU_VerifyAnotherWayFragment;
import com.lanmetro.base.ui.widget.view.QBU_ToolbarView;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_CheckPermissionHelper;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class QBU_Toolbar extends QBU_Base implements QBU_BaseFragment.OnFragmentListener{
    /**
     * Request code for which onActivityResult forwards the result to the visible fragment of the
     * main container.
     */
    public final static int ACTIVITY_RESULT_CHOOSER = 1000;
    /**
     * Intent extra read in initBaseControl; any value other than -1 is used as a resource id for
     * setFullScreenBackground.
     */
    public final static String FULL_SCREEN_BACKGROUND_IMAGE_RES_ID = "backgroundResId";
    /**
     * Default delay in milliseconds for relayoutActionMode; the short delay below is used when a
     * QBU_ToolbarView reports a layout change.
     */
    private static final int DELAYTIME_RELAYOUT_ACTION_MODE = 500;
    private static final int DELAYTIME_RELAYOUT_ACTION_MODE_SHORT = 50;
    private static final int MSG_RELAYOUT_ACTION_MODE = 0;

    /**
     * Shared by every instance of every subclass; maps an int key built in setToolbar from
     * background height, screen width and dark-mode flag to a cropped toolbar background, so later
     * activities at the same size skip decoding the drawable.
     */
    private static HashMap<Integer, Bitmap> mActionBarBackgroundCache = new HashMap<>();
    /**
     * One dp in pixels, set in initBaseControl; setToolbar adds it to the crop height and
     * onSupportActionModeStarted adds it to the crop top.
     */
    private static int oneDp;

    /**
     * Types accepted by showFeedbackFragment; there only FEEDBACK, SUGGESTION and CONTACTSUPPORT
     * open a fragment, and the other values are ignored.
     */
    public static final int FREG_FEEDBACK = 1;
    public static final int FREG_SUGGESTION = 2;
    public static final int FREG_FEEDBACK_OPTION = 3;
    public static final int FREG_CONTACTSUPPORT = 4;
    public static final int FREG_HELP_REQUEST = 5;

    protected Toolbar mToolbar = null;
    protected QBU_MainFrameFragment mMainFrameFragment = null;
    protected View mMainContainer = null;
    /**
     * Set by enableRelayoutActionMode; relayoutActionMode does nothing while this is false.
     */
    private boolean mRelayoutActionModeEnabled = false;
    /**
     * When either flag changes state, enableSystemBarDimmedMode clears the has-nav-bar flag and
     * enableSystemBarDimmedModeHasNaviBar clears this one, so the two dimmed modes are not on
     * together.
     */
    private boolean isSystemBarDimmedMode = false;
    private boolean isSystemBarDimmedModeHasNaviBar = false;
    /**
     * When true, initBaseControl does not add status-bar padding to the toolbar even when the
     * status bar is translucent.
     */
    protected boolean mAvoidPaddingControlOnToolbar = false;
    /**
     * Fragments that must report onFragmentActivityCreated before allFragmentsInitialized runs;
     * entries are removed one by one in removeFragmentFromWaitingInitialList.
     */
    private List<QBU_BaseFragment> mFragmentWatingInitialList = new ArrayList<QBU_BaseFragment>();
    /**
     * Non-null only between the wrapped callback's onCreateActionMode and onDestroyActionMode; the
     * action mode bar's insets listener and onConfigurationChanged check it.
     */
    private ActionMode mActionMode = null;

    protected WindowInsectChangeListener mFitListener;
    protected Rect mSystemWindowRect = new Rect();
    /**
     * Rect last applied by applyFitSystemWindowOnViews, or null when none is applied; once set it
     * is the mSystemWindowRect object itself, and resetActionModelayout uses its left as the
     * action mode bar margin.
     */
    protected Rect mAppliedWindowRect = null;
    protected QBU_DynamicPermission qbuDynamicPermission = null;
    /**
     * Toolbar height in pixels last written by setToolbar, or -1 so that the next setToolbar call
     * recomputes it.
     */
    private int mToolbarHeight = -1;
    /**
     * Most recent fragment passed to addFragmentToWaitingInitialList; startSupportActionMode asks
     * it for its own action mode callback.
     */
    private QBU_BaseFragment mCurrentFragment;
    private Activity mActivity = this;
    /**
     * Top inset in pixels from the last insets dispatch on the main container, or -1 before any
     * arrives, in which case getEffectiveStatusBarHeight uses the status bar height from
     * QCL_ScreenUtil.
     */
    private int mRealSystemBarTop = -1;
    /**
     * Overlap state and z stored by setOverlapToolbarBackground, so updateRealSystemBarTop can
     * reapply it with a new inset; applyToolbarBackgroundFit runs only while overlap is on.
     */
    private boolean mOverlapEnabled = false;
    private float mOverlapZIndex = 0f;
    /**
     * Background-fit state: a weak reference to the view whose bottom the toolbar background
     * should reach, the pre-draw listener, the observer it was added to, and the resulting height
     * in pixels (0 when no fit applies).
     */
    private WeakReference<View> mToolbarBackgroundFitView = null;
    private ViewTreeObserver.OnPreDrawListener mToolbarBackgroundFitListener = null;
    private ViewTreeObserver mToolbarBackgroundFitViewTreeObserver = null;
    private int mToolbarBackgroundFitHeight = 0;
    /**
     * A Handler built without a looper binds to the thread constructing the activity, the main
     * thread, so resetActionModelayout runs on the UI thread.
     */
    private Handler mToolbarMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_RELAYOUT_ACTION_MODE:
                    resetActionModelayout();
                    break;
            }
        }
    };

    /**
     * Passed to setStatusBarTextColor: Light sets the light-status-bar flag and Dark clears it.
     */
    public enum StatusBarState {
        Light,
        Dark,
    }

    /**
     * Called by applyFitSystemWindowOnViews with the applied rect and true, or with null and false
     * when the fit is removed.
     */
    public interface WindowInsectChangeListener{
        public void OnSystemWindowInsectChange(Rect rect, boolean enable);
    }

    @Override
    protected int getIdContentLayout() {
        return R.layout.qbu_main_frame_fragment_with_toolbar;
    }

    @Override
    protected boolean initBaseControl() {

        // When the base class setup fails this returns false at once, before any toolbar work.
        if ( !super.initBaseControl() ){
            return false;
        }

        oneDp = QCL_ScreenUtil.convertDipToPixels(mActivity, 1);
        // Hook whose updateToolbar re-runs setToolbar, so the toolbar can be resized from outside
        // this class.
        mIToolbarSetter = new IToolbarSetter() {
            @Override
            public void updateToolbar() {
                setToolbar();
            }
        };

        // A non-null action bar here means the theme already provides one, which clashes with
        // setSupportActionBar below, so setup fails with a toast naming the theme to use.
        if ( mActionBar != null ){
            showToast("set theme for this activity: \"@style/qbu_DefaultTheme_With_Toolbar\"");
            return false;
        }

        mToolbar = (Toolbar) findViewById(R.id.qbu_tb_toolbar);
        if ( mToolbar == null ){
            showToast("Fail to get toolbar control ( toolbar id: qbu_tb_toolbar )");
            return false;
        }

        if (getToolbarLayout() != null) {
            setToolbar();
        }

        mMainContainer = findViewById(R.id.qbu_rl_main_container);
        // Each insets dispatch records the top inset (which can resize the toolbar), pads the
        // container on the left, right and bottom, and returns CONSUMED so child views receive no
        // insets.
        ViewCompat.setOnApplyWindowInsetsListener(mMainContainer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets mainInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                updateRealSystemBarTop(mainInsets.top);
                applyWindowInsetsRLMainContainer(v, insets);
                return WindowInsetsCompat.CONSUMED;
            }
        });

        if (QCL_ScreenUtil.isStatusBarTranslucentEnabled(this) && !mAvoidPaddingControlOnToolbar){
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mToolbar, true, QCL_ScreenUtil.getActionBarHeight(this));
        }

        // mActionBar is replaced by the action bar that wraps mToolbar; later calls such as
        // setNavigationDrawerIcon act on it.
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setShowHideAnimationEnabled(true);

        mMainFrameFragment = (QBU_MainFrameFragment )getSupportFragmentManager().findFragmentById(R.id.qbu_fragment_main_container);
        if ( mMainFrameFragment == null ){
            showToast("Fail to get main frame fragment ( fragment id: qbu_fragment_main_container )");
            return false;
        }
        // Every change to the main frame fragment's child back stack is passed to
        // onMainFrameFragmentBackStackChanged, which subclasses can override.
        mMainFrameFragment.getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged(){
                onMainFrameFragmentBackStackChanged(mMainFrameFragment);
            }
        });
        // Putting the main frame fragment on the waiting list makes allFragmentsInitialized wait
        // for its activity-created callback.
        addFragmentToWaitingInitialList(mMainFrameFragment);

        int backgroundId = getIntent().getIntExtra(FULL_SCREEN_BACKGROUND_IMAGE_RES_ID, -1);
        if (backgroundId != -1) setFullScreenBackground(backgroundId);

        return true;
    }

    /**
     * Top padding stays 0 because setToolbar pads the toolbar by the status bar height; subclasses
     * can override to pad the container differently.
     */
    protected void applyWindowInsetsRLMainContainer(View v, WindowInsetsCompat insets) {
        Insets mainInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        // 將 padding 設定在 v 上
        v.setPadding(mainInsets.left, 0, mainInsets.right, mainInsets.bottom);
    }

    /**
     * Negative or unchanged values are ignored, so repeated dispatches with the same inset do not
     * resize anything. On a change, mToolbarHeight is reset to -1 so setToolbar recomputes the
     * toolbar height, and the overlap padding is reapplied because it also includes the status bar
     * height.
     */
    private void updateRealSystemBarTop(int windowInsetTop){
        // Save the window inset top value for use in getEffectiveStatusBarHeight().
        if (windowInsetTop < 0 || windowInsetTop == mRealSystemBarTop){
            return;
        }else{
            mRealSystemBarTop = windowInsetTop;
        }
        // Reset the real height of toolbar to fit with current window inset top.
        mToolbarHeight = -1;
        setToolbar();
        // Reset the padding of the main container to fit with current window inset top.
        if (mOverlapEnabled) setOverlapToolbarBackground(true, mOverlapZIndex);
    }

    private int getEffectiveStatusBarHeight(){
        return mRealSystemBarTop >= 0 ? mRealSystemBarTop : QCL_ScreenUtil.getStatusBarHeight(this);
    }

    @Override
    protected boolean initBase() {

        initCustomActionBar();

        if (wantStartBarTranslucent() && QCL_AndroidVersion.isKitKatOrLater()){
            final boolean isOverLapEnable = isToolBarExtendToTop();
            QCL_ScreenUtil.enableStatusBarTranslucent(this, true, isOverLapEnable);
        }

        return super.initBase();
    }

    /**
     * Resolves android:actionBarSize from the application context's theme and converts it to
     * pixels; returns 0 if resolution throws, and callers then fall back to the toolbar's current
     * height.
     */
    public float getAttrActionBarSize(){
        try {
            TypedValue tv = new TypedValue();
            getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            return tv.getDimension(getResources().getDisplayMetrics());
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Makes the toolbar background view stretch down to the bottom edge of overlapContentView,
     * re-measured on every pre-draw. The view must be non-null and inside
     * qbu_fragment_main_container. Passing the view that is already registered does nothing, and
     * any other view replaces the earlier registration. The fit takes effect only while
     * setOverlapToolbarBackground has overlap enabled.
     */
    public void setToolbarBackgroundFitBottomOf(View overlapContentView) {

        if (overlapContentView == null){
            throw new NullPointerException("overlapContentView must not be null");
        }

        if (!isToolbarBackgroundFitTarget(overlapContentView)){
            throw new IllegalArgumentException("overlapContentView must be inside qbu_fragment_main_container");
        }

        WeakReference<View> targetRef = mToolbarBackgroundFitView;
        View target = (targetRef != null) ? targetRef.get() : null;
        ViewTreeObserver.OnPreDrawListener existingListener = mToolbarBackgroundFitListener;
        if (target == overlapContentView && existingListener != null){
            return;
        }

        // Removes the earlier listener and resets the old fit height before the new view is
        // registered.
        clearToolbarBackgroundFitInternal();

        mToolbarBackgroundFitView = new WeakReference<>(overlapContentView);
        // Returning false from onPreDraw cancels the current frame; that happens only when
        // applyToolbarBackgroundFit stored a new height, so the frame is drawn again with the
        // resized background.
        mToolbarBackgroundFitListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                return !applyToolbarBackgroundFit();
            }
        };
        // The observer is stored so clearToolbarBackgroundFitInternal removes the listener from
        // the same instance it was added to, after checking that instance is still alive.
        mToolbarBackgroundFitViewTreeObserver = overlapContentView.getViewTreeObserver();
        mToolbarBackgroundFitViewTreeObserver.addOnPreDrawListener(mToolbarBackgroundFitListener);
    }

    /**
     * Clears the fit only when expectedView is the view currently registered, so a caller whose
     * view was replaced cannot remove the newer registration; a collected or absent target never
     * matches.
     */
    public void clearToolbarBackgroundFit(View expectedView){
        if (expectedView == null){
            throw new NullPointerException("expectedView must not be null");
        }

        WeakReference<View> targetRef = mToolbarBackgroundFitView;
        View target = (targetRef != null) ? targetRef.get() : null;
        if (target != expectedView){
            return;
        }

        clearToolbarBackgroundFitInternal();
    }

    /**
     * Detaches the listener if its observer is still alive, forgets the target, and re-runs
     * setToolbar only when a fit height had been applied, returning the background to its normal
     * height.
     */
    private void clearToolbarBackgroundFitInternal(){
        if (mToolbarBackgroundFitViewTreeObserver != null && mToolbarBackgroundFitViewTreeObserver.isAlive()
                && mToolbarBackgroundFitListener != null){
            mToolbarBackgroundFitViewTreeObserver.removeOnPreDrawListener(mToolbarBackgroundFitListener);
        }

        mToolbarBackgroundFitView = null;
        mToolbarBackgroundFitListener = null;
        mToolbarBackgroundFitViewTreeObserver = null;

        boolean hadBackgroundFit = mToolbarBackgroundFitHeight > 0;
        mToolbarBackgroundFitHeight = 0;
        if (hadBackgroundFit){
            setToolbar();
        }
    }

    /**
     * Walks up the parent chain from target; true only when qbu_fragment_main_container is target
     * itself or one of its ancestors, and false when the container is not in the activity.
     */
    private boolean isToolbarBackgroundFitTarget(View target){
        View mainContainer = findViewById(R.id.qbu_fragment_main_container);
        if (mainContainer == null){
            return false;
        }

        View current = target;
        while (current != null){
            if (current == mainContainer){
                return true;
            }
            ViewParent parent = current.getParent();
            current = (parent instanceof View) ? (View) parent : null;
        }
        return false;
    }

    /**
     * Returns true only when it stored a new fit height and re-ran setToolbar. The height runs
     * from the main container's top to the target's bottom in window coordinates: a target at
     * window y 300 that is 200 px tall, with the container at y 0, gives 500. Disabled overlap, a
     * collected target, an unmeasured target, a result of 0 or less, or an unchanged height leave
     * the state as it is.
     */
    private boolean applyToolbarBackgroundFit(){
        if (!mOverlapEnabled){
            return false;
        }

        WeakReference<View> targetRef = mToolbarBackgroundFitView;
        View target = (targetRef != null) ? targetRef.get() : null;
        if (target == null || mMainContainer == null){
            return false;
        }

        int targetHeight = target.getHeight();
        if (targetHeight <= 0){
            return false;
        }

        int[] targetLocation = new int[2];
        int[] mainContainerLocation = new int[2];

        target.getLocationInWindow(targetLocation);
        mMainContainer.getLocationInWindow(mainContainerLocation);

        int fitHeight = targetLocation[1] - mainContainerLocation[1] + targetHeight;
        if (fitHeight <= 0 || fitHeight == mToolbarBackgroundFitHeight){
            return false;
        }

        mToolbarBackgroundFitHeight = fitHeight;
        setToolbar();
        return true;
    }

    /**
     * Sizes the toolbar and then the qbu_tb_toolbar_bk background view. The toolbar gets top
     * padding equal to the status bar height, and its height becomes actionBarSize plus that
     * height, or its current height plus it when the attribute resolves to 0. When the toolbar
     * layout names a background resource, a cropped bitmap of it is shown in the background view
     * and the toolbar itself is made transparent.
     */
    private void setToolbar(){

        int backgroundExtendInDp = 0;
        int backgroundExtendBelowToolbarInDp = 0;

        if (getToolbarLayout() != null){
            backgroundExtendInDp = getToolbarLayout().getToolbarBackgroundExtendInDp();
        }

        if (getToolbarLayout() != null){
            backgroundExtendBelowToolbarInDp = getToolbarLayout().getToolbarBackgroundExtendBelowToolbarInDp();
        }

        final int statusBarHeight = getEffectiveStatusBarHeight();

        // The resize is skipped when mToolbarHeight already equals the background extension plus
        // the status bar height; updateRealSystemBarTop sets mToolbarHeight to -1 so this check
        // lets the resize run.
        if (mToolbar != null && mToolbarHeight != (backgroundExtendInDp + statusBarHeight)) {
            mToolbar.setPadding(0, statusBarHeight, 0, 0);

            ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
            // Example: an actionBarSize of 56 dp at 3x density (168 px) and a 72 px status bar
            // give a 240 px toolbar with 72 px top padding.
            if (getAttrActionBarSize() != 0){
                params.height = (int) getAttrActionBarSize() + statusBarHeight;
            }else{
                params.height += statusBarHeight;
            }

            mToolbar.setLayoutParams(params);
            mToolbarHeight = params.height;
        }

        // Layouts without the background view stop here, after only the toolbar has been sized.
        View tb_toolbar_bk = findViewById(R.id.qbu_tb_toolbar_bk);
        if (tb_toolbar_bk == null){
            return;
        }

        ViewGroup.LayoutParams params = tb_toolbar_bk.getLayoutParams();
        // The height is chosen in this order: an active background-fit height, then toolbar height
        // plus the below-toolbar extension, then the toolbar height when there is no extension,
        // else the extension alone. Example for the second case: a 240 px toolbar and a 24 dp
        // extension at 3x give 240 + 72 = 312 px.
        if (mToolbarBackgroundFitHeight > 0){
            params.height = mToolbarBackgroundFitHeight;
        }else if (backgroundExtendBelowToolbarInDp > 0){
            int ActionBarHeight = (int) getAttrActionBarSize();
            if (ActionBarHeight != 0){
                ActionBarHeight += statusBarHeight;
            }else{
                ActionBarHeight = mToolbarHeight;
            }
            params.height = ActionBarHeight + QCL_ScreenUtil.convertDipToPixels(getApplicationContext(), backgroundExtendBelowToolbarInDp);
        }else if (backgroundExtendInDp == 0){
            params.height = mToolbarHeight;
        }else{
            params.height = QCL_ScreenUtil.convertDipToPixels(getApplicationContext(), backgroundExtendInDp);
        }

        tb_toolbar_bk.setLayoutParams(params);

        // Without a positive background resource, the background view keeps its current image and
        // the toolbar background is left unchanged.
        if (getToolbarLayout() == null || getToolbarLayout().getBackgroundResId() <= 0){
            return;
        }
        boolean haveBMP = false;
        int screenWidth = QCL_ScreenUtil.getScreenWidth(this);
        int isDarkMode = QCL_ScreenUtil.isDarkMode(this) ? 1 : 0;
        // The key combines height, screen width and dark mode: for height 312, width 1080 in dark
        // mode, ((312 * 31) + 1080) * 31 + 1 = 333313.
        int index = (params.height * 31 + screenWidth) * 31 + isDarkMode;
        Bitmap bmp = mActionBarBackgroundCache.get(index);
        if ( bmp != null ){
            ((ImageView)tb_toolbar_bk).setImageBitmap(bmp);
            haveBMP = true;
        }else{
            // When the drawable cannot be turned into a bitmap, the resource is set as the view's
            // background instead and nothing is cached.
            int screenW = QCL_ScreenUtil.getScreenWidth(this);
            Bitmap img = QCL_ScreenUtil.getBitmapWithSVGDrawable(this, getToolbarLayout().getBackgroundResId());
            if ( img == null ){
                tb_toolbar_bk.setBackgroundResource(getToolbarLayout().getBackgroundResId());
            }else{
                // Crops from the top-left corner to at most the screen width and one dp more than
                // the view height, never beyond the source image.
                bmp = Bitmap.createBitmap(img, 0, 0, Math.min(screenW,img.getWidth()), Math.min(params.height + oneDp, img.getHeight()));
                ((ImageView)tb_toolbar_bk).setImageBitmap(bmp);
                if ( bmp != null ){
                    mActionBarBackgroundCache.put(index, bmp);
                }
                img.recycle();
                haveBMP = true;
            }
        }
        // The toolbar is transparent when a bitmap shows through from the background view;
        // otherwise the toolbar shows the background resource itself.
        mToolbar.setBackgroundResource(haveBMP ? R.color.qbu_color_transparent : getToolbarLayout().getBackgroundResId() );
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);

        View decorView = getWindow().getDecorView();
        View actionBar = decorView.findViewById(R.id.action_mode_bar);
        int statusBarHeight = getEffectiveStatusBarHeight();

        if (getToolbarLayout() != null && getToolbarLayout().getBackgroundResId() > 0) {
            int screenWidth = QCL_ScreenUtil.getScreenWidth(this);
            Bitmap img = QCL_ScreenUtil.getBitmapWithSVGDrawable(this, getToolbarLayout().getBackgroundResId());
            if ( img != null ){
                int width = Math.min(screenWidth,img.getWidth());
                int top = Math.min(statusBarHeight + oneDp, img.getHeight() - 1);
                Bitmap bmp = Bitmap.createBitmap(img, 0, top, width, Math.min(mToolbarHeight - statusBarHeight, img.getHeight() - top));
                actionBar.setBackground(new BitmapDrawable(getResources(), bmp));
                img.recycle();
            }else{
                actionBar.setBackgroundResource(getToolbarLayout().getBackgroundResId());
            }
        }
    }

    /**
     * Left margin for the action mode bar, taken from the left system-bar or cutout inset;
     * subclasses can override it.
     */
    protected int getActionModeLeftMargin(WindowInsetsCompat insets){
        Insets mainInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        return mainInsets.left;
    }

    @Override
    public ActionMode startSupportActionMode(final ActionMode.Callback _callback) {
        final ActionMode.Callback callback = _callback;
        final ActionMode.Callback fragmentStartSupportActionMode = mCurrentFragment.getStartSupportActionMode();
        return super.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Stored before the callbacks run, so the insets listener below sees an active
                // action mode.
                mActionMode = mode;
                boolean ret = callback.onCreateActionMode(mode, menu);
                // The fragment callback's return value is ignored; only the caller's result
                // decides whether the mode is created.
                if (fragmentStartSupportActionMode != null) fragmentStartSupportActionMode.onCreateActionMode(mode, menu);
                ActionBarContextView abcv = findViewById(R.id.action_mode_bar);
                // Places the action mode bar below the status bar: the top margin is the system
                // window top inset, else the stable top inset, else the status bar height from
                // QCL_ScreenUtil; the left margin comes from getActionModeLeftMargin.
                abcv.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        int statusBarHeight = insets.getSystemWindowInsetTop();
                        if (statusBarHeight == 0) statusBarHeight = insets.getStableInsetTop();
                        if (statusBarHeight == 0){
                            statusBarHeight = QCL_ScreenUtil.getStatusBarHeight(getApplicationContext());
                        }
                        marginLayoutParams.topMargin = statusBarHeight;
                        marginLayoutParams.leftMargin = getActionModeLeftMargin(WindowInsetsCompat.toWindowInsetsCompat(insets));
                        v.setLayoutParams(marginLayoutParams);

                        // When the toolbar extends to the top, the container behind the status bar
                        // is made transparent so the toolbar background stays visible.
                        if (isToolBarExtendToTop() && mActionMode != null) {
                            setStatusBarTransparent(true);
                        }

                        return insets;
                    }
                });

                return ret;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                boolean ret = callback.onPrepareActionMode(mode, menu);
                if ( fragmentStartSupportActionMode != null ) fragmentStartSupportActionMode.onPrepareActionMode(mode, menu);

                return ret;
            }

            // Scans action_bar_root's children from last to first for the first one without an id
            // and clears its background colour. If none exists yet, it tries once more after 500
            // ms with retry off, so at most two attempts are made.
            private void setStatusBarTransparent(boolean retry){
                View topDecorView = getWindow().getDecorView();
                ViewGroup root = topDecorView.findViewById(R.id.action_bar_root);

                boolean found = false;
                View topContainer = null;
                int cnt = root.getChildCount();
                if (cnt > 0) {
                    for (int i = cnt - 1; i >= 0; i--) {
                        topContainer = root.getChildAt(i);
                        if (topContainer != null && topContainer.getId() == View.NO_ID) {
                            found = true;
                            break;
                        }
                    }
                }

                if (found) {
                    if (topContainer != null) {
                        topContainer.setBackgroundColor(getResources().getColor(R.color.qbu_color_transparent));
                    }
                } else {
                    if (retry) new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setStatusBarTransparent(false);
                        }
                    }, 500);
                }
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The caller's callback is stored as the mode's tag before dispatch. The fragment
                // callback gets the click first, the caller's callback runs only when the fragment
                // returns false or has no callback, and the wrapper always returns false.
                mode.setTag(callback);
                boolean ret = (fragmentStartSupportActionMode != null) ? fragmentStartSupportActionMode.onActionItemClicked(mode, item) : false;
                if ( !ret ){
                    callback.onActionItemClicked(mode, item);
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared before the callbacks run, so later inset dispatches and configuration
                // changes no longer treat the action mode as active.
                mActionMode = null;
                callback.onDestroyActionMode(mode);
                if ( fragmentStartSupportActionMode != null ) fragmentStartSupportActionMode.onDestroyActionMode(mode);
            }
        });
    }

    /**
     * Enabling lays the main fragment container from the parent's top instead of below the toolbar
     * group, pads it down so content starts under the toolbar, and raises it to z. Disabling
     * restores the below rule, zero padding and z 0, and drops any background-fit height. State is
     * recorded only when the container exists, and exceptions are printed and ignored.
     */
    public void setOverlapToolbarBackground(boolean enable, float z){
        try {
            View contentView = getContentView(this);
            View container = contentView.findViewById(R.id.qbu_fragment_main_container);
            if ( container != null ){
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams )container.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, enable ? 0 : R.id.qbu_tb_toolbar_group);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, enable ? RelativeLayout.TRUE : 0);
                container.setLayoutParams(lp);

                int statusBarHeight = getEffectiveStatusBarHeight();
                // Example: a 168 px action bar size and a 72 px status bar pad the container by
                // 240 px.
                container.setPadding(0, (int) (enable ? (getAttrActionBarSize() + statusBarHeight) : 0), 0, 0);
                container.setZ(enable ? z : 0);

                mOverlapEnabled = enable;
                mOverlapZIndex = enable ? z : 0f;
                if (!enable && mToolbarBackgroundFitHeight > 0){
                    mToolbarBackgroundFitHeight = 0;
                    setToolbar();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Recolours only the first TextView child of the toolbar, and only when the toolbar's first
     * child is a TextView; resId is a colour resource.
     */
    public void setActionBarTextColor(int resId) {
        ViewGroup toolbar = findViewById(R.id.qbu_tb_toolbar);
        if (toolbar.getChildCount() > 0 && (toolbar.getChildAt(0) instanceof TextView)) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof TextView) {
                    AppCompatTextView tv = (AppCompatTextView) toolbar.getChildAt(i);
                    tv.setTextColor(getResources().getColor(resId));
                    break;
                }
            }
        }
    }

    /**
     * Light sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which asks for dark status bar icons, and Dark
     * clears it; all other system UI flags are kept.
     */
    public void setStatusBarTextColor(StatusBarState state){
        View decorView = getWindow().getDecorView();
        if ( state == StatusBarState.Light )
            getWindow().getDecorView().setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        else if ( state == StatusBarState.Dark )
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Deprecated
    public void setNavigationDrawerIcon(int resId, ActionBarDrawerToggle drawerToggle){
        if ( resId != 0 ) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(resId);
            if ( drawerToggle != null ){
                drawerToggle.setHomeAsUpIndicator(resId);
            }
        }else if ( getToolbarLayout() != null && getToolbarLayout().getDrawerLogoResId() > 0){
            resId = getToolbarLayout().getDrawerLogoResId();
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(resId);
            if ( drawerToggle != null ){
                drawerToggle.setHomeAsUpIndicator(resId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_RESULT_CHOOSER) {
            Fragment visibleFragment = this.getVisibleFragmentFromMainContainer();
            if (visibleFragment instanceof QBU_BaseFragment) {
                ((QBU_BaseFragment) visibleFragment).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public boolean firstCheckAllPermission(final ArrayList<Integer> permissionIds){
        return firstCheckAllPermission( permissionIds, null);
    }
    /**
     * Returns true only when a permission request was started: a non-empty list and
     * isNeedCheckAllPermission true create a QBU_DynamicPermission, store it in
     * qbuDynamicPermission and report granted or denied to result. Every other case, including a
     * null or empty list, tells result true at once when result is given, and returns false;
     * exceptions are printed and also return false.
     */
    public boolean firstCheckAllPermission(final ArrayList<Integer> permissionIds, final QBU_DynamicRequestAllPermissionResult result){
        try {
            if (permissionIds != null && permissionIds.size() > 0) {
                if (QCL_CheckPermissionHelper.isNeedCheckAllPermission(this)) {
                    qbuDynamicPermission = new QBU_DynamicPermission(this, new QBU_DynamicPermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            if(result != null)
                                result.onRequestFinished(true);
                        }

                        @Override
                        public void onPermissionsDenied(ArrayList<Integer> permissionsDenied) {
                            if(result != null)
                                result.onRequestFinished(false);
                        }
                    });
                    qbuDynamicPermission.checkPermission(permissionIds);
                    return true;
                } else  if (result != null) {
                    result.onRequestFinished(true);
                }
            } else if(result != null){
                result.onRequestFinished(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public QBU_DynamicPermission getQbuDynamicPermission() {
        return qbuDynamicPermission;
    }

    public void setQbuDynamicPermission(QBU_DynamicPermission qbuDynamicPermission) {
        this.qbuDynamicPermission = qbuDynamicPermission;
    }

    @Override
    public void onBackPressed() {

        if ((mMainFrameFragment != null && mMainFrameFragment.processBackPressed()) || processBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isSystemBarDimmedModeHasNaviBarEnabled() && isSystemBarDimmedModeEnabled()){
            QCL_ScreenUtil.setMarginForNavigationBarOnRightSide(this, mToolbar, true);
        }
        // On device or mode change, reset the action mode width to match parent.
        setToolbar();
        if ( mActionMode != null ){
            ActionBarContextView abcv = findViewById(R.id.action_mode_bar);
            if ( abcv != null ){
                ViewGroup.LayoutParams lp = abcv.getLayoutParams();
                lp.width = -1;
                abcv.requestApplyInsets();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState) {
        removeFragmentFromWaitingInitialList(fragment, savedInstanceState);
    }

    /**
     * Ignores null and already-listed fragments. Otherwise the fragment reports its lifecycle to
     * this activity and becomes mCurrentFragment, the source of the fragment action mode callback.
     */
    protected void addFragmentToWaitingInitialList(QBU_BaseFragment fragment){

        if (fragment == null || mFragmentWatingInitialList.contains(fragment)){
            return;
        }

        fragment.setOnFragmentListener(this);
        mCurrentFragment = fragment;
        mFragmentWatingInitialList.add(fragment);
    }

    /**
     * Fragments not on the list are ignored; allFragmentsInitialized runs only when this removal
     * empties the list.
     */
    protected void removeFragmentFromWaitingInitialList(Fragment fragment, Bundle savedInstance){

        if (mFragmentWatingInitialList.remove(fragment) == false){
            return;
        }

        if (mFragmentWatingInitialList.size() > 0){
            return;
        }

        allFragmentsInitialized(savedInstance);
    }

    /**
     * Adds the subclass's content layout to the main frame fragment and sets its child container
     * id, then lets the subclass initialize; when that returns false a toast is shown and the
     * activity finishes.
     */
    protected void allFragmentsInitialized(Bundle savedInstance){
        mMainFrameFragment.addViewToFragmentContainer( getIdMainContentLayout() );

        mMainFrameFragment.setContainerViewId( getIdMainContainerView() );

        if (initMainFrameControl(savedInstance) == false){

            showToast("Fail to init main frame control !!");
            finish();
            return;
        }
    }

    /**
     * Subclass setup that runs once the content layout is in place; returning false finishes the
     * activity.
     */
    protected abstract boolean initMainFrameControl(Bundle savedInstance);

    /**
     * Both id getters return -1 by default; subclasses override them to supply a content layout
     * and a child container id.
     */
    protected int getIdMainContentLayout(){
        return -1;
    }

    protected int getIdMainContainerView(){
        return -1;
    }

    /**
     * Called by onBackPressed after the main frame fragment declines; true consumes the back
     * press.
     */
    protected abstract boolean processBackPressed();

    protected void onMainFrameFragmentBackStackChanged(Fragment fragment){
    }

    /**
     * Returns false for a null parent or a non-positive resource id; otherwise returns the parent
     * fragment's result.
     */
    public boolean addViewToParentFragment(QBU_ParentFragment parentFragment, int resId){

        if (parentFragment == null || resId <= 0){
            return false;
        }

        return parentFragment.addViewToFragmentContainer(resId);
    }

    /**
     * This and the parent-fragment helpers below return false, null or 0 for a null parent
     * fragment and otherwise return what the parent fragment reports.
     */
    public boolean removeViewFromParentFragment(QBU_ParentFragment parentFragment, View v){

        if (parentFragment == null || v == null){
            return false;
        }

        return parentFragment.removeViewFromFragmentContainer(v);
    }

    public boolean removeAllViewsFromParentFragment(QBU_ParentFragment parentFragment){

        if (parentFragment == null){
            return false;
        }

        return parentFragment.removeAllViewsFromFragmentContainer();
    }

    protected Fragment getVisibleFragmentFromParentFragment(QBU_ParentFragment parentFragment){
        if (parentFragment == null){
            return null;
        }

        return parentFragment.getVisibleChildFragment();
    }

    protected List<Fragment> getAllFragmentListFromParentFragment(QBU_ParentFragment parentFragment){
        if (parentFragment == null){
            return null;
        }

        return parentFragment.getAllChildFragmentList();
    }

    protected int getBackStackEntryCountFromParentFragment(QBU_ParentFragment parentFragment){
        if (parentFragment == null){
            return 0;
        }

        return parentFragment.getChildFragmentBackStackEntryCount();
    }

    /**
     * Pops only when the parent reports a positive back stack count; a null parent counts as 0 and
     * is skipped.
     */
    protected void popFragmentBackStackFromParentFragment(QBU_ParentFragment parentFragment){

        if (getBackStackEntryCountFromParentFragment(parentFragment) <= 0){
            return;
        }

        parentFragment.popChildFragmentBackStack();
    }

    protected void popAllFragmentsBackStackFromParentFragment(QBU_ParentFragment parentFragment){
        if (parentFragment == null){
            return;
        }
        parentFragment.popAllChildFragmentsBackStack();
    }

    protected boolean addChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment child){
        if (parentFragment == null){
            return false;
        }

        return parentFragment.addChildFragment(child);
    }

    protected boolean addChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment child, boolean addToBackStack){
        if (parentFragment == null){
            return false;
        }

        return parentFragment.addChildFragment(child, addToBackStack);
    }

    protected boolean addChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment child, boolean addToBackStack, boolean allowStateLoss){
        if (parentFragment == null){
            return false;
        }

        return parentFragment.addChildFragment(child, addToBackStack, allowStateLoss);
    }

    //////////replace////////////
    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment child){
        if (parentFragment == null){
            return false;
        }

        return parentFragment.replaceChildFragment(child);
    }

    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment child, boolean addToBackStack){
        if (parentFragment == null){
            return false;
        }

        return parentFragment.replaceChildFragment(child, addToBackStack);
    }

    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment child, boolean addToBackStack, boolean allowStateLoss){
        if (parentFragment == null){
            return false;
        }

        return parentFragment.replaceChildFragment(child, addToBackStack, allowStateLoss);
    }

    /**
     * Passes every replace option through, including the target container id, animation, tag, back
     * stack name and whether the transaction runs immediately.
     */
    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, int container, boolean animNeeded, Fragment child, String tag, boolean addToBackStack, String backStackName, boolean immediateExecution){
        if (parentFragment == null){
            return false;
        }

        return parentFragment.replaceChildFragment(container, animNeeded, child, tag, addToBackStack, backStackName, immediateExecution);
    }

    /**
     * The main-container methods call the parent-fragment helpers with mMainFrameFragment, which
     * is null until initBaseControl finds it, so before then they return false, null or 0.
     */
    public boolean addViewToMainContainer(int resId){

        return addViewToParentFragment(mMainFrameFragment, resId);
    }

    public boolean removeViewFromMainContainer(View v){

        return removeViewFromParentFragment(mMainFrameFragment, v);
    }

    public boolean removeAllViewsFromMainContainer(){

        return removeAllViewsFromParentFragment(mMainFrameFragment);
    }

    public Fragment getVisibleFragmentFromMainContainer(){

        return getVisibleFragmentFromParentFragment(mMainFrameFragment);
    }

    public List<Fragment> getAllFragmentListFromMainContainer(){

        return getAllFragmentListFromParentFragment(mMainFrameFragment);
    }

    public int getBackStackEntryCountFromMainContainer(){

        return getBackStackEntryCountFromParentFragment(mMainFrameFragment);
    }

    public boolean addFragmentToMainContainer(Fragment child){

        return addChildFragmentToParentFragment(mMainFrameFragment, child);
    }

    public boolean addFragmentToMainContainer(Fragment child, boolean addToBackStack){

        return addChildFragmentToParentFragment(mMainFrameFragment, child, addToBackStack);
    }

    public boolean addFragmentToMainContainer(Fragment child, boolean addToBackStack, boolean allowStateLoss){

        return addChildFragmentToParentFragment(mMainFrameFragment, child, addToBackStack, allowStateLoss);
    }

    public boolean replaceFragmentToMainContainer(Fragment child){

        return replaceChildFragmentToParentFragment(mMainFrameFragment, child);
    }

    public boolean replaceFragmentToMainContainer(Fragment child, boolean addToBackStack){

        return replaceChildFragmentToParentFragment(mMainFrameFragment, child, addToBackStack);
    }

    public boolean replaceFragmentToMainContainer(Fragment child, boolean addToBackStack, boolean allowStateLoss){

        return replaceChildFragmentToParentFragment(mMainFrameFragment, child, addToBackStack, allowStateLoss);
    }

    public boolean replaceFragmentToMainContainer(int container, boolean animNeeded, Fragment child, String tag, boolean addToBackStack, String backStackName, boolean immediateExecution){
        return replaceChildFragmentToParentFragment(mMainFrameFragment, container, animNeeded, child, tag, addToBackStack, backStackName, immediateExecution);

    }

    public void relayoutActionMode() {
        relayoutActionMode(DELAYTIME_RELAYOUT_ACTION_MODE);
    }

    /**
     * Debounces: a pending relayout message is dropped and a new one is posted, so a burst of
     * calls leads to one resetActionModelayout after the last delay.
     */
    public void relayoutActionMode(long delayMillis) {
        if (!isRelayoutActionModeEnabled()) {
            return;
        }
        mToolbarMsgHandler.removeMessages(MSG_RELAYOUT_ACTION_MODE);
        mToolbarMsgHandler.sendEmptyMessageDelayed(MSG_RELAYOUT_ACTION_MODE, delayMillis);
    }

    /**
     * Gives the action mode bar the toolbar's current width and height, and a left margin equal to
     * the applied window rect's left, or 0 when no rect is applied.
     */
    private void resetActionModelayout() {
        if (mToolbar != null) {
            View actionModeView = findViewById(R.id.action_mode_bar);
            if (actionModeView != null) {
                int margin = 0;
                if(mAppliedWindowRect != null) {
                    margin = mAppliedWindowRect.left;
                }
                ViewGroup.LayoutParams lp = actionModeView.getLayoutParams();
                lp.width = mToolbar.getWidth();
                lp.height = mToolbar.getHeight();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
                params.leftMargin = margin;
                actionModeView.setLayoutParams(lp);
            }
        }
    }

    /**
     * For a QBU_ToolbarView, enabling also sends its layout changes to relayoutActionMode with the
     * short delay, and disabling removes that listener; other toolbars only get the flag.
     */
    public void enableRelayoutActionMode(boolean enable) {
        mRelayoutActionModeEnabled = enable;
        if (mToolbar instanceof QBU_ToolbarView) {
            if (!enable) {
                ((QBU_ToolbarView) mToolbar).setOnLayoutChangedListener(null);
            } else {
                ((QBU_ToolbarView) mToolbar).setOnLayoutChangedListener(new QBU_ToolbarView.OnLayoutChangedListener() {
                    @Override
                    public void onLayoutChanged(int left, int top, int right, int bottom) {
                        relayoutActionMode(DELAYTIME_RELAYOUT_ACTION_MODE_SHORT);
                    }
                });
            }
        }
    }

    public boolean isRelayoutActionModeEnabled() {
        return mRelayoutActionModeEnabled;
    }

    /**
     * Reads the RelativeLayout rules of the main frame fragment's view: overlay counts as on when
     * no BELOW anchor is set. Returns false when the view or its rules are missing.
     */
    public boolean isActionBarOverlayEnabled(){
        View mainContainerView = mMainFrameFragment.getFragmentView();

        if ( mainContainerView == null )
            return false;

        int[] rules = ((RelativeLayout.LayoutParams) mainContainerView.getLayoutParams()).getRules();
        if ( rules == null ){
            return false;
        }

        return rules[RelativeLayout.BELOW] > 0 ? false : true;

    }

    /**
     * Returns true at once when the state already matches. Otherwise it toggles the fragment view
     * between anchored below the toolbar and not anchored; returns false only when the fragment
     * view is missing, and returns true even when the layout change throws.
     */
    public boolean enableActionBarOverlay(boolean enable){
        if ( isActionBarOverlayEnabled() == enable ){
            return true;
        }

        View mainContainerView = mMainFrameFragment.getFragmentView();

        if ( mainContainerView == null ){
            return false;
        }

        try {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainContainerView.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, enable ? 0 : R.id.qbu_tb_toolbar);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, enable ? RelativeLayout.ALIGN_PARENT_TOP : 0);
            mainContainerView.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Acts on qbu_fragment_main_container instead of the fragment view, anchors it to the toolbar
     * group, and hides the toolbar background view while overlay is on; always returns true.
     */
    public boolean enableActionBarOverlay2(boolean enable){

        try {
            View contentView = getContentView(this);
            View container = contentView.findViewById(R.id.qbu_fragment_main_container);
            if (container != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, enable ? 0 : R.id.qbu_tb_toolbar_group);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, enable ? RelativeLayout.TRUE : 0);
                container.setLayoutParams(lp);

                View tb_toolbar_bk = contentView.findViewById(R.id.qbu_tb_toolbar_bk);
                if (tb_toolbar_bk != null) {
                    tb_toolbar_bk.setVisibility(enable ? View.GONE : View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns the first child of the window's android.R.id.content frame, the root of the
     * activity's set content view.
     */
    public static View getContentView(Activity activity) {
        ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
        View view = vg.findViewById(android.R.id.content);
        return ((FrameLayout) view).getChildAt(0);
    }

    public boolean isSystemBarDimmedModeEnabled(){
        return isSystemBarDimmedMode;
    }

    public boolean isSystemBarDimmedModeHasNaviBarEnabled(){
        return isSystemBarDimmedModeHasNaviBar;
    }

    public void setIsSystemBarDimmedModeHasNaviBar(boolean enable){
        isSystemBarDimmedModeHasNaviBar = enable;
    }

    /**
     * Always returns true. When the system bars can be overlaid, it applies the platform dimming,
     * overlays content under the toolbar and picks the toolbar background: translucent when
     * dimmed, and restored by setToolbar when an extended-to-top toolbar leaves the mode. Last, it
     * either pads the toolbar for the status bar or makes the status bar (unless already
     * translucent) and the navigation bar translucent.
     */
    public boolean enableSystemBarDimmedMode(boolean enable){

        if ( isSystemBarDimmedMode == enable ){
            return true;
        }

        // Fullscreen is left before the flag is cleared, because fullscreenOnSystemBarDimmedMode
        // returns without acting once dimmed mode is off.
        if ( !enable ) {
            fullscreenOnSystemBarDimmedMode(false);
            applyFitSystemWindowOnViews(false);
        }

        isSystemBarDimmedMode = enable;
        isSystemBarDimmedModeHasNaviBar = false;
        // Without system-bar overlay support only the flags change.
        if (!QCL_ScreenUtil.canOverlaySystemBar()) {
            return true;
        }

        if (isToolBarExtendToTop()) {
            QCL_ScreenUtil.enableSystemBarDimmedModeWithFullScreen(this, isSystemBarDimmedMode);
        } else {
            QCL_ScreenUtil.enableSystemBarDimmedMode(this, isSystemBarDimmedMode);
        }

        enableActionBarOverlay(enable);

        if (isToolBarExtendToTop()) {
            if (isSystemBarDimmedMode) {
                mToolbar.setBackgroundResource(R.color.qbu_ActionBarTranslucentColor);
            } else {
                setToolbar();
            }
        } else {
            mToolbar.setBackgroundResource( enable ? R.color.qbu_ActionBarTranslucentColor : R.color.qbu_ActionBarColor );
        }

        if ( !QCL_ScreenUtil.canSystemBarBeTranslucent() ){
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mToolbar, isSystemBarDimmedMode, QCL_ScreenUtil.getActionBarHeight(this));
        }else {
            if (!wantStartBarTranslucent()){
                QCL_ScreenUtil.enableStatusBarTranslucent(this, isSystemBarDimmedMode, isToolBarExtendToTop());
            }
            QCL_ScreenUtil.enableNavigationBarTranslucent(this, isSystemBarDimmedMode);
        }

        return true;
    }

    public boolean enableSystemBarDimmedModeHasNaviBar(boolean enable){
        return enableSystemBarDimmedModeHasNaviBar(enable, enable);
    }

    /**
     * Same flow as enableSystemBarDimmedMode, but keeps the navigation bar: it clears plain dimmed
     * mode, lets isOverLay choose content overlay apart from enable, makes the toolbar transparent
     * instead of translucent, and keeps the navigation bar non-translucent.
     */
    public boolean enableSystemBarDimmedModeHasNaviBar(boolean enable, boolean isOverLay){

        if ( isSystemBarDimmedModeHasNaviBar == enable ){
            return true;
        }

        // Runs before the flags change, because fullscreenOnSystemBarDimmedModeHasNaviBar returns
        // without acting when neither dimmed mode is on.
        if ( !enable ) {
            fullscreenOnSystemBarDimmedModeHasNaviBar(false);
            applyFitSystemWindowOnViews(false);
        }

        isSystemBarDimmedMode = false;
        isSystemBarDimmedModeHasNaviBar = enable;
        if (!QCL_ScreenUtil.canOverlaySystemBar()) {
            return true;
        }

        QCL_ScreenUtil.enableSystemBarDimmedModeHasNaviBar(this, isSystemBarDimmedModeHasNaviBar);

        enableActionBarOverlay(isOverLay);

        mToolbar.setBackgroundResource( enable ? R.color.qbu_color_transparent : R.color.qbu_ActionBarColor );

        if ( !QCL_ScreenUtil.canSystemBarBeTranslucent() ){
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mToolbar, isSystemBarDimmedModeHasNaviBar, QCL_ScreenUtil.getActionBarHeight(this));
        }else {
            if ( !wantStartBarTranslucent() ) {
                QCL_ScreenUtil.enableStatusBarTranslucent(this, isSystemBarDimmedModeHasNaviBar, isToolBarExtendToTop());
            }
            QCL_ScreenUtil.enableNavigationBarTranslucent(this, false);
        }

        return true;
    }

    /**
     * Animates only a VISIBLE to GONE change when hiding or a GONE to VISIBLE change when showing,
     * and switches the system bars to overlay when showing and fullscreen when hiding. In every
     * other case, including an INVISIBLE toolbar, the toolbar group just takes the toolbar's
     * visibility.
     */
    public void showActionBarInFullscreen(boolean enable){

        if (!(mToolbar.getVisibility() == View.VISIBLE == enable) && !(mToolbar.getVisibility() == View.GONE == !enable)){
            mToolbar.startAnimation(AnimationUtils.loadAnimation(this, enable ? R.anim.slide_in_bottom : R.anim.slide_out_top));
            mToolbar.setVisibility(!enable ? View.GONE : View.VISIBLE);
            QCL_ScreenUtil.setSystemBarMode(this, enable ? QCL_ScreenUtil.SystemBarMode.OVERLAY : QCL_ScreenUtil.SystemBarMode.FULLSCREEN);
        }else{
            ViewGroup group = (ViewGroup )findViewById(R.id.qbu_tb_toolbar_group);
            if ( group != null ){
                group.setVisibility(mToolbar.getVisibility());
            }
        }
    }

    /**
     * Returns false when dimmed mode is off. Otherwise it enters or leaves fullscreen, and returns
     * true only when the toolbar was animated between VISIBLE and GONE (hidden when enable is
     * true); else it gives the toolbar group the toolbar's visibility and returns false.
     */
    public boolean fullscreenOnSystemBarDimmedMode(boolean enable){

        if ( !isSystemBarDimmedModeEnabled() ){
            return false;
        }else if ( QCL_ScreenUtil.canOverlaySystemBar() ) {
            QCL_ScreenUtil.fullscreenOnSystemBarDimmedMode(this, enable);
        }else{
            QCL_ScreenUtil.enableFullScreen(this, enable);
        }

        if (!(mToolbar.getVisibility() == View.VISIBLE == !enable) && !(mToolbar.getVisibility() == View.GONE == enable)){
            mToolbar.startAnimation(AnimationUtils.loadAnimation(this, enable ? R.anim.slide_out_top : R.anim.slide_in_bottom));
            mToolbar.setVisibility(enable ? View.GONE : View.VISIBLE);
            return true;
        }else {
            ViewGroup group = (ViewGroup) findViewById(R.id.qbu_tb_toolbar_group);
            if (group != null) {
                group.setVisibility(mToolbar.getVisibility());
            }
            return false;
        }

    }

    /**
     * Same as fullscreenOnSystemBarDimmedMode but accepts either dimmed mode and leaves the
     * toolbar group's visibility untouched.
     */
    public boolean fullscreenOnSystemBarDimmedModeHasNaviBar(boolean enable){

        if ( !isSystemBarDimmedModeEnabled() && !isSystemBarDimmedModeHasNaviBarEnabled() ){
            return false;
        }else if ( QCL_ScreenUtil.canOverlaySystemBar() ) {
            QCL_ScreenUtil.fullscreenOnSystemBarDimmedModeHasNaviBar(this, enable);
        }else{
            QCL_ScreenUtil.enableFullScreen(this, enable);
        }

        if (!(mToolbar.getVisibility() == View.VISIBLE == !enable) && !(mToolbar.getVisibility() == View.GONE == enable)){
            mToolbar.startAnimation(AnimationUtils.loadAnimation(this, enable ? R.anim.slide_out_top : R.anim.slide_in_bottom));
            mToolbar.setVisibility(enable ? View.GONE : View.VISIBLE);
            return true;
        }else {
            return false;
        }

    }

    /**
     * Read from the qbu_large_screen boolean resource, so its value depends on the resource
     * qualifiers matched by the device.
     */
    public boolean isDeviceLargeScreen(){
        return getResources().getBoolean(R.bool.qbu_large_screen);
    }

    /**
     * FEEDBACK, CONTACTSUPPORT and SUGGESTION each open a new QBU_FeedbackEditFragment set to go
     * to feedback, replacing the main container content and adding the change to the back stack.
     */
    public void showFeedbackFragment(int type){

        QBU_FeedbackEditFragment baseFragment;
        switch (type) {
            case FREG_FEEDBACK:
            case FREG_CONTACTSUPPORT:
                baseFragment = new QBU_FeedbackEditFragment();
                baseFragment.setIsGoToFeedback(true);
                replaceFragmentToMainContainer(baseFragment, true);
                break;
            case FREG_SUGGESTION:
                baseFragment = new QBU_FeedbackEditFragment();
                baseFragment.setIsGoToFeedback(true);
                replaceFragmentToMainContainer(baseFragment, true);
                break;
            default:
                break;
        }

    }

    /**
     * True by default, which makes initBase enable a translucent status bar on KitKat or later and
     * stops the dimmed-mode methods from toggling status bar translucency; subclasses override it
     * to opt out.
     */
    public boolean wantStartBarTranslucent(){
        return true;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setHomeAsUpAtZeroStack(boolean enableHomeAsUp) {
        if (mMainFrameFragment != null) {
            mMainFrameFragment.setHomeAsUpAtZeroStack(enableHomeAsUp);
        }
    }

    /**
     * Enabling applies the left and right of mSystemWindowRect as toolbar margins and notifies the
     * listener, unless an equal rect is already applied; mAppliedWindowRect then holds the
     * mSystemWindowRect object itself. Disabling acts only when a rect is applied: it clears the
     * margins and notifies the listener with null.
     */
    private void applyFitSystemWindowOnViews(boolean enable){
        if (enable){
            if (mAppliedWindowRect != null && mAppliedWindowRect.equals(mSystemWindowRect)){
                return;
            }
            mAppliedWindowRect = mSystemWindowRect;
            int left = mAppliedWindowRect.left;
            int right = mAppliedWindowRect.right;
            QCL_ScreenUtil.setMarginForNavigationBarOnLeftRight(this, mToolbar, enable, left, right);
            if (mFitListener != null) mFitListener.OnSystemWindowInsectChange(mAppliedWindowRect, enable);
        }else if (mAppliedWindowRect != null){
            mAppliedWindowRect = null;
            QCL_ScreenUtil.setMarginForNavigationBarOnLeftRight(this, mToolbar, false, 0, 0);
            if (mFitListener != null) mFitListener.OnSystemWindowInsectChange(null, false);
        }
    }

    public void setWindowInsectChangeListener(WindowInsectChangeListener l){
        mFitListener = l;
    }

    /**
     * Enters dimmed mode with the navigation bar but without content overlay, makes the status bar
     * transparent, and sets resId as the background of the android.R.id.content view.
     */
    public void setFullScreenBackground(int resId){
        enableSystemBarDimmedModeHasNaviBar(true, false);
        getWindow().setStatusBarColor(getResources().getColor(R.color.qbu_color_transparent));
        View root = findViewById(android.R.id.content);
        if (root != null){
            root.setBackgroundResource(resId);
        }
    }

    /**
     * True when the visible main-container fragment is any of the three security login fragment
     * types.
     */
    public boolean isSecurityLoginShown() {
        Fragment frag = this.getVisibleFragmentFromMainContainer();
        return (frag instanceof QBU_SecurityLoginFragment) || (frag instanceof QBU_VerifyAnotherWayFragment)
                || (frag instanceof QBU_InputPasswordFragment);
    }
}
