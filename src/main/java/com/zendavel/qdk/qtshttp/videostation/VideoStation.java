/*
 * Wraps the NAS video-station API for an Android client, turning the class's int codes and plain
 * arguments into requests and the replies into app-side entry objects. The constructor copies
 * connection details into a session. login() builds the shared request config and the
 * communication manager, authenticates, and stores the SID and the login details. Every other
 * request method gets the video-station API manager from that communication manager, so login()
 * must have run first. Each request method converts its int codes to the library's enums through
 * the private mapping helpers, starts an asynchronous request, and registers the future with the
 * optional cancel controller. It then blocks on get() and switches on the response status, copying
 * items into VideoEntry, collection, timeline or render objects, or returning a boolean. Failures
 * surface as QtsHttpException subclasses, and the counts and collection output left by the last
 * successful call stay readable afterwards.
 */
package com.zendavel.qdk.qtshttp.videostation;

import android.content.Context;

import com.zendavel.common.multizone.DmcPlayerStatus;
import com.zendavel.common.multizone.RenderDeviceInfo;
import com.zendavel.debugtools.DebugLog;
import com.zendavel.nasapi.api.AuthApiManager;
import com.zendavel.nasapi.api.CommunicationManager;
import com.zendavel.nasapi.api.VideoStationApiManager;
import com.zendavel.nasapi.api.VideoStationApiManager.CollectionSortBy;
import com.zendavel.nasapi.api.VideoStationApiManager.CollectionType;
import com.zendavel.nasapi.api.VideoStationApiManager.EditCollectionType;
import com.zendavel.nasapi.api.VideoStationApiManager.FileSortBy;
import com.zendavel.nasapi.api.VideoStationApiManager.Filter;
import com.zendavel.nasapi.api.VideoStationApiManager.FolderSortBy;
import com.zendavel.nasapi.api.VideoStationApiManager.Home;
import com.zendavel.nasapi.api.VideoStationApiManager.PlayItem;
import com.zendavel.nasapi.api.VideoStationApiManager.RepeatMode;
import com.zendavel.nasapi.api.VideoStationApiManager.SortBy;
import com.zendavel.nasapi.api.VideoStationApiManager.SortDirection;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.response.VideoStationLoginResponse;
import com.zendavel.nasapi.response.videostation.AlbumListResponse;
import com.zendavel.nasapi.response.videostation.CommandOutputResponse;
import com.zendavel.nasapi.response.videostation.FileListResponse;
import com.zendavel.nasapi.response.videostation.FileListResponse.FileItem;
import com.zendavel.nasapi.response.videostation.FolderListResponse;
import com.zendavel.nasapi.response.videostation.KeywordItemResponse;
import com.zendavel.nasapi.response.videostation.PlayerStatusResponse;
import com.zendavel.nasapi.response.videostation.RenderListResponse;
import com.zendavel.nasapi.response.videostation.TimeLineListResponse;
import com.zendavel.nasapi.response.videostation.TimeLineListResponse.TimeLine;
import com.zendavel.nasapi.response.videostation.VideoInfoResponse;
import com.zendavel.nasapi.response.videostation.VideoStationResponse;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpCancellationException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkTimeoutException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * One instance talks to one server. The session built in the constructor holds the host,
 * credentials, ports and, after a successful login, the SID. The communication manager created in
 * login serves every later request. Every request method blocks its calling thread on future.get()
 * until the response arrives, the request fails, or the future is cancelled through the controller
 * it was handed.
 */
public class VideoStation  implements VideoStationInterface
{
	/**
	 * Prefix put in front of the DebugLog lines this class writes, such as the login error
	 * message, the exception chosen for it, and the response status logged by the render, play
	 * list, playback status and operation methods.
	 */
	public static final String TAG = "[QNAP]---";
	
	/**
	 * Created once in the constructor and never replaced. login reads the host, ports,
	 * credentials, timeout, agent name and Android context from it, and on success writes the SID
	 * back. isLogin reads that SID, and getTimeLineList passes the stored context into each
	 * TimeLine holder.
	 */
	private QtsHttpSession mSession;
	
	/**
	 * Kept because login needs the server ID and the keep-certificate flag when it builds the
	 * request config, and the session does not carry those two values.
	 */
	private QtsHttpServerInfo mServerInfo;
	
	/**
	 * Static, so every VideoStation instance shares this one field. Each login overwrites it with
	 * the config for its own server, and getDmcRenderlist changes its timeout. It is null until
	 * some instance has run login, which is why getDmcRenderlist tests it before use.
	 */
	private static RequestConfig config;
	
	/**
	 * Replaced by a new object at the start of every login call, and filled only when the server
	 * answers with STATUS_SUCCESS. Before any login it is null. After a failed attempt it holds a
	 * fresh object whose setters were never called.
	 */
	private VideoLoginInfo mLoginInfo;
	
	/**
	 * Holds the videoCount field of the last file-list response that ended with status 0.
	 * getFileList, getTimeLineFileList, getFolderFileList, getCollectionFileList, getTrashCan and
	 * getDmcPlayList write it. It is read from the response separately from the number of items
	 * copied, so it need not equal the size of the returned list.
	 */
	private int mVideoCount=0;
	
	/**
	 * Written only by getFolderList and getFolderFileList, and only when their response status is
	 * 0. Any other outcome leaves the previous value in place.
	 */
	private int mFolderCount=0;
	
	/**
	 * Starts as an empty string and is overwritten only when createCollection gets status 0. A
	 * failed or -100/1 create leaves whatever an earlier successful create stored.
	 */
	private String output="";
	
	/**
	 * Key handed to the communication manager to obtain the auth API manager. Only login uses it.
	 */
	private static final String AUTH_API = "authapi";
	
	/**
	 * Key handed to the communication manager by every request method except login to obtain the
	 * video-station API manager.
	 */
	private static final String VS_API = "vsapi";
	
	/**
	 * Assigned in login before the login request is even sent, so any login call that gets that
	 * far leaves it set, whether or not authentication then succeeds. Every other request method
	 * dereferences it without a check, so calling one before login throws a NullPointerException.
	 */
	private CommunicationManager mCommManager;
	
	/**
	 * Mode selectors passed from the four trash wrappers to trashCommandHandle, which compares
	 * against them in order. Only their being distinct matters: 0 moves files into the trash, 1
	 * recovers, 2 deletes from the trash, 3 empties it.
	 */
	private static int DELETEFILETOTRASHCAN_MODE=0;
	private static int RECOVERFILEFROMTRASHCAN_MODE=1;
	private static int DELETEFILEFROMTRASHCAN_MODE=2;
	private static int CLEANTRASHCAN_MODE=3;
	
	/**
	 * Home codes that callers pass as the home argument. getVideoStationApiManagerHome turns them
	 * into Home values, and any unknown code, including 0, becomes Home.Public rather than
	 * Home.None.
	 */
	public static final int HOME_NONE = 1 ;
	public static final int HOME_PUBLIC = 2;
	public static final int HOME_PRIVATE = 3;
	public static final int HOME_QSYNC = 4;
	
	/**
	 * Collection kinds. The same two codes drive two mappers: CollectionType for listing (Albums
	 * or SmartAlbums) and EditCollectionType for editCollectionType (Default or Smart). An unknown
	 * code falls back to the plain-album value in both.
	 */
	public static final int COLLECTION_TYPE_ALBUMS = 1;
	public static final int COLLECTION_TYPE_SMART_ALBUMS = 2;
	
	/**
	 * Sort keys for getCollectionList. Any code outside 1 to 5 falls back to
	 * CollectionSortBy.Time, the same as COLLECTION_SORT_BY_TIME.
	 */
	public static final int COLLECTION_SORT_BY_TIME = 1;
	public static final int COLLECTION_SORT_BY_CREATE = 2;
	public static final int COLLECTION_SORT_BY_MODIFY = 3;
	public static final int COLLECTION_SORT_BY_RANDOM = 4;
	public static final int COLLECTION_SORT_BY_NAME = 5;
	
	/**
	 * Filter kinds for the list calls. FILTER_BY_NONE and any unknown code both become
	 * Filter.None. The filterValue string travels alongside the filter to the API manager
	 * unchanged.
	 */
	public static final int FILTER_BY_NONE=0;
	public static final int FILTER_BY_TITLE=1;
	public static final int FILTER_BY_DATE=2;
	public static final int FILTER_BY_TAG=3;
	public static final int FILTER_BY_RATING=4;
	public static final int FILTER_BY_COLOR=5;
	
	/**
	 * Sort keys for getFolderList. An unknown code becomes FolderSortBy.Name.
	 */
	public static final int FOLDER_SORT_BY_NAME=1;
	public static final int FOLDER_SORT_BY_CREATE=2;
	public static final int FOLDER_SORT_BY_MODIFY=3;
	
	/**
	 * File sort keys read by two mappers. The general SortBy mapper covers all ten codes. The
	 * FileSortBy mapper used by getFolderFileList covers only 1 to 8, so SORT_BY_RANDOM (9) and
	 * SORT_BY_TIMELINE (10) become FileSortBy.Name there.
	 */
	public static final int SORT_BY_NAME=1;
	public static final int SORT_BY_MIME=2;
	public static final int SORT_BY_DBTIME=3;
	public static final int SORT_BY_MODIFY=4;
	public static final int SORT_BY_TIME=5;
	public static final int SORT_BY_FILESIZE=6;
	public static final int SORT_BY_COLOR=7;
	public static final int SORT_BY_RATING=8;
	public static final int SORT_BY_RANDOM=9;
	public static final int SORT_BY_TIMELINE=10;
	
	/**
	 * Sort directions. Any value other than 2 becomes ascending, so 0 and 1 both sort ascending.
	 */
	public static final int SORT_DIRECTION_ASC=1;
	public static final int SORT_DIRECTION_DESC=2;
	
	/**
	 * Media-type codes for setFileMediaType. Code 0 and any unknown code become VideoType.Other, 5
	 * becomes KTV, and so on in the order listed.
	 */
	public static final int FILE_TYPE_UNCATEGORIZED = 0;
	public static final int FILE_TYPE_MOVIES = 1;
	public static final int FILE_TYPE_TV_SHOWS = 2;
	public static final int FILE_TYPE_MUSIC_VIDEOS = 3;
	public static final int FILE_TYPE_HOME_MOVIES = 4;
	public static final int FILE_TYPE_KARAOKE = 5;
	
	/**
	 * Rotation codes are indexes, not angles. VIDEO_DEGREE_90 is 1 and maps to Degree._90. Passing
	 * 90 itself hits the default and maps to Degree.None.
	 */
	public static final int VIDEO_DEGREE_NONE = 0;
	public static final int VIDEO_DEGREE_90 = 1;
	public static final int VIDEO_DEGREE_180 = 2;
	public static final int VIDEO_DEGREE_270 = 3;
	public static final int VIDEO_DEGREE_360 = 4;
	
	/**
	 * Bit flags that callers OR together for the mask argument of videoTransCode, which passes the
	 * mask through unchanged. For example, 480P | 720P is 0x04 | 0x08 = 0x0C, which is 12, and
	 * adding 1080P gives 0x1C, which is 28.
	 */
	public static final int VIDEO_TRANSCODE_MASK_240P = 0x00000001;
	public static final int VIDEO_TRANSCODE_MASK_360P = 0x00000002;
	public static final int VIDEO_TRANSCODE_MASK_480P = 0x00000004;
	public static final int VIDEO_TRANSCODE_MASK_720P = 0x00000008;
	public static final int VIDEO_TRANSCODE_MASK_1080P = 0x00000010;
	
