/*
 * Base activity that installs the layout's Toolbar as the support action bar. When a shared
 * default layout is registered, it also extends the toolbar under a translucent status bar with an
 * optional background image. Subclasses call createToolbar after their content view is set,
 * because it looks the toolbar up by id; it also installs a window-insets listener that records
 * the system window insets and adjusts the toolbar's side margins. The static ToolbarDefaultLayout
 * is shared by every instance, and setToolbar runs again on orientation changes to reapply padding
 * and the background.
 */
package com.lanmetro.customerportallibrary.qid;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.debugtools.DebugLog;

public class QCP_Toolbar extends AppCompatActivity
{
    protected ActionBar mActionBar = null;
    protected Toolbar   mToolbar = null;
    /**
     * Notified by applyFitSystemWindowOnViews when the applied insets change or are cleared.
     */
    private WindowInsectChangeListener mFitListener;
    private View mViewRoot;
    /**
     * -1 means the status bar height has not yet been added; after the first setToolbar it holds
     * the grown height, so the growth happens only once.
     */
    private int mToolbarHeight = -1;
    private boolean mIsSystemBarDimmedMode = false;
    private boolean mIsSystemBarDimmedModeHasNaviBar = false;
    private Rect mSystemWindowRect = new Rect();
    /**
     * Last insets passed to the margin helper, or null when none are applied; used to skip
     * repeated updates.
     */
    private Rect mAppliedWindowRect = null;

    /**
     * Static, so one registration affects every QCP_Toolbar subclass created afterwards in the
     * process.
     */
    private static ToolbarDefaultLayout mToolbarDefaultLayout;

