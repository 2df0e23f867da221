/*
 * Caches the sun's azimuth and elevation for the last known location, recomputing them at most
 * once per 60 seconds. Both getters call refresh first and return 0 until a position has been
 * computed.
 */
package o;
import app.Logger4;

/**
 * Helper class for storing current sun position based on current time and location.
 * Sun position is computed only if necessary (age > 1 minute).
 */
public class SunPositionCache {

    private static SunPosition sunPosition;

    private static long lastUpdate;

    public static float getAzimuth() {
        refresh();

        if (sunPosition == null) {
            return 0f;
        } else {
            return (float) sunPosition.getAzimuth();
        }
    }

    public static float getElevation() {
        refresh();

        if (sunPosition == null) {
            return 0f;
        } else {
            return (float) sunPosition.getElevation();
        }
    }

    private static void refresh() {
        try {
            // check update age
            long time = System.currentTimeMillis();
            if (time - lastUpdate < 60000) {
                return;
            }

            Location2 location = LocationTracker.INSTANCE.lastLocationOrNull();
            if (location == null) {
                location = LocationTracker.INSTANCE.lastLocation(false);
            }

            // If neither lookup yields a location, the exception lands in the handler below. The
            // failure is logged and lastUpdate stays unchanged, so the next call retries.
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            sunPosition = SolarCalculator.calcSunPosition(System.currentTimeMillis(), lat, lng);

            lastUpdate = time;
        } catch (Exception e) {
            Logger4.e(e, "SunPosition", "computeSunPosition()");
        }
    }
}
