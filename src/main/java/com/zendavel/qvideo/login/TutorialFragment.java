/*
 * Supplies the library tutorial fragment with five pages, a style and the screen to open when it
 * ends. It also reads and writes a boolean first-launch flag stored under "bFirstIn" in the
 * "QBU_TUTORIAL_PROPERTY" preferences. isFirstLaunchApp returns true when the flag was never
 * written and false when reading throws. setFirstTimeRunMode writes the flag synchronously with
 * commit().
 */
package com.zendavel.qvideo.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendavel.qvideo.R;
import com.lanmetro.base.ui.activity.tutorial.QBU_TutorialFragment;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;

public class TutorialFragment extends QBU_TutorialFragment{
    public static final String PREFERENCE_TUTORIAL_NAME = "QBU_TUTORIAL_PROPERTY";
    public static final String PREFERENCE_TUTORIAL_KEY = "bFirstIn";
    private static boolean mFirstTime = false;
    @Override
    protected Class<?> getStartPageClass() {
        // When isTASDevice() is true the tutorial ends on ServerLogin; otherwise it ends on server
        // search.
        if (QCL_BoxServerUtil.isTASDevice()) {
            return ServerLogin.class;
        } else{
            return ServerSearchWithCommon.class;
        }
    }
    public static boolean isFirstLaunchApp(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_TUTORIAL_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(PREFERENCE_TUTORIAL_KEY, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected TutorialPageInfo getTutorialPageInfo(int nIndex) {
        // Indexes 0 to 4 map to the five pages; any other index returns null.
        switch (nIndex){
            case 0:
                return new TutorialPageInfo(R.string.tutorial_title_vs5_page1, R.drawable.ic_icon_img_info1, R.string.tutorial_detail_vs5_page1);
            case 1:
                return new TutorialPageInfo(R.string.tutorial_title_vs5_page2, R.drawable.ic_icon_img_info2, R.string.tutorial_detail_vs5_page2);
            case 2:
                return new TutorialPageInfo(R.string.tutorial_title_vs5_page3, R.drawable.ic_icon_img_info3, R.string.tutorial_detail_vs5_page3);
            case 3:
                return new TutorialPageInfo(R.string.tutorial_title_vs5_page4, R.drawable.ic_icon_img_info4, R.string.tutorial_detail_vs5_page4);
            case 4:
                return new TutorialPageInfo(R.string.tutorial_title_vs5_page5, R.drawable.ic_icon_img_info5, R.string.tutorial_detail_vs5_page5);
            default:
                return null;
        }
    }

    @Override
    protected TutorialStyle getTutorialStyle() {
        return TutorialStyle.STYLE_2;
    }
    public  void setFirstTimeRunMode(boolean firstTime){
        // The static field is set before the write, so it holds the value even when the write
        // fails. getContext() needs an attached fragment, and any exception is printed and
        // swallowed, leaving the stored flag unchanged.
        mFirstTime = firstTime;
        try {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCE_TUTORIAL_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PREFERENCE_TUTORIAL_KEY, mFirstTime);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
