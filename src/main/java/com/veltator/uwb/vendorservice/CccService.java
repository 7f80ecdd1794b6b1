/*
 * Exposes the CCC HAL operations and runs all of them on one worker thread. Each public call wraps
 * its arguments in a Message and queues it on a HandlerThread; the handler decodes it and calls
 * CallbacksWrapper or CccController, which must only run on that thread. init queues doInit, which
 * builds the SE connection, the OMAPI and USRA controllers, the country code setter, the wake lock
 * manager, the controller and the callbacks wrapper. doInit then subscribes to SeWatcher, so USRA
 * availability changes arrive as queued enable or disable messages. Messages are handled in queue
 * order, so a call made right after init runs after the setup. Session and NFC calls handled
 * before setup succeeds throw NotInitializedException on the worker thread.
 */
package com.veltator.uwb.vendorservice;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import com.veltator.uwb.vendorservice.config.ConfigManager;
import com.veltator.uwb.vendorservice.converters.HalConfigConverter;
import com.veltator.uwb.vendorservice.exceptions.NotInitializedException;
import com.veltator.uwb.vendorservice.messages.CccMessages;
import com.veltator.uwb.vendorservice.messages.ConfigureMessage;
import com.veltator.uwb.vendorservice.messages.NfccCoexStoppedMessage;
import com.veltator.uwb.vendorservice.messages.NfccCoexWatchdogMessage;
import com.veltator.uwb.vendorservice.messages.SessionCloseMessage;
import com.veltator.uwb.vendorservice.messages.SessionOpenMessage;
import com.veltator.uwb.vendorservice.messages.SessionStartMessage;
import com.veltator.uwb.vendorservice.messages.SessionStopMessage;
import com.veltator.uwb.vendorservice.messages.SetCountryCodeMessage;
import com.veltator.uwb.vendorservice.messages.SetEnabledMessage;
import com.veltator.uwb.vendorservice.messages.SetNfcAlwaysOnMessage;
import com.veltator.uwb.vendorservice.nfc.NfcManager;
import com.veltator.uwb.vendorservice.nfc.NfcManagerProvider;
import com.veltator.uwb.vendorservice.params.StartParams;
import com.veltator.uwb.vendorservice.se.OmapiController;
import com.veltator.uwb.vendorservice.se.SeWatcher;
import com.veltator.uwb.vendorservice.se.SystemSeConnection;
import com.veltator.uwb.vendorservice.se.UsraController;
import com.veltator.uwb.vendorservice.se.props.SystemPropertiesSetter;
import com.veltator.uwb.vendorservice.se.tasks.ApduTaskFactory;
import com.veltator.uwb.vendorservice.utils.Logger;

import hardware.veltator.uwb.CccConfig;
import hardware.veltator.uwb.CccSessionParams;
import hardware.veltator.uwb.ICccSessionCallbacks;

public class CccService {
    /**
     * Created with the service rather than in doInit, so configure works before init. doInit hands
     * this same instance to the OmapiController.
     */
    private final ConfigManager mConfigManager = new ConfigManager();
    private final WorkerHandler mHandler;
    private final NfcManagerProvider mNfcProvider;
    private final Context mContext;
    private final SeWatcher mSeWatcher;
    private final SystemPropertiesSetter mSysPropSetter;

    public CccService(NfcManagerProvider nfcProvider, Context context, SeWatcher seWatcher, SystemPropertiesSetter sysPropSetter) {
        mNfcProvider = nfcProvider;
        mContext = context;
        mSeWatcher = seWatcher;
        mSysPropSetter = sysPropSetter;

        // The thread is started once and never quit, so every message for the service's lifetime
        // runs on it in order.
        HandlerThread thread = new HandlerThread("ccc_worker_thread");
        thread.start();
        mHandler = new WorkerHandler(thread.getLooper());
    }

    /**
     * Only queues the setup; the client learns it finished through onInitDone.
     */
    public void init(ICccSessionCallbacks callbacks) {
        mHandler.init(callbacks);
    }

    public void reset() {
        mHandler.reset();
    }

    public void openSession(CccSessionParams params) {
        Logger.d("Opening session");
        Message open = new SessionOpenMessage(params).get();
        mHandler.sendMessage(open);
    }

    /**
     * StartParams takes ranMultiplier before uwbT0.
     */
    public void startSession(int sessionId, long uwbT0, int ranMultiplier) {
        Logger.d("Starting session");
        StartParams params = new StartParams(sessionId, ranMultiplier, uwbT0);
        SessionStartMessage msg = new SessionStartMessage(params);
        mHandler.sendMessage(msg.get());
    }

