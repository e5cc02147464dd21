/*
 * Maps the video station login XML onto public fields through Simple XML, ignoring unknown
 * elements, and keeps successful answers in a static map keyed by session id. Every element is
 * optional, so a missing one leaves 0 or null. A status of 0 can therefore also come from an
 * answer with no status element. AuthApiManager calls remember after a status of 1 and copies sid
 * into the communication manager as msid. After that, ofSid returns the stored answer for that
 * msid.
 */
package com.zendavel.nasapi.response;

import com.zendavel.apiframework.response.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answer of the video station login: status 1 with the session id and the account's rights, 0 for
 * rejected credentials.
 */
@Root(strict = false)
public class VideoStationLoginResponse extends Response<Void> {
    /**
     * 1 marks a successful login; AuthApiManager checks exactly this value.
     */
    @Element(required = false)
    public int status;

    @Element(required = false)
    public int is_admin;

    /**
     * Session id of this login. It becomes the communication manager's msid and the key under
     * which remember stores the answer.
     */
    @Element(required = false)
    public String sid;

    @Element(required = false)
    public String usr_id;

    @Element(required = false)
    public String usr_name;

    @Element(required = false)
    public String usr_ip;

    @Element(required = false)
    public String usr_email;

    @Element(required = false)
    public String usr_home;

    @Element(required = false)
    public String usr_recycle;

    @Element(required = false)
    public String rt_transcode;

    @Element(required = false)
    public String qsync;

    @Element(required = false)
    public String transcodeServer;

    @Element(required = false)
    public String notification;

    @Element(required = false)
    public String last_login;

    @Element(required = false)
    public int login_count;

    @Element(required = false)
    public String writable;

    @Element(required = false)
    public String readonly;

    @Element(required = false)
    public String deny;

    @Element(required = false)
    public String photoShares;

    @Element(required = false)
    public String videoShares;

    @Element(required = false)
    public String multimedia;

    @Element(required = false)
    public String doubleConfirm;

    @Element(required = false)
    public String quickGuide;

    @Element(required = false)
    public int x_search;

    @Element(required = false)
    public int x_download;

    @Element(required = false)
    public int x_transcode;

    @Element(required = false)
    public int x_rtt;

    @Element(required = false)
    public int is_mobile;

    @Element(required = false)
    public String s_start_time;

    @Element(required = false)
    public String s_last_visit;

    @Element(required = false)
    public String defaultLat;

    @Element(required = false)
    public String defaultLon;

    @Element(required = false)
    public String auth_by;

    @Element(required = false)
    public String credential;

    @Element(required = false)
    public String builtinFirmwareVersion;

    @Element(required = false)
    public String appVersion;

    @Element(required = false)
    public String appBuildNum;

    @Element(required = false)
    public String auth;

    @Element(required = false)
    public int funcBits;

    @Element(required = false)
    public int qdmsFuncBits;

    @Element(required = false)
    public int create_share;

    @Element(required = false)
    public int x_multizone;

    @Element(required = false)
    public int MSP_license;

    @Element(required = false)
    public String sharedVideosDefaultUpload;

    @Element(required = false)
    public String userHomePath;

    /**
     * Shared by all threads, since remember runs on executor threads. As a ConcurrentHashMap it
     * rejects null keys, so remember needs a non-null sid. A later answer with the same sid
     * replaces the earlier one.
     */
    private static final Map<String, VideoStationLoginResponse> BY_SID = new ConcurrentHashMap<String, VideoStationLoginResponse>();

    /**
     * Keeps a successful answer, so the station information of its session can be read later.
     */
    public static void remember(VideoStationLoginResponse response) {
        BY_SID.put(response.sid, response);
    }

    /**
     * The null check is needed because ConcurrentHashMap.get throws on a null key. An unknown sid
     * also gives null.
     */
    public static VideoStationLoginResponse ofSid(String sid) {
        return sid == null ? null : BY_SID.get(sid);
    }
}
