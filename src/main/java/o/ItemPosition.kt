package o

/**
 * Represents an on screen item position and key
 */
data class ItemPosition internal constructor(
    /** The item index  */
    val index: Int,
    /** The key of this item  */
    val key: Any?
)
