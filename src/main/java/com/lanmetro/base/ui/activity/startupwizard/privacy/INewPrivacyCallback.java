package com.lanmetro.base.ui.activity.startupwizard.privacy;

/**
 * What the privacy page asks of its activity: go on after the user accepts, or leave the app.
 */
public interface INewPrivacyCallback {
    void gotoNextPage();

    void bringAPPtoHome();
}
