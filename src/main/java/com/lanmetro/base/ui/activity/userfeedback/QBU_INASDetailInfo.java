package com.lanmetro.base.ui.activity.userfeedback;

/**
 * Implemented by activities that know the NAS the app is connected to, so feedback and support
 * pages can include its details.
 */
public interface QBU_INASDetailInfo {
    String getFirmwareVersion();

    String getNASModel();

    String getNASDisplay();

    String getStationName();

    String getStationVersion();
}
