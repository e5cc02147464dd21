/*
 * Holds the state shared by every manager of one NAS connection: the request config, the system
 * session id, the multimedia session id and a cache of managers keyed by name. Login tasks write
 * the ids from executor threads and other requests read them on other threads, which the volatile
 * fields make visible across threads.
 */
package com.zendavel.nasapi.api;

import android.content.Context;

import com.zendavel.nasapi.cgiwrapper.RequestConfig;

import java.util.HashMap;

/**
 * One NAS connection: its config, the session ids the logins got (sid for the system, msid for
 * the multimedia stations) and the API managers, one per name.
 */
public class CommunicationManager {
    protected Context ctx;
    protected RequestConfig config;
    private volatile String sid = "";
    private volatile String msid = "";
    private final HashMap<String, AbstractApiManager> managers = new HashMap<String, AbstractApiManager>();

    public CommunicationManager(Context ctx, RequestConfig config) {
        this.ctx = ctx;
        this.config = config;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getMsid() {
        return msid;
    }

    public void setMsid(String msid) {
        this.msid = msid;
    }

    /**
     * Synchronized so two threads asking for the same new name get one instance. A name already
     * taken by a manager of another type fails the cast with ClassCastException.
     */
    public synchronized AuthApiManager getAuthApiManager(String name) {
        if (!managers.containsKey(name)) {
            managers.put(name, new AuthApiManager(this));
        }
        return (AuthApiManager) managers.get(name);
    }

    public synchronized VideoStationApiManager getVideoStationApiManager(String name) {
        if (!managers.containsKey(name)) {
            managers.put(name, new VideoStationApiManager(this));
        }
        return (VideoStationApiManager) managers.get(name);
    }
}