    public void stopSession(int sessionId) {
        Logger.d("Stopping session");
        SessionStopMessage msg = new SessionStopMessage(sessionId);
        mHandler.sendMessage(msg.get());
    }

    public void closeSession(int sessionId) {
        Logger.d("Closing session");
        SessionCloseMessage msg = new SessionCloseMessage(sessionId);
        mHandler.sendMessage(msg.get());
    }

    /**
     * Coex notifications are queued like client calls, so they never run alongside a session
     * operation on the controller.
     */
    public void onNfccCoexStopped() {
        Logger.d("NFCC Coex stopped");
        mHandler.sendMessage(new NfccCoexStoppedMessage().get());
    }

    public void onNfccCoexWatchdog() {
        mHandler.sendMessage(new NfccCoexWatchdogMessage().get());
    }

    public void setEnabled(boolean enabled) {
        SetEnabledMessage msg = new SetEnabledMessage(enabled);
        mHandler.sendMessage(msg.get());
    }

    public void setNfcAlwaysOn(boolean alwaysOn) {
        Logger.d("Setting NFC alwaysOn to: " + alwaysOn);
        SetNfcAlwaysOnMessage msg = new SetNfcAlwaysOnMessage(alwaysOn);
        mHandler.sendMessage(msg.get());
    }

    public void configure(CccConfig config) {
        ConfigureMessage msg = new ConfigureMessage(config);
        mHandler.sendMessage(msg.get());
    }

    public void setCountryCode(String countryCode) {
        Logger.d("Setting country code to: " + countryCode);
        SetCountryCodeMessage msg = new SetCountryCodeMessage(countryCode);
        mHandler.sendMessage(msg.get());
    }

    /**
     * mController and mCallbacksWrapper stay null until doInit succeeds, and mInitialized guards
     * the handlers that use them.
     */
    private class WorkerHandler extends Handler {
        private CccController mController;
        private CallbacksWrapper mCallbacksWrapper;
        private boolean mInitialized = false;

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Throws on the calling thread if an earlier doInit has completed and no reset followed.
         * The setup itself runs later on the worker thread.
         */
        public void init(ICccSessionCallbacks callbacks) {
            if (mInitialized) {
                throw new IllegalStateException("Already initialized");
            }
            this.post(() -> doInit(callbacks));
        }

        /**
         * A reset before setup has completed is ignored. Otherwise the worker thread only clears
         * the flag; the existing controller and wrapper remain, and a following init builds new
         * ones.
         */
        public void reset() {
            if (!mInitialized) {
                Logger.w("Trying to reset an uninitialized service, ignoring");
                return;
            }
            this.post(this::doReset);
        }

        /**
         * The controller must exist before the wrapper, which registers itself with it, and both
         * must exist before the SeWatcher listener can queue enable changes. The flag is set only
         * after every step succeeds, just before onInitDone. Any failure, a RemoteException from
         * onInitDone included, is rethrown as a RuntimeException out of the worker thread's
         * message handling.
         */
        private void doInit(ICccSessionCallbacks callbacks) {
            Logger.w("Init");
            try {
                Logger.w("Getting NfcManager");
                NfcManager nfcManager = mNfcProvider.getNfcManager();
                Logger.w("Got NfcManager");
                SystemSeConnection seConnection = new SystemSeConnection(mContext);
                OmapiController omapiController = new OmapiController(seConnection, mConfigManager);
                UsraController usraController = new UsraController(omapiController, new ApduTaskFactory(
                        omapiController));
                CountryCode countryCodeSetter = new CountryCode(nfcManager, mSysPropSetter);
                PowerManager powerManager = mContext.getSystemService(PowerManager.class);
                WakeLockManager wakeLockManager = new WakeLockManager(powerManager);
                mController = new CccController(usraController, countryCodeSetter, wakeLockManager);
                mCallbacksWrapper = new CallbacksWrapper(callbacks, mController, nfcManager);
                Logger.w("Starting to watch for USRA availability changes");
                // The listener posts a SetEnabledMessage through CccService.setEnabled, so
                // availability changes are handled in order with client calls.
                mSeWatcher.registerListener(CccService.this::setEnabled);
                mSeWatcher.checkUsraVersion();
                Logger.w("CCC Service initialized");
                mInitialized = true;
                callbacks.onInitDone();
            } catch (Exception e) {
                Logger.e("doInit threw, crashing the service to restart", e);
                throw new RuntimeException("CCC service failed to initialize", e);
            }
        }

