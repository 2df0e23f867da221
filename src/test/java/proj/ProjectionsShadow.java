package proj;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.proj4.Projections;

/**
 * Binds the native side of {@link Projections} to the stand-in for the native proj library
 * (stubs/proj/ProjLibrary.java) under Robolectric: no native library is loaded, and the native
 * transformation runs in {@link ProjLibrary}. Named in robolectric.properties.
 */
@Implements(value = Projections.class, isInAndroidSdk = false)
public class ProjectionsShadow {

    /** The class's static block would load the native library; the stand-in needs none. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void transform(double[] x, double[] y, double[] z, String defFrom, String defTo,
            long index, int count) {
        ProjLibrary.transform(x, y, z, defFrom, defTo, index, count);
    }
}
