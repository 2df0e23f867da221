package o

/**
 * Snap distance that lets a fling move at most [pagesLimit] pages away from the page it started on.
 */
internal class SavedStateHandleController(val pagesLimit: Int) : SingleGeneratedAdapterObserver {

    override fun read(page: Int, targetPage: Int, delta: Float, size: Int, spacing: Int): Int {
        // The suggested target is kept within pagesLimit pages on either side of the start page.
        return targetPage.coerceIn(page - pagesLimit, page + pagesLimit)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SavedStateHandleController) return false
        return pagesLimit == other.pagesLimit
    }

    override fun hashCode(): Int = pagesLimit.hashCode()
}
