/*
 * Handles a broadcast whose action is "cancel_notification" by removing the notification with id
 * 555555, storing false under show_transfer_status_notification, and then sending a settings
 * broadcast. Any other action, and a null context, are ignored.
 */
package com.zendavel.qvideo.util;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanmetro.debugtools.DebugLog;

public class NotificationIntentReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		DebugLog.log("[QNAP]---onReceive start");
        if(context != null)
        {
    		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Service.NOTIFICATION_SERVICE);
    		String intentAction = intent.getAction();
    		// The null check comes first, so an intent without an action is skipped instead of
    		// throwing; compareTo gives 0 only on an exact match.
    		if(intentAction != null && intentAction.compareTo("cancel_notification") == 0)
    		{
    			DebugLog.log("[QNAP]---onReceive ACTION_CANCEL_NOTIFICATION");
    			notificationManager.cancel(555555);
    			SharedPreferences preference = context.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = preference.edit();
    			editor.putBoolean("show_transfer_status_notification", false);
    			// commit writes synchronously, so the flag is stored before the broadcast below
    			// goes out.
    			editor.commit();
    			Intent mIntent = new Intent("com.qanp.qvideo.action.setting");
    			context.sendBroadcast(mIntent);
    		}
    	}
	}
}
