/*
 * Static helpers for HTTP requests: default loopback base URLs, timeout values and method names, a
 * User-Agent string built from the installed app's package, a lookup of every value of one
 * response header, and debug logging of all response headers. The methods are independent of one
 * another and keep no state.
 */
package com.zendavel.common.qtshttpapi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zendavel.common.util.HelperUtil;
import com.zendavel.debugtools.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandHelper {
	public static final String DEFAULT_COMMAND   = "http://127.0.0.1/";
	public static final String DEFAULT_COMMANDSSL	 = "https://127.0.0.1/";
	public static final int DEFAULT_TIMEOUT 	 = 30000;
	public static final int DEFAULT_SSL_TIMEOUT  = 30000;
	public static final String REQUEST_METHOD_GET = "GET";
	public static final String REQUEST_METHOD_POST = "POST";
	
	/**
	 * Returns "" when the context is null, when the package name matches none of the six listed
	 * names, or when the package-info lookup throws NameNotFoundException.
	 */
	public static String getAPPUserAgentName(Context context)
	{
		String _userAgentName ="";
		try
		{
			if (context!= null)
			{
				// The version comes from the context's own package, while the type is chosen from
				// the name HelperUtil returns. Flags 0 asks for only the basic package info.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String version = packageInfo.versionName;
				String type = "";
				String myPackageName = HelperUtil.getVlinkAppPackageName(context);
				// Matching ignores case but must cover the whole name; any other name leaves type
				// empty, so the method returns "".
				if (myPackageName.equalsIgnoreCase("com.zendavel.qfile")) {
					type="Qfile";
				} else if (myPackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
					type="Qmusic";
				} else if (myPackageName.equalsIgnoreCase("com.zendavel.qphoto")) {
					type="Qphoto";
				} else if (myPackageName.equalsIgnoreCase("com.zendavel.qmanager")) {
					type="Qmanager";
				} else if (myPackageName.equalsIgnoreCase("com.zendavel.qvideo")) {
					type="Qvideo";
				} else if (myPackageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
					type="QphotoHD";
				}
				
				// With versionName "3.1", the result ends in " for Android 3.1".
				if (type.length()>0)
					_userAgentName ="QNAP " + type +" for Android " + version;
			}
			
		}
		catch(PackageManager.NameNotFoundException e)
		{
			DebugLog.log(e);
		}

		return _userAgentName;
	}
	
	/**
	 * Returns every value of the named header in response order, matching the name without regard
	 * to case, and returns an empty array when no header matches.
	 */
	public static String[] getHeaders(HttpURLConnection con, String key) {
        List<String> values = new ArrayList<String>();
        // HttpURLConnection can report the status line at index 0 with a null key. Starting at 1
        // in that case stops the null key from ending the loop at once.
        int i = con.getHeaderFieldKey(0) == null ? 1 : 0;
        while (true) {
            String k = con.getHeaderFieldKey(i);
            // The first null key after the starting index marks the end of the headers.
            if (k == null) break;
            if (key.equalsIgnoreCase(k)) {
                values.add(con.getHeaderField(i));
            }
            i++;
        }
        return values.toArray(new String[values.size()]);
    }
	
	/**
	 * Logs one line per header name. The map from getHeaderFields can hold the status line under a
	 * null key, which is logged as "null=...".
	 */
	public static void showHeaderFields(HttpURLConnection con)
	{
		 Map<String,List<String>> m = con.getHeaderFields();
		 Set<String> keys = m.keySet();
		 Iterator<String> iter = keys.iterator();
		 while (iter.hasNext())
		 {
			 String key = iter.next();
			 List<String> values = m.get(key);
			 StringBuilder sb = new StringBuilder();
			 for (Iterator<String> v =values.iterator(); v.hasNext();)
			 {
				 sb.append(v.next());
				 // Appending an empty string adds no separator, so several values run together;
				 // values "a=1" and "b=2" log as "a=1b=2".
				 sb.append("");
			 }
			 DebugLog.log("[HeaderFields] "+key+"="+sb.toString());
		 }
	}
}
