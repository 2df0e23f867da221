/*
 * Forwards size, minimum offset and read/write metrics to a replaceable source,
 * DensityDefaults.Default at start; listen wraps a callback and keeps the latest listener.
 */
package o

class DensityDelegate : setZoomTransitionDuration {
    var source: DensitySource = DensityDefaults.Default
    var itemListener: ItemListener? = null

    fun size(): Long {
        return source.size()
    }

    fun minOffset(): MinOffset {
        return source.minOffset()
    }

    fun listen(callback: (AvailableItem) -> Unit): ItemListener {
        return ItemListener(callback).also { itemListener = it }
    }

    override fun read(): Float = source.metrics().read()

    override fun write(): Float = source.metrics().write()
}
