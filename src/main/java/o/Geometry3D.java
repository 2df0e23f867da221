package o;

import java.io.ByteArrayInputStream;
import app.Logger4;

/**
 * Class which handles basic computations about 3D objects, points and vectors.
 */
public class Geometry3D {

    /**
     * Load an OBJ file and return build mesh object.
     *
     * @param mainPath      main resource path to model folder
     * @param scale         scale for loading object
     * @param name          name of OBJ file that we want to load (without coupled '.obj' and '.mtl' extension)
     * @param textureFiles  list of textures that should be loaded. If the first texture
     *                      is already loaded, textures are not loaded again.
     * @return mesh object
     */
    public static Mesh loadObj(String mainPath, float scale, String name, String... textureFiles) {
        // load textures unless they are already cached
        TextureCache tc = TextureCache.getInstance();
        // Only the first texture is checked. If it is cached, the whole list is skipped, even
        // entries not yet loaded. An empty list loads nothing.
        if (textureFiles.length > 0 && tc.indexOf(textureFiles[0]) < 0) {
            for (String file : textureFiles) {
                byte[] textureBytes = ResourceLoader.INSTANCE.readBytes(mainPath + file);
                tc.put(file, new Texture(new ByteArrayInputStream(textureBytes)));
            }
        }

        // load obj file
        byte[] objBytes = ResourceLoader.INSTANCE.readBytes(mainPath + name + ".obj");
        // The .mtl file is read alongside the .obj, so both must exist under mainPath.
        byte[] mtlBytes = ResourceLoader.INSTANCE.readBytes(mainPath + name + ".mtl");

        // return result
        Mesh meshCombined = Mesh.combine(ObjLoader.load(new ByteArrayInputStream(objBytes),
                new ByteArrayInputStream(mtlBytes), scale));
        meshCombined.refresh();
        return meshCombined;
    }

    /**
     * Convert spherical coordinates to cartesian coordinates.
     *
     * @param inclination angle at which the radius is projected onto the XZ plane.
     * @param azimuth   angle measured from the positive Z axis.
     * @param radius2D  radius in 2D plane (projection without height)
     * @return array of x, y, z with cartesian coordinates.
     */
    public static float[] sphericalToCartesian(float inclination, float azimuth, float radius2D) {
        float[] result = new float[3];
        // Inclination is measured up from the XZ plane, and azimuth from +Z toward +X. The
        // result's length equals radius2D. For example, inclination 0, azimuth π/2 and radius 5
        // give (5, 0, 0).
        result[0] = (float) (radius2D * java.lang.Math.cos(inclination) * java.lang.Math.sin(azimuth));
        result[1] = (float) (radius2D * java.lang.Math.sin(inclination));
        result[2] = (float) (radius2D * java.lang.Math.cos(inclination) * java.lang.Math.cos(azimuth));
        return result;
    }

    /**
     * Method expect phi1 and phi2 in radians.
     */
    public static Vector3 fromSpherical(double phi1, double phi2, double radius2D,
                                        double cameraAngelInclinationRadians,
                                        double cameraAngleAzimuthRadians) {
        // make conversion
        double x = radius2D * java.lang.Math.sin(phi1);
        // phi1 tilts toward X and phi2 turns within the YZ plane. phi1 = phi2 = 0 gives (0, 0,
        // radius2D).
        double y = radius2D * java.lang.Math.sin(phi2) * java.lang.Math.cos(phi1);
        double z = radius2D * java.lang.Math.cos(phi2) * java.lang.Math.cos(phi1);
        Vector3 result = new Vector3(x, y, z);
        // apply rotation around camera axis
        result.rotateX((float) cameraAngleAzimuthRadians);
        result.rotateY((float) cameraAngelInclinationRadians);

        // than return final switched values
        return new Vector3(result.y, result.z, result.x);
    }

