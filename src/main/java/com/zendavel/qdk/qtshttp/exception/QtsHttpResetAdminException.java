/*
 * An empty QtsHttpException subtype with no data; callers identify it by its class.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpResetAdminException extends QtsHttpException {
}
