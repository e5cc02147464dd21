/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * starts a session when a stand-in device's route is selected and ends it on request or when
 * the route is unselected; tells the listeners. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final CopyOnWriteArrayList<SessionManagerListener<CastSession>> mListeners = new CopyOnWriteArrayList<SessionManagerListener<CastSession>>();
    private CastSession mCurrentSession;
    private int mSessionCount;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        // A null listener is skipped here, while the cast library throws NullPointerException
        // instead.
        if (listener != null && sessionClass == CastSession.class) {
            mListeners.addIfAbsent((SessionManagerListener<CastSession>) listener);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        mListeners.remove(listener);
    }

    void startSession(CastDevice device) {
        if (mCurrentSession != null) {
            if (mCurrentSession.getCastDevice().getDeviceId().equals(device.getDeviceId())) {
                return;
            }
            endCurrentSession(true);
        }
        CastSession session = new CastSession(device, "stand-in-session-" + (++mSessionCount));
        for (SessionManagerListener<CastSession> listener : mListeners) {
            listener.onSessionStarting(session);
        }
        mCurrentSession = session;
        for (SessionManagerListener<CastSession> listener : mListeners) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    /**
     * stopCasting is ignored here: the media client is always stopped, while the cast library
     * leaves the receiver app running when it is false.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = mCurrentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : mListeners) {
            listener.onSessionEnding(session);
        }
        mCurrentSession = null;
        session.end();
        for (SessionManagerListener<CastSession> listener : mListeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
