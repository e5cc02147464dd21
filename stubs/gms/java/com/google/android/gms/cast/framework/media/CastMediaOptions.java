/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * the image picker and notification options. */
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private ImagePicker mImagePicker;
    private NotificationOptions mNotificationOptions;

    public ImagePicker getImagePicker() {
        return mImagePicker;
    }

    public NotificationOptions getNotificationOptions() {
        return mNotificationOptions;
    }

    public static class Builder {
        private final CastMediaOptions mOptions = new CastMediaOptions();

        public Builder setImagePicker(ImagePicker imagePicker) {
            mOptions.mImagePicker = imagePicker;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            mOptions.mNotificationOptions = notificationOptions;
            return this;
        }

        public CastMediaOptions build() {
            return mOptions;
        }
    }
}
