/*
 * Forward geocoding through Mapbox. Each instance creates service from a Retrofit client for
 * api.mapbox.com. doGetFromLocationName starts geocodeForward in a coroutine on the IO dispatcher
 * and returns before the request runs.
 */
package o

import android.location.Address
import o.ApiExecutor as RetrofitClient
import com.dradenia.android.library.core.utils.data.UtilsJsonK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MapboxGeocoder : AbstractGeocoder() {

    val service: MapboxGeocodeService =
        RetrofitClient.build("https://api.mapbox.com", UtilsJsonK.read())
            .create(MapboxGeocodeService::class.java)


    /**
     * maxResults and around are not passed on to the service.
     */
    override fun doGetFromLocationName(
            locationName: String,
            maxResults: Int,
            around: Location2?,
            addresses: MutableList<Address>
    ) {
        // request is sent in background, its result is not processed
        CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            service.geocodeForward(locationName)
        }
    }

    override fun doGetFromLocation(
            latitude: Double,
            longitude: Double,
            addresses: MutableList<Address>
    ) {
        TODO("Not yet implemented")
    }
}
