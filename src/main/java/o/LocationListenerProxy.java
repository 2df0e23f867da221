/*
 * Client-side proxy that turns LocationListener2 calls into transactions on a remote binder under
 * the listener's interface descriptor. Code 1 carries an optional Location and code 2 signals a
 * flush with no payload.
 */
package o;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;

public final class LocationListenerProxy extends BinderProxyBase implements LocationListener2 {
   /**
    * Package-private. The shown code creates it only through LocationListenerStub.asInterface, for
    * binders that have no local implementation.
    */
   LocationListenerProxy(IBinder binder) {
      super(binder, "com.google.android.gms.location.ILocationListener");
   }

   @Override
   public final void onLocationChanged(Location location) {
      Parcel data = obtainParcel();
      // A present parcelable is written as 1 followed by its fields, a missing one as 0.
      if (location == null) {
         data.writeInt(0);
      } else {
         data.writeInt(1);
         location.writeToParcel(data, 0);
      }
      transact(1, data);
   }

   @Override
   public final void onFlushComplete() {
      transact(2, obtainParcel());
   }
}
