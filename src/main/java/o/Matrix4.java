/*
 * Stores a 4x4 float matrix as four row arrays and applies identity, scaling, translation,
 * rotation, multiplication, inversion, transposition, Gram-Schmidt orthonormalization and flat
 * 16-value import and export in place. Translation sits in row 3 and the 3x3 rotation and scale
 * part in rows 0 to 2, so every operation indexes rows through the row0 to row3 aliases of val.
 * The rotateX, rotateY, rotateZ and rotate methods share one per-instance sine and cosine cache
 * keyed on the last angle. The arbitrary-axis rotation builds its matrix in a static scratch
 * instance shared by all matrices, guarded by synchronizing on it.
 */
package o;

import java.io.Serializable;
import java.lang.reflect.Array;

public class Matrix4 implements Serializable {
    /**
     * Shared scratch matrix for rotate; every instance writes into it, so it is only used inside a
     * synchronized block on itself.
     */
    private static Matrix4 temp = new Matrix4();
    /**
     * Precomputed sine and cosine for the float values nearest to plus and minus pi and plus and
     * minus half pi; the rotate methods use them when the angle equals one of these exactly,
     * without touching the cache.
     */
    private static final float SIN_PI = ((float)Math.sin(3.1415927410125732));
    private static final float SIN_NEG_PI = ((float)Math.sin((-3.1415927410125732)));
    private static final float COS_PI = ((float)Math.cos(3.1415927410125732));
    private static final float COS_NEG_PI = ((float)Math.cos((-3.1415927410125732)));
    private static final float SIN_HALF_PI = ((float)Math.sin(1.5707963705062866));
    private static final float SIN_NEG_HALF_PI = ((float)Math.sin((-1.5707963705062866)));
    private static final float COS_HALF_PI = ((float)Math.cos(1.5707963705062866));
    private static final float COS_NEG_HALF_PI = ((float)Math.cos((-1.5707963705062866)));
    /**
     * Cache of the most recent angle and its sine and cosine, shared by all four rotate methods of
     * this instance; the start values 0, 0 and 1 already match angle 0, so a first call with 0
     * gives correct results.
     */
    private float lastAngle = 0.0f;
    private float cachedSin = 0.0f;
    private float cachedCos = 1.0f;
    /**
     * Row-major storage where val[r][c] is row r, column c; the row fields below alias val's rows,
     * so val's row arrays must never be replaced or the two views would drift apart.
     */
    float[][] val;
    private float[] row0 = null;
    private float[] row1 = null;
    private float[] row2 = null;
    private float[] row3 = null;

    public Matrix4() {
        // A new float[4][4] starts all zero, so setting the four diagonal entries yields the
        // identity.
        val = ((float[][])Array.newInstance(Float.TYPE, 4, 4));

        row0 = val[0];
        row1 = val[1];
        row2 = val[2];
        row3 = val[3];

        row0[0] = 1.0f;
        row1[1] = 1.0f;
        row2[2] = 1.0f;
        row3[3] = 1.0f;
    }

    public final boolean isIdentity() {
        // Uses exact float equality, so a product that only rounds near the identity, such as a
        // diagonal entry of 0.99999994, counts as not the identity.
        return ((row0[0] == 1.0f) && (row1[1] == 1.0f) && (row2[2] == 1.0f) && (row3[3] == 1.0f) && (row0[1] == 0.0f) && (row0[2] == 0.0f) && (row0[3] == 0.0f) && (row1[0] == 0.0f) && (row1[2] == 0.0f) && (row1[3] == 0.0f) && (row2[1] == 0.0f) && (row2[0] == 0.0f) && (row2[3] == 0.0f) && (row3[1] == 0.0f) && (row3[2] == 0.0f) && (row3[0] == 0.0f));
    }

    public final void setIdentity() {
        row0[0] = 1.0f;
        row1[1] = 1.0f;
        row2[2] = 1.0f;
        row3[3] = 1.0f;

        // Chained assignment zeros the three off-diagonal entries of each row in one statement.
        row0[1] = (row0[2] = row0[3] = 0.0f);
        row1[0] = (row1[2] = row1[3] = 0.0f);
        row2[1] = (row2[0] = row2[3] = 0.0f);
        row3[1] = (row3[2] = row3[0] = 0.0f);
    }

