package o

import androidx.compose.ui.modifier.ModifierLocal

/**
 * Map holding no values; reading a value from it is an error.
 */
object AndroidContact : LocalValueMap() {

    /**
     * No key is ever contained.
     */
    override fun contains(key: ModifierLocal<*>): Boolean = false

    /**
     * Always throws an [IllegalStateException].
     */
    override fun <T> get(key: ModifierLocal<T>): T {
        // Every read fails, so callers must check contains, which is always false.
        throw IllegalStateException("")
    }
}
