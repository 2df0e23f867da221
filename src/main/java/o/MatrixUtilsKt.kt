/*
 * Holds small helpers for 4x4 float matrices, stored as 16 floats with index row * 4 + column, and
 * for mapping Android layout direction values to Compose directions. translate builds a
 * translation in a caller-supplied scratch array and multiplies it into the target in place.
 * multiply and the layoutDirection helpers are thin public entry points over the private routines
 * below.
 */
package o

import android.content.res.Configuration
import android.view.View
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.text.input.PlatformTextInputService
import androidx.compose.ui.unit.LayoutDirection

/**
 * Returns its input unchanged, and identity hands out this same function instance on every call.
 */
private var identityMapper: (PlatformTextInputService) -> PlatformTextInputService = { it }

internal fun translate(matrix: FloatArray, x: Float, y: Float, temp: FloatArray) {
    applyTranslation(matrix, x, y, temp)
}

internal fun multiply(lhs: FloatArray, rhs: FloatArray) {
    multiplyMatrices(lhs, rhs)
}

internal fun Int.toLayoutDirection(): LayoutDirection = layoutDirectionOf(this)

fun identity(): (PlatformTextInputService) -> PlatformTextInputService = identityMapper

val Configuration.layoutDirection: LayoutDirection
    get() = layoutDirectionOf(getLayoutDirection())

/**
 * Only View.LAYOUT_DIRECTION_RTL maps to Rtl; any other value, including unknown ones, falls back
 * to Ltr.
 */
private fun layoutDirectionOf(value: Int): LayoutDirection =
    if (value == View.LAYOUT_DIRECTION_RTL) LayoutDirection.Rtl else LayoutDirection.Ltr

// stores rhs * lhs into lhs (4x4 matrices, index = row * 4 + column)
private fun multiplyMatrices(lhs: FloatArray, rhs: FloatArray) {
    // Every product entry is computed into a local before any write, because lhs is both an
    // operand and the destination; writing lhs[0] first would corrupt the later terms that read
    // column 0.
    val a0 = multiplyRowColumn(rhs, 0, lhs, 0)
    val a1 = multiplyRowColumn(rhs, 0, lhs, 1)
    val a2 = multiplyRowColumn(rhs, 0, lhs, 2)
    val a3 = multiplyRowColumn(rhs, 0, lhs, 3)
    val b0 = multiplyRowColumn(rhs, 1, lhs, 0)
    val b1 = multiplyRowColumn(rhs, 1, lhs, 1)
    val b2 = multiplyRowColumn(rhs, 1, lhs, 2)
    val b3 = multiplyRowColumn(rhs, 1, lhs, 3)
    val c0 = multiplyRowColumn(rhs, 2, lhs, 0)
    val c1 = multiplyRowColumn(rhs, 2, lhs, 1)
    val c2 = multiplyRowColumn(rhs, 2, lhs, 2)
    val c3 = multiplyRowColumn(rhs, 2, lhs, 3)
    val d0 = multiplyRowColumn(rhs, 3, lhs, 0)
    val d1 = multiplyRowColumn(rhs, 3, lhs, 1)
    val d2 = multiplyRowColumn(rhs, 3, lhs, 2)
    val d3 = multiplyRowColumn(rhs, 3, lhs, 3)

    lhs[0] = a0
    lhs[1] = a1
    lhs[2] = a2
    lhs[3] = a3
    lhs[4] = b0
    lhs[5] = b1
    lhs[6] = b2
    lhs[7] = b3
    lhs[8] = c0
    lhs[9] = c1
    lhs[10] = c2
    lhs[11] = c3
    lhs[12] = d0
    lhs[13] = d1
    lhs[14] = d2
    lhs[15] = d3
}

private fun applyTranslation(matrix: FloatArray, x: Float, y: Float, temp: FloatArray) {
    // Matrix wraps temp without copying, so reset and translate write into temp itself: it becomes
    // identity, then a translation by x and y. Its earlier contents are discarded, so temp must
    // not alias matrix.
    Matrix(temp).reset()
    Matrix(temp).translate(x, y)
    // Stores temp * matrix into matrix, so the translation is applied on the left of the existing
    // transform.
    multiplyMatrices(matrix, temp)
}

/**
 * Dot product of one row of lhs with one column of rhs. For row 1 and column 2 it reads lhs[4..7]
 * and rhs[2], rhs[6], rhs[10], rhs[14].
 */
private fun multiplyRowColumn(lhs: FloatArray, row: Int, rhs: FloatArray, column: Int): Float {
    val rowOffset = row * 4
    return lhs[rowOffset] * rhs[column] +
        lhs[rowOffset + 1] * rhs[column + 4] +
        lhs[rowOffset + 2] * rhs[column + 8] +
        lhs[rowOffset + 3] * rhs[column + 12]
}
