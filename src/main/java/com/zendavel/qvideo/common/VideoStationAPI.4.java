package com.zendavel.qvideo.common;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSAdvancedSearchEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionConfig;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSMovieImdbInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSTimeLineEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qdk.qtshttp.videostationpro.definedata.VSSharelinkInfo;
import com.zendavel.qdk.qtshttp.videostationpro.definedata.VSSharelinkResponse;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

/**
 * Thin bridge from the session's VideoStation object to the app's own list types. Each list method
 * follows the same steps: acquire the session, look up the "VideoStation" extra, make one library
 * call, wrap every returned entry, store the results in the caller's XMLVideoListData, then return
 * 0 on success or -1 on any exception.
 */
public class VideoStationAPI implements QBW_AuthenticationAPI {
    /**
     * Status of the most recent list call. Each list method resets it to 0 on entry, so a value
     * from an earlier call never carries over.
     */
    private int mRet = 0;
    private QCL_Server mServer = null;
    /**
     * This single controller is passed to every acquireSession call made by this instance.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();


    public int getSearchCollectionTimelineList(XMLVideoListData videoListData, String filter, int offset, int row, String sort, boolean isChecked, QtsHttpCancelController hostCancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI getSearchCollectionTimelineList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        // When the session has no "VideoStation" extra, the call is skipped and 0 is returned with
        // videoListData left untouched. A return of 0 therefore does not guarantee that new data
        // was stored.
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                // Any exception from the request, including one raised through
                // hostCancelController, is caught below and turns into -1.
                ArrayList<VSTimeLineEntry> timelineList = ds_model.getCollectionSearchTimelineList(filter, offset, row, sort, hostCancelController);

                // Library entries are wrapped one by one in server order, so the list shown to the
                // user keeps the order the server chose.
                ArrayList<VideoTimelineEntry> timelineList2 = new ArrayList<VideoTimelineEntry>();
                for(int i = 0; i < timelineList.size(); i++)
                    timelineList2.add(new VideoTimelineEntry(timelineList.get(i)));

                videoListData.setAllTimelineList(timelineList2);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    public int getSystemCollectionTimelineFileList(XMLVideoListData videoListData, int listType, String sortBy, int startIndex, int row, int isDisscending,boolean qbusetop, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionTimelineFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                VSMediaInfo timelineList = ds_model.getSystemCollectionMediaListByTimeline(listType, sortBy, startIndex, row, isDisscending, hostCancelController);

                ArrayList<VideoEntry> timelineList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < timelineList.getList().size(); i++)
                    timelineList2.add(new VideoEntry((VSMediaEntry) timelineList.getList().get(i)));

                videoListData.setAllVideoFileList(timelineList2);
                // The count comes from the server's media count, not from the size of this page.
                // For example, a page of 20 rows can report a count of 135.
                videoListData.setVideoCount(timelineList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    public int getSearchSystemCollectionTimelineFileList(XMLVideoListData videoListData, int listType,String filter, int startIndex, int limit, String mediaIDList, int start, int end, boolean isCollection, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionTimelineFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                VSMediaInfo timelineList = ds_model.getSystemCollectionSearchMediaListByTimeline(listType,filter, startIndex, limit, mediaIDList, start, end, hostCancelController);

                ArrayList<VideoEntry> timelineList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < timelineList.getList().size(); i++)
                    timelineList2.add(new VideoEntry((VSMediaEntry) timelineList.getList().get(i)));

                videoListData.setAllVideoFileList(timelineList2);
                // The list is stored before the count is read. If reading the count throws, the
                // new list stays in place, the count keeps its old value, and the method returns
                // -1.
                videoListData.setVideoCount(timelineList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }


    public int getCollectionTimelineFileList(XMLVideoListData videoListData, String collection_id, String sortBy, int startIndex, int row, int isDisscending,boolean qbusetop, QtsHttpCancelController hostCancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI getCollectionTimelineFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                VSMediaInfo timelineList = ds_model.getCollectionMediaListByTimeline(collection_id, sortBy, startIndex, row, isDisscending, hostCancelController);

                ArrayList<VideoEntry> timelineList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < timelineList.getList().size(); i++)
                    timelineList2.add(new VideoEntry((VSMediaEntry) timelineList.getList().get(i)));

                videoListData.setAllVideoFileList(timelineList2);
                videoListData.setVideoCount(timelineList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    public int getSearchCollectionTimelineFileList(XMLVideoListData videoListData, String collection_id,String filter, int offset, int row, String mediaIDList, int start, int end, boolean isCollection, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getSearchCollectionTimelineFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                VSMediaInfo timelineList = ds_model.getCollectionSearchMediaListByTimeline(collection_id,filter, offset, row, mediaIDList, start, end,hostCancelController);

                ArrayList<VideoEntry> timelineList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < timelineList.getList().size(); i++)
                    timelineList2.add(new VideoEntry((VSMediaEntry) timelineList.getList().get(i)));

                videoListData.setAllVideoFileList(timelineList2);
                videoListData.setVideoCount(timelineList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }



    public int getSystemCollectionFolderFileList(XMLVideoListData videoListData, int listType,String filter, int folder, int isDisscending,int path_length, boolean showallfile, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionFolderFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                // The trailing 50 is a fixed argument that the caller cannot change.
                VSMediaInfo folderList = ds_model.getSystemCollectionMediaListByFolderView(listType,filter, folder, isDisscending, path_length, 50, hostCancelController);

                ArrayList<VideoEntry> folderList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < folderList.getList().size(); i++)
                    folderList2.add(new VideoEntry((VSMediaEntry) folderList.getList().get(i)));

                // Folder views fill both counts, while the timeline views above fill only the
                // video count.
                videoListData.setAllFolderFileList(folderList2);
                videoListData.setFolderCount(folderList.getMediaCount().getFolderCount());
                videoListData.setVideoCount(folderList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    public int getSystemCollectionSearchFolderFileList(XMLVideoListData videoListData, int listType,String filter, int folder, int limit, int start, int end, String mediaIDList, boolean isCollection, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionSearchFolderFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                // The library receives these values in the order limit, end, mediaIDList, start,
                // which differs from this method's own parameter order. Keep the order matched to
                // the library signature when editing.
                VSMediaInfo folderList = ds_model.getSystemCollectionSearchMediaListByFolderView(listType,filter, folder, limit, end, mediaIDList, start, 50, hostCancelController);

                ArrayList<VideoEntry> folderList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < folderList.getList().size(); i++)
                    folderList2.add(new VideoEntry((VSMediaEntry) folderList.getList().get(i)));

                videoListData.setAllFolderFileList(folderList2);
                videoListData.setFolderCount(folderList.getMediaCount().getFolderCount());
                videoListData.setVideoCount(folderList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }


    public int getTVshowList(XMLVideoListData videoListData, String classificationID, int listType, int startIndex, int row, int sortBy, String sortName, String isFavorite, String maxID, String genre, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getTVshowList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                VSTVshowInfo tvShowInfo = ds_model.getTVshowListByGridListView(classificationID, listType, startIndex, row, sortBy, sortName, isFavorite, maxID, genre,hostCancelController);
                ArrayList<TVshowEntry> tvList = new ArrayList<TVshowEntry>();
                // A null or empty list from the server yields an empty tvList rather than an
                // exception. The count is still stored in that case.
                if (tvShowInfo.getList() != null && tvShowInfo.getList().size() > 0) {
                    for (int i = 0; i < tvShowInfo.getList().size(); i++) {
                        TVshowEntry tvEntry = new TVshowEntry((VSTVshowEntry) tvShowInfo.getList().get(i));
                        // Each entry is stamped with the classification it was listed under,
                        // because the library entry alone does not carry it here.
                        tvEntry.setClassificationId(classificationID);
                        tvList.add(tvEntry);
                    }
                }
                videoListData.setTvShowCount(tvShowInfo.getTvShowCount());
                videoListData.setTVshowlist(tvList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    public int getTVshowSearchList(XMLVideoListData videoListData, String classificationID, int listType, int startIndex, int row, int sortBy, String sortName, String isFavorite, String maxID, String genre, int searchType, String keyword, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getTVshowSearchList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                // searchType and keyword go between startIndex and row, so this call's argument
                // order is not the same as getTVshowList's.
                VSTVshowInfo tvShowInfo = ds_model.getTVshowSearchListByGridListView(classificationID, listType, startIndex, searchType, keyword, row, sortBy, sortName, isFavorite, maxID, genre,hostCancelController);
                ArrayList<TVshowEntry> tvList = new ArrayList<TVshowEntry>();
                if (tvShowInfo.getList() != null && tvShowInfo.getList().size() > 0) {
                    for (int i = 0; i < tvShowInfo.getList().size(); i++) {
                        TVshowEntry tvEntry = new TVshowEntry((VSTVshowEntry) tvShowInfo.getList().get(i));
                        tvEntry.setClassificationId(classificationID);
                        tvList.add(tvEntry);
                    }
                }
                videoListData.setTvShowCount(tvShowInfo.getTvShowCount());
                videoListData.setTVshowlist(tvList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    public int getClassificationVideoList(XMLVideoListData videoListData, String classificationID, String isWatched, int startIndex, int row, int sortBy,int path_length, String sortName, String isFavorite, String maxID, String genre, String mediaIDList, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getClassificationVideoList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                VSMediaInfo folderList = ds_model.getClassificationMediaListByGridListView(classificationID, isWatched, startIndex, row, sortBy, path_length, sortName, isFavorite, maxID, genre, mediaIDList, hostCancelController);

                ArrayList<VideoEntry> folderList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < folderList.getList().size(); i++)

                    folderList2.add(new VideoEntry((VSMediaEntry) folderList.getList().get(i)));

                videoListData.setAllVideoFileList(folderList2);
                videoListData.setVideoCount(folderList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    public int getClassificationSearchVideoList(XMLVideoListData videoListData, String classificationID, String isWatched, int startIndex, int row, int sortBy, int path_length, String sortName, String isFavorite, String maxID, String genre, String mediaIDList, int searchType, String keyword, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getClassificationVideoList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                // Here searchType and keyword come after row, unlike the TV show search, which
                // places them before it.
                VSMediaInfo resultList = ds_model.getClassificationSearchMediaListByGridListView(classificationID, isWatched, startIndex, row, searchType, keyword, sortBy, path_length, sortName, isFavorite, maxID, genre, mediaIDList, hostCancelController);

                ArrayList<VideoEntry> resultList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < resultList.getList().size(); i++)

                    resultList2.add(new VideoEntry((VSMediaEntry) resultList.getList().get(i)));

                videoListData.setAllVideoFileList(resultList2);
                videoListData.setVideoCount(resultList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }    }

        return mRet;
    }

    public int getAdvancedSearchVideoList(XMLVideoListData videoListData, VSAdvancedSearchEntry vsentry, int start, int row, int sortType, int sortIndex, QtsHttpCancelController hostCancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI getAdvancedSearchVideoList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                VSMediaInfo folderList = ds_model.getAdvancedSearchMediaListByGridListView(start, row, sortType, sortIndex,vsentry, hostCancelController);

                ArrayList<VideoEntry> folderList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < folderList.getList().size(); i++)

                    folderList2.add(new VideoEntry((VSMediaEntry) folderList.getList().get(i)));

                videoListData.setAllVideoFileList(folderList2);
                videoListData.setVideoCount(folderList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    /**
     * Returns null when the session has no VideoStation object or when the request throws. Callers
     * must handle null.
     */
    public VSMovieImdbInfo getMovieImdbInfo(VSMediaEntry entry, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---getMovieImdbInfo()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                return ds_model.getMovieImdbInfo(entry, hostCancelController);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }

