/*
 * Boolean setting that, whenever its value changes, pushes the resolved value into the shared
 * display formatter's precision.
 */
package o

import androidx.annotation.StringRes

class AltitudeHighPrecisionSetting(
    @StringRes title: Int,
    @StringRes summary: Int,
    key: String,
    def: Boolean
) : BooleanSetting(
    title,
    summary,
    key,
    def
) {
    override fun onChanged() {
        DisplayFormatter.extractorBuilder.setPrecision(resolveValue())
    }
}
