/*
 * Keeps a fixed map from anchor to offset and answers every query by scanning it. Missing anchors
 * and an empty map give NaN or null instead of throwing. Equality and hashing depend only on the
 * map.
 */
package common

import kotlin.math.abs

/**
 * [DraggableAnchors] implementation backed by a map of anchors to their offsets.
 */
private class MapDraggableAnchors<T : Any>(
    private val anchors: Map<T, Float>
) : DraggableAnchors<T> {

    /**
     * An anchor that is not in the map gives NaN. Callers must test the result with isNaN, because
     * NaN compares unequal to every value.
     */
    override fun offsetOf(anchor: T): Float = anchors[anchor] ?: Float.NaN

    override fun hasAnchor(anchor: T): Boolean = anchors.containsKey(anchor)

    override fun closestAnchor(offset: Float): T? {
        // Linear scan by absolute distance. On a tie, minByOrNull keeps the first entry in map
        // order. With {A=0, B=100} and offset 40, the result is A.
        return anchors.minByOrNull { abs(offset - it.value) }?.key
    }

    /**
     * Forward counts only anchors at or ahead of offset, and backward counts only those at or
     * behind it. With {A=0, B=100} and offset 40, forward gives B and backward gives A. If every
     * anchor is behind, all distances tie at infinity and the first entry is returned.
     */
    override fun closestAnchor(offset: Float, forward: Boolean): T? =
        anchors.minByOrNull {
            // Distance in the given direction; anchors behind the offset
            // count as infinitely far.
            var distance = if (forward) it.value - offset else offset - it.value
            if (distance < 0f) distance = Float.POSITIVE_INFINITY
            distance
        }?.key

    override fun maxAnchor(): Float = anchors.values.maxOrNull() ?: Float.NaN

    override fun minAnchor(): Float = anchors.values.minOrNull() ?: Float.NaN

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is MapDraggableAnchors<*> &&
                anchors == other.anchors
    }

    override fun hashCode(): Int {
        return anchors.hashCode() * 31
    }

    override fun toString(): String {
        return "MapDraggableAnchors($anchors)"
    }
}
