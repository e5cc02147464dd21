/*
 * Builds the Cast framework configuration. It uses the receiver app id from UILApplication, a
 * media notification with four controls whose tap opens ChromecastNotificationActivity, and an
 * image picker that supplies artwork from media metadata. The app id is logged before the options
 * are built.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.zendavel.chromecast.CastOptionsProvider;
import com.zendavel.qvideo.UILApplication;
import com.zendavel.qvideo.activity.chromecast.ChromecastNotificationActivity;
import com.lanmetro.debugtools.DebugLog;

import java.util.Arrays;
import java.util.List;

public class ChromeCastOptionProvider extends CastOptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        DebugLog.log("(Dev-0509)getCastOptions() app id: " + UILApplication.getCastAppId());
        // The int array holds the indices of the actions shown in the compact notification: {1, 2}
        // picks TOGGLE_PLAYBACK and SKIP_NEXT, so reordering the list changes which two controls
        // appear.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList(
                        "com.google.android.gms.cast.framework.action.SKIP_PREV",
                        "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.SKIP_NEXT",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"),
                        new int[]{1, 2})
                .setTargetActivityClassName(
                        ChromecastNotificationActivity.class.getName()).build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new ImagePickerImpl())
                .setNotificationOptions(notificationOptions)
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(UILApplication.getCastAppId())
                .setCastMediaOptions(mediaOptions)
                .build();
    }


    /**
     * Ignores the image hints and always returns the first image in the metadata. It returns null
     * when the metadata is null or carries no images, in which case no artwork is shown.
     */
    private static class ImagePickerImpl extends ImagePicker {
        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints type) {
            if (mediaMetadata != null && mediaMetadata.hasImages()) {
                List<WebImage> images = mediaMetadata.getImages();
                // Guards the get(0) call even after hasImages, so an empty list yields null
                // instead of throwing.
                if(images.size() > 0){
                    return images.get(0);
                }
            }
            return null;
        }
    }
}
