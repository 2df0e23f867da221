/*
 * Holds the weather screen's state: at construction it picks a place from saved state or from the
 * screen center, then starts a fetch for that place. Each fetch runs current-weather,
 * daily-forecast and 5-day/3-hour requests concurrently and reports progress and errors through
 * loadingChannel. On success it fills forecastHourly, dailyEvents and currentEvent, which the day
 * lookup and hour/day selection methods then read. Selection lives in two observable values, which
 * onBackPressed clears before it ever closes the screen.
 */
package com.dradenia.android.library.weather.features.weather

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dradenia.android.library.weather.R
import com.dradenia.android.library.weather.api.domain.model.Event
import com.dradenia.android.library.weather.api.domain.model.Forecast
import com.dradenia.android.library.weather.api.domain.model.GetWeatherRequest
import com.dradenia.android.library.weather.api.domain.model.getDayBest
import o.AddressConverter
import o.AppContext
import o.ResourceUtils
import core.BaseViewModel
import core.CloseEvent
import o.ConstructorAnnotation
import o.DataResult
import o.DispatcherHolder
import core.LoadingState
import o.LogLevel
import core.ObservableValue
import core.WeatherPlace
import core.WeatherRepository
import core.getProfileRecord
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import o.LogCategory
import o.LogFormatter
import app.Logger4

