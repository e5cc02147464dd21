/*
 * Declares the operations a video station client exposes: paged listing of files, folders,
 * timeline groups, collections and trash; editing file metadata; managing collections and the
 * trash can; and remote playback commands sent to a named render device. Every method takes a
 * QtsHttpCancelController as its final argument and declares throws Exception. Commands report
 * success as a boolean, and queries return VideoEntry, VideoCollectionEntry, VideoTimeLineEntry or
 * playback types.
 */
package com.zendavel.qdk.qtshttp.videostation;

import com.zendavel.common.multizone.DmcPlayerStatus;
import com.zendavel.common.multizone.RenderDeviceInfo;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;

import java.util.ArrayList;

public interface VideoStationInterface {

    /**
     * Returns one page of files, with start and count setting the offset and page size. Media
     * type, date, sort and order filters are passed as ints and the keyword as a string.
     */
    ArrayList<VideoEntry> getFileList(
            int start,
            int count,
            int mediaType,
            int date,
            int sort,
            int order,
            String keyword,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Lists entries under a path with paging and sort options but no media-type filter. The
     * results come back as VideoEntry objects, not VideoFolderEntry.
     */
    ArrayList<VideoEntry> getFolderList(
            String path,
            int start,
            int count,
            int sort,
            int order,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Takes the same filters as getFileList, limited to the given path.
     */
    ArrayList<VideoEntry> getFolderFileList(
            String path,
            int start,
            int count,
            int mediaType,
            int date,
            int sort,
            int order,
            String keyword,
            QtsHttpCancelController controller) throws Exception;

    VideoEntry getFileInfo(
            String fileId,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Returns VideoTimeLineEntry groups. Each group's equals and hashCode use only the display
     * year.
     */
    ArrayList<VideoTimeLineEntry> getTimeLineList(
            String type,
            int sortOrder,
            int eliminateNoShowItems,
            String language,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Pages through the files for one year-month string. This query and getCollectionFileList and
     * getTrashCan all take a filterMediaChange string.
     */
    ArrayList<VideoEntry> getTimeLineFileList(
            String yearMonth,
            String timeType,
            int start,
            int count,
            int mediaType,
            int date,
            int sort,
            int order,
            String filterMediaChange,
            QtsHttpCancelController controller) throws Exception;

    ArrayList<VideoEntry> getCollectionFileList(
            final String collectionId,
            final int start, final int count,
            final int mediaType,
            final int date,
            final int sort,
            final int order,
            final String filterMediaChange,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Unlike the other listings, this one has no date filter and takes a type string last before
     * the controller.
     */
    ArrayList<VideoCollectionEntry> getCollectionList(
            int start,
            int count,
            int mediaType,
            int sort,
            int order,
            String type,
            QtsHttpCancelController controller) throws Exception;

    /**
     * The dmc commands take the device string first. dmcPlay accepts several file ids, while
     * dmcJump takes a single one.
     */
    boolean dmcPlay(
            String device,
            String[] fileId,
            QtsHttpCancelController controller) throws Exception;

    boolean dmcPause(
            String device,
            QtsHttpCancelController controller) throws Exception;

    boolean dmcStop(
            String device,
            QtsHttpCancelController controller) throws Exception;

    boolean dmcPrevious(
            String device,
            QtsHttpCancelController controller) throws Exception;

    boolean dmcNext(
            String device,
            QtsHttpCancelController controller) throws Exception;

    /**
     * The seek is given as a long delta.
     */
    boolean dmcSeek(
            String device,
            long deltaTime,
            QtsHttpCancelController controller) throws Exception;

    boolean dmcJump(
            String device,
            String fileId,
            QtsHttpCancelController controller) throws Exception;

    boolean dmcVolume(
            String device,
            int volume,
            QtsHttpCancelController controller) throws Exception;

    boolean dmcRepeatMode(
            String device,
            int mode,
            QtsHttpCancelController controller) throws Exception;

    boolean dmcRemovePlayList(
            String device,
            QtsHttpCancelController controller) throws Exception;

    /**
     * The only playback query that takes no device. It returns the available render devices.
     */
    ArrayList<RenderDeviceInfo> getDmcRenderlist(QtsHttpCancelController controller) throws Exception;

    DmcPlayerStatus getDmcPlaybackStatus(
            String device,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Pages through a device's playlist, using start and count.
     */
    ArrayList<VideoEntry> getDmcPlayList(
            String device,
            int start, int count,
            QtsHttpCancelController controller) throws Exception;

    boolean setFileMediaType(
            String fileId,
            int mediaType,
            QtsHttpCancelController controller) throws Exception;

    boolean setFileTitle(
            String fileId,
            String title, QtsHttpCancelController controller) throws Exception;

    boolean setFileComment(
            String fileId,
            String comment,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Besides the keyword text, which is passed in a parameter named title, it takes an int
     * overwrite flag.
     */
    boolean setFileKeyword(
            String fileId, String title,
            int overwrite, QtsHttpCancelController controller) throws Exception;

    /**
     * Unlike the setFile methods, setColorLabel and setRating take the value before the fileId, so
     * swapping the arguments still compiles whenever the value is an int.
     */
    boolean setColorLabel(
            int colorLevel,
            String fileId,
            QtsHttpCancelController controller) throws Exception;

    boolean setRating(
            int rating,
            String fileId,
            QtsHttpCancelController controller) throws Exception;

    boolean editCollectionExpiration(
            String collectionId,
            String expiration,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Takes the same parameters as createCollection plus an extra isEditByO int.
     */
    boolean editCollectionType(
            String collectionId,
            int owner,
            int qts,
            String expiration,
            int isPublic, int isEditByO,
            QtsHttpCancelController controller) throws Exception;

    boolean createCollection(
            String collectionId,
            int owner,
            int qts,
            String expiration,
            int isPublic,
            QtsHttpCancelController controller) throws Exception;

    boolean removeCollection(
            String collectionId,
            QtsHttpCancelController controller) throws Exception;

    boolean editCollectionName(
            String collectionId,
            String name,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Both the remove and copy operations take an array of file ids for one collection.
     */
    boolean removeFileFromCollection(
            String collectionId,
            String[] fileId,
            QtsHttpCancelController controller) throws Exception;


    boolean copyToCollection(
            String collectionId,
            String[] fileId,
            QtsHttpCancelController controller) throws Exception;

    /**
     * The filter is passed as a VideoStation.VideoConfig.
     */
    boolean editCollectionFilter(
            String collectionId,
            VideoStation.VideoConfig videoConfig,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Moves files to the trash using an int deleteOption. The other trash operations take only
     * ids, or nothing in the case of cleanTrashCan.
     */
    boolean deleteFileToTrashCan(
            int deleteOption,
            String[] fileId,
            QtsHttpCancelController controller) throws Exception;

    boolean deleteFileFromTrashCan(String[] fileId, QtsHttpCancelController controller) throws Exception;

    boolean recoverFileFromTrashCan(String[] fileId, QtsHttpCancelController controller) throws Exception;

    boolean cleanTrashCan(QtsHttpCancelController controller) throws Exception;

    ArrayList<VideoEntry> getTrashCan(
            int start,
            int count,
            int mediaType,
            int date,
            String filterMediaChange,
            QtsHttpCancelController controller) throws Exception;

    boolean checkSubTitleExist(
            String subTitlePath,
            QtsHttpCancelController controller) throws Exception;

    /**
     * Returns a long start position for one file on one device.
     */
    long getSeekStartTime(
            String deviceId,
            String fileId,
            QtsHttpCancelController controller) throws Exception;

    boolean videoTransCode(
            int transcodeStatus,
            int transcodeType,
            String playUrl,
            QtsHttpCancelController controller) throws Exception;
}
