/*
 * Stores the user's region choice (global or China) and a handled-region-prompt flag as ints in a
 * separate private SharedPreferences file, and derives region labels and .cn links from the stored
 * choice. Readers treat a missing key, a null context or a failed read as global, so China applies
 * only after setCurrentSelectRegionToDB stores 1. Saving a region also calls
 * QCL_QNAPCommonResource.updateMyqnapcloudDefString.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

public class QCL_RegionUtil {
    public static final String STRING_REGION_GLOBAL_UPPERCASE = "GLOBAL";
    public static final String STRING_REGION_CHINA_UPPERCASE = "CHINA";

    public static final String REGION_STYLE                          = "QBU_REGION_STYLE";

    public static final String REGION_PREFERENCES_NAME               = "QBU_REGION_PROPERTY";
    public static final String REGION_PREFERENCE_KEY_SECOND_LAUNCH   = "region_second_launch";

    public static final String REGION_PREFERENCE_KEY_SELECT          = "region_select";

    /**
     * Stored under REGION_PREFERENCE_KEY_SELECT. Readers compare against 1 only, so any other
     * stored value behaves as global.
     */
    public static final int REGION_GLOBAL = 0;
    public static final int REGION_CHINA  = 1;

    public static final String REGION_PAGE_TYPE    = "QBU_REGION_TYPE";
    public static final int REGION_PAGE_TYPE_SETTING = 0;
    public static final int REGION_PAGE_TYPE_INIT    = 1;

    public enum RegionStyle {
        STYLE_1,
        STYLE_2;
    }

    /**
     * Parses a region name ignoring case. Null, empty and unrecognised names all map to global.
     * Example: "CHINA" gives 1 and "Europe" gives 0.
     */
    public static int getRegionNumber(String region) {
        if (region == null || region.isEmpty()) {
            return REGION_GLOBAL;
        }
        if (region.equalsIgnoreCase("global")) {
            return REGION_GLOBAL;
        } else if (region.equalsIgnoreCase("china")) {
            return REGION_CHINA;
        } else {
            return REGION_GLOBAL;
        }
    }

    /**
     * String.replace substitutes every ".com" occurrence, not just the host suffix, so a ".com"
     * inside a path changes too. Outside China, or with a null context, the URL is returned
     * unchanged.
     */
    public static String getLinkTransfer(Context context, String originURL) {
        if (context != null && isInChina(context)) {
            originURL = originURL.replace(".com", ".cn");
        }
        return originURL;
    }

    public static boolean isInChina(Context context) {
        return (getCurrenttSelectRegionFromDB(context) == REGION_CHINA);
    }

    /**
     * Returns the mixed-case label that the login records in QCL_PrivacyUtil store as their
     * region.
     */
    public static String getCurrentRegion(Context context) {
        return (getCurrenttSelectRegionFromDB(context) == REGION_CHINA) ? "China" : "Global";
    }

    public static String getCurrentRegionUpperCase(Context context) {
        return (getCurrenttSelectRegionFromDB(context) == REGION_CHINA) ? STRING_REGION_CHINA_UPPERCASE : STRING_REGION_GLOBAL_UPPERCASE;
    }

    /**
     * Falls back to global for a null context, a missing key or a failed read.
     */
    public static int getCurrenttSelectRegionFromDB(Context context) {
        int select = REGION_GLOBAL;
        if (context != null) {
            try {

                SharedPreferences shared = context.getSharedPreferences(REGION_PREFERENCES_NAME, Context.MODE_PRIVATE);
                select = shared.getInt(REGION_PREFERENCE_KEY_SELECT, REGION_GLOBAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return select;
    }

    public static boolean isChinaByRegionNumber(int region) {
        return (region == REGION_CHINA);
    }

    /**
     * Reuses REGION_GLOBAL (0) as the "not yet handled" value of the launch flag. A missing or 0
     * flag returns true, any other value returns false, and a failed read or null context returns
     * false.
     */
    public static boolean isRegionFirstLaunch(Context context) {
        if (context != null) {
            int second_launch_status = REGION_GLOBAL;
            try {
                SharedPreferences shared = context.getSharedPreferences(REGION_PREFERENCES_NAME, Context.MODE_PRIVATE);
                second_launch_status = shared.getInt(REGION_PREFERENCE_KEY_SECOND_LAUNCH, REGION_GLOBAL);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (second_launch_status == REGION_GLOBAL) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static void setAlreadyCheckRegion(Context context) {
        if (context != null) {
            try {
                SharedPreferences shared = context.getSharedPreferences(REGION_PREFERENCES_NAME, Context.MODE_PRIVATE);
                // Writes 1, so isRegionFirstLaunch reports false until resetAlreadyCheckRegion
                // writes 0 again.
                shared.edit().putInt(REGION_PREFERENCE_KEY_SECOND_LAUNCH, 1).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void resetAlreadyCheckRegion(Context context) {
        if (context != null) {
            try {
                SharedPreferences shared = context.getSharedPreferences(REGION_PREFERENCES_NAME, Context.MODE_PRIVATE);
                shared.edit().putInt(REGION_PREFERENCE_KEY_SECOND_LAUNCH, 0).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setCurrentSelectRegionToDB(Context context, int select) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences shared = context.getSharedPreferences(REGION_PREFERENCES_NAME, Context.MODE_PRIVATE);
            shared.edit().putInt(REGION_PREFERENCE_KEY_SELECT, select).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call runs after the write attempt even if that attempt threw; only a null context
        // skips both.
        QCL_QNAPCommonResource.updateMyqnapcloudDefString(context);
    }
}
