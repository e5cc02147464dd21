package com.zendavel.chromecast;

/**
 * Result of a ChromeCastManager command once the receiver has answered.
 */
public interface CastOperationResultCallback {
    void onResult(boolean isSuccess);
}
