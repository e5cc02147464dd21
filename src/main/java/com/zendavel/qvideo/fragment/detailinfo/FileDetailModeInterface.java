/*
 * Callbacks for a file detail screen: start a detail action by request code, edit a video entry's
 * details with a first-request flag, and receive the classification list.
 */
package com.zendavel.qvideo.fragment.detailinfo;

import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qvideo.common.VideoEntry;

import java.util.ArrayList;

public interface FileDetailModeInterface
{
    void detailFileAction(int requestCode);

    void editDetailFileAction(VideoEntry editVideoEntry, boolean isInitialRequest);

    void setClassificationList(ArrayList<VSClassificationEntry> classificationList);
}
