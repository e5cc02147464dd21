/*
 * An empty QtsHttpException subtype that callers tell apart only by its class.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpServerNotExistException extends QtsHttpException {
}
