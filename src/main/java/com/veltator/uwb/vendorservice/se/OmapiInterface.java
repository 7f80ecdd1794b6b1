package com.veltator.uwb.vendorservice.se;

import com.veltator.uwb.vendorservice.se.exceptions.SeException;

/**
 * Defines APIs to access the secure element via OMAPI.
 */
public interface OmapiInterface {
    /**
     * Must succeed before sendApdu(). disconnect() releases the underlying SE connection.
     */
    void connect() throws SeException;

    byte[] sendApdu(byte[] command) throws SeException;

    void disconnect();
}
