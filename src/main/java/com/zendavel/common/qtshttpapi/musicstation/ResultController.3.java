package com.zendavel.common.qtshttpapi.musicstation;

import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import java.util.Locale;

/*
 * Builds the list and detail request URLs of the music station media list API and hands
 * each of them on to the shared media list call.
 */
public class ResultController {

	/**
	 * Overloads without a timeout argument forward this value, which starts at -1.
	 */
	private int timeout = -1;

	public QTSHttpMusicAPIResult getSongList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection, int timeout) {
		// Each URL starts at "://" with no scheme, and host, port and sid come from the session.
		// Locale.US keeps the %d port in ASCII digits whatever the device locale is.
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs&sid=%s"
				, session.getServerHost(), session.getPortInt(), session.getSid());

		// Paging is all or nothing. With a pageSize of 0 or less, neither pagesize nor currpage is
		// sent.
		if(pageSize > 0)
		{
		    // A negative page is clamped to 0, so pageSize 20 with currentPage -3 appends
		    // "&pagesize=20&currpage=0".
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}

		// The sort values are appended exactly as given, with sortBy before desc. A null value
		// leaves its parameter out.
		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getArtistList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection) {
	    // The timeout field is passed through so this call behaves like the overload that takes a
	    // timeout.
	    return getArtistList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getArtistList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection, int timeout) {
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s"
				, session.getServerHost(), session.getPortInt(), session.getSid());

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}
		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getArtistDetailInfoList(Session session, CommandResultController commandResultController, String artistID, int pageSize, int currentPage,
			String sortType, String sortDirection) {
	    return getArtistDetailInfoList(session, commandResultController, artistID, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getArtistDetailInfoList(Session session, CommandResultController commandResultController, String artistID, int pageSize, int currentPage,
			String sortType, String sortDirection, int timeout) {
		// The artist ID goes into linkid with no check. A null artistID is formatted by %s as the
		// text "null".
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s&linkid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid(), artistID);

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}

		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getAlbumList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection) {
	    return getAlbumList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getAlbumList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection, int timeout) {
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid());

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage<0?0:currentPage)).toString();
		}

		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getAlbumDetailInfoList(Session session, CommandResultController commandResultController, String albumID, int pageSize, int currentPage,
			String sortType, String sortDirection) {
	    return getAlbumDetailInfoList(session, commandResultController, albumID, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getAlbumDetailInfoList(Session session, CommandResultController commandResultController, String albumID, int pageSize, int currentPage,
			String sortType, String sortDirection, int timeout) {
		QTSHttpMusicAPIResult albumDetailInfoListResult = null;
		// A null or empty album ID ends the call here with no request sent, and the method returns
		// null.
		if(albumID==null || albumID.equals("")){
			// A missing ID is reported as error code 90
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}else{
			String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s&linkid=%s"
				, session.getServerHost(), session.getPortInt(), session.getSid(), albumID);

			if(pageSize > 0)
			{
			    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
			}

			if(sortType != null)
			    urlString += "&sortBy=" + sortType;
			if(sortDirection != null)
			    urlString += "&desc=" + sortDirection;
			// The result is assigned only on this branch. Any path that skips it returns null.
			albumDetailInfoListResult = getMediaList(urlString, session, commandResultController, timeout);
		}
		// A caller must handle null even when commandResultController was null and so no error
		// code was recorded.
		return albumDetailInfoListResult;
	}

	public QTSHttpMusicAPIResult getGenreList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection) {
	    return getGenreList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getGenreList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection, int timeout) {
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid());

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}

		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getGenreDetailInfoList(Session session, CommandResultController commandResultController, String genreID, int pageSize, int currentPage,
			String sortType, String sortDirection) {
	    return getGenreDetailInfoList(session, commandResultController, genreID, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getGenreDetailInfoList(Session session, CommandResultController commandResultController, String genreID, int pageSize, int currentPage,
			String sortType, String sortDirection, int timeout) {
		// As in the artist detail, genreID is put into linkid unchecked, and null becomes the text
		// "null".
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s&linkid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid(), genreID);

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}

		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getRecentNewList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection) {
	    return getRecentNewList(session, commandResultController, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getRecentNewList(Session session, CommandResultController commandResultController, int pageSize, int currentPage, String sortType,
			String sortDirection, int timeout) {
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=recent&sid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid());

		if(pageSize > 0)
		{
		    urlString += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage < 0 ? 0 : currentPage)).toString();
		}

		if(sortType != null)
		    urlString += "&sortBy=" + sortType;
		if(sortDirection != null)
		    urlString += "&desc=" + sortDirection;

		return getMediaList(urlString, session, commandResultController, timeout);
	}

	/**
	 * The now playing list sends no paging or sort parameters.
	 */
	public QTSHttpMusicAPIResult getNowPlayingList(Session session, CommandResultController commandResultController) {
	    return getNowPlayingList(session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getNowPlayingList(Session session, CommandResultController commandResultController, int timeout) {
		 // The only query values are the fixed act and type plus the session sid.
		 String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=nowplaying&sid=%s"
			 	, session.getServerHost(), session.getPortInt(), session.getSid());

		 return getMediaList(urlString, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getRandomPlayListSongs(Session session, CommandResultController commandResultController) {
	    return getRandomPlayListSongs(session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getRandomPlayListSongs(Session session, CommandResultController commandResultController, int timeout) {
		// This request uses act=random instead of act=list, so the server picks the songs and no
		// paging or sort is sent.
		String urlString = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=playlist_songs&sid=%s"
			, session.getServerHost(), session.getPortInt(), session.getSid());
		return getMediaList(urlString, session, commandResultController, timeout);
	}

	/**
	 * The playlist methods take currPage before pageSize, while the detail methods take pageSize
	 * before currentPage. Swapping them at a call site still compiles.
	 */
	public QTSHttpMusicAPIResult getPublicPlaylist(Session session, CommandResultController commandResultController, int currPage, int pageSize, String sortType, String sortDirection) {
	    return getPublicPlaylist(session, commandResultController, currPage, pageSize, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getPublicPlaylist(Session session, CommandResultController commandResultController, int currPage, int pageSize, String sortType, String sortDirection, int timeout) {
		String requestUrl;
		String currPageString;
		String reqPageSizeString;

		// Playlist paging differs from the list methods. Here a value of 0 or less becomes an
		// empty string, not 0, and the parameter is still sent.
		if(currPage > 0){
			currPageString = Integer.toString(currPage);
		}else{
			currPageString = "";
		}

		if(pageSize > 0){
			reqPageSizeString = Integer.toString(pageSize);
		}else{
			reqPageSizeString = "";
		}

		// currpage comes before pagesize and both are always present. For example, currPage 0 with
		// pageSize 50 yields "&currpage=&pagesize=50".
		requestUrl = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s"
				, session.getServerHost(), session.getPortInt(), session.getSid(), currPageString, reqPageSizeString);

		if(sortType != null)
		    requestUrl += "&sortBy=" + sortType;
		if(sortDirection != null)
		    requestUrl += "&desc=" + sortDirection;

		return getMediaList(requestUrl, session, commandResultController, timeout);
	}

	/**
	 * The detail overload orders its arguments as pageSize, then currentPage, which is the reverse
	 * of getPublicPlaylist.
	 */
	public QTSHttpMusicAPIResult getPublicPlaylistDetail(Session session, CommandResultController commandResultController, String playlistID, int pageSize, int currentPage, String sortType, String sortDirection) {
	    return getPublicPlaylistDetail(session, commandResultController, playlistID, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getPublicPlaylistDetail(Session session, CommandResultController commandResultController, String playlistID, int pageSize, int currentPage, String sortType, String sortDirection, int timeout) {
		QTSHttpMusicAPIResult publicPlaylistDetailResult = null;
		// An empty or null playlist ID sets error code 90 when a controller is given and returns
		// null without a request.
		if(playlistID==null || playlistID.equals("")){
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}else{
			String requestUrl;
			String currPageString;
			String reqPageSizeString;

			// A page of 0 is sent as an empty value here, just like a negative page.
			if(currentPage > 0){
				currPageString = Integer.toString(currentPage);
			}else{
				currPageString = "";
			}
			if(pageSize > 0){
				reqPageSizeString = Integer.toString(pageSize);
			}else{
				reqPageSizeString = "";
			}


			// linkid is added last, after the paging pair, so the playlist ID always ends the
			// formatted part of the query.
			requestUrl = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s"
					, session.getServerHost(), session.getPortInt(), session.getSid(), currPageString, reqPageSizeString, playlistID);

			if(pageSize > 0)
			{
			    requestUrl += new StringBuilder("&pagesize=").append(pageSize).append("&currpage=").append((currentPage <= 0 ? 0 : currentPage)).toString();
			}

			if(sortType != null)
			    requestUrl += "&sortBy=" + sortType;
			if(sortDirection != null)
			    requestUrl += "&desc=" + sortDirection;

				publicPlaylistDetailResult =  getMediaList(requestUrl, session, commandResultController, timeout);
			}
		return publicPlaylistDetailResult;
	}

	public QTSHttpMusicAPIResult getUserPlaylist(Session session, CommandResultController commandResultController, int currPage, int pageSize, String sortType, String sortDirection) {
	    return getUserPlaylist(session, commandResultController, currPage, pageSize, sortType, sortDirection, timeout);
	}
	/**
	 * The user playlist list has the same parameter layout as the public one, and only the type
	 * value differs.
	 */
	public QTSHttpMusicAPIResult getUserPlaylist(Session session, CommandResultController commandResultController, int currPage, int pageSize, String sortType, String sortDirection, int timeout) {
		String requestUrl;
		String currPageString;
		String reqPageSizeString;

		// A currPage of 0 or less is sent as "&currpage=" with no value, not omitted.
		if(currPage > 0){
			currPageString = Integer.toString(currPage);
		}else{
			currPageString = "";
		}

		if(pageSize > 0){
			reqPageSizeString = Integer.toString(pageSize);
		}else{
			reqPageSizeString = "";
		}

		// With currPage 2 and pageSize 0 the query carries "&currpage=2&pagesize=".
		requestUrl = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s"
				, session.getServerHost(), session.getPortInt(), session.getSid(), currPageString, reqPageSizeString);


		if(sortType != null)
		    requestUrl += "&sortBy=" + sortType;
		if(sortDirection != null)
		    requestUrl += "&desc=" + sortDirection;

		return getMediaList(requestUrl, session, commandResultController, timeout);
	}

	public QTSHttpMusicAPIResult getUserPlaylistDetail(Session session, CommandResultController commandResultController, String playlistID, int pageSize, int currentPage, String sortType, String sortDirection) {
	    return getUserPlaylistDetail(session, commandResultController, playlistID, pageSize, currentPage, sortType, sortDirection, timeout);
	}

	public QTSHttpMusicAPIResult getUserPlaylistDetail(Session session, CommandResultController commandResultController, String playlistID, int pageSize, int currentPage, String sortType, String sortDirection, int timeout) {
		QTSHttpMusicAPIResult userPlaylistDetailResult = null;
		// This check matches the public playlist detail. A missing ID gives error code 90 and a
		// null result.
		if(playlistID==null || playlistID.equals("")){
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}else{
			String requestUrl;
			String currPageString;
			String reqPageSizeString;

			// Page and size values of 0 or less turn into empty strings, not 0.
			if(currentPage > 0){
				currPageString = Integer.toString(currentPage);
			}else{
				currPageString = "";
			}
			if(pageSize > 0){
				reqPageSizeString = Integer.toString(pageSize);
			}else{
				reqPageSizeString = "";
			}
			// The playlist ID follows the paging pair as linkid, and sort parameters are appended
			// after it.
			requestUrl = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s"
					, session.getServerHost(), session.getPortInt(), session.getSid(), currPageString, reqPageSizeString, playlistID);

			if(sortType != null)
			    requestUrl += "&sortBy=" + sortType;
			if(sortDirection != null)
			    requestUrl += "&desc=" + sortDirection;

			// The result is assigned only when an ID was given, so the rejected path returns null.
			userPlaylistDetailResult = getMediaList(requestUrl, session, commandResultController, timeout);
		}
		return userPlaylistDetailResult;
	}

	public QTSHttpMusicAPIResult getPlaylist(Session session, CommandResultController commandResultController, int currPage, int pageSize, String sortType, String sortDirection) {
	    // The timeout field is forwarded so this call matches the overloads that take an explicit
	    // timeout.
	    return getPlaylist(session, commandResultController, currPage, pageSize, sortType, sortDirection, timeout);
	}

}
