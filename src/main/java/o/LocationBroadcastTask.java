/*
 * Background location listener that forwards each location update to LocationBroadcaster and
 * ignores satellite updates, running at low priority in forced background mode. The static
 * instance is only touched by release(), which unregisters it from the GPS source manager and
 * clears it.
 */
package o;

import java.util.List;
import o.BackgroundTask.Mode;
import o.BackgroundTask.Priority;

/**
 * Change of location is sent to other apps.
 */
public class LocationBroadcastTask implements BackgroundTask {

    private static LocationBroadcastTask instance;

    /**
     * Release the task
     */
    public static void release() {
        // Locks on an interned string literal, so any code synchronizing on the same literal
        // shares this lock.
        synchronized ("AddonAugmentedRealityHandler") {
            // disconnect job if exists
            if (instance != null) {
                GpsSourceManager.Registration.INSTANCE.unregister(instance);
            }
            instance = null;
        }
    }

    @Override
    public void onLocationChanged(Location2 location) {
        LocationBroadcaster.INSTANCE.broadcastLocation(AppContext.INSTANCE.getContext(), location);
    }

    @Override
    public void onSatellites(int satFix, List<GnssSatellite> satellites) {
        // do nothing
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    public Mode getMode() {
        return Mode.BACKGROUND_FORCE;
    }

    /**
     * Reports active unconditionally, so it stays registered until release() unregisters it.
     */
    @Override
    public boolean isActive() {
        return true;
    }
}
