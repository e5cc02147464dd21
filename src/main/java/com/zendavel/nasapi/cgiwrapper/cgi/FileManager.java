/*
 * Wraps the NAS file manager CGI endpoint. Each request method builds a URL from hostUrl, the
 * shared utilRequest.cgi path and a func value, adds {name} placeholders for its parameters, and
 * posts it through a RestTemplate from createRestTemplate, passing the arguments as positional URI
 * variables. Inner ResponseExtractor classes turn the replies into objects, or Jackson does for
 * the domain list; some go straight through Gson and others stream the JSON with JsonReader. The
 * list extractors and the folder parser write each returned item as a SQLite row tagged with the
 * result's responseId, all inside one transaction, and then call loadItemList on the result.
 * Methods that return FileManagerResponse, ProcessResponse, FileSizeResponse or DomainIpResponse
 * replace a null result with a new empty instance.
 */
package com.zendavel.nasapi.cgiwrapper.cgi;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.zendavel.apiframework.log.Logger;
import com.zendavel.apiframework.response.DownloadImgExtractor;
import com.zendavel.apiframework.response.DownloadResponseExtractor;
import com.zendavel.apiframework.response.InsertHelper;
import com.zendavel.nasapi.cgiwrapper.AbstractCgiWrapper;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.cgiwrapper.db.NasApiDbHelper;
import com.zendavel.nasapi.response.filemanager.DomainIpResponse;
import com.zendavel.nasapi.response.filemanager.ExtractedFileListResponse;
import com.zendavel.nasapi.response.filemanager.FileListResponse;
import com.zendavel.nasapi.response.filemanager.FileManagerResponse;
import com.zendavel.nasapi.response.filemanager.FileSizeResponse;
import com.zendavel.nasapi.response.filemanager.FolderListResponse;
import com.zendavel.nasapi.response.filemanager.ProcessResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;

/**
 * Each request method follows the same pattern: build the template URL, fill func with
 * String.format, then hand the arguments to RestTemplate. RestTemplate expands the {…}
 * placeholders by position, not by name, so the order of the arguments must match the order of the
 * placeholders.
 */
public class FileManager extends AbstractCgiWrapper {
	
	/**
	 * Values for the func query parameter; each request method formats one of these into
	 * UtilRequest.
	 */
	private static final String GetDomainIpList = "get_domain_ip_list"; 
	private static final String GetTree = "get_tree";
	private static final String GetList = "get_list";
	private static final String GetThumb = "get_thumb";
	private static final String GetFileSize = "get_file_size";
	private static final String GetExtractList = "get_extract_list";
	
	private static final String Extract = "extract";
	private static final String Compress = "compress";
	private static final String GetCompressStatus = "get_compress_status";
	private static final String CancelExtract = "cancel_extract";
	private static final String CancelCompress = "cancel_compress";
	
	private static final String Search = "search";
	private static final String Move = "move";
	private static final String Copy = "copy";
	private static final String Rename = "rename";
	private static final String CreateDir = "createdir";
	private static final String Delete = "delete";
	private static final String Stat = "stat";
	private static final String Download = "download";
	
	/**
	 * String.format fills %s with a func value. It leaves the {name} placeholders alone because
	 * they hold no % specifier, and RestTemplate expands them later.
	 */
	private static final String UtilRequest = "/cgi-bin/filemanager/utilRequest.cgi?func=%s";
	
	/**
	 * ctx is stored so the extractors and the folder parser can build context-bound response
	 * objects and open the database.
	 */
	public FileManager(Context ctx, RequestConfig config) {
		super(ctx, config);
		this.ctx = ctx;
	}
	
	/**
	 * Posts get_thumb with sid, path, name and size, and DownloadImgExtractor turns the body into
	 * a Bitmap. That result is returned as is, with no null fallback.
	 */
	public Bitmap getThumb(String sid, String path, String name, String size) 
	{
		String getThumbUrl = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&path={path}&name={name}&size={size}").toString();
	
		getThumbUrl = String.format(getThumbUrl, GetThumb);
			
		RestTemplate restTemplate = createRestTemplate();
		Bitmap bmp = restTemplate.execute(
				getThumbUrl, 
				HttpMethod.POST, 
				null, 
				new DownloadImgExtractor(), 
				sid,
				path,
				name,
				size
				);
		
		return bmp;
	}
	
