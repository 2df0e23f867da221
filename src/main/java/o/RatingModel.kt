/*
 * Holds the state of a rating screen for one map provider, which is restored from the "service"
 * bytes in the arguments. On creation it loads the available rating items and then the user's
 * existing rating. Chip events add or remove items, and addRating sets the score. Each change
 * replaces ratingData with a new copy. refresh depends on isRated, which is set during that
 * initial load, and it submits the current ratingData with a bearer token.
 */
package o

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

class RatingModel(arguments: Bundle?) : BaseViewModel() {

    /**
     * This is null when the arguments or the "service" array are missing, and every later
     * mapService!! would then throw.
     */
    private val providerSimple = arguments?.getByteArray("service")?.let {
        ProviderSimple().apply { deserialize(it) }
    }
    private val ratingResult = Signal<Unit>(FetchResult.Pending())
    private val updateSignal = Signal<Unit>()

    var ratings = arrayOf<RatingItem>()
        private set
    var isRated = false
        private set
    var ratingData = RatingData()
        private set

    val mapService: ProviderSimple?
        get() = providerSimple
    val ratingState: Signal<Unit>
        get() = ratingResult
    val updates: Signal<Unit>
        get() = updateSignal

    /**
     * The token is rebuilt on each read, and it throws if no credentials are stored.
     */
    private val token: String
        get() {
            val credentials = AppSettings.credentials()!!
            return "Bearer " + credentials.toTokenString()
        }

    init {
        loadRatings()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TagChipBinder.ItemAdded) = addItem(event.item)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TagChipBinder.Item) = removeItem(event.item)

    fun addRating(rating: Int) {
        val logger = LogCategory.default
        // The message is built and logged only when the default category accepts DEBUG.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "addRating($rating)")
        }
        // Only the score changes and the items are kept. Unlike addItem and removeItem, no signal
        // is posted.
        ratingData = RatingData(rating, ratingData.items)
    }

    private fun addItem(item: RatingItem) {
        val rating = ratingData.rating
        // Items are copied into a list and back to an array, so ratingData is replaced and not
        // mutated. Adding an item that is already present duplicates it.
        val items = ratingData.items.toMutableList().apply { add(item) }
        ratingData = RatingData(rating, items.toTypedArray())
        ratingResult.post(Unit)
    }

    private fun removeItem(item: RatingItem) {
        val rating = ratingData.rating
        // remove drops only the first equal occurrence.
        val items = ratingData.items.toMutableList().apply { remove(item) }
        ratingData = RatingData(rating, items.toTypedArray())
        ratingResult.post(Unit)
    }

    fun refresh() {
        updateSignal.reset()

        viewModelScope.launch(DispatcherHolder.ui) {
            // The relevance check runs only when the user has not rated yet. If it fails, the
            // error goes to updates and nothing is submitted.
            if (!isRated) {
                // The provider type is matched by enum name. A name with no matching
                // RatingServiceType falls back to WMS.
                val type = RatingServiceType.values().firstOrNull { it.name == mapService!!.type().name }
                    ?: RatingServiceType.WMS
                val ritem = RelevanceRequest(type, mapService!!.baseUrl())
                val rp = RelevanceChecker().check(ritem)
                if (rp is FetchResult.Failed) {
                    updates.postError(rp.error)
                    return@launch
                }
            }

            val stitem = RatingSubmission(mapService!!.baseUrl(), ratingData, token)
            val stp = RatingSubmitter().load(stitem)
            // The submitter's result is handed to updates as it is, whether it succeeded or
            // failed.
            updates.setResult(stp)
        }
    }

    private fun loadRatings() {
        viewModelScope.launch(DispatcherHolder.ui) {
            val ritem = Unit
            val rm = RatingItemsLoader()
            val rp = rm.load(ritem)
            // Each loaded item's title is selected in ItemRegistry. A failure stops before the
            // user's rating is requested, while any other result, such as Pending, goes on to that
            // request.
            if (rp is FetchResult.Loaded) {
                ratings = rp.items
                ratings.forEach {
                    ItemRegistry.getInstance().select(it.title)
                }
            } else if (rp is FetchResult.Failed) {
                ratingState.postError(rp.error)
                return@launch
            }

            val sitem = RatingRequest(mapService!!.baseUrl(), token)
            val sm = NodeLoader()
            val sp = sm.load(sitem)
            if (sp is FetchResult.Loaded) {
                // A score of 0 or more marks the provider as rated, and a score of -1 leaves it
                // unrated.
                isRated = sp.items.score().value >= 0
                ratingData = sp.items.data
                ratingState.post(Unit)
            } else if (sp is FetchResult.Failed) {
                ratingState.postError(sp.error)
            }
        }
    }
}
