/*
 * Adds nothing to QtsHttpException; only its class marks this failure.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpSSLCertificateException extends QtsHttpException {
}
