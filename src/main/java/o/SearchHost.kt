package o

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity that hosts the search screens ([com.dradenia.locus.features.search.base.MvpSearchFragment]):
 * it keeps the query typed last and hands a chosen result back to the screen that started the search.
 */
abstract class SearchHost : AppCompatActivity() {

    /** State of the search shared by the search screens of this host. */
    val searchState = SearchState()

    /** Query typed last in a search screen of this host. */
    class SearchState {
        var query: String = ""
    }

    /** Query used when neither a saved nor a typed query is known. */
    open fun getFallbackQuery(): String = ""

    /** Stores the query typed in the shown search screen. */
    fun setQuery(query: String) {
        searchState.query = query
    }

    /** `true` when the search screen of class [screen] is the one this host shows. */
    abstract fun isSearchFor(screen: Class<*>): Boolean

    /**
     * A result was chosen: its location goes back to the caller as the activity result
     * ([EXTRA_NAME], [EXTRA_LATITUDE], [EXTRA_LONGITUDE]) and the search closes.
     */
    open fun onResultSelected(waypoint: Waypoint) {
        val loc = waypoint.location ?: return
        // the chosen place is kept among the recently used locations (as picked by search)
        RecentlyUsedLocations().apply {
            add(10101, ProfileRecord(waypoint.name, loc))
            save()
        }
        setResult(Activity.RESULT_OK, Intent()
            .putExtra(EXTRA_NAME, waypoint.name)
            .putExtra(EXTRA_LATITUDE, loc.lat)
            .putExtra(EXTRA_LONGITUDE, loc.lon))
        finish()
    }

    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_LATITUDE = "latitude"
        const val EXTRA_LONGITUDE = "longitude"
    }
}
