/*
 * Declares a set of one-way notifications about numbered sessions and service state, and carries
 * them across a binder connection. A sender gets an ICccSessionCallbacks from Stub.asInterface.
 * When the object lives in another process that is a Proxy, which writes the interface token and
 * the arguments into a Parcel and sends them under a fixed transaction code without waiting for a
 * reply. On the receiving side, a Stub subclass gets onTransact, which checks the token, reads the
 * arguments back in the same order and calls the matching method. Both sides must agree on
 * DESCRIPTOR and on the TRANSACTION_ code table; Default is a do-nothing implementation.
 */
package hardware.veltator.uwb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every callback here returns void and is sent with FLAG_ONEWAY by Proxy, so a sender learns
 * nothing about whether the receiver succeeded. Only getInterfaceVersion and getInterfaceHash make
 * a round trip.
 */
public interface ICccSessionCallbacks extends IInterface {
    /**
     * Replacing each '$' with '.' yields "hardware.veltator.uwb.ICccSessionCallbacks". Proxy
     * writes this token into every outgoing parcel, Stub checks it on calls in the call range, and
     * asInterface uses it as the key for queryLocalInterface.
     */
    String DESCRIPTOR = "hardware$veltator$uwb$ICccSessionCallbacks".replace('$', '.');
    /**
     * Opaque identifier of this interface definition. It is kept as given, and the Proxy side can
     * fetch the remote implementation's own value through getInterfaceHash.
     */
    String HASH = "2ab266ae249b893f6421077d6e174414571bcc57";
    /**
     * The Proxy's getInterfaceVersion reports the remote side's number, which need not equal this
     * constant; Default reports 0.
     */
    int VERSION = 2;

    String getInterfaceHash() throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    void onClose(int sessionHandle) throws RemoteException;

    void onCountryCodeFailed(int reason) throws RemoteException;

    void onCountryCodeSet() throws RemoteException;

    void onInitDone() throws RemoteException;

    void onNfcStateChange(boolean nfcEnabled) throws RemoteException;

    void onOpen(int sessionHandle) throws RemoteException;

    void onOpenFailed(int sessionHandle, int reason) throws RemoteException;

    /**
     * sessionHandle, startingStsIndex and hopModeKey travel as three plain ints, so any range
     * rules for them are enforced elsewhere, not by this interface.
     */
    void onStart(int sessionHandle, int startingStsIndex, int hopModeKey) throws RemoteException;

    void onStartFailed(int sessionHandle, int reason) throws RemoteException;

    void onStateChanged(boolean isEnabled) throws RemoteException;

    void onStop(int sessionHandle) throws RemoteException;

    void onStopFailed(int sessionHandle, int error) throws RemoteException;

    void onUnexpectedClose(int sessionHandle, int error) throws RemoteException;

