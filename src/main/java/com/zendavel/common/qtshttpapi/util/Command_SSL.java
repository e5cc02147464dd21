/*
 * Builds and runs one HTTPS request per instance against a URL fixed at construction, with an
 * optional form body, timeout and Server. The execute, get and post methods read the response as
 * text, getFileExecute streams it into a file, and getBitmapFromServer decodes it as an image with
 * an on-disk cache. Each request opens an HttpsURLConnection and applies the Server's settings
 * through setConnectionInfo before connecting. Methods that take a CommandResultController give it
 * the live connection, poll it for cancellation and end by storing an error code and, after a
 * FileNotFoundException, the HTTP status. The Context is held in a static field, so every instance
 * shares whichever non-null Context was supplied last.
 */
package com.zendavel.common.qtshttpapi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.FileUtils;

public class Command_SSL
{
	private static final String TAG = "Command_SSL - ";
	/**
	 * Milliseconds, used for both the connect and the read timeout; 30,000 by default, and any
	 * non-positive value given to a constructor or setTimeout falls back to that default.
	 */
	private int timeout = 1000 * 30;
	/**
	 * Static, so it is shared by all instances: each constructor given a non-null Context replaces
	 * it for every other instance too. checkNetworkConnected, the cache-directory lookup and
	 * setConnectionInfo read it.
	 */
	private static Context context = null;
	private String requestURL = "https://127.0.0.1/";
	/**
	 * Form body written by the POST paths; it stays the empty string when a constructor gets null
	 * or "".
	 */
	private String postData = "";
	/**
	 * Receives byte counts, percentages and speeds only from getFileExecute's read loop.
	 */
	private PercentageListener percentageListener = null;
	/**
	 * Volatile so that CancelGetFile, called from another thread, is seen by the download loop;
	 * getFileExecute sets it back to true on entry, so an earlier cancel does not block later
	 * downloads.
	 */
	private volatile boolean running = true;
	/**
	 * Sent as the User-Agent header only when non-empty; otherwise the connection's default header
	 * is left in place.
	 */
	private String appUserAgentName = "";
	/**
	 * Optional; while null, setConnectionInfo leaves every connection with its default settings.
	 */
	private Server server = null;
	
	/**
	 * Plain form: URL only, with empty body, default timeout and no Server.
	 */
	public Command_SSL(Context paramContext, String paramCommandsetdt)
	{
		if (paramContext != null)
		{
			context = paramContext;
		}
		
		if (paramCommandsetdt != null)
		{
			// The parameter must start right after the scheme, for example "://host/path"; no
			// separator is inserted.
			requestURL = "https" + paramCommandsetdt;
		}
		else
		{
			requestURL = "https://127.0.0.1/";
		}
		
		this.appUserAgentName = CommandHelper.getAPPUserAgentName(paramContext);
	}
	
	/**
	 * Same as the two-argument form, but also keeps a Server whose settings are applied to each
	 * connection.
	 */
	public Command_SSL(Context paramContext, String paramCommandsetdt, Server paramServer)
	{
		if (paramContext != null)
		{
			context = paramContext;
		}
		
		if (paramCommandsetdt != null)
		{
			requestURL = "https" + paramCommandsetdt;
		}
		else
		{
			requestURL = "https://127.0.0.1/";
		}
		
		this.appUserAgentName = CommandHelper.getAPPUserAgentName(paramContext);
		if (paramServer != null)
		{
			server = paramServer;
		}
	}
	
	/**
	 * Adds a form body; null and "" both leave the body empty, so a POST then sends nothing.
	 */
	public Command_SSL(Context paramContext, String paramCommandsetdt, String _postData)
	{
		if (paramContext != null)
		{
			context = paramContext;
		}
		
		if (paramCommandsetdt != null)
		{
			requestURL = "https" + paramCommandsetdt;
		}
		else
		{
			requestURL = "https://127.0.0.1/";
		}
		
		if (_postData != null && !_postData.equals(""))
		{
			this.postData = _postData;
		}
		
		this.appUserAgentName = CommandHelper.getAPPUserAgentName(paramContext);
	}
	