	/**
	 * Asks for folder dest_folder to be created under dest_path; the variables fill the
	 * placeholders in the order sid, dest_folder, dest_path.
	 */
	public FileManagerResponse<Void> createFolder(String sid, String dest_folder, String dest_path)
	{
		
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&dest_folder={dest_folder}&dest_path={dest_path}").toString();
	
		Url = String.format(Url, CreateDir);
			
		RestTemplate restTemplate = createRestTemplate();
		FileManagerResponse<Void> response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new FileManagerResponseExtractor(), 
				sid,
				dest_folder,
				dest_path
				);
		
		// Gson returns null for an empty body, and this fallback means the caller always gets an
		// object back.
		if(response==null){
			response = new FileManagerResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Renames source_name to dest_name inside path; the four variables map to placeholders in the
	 * order they appear.
	 */
	public FileManagerResponse<Void> renameFile(String sid, String path, String source_name, String dest_name)
	{
		
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&path={path}&source_name={source_name}&dest_name={dest_name}").toString();
	
		Url = String.format(Url, Rename);
			
		RestTemplate restTemplate = createRestTemplate();
		FileManagerResponse<Void> response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new FileManagerResponseExtractor(), 
				sid,
				path,
				source_name,
				dest_name
				);
		
		if(response==null){
			response = new FileManagerResponse<Void>();
		}
		return response;
	}
	
	/**
	 * source_total and mode are ints that become text in the query through URI expansion; dup is
	 * optional.
	 */
	public FileManagerResponse<Void> copyFile(String sid, String source_file, int source_total, String source_path, String dest_path, int mode, String dup)
	{	
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&source_file={source_file}&source_total={source_total}&source_path={source_path}&dest_path={dest_path}&mode={mode}").toString();
	
		
		// The dup pair is appended only for a non-empty value. Since it is the last placeholder,
		// dup, which is passed last, lines up with it.
		if((dup!=null)&&(!dup.equals(""))){
			Url += "&dup={dup}";
		}
		
		Url = String.format(Url, Copy);
		RestTemplate restTemplate = createRestTemplate();
		FileManagerResponse<Void> response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new FileManagerResponseExtractor(), 
				sid,
				source_file,
				source_total,
				source_path,
				dest_path,
				mode,
				dup
				);
		
		if(response==null){
			response = new FileManagerResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Same query as copyFile but without dup; the six variables map to sid, source_file,
	 * source_total, source_path, dest_path and mode, in that order.
	 */
	public FileManagerResponse<Void> moveFile(String sid, String source_file, int source_total, String source_path, String dest_path, int mode)
	{	
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&source_file={source_file}&source_total={source_total}&source_path={source_path}&dest_path={dest_path}&mode={mode}").toString();
	
		
		Url = String.format(Url, Move);
		RestTemplate restTemplate = createRestTemplate();
		FileManagerResponse<Void> response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new FileManagerResponseExtractor(), 
				sid,
				source_file,
				source_total,
				source_path,
				dest_path,
				mode
				);
		
		if(response==null){
			response = new FileManagerResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Lists the entries of the archive extract_file, paged by start and limit and ordered by sort
	 * and dir. The extractor stores entries in SQLite, so it needs ctx; this method has no null
	 * fallback.
	 */
	public ExtractedFileListResponse getExtractList(String sid, String path, String extract_file, String code_page, int start, int limit, String sort, String dir)
	{	
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&path={path}&extract_file={extract_file}&code_page={code_page}&start={start}&limit={limit}&sort={sort}&dir={dir}").toString();
	
		Url = String.format(Url, GetExtractList);
		RestTemplate restTemplate = createRestTemplate();
		ExtractedFileListResponse response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new ExtractedFileListResponseExtractor(ctx), 
				sid,
				path,
				extract_file,
				code_page,
				start,
				limit,
				sort,
				dir
				);
		
		return response;
	}
	
	public ProcessResponse extractFile(String sid, String extract_file, String dest_path, String pwd, String mode, int overwrite, String path_mode, String code_page)
	{	
		// A null password is sent as an empty pwd value, so the pwd placeholder always has a
		// variable; any other value passes through unchanged.
		String Pwd;
		if((pwd==null) || (pwd.equals(""))){
			Pwd = "";
		}
		else{
			Pwd = pwd;
		}
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&extract_file={extract_file}&dest_path={dest_path}&pwd={pwd}&mode={mode}&overwrite={overwrite}&path_mode={path_mode}&code_page={code_page}").toString();
	
		Url = String.format(Url, Extract);
		RestTemplate restTemplate = createRestTemplate();
		ProcessResponse response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new SimpleJsonResponseExtractor<ProcessResponse>(ProcessResponse.class), 
				sid,
				extract_file,
				dest_path,
				Pwd,
				mode,
				overwrite,
				path_mode,
				code_page
				);
		if(response==null){
			response = new ProcessResponse();
		}
		return response;
	}
	
