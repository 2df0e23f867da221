/*
 * Holds one search's state: targets copied from an earlier result, a channel of found providers,
 * and tables of readers and styles. searchInMap sends an area request covering every target and
 * posts the returned providers, or the error, to that channel. loadItemDetail requests one
 * provider's reader, stores it by ID and announces it on the default EventBus. Both launch in
 * viewModelScope and call loadItems, which runs SearchService on the background dispatcher and
 * turns its callback into a LoadResult.
 */
package app

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Hashtable
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import org.greenrobot.eventbus.EventBus
import o.ErrorResult

/**
 * Basic definition of search transaction
 */
class SearchViewModel(
    result: SearchResult?
) : BaseViewModel() {

    /**
     * Target container with providers
     */
    val providers = ResultChannel<List<SearchProvider>>()

    /**
     * Loaded readers by their ID
     */
    private val readers = Hashtable<Long, ItemReader>()

    /**
     * Loaded styles
     */
    val styles = Hashtable<String, LayerStyle>()

    /**
     * All valid targets parametrized for this search
     */
    val targets = mutableListOf<SearchTarget>()

    /**
     * A null result leaves targets empty and posts no initial providers.
     */
    init {
        // copy search targets
        result?.getItems()?.let {
            for (target in it) {
                targets.add(target)
            }
        }

        // publish already known providers
        result?.providers()?.takeIf {
            // An empty provider list is not posted, so observers get no value instead of an empty
            // success.
            it.isNotEmpty()
        }?.let {
            providers.post(LoadResult.Success(it))
        }
    }

    /**
     * Search for providers in the given area
     */
    fun searchInMap(
        area: Geometry
    ) {
        // viewModelScope cancels this coroutine when the view model is cleared, so a pending
        // search then posts nothing.
        viewModelScope.launch {
            // prepare request
            val so = SearchRequest(SearchRequest.Type.SEARCH_MAP)
            so.setArea(GeometryMapper.toArea(area))
            // With no targets the request carries only the area.
            for (target in targets) {
                so.addId(target.id())
            }
            val lr = loadItems(so)
            // An Empty result matches neither branch, so nothing is posted.
            if (lr is LoadResult.Success) {
                providers.postSuccess(lr.value.providers())
            } else if (lr is LoadResult.Error) {
                providers.postError(lr.value)
            }
        }
    }

    /**
     * Load reader data
     */
    fun loadItemDetail(
        provider: SearchProvider
    ) {
        // log
        val logConfig = LogCategory.default
        // The message is formatted only when the category's minimum priority admits DEBUG.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "loadItemDetail($provider)")
        }

        viewModelScope.launch {
            val launchLog = LogCategory.default
            if (launchLog.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(launchLog, null), "  launch")
            }

            // load reader for this provider
            val so = SearchRequest(SearchRequest.Type.SEARCH)
            so.addId(provider.id())
            val result = loadItems(so)
            if (result is LoadResult.Success) {
                val reader = result.value.reader()
                // A success without a reader is dropped: nothing is stored or posted.
                if (reader != null) {
                    // log
                    val loadedLog = LogCategory.default
                    if (loadedLog.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(loadedLog, null), "  loaded: $reader")
                    }

                    // store reader to content
                    readers[reader.id()] = reader
                    // A reader with an ID already in the table replaces the earlier entry.
                    EventBus.getDefault().post(SearchEvents.ReaderLoaded(reader))
                }
            }
        }
    }

    /**
     * Execute the search request on a background dispatcher.
     */
    private suspend fun loadItems(
        overlay: SearchRequest
    ): LoadResult<SearchResult> {
        return withContext(dispatchers().background()) {
            val requestLog = LogCategory.default
            if (requestLog.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(requestLog, null), "  executeRequest: $overlay")
            }

            // This is read right after execute returns, so only a callback made before execute
            // returns is seen here.
            var loaded: LoadResult<SearchResult>? = null
            SearchService.execute(overlay,
                object : LoadCallback<SearchResult> {
                    override fun onSuccess(result: SearchResult) {
                        val successLog = LogCategory.default
                        if (successLog.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(successLog, null), "  onSuccess: $result")
                        }
                        loaded = LoadResult.Success(result)
                    }

                    override fun onError(err: ErrorResult) {
                        loaded = LoadResult.Error(err)
                    }
                })
            // If neither callback has run, the caller gets Empty.
            loaded ?: LoadResult.Empty()
        }
    }
}
