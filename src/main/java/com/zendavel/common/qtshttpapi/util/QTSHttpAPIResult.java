package com.zendavel.common.qtshttpapi.util;

public class QTSHttpAPIResult {
}