	/**
	 * Sends cancel_extract for pid and reads the reply as a plain FileManagerResponse.
	 */
	public FileManagerResponse<Void> cancelExtract(String sid, long pid)
	{	
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&pid={pid}").toString();
	
		Url = String.format(Url, CancelExtract);
		
		RestTemplate restTemplate = createRestTemplate();
		FileManagerResponse<Void> response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new FileManagerResponseExtractor(), 
				sid,
				pid
				);
		
		if(response==null){
			response = new FileManagerResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Builds its URL and its variable list side by side, because the number of placeholders
	 * depends on encryipt and on how many files are given.
	 */
	public ProcessResponse compressFile(String sid, String compress_name, String type, String level, String pwd, String encryipt, int total, String... compress_file)
	{	
		String Pwd;
		if((pwd==null) || (pwd.equals(""))){
			Pwd = "";
		}
		else{
			Pwd = pwd;
		}
		
		// parameterlist must receive values in exactly the order their placeholders are appended
		// to Url.
		List<Object> parameterlist = new ArrayList<Object>();
		
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&compress_name={compress_name}&type={type}&level={level}&pwd={pwd}").toString();
		
		parameterlist.add(sid);
		parameterlist.add(compress_name);
		parameterlist.add(type);
		parameterlist.add(level);
		parameterlist.add(Pwd);
		
		// encryipt is added whenever it is non-null, even when empty. Example: with encryipt null
		// and files a and b, there are eight variables: sid, compress_name, type, level, pwd,
		// total, a, b.
		if( encryipt != null) {
			Url += "&encryipt={encryipt}";
			parameterlist.add(encryipt);
		}
		
		// total is sent as passed; it is not checked against compress_file.length.
		Url += "&total={total}";
		parameterlist.add(total);
		
		// Each file name gets its own numbered placeholder and is added to parameterlist, so it
		// goes through RestTemplate's variable expansion. For example,
		// {"a.txt","b.txt"} adds "&compress_file={compress_file0}&compress_file={compress_file1}".
		for(int i = 0; i < compress_file.length; i++) {
			Url += "&compress_file={compress_file" + i + "}";
			parameterlist.add(compress_file[i]);
		}
	
		Url = String.format(Url, Compress);
		
		RestTemplate restTemplate = createRestTemplate();
		// toArray hands the list over as the varargs array, so each element fills one placeholder
		// in turn.
		ProcessResponse response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new SimpleJsonResponseExtractor<ProcessResponse>(ProcessResponse.class), 
				parameterlist.toArray()
				);
		
		if(response==null){
			response = new ProcessResponse();
		}
		return response;
	}
	
	/**
	 * Sends cancel_compress for pid; same request shape as cancelExtract.
	 */
	public FileManagerResponse<Void> cancelCompress(String sid, long pid)
	{	
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&pid={pid}").toString();
	
		Url = String.format(Url, CancelCompress);
		
		RestTemplate restTemplate = createRestTemplate();
		FileManagerResponse<Void> response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new FileManagerResponseExtractor(), 
				sid,
				pid
				);
		
		if(response==null){
			response = new FileManagerResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Sends get_compress_status for pid. The reply is bound to FileManagerResponse, so only the
	 * fields that class declares are kept.
	 */
	public FileManagerResponse<Void> getCompressStatus(String sid, long pid)
	{	
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&pid={pid}").toString();
	
		Url = String.format(Url, GetCompressStatus);
		
		RestTemplate restTemplate = createRestTemplate();
		FileManagerResponse<Void> response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new FileManagerResponseExtractor(), 
				sid,
				pid
				);
		
		if(response==null){
			response = new FileManagerResponse<Void>();
		}
		return response;
	}
	
