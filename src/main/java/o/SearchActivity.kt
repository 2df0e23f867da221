package o

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.MutableStateFlow
import com.dradenia.locus.core.R
import app.ResultsHolder
import app.SearchActivityBuilder
import com.dradenia.locus.features.search.addressOffline.SearchOfflineFragment
import com.dradenia.locus.features.search.addressOnline.SearchOnlineFragment
import com.dradenia.locus.features.search.geonames.SearchGeoNamesFragment
import com.dradenia.locus.features.search.googlePlaces.SearchGooglePlaceFragment
import com.dradenia.locus.features.search.localPoints.SearchLocalPointsFragment
import com.dradenia.locus.features.search.localTracks.SearchLocalTracksFragment
import com.dradenia.locus.features.search.wikipedia.SearchWikipediaFragment

/**
 * Screen of the search: shows the search screen of the search type its intent names (the extras
 * of a search request: "type", "preValue", "extraMeta") and hands the chosen result back to the
 * caller (see [SearchHost.onResultSelected]).
 */
class SearchActivity : SearchHost(), ResultsHolder {

    /** Parameters of this search, from the intent. */
    lateinit var searchParams: SearchActivityBuilder
        private set

    /** ID of the search type shown ([SearchType]). */
    val searchType = MutableStateFlow(TYPE_ADDRESS_ONLINE)

    /** The search types, as items of the menu of types ([com.dradenia.locus.features.search.SearchMenuFragment]). */
    val searchItems: MutableList<SpinnerItem> by lazy {
        SearchType.getAll()!!.map { type -> SpinnerItem(type.id) { setTitle(type.getTitle()); setIcon(type.iconRes) } }
            .toMutableList()
    }

    /** The search type of [item] was chosen: it becomes the shown type and runs ([SearchType.action]). */
    fun selectItem(item: SpinnerItem, defaultSearch: Boolean) {
        val type = SearchType.fromId(item.id.toInt())
        selectType(type.id, defaultSearch)
        type.action?.invoke(this, defaultSearch)
    }

    /** The search type [id] becomes the shown type. */
    fun selectType(id: Int, defaultSearch: Boolean) {
        searchType.value = id
    }

    /** Shows the search screen of class [screen]. */
    fun showContent(screen: Class<out Fragment>) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.search_content, screen.getDeclaredConstructor().newInstance())
            .commitNow()
    }

    /** Parameters of this search, as the search screens read them (same as [searchParams]). */
    val startBuilder: SearchActivityBuilder
        get() = searchParams

    /** Query typed last in a search screen of this host. */
    val lastSearchText: String
        get() = searchState.query

    /** Stores the query typed in the shown search screen (same as [setQuery]). */
    fun setSearchText(text: String) = setQuery(text)

    /** `true` when the search screen of class [screen] is the one shown (same as [isSearchFor]). */
    fun isFragmentShown(screen: Class<*>): Boolean = isSearchFor(screen)

    /** The view that holds the shown search screen. */
    val rootView: View
        get() = findViewById(R.id.search_content)

    /** A found place was chosen: it goes back to the caller (see [onResultSelected]). */
    fun showWaypoint(record: ProfileRecord?) {
        val place = record ?: return
        onResultSelected(Waypoint(place.name, place.location, 0f))
    }

    /** An address chosen in the offline address search (same as [showWaypoint]). */
    override fun showRecord(record: ProfileRecord?) = showWaypoint(record)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchParams = SearchActivityBuilder(intent.extras ?: Bundle())
        val container = FrameLayout(this)
        container.id = R.id.search_content
        setContentView(container)
        if (savedInstanceState == null) {
            // a request without a type (a text from a link) opens the first type, the online address search
            searchParams.typeId?.let { searchType.value = it }
            val screen = screenFor(searchType.value)
            if (screen == null) {
                finish()
                return
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.search_content, screen.getDeclaredConstructor().newInstance())
                .commitNow()
        } else {
            searchType.value = savedInstanceState.getInt("searchType", searchType.value)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("searchType", searchType.value)
    }

    /** A search started from the main screen ("calledFromMainActivity") also shows the chosen place on its map. */
    override fun onResultSelected(waypoint: Waypoint) {
        val loc = waypoint.location
        if (loc != null && intent.getBooleanExtra("calledFromMainActivity", false)) {
            app.LinkHandler.showPoint(waypoint.name, TrackPoint(loc.lat, loc.lon), 0.0, 0.0)
        }
        super.onResultSelected(waypoint)
    }

    private fun currentScreen(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.search_content)

    override fun getFallbackQuery(): String = searchParams.predefinedValue

    override fun isSearchFor(screen: Class<*>): Boolean = currentScreen()?.javaClass == screen

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val screen = currentScreen()
        if (screen is SearchLifecycleListener && screen.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    companion object {

        /** ID of the online address search type. */
        const val TYPE_ADDRESS_ONLINE = 1

        /** ID of the offline address search type. */
        const val TYPE_ADDRESS_OFFLINE = 2

        /** ID of the GeoNames search type. */
        const val TYPE_GEONAMES = 3

        /** ID of the Wikipedia search type. */
        const val TYPE_WIKIPEDIA = 4

        /** ID of the Google places search type. */
        const val TYPE_GOOGLE_PLACES = 5

        /** ID of the local points search type. */
        const val TYPE_LOCAL_POINTS = 6

        /** ID of the local tracks search type. */
        const val TYPE_LOCAL_TRACKS = 7

        /** Search screen of the search type [typeId], `null` for a type without one here. */
        @JvmStatic
        fun screenFor(typeId: Int): Class<out Fragment>? = when (typeId) {
            TYPE_ADDRESS_ONLINE -> SearchOnlineFragment::class.java
            TYPE_ADDRESS_OFFLINE -> SearchOfflineFragment::class.java
            TYPE_GEONAMES -> SearchGeoNamesFragment::class.java
            TYPE_WIKIPEDIA -> SearchWikipediaFragment::class.java
            TYPE_GOOGLE_PLACES -> SearchGooglePlaceFragment::class.java
            TYPE_LOCAL_POINTS -> SearchLocalPointsFragment::class.java
            TYPE_LOCAL_TRACKS -> SearchLocalTracksFragment::class.java
            else -> null
        }

    }
}
