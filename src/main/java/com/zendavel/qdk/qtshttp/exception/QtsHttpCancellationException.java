/*
 * An empty QtsHttpException subtype; QtsHttpSystem.request throws it when the cancel controller
 * reports cancellation.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpCancellationException extends QtsHttpException {
}
