/*
 * Declares a drawing layer's operations: refreshing from a long, canvas, float array or graphics
 * layer scope, invalidating, resetting and registering draw and invalidate callbacks.
 */
package app

interface DrawLayer {

    fun getLongWithFlag(value: Long, flag: Boolean): Long

    fun invalidate()

    fun refresh()

    fun refresh(value: Long)

    fun refresh(canvas: Canvas)

    fun refresh(scope: ReusableGraphicsLayerScope, layoutDirection: LayoutDirection, density: Density)

    fun refresh(values: FloatArray)

    fun setValue(value: Long)

    fun setItem(rect: MutableRect, flag: Boolean)

    fun update(values: FloatArray)

    fun reset()

    fun update(value: Long): Boolean

    fun setCallbacks(draw: (Canvas) -> Unit, invalidate: () -> Unit)
}
