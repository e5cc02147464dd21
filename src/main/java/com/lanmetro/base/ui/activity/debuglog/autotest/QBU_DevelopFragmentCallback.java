package com.lanmetro.base.ui.activity.debuglog.autotest;

/**
 * Pages of the developer screens that the hosting activity opens.
 */
public interface QBU_DevelopFragmentCallback {
    void gotoAutoTestListPage();

    void gotoAutoTestLoginPage();
}
