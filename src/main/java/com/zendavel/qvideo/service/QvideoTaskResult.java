/*
 * Carries the outcome of a background task: a ReturnCode that starts as UNKNOWN, plus an optional
 * extra value, exception and TransferVideoItem, all null until set.
 */
package com.zendavel.qvideo.service;

import com.zendavel.qvideo.widget.TransferVideoItem;

public class QvideoTaskResult {
    private ReturnCode mReturnCode = ReturnCode.UNKNOWN;
    private Object mExtraInfo = null;
    private Exception mException = null;

    /**
     * Public and accessed directly, unlike the other fields, which go through getters and setters.
     */
    public TransferVideoItem mFileItem = null;

    public ReturnCode getError() {
        return mReturnCode;
    }

    public void setError(ReturnCode error) {
        this.mReturnCode = error;
    }

    public Object getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Object extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception ex) {
        this.mException = ex;
    }

    public enum ReturnCode {
        SUCCESS,
        UNKNOWN,
        FAILED,
        CANCELED,
        SKIPPED,
        INVALIDPARAM,
        AUTHFAILED,
        CONNECTFAILED,
        EXCEPTIONTHROWN,
        INSUFFICIENTSPACE,
        FAILED_WIFI_ONLY,
        FAILED_PERMISSION_DENIED,
        FAILED_SSLCERTIFICATE, // SSL certificate is invalid
    }
}