    /**
     * Compute intersection if exists between ray given by its endpoints and a sphere given by
     * its center and its radius.<br/>
     * If intersection exists, the array returned contains vectors each defining an intersection point.
     * If the ray is a tangent to the sphere, a single intersection point is returned.<br/>
     * If no intersection exits, an empty array is returned.
     *
     * @param endPoint0 one endpoint of the ray
     * @param endPoint1 other endpoint of the ray
     * @param center    sphere center
     * @param radius    the sphere radius (half sphere diameter)
     * @return an array of vectors defining the intersection points between the ray and sphere if
     * exists, zero size array if no intersection exits.
     */
    public static Vector3[] intersect(Vector3 endPoint0, Vector3 endPoint1, Vector3 center,
            float radius) {
        // The line is p0 + t*(p1 - p0). Substituting into the sphere gives a t² + b t + c = 0,
        // with a = |d|², b = 2 d·(p0 - center) and c = |p0 - center|² - radius². The endpoints
        // must differ, because a is the divisor.
        Vector3 direction = endPoint1.minus(endPoint0);
        double a = (direction.x * direction.x)
                + (direction.y * direction.y)
                + (direction.z * direction.z);
        double b = 2 * (
                (endPoint1.x - endPoint0.x) * (endPoint0.x - center.x) +
                        (endPoint1.y - endPoint0.y) * (endPoint0.y - center.y) +
                        (endPoint1.z - endPoint0.z) * (endPoint0.z - center.z));
        double c = (center.x * center.x)
                + (center.y * center.y)
                + (center.z * center.z)
                + ((endPoint0.x * endPoint0.x)
                + (endPoint0.y * endPoint0.y)
                + (endPoint0.z * endPoint0.z))
                - 2 * (
                center.x * endPoint0.x +
                        center.y * endPoint0.y +
                        center.z * endPoint0.z)
                - radius * radius;
        // Example: p0 (0,0,-5), p1 (0,0,5), center at the origin, radius 1. This gives a 100, b
        // -100, c 24 and deter 400, so t is 0.6 and 0.4, i.e. z is 1 and -1.
        double deter = b * b - 4 * a * c;
        if (deter < 0) {
            // no intersection
            Logger4.w("Utils3D", "computeIntersection(), no intersection, a: " + a
                    + ", b: " + b + ", c: " + c);
            return new Vector3[]{};
        } else {
            double e = java.lang.Math.sqrt(deter);
            // t is not limited to 0..1, so points beyond either endpoint are returned. With a
            // positive, t1 is the larger root, so the point farther along from p0 to p1 comes
            // first.
            float t1 = (float) ((-b + e) / (2 * a));
            Vector3 intersection1 = new Vector3(endPoint0.x + t1 * direction.x,
                    endPoint0.y + t1 * direction.y,
                    endPoint0.z + t1 * direction.z);
            // An exact zero is rare with floating point. A grazing ray usually yields two almost
            // equal points.
            if (deter == 0) {
                // ray is tangent to sphere
                return new Vector3[]{intersection1};
            } else {
                float t2 = (float) ((-b - e) / (2 * a));
                Vector3 intersection2 = new Vector3(endPoint0.x + t2 * direction.x,
                        endPoint0.y + t2 * direction.y,
                        endPoint0.z + t2 * direction.z);
                return new Vector3[]{intersection1, intersection2};
            }
        }
    }

    /**
     * Get spherical representation of given point.
     * @param v point to convert.
     * @return spherical representation of given point.
     */
    public static double[] toSpherical(Vector3 v) {
        // Returns azimuth, polar angle and radius, in that order. theta uses the same convention
        // as sphericalToCartesian's azimuth. phi is measured from +Y, so inclination = π/2 - phi.
        // For the zero vector r is 0 and phi is NaN.
        double r = java.lang.Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        double theta = java.lang.Math.atan2(v.x, v.z);
        double phi = java.lang.Math.acos(v.y / r);
        return new double[] {theta, phi, r};
    }

}