    public final void lookAt(Vector3 eye, Vector3 up) {
        // Defaults to writing the basis vectors into the rows.
        lookAt(eye, up, true);
    }

    // Writes the three basis vectors either into the rows or into the columns
    final void lookAt(Vector3 eye, Vector3 up, boolean rowMajor) {
        // Row 1 receives the up copy and row 2 the eye copy, each as it stands after the cross
        // call; row 0 receives a copy of that cross result, and none of the three is normalized
        // here.
        Vector3 nEye = up.copy();
        Vector3 nUp = eye.copy();
        Vector3 y = nEye.cross(nUp).copy();

        if (!rowMajor) {
            val[0][0] = y.x;
            val[1][0] = y.y;
            val[2][0] = y.z;
            val[3][0] = 0.0f;

            val[0][1] = nEye.x;
            val[1][1] = nEye.y;
            val[2][1] = nEye.z;
            val[3][1] = 0.0f;

            val[0][2] = nUp.x;
            val[1][2] = nUp.y;
            val[2][2] = nUp.z;
            val[3][2] = 0.0f;

            val[0][3] = 0.0f;
            val[1][3] = 0.0f;
            val[2][3] = 0.0f;

            val[3][3] = 1.0f;
        } else {
            // Column 3 and row 3 become 0 0 0 1, so any translation or projection terms the matrix
            // held are cleared.
            val[0][0] = y.x;
            val[0][1] = y.y;
            val[0][2] = y.z;
            val[0][3] = 0.0f;

            val[1][0] = nEye.x;
            val[1][1] = nEye.y;
            val[1][2] = nEye.z;
            val[1][3] = 0.0f;

            val[2][0] = nUp.x;
            val[2][1] = nUp.y;
            val[2][2] = nUp.z;
            val[2][3] = 0.0f;

            val[3][0] = 0.0f;
            val[3][1] = 0.0f;
            val[3][2] = 0.0f;

            val[3][3] = 1.0f;
        }
    }

    /**
     * Scales only the upper 3x3 block, so the translation in row 3 and the values in column 3 keep
     * their values.
     */
    public final void scale(float s) {
        row0[0] *= s;
        row0[1] *= s;
        row0[2] *= s;
        row1[0] *= s;
        row1[1] *= s;
        row1[2] *= s;
        row2[0] *= s;
        row2[1] *= s;
        row2[2] *= s;
    }

    public final void mul(Matrix4 matrix) {
        // When this matrix is the identity, the product is exactly the other matrix, so it is
        // copied; when the other matrix is the identity, this matrix is left unchanged.
        if (isIdentity()) {
            set(matrix);
            return;
        }
        if (matrix.isIdentity()) {
            return;
        }

        // All sixteen entries are read into locals first, because the rows are overwritten while
        // the product is still being computed.
        float a00 = row0[0];
        float a01 = row0[1];
        float a02 = row0[2];
        float a03 = row0[3];

        float a10 = row1[0];
        float a11 = row1[1];
        float a12 = row1[2];
        float a13 = row1[3];

        float a20 = row2[0];
        float a21 = row2[1];
        float a22 = row2[2];
        float a23 = row2[3];

        float a30 = row3[0];
        float a31 = row3[1];
        float a32 = row3[2];
        float a33 = row3[3];

        // The other matrix's entries are also copied into locals, so the product stays correct
        // even when matrix is this instance.
        float[] b0 = matrix.row0;
        float[] b1 = matrix.row1;
        float[] b2 = matrix.row2;
        float[] b3 = matrix.row3;

        float b00 = b0[0];
        float b01 = b0[1];
        float b02 = b0[2];
        float b03 = b0[3];

        float b10 = b1[0];
        float b11 = b1[1];
        float b12 = b1[2];
        float b13 = b1[3];

        float b20 = b2[0];
        float b21 = b2[1];
        float b22 = b2[2];
        float b23 = b2[3];

        float b30 = b3[0];
        float b31 = b3[1];
        float b32 = b3[2];
        float b33 = b3[3];

        // Computes this = this x matrix, with each result entry the dot product of a row of this
        // matrix with a column of matrix.
        row0[0] = (a00 * b00 + a01 * b10 + a02 * b20 + a03 * b30);
        row0[1] = (a00 * b01 + a01 * b11 + a02 * b21 + a03 * b31);
        row0[2] = (a00 * b02 + a01 * b12 + a02 * b22 + a03 * b32);
        row0[3] = (a00 * b03 + a01 * b13 + a02 * b23 + a03 * b33);

        row1[0] = (a10 * b00 + a11 * b10 + a12 * b20 + a13 * b30);
        row1[1] = (a10 * b01 + a11 * b11 + a12 * b21 + a13 * b31);
        row1[2] = (a10 * b02 + a11 * b12 + a12 * b22 + a13 * b32);
        row1[3] = (a10 * b03 + a11 * b13 + a12 * b23 + a13 * b33);

        row2[0] = (a20 * b00 + a21 * b10 + a22 * b20 + a23 * b30);
        row2[1] = (a20 * b01 + a21 * b11 + a22 * b21 + a23 * b31);
        row2[2] = (a20 * b02 + a21 * b12 + a22 * b22 + a23 * b32);
        row2[3] = (a20 * b03 + a21 * b13 + a22 * b23 + a23 * b33);

        row3[0] = (a30 * b00 + a31 * b10 + a32 * b20 + a33 * b30);
        row3[1] = (a30 * b01 + a31 * b11 + a32 * b21 + a33 * b31);
        row3[2] = (a30 * b02 + a31 * b12 + a32 * b22 + a33 * b32);
        row3[3] = (a30 * b03 + a31 * b13 + a32 * b23 + a33 * b33);
    }

