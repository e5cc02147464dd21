/*
 * Shows an intro made of five images in a ViewPager, with a row of dot indicators and a start
 * button or text that leads to login or server search. initControl chooses the image array from
 * the "second_launch" preference and builds the adapter and listeners. It also changes the action
 * bar according to the intent action and then sets up the dots. Page swipes go through
 * onPageSelected, and dot taps go through onClick, setCurView and setCurDot. Both paths keep
 * currentIndex and the one disabled dot in step, and on non-about pages they switch the start
 * controls. onDestroy recycles the adapter's bitmaps.
 */
package com.zendavel.qvideo.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.Arrays;

public class TutorialActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
    private static final int DIALOG_CONFIRM_EXIT = 0;
    private ViewPager mViewPager;
    private ViewPagerAdapter mVPAdapter;
    /**
     * The chosen array's length (5) sets the page count, the dot count and the last page index (4)
     * that shows the start button.
     */
    private static final int[] pics1 = {R.drawable.ic_icon_img_info1,R.drawable.ic_icon_img_info2,R.drawable.ic_icon_img_info3,R.drawable.ic_icon_img_info4,R.drawable.ic_icon_img_info5 };
    private static final int[] pics2 = { R.drawable.ic_icon_img_info1,R.drawable.ic_icon_img_info2,R.drawable.ic_icon_img_info3,R.drawable.ic_icon_img_info4,R.drawable.ic_icon_img_info5 };
    private ImageView[] dots;
    /**
     * Index of the dot that is currently disabled; a disabled dot marks the current page.
     */
    private int currentIndex;
    SharedPreferences preferences;
    private int secondLaunch = 0;

    private boolean mSystemExit = false;
    /**
     * Filled in initControl, and every dot and page method reads its length, so none of them may
     * run before initControl.
     */
    private int[] mCurrentPics = null;
    /**
     * Set only for the "aboutpage" action; it leaves the start button and text untouched while
     * paging.
     */
    public boolean isFromAboutPage = false;
    @Override
    protected boolean processBackPressed() {
        Toast.makeText(this, "processBackPressed from Activity", Toast.LENGTH_LONG).show();
        return false;
    }
    @Override
    protected int getIdMainContentLayout() {
        return -1;
    }

    @Override
    protected boolean initControl() {
        getSupportActionBar().setTitle(R.string.str_introduction);
        preferences = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
        // A count of 0, which is also the default when the key was never written, selects pics1;
        // any other value selects pics2.
        int launchCount = preferences.getInt("second_launch", 0);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        if (launchCount == 0) {
            mCurrentPics = Arrays.copyOf(pics1, pics1.length);
        } else {
            mCurrentPics = Arrays.copyOf(pics2, pics2.length);
        }
        DebugLog.log("[QNAP]---mCurrentPics size:"+ mCurrentPics.length);
        mVPAdapter = new ViewPagerAdapter(this, mCurrentPics);
        mViewPager.setAdapter(mVPAdapter);
        mViewPager.setOnPageChangeListener(this);
        // The start button and the info text share one listener, so either one leaves the
        // tutorial.
        findViewById(R.id.button_Start).setOnClickListener(startbtnEvent);
        findViewById(R.id.textInfo).setOnClickListener(startbtnEvent);
        // The null check comes first, so an intent without an action matches neither branch and
        // the action bar keeps its defaults.
        if (getIntent().getAction() != null && getIntent().getAction().equals("aboutpage")) {
            isFromAboutPage = true;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        else if(getIntent().getAction() != null && getIntent().getAction().equals("welcomepage")){
            getSupportActionBar().hide();
        }
        mSystemExit = false;
        initDots();
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each adapter bitmap is recycled and then the list is cleared, so no recycled bitmap
        // stays referenced; this relies on initControl having created mVPAdapter.
        for (int i = 0; i< mVPAdapter.mBitmapList.size(); i++){
            mVPAdapter.mBitmapList.get(i).recycle();
        }
        mVPAdapter.mBitmapList.clear();
        if(mSystemExit){
            DebugLog.log("[QNAP]---onDestroy   System.exit(0)");
        }
    }
    private View.OnClickListener startbtnEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            // When isTASDevice() is true, ServerLogin opens with the "navigatelogin" action;
            // otherwise server search opens. finish() removes the tutorial so back does not return
            // to it.
            if (QCL_BoxServerUtil.isTASDevice()) {
                it.setAction("navigatelogin");
                it.setClass(TutorialActivity.this, ServerLogin.class);
            } else{
                it.setClass(TutorialActivity.this, ServerSearchWithCommon.class);
            }
            startActivity(it);
            finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Home closes the screen and returns true; other items go to super.
                finish();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            // secondLaunch starts at 0 and this class never changes it, so back always sets
            // mSystemExit, which onDestroy only logs. The key event still goes on to super after
            // finish().
            if(secondLaunch!=1){
                mSystemExit = true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void initDots() {

        LinearLayout ll = (LinearLayout) findViewById(R.id.docFrame);
        // Dot i is the i-th child of docFrame. A missing child leaves a null entry that setup
        // skips, but dots[0] must exist for the line that disables it.
        dots = new ImageView[mCurrentPics.length];
        for (int i =0;i< mCurrentPics.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            if (dots[i] != null) {
                dots[i].setEnabled(true);
                dots[i].setOnClickListener(this);
                dots[i].setVisibility(View.VISIBLE);
                dots[i].setTag(i);
            }
        }
        currentIndex = 0;
        // Dot 0 is disabled to mark the first page. onPageSelected(0) then sets the start
        // controls, while its setCurDot call returns at once because currentIndex is already 0.
        dots[currentIndex].setEnabled(false);
        onPageSelected(currentIndex);
    }
    private void setCurView(int position) {
        // Out-of-range positions are ignored; for example, 5 with five pages does nothing.
        if (position < 0 || position >=  mCurrentPics.length) {
            return;
        }
        mViewPager.setCurrentItem(position);
    }

    /**
     * 设置当前的小点的位置
     */
    private void setCurDot(int positon) {
        // Invalid or unchanged positions return early. For example, moving from 1 to 3 disables
        // dots[3], re-enables dots[1] and sets currentIndex to 3.
        if (positon < 0 || positon >  mCurrentPics.length - 1 || currentIndex == positon) {
            return;
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = positon;
    }

    @Override
    public void onPageSelected(int arg0) {
        setCurDot(arg0);
        if (!isFromAboutPage) {
            if (findViewById(R.id.button_Start) != null) {
                // Only the last page (index 4 of five) shows the start button and hides the info
                // text; every other page does the reverse. The null checks cover layouts without
                // these views.
                findViewById(R.id.button_Start).setVisibility(arg0 == mCurrentPics.length - 1 ? View.VISIBLE : View.GONE);
            }
            if (findViewById(R.id.textInfo) != null) {
                findViewById(R.id.textInfo).setVisibility(arg0 == mCurrentPics.length - 1 ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the dot index set in initDots; in this file only dots use this listener, so
        // the cast to Integer holds.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }

    @Override
    protected int getIdContentLayout() {
        return R.layout.hd_tutorial;
    }
}
