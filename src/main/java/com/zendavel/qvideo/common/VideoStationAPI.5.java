package com.zendavel.qvideo.common;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionConfig;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

/**
 * Thin wrapper over the VideoStation client that the session stores under the extra-info key
 * "VideoStation". Each method fetches the client again from the shared session manager. No method
 * lets an exception escape: failures are logged and turned into a return value, which is false,
 * null, -1 or an error code depending on the method.
 */
public class VideoStationAPI implements QBW_AuthenticationAPI {
    private int mRet = 0;
    private QCL_Server mServer = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    /**
     * Creates a collection from the given settings. hasEditRight, editType and shareState count as
     * true for any nonzero value. xmlData is optional; when given, it receives the new collection
     * id. Returns true only when the request succeeded and the id was read. Any exception gives
     * false, including one caused by a null result from createCollection.
     */
    public boolean createCollectionVS5(XMLVideoListData xmlData, int collectionType, String description, int shareState, int editType, String expire, int hasEditRight, String extraInfo, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI createCollection()");
        boolean isCompleted = false;
        String collecionId;
        VSCollectionEntry createCollectionOutPut;
        VSCollectionConfig mCollectionEntry = new VSCollectionConfig();
        // The client is looked up on every call rather than kept, so each request uses whatever
        // VideoStation client the session holds at that moment.
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                mCollectionEntry.setCollectionType(collectionType);
                mCollectionEntry.setCollectionName(description);
                mCollectionEntry.setExpire(expire);
                mCollectionEntry.setHasEditRightByOwner(hasEditRight != 0);
                mCollectionEntry.setIsOpened(editType != 0);
                mCollectionEntry.setIsShared(shareState != 0);
                mCollectionEntry.setConfig(extraInfo);

                createCollectionOutPut = videoStationApi.createCollection(mCollectionEntry, controller);
                collecionId = createCollectionOutPut.getCollecionId();
                // The id is stored only when the caller passed xmlData; otherwise it is dropped,
                // though the method still returns true.
                if(xmlData!=null)
                    xmlData.setCreateCollectionOutput(collecionId);

                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                DebugLog.logE(e.toString());
            }
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }

    public boolean removeCollection(String collectionId, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI removeCollection()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.removeCollection(collectionId,controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                DebugLog.logE(e.toString());
            }
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }

    public boolean setFileTitle(VSMediaEntry entry, String title, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileTitle()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                videoStationApi.setTitle(entry, title, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                DebugLog.logE(e.toString());
            }
        } else {
            isCompleted = false;
        }

        return isCompleted;
    }

    public boolean setFileMediaType(VSMediaEntry entry, int iMediaType, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileMediaType()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                videoStationApi.setClassification(entry, iMediaType, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                DebugLog.logE(e.toString());
            }
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }

    public boolean setRating(String strRating, VSMediaEntry entry, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setRating()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.setRating(entry, strRating, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }

    public boolean setColorLabel(int iColorLabel, VSMediaEntry entry, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setColorLabel()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.setColorLabel(entry, iColorLabel, controller);

                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    public boolean setFileKeyword(VSMediaEntry entry, String strKeyword, int setKeyword, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileKeyword()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.setKeyword(entry, strKeyword, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;

        return isCompleted;
    }

    public boolean setFileComment(VSMediaEntry entry, String strCommet, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileComment()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.setComment(entry, strCommet, controller);

                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;

    }

    /**
     * Returns null when there is no client or the request fails. Callers can tell that apart from
     * an empty list returned by the server.
     */
    public ArrayList<String> getTagList(String type, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI getTagList()");
        ArrayList<String> sList = new ArrayList<String>();

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                // The list created above is replaced by the library's result, so that initial list
                // is never what gets returned.
                sList = videoStationApi.getTagList(type, controller);


            } catch (Exception e) {
                e.printStackTrace();
                sList = null;
            }
        } else
            sList = null;
        return sList;
    }

    /**
     * Same null-on-failure rule as getTagList.
     */
    public ArrayList<VSClassificationEntry> getClassificationList(QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI getClassificationList()");
        ArrayList<VSClassificationEntry> sList = new ArrayList<VSClassificationEntry>();

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                sList = videoStationApi.getClassificationList(controller);


            } catch (Exception e) {
                e.printStackTrace();
                sList = null;
            }
        } else
            sList = null;
        return sList;
    }

    /**
     * Returns null when there is no client or the request fails.
     */
    public VSFilterInfo getFilterInfo(int mediaType, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI getFilterInfo()");
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        VSFilterInfo filterInfo = null;
        if (videoStationApi != null) {
            try {
                filterInfo = videoStationApi.getFilterInfo(mediaType, controller);


            } catch (Exception e) {
                e.printStackTrace();
                filterInfo = null;
            }
        } else
            filterInfo = null;
        return filterInfo;
    }

    /**
     * Result codes are 0 on success, -202 when the server denies permission and -1 on any other
     * failure. It also returns 0 when no VideoStation client is available.
     */
    public int copyToCollection(String strCollectionID, ArrayList<VideoEntry> allVideoFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI copyToCollection()");
        int iRet = 3;

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                // Only the id is set on this entry, and it is the only collection data sent with
                // the request.
                VSCollectionEntry copyCollection = new VSCollectionEntry();
                copyCollection.setCollecionId(strCollectionID);

                // ArrayList.clone is shallow. The library gets its own list object, so changes it
                // makes to that list leave the caller's list as it was. The VideoEntry objects
                // themselves are shared.
                ArrayList copyVideoList = (ArrayList) allVideoFileList.clone();
                videoStationApi.addMediasToCollection(copyCollection, copyVideoList,controller);
                iRet = 0;
            } catch (QtsHttpPermissionDeniedException e) {
                e.printStackTrace();
                iRet = -202;
            } catch (Exception e) {
                e.printStackTrace();
                iRet = -1;
            }
        } else
            iRet = 0;

        return iRet;
    }

    /**
     * Same as copyToCollection but for TV shows. It reports only true or false, with no separate
     * permission-denied result.
     */
    public boolean copyTVshowListToCollection(String strCollectionID, ArrayList<TVshowEntry> allTVshowFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI copyToCollection()");
        boolean isCompleted = false;

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                VSCollectionEntry copyCollection = new VSCollectionEntry();

                copyCollection.setCollecionId(strCollectionID);

                // Shallow copy, as in copyToCollection: the list object is new, the entries are
                // shared.
                ArrayList copyTvshowList = (ArrayList) allTVshowFileList.clone();
                videoStationApi.addTVshowToCollection(copyCollection, copyTvshowList,controller);
                isCompleted = true;
            } catch (Exception e) {
                e.printStackTrace();
                isCompleted = false;
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Sends a shallow copy of the list to the trash-can call. Returns false when there is no
     * client or the request throws.
     */
    public boolean deleteFileToTrashCan(int iCollectionType, ArrayList<VideoEntry> allVideoFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI deleteFileToTrashCan()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                ArrayList cloneVideo = (ArrayList) allVideoFileList.clone();
                videoStationApi.deleteMediaToTrashCan(cloneVideo, controller);
                isCompleted = true;
            } catch (Exception e) {
                e.printStackTrace();
                isCompleted = false;
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Loads the trash can into xmlData. Returns 0 on success and -1 on any failure. A null xmlData
     * counts as a failure, since it throws inside the try. When no VideoStation client is
     * available it returns 0 and leaves xmlData untouched.
     */
    public int getTrashCan(XMLVideoListData xmlData, int iCollectionType, int sort, int iSortKey, boolean group, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI getTrashCan()");
        // mRet is an instance field shared with getTrashCanSearchList, so each call resets it
        // before doing anything else.
        mRet = 0;
        VSMediaInfo allVideoInfo = null;
        ArrayList<VideoEntry> allVideoFileList = new ArrayList<VideoEntry>();

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                allVideoInfo = videoStationApi.getTrashCanMediaList(iCollectionType, sort, iSortKey, 50, controller);

                // Each list item is cast to VSMediaEntry and wrapped in a VideoEntry. An item of
                // another type throws ClassCastException, and the call returns -1 with xmlData
                // unchanged.
                for (int j = 0; j < allVideoInfo.getList().size(); j++) {
                    VideoEntry queryEntry = new VideoEntry((VSMediaEntry) allVideoInfo.getList().get(j));
                    allVideoFileList.add(queryEntry);
                }


                // The list and count are written only after every item has converted, so a partial
                // list never reaches xmlData.
                xmlData.setAllVideoFileList(allVideoFileList);
                // The count comes from the server's media count, not from allVideoFileList.size().
                xmlData.setVideoCount(allVideoInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                mRet = -1;
                DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }

    /**
     * Search form of getTrashCan, with the same return codes and the same rules for xmlData.
     * strKeyword is passed through to the server as is.
     */
    public int getTrashCanSearchList(XMLVideoListData xmlData, int iCollectionType, int sort, int iSortKey, String strKeyword, boolean group, QtsHttpCancelController controller) {
        ArrayList<VideoEntry> allVideoFileList = new ArrayList<VideoEntry>();
        DebugLog.log("[QNAP]---VideoStationAPI getTrashCanSearchList()");
        mRet = 0;
        VSMediaInfo allVideoInfo = null;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                allVideoInfo = videoStationApi.getTrashCanSearchMediaList(1, iCollectionType, iSortKey, strKeyword, sort, 50, controller);
                for (int j = 0; j < allVideoInfo.getList().size(); j++) {
                    VideoEntry queryEntry = new VideoEntry((VSMediaEntry) allVideoInfo.getList().get(j));
                    allVideoFileList.add(queryEntry);
                }
            xmlData.setAllVideoFileList(allVideoFileList);
            xmlData.setVideoCount(allVideoInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                mRet = -1;
                DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }

    /**
     * Restores the given media from the trash can. The list is copied shallowly before the call.
     */
    public boolean recoverFileFromTrashCan(ArrayList<VideoEntry> allVideoFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI recoverFileFromTrashCan()");
        boolean isCompleted = false;

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                ArrayList recoverFile = (ArrayList) allVideoFileList.clone();
                videoStationApi.recoverMediaFromTrashCan(recoverFile,controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Sends only the listed media to cleanMediaFromTrashCan; cleanTrashCan below takes no list.
     */
    public boolean deleteFileFromTrashCan(ArrayList<VideoEntry> allVideoFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI deleteFileFromTrashCan()");
        boolean isCompleted = false;

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                ArrayList deleteFile = (ArrayList) allVideoFileList.clone();
                videoStationApi.cleanMediaFromTrashCan(deleteFile,controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    public boolean cleanTrashCan(QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI cleanTrashCan()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.cleanTrashCan(controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * The collection is identified by id alone, and the media list is a shallow copy.
     */
    public boolean removeFileFromCollection(String strCollectionID, ArrayList<VideoEntry> allVideoFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI removeFileFromCollection()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                VSCollectionEntry removeCollection = new VSCollectionEntry();
                removeCollection.setCollecionId(strCollectionID);
                ArrayList removeFile = (ArrayList) allVideoFileList.clone();

                videoStationApi.removeMediasFromCollection(removeCollection, removeFile, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Sends changeSetting for the collection with the given id. Returns false when there is no
     * client or the request throws.
     */
    public boolean upgradeCollectionSettings(String strCollectionID, VSCollectionConfig changeSetting, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI upgradeCollectionSettings()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.upgradeCollectionSetting(strCollectionID, changeSetting ,controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Queues a transcode of mediaEntry at the given resolution and format. Returns true only when
     * the request did not throw.
     */
    public boolean videoTransCode(int iResolution, int iFormat, VSMediaEntry mediaEntry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI videoTransCode()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.addVideoTranscode(mediaEntry, iResolution, iFormat, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Returns the server's seek start time for lSeekTime. It returns -1 when there is no client or
     * the request fails, so callers must not treat -1 as a time.
     */
    public long getSeekStartTime(long lSeekTime, VSMediaEntry mediaEntry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI getSeekStartTime()");
        long seekTime = 0;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                seekTime = videoStationApi.getSeekStartTime(mediaEntry, lSeekTime, controller);
            } catch (Exception e) {
                seekTime = -1;
                e.printStackTrace();
            }
        } else {
            seekTime = -1;
        }
        return seekTime;
    }

    /**
     * Queries with an entry holding only the media id. Returns null when there is no client or the
     * request fails; the error is only logged.
     */
    public VSMediaEntry getVideoInfo(String mediaID, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI getVideoInfo()");
        VSMediaEntry entry = null;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                VSMediaEntry mediaEntry = new VSMediaEntry();
                mediaEntry.setMediaId(mediaID);
                entry = videoStationApi.getMediaInfo(mediaEntry, controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return entry;
    }

    /**
     * Returns null when there is no client or the request fails.
     */
    public VSPlayProgressEntry getPlayProgress(VSMediaEntry mediaEntry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI getPlayProgress()");
        VSPlayProgressEntry progressEntry = null;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                progressEntry = videoStationApi.getPlayProgress(mediaEntry, controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return progressEntry;
    }

    /**
     * Returns false when there is no client or the request throws; otherwise true.
     */
    public boolean setPlayProgress(VSMediaEntry mediaEntry, VSPlayProgressEntry progressEntry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI setPlayProgress()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.setPlayProgress(mediaEntry, progressEntry, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }


    /**
     * Builds the HLS play URL for videoEntry from the resolution found in strOriginalUrl. A null
     * or empty input returns "". There is no null check on the client here, so a missing
     * VideoStation client throws inside the try. That case, like any other exception, returns
     * strOriginalUrl unchanged.
     */
    public String getHlsPlayUrl(VideoEntry videoEntry, String strOriginalUrl, long startTime){
        DebugLog.log("[QNAP]---VideoStationAPI getHlsPlayUrl()");
        String output = "";

        if (strOriginalUrl == null || strOriginalUrl.isEmpty())
            return output;

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        try {
            int resolutionStartIndex = strOriginalUrl.indexOf("&s=");
            // Without "&s=" in the URL, the request asks for the "Original" resolution.
            if (resolutionStartIndex == -1){
                output = videoStationApi.getHlsPlayUrl(videoEntry, "Original", startTime);
            } else {
                // the resolution sits between "&s=" and "&sid"
                int resolutionEndIndex = strOriginalUrl.lastIndexOf("&sid");
                // The +3 skips the three characters of "&s=", and the end is the last "&sid". For
                // "...&s=720&sid=x" this gives "720". If "&sid" is absent, lastIndexOf returns -1
                // and substring throws, so strOriginalUrl is returned. The same happens if the
                // last "&sid" comes before "&s=".
                String resolution = strOriginalUrl.substring(resolutionStartIndex+3, resolutionEndIndex);
                output = videoStationApi.getHlsPlayUrl(videoEntry, resolution, startTime);
            }
            DebugLog.log("getHlsPlayUrl transferHlsUrl:"+output);
        }catch (Exception e)
        {
            DebugLog.log(e);
            output = strOriginalUrl;
        }
        return output;
    }
}