        return null;
    }

    /**
     * The extra is looked up inside the try, so a failing lookup also ends in null. Errors here go
     * to printStackTrace rather than DebugLog.
     */
    public VSSharelinkResponse createSharelink(VSSharelinkInfo ds_obj, QtsHttpCancelController hostCancelController){
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);

        VideoStation ds_model = null;
        try {
            ds_model = (VideoStation)session.getExtraInfo("VideoStation");
            if (ds_model != null) {
                return ds_model.createShareLink(ds_obj, hostCancelController);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true only after the server call returns without throwing. Returns false when there
     * is no VideoStation object or when any step throws.
     */
    public boolean createCollection(XMLVideoListData videoListData, String collectionName, int isShared, int isOpened, String expire, int hasEditRight, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI createCollection()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(ds_model != null){
            try{
                VSCollectionConfig collectionConfig = new VSCollectionConfig();
                collectionConfig.setCollectionName(collectionName);
                collectionConfig.setExpire(expire);
                // The int flags are read as booleans, and any nonzero value counts as true. For
                // example, isShared = 2 still shares the collection.
                collectionConfig.setHasEditRightByOwner(hasEditRight != 0);
                collectionConfig.setIsOpened(isOpened != 0);
                collectionConfig.setIsShared(isShared != 0);

                VSCollectionEntry collectionData = ds_model.createCollection(collectionConfig, hostCancelController);
                // videoListData may be null. The collection is still created, but its id is not
                // recorded anywhere.
                if(null != videoListData)
                    videoListData.setCreateCollectionOutput(collectionData.getCollecionId());
                return true;
            } catch (Exception e){
                DebugLog.logE(e.toString());
            }
        }
        return false;
    }

}
