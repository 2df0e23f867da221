package o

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
    }

    /**
     * New location while guiding: distance and bearing to the target are measured again from it
     * (see [GuideNavigator.recalculate]).
     */
    @Subscribe
    fun onEvent(event: LocationEvents.LocationChanged) {
        GuideNavigator.recalculate(false, RouteSettings.getRouteType())
    }

    // info while no guidance runs
    private object NoGuidanceInfo : GuidanceInfo {
        override fun distance(): Double = Double.NaN
        override fun bearing(): Float = 0f
        override fun text(): CharSequence = ""
    }
}
