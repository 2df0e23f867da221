package app

/**
 * Which store items a screen opens with: one item ([itemId]), the items of some labels
 * ([labelIds]) and of a region ([regionId]). A negative id or an empty label list means "not
 * given".
 */
class ItemFilter(
    private val itemId: Long = -1L,
    private val labelIds: IntArray = IntArray(0),
    private val regionId: Int = -1
) {

    fun itemId(): Long = itemId

    fun labelIds(): IntArray = labelIds

    fun regionId(): Int = regionId
}
