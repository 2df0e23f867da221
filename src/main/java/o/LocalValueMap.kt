package o

import androidx.compose.ui.modifier.ModifierLocal

/**
 * The values that a modifier provides to the modifier locals below it, read by their
 * [ModifierLocal] keys.
 */
abstract class LocalValueMap {

    /** Whether a value is provided for [key]. */
    abstract fun contains(key: ModifierLocal<*>): Boolean

    /** The value provided for [key]. */
    abstract fun <T> get(key: ModifierLocal<T>): T
}
