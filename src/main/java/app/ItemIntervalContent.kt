package app

/**
 * Content made of one interval of [count] items.
 */
internal class ItemIntervalContent(
    private val item: (ItemScope, Int, ContentComposer, Int) -> Unit,
    private val type: (Int) -> Any?,
    private val count: Int
) : IntervalContent<ItemInterval>() {

    override fun intervalList(): IntervalList<ItemInterval> {
        return intervals
    }

    private val intervals: IntervalList<ItemInterval>

    /**
     * One interval covers all count items and is built once, so intervalList() always returns the
     * same instance.
     */
    init {
        val list = MutableIntervalList<ItemInterval>()
        list.addInterval(
            count,
            ItemInterval(type, item)
        )
        intervals = list
    }
}
