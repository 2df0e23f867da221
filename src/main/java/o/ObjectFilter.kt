package o

import java.util.WeakHashMap

/**
 * Filter of the item layers drawn over a map content (the content's overlay callbacks, see
 * [setFilter]): a layer is drawn when the filter takes all ([isAll], [isEmpty]) or [matches] it.
 * Subclasses decide either per layer ([matches]) or per map object ([accept]).
 */
abstract class ObjectFilter : DefaultOverlayCallbacks() {

    /** Whether the map object [obj] is drawn; none unless a subclass says so. */
    open fun accept(obj: MapObject): Boolean = false

    /** Whether [layer] is drawn: a map object as [accept] decides, any other layer not. */
    open fun matches(layer: MapItemLayer): Boolean = layer is MapObject && accept(layer)

    /** The filter takes every layer; by default it takes only those it matches. */
    open fun isAll(): Boolean = false

    /** Nothing is filtered out (same as [isAll]). */
    open fun isEmpty(): Boolean = isAll()

    /** The item manager draws [item] when nothing is filtered out or the filter matches it. */
    override fun accept(item: MapItemLayer?): Boolean =
        item != null && (isEmpty() || matches(item))
}

/** Filters set on map contents, by content (a content drops out with its last use). */
private val contentFilters = WeakHashMap<MapContent, ObjectFilter>()

/** Draws over this content only the item layers [filter] takes. */
fun MapContent.setFilter(filter: ObjectFilter) {
    synchronized(contentFilters) { contentFilters[this] = filter }
}

/** Same as [setFilter]. */
fun MapContent.setObjectFilter(filter: ObjectFilter) = setFilter(filter)

/** The filter set on this content, `null` when every item is drawn. */
fun MapContent.objectFilter(): ObjectFilter? = synchronized(contentFilters) { contentFilters[this] }
