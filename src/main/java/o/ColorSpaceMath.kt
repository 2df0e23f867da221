/*
 * Connects color spaces, adapts RGB spaces to a new reference point, and supplies the
 * transfer-curve segments and 3x3 matrix math behind them. Matrices are nine-element FloatArrays
 * in column-major order, so row r, column c sits at index c*3+r. withKey sends reference-point XYZ
 * values through combineScaled, which chains transformVector, invert3x3, multiplyElementwise and
 * multiply3x3, and prepends the result to the space's transform.
 */
package o

import kotlin.math.abs
import kotlin.math.pow

/**
 * Creates a [SpaceConnector] converting from this space to [drivers].
 *
 * Well-known space pairs get a shared connector, two model-matching spaces get the
 * specialised [SpaceConnector.RgbConnector].
 */
fun SpaceDefinition.combine(
    drivers: SpaceDefinition = KnownSpaces.standard,
    packedIntelligence: MappingIntent = MappingIntent.defaultIntent,
): SpaceConnector {
    // Shared connectors are matched by instance identity; standard-to-standard ignores the intent,
    // while the standard/secondary pairs need the default intent.
    if (this === KnownSpaces.standard) {
        if (drivers === KnownSpaces.standard) {
            return SpaceConnector.standardIdentity
        }
        if (drivers === KnownSpaces.secondary && packedIntelligence == MappingIntent.defaultIntent) {
            return SpaceConnector.standardToSecondary
        }
    } else if (this === KnownSpaces.secondary && drivers === KnownSpaces.standard &&
        packedIntelligence == MappingIntent.defaultIntent
    ) {
        return SpaceConnector.secondaryToStandard
    }

    if (this === drivers) {
        return SpaceConnector.identity(this)
    }

    // Both models must be rgb before the casts to RgbSpace; a mixed pair uses the general
    // connector.
    return if (model == SpaceModel.rgb && drivers.model == SpaceModel.rgb) {
        SpaceConnector.RgbConnector(this as RgbSpace, drivers as RgbSpace, packedIntelligence)
    } else {
        SpaceConnector(this, drivers, packedIntelligence)
    }
}

/**
 * Returns this space adapted to the reference point [key], using [profile] for the adaptation.
 * Spaces of another model, or already using [key], are returned unchanged.
 */
fun SpaceDefinition.withKey(
    key: ReferencePoint,
    profile: AdaptationMethod = AdaptationMethod.standard,
): SpaceDefinition = when {
    model == SpaceModel.rgb -> {
        val rgb = this as RgbSpace
        when {
            // sameKey tolerates a 0.001 difference in x and y, so nearly equal reference points
            // return the space unchanged.
            sameKey(rgb.referencePoint, key) -> this
            else -> {
                val targetXyz = key.toXyz()
                // combineScaled overwrites the XYZ arrays passed to it, so they serve only this
                // call.
                val adaptation = combineScaled(profile.matrix, rgb.referencePoint.toXyz(), targetXyz)
                // Adaptation multiplies on the left, so colors go through the space's own
                // transform first and are then adapted.
                val transform = multiply3x3(adaptation, rgb.transform)
                RgbSpace(rgb, transform, key)
            }
        }
    }

    else -> this
}

// Inverse of a power curve with a linear segment near zero.
fun inverseSegment(
    absEndPoint: Double,
    invLinearSlope: Double,
    invInterceptAdjustment: Double,
    startPoint: Double,
    startSlope: Double,
    invPower: Double,
): Double =
    if (absEndPoint >= startPoint * startSlope) {
        (absEndPoint.pow(1.0 / invPower) - invInterceptAdjustment) / invLinearSlope
    } else {
        // Below the threshold startPoint*startSlope the curve is linear with slope startPoint;
        // e.g. startPoint 10 and startSlope 0.01 give threshold 0.1, so 0.05 returns 0.005.
        absEndPoint / startPoint
    }

// Power curve with a linear segment near zero.
fun forwardSegment(
    absValue: Double,
    linearSlope: Double,
    interceptAdjustment: Double,
    startPoint: Double,
    startSlope: Double,
    power: Double,
): Double =
    if (absValue >= startSlope) {
        (linearSlope * absValue + interceptAdjustment).pow(power)
    } else {
        // Here startSlope is the input breakpoint and startPoint the linear slope; with 10 and
        // 0.01, input 0.005 returns 0.05, mirroring inverseSegment's example.
        absValue * startPoint
    }

