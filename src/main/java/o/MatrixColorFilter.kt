package o

import android.graphics.ColorMatrixColorFilter

/**
 * Colour filter that transforms each colour by a 4x5 matrix (20 values, row by row).
 */
class MatrixColorFilter(val values: FloatArray) : ColorFilterBase(ColorMatrixColorFilter(values))
