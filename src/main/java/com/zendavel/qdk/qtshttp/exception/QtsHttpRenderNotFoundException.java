/*
 * An empty QtsHttpException subtype; callers tell this failure apart only by its class.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpRenderNotFoundException extends QtsHttpException {
}
