package com.veltator.uwb.vendorservice.se;

/**
 * Requests the SE state and delivers SE state change notifications.
 */
public interface SEIntentsHandler {
    /**
     * The reply, if any, arrives through the listener registered below.
     */
    void sendSeStateRequest();

    void registerSeStateChangedListener(SeStateChangedListener listener);
}
