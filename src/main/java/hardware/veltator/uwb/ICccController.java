/*
 * Defines the binder interface for a controller that opens, starts, stops and closes numbered
 * sessions, takes configuration and coexistence notices, and reports its version and hash. Callers
 * get an ICccController from Stub.asInterface, which returns the local object in-process or a
 * Proxy otherwise. The Proxy writes the interface token and the arguments into a Parcel under a
 * fixed transaction code. The Stub's onTransact checks the token, reads the arguments back in the
 * same order and calls the matching abstract method. The Proxy sends all calls except the version
 * and hash queries one-way, so they return once sent and carry no reply.
 */
package hardware.veltator.uwb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICccController extends IInterface {
  /**
   * Resolves to "hardware.veltator.uwb.ICccController". The Proxy writes this token and the Stub
   * checks it, so both sides must build the same string.
   */
  String DESCRIPTOR = "hardware$veltator$uwb$ICccController".replace('$','.');

  /**
   * Fixed identifier string kept alongside VERSION; the Proxy fetches the remote side's own value
   * through getInterfaceHash rather than reading this constant.
   */
  String HASH = "2ab266ae249b893f6421077d6e174414571bcc57";

  /**
   * Interface version constant; getInterfaceVersion on a Proxy asks the remote side instead of
   * returning this value, so the two can differ.
   */
  int VERSION = 2;

  /**
   * The callbacks travel as a binder reference and are rebuilt on the receiving side by
   * ICccSessionCallbacks.Stub.asInterface.
   */
  void init(ICccSessionCallbacks callbacks) throws RemoteException;

  void openSession(CccSessionParams params) throws RemoteException;

  /**
   * Marshalled as int, long, int in exactly this order, and onTransact reads them back in the same
   * order, so changing the signature means changing both sides.
   */
  void startSession(int sessionId, long uwbT0, int ranMultiplier)
      throws RemoteException;

  void stopSession(int sessionId) throws RemoteException;

  void onNfccCoexStopped() throws RemoteException;

  void closeSession(int sessionId) throws RemoteException;

  void setNfcAlwaysOn(boolean alwaysOn) throws RemoteException;

  void configure(CccConfig config) throws RemoteException;

  void setCountryCode(String countryCode) throws RemoteException;

  void onNfccCoexWatchdog() throws RemoteException;

  int getInterfaceVersion() throws RemoteException;

  String getInterfaceHash() throws RemoteException;

  /**
   * Every method is a no-op; the two queries return 0 and an empty string, and asBinder returns
   * null, so this object has no binder to pass across processes.
   */
  class Default implements ICccController {
    @Override
    public void init(ICccSessionCallbacks callbacks) throws RemoteException {}

    @Override
    public void openSession(CccSessionParams params) throws RemoteException {}

    @Override
    public void startSession(int sessionId, long uwbT0, int ranMultiplier) throws RemoteException {}

    @Override
    public void stopSession(int sessionId) throws RemoteException {}

    @Override
    public void onNfccCoexStopped() throws RemoteException {}

    @Override
    public void closeSession(int sessionId) throws RemoteException {}

    @Override
    public void setNfcAlwaysOn(boolean alwaysOn) throws RemoteException {}

    @Override
    public void configure(CccConfig config) throws RemoteException {}

    @Override
    public void setCountryCode(String countryCode) throws RemoteException {}

    @Override
    public void onNfccCoexWatchdog() throws RemoteException {}

    @Override
    public int getInterfaceVersion() {
      return 0;
    }

    @Override
    public String getInterfaceHash() {
      return "";
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  /**
   * Receiving half of the interface: a subclass implements the methods, and this class turns each
   * incoming transaction into a call on them.
   */
  abstract class Stub extends Binder implements ICccController {
    /**
     * Codes count up from FIRST_CALL_TRANSACTION in declaration order, while the two metadata
     * queries count down from LAST_CALL_TRANSACTION, version at the top and hash just below, which
     * keeps them apart from the upward range. Both sides must use the same numbering, so
     * reordering methods breaks peers built with the old order.
     */
    static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_openSession = (IBinder.FIRST_CALL_TRANSACTION + 1);

    static final int TRANSACTION_startSession = (IBinder.FIRST_CALL_TRANSACTION + 2);

    static final int TRANSACTION_stopSession = (IBinder.FIRST_CALL_TRANSACTION + 3);

    static final int TRANSACTION_onNfccCoexStopped = (IBinder.FIRST_CALL_TRANSACTION + 4);

    static final int TRANSACTION_closeSession = (IBinder.FIRST_CALL_TRANSACTION + 5);

    static final int TRANSACTION_setNfcAlwaysOn = (IBinder.FIRST_CALL_TRANSACTION + 6);

    static final int TRANSACTION_configure = (IBinder.FIRST_CALL_TRANSACTION + 7);

    static final int TRANSACTION_setCountryCode = (IBinder.FIRST_CALL_TRANSACTION + 8);

    static final int TRANSACTION_onNfccCoexWatchdog = (IBinder.FIRST_CALL_TRANSACTION + 9);

    static final int TRANSACTION_getInterfaceVersion = (IBinder.LAST_CALL_TRANSACTION - 0);

    static final int TRANSACTION_getInterfaceHash = (IBinder.LAST_CALL_TRANSACTION - 1);

    /**
     * Marks the binder stable for the vendor interface and registers it under DESCRIPTOR, so
     * queryLocalInterface can find it in the same process.
     */
    public Stub() {
      markVintfStability();
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, and the object itself when the binder lives in this process
     * and was registered under DESCRIPTOR; otherwise it returns a Proxy that sends every call
     * through transact. Each call creates a new Proxy, so its cached version and hash belong to
     * that instance only.
     */
    public static ICccController asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
      if(iface != null && iface instanceof ICccController) {
        return (ICccController) iface;
      }
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public String getTransactionName(int transactionCode) {
      return getDefaultTransactionName(transactionCode);
    }

    /**
     * Maps a code to its method name for tracing; the upward-counting codes are tried first, then
     * the two at the top of the range, and any other code yields null.
     */
    public static String getDefaultTransactionName(int transactionCode) {
      switch (transactionCode) {
        case TRANSACTION_init: return "init";
        case TRANSACTION_openSession: return "openSession";
        case TRANSACTION_startSession: return "startSession";
        case TRANSACTION_stopSession: return "stopSession";
        case TRANSACTION_onNfccCoexStopped: return "onNfccCoexStopped";
        case TRANSACTION_closeSession: return "closeSession";
        case TRANSACTION_setNfcAlwaysOn: return "setNfcAlwaysOn";
        case TRANSACTION_configure: return "configure";
        case TRANSACTION_setCountryCode: return "setCountryCode";
        case TRANSACTION_onNfccCoexWatchdog: return "onNfccCoexWatchdog";
      }
      switch (transactionCode) {
        case TRANSACTION_getInterfaceVersion: return "getInterfaceVersion";
        case TRANSACTION_getInterfaceHash: return "getInterfaceHash";
      }
      return null;
    }

    /**
     * The token is checked only for codes inside the call range, so INTERFACE_TRANSACTION, which
     * lies outside it, is answered with the descriptor and no check. A mismatching token makes
     * enforceInterface throw before any argument is read.
     */
    @Override
    public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      if (transactionCode >= FIRST_CALL_TRANSACTION && transactionCode <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (transactionCode) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        // These two queries are the only codes that write a reply: first a no-exception marker,
        // then the value, which the Proxy reads with readException and then readInt or readString.
        case TRANSACTION_getInterfaceVersion: {
          reply.writeNoException();
          reply.writeInt(getInterfaceVersion());
          return true;
        }
        case TRANSACTION_getInterfaceHash: {
          reply.writeNoException();
          reply.writeString(getInterfaceHash());
          return true;
        }
      }
      // Each case reads its arguments in the order the Proxy wrote them, and most then call
      // enforceNoDataAvail, which throws if bytes remain, so a longer argument list is rejected
      // rather than misread. Nothing is written to reply, because the Proxy sends these calls
      // one-way and expects none.
      switch (transactionCode) {
        case TRANSACTION_init: {
          ICccSessionCallbacks _arg0;
          _arg0 = ICccSessionCallbacks.Stub.asInterface(data.readStrongBinder());
          data.enforceNoDataAvail();
          init(_arg0);
          break;
        }
        case TRANSACTION_openSession: {
          CccSessionParams _arg0;
          // readTypedObject returns null when the sender wrote null params, so the implementation
          // can receive null.
          _arg0 = data.readTypedObject(CccSessionParams.CREATOR);
          data.enforceNoDataAvail();
          openSession(_arg0);
          break;
        }
        case TRANSACTION_startSession: {
          int _arg0;
          long _arg1;
          int _arg2;
          _arg0 = data.readInt();
          _arg1 = data.readLong();
          _arg2 = data.readInt();
          data.enforceNoDataAvail();
          startSession(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_stopSession: {
          int _arg0;
          _arg0 = data.readInt();
          data.enforceNoDataAvail();
          stopSession(_arg0);
          break;
        }
        case TRANSACTION_onNfccCoexStopped:
          onNfccCoexStopped();
          break;
        case TRANSACTION_closeSession: {
          int _arg0;
          _arg0 = data.readInt();
          data.enforceNoDataAvail();
          closeSession(_arg0);
          break;
        }
        case TRANSACTION_setNfcAlwaysOn: {
          boolean _arg0;
          _arg0 = data.readBoolean();
          data.enforceNoDataAvail();
          setNfcAlwaysOn(_arg0);
          break;
        }
        case TRANSACTION_configure: {
          CccConfig _arg0;
          _arg0 = data.readTypedObject(CccConfig.CREATOR);
          data.enforceNoDataAvail();
          configure(_arg0);
          break;
        }
        case TRANSACTION_setCountryCode: {
          String _arg0;
          _arg0 = data.readString();
          data.enforceNoDataAvail();
          setCountryCode(_arg0);
          break;
        }
        case TRANSACTION_onNfccCoexWatchdog:
          onNfccCoexWatchdog();
          break;
        // Codes not handled here go to Binder.onTransact; every code handled in this method
        // returns true.
        default: {
          return super.onTransact(transactionCode, data, reply, flags);
        }
      }
      return true;
    }

    /**
     * Caller-side half wrapping a remote binder. Each one-way method obtains a Parcel for mRemote,
     * writes the token and arguments, sends them with FLAG_ONEWAY and no reply parcel, and
     * recycles the Parcel in finally so it goes back to the pool even when transact throws. A
     * false transact result becomes a RemoteException naming the method.
     */
    private static class Proxy implements ICccController {
      private IBinder mRemote;
      Proxy(IBinder remote) {
        mRemote = remote;
      }
      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void init(ICccSessionCallbacks callbacks) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(callbacks);
          boolean _status = mRemote.transact(TRANSACTION_init, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method init is unimplemented.");
          }
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void openSession(CccSessionParams params) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeTypedObject writes a presence marker before the object, so null params is allowed
          // and arrives as null.
          _data.writeTypedObject(params, 0);
          boolean _status = mRemote.transact(TRANSACTION_openSession, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method openSession is unimplemented.");
          }
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void startSession(int sessionId, long uwbT0, int ranMultiplier) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The order int, long, int must match the reads in onTransact.
          _data.writeInt(sessionId);
          _data.writeLong(uwbT0);
          _data.writeInt(ranMultiplier);
          boolean _status = mRemote.transact(TRANSACTION_startSession, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method startSession is unimplemented.");
          }
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void stopSession(int sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(sessionId);
          boolean _status = mRemote.transact(TRANSACTION_stopSession, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method stopSession is unimplemented.");
          }
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void onNfccCoexStopped() throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(TRANSACTION_onNfccCoexStopped, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method onNfccCoexStopped is unimplemented.");
          }
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void closeSession(int sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(sessionId);
          boolean _status = mRemote.transact(TRANSACTION_closeSession, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method closeSession is unimplemented.");
          }
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void setNfcAlwaysOn(boolean alwaysOn) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeBoolean(alwaysOn);
          boolean _status = mRemote.transact(TRANSACTION_setNfcAlwaysOn, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method setNfcAlwaysOn is unimplemented.");
          }
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void configure(CccConfig config) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedObject(config, 0);
          boolean _status = mRemote.transact(TRANSACTION_configure, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method configure is unimplemented.");
          }
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void setCountryCode(String countryCode) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeString accepts null, which readString on the other side returns as null.
          _data.writeString(countryCode);
          boolean _status = mRemote.transact(TRANSACTION_setCountryCode, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method setCountryCode is unimplemented.");
          }
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void onNfccCoexWatchdog() throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(TRANSACTION_onNfccCoexWatchdog, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method onNfccCoexWatchdog is unimplemented.");
          }
        } finally {
          _data.recycle();
        }
      }

      /**
       * These sentinels mean not yet fetched: -1 for the version and the string "-1" for the hash.
       * Once a real value is read, it is kept for the life of this Proxy, so the remote is asked
       * only once. A remote that replies with -1 or "-1" is asked again on every call.
       */
      private int mCachedVersion = -1;
      private String mCachedHash = "-1";
      /**
       * This is a synchronous call, with flags 0 and a reply parcel; readException rethrows an
       * exception reported by the remote before the int is read, which leaves the cache untouched.
       */
      @Override
      public int getInterfaceVersion() throws RemoteException {
        if (mCachedVersion == -1) {
          Parcel data = Parcel.obtain(asBinder());
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_getInterfaceVersion, data, reply, 0);
            reply.readException();
            mCachedVersion = reply.readInt();
          } finally {
            reply.recycle();
            data.recycle();
          }
        }
        return mCachedVersion;
      }
      @Override
      public synchronized String getInterfaceHash() throws RemoteException {
        if ("-1".equals(mCachedHash)) {
          Parcel data = Parcel.obtain(asBinder());
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_getInterfaceHash, data, reply, 0);
            reply.readException();
            mCachedHash = reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          }
        }
        return mCachedHash;
      }
    }
    @Override
    public int getMaxTransactionId() {
      return TRANSACTION_getInterfaceHash;
    }
  }
}
