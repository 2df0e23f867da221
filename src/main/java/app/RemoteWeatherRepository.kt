/*
 * Fetches current, hourly (five-day, three-hour) and daily weather from a remote API for the
 * request's coordinates and converts each response into domain models through the persister. Every
 * request sends the same API key and a language code that is recomputed from the current locale on
 * each call. The body of each request runs inside ApiCalls.call and returns Outcome.Success with
 * the converted value.
 */
package app

import com.dradenia.android.library.weather.R
import com.dradenia.android.library.weather.api.domain.model.Event
import com.dradenia.android.library.weather.api.domain.model.Forecast
import com.dradenia.android.library.weather.api.domain.model.GetWeatherRequest
import o.Persister
import o.ApiCallExecutor as ApiCalls
import o.DataResult as Outcome

@VisibleMarker
class RemoteWeatherRepository @ConstructorAnnotation constructor(private val template: WeatherApi,
                                                       private val persister: Persister) : WeatherRepository {
    private val apiKey: String

    // a few locales use their own code, all others the default language code
    private val language: String
        get() = when (Locales.current()) {

            // Czech, Korean and Norwegian map to the codes "cz", "kr" and "no", so for Czech the
            // locale's own "cs" is never sent.
            Locales.Language.CS_CZ -> {
                "cz"
            }
            Locales.Language.KO_KR -> {
                "kr"
            }
            Locales.Language.NB_NO -> {
                "no"
            }
            else -> Locales.languageCode()
        }

    init {
        // The key is read from string resources once, when the repository is built, and is reused
        // by every request afterwards.
        apiKey = Strings.text(R.string.wea_api_key)
    }

    override suspend fun getCurrent(request: GetWeatherRequest): Outcome<Event> {
        return ApiCalls.call {
            val event = template.getForecastCurrent(request.lat, request.lon, lang = language, appId = apiKey)
            // The response is tagged with the CURRENT interval, so it is marked as current
            // conditions rather than a forecast slot.
            Outcome.Success(persister.toEvent(event, Event.Interval.CURRENT))
        }
    }

    override suspend fun getHourly(request: GetWeatherRequest): Outcome<Forecast> {
        return ApiCalls.call {
            val response = template.getForecast5D3H(request.lat, request.lon, lang = language, appId = apiKey)
            // If toForecast returns null, the !! throws inside the ApiCalls.call block.
            Outcome.Success(persister.toForecast(response)!!)
        }
    }

    override suspend fun getDaily(request: GetWeatherRequest): Outcome<Array<Event>> {
        return ApiCalls.call {
            // request.cnt is passed as count, which sets how many daily entries the request asks
            // for.
            val response = template.getForecastDaily(request.lat, request.lon, lang = language, count = request.cnt, appId = apiKey)
            Outcome.Success(persister.toEvents(response)!!)
        }
    }
}
