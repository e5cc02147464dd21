/*
 * Carries no message or fields; only its class distinguishes it from other QtsHttpException
 * failures.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpPermissionDeniedException extends QtsHttpException {
}
