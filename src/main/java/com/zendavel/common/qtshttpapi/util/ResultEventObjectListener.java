package com.zendavel.common.qtshttpapi.util;

/**
 * Told when a request ends, with its result code and what it produced.
 */
public interface ResultEventObjectListener {
    void executeFinished(int result, Object object);
}
