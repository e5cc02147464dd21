package com.lanmetro.base.ui.activity.about;

import android.content.Context;

/**
 * Where the app's change log is published.
 */
public class QBU_SoftwareUpdateManager {
    /** Change log page; %1 is the language, %2 the app label. */
    static final String SOFTWARE_CHANGE_LOG_SITE = "https://www.vendor.example/%1s/product_x_down/firmware_log.php?kw=Vendor %2s Android";

    public static String getSoftwareChangeLogSite(Context context) {
        return SOFTWARE_CHANGE_LOG_SITE;
    }
}
