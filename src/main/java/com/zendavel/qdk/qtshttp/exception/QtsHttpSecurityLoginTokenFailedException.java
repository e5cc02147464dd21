/*
 * Empty subtype of QtsHttpException that adds no fields or behavior.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpSecurityLoginTokenFailedException extends QtsHttpException {
}
