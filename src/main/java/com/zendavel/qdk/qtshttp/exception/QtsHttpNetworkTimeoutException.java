/*
 * Adds nothing to QtsHttpException; a catch clause tells this failure apart by its type alone.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpNetworkTimeoutException extends QtsHttpException {
}
