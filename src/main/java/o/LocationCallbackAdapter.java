/*
 * Forwards location callbacks to listeners. Each availability, result or removal event is wrapped
 * in a notifier object and passed to notifyListener on the holder's listener holder, which
 * withListener sets and flush clears.
 */
package o;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

final class LocationCallbackAdapter extends BaseLocationCallback {
   private final LocationClientHolder holder;

   LocationCallbackAdapter(LocationClientHolder holder) {
      this.holder = holder;
   }

   final LocationCallbackAdapter withListener(ListenerHolder listenerHolder) {
      this.holder.setListenerHolder(listenerHolder);
      return this;
   }

   final void flush() {
      this.holder.getListenerHolder().clear();
   }

   @Override
   public final void onLocationAvailability(LocationAvailability availability) {
      this.holder.getListenerHolder().notifyListener(new AvailabilityReceiver(this, availability));
   }

   @Override
   public final void onRemoved() {
      this.holder.getListenerHolder().notifyListener(new ResultCallback7(this));
   }

   @Override
   public final void onLocationResult(LocationResult result) {
      this.holder.getListenerHolder().notifyListener(new LocationResultReceiver(this, result));
   }

   /**
    * Static access to the private holder, used by notifiers such as ResultCallback7 to reach it.
    */
   static LocationClientHolder getHolder(LocationCallbackAdapter adapter) {
      return adapter.holder;
   }
}
