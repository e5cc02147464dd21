package com.zendavel.qdk.qtshttp.exception;

/**
 * Base of every failure the NAS HTTP layer reports; subclasses tell the kind apart by type.
 */
public class QtsHttpException extends Exception {

    public QtsHttpException() {
    }

    public QtsHttpException(String message) {
        super(message);
    }
}
