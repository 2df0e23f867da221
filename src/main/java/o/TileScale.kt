/*
 * Holds a dpi, a scale multiplier and a URL replacement, and counts as valid when dpi >= 0 and
 * multiplier > 0.
 */
package o

data class TileScale(val dpi: Int, val multiplier: Float, val replace: String) {
    val isValid: Boolean
        get() = dpi >= 0 && multiplier > 0
}
