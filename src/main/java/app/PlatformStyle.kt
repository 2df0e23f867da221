/*
 * A style value with no state. Every instance equals every other and hashes to 0, normalize
 * returns the receiver, and default hands out one shared instance.
 */
package app

class PlatformStyle {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlatformStyle) return false
        return true
    }

    override fun hashCode(): Int {
        return 0
    }

    fun normalize(other: PlatformStyle): PlatformStyle = this

    override fun toString(): String = "PlatformSpanStyle()"

    companion object {
        private val instance = PlatformStyle()

        val default: PlatformStyle
            get() = instance
    }
}