	/**
	 * Repeat codes for dmcRepeatMode. Any other value, including 0, becomes RepeatMode.Repeat.
	 */
	public static final int DMC_REPEAT = 1;
	public static final int DMC_REPEAT_ONCE = 2;
	public static final int DMC_REPEAT_ONE_SONG = 3;
	
	/**
	 * login compares its response status against these codes, where 1 is success and 0 means
	 * authorization failed. Every other response in this class treats 0 as success, so the same
	 * number means opposite things in login and elsewhere.
	 */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILURE = 0;
	public static final int STATUS_SID_FAIL = 98;
	
	/**
	 * Plain holder for a collection's filter settings. editCollectionFilter copies its four fields
	 * one by one into the library's Config. The keywords array is assigned by reference, so the
	 * Config shares the caller's array.
	 */
	public static class VideoConfig
	{
		public String type;
		public int rating;
		public int ColorLevel;
		public String[] keywords;
	}
	
	/**
	 * Only copies the server details, both port numbers, agent name, timeout in milliseconds and
	 * Android context into a new session; nothing is sent here. Which port is used is decided
	 * later in login from the secure flag. serverInfo is kept whole for the fields the session
	 * lacks.
	 */
	public VideoStation( QtsHttpServerInfo serverInfo, int portNum, int sslPortNum, String agentName, int timeOutMilliseconds, Context context )
	{
		mServerInfo = serverInfo;
		mSession = new QtsHttpSession();
		mSession.setHostName( serverInfo.getHostName() );
		mSession.setComputerName( serverInfo.getComputerName() );
		mSession.setUserName( serverInfo.getUserName() );
		mSession.setPassword( serverInfo.getPassword() );
		mSession.setSecureConnection( serverInfo.isSecureMode() );
		mSession.setPortNum( portNum );
		mSession.setSSLPortNum( sslPortNum );
		mSession.setAgentName( agentName );
		mSession.setTimeOutMilliseconds( timeOutMilliseconds );
		mSession.setContext( context );
	}
	
	/**
	 * Converts a SORT_BY_* code to the library's SortBy for the general file, timeline and
	 * collection file lists. Every code from 1 to 10 has its own value, and anything else, e.g. 0
	 * or 11, falls back to SortBy.Name. It is protected, so subclasses and the package can call
	 * it.
	 */
	protected SortBy getVideoStationApiManagerSortBy(int sortBy)
	{
		SortBy vsamSortBy = null;
		switch(sortBy)
		{
			case SORT_BY_NAME:
				vsamSortBy = SortBy.Name;
				break;
			case SORT_BY_MIME:
				vsamSortBy = SortBy.Mime;
				break;
			case SORT_BY_DBTIME:
				vsamSortBy = SortBy.DbTime;
				break;
			case SORT_BY_MODIFY:
				vsamSortBy = SortBy.Modify;
				break;
			case SORT_BY_TIME:
				vsamSortBy = SortBy.Time;
				break;
			case SORT_BY_FILESIZE:
				vsamSortBy = SortBy.Filesize;
				break;
			case SORT_BY_COLOR:
				vsamSortBy = SortBy.Color;
				break;
			case SORT_BY_RATING:
				vsamSortBy = SortBy.Rating;
				break;
			case SORT_BY_RANDOM:
				vsamSortBy = SortBy.Random;
				break;
			case SORT_BY_TIMELINE:
				vsamSortBy = SortBy.TimeLine;
				break;
			default:
				vsamSortBy = SortBy.Name;
				break;
		}
		return vsamSortBy;
	}
	
	/**
	 * Turns SORT_DIRECTION_* into the library direction. Only 2 gives DESC, and 1, 0, negative or
	 * larger values all give ASC.
	 */
	private SortDirection getVideoStationApiManagerSortDirection(int sortDirection)
	{
		SortDirection vsamSortDirection = null;
		switch(sortDirection)
		{
			case SORT_DIRECTION_ASC:
				vsamSortDirection = SortDirection.ASC;
				break;
			case SORT_DIRECTION_DESC:
				vsamSortDirection = SortDirection.DESC;
				break;
			default:
				vsamSortDirection = SortDirection.ASC;
				break;
		}
		return vsamSortDirection;
	}
	
	/**
	 * Turns HOME_* into a Home value. The fallback is Public, not None: passing 0, as the trash
	 * wrappers other than delete-to-trash do, would give Home.Public, though trashCommandHandle
	 * never maps home for those modes.
	 */
	private Home getVideoStationApiManagerHome(int home)
	{
		Home vsamHome = null;
		switch(home)
		{
			case HOME_NONE:
				vsamHome = Home.None;
				break;
			case HOME_PUBLIC:
				vsamHome = Home.Public;
				break;
			case HOME_PRIVATE:
				vsamHome = Home.Private;
				break;
			case HOME_QSYNC:
				vsamHome = Home.Qsync;
				break;
			default:
				vsamHome = Home.Public;
				break;
		}
		return vsamHome;
	}

	/**
	 * Chooses which collection family getCollectionList asks for. Code 2 gives SmartAlbums, and 1
	 * or any other value gives Albums.
	 */
	private CollectionType getVideoStationApiManagerCollectionType(int type)
	{
		CollectionType vsamCollectionType = null;
		switch(type)
		{
			case COLLECTION_TYPE_ALBUMS:
				vsamCollectionType = CollectionType.Albums;
				break;
			case COLLECTION_TYPE_SMART_ALBUMS:
				vsamCollectionType = CollectionType.SmartAlbums;
				break;
			default:
				vsamCollectionType = CollectionType.Albums;
				break;
		}
		return vsamCollectionType;
	}

	/**
	 * Maps the same COLLECTION_TYPE_* codes onto the edit request's type. 2 gives Smart, and
	 * everything else, including 1, gives Default.
	 */
	private EditCollectionType getVideoStationApiManagerEditCollectionType(int type)
	{
		EditCollectionType vsamEditCollectionType = null;
		switch(type)
		{
			case COLLECTION_TYPE_ALBUMS:
				vsamEditCollectionType = EditCollectionType.Default;
				break;
			case COLLECTION_TYPE_SMART_ALBUMS:
				vsamEditCollectionType = EditCollectionType.Smart;
				break;
			default:
				vsamEditCollectionType = EditCollectionType.Default;
				break;
		}
		return vsamEditCollectionType;
	}

	/**
	 * Maps COLLECTION_SORT_BY_* to CollectionSortBy. The default is Time, so an out-of-range code
	 * such as 9 sorts collections by time, not by name.
	 */
	private CollectionSortBy getVideoStationApiManagerCollectionSortBy(int sortBy)
	{
		CollectionSortBy vsamCollectionSortBy = null;
		switch(sortBy)
		{
			case COLLECTION_SORT_BY_TIME:
				vsamCollectionSortBy = CollectionSortBy.Time;
				break;
			case COLLECTION_SORT_BY_CREATE:
				vsamCollectionSortBy = CollectionSortBy.Create;
				break;
			case COLLECTION_SORT_BY_MODIFY:
				vsamCollectionSortBy = CollectionSortBy.Modify;
				break;
			case COLLECTION_SORT_BY_RANDOM:
				vsamCollectionSortBy = CollectionSortBy.Random;
				break;
			case COLLECTION_SORT_BY_NAME:
				vsamCollectionSortBy = CollectionSortBy.Name;
				break;
			default:
				vsamCollectionSortBy = CollectionSortBy.Time;
				break;
		}
		return vsamCollectionSortBy;
	}
	
	/**
	 * FileSortBy mapping used only by getFolderFileList. It has no case for SORT_BY_RANDOM or
	 * SORT_BY_TIMELINE, so 9 and 10 reach the default and become Name, the same as an unknown
	 * code.
	 */
	private FileSortBy getVideoStationApiManagerFileSortBy(int sortBy)
	{
		FileSortBy vsamFileSortBy = null;
		switch(sortBy)
		{
			case SORT_BY_NAME:
				vsamFileSortBy = FileSortBy.Name;
				break;
			case SORT_BY_MIME:
				vsamFileSortBy = FileSortBy.Mime;
				break;
			case SORT_BY_DBTIME:
				vsamFileSortBy = FileSortBy.Dbtime;
				break;
			case SORT_BY_MODIFY:
				vsamFileSortBy = FileSortBy.Modify;
				break;
			case SORT_BY_TIME:
				vsamFileSortBy = FileSortBy.Time;
				break;
			case SORT_BY_FILESIZE:
				vsamFileSortBy = FileSortBy.FileSize;
				break;
			case SORT_BY_COLOR:
				vsamFileSortBy = FileSortBy.Color;
			    break;
			case SORT_BY_RATING:
				vsamFileSortBy = FileSortBy.Rating;
				break;
			default:
				vsamFileSortBy = FileSortBy.Name;
				break;
		}
		return vsamFileSortBy;
	}
	
	/**
	 * Maps FOLDER_SORT_BY_* for getFolderList. Any code other than 2 or 3 sorts by name.
	 */
	private FolderSortBy getVideoStationApiManagerFolderSortBy(int sortBy)
	{
		FolderSortBy vsamFolderSortBy = null;
		switch(sortBy)
		{
			case FOLDER_SORT_BY_NAME:
				vsamFolderSortBy = FolderSortBy.Name;
				break;
			case FOLDER_SORT_BY_CREATE:
				vsamFolderSortBy = FolderSortBy.Create;
				break;
			case FOLDER_SORT_BY_MODIFY:
				vsamFolderSortBy = FolderSortBy.Modify;
				break;
			default:
				vsamFolderSortBy = FolderSortBy.Name;
				break;
		}
		return vsamFolderSortBy;
	}
	
	/**
	 * Maps FILTER_BY_* to Filter. FILTER_BY_NONE shares the default branch, so 0 and any unlisted
	 * value such as 6 both give Filter.None.
	 */
	private Filter getVideoStationApiManagerFilter(int filter)
	{
		Filter vsamFilter = null;
		
		switch(filter)
		{
			case FILTER_BY_TITLE:
				vsamFilter = Filter.Title;
				break;
			case FILTER_BY_DATE:
				vsamFilter = Filter.Date;
				break;
			case FILTER_BY_TAG:
				vsamFilter = Filter.Tag;
				break;
			case FILTER_BY_RATING:
				vsamFilter = Filter.Rating;
				break;
			case FILTER_BY_COLOR:
				vsamFilter = Filter.Color;
				break;
			case FILTER_BY_NONE:
			default:
				vsamFilter = Filter.None;
				break;
		}
		
		return vsamFilter;
	}
	
