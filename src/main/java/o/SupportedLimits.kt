/*
 * Exposes a millisecond timeout, a minimum offset and a zoom-transition duration.
 */
package o

interface SupportedLimits {

    val timeoutMillis: Long

    fun minOffset(): MinOffset

    fun zoomDuration(): ZoomTransitionDuration
}
