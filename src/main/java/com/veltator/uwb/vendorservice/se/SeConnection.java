package com.veltator.uwb.vendorservice.se;

import android.se.omapi.Channel;

import com.veltator.uwb.vendorservice.se.exceptions.SeException;

/**
 * Provides the following OMAPI functionality:
 * - Opening and closing a connection to the SE.
 * - Opening a logical channel on a given SE reader.
 */
public interface SeConnection {

    /**
     * Must complete before openChannel(), which looks up readers on the connected service.
     */
    void connect() throws SeException;

    Channel openChannel(String readerName) throws SeException;

    void disconnect();
}
