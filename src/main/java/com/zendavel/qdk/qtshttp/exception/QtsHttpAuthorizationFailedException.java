/*
 * Adds no fields or messages to QtsHttpException; only its class sets this failure apart.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpAuthorizationFailedException extends QtsHttpException {
}
