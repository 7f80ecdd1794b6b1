/*
 * Defines the one-way Binder call through which the vendor service hands the UWB HAL its
 * ICccController. Proxy writes the controller as a strong binder, and Stub.onTransact reads it
 * back and calls the implementation's sendController. asInterface returns the local object when
 * the binder lives in the same process and otherwise wraps it in a Proxy, so both sides must agree
 * on DESCRIPTOR and the transaction code.
 */
package hardware.veltator.uwb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The UWB HAL, registered as DESCRIPTOR + "/default". The vendor service hands it its controller.
 */
public interface IUwbVendor extends IInterface {
  String DESCRIPTOR = "hardware$veltator$uwb$IUwbVendor".replace('$','.');

  /**
   * One-way, like the controller's calls.
   */
  void sendController(ICccController controller) throws RemoteException;

  abstract class Stub extends Binder implements IUwbVendor {
    static final int TRANSACTION_sendController = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public Stub() {
      // Marks this binder as VINTF-stable so it can be passed across the system and vendor
      // boundary the HAL sits on.
      markVintfStability();
      attachInterface(this, DESCRIPTOR);
    }

    public static IUwbVendor asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
      if(iface != null && iface instanceof IUwbVendor) {
        return (IUwbVendor) iface;
      }
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (transactionCode) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_sendController: {
          // Rejects a parcel whose token is not DESCRIPTOR, which pairs with writeInterfaceToken
          // in Proxy.sendController.
          data.enforceInterface(DESCRIPTOR);
          ICccController _arg0 = ICccController.Stub.asInterface(data.readStrongBinder());
          // Throws if the sender wrote more than the single binder, catching a caller built
          // against a different argument list.
          data.enforceNoDataAvail();
          sendController(_arg0);
          // Nothing goes into reply because the call is one-way.
          return true;
        }
        default: {
          return super.onTransact(transactionCode, data, reply, flags);
        }
      }
    }

    private static class Proxy implements IUwbVendor {
      private IBinder mRemote;
      Proxy(IBinder remote) {
        mRemote = remote;
      }
      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public void sendController(ICccController controller) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(controller);
          // With FLAG_ONEWAY the call returns without waiting and takes no reply parcel; false
          // means the remote side did not handle the code.
          boolean _status = mRemote.transact(TRANSACTION_sendController, _data, null, FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method sendController is unimplemented.");
          }
        } finally {
          // Recycling in finally returns the parcel to the pool even when transact throws.
          _data.recycle();
        }
      }
    }
  }
}
