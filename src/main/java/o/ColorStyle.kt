/*
 * Wraps one specified solid color as a Brush: it has no shader, takes its alpha from the color,
 * and compares and hashes by that color alone.
 */
package o

/**
 * Foreground style with a single solid color.
 */
internal class ColorStyle(
    override val value: ColorHelper
) : Brush {

    init {
        // Compares raw values, so building one with the unspecified color throws
        // IllegalArgumentException.
        require(value.value != ColorHelper.Unspecified.value) {
            "ColorStyle value must be specified, use TextForegroundStyle.Unspecified instead."
        }
    }

    override fun shader(): Shader? {
        return null
    }

    override val alpha: Float
        get() = this.value.alpha

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorStyle) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "ColorStyle(value=$value)"
    }
}
