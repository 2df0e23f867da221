/*
 * Reuses the current keyline when its value equals the new one, otherwise wraps the value in a new
 * KeylineValue.
 */
package o

class KeylineCache<T>(
    init: () -> T
) : KeylineBase<T>(init) {

    override fun read(
        value: T,
        current: Keyline<out T>?
    ): Keyline<T> =
        when (current == null || current.value != value) {
            true -> KeylineValue(value)
            else -> current as Keyline<T>
        }
}
