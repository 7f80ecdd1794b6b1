/*
 * Binds to the Android SEService. connect() blocks until the service's onConnected callback puts a
 * signal on a queue, or until a 3000 ms timeout. Once connected, openChannel() finds a reader by
 * exact name, opens a session on it and opens a logical channel that selects a fixed AID.
 * disconnect() shuts the service down. openChannel() and disconnect() both use the service created
 * by connect(), so connect() has to run first.
 */
package com.veltator.uwb.vendorservice.se;

import android.content.Context;
import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import com.veltator.uwb.vendorservice.se.exceptions.SeException;
import com.veltator.uwb.vendorservice.se.exceptions.UnresponsiveSeException;
import com.veltator.uwb.vendorservice.utils.Logger;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Provides the low-level OMAPI functionality using the OMAPI library (android.se.omapi package).
 */
public class SystemSeConnection implements SeConnection, SEService.OnConnectedListener {
    /**
     * The AID selected on every logical channel this class opens.
     */
    public static final byte[] USRA_AID = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x18, 0x43, 0x43, 0x43, 0x55, 0x57, 0x42, 0x41, 0x01, 0x01};

    /**
     * The longest time connect() waits for onConnected.
     */
    private static final int SE_TIMEOUT_MS = 3000;

    private final Context mContext;
    /**
     * Hands the connected signal from the executor thread to the thread blocked in connect().
     * put() never waits; connect() clears a signal left by an earlier connect before it waits.
     */
    private final LinkedBlockingQueue<Boolean> mConnectionQueue = new LinkedBlockingQueue<>();
    /**
     * SEService calls onConnected on this thread. Because it is not the thread blocked in
     * connect(), the callback can run while connect() is waiting.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * A new instance is made on every connect() call.
     */
    private SEService mSeService;

    public SystemSeConnection(Context context) {
        mContext = context;
    }

    @Override
    public void connect() throws SeException {
        Logger.d("Connecting to SE");
        mConnectionQueue.clear();
        mSeService = new SEService(mContext, mExecutor, this);
        try {
            // poll() returns null if nothing arrives within the timeout, and true once onConnected
            // has run.
            Boolean ok = mConnectionQueue.poll(SE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (ok == null) {
                Logger.e("SE connection timeout");
                // Shutting down after a timeout releases the binding before the failure is
                // reported.
                mSeService.shutdown();
                throw new UnresponsiveSeException();
            }
        } catch (InterruptedException e) {
            Logger.e("SE connection wait interrupted");
            throw new UnresponsiveSeException();
        }
        Logger.d("SE is connected");
    }

    @Override
    public Channel openChannel(String readerName) throws SeException {
        Logger.d("Using SE reader: " + readerName);
        // Reader names are matched with equals(), so the match is exact and case-sensitive.
        Optional<Reader> reader = findReaderByName(readerName);
        if (!reader.isPresent()) {
            throw new SeException("No reader found");
        }

        return openChannel(reader.get());
    }

    private Channel openChannel(Reader reader) throws SeException {
        Session session = null;
        try {
            session = reader.openSession();
            // When this succeeds, the session stays open along with the returned channel.
            return session.openLogicalChannel(USRA_AID);
        } catch (Exception e) {
            // Any failure, from openSession or from openLogicalChannel, closes the session if one
            // was opened, then rethrows as SeException.
            if (session != null) {
                session.close();
            }
            throw new SeException("Unable to open channel", e);
        }
    }

    private Optional<Reader> findReaderByName(String name) {
        return Arrays.stream(mSeService.getReaders()).filter(r -> r.getName().equals(name)).findFirst();
    }

    @Override
    public void disconnect() {
        Logger.d("Disconnecting from SE");
        // A service that is not connected still holds its binding, which shutdown releases.
        if (!mSeService.isConnected()) {
            Logger.w("SE is not connected, releasing its binding");
        }
        mSeService.shutdown();
    }

    @Override
    public void onConnected() {
        try {
            // The queue is unbounded, so the executor thread never waits here.
            mConnectionQueue.put(true);
        } catch (InterruptedException e) {
            // If put() is interrupted, no signal is queued, so connect() times out after
            // SE_TIMEOUT_MS.
            Logger.e("Executor thread interrupted", e);
        }
    }
}
