/*
 * Reports a square size whose side is the display's longer pixel dimension. Equality depends only
 * on the wrapped Context.
 */
package o

import android.content.Context

class DisplaySizeResolver(private val context: Context) : SizeProvider {

    override suspend fun size(): DimensionPair {
        val displayMetrics = context.resources.displayMetrics
        // For example, a 1080x2400 display gives 2400 for both width and height.
        val maxSide = displayMetrics.widthPixels.coerceAtLeast(displayMetrics.heightPixels)
        val size = Sizes.of(maxSide)
        return DimensionPair(size, size)
    }

    override fun equals(other: Any?): Boolean = other is DisplaySizeResolver && context == other.context
    override fun hashCode(): Int = context.hashCode()
}
