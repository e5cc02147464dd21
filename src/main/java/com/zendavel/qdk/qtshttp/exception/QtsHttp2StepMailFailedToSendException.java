/*
 * An empty QtsHttpException subtype with no data; callers tell it apart only by its class.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttp2StepMailFailedToSendException extends QtsHttpException {
}