    public final void rotateX(float radians) {
        float s;
        float c;
        // Only exact matches with the float nearest pi or half pi take the precomputed values;
        // every other angle goes through the cache.
        if (radians == 3.1415927f) {
            s = SIN_PI;
            c = COS_PI;
        } else if (radians == -3.1415927f) {
            s = SIN_NEG_PI;
            c = COS_NEG_PI;
        } else if (radians == 1.5707964f) {
            s = SIN_HALF_PI;
            c = COS_HALF_PI;
        } else if (radians == -1.5707964f) {
            s = SIN_NEG_HALF_PI;
            c = COS_NEG_HALF_PI;
        } else {
            // The sine and cosine are recomputed only when the angle differs from the previous one
            // passed to any of the four rotate methods.
            if (radians != lastAngle) {
                lastAngle = radians;

                double a = radians;

                cachedSin = ((float)Math.sin(a));
                cachedCos = ((float)Math.cos(a));
            }
            s = cachedSin;
            c = cachedCos;
        }

        // Only columns 1 and 2 change in a rotation about X, so just those two entries of each row
        // are saved first.
        float d00 = row0[1];
        float d01 = row0[2];

        float d10 = row1[1];
        float d11 = row1[2];

        float d20 = row2[1];
        float d21 = row2[2];

        float d30 = row3[1];
        float d31 = row3[2];

        // Each row (a, b) in columns 1 and 2 becomes (a c + b s, -a s + b c), which is the same as
        // multiplying on the right by the X rotation.
        row0[1] = (d00 * c + d01 * s);
        row0[2] = (d00 * -s + d01 * c);

        row1[1] = (d10 * c + d11 * s);
        row1[2] = (d10 * -s + d11 * c);

        row2[1] = (d20 * c + d21 * s);
        row2[2] = (d20 * -s + d21 * c);

        row3[1] = (d30 * c + d31 * s);
        row3[2] = (d30 * -s + d31 * c);
    }

    public final void rotateY(float radians) {
        float s;
        float c;
        if (radians == 3.1415927f) {
            s = SIN_PI;
            c = COS_PI;
        } else if (radians == -3.1415927f) {
            s = SIN_NEG_PI;
            c = COS_NEG_PI;
        } else if (radians == 1.5707964f) {
            s = SIN_HALF_PI;
            c = COS_HALF_PI;
        } else if (radians == -1.5707964f) {
            s = SIN_NEG_HALF_PI;
            c = COS_NEG_HALF_PI;
        } else {
            if (radians != lastAngle) {
                lastAngle = radians;

                double a = radians;

                cachedSin = ((float)Math.sin(a));
                cachedCos = ((float)Math.cos(a));
            }
            s = cachedSin;
            c = cachedCos;
        }

        float d00 = row0[0];
        float d01 = row0[2];

        float d10 = row1[0];
        float d11 = row1[2];

        float d20 = row2[0];
        float d21 = row2[2];

        float d30 = row3[0];
        float d31 = row3[2];

        // The signs are the reverse of rotateX and rotateZ: column 0 takes -s times column 2, and
        // column 2 takes +s times column 0.
        row0[0] = (d00 * c + d01 * -s);
        row0[2] = (d00 * s + d01 * c);

        row1[0] = (d10 * c + d11 * -s);
        row1[2] = (d10 * s + d11 * c);

        row2[0] = (d20 * c + d21 * -s);
        row2[2] = (d20 * s + d21 * c);

        row3[0] = (d30 * c + d31 * -s);
        row3[2] = (d30 * s + d31 * c);
    }

