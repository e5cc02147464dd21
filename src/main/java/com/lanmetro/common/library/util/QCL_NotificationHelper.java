/*
 * Checks whether the app may post notifications, either overall or on one notification channel,
 * and opens the system notification-settings screen for this app. Each public static overload
 * creates a new GenerateIntent and delegates to it. The Activity and Context overloads share one
 * implementation, because the nested helper is generic over any Context subtype. Apart from the
 * constant request code, no state is kept between calls. The checks lean toward reporting
 * notifications as enabled when the system service is missing or the check throws.
 */
package com.lanmetro.common.library.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

public class QCL_NotificationHelper {

    /**
     * Request code passed to startActivityForResult when the settings screen is opened from an
     * Activity. The result comes back to that Activity's onActivityResult under this code.
     */
    public static final int        NOTIFICATION_SYSTEM_CONFIG_REQUEST_CODE  = 20501;

    public static boolean isNotificationChannelEnabled(Activity context, final String channelId) {
        GenerateIntent generateIntent = new GenerateIntent();
        return generateIntent.isNotificationChannelEnabled(context, channelId);
    }

    public static boolean isNotificationChannelEnabled(Context context, final String channelId) {
        GenerateIntent generateIntent = new GenerateIntent();
        return generateIntent.isNotificationChannelEnabled(context, channelId);
    }

    public static boolean isNotificationPermissionEnable(Activity context) {
        GenerateIntent generateIntent = new GenerateIntent();
        return generateIntent.isNotificationPermissionEnable(context);
    }

    public static boolean isNotificationPermissionEnable(Context context) {
        GenerateIntent generateIntent = new GenerateIntent();
        return generateIntent.isNotificationPermissionEnable(context);
    }

    public static void gotoNotificationSettingPage(Activity context) {
        GenerateIntent generateIntent = new GenerateIntent();
        generateIntent.gotoNotificationSettingPage(context);
    }

    public static void gotoNotificationSettingPage(Context context) {
        GenerateIntent generateIntent = new GenerateIntent();
        generateIntent.gotoNotificationSettingPage(context);
    }

    /**
     * Generic over the Context subtype so that one body serves both the Activity and the Context
     * entry points. Callers create it raw, with no type argument.
     */
    private static class GenerateIntent <T extends Context> {

        /**
         * NotificationChannel and getNotificationChannel exist only from API 26 (Android O).
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        boolean isNotificationChannelEnabled(T context, final String channelId) {
            try {
                // A null or empty channel id skips the per-channel lookup and falls through to the
                // app-wide check below.
                if (!TextUtils.isEmpty(channelId)) {
                    NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        NotificationChannel channel = manager.getNotificationChannel(channelId);
                        if (null != channel) {
                            // A channel counts as enabled only if its importance is not
                            // IMPORTANCE_NONE and notifications are on for the whole app. For
                            // example, a channel at IMPORTANCE_DEFAULT still gives false while app
                            // notifications are off.
                            return channel.getImportance() != NotificationManager.IMPORTANCE_NONE && NotificationManagerCompat.from(context).areNotificationsEnabled();
                        }
                    }
                }
                // Reached when there is no channel id, the service is null, or no channel has that
                // id. In each of these cases only the app-wide switch decides.
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception during the check is reported as enabled.
            return true;
        }

        boolean isNotificationPermissionEnable(T context) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != manager) {
                // Queries NotificationManager.areNotificationsEnabled directly, which exists from
                // API 24. A null manager reads as enabled.
                return manager.areNotificationsEnabled();
            }
            return true;
        }

        void gotoNotificationSettingPage(T context) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                // From an Activity, the screen is started for a result so the caller can react on
                // return.
                if (context instanceof Activity) {
                    ((Activity)context).startActivityForResult(intent, NOTIFICATION_SYSTEM_CONFIG_REQUEST_CODE);
                } else {
                    // Starting an activity from a non-Activity Context requires
                    // FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                // Exceptions are swallowed, such as ActivityNotFoundException when no settings
                // screen handles the action, so the call simply does nothing.
                e.printStackTrace();
            }
        }

    }

}
