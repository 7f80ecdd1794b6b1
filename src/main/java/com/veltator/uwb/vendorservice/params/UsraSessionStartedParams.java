package com.veltator.uwb.vendorservice.params;

/**
 * UsraSessionStartedParams is a class that represent the parameters returned after the ranging starts.
 */
public class UsraSessionStartedParams {
    /**
     * STS index that will be used when the ranging starts
     */
    private final int mStsIndex0;
    /**
     * Mode used when hopping
     */
    private final int mHopModeKey;

    /**
     * Both arguments are int, so swapping stsIndex0 and hopModeKey still compiles.
     */
    public UsraSessionStartedParams(int stsIndex0, int hopModeKey) {
        mStsIndex0 = stsIndex0;
        mHopModeKey = hopModeKey;
    }

    public int getHopModeKey() {
        return mHopModeKey;
    }

    public int getStsIndex0() {
        return mStsIndex0;
    }
}
