package o

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dradenia.locus.core.R

/**
 * Keeps the location a search screen searches around and shows it in the screen's location row
 * (`text_view_search_location`): the hint text and the coordinates.
 *
 * @param host activity of the search screen
 * @param listener search screen, told when the location is set
 * @param root root view of the search screen
 */
class SearchDelegate(
    private val host: SearchHost,
    private val listener: SearchListener,
    root: View
) {

    private val locationView: TextView? = root.findViewById(R.id.text_view_search_location)

    private var location: Location2? = null
    private var requestCode = 0
    private var toolId = 0
    private var hint: CharSequence = ""

    /**
     * Start with [loc]; [requestCode] is the code a result with another location comes back
     * under, [toolId] the search tool that asks for it.
     */
    fun start(loc: Location2?, requestCode: Int, toolId: Int) {
        this.requestCode = requestCode
        this.toolId = toolId
        setLocation(loc)
    }

    /** Location to search around, a copy when [copy]; `null` when none is known. */
    fun getLocation(copy: Boolean): Location2? {
        val loc = location ?: return null
        return if (copy) Location2(loc) else loc
    }

    /** Text shown before the search location. */
    fun setHint(text: CharSequence) {
        hint = text
        refresh()
    }

    /**
     * A result with a new location ([SearchHost.EXTRA_LATITUDE], [SearchHost.EXTRA_LONGITUDE])
     * for [requestCode]; `true` when it was this delegate's.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != this.requestCode) {
            return false
        }
        if (resultCode == Activity.RESULT_OK && data != null &&
            data.hasExtra(SearchHost.EXTRA_LATITUDE) && data.hasExtra(SearchHost.EXTRA_LONGITUDE)) {
            setLocation(Location2(data.getDoubleExtra(SearchHost.EXTRA_LATITUDE, 0.0),
                data.getDoubleExtra(SearchHost.EXTRA_LONGITUDE, 0.0)))
        }
        return true
    }

    private fun setLocation(loc: Location2?) {
        location = loc
        refresh()
        listener.showSearchForm()
    }

    private fun refresh() {
        val view = locationView ?: return
        val loc = location
        view.text = if (loc == null) hint else
            "$hint: ${String.format(java.util.Locale.US, "%.5f, %.5f", loc.lat, loc.lon)}"
    }
}
