package com.zendavel.tutkcontroller;

/**
 * Stand-in: the tunnel of the cloud link relay (TUTK P2P). The relay can't be had here and has no
 * devices, so no tunnel connects and no port is mapped (add answers -1).
 */
public class TutkTunnelWrapper {
    private static TutkTunnelWrapper sInstance = null;
    private static int sUsers = 0;

    public static synchronized TutkTunnelWrapper acquireSingletonObject() {
        if (sInstance == null)
            sInstance = new TutkTunnelWrapper();
        sUsers++;
        return sInstance;
    }

    public static synchronized void releaseSingletonObject() {
        if (sUsers > 0 && --sUsers == 0)
            sInstance = null;
    }

    /** @return false: the relay knows no device of this vlink id. */
    public boolean reconnect(String vlinkId) {
        return false;
    }

    /** @return the mapped local port, or -1 when the tunnel to vlinkId is not connected. */
    public int add(String vlinkId, int remotePort) {
        return -1;
    }
}
