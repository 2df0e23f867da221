package o

import android.app.Activity
import com.dradenia.locus.core.R

/**
 * Sources that routes of the navigation are computed by, by their ids (the navigation source
 * setting stores the id). The app computes routes with its own route engine ([RouteCalculator]),
 * the one source, under the default router id; it has no settings of its own.
 */
class NavigationManager {

    /** A source of routes: [name] and [icon] as the lists show it. */
    class NavigationSource(val id: Int, val name: CharSequence, val icon: Int, private val available: Boolean) {

        /** Routes can be computed by this source now. */
        fun isAvailable(act: Activity, showError: Boolean): Boolean = available

        fun hasSettings(): Boolean = false

        fun openSettings(act: ActivityBase) {}
    }

    private fun sources(): List<NavigationSource> = listOf(NavigationSource(
        ResourceUtils.getInt(R.integer.param_navigation_router_default),
        ResourceUtils.getString(R.string.navigation_source_app), R.drawable.ic_directions, true))

    /** Source [id]; an id no source has gives a source that is not available. */
    fun getSource(id: Int): NavigationSource =
        sources().firstOrNull { it.id == id } ?: NavigationSource(id, id.toString(), 0, false)

    /** Row of source [id] in a list. */
    fun getSpinnerItem(id: Int): SpinnerItem = item(getSource(id))

    /** Rows of all sources, their ids the sources' ids. */
    fun getSpinnerItems(): List<SpinnerItem> = sources().map { item(it) }

    private fun item(source: NavigationSource) = SpinnerItem(source.id) {
        name = source.name
        if (source.icon != 0) icon = source.icon
    }
}
