/*
 * Wraps a video HTTP API under /video/api with one Java method per server action. Each method
 * fills the action or list type into a script template with String.format, then appends query
 * parameters. Most calls use a RestTemplate from the base wrapper: single-object replies are
 * mapped with postForObject, and list replies are streamed through XML extractors that write rows
 * into the SQLite database from NasApiDbHelper. Downloads reuse the same URL builders and add a
 * Range header, while play and post send raw HttpURLConnection requests. The inner handler classes
 * turn file-list and timeline XML into database rows.
 */
package com.zendavel.nasapi.cgiwrapper.cgi;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.apiframework.response.DownloadResponseExtractor;
import com.zendavel.apiframework.response.InsertHelper;
import com.zendavel.apiframework.response.XmlResponseExtractor;
import com.zendavel.common.qtshttpapi.util.CommandHelper;
import com.zendavel.common.qtshttpapi.util.CommonFunctions;
import com.zendavel.debugtools.DebugLog;
import com.zendavel.nasapi.cgiwrapper.AbstractCgiWrapper;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.cgiwrapper.db.NasApiDbHelper;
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
import com.zendavel.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Declares no fields of its own. hostUrl, ctx, config, createRestTemplate and getMathRandom come
 * from the base wrapper. Every method creates its own RestTemplate, so calls share no request
 * state apart from the database that the extractors write into.
 */
public class VideoStationPro extends AbstractCgiWrapper {

	/**
	 * Hands the context and request config to the base wrapper. The SSL flag and server ID that
	 * post reads later come from that config.
	 */
	public VideoStationPro(Context ctx, RequestConfig config) {
		super(ctx, config);
	}

	/**
	 * Prefix placed between hostUrl and every script template below, so each URL has the form host
	 * + /video/api + script + query.
	 */
	private static final String ApiPath = "/video/api";
	/**
	 * The %s is filled by String.format with the list type, for example videos, folders,
	 * folderItems, trash or a caller-supplied type. Any {name} placeholders appended after it pass
	 * through format untouched and are expanded later by RestTemplate.
	 */
	private static final String List = "/list.php?t=%s";
	private static final String VideoAllFileList = "videos"; 
	private static final String FolderList = "folders";
	private static final String CaptionExist = "captionexist";
	private static final String FolderItems = "folderItems";
	private static final String TimeLineList = "timeline-v";
	private static final String TimeLineRecentlyList = "timeline-import-v";
	/**
	 * Thumbnail script. The %s becomes the m parameter, which getMoviePoster and
	 * getVideoThumbnailImage compare with the download action to decide whether to fetch bytes or
	 * only return the URL.
	 */
	private static final String Thumb = "/thumb.php?m=%s";
	/**
	 * Action value compared with the caller's a argument in the three download-capable builders.
	 * Only an exact match, together with a non-null callback, triggers a request; any other value
	 * just yields the URL.
	 */
	private static final String Donwnload = "download";
	private static final String GetImdbInfo = "get_imdb_info";
	private static final String RmMf = "rm_mf";
	private static final String SaveMf = "save_mf";
	private static final String AddMf = "add_mf";
	private static final String GetMf = "get_mf";
	private static final String GetAf = "get_af";
	private static final String SaveConfig = "saveConfig";
	private static final String ListRenderers = "listRenderers";
	private static final String ListPlayers = "listPlayers";
	private static final String ListContents = "listContents";
	private static final String GetPlayerStatus = "getPlayerStatus";
	private static final String PlayItems = "playItems";
	private static final String Send = "send";
	private static final String RemovePlaylist = "removePlaylist";

	/**
	 * Script templates whose %s becomes the a (action) parameter. Dmc serves the renderer and
	 * player controls, Utility the folder and lookup helpers, User the saveConfig call, and Email
	 * the send action.
	 */
	private static final String Dmc = "/dmc.php?a=%s";
	private static final String Play = "/play.php?a=%s";
	private static final String Utility = "/utility.php?a=%s";
	private static final String User = "/user.php?a=%s";
	private static final String Email = "/email.php?a=%s";
	
	private static final String Jump = "jump";
	private static final String Stop = "stop";
	private static final String Next = "next";
	private static final String Prev = "prev";
	private static final String Pause = "pause";
	private static final String Seek = "seek";
	private static final String SetRepeatMode = "setRepeatMode";
	private static final String SetVolume = "setVolume";
	private static final String ListContentsDetail = "list_contents_detail";
	private static final String RemoveFromAlbum = "removeFromAlbum";
	/**
	 * Video script used for per-file actions such as trash, rating, title and streaming. Its %s
	 * takes the action name.
	 */
	private static final String Video = "/video.php?a=%s";
	private static final String GetStartSecond = "get_start_second";
	private static final String GetInfo = "getInfo";
	private static final String Album = "/album.php?a=%s";
	private static final String CreateAlbum = "createAlbum";
	private static final String RemoveAlbum = "removeAlbum";
	private static final String SetAlbumName = "setAlbumName";
	private static final String SetAlbumType = "setAlbumType";
	private static final String SetExpiration = "setExpiration";
	private static final String SetAlbumConfig = "setAlbumConfig";
	private static final String Trash = "trash";
	private static final String Recover = "recover";
	private static final String CleanFile = "cleanFile";
	private static final String CleanAll = "cleanAll";
	private static final String SetTitle = "setTitle";
	private static final String Transcode = "transcode";
	private static final String SetRatings = "setRatings";
	private static final String SetColorLabel = "setColorLabel";
	private static final String SetKeyword = "setKeyword";
	private static final String SetComment = "setComment";
	private static final String AddToAlbum = "addToAlbum";
	private static final String SetVideoType = "setvideotype";
	/**
	 * Has no %s and no query string, so uploadFile appends its parameters starting with '?'
	 * instead of '&' and skips String.format.
	 */
	private static final String Upload = "/upload.php";
	private static final String Display = "display";
	