    public final void rotateZ(float radians) {
        float s;
        float c;
        if (radians == 3.1415927f) {
            s = SIN_PI;
            c = COS_PI;
        } else if (radians == -3.1415927f) {
            s = SIN_NEG_PI;
            c = COS_NEG_PI;
        } else if (radians == 1.5707964f) {
            s = SIN_HALF_PI;
            c = COS_HALF_PI;
        } else if (radians == -1.5707964f) {
            s = SIN_NEG_HALF_PI;
            c = COS_NEG_HALF_PI;
        } else {
            if (radians != lastAngle) {
                lastAngle = radians;

                double a = radians;

                cachedSin = ((float)Math.sin(a));
                cachedCos = ((float)Math.cos(a));
            }
            s = cachedSin;
            c = cachedCos;
        }

        float d00 = row0[0];
        float d01 = row0[1];

        float d10 = row1[0];
        float d11 = row1[1];

        float d20 = row2[0];
        float d21 = row2[1];

        float d30 = row3[0];
        float d31 = row3[1];

        // Example: rotateZ of the float nearest half pi on the identity makes row 0 read (c, -s),
        // about (0, -1), and row 1 read (s, c), about (1, 0).
        row0[0] = (d00 * c + d01 * s);
        row0[1] = (d00 * -s + d01 * c);

        row1[0] = (d10 * c + d11 * s);
        row1[1] = (d10 * -s + d11 * c);

        row2[0] = (d20 * c + d21 * s);
        row2[1] = (d20 * -s + d21 * c);

        row3[0] = (d30 * c + d31 * s);
        row3[1] = (d30 * -s + d31 * c);
    }

    // Rotation about an arbitrary axis, built in the shared temp matrix and then multiplied in
    public final void rotate(Vector3 axis, float radians) {
        float s;
        float c;
        // Unlike the axis rotations, this method has no shortcut for pi or half pi and always goes
        // through the shared angle cache.
        if (radians != lastAngle) {
            lastAngle = radians;

            double a = radians;

            cachedSin = ((float)Math.sin(a));
            cachedCos = ((float)Math.cos(a));
        }
        c = cachedCos;
        s = cachedSin;

        // t is 1 - cos, the factor in the axis-angle formula; at angle 0, t is 0 and the built
        // matrix reduces to the identity.
        float t = 1.0f - c;
        // The axis components are read from whatever axis.set(axis) returns.
        Vector3 normalizedAxis = axis.set(axis);

        float x = normalizedAxis.x;
        float y = normalizedAxis.y;
        float z = normalizedAxis.z;

        // Locking the static scratch matrix keeps concurrent rotate calls on different instances
        // from overwriting each other's rotation values before mul reads them.
        synchronized (temp) {
            Matrix4 rotationMatrix = temp;
            rotationMatrix.setIdentity();

            float ys = s * y;
            float xs = s * x;
            float zs = s * z;
            float tx = t * x;
            float txy = tx * y;
            float txz = tx * z;
            float ty = t * y;
            float tyz = ty * z;

            // Fills the 3x3 block with the axis-angle terms t x x + c, t x y plus or minus z s,
            // and so on, while row 3 and column 3 stay as setIdentity left them.
            rotationMatrix.row0[0] = (tx * x + c);
            rotationMatrix.row1[0] = (txy + zs);
            rotationMatrix.row2[0] = (txz - ys);

            rotationMatrix.row0[1] = (txy - zs);
            rotationMatrix.row1[1] = (ty * y + c);
            rotationMatrix.row2[1] = (tyz + xs);

            rotationMatrix.row0[2] = (txz + ys);
            rotationMatrix.row1[2] = (tyz - xs);
            rotationMatrix.row2[2] = (t * z * z + c);

            // Re-orthonormalizes the columns to absorb rounding, so the matrix that is multiplied
            // in stays a pure rotation.
            rotationMatrix.orthonormalize();

            // Right-multiplies, so the rotation is applied after this matrix's existing transform,
            // the same order as rotateX, rotateY and rotateZ.
            mul(rotationMatrix);
        }
    }

