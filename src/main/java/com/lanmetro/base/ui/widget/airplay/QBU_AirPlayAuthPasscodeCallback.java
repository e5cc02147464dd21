package com.lanmetro.base.ui.widget.airplay;

import android.content.DialogInterface;

/**
 * Buttons of the AirPlay passcode dialog; the positive one gets the typed passcode.
 */
public interface QBU_AirPlayAuthPasscodeCallback {
    void onPositiveBtnListener(DialogInterface dialog, String inputStr);

    void onNegativeBtnListener();
}
