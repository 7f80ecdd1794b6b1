package com.veltator.uwb.vendorservice;

/**
 * Internal interface to report when a Session is closed
 */
public interface SessionClosedListener {
    /**
     * Implementations receive the id of the session that closed.
     */
    void onSessionClosed(int sessionId);
    void onUnexpectedClose(int sessionId);
}
