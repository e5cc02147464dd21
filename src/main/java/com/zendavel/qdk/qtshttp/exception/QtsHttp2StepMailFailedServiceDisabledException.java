/*
 * An empty QtsHttpException subtype; callers can tell this failure apart only by its class.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttp2StepMailFailedServiceDisabledException extends QtsHttpException {
}
