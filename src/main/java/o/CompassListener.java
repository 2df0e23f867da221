/*
 * Callback interface that CompassFragment implements to receive guidance target updates.
 */
package o;

public interface CompassListener {
    void onTargetUpdate(Guide target, String name, float speed, double azimuth);
}
