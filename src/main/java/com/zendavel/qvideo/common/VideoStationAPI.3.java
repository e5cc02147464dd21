package com.zendavel.qvideo.common;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.qmediacs.MCStatusResult;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSTimeLineEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

/**
 * Wraps the VideoStation calls the app makes against one server. The list methods return 0 on
 * success and -1 when the request or the conversion throws. When the session has no "VideoStation"
 * entry they return 0 and leave the passed XMLVideoListData untouched.
 */
public class VideoStationAPI implements  QBW_AuthenticationAPI{

    /**
     * Only the two connection checks read this, and both return false while it is null.
     */
    private QCL_Session mSession = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    /**
     * Every list call shares this field. Each one resets it to 0 on entry and sets it to -1 on
     * failure, so after overlapping calls on one instance it holds whatever the last writer left.
     */
    private int mRet = 0;
    private Context mContext = null;
    private QCL_Server mServer = null;

    /**
     * Only getMMCEnableStatus sets this, and getQpkgStatus reads it, so that call has to run
     * first. Otherwise getQpkgStatus hits a null reference inside its try and returns null.
     */
    private QtsHttpSystem mHttpSystem = null;
    /**
     * Cancel controller for the multimedia console status request. The list methods take their
     * cancel controller from the caller instead.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();

    @Override
    public void updateQDKServerInfo(QCL_Session session) {
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            videoStation.updateHostNameAndPort(session.getServerHost(), session.getServer().isSSL(), session.getPortInt());
        }
    }
    
    public boolean isCloudlinkConnection() {
        boolean cloudlink = false;
        if(mSession  != null && mSession.getServerHost().equals("127.0.0.1")){
            cloudlink = true;
        }
        return cloudlink;
    }

    public boolean isSSLConnection() {
        boolean isSSL = false;
        // Compares the stored scheme prefix, so a value without the trailing "://" returns false.
        if(mSession  != null && mSession.getSSL().equals("https://")){
            isSSL = true;
        }
        return isSSL;
    }

    /**
     * Returns 6 only when the console reports hf_enable as 1. It returns -1 in every other case:
     * no QDK system, no network, a null result or global info block, or any exception. It also
     * stores the controller's QDK system in mHttpSystem for getQpkgStatus.
     */
    public int getMMCEnableStatus(QBW_CommandResultController commandResultController) {
        DebugLog.log("[QNAP]--- getMMCEnableStatus()");
        mHttpSystem = (QtsHttpSystem) commandResultController.getQdkSystem();
        int result = -1;
        MCStatusResult mcStatusResult = null;
        try {
            if (mHttpSystem != null) {
                // Without a network no request is sent. Error code 104 is recorded on the caller's
                // controller and the result stays -1.
                if (QCL_NetworkCheck.isNetworkAvailable(mContext) == true) {
                    mcStatusResult = mHttpSystem.getMultimediaConsoleStatus(mControl);
                    if (mcStatusResult != null && mcStatusResult.getGlobalInfo() != null) {
                        if (mcStatusResult.getGlobalInfo().getHf_enable() == 1) {
                            result = 6;
                        }
                    }

                } else {
                    commandResultController.setErrorCode(104);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("[QNAP]--- getMMCEnableStatus() status:" + result);
        return result;
    }

    /**
     * Returns the entry the server gives back for the given package type, or null on any
     * exception, including when mHttpSystem is still null.
     */
    public SYSAppCenterQPKGEntry getQpkgStatus(QtsHttpCancelController cancelController, int qpkgType) {
        DebugLog.log("[QNAP]---VideoStationAPI getQpkgStatus()");
        SYSAppCenterQPKGEntry qpkgEntry = null;
        try {
            qpkgEntry = new SYSAppCenterQPKGEntry();
            qpkgEntry.setQpkgType(qpkgType);
            // The returned entry replaces the query entry built above.
            qpkgEntry = mHttpSystem.getQPKGStatus(qpkgEntry, cancelController);
        } catch (Exception e) {
            DebugLog.logE(e.toString());
            qpkgEntry = null;
        }

        return qpkgEntry;
    }

    /**
     * Replaces the video list and video count in xmlVideoListData with the page starting at
     * offset.
     */
    public int getSystemCollectionVideoList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortBy, int sortDirection, int viewType, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionVideoList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getSystemCollectionMediaListByGridListView(offset, maxCountPerPage, sortBy, sortDirection, viewType, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                // Each raw list item is cast to VSMediaEntry, so an item of another type throws
                // and the call returns -1. A null mediaInfo or list also ends in -1.
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                // The list is stored before the count is read. If reading the count throws, the
                // new list stays in place while the method returns -1.
                xmlVideoListData.setAllVideoFileList(videoList);
                // The count comes from the server's media count, not from videoList.size().
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }


    /**
     * Same as getSystemCollectionVideoList, but filtered by searchType and searchKeyword.
     */
    public int getSearchSystemCollectionVideoList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortBy, int sortDirection, int viewType, int searchType, String searchKeyword, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getSearchSystemCollectionVideoList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                // The server call takes sortBy ahead of the search fields and sortDirection after
                // them, unlike the unfiltered call.
                VSMediaInfo mediaInfo = videoStation.getSystemCollectionSearchMediaListByGridListView(offset, maxCountPerPage, sortBy, searchType, searchKeyword, sortDirection, viewType, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    /**
     * Returns the server's collection count on success and -1 on failure. It returns 0 when the
     * session has no VideoStation object, which reads the same as an empty result.
     */
    public  int getCollectionCount(int isShared, String searchKeyword, QtsHttpCancelController qtsHttpCancelController){
        DebugLog.log("[QNAP]---getCollections()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                // A null or empty keyword falls back to the unfiltered count. Any other keyword
                // uses the search count with a fixed 1 passed ahead of the keyword.
                if (searchKeyword !=null  && !searchKeyword.equals("")){
                    return videoStation.getSearchCollectionCount(isShared, 1, searchKeyword, qtsHttpCancelController).getCollectionCount();
                } else {
                    return videoStation.getCollectionCount(isShared, qtsHttpCancelController).getCollectionCount();
                }
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return  mRet;
    }


    /**
     * Replaces only the collection list in xmlVideoListData. Unlike the video lists, no count is
     * stored here; getCollectionCount supplies totals.
     */
    public int getCollections(XMLVideoListData xmlVideoListData, int isShared, int offset, int maxCountPerPage, int sortBy, int sortDirection, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---getCollections()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                ArrayList<VSCollectionEntry> collectionList = videoStation.getCollectionList(isShared, offset, maxCountPerPage, sortBy, sortDirection, cancelController);
                ArrayList<VideoCollectionEntry> videoCollectionList = new ArrayList<>();
                for(int i = 0, count = collectionList.size(); i < count; i++){
                    // Each VSCollectionEntry is wrapped one to one, so the stored list keeps the
                    // server's order and length.
                    videoCollectionList.add(new VideoCollectionEntry(collectionList.get(i))); 
                }
                xmlVideoListData.setAllCollectionList(videoCollectionList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }


    public int getSearchCollections(XMLVideoListData xmlVideoListData, int isShared, int offset, int maxCountPerPage, int sortBy, int sortDirection, String searchKeyWord, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---getCollections()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                // Passes the same fixed 1 ahead of the keyword as the search branch of
                // getCollectionCount.
                ArrayList<VSCollectionEntry> collectionList = videoStation.getSearchCollectionList(isShared, offset, maxCountPerPage, 1, searchKeyWord, sortBy, sortDirection, cancelController);
                ArrayList<VideoCollectionEntry> videoCollectionList = new ArrayList<>();
                for(int i =0, count = collectionList.size(); i < count; i++){
                    videoCollectionList.add(new VideoCollectionEntry(collectionList.get(i))); 
                }
                xmlVideoListData.setAllCollectionList(videoCollectionList);

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }


    /**
     * uuid is passed to the server as the collection id. The recent-import and recently-taken
     * lists reuse this server call with "-2" and "-3" in that place.
     */
    public int getCollectionFileList(XMLVideoListData xmlVideoListData, String uuid, int offset, int maxCountPerPage, int sortID, int sortDirection, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getCollectionFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getCollectionMediaListByGridListView(uuid, offset, maxCountPerPage, sortID, sortDirection, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }


    /**
     * Same as getCollectionFileList, but filtered by searchField and searchKeyword.
     */
    public int getSearchCollectionFileList(XMLVideoListData xmlVideoListData, String uuid, int offset, int maxCountPerPage, int sortID, int sortDirection, int searchField, String searchKeyword, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getCollectionFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getCollectionSearchMediaListByGridListView(uuid, offset, maxCountPerPage, searchField, searchKeyword, sortID, sortDirection,cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }

    // Recently imported videos use the system collection id -2
    public int getRecentImportFileList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortID, int sortDirection, int viewType, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getRecentImportFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                // Integer.toString(-2) yields "-2", the same string form a collection uuid takes
                // in getCollectionFileList.
                VSMediaInfo mediaInfo = videoStation.getCollectionMediaListByGridListView(Integer.toString(-2), offset, maxCountPerPage, sortDirection, viewType, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }
                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }


    public int getSearchRecentImportFileList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortID, int sortDirection, int viewType, int searchField, String searchKeyword, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getRecentImportFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                // Uses the same "-2" id as getRecentImportFileList, so search results stay within
                // the recently imported set.
                VSMediaInfo mediaInfo = videoStation.getCollectionSearchMediaListByGridListView(Integer.toString(-2), offset, maxCountPerPage, searchField, searchKeyword, sortDirection, viewType, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }

    // Recently taken videos use the system collection id -3
    public int getRecentVideosTakenFileList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortID, int sortDirection, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getRecentVideosTakenFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getCollectionMediaListByGridListView(Integer.toString(-3), offset, maxCountPerPage, sortID, sortDirection, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }
                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }

    public int getSearchRecentVideosTakenFileList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortID, int sortDirection, int searchField, String searchKeyword, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getRecentVideosTakenFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null ) {
            try {
            	// Uses the same "-3" id as getRecentVideosTakenFileList, so search results stay
            	// within the recently taken set.
            	VSMediaInfo mediaInfo = videoStation.getCollectionSearchMediaListByGridListView(Integer.toString(-3), offset, maxCountPerPage, searchField, searchKeyword, sortID, sortDirection ,cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }



    /**
     * Replaces only the timeline list. The video list and count in xmlVideoListData are left as
     * they were.
     */
    public int getSystemCollectionTimelineList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionTimelineList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                // Each VSTimeLineEntry is wrapped one to one, so the stored list keeps the
                // server's order. A null list throws and returns -1.
                ArrayList<VSTimeLineEntry> timelineList = videoStation.getSystemCollectionTimelineList(offset, maxCountPerPage, cancelController);
                ArrayList<VideoTimelineEntry> videoTimelineList = new ArrayList<>();
                for (int i = 0, count = timelineList.size(); i < count; i++) {
                    videoTimelineList.add(new VideoTimelineEntry(timelineList.get(i)));
                }
                xmlVideoListData.setAllTimelineList(videoTimelineList);

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }


    /**
     * Same as getSystemCollectionTimelineList, but filtered by searchType and searchKeyword.
     */
    public int getSearchSystemCollectionTimelineList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int searchType, String searchKeyword, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getSearchSystemCollectionTimelineList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                ArrayList<VSTimeLineEntry> timelineList = videoStation.getSystemCollectionSearchTimelineList(offset, maxCountPerPage, searchType, searchKeyword, cancelController);
                ArrayList<VideoTimelineEntry> videoTimelineList = new ArrayList<>();
                for (int i = 0, count = timelineList.size(); i < count; i++) {
                    videoTimelineList.add(new VideoTimelineEntry(timelineList.get(i)));
                }

                xmlVideoListData.setAllTimelineList(videoTimelineList);

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    /**
     * Takes only an offset and no page size, unlike the system collection timeline.
     */
    public int getCollectionTimelineList(XMLVideoListData xmlVideoListData, String collectionID, int offset, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getCollectionTimelineList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                ArrayList<VSTimeLineEntry> timelineList = videoStation.getCollectionTimelineList(collectionID, offset, cancelController);
                ArrayList<VideoTimelineEntry> videoTimelineList = new ArrayList<>();
                for (int i = 0, count = timelineList.size(); i < count; i++) {
                    videoTimelineList.add(new VideoTimelineEntry(timelineList.get(i)));
                }
                xmlVideoListData.setAllTimelineList(videoTimelineList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

}
