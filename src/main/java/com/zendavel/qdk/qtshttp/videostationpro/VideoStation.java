/*
 * Adapts the older video station client to the app's VS* types. Most public methods translate the
 * app's codes (sort field, direction, home, collection type, offset to page), delegate to
 * inherited requests and wrap what they return. Requests the parent lacks go through api, which
 * builds a URL on the current session, sends it, checks the HTTP code and the answer status, and
 * returns the XML root; items and fill then turn elements into objects by reflection, matching
 * tags to field names. Each request built here reads host, port, scheme and sid from the session
 * at call time, so updateHostNameAndPort applies to the next call.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.content.Context;

import com.zendavel.common.multizone.RenderDeviceInfo;
import com.zendavel.nasapi.api.CommunicationManager;
import com.zendavel.nasapi.api.FileStationApiManager;
import com.zendavel.nasapi.api.VideoStationApiManager;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.response.VideoStationLoginResponse;
import com.zendavel.nasapi.response.filemanager.FileManagerResponse;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.videostation.VideoLoginInfo;

import com.zendavel.qdk.qtshttp.QtsHttpConnectionUnAuth;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpCancellationException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.videostation.VideoCollectionEntry;
import com.zendavel.qdk.qtshttp.videostation.VideoEntry;
import com.zendavel.qdk.qtshttp.videostation.VideoTimeLineEntry;
import com.zendavel.qdk.qtshttp.videostationpro.definedata.VSSharelinkInfo;
import com.zendavel.qdk.qtshttp.videostationpro.definedata.VSSharelinkResponse;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The video station as QtsHttpServer opens it: the requests of the older VideoStation, with the
 * login answer as a VSStationInfo.
 */
public class VideoStation extends com.zendavel.qdk.qtshttp.videostation.VideoStation {
    /** The app's sort direction (0 ascending, 1 descending) as the station's list requests take it. */
    private static int direction(int sortDirection) {
        // Only 1 gives descending; 0 and any other value give ascending.
        return sortDirection == 1 ? SORT_DIRECTION_DESC : SORT_DIRECTION_ASC;
    }

    /** The app's system collection (0 shared, 1 private, 2 qsync) as the list requests take their home (HOME_PUBLIC, HOME_PRIVATE, HOME_QSYNC). */
    private static int home(int homeType) {
        // The code is added unchecked, e.g. 2 yields HOME_PUBLIC + 2; values outside 0 to 2 pass
        // through the same way.
        return homeType + HOME_PUBLIC;
    }

    /**
     * The app's sort code (the sorting dialog's value, as BaseFragment's sortBy*Array hold it) as the station's list
     * requests take it (SORT_BY_*; the trash's date deleted as its timeline); a field with no SORT_BY_* (file name, recently watched, duration, resolution) sorts by name.
     */
    private static int sortBy(int sortBy) {
        // For example, 2 gives SORT_BY_DBTIME and 17 gives SORT_BY_TIMELINE; 1, 3, 7, 9 to 16 and
        // any value outside the cases fall to the default.
        switch (sortBy) {
            case 0: return SORT_BY_TIME;
            case 2: return SORT_BY_DBTIME;
            case 4: return SORT_BY_MODIFY;
            case 5: return SORT_BY_COLOR;
            case 6: return SORT_BY_RATING;
            case 8: return SORT_BY_FILESIZE;
            case 17: return SORT_BY_TIMELINE;
            default: return SORT_BY_NAME;
        }
    }

    /**
     * The collections list's sort code (BaseFragment.sortByCollectionArray: 1 title, 3 date created) as the
     * collection list request takes it (COLLECTION_SORT_BY_*); other codes keep the request's time order.
     */
    private static int collectionSortBy(int sortBy) {
        switch (sortBy) {
            case 1: return COLLECTION_SORT_BY_NAME;
            case 3: return COLLECTION_SORT_BY_CREATE;
            default: return COLLECTION_SORT_BY_TIME;
        }
    }

    /** The app's collection type (SystemConfig: 0 collections, 1 smart collections) as the station's requests take it (COLLECTION_TYPE_*). */
    private static int collectionType(int type) {
        // Any value other than 1, including 0 and negative ones, gives COLLECTION_TYPE_ALBUMS.
        return type == 1 ? COLLECTION_TYPE_SMART_ALBUMS : COLLECTION_TYPE_ALBUMS;
    }

    /**
     * The app's sort code as the folder list request takes it (FOLDER_SORT_BY_*): date added by the folder's
     * creation, date modified by its modification, any other field (the request has no other) by name.
     */
    private static int folderSortBy(int sortBy) {
        // Maps through sortBy first, so 2 becomes SORT_BY_DBTIME and then FOLDER_SORT_BY_CREATE,
        // and 4 becomes FOLDER_SORT_BY_MODIFY.
        switch (sortBy(sortBy)) {
            case SORT_BY_DBTIME: return FOLDER_SORT_BY_CREATE;
            case SORT_BY_MODIFY: return FOLDER_SORT_BY_MODIFY;
            default: return FOLDER_SORT_BY_NAME;
        }
    }

    private boolean mIsGettingListWithoutThumbIndex = false;
    /**
     * The identity fields start empty and stay so until setSystemIdentity runs;
     * getStationInformation copies them on every call.
     */
    private String mCuid = "";
    private String mModelName = "";
    private String mDisplayModelName = "";
    /**
     * Kept for addFolder and connectData, which need the server id and the keep-certificate choice
     * for their own connections.
     */
    private QtsHttpServerInfo mServerInfo;

    public VideoStation(QtsHttpServerInfo serverInfo, int portNum, int sslPortNum, String agentName, int timeOutMilliseconds, Context context) {
        super(serverInfo, portNum, sslPortNum, agentName, timeOutMilliseconds, context);
        mServerInfo = serverInfo;
    }

    /**
     * The NAS identity the system login found, reported with the station information.
     */
    public void setSystemIdentity(String cuid, String modelName, String displayModelName) {
        // Only stored here; getStationInformation copies them into each info it builds, so this
        // must run before station information is read.
        mCuid = cuid;
        mModelName = modelName;
        mDisplayModelName = displayModelName;
    }