	/**
	 * The argument is a FILE_TYPE_* code. For example 2 gives VideoType.TV, 5 gives KTV, and 0 or
	 * 6 gives Other.
	 */
	private VideoStationApiManager.VideoType getVideoStationApiManagerFileMediaType(int filter)
	{
		VideoStationApiManager.VideoType vsamVideoType = null;
		
		switch(filter)
		{
			case FILE_TYPE_UNCATEGORIZED:
				vsamVideoType = VideoStationApiManager.VideoType.Other;
				break;
			case FILE_TYPE_MOVIES:
				vsamVideoType = VideoStationApiManager.VideoType.Movie;
				break;
			case FILE_TYPE_TV_SHOWS:
				vsamVideoType = VideoStationApiManager.VideoType.TV;
				break;
			case FILE_TYPE_MUSIC_VIDEOS:
				vsamVideoType = VideoStationApiManager.VideoType.MV;
				break;
			case FILE_TYPE_HOME_MOVIES:
				vsamVideoType = VideoStationApiManager.VideoType.Home;
				break;
			case FILE_TYPE_KARAOKE:
				vsamVideoType = VideoStationApiManager.VideoType.KTV;
				break;
			default:
				vsamVideoType = VideoStationApiManager.VideoType.Other;
				break;
		}
		
		return vsamVideoType;
	}
	
	
	/**
	 * Maps a VIDEO_DEGREE_* index to Degree. For example 3 gives Degree._270, and anything above 4
	 * or below 0 gives Degree.None.
	 */
	private VideoStationApiManager.Degree getVideoStationApiManagerTransCodeDegree(int degree)
	{
		VideoStationApiManager.Degree vsamDegreeType = null;
		
		switch(degree)
		{
			case VIDEO_DEGREE_NONE:
				vsamDegreeType = VideoStationApiManager.Degree.None;
				break;
			case VIDEO_DEGREE_90:
				vsamDegreeType = VideoStationApiManager.Degree._90;
				break;
			case VIDEO_DEGREE_180:
				vsamDegreeType = VideoStationApiManager.Degree._180;
				break;
			case VIDEO_DEGREE_270:
				vsamDegreeType = VideoStationApiManager.Degree._270;
				break;
			case VIDEO_DEGREE_360:
				vsamDegreeType = VideoStationApiManager.Degree._360;
				break;
			default:
				vsamDegreeType = VideoStationApiManager.Degree.None;
				break;
		}
		
		return vsamDegreeType;
	}
	
	/**
	 * Maps DMC_REPEAT_* to RepeatMode. 3 gives RepeatOneSong, and any unknown value falls back to
	 * Repeat.
	 */
	private VideoStationApiManager.RepeatMode getVideoStationApiManagerRepeatModeForDMC(int repeatMode)
	{
		VideoStationApiManager.RepeatMode vsamRepeatMode = null;
		
		switch(repeatMode)
		{
			case DMC_REPEAT:
				vsamRepeatMode = VideoStationApiManager.RepeatMode.Repeat;
				break;
			case DMC_REPEAT_ONCE:
				vsamRepeatMode = VideoStationApiManager.RepeatMode.RepeatOnce;
				break;
			case DMC_REPEAT_ONE_SONG:
				vsamRepeatMode = VideoStationApiManager.RepeatMode.RepeatOneSong;
				break;
			default:
				vsamRepeatMode = VideoStationApiManager.RepeatMode.Repeat;
				break;
		}
		return vsamRepeatMode;
	}
	
	
	/**
	 * Returns the live session object itself, so changes a caller makes to host, ports or
	 * credentials are what the next login reads.
	 */
	protected QtsHttpSession getSession()
	{
		return mSession;
	}

	/**
	 * True only when the session holds a SID with at least one non-whitespace character. For
	 * example, null or "  " gives false. The SID is written only by a login that reached
	 * STATUS_SUCCESS.
	 */
	public boolean isLogin()
	{
		String sid = mSession.getSID();
		return sid != null && sid.trim().length() != 0;
	}
	
	/**
	 * Returns the object from the most recent login call: null before any login, and unfilled if
	 * that login failed.
	 */
	public VideoLoginInfo getVideoStaionLoginInfo()
	{
		return mLoginInfo;
	}
	
	private void setVideoCount(int count)
	{
		mVideoCount = count;
	}
	
	/**
	 * Reads the videoCount recorded by the last file-list call that ended with status 0. It is 0
	 * if no such call has completed.
	 */
	public int getVideoCount()
	{
		return mVideoCount;
	}
	
	private void setFolderCount(int count)
	{
		mFolderCount = count;
	}
	
	/**
	 * Reads the folderCount recorded by the last successful getFolderList or getFolderFileList. It
	 * starts at 0.
	 */
	public int getFolderCount()
	{
		return mFolderCount;
	}
	
	private void setCreatCollectionOutput(String output)
	{
		this.output=output;
	}
	
	/**
	 * Returns the output text stored by the last createCollection that ended with status 0. It is
	 * an empty string if none has.
	 */
	public String getCreatCollectionOutput()
	{
		return output;
	}
	
