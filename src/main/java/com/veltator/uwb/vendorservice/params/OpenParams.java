/*
 * Holds the values for opening a session and can only be built through the nested Builder, since
 * its constructor is private. Every field except the ran multiplier is final. equals and hashCode
 * both cover all eleven fields, so two instances match only when every value is the same.
 */
package com.veltator.uwb.vendorservice.params;

import java.io.Serializable;
import java.util.Objects;

/**
 * Params used to open the CCC session
 */
public class OpenParams implements Serializable {
    private final int mSessionId;
    private final int mProtocolVersion;
    private final int mConfigId;
    private final byte mPulseShape;
    private final byte mChapsPerSlots;
    private final byte mNumResponders;
    private final byte mSlotsPerRound;
    private final byte mSyncCodeIndex;
    private final byte mUwbChannel;
    private final byte mHoppingBitmask;
    /**
     * The only non-final field, so setRanMultiplier can change it after build.
     */
    private byte mRanMultiplier;

    /**
     * Parameter order differs from field order: ranMultiplier comes fifth, right after pulseShape,
     * so build must pass its values in this order. Swapping two byte arguments would still
     * compile.
     */
    private OpenParams(int sessionId, int protocolVersion, int configId, byte pulseShape, byte ranMultiplier,
                      byte chapsPerSlots, byte numResponders, byte slotsPerRound, byte syncCodeIndex,
                      byte uwbChannel, byte hoppingBitmask) {
        mSessionId = sessionId;
        mProtocolVersion = protocolVersion;
        mConfigId = configId;
        mPulseShape = pulseShape;
        mRanMultiplier = ranMultiplier;
        mChapsPerSlots = chapsPerSlots;
        mNumResponders = numResponders;
        mSlotsPerRound = slotsPerRound;
        mSyncCodeIndex = syncCodeIndex;
        mUwbChannel = uwbChannel;
        mHoppingBitmask = hoppingBitmask;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public int getProtocolVersion() {
        return mProtocolVersion;
    }

    public int getConfigId() {
        return mConfigId;
    }

    public byte getPulseShape() {
        return mPulseShape;
    }

    public byte getRanMultiplier() {
        return mRanMultiplier;
    }

    public byte getChapsPerSlots() {
        return mChapsPerSlots;
    }

    public byte getNumResponders() {
        return mNumResponders;
    }

    public byte getSlotsPerRound() {
        return mSlotsPerRound;
    }

    public byte getSyncCodeIndex() {
        return mSyncCodeIndex;
    }

    public byte getUwbChannel() {
        return mUwbChannel;
    }

    public byte getHoppingBitmask() {
        return mHoppingBitmask;
    }

    /**
     * Changes the result of equals and hashCode, since mRanMultiplier is compared there.
     */
    public void setRanMultiplier(byte ranMultiplier) {
        // An instance used as a key in a HashMap or HashSet can no longer be found there once this
        // changes its value.
        mRanMultiplier = ranMultiplier;
    }

    /**
     * Check if two OpenParams objects are equal.
     * @param o the parameter reference object with which to compare.
     * @return true if this object is the same as the obj argument, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so a subclass instance never equals an OpenParams, even
        // with identical values.
        if (o == null || getClass() != o.getClass()) return false;
        OpenParams that = (OpenParams) o;
        // Must stay in step with hashCode: a field added here but not there, or the reverse,
        // breaks the contract that hash-based collections rely on.
        return mSessionId == that.mSessionId
                && mProtocolVersion == that.mProtocolVersion
                && mConfigId == that.mConfigId
                && mPulseShape == that.mPulseShape
                && mRanMultiplier == that.mRanMultiplier
                && mChapsPerSlots == that.mChapsPerSlots
                && mNumResponders == that.mNumResponders
                && mSlotsPerRound == that.mSlotsPerRound
                && mSyncCodeIndex == that.mSyncCodeIndex
                && mUwbChannel == that.mUwbChannel
                && mHoppingBitmask == that.mHoppingBitmask;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the eleven values into an array and combines them in this order. It
        // covers the same fields as equals, so equal instances always hash the same.
        return Objects.hash(mSessionId, mProtocolVersion, mConfigId, mPulseShape, mRanMultiplier, mChapsPerSlots,
                mNumResponders, mSlotsPerRound, mSyncCodeIndex, mUwbChannel, mHoppingBitmask);
    }

    /**
     * Builder for {@link OpenParams}
     */
    public static class Builder {
        /**
         * Fields left unset keep Java's default of 0, so build never fails and a missing value
         * shows up as zero in the result.
         */
        private int mSessionId;
        private int mProtocolVersion;
        private int mConfigId;
        private byte mPulseShape;
        private byte mRanMultiplier;
        private byte mChapsPerSlots;
        private byte mNumResponders;
        private byte mSlotsPerRound;
        private byte mSyncCodeIndex;
        private byte mUwbChannel;
        private byte mHoppingBitmask;

        /**
         * Build a new OpenParams object
         * @return the created OpenParams object
         */
        public OpenParams build() {
            // Each call creates a new OpenParams from the current builder values. One builder can
            // therefore produce several instances, and later setter calls do not touch objects
            // already built.
            return new OpenParams(mSessionId, mProtocolVersion, mConfigId,
                    mPulseShape, mRanMultiplier, mChapsPerSlots,
                    mNumResponders, mSlotsPerRound, mSyncCodeIndex, mUwbChannel, mHoppingBitmask);
        }

        /**
         * Every setter stores its value and returns this, so calls can be chained in any order
         * before build; setting a field twice keeps the last value.
         */
        public Builder setSessionId(int sessionId) {
            mSessionId = sessionId;
            return this;
        }

        public Builder setProtocolVersion(int protocolVersion) {
            mProtocolVersion = protocolVersion;
            return this;
        }

        public Builder setConfigId(int configId) {
            mConfigId = configId;
            return this;
        }

        /**
         * Byte fields are signed: values above 127 must be cast, and (byte) 0xC8 reads back as -56
         * from the getter.
         */
        public Builder setPulseShape(byte pulseShape) {
            mPulseShape = pulseShape;
            return this;
        }

        public Builder setRanMultiplier(byte ranMultiplier) {
            mRanMultiplier = ranMultiplier;
            return this;
        }

        public Builder setChapsPerSlots(byte chapsPerSlots) {
            mChapsPerSlots = chapsPerSlots;
            return this;
        }

        public Builder setNumResponders(byte numResponders) {
            mNumResponders = numResponders;
            return this;
        }

        public Builder setSlotsPerRound(byte slotsPerRound) {
            mSlotsPerRound = slotsPerRound;
            return this;
        }

        public Builder setSyncCodeIndex(byte syncCodeIndex) {
            mSyncCodeIndex = syncCodeIndex;
            return this;
        }

        public Builder setUwbChannel(byte uwbChannel) {
            mUwbChannel = uwbChannel;
            return this;
        }

        public Builder setHoppingBitmask(byte hoppingBitmask) {
            mHoppingBitmask = hoppingBitmask;
            return this;
        }
    }
}
