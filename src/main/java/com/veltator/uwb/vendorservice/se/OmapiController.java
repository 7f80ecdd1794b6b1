/*
 * Opens a connection to the SE and a logical channel on the reader named in the current config,
 * then sends APDUs over that channel. connect() stores the channel that sendApdu() uses, so
 * connect() must succeed before any APDU is sent. disconnect() passes straight through to the
 * connection.
 */
package com.veltator.uwb.vendorservice.se;

import android.se.omapi.Channel;

import com.veltator.uwb.vendorservice.Config;
import com.veltator.uwb.vendorservice.config.ConfigManager;
import com.veltator.uwb.vendorservice.se.exceptions.SeException;

import java.io.IOException;

/**
 * Provides low-level functionality for a SE OMAPI: opens a channel on the configured reader
 * and transmits APDUs over it.
 */
public class OmapiController implements OmapiInterface {
    private final SeConnection mSeConnection;
    private final ConfigManager mConfigManager;
    /**
     * Stays null until connect() has opened a channel.
     */
    private Channel mChannel;

    public OmapiController(SeConnection seConnection, ConfigManager configManager) {
        mSeConnection = seConnection;
        mConfigManager = configManager;
    }

    @Override
    public void connect() throws SeException {
        Config config = mConfigManager.getConfig();
        // A missing config fails here, before any connection to the SE is opened.
        if (config == null) {
            throw new SeException("SE reader name is not configured");
        }
        mSeConnection.connect();
        mChannel = mSeConnection.openChannel(config.getSeReaderName());
    }

    @Override
    public byte[] sendApdu(byte[] command) throws SeException {
        // This also rejects a channel that was opened but has since been closed.
        if (mChannel == null || !mChannel.isOpen()) {
            throw new SeException("No channel");
        }
        try {
            return mChannel.transmit(command);
        } catch (IOException e) {
            throw new SeException("Failed to send APDU", e);
        }
    }

    @Override
    public void disconnect() {
        mSeConnection.disconnect();
    }
}
