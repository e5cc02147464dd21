package com.zendavel.common.qtshttpapi.musicstation;

import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.structobject.AudioEntry;
import com.zendavel.common.structobject.AudioListInfo;
import com.zendavel.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

// Builds Music Station API request strings for media lists, folders and search, and parses
// the returned XML into AudioEntry and AudioListInfo objects.
public class ResultController {
    /**
     * Timeout used by every overload that takes none. Nothing in this class assigns it, so those
     * calls always pass -1.
     */
    private int timeout = -1;

    /**
     * Sends one request and parses the XML reply into an AudioListInfo. It returns null when input
     * is missing, when the call gives no result, when the controller code is not 81, or when the
     * body lacks QDocRoot. Once QDocRoot is seen, a result object is returned, and it carries data
     * only when the status is "1".
     */
    private QTSHttpMusicAPIResult getMediaList(String msg, Session session, CommandResultController commandResultController, int timeout)
    {
    	QTSHttpMusicAPIResult apiResult = null;
    	// A null session or a null or empty msg sends nothing and sets code 90.
    	if(session != null && msg != null && !msg.equals(""))
    	{
    		int errorCode;
    		try
    		{
    			boolean useSSL;
    			if(session.getSSL().equals("https://"))
    				useSSL = true;
    			else
    				useSSL = false;
    			// Mask the session id before logging the request
    			DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
    			// A null result leaves the controller code as the call left it and returns null.
    			String[] result = Command_Execution(msg, timeout, commandResultController, useSSL, session.getServer());
    			if(result != null)
    			{
    				DebugLog.log("result[0]: " + result[0]);
    				// Parsing goes ahead only on code 81. Any other code is left in the controller
    				// for the caller to read.
    				if(commandResultController.getErrorCode() == 81)
    				{
    					if(result[0].contains("QDocRoot"))
    					{
    						apiResult = new QTSHttpMusicAPIResult();
    						BaseSaxXMLParser parserData = new XMLGettersSettersMediaList();
    						// Parsing happens inside the try, so a malformed body, like any other
    						// exception here, ends in code 88.
    						XMLGettersSettersMediaList data = (XMLGettersSettersMediaList) new SaxXMLParser(result[0].getBytes(), parserData).getParseData();
    						// Any status other than "1" gives code 89 and a result object with no
    						// data set.
    						if(data.getStatus().equals("1"))
    						{
    							int count = data.getDataCount();
    							AudioListInfo audioListInfo = new AudioListInfo();
    							// With a zero count no entries are built, but an empty
    							// AudioListInfo is still set on the result, so the caller gets
    							// data rather than null.
    							if(count > 0)
    							{
    								int totalCounts;
    								// A missing or empty total, page or page size counts as 0. A
    								// non-numeric value makes parseInt throw, which ends in code
    								// 88.
    								if(data.getTotalCounts() != null && !data.getTotalCounts().equals(""))
    									totalCounts = Integer.parseInt(data.getTotalCounts());
    								else
    									totalCounts = 0;
    								int curPage;
    								if(data.getCurrentPage() != null && !data.getCurrentPage().equals(""))
    									curPage = Integer.parseInt(data.getCurrentPage());
    								else
    									curPage = 0;
    								int pageSize;
    								if(data.getPageSize() != null && !data.getPageSize().equals(""))
    									pageSize = Integer.parseInt(data.getPageSize());
    								else
    									pageSize = 0;
    								ArrayList<AudioEntry> audioEntryList = new ArrayList<>();
    								for(int i = 0; i < count; i++)
    								{
    									// Each field comes from its own parsed list at index i. An
    									// empty list gives an empty string for every entry.
    									String fileName = data.getFileName().size() > 0 ? (String) data.getFileName().get(i) : "";
    									String fileType = data.getFileType().size() > 0 ? (String) data.getFileType().get(i) : "";
    									String extension = data.getExtension().size() > 0 ? (String) data.getExtension().get(i) : "";
    									String linkID = data.getLinkID().size() > 0 ? (String) data.getLinkID().get(i) : "";
    									String songID = data.getSongID().size() > 0 ? (String) data.getSongID().get(i) : "";
    									// Full image URL; the result is not used
    									String.format(Locale.US, (useSSL ? "https" : "http") + "://%s:%d/musicstation/"
    											+ (data.getImagePath().size() > 0 ? (String) data.getImagePath().get(i) : ""),
    											session.getServerHost(), session.getPortInt());
    									String imagePathOrg = data.getImagePath().size() > 0 ? (String) data.getImagePath().get(i) : "";
    									String audioPlayTime = data.getAudioPlayTime().size() > 0 ? (String) data.getAudioPlayTime().get(i) : "";
    									String title = data.getTitle().size() > 0 ? (String) data.getTitle().get(i) : "";
    									String artist = data.getArtist().size() > 0 ? (String) data.getArtist().get(i) : "";
    									String album = data.getAlbum().size() > 0 ? (String) data.getAlbum().get(i) : "";
    									String trackNumber = data.getTrackNumber().size() > 0 ? (String) data.getTrackNumber().get(i) : "";
    									String genre = data.getGenre().size() > 0 ? (String) data.getGenre().get(i) : "";
    									String year = data.getYear().size() > 0 ? (String) data.getYear().get(i) : "";
    									String favorite = data.getFavorite().size() > 0 ? (String) data.getFavorite().get(i) : "";
    									String path = (useSSL ? "https" : "http") + "://" + session.getServerHost() + ":" + session.getPortInt();
    									path += "/musicstation/api/as_get_file_api.php?sid=" + session.getSid() + "&f=" + linkID + "&ext=" + extension + "&from=gphone";
    									String albumArtist = data.getAlbumArtist().size() > 0 ? (String) data.getAlbumArtist().get(i) : "";
    									String url = data.getURL().size() > 0 ? (String) data.getURL().get(i) : "";
    									String formatID = data.getFormatId().size() > 0 ? (String) data.getFormatId().get(i) : "";
    									String mediaType = data.getMediaType().size() > 0 ? (String) data.getMediaType().get(i) : "";
    									String filePath = data.getFilePath().size() > 0 ? (String) data.getFilePath().get(i) : "";
    									// These fields are checked against i, so a list shorter
    									// than count gives empty strings for the trailing entries.
    									String did = data.getDid().size() > i ? (String) data.getDid().get(i) : "";
    									String rating = data.getRating().size() > i ? (String) data.getRating().get(i) : "";
    									String iOrderNr = data.getIOrderNr().size() > i ? (String) data.getIOrderNr().get(i) : "";
    									String useCount = data.getUseCount().size() > i ? (String) data.getUseCount().get(i) : "";
    									String publicValue = data.getPublicValue().size() > 0 ? (String) data.getPublicValue().get(i) : "";
    									String disc = data.getDisc().size() > i ? (String) data.getDisc().get(i) : "";
    									String order = data.getOrder().size() > i ? (String) data.getOrder().get(i) : "";
    									String prefix = data.getPrefix().size() > i ? (String) data.getPrefix().get(i) : "";
    									AudioEntry audioEntry = new AudioEntry();
    									audioEntry.setFileName(fileName);
    									audioEntry.setFileType(fileType);
    									audioEntry.setExtension(extension);
    									audioEntry.setLinkID(linkID);
    									audioEntry.setSongID(songID);
    									audioEntry.setImagePath(imagePathOrg);
    									audioEntry.setAudioPlayTime(audioPlayTime);
    									audioEntry.setTitle(title);
    									audioEntry.setArtist(artist);
    									audioEntry.setAlbum(album);
    									audioEntry.setTrackNumber(trackNumber);
    									audioEntry.setGenre(genre);
    									audioEntry.setYear(year);
    									audioEntry.setFavorite(favorite);
    									audioEntry.setPath(path);
    									audioEntry.setAlbumArtist(albumArtist);
    									audioEntry.setUrl(url);
    									audioEntry.setFormatID(formatID);
    									audioEntry.setMediaType(mediaType);
    									audioEntry.setFilePath(filePath);
    									audioEntry.setDid(did);
    									audioEntry.setRating(rating);
    									audioEntry.setiOrderNr(iOrderNr);
    									audioEntry.setUseCount(useCount);
    									audioEntry.setPublicValue(publicValue);
    									audioEntry.setDisc(disc);
    									audioEntry.setOrder(order);
    									audioEntry.setPrefix(prefix);
    									audioEntryList.add(audioEntry);
    								}
    								// When the server gives no total, the number of entries on
    								// this page is used. For example, 20 entries and no total give
    								// totalCounts 20.
    								if(totalCounts == 0)
    									totalCounts = audioEntryList.size();
    								audioListInfo.setTotalCounts(totalCounts);
    								audioListInfo.setCurPage(curPage);
    								audioListInfo.setPageSize(pageSize);
    								audioListInfo.setAudioEntryList(audioEntryList);
    							}
    							apiResult.setResultData(audioListInfo);
    						}
    						else
    						{
    							// Status was not "1".
    							errorCode = 89;
    							if(commandResultController != null)
    							{
    								commandResultController.setErrorCode(errorCode);
    							}
    						}
    					}
    					else
    					{
    						// The body did not contain QDocRoot.
    						errorCode = 91;
    						if(commandResultController != null)
    						{
    							commandResultController.setErrorCode(errorCode);
    						}
    					}
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			DebugLog.log(e);
    			// Any exception in the request or parse ends in code 88, even when a result object
    			// was already created.
    			errorCode = 88;
    			if(commandResultController != null)
    			{
    				commandResultController.setErrorCode(errorCode);
    			}
    		}
    	}
    	else
    	{
    		if(commandResultController != null)
    		{
    			commandResultController.setErrorCode(90);
    		}
    	}
    	return apiResult;
    }
    
    public QTSHttpMusicAPIResult getRandomSongList(Session session, CommandResultController commandResultController, int counts)
    {
	    return getRandomSongList(session, commandResultController, counts, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomSongList(Session session, CommandResultController commandResultController, int counts, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    // counts is appended as given, with no range check.
	    msg += "?act=random&type=songs&sid=" + session.getSid() + "&counts=" + counts;   
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomOneArtistSongList(Session session, CommandResultController commandResultController)
    {
	    return getRandomOneArtistSongList(session, commandResultController, timeout);   
    }
    
    public QTSHttpMusicAPIResult getRandomOneArtistSongList(Session session, CommandResultController commandResultController, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    // This request carries no counts parameter, so the number of songs returned is up to the
	    // server.
	    msg += "?act=random&type=artist_songs&sid=" + session.getSid(); 
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomOneAlbumSongList(Session session, CommandResultController commandResultController)
    {
	    return getRandomOneAlbumSongList(session, commandResultController, timeout);   
    }
    
    public QTSHttpMusicAPIResult getRandomOneAlbumSongList(Session session, CommandResultController commandResultController, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    msg += "?act=random&type=album_songs&sid=" + session.getSid(); 
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomArtists(Session session, CommandResultController commandResultController, int counts)
    {
	    return getRandomArtists(session, commandResultController, counts, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomArtists(Session session, CommandResultController commandResultController, int counts, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    msg += "?act=random&type=artist&sid=" + session.getSid() + "&counts=" + counts;   
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomAlbums(Session session, CommandResultController commandResultController, int counts)
    {
    	return getRandomAlbums(session, commandResultController, counts, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomAlbums(Session session, CommandResultController commandResultController, int counts, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    msg += "?act=random&type=album&sid=" + session.getSid() + "&counts=" + counts;    
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomGenre(Session session, CommandResultController commandResultController, int counts)
    {
    	return getRandomGenre(session, commandResultController, counts, timeout);
    }
    
    public QTSHttpMusicAPIResult getRandomGenre(Session session, CommandResultController commandResultController, int counts, int timeout)
    {
	    //Prepare the command
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    msg += "?act=random&type=genre&sid=" + session.getSid() + "&counts=" + counts;   
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getSearchSongList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String queryKeyword, String queryType)
    {
    	return getSearchSongList(session, commandResultController, pageSize, currentPage, queryKeyword, queryType, timeout);
    }
    
    public QTSHttpMusicAPIResult getSearchSongList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String queryKeyword, String queryType, int timeout)
    {
    	QTSHttpMusicAPIResult retResult = null;
    	// A null keyword or query type sends nothing and sets code 90.
    	if(queryKeyword != null && queryType != null)
    	{
		    //Prepare the initial msg
		    String msg = "";
		    
		    try 
		    {
			    msg = "://" + session.getServerHost() + ":" + session.getPortInt();
			    msg += "/musicstation/api/medialist_api.php?act=search";
			    // The keyword is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c". The query
			    // type is appended as given.
			    msg += "&q=" + URLEncoder.encode(queryKeyword, "UTF-8");
			    msg += "&qt="+queryType;
			    msg += "&sid=" + session.getSid();
			    // Paging is added only when pageSize is positive, and a negative page is clamped
			    // to 0. For example, pageSize 50 with currentPage -1 gives
			    // "&pagesize=50&currpage=0". With pageSize 0 neither parameter is sent.
			    if(pageSize > 0)
			    {
				    msg += "&pagesize=" + pageSize;
				    msg += "&currpage=" + (currentPage >= 0 ? currentPage : 0);
			    }
		    } 
		    catch (UnsupportedEncodingException e) 
		    {
			    // If encoding fails, msg keeps whatever was built before the failure, and the
			    // request below is still sent.
			    DebugLog.log(e);
		    } 
		    retResult = getMediaList(msg, session, commandResultController, timeout);
    	}
    	else
    	{
    		if(commandResultController != null)
    		{
    			commandResultController.setErrorCode(90);
    		}
    	}
	    return retResult;
    }
    
    public QTSHttpMusicAPIResult getSearchTuneinRadio(Session session, CommandResultController commandResultController, String queryKeyword, int timeout)
    {
	    QTSHttpMusicAPIResult retResult = null;
	    // A null keyword sends nothing and sets code 90.
	    if(queryKeyword != null)
	    {
		    //Prepare the command
		    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
		    msg += "/musicstation/api/medialist_api.php?act=search&type=tunein&q=" + queryKeyword + "&sid=" + session.getSid();

		    retResult = getMediaList(msg, session, commandResultController, timeout);
	    }
	    else
	    {
	    	if(commandResultController != null)
    		{
	    		commandResultController.setErrorCode(90);
    		}
	    }
	    return retResult;
    }
    
    public QTSHttpMusicAPIResult getFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection)
    {
	    return getFolderList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
    }
    
    public QTSHttpMusicAPIResult getFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection, int timeout)
    {
    	String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    // Lists folders with no linkid, unlike getFolderDetailInfoList, which sends one.
	    msg += "?act=list&type=folder&sid=" + session.getSid();
	    if(pageSize > 0)
	    {
		    msg += "&pagesize=" + pageSize;
		    msg += "&currpage=" + (currentPage >= 0 ? currentPage : 0);
	    }
	    // Sort field and direction are sent only when non-null, each verbatim.
	    if(sortType != null)
		    msg += "&sortBy=" + sortType;
	    if(sortDirection != null)
		    msg += "&desc=" + sortDirection;
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getFolderDetailInfoList(Session session, CommandResultController commandResultController, String folderID, int pageSize, int currentPage, String sortType, String sortDirection)
    {
    	return getFolderDetailInfoList(session, commandResultController, folderID, pageSize, currentPage, sortType, sortDirection, timeout);
    }
    
    public QTSHttpMusicAPIResult getFolderDetailInfoList(Session session, CommandResultController commandResultController, String folderID, int pageSize, int currentPage, String sortType, String sortDirection, int timeout)
    {
    	QTSHttpMusicAPIResult retResult = null;
	    // A null or empty folder id sends nothing and sets code 90.
	    if(folderID != null && !folderID.equals(""))
	    {
		    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
		    msg += "/musicstation/api/medialist_api.php";
		    // folderID selects the folder whose contents are listed.
		    msg += "?act=list&type=folder&linkid=" + folderID + "&sid=" + session.getSid();
		    if(pageSize > 0)
		    {
			    msg += "&pagesize=" + pageSize;
			    msg += "&currpage=" + (currentPage >= 0 ? currentPage : 0);
		    }
		    if(sortType != null)
			    msg += "&sortBy=" + sortType;
		    if(sortDirection != null)
			    msg += "&desc=" + sortDirection;
		    retResult = getMediaList(msg, session, commandResultController, timeout);
	    }
	    else
	    {
	    	if(commandResultController != null)
    		{
	    		commandResultController.setErrorCode(90);
    		}
	    }
	    return retResult;
    }
    
    public QTSHttpMusicAPIResult getPrivateCollectionFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection)
    {
	    return getPrivateCollectionFolderList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
    }
    
    public QTSHttpMusicAPIResult getPrivateCollectionFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection, int timeout)
    {
	    String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    // Same request as getFolderList, plus folder=private.
	    msg += "?act=list&type=folder&sid=" + session.getSid() + "&folder=private";
	    if(pageSize > 0)
	    {
		    msg += "&pagesize=" + pageSize;
		    msg += "&currpage=" + (currentPage >= 0 ? currentPage : 0);
	    }
	    if(sortType != null)
		    msg += "&sortBy=" + sortType;
	    if(sortDirection != null)
		    msg += "&desc=" + sortDirection;
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getQsyncFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection)
    {
	    // Delegates to getSyncFolderList with the class timeout.
	    return getSyncFolderList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
    }
    
    public QTSHttpMusicAPIResult getSyncFolderList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection, int timeout)
    {
    	String msg = "://" + session.getServerHost() + ":" + session.getPortInt();
	    msg += "/musicstation/api/medialist_api.php";
	    // Same request as getFolderList, plus folder=qsync.
	    msg += "?act=list&type=folder&sid=" + session.getSid() + "&folder=qsync"; 
	    if(pageSize > 0)
	    {
		    msg += "&pagesize=" + pageSize;
		    msg += "&currpage=" + (currentPage >= 0 ? currentPage : 0);
	    }
	    if(sortType != null)
		    msg += "&sortBy=" + sortType;
	    if(sortDirection != null)
		    msg += "&desc=" + sortDirection;
	    return getMediaList(msg, session, commandResultController, timeout);
    }
    
    public QTSHttpMusicAPIResult getSongList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType, String sortDirection)
    {
    	return getSongList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
    }
}