	/**
	 * Authenticates against the video station and prepares every later call: it rebuilds the
	 * shared config and the communication manager, sends the login request, and on success copies
	 * the reply into a new VideoLoginInfo and puts the SID on the session. Failures are reported
	 * as QtsHttpException subclasses chosen from the error message or the status.
	 */
	public void login(QtsHttpCancelController cancel) throws Exception
	{

		DebugLog.log("[QNAP]--QtsHttpVideoStation login() ");
		
		// Replaced before any request, so a caller holding the previous VideoLoginInfo keeps the
		// old object while getVideoStaionLoginInfo now returns the new one.
		mLoginInfo = new VideoLoginInfo();
		
		VideoStationLoginResponse response = null;
		
		int port;
		
		// A secure session uses the SSL port and any other uses the plain port. For example, with
		// ports 8080 and 443 and secure mode on, requests go to 443.
		if(mSession.isSecureConnection())
		{
			port = mSession.getSSLPortNum();
		}
		else
		{
			port = mSession.getPortNum();
		}
		
		// Built from the session's host, credentials, secure flag, timeout and agent name plus the
		// server's ID and keep-certificate flag. The chosen port is passed in both port positions.
		// The result lands in the static field, so it replaces any config another instance
		// created.
		config = new RequestConfig(
				mSession.getHostName(), port,
				null, null,
				mSession.getUserName(), mSession.getPassword(),
				null, null,
				mSession.isSecureConnection(), port, mSession.getTimeOutMilliseconds(),
				mSession.getAgentName(), mServerInfo.getServerID(), mServerInfo.shouldKeepCertificate());
		
		// A new manager per login. The video-station API manager fetched by each later request
		// comes from this object, so it must exist before any other request method runs.
		mCommManager = new CommunicationManager(mSession.getContext(), config);
        
		AuthApiManager auth = mCommManager.getAuthApiManager(AUTH_API);
        
		Future<VideoStationLoginResponse> future = auth.videoStationLogin(null);
        
		try 
		{
			// Registering the future before the blocking get() lets another thread cancel it
			// through the controller. A cancelled future makes get() throw CancellationException.
			if ( cancel != null )
				cancel.setObject( future );
			
			response = future.get();
		} 
		catch (InterruptedException e) 
		{
			// Interrupted and execution failures are only printed here, which leaves response
			// null. The null check below then turns them into a plain QtsHttpException. Only a
			// cancellation gets its own exception type during login.
			e.printStackTrace();
		} 
		catch (ExecutionException e) 
		{
			e.printStackTrace();
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		// The library reports transport errors inside the response rather than throwing them. The
		// message is matched by substring in a fixed order, and the first match wins. For example,
		// "javax.net.ssl.SSLHandshakeException: ..." contains none of 403 Forbidden, 404 or 500,
		// so it maps to QtsHttpSSLCertificateException.
		if(response.e != null)
		{
			response.e.printStackTrace();
			DebugLog.log(response.e);
			
			String message = response.e.getMessage();
			
			DebugLog.log(TAG + "response message:" + message);
			
			// The three HTTP status texts all map to the same station-not-enabled exception, so
			// callers cannot tell them apart by type.
			if(message.contains("403 Forbidden"))
			{
				QtsHttpException qtse = new QtsHttpStationNotEnabledException();
				throw qtse;
			}
			else if(message.contains("404"))
			{
				QtsHttpException qtse = new QtsHttpStationNotEnabledException();
				throw qtse;
			}
			else if(message.contains("500"))
			{
				QtsHttpException qtse = new QtsHttpStationNotEnabledException();
				throw qtse;
			}
			else if(message.contains("SSLHandshakeException"))
			{
				DebugLog.log(TAG + "throw SSLHandshakeException");
				QtsHttpException qtse = new QtsHttpSSLCertificateException();
				throw qtse;
			}
			else if(message.contains("SocketTimeoutException"))
			{
				DebugLog.log(TAG + "throw SocketTimeoutException");
				QtsHttpException qtse = new QtsHttpNetworkTimeoutException();
				throw qtse;
			}
			
			// Reached when the message matches none of the five patterns, for example a
			// connection-refused text, which yields a generic QtsHttpException.
			DebugLog.log(TAG + "throw QtsHttpException");
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		// Only 1 counts as success here. 0 becomes an authorization failure, and any other number,
		// such as 98, becomes a generic QtsHttpException without touching the session SID.
		switch(response.status)
		{
			case STATUS_FAILURE:
			{
				QtsHttpException qtse = new QtsHttpAuthorizationFailedException();
				throw qtse;
			}
			case STATUS_SUCCESS:
				
				// Every reply field is copied into the new info object before the SID goes onto
				// the session, so by the time isLogin turns true the login details are already
				// readable.
				mLoginInfo.setStatus(response.status);
				mLoginInfo.setIsAdmin(response.is_admin);
				mLoginInfo.setSid(response.sid);
				mLoginInfo.setUserId(response.usr_id);
				mLoginInfo.setUserName(response.usr_name);
				mLoginInfo.setUserIp(response.usr_ip);
				mLoginInfo.setUserEmail(response.usr_email);
				mLoginInfo.setUserHome(response.usr_home);
				mLoginInfo.setUserRecycle(response.usr_recycle);
				mLoginInfo.setRtTranscode(response.rt_transcode);
				mLoginInfo.setQsync(response.qsync);
				mLoginInfo.setTranscodeServer(response.transcodeServer);
				mLoginInfo.setNotification(response.notification);
				mLoginInfo.setLastLogin(response.last_login);
				mLoginInfo.setLoginCount(response.login_count);
				mLoginInfo.setWritable(response.writable);
				mLoginInfo.setReadonly(response.readonly);
				mLoginInfo.setDeny(response.deny);
				mLoginInfo.setPhotoShares(response.photoShares);
				mLoginInfo.setVideoShares(response.videoShares);
				mLoginInfo.setMultimedia(response.multimedia);
				mLoginInfo.setDoubleConfirm(response.doubleConfirm);
				mLoginInfo.setQuickGuide(response.quickGuide);
				mLoginInfo.setXSearch(response.x_search);
				mLoginInfo.setXDownload(response.x_download);
				mLoginInfo.setXTranscode(response.x_transcode);
				mLoginInfo.setXRtt(response.x_rtt);
				mLoginInfo.setIsMobile(response.is_mobile);
				mLoginInfo.setStartTime(response.s_start_time);
				mLoginInfo.setLastVisit(response.s_last_visit);
				mLoginInfo.setDefaultLat(response.defaultLat);
				mLoginInfo.setDefaultLon(response.defaultLon);
				mLoginInfo.setAuthBy(response.auth_by);
				mLoginInfo.setCredential(response.credential);
				mLoginInfo.setBuiltinFirmwareVersion(response.builtinFirmwareVersion);
				mLoginInfo.setAppVersion(response.appVersion);
				mLoginInfo.setAppBuildNum(response.appBuildNum);
				mLoginInfo.setAuth(response.auth);
				
				// From here on isLogin returns true. The SID stays on the session until some later
				// successful login replaces it.
				mSession.setSID(response.sid);
				
				break;
			default:
			{
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
			}
		}
	}

	public void logout()
	{
	}

	/**
	 * Lists the files of the whole library one page at a time. The int codes go through the
	 * SortBy, direction, Home and Filter mappers, and currentPage, count and filterValue pass
	 * through unchanged. Status 0 fills a VideoEntry per item and records videoCount, and status
	 * -100 returns an empty list.
	 */
	@Override
	public ArrayList<VideoEntry> getFileList(int sortBy, int sortDirection, int currentPage, int count, int home, int filter, String filterValue, QtsHttpCancelController cancel) throws Exception
	{
		SortBy vsamSortBy;
		SortDirection vsamSortDirection;
		ArrayList<VideoEntry> videoEntryList = new ArrayList<VideoEntry>();
		Home vsamHome;
		Filter vsamFilter;
		
		vsamSortBy = getVideoStationApiManagerSortBy(sortBy);
		vsamSortDirection = getVideoStationApiManagerSortDirection(sortDirection);
		vsamHome = getVideoStationApiManagerHome(home);
		vsamFilter = getVideoStationApiManagerFilter(filter);
		
		// Fetched from the communication manager on every call, which is why login must already
		// have created it.
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		Future<FileListResponse> future = vs.getAllFileList(vsamSortBy, vsamSortDirection, currentPage, count, vsamHome, vsamFilter, filterValue, null);
		
		FileListResponse response;
		
		try 
		{
			// Same cancellation hook as login, installed before blocking so the controller can
			// reach the in-flight request.
			if ( cancel != null )
				cancel.setObject( future );
			
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		// A future that completed with no response object is reported as a generic
		// QtsHttpException.
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		// -100 returns the empty list and leaves mVideoCount unchanged. 0 is the only status that
		// copies items. Any other status throws a generic QtsHttpException.
		switch(response.status)
		{
			case -100:
				break;
			case 0:
				int itemCount = response.getItemCount();
				setVideoCount(response.videoCount);
				
				
				// A fresh FileItem holder goes to getItem for each index, so no holder object is
				// shared between entries. The returned item is then copied field by field into a
				// new VideoEntry.
				for(int i=0; i<itemCount; i++)
				{
					VideoEntry videoEntry;
					FileItem holder = new FileItem();
					videoEntry  = new VideoEntry();
					FileItem fileItem = response.getItem(i, holder);
					
					videoEntry.setMediaType(fileItem.MediaType);
					videoEntry.setId(fileItem.id);
					videoEntry.setPictureTitle(fileItem.cPictureTitle);
					videoEntry.setDateCreated(fileItem.DateCreated);
					videoEntry.setDateModified(fileItem.DateModified);
					videoEntry.setPrefix(fileItem.prefix);
					videoEntry.setUid(fileItem.uid);
					videoEntry.setFileName(fileItem.cFilename);
					videoEntry.setComment(fileItem.comment);
					videoEntry.setMIME(fileItem.mime);
					videoEntry.setFileSize(fileItem.iFileSize);
					videoEntry.setWidth(fileItem.iWidth);
					videoEntry.setHeight(fileItem.iHeight);
					videoEntry.setDuration(fileItem.Duration);
					videoEntry.setAddToDbTime(fileItem.AddToDbTime);
					videoEntry.setDateTakenYearMonth(fileItem.YearMonth);
					videoEntry.setDateTakenYearMonthDay(fileItem.YearMonthDay);
					// dateTime is stored on the entry as text through String.valueOf rather than
					// in its response type.
					videoEntry.setDateTime(String.valueOf(fileItem.dateTime));
					videoEntry.setStatus(fileItem.status);
					videoEntry.setTranscodeStatus(fileItem.TranscodeStatus);
					videoEntry.setColorLevel(fileItem.ColorLevel);
					videoEntry.setOrientation(fileItem.Orientation);
					videoEntry.setMask(fileItem.mask);
					videoEntry.setKeywords(fileItem.keywords);
					videoEntry.setRating(fileItem.rating);
					videoEntry.setImportYearMonthDay(fileItem.ImportYearMonthDay);
					// Each resolution flag becomes true only when the server value is exactly 1.
					// For example, V720P of 1 gives true, while 0 or 2 gives false. _new follows
					// the same rule for setIsNew.
					videoEntry.setV1080P(fileItem.V1080P == 1);
					videoEntry.setV720P(fileItem.V720P == 1);
					videoEntry.setV480P(fileItem.V480P == 1);
					videoEntry.setV360P(fileItem.V360P == 1);
					videoEntry.setV240P(fileItem.V240P == 1);
					videoEntry.setIsNew(fileItem._new == 1);
					
					videoEntryList.add(videoEntry);
				}
				
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		
		return videoEntryList;
	}
	
	/**
	 * Builds the month-by-month timeline for a collection, home and filter. No sort, page or count
	 * is sent. Each month carries a nested list of days with their item counts. Neither
	 * mVideoCount nor mFolderCount is touched.
	 */
	public ArrayList<VideoTimeLineEntry> getTimeLineList(String collectionId, int home, int filter, String filterValue, QtsHttpCancelController cancel) throws Exception
	{
		Home vsamHome;
		Filter vsamFilter;
		ArrayList<VideoTimeLineEntry> videoTimeLineEntryList = new ArrayList<VideoTimeLineEntry>();
		
		vsamHome = getVideoStationApiManagerHome(home);
		vsamFilter = getVideoStationApiManagerFilter(filter);
		
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		Future<com.zendavel.nasapi.response.videostation.TimeLineListResponse> future = vs.getTimeLineList(collectionId, vsamHome, vsamFilter, filterValue, null);
		
		TimeLineListResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );
			
			response = future.get();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		// Same status rule as the other lists: -100 gives an empty list, 0 builds entries, and
		// anything else throws.
		switch(response.status)
		{
			case -100:
				break;
			case 0:
				int itemCount = response.getItemCount();
				
				for(int i=0; i<itemCount; i++)
				{
					// The TimeLine holder is built with the session's Android context, the only
					// item type here that needs one.
					TimeLine item = new TimeLine(mSession.getContext());
					VideoTimeLineEntry timeLineEntry = new VideoTimeLineEntry();
					item = response.getItem(i, item);

					timeLineEntry.setId(item.timelineId);
					timeLineEntry.setDisplayYearMonth(item.YearMonth);
					timeLineEntry.setDisplayYear(item.Year);
					timeLineEntry.setDisplayMonth(item.Month);
					timeLineEntry.setCount(item.Count);
					
					// Each month holds its own day list. For every index a new date holder is
					// filled, and its d and c fields become the display date and that date's item
					// count.
					int dateCount = item.getItemCount();
					ArrayList<VideoTimeLineEntry.Date> dateList = new ArrayList<VideoTimeLineEntry.Date>();
					

					for(int j=0; j<dateCount; j++)
					{
						TimeLine.date timelineDate = new TimeLine.date();
						timelineDate = item.getItem(j, timelineDate);
						VideoTimeLineEntry.Date datePerMonth = new VideoTimeLineEntry.Date();
						datePerMonth.setDisplayDate(timelineDate.d);
						datePerMonth.setDisplayDateItemCount(timelineDate.c);
						dateList.add(datePerMonth);
					}
					// The day list is attached even when empty, so a month with no day items still
					// carries a non-null list.
					timeLineEntry.setTimelineDateList(dateList);
					videoTimeLineEntryList.add(timeLineEntry);
				}
				
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		return videoTimeLineEntryList;
	}
	

	/**
	 * Lists the files for one timeline date in a collection. It takes the same sort, page, home
	 * and filter arguments as getFileList plus collectionId and date, and copies items the same
	 * way, recording videoCount on status 0.
	 */
	public ArrayList<VideoEntry> getTimeLineFileList(String collectionId, String date, int sortBy, int sortDirection,
			int currentPage, int count, int home, int filter, String filterValue,
			QtsHttpCancelController cancel) throws Exception
	{
		SortBy vsamSortBy;
		SortDirection vsamSortDirection;
		ArrayList<VideoEntry> videoEntryList = new ArrayList<VideoEntry>();
		Home vsamHome;
		Filter vsamFilter;
		
		vsamSortBy = getVideoStationApiManagerSortBy(sortBy);
		vsamSortDirection = getVideoStationApiManagerSortDirection(sortDirection);
		vsamHome = getVideoStationApiManagerHome(home);
		vsamFilter = getVideoStationApiManagerFilter(filter);
		
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		Future<FileListResponse> future = vs.getTimeLineFileList(collectionId, date, vsamSortBy, vsamSortDirection, currentPage, count, vsamHome, vsamFilter, filterValue, null);
		
		FileListResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );
			
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		// -100 leaves counts unchanged and returns the empty list, 0 copies items and sets
		// mVideoCount, and other statuses throw.
		switch(response.status)
		{
			case -100:
				break;
			case 0:
				int itemCount = response.getItemCount();
				setVideoCount(response.videoCount);
				
				
				for(int i=0; i<itemCount; i++)
				{
					VideoEntry videoEntry;
					FileItem holder = new FileItem();
					videoEntry  = new VideoEntry();
					FileItem fileItem = response.getItem(i, holder);
					
					videoEntry.setMediaType(fileItem.MediaType);
					videoEntry.setId(fileItem.id);
					videoEntry.setPictureTitle(fileItem.cPictureTitle);
					videoEntry.setDateCreated(fileItem.DateCreated);
					videoEntry.setDateModified(fileItem.DateModified);
					videoEntry.setPrefix(fileItem.prefix);
					videoEntry.setUid(fileItem.uid);
					videoEntry.setFileName(fileItem.cFilename);
					videoEntry.setComment(fileItem.comment);
					videoEntry.setMIME(fileItem.mime);
					videoEntry.setFileSize(fileItem.iFileSize);
					videoEntry.setWidth(fileItem.iWidth);
					videoEntry.setHeight(fileItem.iHeight);
					videoEntry.setDuration(fileItem.Duration);
					videoEntry.setAddToDbTime(fileItem.AddToDbTime);
					videoEntry.setDateTakenYearMonth(fileItem.YearMonth);
					videoEntry.setDateTakenYearMonthDay(fileItem.YearMonthDay);
					videoEntry.setDateTime(String.valueOf(fileItem.dateTime));
					videoEntry.setStatus(fileItem.status);
					videoEntry.setTranscodeStatus(fileItem.TranscodeStatus);
					videoEntry.setColorLevel(fileItem.ColorLevel);
					videoEntry.setOrientation(fileItem.Orientation);
					videoEntry.setMask(fileItem.mask);
					videoEntry.setKeywords(fileItem.keywords);
					videoEntry.setRating(fileItem.rating);
					videoEntry.setImportYearMonthDay(fileItem.ImportYearMonthDay);
					videoEntry.setV1080P(fileItem.V1080P == 1);
					videoEntry.setV720P(fileItem.V720P == 1);
					videoEntry.setV480P(fileItem.V480P == 1);
					videoEntry.setV360P(fileItem.V360P == 1);
					videoEntry.setV240P(fileItem.V240P == 1);
					videoEntry.setIsNew(fileItem._new == 1);
					
					videoEntryList.add(videoEntry);
				}
				
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		
		return videoEntryList;
	}
	
	/**
	 * Lists the subfolders of a directory. It uses the folder sort mapper and no home or filter.
	 * On status 0 it records folderCount and fills only the identity fields of each VideoEntry
	 * (type, id, title, dates, prefix, uid), leaving file details unset.
	 */
	public ArrayList<VideoEntry> getFolderList(String directory, int sortBy, int sortDirection, int currentPage, int count, QtsHttpCancelController cancel) throws Exception
	{
		FolderSortBy vsamFolderSortBy;
		SortDirection vsamSortDirection;
		// Declared once, but a new VideoEntry is assigned on each pass, so every list element is a
		// distinct object.
		VideoEntry videoEntry;
		ArrayList<VideoEntry> videoEntryList = new ArrayList<VideoEntry>();
		
		vsamFolderSortBy = getVideoStationApiManagerFolderSortBy(sortBy);
		vsamSortDirection = getVideoStationApiManagerSortDirection(sortDirection);
		
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		Future<FolderListResponse> future = vs.getFolderList(directory, vsamFolderSortBy, vsamSortDirection, currentPage, count, null);
		
		FolderListResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );

			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		switch(response.status)
		{
			case -100:
				break;
			case 0:
				int itemCount = response.getItemCount();
				// Only the folder count is updated here; mVideoCount keeps its previous value.
				setFolderCount(response.folderCount);
				
				for(int i=0; i<itemCount; i++)
				{

					FolderListResponse.FileItem holder = new FolderListResponse.FileItem();
					videoEntry  = new VideoEntry();
					FolderListResponse.FileItem fileItem = response.getItem(i, holder);
					
					videoEntry.setMediaType(fileItem.MediaType);
					videoEntry.setId(fileItem.id);
					videoEntry.setPictureTitle(fileItem.cPictureTitle);
					videoEntry.setDateCreated(fileItem.DateCreated);
					videoEntry.setDateModified(fileItem.DateModified);
					videoEntry.setPrefix(fileItem.prefix);
					videoEntry.setUid(fileItem.uid);
					
					videoEntryList.add(videoEntry);
				}
				
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		
		return videoEntryList;
	}
	
	/**
	 * Lists the files inside one directory. It uses FileSortBy, so random and timeline sort codes
	 * fall back to name, with home and filter mapped as in the other lists. On status 0 it records
	 * both folderCount and videoCount before copying items.
	 */
	public ArrayList<VideoEntry> getFolderFileList(String directory, int sortBy, int sortDirection, int currentPage, int count, int home, int filter, String filterValue, QtsHttpCancelController cancel) throws Exception
	{
		FileSortBy vsamFileSortBy;
		SortDirection vsamSortDirection;
		ArrayList<VideoEntry> videoEntryList = new ArrayList<VideoEntry>();
		Home vsamHome;
		Filter vsamFilter;
		
		vsamFileSortBy = getVideoStationApiManagerFileSortBy(sortBy);
		vsamSortDirection = getVideoStationApiManagerSortDirection(sortDirection);
		vsamHome = getVideoStationApiManagerHome(home);
		vsamFilter = getVideoStationApiManagerFilter(filter);
		
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		Future<FileListResponse> future = vs.getFolderFileList(directory, vsamFileSortBy, vsamSortDirection, currentPage, count, vsamHome, vsamFilter, filterValue, null);
		
		FileListResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );

			response = future.get();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		switch(response.status)
		{
			case -100:
				break;
			case 0:
				int itemCount = response.getItemCount();
				// Both counters are set from this one response, so after this call they describe
				// the same directory page.
				setFolderCount(response.folderCount);
				setVideoCount(response.videoCount);
				
				for(int i=0; i<itemCount; i++)
				{

					FileItem holder = new FileItem();
					VideoEntry videoEntry  = new VideoEntry();
					FileItem fileItem = response.getItem(i, holder);

					videoEntry.setMediaType(fileItem.MediaType);
					videoEntry.setId(fileItem.id);
					videoEntry.setPictureTitle(fileItem.cPictureTitle);
					videoEntry.setDateCreated(fileItem.DateCreated);
					videoEntry.setDateModified(fileItem.DateModified);
					videoEntry.setPrefix(fileItem.prefix);
					videoEntry.setUid(fileItem.uid);
					videoEntry.setFileName(fileItem.cFilename);
					videoEntry.setComment(fileItem.comment);
					videoEntry.setMIME(fileItem.mime);
					videoEntry.setFileSize(fileItem.iFileSize);
					videoEntry.setWidth(fileItem.iWidth);
					videoEntry.setHeight(fileItem.iHeight);
					videoEntry.setDuration(fileItem.Duration);
					videoEntry.setAddToDbTime(fileItem.AddToDbTime);
					videoEntry.setDateTakenYearMonth(fileItem.YearMonth);
					videoEntry.setDateTakenYearMonthDay(fileItem.YearMonthDay);
					videoEntry.setDateTime(String.valueOf(fileItem.dateTime));
					videoEntry.setStatus(fileItem.status);
					videoEntry.setTranscodeStatus(fileItem.TranscodeStatus);
					videoEntry.setColorLevel(fileItem.ColorLevel);
					videoEntry.setOrientation(fileItem.Orientation);
					videoEntry.setMask(fileItem.mask);
					videoEntry.setKeywords(fileItem.keywords);
					videoEntry.setRating(fileItem.rating);
					videoEntry.setImportYearMonthDay(fileItem.ImportYearMonthDay);
					videoEntry.setV1080P(fileItem.V1080P == 1);
					videoEntry.setV720P(fileItem.V720P == 1);
					videoEntry.setV480P(fileItem.V480P == 1);
					videoEntry.setV360P(fileItem.V360P == 1);
					videoEntry.setV240P(fileItem.V240P == 1);
					videoEntry.setIsNew(fileItem._new == 1);
					videoEntryList.add(videoEntry);
				}
				
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		
		return videoEntryList;
	}
	
	/**
	 * Lists albums or smart albums. It maps type, sort key and direction. filterValue is sent
	 * without a filter kind. On status 0 each item becomes a VideoCollectionEntry; no count field
	 * is updated.
	 */
	public ArrayList<VideoCollectionEntry> getCollectionList(int type, int sortBy, int sortDirection, int currentPage, int count, String filterValue, QtsHttpCancelController cancel) throws Exception
	{
		CollectionType vsamCollectionType;
		CollectionSortBy vsamSortBy;
		SortDirection vsamSortDirection;
		ArrayList<VideoCollectionEntry> videoCollectionEntryList = new ArrayList<VideoCollectionEntry>();
		
		vsamCollectionType = getVideoStationApiManagerCollectionType(type);
		vsamSortBy = getVideoStationApiManagerCollectionSortBy(sortBy);
		vsamSortDirection = getVideoStationApiManagerSortDirection(sortDirection);
		
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		Future<AlbumListResponse> future = vs.getCollections(vsamCollectionType, vsamSortBy, vsamSortDirection, currentPage, count, filterValue, null);
		
		AlbumListResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );

			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		switch(response.status)
		{
			case -100:
				break;
			case 0:
				int itemCount = response.getItemCount();
				
				for(int i=0; i<itemCount; i++)
				{
					AlbumListResponse.FileItem holder = new AlbumListResponse.FileItem();
					VideoCollectionEntry videoCollectionEntry  = new VideoCollectionEntry();
					AlbumListResponse.FileItem fileItem = response.getItem(i, holder);
					
					videoCollectionEntry.setId(fileItem.iVideoAlbumId);
					videoCollectionEntry.setTitle(fileItem.cAlbumTitle);
					videoCollectionEntry.setCreatedDate(fileItem.DateCreated);
					videoCollectionEntry.setModifiedDate(fileItem.DateModified);
					videoCollectionEntry.setType(fileItem.albumType);
					videoCollectionEntry.setCover(fileItem.iAlbumCover);
					videoCollectionEntry.setCnofig(fileItem.Config);
					videoCollectionEntry.setInvalidFlag(fileItem.InvalidFlag);
					videoCollectionEntry.setProtectionStatus(fileItem.ProtectionStatus);
					videoCollectionEntry.setProtectionStatus2(fileItem.ProtectionStatus2);
					videoCollectionEntry.setOwner(fileItem.owner);
					// Expiration is kept as text via String.valueOf. The three boolean flags are
					// stored as ints, so shared true becomes 1 and false becomes 0.
					videoCollectionEntry.setExpiration(String.valueOf(fileItem.expiration));
					videoCollectionEntry.setIsExpired(fileItem.isExpired);
					videoCollectionEntry.setQts(fileItem.qts ? 1 : 0);
					videoCollectionEntry.setPublic(fileItem._public ? 1 : 0);
					videoCollectionEntry.setShared(fileItem.shared ? 1 : 0);
					videoCollectionEntry.setEditByo(fileItem.editbyo);
					videoCollectionEntry.setVideoCount(fileItem.VideoCount);
					videoCollectionEntry.setCoverType(fileItem.coverType);
					videoCollectionEntry.setCoverWidth(fileItem.coverWidth);
					videoCollectionEntry.setCoverHeight(fileItem.coverHeight);
					videoCollectionEntry.setCoverCode(fileItem.coverCode);
					videoCollectionEntryList.add(videoCollectionEntry);

				}
				
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		
		return videoCollectionEntryList;
	}
	
	/**
	 * Lists the files in one collection with the same sort, page, home and filter handling as
	 * getFileList. It records videoCount and copies each item's full field set on status 0.
	 */
	public ArrayList<VideoEntry> getCollectionFileList(String collectionId, int sortBy, int sortDirection, int currentPage, int count, int home, int filter, String filterValue, QtsHttpCancelController cancel) throws Exception
	{
		SortBy vsamSortBy;
		SortDirection vsamSortDirection;
		ArrayList<VideoEntry> videoEntryList = new ArrayList<VideoEntry>();
		Home vsamHome;
		Filter vsamFilter;
		
		vsamSortBy = getVideoStationApiManagerSortBy(sortBy);
		vsamSortDirection = getVideoStationApiManagerSortDirection(sortDirection);
		vsamHome = getVideoStationApiManagerHome(home);
		vsamFilter = getVideoStationApiManagerFilter(filter);
		
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		Future<FileListResponse> future = vs.getCollectionFileList(collectionId, vsamSortBy, vsamSortDirection, currentPage, count, vsamHome, vsamFilter, filterValue, null);
		
		FileListResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );

			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		switch(response.status)
		{
			case -100:
				break;
			case 0:
				int itemCount = response.getItemCount();
				setVideoCount(response.videoCount);
				
				
				for(int i=0; i<itemCount; i++)
				{
					VideoEntry videoEntry;
					FileItem holder = new FileItem();
					videoEntry  = new VideoEntry();
					FileItem fileItem = response.getItem(i, holder);
					
					videoEntry.setMediaType(fileItem.MediaType);
					videoEntry.setId(fileItem.id);
					videoEntry.setPictureTitle(fileItem.cPictureTitle);
					videoEntry.setDateCreated(fileItem.DateCreated);
					videoEntry.setDateModified(fileItem.DateModified);
					videoEntry.setPrefix(fileItem.prefix);
					videoEntry.setUid(fileItem.uid);
					videoEntry.setFileName(fileItem.cFilename);
					videoEntry.setComment(fileItem.comment);
					videoEntry.setMIME(fileItem.mime);
					videoEntry.setFileSize(fileItem.iFileSize);
					videoEntry.setWidth(fileItem.iWidth);
					videoEntry.setHeight(fileItem.iHeight);
					videoEntry.setDuration(fileItem.Duration);
					videoEntry.setAddToDbTime(fileItem.AddToDbTime);
					videoEntry.setDateTakenYearMonth(fileItem.YearMonth);
					videoEntry.setDateTakenYearMonthDay(fileItem.YearMonthDay);
					videoEntry.setDateTime(String.valueOf(fileItem.dateTime));
					videoEntry.setStatus(fileItem.status);
					videoEntry.setTranscodeStatus(fileItem.TranscodeStatus);
					videoEntry.setColorLevel(fileItem.ColorLevel);
					videoEntry.setOrientation(fileItem.Orientation);
					videoEntry.setMask(fileItem.mask);
					videoEntry.setKeywords(fileItem.keywords);
					videoEntry.setRating(fileItem.rating);
					videoEntry.setImportYearMonthDay(fileItem.ImportYearMonthDay);
					videoEntry.setV1080P(fileItem.V1080P == 1);
					videoEntry.setV720P(fileItem.V720P == 1);
					videoEntry.setV480P(fileItem.V480P == 1);
					videoEntry.setV360P(fileItem.V360P == 1);
					videoEntry.setV240P(fileItem.V240P == 1);
					videoEntry.setIsNew(fileItem._new == 1);
					videoEntryList.add(videoEntry);
				}
				
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		
		return videoEntryList;
	}
	
	/**
	 * Creates a collection. The shared, opened and editbyo ints and the expire string are passed
	 * through unmapped. It returns true only for status 0, where the server's output text is also
	 * saved. -100 and 1 return false, -1 throws QtsHttpParameterInvalidException, and other codes
	 * throw QtsHttpException.
	 */
	public boolean createCollection(String name, int shared, int opened, String expire, int editbyo, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<CommandOutputResponse> future = vs.createCollection(name, shared, opened, expire, editbyo, null);
		
		CommandOutputResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );

			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				// Saved only on success, so getCreatCollectionOutput reflects the most recent
				// successful create.
				setCreatCollectionOutput(response.output);
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Deletes a collection by id. Status 0 gives true, -100 or 1 gives false, -1 raises the
	 * parameter-invalid exception, and anything else raises the generic one.
	 */
	public boolean removeCollection(String collectionId, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<CommandOutputResponse> future = vs.removeCollection(collectionId, null);
		
		CommandOutputResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );

			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Renames a file's title. The result follows the same status table as the other single-command
	 * methods: 0 is true, -100 and 1 are false, -1 and other codes throw.
	 */
	public boolean setFileTitle(String fileId, String title, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<CommandOutputResponse> future = vs.setFileTitle(fileId, title, null);
		
		CommandOutputResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );

			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Reclassifies a file. The FILE_TYPE_* code is mapped first, so an unknown code such as 9 is
	 * sent as VideoType.Other rather than rejected.
	 */
	public boolean setFileMediaType(String fileId, int mediaType, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager.VideoType vsamMediaType = getVideoStationApiManagerFileMediaType(mediaType);
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<VideoStationResponse<Void>> future = vs.setFileMediaType(fileId, vsamMediaType, null);
		
		VideoStationResponse<Void> response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}

	/**
	 * Sets a file's rating. The rating int is passed unchanged and ahead of the file id, and no
	 * range check happens here.
	 */
	public boolean setRating(int rating, String fileId, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<CommandOutputResponse> future = vs.setRating(rating, fileId, null);
		
		CommandOutputResponse response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Sets a file's color label. The color int is passed unchanged, and the status handling
	 * matches setRating.
	 */
	public boolean setColorLabel(int color, String fileId, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<CommandOutputResponse> future = vs.setColorLabel(color, fileId, null);
		
		CommandOutputResponse response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Sets or adds keywords on a file. The append int is forwarded as is, and the reply is read
	 * only for its status.
	 */
	public boolean setFileKeyword(String fileId, String keyword, int append, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<KeywordItemResponse> future = vs.setFileKeyword(fileId, keyword, append, null);
		
		KeywordItemResponse response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Stores a comment on a file and returns true only when the server answers 0.
	 */
	public boolean setFileComment(String fileId, String comment, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<com.zendavel.nasapi.response.videostation.CommandOutputResponse> future = vs.setFileComment(fileId, comment, null);
		
		CommandOutputResponse response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Lists trashed files one page at a time. Only a direction is sent, with no sort key or home.
	 * Status 0 records videoCount and copies items, but keywords are not copied, so those entries
	 * never have setKeywords called.
	 */
	public ArrayList<VideoEntry> getTrashCan(int sortDirection, int currentPage, int count, int filter, String filterValue, QtsHttpCancelController cancel) throws Exception
	{
		SortDirection vsamSortDirection;
		ArrayList<VideoEntry> videoEntryList = new ArrayList<VideoEntry>();
		Filter vsamFilter;
		
		vsamSortDirection = getVideoStationApiManagerSortDirection(sortDirection);
		vsamFilter = getVideoStationApiManagerFilter(filter);
		
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		Future<FileListResponse> future = vs.getTrashCan(vsamSortDirection, currentPage, count, vsamFilter, filterValue, null);
		
		FileListResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );
			
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		
		switch(response.status)
		{
			case -100:
				break;
			case 0:
				int itemCount = response.getItemCount();
				setVideoCount(response.videoCount);
				
				
				for(int i=0; i<itemCount; i++)
				{
					VideoEntry videoEntry;
					FileItem holder = new FileItem();
					videoEntry  = new VideoEntry();
					FileItem fileItem = response.getItem(i, holder);
					
					videoEntry.setMediaType(fileItem.MediaType);
					videoEntry.setId(fileItem.id);
					videoEntry.setPictureTitle(fileItem.cPictureTitle);
					videoEntry.setDateCreated(fileItem.DateCreated);
					videoEntry.setDateModified(fileItem.DateModified);
					videoEntry.setPrefix(fileItem.prefix);
					videoEntry.setUid(fileItem.uid);
					videoEntry.setFileName(fileItem.cFilename);
					videoEntry.setComment(fileItem.comment);
					videoEntry.setMIME(fileItem.mime);
					videoEntry.setFileSize(fileItem.iFileSize);
					videoEntry.setWidth(fileItem.iWidth);
					videoEntry.setHeight(fileItem.iHeight);
					videoEntry.setDuration(fileItem.Duration);
					videoEntry.setAddToDbTime(fileItem.AddToDbTime);
					videoEntry.setDateTakenYearMonth(fileItem.YearMonth);
					videoEntry.setDateTakenYearMonthDay(fileItem.YearMonthDay);
					videoEntry.setDateTime(String.valueOf(fileItem.dateTime));
					videoEntry.setStatus(fileItem.status);
					videoEntry.setTranscodeStatus(fileItem.TranscodeStatus);
					videoEntry.setColorLevel(fileItem.ColorLevel);
					videoEntry.setOrientation(fileItem.Orientation);
					videoEntry.setMask(fileItem.mask);
					videoEntry.setRating(fileItem.rating);
					videoEntry.setImportYearMonthDay(fileItem.ImportYearMonthDay);
					videoEntry.setV1080P(fileItem.V1080P == 1);
					videoEntry.setV720P(fileItem.V720P == 1);
					videoEntry.setV480P(fileItem.V480P == 1);
					videoEntry.setV360P(fileItem.V360P == 1);
					videoEntry.setV240P(fileItem.V240P == 1);
					videoEntry.setIsNew(fileItem._new == 1);
					
					videoEntryList.add(videoEntry);
				}
				
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		
		return videoEntryList;
	}
	
	/**
	 * Moves files into the trash. This is the only trash operation whose home code is mapped and
	 * sent.
	 */
	public boolean deleteFileToTrashCan(int home, String[] fileIdList, QtsHttpCancelController cancel) throws Exception
	{
		return trashCommandHandle(home, fileIdList, DELETEFILETOTRASHCAN_MODE, cancel);
	}
	
	/**
	 * Recovers trashed files. The 0 passed as home is never read, because only the delete-to-trash
	 * branch maps home.
	 */
	public boolean recoverFileFromTrashCan(String[] fileIdList, QtsHttpCancelController cancel) throws Exception
	{
		return trashCommandHandle(0, fileIdList, RECOVERFILEFROMTRASHCAN_MODE, cancel);
	}
	
	/**
	 * Permanently removes the listed files from the trash. As with recovery, the home argument is
	 * unused.
	 */
	public boolean deleteFileFromTrashCan(String[] fileIdList, QtsHttpCancelController cancel) throws Exception
	{
		return trashCommandHandle(0, fileIdList, DELETEFILEFROMTRASHCAN_MODE, cancel);
	}
	
	/**
	 * Empties the whole trash. The null id list is never read, because the clean branch calls
	 * cleanTrashCan with no ids.
	 */
	public boolean cleanTrashCan(QtsHttpCancelController cancel) throws Exception
	{
		return trashCommandHandle(0, null, CLEANTRASHCAN_MODE, cancel);
	}
	
	/**
	 * Takes files out of a collection. The future yields a CommandOutputResponse, which is read
	 * through its VideoStationResponse<Void> type because only the status is used.
	 */
	public boolean removeFileFromCollection(String collectionId, String[] fileIdList, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<CommandOutputResponse> future = vs.removeFileFromAlbum(collectionId, fileIdList, null);
		
		VideoStationResponse<Void> response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
		
	}
	
	// Sends the trash-can request that matches the given mode.
	private boolean trashCommandHandle(int home, String[] fileIdList, int mode, QtsHttpCancelController cancel ) throws Exception
	{
		// Only the four trash wrappers call this method, each with one of the four mode constants,
		// so exactly one branch below assigns the future before it is registered and awaited.
		boolean result = false;
		Future<VideoStationResponse<Void>> future = null;
		VideoStationApiManager.Home vsamHome;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		// The modes are tested in order, and only this first one converts and sends the home code
		// along with the ids.
		if(mode == DELETEFILETOTRASHCAN_MODE)
		{
			vsamHome = getVideoStationApiManagerHome(home);
			future = vs.deleteFileToTrashCan(vsamHome, fileIdList, null);
		}
		else if(mode == RECOVERFILEFROMTRASHCAN_MODE)
		{
			future = vs.recoverFileFromTrashCan(fileIdList, null);
		}
		else if(mode == DELETEFILEFROMTRASHCAN_MODE)
		{
			future = vs.deleteFileFromTrashCan(fileIdList, null);
		}
		else if(mode == CLEANTRASHCAN_MODE)
		{
			future = vs.cleanTrashCan(null);
		}
		VideoStationResponse<Void> response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		// The shared status table: 0 gives true, -100 and 1 give false, -1 throws
		// QtsHttpParameterInvalidException, and every other code throws QtsHttpException.
		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Adds the given file ids to a collection through addFileListToCollection; the array is
	 * forwarded as is.
	 */
	public boolean copyToCollection(String collectionId, String[] fileId, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<CommandOutputResponse> future = vs.addFileListToCollection(collectionId, fileId, null);
		CommandOutputResponse response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Renames a collection and returns true only on status 0.
	 */
	public boolean editCollectionName(String collectionId, String name, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<CommandOutputResponse> future = vs.editCollectionName(collectionId, name, null);
		CommandOutputResponse response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Changes a collection's sharing settings and kind. shared, opened, expire and editbyo pass
	 * through unchanged, while type goes through the edit mapper. For example, 2 is sent as Smart,
	 * and 1 or 7 as Default.
	 */
	public boolean editCollectionType(String collectionId, int shared, int opened, String expire, int editbyo, int type, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		Future<CommandOutputResponse> future = null;
		EditCollectionType vsamEditCollectionType = getVideoStationApiManagerEditCollectionType(type);
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		future = vs.editCollectionType(collectionId, shared, opened, expire, editbyo, vsamEditCollectionType, null);
		
		CommandOutputResponse response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Changes only the expiration string of a collection, passed through unchanged.
	 */
	public boolean editCollectionExpiration(String collectionId, String expire, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<CommandOutputResponse> future = vs.editCollectionExpiration(collectionId, expire, null);
		CommandOutputResponse response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Replaces a collection's filter with the values in config. config is dereferenced
	 * immediately, so a null argument throws NullPointerException before any request is made.
	 */
	public boolean editCollectionFilter(String collectionId, VideoConfig config, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		// A library Config is built field by field from the caller's VideoConfig. The keywords
		// array reference is shared, not copied.
		VideoStationApiManager.Config vsConfig = new VideoStationApiManager.Config();
		
		vsConfig.type = config.type;
		vsConfig.rating = config.rating;
		vsConfig.ColorLevel = config.ColorLevel;
		vsConfig.keywords = config.keywords;
		
		Future<VideoStationResponse<Void>> future = vs.editCollectionFilter(collectionId, vsConfig, null);
		
		VideoStationResponse<Void> response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Starts transcoding of one video. The degree index is mapped to Degree, and the resolution
	 * mask built from the VIDEO_TRANSCODE_MASK_* flags is sent as given. For example, 0x18
	 * requests 720P and 1080P.
	 */
	public boolean videoTransCode(int degree, int mask, String videoId, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager.Degree vsamDegreeType = getVideoStationApiManagerTransCodeDegree(degree);
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<CommandOutputResponse> future = vs.videoTransCode(vsamDegreeType, mask, videoId, null);
		
		CommandOutputResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );
			
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
	/**
	 * Asks the server where playback should start for a requested seek time. It returns -1 unless
	 * the status is 0, in which case the reply's second field is parsed as a decimal int and
	 * widened to long.
	 */
	public long getSeekStartTime(String seekTime, String fildId, QtsHttpCancelController cancel) throws Exception
	{
		long seekStartTime = -1;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<VideoStationResponse<Void>> future = vs.getSeekStartTime(seekTime, fildId, null);
		VideoStationResponse<Void> response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				// A reply of "125" yields 125. A non-numeric or out-of-int-range value throws
				// NumberFormatException, which leaves the method uncaught.
				seekStartTime = Integer.parseInt(response.second);
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}

		
		return seekStartTime;
	}
	
	/**
	 * Reports whether a file has a subtitle. Status 0 gives true, and -100 or 1 give false. Unlike
	 * the other command methods, -1 also gives false instead of an exception, and any other code
	 * throws a generic QtsHttpException.
	 */
	public boolean checkSubTitleExist(String fildId, QtsHttpCancelController cancel) throws Exception
	{
		boolean result = false;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<VideoStationResponse<Void>> future = vs.checkSubTitleExist(fildId, null);
		
		VideoStationResponse<Void> response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}

		switch(response.status)
		{	
			case 0:
				result = true;
				break;
			case -100:
			case 1:
				break;
			default:
				QtsHttpException qtse;
				// -1 means no subtitle was found
				if(response.status == -1)
				{
					result = false;
				}
				else
				{
					qtse = new QtsHttpException();
					throw qtse;
				}
		}
		
		return result;
		
	}
	
	/**
	 * Fetches the details of one file into a single VideoEntry. It never returns null: for status
	 * -100 it returns a new entry whose setters were never called, and for any status other than 0
	 * or -100 it throws.
	 */
	public VideoEntry getFileInfo(String fildId, QtsHttpCancelController cancel) throws Exception
	{
		DebugLog.log(TAG + "getFileInfo");
		
		VideoEntry videoEntry = new VideoEntry();
		VideoInfoResponse response;
		
		VideoStationApiManager vs;
		
		vs = mCommManager.getVideoStationApiManager(VS_API);
		
		Future<VideoInfoResponse> future = vs.getVideoInfo(fildId, null);
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		DebugLog.log(TAG + "getFileInfo response.status:" + response.status);

		
		switch(response.status)
		{
			
			case -100:
				break;
			case 0:
				VideoInfoResponse.Info item = response.info;
				videoEntry.setMediaType(item.MediaType);
				// The id comes from the argument, not from the reply. The info object is copied
				// without keywords or the new flag, so those setters are never called here.
				videoEntry.setId(fildId);
				videoEntry.setPictureTitle(item.cPictureTitle);
				videoEntry.setDateCreated(item.DateCreated);
				videoEntry.setDateModified(item.DateModified);
				videoEntry.setPrefix(item.prefix);
				videoEntry.setUid(item.uid);
				videoEntry.setFileName(item.cFilename);
				videoEntry.setComment(item.comment);
				videoEntry.setMIME(item.mime);
				videoEntry.setFileSize(item.iFileSize);
				videoEntry.setWidth(item.iWidth);
				videoEntry.setHeight(item.iHeight);
				videoEntry.setDuration(item.Duration);
				videoEntry.setAddToDbTime(item.AddToDbTime);
				videoEntry.setDateTakenYearMonth(item.YearMonth);
				videoEntry.setDateTakenYearMonthDay(item.YearMonthDay);
				videoEntry.setDateTime(String.valueOf(item.dateTime));
				videoEntry.setStatus(item.status);
				videoEntry.setTranscodeStatus(item.TranscodeStatus);
				videoEntry.setColorLevel(item.ColorLevel);
				videoEntry.setOrientation(item.Orientation);
				videoEntry.setMask(item.mask);
				videoEntry.setRating(item.rating);
				videoEntry.setImportYearMonthDay(item.ImportYearMonthDay);
				videoEntry.setV1080P(item.V1080P == 1);
				videoEntry.setV720P(item.V720P == 1);
				videoEntry.setV480P(item.V480P == 1);
				videoEntry.setV360P(item.V360P == 1);
				videoEntry.setV240P(item.V240P == 1);
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		
		return videoEntry;
	}
	
	/**
	 * Lists the render devices the server can play to. For status 0 each device becomes a
	 * RenderDeviceInfo, with a DmcPlayerStatus attached only when the server sent one.
	 */
	public ArrayList<RenderDeviceInfo> getDmcRenderlist(QtsHttpCancelController cancel) throws Exception
	{
		ArrayList<RenderDeviceInfo> deviceList = new ArrayList<RenderDeviceInfo>();
		RenderListResponse response;
		
		VideoStationApiManager vs;
		
		// Sets the timeout on the static config shared with the communication manager to 15000
		// before the request. It is skipped when no login has built a config yet.
		if(config != null)
			config.setTimedout(15000);
		
		vs = mCommManager.getVideoStationApiManager(VS_API);
		
		Future<RenderListResponse> future = vs.getRenderList(null);
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		DebugLog.log(TAG + "getDmcRenderlist response.status:" + response.status);

		
		switch(response.status)
		{
			case -100:
				break;
			case 0:
				int itemCount = response.getItemCount();
				
				DebugLog.log(TAG + "getDmcRenderlist itemCount:" + itemCount);
				
				for(int i=0; i<itemCount; i++)
				{
					RenderListResponse.Device item = new RenderListResponse.Device();
					RenderDeviceInfo renderDeviceInfo = new RenderDeviceInfo();
					item = response.getItem(i, item);
					DebugLog.log(TAG + "getDmcRenderlist deviceName:" + item.deviceName);
					renderDeviceInfo.setDeviceID(item.deviceId);
					renderDeviceInfo.setDeviceName(item.deviceName);
					renderDeviceInfo.setType(item.type);
					renderDeviceInfo.setIp(item.ip);
					renderDeviceInfo.setMac(item.mac);
					renderDeviceInfo.setMaxVolume(item.maxVolume);
					// Numeric fields such as the protocol version here and the track counts and
					// volume below are stored as text through String.valueOf.
					renderDeviceInfo.setProtovers(String.valueOf(item.protovers));
					renderDeviceInfo.setModel(item.model);
					renderDeviceInfo.setDeviceType(item.deviceType);
					renderDeviceInfo.setActive(item.active);
					renderDeviceInfo.setInstalled(item.installed);
					
					// A device without a player status keeps no DmcPlayerStatus from this call, so
					// readers of RenderDeviceInfo must allow for its absence.
					if(item.playerStatus != null)
					{
						DebugLog.log(TAG + "getDmcRenderlist item.playerStatus != null");
						DmcPlayerStatus dmcPlayerStatus = new DmcPlayerStatus();
						dmcPlayerStatus.setDeviceName(item.playerStatus.deviceName);
						dmcPlayerStatus.setPlayerType(item.playerStatus.playerType);
						dmcPlayerStatus.setPlayerState(item.playerStatus.playerState);
						dmcPlayerStatus.setPlayMode(item.playerStatus.playMode);
						dmcPlayerStatus.setPlaylistTitle(item.playerStatus.playlistTitle);
						dmcPlayerStatus.setAppType(item.playerStatus.appType);
						dmcPlayerStatus.setTrackType(item.playerStatus.trackType);
						dmcPlayerStatus.setTrackContentType(item.playerStatus.trackContentType);
						dmcPlayerStatus.setCurrTrack(String.valueOf(item.playerStatus.currTrack));
						dmcPlayerStatus.setTotalTracks(String.valueOf(item.playerStatus.totalTracks));
						dmcPlayerStatus.setCurrTime(item.playerStatus.currTime);
						dmcPlayerStatus.setTotalTime(item.playerStatus.totalTime);
						dmcPlayerStatus.setVolume(String.valueOf(item.playerStatus.volume));
						renderDeviceInfo.setDmcPlayerStatus(dmcPlayerStatus);
					}
					deviceList.add(renderDeviceInfo);
				}
				
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		
		
		return deviceList;
	}
	
	/**
	 * Reads one page of the named play list through listContentsDetail. On status 0 it records
	 * videoCount and copies each item without keywords.
	 */
	public ArrayList<VideoEntry> getDmcPlayList(String playlistTitle, int currentPage, int count, QtsHttpCancelController cancel) throws Exception
	{
		ArrayList<VideoEntry> dmcPlayList = new ArrayList<VideoEntry>();
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<FileListResponse> future = vs.listContentsDetail(playlistTitle, currentPage, count, null);
		FileListResponse response;
		
		try 
		{
			if ( cancel != null )
				cancel.setObject( future );
			
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		DebugLog.log(TAG + "getDmcPlayList response.status:" + response.status);

		
		switch(response.status)
		{
			
			case -100:
				break;
			case 0:
				int itemCount = response.getItemCount();
				DebugLog.log(TAG + "getDmcPlayList itemCount:" + itemCount);
				setVideoCount(response.videoCount);
				
				
				for(int i=0; i<itemCount; i++)
				{
					VideoEntry videoEntry;
					FileItem holder = new FileItem();
					videoEntry  = new VideoEntry();
					FileItem fileItem = response.getItem(i, holder);
					
					videoEntry.setMediaType(fileItem.MediaType);
					videoEntry.setId(fileItem.id);
					videoEntry.setPictureTitle(fileItem.cPictureTitle);
					videoEntry.setDateCreated(fileItem.DateCreated);
					videoEntry.setDateModified(fileItem.DateModified);
					videoEntry.setPrefix(fileItem.prefix);
					videoEntry.setUid(fileItem.uid);
					videoEntry.setFileName(fileItem.cFilename);
					videoEntry.setComment(fileItem.comment);
					videoEntry.setMIME(fileItem.mime);
					videoEntry.setFileSize(fileItem.iFileSize);
					videoEntry.setWidth(fileItem.iWidth);
					videoEntry.setHeight(fileItem.iHeight);
					videoEntry.setDuration(fileItem.Duration);
					videoEntry.setAddToDbTime(fileItem.AddToDbTime);
					videoEntry.setDateTakenYearMonth(fileItem.YearMonth);
					videoEntry.setDateTakenYearMonthDay(fileItem.YearMonthDay);
					videoEntry.setDateTime(String.valueOf(fileItem.dateTime));
					videoEntry.setStatus(fileItem.status);
					videoEntry.setTranscodeStatus(fileItem.TranscodeStatus);
					videoEntry.setColorLevel(fileItem.ColorLevel);
					videoEntry.setOrientation(fileItem.Orientation);
					videoEntry.setMask(fileItem.mask);
					videoEntry.setRating(fileItem.rating);
					videoEntry.setImportYearMonthDay(fileItem.ImportYearMonthDay);
					videoEntry.setV1080P(fileItem.V1080P == 1);
					videoEntry.setV720P(fileItem.V720P == 1);
					videoEntry.setV480P(fileItem.V480P == 1);
					videoEntry.setV360P(fileItem.V360P == 1);
					videoEntry.setV240P(fileItem.V240P == 1);
					videoEntry.setIsNew(fileItem._new == 1);
					dmcPlayList.add(videoEntry);
				}
				
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		
		return dmcPlayList;
	}
	
	/**
	 * Reads the playback state of one render device. Status -4 returns an object with only the
	 * status text "-4" set, status 0 fills every field, and anything else throws. Unlike the list
	 * methods, -100 is not special here and ends in QtsHttpException.
	 */
	public DmcPlayerStatus getDmcPlaybackStatus(String renderID, QtsHttpCancelController cancel) throws Exception
	{
		DmcPlayerStatus dmcPlayerStatus = new DmcPlayerStatus();
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		Future<PlayerStatusResponse> future = vs.getPlayerStatus(renderID, null);
		PlayerStatusResponse response;
		
		try
		{
			if ( cancel != null )
				cancel.setObject( future );
			response = future.get();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		} 
		catch (ExecutionException e)
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		catch (CancellationException e) 
		{
			e.printStackTrace();
			QtsHttpException qtse = new QtsHttpCancellationException();
			throw qtse;
		}
		
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		DebugLog.log(TAG + "getDmcPlaybackStatus response.status:" + response.status);
		
		switch(response.status)
		{
			case -4:
				// The status is stored as text, so callers compare against "-4" or "0" rather than
				// ints.
				dmcPlayerStatus.setStatus(String.valueOf(response.status));
				break;
			case 0:
				dmcPlayerStatus.setStatus(String.valueOf(response.status));
				dmcPlayerStatus.setDeviceName(response.deviceName);
				dmcPlayerStatus.setPlayerType(response.playerType);
				dmcPlayerStatus.setPlayerState(response.playerState);
				dmcPlayerStatus.setPlayMode(response.playMode);
				dmcPlayerStatus.setPlaylistTitle(response.playlistTitle);
				dmcPlayerStatus.setAppType(response.appType);
				dmcPlayerStatus.setTrackType(response.trackType);
				dmcPlayerStatus.setTrackContentType(response.trackContentType);
				dmcPlayerStatus.setCurrTrack(String.valueOf(response.currTrack));
				dmcPlayerStatus.setTotalTracks(String.valueOf(response.totalTracks));
				dmcPlayerStatus.setCurrTime(response.currTime);
				dmcPlayerStatus.setTotalTime(response.totalTime);
				dmcPlayerStatus.setVolume(String.valueOf(response.volume));
				break;
			default:
				QtsHttpException qtse = new QtsHttpException();
				throw qtse;
		}
		return dmcPlayerStatus;
	}
	
	/**
	 * Starts playback of the given files on a render device. fildIdList is iterated directly, so
	 * null throws NullPointerException before any request, and an empty array sends an empty play
	 * list.
	 */
	public boolean dmcPlay(String renderID, String[] fildIdList, QtsHttpCancelController cancel) throws Exception
	{
		VideoStationResponse<Void> response;
		
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
		ArrayList<PlayItem> playItems = new ArrayList<PlayItem>();
		
		// One PlayItem per id, in the array's order, each marked as Video.
		for(String fileId : fildIdList)
		{
			PlayItem item = new PlayItem();
			item.mimeType = VideoStationApiManager.MediaType.Video;
			item.videoId = fileId;
			playItems.add(item);
		}
		
        Future<VideoStationResponse<Void>> future = vs.play(renderID, playItems, null);
        
        try
        {
            if ( cancel != null )
                    cancel.setObject( future );
            
            response = future.get();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        } 
        catch (ExecutionException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        catch (CancellationException e) 
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
		
        // The null response check happens inside operationResponse, which also turns the status
        // into the boolean result.
        return operationResponse(response);
	}
	
	/**
	 * Stops playback on the render device and returns the operationResponse verdict.
	 */
	public boolean dmcStop(String renderID, QtsHttpCancelController cancel) throws Exception
	{
		VideoStationResponse<Void> response;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
        
        Future<VideoStationResponse<Void>> future = vs.stop(renderID, null);
        
        try
        {
            if ( cancel != null )
                    cancel.setObject( future );
            
            response = future.get();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        } 
        catch (ExecutionException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        catch (CancellationException e) 
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        
        return operationResponse(response);
	}
	
	/**
	 * Pauses the render device, with the same failure mapping and status handling as dmcStop.
	 */
	public boolean dmcPause(String renderID, QtsHttpCancelController cancel) throws Exception
	{
		VideoStationResponse<Void> response;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
        
        Future<VideoStationResponse<Void>> future = vs.pause(renderID, null);
        
        try
        {
            if ( cancel != null )
                    cancel.setObject( future );
            
            response = future.get();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        } 
        catch (ExecutionException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        catch (CancellationException e) 
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        
        return operationResponse(response);
	}
	
	/**
	 * Skips to the next track on the render device.
	 */
	public boolean dmcNext(String renderID, QtsHttpCancelController cancel) throws Exception
	{
		VideoStationResponse<Void> response;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
        
        Future<VideoStationResponse<Void>> future = vs.next(renderID, null);
        
        try
        {
            if ( cancel != null )
                    cancel.setObject( future );
            
            response = future.get();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        } 
        catch (ExecutionException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        catch (CancellationException e) 
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
		
        return operationResponse(response);
	}
	
	/**
	 * Goes back to the previous track on the render device.
	 */
	public boolean dmcPrevious(String renderID, QtsHttpCancelController cancel) throws Exception
	{
		VideoStationResponse<Void> response;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
        
        Future<VideoStationResponse<Void>> future = vs.previous(renderID, null);
        
        try
        {
            if ( cancel != null )
                    cancel.setObject( future );
            
            response = future.get();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        } 
        catch (ExecutionException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        catch (CancellationException e) 
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
		
        return operationResponse(response);
	}
	
	/**
	 * Seeks the render device to the given time, sent unchanged as a long.
	 */
	public boolean dmcSeek(String renderID, long time, QtsHttpCancelController cancel) throws Exception
	{
		VideoStationResponse<Void> response;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
        
        Future<VideoStationResponse<Void>> future = vs.seek(renderID, time, null);
        
        try
        {
            if ( cancel != null )
                    cancel.setObject( future );
            
            response = future.get();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        } 
        catch (ExecutionException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        catch (CancellationException e) 
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
		
        return operationResponse(response);
	}
	
	
	/**
	 * Jumps to a track given as decimal text.
	 */
	public boolean dmcJump(String renderID, String trackOrder, QtsHttpCancelController cancel) throws Exception
	{
	
		VideoStationResponse<Void> response;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
        
        // The track order is parsed before the request is built. For example, "3" becomes 3, while
        // "three" or null throws NumberFormatException and nothing is sent.
        Future<VideoStationResponse<Void>> future = vs.jump(renderID, Integer.valueOf(trackOrder), null);
        
        try
        {
            if ( cancel != null )
                    cancel.setObject( future );
            
            response = future.get();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        } 
        catch (ExecutionException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        catch (CancellationException e) 
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
		
        return operationResponse(response);
	}
	
	
	/**
	 * Sets the render device's repeat behaviour. The DMC_REPEAT_* code is mapped first, so an
	 * unknown code is sent as Repeat.
	 */
	public boolean dmcRepeatMode(String renderID, int repeatMode, QtsHttpCancelController cancel) throws Exception
	{
		VideoStationResponse<Void> response;
		RepeatMode mode = getVideoStationApiManagerRepeatModeForDMC(repeatMode);
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
        
        Future<VideoStationResponse<Void>> future = vs.setRepeatMode(renderID, mode, null);
        
        try
        {
            if ( cancel != null )
                    cancel.setObject( future );
            
            response = future.get();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        } 
        catch (ExecutionException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        catch (CancellationException e) 
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        
        return operationResponse(response);	
	}
	
	/**
	 * Sets the render device's volume. The int is passed unchanged, with no range check here.
	 */
	public boolean dmcVolume(String renderID, int volume, QtsHttpCancelController cancel) throws Exception
	{
		VideoStationResponse<Void> response;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
        
        Future<VideoStationResponse<Void>> future = vs.setVolume(renderID, volume, null);
        
        try
        {
            if ( cancel != null )
                    cancel.setObject( future );
            
            response = future.get();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        } 
        catch (ExecutionException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        catch (CancellationException e) 
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        
        return operationResponse(response);
	}
	
	/**
	 * Deletes a play list by title. The result follows operationResponse's status table.
	 */
	public boolean dmcRemovePlayList(String playListTitle, QtsHttpCancelController cancel) throws Exception
	{
		VideoStationResponse<Void> response;
		VideoStationApiManager vs = mCommManager.getVideoStationApiManager(VS_API);
		
        Future<VideoStationResponse<Void>> future = vs.removePlayList(playListTitle, null);
        
        try
        {
            if ( cancel != null )
                    cancel.setObject( future );
            
            response = future.get();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        } 
        catch (ExecutionException e)
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        catch (CancellationException e) 
        {
            e.printStackTrace();
            QtsHttpException qtse = new QtsHttpCancellationException();
            throw qtse;
        }
        
        return operationResponse(response);
	}
	
	// Status 0 means success; -100 and 1 give false; -1 is an invalid parameter.
	private boolean operationResponse(VideoStationResponse<Void> response) throws Exception
	{
		boolean result = false;
		
		
		// The DMC methods hand their response here without checking it, so a null response from a
		// completed future is turned into a generic QtsHttpException here.
		if(response == null)
		{
			QtsHttpException qtse = new QtsHttpException();
			throw qtse;
		}
		
		DebugLog.log(TAG + "operationResponse response.status:" + response.status);
		
		// For example, status 0 returns true and 1 returns false. -2 is neither -1 nor one of the
		// listed cases, so it throws a plain QtsHttpException.
		switch(response.status)
		{
			case -100:
			case 1:
				break;
			case 0:
				result = true;
				break;
			default:
				QtsHttpException qtse;
				if(response.status == -1)
				{
					qtse = new QtsHttpParameterInvalidException();
				}
				else
				{
					qtse = new QtsHttpException();
				}
				throw qtse;
		}
		
		return result;
	}
	
}
