/*
 * Finds devices on the local network by sending a UDP finder request and reading the replies.
 * openSocket binds a datagram socket and picks the destination, sendPacket sends a request whose
 * preamble bytes 6 and 7 are 'C' and 'l', and replies are recognised by 'S' and 'e' at the same
 * offsets. There are two ways to consume replies. start hands them to searchDevice, which parses
 * each one into a device entry in a shared list that getDeviceList reads. asyncStart and
 * asyncStartEx instead pass each raw reply and its sender to a callback. The socket, the
 * destination address and the device list are static, so every instance shares them, and closing
 * the socket ends every receive loop.
 */
package com.zendavel.common.udpsearch;

import com.zendavel.common.udp.protocol.FinderCmdHeader;
import com.zendavel.common.udp.protocol.Protocols;
import com.zendavel.debugtools.DebugLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Iterator;

public class UDPBaseControl {

    public static final int DEFAULT_SYSTEM_SECURE_PORT = 443;
    public static final int DEFAULT_SYSTEM_PORT = 8080;
    public static final int DEFAULT_WEB_SECURE_PORT = 8081;
    public static final int DEFAULT_WEB_PORT = 80;
    /**
     * Used as the destination port when no finder port property is set. It is also the local bind
     * port in that case, so replies to the broadcast arrive on the same port.
     */
    private static final int DEFAULT_UDP_PORT = 8097;
    /**
     * Settings that point the search at one finder (host and port) instead of the LAN broadcast;
     * the socket then binds any free port, as the reply comes back to the sender.
     */
    static final String SETTING_FINDER_HOST = "qvideo.finder.host";
    static final String SETTING_FINDER_PORT = "qvideo.finder.port";
    /**
     * Shared by every instance and every receive loop. Null means closed: closeSocket sets it, and
     * the loops test it between packets.
     */
    private static DatagramSocket socket = null;
    /**
     * Set by openSocket to the finder host property or to the limited broadcast address.
     * sendPacket uses it as the destination.
     */
    private static InetAddress brocastAddr = null;
    /**
     * Guarded by its own monitor, because the searchDevice thread adds to it while getDeviceList
     * and reSearch run on caller threads.
     */
    private static ArrayList<ServerDeviceItem> serverDeviceList = new ArrayList<ServerDeviceItem>();
    /**
     * The callback receive thread. asyncStart and asyncStartEx replace it, and asyncStop clears
     * it.
     */
    private Thread mRecvThread = null;
    /**
     * The order matters: sendPacket needs the socket and address that openSocket sets, and
     * searchDevice must read from that same socket. searchDevice returns at once, so results build
     * up in the device list afterwards.
     */
    public void start() throws SocketException {
        openSocket();
        sendPacket();
        searchDevice();
    }

    /**
     * Closing the shared socket makes a blocked receive in searchDevice fail, which ends that
     * thread.
     */
    public void stop() {
        closeSocket();
    }

    /**
     * Reset to false before each callback loop starts and set to true by asyncStop. It is checked
     * only between received packets.
     */
    private boolean mCancel = false;

