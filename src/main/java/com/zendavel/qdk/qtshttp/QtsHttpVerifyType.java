/*
 * Tells loginBy2Step whether to send the 2-step text as a security answer or as a code.
 */
package com.zendavel.qdk.qtshttp;

public class QtsHttpVerifyType {
    public static final int QTS_HTTP_VERIFY_TYPE_ANSWER = 0;

    public static final int QTS_HTTP_VERIFY_TYPE_CODE = 1;
}
