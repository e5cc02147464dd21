/*
 * Receives transfer progress: a percentage, the running byte total, and average bytes per second.
 */
package com.zendavel.common.qtshttpapi.util;

/**
 * Progress of a transfer.
 */
public interface PercentageListener {
    void notifyProgress(int percentage);

    void notifyInfo(int bytes);

    void notifyAverageSpeed(float averageSpeed);
}
