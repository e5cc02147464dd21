/*
 * Exposes the video station calls as asynchronous tasks: most public methods turn their enum
 * arguments into request values through lookup arrays indexed by ordinal, submit a Callable to the
 * inherited executor, and forward the call to the single VideoStationPro instance vs together with
 * commManager.getMsid(). Each status-based task ends one of two ways. An exception becomes a
 * freshly built response whose e field holds it and which goes to cb.fail. A returned response
 * goes to cb.success when its status is 0 or -100, and to cb.fail otherwise. The three download
 * methods instead return a String and report exceptions through downloadFail, while
 * getOnTheFlyVideoFile runs on the caller's thread with no task at all; since only ordinals link
 * each enum to its lookup array, both must list their entries in the same order.
 */
package com.zendavel.nasapi.api;

import com.google.gson.Gson;
import com.zendavel.apiframework.response.DownloadResponseExtractor;
import com.zendavel.nasapi.cgiwrapper.cgi.VideoStationPro;
import com.zendavel.nasapi.response.videostation.AlbumListResponse;
import com.zendavel.nasapi.response.videostation.CommandOutputResponse;
import com.zendavel.nasapi.response.videostation.ContentListResponse;
import com.zendavel.nasapi.response.videostation.FileListResponse;
import com.zendavel.nasapi.response.videostation.FileUploadResponse;
import com.zendavel.nasapi.response.videostation.FolderListResponse;
import com.zendavel.nasapi.response.videostation.ImdbFileItemResponse;
import com.zendavel.nasapi.response.videostation.KeywordItemResponse;
import com.zendavel.nasapi.response.videostation.MLSettingResponse;
import com.zendavel.nasapi.response.videostation.PlayerListResponse;
import com.zendavel.nasapi.response.videostation.PlayerStatusResponse;
import com.zendavel.nasapi.response.videostation.RenderListResponse;
import com.zendavel.nasapi.response.videostation.ShareFolderListResponse;
import com.zendavel.nasapi.response.videostation.TimeLineListResponse;
import com.zendavel.nasapi.response.videostation.VideoInfoResponse;
import com.zendavel.nasapi.response.videostation.VideoStationResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides vs and the lookup arrays, instances hold no state of their own; executor and commManager
 * are used here without being declared, so they come from AbstractApiManager, and every task reads
 * commManager.getMsid() at the moment it runs rather than when it was submitted.
 */
public class VideoStationApiManager extends AbstractApiManager {
    public final static String ServiceName = "videoStationPro";
    /**
     * Bit flags for the mask argument of videoTransCode, each a distinct power of two so they can
     * be combined with |; for example TransCodeMask240P | TransCodeMask720P is 1 + 8 = 9, which
     * videoTransCode expands to "240P|720P".
     */
    public final static int TransCodeMask240P = 1;
    public final static int TransCodeMask360P = 2;
    public final static int TransCodeMask480P = 4;
    public final static int TransCodeMask720P = 8;
    public final static int TransCodeMask1080P = 16;

    /**
     * Sort keys for the general file lists; each constant is sent as the string at the same index
     * in sortByValue, so adding or reordering a constant needs the same change there, e.g.
     * TimeLine (ordinal 6) is sent as "timeline".
     */
    public enum SortBy {
        Name,
        DbTime,
        Create,
        Modify,
        Color,
        Rating,
        TimeLine,
        Random,
        Mime,
        Time,
        Filesize
    }

    /**
     * Mapped through sortDirectionValue, which every sorted or paged list call shares; DESC is
     * ordinal 0 and is sent as "DESC".
     */
    public enum SortDirection {
        DESC,
        ASC
    }

    ;

    /**
     * Mapped to an int through homeValue: None is sent as -1, Public as 0, Private as 1 and Qsync
     * as 2, i.e. one less than the ordinal.
     */
    public enum Home {
        None,
        Public,
        Private,
        Qsync
    }

    ;
    /**
     * Chooses the key under which filterValue is sent, through filterKey; for example Filter.Tag
     * (ordinal 3) sends key "k", and None sends a null key.
     */
    public enum Filter {
        None,
        Title,
        Date,
        Tag,
        Rating,
        Color
    }

    ;
    /**
     * Sort keys used only by getFolderList, mapped through folderSortByValue in the same order.
     */
    public enum FolderSortBy {
        Name,
        Create,
        Modify
    }

    ;
    /**
     * Sort keys used only by getFolderFileList through fileSortByValue; this enum has no TimeLine
     * or Random, so its ordinals differ from SortBy after Rating, e.g. Time is ordinal 6 here but
     * 9 in SortBy, and the two enums cannot share a table.
     */
    public enum FileSortBy {
        Name,
        Dbtime,
        Create,
        Modify,
        Color,
        Rating,
        Time,
        Mime,
        FileSize
    }

    ;
    /**
     * Selects the collection kind for getCollections; Albums is sent as "albums" and SmartAlbums
     * as "smartAlbums" through collectionTypeValue.
     */
    public enum CollectionType {
        Albums,
        SmartAlbums
    }

    ;
    /**
     * Sort keys for getCollections, mapped through collectionSortByValue; for example Random
     * (ordinal 3) is sent as "random".
     */
    public enum CollectionSortBy {
        Time,
        Create,
        Modify,
        Random,
        Name
    }

    ;
    /**
     * Mapped through fileActionValue to "display" or "download"; only the three download methods
     * take it.
     */
    public enum FileAction {
        Display,
        Download
    }

