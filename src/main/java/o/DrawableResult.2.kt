/*
 * Holds a loaded Drawable together with its source, cache keys and flags. Two results are equal
 * when their fields match by value, except callback, which must be the very same instance.
 */
package o

import android.graphics.drawable.Drawable
import coil.memory.MemoryCache

class DrawableResult(
    override val drawable: Drawable,
    override val source: ImageSource,
    val callback: DataOrigin,
    private val memoryKey: MemoryCache.Key?,
    private val diskKey: String?,
    private val isSampled: Boolean,
    val isPreloaded: Boolean
) : ResultBase() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is DrawableResult) {
            return this.drawable == other.drawable &&
                    this.source == other.source &&
                    this.callback === other.callback &&
                    this.memoryKey == other.memoryKey &&
                    this.diskKey == other.diskKey &&
                    this.isSampled == other.isSampled &&
                    this.isPreloaded == other.isPreloaded
        }
        return false
    }

    override fun hashCode(): Int {
        val result = drawable.hashCode()
        val res2 = 31 * result + source.hashCode()
        val res3 = 31 * res2 + callback.hashCode()
        // A null key contributes 0 to the hash, so a null key and a key hashing to 0 collide in
        // hash but not in equality.
        val res4 = 31 * res3 + (memoryKey?.hashCode() ?: 0)
        val res5 = 31 * res4 + (diskKey?.hashCode() ?: 0)
        // Each step multiplies the running value by 31 and adds the next field's hash, covering
        // the same fields equals checks.
        val res6 = 31 * res5 + isSampled.hashCode()

        return 31 * res6 + isPreloaded.hashCode()
    }
}
