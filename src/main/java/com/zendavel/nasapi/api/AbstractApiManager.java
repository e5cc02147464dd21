package com.zendavel.nasapi.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the API managers: requests run on executor and read the session from commManager.
 */
public abstract class AbstractApiManager {
    protected CommunicationManager commManager;
    protected ExecutorService executor = Executors.newCachedThreadPool();

    public AbstractApiManager(CommunicationManager commManager) {
        this.commManager = commManager;
    }
}
