package app

import o.PagingEntity

class LastIndexTracker(private val id: Long,
                       private val entryProvider: () -> PagingEntity,
                       private val sourceProvider: () -> IndexedLayout?) : IndexProvider {
    private var lastSource: IndexedLayout? = null
    private var lastResult: Int = -1

    private fun findIndex(e: IndexedLayout): Int {
        synchronized(this) {
            // The cache is keyed on reference identity, so an equal but new layout is computed
            // again.
            return if (lastSource === e) {
                /*
                 * The source has not changed (references are the same),
                 * so the earlier calculated index is returned.
                 */
                lastResult
            } else {
                val result = if (e.hasFraction() && !e.descriptor().allowsOverflow()) {
                    // E.g. fractionAt gives 5 with count 4, so index starts at 3; if timeAt(3) is
                    // 120 against height 100, it steps to 2. With count 0 the result is 0.
                    var index = e.fractionAt(e.size().height.toFloat())
                        .coerceAtMost(e.count() - 1)
                    // Step back while the item's value reaches the height
                    while (index >= 0 && e.timeAt(index) >= e.size().height) {
                        index--
                    }
                    index.coerceAtLeast(0)
                } else {
                    // Otherwise the last item is used
                    e.count() - 1
                }
                lastResult = e.resolveIndex(result, true)
                lastSource = e
                lastResult
            }
        }
    }

    /**
     * With no source the index is 0.
     */
    override fun currentIndex(): Int = sourceProvider.invoke()?.let(::findIndex) ?: 0
}
