/*
 * Wraps a native blend-mode color filter and gives it value semantics: equality, hashing and text
 * all use the color and blend mode, never the native filter object.
 */
package o

import android.graphics.ColorFilter

class BlendModeColorFilter(
    private val color: Long,
    val blendMode: Int,
    nativeColorFilter: ColorFilter
) : ColorFilterBase(nativeColorFilter) {

    /**
     * Builds the native filter from the same color and mode.
     */
    constructor(color: Long, blendMode: Int) :
            this(color, blendMode, NativeColorFilters.blendModeColorFilter(color, blendMode))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlendModeColorFilter) return false

        if (!ColorValues.areEqual(color, other.color)) return false
        if (!BlendModes.areEqual(blendMode, other.blendMode)) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the color hash and the mode hash with the usual 31 multiplier, so objects that
        // are equal hash alike.
        var result = ColorValues.hash(color)
        result = 31 * result + BlendModes.hash(blendMode)
        return result
    }

    override fun toString(): String {
        return "BlendModeColorFilter(color=${ColorValues.toText(color)}, blendMode=${BlendModes.toText(blendMode)})"
    }
}
