package com.zendavel.qdk.qtshttp.exception;

/**
 * An AirPlay renderer refused to play; the code says why.
 */
public class QtsHttpPlayOnAirplayException extends QtsHttpException {
    private int errorCode;

    public QtsHttpPlayOnAirplayException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
