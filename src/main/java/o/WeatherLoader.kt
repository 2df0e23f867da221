package o

import androidx.lifecycle.lifecycleScope
import app.RemoteWeatherRepository
import app.WeatherRepository
import com.dradenia.android.library.weather.api.di.LibraryModule
import com.dradenia.android.library.weather.api.domain.model.Event
import com.dradenia.android.library.weather.api.domain.model.GetWeatherRequest
import com.dradenia.locus.core.R
import com.dradenia.locus.features.weather.WeatherScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * Loads the weather of the place of a [WeatherScreen]'s presenter from the weather service:
 * the conditions now, the daily forecast and the 3-hourly forecast, and hands it to the presenter.
 */
object WeatherLoader {

    /** Client of the weather service, made on first use. */
    val repository: WeatherRepository by lazy {
        RemoteWeatherRepository(LibraryModule.createWeatherService(), PrimitiveArray())
    }

    @JvmStatic
    fun start(screen: WeatherScreen) {
        val presenter = screen.presenter ?: return
        val location = presenter.getPlace()
        val name = presenter.getPlaceName()
        screen.showLoading()
        screen.lifecycleScope.launch {
            val forecast = withContext(Dispatchers.IO) {
                // the service takes the place as (lon, lat)
                val request = GetWeatherRequest(location.longitude, location.latitude)
                val current = async { repository.getCurrent(request) }
                val daily = async { repository.getDaily(request) }
                val hourly = async { repository.getHourly(request) }
                Triple(current.await(), daily.await(), hourly.await())
            }
            val (current, daily, hourly) = forecast
            val dailyEvents: Array<Event>? = (daily as? DataResult.Success)?.data
            if (dailyEvents.isNullOrEmpty()) {
                val error = (daily as? DataResult.Error)?.message
                screen.showMessage(if (error.isNullOrEmpty())
                    ResourceUtils.getString(R.string.check_connection_or_try_again_later) else error)
                return@launch
            }
            val model = WeatherModel((current as? DataResult.Success)?.data, dailyEvents,
                (hourly as? DataResult.Success)?.data)
            presenter.onLoaded(WeatherPresenter.Forecast(name, location, Date(), model))
        }
    }
}
