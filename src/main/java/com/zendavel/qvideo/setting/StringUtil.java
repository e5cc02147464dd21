/*
 * Appends "/" to dir unless it already ends with one; null or empty input yields "".
 */
package com.zendavel.qvideo.setting;

public class StringUtil 
{
    public static String formatDir(String dir)
    {
	String result = "";
	
	if ( dir != null && !dir.isEmpty() )
	{
	    result = dir;
	    
	    if ( result.charAt( result.length() - 1 ) != '/' )
	    {
		result += "/";
	    }
	}
	
	return result;
    }
}