	/**
	 * Builds list.php?t=videos with sort, page, count and h parameters, plus one optional filter
	 * whose parameter name is q itself. For example, q="keyword" and mt="cat" append
	 * "&keyword={mt}", which expands to "&keyword=cat". When q is null, no filter is sent.
	 */
	public FileListResponse getAllFileList(String sid, String s, String sd, String p, String c , int h, String q, String mt)
	{
		String postParam = "&s={s}&sd={sd}&sid={sid}&p={p}&c={c}&h={h}";
		if(q!=null) 
			postParam+="&"+q+"={mt}";
		// Only the %s is consumed here. The {s}, {sd} and other brace placeholders survive format
		// and are resolved by RestTemplate from the trailing arguments.
		String urlResource = String.format(hostUrl + ApiPath + List +postParam , VideoAllFileList);
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = new FileListResponse(ctx);
        // RestTemplate binds varargs to placeholders by position, not by name, so s, sd, sid, p,
        // c, h, mt must stay in the same order as the placeholders in postParam. The handler fills
        // the pre-built response and writes its items into the database, and execute returns
        // whatever the handler produces.
        response = restTemplate.execute(urlResource, HttpMethod.POST, null,
        		new FileListResponseHandler(FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), s, sd, sid, p, c, h, mt);
		return response;
	}

	/**
	 * Fetches the timeline groups. pool fills the {a} placeholder, and sort direction is fixed to
	 * DESC. Parsing goes through TimeLineResponseExtractor rather than the item extractor because
	 * the reply nests date groups inside timeline entries.
	 */
	public TimeLineListResponse getTimeLineList(String sid , String pool , int h, String q, String mt)
	{
		String postParam = "&sid={sid}&a={a}&h={h}&sd=DESC";
		final int recentlyImport = -2;
		if(q!=null) 
			postParam+="&"+q+"={mt}";
		String tmp = TimeLineList;
		// pool must be non-null. A pool of "-2" switches the list type to timeline-import-v, while
		// any other value, for example "5", yields t=timeline-v&a=5.
		if(pool.equals(String.valueOf(recentlyImport)))
			tmp = TimeLineRecentlyList;
		
		String urlResource = String.format(hostUrl + ApiPath + List +postParam , tmp);
		RestTemplate restTemplate = createRestTemplate();
        return restTemplate.execute(urlResource, HttpMethod.POST, null,
        		new TimeLineResponseExtractor(), sid, pool, h, mt);
	}
	
	/**
	 * Lists the videos of one timeline entry. The arguments are passed starting with pool because
	 * pool fills the first placeholder, {a}, followed by d, s, sd, sid, p, c, h and the optional
	 * mt.
	 */
	public FileListResponse getTimeLineFileList(String sid , String pool , String d, String s, String sd, String p, String c, int h, String q, String mt)
	{
		String postParam = "&a={a}&d={d}&s={s}&sd={sd}&sid={sid}&p={p}&c={c}&h={h}";
		if(q!=null) 
			postParam+="&"+q+"={mt}";
		String urlResource = String.format(hostUrl + ApiPath + List +postParam , VideoAllFileList);
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = new FileListResponse(ctx);
        response =  restTemplate.execute(urlResource, HttpMethod.POST, null,
                new FileListResponseHandler(FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), pool, d, s, sd, sid, p, c, h, mt);
		return response;
	}
	
	/**
	 * Lists folders under dir with the plain XmlResponseExtractor. Unlike the file lists, there is
	 * no h parameter, no optional filter and no Keyword collection.
	 */
	public FolderListResponse getFolderList(String sid, String dir, String s, String sd, String p, String c)
	{
		String postParam = "&dir={dir}&s={s}&sd={sd}&sid={sid}&p={p}&c={c}";
		String urlResource = String.format(hostUrl + ApiPath + List +postParam , FolderList);
		RestTemplate restTemplate = createRestTemplate();
		FolderListResponse response = new FolderListResponse(ctx);
        response =  restTemplate.execute(urlResource, HttpMethod.POST, null,
                new XmlResponseExtractor<>(FolderListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), dir, s, sd, sid, p, c);
		return response;
	}
	
	/**
	 * Same query as getAllFileList plus dir, but with list type folderItems, so results are
	 * limited to the given folder. Keyword elements are gathered by FileListResponseHandler.
	 */
	public FileListResponse getFolderFileList(String sid, String dir, String s, String sd, String p, String c, int h,  String q, String mt)
	{
		String postParam = "&dir={dir}&s={s}&sd={sd}&sid={sid}&p={p}&c={c}&h={h}";
		if(q!=null) 
			postParam+="&"+q+"={mt}";
		String urlResource = String.format(hostUrl + ApiPath + List +postParam , FolderItems);
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = new FileListResponse(ctx);
		response =  restTemplate.execute(urlResource, HttpMethod.POST, null,
        		new FileListResponseHandler(FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), dir, s, sd, sid, p, c, h, mt);
        return response;
	}	
	
	/**
	 * stype is used directly as the list type. The {mt} placeholder is only added when mt is
	 * non-empty, yet mt is passed as the sixth value in both cases; positional binding still fills
	 * s, sd, sid, p and c first.
	 */
	public AlbumListResponse getCollections(String sid, String stype, String s, String sd, String p, String c, String mt)
	{
		String postParam = "&s={s}&sd={sd}&sid={sid}&p={p}&c={c}";
		if (mt != null && !mt.equals(""))
		{
			postParam+="&mt={mt}";
		}
		
		String urlResource = String.format(hostUrl + ApiPath + List +postParam , stype);
		RestTemplate restTemplate = createRestTemplate();
		AlbumListResponse response = new AlbumListResponse(ctx);
    	response  =  restTemplate.execute(urlResource, HttpMethod.POST, null,
            new XmlResponseExtractor<>(AlbumListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), s, sd, sid, p, c,mt);
		return response;
	}
	
	/**
	 * Lists the files of one collection. The collection identifier a fills the first placeholder,
	 * and the optional q/mt filter works as in getAllFileList.
	 */
	public FileListResponse getCollectionFileList(String sid, String a, String s, String sd, String p, String c, int h,  String q, String mt)
	{
		String postParam = "&a={a}&s={s}&sd={sd}&sid={sid}&p={p}&c={c}&h={h}";
		if(q!=null) 
			postParam+="&"+q+"={mt}";
		String urlResource = String.format(hostUrl + ApiPath + List +postParam , VideoAllFileList);
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = new FileListResponse(ctx);
		response =  restTemplate.execute(urlResource, HttpMethod.POST, null,
        		new FileListResponseHandler(FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), a, s, sd, sid, p, c, h, mt);
        return response;
	}

	/**
	 * Plain videos list with no filter parameter. The arguments cover exactly the six
	 * placeholders.
	 */
	public FileListResponse getRecentImportFileList(String sid, String s, String sd, String p, String c,  int h)
	{
		String postParam = "&s={s}&sd={sd}&sid={sid}&p={p}&c={c}&h={h}";
		String urlResource = String.format(hostUrl + ApiPath + List +postParam , VideoAllFileList);
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = new FileListResponse(ctx);
		response =  restTemplate.execute(urlResource, HttpMethod.POST, null,
        		new FileListResponseHandler(FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), s, sd, sid, p, c, h);
        return response;
	}
	