    /**
     * Receiving side: an implementation extends Stub and overrides the callbacks. Binder then
     * delivers incoming transactions to onTransact, which unpacks them into those overrides.
     */
    public static abstract class Stub extends Binder implements ICccSessionCallbacks {
        /**
         * The two meta queries take the top two codes of the call range, LAST_CALL_TRANSACTION and
         * the one below it. That keeps them clear of the callback codes 1 to 13.
         */
        static final int TRANSACTION_getInterfaceHash = IBinder.LAST_CALL_TRANSACTION - 1;
        static final int TRANSACTION_getInterfaceVersion = IBinder.LAST_CALL_TRANSACTION;
        /**
         * The numbers, not the declaration order, form the wire contract. Changing one on only one
         * side sends every such call to the wrong method, or to super.onTransact if no case
         * matches.
         */
        static final int TRANSACTION_onClose = 7;
        static final int TRANSACTION_onCountryCodeFailed = 13;
        static final int TRANSACTION_onCountryCodeSet = 12;
        static final int TRANSACTION_onInitDone = 11;
        static final int TRANSACTION_onNfcStateChange = 10;
        static final int TRANSACTION_onOpen = 1;
        static final int TRANSACTION_onOpenFailed = 2;
        static final int TRANSACTION_onStart = 3;
        static final int TRANSACTION_onStartFailed = 4;
        static final int TRANSACTION_onStateChanged = 9;
        static final int TRANSACTION_onStop = 5;
        static final int TRANSACTION_onStopFailed = 6;
        static final int TRANSACTION_onUnexpectedClose = 8;

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
         * asInterface can return it directly to callers in the same process.
         */
        public Stub() {
            markVintfStability();
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is registered under DESCRIPTOR
         * is returned as itself, so in-process calls are plain Java calls with no parcel. Any
         * other binder is wrapped in a new Proxy, which marshals each call.
         */
        public static ICccSessionCallbacks asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ICccSessionCallbacks)) {
                return (ICccSessionCallbacks) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Maps a code back to its method name for tracing; codes outside the table, such as 14 or
         * 0, give null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_getInterfaceVersion:
                    return "getInterfaceVersion";
                case TRANSACTION_getInterfaceHash:
                    return "getInterfaceHash";
                case TRANSACTION_onOpen:
                    return "onOpen";
                case TRANSACTION_onOpenFailed:
                    return "onOpenFailed";
                case TRANSACTION_onStart:
                    return "onStart";
                case TRANSACTION_onStartFailed:
                    return "onStartFailed";
                case TRANSACTION_onStop:
                    return "onStop";
                case TRANSACTION_onStopFailed:
                    return "onStopFailed";
                case TRANSACTION_onClose:
                    return "onClose";
                case TRANSACTION_onUnexpectedClose:
                    return "onUnexpectedClose";
                case TRANSACTION_onStateChanged:
                    return "onStateChanged";
                case TRANSACTION_onNfcStateChange:
                    return "onNfcStateChange";
                case TRANSACTION_onInitDone:
                    return "onInitDone";
                case TRANSACTION_onCountryCodeSet:
                    return "onCountryCodeSet";
                case TRANSACTION_onCountryCodeFailed:
                    return "onCountryCodeFailed";
                default:
                    return null;
            }
        }

        /**
         * Flow: the token check for call-range codes, then the descriptor query, the two meta
         * queries that write a reply, and finally the callback switch, which never writes a reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the call range have their interface token checked. The
            // INTERFACE_TRANSACTION query below sits above that range and is answered without one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // Answers a request for the interface name with the bare descriptor string, without a
            // no-exception header.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code == TRANSACTION_getInterfaceVersion) {
                // The no-exception header goes first because Proxy calls readException before
                // readInt; leaving it out would make the proxy misread the reply.
                reply.writeNoException();
                reply.writeInt(getInterfaceVersion());
                return true;
            } else if (code == TRANSACTION_getInterfaceHash) {
                reply.writeNoException();
                reply.writeString(getInterfaceHash());
                return true;
            } else {
                switch (code) {
                    case TRANSACTION_onOpen: {
                        int _arg0 = data.readInt();
                        // enforceNoDataAvail fails the transaction if bytes remain after the
                        // expected arguments, for example a sender that writes an extra int.
                        data.enforceNoDataAvail();
                        onOpen(_arg0);
                        // Returns true without touching reply: the Proxy sends this code one-way
                        // and passes a null reply parcel.
                        return true;
                    }
                    case TRANSACTION_onOpenFailed: {
                        int _arg0 = data.readInt();
                        int _arg1 = data.readInt();
                        data.enforceNoDataAvail();
                        onOpenFailed(_arg0, _arg1);
                        return true;
                    }
                    case TRANSACTION_onStart: {
                        // Arguments are read in exactly the order the Proxy writes them:
                        // sessionHandle, startingStsIndex, hopModeKey. Reordering either side
                        // scrambles the values without any error.
                        int _arg0 = data.readInt();
                        int _arg1 = data.readInt();
                        int _arg2 = data.readInt();
                        data.enforceNoDataAvail();
                        onStart(_arg0, _arg1, _arg2);
                        return true;
                    }
                    case TRANSACTION_onStartFailed: {
                        int _arg0 = data.readInt();
                        int _arg1 = data.readInt();
                        data.enforceNoDataAvail();
                        onStartFailed(_arg0, _arg1);
                        return true;
                    }
                    case TRANSACTION_onStop: {
                        int _arg0 = data.readInt();
                        data.enforceNoDataAvail();
                        onStop(_arg0);
                        return true;
                    }
                    case TRANSACTION_onStopFailed: {
                        int _arg0 = data.readInt();
                        int _arg1 = data.readInt();
                        data.enforceNoDataAvail();
                        onStopFailed(_arg0, _arg1);
                        return true;
                    }
                    case TRANSACTION_onClose: {
                        int _arg0 = data.readInt();
                        data.enforceNoDataAvail();
                        onClose(_arg0);
                        return true;
                    }
                    case TRANSACTION_onUnexpectedClose: {
                        int _arg0 = data.readInt();
                        int _arg1 = data.readInt();
                        data.enforceNoDataAvail();
                        onUnexpectedClose(_arg0, _arg1);
                        return true;
                    }
                    case TRANSACTION_onStateChanged: {
                        // Booleans are read with readBoolean to match the Proxy's writeBoolean;
                        // mixing this with readInt on one side would shift the data.
                        boolean _arg0 = data.readBoolean();
                        data.enforceNoDataAvail();
                        onStateChanged(_arg0);
                        return true;
                    }
                    case TRANSACTION_onNfcStateChange: {
                        boolean _arg0 = data.readBoolean();
                        data.enforceNoDataAvail();
                        onNfcStateChange(_arg0);
                        return true;
                    }
                    // No arguments are sent, so nothing is read before dispatch.
                    case TRANSACTION_onInitDone:
                        onInitDone();
                        return true;
                    case TRANSACTION_onCountryCodeSet:
                        onCountryCodeSet();
                        return true;
                    // Single-int case like onClose: reason is read, trailing data is rejected,
                    // then the override runs.
                    case TRANSACTION_onCountryCodeFailed: {
                        int _arg0 = data.readInt();
                        data.enforceNoDataAvail();
                        onCountryCodeFailed(_arg0);
                        return true;
                    }
                    default:
                        // Unlisted codes, including Binder's built-in ones, go to Binder's default
                        // handling, which decides whether they are accepted.
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public int getMaxTransactionId() {
            return TRANSACTION_getInterfaceHash;
        }

        /**
         * Sending side for a binder in another process. Each callback obtains a parcel tied to
         * mRemote, writes the token and then the arguments in declaration order, makes a one-way
         * transact call, and recycles the parcel.
         */
        private static class Proxy implements ICccSessionCallbacks {
            /**
             * "-1" and -1 mark "not yet fetched"; the first successful query replaces them with
             * the remote values.
             */
            private String mCachedHash = "-1";
            private int mCachedVersion = -1;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void onOpen(int sessionHandle) throws RemoteException {
                // The finally block returns the parcel to the pool on every path, including when
                // transact throws or the RemoteException below is thrown.
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(sessionHandle);
                    // With FLAG_ONEWAY the call returns without waiting for the receiver to run. A
                    // false result means the remote side did not accept this code, which is turned
                    // into a RemoteException.
                    if (this.mRemote.transact(Stub.TRANSACTION_onOpen, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onOpen is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onOpenFailed(int sessionHandle, int reason) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(sessionHandle);
                    data.writeInt(reason);
                    if (this.mRemote.transact(Stub.TRANSACTION_onOpenFailed, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onOpenFailed is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onStart(int sessionHandle, int startingStsIndex, int hopModeKey) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(sessionHandle);
                    // startingStsIndex must stay second and hopModeKey third, matching the reads
                    // in Stub.onTransact.
                    data.writeInt(startingStsIndex);
                    data.writeInt(hopModeKey);
                    if (this.mRemote.transact(Stub.TRANSACTION_onStart, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onStart is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onStartFailed(int sessionHandle, int reason) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(sessionHandle);
                    data.writeInt(reason);
                    if (this.mRemote.transact(Stub.TRANSACTION_onStartFailed, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onStartFailed is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onStop(int sessionHandle) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(sessionHandle);
                    if (this.mRemote.transact(Stub.TRANSACTION_onStop, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onStop is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onStopFailed(int sessionHandle, int error) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(sessionHandle);
                    data.writeInt(error);
                    if (this.mRemote.transact(Stub.TRANSACTION_onStopFailed, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onStopFailed is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onClose(int sessionHandle) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(sessionHandle);
                    if (this.mRemote.transact(Stub.TRANSACTION_onClose, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onClose is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onUnexpectedClose(int sessionHandle, int error) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(sessionHandle);
                    data.writeInt(error);
                    if (this.mRemote.transact(Stub.TRANSACTION_onUnexpectedClose, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onUnexpectedClose is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onStateChanged(boolean isEnabled) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A single writeBoolean, paired with readBoolean in onTransact.
                    data.writeBoolean(isEnabled);
                    if (this.mRemote.transact(Stub.TRANSACTION_onStateChanged, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onStateChanged is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onNfcStateChange(boolean nfcEnabled) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeBoolean(nfcEnabled);
                    if (this.mRemote.transact(Stub.TRANSACTION_onNfcStateChange, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onNfcStateChange is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onInitDone() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    // Only the token goes into the parcel; onTransact reads no arguments for this
                    // code.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_onInitDone, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onInitDone is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onCountryCodeSet() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_onCountryCodeSet, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onCountryCodeSet is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            public void onCountryCodeFailed(int reason) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(reason);
                    if (this.mRemote.transact(Stub.TRANSACTION_onCountryCodeFailed, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    throw new RemoteException("Method onCountryCodeFailed is unimplemented.");
                } finally {
                    data.recycle();
                }
            }

            /**
             * First call: a synchronous transact (flags 0) with a reply parcel. readException
             * rethrows any exception the remote side reported before the int is read. The result
             * is cached, so later calls make no transaction. If the remote side itself returned
             * -1, the cache stays at the sentinel and every call queries again.
             */
            public int getInterfaceVersion() throws RemoteException {
                if (this.mCachedVersion == -1) {
                    Parcel data = Parcel.obtain(asBinder());
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        // The boolean result of transact is not checked here; readException and
                        // readInt decide what reaches the caller.
                        this.mRemote.transact(Stub.TRANSACTION_getInterfaceVersion, data, reply, 0);
                        reply.readException();
                        this.mCachedVersion = reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
                return this.mCachedVersion;
            }

            /**
             * synchronized keeps two threads from interleaving the fetch and the write of
             * mCachedHash on the same Proxy. The sentinel is compared with equals, so any string
             * other than "-1" counts as cached.
             */
            public synchronized String getInterfaceHash() throws RemoteException {
                if ("-1".equals(this.mCachedHash)) {
                    Parcel data = Parcel.obtain(asBinder());
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        this.mRemote.transact(Stub.TRANSACTION_getInterfaceHash, data, reply, 0);
                        reply.readException();
                        this.mCachedHash = reply.readString();
                    } finally {
                        // Both parcels are recycled even when readException throws, so a failed
                        // query leaves the cache unchanged and can be retried.
                        reply.recycle();
                        data.recycle();
                    }
                }
                return this.mCachedHash;
            }
        }
    }

    /**
     * No-op implementation: every callback does nothing and the meta queries return fixed values.
     * asBinder gives null, so the object cannot be sent over binder itself.
     */
    public static class Default implements ICccSessionCallbacks {
        public void onOpen(int sessionHandle) throws RemoteException {
        }

        public void onOpenFailed(int sessionHandle, int reason) throws RemoteException {
        }

        public void onStart(int sessionHandle, int startingStsIndex, int hopModeKey) throws RemoteException {
        }

        public void onStartFailed(int sessionHandle, int reason) throws RemoteException {
        }

        public void onStop(int sessionHandle) throws RemoteException {
        }

        public void onStopFailed(int sessionHandle, int error) throws RemoteException {
        }

        public void onClose(int sessionHandle) throws RemoteException {
        }

        public void onUnexpectedClose(int sessionHandle, int error) throws RemoteException {
        }

        public void onStateChanged(boolean isEnabled) throws RemoteException {
        }

        public void onNfcStateChange(boolean nfcEnabled) throws RemoteException {
        }

        public void onInitDone() throws RemoteException {
        }

        public void onCountryCodeSet() throws RemoteException {
        }

        public void onCountryCodeFailed(int reason) throws RemoteException {
        }

        /**
         * 0 differs from VERSION (2), so a caller comparing versions can tell this placeholder
         * from a real implementation.
         */
        public int getInterfaceVersion() {
            return 0;
        }

        public String getInterfaceHash() {
            return "";
        }

        /**
         * With no binder behind it, this object cannot be passed to asInterface or used for
         * transact.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
