/*
 * An empty QtsHttpException subtype; callers catch it by its class alone.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpStationNotEnabledException extends QtsHttpException {
}
