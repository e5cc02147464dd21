/*
 * Runs a command through either Command_SSL or Command, chosen by a flag. It always uses GET with
 * a result controller and returns the String[] from execute unchanged. The four Command_Execution
 * overloads differ only in argument order, whether they are static, and whether a Server is passed
 * to the SSL command. Before executing, each overload logs the command text cut at the first
 * "&id=". Small helpers read one node's text from a NodeList, count elements in a DOM document, or
 * read a JSON string.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.common.qtshttpapi.util.Command_SSL;
import com.zendavel.debugtools.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HelperFunction {
	/**
	 * Instance overload; it does the same work as the static overloads, with the timeout passed
	 * last as soTimeout.
	 */
	public String[] Command_Execution(String cmd, CommandResultController controller, boolean ssl, Context c, int soTimeout) {
		String[] commandResult = null;
		
		if (ssl) {
			Command_SSL cgi_ssl = new Command_SSL(c, cmd, soTimeout);
			
			String commandResultTmp = cgi_ssl.getCommand();

			// Drop everything from "&id=" on before logging
			DebugLog.log("command-ssl result:" + trimId(commandResultTmp));

			commandResult = cgi_ssl.execute("GET", controller);
			
		} else {
			Command cgi = new Command(c, cmd, soTimeout);
			String commandResultTmp = cgi.getCommand();

			DebugLog.log("command result:" + trimId(commandResultTmp));

			commandResult = cgi.execute("GET", controller);
	
		}
		return commandResult;
	}

	/**
	 * Static form with the timeout second; otherwise the same as the instance overload above.
	 */
	public static String[] Command_Execution(String cmd, int timeout, CommandResultController controller, boolean ssl, Context c) {
		String[] commandResult = null;
	
		if (ssl) {
			Command_SSL cgi_ssl = new Command_SSL(c, cmd, timeout);

			String commandResultTmp = cgi_ssl.getCommand();
			DebugLog.log("command-ssl result:" + trimId(commandResultTmp));

			commandResult = cgi_ssl.execute("GET", controller);
		} else {
			Command cgi = new Command(c, cmd, timeout);
			String commandResultTmp = cgi.getCommand();
			DebugLog.log("command result:" + trimId(commandResultTmp));

			commandResult = cgi.execute("GET", controller);
		}
		return commandResult;
	}

	/**
	 * Logs the command text cut at "&id=", like the calls above. The server is passed only to the SSL
	 * command; the plain path ignores it.
	 */
	public static String[] Command_Execution(String cgi_cmd, boolean needSSL, Context context, int timeout, CommandResultController commandResultController, Server server) {
		String[] commandResult = null;
		if (needSSL) {
			Command_SSL CGI_SSL = new Command_SSL(context, cgi_cmd, timeout, server);

			// The command string, cut before any id parameter, goes to the debug log.
			DebugLog.log("command-ssl result:" + trimId(CGI_SSL.getCommand()));

			commandResult = CGI_SSL.execute("GET", commandResultController);
		} else {
			Command CGI = new Command(context, cgi_cmd, timeout);
			DebugLog.log("command result:" + trimId(CGI.getCommand()));

			commandResult = CGI.execute("GET", commandResultController);
		}
		return commandResult;
	}
	
	/**
	 * Same as the Server overload above, except that the SSL command is built without a server.
	 */
	public static String[] Command_Execution(String cgi_cmd, boolean needSSL, Context context, int timeout, CommandResultController commandResultController) {
		String[] commandResult = null;
	
		if (needSSL) {
			Command_SSL CGI_SSL = new Command_SSL(context, cgi_cmd, timeout);
	
			DebugLog.log("command-ssl result:" + trimId(CGI_SSL.getCommand()));
	
			commandResult = CGI_SSL.execute("GET", commandResultController);
		} else {
			Command CGI = new Command(context, cgi_cmd, timeout);
			DebugLog.log("command result:" + trimId(CGI.getCommand()));
	
			commandResult = CGI.execute("GET", commandResultController);
		}
		return commandResult;
	}
	/**
	 * For "a.cgi?x=1&id=abc&y=2" this returns "a.cgi?x=1", and without "&id=" it returns the whole
	 * string. A leading "?id=" is not cut because the ampersand is part of the search, and a null
	 * command throws NullPointerException.
	 */
	private static String trimId(String command) {
		int index = command.indexOf("&id=");
		return index >= 0 ? command.substring(0, index) : command;
	}
	/**
	 * Counts elements with that tag name anywhere in the document, and returns 0 if the list is
	 * null.
	 */
	private int xmlNodeCount(Document doc, String key) {
		NodeList nList = doc.getElementsByTagName(key);
		if (nList != null) {
			return nList.getLength();
		}
		return 0;
	}
	/**
	 * Scans every node, and for several matches the last one with non-empty text wins. For nodes
	 * <a> x </a> and <a>y</a>, it returns "y". Only the first child's value is read, so a first
	 * child that is an element is skipped, and whitespace-only text passes the length check but
	 * trims to "". It returns "" when nothing matches.
	 */
	public static String getNodeValuebyName(NodeList nList, String key) {
		String temp = "";
		for (int i = 0; i < nList.getLength(); i++) {
			Node node = nList.item(i);
			if (node.getNodeName().equals(key)) {
				if (node.hasChildNodes() && (node.getFirstChild().getNodeValue() != null) && (node.getFirstChild().getNodeValue().length() != 0)) {
					temp = node.getFirstChild().getNodeValue().trim();
				}
			}
		}
		return temp;
	}
	/**
	 * Returns "" both when the key is absent and when getString throws JSONException.
	 */
	private String jsonParser(JSONObject jsonobj, String key) {
		String temp = "";
		try {
			if (jsonobj.has(key)) 
			{
				temp = jsonobj.getString(key);
			}
		} catch (JSONException e) {
			return "";
		}
		return temp;
	}
}
