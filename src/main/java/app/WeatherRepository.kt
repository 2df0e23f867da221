package app

import com.dradenia.android.library.weather.api.domain.model.Event
import com.dradenia.android.library.weather.api.domain.model.Forecast
import com.dradenia.android.library.weather.api.domain.model.GetWeatherRequest
import o.DataResult

/**
 * Weather of a place from the weather service: the conditions now, the 3-hourly forecast and the
 * daily forecast. A request that fails (or an answer without a forecast) gives an error result.
 */
interface WeatherRepository {

    suspend fun getCurrent(request: GetWeatherRequest): DataResult<Event>

    suspend fun getHourly(request: GetWeatherRequest): DataResult<Forecast>

    suspend fun getDaily(request: GetWeatherRequest): DataResult<Array<Event>>
}
