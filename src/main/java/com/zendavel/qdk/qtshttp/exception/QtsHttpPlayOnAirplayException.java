package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpPlayOnAirplayException extends QtsHttpException {
}
