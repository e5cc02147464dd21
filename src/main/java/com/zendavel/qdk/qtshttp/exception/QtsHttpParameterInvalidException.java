/*
 * An empty QtsHttpException subtype whose class alone identifies the failure to callers.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpParameterInvalidException extends QtsHttpException {
}
