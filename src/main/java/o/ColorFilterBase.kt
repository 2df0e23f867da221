/*
 * Wraps an optional platform ColorFilter, with factories building a blend-mode filter from a color
 * and mode, or a matrix filter from float values.
 */
package o

import android.graphics.ColorFilter

open class ColorFilterBase(val nativeColorFilter: ColorFilter?) {

    companion object {
        fun fromColor(color: Long, mode: Int = FilterMode.defaultMode): ColorFilterBase =
            BlendModeColorFilter(color, mode)

        fun fromMatrix(values: FloatArray): ColorFilterBase =
            MatrixColorFilter(values)
    }
}
