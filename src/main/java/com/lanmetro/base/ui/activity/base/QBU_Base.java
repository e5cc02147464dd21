/*
 * Supplies a base activity that runs a fixed startup sequence of overridable hooks and switches
 * the toolbar look as fragments are pushed and popped. onCreate calls initBase, preLoadLayout,
 * sets the content layout, then initBaseControl and initControl; it finishes the activity at the
 * first hook that returns false or throws. Toolbar looks resolve from a per-activity layout,
 * falling back to a static default shared by every instance. Per-fragment layouts are remembered
 * by fragment class name, with the activity's own layout saved under "ActivityOriginal", and are
 * re-applied through IToolbarSetter on push and pop. Menus with items are also mirrored into a
 * bottom sheet whose clicks go back through onOptionsItemSelected.
 */
package com.lanmetro.base.ui.activity.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_BottomSheetBindMenu;
import com.lanmetro.base.ui.activity.fragment.bottomsheet.QBU_BottomSheetDialogFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugToast;

import java.util.HashMap;
import java.util.Stack;

public abstract class QBU_Base extends AppCompatActivity {
    /**
     * Called after the current toolbar layout has been replaced, so the implementer can redraw the
     * toolbar from getToolbarLayout().
     */
    public interface IToolbarSetter {
        void updateToolbar();
    }

    /**
     * Immutable apart from the two extend values, which are heights in dp; both default to 0.
     */
    public static class ToolbarDefaultLayout {

        private boolean isExtendToTop;
        private int     backgroundResId;
        private int     drawerLogoResId;
        /**
         * It is used to resize the height of background image on toolbar when toolbar will show up.
         */
        private int     toolbarBackgroundExtendInDp              = 0;
        /**
         * It is used to resize the height of background image on "sub-toolbar" which is under the default toolbar.
         */
        private int     toolbarBackgroundExtendBelowToolbarInDp = 0;

        public ToolbarDefaultLayout(boolean isExtendToTop, int backgroundResId, int drawerLogoResId) {
            this.isExtendToTop = isExtendToTop;
            this.backgroundResId = backgroundResId;
            this.drawerLogoResId = drawerLogoResId;
        }

        public ToolbarDefaultLayout(boolean isExtendToTop, int backgroundResId, int drawerLogoResId, int toolbarBackgroundExtendInDp) {
            this(isExtendToTop, backgroundResId, drawerLogoResId);
            this.toolbarBackgroundExtendInDp = toolbarBackgroundExtendInDp;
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

        public int getToolbarBackgroundExtendInDp() {
            return toolbarBackgroundExtendInDp;
        }

        public void setToolbarBackgroundExtendInDp(int toolbarBackgroundExtendInDp) {
            this.toolbarBackgroundExtendInDp = toolbarBackgroundExtendInDp;
        }

        public int getToolbarBackgroundExtendBelowToolbarInDp() {
            return toolbarBackgroundExtendBelowToolbarInDp;
        }

        public void setToolbarBackgroundExtendBelowToolbarInDp(int toolbarBackgroundExtendBelowToolbarInDp) {
            this.toolbarBackgroundExtendBelowToolbarInDp = toolbarBackgroundExtendBelowToolbarInDp;
        }
    }

    /**
     * It is used to change drawable of this object. The drawable assets are usually from
     * SVG file.
     */
    public static class DrawerArrowDrawableExt extends DrawerArrowDrawable {
        private Context mContext;
        private int     mDrawableResId;

        /**
         * The resource id is kept and decoded on every draw call rather than once here.
         */
        public DrawerArrowDrawableExt(Context context, int newImageId) {
            super(context);
            mContext = context;
            mDrawableResId = newImageId;
        }

        /**
         * super.draw is never called, so the arrow shape of the parent is not painted; only the
         * bitmap appears.
         */
        @Override
        public void draw(Canvas canvas) {
            Bitmap bmpDrawer = QCL_ScreenUtil.getBitmapWithSVGDrawable(mContext,
                    mDrawableResId);

            // A null source rect draws the whole bitmap, and the destination matches its own size
            // at the origin, so it is drawn unscaled at the top-left.
            canvas.drawBitmap(bmpDrawer,
                    null,
                    new Rect(0, 0, bmpDrawer.getWidth(), bmpDrawer.getHeight()),
                    null);
            if (bmpDrawer != null) {
                // The bitmap is built fresh for each draw, so it is recycled right after use.
                bmpDrawer.recycle();
            }
        }
    }

    /**
     * Empty hook; subclasses override it as needed.
     */
    public void DoFeedback(Context context) {

    }

    //初始化的内容放在抽象方法内,让子类去实现
    protected abstract int getIdContentLayout();