    protected void createToolbar( View viewRoot, String title, View.OnClickListener listener )
    {
        mToolbar = (Toolbar) findViewById( R.id.qcp_tb_toolbar );
        mViewRoot = viewRoot;
        // Without the toolbar nothing else is set up, including the insets listener and the action
        // bar.
        if ( mToolbar == null )
        {
            DebugLog.log("Fail to get toolbar control ( toolbar id: qcp_tb_toolbar )");
            return;
        }
        if(getToolbarLayout() != null){
            if(viewRoot != null) {
                // The root stops fitting system windows so content can be drawn under the
                // translucent status bar, while the toolbar is padded instead.
                viewRoot.setFitsSystemWindows(false);
            }

            QCL_ScreenUtil.enableStatusBarTranslucent(QCP_Toolbar.this, true, mToolbarDefaultLayout.isExtendToTop());
            setToolbar();
        }
        // Both flags are set to false here, so the insets listener passes false and clears any
        // applied margins.
        mIsSystemBarDimmedMode = false;
        mIsSystemBarDimmedModeHasNaviBar = false;
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int left = insets.getSystemWindowInsetLeft();
                int top = insets.getSystemWindowInsetTop();
                int right = insets.getSystemWindowInsetRight();
                int bottom = insets.getSystemWindowInsetBottom();
                mSystemWindowRect = new Rect(left, top, right, bottom);
                applyFitSystemWindowOnViews(!isSystemBarDimmedModeHasNaviBarEnabled() && isSystemBarDimmedModeEnabled());
                // Setting a listener replaces the view's own insets handling, so the decor view's
                // default is called explicitly before the insets are returned unchanged.
                v.onApplyWindowInsets(insets);
                return insets;//original
            }
        });
        setSupportActionBar( mToolbar );
        mActionBar = getSupportActionBar();
        if( mActionBar != null )
        {
            mActionBar.setElevation(0);
            mActionBar.setDisplayHomeAsUpEnabled( true );
            mActionBar.setHomeButtonEnabled( true );
            mActionBar.setTitle( title );
            mActionBar.setShowHideAnimationEnabled( true );
        }
        if( listener != null )
          mToolbar.setNavigationOnClickListener( listener );
    }
    private boolean isSystemBarDimmedModeEnabled(){
        return mIsSystemBarDimmedMode;
    }

    private boolean isSystemBarDimmedModeHasNaviBarEnabled(){
        return mIsSystemBarDimmedModeHasNaviBar;
    }

    protected void setActionBarTitle( int titleId ){
        if(mActionBar!=null){
            mActionBar.setTitle( titleId );
        }
    }

    protected void setActionBarTitle( String title ){
        if(mActionBar!=null){
            mActionBar.setTitle( title );
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged(newConfig);
        if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            if(getToolbarLayout() != null){
                setToolbar();
            }
        }
    }

    private void setToolbar(){
        int statusBarHeight = QCL_ScreenUtil.getStatusBarHeight(getApplicationContext());
        // The toolbar gains the status bar height only once: a 56 px toolbar with a 24 px status
        // bar becomes 80 px and mToolbarHeight is set, so later calls from onConfigurationChanged
        // leave the toolbar alone and only update the background view.
        if(mToolbar != null && mToolbarHeight == -1){
            mToolbar.setPadding(0, statusBarHeight, 0, 0);
            ViewGroup.LayoutParams lp = mToolbar.getLayoutParams();
            lp.height += statusBarHeight;
            mToolbar.setLayoutParams(lp);
            mToolbarHeight = lp.height;
        }
        View toolbarBk = findViewById(R.id.qbu_tb_toolbar_bk);
        if(toolbarBk != null){
            toolbarBk.setVisibility(View.VISIBLE);
            toolbarBk.setPadding(0, statusBarHeight, 0, 0);
            ViewGroup.LayoutParams lp = toolbarBk.getLayoutParams();
            // The background view takes the grown toolbar height so that it also covers the status
            // bar area.
            lp.height = mToolbarHeight;
            toolbarBk.setLayoutParams(lp);
            boolean hasBkBitmap = false;
            if(getToolbarLayout() != null && getToolbarLayout().getBackgroundResId() > 0){
                int screenWidth = QCL_ScreenUtil.getScreenWidth(this);
                Bitmap bitmap = QCL_ScreenUtil.getBitmapWithSVGDrawable(this, getToolbarLayout().getBackgroundResId());
                if(bitmap != null){
                    // The image is cropped from its top-left corner to at most the screen width by
                    // lp.height plus the status bar height; a 1440x300 image on a 1080 px screen
                    // with lp.height 80 and a 24 px status bar gives 1080x104.
                    Bitmap target = Bitmap.createBitmap(bitmap, 0,0,
                            Math.min(screenWidth, bitmap.getWidth()),
                            Math.min(lp.height + statusBarHeight, bitmap.getHeight()));
                    ((ImageView)toolbarBk).setImageBitmap(target);
                    hasBkBitmap = true;
                    if( bitmap != null){
                        bitmap.recycle();
                    }
                }else {
                    ((ImageView)toolbarBk).setBackgroundResource(getToolbarLayout().getBackgroundResId());
                }
                // When a cropped bitmap is shown, the toolbar is made transparent so the image
                // behind it shows through; otherwise the toolbar uses the same background
                // resource.
                mToolbar.setBackgroundResource(hasBkBitmap?R.color.qcp_color_transparent:getToolbarLayout().getBackgroundResId());
            }
        }
    }

    public static void setToolbarDefaultLayout(ToolbarDefaultLayout toolbarDefaultLayout){
        mToolbarDefaultLayout = toolbarDefaultLayout;
    }

    private ToolbarDefaultLayout getToolbarLayout(){
        if(mToolbarDefaultLayout != null){
            return mToolbarDefaultLayout;
        }
        return null;
    }

    private void applyFitSystemWindowOnViews(boolean enabledBottom){
        if(enabledBottom){
            // Margins are set and the listener is notified only when the insets differ from the
            // ones last applied.
            if(mAppliedWindowRect==null || (mAppliedWindowRect!=null && !mAppliedWindowRect.equals(mSystemWindowRect))) {
                mAppliedWindowRect = mSystemWindowRect;
                QCL_ScreenUtil.setMarginForNavigationBarOnLeftRight(this, mToolbar, enabledBottom, mAppliedWindowRect.left, mAppliedWindowRect.right);
                if(mFitListener!=null){
                    mFitListener.OnSystemWindowInsectChange(mAppliedWindowRect, enabledBottom);
                }
            }
        }else {
            // Clearing happens only once: after mAppliedWindowRect becomes null, later calls with
            // false do nothing.
            if(mAppliedWindowRect!=null){
                mAppliedWindowRect = null;
                QCL_ScreenUtil.setMarginForNavigationBarOnLeftRight(this, mToolbar, false, 0, 0);
                if(mFitListener!=null){
                    mFitListener.OnSystemWindowInsectChange(null, false);
                }
            }
        }
    }

    public interface WindowInsectChangeListener{
         void OnSystemWindowInsectChange(Rect insetRect, boolean isEnabled);
    }

    /**
     * Shared toolbar settings: whether the status bar area is drawn into, which is passed to
     * enableStatusBarTranslucent, and a background resource that is used only when it is positive.
     */
    public static class ToolbarDefaultLayout{
        private boolean isExtendToTop;
        private int backgroundResId;
        private int drawerLogoResId;

        public ToolbarDefaultLayout(boolean isExtendToTop, int backgroundResId, int drawerLogoResId) {
            this.isExtendToTop = isExtendToTop;
            this.backgroundResId = backgroundResId;
            this.drawerLogoResId = drawerLogoResId;
        }

        public boolean isExtendToTop() {
            return isExtendToTop;
        }

        public int getBackgroundResId() {
            return backgroundResId;
        }

        public int getDrawerLogoResId() {
            return drawerLogoResId;
        }
    }
}