    /** [v] as a point transformed by this matrix, as a new vector. */
    public final Vector3 transform(Vector3 v) {
        // Works on a new vector built from v, so the caller's vector object is not the one passed
        // to transform.
        Vector3 result = new Vector3(v);
        result.transform(this);
        return result;
    }

    public final Vector3 getTranslation() {
        // Reads row 3, the same entries that translate adds to.
        return Vector3.of(row3[0], row3[1], row3[2]);
    }

    public final Vector3 getZAxis() {
        return Vector3.of(row2[0], row2[1], row2[2]);
    }

    public final void translate(Vector3 v) {
        // Adds the offsets directly to row 3 without running them through the rotation or scale
        // block.
        row3[0] += v.x;
        row3[1] += v.y;
        row3[2] += v.z;
    }

    public final void translate(float x, float y, float z) {
        row3[0] += x;
        row3[1] += y;
        row3[2] += z;
    }

    public final Matrix4 copy() {
        // Builds a fresh identity and overwrites all sixteen entries, so the copy shares no arrays
        // with this matrix.
        Matrix4 copied = new Matrix4();
        copied.set(this);
        return copied;
    }

    // Full 4x4 inverse via cofactors, written into result
    public final Matrix4 inverse(Matrix4 result) {
        // All entries are read into locals before any writes, so result may be this instance.
        float m00 = row0[0];
        float m01 = row0[1];
        float m02 = row0[2];
        float m03 = row0[3];

        float m10 = row1[0];
        float m11 = row1[1];
        float m12 = row1[2];
        float m13 = row1[3];

        float m20 = row2[0];
        float m21 = row2[1];
        float m22 = row2[2];
        float m23 = row2[3];

        float m30 = row3[0];
        float m31 = row3[1];
        float m32 = row3[2];
        float m33 = row3[3];

        float p2233 = m22 * m33;
        float p3223 = m32 * m23;
        float p1233 = m12 * m33;
        float p3213 = m32 * m13;
        float p1223 = m12 * m23;
        float p2213 = m22 * m13;
        float p0233 = m02 * m33;
        float p3203 = m32 * m03;
        float p0223 = m02 * m23;
        float p2203 = m22 * m03;
        float p0213 = m02 * m13;
        float p1203 = m12 * m03;

        // The c0 values are the cofactors that make up the first result row; the determinant below
        // is expanded from them along column 0.
        float c00 = p2233 * m11 + p3213 * m21 + p1223 * m31 - (p3223 * m11 + p1233 * m21 + p2213 * m31);
        float c01 = p3223 * m01 + p0233 * m21 + p2203 * m31 - (p2233 * m01 + p3203 * m21 + p0223 * m31);
        float c02 = p1233 * m01 + p3203 * m11 + p0213 * m31 - (p3213 * m01 + p0233 * m11 + p1203 * m31);
        float c03 = p2213 * m01 + p0223 * m11 + p1203 * m21 - (p1223 * m01 + p2203 * m11 + p0213 * m21);

        float p2031 = m20 * m31;
        float p3021 = m30 * m21;
        float p1031 = m10 * m31;
        float p3011 = m30 * m11;
        float p1021 = m10 * m21;
        float p2011 = m20 * m11;
        float p3100 = m31 * m00;
        float p3001 = m30 * m01;
        float p2100 = m21 * m00;
        float p2001 = m20 * m01;
        float p1100 = m11 * m00;
        float p0110 = m01 * m10;

        // A singular matrix has determinant 0, which makes invDet infinite under float division,
        // so every entry becomes infinite or NaN and no exception is thrown.
        float invDet = 1.0f / (m00 * c00 + m10 * c01 + m20 * c02 + m30 * c03);

        // One local array reference is pointed at each result row in turn.
        float[] resultVal = result.row0;
        resultVal[0] = c00 * invDet;
        resultVal[1] = c01 * invDet;
        resultVal[2] = c02 * invDet;
        resultVal[3] = c03 * invDet;

        resultVal = result.row1;
        // Rows 1 to 3 of the inverse expand the remaining cofactors inline from the cached pair
        // products.
        resultVal[0] = (p3223 * m10 + p1233 * m20 + p2213 * m30 - (p2233 * m10 + p3213 * m20 + p1223 * m30)) * invDet;
        resultVal[1] = (p2233 * m00 + p3203 * m20 + p0223 * m30 - (p3223 * m00 + p0233 * m20 + p2203 * m30)) * invDet;
        resultVal[2] = (p3213 * m00 + p0233 * m10 + p1203 * m30 - (p1233 * m00 + p3203 * m10 + m30 * p0213)) * invDet;
        resultVal[3] = (p1223 * m00 + p2203 * m10 + p0213 * m20 - (p2213 * m00 + p0223 * m10 + p1203 * m20)) * invDet;

        resultVal = result.row2;
        resultVal[0] = (p2031 * m13 + p3011 * m23 + p1021 * m33 - (p3021 * m13 + p1031 * m23 + p2011 * m33)) * invDet;
        resultVal[1] = (p3021 * m03 + p3100 * m23 + p2001 * m33 - (p2031 * m03 + p3001 * m23 + p2100 * m33)) * invDet;
        resultVal[2] = (p1031 * m03 + p3001 * m13 + p1100 * m33 - (p3011 * m03 + p3100 * m13 + m33 * p0110)) * invDet;
        resultVal[3] = (p2011 * m03 + p2100 * m13 + p0110 * m23 - (m03 * p1021 + m13 * p2001 + m23 * p1100)) * invDet;

        resultVal = result.row3;
        resultVal[0] = (p1031 * m22 + p2011 * m32 + p3021 * m12 - (p1021 * m32 + p2031 * m12 + p3011 * m22)) * invDet;
        resultVal[1] = (p2100 * m32 + p2031 * m02 + p3001 * m22 - (p3100 * m22 + p2001 * m32 + p3021 * m02)) * invDet;
        resultVal[2] = (p3100 * m12 + p0110 * m32 + p3011 * m02 - (m32 * p1100 + p1031 * m02 + p3001 * m12)) * invDet;
        resultVal[3] = (p1100 * m22 + p1021 * m02 + p2001 * m12 - (p2100 * m12 + p0110 * m22 + p2011 * m02)) * invDet;

        return result;
    }

