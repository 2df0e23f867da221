package o

import android.graphics.RectF
import o.MapItemLayer.RedrawCause
import kotlin.math.max

class FeatureQuery(private val mapItemManager: MapItemManager) {
    open class Hit(
        val priority: Int,
        val entry: Element,
        private val layer: MapItemLayer?
    ) {
        val name: String
            get() = if (layer != null) layer.layerName else ""

        val description: CharSequence
            get() = if (layer != null) layer.layerDescription else ""

        /** This hit as the item the map's listeners take ([StoreItemsListener]). */
        fun asItem(): Item = this as? Item ?: Item(priority, entry, layer)
    }

    /** A hit under the names the layers and the map of each version give it. */
    class Result(priority: Int, entry: Element, layer: MapItemLayer?) : Hit(priority, entry, layer)

    class Match(priority: Int, entry: Element, layer: MapItemLayer?) : Hit(priority, entry, layer)

    class Item(priority: Int, entry: Element, layer: MapItemLayer?) : Hit(priority, entry, layer)

    class Entry(priority: Int, entry: Element, layer: MapItemLayer?) : Hit(priority, entry, layer)

    /**
     * Collects the hits around a screen point, ordered by descending priority and then by name.
     */
    fun query(
        mapContent: MapContent,
        x: Float,
        y: Float,
        dpi: Float,
        visitor: RedrawCause
    ): List<Hit> {
        // Set before visiting, so the layers are searched against this mapContent.
        mapItemManager.setMapContent(mapContent)
        // The radius is dpi pixels, and never less than 1. A dpi of 0.5 gives a 2x2 box around (x,
        // y).
        val radius = max(dpi, 1f)
        val area = RectF(x - radius, y - radius, x + radius, y + radius)
        // The four screen corners, in map coordinates, form the search polygon. The !! throws if
        // toGeometry returns null.
        val containerSearchArea = toGeometry(
            listOf(
                mapContent.projection.fromScreen(area.left, area.top),
                mapContent.projection.fromScreen(area.right, area.top),
                mapContent.projection.fromScreen(area.right, area.bottom),
                mapContent.projection.fromScreen(area.left, area.bottom)
            )
        )!!
        val result: MutableList<Hit> = ArrayList()
        mapItemManager.visit(
            HitCollector(
                containerSearchArea,
                result,
                area,
                visitor
            )
        )
        result.sortWith { o1: Hit, o2: Hit ->
            compareHits(
                o1,
                o2
            )
        }
        return result
    }

    /** Name of a hit's entry: a stored item (RecordBase) or a point (EntryBuilder). */
    private val Element.name: String
        get() = (this as? RecordBase)?.name ?: (this as? EntryBuilder)?.name ?: ""

    private fun compareHits(o1: Hit, o2: Hit): Int {
        // Higher priority comes first, so 5 sorts before 3. Equal priorities sort by entry name in
        // ascending order.
        return if (o1.priority < o2.priority) 1 else if (o1.priority > o2.priority) -1 else o1.entry.name.compareTo(
            o2.entry.name
        )
    }

    private inner class HitCollector(
        private val containerSearchArea: GeometryContainer,
        private val result: MutableList<Hit>,
        private val area: RectF,
        private val visitor: RedrawCause
    ) : MapItemManager.Receiver {
        override fun onLayer(index: Int, layer: MapItemLayer) {
            // Visible layers are always searched. Hidden layers are searched only when they
            // intersect the search polygon.
            if (layer.isVisible || layer.intersects(containerSearchArea as Geometry)) {
                layer.collect(result, area, visitor)
            }
        }

        override fun onEnd() {}
    }

    companion object {
        /**
         * Items at the screen point ([x], [y]) of [content]'s map within [radius] px, best first, as
         * the map view hands them to its listeners: the query of the content's item manager.
         * [clearSelection] is the map view's flag (true for a tap); the query itself does not use it.
         */
        @JvmStatic
        fun itemsAt(content: MapContent, x: Float, y: Float, radius: Float,
                    @Suppress("UNUSED_PARAMETER") clearSelection: Boolean,
                    cause: RedrawCause): MutableList<Item> =
            itemManagerOf(content).queryFeatures(content, x, y, radius, cause)
                .mapTo(ArrayList()) { it.asItem() }
    }
}
