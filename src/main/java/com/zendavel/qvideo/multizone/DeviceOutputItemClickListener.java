/*
 * Callbacks the adapter's click handlers invoke for header refresh, device selection and playlist
 * output, each receiving the adapter's item list.
 */
package com.zendavel.qvideo.multizone;

import android.view.View;

import java.util.ArrayList;

public interface DeviceOutputItemClickListener {
    public void refreshAction(View v, ArrayList<DeviceOutputPopupItemModel> items, String title);
    public void itemSelectAction(View v, ArrayList<DeviceOutputPopupItemModel> items, int position);
    public void playlistOutputToAction(View v, ArrayList<DeviceOutputPopupItemModel> items, int position);
}