	/**
	 * Requests source_file from source_path, starting at byte offset range, and returns the long
	 * that DownloadResponseExtractor produces; that extractor writes to destFile and reports to
	 * cb.
	 */
	public long downFile(String sid, int isfolder, int compress,  String source_path, String source_file, long range, String destFile, DownloadResponseExtractor.DownloadProgressCallback cb)
	{
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&isfolder={isfolder}&compress={compress}&source_path={source_path}&source_total={source_total}&source_file={source_file}").toString();
	
		Url = String.format(Url, Download);
			
		RestTemplate restTemplate = createRestTemplate();
		
		long downloadSize = 0;
		// The variables follow placeholder order, and the literal 1 fills source_total, so each
		// call names a single source_file.
		downloadSize = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				new RequestCallback()
				{
					// The Range value is open-ended: range 0 gives bytes=0-, which covers the
					// whole file, and range 1024 gives bytes=1024-.
					@Override
					public void doWithRequest(ClientHttpRequest clientHttpRequest) throws IOException {
						// resume the download from the given byte offset
						clientHttpRequest.getHeaders().set("Range","bytes="+range+"-");
					}
				}, 
				new DownloadResponseExtractor(destFile, range, cb), 
				sid,
				isfolder,
				compress,
				source_path,
				1,
				source_file
				);
		