	public Command_SSL(Context paramContext, String paramCommandsetdt, String _postData, Server paramServer)
	{
		if (paramContext != null)
		{
			context = paramContext;
		}
		
		if (paramCommandsetdt != null)
		{
			requestURL = "https" + paramCommandsetdt;
		}
		else
		{
			requestURL = "https://127.0.0.1/";
		}
		
		if (_postData != null && !_postData.equals(""))
		{
			this.postData = _postData;
		}
		
		this.appUserAgentName = CommandHelper.getAPPUserAgentName(paramContext);
		if (paramServer != null)
		{
			server = paramServer;
		}
	}
	
	/**
	 * Runs the Server constructor first, then overrides the timeout; zero or negative restores 30
	 * seconds, the same rule setTimeout uses.
	 */
	public Command_SSL(Context paramContext, String paramCommandsetdt, int _timeout, Server paramServer)
	{
		this(paramContext, paramCommandsetdt, paramServer);
		
		if (_timeout > 0)
		{
			timeout = _timeout;
		}
		else
		{
			timeout = 1000 * 30;
		}
	}
	
	/**
	 * URL-only constructor plus a timeout, with the same fallback for non-positive values.
	 */
	public Command_SSL(Context paramContext, String paramCommandsetdt, int _timeout)
	{
		this(paramContext, paramCommandsetdt);
		
		if (_timeout > 0)
		{
			timeout = _timeout;
		}
		else
		{
			timeout = 1000 * 30;
		}
	}
	
	/**
	 * Body-and-Server constructor plus a timeout.
	 */
	public Command_SSL(Context paramContext, String paramCommandsetdt, String _postData, int _timeout, Server paramServer)
	{
		this(paramContext, paramCommandsetdt, _postData, paramServer);
		
		if (_timeout > 0)
		{
			timeout = _timeout;
		}
		else
		{
			timeout = 1000 * 30;
		}
	}
	
	/**
	 * Dispatches to the controller-aware post or get; the result is a one-element array holding
	 * the body, or null on any failure, with the reason left in the controller.
	 */
	public String[] execute(String _method, CommandResultController commandResultController)
	{
		// The network check comes first, so without connectivity the controller gets code 85 and
		// no connection is opened.
		if (checkNetworkConnected() == false)
		{
			if(commandResultController != null)
			{
				commandResultController.setErrorCode(85);
			}
			return null;
		}
		
		String locRequestURL = requestURL;
		String locPostData = postData;
		
		// The match is exact and case-sensitive: only "POST" posts, and any other string,
		// including "post", is sent as GET.
		if (_method.equals("POST"))
		{
			return post(locRequestURL, locPostData, commandResultController);
		}
		else
		{
			return get(locRequestURL, commandResultController);
		}
	}
	
	/**
	 * Variant without a controller: it returns a two-element array of status digit and body, and
	 * "3" with a null body when there is no network.
	 */
	public String[] execute(String _method)
	{
		if (checkNetworkConnected() == false)
		{
			return new String[] { String.valueOf(3), null };
		}
		
		String locRequestURL = requestURL;
		String locPostData = postData;
		
		if (_method.equals("POST"))
		{
			return post(locRequestURL, locPostData);
		}
		else
		{
			return get(locRequestURL);
		}
	}
	
	/**
	 * Sends the request with no method set and no body written, so the connection's default method
	 * is used. Lines are joined without separators, so a body of "a\nb" comes back as "ab", unlike
	 * get and post, which keep a newline after each line. The result is "1" with the body, "8" for
	 * a malformed URL, or "4" for any other I/O failure.
	 */
	public String[] execute()
	{
		if (checkNetworkConnected() == false)
		{
			return new String[] { String.valueOf(3), null };
		}
		
		String locRequestURL = requestURL;
		URL url;
		
		BufferedReader br = null;
		HttpsURLConnection conn = null;
		
		try
		{
			url = new URL(locRequestURL);
			conn = (HttpsURLConnection) url.openConnection();
			
			setConnectionInfo(conn, server, url.toString());
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			if (appUserAgentName != null && appUserAgentName.length() > 0)
			{
				conn.setRequestProperty("User-Agent", appUserAgentName);
			}
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			
			StringBuilder total_content = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null)
			{
				total_content.append(line);
			}
			
			String output;
			if (total_content != null)
			{
				output = total_content.toString();
			}
			else
			{
				output = "";
			}
			
			return new String[] { String.valueOf(1), output };
		}
		catch (MalformedURLException mue)
		{
			return new String[] { String.valueOf(8), null };
		}
		catch (IOException ioe)
		{
			return new String[] { String.valueOf(4), null };
		}
		finally
		{
			// The reader is closed and the connection released on every path; a close failure is
			// only logged and does not change the result.
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
				}
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Delegates to getBitmapFromServer, so the same cache key rules and error codes apply.
	 */
	public Bitmap getBitmapExecute(String ablumKey, CommandResultController commandResultController) throws OutOfMemoryError, Exception
	{
		return getBitmapFromServer(ablumKey, commandResultController);
	}
	