    /**
     * Unlike asyncStartEx, the open and the send both run on the new thread, so this method
     * returns immediately and socket errors are only logged.
     */
    public void asyncStart(final PacketReceivedEvent event) {
        if (mRecvThread != null) {
            if (mRecvThread.isAlive()) {
                mRecvThread.interrupt();
            }
            mRecvThread = null;
        }
        mRecvThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // If opening fails, the socket can be left null. sendPacket then logs its own
                    // failure, and the loop below exits at the null check.
                    openSocket();
                } catch (SocketException e) {
                    DebugLog.log(e);
                }
                sendPacket();
                // Cleared here so that an earlier asyncStop does not stop this new loop before it
                // starts.
                mCancel = false;
                while (!mCancel) {
                    try {
                        if (socket != null) {
                            // A fresh buffer for each packet, because the buffer itself is handed
                            // to the callback and must not be overwritten by the next receive.
                            byte[] buf = new byte[1024];
                            DatagramPacket packet = new DatagramPacket(buf, buf.length);
                            socket.receive(packet);
                            // Only packets with the reply marker reach the callback. A request
                            // carrying 'C','l' at these offsets is skipped.
                            if (buf[6] == 'S' && buf[7] == 'e') {
                                if (event != null) {
                                    PacketReceivedEventParam eventParam = new PacketReceivedEventParam();
                                    InetAddress address = packet.getAddress();
                                    String localAddress = address.toString();
                                    localAddress = localAddress.substring(localAddress.indexOf("/") + 1, localAddress.length());
                                    eventParam.setLocalAddress(localAddress);
                                    // The whole 1024-byte buffer is passed, not just the received
                                    // length. Bytes past the reply stay zero.
                                    eventParam.setByteArrayData(buf);
                                    event.fire(eventParam);
                                }
                            }
                        } else {
                            DebugLog.log("Socket isn't open or Socket is closed");
                            break;
                        }
                    } catch (SocketTimeoutException e) {
                        DebugLog.log("Status: Socket time out");
                        closeSocket();
                        break;
                    } catch (Exception e) {
                        DebugLog.log(e);
                        closeSocket();
                        break;
                    }
                }
            }
        });
        mRecvThread.start();
    }


    /**
     * The socket is opened and the request sent on the caller's thread before the receiver starts,
     * so the request has gone out when this returns. Only the receive loop runs in the background.
     */
    public void asyncStartEx(final PacketReceivedEvent event) throws SocketException {
        openSocket();
        sendPacket();
        mCancel = false;
        if (mRecvThread != null) {
            if (mRecvThread.isAlive()) {
                mRecvThread.interrupt();
            }
            mRecvThread = null;
        }
        mRecvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mCancel) {
                    try {
                        if (socket != null) {
                            byte[] buf = new byte[1024];
                            DatagramPacket packet = new DatagramPacket(buf, buf.length);
                            socket.receive(packet);
                            if (buf[6] == 'S' && buf[7] == 'e') {
                                if (event != null) {
                                    PacketReceivedEventParam eventParam = new PacketReceivedEventParam();
                                    InetAddress address = packet.getAddress();
                                    String localAddress = address.toString();
                                    localAddress = localAddress.substring(localAddress.indexOf("/") + 1, localAddress.length());
                                    eventParam.setLocalAddress(localAddress);
                                    eventParam.setByteArrayData(buf);
                                    event.fire(eventParam);
                                }
                            }
                        } else {
                            DebugLog.log("Socket isn't open or Socket is closed");
                            break;
                        }
                    } catch (SocketTimeoutException e) {
                        DebugLog.log("Status: Socket time out");
                        closeSocket();
                        break;
                    } catch (Exception e) {
                        DebugLog.log(e);
                        closeSocket();
                        break;
                    }
                }
            }
        });
        mRecvThread.start();
    }

    /**
     * The flag alone cannot stop a receive that is already blocked. Closing the socket makes that
     * receive fail, so the loop exits even while it is waiting.
     */
    public void asyncStop() {
        mCancel = true;
        closeSocket();
        if (mRecvThread != null) {
            if (mRecvThread.isAlive()) {
                mRecvThread.interrupt();
            }
            mRecvThread = null;
        }
    }

    /**
     * Builds the search request: preamble bytes 6 and 7 set to 'C' and 'l', and command 1. It
     * needs openSocket to have run first; if the socket is null, the failure is caught and logged.
     */
    private void sendPacket() {
        try {
            FinderCmdHeader finderCmdHeader = new FinderCmdHeader();
            finderCmdHeader.preamble[6] = 'C';
            finderCmdHeader.preamble[7] = 'l';
            finderCmdHeader.cmd = 1;
            // Integer.getInteger reads a system property. When the finder port is unset, the
            // request goes to port 8097 at the chosen address.
            DatagramPacket packet = new DatagramPacket(finderCmdHeader.ObjectToByte(), finderCmdHeader.getLength(), brocastAddr, Integer.getInteger(SETTING_FINDER_PORT, DEFAULT_UDP_PORT));
            socket.send(packet);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Starts a thread that first empties the shared list, then parses every reply into a device
     * entry. It runs until a receive fails or the socket is found null between packets.
     */
    public void searchDevice() {
        new Thread() {
            public void run() {
                if (serverDeviceList != null) {
                    synchronized (serverDeviceList) {
                        serverDeviceList.clear();
                    }
                }
                try {
                    // The null check runs only between packets. A close while waiting is ended by
                    // the receive failing instead.
                    while (socket != null) {
                        boolean sameDevice = false;
                        byte[] buf = new byte[1024];
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        if (buf[6] == 'S' && buf[7] == 'e') {
                            DebugLog.log("=======================================");
                            String localAddress = packet.getAddress().toString();
                            localAddress = localAddress.substring(localAddress.indexOf("/") + 1, localAddress.length());
                            DebugLog.log("address: " + localAddress);
                            byte[] tagBuf = new byte[1024];
                            // Tag 1 is copied into a zero-filled buffer. The string spans all 1024
                            // bytes, and trim later strips the trailing zero characters.
                            Protocols.getTagData(buf, buf.length, 1, tagBuf, tagBuf.length);
                            String serverName = new String(tagBuf, 0, tagBuf.length);
                            DebugLog.log("Server name: " + serverName.trim());
                            // This value is the device's identity: it is compared against existing
                            // entries to drop repeat replies.
                            String preamble = Protocols.getCmdHeaderMacAddress(buf);
                            int isConfigured = Protocols.getTagDataInt(buf, buf.length, 32);
                            DebugLog.log("Server is configured: " + isConfigured);
                            String fwVersion = Protocols.getVersionNumber(buf, buf.length);
                            DebugLog.log("Server FW version: " + fwVersion);
                            for (int i = 0; i < tagBuf.length; i++) {
                                tagBuf[i] = 0;
                            }
                            int isWebEnable = Protocols.getTagDataInt(buf, buf.length, 257);
                            DebugLog.log("Server is Web Enable: " + isWebEnable);

                            int isSecureWebEnable = Protocols.getTagDataInt(buf, buf.length, 258);
                            DebugLog.log("Server is Secure Web Enable: " + isSecureWebEnable);

                            int isSecureAdminEnable = Protocols.getTagDataInt(buf, buf.length, 259);
                            DebugLog.log("Server is Secure Admin Enable: " + isSecureAdminEnable);

                            int adminPortNumber = Protocols.getTagDataInt(buf, buf.length, 53);
                            // A missing or non-positive port is normalised to -1.
                            if (adminPortNumber <= 0) {
                                adminPortNumber = -1;
                            }
                            DebugLog.log("Server system port: " + adminPortNumber);

                            int adminSecurePortNumber = Protocols.getTagDataInt(buf, buf.length, 263);
                            // A secure admin port counts only when its enable flag is nonzero. For
                            // example, tag value 443 with flag 0 gives -1.
                            if (adminSecurePortNumber <= 0 || isSecureAdminEnable == 0) {
                                adminSecurePortNumber = -1;
                            }
                            DebugLog.log("Server system secure port: " + adminSecurePortNumber);

                            int webPortNumber = Protocols.getTagDataInt(buf, buf.length, 261);
                            if (webPortNumber <= 0 || isWebEnable == 0) {
                                webPortNumber = -1;
                            }
                            DebugLog.log("Server web port: " + webPortNumber);

                            int webSecurePortNumber = Protocols.getTagDataInt(buf, buf.length, 262);
                            if (webSecurePortNumber <= 0 || isSecureWebEnable == 0) {
                                webSecurePortNumber = -1;
                            }
                            DebugLog.log("Server web secure port: " + webSecurePortNumber);

                            //myqnapcloud
                            tagBuf = new byte[1024];
                            // Tag 552 is read into a fresh zeroed buffer. If every byte is still
                            // zero, the value becomes "". Otherwise it is decoded and trimmed.
                            Protocols.getTagData(buf, buf.length, 552, tagBuf, tagBuf.length);
                            boolean hasMyQNAPcloud = false;
                            for (int i = 0; i < tagBuf.length; i++) {
                                if (tagBuf[i] != 0)
                                    hasMyQNAPcloud = true;
                            }
                            String myqnapcloud = new String(tagBuf, 0, tagBuf.length);
                            if(!hasMyQNAPcloud)
                                myqnapcloud="";
                            DebugLog.log("myqnapcloud = "+myqnapcloud.trim());

                            // A reply whose preamble matches an existing entry adds nothing, so
                            // repeated replies from one device keep a single entry.
                            if (serverDeviceList != null) {
                                synchronized (serverDeviceList) {
                                    Iterator<ServerDeviceItem> itr = serverDeviceList.iterator();
                                    while (itr.hasNext()) {
                                        ServerDeviceItem item = itr.next();
                                        if (item.getPreamble().equals(preamble))
                                            sameDevice = true;
                                    }
                                }
                            }
                            ArrayList<byte[]> macList = Protocols.getMacAddressListInBytes(buf);
                            if (!sameDevice) {
                                ServerDeviceItem serverDeviceItem = new ServerDeviceItem.Builder()
                                        .setServerName(serverName.trim())
                                        .setLocalAddress(localAddress.toString())
                                        .setIsConfigured(isConfigured)
                                        .setAdminPortNumber(adminPortNumber)
                                        .setAdminSecurePortNumber(adminSecurePortNumber)
                                        .setWebPort(webPortNumber)
                                        .setWebSecurePort(webSecurePortNumber)
                                        .setMacList(macList)
                                        .setPreamble(preamble)
                                        .setFirmwareVersion(fwVersion)
                                        .setIsSecureWebEnable(isSecureWebEnable)
                                        .setIsSecureAdminEnable(isSecureAdminEnable)
                                        .setMyqnapCloud(myqnapcloud.trim())
                                        .build();
                                // getDeviceList returns a copy, so each call sees the entries
                                // added so far while the search runs.
                                synchronized (serverDeviceList) {
                                    serverDeviceList.add(serverDeviceItem);
                                }
                            }
                        }
                    }
                    // Reached only when the socket was found null between packets.
                    DebugLog.log("Socket isn't open or Socket is closed");
                } catch (SocketTimeoutException e) {
                    DebugLog.log("Status: Socket time out");
                    closeSocket();
                } catch (Exception e) {
                    DebugLog.log(e);
                    closeSocket();
                }
            }
        }.start();
    }

    /**
     * Returns a copy of the shared list taken under its lock; reSearch and searchDevice clear the
     * shared list in place.
     */
    public ArrayList<ServerDeviceItem> getDeviceList() {
        synchronized (serverDeviceList) {
            return new ArrayList<ServerDeviceItem>(serverDeviceList);
        }
    }

    /**
     * Only empties the list; no new request is sent. A searchDevice thread that is still running
     * keeps adding devices from later replies.
     */
    public void reSearch() {
        synchronized (serverDeviceList) {
            serverDeviceList.clear();
        }
    }

    /**
     * Setting the field to null is what the receive loops test to stop.
     */
    private void closeSocket() {
        if (socket != null && !socket.isClosed()) {
            socket.close();
            socket = null;
        }
    }

    private void openSocket() throws SocketException {
        try {
            closeSocket();
            brocastAddr = InetAddress.getByName(System.getProperty(SETTING_FINDER_HOST, "255.255.255.255"));
            DatagramChannel channel = DatagramChannel.open();
            socket = channel.socket();
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            InetAddress inetAddr = InetAddress.getByName("0.0.0.0");
            // Binds the wildcard address. With the port property unset, it binds 8097, where
            // broadcast replies come back. With it set, it binds port 0, so the system picks a
            // free port and the finder replies to the sender's port.
            InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddr, Integer.getInteger(SETTING_FINDER_PORT) == null ? DEFAULT_UDP_PORT : 0);
            socket.bind(inetSocketAddress);
        }
        catch (UnknownHostException e) {
            DebugLog.log(e);
        }
        catch (IOException e) {
            DebugLog.log(e);
        }
    }
}