    /**
     * Each init hook returns true to let onCreate continue; returning false makes onCreate show a
     * toast and finish the activity.
     */
    protected boolean initBase() {
        return true;
    }

    protected boolean preLoadLayout() {
        return true;
    }

    protected boolean initBaseControl() {
        return true;
    }

    protected boolean initControl() {
        return true;
    }

    protected boolean initCustomActionBar() {
        return true;
    }

    /**
     * -1 marks "not set yet"; getDefaultThemeColor replaces it with opaque black on first read.
     */
    protected static int m_nDefaultThemeColor = -1;

    protected ActionBar mActionBar = null;

    /**
     * Not assigned in this class; while it is null, layout changes are stored but the toolbar is
     * not redrawn.
     */
    protected IToolbarSetter                   mIToolbarSetter;
    private   ToolbarDefaultLayout             mToolbarActivityCustomLayout;
    /**
     * Keys are fragment class names plus the reserved key "ActivityOriginal", which holds the
     * activity's layout from before any fragment changed it.
     */
    private   HashMap<String, ToolbarDefaultLayout> mFragIdMapToolbarLayout  = new HashMap<>();
    /**
     * Static, so one default is shared by every activity built on this class.
     */
    private static ToolbarDefaultLayout mToolbarDefaultLayout;

    public static void setDefaultThemeColor(int color) {
        m_nDefaultThemeColor = color;
    }

    public static int getDefaultThemeColor() {
        if (m_nDefaultThemeColor == -1) m_nDefaultThemeColor = 0xFF000000;
        return m_nDefaultThemeColor;
    }

    public static void setToolbarDefaultLayout(ToolbarDefaultLayout toolbarLayout) {
        mToolbarDefaultLayout = toolbarLayout;
    }

    public void setToolbarActivityCustomLayout(ToolbarDefaultLayout toolbarLayout) {
        mToolbarActivityCustomLayout = toolbarLayout;
    }

    /**
     * The activity-specific layout wins over the shared default; null is returned only when
     * neither has been set.
     */
    protected ToolbarDefaultLayout getToolbarLayout() {
        if (mToolbarActivityCustomLayout != null) {
            return mToolbarActivityCustomLayout;
        }

        if (mToolbarDefaultLayout != null) {
            return mToolbarDefaultLayout;
        }
        return null;
    }

    /**
     * Records the fragment's layout, then makes it the active one and asks for a redraw. The
     * activity's current layout is saved as "ActivityOriginal" only if the map does not already
     * hold it as a value. For example, with activity layout A, the first call for fragment F1
     * saves A under "ActivityOriginal". The active layout then becomes F1's, which is already in
     * the map, so a later call for F2 leaves "ActivityOriginal" as A. A null class does nothing.
     */
    protected  void updateToolbarFragmentCustomLayout(Class <? extends Fragment> fragmentClazz, ToolbarDefaultLayout toolbarLayout) {
        if ( fragmentClazz != null ) {
            String key = fragmentClazz.getName();
            mFragIdMapToolbarLayout.put(key, toolbarLayout);
            if( !mFragIdMapToolbarLayout.containsValue(mToolbarActivityCustomLayout) ) {
                mFragIdMapToolbarLayout.put("ActivityOriginal", mToolbarActivityCustomLayout);
            }
            setToolbarActivityCustomLayout(toolbarLayout);
            if (mIToolbarSetter != null) mIToolbarSetter.updateToolbar();
        }
    }
    /**
     * 传入一个Fragment,在这个Fragment显示时,让底色图片向下延伸一段距离
     * */
    public void extendToolbarBackgroundHeight( Class<? extends Fragment> fragmentClazz, int heightInDp ) {
        // The cast below requires this activity to be a QBU_Toolbar; the current layout only
        // supplies the background and logo ids for the copy.
        ToolbarDefaultLayout toolbarLayout          = getToolbarLayout();
        Toolbar              toolbar ;
        toolbar = ((QBU_Toolbar)this).getToolbar();

        if( toolbarLayout != null && toolbar != null ) {
            // The toolbar's pixel height is converted to dp and the extra height added, so if the
            // conversion yields 56 and heightInDp is 24, the copy extends 80 dp. A toolbar not yet
            // laid out reports height 0, giving just heightInDp.
            int extendToolbarBackgroundExtendInDp = (int)QCL_ScreenUtil.convertPixelsToDip(this, toolbar.getHeight()) + heightInDp;
            // A new object is built instead of changing the current one, so the stored activity
            // and default layouts keep their values; the copy always extends to the top.
            toolbarLayout = new ToolbarDefaultLayout(true,
                    toolbarLayout.getBackgroundResId(),
                    toolbarLayout.getDrawerLogoResId(), extendToolbarBackgroundExtendInDp);
            updateToolbarFragmentCustomLayout(fragmentClazz, toolbarLayout);
        }
    }

