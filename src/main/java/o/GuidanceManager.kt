package o

import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Guidance of the application: the [Guide] it runs and what it tells about its target now. Start,
 * stop and new info are told on the event bus ([GuidanceEvents.Started], [GuidanceEvents.Stopped],
 * [GuidanceEvents.Info], with [GuidanceEvents.TargetChanged] and [GuidanceEvents.Updated]).
 */
class GuidanceManager {

    // running guidance, null when none
    private var guide: Guide? = null

    // what the guidance tells now
    private var info: GuidanceInfo = NoGuidanceInfo

    // screens told when the guidance starts, is measured again or stops
    private val progressListeners = CopyOnWriteArrayList<ProgressListener>()

    // compasses told of the bearing and distance to the target
    private val compassListeners = CopyOnWriteArrayList<CompassListener>()

    /**
     * Guide that runs, `null` when no guidance runs.
     */
    fun guide(): Guide? = guide

    /** A guidance runs now. */
    fun isGuiding(): Boolean = guide != null

    /**
     * Target the guidance leads to (its [Guide]), `null` when no guidance runs.
     */
    fun target(): Guide? = guide

    /**
     * Track the guidance follows, `null` when no guidance runs or it leads to a point.
     */
    fun trackOrNull(): Track2? = guide?.track()

    /**
     * Voice of the running guidance (its guide when that one speaks), `null` when no guidance
     * runs or it has no voice.
     */
    fun getVoiceHandler(): VoiceHandler? = guide as? VoiceHandler

    /**
     * What the running guidance tells about its target; without a guidance, an info with no
     * distance (NaN).
     */
    fun activeInfo(): GuidanceInfo = info

    /**
     * Start to guide by [guide], telling [info] first.
     */
    fun startGuidance(guide: Guide, info: GuidanceInfo) {
        this.guide = guide
        this.info = info
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        EventBus.getDefault().post(GuidanceEvents.Started())
        EventBus.getDefault().post(GuidanceEvents.TargetChanged())
        notifyListeners(ProgressEvent.STARTED)
    }

    /**
     * New info of the running guidance; ignored when no guidance runs.
     */
    fun updateInfo(info: GuidanceInfo) {
        if (guide == null) {
            return
        }
        this.info = info
        EventBus.getDefault().post(GuidanceEvents.Info(info))
        EventBus.getDefault().post(GuidanceEvents.Updated())
        notifyListeners(ProgressEvent.UPDATED)
    }

    /**
     * Stop the running guidance, if any.
     */
    fun stopGuidance() {
        if (guide == null) {
            return
        }
        guide = null
        info = NoGuidanceInfo
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().post(GuidanceEvents.Stopped())
        EventBus.getDefault().post(GuidanceEvents.TargetChanged())
        notifyListeners(ProgressEvent.STOPPED)
    }

    /**
     * The running guide's target or settings changed (measured from [loc]): told on the event bus
     * ([GuidanceEvents.TargetChanged]).
     */
    fun refresh(loc: Location2?) {
        if (guide == null) {
            return
        }
        EventBus.getDefault().post(GuidanceEvents.TargetChanged())
    }

    /** The running guide along a track leads on to its next point. */
    fun switchNavPoint() {
        (guide as? TrackGuide)?.moveToNextPoint()
    }

    /** A guidance runs now, as [isGuiding]. */
    fun hasActiveTrack(): Boolean = isGuiding()

    /** Target of the running guidance, as [target]. */
    fun getActiveTrack(): Guide? = guide

    /**
     * Point the running guidance leads to, named after its target; `null` when no guidance runs
     * or its target has no place.
     */
    fun getCurrentTrack(): ProfileRecord? {
        val g = guide ?: return null
        val loc = g.location() ?: return null
        return ProfileRecord().also {
            it.name = g.getName()
            it.location = loc
        }
    }

    /** [listener] is told when the guidance starts, is measured again or stops. */
    fun onStartTrack(listener: ProgressListener) {
        progressListeners.addIfAbsent(listener)
    }

    /** [listener] is told no more ([onStartTrack]). */
    fun onStopTrack(listener: ProgressListener) {
        progressListeners.remove(listener)
    }

    /** [listener] is told the bearing and distance to the target at each new info. */
    fun addListener(listener: CompassListener) {
        compassListeners.addIfAbsent(listener)
    }

    /** [listener] is told no more ([addListener]). */
    fun removeListener(listener: CompassListener) {
        compassListeners.remove(listener)
    }

    // tells the listeners of [event] and, while guiding, the compasses of the target
    private fun notifyListeners(event: ProgressEvent) {
        for (l in progressListeners) {
            l.onProgress(event, guide?.getName(), 0f, info.distance())
        }
        val g = guide ?: return
        for (l in compassListeners) {
            l.onTargetUpdate(g, g.getName(), info.bearing(), info.distance())
        }
    }

    /**
     * New location while guiding: distance and bearing to the target are measured again from it
     * (see [GuideNavigator.recalculate]).
     */
    @Subscribe
    fun onEvent(event: LocationEvents.LocationChanged) {
        GuideNavigator.recalculate(false, RouteSettings.getRouteType())
    }

    companion object {

        /** The guidance of the app ([AppContext.guidance]). */
        @JvmStatic
        fun getInstance(): GuidanceManager = AppContext.guidance
    }

    // info while no guidance runs
    private object NoGuidanceInfo : GuidanceInfo {
        override fun distance(): Double = Double.NaN
        override fun bearing(): Float = 0f
        override fun text(): CharSequence = ""
    }
}