/**
 * The offset variants add offset to the power branch and linearRegionStartPoint to the linear
 * branch; this inverse subtracts them.
 */
fun inverseSegmentWithOffset(
    absEndPoint: Double,
    invLinearSlope: Double,
    invInterceptAdjustment: Double,
    startPoint: Double,
    startSlope: Double,
    offset: Double,
    linearRegionStartPoint: Double,
    invPower: Double,
): Double =
    if (absEndPoint >= startPoint * startSlope) {
        ((absEndPoint - offset).pow(1.0 / invPower) - invInterceptAdjustment) / invLinearSlope
    } else {
        (absEndPoint - linearRegionStartPoint) / startPoint
    }

fun forwardSegmentWithOffset(
    absValue: Double,
    linearSlope: Double,
    interceptAdjustment: Double,
    startPoint: Double,
    startSlope: Double,
    offset: Double,
    linearRegionStartPoint: Double,
    power: Double,
): Double =
    if (absValue >= startSlope) {
        (linearSlope * absValue + interceptAdjustment).pow(power) + offset
    } else {
        startPoint * absValue + linearRegionStartPoint
    }

// Applies [inverseSegment] to the magnitude and keeps the sign of [value].
fun signedInverse(
    value: Double,
    invLinearSlope: Double,
    invInterceptAdjustment: Double,
    startPoint: Double,
    startSlope: Double,
    invPower: Double,
): Double {
    val abs = if (value < 0.0) -value else value
    val inverseSegment = inverseSegment(
        absEndPoint = abs,
        invLinearSlope = invLinearSlope,
        invInterceptAdjustment = invInterceptAdjustment,
        startPoint = startPoint,
        startSlope = startSlope,
        invPower = invPower,
    )
    // The curve works on magnitudes and copySign reapplies the input's sign, so -0.5 yields the
    // negation of the result for 0.5.
    return Math.copySign(inverseSegment, value)
}

// Applies [forwardSegment] to the magnitude and keeps the sign of [value].
fun signedForward(
    value: Double,
    linearSlope: Double,
    interceptAdjustment: Double,
    startPoint: Double,
    startSlope: Double,
    power: Double,
): Double {
    val abs = if (value < 0.0) -value else value
    val forwardSegment = forwardSegment(
        absValue = abs,
        linearSlope = linearSlope,
        interceptAdjustment = interceptAdjustment,
        startPoint = startPoint,
        startSlope = startSlope,
        power = power,
    )
    return Math.copySign(forwardSegment, value)
}

/**
 * Identical instances match at once; otherwise x and y must each differ by less than 0.001.
 */
fun sameKey(a: ReferencePoint, b: ReferencePoint): Boolean {
    return if (a === b) {
        true
    } else {
        abs(a.x - b.x) < 0.001f &&
                abs(a.y - b.y) < 0.001f
    }
}

fun approxEqual(a: FloatArray, b: FloatArray): Boolean {
    if (a === b) return true
    for (i in a.indices) {
        // Elements match when Float.compare calls them equal, which includes NaN against NaN, or
        // when they differ by at most 0.001; indices come from a, so b needs at least as many
        // elements.
        if (java.lang.Float.compare(a[i], b[i]) != 0 && abs(a[i] - b[i]) > 0.001f) {
            return false
        }
    }
    return true
}

// Inverse of a column-major 3x3 matrix.
fun invert3x3(m: FloatArray): FloatArray {
    // Letters name row-major positions a b c / d e f / g h i read from the column-major array, so
    // m[1] is d.
    val a = m[0]
    val d = m[1]
    val g = m[2]
    val b = m[3]
    val e = m[4]
    val h = m[5]
    val c = m[6]
    val f = m[7]
    val i = m[8]

    // Cofactor expansion along the first row; a zero determinant yields infinite or NaN entries,
    // since float division does not throw.
    val det = a * (e * i - h * f) - b * (d * i - g * f) + c * (d * h - g * e)

    val inv = FloatArray(m.size)
    inv[0] = (e * i - h * f) / det
    inv[3] = (c * h - b * i) / det
    inv[6] = (b * f - c * e) / det
    inv[1] = (g * f - d * i) / det
    inv[4] = (a * i - g * c) / det
    inv[7] = (c * d - a * f) / det
    inv[2] = (d * h - g * e) / det
    inv[5] = (b * g - a * h) / det
    inv[8] = (a * e - b * d) / det
    return inv
}

