/*
 * Server-side binder base. It attaches itself as the local interface for its descriptor, so
 * queryLocalInterface in the same process returns this object. Incoming transactions reach
 * dispatchTransact after the interface token is checked.
 */
package o;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceBinderBase extends Binder implements IInterface {
   protected InterfaceBinderBase(String descriptor) {
      this.attachInterface(this, descriptor);
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   // Handles an interface call; subclasses override this.
   protected boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) {
      throw null;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder itself.
      if (code > 16777215) {
         // System transactions that the base Binder does not handle fall through to
         // dispatchTransact.
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         // Reads and checks the interface token; a caller that wrote a different descriptor is
         // rejected before dispatchTransact runs.
         data.enforceInterface(this.getInterfaceDescriptor());
      }

      return this.dispatchTransact(code, data, reply, flags);
   }
}
