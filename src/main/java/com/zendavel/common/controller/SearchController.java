/*
 * Discovers servers on the local network by one of three means fixed at construction: a UPnP
 * control point, a polling UDP control point, or an asynchronous UDP control point whose reply
 * packets are parsed here. In the asynchronous mode, mPacketReceivedEvent forwards each received
 * packet to a Handler on a private HandlerThread. That handler decodes the reply's tags into a
 * Server, skips duplicates and rejected models, appends the rest to mServerList and posts a sorted
 * copy to the handler given to setUpdateUIHandler. Callers construct the controller, optionally
 * set the UI handler and sorting type, call start(), and finish with stop() or destroy(). In the
 * UPnP and polling UDP modes, getServerList() instead builds a fresh list from the control point's
 * devices on each call.
 */
package com.zendavel.common.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.udp.protocol.Protocols;
import com.zendavel.common.udpsearch.PacketReceivedEvent;
import com.zendavel.common.udpsearch.PacketReceivedEventParam;
import com.zendavel.common.udpsearch.ServerDeviceItem;
import com.zendavel.common.udpsearch.UDPControllPoint;
import com.zendavel.common.upnpsearch.UPNPControllPoint;
import com.zendavel.debugtools.DebugLog;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.UPnP;

/**
 * The Class SearchController.
 */
public class SearchController {
	/** The Constant TAG. */
	public final static String TAG = "SearchController - ";
	
	/** The Constant UNKNOW_SEARCH. */
	public final static int UNKNOW_SEARCH = 0;
	
	/** The Constant UPNP_SEARCH. */
	public final static int UPNP_SEARCH = 1;
	
	/** The Constant UDP_SEARCH. */
	public final static int UDP_SEARCH = 2;
	
	/** The Constant UDP_ASYNC_SEARCH. */
	public final static int UDP_ASYNC_SEARCH = 3;
	
    /** The Constant SORTING_TYPE_NONE. */
    public final static int SORTING_TYPE_NONE = 0;
    
    /** The Constant SORTING_TYPE_NAME. */
    public final static int SORTING_TYPE_NAME = 1;
    
    /** The Constant SORTING_TYPE_COUNT. */
    public final static int SORTING_TYPE_COUNT = 2;
	
	/** The search method. */
	private int searchMethod = UNKNOW_SEARCH;
	
	/** The upnp control point. */
	private UPNPControllPoint upnpControllPoint = null;
	
	/** The udp control point. */
	private UDPControllPoint udpControllPoint = null;
	
	/** The devicelist. */
	private DeviceList devicelist;
	
	/** The m update ui server list handler. */
	private Handler mUpdateUIServerListHandler = null;
	
	/** The Constant SEARCH_UPDATE_UI_SERVER_LIST. */
	public static final int SEARCH_UPDATE_UI_SERVER_LIST = 0;
    
    /** The m parse packet handler thread. */
    private HandlerThread mParsePacketHandlerThread = null;
    
    /** The m parse packet handler. */
    private Handler mParsePacketHandler = null;
    
    /** The m server list. */
    private ArrayList<Server> mServerList = null;
    
    /** The m sorting type. */
    private int mSortingType = SORTING_TYPE_NAME;
	
