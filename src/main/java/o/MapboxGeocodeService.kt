/*
 * Retrofit interface for Mapbox forward geocoding; the search text fills the path and the token
 * has a default.
 */
package o

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface MapboxGeocodeService {

    @GET("/geocoding/v5/mapbox.places/{searchText}.json")
    suspend fun geocodeForward(
        @Path("searchText") searchText: String,
        @Query("access_token") accessToken: String = "YOUR_MAPBOX_ACCESS_TOKEN"
    )
}
