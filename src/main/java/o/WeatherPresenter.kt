package o

import android.os.Bundle
import com.dradenia.android.library.weather.R
import com.dradenia.locus.features.weather.WeatherScreen
import java.util.Date

/**
 * Presenter of the [WeatherScreen]: the place the weather is shown for, the weather loaded for
 * it and the forecasts loaded before (the history).
 */
class WeatherPresenter : Presenter<WeatherScreen>() {

    /** A forecast loaded for a place: its name, when it was loaded and the weather. */
    class Forecast(
        private val name: String,
        val location: Location2,
        private val date: Date,
        val model: WeatherModel
    ) {
        fun getName(): String = name

        fun getDate(): Long = date.time
    }

    // forecasts loaded while the screen lives, the latest last
    private val forecasts = ArrayList<Forecast>()

    // forecast shown now
    private var shown: Forecast? = null

    // place to load the weather for, null for the map's centre
    private var place: Location2? = null

    // day shown on its own, -1 while the days are listed
    private var selectedDay = -1

    /** Weather of the shown forecast (empty before any is loaded). */
    fun getWeatherModel(): WeatherModel = shown?.model ?: WeatherModel(null, emptyArray(), null)

    /** Forecasts loaded before. */
    fun getForecasts(): List<Forecast> = forecasts

    /** Place to load the weather for. */
    fun getPlace(): Location2 = place ?: MapContent.instance.getCenter()

    /** Name of [getPlace]. */
    fun getPlaceName(): String {
        val loc = getPlace()
        val name = if (place == null) ResourceUtils.getString(R.string.screen_center) else ""
        val coords = String.format(java.util.Locale.ROOT, "%.4f, %.4f", loc.latitude, loc.longitude)
        return if (name.isEmpty()) coords else "$name ($coords)"
    }

    /** Another place was picked: load its weather. */
    fun onPlaceSelected(location: Location2) {
        place = location
        view?.let { WeatherLoader.start(it) }
    }

    /** Weather of [forecast] was loaded: show it. */
    fun onLoaded(forecast: Forecast) {
        forecasts.add(forecast)
        show(forecast)
    }

    /** A forecast of the history was picked: show it. */
    fun onForecastSelected(forecast: Forecast) {
        place = forecast.location
        show(forecast)
    }

    private fun show(forecast: Forecast) {
        shown = forecast
        selectedDay = -1
        view?.let {
            it.showPlace(forecast)
            it.showMultiDay()
        }
    }

    /** Day [position] of the list was picked: show it on its own. */
    fun selectDay(position: Int) {
        selectedDay = position
        view?.showSingleDay(position)
    }

    /**
     * The screen shows a single day of the place's forecast: back returns to the list of days
     * (and the back press is used up).
     */
    fun hasPlace(): Boolean {
        if (selectedDay < 0) {
            return false
        }
        selectedDay = -1
        view?.showMultiDay()
        return true
    }

    override fun onTakeView(view: WeatherScreen) {
        shown?.let { view.showPlace(it) }
    }

    override fun onSave(state: Bundle) {
        state.putInt("selected_day", selectedDay)
    }
}
