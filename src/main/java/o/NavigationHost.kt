package o

/**
 * A screen told when the navigation of its content changed (the shown fragment).
 */
interface NavigationHost {

    /** The navigation of the screen's content changed. */
    fun onNavigationChanged()
}

/**
 * A fragment showing the detail of one item, refreshed by its screen through its [presenter].
 */
interface DetailFragment {

    /** Presenter of the detail. */
    val presenter: Presenter

    /** Presenter of a detail. */
    interface Presenter {

        /** Show the item again. */
        fun refresh()
    }
}
