package o;

import android.location.Location;
import android.os.IBinder;

public final class LocationListenerProxy extends BinderProxy implements LocationListener2 {
   LocationListenerProxy(IBinder binder) {
      super(binder, "com.google.android.gms.location.ILocationListener");
   }

   @Override
   public final void onLocationChanged(Location location) {
      throw null;
   }

   @Override
   public final void onFlushComplete() {
      throw null;
   }
}
