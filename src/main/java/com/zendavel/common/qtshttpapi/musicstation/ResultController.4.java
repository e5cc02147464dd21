package com.zendavel.common.qtshttpapi.musicstation;

import android.graphics.Bitmap;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList_Playlist;
import com.zendavel.common.structobject.AudioEntry;
import com.zendavel.common.structobject.AudioListInfo;
import com.zendavel.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class ResultController {

    /**
     * Every overload without a timeout argument passes this field on; nothing in this class ever
     * reassigns it.
     */
    private int timeout = -1;

    /**
     * Fetches one page of all playlists. It returns null when the session is null, the request
     * gives nothing back, or the reply is not code 81. Details go to errorStatus, which must be
     * non-null once a reply arrives.
     */
    public QTSHttpMusicAPIResult getPlaylist(Session session, CommandResultController errorStatus, int currpage, int pagesize, String sortBy, String isDesc, int timeout)
    {
        QTSHttpMusicAPIResult result = null;
        String strCurrPage = "", strPageSize = "";
        int errorCode =0;
        if(session == null) {
            if(errorStatus != null)
                errorStatus.setErrorCode(90);
        }
        else
        {
            // A page number or page size of zero or less is sent as an empty value ("currpage="),
            // not left out.
            if(currpage > 0)
                strCurrPage = Integer.toString(currpage);
            if(pagesize > 0)
                strPageSize = Integer.toString(pagesize);

            // The scheme is left off on purpose. The URL starts at "://" and Command_Execution is
            // told separately, through tInputSSL, whether to use SSL. sortBy and isDesc are
            // appended without URL encoding.
            String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=&pagesize=%s&sid=%s&type=allplaylist&from=gphone", session.getServerHost(), session.getPortInt(), getMathRandom(), strCurrPage, strPageSize, session.getSid());
            if(sortBy != null)
                msg = msg + "&sortBy=" + sortBy;
            if(isDesc != null)
                msg = msg + "&desc=" + isDesc;
            try
            {
                boolean tInputSSL = false;
                if(session.getSSL().equals("https://"))
                    tInputSSL = true;
                DebugLog.log("Command msg -> " + msg);
                String[] tmpStr = Command_Execution(msg, timeout, errorStatus, tInputSSL,session.getServer());

                if(tmpStr != null)
                {
                    DebugLog.log("result[0]: " + tmpStr[0]);
                    // errorStatus is read without a null check, so a null errorStatus throws and
                    // the result stays null.
                    errorCode = errorStatus.getErrorCode();
                    // Only code 81 leads to parsing. Any other code is left as Command_Execution
                    // set it, and null is returned.
                    if(errorCode == 81) {
                        if(tmpStr[0].contains("QDocRoot") ) {
                            // The result is created before the status check. A status other than
                            // "1", or a later exception, still returns this non-null object with
                            // no result data, so callers must check errorStatus too.
                            result = new QTSHttpMusicAPIResult();
                            BaseSaxXMLParser handler = new XMLGettersSettersMediaList_Playlist();
                            SaxXMLParser parser = new SaxXMLParser(tmpStr[0].getBytes(), handler);
                            XMLGettersSettersMediaList_Playlist getterSetter = (XMLGettersSettersMediaList_Playlist)parser.getParseData();
                            String status = getterSetter.getStatus();
                            // A missing status tag throws here and is reported as 88, not 89.
                            if(status.equals("1"))
                            {
                                int sizeCount = getterSetter.getDataCount();
                                AudioListInfo audioListInfo = new AudioListInfo();
                                // A count of zero still returns an empty AudioListInfo as the
                                // result data, not null.
                                if(sizeCount > 0)
                                {
                                    int totalCounts = 0,curPage = 0,pageSize = 0;
                                    // A missing or empty number becomes 0. A non-numeric value
                                    // throws NumberFormatException, which is reported as 88.
                                    if(getterSetter.getTotalCounts() != null && !getterSetter.getTotalCounts().equals(""))
                                        totalCounts = Integer.parseInt(getterSetter.getTotalCounts());
                                    if(getterSetter.getCurrentPage() != null && !getterSetter.getCurrentPage().equals(""))
                                        curPage = Integer.parseInt(getterSetter.getCurrentPage());
                                    if(getterSetter.getPageSize() != null && !getterSetter.getPageSize().equals(""))
                                        pageSize = Integer.parseInt(getterSetter.getPageSize());

                                    String tFileName = "";
                                    String tFileType = "";
                                    String tTitle = "";
                                    String tLinkID = "";
                                    String tImagePathPrefix = "";
                                    String tImagePath = "";
                                    String tExpiration = "";
                                    String tIsExpired = "";
                                    String tOwner = "";
                                    String tShared = "";
                                    String tPublic = "";
                                    String tEditbyo = "";
                                    String tPlType = "";
                                    String tDateCreated = "";

                                    ArrayList<AudioEntry> tAudioEntryList = new ArrayList<>();
                                    for( int i=0; i<sizeCount ;++i)
                                    {
                                        // Each field list is either empty, giving "", or indexed
                                        // at i. A non-empty list shorter than sizeCount throws and
                                        // ends as error 88.
                                        tFileName = (getterSetter.getFileName().size() > 0) ? getterSetter.getFileName().get(i) : "";
                                        tFileType = (getterSetter.getFileType().size() > 0) ? getterSetter.getFileType().get(i) : "";
                                        tTitle = (getterSetter.getTitle().size() > 0) ? getterSetter.getTitle().get(i) : "";
                                        tLinkID = (getterSetter.getLinkID().size() > 0) ? getterSetter.getLinkID().get(i) : "";
                                        tImagePathPrefix = String.format(Locale.US,(tInputSSL == true ? "https" : "http") + "://%s:%d/musicstation/" + ((getterSetter.getImagePath().size() > 0)?getterSetter.getImagePath().get(i):""), session.getServerHost(), session.getPortInt());
                                        tImagePath = (getterSetter.getImagePath().size() > 0)?getterSetter.getImagePath().get(i):"";
                                        tExpiration = (getterSetter.getExpiration().size() > 0)?getterSetter.getExpiration().get(i):"";
                                        tIsExpired = (getterSetter.getIsExpired().size() > 0)?getterSetter.getIsExpired().get(i):"";
                                        tOwner = (getterSetter.getOwner().size() > 0)?getterSetter.getOwner().get(i):"";
                                        tShared = (getterSetter.getShared().size() > 0)?getterSetter.getShared().get(i):"";
                                        tPublic = (getterSetter.getPublicValue().size() > 0)?getterSetter.getPublicValue().get(i):"";
                                        tEditbyo = (getterSetter.getEditbyo().size() > 0)?getterSetter.getEditbyo().get(i):"";
                                        tPlType = (getterSetter.getPlType().size() > 0)?getterSetter.getPlType().get(i):"";
                                        tDateCreated = (getterSetter.getDateCreated().size() > 0)?getterSetter.getDateCreated().get(i):"";

                                        AudioEntry entry = new AudioEntry();
                                        entry.setFileName(tFileName);
                                        entry.setFileType(tFileType);
                                        entry.setTitle(tTitle);
                                        entry.setLinkID(tLinkID);
                                        entry.setImagePath(tImagePath);
                                        entry.setExpiration(tExpiration);
                                        entry.setIsExpired(tIsExpired);
                                        entry.setOwner(tOwner);
                                        entry.setShared(tShared);
                                        entry.setPublicValue(tPublic);
                                        entry.setEditbyo(tEditbyo);
                                        entry.setPlType(tPlType);
                                        entry.setDateCreated(tDateCreated);

                                        tAudioEntryList.add(entry);
                                    }
                                    audioListInfo.setTotalCounts(sizeCount);
                                    audioListInfo.setCurPage(curPage);
                                    audioListInfo.setPageSize(pageSize);
                                    audioListInfo.setAudioEntryList(tAudioEntryList);
                                }
                                result.setResultData(audioListInfo);
                            }
                            else {
                                errorCode = 89;
                                if(errorStatus != null)
                                    errorStatus.setErrorCode(errorCode);
                            }
                        }
                        else {
                            errorCode = 91;
                            if(errorStatus != null)
                                errorStatus.setErrorCode(errorCode);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
                if(errorStatus != null)
                    errorStatus.setErrorCode(errorCode);
            }
        }
        return result;
    }

    /**
     * Same as the overload below, using the timeout field.
     */
    public QTSHttpMusicAPIResult getPlaylistDetail(Session session, CommandResultController errorStatus, String pl_id, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getPlaylistDetail(session,errorStatus,pl_id,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    /**
     * Lists the entries of one playlist. A null or empty pl_id sets 90 and sends nothing. session
     * is dereferenced unchecked, so a null one throws to the caller.
     */
    public QTSHttpMusicAPIResult getPlaylistDetail(Session session, CommandResultController errorStatus, String pl_id, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        QTSHttpMusicAPIResult result = null;
        String strCurrPage = "", strPageSize = "";
        if(pl_id != null && !pl_id.equals(""))
        {
            if(currentPage > 0)
                strCurrPage = Integer.toString(currentPage);
            if(pageSize > 0)
                strPageSize = Integer.toString(pageSize);

            String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=%s&pagesize=%s&sid=%s&type=allplaylist", session.getServerHost(), session.getPortInt(), getMathRandom(), strCurrPage, pl_id, strPageSize, session.getSid());
            if(sortBy != null)
                msg = msg + "&sortBy=" + sortBy;
            if(isDesc != null)
                msg = msg + "&desc=" + isDesc;

            result = getMediaList(msg, session, errorStatus, timeout);

        }else {
            if(errorStatus != null)
                errorStatus.setErrorCode(90);
        }
        return result;
    }

    public boolean savePlaylist(Session session, CommandResultController errorStatus, String pl_id, PlaylistConfig config) {
        return savePlaylist(session,errorStatus,pl_id,config,timeout);
    }

    /**
     * Saves playlist settings. It returns true only when the reply holds status "1". Any null
     * among session, pl_id and config sets 90 without a request.
     */
    public boolean savePlaylist(Session session, CommandResultController errorStatus, String pl_id, PlaylistConfig config, int timeout) {
        int errorCode =0;
        boolean saveResult = false;
        if(session != null && pl_id != null && config != null)
        {
            try
            {
                // Never filled, so the request always carries an empty "config=".
                String tConfig = "";
                String tEditbyo = "";
                String tPlType = "";
                String tShare = "";
                String tOpened = "";
                String tExpire = "";
                String tPlname = "";
                String tQtswall = "";
                tEditbyo = config.getEditBy();
                tPlType = config.getPlayListType();
                tShare = config.getShare();
                tOpened = config.getOpened();
                tExpire = config.getExpire();
                tPlname = config.getPlaylistName();

                tQtswall = config.getQtswall();
                // Only expire and the trimmed playlist name are URL-encoded. The other values go
                // in raw and must not contain '&', '=' or '?'. A null name or expire throws: a
                // null expire as 88, a null name as 88 from trim.
                String msg = String.format(Locale.US,"://%s:%d/musicstation/api/mediatool_api.php?act=save&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_id=%s&pl_type=%s&playlistname=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone",session.getServerHost(),session.getPortInt(),tConfig,getMathRandom(),tEditbyo,URLEncoder.encode(tExpire,"UTF-8"),tOpened,pl_id,tPlType,URLEncoder.encode(tPlname.trim(),"UTF-8"),tQtswall,tShare, session.getSid());
                if(msg != null && !msg.equals(""))
                {
                    DebugLog.log("Command msg -> " + msg);
                    // split into request URL and POST data
                    String[] strArray = msg.split("\\?");
                    String strActMethod = "";
                    String strStrRcv = "";
                    if(strArray[0] != null)
                        strActMethod = strArray[0];
                    if(strArray[1] != null)
                        strStrRcv = strArray[1];
                    boolean tInputSSL = false;
                    if(session.getSSL().equals("https://"))
                        tInputSSL = true;
                    String[] tmpStr = Command_Execution(strActMethod, strStrRcv, timeout, errorStatus, tInputSSL,session.getServer());
                    if(tmpStr != null)
                    {
                        DebugLog.log("result[0]: " + tmpStr[0]);
                        // errorStatus must be non-null here, or the call throws and returns false
                        // with no error code set.
                        errorCode = errorStatus.getErrorCode();
                        if(errorCode == 81) {
                            if(tmpStr[0].contains("QDocRoot") ) {
                                DocXMLParser parser =  new DocXMLParser(tmpStr[0].getBytes());
                                String status = parser.getTagValue("status");
                                // A status other than "1" returns false without setting any error
                                // code, unlike getPlaylist, which sets 89.
                                if(status != null && status.equals("1")) {
                                    saveResult = true;
                                }
                            }
                            else {
                                errorCode = 91;
                                if(errorStatus != null)
                                    errorStatus.setErrorCode(errorCode);
                            }
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.log(e);
                errorCode = 99;
                if(errorStatus != null)
                    errorStatus.setErrorCode(errorCode);
            }
            catch (Exception e) {
                DebugLog.log(e);
                errorCode = 88;
                if(errorStatus != null)
                    errorStatus.setErrorCode(errorCode);
            }
        }else {
            if(errorStatus != null)
                errorStatus.setErrorCode(90);
        }
        return saveResult;
    }

    public QTSHttpMusicAPIResult getMyFavorite(Session session, CommandResultController errorStatus, String sortBy, String isDesc) {
        return getMyFavorite(session,errorStatus,sortBy,isDesc,timeout);
    }

    /**
     * Sends no paging parameters, so the page the server returns is up to the server. session must
     * be non-null.
     */
    public QTSHttpMusicAPIResult getMyFavorite(Session session, CommandResultController errorStatus, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(sortBy != null)
            msg = msg + "&sortBy=" + sortBy;
        if(isDesc != null)
            msg = msg + "&desc=" + isDesc;
        QTSHttpMusicAPIResult result = getMediaList(msg, session, errorStatus, timeout);

        return result;
    }

    public QTSHttpMusicAPIResult getMyFavorite(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getMyFavorite(session,errorStatus,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    public QTSHttpMusicAPIResult getMyFavorite(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        // Paging is sent only for a positive pageSize, and a negative page is raised to 0. For
        // example, pageSize 50 with currentPage -3 gives "&pagesize=50&currpage=0". Zero is passed
        // through here, while getPlaylist sends an empty value for it.
        if (pageSize > 0) {
            if (currentPage < 0) currentPage = 0;
            msg += "&pagesize=" + pageSize + "&currpage=" + currentPage;
        }
        if (sortBy != null) msg += "&sortBy=" + sortBy;
        if (isDesc != null) msg += "&desc=" + isDesc;
        return getMediaList(msg, session, errorStatus, timeout);
    }

    public QTSHttpMusicAPIResult getFrequentelyPlay(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getFrequentelyPlay(session,errorStatus,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    /**
     * Same query shape as getMyFavorite, but asks for type get_play_ranking.
     */
    public QTSHttpMusicAPIResult getFrequentelyPlay(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=get_play_ranking&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if (pageSize > 0) {
            if (currentPage < 0) currentPage = 0;
            msg += "&pagesize=" + pageSize + "&currpage=" + currentPage;
        }
        if (sortBy != null) msg += "&sortBy=" + sortBy;
        if (isDesc != null) msg += "&desc=" + isDesc;
        return getMediaList(msg, session, errorStatus, timeout);
    }

    public QTSHttpMusicAPIResult getTrashCan(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getTrashCan(session,errorStatus,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    /**
     * Same query shape as getMyFavorite, but asks for type recycle.
     */
    public QTSHttpMusicAPIResult getTrashCan(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=recycle&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if (pageSize > 0) {
            if (currentPage < 0) currentPage = 0;
            msg += "&pagesize=" + pageSize + "&currpage=" + currentPage;
        }
        if (sortBy != null) msg += "&sortBy=" + sortBy;
        if (isDesc != null) msg += "&desc=" + isDesc;
        return getMediaList(msg, session, errorStatus, timeout);
    }

    public QTSHttpMusicAPIResult getPrivateCollection(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getPrivateCollection(session,errorStatus,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    /**
     * Same query shape as getMyFavorite, but asks for type personalcollection.
     */
    public QTSHttpMusicAPIResult getPrivateCollection(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=personalcollection&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if (pageSize > 0) {
            if (currentPage < 0) currentPage = 0;
            msg += "&pagesize=" + pageSize + "&currpage=" + currentPage;
        }
        if (sortBy != null) msg += "&sortBy=" + sortBy;
        if (isDesc != null) msg += "&desc=" + isDesc;
        return getMediaList(msg, session, errorStatus, timeout);
    }

    public QTSHttpMusicAPIResult getQsync(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc) {
        return getQsync(session,errorStatus,pageSize,currentPage,sortBy,isDesc,timeout);
    }

    /**
     * Same query shape as getMyFavorite, but asks for type qsync.
     */
    public QTSHttpMusicAPIResult getQsync(Session session, CommandResultController errorStatus, int pageSize, int currentPage, String sortBy, String isDesc, int timeout) {
        String msg = String.format(Locale.US,"://%s:%d/musicstation/api/medialist_api.php?act=list&type=qsync&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if (pageSize > 0) {
            if (currentPage < 0) currentPage = 0;
            msg += "&pagesize=" + pageSize + "&currpage=" + currentPage;
        }
        if (sortBy != null) msg += "&sortBy=" + sortBy;
        if (isDesc != null) msg += "&desc=" + isDesc;
        return getMediaList(msg, session, errorStatus, timeout);
    }

    /**
     * Uses the timeout field. OutOfMemoryError is declared so callers can handle a bitmap that is
     * too large separately from other failures.
     */
    public Bitmap getAudioCover(Session session, CommandResultController controller, String imagePath, boolean largeImage, String cacheName) throws OutOfMemoryError, Exception {
        return getAudioCover(session,controller,imagePath,largeImage,cacheName,timeout);
    }
}
