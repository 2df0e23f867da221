package o

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import com.dradenia.locus.features.search.localTracks.SearchLocalTracksFragment

/**
 * Screen of the search: shows the search screen of the search type its intent names (the extras
 * of a search request: "type", "preValue", "extraMeta") and hands the chosen result back to the
 * caller (see [SearchHost.onResultSelected]).
 */
class SearchActivity : SearchHost() {

    /** Parameters of this search, from the intent. */
    lateinit var searchParams: SearchParams
        private set

    /**
     * Parameters of a search request.
     *
     * @param typeId ID of the search type
     * @param preValue query to start with
     * @param folderId folder to search in (the request's extra meta), `null` for the default
     */
    class SearchParams(val typeId: Int, val preValue: String, val folderId: String?) {

        constructor(extras: Bundle?) : this(
            extras?.getInt("type", -1) ?: -1,
            extras?.getString("preValue") ?: "",
            extras?.getString("extraMeta"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchParams = SearchParams(intent.extras)
        val container = FrameLayout(this)
        container.id = R.id.search_content
        setContentView(container)
        if (savedInstanceState == null) {
            val screen = screenFor(searchParams.typeId)
            if (screen == null) {
                finish()
                return
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.search_content, screen.getDeclaredConstructor().newInstance())
                .commitNow()
        }
    }

    private fun currentScreen(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.search_content)

    override fun getFallbackQuery(): String = searchParams.preValue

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

        /** ID of the local tracks search type. */
        const val TYPE_LOCAL_TRACKS = 7

        /** Search screen of the search type [typeId], `null` for a type without one here. */
        @JvmStatic
        fun screenFor(typeId: Int): Class<out Fragment>? = when (typeId) {
            TYPE_LOCAL_TRACKS -> SearchLocalTracksFragment::class.java
            else -> null
        }

    }
}
