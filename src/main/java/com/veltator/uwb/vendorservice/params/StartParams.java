package com.veltator.uwb.vendorservice.params;

import java.io.Serializable;

/**
 * StartParams is a class that represent the parameters used to start the CCC ranging.
 */
public class StartParams implements Serializable {
    /**
     * Controller assigned Session Id
     */
    private final int mSessionId;
    /**
     * Message Compaction constant used to encode the ranging measurements
     */
    private final int mRanMultiplier;
    /**
     * Time instant of the parity of the anchor, based on UWBS local reference time
     */
    private final long mT0;

    /**
     * Values are stored as given, with no range checks.
     */
    public StartParams(int sessionId, int ranMultiplier, long t0) {
        mSessionId = sessionId;
        // An int here, while OpenParams holds the ran multiplier as a byte.
        mRanMultiplier = ranMultiplier;
        mT0 = t0;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public int getRanMultiplier() {
        return mRanMultiplier;
    }

    public long getT0() {
        return mT0;
    }
}