    public VSStationInfo getStationInformation() {
        // The login info held by the parent; when it is null, the inherited fields keep their
        // defaults.
        VideoLoginInfo login = getVideoStaionLoginInfo();
        VSStationInfo info = new VSStationInfo();
        if (login != null) {
            // Copies each instance field declared in VideoLoginInfo into the new subclass object,
            // private ones included through setAccessible; fields declared in VideoLoginInfo's own
            // superclasses are not visited.
            for (java.lang.reflect.Field field : VideoLoginInfo.class.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        field.set(info, field.get(login));
                    } catch (Exception e) {
                        // A field that cannot be copied is logged and skipped, so the rest still
                        // copy.
                        e.printStackTrace();
                    }
                }
            }
        }
        // Looked up by the info's sid, so it must follow the copy above; when ofSid returns null,
        // the station values keep their defaults.
        VideoStationLoginResponse answer = VideoStationLoginResponse.ofSid(info.getSid());
        if (answer != null) {
            info.setStationValues(answer);
        }
        // Identity comes from setSystemIdentity's values, or "" when it was never called.
        info.setCuid(mCuid);
        info.setSystemModelName(mModelName);
        info.setDisplayModelName(mDisplayModelName);
        return info;
    }

    public boolean isGettingListWithoutThumbIndex() {
        return mIsGettingListWithoutThumbIndex;
    }

    public void setIsGettingListWithoutThumbIndex(boolean value) {
        mIsGettingListWithoutThumbIndex = value;
    }
    /**
     * The controller is not passed on; the work is the same as in the no-argument form.
     */
    public VSStationInfo getStationInformation(QtsHttpCancelController cancel) {
        return getStationInformation();
    }

    public VSMediaEntry getMediaInfo(VSMediaEntry entry, QtsHttpCancelController cancel) throws Exception {
        // Fetches fresh file info by the entry's media id and wraps it in a new entry; the given
        // entry is not changed.
        return new VSMediaEntry(getFileInfo(entry.getMediaId(), cancel));
    }

    public long getSeekStartTime(VSMediaEntry entry, long seekTime, QtsHttpCancelController cancel) throws Exception {
        // The parent takes the seek time as text, so it goes as its decimal digits, e.g. 90 as
        // "90".
        return getSeekStartTime(String.valueOf(seekTime), entry.getMediaId(), cancel);
    }

    public boolean setTitle(VSMediaEntry entry, String title, QtsHttpCancelController cancel) throws Exception {
        return setFileTitle(entry.getMediaId(), title, cancel);
    }

    public boolean setRating(VSMediaEntry entry, String rating, QtsHttpCancelController cancel) throws Exception {
        // The rating arrives as text and is parsed here, so anything but an integer throws
        // NumberFormatException before a request is sent.
        return setRating(Integer.parseInt(rating), entry.getMediaId(), cancel);
    }

    public boolean setColorLabel(VSMediaEntry entry, int color, QtsHttpCancelController cancel) throws Exception {
        return setColorLabel(color, entry.getMediaId(), cancel);
    }

    /**
     * Replaces the video's keywords.
     */
    public boolean setKeyword(VSMediaEntry entry, String keyword, QtsHttpCancelController cancel) throws Exception {
        return setFileKeyword(entry.getMediaId(), keyword, 0, cancel);
    }

    public boolean setComment(VSMediaEntry entry, String comment, QtsHttpCancelController cancel) throws Exception {
        return setFileComment(entry.getMediaId(), comment, cancel);
    }

    /**
     * Moves the videos (VSMediaEntry items) to the trash can of the public home.
     */
    @SuppressWarnings("rawtypes")
    public boolean deleteMediaToTrashCan(ArrayList entries, QtsHttpCancelController cancel) throws Exception {
        // Always targets the public home, whatever list the entries came from.
        return deleteFileToTrashCan(HOME_PUBLIC, ids(entries), cancel);
    }

    @SuppressWarnings("rawtypes")
    public boolean recoverMediaFromTrashCan(ArrayList entries, QtsHttpCancelController cancel) throws Exception {
        return recoverFileFromTrashCan(ids(entries), cancel);
    }

    @SuppressWarnings("rawtypes")
    public boolean cleanMediaFromTrashCan(ArrayList entries, QtsHttpCancelController cancel) throws Exception {
        // Deletes for good from the trash, using the same id conversion as the two methods above.
        return deleteFileFromTrashCan(ids(entries), cancel);
    }

    public ArrayList<VSDMCEntry> getDMCRemoteDeviceList(QtsHttpCancelController cancel) throws Exception {
        ArrayList<VSDMCEntry> list = new ArrayList<VSDMCEntry>();
        // Wraps each renderer the parent reports in a VSDMCEntry, keeping its order.
        for (RenderDeviceInfo device : getDmcRenderlist(cancel)) {
            list.add(new VSDMCEntry(device));
        }
        return list;
    }

    public VSDMCPlayerStatusEntry getPlayerStatusOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        com.zendavel.common.multizone.DmcPlayerStatus player = getDmcPlaybackStatus(device.getDeviceID(), cancel);
        VSDMCPlayerStatusEntry status = new VSDMCPlayerStatusEntry(player);
        // Only a status of "0" triggers the second request; any other status returns the status
        // built from the player alone.
        if (player.getStatus().equals("0")) {
            // DmcPlayerStatus carries no subtitle fields: the renderer's subtitle choice is read from its own answer
            Element root = api("dmc.php", cancel, "a", "getPlayerStatus", "d", device.getDeviceID());
            // Each value is the first matching tag's trimmed text, or "" when the answer lacks it.
            status.setSubtitles(text(root, "currentAutoSubtitle"), text(root, "currentExtSubtitle"));
        }
        return status;
    }

    public boolean stopOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        // The transport calls below pass the device id to the parent's matching dmc request and
        // return its result unchanged.
        return dmcStop(device.getDeviceID(), cancel);
    }

    public boolean pauseOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        return dmcPause(device.getDeviceID(), cancel);
    }

    public boolean playNextOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        return dmcNext(device.getDeviceID(), cancel);
    }

    public boolean playPreviousOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        return dmcPrevious(device.getDeviceID(), cancel);
    }

    public boolean playSeekOnDMCPlayer(VSDMCEntry device, int seconds, QtsHttpCancelController cancel) throws Exception {
        return dmcSeek(device.getDeviceID(), seconds, cancel);
    }

    public boolean jumpToMediaOnDMCPlayer(VSDMCEntry device, int trackOrder, QtsHttpCancelController cancel) throws Exception {
        // The track order goes as its decimal text.
        return dmcJump(device.getDeviceID(), String.valueOf(trackOrder), cancel);
    }

    public boolean setVolumeOnDMCPlayer(VSDMCEntry device, int volume, QtsHttpCancelController cancel) throws Exception {
        return dmcVolume(device.getDeviceID(), volume, cancel);
    }

    public boolean setPlayModeOnDMCPlayer(VSDMCEntry device, int repeatMode, QtsHttpCancelController cancel) throws Exception {
        return dmcRepeatMode(device.getDeviceID(), repeatMode, cancel);
    }

    public boolean removePlaylistOnDMCPlayer(String playlistTitle, QtsHttpCancelController cancel) throws Exception {
        return dmcRemovePlayList(playlistTitle, cancel);
    }

    @SuppressWarnings("rawtypes")
    private static String[] ids(ArrayList entries) {
        // Casts each item to VSMediaEntry, so any other item throws ClassCastException; an empty
        // list yields an empty array.
        String[] ids = new String[entries.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((VSMediaEntry) entries.get(i)).getMediaId();
        }
        return ids;
    }

    /**
     * Points later requests at another address of the same NAS.
     */
    public void updateHostNameAndPort(String hostName, boolean isSSL, int port) {
        // Changes the shared session in place; url and connectData read it on every call, so the
        // next request built here uses the new address.
        getSession().setHostName(hostName);
        getSession().setSecureConnection(isSSL);
        // Only the port for the chosen scheme is replaced; the other keeps its old value.
        if (isSSL) {
            getSession().setSSLPortNum(port);
        } else {
            getSession().setPortNum(port);
        }
    }

    public VSNasInfo getDomainIPList(QtsHttpCancelController cancel) throws Exception {
        // fill copies the answer's child elements into VSNasInfo fields of the same name.
        return fill(new VSNasInfo(), api("utility.php", cancel, "a", "getAccessList"));
    }

    // Lists: offset is the index of the first item, so the page is offset / count + 1.
    private static int page(int offset, int count) {
        // For example, offset 40 and count 20 give page 3, and offset 45 rounds down to the same
        // page; a count of 0 or less asks for page 1.
        return count > 0 ? offset / count + 1 : 1;
    }

    /**
     * The counts are read from the parent's getVideoCount and getFolderCount only after the list
     * argument's request has run.
     */
    private VSMediaInfo mediaInfo(ArrayList<? extends VideoEntry> entries) {
        ArrayList<VSMediaEntry> list = new ArrayList<VSMediaEntry>();
        for (VideoEntry entry : entries) {
            list.add(new VSMediaEntry(entry));
        }
        return new VSMediaInfo(list, new VSMediaInfo.MediaCount(getVideoCount(), getFolderCount()));
    }

    public VSMediaInfo getSystemCollectionMediaListByGridListView(int offset, int count, int sortBy, int sortDirection, int homeType, QtsHttpCancelController cancel) throws Exception {
        // Translates every app code, then asks for the chosen home's list with no filter and an
        // empty keyword.
        return mediaInfo(getFileList(sortBy(sortBy), direction(sortDirection), page(offset, count), count, home(homeType), FILTER_BY_NONE, "", cancel));
    }

    public VSMediaInfo getSystemCollectionSearchMediaListByGridListView(int offset, int count, int sortBy, int searchType, String keyword, int sortDirection, int homeType, QtsHttpCancelController cancel) throws Exception {
        // searchType passes straight through as the parent's filter code, with the keyword as its
        // value.
        return mediaInfo(getFileList(sortBy(sortBy), direction(sortDirection), page(offset, count), count, home(homeType), searchType, keyword, cancel));
    }

    /**
     * The number of collections of the type, as the callers read it.
     */
    public static class CollectionCount {
        /**
         * Set once by the package-private constructor, so callers outside the package can only
         * read it.
         */
        private final int mCount;

        CollectionCount(int count) {
            mCount = count;
        }

        public int getCollectionCount() {
            return mCount;
        }
    }

    public CollectionCount getCollectionCount(int type, QtsHttpCancelController cancel) throws Exception {
        // Counts by fetching the whole list: count 0 becomes Integer.MAX_VALUE inside
        // getSearchCollectionList, sort 0 becomes time order and direction 0 ascending.
        return new CollectionCount(getCollectionList(type, 0, 0, 0, 0, cancel).size());
    }

    public CollectionCount getSearchCollectionCount(int type, int searchType, String keyword, QtsHttpCancelController cancel) throws Exception {
        // Counts the matching list the same way, with page 0 and count 0.
        return new CollectionCount(getSearchCollectionList(type, 0, 0, searchType, keyword, 0, 0, cancel).size());
    }

    /**
     * The app's callers (the collections list, copy to collection) pass the sort code and direction, then the page
     * (from 1) and the count.
     */
    public ArrayList<VSCollectionEntry> getCollectionList(int type, int sortBy, int sortDirection, int page, int count, QtsHttpCancelController cancel) throws Exception {
        // The unfiltered form, with FILTER_BY_NONE and an empty keyword.
        return getSearchCollectionList(type, sortBy, sortDirection, FILTER_BY_NONE, "", page, count, cancel);
    }

    /**
     * Collections whose title holds the keyword (the list request has one filter value).
     * A count of 0 asks for the whole list.
     */
    public ArrayList<VSCollectionEntry> getSearchCollectionList(int type, int sortBy, int sortDirection, int searchType, String keyword, int page, int count, QtsHttpCancelController cancel) throws Exception {
        ArrayList<VSCollectionEntry> list = new ArrayList<VSCollectionEntry>();
        // A count of 0 or less becomes Integer.MAX_VALUE; only the keyword reaches the parent
        // call, and searchType is not part of it.
        for (VideoCollectionEntry entry : getCollectionList(collectionType(type), collectionSortBy(sortBy), direction(sortDirection), page, count > 0 ? count : Integer.MAX_VALUE, keyword, cancel)) {
            list.add(new VSCollectionEntry(entry));
        }
        return list;
    }

    /** As for the collections, the callers (a collection's videos, recently added, recently taken) pass sort, direction, page and count. */
    public VSMediaInfo getCollectionMediaListByGridListView(String collectionId, int sortBy, int sortDirection, int page, int count, QtsHttpCancelController cancel) throws Exception {
        // Page and count are not converted here, unlike the offset-based lists, since these
        // callers already pass a page.
        return mediaInfo(getCollectionFileList(collectionId, sortBy(sortBy), direction(sortDirection), page, count, HOME_NONE, FILTER_BY_NONE, "", cancel));
    }

    public VSMediaInfo getCollectionSearchMediaListByGridListView(String collectionId, int sortBy, int sortDirection, int searchType, String keyword, int page, int count, QtsHttpCancelController cancel) throws Exception {
        return mediaInfo(getCollectionFileList(collectionId, sortBy(sortBy), direction(sortDirection), page, count, HOME_NONE, searchType, keyword, cancel));
    }

    // Timelines come whole from the NAS; offset and count cut the months out of it.
    private static ArrayList<VSTimeLineEntry> timeline(ArrayList<VideoTimeLineEntry> all, int offset, int count) {
        ArrayList<VSTimeLineEntry> list = new ArrayList<VSTimeLineEntry>();
        // Stops at the list's end or after count months; a count of 0 or less takes everything
        // from offset. For example, offset 2 and count 3 over 10 months keep indices 2 to 4, and
        // an offset past the end returns an empty list.
        for (int i = offset; i < all.size() && (count <= 0 || i < offset + count); i++) {
            list.add(new VSTimeLineEntry(all.get(i)));
        }
        return list;
    }

    public ArrayList<VSTimeLineEntry> getSystemCollectionTimelineList(int offset, int count, QtsHttpCancelController cancel) throws Exception {
        // The whole timeline is fetched on each call and then cut locally.
        return timeline(getTimeLineList(null, HOME_NONE, FILTER_BY_NONE, "", cancel), offset, count);
    }

    public ArrayList<VSTimeLineEntry> getSystemCollectionSearchTimelineList(int offset, int count, int searchType, String keyword, QtsHttpCancelController cancel) throws Exception {
        return timeline(getTimeLineList(null, HOME_NONE, searchType, keyword, cancel), offset, count);
    }

    public ArrayList<VSTimeLineEntry> getCollectionTimelineList(String collectionId, int offset, QtsHttpCancelController cancel) throws Exception {
        // Count 0 keeps every month from offset to the end.
        return timeline(getTimeLineList(collectionId, HOME_NONE, FILTER_BY_NONE, "", cancel), offset, 0);
    }

    /**
     * The keyword searches titles.
     */
    public ArrayList<VSTimeLineEntry> getCollectionSearchTimelineList(String collectionId, int offset, int count, String keyword, QtsHttpCancelController cancel) throws Exception {
        // Filters by FILTER_BY_TITLE whatever search the caller chose.
        return timeline(getTimeLineList(collectionId, HOME_NONE, FILTER_BY_TITLE, keyword, cancel), offset, count);
    }

    // Timeline files: the String argument is the timeline date; descending is 1 for newest first.
    public VSMediaInfo getSystemCollectionMediaListByTimeline(int homeType, String date, int offset, int count, int descending, QtsHttpCancelController cancel) throws Exception {
        // Reuses the collection form with a null collection id, as getSystemCollectionTimelineList
        // does; homeType is not passed on.
        return getCollectionMediaListByTimeline(null, date, offset, count, descending, cancel);
    }

    public VSMediaInfo getSystemCollectionSearchMediaListByTimeline(int homeType, String date, int offset, int count, String keyword, int searchType, int unused, QtsHttpCancelController cancel) throws Exception {
        // The same delegation with a null collection id; every argument after the date passes
        // through unchanged.
        return getCollectionSearchMediaListByTimeline(null, date, offset, count, keyword, searchType, unused, cancel);
    }

    public VSMediaInfo getCollectionMediaListByTimeline(String collectionId, String date, int offset, int count, int descending, QtsHttpCancelController cancel) throws Exception {
        // The same rule as direction, so descending 0 gives ascending.
        return mediaInfo(getTimeLineFileList(collectionId, date, SORT_BY_TIMELINE, descending == 1 ? SORT_DIRECTION_DESC : SORT_DIRECTION_ASC,
                page(offset, count), count, HOME_NONE, FILTER_BY_NONE, "", cancel));
    }

    public VSMediaInfo getCollectionSearchMediaListByTimeline(String collectionId, String date, int offset, int count, String keyword, int searchType, int unused, QtsHttpCancelController cancel) throws Exception {
        // Always newest first; the offset becomes a page as in the other offset-based lists.
        return mediaInfo(getTimeLineFileList(collectionId, date, SORT_BY_TIMELINE, SORT_DIRECTION_DESC,
                page(offset, count), count, HOME_NONE, searchType, keyword, cancel));
    }

    // Folder view: the folders of dir first, then its videos; pathLength is the page the view asks for.
    public VSMediaInfo getSystemCollectionMediaListByFolderView(int homeType, String dir, int sortBy, int descending, int pathLength, int count, QtsHttpCancelController cancel) throws Exception {
        // The unfiltered form; pathLength goes through as the page.
        return getSystemCollectionSearchMediaListByFolderView(homeType, dir, sortBy, descending, FILTER_BY_NONE, "", pathLength, count, cancel);
    }

    /**
     * The folder view's search passes sort, direction, then the search type and keyword, then its page. The top of
     * the private collection (1) or Qsync (2) comes as an empty dir: the user's home or its .Qsync folder.
     */
    public VSMediaInfo getSystemCollectionSearchMediaListByFolderView(int homeType, String dir, int sortBy, int descending, int searchType, String keyword, int page, int count, QtsHttpCancelController cancel) throws Exception {
        // 1 gives descending; any other value gives ascending.
        int direction = descending == 1 ? SORT_DIRECTION_DESC : SORT_DIRECTION_ASC;
        // For example, homeType 2 with an empty dir becomes the home path plus "/.Qsync/", while
        // the public home (0) keeps an empty dir. Each such call rebuilds the station info to read
        // the home path.
        if (dir.isEmpty() && homeType != 0) {
            dir = getStationInformation().getUserHomePath() + (homeType == 2 ? "/.Qsync/" : "/");
        }
        // Folders sort by folderSortBy and the files below by sortBy. Both requests use the same
        // page and count, so one page can hold up to twice count entries.
        ArrayList<VideoEntry> entries = new ArrayList<VideoEntry>(getFolderList(dir, folderSortBy(sortBy), direction, page, count, cancel));
        // Only the files are narrowed by home, search type and keyword.
        entries.addAll(getFolderFileList(dir, sortBy(sortBy), direction, page, count, home(homeType), searchType, keyword, cancel));
        // Folders stay first in the merged list, and the counts are read after both requests.
        return mediaInfo(entries);
    }

    public VSTVshowInfo getTVshowListByGridListView(String classificationId, int homeType, int offset, int count, int sortBy, String sortName, String favorite, String maxId, String genre, QtsHttpCancelController cancel) throws Exception {
        return getTVshowSearchListByGridListView(classificationId, homeType, offset, FILTER_BY_NONE, "", count, sortBy, sortName, favorite, maxId, genre, cancel);
    }

    /**
     * The grid list passes, through VideoStationAPI, the sort code in homeType, the direction (1 descending) in offset, the page (from 1)
     * in count, the page's size in sortBy and the filter ids it chose (genre, year, director, actor; ";"-joined) in sortName, favorite, maxId and genre.
     */
    public VSTVshowInfo getTVshowSearchListByGridListView(String classificationId, int homeType, int offset, int searchType, String keyword, int count, int sortBy, String sortName, String favorite, String maxId, String genre, QtsHttpCancelController cancel) throws Exception {
        // A search type of 1 to 5 picks its filter key; anything else gives "", which list drops
        // along with its keyword. The classification id goes under cid.
        Element root = list("tvshows", homeType, offset, count, sortBy, cancel, "cid", classificationId, FILTER_KEYS[searchType > 0 && searchType < FILTER_KEYS.length ? searchType : 0], keyword,
                "genre", sortName, "year", favorite, "director", maxId, "actor", genre);
        // A missing tvShowCount gives "" and so 0; items builds one VSTVshowEntry per TVshow
        // element anywhere in the answer.
        return new VSTVshowInfo(items(root, "TVshow", VSTVshowEntry.class), Integer.parseInt("0" + text(root, "tvShowCount")));
    }

    /**
     * Videos of one classification, as the grid list passes them through VideoStationAPI: sort, direction (1
     * descending), page from 1 and count, then the filter ids it chose (genre, year, director, actor; ";"-joined).
     */
    public VSMediaInfo getClassificationMediaListByGridListView(String tvId, String classificationId, int sortBy, int sortDirection, int page, int count, String genreIds, String yearIds, String directorIds, String actorIds, String season, QtsHttpCancelController cancel) throws Exception {
        return getClassificationSearchMediaListByGridListView(tvId, classificationId, sortBy, sortDirection, FILTER_BY_NONE, "", page, count, genreIds, yearIds, directorIds, actorIds, season, cancel);
    }

    /** The same list narrowed by the keyword under the search type's filter key. */
    public VSMediaInfo getClassificationSearchMediaListByGridListView(String tvId, String classificationId, int sortBy, int sortDirection, int searchType, String keyword, int page, int count, String genreIds, String yearIds, String directorIds, String actorIds, String season, QtsHttpCancelController cancel) throws Exception {
        // list drops conditions with a null or empty value, so only the filters the caller set
        // reach the request; for example, if only tvId is set, only tv is added.
        return videoList(sortBy, sortDirection, page, count, cancel, "vt", classificationId, FILTER_KEYS[searchType > 0 && searchType < FILTER_KEYS.length ? searchType : 0], keyword,
                "genre", genreIds, "year", yearIds, "director", directorIds, "actor", actorIds, "tv", tvId, "season", season);
    }


    /** The list request's filter keys by FILTER_BY_* code. */
    private static final String[] FILTER_KEYS = {"", "mt", "r", "k", "m", "l"};

    /**
     * Advanced search: every condition given (title mt, tag k, rating m, colour label l) narrows the one list request.
     */
    public VSMediaInfo getAdvancedSearchMediaListByGridListView(int offset, int count, int sortBy, int sortDirection, VSAdvancedSearchEntry search, QtsHttpCancelController cancel) throws Exception {
        // A rating of 0 or less leaves m out, and colour -1 leaves l out while colour 0 is sent;
        // rating 3 with colour 0 sends m=3 and l=0.
        int rating = search.getRating(), color = search.getColorLabel();
        return videoList(sortBy, sortDirection, page(offset, count), count, cancel, "mt", search.getTitle(), "k", search.getTag(),
                "m", rating > 0 ? "" + rating : "", "l", color >= 0 ? "" + color : "");
    }

    private VSMediaInfo videoList(int sortBy, int sortDirection, int page, int count, QtsHttpCancelController cancel, String... conditions) throws Exception {
        // The plain video list type.
        return videoList("videos", sortBy, sortDirection, page, count, cancel, conditions);
    }

    private VSMediaInfo videoList(String type, int sortBy, int sortDirection, int page, int count, QtsHttpCancelController cancel, String... conditions) throws Exception {
        // Inside list, sortBy passes through sortBy and then through the station API manager's
        // mapping.
        Element root = list(type, sortBy, sortDirection, page, count, cancel, conditions);
        ArrayList<VSMediaEntry> list = new ArrayList<VSMediaEntry>();
        // Kept to read episodeOrder for each item; this list and items both walk FileItem elements
        // in document order, so the nth entry pairs with the nth node.
        NodeList nodes = root.getElementsByTagName("FileItem");
        for (VideoEntry entry : items(root, "FileItem", VideoEntry.class)) {
            VSMediaEntry media = new VSMediaEntry(entry);
            // list.size() is the index of the current entry; a missing episodeOrder gives 0.
            media.mEpisodeOrder = Integer.parseInt("0" + text((Element) nodes.item(list.size()), "episodeOrder"));
            list.add(media);
        }
        // The total comes from videoCount, or 0 when it is absent; the folder total is always 0
        // for these lists.
        return new VSMediaInfo(list, new VSMediaInfo.MediaCount(Integer.parseInt("0" + text(root, "videoCount")), 0));
    }

    /** One page of list.php's list type (videos, trash, tvshows); each condition (key, value) with a value narrows the request. */
    private Element list(String type, int sortBy, int sortDirection, int page, int count, QtsHttpCancelController cancel, String... conditions) throws Exception {
        // The base pairs t, s, sd, p and c come first, and only 1 gives DESC. The sort goes from
        // app code to SORT_BY_* to the manager's sort to its text value.
        ArrayList<String> kv = new ArrayList<String>(java.util.Arrays.asList("t", type, "s", VideoStationApiManager.getSortByValue(getVideoStationApiManagerSortBy(sortBy(sortBy))),
                "sd", sortDirection == 1 ? "DESC" : "ASC", "p", "" + page, "c", "" + count));
        // Pairs are taken two at a time, and an odd trailing key is ignored. A pair with an empty
        // key or a null or empty value is skipped, so ("mt","abc","k","") sends only mt=abc.
        for (int i = 0; i + 1 < conditions.length; i += 2) {
            if (!conditions[i].isEmpty() && conditions[i + 1] != null && !conditions[i + 1].isEmpty()) {
                kv.add(conditions[i]);
                kv.add(conditions[i + 1]);
            }
        }
        return api("list.php", cancel, kv.toArray(new String[0]));
    }

    public VSMovieImdbInfo getMovieImdbInfo(VSMediaEntry entry, QtsHttpCancelController cancel) throws Exception {
        // A missing info element makes first return null, and fill then returns the new object
        // with its empty defaults.
        return fill(new VSMovieImdbInfo(), first(api("video.php", cancel, "a", "getIMDBInfo", "f", entry.getMediaId()), "info"));
    }

    public VSSharelinkResponse createShareLink(VSSharelinkInfo info, QtsHttpCancelController cancel) throws Exception {
        // Each media id is sent as another f[] pair, in list order; api encodes the values but
        // sends the keys as written.
        ArrayList<String> kv = new ArrayList<String>(java.util.Arrays.asList("a", "createShareLink", "expire", info.getExpiration()));
        for (String id : info.getMediaIdList()) {
            kv.add("f[]");
            kv.add(id);
        }
        // The answer root's children are copied into the response's fields by name.
        return fill(new VSSharelinkResponse(), api("video.php", cancel, kv.toArray(new String[0])));
    }

    /**
     * Creates the collection the config describes and returns it with its new id; the request makes a plain
     * collection, so its type (smart) and config then go as for a changed one.
     */
    public VSCollectionEntry createCollection(VSCollectionConfig config, QtsHttpCancelController cancel) throws Exception {
        VSCollectionEntry entry = new VSCollectionEntry();
        // The booleans go as 1 or 0.
        if (createCollection(config.getCollectionName(), config.isShared() ? 1 : 0, config.isOpened() ? 1 : 0,
                config.getExpire(), config.isHasEditRightByOwner() ? 1 : 0, cancel)) {
            // The new id is read right after a successful create; when the create fails, the entry
            // comes back without an id set here.
            entry.setCollecionId(getCreatCollectionOutput());
            // Its result is not checked; the entry comes back with its id either way.
            upgradeCollectionSetting(entry.getCollecionId(), config, cancel);
        }
        return entry;
    }

    /** A config given (display mode, smart rules) goes with setAlbumConfig. */
    public boolean upgradeCollectionSetting(String collectionId, VSCollectionConfig config, QtsHttpCancelController cancel) throws Exception {
        // The steps run in order and stop at the first false: name, then sharing and type, then
        // config. An empty config skips the last step and counts as success.
        return editCollectionName(collectionId, config.getCollectionName(), cancel)
                && editCollectionType(collectionId, config.isShared() ? 1 : 0, config.isOpened() ? 1 : 0, config.getExpire(),
                        config.isHasEditRightByOwner() ? 1 : 0, collectionType(config.getCollectionType()), cancel)
                && (config.getConfig().isEmpty() || setCollectionConfig(collectionId, config.getConfig(), cancel));
    }

    /**
     * Sends a collection's config JSON (setAlbumConfig), its smart rules as the NAS reads them
     * (VideoStationApiManager.Config): the ";"-joined keywords as a list, the classification as text.
     */
    private boolean setCollectionConfig(String collectionId, String config, QtsHttpCancelController cancel) throws Exception {
        // A config that is not JSON throws JSONException before anything is sent.
        JSONObject json = new JSONObject(config);
        if (json.has("keywords")) {
            String keywords = json.getString("keywords");
            // For example, "drama;comedy" becomes ["drama","comedy"], and "" becomes an empty
            // array rather than [""].
            json.put("keywords", new JSONArray(keywords.isEmpty() ? new ArrayList<String>() : java.util.Arrays.asList(keywords.split(";"))));
            // Rewrites type as a string, "" when absent, and only when keywords were present.
            json.put("type", json.optString("type"));
        }
        api("album.php", cancel, "a", "setAlbumConfig", "f", collectionId, "config", json.toString());
        // True means api returned, which happens only when the answer status was 0; failures throw
        // instead.
        return true;
    }

    @SuppressWarnings("rawtypes")
    public boolean addMediasToCollection(VSCollectionEntry collection, ArrayList entries, QtsHttpCancelController cancel) throws Exception {
        return copyToCollection(collection.getCollecionId(), ids(entries), cancel);
    }

    @SuppressWarnings("rawtypes")
    public boolean removeMediasFromCollection(VSCollectionEntry collection, ArrayList entries, QtsHttpCancelController cancel) throws Exception {
        return removeFileFromCollection(collection.getCollecionId(), ids(entries), cancel);
    }

    @SuppressWarnings("rawtypes")
    public boolean addTVshowToCollection(VSCollectionEntry collection, ArrayList shows, QtsHttpCancelController cancel) throws Exception {
        // The album pair comes first, then one tv[] pair per show.
        ArrayList<String> kv = new ArrayList<String>(java.util.Arrays.asList("a", "addTVshowToAlbum", "album", collection.getCollecionId()));
        for (Object show : shows) {
            kv.add("tv[]");
            // Each item must be a VSTVshowEntry; anything else throws ClassCastException.
            kv.add(((VSTVshowEntry) show).getTvId());
        }
        api("album.php", cancel, kv.toArray(new String[0]));
        return true;
    }

    public boolean setClassification(VSMediaEntry entry, int mediaType, QtsHttpCancelController cancel) throws Exception {
        return setFileMediaType(entry.getMediaId(), mediaType, cancel);
    }

    public ArrayList<String> getTagList(String type, QtsHttpCancelController cancel) throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        // the NAS lists its tags with its videos (KeywordList)
        NodeList tags = api("list.php", cancel, "t", "videos").getElementsByTagName("Keyword");
        // Takes every Keyword element in the answer, at any depth and in document order;
        // duplicates are kept.
        for (int i = 0; i < tags.getLength(); i++) {
            list.add(tags.item(i).getTextContent());
        }
        return list;
    }

    public ArrayList<VSClassificationEntry> getClassificationList(QtsHttpCancelController cancel) throws Exception {
        // One VSClassificationEntry per classification element, filled by name.
        return items(api("list.php", cancel, "t", "classifications"), "classification", VSClassificationEntry.class);
    }

    public VSFilterInfo getFilterInfo(int mediaType, QtsHttpCancelController cancel) throws Exception {
        // The media type goes under mt as its decimal text.
        return fill(new VSFilterInfo(), api("list.php", cancel, "t", "filters", "mt", "" + mediaType));
    }

    // Trash: the callers pass the sort code (BaseFragment.sortByTrashCanArray; 1 title for a search), direction, then
    // the search type and keyword for a search, then the page (from 1).
    public VSMediaInfo getTrashCanMediaList(int sortBy, int sortDirection, int page, int count, QtsHttpCancelController cancel) throws Exception {
        return getTrashCanSearchMediaList(sortBy, sortDirection, FILTER_BY_NONE, "", page, count, cancel);
    }

    public VSMediaInfo getTrashCanSearchMediaList(int sortBy, int sortDirection, int searchType, String keyword, int page, int count, QtsHttpCancelController cancel) throws Exception {
        // The same paging and filter rules as the other video lists, on the trash list type.
        return videoList("trash", sortBy, sortDirection, page, count, cancel, FILTER_KEYS[searchType > 0 && searchType < FILTER_KEYS.length ? searchType : 0], keyword);
    }

    public boolean addVideoTranscode(VSMediaEntry entry, int resolution, int format, QtsHttpCancelController cancel) throws Exception {
        // The parent takes the arguments in a different order: resolution, format, then the media
        // id.
        return videoTransCode(resolution, format, entry.getMediaId(), cancel);
    }

    public VSPlayProgressEntry getPlayProgress(VSMediaEntry entry, QtsHttpCancelController cancel) throws Exception {
        // Fills from the root's direct children, so a progress tag sets mProgress.
        return fill(new VSPlayProgressEntry(), api("video.php", cancel, "a", "getPlayProgress", "f", entry.getMediaId()));
    }

    public boolean setPlayProgress(VSMediaEntry entry, VSPlayProgressEntry progress, QtsHttpCancelController cancel) throws Exception {
        // enc turns a null subtitle or encoding into "".
        api("video.php", cancel, "a", "setPlayProgress", "f", entry.getMediaId(), "progress", "" + progress.getProgress(),
                "subtitle", progress.getSubtitle(), "encoding", progress.getEncoding());
        return true;
    }

    /**
     * The HLS playlist address of the video at the resolution, starting at startTime seconds.
     */
    public String getHlsPlayUrl(VSMediaEntry entry, String resolution, long startTime) {
        // Built without a request; startTime and the resolution go unencoded, and the sid is read
        // from the session at call time.
        return url("video.php") + "?a=hls&f=" + entry.getId() + "&ss=" + startTime + "&s=" + resolution + "&sid=" + getSession().getSID();
    }

    public boolean keepHlsAlive(VSMediaEntry entry, long bitrate, QtsHttpCancelController cancel) throws Exception {
        // bitrate goes under b; keepHlsAlive and stopHlsAlive differ only in the action name.
        api("video.php", cancel, "a", "hlsKeepAlive", "f", entry.getMediaId(), "b", "" + bitrate);
        return true;
    }

    public boolean stopHlsAlive(VSMediaEntry entry, long bitrate, QtsHttpCancelController cancel) throws Exception {
        api("video.php", cancel, "a", "hlsStop", "f", entry.getMediaId(), "b", "" + bitrate);
        return true;
    }

    /**
     * Makes the folder root inside path with the file station's createdir request
     * (FileStationApiManager.createFolder), on this login's session.
     */
    public boolean addFolder(String path, String root, QtsHttpCancelController cancel) throws Exception {
        QtsHttpSession s = getSession();
        // The port follows the session's scheme, and the same value fills both port slots of
        // RequestConfig.
        int port = s.isSecureConnection() ? s.getSSLPortNum() : s.getPortNum();
        // A separate connection stack for the file station, built from this session's host, user,
        // timeout and agent, plus the server id and certificate choice.
        CommunicationManager manager = new CommunicationManager(s.getContext(), new RequestConfig(s.getHostName(), port, null, null,
                s.getUserName(), s.getPassword(), null, null, s.isSecureConnection(), port, s.getTimeOutMilliseconds(),
                s.getAgentName(), mServerInfo.getServerID(), mServerInfo.shouldKeepCertificate()));
        // Reuses this session's sid on the new manager.
        manager.setSid(s.getSID());
        Future<FileManagerResponse<Void>> future = new FileStationApiManager(manager).createFolder(root, path, null);
        // Hands the future to the controller so the caller can cancel the pending request.
        if (cancel != null) {
            cancel.setObject(future);
        }
        // get blocks until the request ends; any status but 1 throws with that status in the
        // message.
        if (future.get().status != 1) {
            throw new QtsHttpException("status " + future.get().status);
        }
        return true;
    }

    public VSUserQuota getUserQuota(String user, QtsHttpCancelController cancel) throws Exception {
        return fill(new VSUserQuota(), api("utility.php", cancel, "a", "getUserQuota", "u", user));
    }

    public ArrayList<VSMediaEntry> getPlaylistOnDMCPlayer(String playlistTitle, int page, int count, QtsHttpCancelController cancel) throws Exception {
        ArrayList<VSMediaEntry> list = new ArrayList<VSMediaEntry>();
        // Keeps the order the parent returns.
        for (VideoEntry entry : getDmcPlayList(playlistTitle, page, count, cancel)) {
            list.add(new VSMediaEntry(entry));
        }
        return list;
    }

    /**
     * Plays the videos on the renderer from startIndex and returns the renderer's playlist title.
     */
    @SuppressWarnings("rawtypes")
    public String createPlaylistOnDMCPlayer(VSDMCEntry device, ArrayList entries, int startIndex, QtsHttpCancelController cancel) throws Exception {
        // Returns "" without jumping when play fails.
        if (!dmcPlay(device.getDeviceID(), ids(entries), cancel)) {
            return "";
        }
        // A startIndex of 0 or less sends no jump, and the jump's result is not checked.
        if (startIndex > 0) {
            dmcJump(device.getDeviceID(), String.valueOf(startIndex), cancel);
        }
        // The title comes from a fresh status request made after play and any jump.
        return getDmcPlaybackStatus(device.getDeviceID(), cancel).getPlaylistTitle();
    }

    @SuppressWarnings("rawtypes")
    public boolean addPlaylistItemOnDMCPlayer(String playlistTitle, ArrayList entries, QtsHttpCancelController cancel) throws Exception {
        // One f[] pair per entry id, in list order.
        ArrayList<String> kv = new ArrayList<String>(java.util.Arrays.asList("a", "addPlaylistItems", "t", playlistTitle));
        for (String id : ids(entries)) {
            kv.add("f[]");
            kv.add(id);
        }
        api("dmc.php", cancel, kv.toArray(new String[0]));
        return true;
    }

    public boolean removePlaylistItemOnDMCPlayer(String playlistTitle, int index, QtsHttpCancelController cancel) throws Exception {
        // The index goes under o as decimal text.
        api("dmc.php", cancel, "a", "removePlaylistItem", "t", playlistTitle, "o", "" + index);
        return true;
    }

    public boolean reorderPlaylistItemOnDMCPlayer(String playlistTitle, int from, int to, QtsHttpCancelController cancel) throws Exception {
        api("dmc.php", cancel, "a", "reorderPlaylistItem", "t", playlistTitle, "from", "" + from, "to", "" + to);
        return true;
    }

    public boolean playOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        // These DMC actions return true once api returns; a non-zero status throws rather than
        // returning false.
        api("dmc.php", cancel, "a", "play", "d", device.getDeviceID());
        return true;
    }

    public boolean showPasscodeOnAirPlay(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        api("dmc.php", cancel, "a", "showPasscode", "d", device.getDeviceID());
        return true;
    }

    public boolean verifyPasscodeOnAirPlay(VSDMCEntry device, String passcode, QtsHttpCancelController cancel) throws Exception {
        api("dmc.php", cancel, "a", "verifyPasscode", "d", device.getDeviceID(), "code", passcode);
        return true;
    }

    public boolean setAutoSubtitleOnDMCPlayer(VSDMCEntry device, int type, boolean enable, QtsHttpCancelController cancel) throws Exception {
        // enable goes as 1 or 0.
        api("dmc.php", cancel, "a", "setAutoSubtitle", "d", device.getDeviceID(), "type", "" + type, "enable", enable ? "1" : "0");
        return true;
    }

    public boolean setSubtitleOnDMCPlayer(VSDMCEntry device, VSMediaEntry entry, VSSubtitleEntry subtitle, int type, int index, String language, int enable, String fontName, QtsHttpCancelController cancel) throws Exception {
        // A null subtitle sends an empty name.
        api("dmc.php", cancel, "a", "setSubtitle", "d", device.getDeviceID(), "f", entry.getMediaId(), "name", subtitle == null ? "" : subtitle.getFileName(),
                "type", "" + type, "index", "" + index, "lang", language, "enable", "" + enable, "font", fontName);
        return true;
    }

    public VSSearchSubtitleSetting getSearchSubtitleSettings(QtsHttpCancelController cancel) throws Exception {
        // A "1" or "true" in the answer's matching tag turns the switch on.
        return fill(new VSSearchSubtitleSetting(), api("video.php", cancel, "a", "getSearchSubtitleSetting"));
    }

    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry entry, QtsHttpCancelController cancel) throws Exception {
        // One entry per subtitle element, at any depth.
        return items(api("video.php", cancel, "a", "subtitleList", "f", entry.getMediaId()), "subtitle", VSSubtitleEntry.class);
    }

    /** The app passes the subtitle's character set last; the caption requests take it as e. */
    public String getDownloadSubtitleUrl(VSMediaEntry entry, VSSubtitleEntry subtitle, long mid, String encoding) {
        // The name and encoding are URL-encoded; the media id and mid are not, so a name "a b.srt"
        // goes as a+b.srt.
        return url("video.php") + "?a=caption&vt=srt&f=" + entry.getMediaId() + "&name=" + enc(subtitle.getFileName()) + "&mid=" + mid
                + "&e=" + enc(encoding) + "&sid=" + getSession().getSID();
    }

    /**
     * Saves the subtitle as the file downloadPath: the app's callers pass the file's path third and
     * the character set last.
     */
    public java.io.File downloadSubtitle(VSMediaEntry entry, VSSubtitleEntry subtitle, String downloadPath, long mid, String encoding, QtsHttpCancelController cancel) throws Exception {
        // Uses the same URL the download link method gives, so the request carries the sid in its
        // query.
        QtsHttpResponse response = QtsHttpConnectionUnAuth.setRequest(connectData(), getDownloadSubtitleUrl(entry, subtitle, mid, encoding), cancel);
        // Any code but 200 throws before a file is touched.
        if (response.getResponseCode() != 200) {
            throw new QtsHttpException("HTTP " + response.getResponseCode());
        }
        java.io.File file = new java.io.File(downloadPath);
        // Creates missing parent folders; the write then replaces any existing file.
        file.getParentFile().mkdirs();
        // The response arrives as text and is written back as UTF-8 bytes, whatever the subtitle's
        // original encoding.
        java.nio.file.Files.write(file.toPath(), response.getContent().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry entry, String language, QtsHttpCancelController cancel) throws Exception {
        // One entry per subtitle element.
        return items(api("video.php", cancel, "a", "searchSubtitle", "f", entry.getMediaId(), "lang", language), "subtitle", VSSearchSubtitleEntry.class);
    }

    public boolean downloadSearchSubtitle(VSMediaEntry entry, VSSearchSubtitleEntry subtitle, QtsHttpCancelController cancel) throws Exception {
        // The url and name come from the search entry.
        api("video.php", cancel, "a", "downloadSearchSubtitle", "f", entry.getMediaId(), "url", subtitle.getUrl(), "name", subtitle.getFileName());
        return true;
    }

    public boolean setMMCSource(String path, QtsHttpCancelController cancel) throws Exception {
        api("utility.php", cancel, "a", "setMMCSource", "dir", path);
        return true;
    }

    public boolean addShareFolder(String name, boolean dlna, int dbType, QtsHttpCancelController cancel) throws Exception {
        // dlna goes as 1 or 0 and dbType as decimal text.
        api("utility.php", cancel, "a", "addShareFolder", "name", name, "dlna", dlna ? "1" : "0", "db", "" + dbType);
        return true;
    }

    public VSVolumeInfo getVolumeList(QtsHttpCancelController cancel) throws Exception {
        Element root = api("utility.php", cancel, "a", "getVolumeList");
        VSVolumeInfo info = new VSVolumeInfo();
        // Each list takes every matching element at any depth.
        info.volume_info = items(root, "volume_info", VSVolumeInfo.volumeItem.class);
        info.pool_info = items(root, "pool_info", VSVolumeInfo.poolItem.class);
        return info;
    }

    public VSShareFolderInfo getShareFolderList(QtsHttpCancelController cancel) throws Exception {
        VSShareFolderInfo info = new VSShareFolderInfo();
        // One dataItem per dataItem element.
        info.DataList = items(api("utility.php", cancel, "a", "getShareFolderList"), "dataItem", VSShareFolderInfo.dataItem.class);
        return info;
    }

    private String url(String cgi) {
        QtsHttpSession s = getSession();
        // The scheme and port follow the session's secure flag; the path is /video/api/ plus the
        // cgi name.
        return (s.isSecureConnection() ? "https" : "http") + "://" + s.getHostName() + ":"
                + (s.isSecureConnection() ? s.getSSLPortNum() : s.getPortNum()) + "/video/api/" + cgi;
    }

    private QtsHttpConnectionUnAuth.ConnectData connectData() {
        QtsHttpSession s = getSession();
        // The same scheme and port rule as url, plus the server id and certificate choice that
        // QtsHttpConnectionUnAuth takes.
        return new QtsHttpConnectionUnAuth.ConnectData(s.getHostName(), s.isSecureConnection() ? s.getSSLPortNum() : s.getPortNum(),
                s.isSecureConnection(), s.getTimeOutMilliseconds(), s.getContext(), mServerInfo.getServerID(), mServerInfo.shouldKeepCertificate());
    }

    private static String enc(String value) {
        try {
            // A null value becomes an empty string; spaces become + and reserved characters become
            // percent escapes.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Not reached in practice, since every Java platform must support UTF-8.
            return "";
        }
    }

    /**
     * Sends cgi?sid&key=value... to the video API and returns the answer's root element; a
     * status other than 0 throws, 98 (session gone) as an authorization failure.
     */
    private Element api(String cgi, QtsHttpCancelController cancel, String... keyValues) throws Exception {
        // The sid always leads the query.
        StringBuilder url = new StringBuilder(url(cgi)).append("?sid=").append(getSession().getSID());
        // Keys go as written and values encoded; an odd last key with no value is dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            url.append('&').append(keyValues[i]).append('=').append(enc(keyValues[i + 1]));
        }
        QtsHttpResponse response = QtsHttpConnectionUnAuth.setRequest(connectData(), url.toString(), cancel);
        // Checked after the request returns, so a cancellation throws whatever the answer was.
        if (cancel != null && cancel.isCancelled()) {
            throw new QtsHttpCancellationException();
        }
        if (response.getResponseCode() != 200) {
            throw new QtsHttpException("HTTP " + response.getResponseCode());
        }
        // The response text is turned back into UTF-8 bytes for the XML parser.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(response.getContent().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        // The first status element at any depth; a missing one gives "", which fails the "0" check
        // and throws.
        String status = text(root, "status");
        if (status.equals(String.valueOf(STATUS_SID_FAIL))) {
            throw new QtsHttpAuthorizationFailedException();
        } else if (!status.equals("0")) {
            throw new QtsHttpException("status " + status);
        }
        // Reached only when the status is 0.
        return root;
    }

    private static String text(Element element, String tag) {
        Element child = first(element, tag);
        // Gives "" for a missing tag, so callers can prefix "0" and parse.
        return child == null ? "" : child.getTextContent().trim();
    }

    private static Element first(Element element, String tag) {
        NodeList list = element.getElementsByTagName(tag);
        // The first in document order among all descendants, not only direct children.
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    private static <T> ArrayList<T> items(Element root, String tag, Class<T> type) throws Exception {
        ArrayList<T> list = new ArrayList<T>();
        // All descendants with the tag, nested ones included.
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            // Needs a no-argument constructor of any access; setAccessible lets a private or
            // package one be used.
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            // Each element gets its own fresh instance.
            list.add(fill(constructor.newInstance(), (Element) nodes.item(i)));
        }
        return list;
    }

    /**
     * Copies each child element's text into the field of the same name (with or without the m prefix; a c or i
     * type prefix, as in cFilename or iWidth, stands for m).
     */
    private static <T> T fill(T target, Element element) throws Exception {
        // A missing element leaves the target as built.
        if (element == null) {
            return target;
        }
        // Only direct children are read; text and comment nodes between them are skipped.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String name = node.getNodeName(), value = node.getTextContent().trim();
            // All declared fields, static ones included; inherited fields are not searched, so a
            // subclass instance gets only its own class's fields filled.
            for (java.lang.reflect.Field f : target.getClass().getDeclaredFields()) {
                // For example, the tag "cFilename" strips the c to "Filename" and matches
                // mFileName ignoring case, and "tvName" matches mTvName as "mtvName".
                if (!f.getName().equalsIgnoreCase(name) && !f.getName().equalsIgnoreCase("m" + name.replaceFirst("^[ci](?=[A-Z])", ""))) {
                    continue;
                }
                // Private fields need this before they can be set.
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(target, value);
                } else if (t == int.class) {
                    // Parsed as a double and truncated, so "3.7" sets 3; empty text sets 0.
                    f.setInt(target, value.isEmpty() ? 0 : (int) Double.parseDouble(value));
                } else if (t == long.class) {
                    // Takes integer text only; "3.7" throws NumberFormatException.
                    f.setLong(target, value.isEmpty() ? 0 : Long.parseLong(value));
                } else if (t == float.class) {
                    f.setFloat(target, value.isEmpty() ? 0 : Float.parseFloat(value));
                } else if (t == boolean.class) {
                    // Only "1" or "true" in any case set true; everything else sets false.
                    f.setBoolean(target, value.equals("1") || value.equalsIgnoreCase("true"));
                } else if (t == ArrayList.class) {
                    // string lists (TV seasons) hold each child's text; filter lists each child's fields
                    boolean entries = f.getGenericType().getTypeName().contains("VSFilterEntry");
                    // The field is replaced with a new list, not merged with the old one.
                    ArrayList<Object> values = new ArrayList<Object>();
                    for (Node item = node.getFirstChild(); item != null; item = item.getNextSibling()) {
                        if (item.getNodeType() == Node.ELEMENT_NODE) {
                            // Only element children count; each becomes a filled VSFilterEntry or
                            // its trimmed text.
                            values.add(entries ? fill(new VSFilterEntry(), (Element) item) : item.getTextContent().trim());
                        }
                    }
                    f.set(target, values);
                } else if (t.getDeclaringClass() == target.getClass() || t.getEnclosingClass() == target.getClass()) {
                    // A field typed as a class declared in or enclosed by the target's class is
                    // built by its no-argument constructor and filled from this child recursively.
                    f.set(target, fill(t.getDeclaredConstructor().newInstance(), (Element) node));
                }
            }
        }
        // A repeated tag overwrites the same field, so the last one wins.
        return target;
    }
}
