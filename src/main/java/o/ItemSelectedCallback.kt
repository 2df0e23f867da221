package o

import com.dradenia.locus.features.search.base.MvpSearchFragment

/** A result of a search screen was tapped: the screen's host takes it on. */
class ItemSelectedCallback(private val screen: MvpSearchFragment<*>) {

    fun onItemSelected(waypoint: Waypoint) {
        screen.searchHost.onResultSelected(waypoint)
    }
}
