package com.veltator.uwb.vendorservice.se;

import com.veltator.uwb.vendorservice.StateChangeHandler;
import com.veltator.uwb.vendorservice.se.props.SeProp;
import com.veltator.uwb.vendorservice.se.props.SePropFactory;
import com.veltator.uwb.vendorservice.utils.Logger;

/**
 * Checks if the SE is ready to be used and controls the CCC service enabled state accordingly.
 * Additionally, checks if an SE update is currently in progress via SE intents (see {@link SEIntentsHandler}).
 * See {@link StateChangeHandler} for more info on the CCC enablement.
 */
public class SeWatcher {
    private static final String SRA_VERSION_PROP = "sraversion";
    private static final int SE_STATE_REQUEST_TIMEOUT_MS = 500;
    /**
     * The lowest accepted USRA version is 2.2, compared against the parsed sraversion property.
     */
    private static final UsraVersion MIN_VERSION = new UsraVersion(2, 2);
    private final SePropFactory mPropFactory;
    private final SEIntentsHandler mIntentsHandler;
    private final RequestTimer mRequestTimer;
    private boolean mSeEnabled = false;
    private StateChangeHandler mStateChanger;

    public SeWatcher(
            SePropFactory propFactory,
            SEIntentsHandler intentsHandler,
            RequestTimer requestTimer
    ) {
        mPropFactory = propFactory;
        mIntentsHandler = intentsHandler;
        mRequestTimer = requestTimer;
    }

    public void registerListener(StateChangeHandler stateChangeHandler) {
        // Notifications that arrive before this handler is set are dropped by onSeStateChanged.
        mStateChanger = stateChangeHandler;
        mIntentsHandler.registerSeStateChangedListener((seEnabled) -> {
            // A state notification arrived, so the timeout fallback is no longer needed
            mRequestTimer.cancel();
            onSeStateChanged(seEnabled);
        });
    }

    /**
     * Checks if the USRA is already up-to-date. If so, performs an asynchronous check to see if
     * the SE management is in progress.
     */
    public void checkUsraVersion() {
        Logger.d("Checking if USRA is up to date");
        if (!isUsraUpToDate()) {
            Logger.w("USRA is not up to date");
            return;
        }

        Logger.d("USRA is up to date, checking if there's an update in progress");
        mIntentsHandler.sendSeStateRequest();
        // If there's a response and it contains the SE enabled state, onSeStateChanged will be called
        mRequestTimer.schedule(() -> {
            Logger.d("No answer to state request after timeout, no update in progress");
            setSeEnabled(true);
        }, SE_STATE_REQUEST_TIMEOUT_MS);
    }

    /**
     * Checks if the minimum required USRA version is available on the SE
     *
     * @return {@code true} if yes, {@code false} if not
     */
    private boolean isUsraUpToDate() {
        SeProp prop = mPropFactory.getSeProp("SRA Version", SRA_VERSION_PROP);
        prop.log();
        // A missing property counts as out of date.
        if (!prop.isSet()) {
            return false;
        }

        try {
            UsraVersion usraVersion = UsraVersion.fromProp(prop.getValue());
            return usraVersion.isGreaterOrEqualThan(MIN_VERSION);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * SE state changed notification entry point.
     * If the SE is busy, disables CCC. Otherwise, enables it if the USRA is up to date.
     *
     * @param seEnabled indicates if the SE is ready
     */
    public synchronized void onSeStateChanged(boolean seEnabled) {
        if (mStateChanger == null) {
            Logger.w("Received notification before registering the receiver");
            return;
        }
        // mSeEnabled starts false, so a first "busy" notification is ignored. Repeats of the
        // current state never reach the handler.
        if (mSeEnabled == seEnabled) {
            Logger.d("No state change, ignoring");
            return;
        }

        if (seEnabled) {
            Logger.d("Notified that SE is now ready, checking USRA version");
            if (isUsraUpToDate()) {
                Logger.d("USRA is up to date");
                setSeEnabled(true);
            } else {
                // mSeEnabled stays false, so a later ready notification checks the version again.
                Logger.w("USRA is not up to date, not enabling CCC");
            }
        } else {
            Logger.d("Notified that SE is busy");
            setSeEnabled(false);
        }
    }

    private synchronized void setSeEnabled(boolean enabled) {
        Logger.d("Updating CCC enable state: " + mSeEnabled + " -> " + enabled);
        // If setEnabled throws, mSeEnabled keeps the old value and the same change can be applied
        // again later.
        mStateChanger.setEnabled(enabled);
        mSeEnabled = enabled;
    }
}