		return downloadSize;
	}
	/**
	 * Fetches the folder tree under node with get_tree and parses the body by hand. An object
	 * reply carries only status and success, while an array reply holds one object per folder;
	 * each folder is stored in SQLite and then loaded back into the result.
	 */
	public FolderListResponse getFolderList(String sid, int is_iso, String node)
	{
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&is_iso={is_iso}&node={node}").toString();
	
		Url = String.format(Url, GetTree);
			
		RestTemplate restTemplate = createRestTemplate();
		
		FolderListResponse response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new ResponseExtractor<FolderListResponse>(){

					@Override
					public FolderListResponse extractData(
							ClientHttpResponse clientHttpResponse)
							throws IOException {
						// Created first so that its responseId exists before any rows are written.
						FolderListResponse result = new FolderListResponse(ctx);
						JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
						// Lenient mode lets the reader accept input that strict JSON rejects, such
						// as unquoted names or single-quoted strings.
						reader.setLenient(true);
						
						// Only the first token is peeked to choose the branch; in the object
						// branch no folder rows are written and loadItemList is not called.
						JsonToken token = reader.peek();
						if (token == JsonToken.BEGIN_OBJECT) {
							reader.beginObject();
							while(reader.hasNext()){
								String name;
								name = reader.nextName();
								
								if(name.equals("status")){
									result.status = reader.nextInt(); 
								}
								else if(name.equals("success")){
									result.success = reader.nextBoolean();
								}
								else{
									// Values of other keys must be scalar: nextString is used only
									// to step past them, and they are then logged.
									String value;
									value = reader.nextString();
									Logger.i(this.getClass().getSimpleName(), "ignore: "+name + " | " + value);
								}
							}
							reader.endObject();
						}
						else{
							// The whole array is written in one transaction, and
							// setTransactionSuccessful runs only after endArray. A parse error
							// partway through therefore rolls back every row from this reply.
							SQLiteDatabase db = NasApiDbHelper.getDatabase(ctx);
							// helper and the field checks below both use the Folder class.
							InsertHelper helper = new InsertHelper(db,com.zendavel.nasapi.response.filemanager.FolderListResponse.Folder.class);
							
							db.beginTransaction();
							
							try {
								reader.beginArray();
								while(reader.hasNext()){
									reader.beginObject();
									ContentValues values = new ContentValues();
									// Every row is tagged with the result's responseId, which
									// links it to this response.
									values.put("responseId", result.getResponseId());
									while(reader.hasNext()){
										String name;
										name = reader.nextName();
										String value;
										// Each value is read as text, so numbers come back in
										// their string form.
										value = reader.nextString();
										// keep only values whose name matches a Folder field, with or without a leading underscore
										try {
											// getField finds only public fields. A key x is kept
											// when Folder has a public field x or _x; either way,
											// the column name is the raw key wrapped in single
											// quotes.
											FolderListResponse.Folder.class.getField(name);
											values.put("'"+name+"'", value);
										} catch (NoSuchFieldException e) {
											try{
												FolderListResponse.Folder.class.getField("_"+name);
												values.put("'"+name+"'", value);
											} catch (NoSuchFieldException e2){
												// A key with neither field is left out of the row
												// and logged, and parsing goes on with the next key.
												e2.printStackTrace();
												Logger.i(this.getClass().getSimpleName(), "Ignore: "+name + " | " + value);
											}
										}
										Logger.i(this.getClass().getSimpleName(), "Parsed name: "+name + " | value: " + value);
									}
									//insert
									helper.insert(values);
									reader.endObject();
								}
								reader.endArray();
								db.setTransactionSuccessful();
							} finally {
								db.endTransaction();
							}
							
							// Runs only after the transaction block finishes without an exception,
							// so the rows written above have been committed.
							result.loadItemList();
						}
						// Closing the reader also closes the InputStreamReader and the response
						// body stream beneath it.
						reader.close();
						return result;
					}
					
				}, 
				sid,
				is_iso,
				node
				);
		
		return response;
	}
	
	/**
	 * Lists path through get_list. The nine fixed parameters are always sent; the rest are sent
	 * only when set.
	 */
	public FileListResponse getFileList(String sid, int is_iso, String list_mode, String path, String dir, int limit, String sort, int start, int hidden_file, int type, int mp4_360, int mp4_720, int flv_720, String filename)
	{	
		// paramObj is filled in the same order in which placeholders are appended below.
		List<Object> paramObj = new ArrayList<Object>();
		paramObj.add(sid);
		paramObj.add(is_iso);
		paramObj.add(list_mode);
		paramObj.add(path);
		paramObj.add(dir);
		paramObj.add(limit);
		paramObj.add(sort);
		paramObj.add(start);
		paramObj.add(hidden_file);
		String Url = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&is_iso={is_iso}&list_mode={list_mode}&path={path}&dir={dir}&limit={limit}&sort={sort}&start={start}&hidden_file={hidden_file}").toString();
		// A type of 0 means no type parameter is sent.
		if(type != 0) {
			Url = Url + "&type={type}";
			paramObj.add(type);
		}
		// Each video flag is sent only when non-negative, so -1 leaves it out and 0 sends 0.
		// Example: type 0, mp4_360 1, mp4_720 -1, flv_720 -1 and no filename adds only mp4_360,
		// giving ten variables.
		if(mp4_360 >= 0) {
			Url = Url + "&mp4_360={mp4_360}";
			paramObj.add(mp4_360);
		}
		if(mp4_720 >= 0) {
			Url = Url + "&mp4_720={mp4_720}";
			paramObj.add(mp4_720);
		}
		if(flv_720 >= 0) {
			Url = Url + "&flv_720={flv_720}";
			paramObj.add(flv_720);
		}
		
		// filename is left out when null or empty.
		if(filename != null && !filename.equals("")) {

			Url = Url + "&filename={filename}";
			paramObj.add(filename);
		}

		Url = String.format(Url, GetList);
			
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = restTemplate.execute(
				Url, 
				HttpMethod.POST, 
				null, 
				new FileListResponseExtractor(ctx), 
				paramObj.toArray()
				);
		
		return response;
	}
	
	/**
	 * Requests get_file_size for names under path and binds the reply with Gson.
	 */
	public FileSizeResponse getTotalFileSize(String sid, String path, int total, String... names) {
		String getFileSizeUrl = new StringBuilder()
			.append(hostUrl)
			.append(UtilRequest)
			.append("&sid={sid}&path={path}&total={total}").toString();
		// Names get numbered placeholders, as in compressFile, and follow sid, path and total in
		// the template variables.
		List<Object> sizeParams = new ArrayList<Object>();
		sizeParams.add(sid);
		sizeParams.add(path);
		// total is sent as passed, independent of names.length.
		sizeParams.add(total);
		// Example: names x and y add &name={name0}&name={name1}, and the variables become sid,
		// path, total, x, y.
		for(int i = 0; i < names.length; i++) {
			getFileSizeUrl += "&name={name" + i + "}";
			sizeParams.add(names[i]);
			
		}
		
		getFileSizeUrl = String.format(getFileSizeUrl, GetFileSize);
		
		RestTemplate restTemplate = createRestTemplate();
		FileSizeResponse response = restTemplate.execute(
				getFileSizeUrl, 
				HttpMethod.POST, 
				null, 
				new ResponseExtractor<FileSizeResponse>() {
						@Override
						public FileSizeResponse extractData(ClientHttpResponse clientHttpResponse) throws IOException {
							JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
							reader.setLenient(true);								
							Gson gson = new Gson();
							// An empty body makes Gson return null, which the fallback below
							// replaces.
							return gson.fromJson(reader, FileSizeResponse.class);
						}							
					}, 
				sizeParams.toArray()
				);
		if(response==null){
			response = new FileSizeResponse();
		}
		
		return response;
	}

	/**
	 * file_total and file_name are sent as given. A single name is expanded through the template,
	 * as are the names in getFileStatus.
	 */
	public FileManagerResponse<Void> deleteFile(String sid, String path, int file_total, String file_name){
		String getDeleteUrl = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&path={path}&file_total={file_total}&file_name={file_name}").toString();
	
		getDeleteUrl = String.format(getDeleteUrl, Delete);
		
		RestTemplate restTemplate = createRestTemplate();
		FileManagerResponse<Void> response = restTemplate.execute(
				getDeleteUrl, 
				HttpMethod.POST, 
				null, 
				new FileManagerResponseExtractor(), 
				sid,
				path,
				file_total,
				file_name
				);
	
		if(response==null){
			response = new FileManagerResponse<Void>();
		}
		return response;
	}

	/**
	 * Sends stat for the given names under path. The reply goes through FileListResponseExtractor,
	 * so its entries are stored in SQLite the same way as a listing.
	 */
	public FileListResponse getFileStatus(String sid, String path, int file_total, String... file_name){
		String getFileStatusUrl = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&path={path}&file_total={file_total}").toString();
		// Each file name becomes its own file_name pair with a numbered placeholder, passed as a
		// template variable after sid, path and file_total.
		List<Object> statusParams = new ArrayList<Object>();
		statusParams.add(sid);
		statusParams.add(path);
		statusParams.add(file_total);
		StringBuilder sb = new StringBuilder();
		for(String fn : file_name){
			// The index is the list size before the add, so numbering starts at 3: files a and b
			// give {file_name3} and {file_name4}. Only the order of the placeholders matters for
			// expansion, not their numbers.
			sb.append("&file_name={file_name"+statusParams.size()+"}");
			statusParams.add(fn);
		}
		getFileStatusUrl = new StringBuilder(getFileStatusUrl).append(sb.toString()).toString();
		getFileStatusUrl = String.format(getFileStatusUrl, Stat);
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = restTemplate.execute(
				getFileStatusUrl, 
				HttpMethod.POST, 
				null, 
				new FileListResponseExtractor(ctx), 
				statusParams.toArray()
				);

		return response;
	}
	/**
	 * Searches source_path for keyword, paged by start and limit. Results go through the same
	 * extractor as getFileList, and there is no null fallback.
	 */
	public FileListResponse searchFile(String sid, String keyword, String source_path, String dir, int limit, String sort, int start){
		String getSearchUrl = new StringBuilder()
		.append(hostUrl)
		.append(UtilRequest)
		.append("&sid={sid}&keyword={keyword}&source_path={source_path}&dir={dir}&limit={limit}&sort={sort}&start={start}").toString();

		getSearchUrl = String.format(getSearchUrl, Search);
		RestTemplate restTemplate = createRestTemplate();
		FileListResponse response = restTemplate.execute(
				getSearchUrl, 
				HttpMethod.POST, 
				null, 
				new FileListResponseExtractor(ctx), 
				sid,
				keyword,
				source_path,
				dir,
				limit,
				sort,
				start
				);

		return response;
	}

	/**
	 * Posts get_domain_ip_list with sid and lets Jackson bind the reply, instead of using a custom
	 * extractor.
	 */
	public DomainIpResponse getDomainIpList(String sid) {
		String getDomainIpListUrl = new StringBuilder()
			.append(hostUrl)
			.append(UtilRequest)
			.append("&sid={sid}").toString();

		getDomainIpListUrl = String.format(getDomainIpListUrl, GetDomainIpList);
		
		RestTemplate restTemplate = createRestTemplate();
		
		List<HttpMessageConverter<?>> list =  restTemplate.getMessageConverters();
		for(HttpMessageConverter<?> converter: list) {
			// setSupportedMediaTypes replaces this converter's list with text/html alone, so a
			// JSON body served as text/html can be bound to DomainIpResponse.
			if(converter instanceof MappingJackson2HttpMessageConverter) {
				List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();
				supportedMediaTypes.add(MediaType.TEXT_HTML);
				((MappingJackson2HttpMessageConverter)converter).setSupportedMediaTypes(supportedMediaTypes);
			}
		}
		
		// null is the request body, and sid fills {sid}.
		DomainIpResponse response = restTemplate.postForObject(getDomainIpListUrl, null, DomainIpResponse.class, sid);
		if(response==null){
			response = new DomainIpResponse();
		}
		return response;
	}
	
	/**
	 * A generic extractor that reads the body with Gson as cls and returns null when the body is
	 * empty.
	 */
	private class SimpleJsonResponseExtractor<T>  implements ResponseExtractor<T> {
		Class<T> cls;
		
		public SimpleJsonResponseExtractor(Class<T> cls){
			this.cls = cls;
		}
		
		@Override
		public T extractData(ClientHttpResponse clientHttpResponse)
				throws IOException {
			JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
			reader.setLenient(true);								
			Gson gson = new Gson();
			return gson.fromJson(reader, cls);
		}
	}
	
	/**
	 * Binds to the raw FileManagerResponse class; the result is returned unchecked as
	 * FileManagerResponse<Void>.
	 */
	private class FileManagerResponseExtractor implements ResponseExtractor<FileManagerResponse<Void>> {
		@Override
		public FileManagerResponse<Void> extractData(ClientHttpResponse clientHttpResponse)
				throws IOException {
			JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
			reader.setLenient(true);								
			Gson gson = new Gson();
			return gson.fromJson(reader, FileManagerResponse.class);
		}
	}
	
	/**
	 * Used for get_list, stat and search replies. Top-level scalars are copied into result fields,
	 * and each entry of datas becomes a SQLite row. A body that is not an object is not read at
	 * all, and the result keeps its default fields.
	 */
	private class FileListResponseExtractor implements ResponseExtractor<FileListResponse> {
		private Context ctx;
		
		public FileListResponseExtractor(Context context) {
			ctx = context;
		}
		
		@Override
		public FileListResponse extractData(
				ClientHttpResponse clientHttpResponse)
				throws IOException {
			// Created first because its responseId tags the rows.
			FileListResponse result = new FileListResponse(ctx);
			JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
			reader.setLenient(true);
			
			JsonToken token = reader.peek();
			if (token == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while(reader.hasNext()){
					String name;
					name = reader.nextName();
					Logger.i(this.getClass().getSimpleName(), "extract Data - name: "+name);
					// status and the int fields below go through nextInt, which also accepts a
					// quoted numeric string.
					if(name.equals("status")){
						result.status = reader.nextInt(); 
					}
					else if(name.equals("success")){
						// success must be a JSON boolean here, because nextBoolean does not accept
						// a quoted string.
						result.success = reader.nextBoolean();
					}
					else if(name.equals("medialib")){
						result.medialib = reader.nextInt();
					}
					else if(name.equals("total")){
						result.total = reader.nextInt();
					}
					else if(name.equals("acl")){
						result.acl = reader.nextInt();
					}
					else if(name.equals("is_acl_enable")){
						result.is_acl_enable = reader.nextInt();
					}
					else if(name.equals("is_winacl_support")){
						result.is_winacl_support = reader.nextInt();
					}
					else if(name.equals("is_winacl_enable")){
						result.is_winacl_enable = reader.nextInt();
					}
					else if(name.equals("rtt_support")){
						result.rtt_support = reader.nextInt();
					}
					else if(name.equals("page")){
						result.page = reader.nextInt();
					}
					else if(name.equals("datas")){
						// The rows for datas share one transaction. If the array fails to parse,
						// finally ends the transaction without success, and no rows from this
						// reply remain.
						SQLiteDatabase db = NasApiDbHelper.getDatabase(ctx);
						InsertHelper helper = new InsertHelper(db,com.zendavel.nasapi.response.filemanager.FileListResponse.Data.class);
						
						db.beginTransaction();
						
						try {
							reader.beginArray();
							while(reader.hasNext()){
								reader.beginObject();
								ContentValues values = new ContentValues();
								values.put("responseId", result.getResponseId());
								while(reader.hasNext()){
									String dname;
									dname = reader.nextName();
									String value;
									value = reader.nextString();
									try {
										// Same rule as the folder parser: a key dname is kept when
										// Data has a public field dname or _dname, and the column
										// is the quoted key.
										FileListResponse.Data.class.getField(dname);
										values.put("'"+dname+"'", value);
									} catch (NoSuchFieldException e) {
										try{
											FileListResponse.Data.class.getField("_"+dname);
											values.put("'"+dname+"'", value);
										} catch(NoSuchFieldException e2){
											e2.printStackTrace();
											Logger.i(this.getClass().getSimpleName(), "ignore: "+dname + " | " + value);
										}
									}
									Logger.i(this.getClass().getSimpleName(), "name: "+dname + " | value: " + value);
								}
								helper.insert(values);
								reader.endObject();
							}
							reader.endArray();
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
						// Called only inside the datas branch, so a reply without datas never
						// loads items.
						result.loadItemList();
					}
					else{
						// Other keys must hold scalars, which are read only to move past them.
						String value;
						value = reader.nextString();
						Logger.i(this.getClass().getSimpleName(), "ignore: "+name + " | " + value);
					}
				}
				reader.endObject();
			}
			reader.close();
			return result;
		}
	}
	
	/**
	 * Same structure as FileListResponseExtractor, but for archive listings, with version and
	 * build strings and a text success flag.
	 */
	private class ExtractedFileListResponseExtractor implements ResponseExtractor<ExtractedFileListResponse> {
		private Context ctx;
		
		public ExtractedFileListResponseExtractor(Context context) {
			ctx = context;
		}
		
		@Override
		public ExtractedFileListResponse extractData(
				ClientHttpResponse clientHttpResponse)
				throws IOException {
			ExtractedFileListResponse result = new ExtractedFileListResponse(ctx);
			JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
			reader.setLenient(true);
			
			JsonToken token = reader.peek();
			if (token == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while(reader.hasNext()){
					String name;
					name = reader.nextName();
					Logger.i(this.getClass().getSimpleName(), "extract Data - name: "+name);
					if(name.equals("status")){
						result.status = reader.nextInt(); 
					}
					else if(name.equals("success")){
						// success is read as text: "true" in any case gives true, and any other
						// text gives false.
						result.success = Boolean.parseBoolean(reader.nextString());
					}
					else if(name.equals("version")){
						result.version = reader.nextString();
					}
					else if(name.equals("build")){
						result.build = reader.nextString();
					}
					else if(name.equals("total")){
						result.total = reader.nextInt();
					}
					else if(name.equals("datas")){
						SQLiteDatabase db = NasApiDbHelper.getDatabase(ctx);
						// helper and the field checks below both use
						// ExtractedFileListResponse.Data.
						InsertHelper helper = new InsertHelper(db,com.zendavel.nasapi.response.filemanager.ExtractedFileListResponse.Data.class);
						
						// As in the other parsers, a parse error inside datas rolls back every row
						// written for this reply.
						db.beginTransaction();
						
						try {
							reader.beginArray();
							while(reader.hasNext()){
								reader.beginObject();
								ContentValues values = new ContentValues();
								values.put("responseId", result.getResponseId());
								while(reader.hasNext()){
									String dname;
									dname = reader.nextName();
									String value;
									value = reader.nextString();
									try {
										ExtractedFileListResponse.Data.class.getField(dname);
										values.put("'"+dname+"'", value);
									} catch (NoSuchFieldException e) {
										try{
											ExtractedFileListResponse.Data.class.getField("_"+dname);
											values.put("'"+dname+"'", value);
										} catch(NoSuchFieldException e2){
											e2.printStackTrace();
											Logger.i(this.getClass().getSimpleName(), "Ignore: "+dname + " | " + value);
										}
									}
									Logger.i(this.getClass().getSimpleName(), "Parsed name: "+name + " | value: " + value);
								}
								helper.insert(values);
								reader.endObject();
							}
							reader.endArray();
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
						// Runs after the rows are committed, and only when datas is present.
						result.loadItemList();
					}
					else{
						String value;
						value = reader.nextString();
						Logger.i(this.getClass().getSimpleName(), "ignore: "+name + " | " + value);
					}
				}
				reader.endObject();
			}
			reader.close();
			return result;
		}
	}
}
