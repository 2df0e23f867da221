package o

import androidx.compose.ui.geometry.Offset

/**
 * Animates a dropped item of a reorderable list back into its place: [animateBack] moves the
 * item at [currentPosition] from the offset it was dropped at to its slot, [getValue] is the
 * offset the item is drawn at meanwhile.
 */
interface PositionAnimator {

    /** Offset the item being animated is drawn at now. */
    fun getValue(): Offset

    /** Animates the item at [to] from [offset] back to its place; returns when it is there. */
    suspend fun animateBack(to: ItemPosition?, offset: Offset)

    /** Item being animated, or null when no animation runs. */
    fun currentPosition(): ItemPosition?
}
