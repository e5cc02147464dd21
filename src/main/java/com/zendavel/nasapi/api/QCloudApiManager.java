package com.zendavel.nasapi.api;

/**
 * Manager the QCloud answers' callbacks are given.
 */
public class QCloudApiManager extends AbstractApiManager {

    public QCloudApiManager(CommunicationManager commManager) {
        super(commManager);
    }
}