    /**
     * false when no layout is available.
     */
    public boolean isToolBarExtendToTop() {
        if (getToolbarLayout() != null) {
            return getToolbarLayout().isExtendToTop();
        }
        return false;
    }

    /**
     * 0 means no layout is available, so callers get no icon id.
     */
    public int getToolbarDefaultNavigationIconResId() {
        if (getToolbarLayout() != null) {
            return getToolbarLayout().getDrawerLogoResId();
        } else {
            return 0;
        }

    }

    /**
     * Does nothing unless a layout exists and the fragment is a QBU_BaseFragment.
     */
    public final void onFragmentPush(Fragment fragment) {
        if (fragment instanceof QBU_BaseFragment && getToolbarLayout() != null) {
            ToolbarDefaultLayout fragmentLayout = ((QBU_BaseFragment)fragment)
                    .getToolbarFragmentCustomLayout();

            // With no layout of its own, the fragment reuses what was recorded for its class
            // before, or else "ActivityOriginal". That lookup may give null if nothing was saved.
            if (fragmentLayout == null) {
                // if fragment does not define customized layout, means it needs to follow default layout
                ToolbarDefaultLayout existFragmentLayout    = mFragIdMapToolbarLayout.get(fragment.getClass().getName());

                if (existFragmentLayout == null) {
                    existFragmentLayout = mFragIdMapToolbarLayout.get("ActivityOriginal");
                }
                // if layout which needs to be replaced is already default layout, do nothing.
                // otherwise set default layout of this Activity to make the image format become default layout.
                if ( mToolbarActivityCustomLayout != existFragmentLayout) {
                    setToolbarActivityCustomLayout(existFragmentLayout);
                    if (mIToolbarSetter != null) mIToolbarSetter.updateToolbar();
                }
            } else {
                updateToolbarFragmentCustomLayout(fragment.getClass(), fragmentLayout);
            }
        }
    }

    /**
     * When no target is given, the top of the caller's stack is removed and used, so the passed
     * stack is changed.
     */
    public final void onFragmentPop(Stack<Fragment> fragmentStack, Fragment currentFragment, Fragment targetFragment) {
        if (targetFragment == null && fragmentStack.size() > 0) {
            targetFragment = fragmentStack.pop();
        }

        if (targetFragment != null) {
            // Restores the layout recorded for the target's class, else the activity's original
            // one. If neither key exists, the toolbar stays as it is.
            if (mFragIdMapToolbarLayout.containsKey(targetFragment.getClass().getName())) {
                setToolbarActivityCustomLayout(mFragIdMapToolbarLayout.get(targetFragment.getClass().getName()));
                if (mIToolbarSetter != null) mIToolbarSetter.updateToolbar();
            } else if ( mFragIdMapToolbarLayout.containsKey("ActivityOriginal") ) {
                setToolbarActivityCustomLayout(mFragIdMapToolbarLayout.get("ActivityOriginal"));
                if (mIToolbarSetter != null) mIToolbarSetter.updateToolbar();
            }

            // The target is told it is visible again even when its toolbar layout did not change.
            if (targetFragment instanceof QBU_BaseFragment) {
                ((QBU_BaseFragment)targetFragment).onFragmentResume();
            }
        } else {
            // Reached only when no target was given and the stack was empty.
            onFragmentAllPopped();
        }
    }

    protected void onFragmentAllPopped() {

    }

    /**
     * Uses the application context, so the toast does not hold this activity.
     */
    protected void showToast(String text) {
        DebugToast.show(getApplication(), text, Toast.LENGTH_LONG);
    }

    // action bar title
    public boolean setActionBarTitle(int resourceId) {
        boolean isSuccess = false;
        if (mActionBar != null && resourceId > 0) {
            isSuccess = setActionBarTitle(getString(resourceId));
        }
        return isSuccess;
    }

