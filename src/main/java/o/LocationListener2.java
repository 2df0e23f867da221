/*
 * Binder interface that receives single location updates and a flush-complete signal.
 */
package o;

import android.location.Location;
import android.os.IInterface;

public interface LocationListener2 extends IInterface {
   void onLocationChanged(Location location);

   void onFlushComplete();
}
