/*
 * Wraps an optional typeface in a font family whose equals, hashCode and toString depend only on
 * that typeface, so two instances holding equal typefaces compare equal.
 */
package app

/**
 * Font family that holds a typeface.
 */
internal class LoadedFontFamily protected constructor() : FontFamily(false) {
    val groupInfo: FontTypeface? = null

    @Suppress("ReturnCount")
    override operator fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is LoadedFontFamily -> return false
            groupInfo != other.groupInfo -> return false
        }
        return true
    }

    override fun hashCode(): Int {
        // A null typeface hashes to 0, consistent with two null typefaces being equal.
        return groupInfo?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "LoadedFontFamily(typeface=$groupInfo)"
    }
}
