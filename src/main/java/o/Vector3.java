/*
 * Represents a mutable 3D float vector used for positions and directions. Some operations change
 * this vector in place (set, add, subtract, scale, rotateX/Y/Z, transform), and others return a
 * new instance while leaving this one unchanged (rotate, normalize(), cross, minus). The static
 * factories zero and of create fresh instances.
 */
package o;

import java.io.Serializable;

public class Vector3 implements Serializable {

    private static Matrix4 tempMatrix = new Matrix4();
    public static final Vector3 ZERO = new Vector3(0, 0, 0);
    private static final Vector3 UP = new Vector3(0, 1, 0);
    public float x = 0;
    public float y = 0;
    public float z = 0;
    private float[] cache = null;

    public Vector3() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    /**
     * Narrows each double component to float, so precision beyond float is lost.
     */
    public Vector3(double x, double y, double z) {
        this.x = (float)x;
        this.y = (float) y;
        this.z = (float) z;
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Vector3 v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    /**
     * Returns a new instance on each call, so callers can change it without affecting ZERO.
     */
    public static Vector3 zero() {
        return new Vector3(0, 0, 0);
    }

    public static Vector3 of(float x, float y, float z) {
        return new Vector3(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Vector3 set(Vector3 vector) {
        this.x = vector.x;
        this.y = vector.y;
        this.z = vector.z;
        return this;
    }

    public Vector3 copy() {
        return new Vector3(this);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (obj instanceof Vector3) {
            Vector3 v = (Vector3) obj;
            // Compares components with exact float equality and no tolerance, so values that
            // differ only by rounding are unequal.
            if (v.x == this.x && v.y == this.y && v.z == this.z) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Weights the components and truncates the result; (1,2,3) hashes to 123. Equal vectors
        // hash alike, but many unequal ones collide.
        return (int) (x * 100 + y * 10 + z);
    }

    // Rotates by the given Euler angles, applying z, then y, then x.
    public Vector3 rotate(Vector3 vector) {
        // Angles are in radians. The rotation works on local copies and returns a new vector, so
        // this stays unchanged.
        float x = this.x, y = this.y, z = this.z;
        float xs, ys, zs, xc, yc, zc;
        xs = (float) java.lang.Math.sin(vector.x);
        xc = (float) java.lang.Math.cos(vector.x);
        ys = (float) java.lang.Math.sin(vector.y);
        yc = (float) java.lang.Math.cos(vector.y);
        zs = (float) java.lang.Math.sin(vector.z);
        zc = (float) java.lang.Math.cos(vector.z);

        // p and q are x and y after the z rotation; r is the z value after the y rotation; and the
        // final x is set before the x rotation mixes q and r.
        float p = (x * zc - y * zs), q = (x * zs + y * zc);
        float r = (p * ys + z * yc);
        x = (p * yc - z * ys);
        y = (q * xc - r * xs);
        z = (q * xs + r * xc);
        return Vector3.of(x, y, z);
    }

    public void rotateX(float angle) {
        // Rotates in place; (0,1,0) by pi/2 becomes about (0,0,1).
        float y = this.y;
        float z = this.z;
        float s = (float) java.lang.Math.sin((double) angle);
        float c = (float) java.lang.Math.cos((double) angle);
        this.y = y * c - z * s;
        this.z = y * s + z * c;
    }

    /**
     * Rotates in place about the y axis; (1,0,0) by pi/2 becomes about (0,0,1).
     */
    public void rotateY(float angle) {
        float x = this.x;
        float z = this.z;
        float s = (float) java.lang.Math.sin((double) angle);
        float c = (float) java.lang.Math.cos((double) angle);
        this.x = x * c - z * s;
        this.z = x * s + z * c;
    }

    /**
     * Rotates in place about the z axis; (1,0,0) by pi/2 becomes about (0,1,0).
     */
    public void rotateZ(float angle) {
        float y = this.y;
        float x = this.x;
        float s = (float) java.lang.Math.sin((double) angle);
        float c = (float) java.lang.Math.cos((double) angle);
        this.x = x * c - y * s;
        this.y = x * s + y * c;
    }

    public Vector3 normalize() {
        float x = this.x;
        float y = this.y;
        float z = this.z;
        float d = (float) java.lang.Math.sqrt(x * x + y * y + z * z);
        // A zero-length vector yields (0,0,0) instead of dividing by zero.
        if (d != 0) {
            float d_inv = 1.0f / d;
            return Vector3.of(this.x * d_inv, this.y * d_inv, this.z * d_inv);
        } else {
            return Vector3.of(0, 0, 0);
        }

    }

    public Vector3 normalize(Vector3 dst) {
        // A null dst gets a fresh vector. Otherwise dst is overwritten and returned. The arguments
        // to set are computed before any field is assigned, so dst may be this.
        if (dst == null) {
            dst = Vector3.zero();
        }

        float x = this.x;
        float y = this.y;
        float z = this.z;
        float d = (float) java.lang.Math.sqrt(x * x + y * y + z * z);
        if (d != 0) {
            float d_inv = 1.0f / d;
            dst.set(this.x * d_inv, this.y * d_inv, this.z * d_inv);
        } else {
            dst.set(0, 0, 0);
        }
        return dst;
    }

    public float length() {
        float x = this.x;
        float y = this.y;
        float z = this.z;
        return (float) java.lang.Math.sqrt(x * x + y * y + z * z);
    }

    public Vector3 cross(Vector3 vector) {
        float ox = vector.x;
        float oy = vector.y;
        float oz = vector.z;
        // Standard cross product, returned as a new vector; (1,0,0) cross (0,1,0) gives (0,0,1).
        float x = this.y * oz - this.z * oy;
        float y = this.z * ox - this.x * oz;
        float z = this.x * oy - this.y * ox;
        return Vector3.of(x, y, z);
    }

    public float dot(Vector3 v) {
        return this.x * v.x + this.y * v.y + this.z * v.z;
    }

    public Vector3 minus(Vector3 v) {
        float x = this.x - v.x;
        float y = this.y - v.y;
        float z = this.z - v.z;
        return Vector3.of(x, y, z);
    }

    public float distance(Vector3 v) {
        // Same result as distanceTo, exposed publicly.
        return distanceTo(v);
    }

    float distanceTo(Vector3 v) {
        float x = this.x - v.x;
        float y = this.y - v.y;
        float z = this.z - v.z;
        return (float) java.lang.Math.sqrt(x * x + y * y + z * z);
    }

    public void scale(float d) {
        this.x *= d;
        this.y *= d;
        this.z *= d;
    }

    public void transform(Matrix4 matrix) {
        // Reads val[0..2] as the matrix's x, y and z axes and adds val[3] as a translation with
        // weight 1. No projective divide is done, so only affine matrices give correct results.
        float[] u = matrix.val[0];
        float[] v = matrix.val[1];
        float[] w = matrix.val[2];
        float[] t = matrix.val[3];
        // Copies the old components first, since each new component depends on all three.
        float x = this.x;
        float y = this.y;
        float z = this.z;
        this.x = x * u[0] + y * v[0] + z * w[0] + t[0];
        this.y = x * u[1] + y * v[1] + z * w[1] + t[1];
        this.z = x * u[2] + y * v[2] + z * w[2] + t[2];
    }

    /**
     * Changes this vector in place, unlike minus, which returns a new vector.
     */
    public void add(Vector3 v) {
        this.x += v.x;
        this.y += v.y;
        this.z += v.z;
    }

    void add(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    public void subtract(Vector3 v) {
        this.x -= v.x;
        this.y -= v.y;
        this.z -= v.z;
    }

}
