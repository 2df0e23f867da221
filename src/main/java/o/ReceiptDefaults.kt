/*
 * Holds default values. The plain vals are read once, when the object is first used, while the
 * four color getters are Composable and work out their Long again on every read during
 * composition.
 */
package o

import androidx.compose.runtime.Composable

object ReceiptDefaults {

    val iconSize: Float = Receipt.read()

    val colorA: Long
        @Composable get() = colorValue(SkuDetails.read())

    val colorB: Long
        @Composable get() = colorValue(Receipt.colorKey())

    val colorC: Long
        @Composable get() = colorValue(SkuDetails.alternateColorKey())

    /**
     * Unlike colorA to colorC, this color does not go through colorValue.
     */
    val colorD: Long @Composable get() = ColorValue.defaultValue()

    val baseAlpha: Int = ProductDetail.read()

    private val shape: Int = ProductDetail.read()

    val size: Int = ProductDetail.readAlternate()

    private val elevationRange = BoundedValue<Float>(
        1.0f,
        50.0f,
        0.001f
    )
}
