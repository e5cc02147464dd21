package com.zendavel.nasapi.api;

/**
 * Manager the AppCenter answers' callbacks are given.
 */
public class AppCenterApiManager extends AbstractApiManager {

    public AppCenterApiManager(CommunicationManager commManager) {
        super(commManager);
    }
}
