package app

import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.setFrom

/**
 * Helpers on the 16 values of a 4x4 matrix, as a compose [Matrix] holds them.
 */

/** Makes the matrix the identity. */
fun FloatArray.init() {
    Matrix(this).reset()
}

/** Overwrites the matrix with the values of the platform matrix [matrix]. */
fun FloatArray.setFrom(matrix: android.graphics.Matrix) {
    Matrix(this).setFrom(matrix)
}

/**
 * Puts [other] before this matrix (this = other x this), so a point goes through other first
 * and then through the transform held so far.
 */
fun FloatArray.multiply(other: FloatArray) {
    val result = other.copyOf()
    Matrix(result).timesAssign(Matrix(this))
    result.copyInto(this)
}

/**
 * Puts a translation by x, y before this matrix; [tmp] is a scratch matrix that gets overwritten.
 */
fun FloatArray.preTranslate(x: Float, y: Float, tmp: FloatArray) {
    tmp.init()
    Matrix(tmp).translate(x, y)
    multiply(tmp)
}
