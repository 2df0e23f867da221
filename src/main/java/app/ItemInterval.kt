package app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.layout.LazyLayoutIntervalContent
import androidx.compose.runtime.Composer

/**
 * One interval of a lazy list's content: the content type of an item by its index within the
 * interval, and the content of an item, in the form the Compose compiler gives a composable item
 * lambda (the item scope, the index within the interval, the composer and the changed flags).
 */
class ItemInterval(
    override val type: (Int) -> Any?,
    private val item: (LazyItemScope, Int, Composer, Int) -> Unit
) : LazyLayoutIntervalContent.Interval {

    /** The content of an item. */
    fun itemContent(): (LazyItemScope, Int, Composer, Int) -> Unit = item
}
