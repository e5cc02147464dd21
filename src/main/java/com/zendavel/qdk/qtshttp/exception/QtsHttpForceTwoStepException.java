/*
 * An empty QtsHttpException subtype that carries no data; callers tell it apart by its class
 * alone.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpForceTwoStepException extends QtsHttpException {
}
