package proj;

import java.util.HashMap;

import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Stand-in for the app's native "proj" library (libproj.so, not in the sources), for the JVM that
 * runs the program: it does the work of the native method org.proj4.Projections.transform,
 * to which the tests' ProjectionsShadow binds it. It transforms points between two systems given
 * by their proj4 definitions with the proj4j library. Geographic coordinates come and go in
 * radians, projected ones as they are, as the projections of the app hand them over.
 */
public final class ProjLibrary {

    private static final CRSFactory FACTORY = new CRSFactory();

    private static final HashMap<String, CoordinateReferenceSystem> SYSTEMS = new HashMap<>();

    private ProjLibrary() {
    }

    /**
     * Transforms {@code count} points from {@code index} of the arrays, in place, from the system
     * {@code defFrom} to {@code defTo}.
     */
    public static synchronized void transform(double[] x, double[] y, double[] z, String defFrom,
            String defTo, long index, int count) {
        CoordinateReferenceSystem from = system(defFrom);
        CoordinateReferenceSystem to = system(defTo);
        BasicCoordinateTransform transform = new BasicCoordinateTransform(from, to);
        boolean fromGeographic = from.getProjection().isGeographic();
        boolean toGeographic = to.getProjection().isGeographic();
        ProjCoordinate src = new ProjCoordinate();
        ProjCoordinate dst = new ProjCoordinate();
        for (int i = (int) index; i < index + count; i++) {
            src.x = fromGeographic ? Math.toDegrees(x[i]) : x[i];
            src.y = fromGeographic ? Math.toDegrees(y[i]) : y[i];
            src.z = z == null ? 0.0 : z[i];
            transform.transform(src, dst);
            x[i] = toGeographic ? Math.toRadians(dst.x) : dst.x;
            y[i] = toGeographic ? Math.toRadians(dst.y) : dst.y;
            if (z != null && !Double.isNaN(dst.z)) {
                z[i] = dst.z;
            }
        }
    }

    private static CoordinateReferenceSystem system(String definition) {
        CoordinateReferenceSystem system = SYSTEMS.get(definition);
        if (system == null) {
            system = FACTORY.createFromParameters(null, definition);
            SYSTEMS.put(definition, system);
        }
        return system;
    }
}