    /**
     * mActionBar is only filled in onCreate, so every action bar setter returns false before that
     * or when the theme has no action bar.
     */
    public boolean setActionBarTitle(String title) {
        boolean isSuccess = false;
        if (mActionBar != null && title != null) {
            mActionBar.setTitle(title);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean setActionBarSubtitle(int resourceId) {
        boolean isSuccess = false;
        if (mActionBar != null && resourceId > 0) {
            isSuccess = setActionBarSubtitle(getString(resourceId));
        }
        return isSuccess;
    }

    public boolean setActionBarSubtitle(String title) {
        boolean isSuccess = false;
        if (mActionBar != null && title != null) {
            mActionBar.setSubtitle(title);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean setActionBarDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        boolean isSuccess = false;
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * The close icon is set whatever the flag is, and it stays as the up indicator until
     * setActionBarHomeAsUpIndicator changes it.
     */
    public boolean setActionBarDisplayHomeAsCrossEnabled(boolean showHomeAsCross) {
        boolean isSuccess = false;
        if (mActionBar != null) {
            mActionBar.setHomeAsUpIndicator(R.drawable.qbu_ic_actionbar_close);
            mActionBar.setDisplayHomeAsUpEnabled(showHomeAsCross);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean setActionBarHomeAsUpIndicator(int resId) {
        boolean isSuccess = false;
        if (mActionBar != null) {
            mActionBar.setHomeAsUpIndicator(resId);
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mActionBar = this.getSupportActionBar();
            if (mActionBar != null) {
                // Zero elevation removes the action bar shadow.
                mActionBar.setElevation(0f);
            }

            if (!initBase()) {
                DebugToast.show(getApplication(), "initBase() failed", Toast.LENGTH_LONG);
                finish();
            } else if (!preLoadLayout()) {
                DebugToast.show(getApplication(), "preLoadLayout() failed", Toast.LENGTH_LONG);
                finish();
            } else {
                // A value of 0 or below selects the library's qbu_activity_base layout.
                int idContentLayout = getIdContentLayout();
                if (idContentLayout <= 0) {
                    idContentLayout = R.layout.qbu_activity_base;
                }
                // Goes straight to the parent, so this class's own setContentView override is not
                // run during startup.
                super.setContentView(idContentLayout);
                // The control hooks run only after the content view exists, so they can look up
                // its views.
                if (!initBaseControl()) {
                    DebugToast.show(getApplication(), "initBaseControl() failed", Toast.LENGTH_LONG);
                    finish();
                } else if (!initControl()) {
                    DebugToast.show(getApplication(), "initControl() failed", Toast.LENGTH_LONG);
                    finish();
                }
            }
        } catch (Exception e) {
            DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        DebugToast.show(getApplication(), "preLoadLayout() failed", Toast.LENGTH_LONG);
        super.setContentView(layoutResID);
    }
    //-----------------------------------------------------------------------------------------
    //  Create the first bottom sheet menu
    //-----------------------------------------------------------------------------------------
    private QBU_BottomSheetBindMenu mBottomSheetBindMenu = null;

    /**
     * Creates the bind menu on first use, so params can be set before or after the options menu is
     * created.
     */
    protected void setMenuBindToBottomSheetMenuParams(QBU_BottomSheetBindMenu.Params fragmentFirst) {
        if (mBottomSheetBindMenu == null) {
            mBottomSheetBindMenu = new QBU_BottomSheetBindMenu();
        }

        mBottomSheetBindMenu.setBottomSheetMenuParams(fragmentFirst);
    }

    /**
     *
     * @param menu  The current Menu used to populate our menu.
     * @return      true if you want the menu to be displayed; if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The bind menu is created only when the menu already has items; an empty or null menu
        // leaves it unset unless params were set earlier.
        if (menu != null && menu.size() > 0) {
            if (mBottomSheetBindMenu == null) {
                mBottomSheetBindMenu = new QBU_BottomSheetBindMenu();
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (mBottomSheetBindMenu != null) {
            // Bottom sheet clicks pass the menu item id as nItem. findItem turns it back into a
            // MenuItem and sends it through onOptionsItemSelected, so sheet and toolbar choices
            // share one path.
            mBottomSheetBindMenu.onPrepareOptionsMenu(menu, new QBU_BottomSheetDialogFragment.OnItemClickListener() {
                @Override
                public void onItemClickListener(int nItem, Drawable drawable, View view, int nPosition, Object obj) {
                    // show and response
                    // since we get menu item, so we use nItem to identify context.
                    MenuItem menuItem = menu.findItem(nItem);

                    // findItem can return null for an unknown id; onOptionsItemSelected skips the
                    // bind menu in that case.
                    QBU_Base.this.onOptionsItemSelected(menuItem);
                }
            });
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     *
     * @param item The menu item selected.
     * @return Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item != null) {
            if (mBottomSheetBindMenu != null) {
                // The bind menu sees each non-null item first. The result always comes from the
                // parent implementation, so this class never consumes the item itself.
                mBottomSheetBindMenu.onOptionsItemSelected(item, false, getSupportFragmentManager());
            }
        }

        return super.onOptionsItemSelected(item);
    }

//-----------------------------------------------------------------------------------------
}
