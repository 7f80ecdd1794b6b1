/*
 * Turns each HAL client request into a call on CccController and reports the result through
 * ICccSessionCallbacks. Success sends the matching callback; an exception is logged and mapped by
 * ExceptionMapper to an error code for the matching failure callback. The same object is
 * registered as the controller's session-close listener and as the NFC manager's always-on
 * listener. Closes that the controller finishes later, and NFC state changes, therefore reach the
 * client through the same callbacks. The wrapper keeps no session state and relies on the
 * controller's own state checks.
 */
package com.veltator.uwb.vendorservice;

import android.os.RemoteException;

import com.veltator.uwb.vendorservice.converters.HalOpenParamsConverter;
import com.veltator.uwb.vendorservice.nfc.NfcManager;
import com.veltator.uwb.vendorservice.nfc.NfcStateListener;
import com.veltator.uwb.vendorservice.params.OpenParams;
import com.veltator.uwb.vendorservice.params.StartParams;
import com.veltator.uwb.vendorservice.params.StartedParams;
import com.veltator.uwb.vendorservice.utils.Logger;

import hardware.veltator.uwb.CccProtocolError;
import hardware.veltator.uwb.CccSessionParams;
import hardware.veltator.uwb.ICccSessionCallbacks;

/**
 * Wraps the CCC HAL callbacks to handle exceptions correctly
 * Delegates business logic to the CccController and adapts it for HAL implementation
 * */
public class CallbacksWrapper implements SessionClosedListener, NfcStateListener {
    private final ICccSessionCallbacks mCallbacks;
    private final CccController mController;
    private final NfcManager mNfcManager;
    private final HalOpenParamsConverter mHalOpenParamsConverter = new HalOpenParamsConverter();

    /**
     * The controller and the NFC manager keep a single listener each, so these registrations
     * replace any earlier ones.
     */
    public CallbacksWrapper(ICccSessionCallbacks callbacks, CccController controller, NfcManager nfcManager) {
        mCallbacks = callbacks;
        mController = controller;
        controller.registerSessionCloseListener(this);
        mNfcManager = nfcManager;
        nfcManager.registerAlwaysOnChangeListener(this);
    }

    /**
     * The failure callback uses the raw HAL session id because the conversion itself may be what
     * threw, leaving no converted params. A RemoteException thrown by onOpen lands in the same
     * catch, so onOpenFailed is then attempted. Only a RemoteException from onOpenFailed reaches
     * the caller.
     */
    public void open(CccSessionParams sessionParams) throws RemoteException {
        try {
            Logger.d("Opening session");
            OpenParams convertedParams = mHalOpenParamsConverter.convert(sessionParams);
            mController.open(convertedParams);
            Logger.d("Session opened");
            mCallbacks.onOpen(convertedParams.getSessionId());
        } catch (Exception e) {
            Logger.e("Failed to open", e);
            mCallbacks.onOpenFailed(sessionParams.sessionId, ExceptionMapper.getErrorCode(e));
        }
    }

    /**
     * onStart carries the STS index and hop mode key that USRA returned when starting or
     * recovering the session. The uwbT0 and sync code index also held in StartedParams are not
     * forwarded.
     */
    public void start(StartParams params) throws RemoteException {
        try {
            Logger.d("Starting session");
            StartedParams startedParams = mController.start(params);
            mCallbacks.onStart(params.getSessionId(), startedParams.getStartingStsIndex(), startedParams.getHopModeKey());
            Logger.d("Session started");
        } catch (Exception e) {
            Logger.e("Failed to start", e);
            mCallbacks.onStartFailed(params.getSessionId(), ExceptionMapper.getErrorCode(e));
        }
    }

    /**
     * A stop is a suspend in the controller. onStop is sent as soon as the suspend is requested,
     * while the controller stays SUSPENDING until the NFCC coex stop event confirms it.
     */
    public void stop(int sessionId) throws RemoteException {
        try {
            Logger.d("Stopping session");
            mController.suspend(sessionId);
            Logger.d("Session stopped");
            mCallbacks.onStop(sessionId);
        } catch (Exception e) {
            Logger.e("Failed to stop", e);
            mCallbacks.onStopFailed(sessionId, ExceptionMapper.getErrorCode(e));
        }
    }

    /**
     * No callback is sent here on either path. A successful close reaches the client through
     * onSessionClosed, either at once from the controller or after the coex stop event when a
     * running session had to be suspended first. A failed close is only logged.
     */
    public void close(int sessionId) throws RemoteException {
        try {
            Logger.d("Closing session");
            mController.close(sessionId);
        } catch (Exception e) {
            Logger.e("Failed to close", e);
        }
    }

    /**
     * The controller calls this before it clears the session and disconnects USRA. Swallowing the
     * RemoteException lets that cleanup go on.
     */
    @Override
    public void onSessionClosed(int sessionId) {
        try {
            // On session close asynchronously from the controller, do not call again the controller
            Logger.d("Notifying listener of session " + sessionId + " close");
            mCallbacks.onClose(sessionId);
        } catch (RemoteException e) {
            Logger.e("Failed to notify callbacks of session close");
        }
    }

    /**
     * The controller passes no cause, so every unexpected close is reported as
     * CccProtocolError.UNKNOWN.
     */
    @Override
    public void onUnexpectedClose(int sessionId) {
        try {
            // On session close asynchronously from the controller, do not call again the controller
            Logger.w("Unexpected session close");
            mCallbacks.onUnexpectedClose(sessionId, CccProtocolError.UNKNOWN);
        } catch (RemoteException e) {
            Logger.e("Failed to notify callbacks of unexpected session close");
        }
    }

    @Override
    public void onAlwaysOnStateChanged(boolean isOn) {
        try {
            Logger.d("Notifying listener of NFC alwaysOn state change to " + isOn);
            mCallbacks.onNfcStateChange(isOn);
        } catch (RemoteException e) {
            Logger.e("Failed to notify callbacks of NFC alwaysOn state change");
        }
    }

    /**
     * On failure the client is told the inverse of the requested state. A failure to tell it of
     * the change reaches the caller.
     */
    public void setNfcAlwaysOn(boolean alwaysOn) throws RemoteException {
        try {
            mNfcManager.setNfcAlwaysOn(alwaysOn);
            mCallbacks.onNfcStateChange(alwaysOn);
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            Logger.e("Failed to change NFC alwaysOn state to " + alwaysOn, e);
            mCallbacks.onNfcStateChange(!alwaysOn);
        }
    }

    /**
     * The controller accepts a country code only in ENABLED or DISABLED, so while a session is
     * open or pending this ends in onCountryCodeFailed.
     */
    public void setCountryCode(String countryCode) throws RemoteException {
        try {
            mController.setCountryCode(countryCode);
            mCallbacks.onCountryCodeSet();
        } catch (Exception e) {
            Logger.e("Failed to set country code to: " + countryCode, e);
            mCallbacks.onCountryCodeFailed(ExceptionMapper.getErrorCode(e));
        }
    }
}