    /**
     * Transposes only the upper 3x3 block into result; row 3 and column 3 of result keep whatever
     * values it already held.
     */
    public final Matrix4 transpose(Matrix4 result) {
        if (result == this) {
            app.Logger4.e(null, "The matrix to be filled can't be the same instance as the matrix to invert!");
        }

        // The off-diagonal entries swap positions, and the diagonal is copied straight across.
        result.row0[1] = row1[0];
        result.row0[2] = row2[0];

        result.row1[0] = row0[1];
        result.row1[2] = row2[1];

        result.row2[0] = row0[2];
        result.row2[1] = row1[2];

        result.row0[0] = row0[0];
        result.row1[1] = row1[1];
        result.row2[2] = row2[2];

        return result;
    }


    public final void orthonormalize() {
        // Gram-Schmidt over columns 0 to 2: each column has its projections onto the earlier,
        // already unit-length columns removed, and is then scaled to unit length.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < i; j++) {
                float dot = row0[i] * row0[j] + row1[i] * row1[j] + row2[i] * row2[j];
                row0[i] -= dot * row0[j];
                row1[i] -= dot * row1[j];
                row2[i] -= dot * row2[j];
            }

            float l = row0[i] * row0[i] + row1[i] * row1[i] + row2[i] * row2[i];
            // A column of zero length gives 1/0, which fills that column with infinities or NaN.
            l = 1.0f / (float)Math.sqrt(l);

