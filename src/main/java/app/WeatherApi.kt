/*
 * Declares a Retrofit service whose suspend methods issue GET requests for daily, three-hourly and
 * current weather at a latitude and longitude. Each method returns its parsed response type. Every
 * call needs an appId key, and units and language default to metric and English.
 */
package app

import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEvent
import com.dradenia.android.library.weather.api.data.network.model.response.ForecastDailyResponse
import com.dradenia.android.library.weather.api.data.network.model.response.ForecastHourlyResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface WeatherApi {

    /**
     * The leading slash makes each path resolve from the host root, ignoring any path part of the
     * base URL. cnt, a required count, is sent only by this daily call.
     */
    @GET("/data/2.5/forecast/daily")
    suspend fun getForecastDaily(@Query("lat") latitude: Double,
                                 @Query("lon") longitude: Double,
                                 @Query("units") units: String = "metric",
                                 @Query("lang") lang: String = "en",
                                 @Query("cnt") count: Int,
                                 @Query("appid") appId: String): ForecastDailyResponse

    @GET("/data/2.5/forecast")
    suspend fun getForecast5D3H(@Query("lat") latitude: Double,
                                @Query("lon") longitude: Double,
                                @Query("units") units: String = "metric",
                                @Query("lang") lang: String = "en",
                                @Query("appid") appId: String): ForecastHourlyResponse

    @GET("/data/2.5/weather")
    suspend fun getForecastCurrent(@Query("lat") latitude: Double,
                                   @Query("lon") longitude: Double,
                                   @Query("units") units: String = "metric",
                                   @Query("lang") lang: String = "en",
                                   @Query("appid") appId: String): ForecastEvent
}