	/**
	 * Instantiates a new search controller.
	 *
	 * @param context the context
	 * @param search_method the search_method
	 */
	public SearchController(Context context, int search_method){
		// The mode decides which control point is created below and which branch start(),
		// search(), stop() and getServerList() take; a value outside 1..3 leaves both control
		// points null.
		searchMethod = search_method;
        if(mParsePacketHandlerThread == null && mParsePacketHandler == null){
        	// The parse thread is started in every mode, but only mPacketReceivedEvent sends it
        	// messages, and only UDP_ASYNC_SEARCH registers that listener; its looper runs until
        	// destroy() quits it.
        	mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
        	mParsePacketHandlerThread.start();
        	// Runs on the parse thread, so replies are handled one at a time in arrival order,
        	// which serialises the duplicate check and the add on mServerList across packets.
        	mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()){
                
                /* (non-Javadoc)
                 * @see android.os.Handler#handleMessage(android.os.Message)
                 */
                @Override
            	public void handleMessage(Message msg) {
                	// Messages without a parameter or without payload bytes are ignored, as are
                	// replies whose header command id is not 1.
                	PacketReceivedEventParam paramData = (PacketReceivedEventParam) msg.obj;
                	if(paramData != null){
	                	byte[] data = paramData.getByteArrayData();
		            	if (data != null){
		                	short cmdId = Protocols.getCmdHeaderCommandId(data);
		                	if (cmdId == 1){
		                		// parsing
		                		String address = paramData.getLocalAddress();
		                		address = address.substring(address.indexOf("/") + 1, address.length());
		                		DebugLog.log(TAG+"address: "+ address);
		                		byte[] tagData = null;
		                		
		                		// Server name
		                		tagData = new byte[23412];
		                    	// Each tag is copied into a zero-filled buffer that is then
		                    	// decoded in full, so the string ends in NUL characters; trim()
		                    	// removes them, which is why every use below trims.
		                    	Protocols.getTagData(data, data.length, 1, tagData, tagData.length);
		                    	String serverName = new String(tagData, 0, tagData.length);
		                    	DebugLog.log(TAG+"Server name: " + serverName.trim());
		                    	
		                		// Server model name
		                		tagData = new byte[1024];
		                    	Protocols.getTagData(data, data.length, 40, tagData, tagData.length);
		                    	String modelName = new String(tagData, 0, tagData.length);
		                    	DebugLog.log(TAG+"Model name: " + modelName.trim());
		                    	
		                		// Internal server model name
		                		tagData = new byte[1024];
		                    	Protocols.getTagData(data, data.length, 41, tagData, tagData.length);
		                    	String internalModelName = new String(tagData, 0, tagData.length);
		                    	DebugLog.log(TAG+"Internal model name: " + internalModelName.trim());
		                    	
		                		// Display server model name
		                		tagData = new byte[1024];
		                    	Protocols.getTagData(data, data.length, 73, tagData, tagData.length);
		                    	String displayModelName = new String(tagData, 0, tagData.length);
		                    	DebugLog.log(TAG+"Display model name: " + displayModelName.trim());
		                    	
		                		// Server myQNAPcloud
		                		tagData = new byte[1024];
		                    	Protocols.getTagData(data, data.length, 552, tagData, tagData.length);
	                    		boolean hasmyqnapcloud = false;
		                    	// A buffer still all zero means the tag yielded no bytes, and the
		                    	// name is replaced by the empty string instead of a run of NULs.
		                    	for(int i=0; i<tagData.length; i++){
									if(tagData[i]!=0x0){
										hasmyqnapcloud = true; 
										continue;
									}
								}
		                    	String serverMyQNAPcloud = new String(tagData, 0, tagData.length);
		                    	serverMyQNAPcloud = hasmyqnapcloud?serverMyQNAPcloud:"";
		                    	DebugLog.log(TAG+"myQNAPcloud name: " + serverMyQNAPcloud.trim());

		                		// Server is QGenie box?
		                    	boolean isQGenie = false;
		                    	// The prefix test runs on the lower-cased, untrimmed model name,
		                    	// so it ignores case; it sets the flag used by the all-zero
		                    	// preamble rule below.
		                    	if (modelName != null && (modelName.toLowerCase().startsWith("tgb") || modelName.toLowerCase().startsWith("qgenie"))) {
		                    		isQGenie = true;
		                    	}
		                    	
		                		// Server preamble
		                		String serverPreamble = Protocols.getCmdHeaderMacAddress(data);
		                		
		                		// Server is configured
		                		int isConfigured = Protocols.getTagDataInt(data, data.length, 32);
		                    	DebugLog.log(TAG+"Server is configured: " + isConfigured);
		                		
		                		// Server firmware version
		                		String serverFWVersion = Protocols.getVersionNumber(data, data.length);
		                    	DebugLog.log(TAG+"Server FW version: " + serverFWVersion);
		                    	for(int i=0; i<tagData.length; i++){
		                    			tagData[i] = 0x0;
		                    	}
		                		
		                		// Is WEB Enable ?
		                		int isWebEnable = Protocols.getTagDataInt(data, data.length, 257);
		                    	DebugLog.log(TAG+"Server is Web Enable: " + isWebEnable);
		                		
		                		// Is Secure WEB Enable ?
		                		int isSecureWebEnable = Protocols.getTagDataInt(data, data.length, 258);
		                    	DebugLog.log(TAG+"Server is Secure Web Enable: " + isSecureWebEnable);
		                		
		                		// Is Secure Admin Enable ?
		                		int isSecureAdminEnable = Protocols.getTagDataInt(data, data.length, 259);
		                    	DebugLog.log(TAG+"Server is Secure Admin Enable: " + isSecureAdminEnable);
		                		
		                		// System Port number
		                		int serverSystemPortNumber = Protocols.getTagDataInt(data, data.length, 53);
		                		// A system port of zero or less becomes -1, so the Server receives
		                		// "-1" instead of a non-positive number; this port depends only on
		                		// its own value.
		                		if(serverSystemPortNumber <= 0)
		                			serverSystemPortNumber = -1;
		                    	DebugLog.log(TAG+"Server System port: " + serverSystemPortNumber);
		                		
		                		// System Secure Port
		                		int serverSystemSecurePortNumber = Protocols.getTagDataInt(data, data.length, 263);
		                		// The secure system port is also set to -1 when
		                		// isSecureAdminEnable is 0; any non-zero flag keeps a positive
		                		// port.
		                		if(serverSystemSecurePortNumber <= 0 || isSecureAdminEnable == 0)
		                			serverSystemSecurePortNumber = -1;
		                    	DebugLog.log(TAG+"Server System secure port: " + serverSystemSecurePortNumber);
		                		
		                		// Web Port number
		                		int serverWebPortNumber = Protocols.getTagDataInt(data, data.length, 261);
		                		// For example, a web port of 8080 with isWebEnable 0 is stored as
		                		// -1, while the same port with the flag at 1 is kept as 8080.
		                		if(serverWebPortNumber <= 0 || isWebEnable == 0)
		                			serverWebPortNumber = -1;
		                    	DebugLog.log(TAG+"Server web port: " + serverWebPortNumber);
		                		
		                		// Web Secure Port
		                		int serverWebSecurePortNumber = Protocols.getTagDataInt(data, data.length, 262);
		                		if(serverWebSecurePortNumber <= 0 || isSecureWebEnable == 0)
		                			serverWebSecurePortNumber = -1;
		                    	DebugLog.log(TAG+"Server web secure port: " + serverWebSecurePortNumber);
		                    	
		                    	// A reply counts as a duplicate when its preamble, read from the
		                    	// header MAC, equals the preamble of any listed server; the list
		                    	// itself is created on the first reply.
		                    	boolean isDuplicateDevice = false;
		                		// Check whether the device is already in the list
		                		if (mServerList == null) {
		    						mServerList = new ArrayList<Server>();
		    					} else if(mServerList.size() > 0){
		    						synchronized (mServerList) {
		    							for(Server server : mServerList){
		    								if(server.getPreamble().equals(serverPreamble))
		    									isDuplicateDevice = true;
		    							}
		    						}
		    					}

		                		boolean isAllZeroPreambleToGo = false;
		                		// Replies whose model-name flag is set and whose preamble is all
		                		// zeros are also kept out of the list.
		                		if (isQGenie && serverPreamble.equals("00-00-00-00-00-00")) {
		                			isAllZeroPreambleToGo = true;
		                		}
		                		
		                		Protocols.getMacAddressListInBytes(data);
		                		String mac0 = "";
		                		// mac0 is the preamble with dashes replaced by colons, so
		                		// 00-11-22-33-44-55 becomes 00:11:22:33:44:55.
		                		if(serverPreamble!=null)
		                			mac0 = serverPreamble.replaceAll("-", ":");
		                		// Only new servers whose model supportDeviceModelName accepts are
		                		// added; the add holds the list lock so it cannot interleave with
		                		// the duplicate scan.
		                		if(!isDuplicateDevice && !isAllZeroPreambleToGo && supportDeviceModelName(modelName)){
		                			synchronized (mServerList) {
		                				Server serverInfo = new Server.Builder()
			                				.setName(serverName.trim())
			                				.setHost(address.toString())
			                				.setConfigured(isConfigured==1)
			                				.setSystemPort(Integer.toString(serverSystemPortNumber))
			                				.setSystemSSLPort(Integer.toString(serverSystemSecurePortNumber))
			                				.setWebPort(Integer.toString(serverWebPortNumber))
			                				.setWebSSLPort(Integer.toString(serverWebSecurePortNumber))
			                				.setMac0(mac0)
			                				.setPreamble(serverPreamble)
			                				.setFirmwareVersion(serverFWVersion)
			                				.setIsSecureWebEnable((isSecureWebEnable == 1)?true:false)
			                				.setIsSecureAdminEnable((isSecureAdminEnable == 1)?true:false)
			                				.setModelName(modelName.trim())
			                				.setInternalModelName(internalModelName.trim())
			                				.setDisplayModelName(displayModelName.trim())
			                				.setIsQGenie(isQGenie)
			                				.setMycloudnas(serverMyQNAPcloud.trim())
			                				.build();
			                				mServerList.add(serverInfo);
		                			}
		                		}
		                		// Update UI
		                		if (mUpdateUIServerListHandler != null) {
		                			// The UI is notified after every parsed reply, duplicate or
		                			// not, and gets a sorted copy rather than the live list that
		                			// this thread keeps appending to.
		                			Message message = Message.obtain();
		                			if (message != null) {
		                				message.what = SEARCH_UPDATE_UI_SERVER_LIST;
		                				message.obj = sortingServerList(mServerList);
		                				mUpdateUIServerListHandler.sendMessage(message);
		                			}
		                		}		                		
		                	}
		            	}
                	}
                }
            };
        }
		