            row0[i] *= l;
            row1[i] *= l;
            row2[i] *= l;
        }
    }

    public final float[] getValues(float[] dump) {
        // A null dump gets a new 16-element array, filled row by row as in 0 to 3 for row 0 up to
        // 12 to 15 for row 3.
        if (dump == null) {
            dump = new float[16];
        } else if (dump.length != 16) {
            app.Logger4.e(null, "Dump array has to have a length of 16!");
        }

        // After the length message the writes still run, so an array shorter than 16 throws
        // ArrayIndexOutOfBoundsException and a longer one has only its first 16 entries filled.
        dump[0] = row0[0];
        dump[1] = row0[1];
        dump[2] = row0[2];
        dump[3] = row0[3];
        dump[4] = row1[0];
        dump[5] = row1[1];
        dump[6] = row1[2];
        dump[7] = row1[3];
        dump[8] = row2[0];
        dump[9] = row2[1];
        dump[10] = row2[2];
        dump[11] = row2[3];
        dump[12] = row3[0];
        dump[13] = row3[1];
        dump[14] = row3[2];
        dump[15] = row3[3];

        return dump;
    }

    public final void setValues(float[] values) {
        // Reads the same row-major order that getValues writes, so the two round-trip.
        if (values.length == 16) {
            row0[0] = values[0];
            row0[1] = values[1];
            row0[2] = values[2];
            row0[3] = values[3];
            row1[0] = values[4];
            row1[1] = values[5];
            row1[2] = values[6];
            row1[3] = values[7];
            row2[0] = values[8];
            row2[1] = values[9];
            row2[2] = values[10];
            row2[3] = values[11];
            row3[0] = values[12];
            row3[1] = values[13];
            row3[2] = values[14];
            row3[3] = values[15];
        } else {
            // When the length is wrong, nothing is written and the matrix keeps its previous
            // values.
            app.Logger4.e(null, "Not a valid matrix dump!");
        }
    }

    public final void set(Matrix4 other) {
        // Copies through val; since the row fields alias val's rows, both views see the new
        // values.
        val[0][0] = other.val[0][0];
        val[0][1] = other.val[0][1];
        val[0][2] = other.val[0][2];
        val[0][3] = other.val[0][3];

        val[1][0] = other.val[1][0];
        val[1][1] = other.val[1][1];
        val[1][2] = other.val[1][2];
        val[1][3] = other.val[1][3];

        val[2][0] = other.val[2][0];
        val[2][1] = other.val[2][1];
        val[2][2] = other.val[2][2];
        val[2][3] = other.val[2][3];

        val[3][0] = other.val[3][0];
        val[3][1] = other.val[3][1];
        val[3][2] = other.val[3][2];
        val[3][3] = other.val[3][3];
    }

    @Override
    public String toString() {
        // Prints each row on its own line, with every value preceded by a tab.
        String s = "(\n";
        for (int i = 0; i < 4; i++) {
            s = s + "\t" + val[i][0];
            s = s + "\t" + val[i][1];
            s = s + "\t" + val[i][2];
            s = s + "\t" + val[i][3] + "\n";
        }
        s = s + ")\n";
        return s;
    }

    @Override
    public int hashCode() {
        // Hashes only the truncated sum of the first three diagonal entries times 1000; for the
        // identity this is (1 + 1 + 1) x 1000 = 3000, and matrices that are equal under equals
        // always get equal sums.
        return (int)((val[0][0] + val[1][1] + val[2][2]) * 1000.0f);
    }

    @Override
    public boolean equals(Object matrix) {
        // Compares every entry with exact float equality, so a matrix holding NaN is never equal
        // even to itself, while 0.0 and -0.0 compare as equal.
        if (((matrix instanceof Matrix4))) {
            Matrix4 other = (Matrix4)matrix;
            for (int i = 0; i < 4; i++) {
                if (other.val[i][0] != val[i][0]) {
                    return false;
                }
                if (other.val[i][1] != val[i][1]) {
                    return false;
                }
                if (other.val[i][2] != val[i][2]) {
                    return false;
                }
                if (other.val[i][3] != val[i][3]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void negateYZ() {
        // Negates columns 1 and 2 in all four rows, including the translation's y and z in row 3;
        // applying it twice restores the matrix.
        row0[1] = (-row0[1]);
        row0[2] = (-row0[2]);

        row1[1] = (-row1[1]);
        row1[2] = (-row1[2]);
        row2[1] = (-row2[1]);
        row2[2] = (-row2[2]);
        row3[1] = (-row3[1]);
        row3[2] = (-row3[2]);
    }
}
