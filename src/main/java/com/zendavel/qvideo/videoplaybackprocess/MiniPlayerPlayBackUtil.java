/*
 * Builds the quality menu rows for one video and, in step with them, a shared static map from row
 * index to a VideoPlaybackProcess ready to play that quality. Both public entry points first
 * decide whether real-time transcode rows may appear, then hand off to buildTable. buildTable
 * clears the map, walks the five fixed qualities, adds the original-quality row outside legacy
 * mode and ends with the original-file row. Each call replaces the map's contents, so the map
 * matches only the list from the latest call.
 */
package com.zendavel.qvideo.videoplaybackprocess;

import android.app.Activity;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The quality lists of the mini player's controllers, without dialogs: row N of the returned list
 * ("item_master_info" label) is key N of getVideoPlaybackProcessMap(), and the original file is
 * always the last row.
 */
public class MiniPlayerPlayBackUtil {
    /**
     * LABELS and HEIGHTS are parallel by index, and index i becomes resolution code i + 1 in
     * VideoInfo, so 720P at index 3 is code 4.
     */
    private static final String[] LABELS = {"240P", "360P", "480P", "720P", "1080P"};
    private static final int[] HEIGHTS = {240, 360, 480, 720, 1080};

    /**
     * Shared by every caller and rebuilt on each table build, so a row index from an older list
     * can map to a different process after a later build.
     */
    private static HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackProcessMap = new HashMap<Integer, VideoPlaybackProcess>();

    public static HashMap<Integer, VideoPlaybackProcess> getVideoPlaybackProcessMap() {
        return mVideoPlaybackProcessMap;
    }

    /**
     * Older station apps: a quality is listed only when the file's short side reaches it, and
     * transcode rows need an admin session.
     */
    public static ArrayList<HashMap<String, Object>> getVideoResolutionTable(Activity activity, QCL_Session session, VideoEntry videoEntry) {
        // Transcode rows need both the config flag and an admin session; a null session turns them
        // off.
        boolean enableRealTimeTranscode = SystemConfig.ENABLE_REAL_TIME_TRANSCODE && session != null && session.isAdmin();
        return buildTable(activity, session, videoEntry, enableRealTimeTranscode, true);
    }

    /**
     * Station 2.1.4 and later: every prepared quality is listed whatever the file's size, plus the
     * original quality (code 6); without VS5 transcode rows need an admin session.
     */
    public static ArrayList<HashMap<String, Object>> getVideoResolutionTableForStation214(Activity activity, QCL_Session session, VideoEntry videoEntry) {
        boolean enableRealTimeTranscode = SystemConfig.ENABLE_REAL_TIME_TRANSCODE;
        if (!CommonResource.IS_SUPPPORT_VS5) {
            enableRealTimeTranscode = enableRealTimeTranscode && session != null && session.isAdmin();
        }
        return buildTable(activity, session, videoEntry, enableRealTimeTranscode, false);
    }

    private static ArrayList<HashMap<String, Object>> buildTable(Activity activity, QCL_Session session, VideoEntry videoEntry,
                                                                 boolean enableRealTimeTranscode, boolean legacy) {
        mVideoPlaybackProcessMap.clear();
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        if (videoEntry == null) {
            return list;
        }
        // The shorter side is compared with the quality heights, so a 1920x1080 file and a
        // portrait 1080x1920 file both give 1080.
        int height = Math.min(videoEntry.getWidth(), videoEntry.getHeight());
        boolean[] prepared = {videoEntry.isHasV240p(), videoEntry.isHasV360p(), videoEntry.isHasV480p(),
                videoEntry.isHasV720p(), videoEntry.isHasV1080p()};
        String rttText = " (" + activity.getString(R.string.rt_transcode) + ")";
        for (int i = 0; i < LABELS.length; i++) {
            // Legacy mode drops qualities above the file's short side: with a height of 720, the
            // 1080P row is skipped while 240P through 720P stay.
            if (legacy && height < HEIGHTS[i]) {
                continue;
            }
            // A prepared copy is listed with its plain label; otherwise the row appears only when
            // transcoding is allowed, with the transcode suffix and a true flag in its VideoInfo.
            if (prepared[i]) {
                addRow(list, activity, session, videoEntry, LABELS[i], new VideoInfo(i + 1, false));
            } else if (enableRealTimeTranscode) {
                addRow(list, activity, session, videoEntry, LABELS[i] + rttText, new VideoInfo(i + 1, true));
            }
        }
        if (!legacy) {
            String originalQuality = activity.getString(R.string.str_original_quality);
            if (videoEntry.isHasVoriginalRTT()) {
                addRow(list, activity, session, videoEntry, originalQuality, new VideoInfo(6, false));
            } else if (enableRealTimeTranscode) {
                addRow(list, activity, session, videoEntry, originalQuality + rttText, new VideoInfo(6, true));
            }
        }
        // Added after every other row, so the original file keeps the last index; for a null entry
        // the method has already returned an empty list.
        addRow(list, activity, session, videoEntry, activity.getString(R.string.str_origin_file_quality), new VideoInfo(0, false));
        return list;
    }

    private static void addRow(ArrayList<HashMap<String, Object>> list, Activity activity, QCL_Session session,
                               VideoEntry videoEntry, String label, VideoInfo videoInfo) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put(VideoPlayBackUtil.LISTVIEW_ITEM_MASTER_INFO, label);
        // Keyed by list.size() before the add, so each map key equals the row's index in list.
        mVideoPlaybackProcessMap.put(list.size(), new VideoPlaybackProcess(activity, session, videoEntry, videoInfo));
        list.add(item);
    }
}
