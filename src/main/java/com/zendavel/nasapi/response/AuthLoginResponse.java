/*
 * Maps the XML reply of a login request onto public fields, filled by the Simple XML framework.
 * strict = false lets the reply carry elements that have no matching field, and every element is
 * optional. A missing element therefore leaves an int or long at 0 and a String or nested object
 * at null. Four static nested classes describe child elements (model, firmware, password
 * constraints, custom logo) under the same optional rule. The Void type argument to Response gives
 * this reply no item type. The nested callback interface hands the outcome back together with the
 * AuthApiManager.
 */
package com.zendavel.nasapi.response;

import com.zendavel.apiframework.response.Response;
import com.zendavel.nasapi.api.AuthApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Result of the login command.
 */
@Root(strict = false)
public class AuthLoginResponse extends Response<Void> {

    /**
     * Receives the outcome of a login: success gets the manager and the parsed reply, and fail
     * gets the same pair plus an Exception describing the failure.
     */
    public interface AuthLoginResponseCallback {
        void success(AuthApiManager apiManager, AuthLoginResponse item);

        void fail(AuthApiManager apiManager, AuthLoginResponse item, Exception e);
    }

    /**
     * Read as an int, so a missing element and an element holding 0 give the same value, and
     * callers cannot tell the two apart.
     */
    @Element(required = false)
    public int authPassed;

    @Element(required = false)
    public String groupname;

    @Element(required = false)
    public String hostname;

    /**
     * Kept as the String text received, or null when the reply has no authSid element.
     */
    @Element(required = false)
    public String authSid;

    @Element(required = false)
    public String doQuick;

    @Element(required = false)
    public int forceSSL;

    @Element(required = false)
    public int is_booting;

    @Element(required = false)
    public int isAdmin;

    @Element(required = false)
    public int MSV2WebEnabled;

    @Element(required = false)
    public int psType;

    @Element(required = false)
    public int QWebPort;

    @Element(required = false)
    public int QWebSSLEnabled;

    @Element(required = false)
    public int QWebEnabled;

    @Element(required = false)
    public int QWebSSLPort;

    @Element(required = false)
    public int QMultimediaEnabled;

    @Element(required = false)
    public int QPhotosEnabled;

    @Element(required = false)
    public int QMusicsEnabled;

    @Element(required = false)
    public int QVideosEnabled;

    @Element(required = false)
    public int QDownloadEnabled;

    @Element(required = false)
    public int DSV2Supported;

    @Element(required = false)
    public int MSV2Supported;

    @Element(required = false)
    public int WFM2;

    @Element(required = false)
    public String serviceURL;

    @Element(required = false)
    public int NVRVER;

    @Element(required = false)
    public int NVREnabled;

    @Element(required = false)
    public int wfmPortEnabled;

    @Element(required = false)
    public int wfmPort;

    @Element(required = false)
    public int wfmSSLEnabled;

    @Element(required = false)
    public int wfmSSLPort;

    @Element(required = false)
    public int DSV3Supported;

    @Element(required = false)
    public int HDAROOT_ALMOST_FULL;

    @Element(required = false)
    public String specVersion;

    /**
     * Parsed as a long rather than an int, so values above Integer.MAX_VALUE (2147483647) fit.
     */
    @Element(required = false)
    public long ts;

    @Element(required = false)
    public String content;

    @Element(required = false)
    public String username;

    @Element(required = false)
    public String title;

    @Element(required = false)
    public String MSV2URL;

    @Element(required = false)
    public int webFSEnabled;

    @Element(required = false)
    public int webAccessPort;

    @Element(required = false)
    public String NVRURL;

    @Element(required = false)
    public int stunnelEnabled;

    @Element(required = false)
    public int stunnelPort;

    /**
     * Each nested element stays null when absent, so check it before reading its fields; for
     * example, firmware.version throws NullPointerException when the reply has no firmware
     * element.
     */
    @Element(required = false)
    public Firmware firmware;

    @Element(required = false)
    public Model model;

    @Element(required = false)
    public PasswdConstraints passwdConstraints;

    @Element(required = false)
    public CustomLogo customLogo;

    @Element(required = false)
    public String QMusicsURL;

    @Element(required = false)
    public String QVideosURL;

    @Element(required = false)
    public String QPhotosURL;

    @Element(required = false)
    public String DSV2URL;

    /**
     * Simple XML binds this field to an element named exactly DemoSiteSuppurt, as with every field
     * here, so renaming the field would leave it unfilled.
     */
    @Element(required = false)
    public String DemoSiteSuppurt;

    @Element(required = false)
    public String HTTPHost;

    @Element(required = false)
    public String wfmURL;

    /**
     * Fields of the model child element; int fields default to 0 and String fields to null when
     * their element is missing.
     */
    public static class Model{
        @Element(required = false)
        public String modelName;
        @Element(required = false)
        public String displayModelName;
        @Element(required = false)
        public String customModelName;
        @Element(required = false)
        public String internalModelName;
        @Element(required = false)
        public int encryptfsSupported;
        @Element(required = false)
        public String platform;
        @Element(required = false)
        public int storage_v2;
    }

    /**
     * version, buildTime and build are all kept as Strings, so any numeric or ordered comparison
     * has to parse them first.
     */
    public static class Firmware{
        @Element(required = false)
        public String version;
        @Element(required = false)
        public String buildTime;
        @Element(required = false)
        public String build;
    };

    /**
     * Four int values read from the passwdConstraints child element, each 0 when its element is
     * absent.
     */
    public static class PasswdConstraints{
        @Element(required = false)
        public int passwdConstraint01;
        @Element(required = false)
        public int passwdConstraint02;
        @Element(required = false)
        public int passwdConstraint03;
        @Element(required = false)
        public int passwdConstraint04;
    }

    /**
     * Both logo values stay as the raw String text of their elements, or null when missing.
     */
    public static class CustomLogo{
        @Element(required = false)
        public String customLoginLogo;
        @Element(required = false)
        public String customFrontLogo;
    }
}
