package common

import android.app.Application
import com.dradenia.locus.settings.dialogs.PrefNavigationRecalculate
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGuidancePoint
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGuidanceTrackTooFar
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyNavigateTooFar

/**
 * application must be assigned before first read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
object AppHolder {

    /** Application instance.  */
    lateinit var application: Application

    /** `true` once [application] is assigned. */
    fun isSet(): Boolean = ::application.isInitialized

    /** Altitude settings (pressure sensor, SRTM use, smoothing) that the altitude corrector reads. */
    @JvmField
    val settings: o.AltitudeSettings = o.AltitudeSettings

    /** This holder, for callers that reach it as an instance. */
    val instance: AppHolder
        get() = this

    /** Alarm of a navigation along a track when off the track (o.TrackGuide). */
    fun getNavOffRouteAlarm(): o.GuideAlarm = PrefNotifyNavigateTooFar().let {
        o.GuideAlarm(it, "NAVIGATION_TOO_FAR", it.distance, it.repeatSec)
    }

    /** Alarm of a guidance along a track when off the track (o.TrackGuide). */
    fun getGuideOffRouteAlarm(): o.GuideAlarm = PrefNotifyGuidanceTrackTooFar().let {
        o.GuideAlarm(it, "GUIDING_TRACK_TOO_FAR", it.notifyDistance, it.notifyRepeatSec)
    }

    /** Notification of a guidance's points (o.TrackGuide). */
    fun getTurnAlarm(): o.GuideAlarm = PrefNotifyGuidancePoint().let {
        o.GuideAlarm(it, "GUIDING_WPT", it.notifyDistance, 0)
    }

    /** The navigation's voice is muted. */
    fun getNavAlarmSilent(): o.PrefBoolean = o.PrefsRegistry.navigationVoiceMute

    /** A navigation keeps strictly to its route. */
    fun getNavStrictMode(): o.PrefBoolean = o.PrefsRegistry.navigationRouteStrict

    /** A guidance keeps strictly to its track. */
    fun getGuideStrictMode(): o.PrefBoolean = o.PrefsRegistry.guidanceRouteStrict

    /** Recalculation of a navigation's route (its automatic mode and distance). */
    fun getRecalculation(): PrefNavigationRecalculate = o.PrefsRegistry.navigationRecalculation

    /** A navigation's route is recalculated automatically (its automatic mode is set). */
    fun getAutoRecalculation(): o.GuideSwitch = o.GuideSwitch(getRecalculation().autoMode != 0)

    /** A navigation switches to its next point when close to it (no setting turns it off). */
    fun getAutoSwitchNavPoint(): o.GuideSwitch = o.GuideSwitch(true)

    /** Distance (m) from its track at which a navigation is off it. */
    fun getNavTrackLimit(): o.GuideLimit = o.GuideLimit(o.PrefsRegistry.navigationInvalidDistance)

    /** Distance (m) within which a guidance's point counts as passed. */
    fun getGuideTrackLimit(): o.GuideLimit = o.GuideLimit(o.PrefsRegistry.guidanceSetPassed)

    /** Alerts of the guidance when off the track. */
    fun getAlertNotifier(): o.GuideAlerts = o.GuideAlerts

    /** Context of the application. */
    @JvmStatic
    fun getContext(): android.content.Context = application
}