		if(searchMethod == UPNP_SEARCH){
			// The UPnP library is configured before the control point is built.
			UPnP.setEnable(9);
			upnpControllPoint = new UPNPControllPoint(context);
		}else if(searchMethod == UDP_SEARCH || searchMethod == UDP_ASYNC_SEARCH){
			udpControllPoint = new UDPControllPoint();
		}
	}
	
	/**
	 * Start.
	 *
	 * @return true, if successful
	 */
	public boolean start() throws SocketException {
		// UNKNOW_SEARCH returns false and starts nothing; every other mode returns true, and any
		// SocketException from starting propagates to the caller.
		boolean returnValue = true;
		if(searchMethod == UNKNOW_SEARCH){
			returnValue = false;
		}else if(searchMethod == UPNP_SEARCH){
			upnpControllPoint.start();
		}else if(searchMethod == UDP_SEARCH){
			udpControllPoint.start();
		}else if(searchMethod == UDP_ASYNC_SEARCH){
			// The asynchronous mode passes mPacketReceivedEvent, whose fire() feeds packets to the
			// parse thread.
			udpControllPoint.asyncStartEx(mPacketReceivedEvent);
		}
		return returnValue;
	}	
	
	/** The m packet received event. */
	private PacketReceivedEvent mPacketReceivedEvent = new PacketReceivedEvent() {
		
		// Invoked for each received packet; it only wraps the parameter in a what-0 message, so
		// all parsing happens on the parse thread rather than on the caller's thread.
		@Override
		public void fire(PacketReceivedEventParam param) {
			if(param != null){
				Message msg = Message.obtain();
				if(msg != null){
					msg.what = 0;
					msg.obj = param;
					if(mParsePacketHandler!=null){
						DebugLog.log(TAG+"mParsePacketHandler.sendMessage()");
						mParsePacketHandler.sendMessage(msg);
					}
				}
			}
		}
	};

	/**
	 * Search.
	 *
	 * @return true, if successful
	 */
	public boolean search(){
		boolean returnValue = true;
		// Only UPnP mode sends an active search here; both UDP modes return true without doing
		// anything.
		if(searchMethod == UNKNOW_SEARCH){
			returnValue = false;
		}else if(searchMethod == UPNP_SEARCH){
			upnpControllPoint.search();
		}
		return returnValue;
	}
	
	/**
	 * Stop.
	 *
	 * @return true, if successful
	 */
	public boolean stop(){
		// Returns true for every mode except UNKNOW_SEARCH, whether or not anything was running.
		boolean returnValue = false;
		if(searchMethod != UNKNOW_SEARCH){
			if(searchMethod == UPNP_SEARCH){
				upnpControllPoint.stop();
			}else if(searchMethod == UDP_SEARCH){
				udpControllPoint.stop();
			}else if(searchMethod == UDP_ASYNC_SEARCH){
				udpControllPoint.asyncStop();
				// Removing queued what-0 messages discards packets that arrived but were not yet
				// parsed, so they are not added or posted after the stop.
				if(mParsePacketHandler != null)
					mParsePacketHandler.removeMessages(0);
			}
			returnValue = true;
		}
		return returnValue;
	}
	
	/**
	 * Destroy.
	 */
	public void destroy(){
		// mParsePacketHandlerThread is set to null before its looper quits, so a second destroy()
		// skips this block.
		this.stop();
		if(mParsePacketHandler != null && mParsePacketHandlerThread != null){
            mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
            HandlerThread tempHandlerTread = mParsePacketHandlerThread;
            mParsePacketHandlerThread = null;
            tempHandlerTread.getLooper().quit();
		}
	}
	
	/**
	 * Sets the update ui handler.
	 *
	 * @param serverListUpdateHandler the new update ui handler
	 */
	public void setUpdateUIHandler(Handler serverListUpdateHandler){
		// May be null; the parse thread checks it on each reply and skips the UI update when it
		// is.
		mUpdateUIServerListHandler = serverListUpdateHandler;
	}
	
	/**
	 * Gets the server list.
	 *
	 * @return the server list
	 */
	public ArrayList<Server> getServerList(){
		// Returns null for UNKNOW_SEARCH and an empty list for UDP_ASYNC_SEARCH, whose results
		// reach callers only through the UI handler.
		ArrayList<Server> serverList = null;
		if(searchMethod == UNKNOW_SEARCH){
		}else{
			serverList = new ArrayList<Server>();
			if(searchMethod == UPNP_SEARCH){
				devicelist = upnpControllPoint.getDeviceList();
				DebugLog.log(TAG+"Device list size: " + devicelist.size());
				for(int i = 0 ; i < devicelist.size();i++){
					Device device = (Device)devicelist.get(i);
					// Only devices whose manufacturer string contains that substring are kept.
					if (device.getManufacture().indexOf("QNAP")!=-1){
						String SERVER_HOST = device.getLocation();
						String HTTP = "http://";
						SERVER_HOST = SERVER_HOST.substring(SERVER_HOST.indexOf(HTTP)+HTTP.length(), SERVER_HOST.indexOf(":",HTTP.length()));
						DebugLog.log(TAG+"server serverHost"+SERVER_HOST);
						serverList.add(new Server(device.getFriendlyName(),SERVER_HOST));
					}
				}
			}else if(searchMethod == UDP_SEARCH){
				// In polling UDP mode the list is rebuilt from the control point on every call and
				// keeps only the name and local address of each device.
				ArrayList<ServerDeviceItem> deviceList = udpControllPoint.getDeviceList();
				int count = deviceList.size();
				DebugLog.log(TAG+"Device list size: " + count);
				for(int i = 0; i < count; i++){
					ServerDeviceItem SDI = deviceList.get(i);
					serverList.add(new Server(SDI.getServerName(),SDI.getLocalAddress()));					
				}
			}
		}
		return serverList;
	}
	
	/**
	 * Reset.
	 */
	public void reset(){
		// Clearing lets servers seen before be added again on their next reply, since duplicates
		// are judged against this list.
		if(mServerList!=null)
			mServerList.clear();
	}	
	
	/**
	 * Support device model name.
	 *
	 * @param modelName the model name
	 * @return true, if successful
	 */
	private boolean supportDeviceModelName(String modelName){
		boolean supportModel = true;
		// Null or empty names are accepted; only names starting with nmp, in any case, are
		// rejected.
		if (modelName != null && !modelName.equals("") && modelName.toLowerCase().startsWith("nmp")) {
			supportModel = false; // NMP models are not discovered here
		}
		return supportModel;
	}

	// Get the type of sorting to use
	/**
	 *	@return the current sorting type
	 **/
	public int getSortingType(){
		return mSortingType;
	}

	// Set the type of sorting to be use
	/**
	 *	@param in_sortingType the sorting type
	 **/
	public void setSortingType(int in_sortingType){
		// Values outside 0..2 are ignored and the previous type is kept; for example, 5 leaves
		// mSortingType unchanged.
		if (in_sortingType >= SORTING_TYPE_NONE && in_sortingType <= SORTING_TYPE_COUNT){
			mSortingType = in_sortingType;
		}
	}

	private ArrayList<Server> sortingServerList(ArrayList<Server> originServerList){
		ArrayList<Server> serverList = null;
		if (originServerList == null){
			serverList = null;
		}
		else{
			// ArrayList.clone makes a new list of the same Server objects, so sorting it leaves
			// the insertion order of mServerList intact.
			serverList = (ArrayList<Server>) originServerList.clone();
		}

		// SORTING_TYPE_NONE, a null list and lists of zero or one entry are returned unsorted.
		if (mSortingType == SORTING_TYPE_NONE || serverList == null || serverList.size() <= 1){
			return serverList;
		}

		Comparator<Server> comparator = null;

		// Any sorting type other than none sorts by name
		if (mSortingType != SORTING_TYPE_NONE){
			// SORTING_TYPE_NAME and SORTING_TYPE_COUNT both lead here and sort by name, ignoring
			// case.
			comparator = new Comparator<Server>() {
				public int compare(Server server1, Server server2) {
					int nRet = 0; 
					String string1 = server1.getName();
					// A server with a null or empty name is ordered before one that has a name;
					// "beta" against "Alpha" compares positive, so Alpha comes first.
					if (string1 != null && string1.length() > 0){
						String string2 = server2.getName();
						if (string2 != null && string2.length() > 0){
							nRet = string1.compareToIgnoreCase(string2);
						}else{
							nRet = 1;
						}
					}else{
						nRet = -1;
					}
					return nRet;
			    }
			};
		}

		if (null != comparator){
			// Collections.sort is stable, so servers whose names match ignoring case keep their
			// discovery order.
			Collections.sort(serverList, comparator);
		}

		return serverList;
	}

}