	/**
	 * Like getRecentImportFileList, but the sort key is fixed to timeline, so the caller supplies
	 * only the direction, page, count and h.
	 */
	public FileListResponse getRecentVideosTakenFileList(String sid, String sd, String p, String c, int h)
	{
		String postParam = "&s=timeline&sd={sd}&sid={sid}&p={p}&c={c}&h={h}";
		String urlResource = String.format(hostUrl + ApiPath + List +postParam , VideoAllFileList);
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = new FileListResponse(ctx);
        response =  restTemplate.execute(urlResource, HttpMethod.POST, null,
        		new FileListResponseHandler(FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), sd, sid, p, c, h);
		return response;
	}
	
	/**
	 * Posts album.php?a=createAlbum with type fixed to default. The arguments follow placeholder
	 * order (name first, sid last), not the method's parameter order.
	 */
	public CommandOutputResponse createCollection(String sid, String name, int shared, int opened, String expire ,int editbyo )
	{
		String postParam = "&type=default&name={name}&shared={shared}&opened={opened}&expire={expire}&editbyo={editbyo}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Album + postParam , CreateAlbum);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, name, shared, opened, expire , editbyo, sid);
		// postForObject yields null when the reply has no body. Replacing it with a fresh object
		// means this method and every postForObject method below return a non-null response.
		if(response == null)
		{
			response = new CommandOutputResponse();
		}
		return response;
	}
	
	/**
	 * Same request as createCollection, but with type=smart and an extra config value, which is
	 * passed before sid to match its placeholder position.
	 */
	public CommandOutputResponse creareSmartCollection(String sid, String name, int shared, int opened, String expire ,int editbyo, String config )
	{
		String postParam = "&type=smart&name={name}&shared={shared}&opened={opened}&expire={expire}&editbyo={editbyo}&config={config}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Album + postParam , CreateAlbum);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, name, shared, opened, expire , editbyo, config , sid);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}
		return response;
	}
	
	/**
	 * Removes the album identified by f through album.php?a=removeAlbum.
	 */
	public CommandOutputResponse removeCollection(String sid, String f)
	{
		String postParam = "&f={f}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Album + postParam , RemoveAlbum);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, f, sid);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}
		return response;
	}
	
	/**
	 * Renames album f. The name value is sent through template expansion, which URI-encodes it.
	 */
	public CommandOutputResponse editCollectionName(String sid, String f, String name)
	{
		String postParam = "&f={f}&name={name}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Album + postParam , SetAlbumName);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, f, name , sid);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}
		return response;
	}
	
	/**
	 * Updates sharing, open, expiry and edit flags together with the type. The arguments are
	 * reordered to f, shared, opened, expire, editbyo, type, sid to follow the placeholders.
	 */
	public CommandOutputResponse editCollectionType(String sid, String f, int shared, int opened, String expire ,int editbyo, String type )
	{
		String postParam = "&f={f}&shared={shared}&opened={opened}&expire={expire}&editbyo={editbyo}&type={type}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Album + postParam , SetAlbumType);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, f, shared, opened, expire , editbyo, type , sid);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}
		return response;
	}
	
	/**
	 * Changes only the expiration of album f.
	 */
	public CommandOutputResponse editCollectionExpiration(String sid, String f, String expire)
	{
		String postParam = "&f={f}&expire={expire}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Album + postParam , SetExpiration);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, f, expire , sid);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}
		return response;
	}
	