	/**
	 * Always overwrites and reports no error codes, because no controller is passed.
	 */
	public int getFileExecute(File downloadPath)
	{
		return getFileExecute(downloadPath, true, null);
	}
	
	/**
	 * Returns the number of bytes written, which is the saved file's length on success and 0 on
	 * failure. When an existing file is kept, it returns the Content-Length without reading the
	 * body.
	 */
	public int getFileExecute(File downloadPath, boolean isOverwrite, CommandResultController commandResultController)
	{
		// Without connectivity it returns 0 and, if a controller is present, stores code 85
		// without touching the disk.
		if (checkNetworkConnected() == false)
		{
			if(commandResultController != null)
			{
				commandResultController.setErrorCode(85);
			}
			return 0;
		}
		
		String locRequestURL = requestURL;
		URL url;
		int totalWriteLength = 0;
		// Starts at 80 and keeps that value when no branch sets another code, for example after a
		// MalformedURLException.
		int errorMethod = 80;
		int netWorkStausCode = 0;
		boolean isCancel = false;
		running = true;
		HttpsURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File tempFile = null;
		
		int priPercentage = 0;
		// uptimeMillis counts time since boot and does not jump when the wall clock changes, so
		// elapsed seconds stay monotonic for the speed figure.
		long startTime = SystemClock.uptimeMillis();
		int priElapseTimeInSeconds = 0;
		float averageSpeed = 0.0f;
		
		// The listener gets a speed of 0 before connecting, so any display starts from zero.
		if (percentageListener != null)
		{
			percentageListener.notifyAverageSpeed(averageSpeed);
		}
		
		try
		{
			url = new URL(locRequestURL);
			conn = (HttpsURLConnection) url.openConnection();
			
			setConnectionInfo(conn, server, url.toString());
			
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			if (appUserAgentName != null && appUserAgentName.length() > 0)
			{
				conn.setRequestProperty("User-Agent", appUserAgentName);
			}
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (commandResultController != null)
			{
				// The controller gets the connection before connect() is called, so it holds it
				// for the whole transfer.
				commandResultController.setHttpUrlConnection(conn);
			}
			conn.connect();
			
			// getContentLength gives -1 when the server sends no length; until the body is read,
			// the return value equals this figure.
			int fileLength = conn.getContentLength();
			totalWriteLength = fileLength;
			// A hidden sibling of the target, so /dir/a.mp4 downloads into /dir/.a.mp4.temp; a
			// leftover temp file from an earlier run is deleted first so the new write starts
			// empty.
			tempFile = new File(downloadPath.getParent() + "/" + "." + downloadPath.getName() + ".temp");
			
			if (tempFile.exists())
			{
				tempFile.delete();
			}
			
			// The body is read only when overwriting was asked for or the target does not exist
			// yet; otherwise the method returns the Content-Length at once.
			if (isOverwrite || downloadPath == null || (downloadPath != null && downloadPath.exists() == false))
			{
				is = conn.getInputStream();
				fos = new FileOutputStream(tempFile);
				
				byte[] buffer = new byte[(1024 * 8)];
				int bytesum = 0;
				int byteread;
				
				do
				{
					byteread = is.read(buffer);
					if (percentageListener != null)
					{
						// Bytes are counted only while a listener is set, and every progress
						// figure below comes from this sum.
						bytesum += byteread;
						
						percentageListener.notifyInfo(bytesum);
						
						// Percent of the declared length, for example 4,096 of 16,384 bytes gives
						// 25.
						int position = (int) ((float) bytesum / (float) fileLength * 100);
						
						priPercentage = position;
						percentageListener.notifyProgress(position);
						// Logs whenever the percentage is a multiple of ten, which can repeat on
						// several reads in a row, for example while it stays at 10.
						if (priPercentage % 10 == 0)
						{
							DebugLog.log("Get file percentage: " + position + ", total length: " + fileLength + ", writeBytes: " + bytesum);
						}
						
						// The average speed is recomputed only when the whole number of elapsed
						// seconds changes: 3,000,000 bytes after 2.0 s gives 1,500,000 bytes per
						// second.
						float currentTime = (SystemClock.uptimeMillis() - startTime) / 1000f;
						if (priElapseTimeInSeconds != (int) currentTime)
						{
							priElapseTimeInSeconds = (int) currentTime;
							averageSpeed = (float) bytesum / currentTime;
							percentageListener.notifyAverageSpeed(averageSpeed);
						}
					}
					
					// read returns -1 at end of stream; the check comes before the write so
					// nothing is written for that call.
					if (byteread <= 0)
					{
						break;
					}
					
					fos.write(buffer, 0, byteread);
					
					// Cancellation is checked after each write, so the chunk just read is written
					// before the loop stops.
					if (commandResultController != null && commandResultController.isCancelled())
					{
						isCancel = true;
						break;
					}
				}
				while (running);
				
				fos.flush();
				
				// After done, move temp to target path
				if (tempFile.length() == fileLength || (fileLength < 0 && !isCancel && running))
				{
					// The old target is removed first because FileUtils.moveFile refuses to
					// overwrite an existing destination.
					if (downloadPath.exists())
					{
						downloadPath.delete();
					}
					FileUtils.moveFile(tempFile, downloadPath);
					
					String lastModifyTime = "";
					if (lastModifyTime != null && !lastModifyTime.equals(""))
					{
						String[] sourceStrArray = lastModifyTime.split(" ");
						String MDY = "";
						String hms = "";
						
						MDY = sourceStrArray[0];
						if (sourceStrArray.length > 1)
						{
							hms = sourceStrArray[1];
						}
						
						MDY = MDY.replaceAll("-", "/");
						lastModifyTime = MDY + " " + hms;
					}
					else
					{
						// The current time is formatted with slashes, a form that the Date(String)
						// constructor below can parse back.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());
						lastModifyTime = formatter.format(curDate);
					}
					
					// The parsed milliseconds become the file's modification time.
					java.util.Date date = new java.util.Date(lastModifyTime);
					long l = date.getTime();
					downloadPath.setLastModified(l);
					
					DebugLog.log("Download file success");
					// On success, the return value is the moved file's real size rather than the
					// header value.
					totalWriteLength = (int) downloadPath.length();
					errorMethod = 81;
				}
				else
				{
					// On failure 0 is returned and the partial temp file is removed. Code 94 is
					// used only for a controller cancel; a short body or a CancelGetFile stop
					// gives 89.
					totalWriteLength = 0;
					
					tempFile.delete();
					DebugLog.log("Download file failed");
					
					if (isCancel)
					{
						errorMethod = 94;
					}
					else
					{
						errorMethod = 89;
					}
				}
			}
			else
			{
				// Existing file is kept; the controller is not updated in this case
				return fileLength;
			}
		}
		catch (FileNotFoundException fof)
		{
			// Raised by getInputStream for some HTTP error statuses, or when the temp file cannot
			// be opened; code 97 makes the finally block fetch the HTTP status.
			DebugLog.log(fof);
			totalWriteLength = 0;
			errorMethod = 97;
		}
		catch (MalformedURLException mue)
		{
			// No code is set here, so the controller receives the starting value 80.
			DebugLog.log(mue);
			totalWriteLength = 0;
		}
		catch (SSLHandshakeException se)
		{
			// SSLHandshakeException and ConnectException are both IOException subclasses, so they
			// must be caught before the general IOException handler below to get their own codes.
			DebugLog.log(se);
			errorMethod = 102;
		}
		catch (ConnectException ce)
		{
			DebugLog.log(ce);
			errorMethod = 103;
		}
		catch (IOException ioe)
		{
			DebugLog.log(ioe);
			totalWriteLength = 0;
			
			// An I/O error whose message contains "was not verified" gets the same code 102 as a
			// failed handshake.
			if(ioe.getMessage() != null && ioe.getMessage().contains("was not verified"))
			{
				errorMethod = 102;
			}
			else
			{
				errorMethod = 96;
			}
			
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
				}
			}
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
					// A failed close replaces whatever code was set before, including code 81
					// after a successful move.
					errorMethod = 96;
				}
			}
			// The response code is read only after a FileNotFoundException; if even that read
			// fails, the code becomes 96.
			if (errorMethod == 97)
			{
				if (conn != null)
				{
					try
					{
						netWorkStausCode = conn.getResponseCode();
					}
					catch (IOException ex)
					{
						DebugLog.log(ex);
						errorMethod = 96;
					}
				}
			}
				
			if (conn != null)
			{
				conn.disconnect();
			}
			
			// The temp file is removed on every path; after a successful move it no longer exists,
			// so this step does nothing then.
			if (tempFile != null)
			{
				if (tempFile.exists())
				{
					tempFile.delete();
				}
			}
		}
		
		// The status stays 0 unless it was fetched for code 97.
		if(commandResultController != null)
		{
			commandResultController.setErrorCode(errorMethod);
			commandResultController.setNetworkStatusCode(netWorkStausCode);
		}
		return totalWriteLength;
	}
	
	/**
	 * The URL and body are joined with no separator, so the body is simply appended to the URL
	 * text.
	 */
	public String getCommand()
	{
		return requestURL + postData;
	}
	
	/**
	 * Zero or negative restores the 30-second default.
	 */
	public void setTimeout(int _timeout)
	{
		if (_timeout > 0)
		{
			timeout = _timeout;
		}
		else
		{
			timeout = 1000 * 30;
		}
	}
	
	/**
	 * Uses the shared static Context, so it reflects whichever Context was set last by any
	 * instance.
	 */
	public boolean checkNetworkConnected()
	{
		return NetworkCheck.isNetworkAvailable(context);
	}
	
	public void setPercentageListener(PercentageListener percentageController)
	{
		percentageListener = percentageController;
	}
	
	/**
	 * Only getFileExecute's loop reads this flag; the next getFileExecute call sets it back to
	 * true.
	 */
	public void CancelGetFile()
	{
		running = false;
	}
	
	/**
	 * Looks in the cache directory first for a file named by the key. On a miss it downloads,
	 * decodes and saves the image as PNG under that key; with no usable key or cache path it
	 * downloads without saving. An OutOfMemoryError from decoding is not caught, so it propagates
	 * and the controller is not updated.
	 */
	public Bitmap getBitmapFromServer(String ablumKey, CommandResultController commandResultController) throws OutOfMemoryError, Exception
	{
		Bitmap cacheBitmap = null;
		
		String locRequestURL = requestURL;
		URL portalUrl = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, at the cost of alpha and color depth.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 1;
		InputStream bitmapis = null;
		int errorMethod = 80;
		int netWorkStausCode = 0;
		HttpsURLConnection conn = null;
		
		try
		{
			String path = QNAPCommonResource.getAvailableCacheDirPath(context);
			// The cache is used only when both the cache path and the key are non-empty.
			if (!path.equals("") && ablumKey != null && !ablumKey.equals(""))
			{
				File file = new File(path, ablumKey);
				if (file.exists())
				{
					// A cache hit never touches the network; if the cached file fails to decode,
					// the result is code 89 with no download attempt.
					cacheBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
					if (cacheBitmap != null)
					{
						errorMethod = 81;
					}
					else
					{
						errorMethod = 89;
					}
				}
				else
				{
					// Connectivity is checked only on a cache miss, so cached images still load
					// offline.
					if (checkNetworkConnected() == false)
					{
						errorMethod = 85;
					}
					else
					{
						portalUrl = new URL(locRequestURL);
						conn = (HttpsURLConnection) portalUrl.openConnection();
						
						setConnectionInfo(conn, server, locRequestURL);
						
						conn.setRequestMethod("GET");
						conn.setUseCaches(false);
						conn.setDoOutput(true);
						conn.setDoInput(true);
						if (appUserAgentName != null && appUserAgentName.length() > 0)
						{
							conn.setRequestProperty("User-Agent", appUserAgentName);
						}
						conn.setConnectTimeout(timeout);
						conn.setReadTimeout(timeout);
						if (commandResultController != null)
						{
							commandResultController.setHttpUrlConnection(conn);
						}
						conn.connect();
						bitmapis = conn.getInputStream();
						// decodeStream returns null for data it cannot decode, which leads to code
						// 89 below and skips the cache write.
						cacheBitmap = BitmapFactory.decodeStream(bitmapis, null, opt);
						
						// Save
						if (cacheBitmap != null)
						{
							OutputStream fOut = new FileOutputStream(file);
							// PNG is lossless, so the quality argument of 100 has no effect on the
							// output.
							cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							fOut.flush();
							fOut.close();
						}
						
						if (cacheBitmap != null)
						{
							errorMethod = 81;
						}
						else
						{
							errorMethod = 89;
						}
					}
				}
			}
			else
			{
				// With no usable cache key, the image is fetched and returned without being saved.
				if (checkNetworkConnected() == false)
				{
					errorMethod = 85;
				}
				else
				{
					portalUrl = new URL(locRequestURL);
					conn = (HttpsURLConnection) portalUrl.openConnection();
					
					setConnectionInfo(conn, server, locRequestURL);
					
					conn.setRequestMethod("GET");
					conn.setUseCaches(false);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					if (appUserAgentName != null && appUserAgentName.length() > 0)
					{
						conn.setRequestProperty("User-Agent", appUserAgentName);
					}
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					if (commandResultController != null)
					{
						commandResultController.setHttpUrlConnection(conn);
					}
					conn.connect();
					bitmapis = conn.getInputStream();
					cacheBitmap = BitmapFactory.decodeStream(bitmapis, null, opt);
					
					if (cacheBitmap != null)
					{
						errorMethod = 81;
					}
					else
					{
						errorMethod = 89;
					}
				}
			}
		}
		catch (SocketException e)
		{
			DebugLog.log(e);
			errorMethod = 98;
		}
		catch (SocketTimeoutException e)
		{
			DebugLog.log(e);
			errorMethod = 84;
		}
		catch (FileNotFoundException e)
		{
			DebugLog.log(e);
			errorMethod = 97;
		}
		catch (MalformedURLException e)
		{
			// No code is set here, so the controller receives the starting value 80.
			DebugLog.log(e);
		}
		catch (SSLHandshakeException se)
		{
			DebugLog.log(se);
			errorMethod = 102;
		}
		catch (IOException e)
		{
			DebugLog.log(e);
			System.gc();
			// The same message test as getFileExecute maps hostname verification failures to code
			// 102.
			if(e.getMessage() != null && e.getMessage().contains("was not verified"))
			{
				errorMethod = 102;
			}
			else
			{
				errorMethod = 96;
			}
		}
		finally
		{
			if (bitmapis != null)
			{
				try
				{
					bitmapis.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
					// A failed close overrides any earlier code with 96.
					errorMethod = 96;
				}
			}
			// The HTTP status is fetched only for code 97, the same as in the file download.
			if (errorMethod == 97)
			{
				if (conn != null)
				{
					try
					{
						netWorkStausCode = conn.getResponseCode();
					}
					catch (IOException ex)
					{
						DebugLog.log(ex);
						errorMethod = 96;
					}
				}
			}
			
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		
		if(commandResultController != null)
		{
			commandResultController.setErrorCode(errorMethod);
			commandResultController.setNetworkStatusCode(netWorkStausCode);
		}
		return cacheBitmap;
	}
	
	/**
	 * Variant without a controller: it returns "1" with the body, or "8" with null on any
	 * exception.
	 */
	public String[] post(String requestURL, String locPostData)
	{
		BufferedReader reader = null;
		
		DataOutputStream printout = null;
		
		HttpsURLConnection connection = null;
		String[] result = null;
		try
		{
			URL url = new URL(requestURL);
			connection = (HttpsURLConnection) url.openConnection();
			
			setConnectionInfo(connection, server, url.toString());
			
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			
			if (appUserAgentName != null && appUserAgentName.length() > 0)
			{
				connection.setRequestProperty("User-Agent", appUserAgentName);
			}
			
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// A null body skips the output stream entirely; an empty string still opens it and
			// writes nothing.
			if (locPostData != null)
			{
				printout = new DataOutputStream(connection.getOutputStream());
				
				if (printout != null)
				{
					printout.writeBytes(locPostData);
					printout.flush();
				}
			}
			
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			StringBuilder total_content = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				// A newline is kept after each line, so a non-empty body always ends with "\n".
				total_content.append(line + "\n");
			}
			
			String output;
			if (total_content != null)
			{
				output = total_content.toString();
			}
			else
			{
				output = "";
			}
			
			result = new String[] { String.valueOf(1), output };
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
			result = new String[] { String.valueOf(8), null };
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
					// A failed close overwrites even a successful result with "8".
					result = new String[] { String.valueOf(8), null };
				}
			}
			
			if (printout != null)
			{
				try
				{
					printout.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
					result = new String[] { String.valueOf(8), null };
				}
			}
			
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Returns a one-element array holding the body only when the body is non-empty; otherwise it
	 * returns null, and the controller holds the reason.
	 */
	public String[] post(String requestURL, String locPostData, CommandResultController commandResultController)
	{
		BufferedReader reader = null;
		
		DataOutputStream printout = null;
		int errorMethod = 80;
		int netWorkStausCode = 0;
		HttpsURLConnection connection = null;
		String[] securityResult = null;
		try
		{
			URL url = new URL(requestURL);
			connection = (HttpsURLConnection) url.openConnection();
			
			setConnectionInfo(connection, server, url.toString());
			
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			
			if (appUserAgentName != null && appUserAgentName.length() > 0)
			{
				connection.setRequestProperty("User-Agent", appUserAgentName);
			}
			
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (commandResultController != null)
			{
				commandResultController.setHttpUrlConnection(connection);
			}
			if (locPostData != null)
			{
				printout = new DataOutputStream(connection.getOutputStream());
				
				if (printout != null)
				{
					printout.writeBytes(locPostData);
					printout.flush();
				}
			}
			
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			StringBuilder total_content = new StringBuilder();
			String line;
			boolean isCancel = false;
			
			while ((line = reader.readLine()) != null)
			{
				total_content.append(line + "\n");
				// Cancellation is polled after each line, and the partial content is dropped so
				// nothing half-read is returned.
				if (commandResultController != null && commandResultController.isCancelled())
				{
					isCancel = true;
					total_content = null;
					break;
				}
			}
			
			String output;
			if (total_content != null)
			{
				output = total_content.toString();
			}
			else
			{
				output = "";
			}
			
			// An empty body counts as a failure: for example, a cancel after the first line leaves
			// output "", so the code is 94; an empty reply without a cancel gives 89.
			if (output != null && !output.equals(""))
			{
				errorMethod = 81;
				securityResult = new String[] { output };
			}
			else if (isCancel)
			{
				errorMethod = 94;
			}
			else
			{
				errorMethod = 89;
			}
		}
		catch (SocketTimeoutException e)
		{
			DebugLog.log(e);
			errorMethod = 84;
		}
		catch (FileNotFoundException fof)
		{
			DebugLog.log(fof);
			errorMethod = 97;
		}
		catch (SSLHandshakeException se)
		{
			DebugLog.log(se);
			errorMethod = 102;
		}
		catch (ConnectException ce)
		{
			DebugLog.log(ce);
			errorMethod = 103;
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
			if(ex.getMessage() != null && ex.getMessage().contains("was not verified"))
			{
				errorMethod = 102;
			}
			else
			{
				errorMethod = 88;
			}
			
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
					errorMethod = 96;
				}
			}
			
			if (printout != null)
			{
				try
				{
					printout.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
					errorMethod = 96;
				}
			}
			// The status code is fetched only after a FileNotFoundException, as in the other
			// controller methods.
			if (errorMethod == 97)
			{
				if (connection != null)
				{
					try
					{
						netWorkStausCode = connection.getResponseCode();
					}
					catch (IOException ex)
					{
						DebugLog.log(ex);
						errorMethod = 96;
					}
				}
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		
		if(commandResultController != null)
		{
			commandResultController.setErrorCode(errorMethod);
			commandResultController.setNetworkStatusCode(netWorkStausCode);
		}
		return securityResult;
	}
	
	/**
	 * Sends GET with output disabled, so postData is ignored; it returns "1" with the body, or "8"
	 * with null on any exception.
	 */
	public String[] get(String requestURL)
	{
		BufferedReader reader = null;
		HttpsURLConnection connection = null;
		String[] result = null;
		
		try
		{
			URL url = new URL(requestURL);
			connection = (HttpsURLConnection) url.openConnection();
			
			setConnectionInfo(connection, server, url.toString());
			
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(false);
			
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			
			if (appUserAgentName != null && appUserAgentName.length() > 0)
			{
				connection.setRequestProperty("User-Agent", appUserAgentName);
			}
			
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			StringBuilder total_content = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				total_content.append(line + "\n");
			}
			
			String output;
			if (total_content != null)
			{
				output = total_content.toString();
			}
			else
			{
				output = "";
			}
			
			result = new String[] { String.valueOf(1), output };
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
			result = new String[] { String.valueOf(8), null };
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
					result = new String[] { String.valueOf(8), null };
				}
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Same flow as the controller-aware post, without a body: one-element array on a non-empty
	 * reply, otherwise null with the code left in the controller.
	 */
	public String[] get(String requestURL, CommandResultController commandResultController)
	{
		BufferedReader reader = null;
		HttpsURLConnection connection = null;
		String[] securityResult = null;
		int errorMethod = 80;
		int netWorkStausCode = 0;
		try
		{
			URL url = new URL(requestURL);
			connection = (HttpsURLConnection) url.openConnection();
			
			setConnectionInfo(connection, server, url.toString());
			
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(false);
			
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			
			if (appUserAgentName != null && appUserAgentName.length() > 0)
			{
				connection.setRequestProperty("User-Agent", appUserAgentName);
			}
			
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (commandResultController != null)
			{
				commandResultController.setHttpUrlConnection(connection);
			}
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder total_content = new StringBuilder();
			String line;
			boolean isCancel = false;
			// Cancellation is polled after each line; a cancel discards the text read so far and
			// leads to code 94.
			while ((line = reader.readLine()) != null)
			{
				total_content.append(line + "\n");
				if (commandResultController != null && commandResultController.isCancelled())
				{
					isCancel = true;
					total_content = null;
					break;
				}
			}
			
			String output;
			if (total_content != null)
			{
				output = total_content.toString();
			}
			else
			{
				output = "";
			}
			
			if (output != null && !output.equals(""))
			{
				errorMethod = 81;
				securityResult = new String[] { output };
			}
			else if (isCancel)
			{
				errorMethod = 94;
			}
			else
			{
				errorMethod = 89;
			}
			
		}
		catch (SocketTimeoutException e)
		{
			DebugLog.log(e);
			errorMethod = 84;
		}
		catch (FileNotFoundException fof)
		{
			DebugLog.log(fof);
			errorMethod = 97;
		}
		catch (SSLHandshakeException se)
		{
			DebugLog.log(se);
			errorMethod = 102;
		}
		catch (ConnectException ce)
		{
			DebugLog.log(ce);
			errorMethod = 103;
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
			if(ex.getMessage() != null && ex.getMessage().contains("was not verified"))
			{
				errorMethod = 102;
			}
			else
			{
				errorMethod = 88;
			}
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
					errorMethod = 96;
				}
			}
			// The HTTP status is fetched only for code 97; a failure to read it turns the code
			// into 96.
			if (errorMethod == 97)
			{
				if (connection != null)
				{
					try
					{
						netWorkStausCode = connection.getResponseCode();
					}
					catch (IOException ex)
					{
						DebugLog.log(ex);
						errorMethod = 96;
					}
				}
			}
				
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		
		if(commandResultController != null)
		{
			commandResultController.setErrorCode(errorMethod);
			commandResultController.setNetworkStatusCode(netWorkStausCode);
		}
		return securityResult;
	}
	
	/**
	 * Delegates to QNAPCommonResource with the Server's unique ID, its certificate-pass flag and
	 * the shared Context; with no Server the connection keeps its defaults.
	 */
	private void setConnectionInfo(HttpsURLConnection conn, Server server, String url)
	{
        if(server!=null)
        {
            DebugLog.log("Comman_SSL : setConnectionInfo - serverID:"+ server.getUniqueID());
            QNAPCommonResource.setConnectionInfo(conn, server.getUniqueID(), server.isSslCertificatePass(), context);
        }
    }
}
