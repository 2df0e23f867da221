/*
 * Converts colors between linear RGB and a three-component space registered under the XYZ model.
 * The forward path multiplies by LMS_MATRIX, takes signed cube roots, then multiplies by
 * LAB_MATRIX. The reverse path clamps, applies LAB_INVERSE, cubes each value and applies
 * LMS_INVERSE. The array methods overwrite and return the caller's array. Component 0 is kept in
 * [0, 1] and components 1 and 2 in [-0.5, 0.5], the same ranges getMinValue and getMaxValue
 * report.
 */
package common

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sign

internal class PerceptualColorSpace(name: String, id: Int) :
    ColorSpace(name, ColorModels.XYZ, id) {

    override fun toLinearRgb(v: FloatArray): FloatArray {
        // Clamp before inverting so the input stays inside the ranges this space reports for its
        // components.
        v[0] = MathUtils.clamp(v[0], 0.0f, 1.0f);
        v[1] = MathUtils.clamp(v[1], -0.5f, 0.5f);
        v[2] = MathUtils.clamp(v[2], -0.5f, 0.5f);

        ColorMath.applyMatrix(LAB_INVERSE, v)

        // Cube to get LMS from L'M'S'
        val l = v[0]; v[0] = l * l * l
        val m = v[1]; v[1] = m * m * m
        val s = v[2]; v[2] = s * s * s

        // Convert LMS back to linear RGB
        ColorMath.applyMatrix(LMS_INVERSE, v)

        return v
    }

    override fun packedChannels(v0: Float, v1: Float, v2: Float): Long {
        val l = MathUtils.clamp(v0, 0.0f, 1.0f)
        val a = MathUtils.clamp(v1, -0.5f, 0.5f)
        val b = MathUtils.clamp(v2, -0.5f, 0.5f)
        // This is the same reverse path as toLinearRgb, done on scalars row by row so no array is
        // needed.
        var r = ColorMath.row0(LAB_INVERSE, l, a, b)
        val g = ColorMath.row1(LAB_INVERSE, l, a, b)
        var bl = ColorMath.row2(LAB_INVERSE, l, a, b)

        r = r * r * r
        val gd = g * g * g
        bl = bl * bl * bl

        // Only the first two output rows are computed here; the third row is what linearChannel
        // returns. The two floats are then packed as raw bits, with x in the high 32 bits. The
        // mask on y stops sign extension from overwriting x.
        val x = ColorMath.row0(LMS_INVERSE, r, gd, bl)
        val y = ColorMath.row1(LMS_INVERSE, r, gd, bl)

        // pack both values into a single long, first one in the high bits
        return (x.toBits().toLong() shl 32) or (y.toBits().toLong() and 0xFFFFFFFFL)
    }

    override fun linearChannel(v0: Float, v1: Float, v2: Float): Float {
        val l = MathUtils.clamp(v0, 0.0f, 1.0f)
        val a = MathUtils.clamp(v1, -0.5f, 0.5f)
        val b = MathUtils.clamp(v2, -0.5f, 0.5f)
        var r = ColorMath.row0(LAB_INVERSE, l, a, b)
        val g = ColorMath.row1(LAB_INVERSE, l, a, b)
        var bl = ColorMath.row2(LAB_INVERSE, l, a, b)

        r = r * r * r
        val gd = g * g * g
        bl = bl * bl * bl

        return ColorMath.row2(LMS_INVERSE, r, gd, bl)
    }

    override fun convertTo(
        v0: Float,
        v1: Float,
        v2: Float,
        v3: Float,
        colorSpace: ColorSpace
    ): Long {
        // The forward transform runs on v0 to v2 only. v3 is handed unchanged to convert together
        // with the target color space.
        val r = ColorMath.row0(LMS_MATRIX, v0, v1, v2)
        val g = ColorMath.row1(LMS_MATRIX, v0, v1, v2)
        val b = ColorMath.row2(LMS_MATRIX, v0, v1, v2)

        // signed cube roots
        val l = sign(r) * abs(r).pow(1.0f / 3.0f)
        // Multiplying the sign by the cube root of the absolute value keeps negative inputs
        // defined, because pow with a negative base and a fractional exponent returns NaN. For
        // example, -8 gives -2.
        val m = sign(g) * abs(g).pow(1.0f / 3.0f)
        val s = sign(b) * abs(b).pow(1.0f / 3.0f)

        return convert(
            ColorMath.row0(LAB_MATRIX, l, m, s),
            ColorMath.row1(LAB_MATRIX, l, m, s),
            ColorMath.row2(LAB_MATRIX, l, m, s),
            v3,
            colorSpace
        )
    }

    override fun fromLinearRgb(f: FloatArray): FloatArray {
        // Works in place: f is overwritten and returned.
        ColorMath.applyMatrix(LMS_MATRIX, f)

        // Cube root LMS
        f[0] = sign(f[0]) * abs(f[0]).pow(1.0f / 3.0f)
        f[1] = sign(f[1]) * abs(f[1]).pow(1.0f / 3.0f)
        f[2] = sign(f[2]) * abs(f[2]).pow(1.0f / 3.0f)

        // Convert L'M'S' to CIE Lab
        ColorMath.applyMatrix(LAB_MATRIX, f)
        return f
    }

    override fun getMinValue(component: Int): Float {
        // Index 0 has minimum 0. Every other index, including ones outside 0 to 2, gets -0.5.
        return if (component == 0) 0.0f else -0.5f
    }

    override fun getMaxValue(component: Int): Float {
        return if (component == 0) 1.0f else 0.5f
    }

    companion object {
        /**
         * Combines a fixed matrix with a chromatic adaptation from Illuminants.sourceWhite to
         * Illuminants.targetWhite, so the forward transform includes the white-point change.
         */
        private val LMS_MATRIX = ColorMath.multiplyMatrices(
            floatArrayOf(
                0.818933f, 0.032984544f, 0.048200300f,
                0.361866740f, 0.929311900f, 0.264366270f,
                -0.128859710f, 0.036145640f, 0.633851700f
            ),
            ColorMath.adaptationMatrix(
                ChromaticAdaptation.Default.transform,
                Illuminants.sourceWhite.toXyz(),
                Illuminants.targetWhite.toXyz()
            )
        )
        private val LAB_MATRIX = floatArrayOf(
            0.21045426f, 1.9779985f, 0.025904037f,
            0.7936178f, -2.4285922f, 0.78277177f,
            -0.004072047f, 0.4505937f, -0.80867577f
        )

        /**
         * The inverses are computed once from the matrices above. They must stay after those
         * declarations, because companion properties initialize in declaration order.
         */
        private val LMS_INVERSE = ColorMath.invert(LMS_MATRIX)
        private val LAB_INVERSE = ColorMath.invert(LAB_MATRIX)
    }

}
