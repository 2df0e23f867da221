package o

/**
 * An item of a list that can be ordered: by its [id] (an order of ids given from outside) or by
 * its [weight].
 */
interface SortableItem<T> {

    /** Id of the item. */
    val id: Long

    /** Weight of the item; a lower weight sorts first. */
    fun weight(): Int
}
