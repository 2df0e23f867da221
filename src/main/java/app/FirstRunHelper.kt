package app

import o.HgtFileAreaCache

/**
 * Refresh of the elevation data known to the app after its files changed (an area downloaded or
 * marked empty): the areas kept in memory are dropped, so the next reads look at the files again.
 */
object FirstRunHelper {

    fun refresh() {
        HgtFileAreaCache.clear()
    }
}
