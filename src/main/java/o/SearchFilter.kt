/*
 * Builds REST request URLs for product search, top menus, autocomplete, map clusters and
 * suggestions, and parses the JSON replies into a SearchResult. Callers set the mutable filter
 * state (query, label and region ids, product id, paging, map bounds), url() turns that state into
 * a path and query parameters, and parse() on the same object reads the response. Label and region
 * lists skip duplicates when ids are added. copy() and mergeFrom() carry state from one filter to
 * another.
 */
package o

import java.util.Locale
import okhttp3.HttpUrl

class SearchFilter(private val endpoint: Endpoint) : SearchParams {

    val labelIds: MutableList<Int> = ArrayList()
    private val regionIds: MutableList<Int> = ArrayList()
    var query: String = ""
    /**
     * A value of -1 or 0 means no product; url() uses the product path only when this is positive.
     */
    var productId: Long = -1
    var offset: Int = 0
    var limit: Int = PAGE_SIZE
    var bounds: RectD? = null
    private var zoom: Int = 0

    fun addLabel(labelId: Int) {
        if (!labelIds.contains(labelId)) labelIds.add(labelId)
    }

    private fun replaceLabels(labelIds: List<Int>) {
        this.labelIds.clear()
        for (id in labelIds) addLabel(id)
    }

    fun addRegion(regionId: Int) {
        if (!regionIds.contains(regionId)) regionIds.add(regionId)
    }

    fun clearRegions() {
        regionIds.clear()
    }

    /**
     * Labels are replaced wholesale, but only the other filter's last region is appended, and
     * existing regions stay, so merging twice from a filter with regions [3, 7] leaves [7] added
     * once.
     */
    fun mergeFrom(search: SearchFilter) {
        replaceLabels(search.labelIds)
        if (search.regionIds.size > 0) addRegion(search.regionIds[search.regionIds.size - 1])
    }

    /**
     * Each top-level section is optional and read only if present; a section with an unexpected
     * JSON type fails the cast and throws instead of being skipped.
     */
    override fun parse(jo: JsonObject): SearchResult {
        val searchResult = SearchResult()
        if (jo.containsKey("menuFolders")) {
            val ja = jo["menuFolders"] as JsonArray
            for (jm in ja) searchResult.menuFolders().add(StoreItemRegion(jm as JsonObject))
        }
        if (jo.containsKey("labels")) {
            val ja = jo["labels"] as JsonArray
            for (jl in ja) searchResult.addLabel(StoreLabel(jl as JsonObject))
        }
        if (jo.containsKey("regions")) {
            val ja = jo["regions"] as JsonArray
            for (jl in ja) searchResult.addRegion(StoreRegionEntry(jl as JsonObject))
        }
        if (jo.containsKey("items")) {
            val ja = jo["items"] as JsonArray
            for (jg in ja) {
                val storeItem = StoreItem(jg as JsonObject)
                // Items that come without an id get a unique local one
                if (storeItem.id == 0L)
                    if (JsonSerializer.read(storeItem.read()) != 0) storeItem.setId(System.nanoTime())
                // Labels are sorted before the item is stored so callers see them in compareLabels
                // order.
                sortLabels(storeItem.labels())
                searchResult.addItem(storeItem, false)
            }
        }
        if (jo.containsKey("itemDetail")) {
            val g = jo["itemDetail"] as JsonObject
            val storeItemReader = StoreItemReader(g)
            sortLabels(storeItemReader.labels())
            searchResult.setItemDetail(storeItemReader) 
        }
        return searchResult
    }

    private fun sortLabels(labels: MutableList<StoreLabel>) {
        labels.sortWith { a, b -> compareLabels(a, b) }
    }

    /**
     * Orders by ascending id; labels with equal ids fall back to case-insensitive comparison of
     * their text.
     */
    private fun compareLabels(a: StoreLabel, b: StoreLabel): Int {
        if (a.id() != b.id())
            return a.id() - b.id() 

        return a.read().compareTo(b.read(), ignoreCase = true)
    }

    override fun url(): HttpUrl {
        val url: HttpUrl.Builder =
            if (productId > 0) RestApi.urlBuilder("rest", "products", productId.toString())
            else when (endpoint) {
                SearchFilter.Endpoint.BASE_TOP -> RestApi.urlBuilder("rest", "menus", "top")
                SearchFilter.Endpoint.SEARCH -> RestApi.urlBuilder("rest", "products", "search")
                SearchFilter.Endpoint.SEARCH_AUTOCOMPLETE -> RestApi.urlBuilder(
                    "rest",
                    "search",
                    "autocomplete"
                )
                SearchFilter.Endpoint.SEARCH_MAP -> RestApi.urlBuilder(
                    "rest",
                    "products",
                    "search",
                    "view",
                    "map",
                    "cluster"
                )
                SearchFilter.Endpoint.SUGGESTIONS -> RestApi.urlBuilder(
                    "rest",
                    "products",
                    "suggested"
                )
            }
        if (query.isNotEmpty()) url.addQueryParameter("query", query)
        // Each id becomes its own repeated parameter, e.g. labels [4, 9] give labelid=4&labelid=9.
        for (lx in labelIds) url.addQueryParameter("labelid", lx.toString())
        for (rx in regionIds) url.addQueryParameter("regionid", rx.toString())
        // The bounding box is sent only for non-null, non-empty bounds, and zoom is sent only
        // together with it.
        bounds?.let { if (!it.isEmpty()) {
            url.addQueryParameter(
                "bbox", String.format(
                    Locale.ROOT,
                    "%.5f,%.5f,%.5f,%.5f", it.left, it.top, it.right, it.bottom
                )
            )
            url.addQueryParameter("zoom", zoom.toString())
        } }
        // A limit of zero or below, or an offset of zero, leaves the parameter out.
        if (limit > 0) url.addQueryParameter("limit", limit.toString())
        if (offset > 0) url.addQueryParameter("offset", offset.toString())
        // When the tracker has a location, it is added for every endpoint; Locale.ROOT keeps a dot
        // as the decimal separator, so lon 13.4 and lat 52.5 give "13.40000,52.50000".
        LocationTracker.instance.lastLocation()?.let {
            url.addQueryParameter(
                "lonlat",
                String.format(Locale.ROOT, "%.5f,%.5f", it.lon, it.lat)
            )
        }
        return url.build()
    }

    /**
     * The label and region lists are rebuilt into the new filter's own lists, while bounds points
     * to the same RectD instance.
     */
    fun copy(): SearchFilter {
        return SearchFilter(endpoint).apply {
            query = this@SearchFilter.query
            productId = this@SearchFilter.productId
            replaceLabels(this@SearchFilter.labelIds)
            regionIds.addAll(this@SearchFilter.regionIds)
            bounds = this@SearchFilter.bounds
            zoom = this@SearchFilter.zoom
            limit = this@SearchFilter.limit
            offset = this@SearchFilter.offset
        }
    }

    enum class Endpoint {
        BASE_TOP,
        SEARCH,
        SEARCH_AUTOCOMPLETE,
        SEARCH_MAP,
        SUGGESTIONS,
    }

    companion object {
        private const val PAGE_SIZE: Int = 20
    }
}
