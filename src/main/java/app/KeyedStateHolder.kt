/*
 * Contract for running composable content tied to a key and later releasing that key.
 */
package app

import androidx.compose.runtime.Composer

/**
 * Keeps state per key.
 */
public interface KeyedStateHolder {
    public fun provide(key: Any, content: (Composer, Int) -> Unit, context: Composer, changed: Int)

    public fun remove(key: Any)
}
