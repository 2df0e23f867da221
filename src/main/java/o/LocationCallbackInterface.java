/*
 * Binder callback interface that delivers location results, availability changes and flush
 * completion to a client.
 */
package o;

import android.os.IInterface;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public interface LocationCallbackInterface extends IInterface {
   void onLocationAvailability(LocationAvailability availability);

   void onLocationResult(LocationResult result);

   void onFlushComplete();
}
