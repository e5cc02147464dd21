package com.zendavel.qdk.qtshttp;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.util.concurrent.Future;

/**
 * Lets another thread stop a running request: the request hands its Future or connection to
 * setObject, and setCancel stops it. An object handed over after setCancel is stopped at once.
 */
public class QtsHttpCancelController {
    private volatile boolean cancelled = false;
    private volatile Object object = null;

    public synchronized void setObject(Object object) {
        this.object = object;
        if (cancelled) {
            stop(object);
        }
    }

    public Object getObject() {
        return object;
    }

    public synchronized void setCancel() {
        cancelled = true;
        stop(object);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public synchronized void reset() {
        cancelled = false;
        object = null;
    }

    private static void stop(Object object) {
        try {
            if (object instanceof Future) {
                ((Future<?>) object).cancel(true);
            } else if (object instanceof HttpURLConnection) {
                ((HttpURLConnection) object).disconnect();
            } else if (object instanceof Closeable) {
                ((Closeable) object).close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
