/*
 * Callbacks fired by DeviceOutputAdapter for header refresh and device-row taps, each receiving
 * the adapter's live item list. The adapter shown never calls playlistOutputToAction.
 */
package com.zendavel.qvideo.qairplay;

import android.view.View;

import java.util.ArrayList;

public interface DeviceOutputItemClickListener
{
	public abstract void refreshAction(View v,
			ArrayList<DeviceOutputPopupItemModel> output_itemlist,
			String title);

	public abstract void itemSelectAction(View v,
			ArrayList<DeviceOutputPopupItemModel> output_itemlist, int position);

	public abstract void playlistOutputToAction(View v,
			ArrayList<DeviceOutputPopupItemModel> output_itemlist, int position);
}
