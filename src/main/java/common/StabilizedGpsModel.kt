package common

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradenia.locus.feature.stabilizedGps.R
import o.AveragingResult
import o.BackgroundTask
import o.GpsSourceManager
import o.Location2
import o.ResourceUtils
import o.TrackAverager
import o.TrackPoint

/**
 * Model of the GPS averaging screen: while it lives it receives the current locations of the
 * GPS (as a listener of [GpsSourceManager]), keeps them as [samples] and averages them
 * ([TrackAverager]) after each one. [state] is [DataState.Init] before the first location,
 * [DataState.Loading] with the average so far while fewer than the needed count of locations
 * are in, then [DataState.Success] with the average.
 */
class StabilizedGpsModel : ViewModel(), BackgroundTask {

    private val stateData = MutableLiveData<DataState<AveragingResult>>(DataState.Init)

    /** Current state of the averaging. */
    val state: LiveData<DataState<AveragingResult>>
        get() = stateData

    private val received = ArrayList<TrackPoint>()

    /** Locations received since the start or the last [reset], oldest first. */
    val samples: List<TrackPoint>
        @Synchronized get() = received.toList()

    // count of locations an average needs to be a result
    private val minLocations = ResourceUtils.getInteger(R.integer.fsg_param_min_locations)

    init {
        GpsSourceManager.addListener(this)
    }

    override fun onLocationChanged(l: Location2) {
        val result = synchronized(this) {
            received.add(TrackPoint(l))
            Pair(TrackAverager(received).calculate(), received.size)
        }
        publish(if (result.second < minLocations) DataState.Loading(result.first) else DataState.Success(result.first))
    }

    // the averaging wants the received locations, not ones snapped to a route
    override fun wantsRealLocation(): Boolean = true

    override fun isActive(): Boolean = true

    override fun getPriority(): BackgroundTask.Priority = BackgroundTask.Priority.HIGH

    /** Drop all received locations and start again. */
    fun reset() {
        synchronized(this) {
            received.clear()
        }
        publish(DataState.Init)
    }

    private fun publish(value: DataState<AveragingResult>) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stateData.value = value
        } else {
            stateData.postValue(value)
        }
    }

    override fun onCleared() {
        GpsSourceManager.removeListener(this)
        super.onCleared()
    }
}
