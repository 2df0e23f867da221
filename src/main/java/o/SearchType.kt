/*
 * Describes the available search modes: each instance carries a numeric id, a string key, title,
 * description and icon resources, and an optional action that a SearchActivity runs to show that
 * mode. The companion holds the predefined instances, and getAll and fromId look them up through a
 * list loaded once from the app's search type provider. Every constructor call sets up the title
 * formatter by reflection, so getTitle and toListItem can rely on it already being set.
 */
package o

import android.app.Activity
import com.dradenia.locus.features.search.addressOffline.SearchOfflineFragment
import com.dradenia.locus.features.search.addressOnline.SearchOnlineFragment
import com.dradenia.locus.features.search.geonames.SearchGeoNamesFragment
import com.dradenia.locus.features.search.localPoints.SearchLocalPointsFragment
import com.dradenia.locus.features.search.localTracks.SearchLocalTracksFragment
import com.dradenia.locus.features.search.wikipedia.SearchWikipediaFragment
import com.dradenia.locus.core.R

// This class defines types of search.
class SearchType(
        val id: Int,
        val name: String,
        private val titleRes: Any,
        val descRes: Any,
        val iconRes: Any,
        val clazz: Class<*> = SearchActivity::class.java,
        val action: (
                (SearchActivity, Boolean) -> Unit)? = null) {

    // formatter object used by getTitle(), obtained through reflection
    @JvmField
    var titleFormatter: Any?

    init {
        // get(null) reads a static field, and the formatter is whatever the no-argument method
        // returns when invoked on that value. This runs for each instance, so a lookup failure
        // makes the constructor throw, and every companion constant is built this way too.
        val holder = (ClassLookup.find(14, '\u0000', 35) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        titleFormatter = try {
            (ClassLookup.find(14, '\u0000', 35) as Class<*>)
                    .getMethod("MediaBrowserCompat\$MediaItem").invoke(holder)
        } catch (e: Throwable) {
            // Reflective invoke wraps failures in InvocationTargetException; rethrowing the cause
            // lets callers see the original exception, and the wrapper itself is thrown when there
            // is no cause.
            throw e.cause ?: e
        }
    }

    companion object {

        /**
         * Null until the first getAll call and never cleared here afterwards.
         */
        private var searchTypes: List<SearchType>? = null

        // list of default search types
        @JvmField
        val ADDRESS_ONLINE = SearchType(
                1,
                "address_online",
                R.string.search_address_online,
                R.string.search_address_online_desc,
                R.drawable.ic_address,
                action = { pb, defaultSearch ->
                    pb.showContent(SearchOnlineFragment::class.java)
                })
        @JvmField
        val ADDRESS_OFFLINE = SearchType(
                2,
                "address_offline",
                R.string.search_address_offline,
                R.string.search_address_offline_desc,
                R.drawable.ic_address,
                action = { pb, defaultSearch ->
                    pb.showContent(SearchOfflineFragment::class.java)
                })

        private val GEONAMES = SearchType(
                3,
                "geonames",
                R.string.search_geonames,
                R.string.search_geonames_desc,
                R.drawable.ic_search_name,
                action = { pb, defaultSearch ->
                    pb.showContent(SearchGeoNamesFragment::class.java)
                })
        private val WIKIPEDIA = SearchType(
                4,
                "wikipedia",
                R.string.search_wikipedia,
                R.string.search_wikipedia_desc,
                R.drawable.ic_search_wikipedia,
                action = { pb, defaultSearch ->
                    pb.showContent(SearchWikipediaFragment::class.java)
                })

        @JvmField
        val LOCAL_POINTS = SearchType(
                6,
                "local_points",
                R.string.search_in_points,
                R.string.search_in_points_desc,
                R.drawable.ic_search_name,
                action = { pb, defaultSearch ->
                    pb.showContent(SearchLocalPointsFragment::class.java)
                })
        @JvmField
        val LOCAL_TRACKS = SearchType(
                7,
                "local_tracks",
                R.string.search_in_tracks,
                R.string.search_in_tracks_desc,
                R.drawable.ic_search_name,
                action = { pb, defaultSearch ->
                    pb.showContent(SearchLocalTracksFragment::class.java)
                })
        /**
         * Unlike the fragment-based types, the action first selects its own id on the screen, and
         * it opens the location picker only when defaultSearch is true; the fragment actions
         * ignore that flag.
         */
        @JvmField
        val MOVE_TO = SearchType(
                8,
                "move_to",
                R.string.search_coordinates,
                R.string.search_coordinates_desc,
                R.drawable.ic_coordinates,
                action = { pb, defaultSearch ->

                    pb.selectType(8, defaultSearch)
                    if (defaultSearch) {
                        val pt = LocationPicker.Request(10109)
                        pt.title = ResourceUtils.getString(R.string.move_map_to) as CharSequence
                        // Several sources are offered here, while CONTACTS sets the single source
                        // 10102, which is also in this list.
                        pt.sources = intArrayOf(10101, 10102, 10104, 10105, 10106)
                        // The screen is cast to Activity, so a SearchActivity that is not an
                        // Activity throws ClassCastException here.
                        LocationPickerLauncher.start(pb as Activity, pt)
                    }
                })
        /**
         * Follows the same select-then-pick pattern as MOVE_TO, with the same request value but a
         * single source.
         */
        @JvmField
        val CONTACTS = SearchType(
                9,
                "contacts",
                R.string.contact,
                R.string.search_contacts_desc,
                R.drawable.ic_contact,
                action = { pb, defaultSearch ->

                    pb.selectType(9, defaultSearch)
                    if (defaultSearch) {
                        val pt = LocationPicker.Request(10109)
                        pt.source = 10102
                        LocationPickerLauncher.start(pb as Activity, pt)
                    }
                })

        // special SearchType item which states add on for searching
        @JvmField
        val ADDONS = SearchType(
                -1,
                "addons",
                "",
                "",
                R.drawable.ic_addons)

        /**
         * The first call asks the provider and caches the list. Later calls return that cached
         * list even if the provider would now return something else. If the provider returns null,
         * nothing is cached and the next call asks again.
         */
        fun getAll(): List<SearchType>? {
            if (searchTypes != null) {
                return searchTypes
            }

            searchTypes = AppContext.instance().searchTypeProvider().loadSearchTypes()
            return searchTypes
        }

        @JvmStatic
        fun fromId(id: Int): SearchType {
            // A linear scan in which the first matching id wins. An id absent from the list, such
            // as 5, falls through to the provider's default type.
            for (st in SearchType.getAll()!!) {
                if (st.id == id) {
                    return st
                }
            }

            return AppContext.instance().searchTypeProvider().defaultSearchType()
        }
    }

    fun getTitle(): CharSequence {
        val formatter = titleFormatter
        // titleRes is typed Any, so the resolver decides how it becomes text before the
        // formatter's write method receives it.
        val sf = TextResolver.resolve(this.titleRes)
        try {
            return (ClassLookup.find(12, '\uCFBD', 9) as Class<*>)
                    .getMethod("write", CharSequence::class.java)
                    .invoke(formatter, sf) as CharSequence
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    fun toListItem(): ListItemData {
        // The Int id is widened to Long as the item id, and the title is computed only when the
        // block runs, not when toListItem is called.
        return ListItemData(this.id.toLong()) { pd ->
            pd.setTitle(this.getTitle())
            // descRes and iconRes must hold Int values here; ADDONS passes an empty String for
            // descRes, which would throw ClassCastException when this block runs.
            pd.setDescription(this.descRes as Int)
            pd.setIcon(this.iconRes as Int)
        }
    }
}
