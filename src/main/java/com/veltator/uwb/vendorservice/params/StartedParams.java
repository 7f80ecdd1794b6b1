package com.veltator.uwb.vendorservice.params;

/**
 * StartedParams is a class that represent the parameters returned after the CCC ranging starts.
 */
public class StartedParams {
    /**
     * STS index that will be used when the ranging starts
     */
    private final int mStartingStsIndex;
    /**
     * Mode used when hopping by the anchor
     */
    private final int mHopModeKey;
    /**
     * Time instant of the parity of the anchor, based on UWBS local reference time
     */
    private final long mUwbT0;
    /** UWB chip PRF sync code index */
    private final int mSyncCodeIndex;

    /**
     * Three of the four arguments are int, so swapping them still compiles. Unlike OpenParams and
     * StartParams, this class is not Serializable.
     */
    public StartedParams(int startingStsIndex, int hopModeKey, long uwbT0, int syncCodeIndex) {
        mStartingStsIndex = startingStsIndex;
        mHopModeKey = hopModeKey;
        mUwbT0 = uwbT0;
        mSyncCodeIndex = syncCodeIndex;
    }

    public int getHopModeKey() {
        return mHopModeKey;
    }

    public int getStartingStsIndex() {
        return mStartingStsIndex;
    }

    public long getUwbT0() {
        return mUwbT0;
    }

    public int getSyncCodeIndex() {
        return mSyncCodeIndex;
    }

    /** Builder for {@link StartedParams}. */
    public static class Builder {
        /**
         * Fields left unset build as 0.
         */
        private int mStartingStsIndex;
        private int mHopModeKey;
        private long mUwbT0;
        private int mSyncCodeIndex;

        public Builder setStartingStsIndex(int startingStsIndex) {
            mStartingStsIndex = startingStsIndex;
            return this;
        }

        public Builder setHopModeKey(int hopModeKey) {
            mHopModeKey = hopModeKey;
            return this;
        }

        public Builder setUwbT0(long uwbT0) {
            mUwbT0 = uwbT0;
            return this;
        }

        public Builder setSyncCodeIndex(int syncCodeIndex) {
            mSyncCodeIndex = syncCodeIndex;
            return this;
        }

        /**
         * Passes the fields in constructor order. uwbT0 is the only long argument.
         */
        public StartedParams build() {
            return new StartedParams(mStartingStsIndex, mHopModeKey, mUwbT0, mSyncCodeIndex);
        }
    }
}