internal class WeatherViewModel @ConstructorAnnotation constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WeatherRepository
) : BaseViewModel() {

    companion object {
        /**
         * Key passed to getProfileRecord to read a saved place from the SavedStateHandle.
         */
        private const val KEY_PROFILE = "place"
    }

    /**
     * Compose state, so UI reading place through the getter is recomposed when setPlace or
     * updatePlace changes it.
     */
    private val placeState: MutableState<WeatherPlace>

    val loadingChannel: LoadingState<Unit>

    /**
     * Assigned only when a fetch succeeds, so getDayEvents, hasDayEvents and selectHour throw
     * UninitializedPropertyAccessException if called before the first success.
     */
    private lateinit var forecastHourly: Forecast
    /**
     * Like currentEvent, this is only assigned after a fetch passes all error checks. A later
     * failed fetch leaves the previous values in place.
     */
    lateinit var dailyEvents: Array<Event>
        private set
    lateinit var currentEvent: Event
        private set

    val selectedHourEvent = ObservableValue<Event?>(null)
    val selectedDayEvent = ObservableValue<Event?>(null)

    /**
     * Kept so each new fetch cancels the one still running, and an older response cannot overwrite
     * a newer place's data.
     */
    private var fetchJob: Job? = null

    init {
        val profileRecord = savedStateHandle.getProfileRecord(KEY_PROFILE)
        val place = if (profileRecord != null) {
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "location loading: ${profileRecord.name}"
                    )
                }
            }
            WeatherPlace(
                10107,
                profileRecord.name,
                profileRecord.location
            )
        } else {
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "location loading, using screen center"
                    )
                }
            }
            // Without a saved record, the name is the address AddressConverter returns, or the
            // localized screen-center label when it returns null.
            val screenCenter = AppContext.get().screenCenter()
            WeatherPlace(
                10105,
                AddressConverter.getAddress(screenCenter, 2)
                    ?: ResourceUtils.getString(R.string.screen_center),
                screenCenter
            )
        }
        // Both fields must be assigned before fetchWeather, because it calls
        // loadingChannel.setLoading straight away.
        placeState = mutableStateOf(place)
        loadingChannel = LoadingState()
        fetchWeather(
            placeState.value.location.latitude,
            placeState.value.location.longitude
        )
    }

    val place: WeatherPlace
        get() {
            return placeState.value
        }

    /**
     * Changes only the shown place and starts no fetch; updatePlace does both.
     */
    fun setPlace(place: WeatherPlace) {
        placeState.value = place
    }

    private fun fetchWeather(lat: Double, lon: Double) {
        loadingChannel.setLoading()
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch(DispatcherHolder.dispatcher()) {
            val isSupportedCurrentWeather =
                ResourceUtils.getBoolean(R.bool.wea_support_current_weather)
            val isSupportedDailyForecast =
                ResourceUtils.getBoolean(R.bool.wea_support_daily_forecast)
            val getWeatherRequest = GetWeatherRequest(lon, lat)
            // A disabled request yields null instead of a Deferred, so its await further down
            // becomes null without waiting.
            val taskCurrentWeather = if (isSupportedCurrentWeather) {
                async {
                    LogCategory.default.let { logger ->
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(logger, null), "taskCurrentWeather")
                        }
                    }
                    repository.fetchCurrentWeather(getWeatherRequest)
                }
            } else {
                null
            }
            val taskForecastDaily = if (isSupportedDailyForecast) {
                async {
                    LogCategory.default.let { logger ->
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(logger, null), "taskForecastDaily")
                        }
                    }
                    repository.fetchDailyForecast(getWeatherRequest)
                }
            } else {
                null
            }
            // Always requested, because the hourly data also fills in dailyEvents and currentEvent
            // when those requests are disabled.
            val taskForecast5D3H = async {
                LogCategory.default.let { logger ->
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null), "taskForecast5D3H")
                    }
                }
                repository.fetchForecast5D3H(getWeatherRequest)
            }
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "before await")
                }
            }
            // All started tasks already run concurrently, so awaiting them in sequence costs about
            // as long as the slowest one.
            val currentWeatherEvent = taskCurrentWeather?.await()
            val dailyForecastList = taskForecastDaily?.await()
            val forecast5D3H = taskForecast5D3H.await()
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "after await")
                }
            }
            // Errors are checked in a fixed order: current, then daily, then hourly. Only the
            // first error found is reported, and no state field is changed.
            if (currentWeatherEvent is DataResult.Error) {
                loadingChannel.setError(currentWeatherEvent.error)
                return@launch
            } else if (dailyForecastList is DataResult.Error) {
                loadingChannel.setError(dailyForecastList.error)
                return@launch
            } else if (forecast5D3H is DataResult.Error) {
                loadingChannel.setError(forecast5D3H.error)
                return@launch
            }
            // By this point none of the three results matched DataResult.Error, so each is read as
            // a Success.
            forecastHourly = (forecast5D3H as DataResult.Success<Forecast>).data
            dailyEvents = if (isSupportedDailyForecast) {
                (dailyForecastList!! as DataResult.Success<Array<Event>>).data
            } else {
                // build one summary event per day from the hourly forecast
                val dayEvents = forecastHourly.days
                val eventList = ArrayList<Event>(dayEvents.size)
                for (events in dayEvents) {
                    // The event chosen by getDayBest supplies the fields not overridden below.
                    // Example: hours with tempMin 3, 5, 4, tempMax 8, 11, 9 and rainVolume 0.5,
                    // 1.0, 0 give tempMin 3, tempMax 11 and rainVolume 1.5.
                    val bestEvent = events.getDayBest()
                    eventList
                        .add(
                            bestEvent.copy(
                                interval = Event.Interval.DAY,
                                tempMin = events.minOf { it.tempMin },
                                tempMax = events.maxOf { it.tempMax },
                                precipitationChance = events.maxOf { it.precipitationChance },
                                rainVolume = events.sumOf { it.rainVolume.toDouble() }
                                    .toFloat(),
                                snowVolume = events.sumOf { it.snowVolume.toDouble() }
                                    .toFloat()
                            )
                        )
                }
                eventList.toTypedArray()
            }
            // Without the current-weather request, the first hourly event stands in; first()
            // throws NoSuchElementException if that list is empty.
            currentEvent = if (isSupportedCurrentWeather) {
                (currentWeatherEvent!! as DataResult.Success<Event>).data
            } else {
                forecastHourly.events.first()
            }
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "all loaded await")
                }
            }
            // Success is signalled only after every field has been assigned, so observers that
            // react to it can read dailyEvents and currentEvent.
            loadingChannel.setSuccess(Unit)
        }
    }

    fun updatePlace(place: WeatherPlace) {
        setPlace(place)
        fetchWeather(place.location.latitude, place.location.longitude)
    }

    /**
     * Calls getDayEvents, so it needs a completed fetch as well.
     */
    fun hasDayEvents(event: Event): Boolean {
        return getDayEvents(event) != null
    }

    fun getDayEvents(event: Event): Array<Event>? {
        // An empty result becomes null, so callers only have one "no data" case to handle.
        return forecastHourly.getDayEvents(event).takeIf { it.isNotEmpty() }
    }

    private fun clearSelection() {
        selectedHourEvent.value = null
        selectedDayEvent.value = null
    }

    fun selectHour(event: Event) {
        // An hour with no matching day events is ignored and the current selection stays as it
        // was.
        val dayEvents = getDayEvents(event) ?: return
        selectedHourEvent.value = event
        // Selecting an hour also selects its day, using that day's best event.
        selectedDayEvent.value = dayEvents.getDayBest()
    }

    fun selectDay(event: Event) {
        // Leaves selectedHourEvent unchanged, so any hour selected earlier stays set.
        this.selectedDayEvent.value = event
    }

    fun onBackPressed() {
        // Only an hour selection counts here; a day selected alone does not block closing, and
        // CloseEvent is sent.
        if (selectedHourEvent.value != null) {
            clearSelection()
        } else {
            sendEvent(CloseEvent)
        }
    }
}
