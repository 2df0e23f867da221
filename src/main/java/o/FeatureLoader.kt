/*
 * Loads a catalogue of map services and lets the user search it. On creation it fetches the
 * catalogue entries and registers each entry's id as a provider. It then fetches items near the
 * last known location and shows them as the first results. A query of three or more characters, or
 * a tag being selected or deselected through event bus callbacks, goes through a throttled trigger
 * that cancels any running search and starts a new one. loadServiceInfo separately downloads one
 * service's description and publishes it as a WsService in servicesState.
 */
package o

import com.dradenia.locus.maps.services.Type
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import app.AppLog
import androidx.lifecycle.LiveData
import okhttp3.HttpUrl.Companion.toHttpUrl

class FeatureLoader : BaseLoader() {

    companion object {

        // ======================================================================
        // STATIC
        // ======================================================================

        internal fun providerFor(attribute: InputAttribute): MapProviderManager<*> {
            return MapProviderManager.manager(attribute.typeFor())
        }

        // service type of the same name as the attribute, WMS if there is none
        private fun InputAttribute.typeFor(): Type {
            // Matching is by exact enum name, so an attribute named "XYZ" with no such Type falls
            // through to WMS.
            val t = Type.values().firstOrNull { it.name == name }
            if (t != null) {
                return t
            }

            return Type.WMS
        }
    }

    private var loadJob: Job? = null
    /**
     * Every query change and tag event goes through this trigger rather than calling restartLoad
     * directly; 200L is the interval handed to ThrottledAction.
     */
    private val updateTrigger = ThrottledAction<Unit>(200L) { restartLoad() }

    val servicesState = LoadStateHolder<WsService>()
    var services = arrayOf<ServiceEntry>()
        private set

    val resultsState = LoadStateHolder<List<ServiceInfo>>()

    /**
     * Holds the items from the initial location-based fetch, and restartLoad shows them again
     * whenever the query is blank and no tag is selected.
     */
    private val pending = arrayListOf<ServiceInfo>()

    var query: String = ""
        private set

    val selected = SelectionHolder<ServiceEntry>()

    init {
        loadFeatures()
    }

    fun updateQuery(value: String) {
        // The query is stored even when short, so a later tag event searches with it. Only three
        // or more characters trigger a search themselves: "ab" is kept but starts nothing, while
        // "abc" does.
        if (value != query) {
            query = value
            if (value.length < 3) {
                return
            }
            updateTrigger(Unit)
        }
    }

    private fun loadFeatures() {
        resultsState.reset()
        scope.launch {
            Logger4.d("loadFeature(), start")

            val features = FeatureFetcher().fetch(Unit)
            // A failure posts its error and stops before the location fetch. Any other non-success
            // result leaves services unchanged and goes on to that fetch.
            if (features is FetchResult.Success) {
                services = features.value
                for (service in services) {
                    DefaultDetail.mapProvider.addProvider(service.id())
                }
            } else if (features is FetchResult.Failure) {
                resultsState.post(features.error)
                return@launch
            }

            val params = LocationProvider.getLastLocation().let {
                HyphenBuilder.Parser(
                    TagChipBinder.attributes(),
                    it.longitude(),
                    it.latitude()
                )
            }
            val result = InputPosition().fetch(params)
            Logger4.d("loadFeature(), result: $result")
            if (result is FetchResult.Success) {
                // Items are appended to pending, and restartPending publishes the whole list, or
                // clears the results if it is empty.
                pending.addAll(result.value.items().toList())
                restartPending()
            }
        }
    }

    private fun restartPending() {
        if (pending.isNotEmpty()) {
            resultsState.set(pending)
        } else {
            resultsState.clear()
        }
    }

    private fun restartLoad() {
        // The previous search is cancelled so a slow earlier request cannot publish over a newer
        // one.
        loadJob?.cancel()
        resultsState.reset()
        loadJob = scope.launch {
            // nothing to search for, show the already loaded services
            if (query.isBlank() && selected.get() == null) {
                restartPending()
                return@launch
            }

            val track = LocationProvider.current()!!
            val params = WslGetServices(
                query = query,
                types = TagChipBinder.attributes(),
                latitude = track.latitude(),
                longitude = track.longitude(),
                tagId = selected.get()?.index() ?: ""
            )
            val result = SetReference().fetch(params)
            // This drops the result if the job was cancelled by a newer restartLoad while the
            // fetch was running.
            if (!isActive) {
                return@launch
            }
            when (result) {
                is FetchResult.Success -> resultsState.set(result.value.items().toList())
                is FetchResult.Failure -> resultsState.post(result.error)
                is FetchResult.Loading -> TODO()
                is FetchResult.Empty -> TODO()
            }
        }
    }

    fun loadServiceInfo(si: ServiceInfo) {
        Logger4.d("loadServiceInfo($si)")
        servicesState.reset()

        scope.launch {
            try {
                // prepare request
                val req = ElementContact.newRequest()
                val p = providerFor(si.attribute())
                // The provider for the item's attribute type fills in the base request from the
                // item's url.
                p.setBaseRequest(req, si.url().toHttpUrl().newBuilder())

                // execute and check response
                val resp = ElementContact.execute(req)
                // On a non-successful HTTP response, an error built from that response is posted
                // instead of a service.
                if (!resp.isSuccessful) {
                    servicesState.post(ElementArrayParameter.errorOf(resp))
                    return@launch
                }

                val i = ElementArrayParameter.bytesOf(resp)!!
                val info = p.decodeProvider(i, "", "")

                // The new service takes its type from the same attribute mapping as the provider,
                // with an empty index and the decoded name, and is published once its name is set.
                WsService(
                    type = si.attribute().typeFor(),
                    index = ""
                ).apply {
                    updateName(info.name)
                    servicesState.set(this)
                }
            } catch (e: Exception) {
                // Any exception is logged and posted with code -1, including one thrown by
                // toHttpUrl for a malformed url.
                AppLog.le(e, "loadServiceInfo($si)")
                servicesState.post(ErrorResult.create(-1, cause = e))
            }
        }
    }

    /** The tag the search is narrowed to, null for none. */
    fun getSelectedTag(): LiveData<ServiceTag?> = selected

    /** State of the search: its results. */
    fun getSearchResults(): LoadStateHolder<List<ServiceItem>> = resultsState

    /** State of reading the service the user asked for. */
    fun getAddServiceResult(): LoadStateHolder<WsService> = servicesState

    /** Searches for [value] (see [updateQuery]). */
    fun filter(value: String) = updateQuery(value)

    /** All tags of the catalogue. */
    fun getAllTags(): Array<ServiceTag> = services

    /** Reads the service of [item] (see [loadServiceInfo]). */
    fun showInfo(item: ServiceItem) = loadServiceInfo(item)

    // ======================================================================
    // CALLBACKS
    // ======================================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TagChipBinder.ServiceSelected) {
        // The selection is set before the trigger fires, so restartLoad reads the new tag.
        selected.set(event.service())
        updateTrigger(Unit)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TagChipBinder.ServiceDeselected) {
        // Clearing the tag and retriggering lets a blank query fall back to the pending items.
        selected.set(null)
        updateTrigger(Unit)
    }
}
