/*
 * Base for client proxies. obtainParcel starts a Parcel with the descriptor as its interface
 * token, and transact sends it and recycles it. Subclasses write their arguments between these two
 * calls.
 */
package o;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class BinderProxyBase implements IInterface {
   private final IBinder binder;
   private final String descriptor;

   protected final Parcel obtainParcel() {
      Parcel parcel = Parcel.obtain();
      parcel.writeInterfaceToken(this.descriptor);
      return parcel;
   }

   protected final void transact(int code, Parcel data) {
      try {
         try {
            // Flag 1 is FLAG_ONEWAY and no reply parcel is passed, so the call returns without
            // waiting for the remote side.
            this.binder.transact(code, data, null, 1);
         } finally {
            // Recycled even when transact throws, so callers must not use the parcel afterwards.
            data.recycle();
         }
      } catch (Throwable thrown) {
         // RemoteException and any other throwable propagate unchanged, without a throws clause.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }

   protected BinderProxyBase(IBinder binder, String descriptor) {
      this.binder = binder;
      this.descriptor = descriptor;
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