    ;
    /**
     * Mapped through transcodeValue, e.g. _720p becomes "720p" and Default becomes "default"; it
     * offers no 480p or 1080p, unlike the TransCodeMask flags used by videoTransCode.
     */
    public enum VideoTranscode {
        _240p,
        _360p,
        _720p,
        Flv,
        Default
    }

    ;
    /**
     * Mapped through thumbSizeValue, where Small is sent as "1" and Big as "default";
     * getVideoThumbnailImage uses it for both its size and gifSize arguments.
     */
    public enum ThumbSize {
        Small,
        Big
    }

    ;
    /**
     * Each constant is sent as its own ordinal through vtValue, from Other as 0 up to KTV as 5;
     * setFileMediaType sends that number as text, while the folder sub-type methods send it as an
     * int.
     */
    public enum VideoType {
        Other,
        Movie,
        TV,
        MV,
        Home,
        KTV
    }

    ;
    /**
     * Its single constant becomes the "video" prefix that play puts in front of each item's
     * videoId.
     */
    public enum MediaType {
        Video
    }

    ;
    /**
     * Mapped through the instance array eColTypeValue to "default" or "smart" by
     * editCollectionType.
     */
    public enum EditCollectionType {
        Default,
        Smart
    }

    ;
    /**
     * Rotation for videoTransCode, mapped through degreeValue: None is sent as -1 and every other
     * constant as its angle, e.g. _270 as 270.
     */
    public enum Degree {
        None,
        _90,
        _180,
        _270,
        _360
    }

    ;
    /**
     * Mapped through repeatModeValue to 1, 2 and 3 in declaration order, so the value sent is the
     * ordinal plus one.
     */
    public enum RepeatMode {
        RepeatOnce,
        Repeat,
        RepeatOneSong
    }

    ;

    /**
     * One entry for play, which turns it into "video|" followed by videoId; a null mimeType makes
     * play throw NullPointerException inside its task, reported through cb.fail, while a null
     * videoId is appended by StringBuilder as the text "null".
     */
    public static class PlayItem {
        public MediaType mimeType;
        public String videoId;
    }


    /**
     * Filter settings that creareSmartCollection and editCollectionFilter turn into JSON with
     * Gson; the keys are the field names as written, including the capital C of ColorLevel, Gson
     * by default leaves out null fields such as unset keywords or type, and the two int fields are
     * always written, 0 included.
     */
    public static class Config {
        public int ColorLevel;
        public String[] keywords;
        public int rating;
        public String type;
    }

    /**
     * Indexed by SortBy.ordinal() and used by four list methods; it needs one entry per SortBy
     * constant, otherwise a constant past its end throws ArrayIndexOutOfBoundsException inside the
     * task and surfaces as a failure.
     */
    private final static String[] sortByValue = new String[]{
            "name",
            "dbtime",
            "create",
            "modify",
            "color",
            "rating",
            "timeline",
            "random",
            "mime",
            "time",
            "filesize"
    };

    /** The list request's sort name of a SortBy. */
    public static String getSortByValue(SortBy sort) {
        // Runs on the caller's thread with no try block, so a null sort throws
        // NullPointerException straight to the caller instead of reaching a callback.
        return sortByValue[sort.ordinal()];
    }

    /**
     * Indexed by SortDirection.ordinal(); the strings match the constant names, so DESC becomes
     * "DESC".
     */
    private final static String[] sortDirectionValue = new String[]{
            "DESC",
            "ASC"
    };

    /**
     * Indexed by Home.ordinal(); for example Home.Private, ordinal 2, is sent as 1.
     */
    private final static int[] homeValue = new int[]{
            -1,
            0,
            1,
            2
    };

    // Filter.None sends no filter key
    private final static String[] filterKey = new String[]{
            null,
            "mt",
            "r",
            "k",
            "m",
            "l"
    };

    /**
     * Indexed by FolderSortBy.ordinal(); three entries for its three constants.
     */
    private final static String[] folderSortByValue = new String[]{
            "name",
            "create",
            "modify"
    };

    /**
     * Indexed by FileSortBy.ordinal(); nine entries matching its nine constants, with "time" at
     * index 6 where sortByValue holds "timeline".
     */
    private final static String[] fileSortByValue = new String[]{
            "name",
            "dbtime",
            "create",
            "modify",
            "color",
            "rating",
            "time",
            "mime",
            "filesize"
    };

    /**
     * Indexed by CollectionType.ordinal() in getCollections.
     */
    private final static String[] collectionTypeValue = new String[]{
            "albums",
            "smartAlbums"
    };

    /**
     * Indexed by CollectionSortBy.ordinal(); order must follow Time, Create, Modify, Random, Name.
     */
    private final static String[] collectionSortByValue = new String[]{
            "time",
            "create",
            "modify",
            "random",
            "name"
    };

    /**
     * Indexed by FileAction.ordinal(), shared by all three download methods.
     */
    private final static String[] fileActionValue = new String[]{
            "display",
            "download"
    };

    /**
     * Indexed by VideoTranscode.ordinal(); both getVideoFile and getOnTheFlyVideoFile read it.
     */
    private final static String[] transcodeValue = new String[]{
            "240p",
            "360p",
            "720p",
            "flv",
            "default"
    };

    /**
     * Indexed by VideoType.ordinal(); each entry equals its index, so the value sent is the
     * ordinal itself.
     */
    private final static int[] vtValue = new int[]{
            0,
            1,
            2,
            3,
            4,
            5
    };

    /**
     * Static like the other tables but not final; Small maps to "1" and Big to "default".
     */
    private static String[] thumbSizeValue = new String[]{
            "1",
            "default"
    };
    /**
     * Indexed by MediaType.ordinal(); its single entry forms the prefix of every play item string.
     */
    private final static String[] mimeTypeValue = new String[]{
            "video"
    };
    /**
     * Unlike the static tables this one is a public, non-final instance field, so code holding the
     * manager can change what editCollectionType sends for each EditCollectionType.
     */
    public String[] eColTypeValue = new String[]{
            "default",
            "smart"
    };

