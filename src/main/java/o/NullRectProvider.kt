/*
 * Supplies a Rect2 provider whose result is always null.
 */
package o

internal object NullRectProvider : Function0<Rect2?> {
    override fun invoke(): Rect2? = null
}
