package com.lanmetro.common.library.startupwizard;

import android.content.Context;

import com.lanmetro.common.library.util.QCL_HelperUtil;

/**
 * The user's answer to the terms of use and privacy policy shown at first start, and where those
 * pages are. The answer is kept in the app's preferences: 1 accepted, 0 refused, -1 not asked yet.
 */
public class QCL_NewPrivacyUtil {
    public static final String PREFERENCES_NAME = "QCL_NEW_PRIVACY";
    public static final String KEY_USER_SELECT = "user_select";

    /** Told of the user's answer. */
    public interface UserAcceptListener {
        void onUserSelect(boolean accept);
    }

    private static UserAcceptListener sListener = null;

    public static boolean isUserAccept(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(KEY_USER_SELECT, -1) == 1;
    }

    /** Keeps the answer and tells the listener. */
    public static void setUserSelect(Context context, int select) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_USER_SELECT, select).apply();
        if (sListener != null)
            sListener.onUserSelect(select == 1);
    }

    /** listener hears every later answer, and at once that the user accepted before. */
    public static void setUserAcceptListener(Context context, UserAcceptListener listener) {
        sListener = listener;
        if (listener != null && isUserAccept(context))
            listener.onUserSelect(true);
    }

    public static String getEULAlink() {
        return "https://www.zendavel.com/" + QCL_HelperUtil.getLanguageString(true) + "/legal/eula";
    }

    public static String getPrivacylink() {
        return "https://www.zendavel.com/" + QCL_HelperUtil.getLanguageString(true) + "/legal/privacy";
    }
}
