/*
 * Holds lazy-layout content made of a single interval. Construction adds one ItemInterval spanning
 * all count items to a new MutableIntervalList, so every index shares the same item and type
 * lambdas.
 */
package app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.layout.IntervalList
import androidx.compose.foundation.lazy.layout.LazyLayoutIntervalContent
import androidx.compose.foundation.lazy.layout.MutableIntervalList
import androidx.compose.runtime.Composer

/**
 * Content made of one interval of [count] items.
 */
internal class ItemIntervalContent(
    private val item: (LazyItemScope, Int, Composer, Int) -> Unit,
    private val type: (Int) -> Any?,
    private val count: Int
) : LazyLayoutIntervalContent<ItemInterval>() {

    /**
     * Returns the same list that the intervals property exposes.
     */
    fun intervalList(): IntervalList<ItemInterval> {
        return intervals
    }

    override val intervals: IntervalList<ItemInterval>

    /**
     * Assigns intervals here because the property has no initializer of its own.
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
