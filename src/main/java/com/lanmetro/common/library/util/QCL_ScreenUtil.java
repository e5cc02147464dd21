/*
 * Static helpers for Android screen metrics, system-bar appearance, and a few view, drawable and
 * WebView chores; the class holds no state apart from its log tag. Size queries read the
 * Activity's WindowManager, DisplayMetrics or view size, and the container variants fall back to
 * the window size when a view has not been laid out yet. Status- and navigation-bar sizes come
 * from framework dimension resources looked up by name, and they feed the padding and margin
 * adjusters. The window-flag and system-UI-visibility setters add, clear or overwrite flags on the
 * Activity's window, so the last call decides the state; setSystemBarMode reaches the same effects
 * through the insets controller. Most Activity-taking methods return -1, false or nothing for a
 * null Activity, while the WindowManager, Context, Toolbar and LayoutInflater entry points do no
 * null checks.
 */
package com.lanmetro.common.library.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.lanmetro.common.library.R;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QCL_ScreenUtil {
    /**
     * Log prefix used only by the messages in getScreenLayoutSize.
     */
    private static final String TAG = "QCL_ScreenUtil";

    /**
     * Returns the physical display width in pixels, or -1 for a null Activity. It starts from
     * DisplayMetrics, which leaves out decor such as a navigation bar. Between ICS and JB MR1 it
     * overrides that value with the raw width, and from JB MR1 on with Display.getRealSize. Both
     * lookups go through reflection and their exceptions are swallowed, so the DisplayMetrics
     * value is the fallback; before ICS it is the only source.
     */
    public static int getScreenWidth(Activity activity) {
        if (activity == null) {
            return -1;
        }
        int screenWidth = -1;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        if (QCL_AndroidVersion.isICSOrLater() && !QCL_AndroidVersion.isJellyBeanMR1OrLater()) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawW.invoke(display);
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
            }
        } else if (QCL_AndroidVersion.isJellyBeanMR1OrLater()) {
            try {
                Point outSize = new Point();
                Method mGetRealSize = Display.class.getMethod("getRealSize", Point.class);
                mGetRealSize.invoke(display, outSize);
                screenWidth = outSize.x;
                screenHeight = outSize.y;
            } catch (Exception e) {
            }
        }
        return screenWidth;
    }

    /**
     * Height counterpart of getScreenWidth, resolved the same way. For example, if DisplayMetrics
     * reports 2268 because a 132 px navigation bar is left out, the real-size query replaces it
     * with 2400.
     */
    public static int getScreenHeight(Activity activity) {
        if (activity == null) {
            return -1;
        }

        int screenWidth = -1;
        int screenHeight = -1;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        if (QCL_AndroidVersion.isICSOrLater() && !QCL_AndroidVersion.isJellyBeanMR1OrLater()) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                screenWidth = (Integer) mGetRawW.invoke(display);
                screenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
            }
        } else if (QCL_AndroidVersion.isJellyBeanMR1OrLater()) {
            try {
                Point outSize = new Point();
                Method mGetRealSize = Display.class.getMethod("getRealSize", Point.class);
                mGetRealSize.invoke(display, outSize);
                screenWidth = outSize.x;
                screenHeight = outSize.y;
            } catch (Exception e) {
            }
        }

        return screenHeight;
    }

    /**
     * Width of the Activity's window rather than of the physical display. On API 30 and later it
     * uses the bounds of the current window metrics, which follow multi-window resizing and
     * include system-bar areas; on older versions it uses the DisplayMetrics width. Returns -1 for
     * a null Activity.
     */
    public static int getWindowWidth(Activity activity) {
        if (activity == null) {
            return -1;
        }
        int screenWidth = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            screenWidth = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }
        return screenWidth;
    }

    /**
     * Height counterpart of getWindowWidth, with the same API 30 split and the same -1 for a null
     * Activity.
     */
    public static int getWindowHeight(Activity activity) {
        if (activity == null) {
            return -1;
        }
        int screenHeight = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            screenHeight = activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
        }
        return screenHeight;
    }

    /**
     * Prefers the view's own width. Before the first layout pass getWidth() is 0, so the method
     * falls back to the window width, but only when the view's context is itself an Activity. A
     * view whose context is a wrapper around an Activity therefore yields -1.
     */
    public static int getContainerWidth(View view) {
        if (view == null) {
            return -1;
        }
        int screenWidth = view.getWidth();
        if (screenWidth > 0) {
            return screenWidth;
        }
        if (view.getContext() instanceof Activity) {
            return getWindowWidth((Activity) view.getContext());
        }
        return -1;
    }

    /**
     * Height counterpart of getContainerWidth, with the same 0-before-layout fallback and the same
     * -1 cases.
     */
    public static int getContainerHeight(View view) {
        if (view == null) {
            return -1;
        }
        int screenHeight = view.getHeight();
        if (screenHeight > 0) {
            return screenHeight;
        }
        if (view.getContext() instanceof Activity) {
            return getWindowHeight((Activity) view.getContext());
        }
        return -1;
    }

    /**
     * Returns {width, height} taken from the default display's DisplayMetrics, so system-bar areas
     * may be excluded. The WindowManager must not be null.
     */
    public static int[] getScreenSize(WindowManager window) {
        int[] wh = new int[2];
        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(displayMetrics);
        wh[0] = displayMetrics.widthPixels;
        wh[1] = displayMetrics.heightPixels;
        return wh;
    }

    /**
     * Estimates the diagonal in inches twice, once from the per-axis physical dpi (xdpi, ydpi) and
     * once from the bucketed densityDpi, and returns the larger estimate. Example: 1080x1920 with
     * xdpi = ydpi = 420 gives sqrt(2.571² + 4.571²) ≈ 5.25. With densityDpi 480 the second
     * estimate is sqrt(2.25² + 4²) ≈ 4.59, so 5.25 is returned.
     */
    public static double getScreenInch(WindowManager window) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(displayMetrics);
        // widthPixels is an int and xdpi a float, so this is a floating-point division and
        // fractions of an inch are kept.
        double inchX = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double inchY = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        double screenInches = Math.sqrt(inchX + inchY);
        double screenInches1 = Math.sqrt(Math.pow((double) displayMetrics.widthPixels / (double) displayMetrics.densityDpi, 2) +
                Math.pow((double) displayMetrics.heightPixels / (double) displayMetrics.densityDpi, 2));
        if (screenInches > screenInches1) {
            return screenInches;
        }
        return screenInches1;
    }

    /**
     * Hides the keyboard for the window identified by token, but only when the input method
     * reports that it is accepting text; both outcomes are logged. The context is not null-checked
     * before the service lookup.
     */
    public static void hideSoftInput(Context context, IBinder token) {
        final InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr.isAcceptingText()) {
            DebugLog.log("Software Keyboard was shown");
            mgr.hideSoftInputFromWindow(token, 0);
        } else {
            DebugLog.log("Software Keyboard was not shown");
        }
    }

    /**
     * Decides by comparing the current DisplayMetrics dimensions, so a square area counts as
     * portrait; returns false for a null Activity. Unlike the Context overload, it ignores the
     * configuration's orientation field.
     */
    public static boolean isLandscapeMode(Activity activity) {
        if (activity == null) {
            return false;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLandscapeMode(Context context) {
        // Any orientation other than landscape, including undefined, yields false. The context
        // must not be null.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Translucent system bars are supported from KitKat (API level 19) on
     */
    public static boolean canSystemBarBeTranslucent() {
        // The result depends only on the platform version, never on the state of any window.
        if (QCL_AndroidVersion.isKitKatOrLater()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports whether FLAG_TRANSLUCENT_STATUS is currently set in the window attributes. Below
     * KitKat, or for a null Activity, the answer is false. The extend-to-top path of hideStatusBar
     * ends with this flag cleared, so after that path this method returns false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isStatusBarTranslucentEnabled(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (QCL_AndroidVersion.isKitKatOrLater()) {
            WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Convenience overload that uses the plain translucent flag, not the extend-to-top layout.
     */
    public static boolean enableStatusBarTranslucent(Activity activity, boolean enable) {
        return enableStatusBarTranslucent(activity, enable, false);
    }

    /**
     * Null and version guard around hideStatusBar on the Activity's window; false means no flag
     * was touched.
     */
    public static boolean enableStatusBarTranslucent(Activity activity, boolean enable, boolean isExtendToTop) {
        if (activity == null) {
            return false;
        }
        if (QCL_AndroidVersion.isKitKatOrLater()) {
            return hideStatusBar(activity.getWindow(), enable, isExtendToTop);
        } else {
            return false;
        }
    }

    /**
     * Changes how the status bar is drawn over content rather than removing it. Enabling without
     * extend-to-top sets FLAG_TRANSLUCENT_STATUS. Enabling with extend-to-top clears that flag,
     * lays the decor out full-screen and stable, lets the window draw bar backgrounds and makes
     * the status bar color transparent. Returns true whenever the version check passes and the
     * window is non-null.
     */
    public static boolean hideStatusBar(Window win, boolean enable, boolean isExtendToTop) {
        if (win == null) {
            return false;
        }
        if (QCL_AndroidVersion.isKitKatOrLater()) {
            if (enable) {
                if (!isExtendToTop) {
                    win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else {
                    // The flag is added and then removed at once, so after these two lines it is
                    // absent whatever its earlier state.
                    win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    //Extend to TOP
                    win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    // The window has to draw the system bar backgrounds itself for the transparent
                    // status bar color below to take effect.
                    win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    win.setStatusBarColor(Color.TRANSPARENT);
                }
            } else {
                // Only the translucent flag is cleared. The system UI visibility,
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and the status bar color set by the
                // extend-to-top branch stay as they are.
                win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Same check as isStatusBarTranslucentEnabled, but for FLAG_TRANSLUCENT_NAVIGATION.
     */
    public static boolean isNavigationBarTranslucentEnabled(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (QCL_AndroidVersion.isKitKatOrLater()) {
            WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Adds or clears FLAG_TRANSLUCENT_NAVIGATION. Returns true only when the flag was touched,
     * which requires a non-null Activity and KitKat or later.
     */
    public static boolean enableNavigationBarTranslucent(Activity activity, boolean enable) {
        if (activity == null) {
            return false;
        }
        if (QCL_AndroidVersion.isKitKatOrLater()) {
            if (enable) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Looks up the framework dimension status_bar_height by name. getIdentifier returns 0 when the
     * name is unknown, and the result then stays 0. The value is the configured resource in whole
     * pixels, not a measurement of the bar now on screen.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            try {
                result = context.getResources().getDimensionPixelSize(resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Resolves actionBarSize from the current theme. It tries the R.attr.actionBarSize visible to
     * this package first and uses the framework attribute only if that lookup throws. It then
     * reads index 0 as a dimension with 0 as the default and truncates it to int rather than
     * rounding. The TypedArray is recycled before returning, so it must not be read afterwards.
     */
    public static int getActionBarHeight(Context context) {
        TypedArray styledAttributes = null;
        try {
            styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        } catch (Exception e) {
            DebugLog.log(e);
            //Fall back to the framework attribute
            styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        }
        if (styledAttributes == null) {
            return 0;
        }
        int resultHeight = 0;
        try {
            resultHeight = (int) styledAttributes.getDimension(0, 0);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        styledAttributes.recycle();
        return resultHeight;
    }

    /**
     * Picks the framework dimension name by orientation: navigation_bar_height for portrait and
     * navigation_bar_height_landscape otherwise. Returns 0 when the resource is absent; otherwise
     * it returns the resource value whether or not a bar is actually shown.
     */
    public static int getNavigationBarHeight(Context context, boolean isPortrait) {
        int result = 0;
        int resId = context.getResources().getIdentifier((isPortrait) ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        if (resId > 0) {
            try {
                result = context.getResources().getDimensionPixelSize(resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the framework navigation_bar_width, the bar's thickness when it sits at the side;
     * returns 0 when the resource is absent.
     */
    public static int getNavigationBarWidth(Context context) {
        int result = 0;
        int resId = context.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        if (resId > 0) {
            try {
                result = context.getResources().getDimensionPixelSize(resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Installs an outline provider that rounds all four corners and turns on outline clipping, so
     * the background and children are cut to that outline. The outline reads the view's current
     * size each time it is requested. A null view or a non-positive radius leaves the view
     * untouched.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setClipViewCornerRadius(View view, final int cornerRadius) {
        if (view == null || cornerRadius <= 0) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Rounds only the top corners by making the outline taller than the view by one radius, so the
     * bottom corners fall outside the view and are clipped away. Example: for a 200x100 view with
     * radius 16, the round rect is 0,0,200,116, and only the top corners show as rounded.
     */
    public static void setClipViewTopCornerRadius(View view, final int cornerRadius) {
        if (view == null || cornerRadius <= 0) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + cornerRadius, cornerRadius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Check navigation bar is on right side in landscape mode
     */
    public static boolean isNavigationBarOnRightSide(Activity activity) {
        // All three conditions must hold: QCL_AndroidDevice.hasNavigationBar is true, the screen
        // is landscape by pixel comparison, and QCL_AndroidDevice.isTable is false.
        if (!QCL_AndroidDevice.hasNavigationBar(activity)) {
            return false;
        }
        if (!isLandscapeMode(activity)) {
            return false;
        }
        return !QCL_AndroidDevice.isTable(activity);
    }

    /**
     * Overload with no fixed height, so only the top padding is changed.
     */
    public static boolean addPaddingForStatusBarHeight(Context context, ViewGroup viewGroup, boolean isPortrait) {
        return addPaddingForStatusBarHeight(context, viewGroup, isPortrait, -1);
    }

    /**
     * Sets the top padding to the status bar height in portrait and to 0 otherwise, replacing the
     * old value, so repeated calls do not add up. With a positive layoutHeight it also sets an
     * explicit height: for 56 with a 24 px status bar that is 80 in portrait and 56 in landscape.
     * The viewGroup must already have layout params when layoutHeight is positive.
     */
    public static boolean addPaddingForStatusBarHeight(Context context, ViewGroup viewGroup, boolean isPortrait, int layoutHeight) {
        if (context == null || viewGroup == null) {
            return false;
        }
        int statusBarHeight = QCL_ScreenUtil.getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
        if (layoutHeight > 0) {
            lp.height = layoutHeight + (isPortrait ? statusBarHeight : 0);
            viewGroup.setLayoutParams(lp);
        }
        int padding_top = isPortrait ? statusBarHeight : 0;
        viewGroup.setPadding(viewGroup.getPaddingLeft(), padding_top, viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
        return true;
    }

    /**
     * Overload that uses an end margin of 0 whenever the navigation bar width is not applied.
     */
    public static boolean setMarginForNavigationBarOnRightSide(Activity activity, ViewGroup viewGroup, boolean add) {
        return setMarginForNavigationBarOnRightSide(activity, viewGroup, add, 0);
    }

    /**
     * Returns false without changes for null arguments, before Jelly Bean, when no navigation bar
     * is reported, or when QCL_AndroidDevice.isTable is true. Otherwise it writes the end margin
     * and reapplies the layout params so a new layout is requested.
     */
    public static boolean setMarginForNavigationBarOnRightSide(Activity activity, ViewGroup viewGroup, boolean add, int rightMargin) {
        if (activity == null || viewGroup == null) {
            return false;
        }
        if (!QCL_ScreenUtil.canOverlaySystemBar()) {
            return false;
        }
        if (!QCL_AndroidDevice.hasNavigationBar(activity)) {
            return false;
        }
        if (QCL_AndroidDevice.isTable(activity)) {
            return false;
        }
        // The view's layout params must be MarginLayoutParams, as supplied by parents such as
        // LinearLayout or FrameLayout; otherwise this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
        // The end margin gets the navigation bar width only when add is true and the screen is
        // landscape; in every other case it gets rightMargin, so a later call with add false
        // undoes the change.
        if (!add || !QCL_ScreenUtil.isLandscapeMode(activity)) {
            MarginLayoutParamsCompat.setMarginEnd(marginLayoutParams, rightMargin);
        } else {
            MarginLayoutParamsCompat.setMarginEnd(marginLayoutParams, QCL_ScreenUtil.getNavigationBarWidth(activity));
        }
        viewGroup.setLayoutParams(marginLayoutParams);
        return true;
    }

    /**
     * Same guard chain as setMarginForNavigationBarOnRightSide. With add true it applies the given
     * start and end margins; with add false it resets both to 0, whatever the arguments.
     */
    public static boolean setMarginForNavigationBarOnLeftRight(Activity activity, ViewGroup viewGroup, boolean add, int startMargin, int endMargin) {
        if (activity == null || viewGroup == null) {
            return false;
        }
        if (!QCL_ScreenUtil.canOverlaySystemBar()) {
            return false;
        }
        if (!QCL_AndroidDevice.hasNavigationBar(activity)) {
            return false;
        }
        if (QCL_AndroidDevice.isTable(activity)) {
            return false;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
        if (!add) {
            MarginLayoutParamsCompat.setMarginStart(marginLayoutParams, 0);
            MarginLayoutParamsCompat.setMarginEnd(marginLayoutParams, 0);
        } else {
            MarginLayoutParamsCompat.setMarginStart(marginLayoutParams, startMargin);
            MarginLayoutParamsCompat.setMarginEnd(marginLayoutParams, endMargin);
        }
        viewGroup.setLayoutParams(marginLayoutParams);
        return true;
    }

    /**
     * Overload that resets the margin not used for the navigation bar to 0.
     */
    public static boolean changeMarginRightBottomForNavigationBar(Activity activity, ViewGroup viewGroup) {
        return changeMarginRightBottomForNavigationBar(activity, viewGroup, 0, 0);
    }

    /**
     * Reserves room for the navigation bar on whichever edge it occupies. On a device where
     * isTable is false and the screen is landscape, the right margin becomes the bar width and the
     * bottom margin is taken from the argument. Otherwise the right margin is taken from the
     * argument and the bottom margin becomes the bar height. Unlike the start/end helpers, it
     * writes the raw right margin.
     */
    public static boolean changeMarginRightBottomForNavigationBar(Activity activity, ViewGroup viewGroup, int rightMargin, int bottomMargin) {
        if (activity == null || viewGroup == null) {
            return false;
        }
        if (!QCL_ScreenUtil.canOverlaySystemBar()) {
            return false;
        }
        if (!QCL_AndroidDevice.hasNavigationBar(activity)) {
            return false;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
        boolean isInLandscapeMode = QCL_ScreenUtil.isLandscapeMode(activity);
        if (!QCL_AndroidDevice.isTable(activity) && isInLandscapeMode) {
            marginLayoutParams.rightMargin = QCL_ScreenUtil.getNavigationBarWidth(activity);
            marginLayoutParams.bottomMargin = bottomMargin;
        } else {
            marginLayoutParams.rightMargin = rightMargin;
            // Passing !isInLandscapeMode picks the portrait dimension unless the screen is
            // landscape, which in this branch happens only on a device for which isTable is true.
            marginLayoutParams.bottomMargin = QCL_ScreenUtil.getNavigationBarHeight(activity, !isInLandscapeMode);
        }
        viewGroup.setLayoutParams(marginLayoutParams);
        return true;
    }

    /**
     * Checks FLAG_FULLSCREEN in the window attributes, but only from KitKat on; earlier versions
     * report false even when the flag is set.
     */
    public static boolean isFullScreen(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (QCL_AndroidVersion.isKitKatOrLater()) {
            WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Has no version gate, unlike isFullScreen, and returns true for any non-null Activity.
     */
    public static boolean enableFullScreen(Activity activity, boolean enable) {
        if (activity == null) {
            return false;
        }
        if (enable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return true;
    }

    /**
     * Gate for every setSystemUiVisibility-based helper and for the margin adjusters. It is true
     * from Jelly Bean on, the level where the LAYOUT_* system UI flags exist.
     */
    public static boolean canOverlaySystemBar() {
        if (QCL_AndroidVersion.isJellyBeanOrLater()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the decor's whole system UI visibility value: LAYOUT_STABLE alone when disabled,
     * plus LAYOUT_HIDE_NAVIGATION and LAYOUT_FULLSCREEN when enabled, so content extends behind
     * both bars while they stay visible. Flags set earlier by other helpers, such as the hide or
     * immersive flags, are dropped.
     */
    public static boolean enableSystemBarDimmedMode(Activity activity, boolean enable) {
        if (activity == null) {
            return false;
        }
        if (canOverlaySystemBar()) {
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (enable) {
                uiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Like enableSystemBarDimmedMode, but LAYOUT_FULLSCREEN is present even when disabled. Content
     * therefore always extends under the status bar, and enabling only adds
     * LAYOUT_HIDE_NAVIGATION.
     */
    public static boolean enableSystemBarDimmedModeWithFullScreen(Activity activity, boolean enable) {
        if (activity == null) {
            return false;
        }
        if (canOverlaySystemBar()) {
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (enable) {
                uiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } else {
            return false;
        }
        return true;
    }

    /*
    Does not lay out behind the navigation bar; keeps View.SYSTEM_UI_FLAG_LAYOUT_STABLE
     */
    public static boolean enableSystemBarDimmedModeHasNaviBar(Activity activity, boolean enable) {
        // Enabling adds only LAYOUT_FULLSCREEN and disabling drops it, so content moves under the
        // status bar but the navigation bar always keeps its own space.
        if (activity == null) {
            return false;
        }
        if (canOverlaySystemBar()) {
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (enable) {
                uiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } else {
            return false;
        }
        return true;
    }

    //Status bar + Navigation bar
    public enum SystemBarMode {
        NORMAL,     //Status bar(show) + Navigation bar(show)
        OVERLAY,    //Status bar(transparent) + Navigation bar(transparent), no Customize background image
        FULLSCREEN  //Status bar(hide)        +  Navigation bar(hide)
    }

    /**
     * Each mode sets decor fitting, bar visibility, the insets listener and the legacy visibility
     * flags together, so switching modes undoes the previous one. FULLSCREEN leaves the bar colors
     * and contrast as the previous mode set them. A null mode makes the switch throw
     * NullPointerException. A null insets controller only skips the show or hide calls.
     */
    public static void setSystemBarMode(Activity activity, SystemBarMode mode) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(decorView);
        switch (mode) {
            case NORMAL:
                WindowCompat.setDecorFitsSystemWindows(window, true);
                if (insetsController != null) {
                    insetsController.show(WindowInsetsCompat.Type.systemBars());
                }
                window.setStatusBarColor(Color.BLACK);
                window.setNavigationBarColor(Color.BLACK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.setNavigationBarContrastEnforced(true); //Make sure the navigation bar buttons are visible.
                }
                // Removing the listener and then requesting insets lets views get real system-bar
                // insets again after OVERLAY's listener had consumed them.
                ViewCompat.setOnApplyWindowInsetsListener(decorView, null);
                ViewCompat.requestApplyInsets(decorView);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE); //Show both the status bar and the navigation bar.
                break;
            case OVERLAY:
                WindowCompat.setDecorFitsSystemWindows(window, false);
                if (insetsController != null) {
                    insetsController.show(WindowInsetsCompat.Type.systemBars());
                }
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.setNavigationBarContrastEnforced(false); //Removes the default mode on Q+ devices where a semi-transparent black color is applied behind the navigation bar.
                }
                // Consuming the insets at the decor means no child is handed system-bar insets, so
                // content is laid out edge to edge with no automatic padding.
                ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insets) -> {
                    //Consume all insets.
                    return WindowInsetsCompat.CONSUMED;
                });
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                // Requested after the listener is installed so that the next inset dispatch
                // already goes through it.
                ViewCompat.requestApplyInsets(decorView);
                break;
            case FULLSCREEN:
                WindowCompat.setDecorFitsSystemWindows(window, false);
                if (insetsController != null) {
                    // With this behavior, hidden bars come back for a while on an edge swipe and
                    // then hide again on their own.
                    insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    insetsController.hide(WindowInsetsCompat.Type.systemBars());
                }
                ViewCompat.setOnApplyWindowInsetsListener(decorView, null);
                //Leave low profile mode.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LOW_PROFILE));
                break;
        }

    }

    /**
     * Note:
     * enableSystemBarDimmedMode(true){View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN}
     * fullscreenOnSystemBarDimmedMode(true){View.SYSTEM_UI_FLAG_IMMERSIVE & View.SYSTEM_UI_FLAG_LOW_PROFILE & View.SYSTEM_UI_FLAG_FULLSCREEN & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION}
     */
    public static boolean fullscreenOnSystemBarDimmedMode(Activity activity, boolean enable) {
        if (activity == null) {
            return false;
        }
        // Replaces the whole visibility value. Enabling hides both bars and dims the remaining
        // indicators; disabling shows them again.
        if (canOverlaySystemBar()) {
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (enable) {
                // IMMERSIVE keeps the bars hidden through ordinary touches so that only an edge
                // swipe brings them back; below KitKat it is left out, and any touch shows the
                // navigation bar again.
                if (QCL_AndroidVersion.isKitKatOrLater()) {
                    uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;      //since SDK level 19, KitKat
                }
                uiFlags |= (View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            // These layout flags are applied whether or not enable is set, so content is laid out
            // behind both bars in either state, and toggling only shows or hides the bars without
            // changing the content's size.
            uiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } else {
            return false;
        }
        return true;
    }


    /*
    Same as fullscreenOnSystemBarDimmedMode, but without View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
     */
    public static boolean fullscreenOnSystemBarDimmedModeHasNaviBar(Activity activity, boolean enable) {
        if (activity == null) {
            return false;
        }
        // Because LAYOUT_HIDE_NAVIGATION is never set here, hiding or showing the navigation bar
        // changes the space given to the content, while the status bar area is always laid out
        // over.
        if (canOverlaySystemBar()) {
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (enable) {
                if (QCL_AndroidVersion.isKitKatOrLater()) {
                    uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;       //since SDK level 19, KitKat
                }
                uiFlags |= (View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            uiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } else {
            return false;
        }
        return true;
    }


    /**
     * <p>Screen layout category: </p>
     * <p>{@link Configuration#SCREENLAYOUT_SIZE_SMALL}</p>
     * <p>{@link Configuration#SCREENLAYOUT_SIZE_NORMAL}</p>
     * <p>{@link Configuration#SCREENLAYOUT_SIZE_LARGE}</p>
     * <p>{@link Configuration#SCREENLAYOUT_SIZE_XLARGE}</p>
     */
    public static int getScreenLayoutSize(Context context) {
        // Masks screenLayout down to its size bits and returns them unchanged. The if-chain only
        // logs, and any value outside the four named sizes, such as SCREENLAYOUT_SIZE_UNDEFINED,
        // is returned as is.
        Configuration configuration = context.getResources().getConfiguration();
        int sizeCategory = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (sizeCategory == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            DebugLog.log(TAG + " - Screen layout size is small");
        } else if (sizeCategory == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            DebugLog.log(TAG + " - Screen layout size is normal");
        } else if (sizeCategory == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            DebugLog.log(TAG + " - Screen layout size is large");
        } else if (sizeCategory == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            DebugLog.log(TAG + " - Screen layout size is xlarge");
        } else {
            DebugLog.log(TAG + " - Screen layout size is undefined");
        }
        return sizeCategory;
    }

    /**
     * Toolbar provides no api to get the navigation icon view. Without a navigation content description, a temporary one is set
     * to find the icon by text; otherwise the icon is looked up among the children by its drawable.
     */
    public static View getToolbarNavigationIcon(Toolbar toolbar) {
        // The toolbar must not be null. An empty or null description counts as absent, and the
        // temporary text is used only in that case.
        boolean hadContentDescription = !TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        String contentDescription = !hadContentDescription ? "navigationIcon" : String.valueOf(toolbar.getNavigationContentDescription());
        // When a description already existed, this sets the same text again and leaves it
        // unchanged.
        toolbar.setNavigationContentDescription(contentDescription);
        final ArrayList<View> potentialViews = new ArrayList<>();
        // Collects every descendant whose content description contains the text, ignoring case;
        // the first match is taken.
        toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View navIcon = null;
        if (potentialViews.size() > 0) {
            navIcon = potentialViews.get(0);
        }
        // The temporary description is removed before returning, so the toolbar ends with no
        // description, as it started.
        if (!hadContentDescription) {
            toolbar.setNavigationContentDescription(null);
            return navIcon;
        }
        // When a description already existed, the text-search result is not used. This loop
        // returns the first ImageButton child whose drawable is the very same object as the
        // toolbar's navigation icon, or null if none is.
        for (int i = 0, count = toolbar.getChildCount(); i < count; i++) {
            final View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                final ImageButton imgBtn = (ImageButton) child;
                if (imgBtn.getDrawable() == toolbar.getNavigationIcon()) {
                    return imgBtn;
                }
            }
        }
        return null;
    }

    /**
     * Reads the layout_height of the layout resource's root element and turns it into pixels. Only
     * the first start tag is examined, because every branch returns. Parsing and conversion
     * failures inside the try are printed and give 0, but an invalid layout id makes the inflate
     * call throw before the try is reached.
     */
    public static int getLayoutHeight(Context context, LayoutInflater layoutInflater, int layoutResId) {
        // Inflated without a parent, so no root layout params apply; it is measured only in the
        // match_parent/wrap_content branch.
        View dummyView = layoutInflater.inflate(layoutResId, null);
        int layoutHeight = 0;
        try {
            XmlResourceParser xml = context.getResources().getLayout(layoutResId);
            int eventType = xml.getEventType();
            while (true) {
                String tagName = xml.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    Log.e("TagName", tagName);
                    String layoutWithAndroidNamespace = "layout_height";
                    String schemaAndroid = "http://schemas.android.com/apk/res/android";
                    // In a compiled layout this returns the stored value as text, such as "-2" or
                    // "48.0dip". If the root has no layout_height it returns null, the equals call
                    // throws, and the catch below leads to a result of 0.
                    String layoutParamValue = xml.getAttributeValue(schemaAndroid, layoutWithAndroidNamespace);

                    // The values -1 and -2 are match_parent and wrap_content, which have no fixed
                    // size, so the inflated copy is measured instead.
                    if (layoutParamValue.equals("-1") || layoutParamValue.equals("-2")) {
                        // UNSPECIFIED passed as the whole spec means size 0 with no limit, so the
                        // measured height is the height the content wants.
                        dummyView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        layoutHeight = dummyView.getMeasuredHeight();
                        DebugLog.log("getLayoutHeight@1, layoutHeight:" + layoutHeight);
                        return layoutHeight;
                    } else if (layoutParamValue.startsWith("?")) {
                        int attrId = 0;
                        try {
                            // The text after '?' must be a decimal attribute id; otherwise the
                            // error is logged and 0 is returned.
                            attrId = Integer.valueOf(layoutParamValue.replace("?", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.log("Convert to Integer error, original value:" + layoutParamValue);
                            return layoutHeight;
                        }
                        TypedValue tv = new TypedValue();
                        // If the theme does not define the attribute, the height stays 0.
                        if (context.getTheme().resolveAttribute(attrId, tv, true)) {
                            layoutHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
                        }
                        DebugLog.log("getLayoutHeight@2, layoutHeight:" + layoutHeight);
                        return layoutHeight;
                    } else {
                        // Example: "48.0dip" contains "dip", is stripped to "48.0" and converted
                        // by convertDipToPixels, giving 132 at density 2.75. "100px" has no dp
                        // marker and becomes the integer 100; sp and other units are likewise
                        // taken as raw pixels. A fractional non-dp value such as "12.5px" fails
                        // Integer.valueOf, and the catch returns 0.
                        boolean isConvertToPx = layoutParamValue.contains("dp") || layoutParamValue.contains("dip");
                        // Keeps only digits, '.', '?' and '!', removing unit suffixes.
                        layoutParamValue = layoutParamValue.replaceAll("[^0-9?!\\.]", "");
                        DebugLog.log("getLayoutHeight@3, height:" + layoutParamValue + ", isConvertToPx:" + isConvertToPx);
                        layoutHeight = isConvertToPx ? convertDipToPixels(context, Float.valueOf(layoutParamValue)) : Integer.valueOf(layoutParamValue);
                        DebugLog.log("getLayoutHeight@3, layoutHeight:" + layoutHeight);
                        return layoutHeight;
                    }
                }
                // Skips events that are not start tags, such as START_DOCUMENT, until the root
                // element appears; if END_DOCUMENT comes first, the result is 0.
                eventType = xml.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layoutHeight;
    }

    public static int convertDipToPixels(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive input. Example:
        // 16 dp at density 2.75 is 44.0 + 0.5, giving 44; 10 dp at 1.5 is 15.5, giving 15.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float convertPixelsToDip(Context context, float pixel) {
        // 160 dpi is the baseline density, so the divisor equals the density scale. Example: 440
        // px at 440 dpi is 440 / 2.75 = 160 dp. No rounding is applied, so the result can be
        // fractional.
        return pixel / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Renders any drawable resource, not only vectors, into a new ARGB_8888 bitmap at its
     * intrinsic pixel size for this context's density. Drawables without an intrinsic size report
     * -1, as plain colors do, and give null instead of a bitmap.
     */
    public static Bitmap getBitmapWithSVGDrawable(Context context, int drawableResId) {
        Drawable drawable = context.getDrawable(drawableResId);
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing, because the default bounds are empty and the drawable
        // would paint nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the bitmap a BitmapDrawable holds. A VectorDrawable is rasterized at its intrinsic
     * size, in the same way as getBitmapWithSVGDrawable. Any other drawable type, or no drawable
     * at all, gives null, and a null ImageView also gives null.
     */
    public static Bitmap getBitmapFromImageView(ImageView imageView) {
        if (imageView == null){
            return null;
        }
        Drawable drawable = imageView.getDrawable();

        // Bitmap
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }
        else if (drawable instanceof VectorDrawable) {
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        return null;
    }

    /**
     * Reads the night bits of the resource configuration's uiMode; UI_MODE_NIGHT_NO, UNDEFINED and
     * a null context all give false.
     */
    public static boolean isDarkMode(Context context) {
        if(context == null) {
            return false;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /*
    The dark mode setting for WebView depends on the targetSdkVersion of the app:
    from targetSdkVersion 33 on, on an API 33+ device, setAlgorithmicDarkeningAllowed() is used, otherwise setForceDark().
     */
    public static void setWebViewSupportDayNightMode(Context context, WebView webView) {
        // Nothing happens unless the WebView implementation supports FORCE_DARK, so the
        // algorithmic-darkening path is gated by that same check.
        if(webView == null || context == null) return;
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            Configuration configuration = context.getResources().getConfiguration();
            // UI_MODE_NIGHT_UNDEFINED is grouped with day, so an unknown mode keeps force dark
            // switched off.
            switch (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    if(context.getApplicationContext().getApplicationInfo().targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The served androidx.webkit (1.4.0) lacks this call; the platform one (API 33) does the same.
                        webView.getSettings().setAlgorithmicDarkeningAllowed(true);
                    }
                    else{
                        WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    }
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }
    }
}