    /**
     * Indexed by RepeatMode.ordinal(); RepeatOneSong, ordinal 2, is sent as 3.
     */
    private final static int[] repeatModeValue = new int[]{
            1,
            2,
            3
    };

    /**
     * Public, non-final instance field indexed by Degree.ordinal(); Degree.None reads -1 and the
     * others read their angle.
     */
    public int[] degreeValue = new int[]{
            -1,
            90,
            180,
            270,
            360
    };

    /**
     * Parallel to transCodeMaskValue: index j pairs a flag with its label, e.g. index 3 pairs 8
     * with "720P", and this order decides the order of labels in the string videoTransCode builds.
     */
    private int[] transCodeBitMask = new int[]{TransCodeMask240P,
            TransCodeMask360P,
            TransCodeMask480P,
            TransCodeMask720P,
            TransCodeMask1080P};

    /**
     * Labels for the flags at the same index in transCodeBitMask; both arrays must keep the same
     * length and order.
     */
    private String[] transCodeMaskValue = new String[]{
            "240P",
            "360P",
            "480P",
            "720P",
            "1080P"
    };

    /**
     * Created once in the constructor and shared by every task this manager submits; all request
     * methods go through it.
     */
    private VideoStationPro vs;

    /**
     * Builds the VideoStationPro wrapper from the same CommunicationManager that the superclass
     * receives.
     */
    public VideoStationApiManager(CommunicationManager commManager) {
        super(commManager);
        // Reads commManager.ctx and commManager.config at construction time, so both must already
        // be set; later changes to those fields are not seen here unless VideoStationPro reads
        // them again.
        vs = new VideoStationPro(commManager.ctx, commManager.config);
    }

