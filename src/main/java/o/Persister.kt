/*
 * Declares conversions from weather network models (forecast events and hourly and daily
 * responses) into domain Event and Forecast objects.
 */
package o

import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEvent
import com.dradenia.android.library.weather.api.data.network.model.response.ForecastDailyResponse
import com.dradenia.android.library.weather.api.data.network.model.response.ForecastHourlyResponse
import com.dradenia.android.library.weather.api.domain.model.Event
import com.dradenia.android.library.weather.api.domain.model.Forecast

/**
 * toForecast and toEvents may return null, so callers must handle a missing result; toEvent needs
 * the caller to supply the interval.
 */
interface Persister {

    /** Converts [ForecastEvent] to [Event]. */
    fun toEvent(event: ForecastEvent, interval: Event.Interval): Event

    /** Converts [ForecastHourlyResponse] to [Forecast]. */
    fun toForecast(response: ForecastHourlyResponse): Forecast?

    /** Converts [ForecastDailyResponse] to array of [Event]s. */
    fun toEvents(response: ForecastDailyResponse): Array<Event>?

}