        private void doReset() {
            Logger.d("Resetting init state");
            mInitialized = false;
        }

        /**
         * Each code is decoded by the message class handled in its case. Session operations go
         * through the callbacks wrapper, and coex events go straight to the controller.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CccMessages.OPEN:
                    SessionOpenMessage openMsg = SessionOpenMessage.from(msg);
                    open(openMsg.getPayload());
                    break;
                case CccMessages.START:
                    SessionStartMessage startMsg = SessionStartMessage.from(msg);
                    start(startMsg.getPayload());
                    break;
                case CccMessages.STOP:
                    SessionStopMessage stopMsg = SessionStopMessage.from(msg);
                    int sessionId = stopMsg.getSessionId();
                    stop(sessionId);
                    break;
                case CccMessages.CLOSE:
                    SessionCloseMessage closeMsg = SessionCloseMessage.from(msg);
                    sessionId = closeMsg.getSessionId();
                    close(sessionId);
                    break;
                // Enable changes go straight to the controller and send no client callback.
                case CccMessages.SET_ENABLED:
                    SetEnabledMessage enabledMsg = SetEnabledMessage.from(msg);
                    boolean enabled = enabledMsg.getTargetState();
                    changeState(enabled);
                    break;
                // Coex events bypass the wrapper; enforceInit is needed because mController is
                // null before setup.
                case CccMessages.NFCC_COEX_STOPPED:
                    enforceInit();
                    mController.onNfccCoexStopped();
                    break;
                case CccMessages.SET_NFC_ALWAYS_ON:
                    SetNfcAlwaysOnMessage alwaysOnMsg = SetNfcAlwaysOnMessage.from(msg);
                    boolean alwaysOn = alwaysOnMsg.getExtra();
                    setNfcAlwaysOn(alwaysOn);
                    break;
                // No init check is needed because the config manager exists from construction.
                case CccMessages.CONFIGURE:
                    ConfigureMessage configureMsg = ConfigureMessage.from(msg);
                    CccConfig payload = configureMsg.getPayload();
                    configure(payload);
                    break;
                case CccMessages.SET_COUNTRY_CODE:
                    SetCountryCodeMessage countryCodeMsg = SetCountryCodeMessage.from(msg);
                    String countryCode = countryCodeMsg.getPayload();
                    setCountryCode(countryCode);
                    break;
                case CccMessages.NFCC_COEX_WATCHDOG:
                    enforceInit();
                    mController.onNfccCoexWatchdog();
                    break;
                default:
                    Logger.e("Unknown message");
            }
        }

        /**
         * enforceInit throws before the wrapper is touched. A RemoteException reaching here means
         * even the failure callback could not be delivered, and it is only logged.
         */
        private void open(CccSessionParams params) {
            enforceInit();
            try {
                mCallbacksWrapper.open(params);
            } catch (RemoteException e) {
                logRemoteException(e);
            }
        }

        private void start(StartParams startParams) {
            enforceInit();
            try {
                mCallbacksWrapper.start(startParams);
            } catch (RemoteException e) {
                logRemoteException(e);
            }
        }

        private void stop(int sessionId) {
            enforceInit();
            try {
                mCallbacksWrapper.stop(sessionId);
            } catch (RemoteException e) {
                logRemoteException(e);
            }
        }

        private void close(int sessionId) {
            enforceInit();
            try {
                mCallbacksWrapper.close(sessionId);
            } catch (RemoteException e) {
                logRemoteException(e);
            }
        }

        private void changeState(boolean enabled) {
            Logger.d("Changing controller enable state to " + enabled);
            mController.setEnabled(enabled);
        }

        private void setNfcAlwaysOn(boolean alwaysOn) {
            enforceInit();
            try {
                mCallbacksWrapper.setNfcAlwaysOn(alwaysOn);
            } catch (RemoteException e) {
                logRemoteException(e);
            }
        }

        private void configure(CccConfig payload) {
            mConfigManager.setConfig(HalConfigConverter.convert(payload));
        }

        private void setCountryCode(String countryCode) {
            enforceInit();
            try {
                mCallbacksWrapper.setCountryCode(countryCode);
            } catch (RemoteException e) {
                logRemoteException(e);
            }
        }

        /**
         * The exception is not caught in handleMessage, so it leaves the handler on the worker
         * thread.
         */
        private void enforceInit() {
            if (!mInitialized) {
                throw new NotInitializedException();
            }
        }

        private void logRemoteException(RemoteException e) {
            Logger.e("Unable to notify callbacks", e);
        }
    }
}
