package common

/**
 * The anchors of an anchored drag: named positions that a dragged element settles at, with the
 * offset of each.
 */
interface DraggableAnchors<T> {

    /** Offset of [anchor], NaN when it is not one of these anchors. */
    fun offsetOf(anchor: T): Float

    /** Whether [anchor] is one of these anchors. */
    fun hasAnchor(anchor: T): Boolean

    /** The anchor nearest to [offset], null when there are none. */
    fun closestAnchor(offset: Float): T?

    /** The anchor nearest to [offset] in the direction given by [forward], null when there are none. */
    fun closestAnchor(offset: Float, forward: Boolean): T?

    /** The greatest offset of the anchors. */
    fun maxAnchor(): Float

    /** The smallest offset of the anchors. */
    fun minAnchor(): Float
}
