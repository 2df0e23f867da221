package o

import android.location.Address
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * State of the online address search: looks a query up with the chosen geocoding service
 * ([GeocoderManager.geocode]) away from the main thread. The found addresses come as list items,
 * each holding its [Address] as its data.
 */
class SearchOnlineViewModel : ViewModel() {

    /** State of the search, never `null`: at first nothing is searched ([LoadState.Success] with no places). */
    val state = StateData<LoadState<List<SpinnerItem>>>(LoadState.Success(emptyList()))

    /** `true` while a search is under way. */
    fun hasPendingSearch(): Boolean = state.value is LoadState.Loading

    /**
     * Looks [query] up, around the last known location if [useLocation]; a search under way is
     * left to finish.
     */
    fun search(query: String, useLocation: Boolean) {
        if (hasPendingSearch()) return
        state.value = LoadState.Loading()
        val around = if (useLocation) LocationTracker.getLastLocation(true) else null
        Thread {
            val result = try {
                val found = GeocoderManager.geocode(query, GeocoderManager.MAX_RESULTS, around)
                LoadState.Ready(found.mapIndexed { i, address -> toItem(i, address) })
            } catch (e: Exception) {
                LoadState.Error(EmptyStateItem())
            }
            state.postValue(result)
        }.start()
    }

    private fun toItem(index: Int, address: Address): SpinnerItem = SpinnerItem(index.toLong()) {
        title = address.featureName ?: address.getAddressLine(0) ?: ""
        subtitle = listOfNotNull(address.locality, address.countryName).joinToString(", ")
        data = address
    }

    /** Live data whose value is always set. */
    class StateData<T : Any>(initial: T) : MutableLiveData<T>(initial) {
        override fun getValue(): T = super.getValue()!!
    }
}
