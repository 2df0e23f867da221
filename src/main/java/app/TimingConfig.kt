/*
 * Read-only accessors for a count, a scale and four millisecond values.
 */
package app

interface TimingConfig {
    fun count(): Int
    fun startMillis(): Long
    fun scale(): Float
    fun delayMillis(): Long
    fun timeoutMillis(): Long
    fun durationMillis(): Long
}
