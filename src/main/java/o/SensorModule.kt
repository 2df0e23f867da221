/*
 * Sealed base whose subclasses each supply one (Int, Int) -> Int function, which write() returns.
 */
package o

internal sealed class SensorModule private constructor(
    private val read: (Int, Int) -> Int
) {
    fun write(): (Int, Int) -> Int {
        return read
    }

    companion object
}
