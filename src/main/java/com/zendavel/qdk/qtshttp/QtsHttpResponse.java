package com.zendavel.qdk.qtshttp;

/**
 * Outcome of one request: the HTTP status (or one of the failure codes below when no answer came),
 * the body and the URL the answer finally came from.
 */
public class QtsHttpResponse {
    /** The request was cancelled or failed for another reason. */
    public static final int RESPONSE_CODE_FAILED = 84;
    /** No answer within the timeout. */
    public static final int RESPONSE_CODE_TIMEOUT = 96;
    /** The host could not be reached. */
    public static final int RESPONSE_CODE_SERVER_NOT_EXIST = 101;
    /** The SSL handshake failed: the certificate was not accepted. */
    public static final int RESPONSE_CODE_SSL_CERTIFICATE = 102;

    private int mResponseCode;
    private String mContent = "";
    private String mRedirectUrl = "";

    public QtsHttpResponse(int responseCode, String content, String redirectUrl) {
        mResponseCode = responseCode;
        mContent = content;
        mRedirectUrl = redirectUrl;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getContent() {
        return mContent;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }
}
