/*
 * Receiving side of the listener binder, which subclasses extend by implementing the two
 * callbacks. It decodes the codes that LocationListenerProxy sends, 1 for a location and 2 for a
 * flush, and calls the matching method.
 */
package o;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class LocationListenerStub extends BinderStub implements LocationListener2 {
   public LocationListenerStub() {
      super("com.google.android.gms.location.ILocationListener");
   }

   public static LocationListener2 asInterface(IBinder binder) {
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
      // A binder from the same process returns its local object directly. Any other binder is
      // wrapped in a proxy, so callers always get a LocationListener2.
      return (LocationListener2)(localInterface instanceof LocationListener2 ? (LocationListener2)localInterface : new LocationListenerProxy(binder));
   }

   @Override
   protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
      if (code != 1) {
         if (code != 2) {
            // Returning false for unrecognised codes leaves them to the caller's default handling.
            return false;
         } else {
            this.onFlushComplete();
            return true;
         }
      } else {
         // Read as a typed object, so the 0 or 1 presence marker written by the proxy decides
         // whether location is null.
         Location location = (Location) ParcelHelper.readTypedObject(data, Location.CREATOR);
         ParcelHelper.enforceNoDataAvail(data);
         this.onLocationChanged(location);
         return true;
      }
   }
}
