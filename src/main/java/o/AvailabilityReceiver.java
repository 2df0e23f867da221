/*
 * Holds a LocationAvailability and, when write receives an att, passes that availability to the
 * att's MediaBrowserCompat$CustomActionResultReceiver method; the no-argument interface method
 * does nothing.
 */
package o;

import com.google.android.gms.location.LocationAvailability;

final class AvailabilityReceiver implements Ns.CustomActionResultReceiver {
    final LocationAvailability availability;

    @Override
    public final void MediaBrowserCompat$CustomActionResultReceiver() {
    }

    @Override
    public final void write(Object obj) {
        ((att) obj).MediaBrowserCompat$CustomActionResultReceiver(availability);
    }

    AvailabilityReceiver(final LocationCallbackAdapter locationCallbackAdapter, final LocationAvailability availability) {
        this.availability = availability;
    }
}