    /**
     * Lists files sorted by a SortBy key, one page at a time, with optional home and filter
     * narrowing; the returned Future yields the same response object the callback receives.
     */
    public Future<FileListResponse> getAllFileList(final SortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final Filter filter, final String filterValue, final FileListResponse.FileListResponseCallback cb) {
        // The Callable runs on the inherited executor, so this method returns at once; if a
        // callback itself throws, the exception ends in the Future, and calling get() on it
        // rethrows it wrapped in an ExecutionException.
        return executor.submit(new Callable<FileListResponse>() {
            @Override
            public FileListResponse call() {
                // Stays null if vs returns null without throwing; the status check below then
                // sends cb.fail a null response.
                FileListResponse response = null;
                // Never changed in this method, so the catch block below always takes the branch
                // that builds a new response.
                int retryTime = 0;
                try {
                    // The enum lookups sit inside the try, so a null enum argument throws
                    // NullPointerException here and is reported through the catch, not to the
                    // caller.
                    String sv = sortByValue[sort.ordinal()];
                    String sdv = sortDirectionValue[sortDirection.ordinal()];
                    int hv = homeValue[home.ordinal()];
                    String filterK = filterKey[filter.ordinal()];
                    // Page values of zero or below are sent as null; for example pageNumber 0 with
                    // pageCount 50 sends null and "50".
                    response = vs.getAllFileList(commManager.getMsid(), sv, sdv,
                            pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null,
                            hv, filterK, filterValue);
                } catch (Exception e) {
                    // Always true because retryTime is 0, so the failure path always builds a
                    // fresh FileListResponse, which holds nothing from vs.
                    if (retryTime == 0) {
                        response = new FileListResponse();
                    }
                    // Storing the exception lets a caller that passed no callback still detect the
                    // failure by reading the e field of the Future's result.
                    response.e = e;
                    if (cb != null) {
                        // The exception is passed as the third argument here, while the status
                        // path below passes null, which lets a callback tell a thrown error from a
                        // status error.
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    // Returns early so the status check below never runs for a response built in
                    // the catch.
                    return response;
                }
                if (cb != null) {
                    // Both 0 and -100 count as success; any other status, or a null response, goes
                    // to fail with no exception.
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                // The response is returned whether or not a callback ran; with cb null the caller
                // must check status and e itself.
                return response;
            }
        });
    }

    /**
     * Fetches the timeline for collectionId with home and filter mapped as in getAllFileList; it
     * has no sort or paging arguments.
     */
    public Future<TimeLineListResponse> getTimeLineList(final String collectionId, final Home home, final Filter filter, final String filterValue, final TimeLineListResponse.TimeLineListResponseCallback cb) {
        return executor.submit(new Callable<TimeLineListResponse>() {
            @Override
            public TimeLineListResponse call() {
                TimeLineListResponse response = null;
                int retryTime = 0;
                try {
                    // Home and filter are looked up inside the try, so a null for either becomes a
                    // reported failure rather than an exception in the caller.
                    int hv = homeValue[home.ordinal()];
                    String filterK = filterKey[filter.ordinal()];
                    response = vs.getTimeLineList(commManager.getMsid(), collectionId, hv, filterK, filterValue);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new TimeLineListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists the files under one timeline entry, identified by tlTag within collectionId, with
     * SortBy sorting and the usual page, home and filter handling.
     */
    public Future<FileListResponse> getTimeLineFileList(final String collectionId, final String tlTag, final SortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final Filter filter, final String filterValue, final FileListResponse.FileListResponseCallback cb) {
        return executor.submit(new Callable<FileListResponse>() {
            @Override
            public FileListResponse call() {
                FileListResponse response = null;
                int retryTime = 0;
                try {
                    String sv = sortByValue[sort.ordinal()];
                    String sdv = sortDirectionValue[sortDirection.ordinal()];
                    int hv = homeValue[home.ordinal()];
                    String filterK = filterKey[filter.ordinal()];
                    // collectionId and tlTag are passed through unchanged; only the enums and page
                    // numbers are converted before the call.
                    response = vs.getTimeLineFileList(commManager.getMsid(),
                            collectionId, tlTag, sv, sdv,
                            pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null,
                            hv, filterK, filterValue);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new FileListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists folders under dir using FolderSortBy keys; it takes no home or filter, only sorting
     * and paging.
     */
    public Future<FolderListResponse> getFolderList(final String dir, final FolderSortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final FolderListResponse.FolderListResponseCallback cb) {
        return executor.submit(new Callable<FolderListResponse>() {
            @Override
            public FolderListResponse call() {
                FolderListResponse response = null;
                int retryTime = 0;
                try {
                    String sv = folderSortByValue[sort.ordinal()];
                    String sdv = sortDirectionValue[sortDirection.ordinal()];
                    // Page arguments of zero or below are sent as null, as in the other paged
                    // lists.
                    response = vs.getFolderList(commManager.getMsid(), dir, sv, sdv,
                            pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new FolderListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists the files inside dir; this is the one list that takes FileSortBy, so its sort strings
     * come from fileSortByValue instead of sortByValue.
     */
    public Future<FileListResponse> getFolderFileList(final String dir, final FileSortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final Filter filter, final String filterValue, final FileListResponse.FileListResponseCallback cb) {
        return executor.submit(new Callable<FileListResponse>() {
            @Override
            public FileListResponse call() {
                FileListResponse response = null;
                int retryTime = 0;
                try {
                    // For example FileSortBy.Time, ordinal 6, is sent as "time" here; the same
                    // ordinal in sortByValue would read "timeline".
                    String sv = fileSortByValue[sort.ordinal()];
                    String sdv = sortDirectionValue[sortDirection.ordinal()];
                    int hv = homeValue[home.ordinal()];
                    String filterK = filterKey[filter.ordinal()];
                    response = vs.getFolderFileList(commManager.getMsid(),
                            dir, sv, sdv,
                            pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null,
                            hv, filterK, filterValue);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new FileListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists collections of one CollectionType; filterValue is passed through without any filter
     * key, unlike the file lists.
     */
    public Future<AlbumListResponse> getCollections(final CollectionType type, final CollectionSortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final String filterValue, final AlbumListResponse.AlbumListResponseCallback cb) {
        return executor.submit(new Callable<AlbumListResponse>() {
            @Override
            public AlbumListResponse call() {
                AlbumListResponse response = null;
                int retryTime = 0;
                try {
                    // For example CollectionType.SmartAlbums is sent as "smartAlbums".
                    String tv = collectionTypeValue[type.ordinal()];
                    String sv = collectionSortByValue[sort.ordinal()];
                    String sdv = sortDirectionValue[sortDirection.ordinal()];
                    response = vs.getCollections(commManager.getMsid(),
                            tv, sv, sdv,
                            pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null,
                            filterValue);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new AlbumListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists the files in one collection with SortBy sorting, paging, home and filter, converted
     * the same way as in getAllFileList.
     */
    public Future<FileListResponse> getCollectionFileList(final String collectionId, final SortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final Filter filter, final String filterValue, final FileListResponse.FileListResponseCallback cb) {
        return executor.submit(new Callable<FileListResponse>() {
            @Override
            public FileListResponse call() {
                FileListResponse response = null;
                int retryTime = 0;
                try {
                    String sv = sortByValue[sort.ordinal()];
                    String sdv = sortDirectionValue[sortDirection.ordinal()];
                    int hv = homeValue[home.ordinal()];
                    String filterK = filterKey[filter.ordinal()];
                    response = vs.getCollectionFileList(commManager.getMsid(),
                            collectionId, sv, sdv,
                            pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null,
                            hv, filterK, filterValue);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new FileListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists recently imported files; it takes a sort key and home but no filter.
     */
    public Future<FileListResponse> getRecentImportFileList(final SortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final FileListResponse.FileListResponseCallback cb) {
        return executor.submit(new Callable<FileListResponse>() {
            @Override
            public FileListResponse call() {
                FileListResponse response = null;
                int retryTime = 0;
                try {
                    String sv = sortByValue[sort.ordinal()];
                    String sdv = sortDirectionValue[sortDirection.ordinal()];
                    int hv = homeValue[home.ordinal()];
                    // The page rule applies here too: any value of zero or below is sent as null.
                    response = vs.getRecentImportFileList(commManager.getMsid(), sv, sdv,
                            pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, hv);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new FileListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists recently taken videos; only the direction, paging and home are sent, with no sort
     * field.
     */
    public Future<FileListResponse> getRecentVideosTakenFileList(final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final FileListResponse.FileListResponseCallback cb) {
        return executor.submit(new Callable<FileListResponse>() {
            @Override
            public FileListResponse call() {
                FileListResponse response = null;
                int retryTime = 0;
                try {
                    String sdv = sortDirectionValue[sortDirection.ordinal()];
                    int hv = homeValue[home.ordinal()];
                    response = vs.getRecentVideosTakenFileList(commManager.getMsid(), sdv,
                            pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, hv);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new FileListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Creates a collection; the int flags and expire string are passed through unchanged, with no
     * enum mapping.
     */
    public Future<CommandOutputResponse> createCollection(final String name, final int shared, final int opened, final String expire, final int editbyo, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.createCollection(commManager.getMsid(), name, shared, opened, expire, editbyo);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Creates a smart collection whose criteria come from config as a JSON string.
     */
    public Future<CommandOutputResponse> creareSmartCollection(final String name, final int shared, final int opened, final String expire, final int editbyo, final Config config, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    // A null config sends the literal "{}", so callers can create a smart
                    // collection without criteria.
                    String configv = "{}";
                    if (config != null) {
                        Gson gson = new Gson();
                        // For example a Config with rating 3 and all else unset gives
                        // {"ColorLevel":0,"rating":3}, since Gson leaves out the null keywords and
                        // type.
                        configv = gson.toJson(config);
                    }
                    response = vs.creareSmartCollection(commManager.getMsid(), name, shared, opened, expire, editbyo, configv);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Removes the collection with the given id; no arguments are converted.
     */
    public Future<CommandOutputResponse> removeCollection(final String collectionId, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.removeCollection(commManager.getMsid(), collectionId);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Renames a collection; collectionId and name are sent unchanged.
     */
    public Future<CommandOutputResponse> editCollectionName(final String collectionId, final String name, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.editCollectionName(commManager.getMsid(), collectionId, name);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Changes a collection's type and sharing settings, with the type mapped through
     * eColTypeValue.
     */
    public Future<CommandOutputResponse> editCollectionType(final String collectionId, final int shared, final int opened, final String expire, final int editbyo, final EditCollectionType type, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    // Reads the instance array eColTypeValue, so e.g. EditCollectionType.Smart is
                    // sent as "smart" unless that field was changed.
                    String typev = eColTypeValue[type.ordinal()];
                    response = vs.editCollectionType(commManager.getMsid(), collectionId, shared, opened, expire, editbyo, typev);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sets a collection's expiration; the expire string is passed as given.
     */
    public Future<CommandOutputResponse> editCollectionExpiration(final String collectionId, final String expire, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.editCollectionExpiration(commManager.getMsid(), collectionId, expire);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }


    /**
     * Replaces a collection's filter with config serialized as in creareSmartCollection; the
     * result type is VideoStationResponse<Void> rather than a command output.
     */
    public Future<VideoStationResponse<Void>> editCollectionFilter(final String collectionId, final Config config, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    // As in creareSmartCollection, a null config sends "{}".
                    String configv = "{}";
                    if (config != null) {
                        Gson gson = new Gson();
                        configv = gson.toJson(config);
                    }
                    response = vs.editCollectionFilter(commManager.getMsid(), collectionId, configv);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists trash contents sorted only by direction, with paging and a filter but no home
     * argument.
     */
    public Future<FileListResponse> getTrashCan(final SortDirection sortDirection, final int pageNumber, final int pageCount, final Filter filter, final String filterValue, final FileListResponse.FileListResponseCallback cb) {
        return executor.submit(new Callable<FileListResponse>() {
            @Override
            public FileListResponse call() {
                FileListResponse response = null;
                int retryTime = 0;
                try {
                    String sdv = sortDirectionValue[sortDirection.ordinal()];
                    // Filter.None gives a null key, which is passed on as is together with
                    // filterValue.
                    String filterK = filterKey[filter.ordinal()];
                    response = vs.getTrashCan(commManager.getMsid(),
                            sdv,
                            pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null,
                            filterK, filterValue);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new FileListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Moves the given files to the trash; home is mapped through homeValue, and fileIds is passed
     * on as the caller's array.
     */
    public Future<VideoStationResponse<Void>> deleteFileToTrashCan(final Home home, final String[] fileIds, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    // A null home throws inside the try, so it reaches cb.fail with the
                    // NullPointerException.
                    int hv = homeValue[home.ordinal()];
                    response = vs.deleteFileToTrashCan(commManager.getMsid(), hv, fileIds);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Restores the given files from the trash; fileIds is passed on without conversion.
     */
    public Future<VideoStationResponse<Void>> recoverFileFromTrashCan(final String[] fileIds, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.recoverFileFromTrashCan(commManager.getMsid(), fileIds);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Removes the given files from the trash; like recoverFileFromTrashCan it sends only fileIds.
     */
    public Future<VideoStationResponse<Void>> deleteFileFromTrashCan(final String[] fileIds, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.deleteFileFromTrashCan(commManager.getMsid(), fileIds);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Empties the trash; the only value sent is commManager.getMsid().
     */
    public Future<VideoStationResponse<Void>> cleanTrashCan(final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.cleanTrashCan(commManager.getMsid());
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sets a file's title; the id parameter is spelled fildId and is passed through as given.
     */
    public Future<CommandOutputResponse> setFileTitle(final String fildId, final String title, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.setFileTitle(commManager.getMsid(), fildId, title);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Requests a transcode of videoId at the resolutions set in mask, rotated by degree.
     */
    public Future<CommandOutputResponse> videoTransCode(final Degree degree, final int mask, final String videoId, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    // Degree.None is sent as -1; for example Degree._90 is sent as 90.
                    int degreev = degreeValue[degree.ordinal()];
                    // resolutions selected in the mask, joined with "|"
                    StringBuilder maskV = new StringBuilder();
                    for (int j = 0; j < transCodeBitMask.length; ++j) {
                        // For mask 9 the test passes at index 0 (bit 1) and index 3 (bit 8),
                        // giving "240P|720P|"; bits above 16 are never checked.
                        if ((mask & transCodeBitMask[j]) > 0) {
                            maskV.append(transCodeMaskValue[j] + "|");
                        }
                    }
                    // Drops the trailing pipe, turning "240P|720P|" into "240P|720P"; when no
                    // listed bit is set, such as mask 0, the builder is empty, deleteCharAt(-1)
                    // throws, and the catch reports it as a failure.
                    maskV.deleteCharAt(maskV.length() - 1);
                    response = vs.videoTransCode(commManager.getMsid(), degreev, maskV.toString(), videoId);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sets a rating on videoId; the int rating is passed through without any range check here.
     */
    public Future<CommandOutputResponse> setRating(final int rating, final String videoId, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.setRating(commManager.getMsid(), rating, videoId);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sets a color label on videoId; color is passed through as given.
     */
    public Future<CommandOutputResponse> setColorLabel(final int color, final String videoId, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.setColorLabel(commManager.getMsid(), color, videoId);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sets a keyword on fileId; the append int is passed on unchanged, and the result is a
     * KeywordItemResponse.
     */
    public Future<KeywordItemResponse> setFileKeyword(final String fileId, final String keyword, final int append, final KeywordItemResponse.KeywordItemResponseCallback cb) {
        return executor.submit(new Callable<KeywordItemResponse>() {
            @Override
            public KeywordItemResponse call() {
                KeywordItemResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.setFileKeyword(commManager.getMsid(), fileId, keyword, append);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new KeywordItemResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sets a comment on fileId; both strings are passed through.
     */
    public Future<CommandOutputResponse> setFileComment(final String fileId, final String comment, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.setFileComment(commManager.getMsid(), fileId, comment);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Fetches the getIMDBInfo data for videoId as an ImdbFileItemResponse.
     */
    public Future<ImdbFileItemResponse> getIMDBInfo(final String videoId, final ImdbFileItemResponse.ImdbFileItemResponseCallback cb) {
        return executor.submit(new Callable<ImdbFileItemResponse>() {
            @Override
            public ImdbFileItemResponse call() {
                ImdbFileItemResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.getIMDBInfo(commManager.getMsid(), videoId);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new ImdbFileItemResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Downloads the poster for fileId to destFile, starting at range; the Future yields whatever
     * String vs returns, or null when it throws.
     */
    public Future<String> getMoviePoster(final FileAction action, final String fileId, final long range, final String destFile, final DownloadResponseExtractor.DownloadProgressCallback cb) {
        return executor.submit(new Callable<String>() {
            @Override
            public String call() {
                // There is no response object or status check on this path; only a thrown
                // exception counts as a failure.
                String response = null;
                try {
                    String av = fileActionValue[action.ordinal()];
                    response = vs.getMoviePoster(commManager.getMsid(), av, fileId, range, destFile, cb);
                } catch (Exception e) {
                    // Failures go to downloadFail, and since the exception is swallowed here, the
                    // Future completes normally with null.
                    if (cb != null) {
                        cb.downloadFail(e);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Downloads a video file to destFile, mapping both action and vt before the call; accessCode
     * and range are passed through.
     */
    public Future<String> getVideoFile(final FileAction action, final String fileId, final String accessCode, final VideoTranscode vt, final long range, final String destFile, final DownloadResponseExtractor.DownloadProgressCallback cb) {
        return executor.submit(new Callable<String>() {
            @Override
            public String call() {
                String response = null;
                try {
                    String av = fileActionValue[action.ordinal()];
                    // For example VideoTranscode.Flv is sent as "flv".
                    String vtv = transcodeValue[vt.ordinal()];
                    response = vs.getVideoFile(commManager.getMsid(), av, fileId, accessCode, vtv, range, destFile, cb);
                } catch (Exception e) {
                    if (cb != null) {
                        cb.downloadFail(e);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Runs on the caller's thread with no try block, so a null s throws NullPointerException to
     * the caller, and the String vs returns is handed back directly.
     */
    public String getOnTheFlyVideoFile(final String fileId, final String accessCode, final VideoTranscode s) {
        String sv = transcodeValue[s.ordinal()];
        return vs.getOnTheFlyVideoFile(commManager.getMsid(), fileId, accessCode, sv);
    }

    /**
     * Adds the given files to album; note the parameter name album where other collection calls
     * use collectionId.
     */
    public Future<CommandOutputResponse> addFileListToCollection(final String album, final String[] fileIds, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.addFileListToCollection(commManager.getMsid(), album, fileIds);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sets a file's media type, sending the VideoType number as a String.
     */
    public Future<VideoStationResponse<Void>> setFileMediaType(final String fileId, final VideoType vt, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    // For example VideoType.TV, ordinal 2, is sent as "2".
                    String vtv = String.valueOf(vtValue[vt.ordinal()]);
                    response = vs.setFileMediaType(commManager.getMsid(), fileId, vtv);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Uploads files to albumId under dir, with home mapped through homeValue; files is a single
     * String and is passed on as given.
     */
    public Future<FileUploadResponse> uploadFile(final String albumId, final Home home, final String dir, final String files, final FileUploadResponse.FileUploadResponseCallback cb) {
        return executor.submit(new Callable<FileUploadResponse>() {
            @Override
            public FileUploadResponse call() {
                FileUploadResponse response = null;
                int retryTime = 0;
                try {
                    int hv = homeValue[home.ordinal()];
                    response = vs.uploadFile(commManager.getMsid(), albumId, hv, dir, files);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new FileUploadResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Downloads a thumbnail for fileId to destFile, mapping action, size and gifSize before the
     * call.
     */
    public Future<String> getVideoThumbnailImage(final FileAction action, final ThumbSize size, final ThumbSize gifSize, final String fileId, final long range, final String destFile, final DownloadResponseExtractor.DownloadProgressCallback cb) {
        return executor.submit(new Callable<String>() {
            @Override
            public String call() {
                String response = null;
                try {
                    String av = fileActionValue[action.ordinal()];
                    String sizeV = thumbSizeValue[size.ordinal()];
                    // size and gifSize share thumbSizeValue, so ThumbSize.Small for either is sent
                    // as "1" and Big as "default".
                    String gifSizeV = thumbSizeValue[gifSize.ordinal()];
                    response = vs.getVideoThumbnailImage(commManager.getMsid(), av, sizeV, gifSizeV, fileId, range, destFile, cb);
                } catch (Exception e) {
                    if (cb != null) {
                        cb.downloadFail(e);
                    }
                }
                return response;
            }
        });
    }


    /**
     * Lists the media library video folder settings; only commManager.getMsid() is sent.
     */
    public Future<MLSettingResponse> listMediaLibrarySettingVideoFolders(final MLSettingResponse.MLSettingResponseCallback cb) {
        return executor.submit(new Callable<MLSettingResponse>() {
            @Override
            public MLSettingResponse call() {
                MLSettingResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.listMediaLibrarySettingVideoFolders(commManager.getMsid());
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new MLSettingResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists shared folders for dir as a ShareFolderListResponse.
     */
    public Future<ShareFolderListResponse> listAllShareFolders(final String dir, final ShareFolderListResponse.ShareFolderListResponseCallback cb) {
        return executor.submit(new Callable<ShareFolderListResponse>() {
            @Override
            public ShareFolderListResponse call() {
                ShareFolderListResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.listAllShareFolders(commManager.getMsid(), dir);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new ShareFolderListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Adds a sub-type setting for folder fp; vt is sent as an int here, not as the String that
     * setFileMediaType sends.
     */
    public Future<VideoStationResponse<Void>> addVideoFolderVideoSubTypeSetting(final String fp, final VideoType vt, final int applySetting, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    // For example VideoType.Movie is sent as 1; applySetting goes through
                    // unchanged.
                    int vtv = vtValue[vt.ordinal()];
                    response = vs.addVideoFolderVideoSubTypeSetting(commManager.getMsid(), fp, vtv, applySetting);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Edits the sub-type setting for fp with the same mapping of vt as
     * addVideoFolderVideoSubTypeSetting.
     */
    public Future<VideoStationResponse<Void>> editVideoFolderVideoSubTypeSetting(final String fp, final VideoType vt, final int applySetting, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    int vtv = vtValue[vt.ordinal()];
                    response = vs.editVideoFolderVideoSubTypeSetting(commManager.getMsid(), fp, vtv, applySetting);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Removes the sub-type setting for fp; no value besides fp is sent.
     */
    public Future<VideoStationResponse<Void>> removeVideoFolderVideoSubTypeSetting(final String fp, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.removeVideoFolderVideoSubTypeSetting(commManager.getMsid(), fp);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sends the folder list as a JSON object of the form {"folderFilter":[...]}.
     */
    public Future<VideoStationResponse<Void>> accessibleFolder(final List<String> folderFilter, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    JSONArray jarray = new JSONArray();
                    // A null folderFilter throws here inside the try and is reported through
                    // cb.fail; an empty list sends {"folderFilter":[]}.
                    for (String folder : folderFilter) {
                        jarray.put(folder);
                    }
                    JSONObject json = new JSONObject();
                    json.put("folderFilter", jarray);
                    // For example folders "a" and "b" give {"folderFilter":["a","b"]}, with
                    // entries in list order.
                    String config = json.toString();
                    response = vs.accessibleFolder(commManager.getMsid(), config);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists available renderers as a RenderListResponse.
     */
    public Future<RenderListResponse> getRenderList(final RenderListResponse.RenderListResponseCallback cb) {
        return executor.submit(new Callable<RenderListResponse>() {
            @Override
            public RenderListResponse call() {
                RenderListResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.getRenderList(commManager.getMsid());
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new RenderListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists players as a PlayerListResponse; the only value sent is commManager.getMsid().
     */
    public Future<PlayerListResponse> getPlayers(final PlayerListResponse.PlayerListResponseCallback cb) {
        return executor.submit(new Callable<PlayerListResponse>() {
            @Override
            public PlayerListResponse call() {
                PlayerListResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.getPlayers(commManager.getMsid());
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new PlayerListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists the contents of the playlist named playListTitle.
     */
    public Future<ContentListResponse> listContents(final String playListTitle, final ContentListResponse.ContentListResponseCallback cb) {
        return executor.submit(new Callable<ContentListResponse>() {
            @Override
            public ContentListResponse call() {
                ContentListResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.listContents(commManager.getMsid(), playListTitle);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new ContentListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Lists playlist contents as file entries, one page at a time.
     */
    public Future<FileListResponse> listContentsDetail(final String playListTitle, final int pageNumber, final int pageCount, final FileListResponse.FileListResponseCallback cb) {
        return executor.submit(new Callable<FileListResponse>() {
            @Override
            public FileListResponse call() {
                FileListResponse response = null;
                int retryTime = 0;
                try {
                    // As in the other paged calls, a pageNumber or pageCount of zero or below is
                    // sent as null.
                    response = vs.listContentsDetail(commManager.getMsid(), playListTitle,
                            pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new FileListResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Fetches the status of the player identified by renderID.
     */
    public Future<PlayerStatusResponse> getPlayerStatus(final String renderID, final PlayerStatusResponse.PlayerStatusResponseCallback cb) {
        return executor.submit(new Callable<PlayerStatusResponse>() {
            @Override
            public PlayerStatusResponse call() {
                PlayerStatusResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.getPlayerStatus(commManager.getMsid(), renderID);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new PlayerStatusResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Starts playback of playItems on renderID, sending each item as a "type|id" string.
     */
    public Future<VideoStationResponse<Void>> play(final String renderID, final ArrayList<PlayItem> playItems, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    // A null playItems list sends a null array rather than an empty one.
                    String[] playItemStrings = null;
                    if (playItems != null) {
                        playItemStrings = new String[playItems.size()];
                        int index = 0;
                        for (PlayItem item : playItems) {
                            // For example an item with MediaType.Video and videoId "42" becomes
                            // "video|42"; index keeps the list order.
                            playItemStrings[index++] = new StringBuilder(mimeTypeValue[item.mimeType.ordinal()]).append("|").append(item.videoId).toString();
                        }
                    }
                    response = vs.play(commManager.getMsid(), renderID, playItemStrings);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Stops playback on renderID; no other value besides commManager.getMsid() is sent.
     */
    public Future<VideoStationResponse<Void>> stop(final String renderID, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.stop(commManager.getMsid(), renderID);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Pauses playback on renderID.
     */
    public Future<VideoStationResponse<Void>> pause(final String renderID, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.pause(commManager.getMsid(), renderID);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Moves the player on renderID to the next item.
     */
    public Future<VideoStationResponse<Void>> next(final String renderID, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.next(commManager.getMsid(), renderID);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Moves the player on renderID to the previous item.
     */
    public Future<VideoStationResponse<Void>> previous(final String renderID, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.previous(commManager.getMsid(), renderID);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Seeks on renderID to seekTime, passed as a long; contrast getSeekStartTime, which takes the
     * time as a String.
     */
    public Future<VideoStationResponse<Void>> seek(final String renderID, final long seekTime, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.seek(commManager.getMsid(), renderID, seekTime);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Jumps to the item at trackOrder on renderID; the int is passed without a range check.
     */
    public Future<VideoStationResponse<Void>> jump(final String renderID, final int trackOrder, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.jump(commManager.getMsid(), renderID, trackOrder);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sets the repeat mode on renderID through repeatModeValue.
     */
    public Future<VideoStationResponse<Void>> setRepeatMode(final String renderID, final RepeatMode repeat, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    // For example RepeatMode.Repeat, ordinal 1, is sent as 2.
                    int repeatMode = repeatModeValue[repeat.ordinal()];
                    response = vs.setRepeatMode(commManager.getMsid(), renderID, repeatMode);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sets the volume on renderID; volume is passed through without a range check.
     */
    public Future<VideoStationResponse<Void>> setVolume(final String renderID, final int volume, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.setVolume(commManager.getMsid(), renderID, volume);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Removes the playlist named playListTitle.
     */
    public Future<VideoStationResponse<Void>> removePlayList(final String playListTitle, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.removePlayList(commManager.getMsid(), playListTitle);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sends an email about collectionId; all seven strings are passed through in the order the
     * parameters are declared.
     */
    public Future<VideoStationResponse<Void>> sendEmail(final String content, final String subject, final String senderEmail, final String senderName, final String receiverEmail, final String receiverName, final String collectionId, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.sendEmail(commManager.getMsid(), content, subject, senderEmail, senderName, receiverEmail, receiverName, collectionId);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Removes the given files from album; it mirrors addFileListToCollection and returns a
     * CommandOutputResponse.
     */
    public Future<CommandOutputResponse> removeFileFromAlbum(final String album, final String[] fileIds, final CommandOutputResponse.CommandOutputResponseCallback cb) {
        return executor.submit(new Callable<CommandOutputResponse>() {
            @Override
            public CommandOutputResponse call() {
                CommandOutputResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.removeFileFromAlbum(commManager.getMsid(), album, fileIds);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new CommandOutputResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Asks for a seek start time for fildId, with seekTime passed as a String.
     */
    public Future<VideoStationResponse<Void>> getSeekStartTime(final String seekTime, final String fildId, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.getSeekStartTime(commManager.getMsid(), seekTime, fildId);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Checks for subtitles on fildId; success or failure follows the same status rule as the other
     * calls.
     */
    public Future<VideoStationResponse<Void>> checkSubTitleExist(final String fildId, final VideoStationResponse.VideoStationResponseCallback cb) {
        return executor.submit(new Callable<VideoStationResponse<Void>>() {
            @Override
            public VideoStationResponse<Void> call() {
                VideoStationResponse<Void> response = null;
                int retryTime = 0;
                try {
                    response = vs.checkSubTitleExist(commManager.getMsid(), fildId);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoStationResponse<Void>();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }

    /**
     * Fetches the details of one video, fildId, as a VideoInfoResponse, with the same callback and
     * status handling as the other calls.
     */
    public Future<VideoInfoResponse> getVideoInfo(final String fildId, final VideoInfoResponse.VideoInfoResponseCallback cb) {
        return executor.submit(new Callable<VideoInfoResponse>() {
            @Override
            public VideoInfoResponse call() {
                VideoInfoResponse response = null;
                int retryTime = 0;
                try {
                    response = vs.getVideoInfo(commManager.getMsid(), fildId);
                } catch (Exception e) {
                    if (retryTime == 0) {
                        response = new VideoInfoResponse();
                    }
                    response.e = e;
                    if (cb != null) {
                        cb.fail(VideoStationApiManager.this, response, e);
                    }
                    return response;
                }
                if (cb != null) {
                    if (response != null && (response.status == 0 || response.status == -100)) {
                        cb.success(VideoStationApiManager.this, response);
                    } else {
                        cb.fail(VideoStationApiManager.this, response, null);
                    }
                }
                return response;
            }
        });
    }
}