	/**
	 * Sends a new filter config for album f. The raw VideoStationResponse class is passed to
	 * postForObject, so the result is an unchecked assignment to VideoStationResponse<Void>.
	 */
	public VideoStationResponse<Void> editCollectionFilter(String sid, String f, String config)
	{
		String postParam = "&f={f}&config={config}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Album + postParam , SetAlbumConfig);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, f, config , sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}	

	/**
	 * Reads the trash through list.php?t=trash with the sort key fixed to timeline. Parsing uses
	 * FileListResponseHandler, and the optional q/mt filter is handled as in the other lists.
	 */
	public FileListResponse getTrashCan(String sid , String sd, String p, String c, String q, String mt)
	{
		String postParam = "&s=timeline&sd={sd}&sid={sid}&p={p}&c={c}";
		if(q!=null) 
			postParam+="&"+q+"={mt}";
		String urlResource = String.format(hostUrl + ApiPath + List +postParam ,  Trash);
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = new FileListResponse(ctx);
        response =  restTemplate.execute(urlResource, HttpMethod.POST, null,
        		new FileListResponseHandler(FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), sd, sid, p, c, mt);
		return response;
	}	
	
	/**
	 * Only sid and h are template variables. Each file ID is concatenated literally as a repeated
	 * f[] parameter, so fid {"A1","B2"} gives "&sid={sid}&h={h}&f[]=A1&f[]=B2". An empty array
	 * sends no f[], and a null array throws NullPointerException in the loop.
	 */
	public VideoStationResponse<Void> deleteFileToTrashCan(String sid, int h, String fid[])
	{
		String postParam = "&sid={sid}&h={h}";
		StringBuilder sb = new StringBuilder();
		for(String id : fid)
			sb.append("&f[]="+id);
		postParam+=sb.toString();
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , Trash);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid, h);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Restores the listed files from the trash with video.php?a=recover. IDs are appended as
	 * literal f[] entries, and only sid is a template variable.
	 */
	public VideoStationResponse<Void> recoverFileFromTrashCan(String sid, String fid[])
	{
		String postParam = "&sid={sid}";
		StringBuilder sb = new StringBuilder();
		for(String id : fid)
			sb.append("&f[]="+id);
		postParam+=sb.toString();
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , Recover);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Permanently deletes the listed trash entries with the cleanFile action, using the same f[]
	 * array encoding as recoverFileFromTrashCan.
	 */
	public VideoStationResponse<Void> deleteFileFromTrashCan(String sid, String fid[])
	{
		String postParam = "&sid={sid}";
		StringBuilder sb = new StringBuilder();
		for(String id : fid)
			sb.append("&f[]="+id);
		postParam+=sb.toString();
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , CleanFile);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}	
	
	/**
	 * Empties the whole trash with the cleanAll action. No file list is needed.
	 */
	public VideoStationResponse<Void> cleanTrashCan(String sid)
	{
		String postParam = "&sid={sid}";

		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , CleanAll);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Sets the title of file f. The title is expanded as a template variable, so it is
	 * URI-encoded.
	 */
	public CommandOutputResponse setFileTitle(String sid, String f, String title)
	{
		String postParam = "&sid={sid}&f={f}&title={title}";
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , SetTitle);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, sid, f, title);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}		
		return response;
	}
	
	/**
	 * The method takes degree and mask before f, but the URL orders them sid, f, degree, mask, and
	 * the arguments follow the URL order.
	 */
	public CommandOutputResponse videoTransCode(String sid , int degree, String mask, String f)
	{
		String postParam = "&sid={sid}&f={f}&degree={degree}&mask={mask}";
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , Transcode);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, sid, f, degree, mask);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}		
		return response;
	}	
	
	/**
	 * rating precedes f in the signature but follows it in the URL, so the arguments are passed as
	 * sid, f, rating.
	 */
	public CommandOutputResponse setRating(String sid, int rating, String f)
	{
		String postParam = "&sid={sid}&f={f}&rating={rating}";
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , SetRatings);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, sid, f, rating);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}		
		return response;
	}
	
	/**
	 * Same pattern as setRating, with the color label value in place of the rating.
	 */
	public CommandOutputResponse setColorLabel(String sid, int color, String f)
	{
		String postParam = "&sid={sid}&f={f}&color={color}";
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , SetColorLabel);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, sid, f, color);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}		
		return response;
	}
	
	/**
	 * Sends a keyword for file f with an append flag passed through as given. The reply maps to
	 * KeywordItemResponse instead of the generic command output.
	 */
	public KeywordItemResponse setFileKeyword(String sid, String f, String keyword, int append)
	{
		String postParam = "&sid={sid}&f={f}&keyword={keyword}&append={append}";
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , SetKeyword);
		RestTemplate restTemplate = createRestTemplate();
		KeywordItemResponse response = restTemplate.postForObject(urlResource, null, KeywordItemResponse.class, sid, f, keyword, append);
		if(response == null)
		{
			response = new KeywordItemResponse();
		}		
		return response;
	}
	
	/**
	 * Sets the comment text of file f through the setComment action.
	 */
	public CommandOutputResponse setFileComment(String sid, String f, String comment)
	{
		String postParam = "&sid={sid}&f={f}&comment={comment}";
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , SetComment);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, sid, f, comment);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}		
		return response;
	}
	
	/**
	 * Calls utility.php?a=get_imdb_info with the lookup value v and maps the reply to
	 * ImdbFileItemResponse.
	 */
	public ImdbFileItemResponse getIMDBInfo(String sid, String v)
	{
		String postParam = "&sid={sid}&v={v}";
		String urlResource = String.format(hostUrl + ApiPath + Utility + postParam , GetImdbInfo);
		RestTemplate restTemplate = createRestTemplate();
		ImdbFileItemResponse response = restTemplate.postForObject(urlResource, null, ImdbFileItemResponse.class, sid, v);
		if(response == null)
		{
			response = new ImdbFileItemResponse();
		}		
		return response;
	}
	
	/**
	 * Always returns the thumbnail URL, with sid and f concatenated directly without encoding.
	 * Only when a equals the download action and cb is non-null does it also fetch the image,
	 * using DownloadResponseExtractor with fullfilename, range and cb.
	 */
	public String getMoviePoster(String sid, String a, final String f, final long range,final String fullfilename,DownloadResponseExtractor.DownloadProgressCallback cb)
	{
		String postParam = "&sid="+sid;
		postParam +="&f="+f;
		String urlResource = String.format(hostUrl + ApiPath + Thumb + postParam , a);
		if(Donwnload.equals(a))
 		{
			if(cb!=null)
			{
				RestTemplate restTemplate = createRestTemplate();
		        DownloadResponseExtractor responseExtractor = new DownloadResponseExtractor(fullfilename, range, cb);
		        // Asks the server to start at byte offset range. For example, range 1048576 sends
		        // "Range: bytes=1048576-", and 0 requests the whole body.
		        RequestCallback requestCallback = new RequestCallback() {
		            public void doWithRequest(ClientHttpRequest request) throws IOException {
		                HttpHeaders headers = request.getHeaders();
		                headers.set("Range", "bytes=" + range + "-");
		            }
		        };
		        restTemplate.execute(urlResource, HttpMethod.POST, requestCallback, responseExtractor); 
			}
		}
		return urlResource;
	}

	/**
	 * Builds a video.php URL for action a with sid, f, an optional ac, and vt. It downloads under
	 * the same download-action and non-null-callback rule as getMoviePoster, resuming from range
	 * through the Range header.
	 */
	public String getVideoFile(String sid, String a, String f , String ac, String vt , final long range, final String fullfilename,DownloadResponseExtractor.DownloadProgressCallback cb)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("&sid="+sid);
		sb.append("&f="+f);
		if(ac!=null && !ac.equals(""))
			sb.append("&ac="+ac);
		sb.append("&vt="+vt);
		String urlResource = String.format(hostUrl + ApiPath + Video + sb.toString() , a);
		if(Donwnload.equals(a))
 		{
			if(cb!=null)
			{
				RestTemplate restTemplate = createRestTemplate();
		        DownloadResponseExtractor responseExtractor = new DownloadResponseExtractor(fullfilename, range, cb);
		        RequestCallback requestCallback = new RequestCallback() {
		            public void doWithRequest(ClientHttpRequest request) throws IOException {
		                HttpHeaders headers = request.getHeaders();
		                headers.set("Range", "bytes=" + range + "-");
		            }
		        };
		        restTemplate.execute(urlResource, HttpMethod.POST, requestCallback, responseExtractor); 
			}
		}		
		return urlResource;
	}
	
	/**
	 * Makes no request. It returns a video.php?a=display URL with rt=1 and s appended for the
	 * caller to open, and ac is omitted when null or empty.
	 */
	public String getOnTheFlyVideoFile(String sid, String f , String ac , String s )
	{
		StringBuilder sb = new StringBuilder();
		sb.append("&sid="+sid);
		sb.append("&f="+f);
		if(ac!=null && !ac.equals(""))
			sb.append("&ac="+ac);
		sb.append("&s="+s);
		sb.append("&rt="+1);
		
		return String.format(hostUrl + ApiPath + Video + sb.toString() , Display);
	}
	
	/**
	 * Adds the listed files to album through the addToAlbum action. Only sid and album are
	 * template variables, and the IDs are appended as literal f[] parameters.
	 */
	public CommandOutputResponse addFileListToCollection(String sid, String album, String fid[])
	{
		String postParam = "&sid={sid}&album={album}";
		StringBuilder sb = new StringBuilder();
		for(String id : fid)
			sb.append("&f[]="+id);
		postParam+=sb.toString();
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , AddToAlbum);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, sid, album);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}
		return response;
	}
	
	/**
	 * Sets the video type vt of file f through setvideotype.
	 */
	public VideoStationResponse<Void> setFileMediaType(String sid , String f,String vt)
	{
		String postParam = "&sid={sid}&f={f}&vt={vt}";
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , SetVideoType);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid, f,vt);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}		
		return response;
	}
	
	/**
	 * Uploads one local file as multipart form data to upload.php. The query placeholders are
	 * expanded from sid, album, h and d in that order.
	 */
	public FileUploadResponse uploadFile(String sid, String album, int h, String d, String files )
	{
		String postParam = "?sid={sid}&album={album}&h={h}&d={d}";
		String urlResource = hostUrl + ApiPath + Upload + postParam;
		RestTemplate restTemplate = createRestTemplate();
		MultiValueMap<String, Object> multPartRequest = new LinkedMultiValueMap<String, Object>();
		// files is a local path. FileSystemResource makes RestTemplate's form converter send it as
		// a multipart part named "files", carrying the file's name and contents.
		multPartRequest.add("files",  new FileSystemResource(files));
		FileUploadResponse response  = restTemplate.postForObject(urlResource, multPartRequest, FileUploadResponse.class,  sid, album, h, d);
		if(response == null)
		{
			response = new FileUploadResponse();
		}
		return response;
	}
	
	
	/**
	 * Like getMoviePoster, but t=video is inserted right after m=%s, and s and gif are added. It
	 * returns the URL every time and downloads only for the download action with a non-null
	 * callback.
	 */
	public String getVideoThumbnailImage(String sid, String a, String s, String gif,String f,final long range, final String fullfilename,DownloadResponseExtractor.DownloadProgressCallback cb)
	{
		String postParam = "&s="+s;
		postParam +="&gif="+gif;
		postParam +="&sid="+sid;
		postParam +="&f="+f;
		String urlResource = String.format(hostUrl + ApiPath + Thumb + "&t=video" + postParam , a);
		if(Donwnload.equals(a))
 		{
			if(cb!=null)
			{
				RestTemplate restTemplate = createRestTemplate();
		        DownloadResponseExtractor responseExtractor = new DownloadResponseExtractor(fullfilename, range, cb);
		        RequestCallback requestCallback = new RequestCallback() {
		            public void doWithRequest(ClientHttpRequest request) throws IOException {
		                HttpHeaders headers = request.getHeaders();
		                headers.set("Range", "bytes=" + range + "-");
		            }
		        };
		        restTemplate.execute(urlResource, HttpMethod.POST, requestCallback, responseExtractor); 
			}
		}
		return urlResource;
	}
	
	/**
	 * Fetches the media-library folder settings through utility.php?a=get_mf. The reply is parsed
	 * into MLSettingResponse items by the base XML extractor.
	 */
	public MLSettingResponse listMediaLibrarySettingVideoFolders(String sid)
	{
		String postParam = "&sid={sid}";
		
		String urlResource = String.format(hostUrl + ApiPath + Utility + postParam , GetMf);
		RestTemplate restTemplate = createRestTemplate();
		MLSettingResponse response = new MLSettingResponse(ctx);
		response =  restTemplate.execute(urlResource, HttpMethod.POST, null,
                new XmlResponseExtractor<>(MLSettingResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), sid);
		return response;
	}

	/**
	 * Lists shared folders under dir through get_af. The arguments are ordered dir then sid to
	 * match the template.
	 */
	public ShareFolderListResponse listAllShareFolders(String sid, String dir)
	{
		String postParam = "&dir={dir}&sid={sid}";
		
		String urlResource = String.format(hostUrl + ApiPath + Utility + postParam , GetAf);
		RestTemplate restTemplate = createRestTemplate();
		ShareFolderListResponse response = new ShareFolderListResponse(ctx);
		response =  restTemplate.execute(urlResource, HttpMethod.POST, null,
                new XmlResponseExtractor<>(ShareFolderListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), dir, sid);
		return response;
	}
	
	/**
	 * Adds a folder setting for path fp with type vt and the aa flag through add_mf.
	 */
	public VideoStationResponse<Void> addVideoFolderVideoSubTypeSetting(String sid, String fp, int vt, int aa)
	{
		String postParam = "&sid={sid}&fp={fp}&vt={vt}&aa={aa}";
		
		String urlResource = String.format(hostUrl + ApiPath + Utility + postParam , AddMf);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid, fp, vt, aa);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Same parameters as the add call, but through save_mf, which updates an existing folder
	 * setting.
	 */
	public VideoStationResponse<Void> editVideoFolderVideoSubTypeSetting(String sid, String fp, int vt, int aa)
	{
		String postParam = "&sid={sid}&fp={fp}&vt={vt}&aa={aa}";
		
		String urlResource = String.format(hostUrl + ApiPath + Utility + postParam , SaveMf);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid, fp, vt, aa);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Removes the folder setting for path fp through rm_mf.
	 */
	public VideoStationResponse<Void> removeVideoFolderVideoSubTypeSetting(String sid, String fp)
	{
		String postParam = "&sid={sid}&fp={fp}";
		
		String urlResource = String.format(hostUrl + ApiPath + Utility + postParam , RmMf);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid, fp);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Posts config to user.php?a=saveConfig. config comes first in the arguments because its
	 * placeholder precedes sid.
	 */
	public VideoStationResponse<Void> accessibleFolder(String sid, String config)
	{
		String postParam = "&config={config}&sid={sid}";
		
		String urlResource = String.format(hostUrl + ApiPath + User + postParam , SaveConfig);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, config ,sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * The count value from getMathRandom is concatenated directly rather than bound as a variable,
	 * so sid is the only template argument.
	 */
	public RenderListResponse getRenderList(String sid)
	{
		String postParam = "&sid={sid}&count="+getMathRandom();
		
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , ListRenderers);
		RestTemplate restTemplate = createRestTemplate();
		RenderListResponse response = restTemplate.postForObject(urlResource, null, RenderListResponse.class, sid);
		if(response == null)
		{
			response = new RenderListResponse();
		}
		return response;
	}
	
	/**
	 * Lists players with type fixed to history.
	 */
	public PlayerListResponse getPlayers(String sid)
	{
		String postParam = "&type=history&sid={sid}";
		
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , ListPlayers);
		RestTemplate restTemplate = createRestTemplate();
		PlayerListResponse response = restTemplate.postForObject(urlResource, null, PlayerListResponse.class, sid);
		if(response == null)
		{
			response = new PlayerListResponse();
		}
		return response;
	}
	
	/**
	 * Lists playlist contents of type t. The reply maps to ContentListResponse.
	 */
	public ContentListResponse listContents(String sid, String t)
	{
		String postParam = "&t={t}&sid={sid}";
		
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , ListContents);
		RestTemplate restTemplate = createRestTemplate();
		ContentListResponse response = restTemplate.postForObject(urlResource, null, ContentListResponse.class, t, sid);
		if(response == null)
		{
			response = new ContentListResponse();
		}
		return response;
	}
	
	/**
	 * Fetches a page of content details and parses it with FileListResponseHandler, so Keyword
	 * elements are collected. The arguments follow placeholder order: t, sid, p, c.
	 */
	public FileListResponse listContentsDetail(String sid, String t, String p, String c)
	{
		String postParam = "&t={t}&sid={sid}&&p={p}&c={c}";
		
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , ListContentsDetail);
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = new FileListResponse(ctx);
		response =  restTemplate.execute(urlResource, HttpMethod.POST, null,
                new FileListResponseHandler(FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase(ctx)), t, sid, p, c);
		return response;
	}
	
	
	/**
	 * Queries the status of player or renderer d.
	 */
	public PlayerStatusResponse getPlayerStatus(String sid, String d)
	{
		String postParam = "&d={d}&sid={sid}";
		
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , GetPlayerStatus);
		RestTemplate restTemplate = createRestTemplate();
		PlayerStatusResponse response = restTemplate.postForObject(urlResource, null, PlayerStatusResponse.class, d, sid);
		if(response == null)
		{
			response = new PlayerStatusResponse();
		}
		return response;
	}
	
	/**
	 * Bypasses RestTemplate. It builds the whole URL with String.format, where the three %s take
	 * PlayItems, d and sid in order, and d and sid are inserted unencoded. It then splits the URL
	 * into address and form body and posts them through post.
	 */
	public VideoStationResponse<Void> play(String sid, String d, String fid[])
	{
		String postParam = "&d=%s&sid=%s";
		StringBuilder sb = new StringBuilder();
		if(fid != null)
		{
			for(String id : fid)
				sb.append("&f[]="+id);
		}
		postParam+=sb.toString();
		// Split the full URL into the request address and the form body
		String tmp =  String.format(hostUrl + ApiPath + Dmc + postParam , PlayItems,  d, sid);
		// The '?' is escaped because split takes a regex. For example,
		// host/video/api/dmc.php?a=playItems&d=X&sid=Y&f[]=1 splits into the script address and
		// "a=playItems&d=X&sid=Y&f[]=1".
		String api[] = tmp.split("\\?");
		String requestURL = null;
		if(api[0]!=null)
		{
            requestURL = api[0];
        }
		else
            requestURL = "";
		String postData = null;
		if(api[1]!=null)
			postData = api[1];
		else
			postData = "";
        DebugLog.log("[QNAP]---==========play requestURL:" + requestURL);
        DebugLog.log("[QNAP]---==========play postData:" + postData);
        VideoStationResponse<Void> response = new VideoStationResponse<Void>();
        // Uses a 20-second connect and read timeout. post returns "" on failure, which leaves the
        // response at its default status.
        String xmlstring = post(requestURL,  postData , 20 );
        if(xmlstring.length() > 0)
        {
            CommonFunctions cf = new CommonFunctions(xmlstring.toString());
            String retValue = cf.getTagValue("status");
            // Integer.parseInt throws NumberFormatException if the status tag value is not an
            // integer string.
            response.status = Integer.parseInt(retValue);
        }
		return response;
	}	
	
	/**
	 * stop and the player controls after it share one pattern: target d plus sid, plus at most one
	 * value placed between them in both the template and the argument list.
	 */
	public VideoStationResponse<Void> stop(String sid, String d)
	{
		String postParam = "&d={d}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , Stop);
 
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, d, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	public VideoStationResponse<Void> pause(String sid, String d)
	{
		String postParam = "&d={d}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , Pause);
 
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, d, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	public VideoStationResponse<Void> next(String sid, String d)
	{
		String postParam = "&d={d}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , Next);
 
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, d, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	public VideoStationResponse<Void> previous(String sid, String d)
	{
		String postParam = "&d={d}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , Prev);
 
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, d, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}	
	
	/**
	 * s is a long position forwarded as the seek target. It sits between d and sid in both the
	 * template and the arguments.
	 */
	public VideoStationResponse<Void> seek(String sid, String d, long s)
	{
		String postParam = "&d={d}&s={s}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , Seek);
 
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, d, s, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * o is forwarded to the jump action for player d.
	 */
	public VideoStationResponse<Void> jump(String sid, String d, int o)
	{
		String postParam = "&d={d}&o={o}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , Jump);
 
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, d, o, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * r is forwarded unchanged as the repeat mode.
	 */
	public VideoStationResponse<Void> setRepeatMode(String sid, String d, int r)
	{
		String postParam = "&d={d}&r={r}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , SetRepeatMode);
 
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, d, r, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * v is forwarded unchanged as the volume.
	 */
	public VideoStationResponse<Void> setVolume(String sid, String d, int v)
	{
		String postParam = "&d={d}&v={v}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , SetVolume);
 
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, d, v, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}	
	
	/**
	 * Removes the playlist of type t for the session.
	 */
	public VideoStationResponse<Void> removePlayList(String sid, String t)
	{
		String postParam = "&t={t}&sid={sid}";
		String urlResource = String.format(hostUrl + ApiPath + Dmc + postParam , RemovePlaylist);
 
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, t, sid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * First builds a play.php URL whose action is f, then sends it as the u parameter of
	 * email.php?a=send. The arguments insert that URL in fourth position to match {u}.
	 */
	public VideoStationResponse<Void> sendEmail(String sid, String c, String s, String se, String sn, String re, String rn, String f)
	{
		String url = String.format(hostUrl + ApiPath + Play , f);
		String postParam = "&sid={sid}&c={c}&s={s}&u={u}&se={se}&sn={sn}&re={re}&rn={rn}&f={f}";
		String urlResource = String.format(hostUrl + ApiPath + Email + postParam , Send);
		
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid, c, s, url, se, sn, re, rn, f);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Removes the listed files from album, encoding the file IDs as literal f[] parameters like
	 * addFileListToCollection.
	 */
	public CommandOutputResponse removeFileFromAlbum(String sid, String album, String fid[])
	{
		String postParam = "&sid={sid}&album={album}";
		StringBuilder sb = new StringBuilder();
		for(String id : fid)
			sb.append("&f[]="+id);
		postParam+=sb.toString();
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , RemoveFromAlbum);
		RestTemplate restTemplate = createRestTemplate();
		CommandOutputResponse response = restTemplate.postForObject(urlResource, null, CommandOutputResponse.class, sid, album);
		if(response == null)
		{
			response = new CommandOutputResponse();
		}
		return response;
	}
	
	/**
	 * seekTime is sent as the ss parameter for file fid through get_start_second.
	 */
	public VideoStationResponse<Void> getSeekStartTime(String sid, String seekTime, String fid)
	{
		String postParam = "&sid={sid}&ss={seekTime}&f={fid}";
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , GetStartSecond);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid, seekTime, fid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}	

	/**
	 * Asks captionexist for file fid with vt fixed to srt.
	 */
	public VideoStationResponse<Void> checkSubTitleExist(String sid, String fid)
	{
		String postParam = "&sid={sid}&vt=srt&f={fid}";
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , CaptionExist);
		RestTemplate restTemplate = createRestTemplate();
		VideoStationResponse<Void> response = restTemplate.postForObject(urlResource, null, VideoStationResponse.class, sid, fid);
		if(response == null)
		{
			response = new VideoStationResponse<Void>();
		}
		return response;
	}		
	
	/**
	 * Fetches file details with getInfo into VideoInfoResponse.
	 */
	public VideoInfoResponse getVideoInfo(String sid, String fid)
	{
		String postParam = "&sid={sid}&f={fid}";
		String urlResource = String.format(hostUrl + ApiPath + Video + postParam , GetInfo);
		RestTemplate restTemplate = createRestTemplate();
		VideoInfoResponse response = restTemplate.postForObject(urlResource, null, VideoInfoResponse.class, sid, fid);
		if(response == null)
		{
			response = new VideoInfoResponse();
		}
		return response;
	}		
	
	/**
	 * Sends postData as the body of a POST to address and returns the reply text, with each line
	 * ending in "\n". It uses HTTPS when config says so, and on any exception it logs and returns
	 * the text read so far, or "".
	 */
	public String post(String address, String postData, int nTimeOut)
    {
        URL url;
        HttpURLConnection connection = null;
        HttpsURLConnection sslconnection = null;
        DataOutputStream outputStream;
        BufferedReader reader;
        StringBuilder response = null;

        if(postData != null)
        {
        	DebugLog.log("postData.length(): " + postData.length());
        }
        
        try
        {
            // On the SSL branch, HttpRequestSSLUtil configures the connection from the config's
            // server ID and keep-certificate flag. This happens before any request properties are
            // set.
            if(config.getIsSSL())
            {
                url = new URL(address);
                sslconnection = (HttpsURLConnection) url.openConnection();
                HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(null, config.getServerID(), config.shouldKeepCertificate());
                sslUtil.setConnectionInfo(sslconnection);

                sslconnection.setUseCaches(false);
                sslconnection.setDoInput(true);
                sslconnection.setDoOutput(true);

                sslconnection.setRequestMethod("POST");
                sslconnection.setRequestProperty("User-Agent", CommandHelper.getAPPUserAgentName(ctx));
                // nTimeOut is in seconds, so 20 becomes 20000 ms for both the connect and read
                // timeouts.
                sslconnection.setConnectTimeout(nTimeOut * 1000);
                sslconnection.setReadTimeout(nTimeOut * 1000);
                if(postData != null)
                {
                    // Declares the body length up front. writeBytes emits one byte per char, so
                    // postData.length() matches the bytes actually written.
                    sslconnection.setFixedLengthStreamingMode(postData.length());
                }
                
                outputStream = new DataOutputStream(sslconnection.getOutputStream());
            }
            else
            {
                url = new URL(address);
                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("User-Agent", CommandHelper.getAPPUserAgentName(ctx));
                connection.setConnectTimeout(nTimeOut * 1000);
                connection.setReadTimeout(nTimeOut * 1000);
                
                if(postData != null)
                {
                    connection.setFixedLengthStreamingMode(postData.length());
                }
                
                outputStream = new DataOutputStream( connection.getOutputStream() );
            }

            if (outputStream != null && postData != null)
            {
                // When postData is null, nothing is written, and the connection still posts with
                // an empty body.
                outputStream.writeBytes(postData);
            }

            if(config.getIsSSL())
                reader = new BufferedReader(new InputStreamReader(sslconnection.getInputStream()));
            else
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            response = new StringBuilder();
            String line;
            // readLine strips line terminators, so "\n" is added back after each line. The result
            // always ends with a newline unless the body is empty.
            while ((line = reader.readLine()) != null)
            {
                line += "\n";
                response.append(line);
            }

            reader.close();

            // The finally block runs before this value reaches the caller, so the connection is
            // disconnected on success as well.
            return response.toString();
        }
        catch (Exception ex)
        {
            // Connection, write, read and parse failures all land here, and the method falls
            // through to the partial-result return below.
            DebugLog.log(ex);
        }
        finally
        {
            if(connection != null)
            {
                connection.disconnect();
            }
            
            if(sslconnection != null)
            {
            	sslconnection.disconnect();
            }
        }

        // On failure, return whatever was read before the error
        return response != null ? response.toString() : "";
    }
	
	/**
	 * Item extractor for file lists. It keeps all behavior of XmlResponseExtractor and
	 * additionally collects Keyword elements.
	 */
	class FileListResponseHandler extends XmlResponseExtractor<FileListResponse.FileItem, FileListResponse>
	{
        private static final String Keyword = "Keyword";

        public FileListResponseHandler(Class<?> itemCls, FileListResponse response, SQLiteDatabase db) {
            super(itemCls, response, db);
        }

        @Override
        public DefaultHandler createXmlHandler()
        {
            return new ItemXmlHandler<FileListResponse>(itemCls, response, db)
            {
                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException
                {
                    // The base handler runs first, then the text in sb is added to rs.KeywordList
                    // for every closing Keyword element. This accumulates one entry per keyword
                    // tag.
                    super.endElement(uri, localName, qName);
                    if(localName.equals(Keyword))
                    {
                    	rs.KeywordList.add(sb.toString());
                    }
                }
            };
        }
    }

    /**
     * Parses timeline XML directly into the database inside one transaction, then returns the
     * response object that the handler filled.
     */
    class TimeLineResponseExtractor implements ResponseExtractor<TimeLineListResponse> {

        @Override
        public TimeLineListResponse extractData(ClientHttpResponse clientHttpResponse) throws IOException {
            TimeLineListResponse response = new TimeLineListResponse(ctx);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness makes the SAX parser supply localName, which the handler
            // compares against element names. Without it, localName can be empty.
            spf.setNamespaceAware(true);

            SQLiteDatabase db = NasApiDbHelper.getDatabase(ctx);
            TimeLineResponeHandler handler = new TimeLineResponeHandler(response, db);

            try {
                // setTransactionSuccessful is reached only if parsing completes. endTransaction in
                // finally commits in that case and rolls back the inserted rows otherwise,
                // including when an IOException propagates.
                db.beginTransaction();
                SAXParser xmlParser = spf.newSAXParser();
                xmlParser.parse(clientHttpResponse.getBody(), handler);
                db.setTransactionSuccessful();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            // Runs after the transaction has ended, whether or not parsing succeeded.
            response.loadItemList();
            return response;
        }
    }
    
    
    /**
     * SAX handler that turns each TimeLine element and its nested date elements into rows through
     * InsertHelper. The handler tracks the open TimeLine in tValues and the open date in dValues.
     */
    class TimeLineResponeHandler extends DefaultHandler
    {
        /**
         * Status and Queries are written to this response. Its ID is stored as responseId on every
         * timeline row.
         */
        TimeLineListResponse response;
        /**
         * The TimeLine being read. Its response ID becomes timelineId on its row and responseId on
         * each nested date row.
         */
        TimeLineListResponse.TimeLine tmpTimeLine;
        /**
         * Both helpers are created when DataList opens, so a TimeLine must not close before a
         * DataList has started.
         */
        private InsertHelper timelineHelper;
        private InsertHelper dateHelper;
        StringBuilder sb;
        ContentValues tValues;
        ContentValues dValues;
        private SQLiteDatabase db;
        public TimeLineResponeHandler(TimeLineListResponse response, SQLiteDatabase db) {
            this.response = response;
            this.db = db;
        }

        @Override
        public void characters(char ch[], int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // Appends to the buffer that startElement resets. A parent element's value therefore
            // holds only the text after its last child.
            sb.append(new String(ch, start, length));
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            super.endElement(uri, localName, qName);
            String value = sb.toString();
            
            if(localName.equalsIgnoreCase("Queries"))
            {
            	response.Queries = value;
            }
            else if(localName.equalsIgnoreCase("status"))
            {
				// Empty status text is turned into -100 before parseInt, which would otherwise
				// throw on "".
				if(value.equals(""))
					value = String.valueOf(-100);
            	response.status = Integer.parseInt(value);
            }
            
            // Runs for every closing element, including status and Queries. Values go to the open
            // date row when dValues is set, to the open TimeLine row otherwise, and are ignored
            // outside a TimeLine.
            if(null!=tValues)
            {
                if(null!=dValues)
                {
                    try{
                        // A value is kept only if the date class has a public field named
                        // localName or "_" + localName. The column key is the element name wrapped
                        // in single quotes, for example 'x' for an element x.
                        TimeLineListResponse.TimeLine.date.class.getField(localName);
                        dValues.put("'"+localName+"'", value);
                    }catch (NoSuchFieldException e) {
                        try{
                            TimeLineListResponse.TimeLine.date.class.getField("_"+localName);
                            dValues.put("'"+localName+"'", value);
                        }catch (Exception ee)
                        {

                        }
                    }
                    // Closing the date element writes its row and clears dValues, so later
                    // siblings fall back to the TimeLine row.
                    if(localName.equalsIgnoreCase(TimeLineListResponse.TimeLine.date.class.getSimpleName()))
                    {
                        dateHelper.insert(dValues);
                        dValues = null;
                    }
                }
                else
                {
                    try{
                        // Uses the same field-name check as for dates, against the TimeLine class.
                        // Unmatched elements are ignored silently.
                        TimeLineListResponse.TimeLine.class.getField(localName);
                        tValues.put("'"+localName+"'", value);
                    }catch (NoSuchFieldException e) {
                        try{
                            TimeLineListResponse.TimeLine.class.getField("_"+localName);
                            tValues.put("'"+localName+"'", value);
                        }catch (Exception ee)
                        {

                        }
                    }
                    // Closing a TimeLine inserts its row and clears both tValues and tmpTimeLine,
                    // ready for the next entry.
                    if(localName.equalsIgnoreCase(TimeLineListResponse.TimeLine.class.getSimpleName()))
                    {
                        timelineHelper.insert(tValues);
                        tValues = null;
                        tmpTimeLine = null;
                    }
                }

            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Gives every element a fresh text buffer, so endElement sees only the text collected
            // since the last start tag.
            sb = new StringBuilder();
            if(localName.equalsIgnoreCase("DataList"))
            {
                // Helpers for the TimeLine and date tables are built per DataList, using the
                // shared database handed in by the extractor.
                timelineHelper = new InsertHelper(db, TimeLineListResponse.TimeLine.class);
                dateHelper = new InsertHelper(db, TimeLineListResponse.TimeLine.date.class);
            }
            else if(localName.equalsIgnoreCase(TimeLineListResponse.TimeLine.class.getSimpleName()))
            {
                // Starts a TimeLine row linked to the response. A new TimeLine object is made only
                // to obtain its ID for timelineId.
                tValues = new ContentValues();
                tValues.put("responseId", response.getResponseId());
                tmpTimeLine = new TimeLineListResponse.TimeLine(ctx);
                tValues.put("timelineId", tmpTimeLine.getResponseId());
            }
            else if(localName.equalsIgnoreCase(TimeLineListResponse.TimeLine.date.class.getSimpleName()))
            {
                // Uses tmpTimeLine's ID as responseId, so a date must be nested inside a TimeLine.
                // A date outside one throws NullPointerException here.
                dValues = new ContentValues();
                dValues.put("responseId", tmpTimeLine.getResponseId());
            }
        }
    }
}
