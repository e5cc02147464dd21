/*
 * An empty QtsHttpException subtype with no fields; callers branch on its class.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpPasswordExpiryException extends QtsHttpException {
}