// Product of two column-major 3x3 matrices.
fun multiply3x3(A: FloatArray, B: FloatArray): FloatArray {
    val result = FloatArray(9)
    // Column j of the result is A applied to column j of B, so the product applies B first, then
    // A.
    result[0] = A[0] * B[0] + A[3] * B[1] + A[6] * B[2]
    result[1] = A[1] * B[0] + A[4] * B[1] + A[7] * B[2]
    result[2] = A[2] * B[0] + A[5] * B[1] + A[8] * B[2]

    result[3] = A[0] * B[3] + A[3] * B[4] + A[6] * B[5]
    result[4] = A[1] * B[3] + A[4] * B[4] + A[7] * B[5]
    result[5] = A[2] * B[3] + A[5] * B[4] + A[8] * B[5]

    result[6] = A[0] * B[6] + A[3] * B[7] + A[6] * B[8]
    result[7] = A[1] * B[6] + A[4] * B[7] + A[7] * B[8]
    result[8] = A[2] * B[6] + A[5] * B[7] + A[8] * B[8]

    return result
}

// Multiplies [vector] by this column-major 3x3 matrix, writing the result back into [vector].
fun FloatArray.transformVector(vector: FloatArray): FloatArray {
    // Components are copied first because vector is overwritten in place and each output needs all
    // three inputs.
    val vx = vector[0]
    val vy = vector[1]
    val vz = vector[2]

    vector[0] = this[0] * vx + this[3] * vy + this[6] * vz
    vector[1] = this[1] * vx + this[4] * vy + this[7] * vz
    vector[2] = this[2] * vx + this[5] * vy + this[8] * vz
    return vector
}

fun FloatArray.dotRow0(x: Float, y: Float, z: Float): Float = this[0] * x + this[3] * y + this[6] * z
fun FloatArray.dotRow1(x: Float, y: Float, z: Float): Float = this[1] * x + this[4] * y + this[7] * z
fun FloatArray.dotRow2(x: Float, y: Float, z: Float): Float = this[2] * x + this[5] * y + this[8] * z

// Product of the diagonal matrix given by the 3-vector [a] and the 3x3 matrix [b].
fun multiplyElementwise(a: FloatArray, b: FloatArray): FloatArray {
    val out = FloatArray(9)
    // Row r of b is scaled by a[r], i.e. out[k] = a[k % 3] * b[k]; a = (2, 1, 1) doubles only the
    // first row.
    out[0] = a[0] * b[0]
    out[1] = a[1] * b[1]
    out[2] = a[2] * b[2]

    out[3] = a[0] * b[3]
    out[4] = a[1] * b[4]
    out[5] = a[2] * b[5]

    out[6] = a[0] * b[6]
    out[7] = a[1] * b[7]
    out[8] = a[2] * b[8]
    return out
}

/**
 * Builds the matrix adapting colors from reference point [start] to [end] (both XYZ),
 * using the cone response matrix [scale]. Note that [start] and [end] are overwritten.
 */
fun combineScaled(
    scale: FloatArray,
    start: FloatArray,
    end: FloatArray,
): FloatArray {
    // Both calls write into start and end themselves, so src and dst are those same arrays.
    val src = scale.transformVector(start)
    val dst = scale.transformVector(end)
    // Per-channel ratio of destination to source response; a zero source component gives an
    // infinite entry.
    val diagonal = floatArrayOf(
        dst[0] / src[0],
        dst[1] / src[1],
        dst[2] / src[2],
    )
    val invScale = invert3x3(scale)
    val scaleMatrix = multiplyElementwise(diagonal, scale)
    // The result is inverse(scale) times diagonal times scale: into the response space, scaled per
    // channel, then back.
    return multiply3x3(invScale, scaleMatrix)
}
