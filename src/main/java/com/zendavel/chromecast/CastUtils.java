package com.zendavel.chromecast;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.lanmetro.debugtools.DebugLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Cast helpers of the playlist manager; the older local-file helpers come from the
 * com.zendavel.qvideo.chromecast class it extends.
 */
public class CastUtils extends com.zendavel.qvideo.chromecast.CastUtils {
    public static String RECEIVER_APPLICATION_ID = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;

    /** Metadata/custom data keys that tell who cast an item. */
    public static final String KEY_UNIQUE_ID = "uniqueID";
    public static final String KEY_APP_PACKAGE_NAME = "appPackageName";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_MEDIA_TYPE = "mediaType";
    public static final String KEY_SERVER_CUID = "castServerCuid";
    public static final String KEY_SERVER_MAC = "castServerMac";
    public static final String KEY_DEVICE_ID = "castDeviceId";
    public static final String KEY_USERNAME = "castUsername";

    private static final String PREFERENCES_NAME = "CAST_UTILS_PREFERENCE";
    private static final String PREFERENCE_KEY_UNIQUE_ID = "unique_id";

    /** MIME types the default media receiver plays. */
    private static final Set<String> SUPPORT_FORMATS = new HashSet<String>(Arrays.asList(
            "video/mp4", "video/webm", "video/x-m4v", "video/mp2t", "application/x-mpegurl",
            "application/vnd.apple.mpegurl", "application/dash+xml", "audio/mp4", "audio/mpeg",
            "audio/mp3", "audio/aac", "audio/ogg", "audio/wav", "audio/webm", "audio/flac",
            "image/jpeg", "image/png", "image/gif", "image/webp", "image/bmp"));

    /**
     * An id made once per installation and kept in SharedPreferences.
     */
    public static String getUniqueID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = settings.getString(PREFERENCE_KEY_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            settings.edit().putString(PREFERENCE_KEY_UNIQUE_ID, id).apply();
        }
        return id;
    }

    public static boolean isSupportFormat(String mimeType) {
        return mimeType != null && SUPPORT_FORMATS.contains(mimeType.trim().toLowerCase(Locale.US));
    }

    /**
     * The MediaInfo for an item: its URL and MIME type, a photo or movie metadata carrying the
     * title, image, media type and who cast it (uniqueId, appPackageName, the item's uuid), and
     * its custom data plus the caster's NAS, device and user. streamDuration is in ms; 0 takes
     * the custom data's "duration" (seconds) when there is one.
     */
    public static MediaInfo buildMediaInfo(Context context, CastMediaItem item, long streamDuration, String uniqueId, String appPackageName) {
        DebugLog.log("[QNAP]---buildMediaInfo() url:" + item.getFileUrl());
        String mimeType = item.getMimeType() == null ? "" : item.getMimeType();
        int mediaType = mimeType.startsWith("image/") ? MediaMetadata.MEDIA_TYPE_PHOTO : MediaMetadata.MEDIA_TYPE_MOVIE;
        MediaMetadata metadata = new MediaMetadata(mediaType);
        metadata.putString(MediaMetadata.KEY_TITLE, item.getTitle());
        metadata.putInt(KEY_MEDIA_TYPE, mediaType);
        metadata.putString(KEY_UNIQUE_ID, uniqueId);
        metadata.putString(KEY_APP_PACKAGE_NAME, appPackageName);
        metadata.putString(KEY_UUID, item.getUuid());
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            metadata.addImage(new WebImage(Uri.parse(item.getImageUrl())));
        }
        JSONObject customData;
        try {
            customData = new JSONObject(item.getCustomData().toString());
            customData.put(KEY_SERVER_CUID, item.getServerCuid());
            customData.put(KEY_SERVER_MAC, item.getServerMac());
            customData.put(KEY_DEVICE_ID, item.getDeviceId());
            customData.put(KEY_USERNAME, item.getUsername());
            customData.put(KEY_UUID, item.getUuid());
        } catch (Exception e) {
            customData = new JSONObject();
        }
        if (streamDuration <= 0) {
            try {
                streamDuration = (long) (Double.parseDouble(customData.optString("duration", "")) * 1000);
            } catch (NumberFormatException e) {
                streamDuration = MediaInfo.UNKNOWN_DURATION;
            }
        }
        return new MediaInfo.Builder(item.getFileUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimeType)
                .setMetadata(metadata)
                .setStreamDuration(streamDuration)
                .setCustomData(customData)
                .build();
    }

    public static MediaQueueItem[] convertMediaQueueItems(ArrayList<MediaInfo> mediaInfos, boolean autoPlay, double startTime) {
        MediaQueueItem[] items = new MediaQueueItem[mediaInfos.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new MediaQueueItem.Builder(mediaInfos.get(i)).setAutoplay(autoPlay).setStartTime(startTime).build();
        }
        return items;
    }

    /**
     * Sends the media to the current session's receiver: action 2 appends them to its queue, any
     * other action loads them as the new queue from startIndex at position (seconds). False when
     * there is no session to send them to.
     */
    public static boolean addToQueue(Context context, int action, ArrayList<MediaInfo> mediaInfos, boolean autoPlay, int startIndex, long position,
                                     ResultCallback<RemoteMediaClient.MediaChannelResult> callback) {
        CastSession session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session == null ? null : session.getRemoteMediaClient();
        if (client == null || mediaInfos == null || mediaInfos.isEmpty()) {
            return false;
        }
        MediaQueueItem[] items = convertMediaQueueItems(mediaInfos, autoPlay, 0);
        if (action == 2) {
            client.queueInsertItems(items, MediaQueueItem.INVALID_ITEM_ID, null).setResultCallback(callback);
        } else {
            client.queueLoad(items, startIndex, 0, position * 1000, null).setResultCallback(callback);
        }
        return true;
    }

    /**
     * ids without removeId, in their order.
     */
    public static int[] removeIds(int[] ids, int removeId) {
        if (ids == null) {
            return new int[0];
        }
        int[] result = new int[ids.length];
        int n = 0;
        for (int id : ids) {
            if (id != removeId) {
                result[n++] = id;
            }
        }
        return Arrays.copyOf(result, n);
    }
}
